package jp.cynoro.editor.editor;

import java.util.ArrayList;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.ErrorLog;
import jp.cynoro.editor.model.GameResource;
import jp.cynoro.editor.model.Page;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class OperateProjectFrame extends BaseFrame {

	/* 最新の素材一覧 */
	private ArrayList<GameResource> resource_list = null;
	
	/* デフォルトコマンドリスト（コマンド全体のうち、代表的なものだけリストに追加するもの） */
	private ArrayList<Command> default_command_list = null;

	private TabFolder main_tab;

	/* コマンドリスト */
	private org.eclipse.swt.widgets.List page_command_list;

	/** ヘルプパネル */
	private Composite help_panel;

	/* ヘッダ編集用コンポーネント */

	/** 起動画面の表紙 */
	private Text font_cover;
	/** ロード画面 */
	private Text loading;
	
	/** 画像More*/
	private Text imageMore;
	
	/** スタートボタン */
	private Text start_button;
	/** アイコン */
	private Text icon;

	/**  ヘッダ編集用のグループ */
	private Group header_edit_group = null;
	
	/* ヘルプ用コンポーネント */

	/** 素材 */
	private org.eclipse.swt.widgets.List help_list_resouce = null;

	/* 現在表示しているページ */
	private Page page;
	

	/**
	 * Rebuilds the help panel for the selected main tab. Tab 1 gets command and resource lists,
	 * and tab 2 gets resources only. Any other tab leaves the panel empty.
	 */
	private void setHelpPanel() {


		ErrorLog.write("setHelpPanel...Start");

		// ヘルプパネル開始
		if (help_panel == null) {
			// The panel is created once and reused on later calls.
			help_panel = new Composite(displayContainer, SWT.BORDER);
			FillLayout layout = new FillLayout();
			layout.type = SWT.HORIZONTAL;
			help_panel.setLayout(layout);

			GridData gd = new GridData(GridData.FILL_BOTH);
			gd.widthHint = EditorSetting.HELP_WIDTH;
			help_panel.setLayoutData(gd);

		}

		// コンポーネントが配置されていたら削除
		if (help_panel != null && help_panel.getChildren().length > 0) {
			// Old children are disposed so that repeated calls do not stack one tab folder on
			// another.
			Control[] tmp_composite_list = help_panel.getChildren();
			for (int i = 0; i < tmp_composite_list.length; i++) {
				Control tmp = tmp_composite_list[i];
				tmp.dispose();
			}
		}

		/************************************
		 * 
		 * シナリオ管理の場合、ヘルプ部分はコマンドと素材に関する情報となる
		 *  
		 ************************************/
		if (main_tab.getSelectionIndex() == 1) {

			ErrorLog.write("シナリオ管理を選ぶ場合の処理");

			TabFolder helper_tab = new TabFolder(help_panel, SWT.TOP);
			helper_tab.setFont(StyleSetting.getInstance().getLabelFontMedium());
	
	
			TabItem help_tab_item_command = new TabItem(helper_tab, SWT.BORDER);
			help_tab_item_command.setText("コマンド");
			Composite help_command_panel = new Composite(helper_tab, SWT.BORDER);
			help_command_panel.setLayout(new FillLayout());
	
			final org.eclipse.swt.widgets.List list_command = new org.eclipse.swt.widgets.List(help_command_panel, SWT.SINGLE
					| SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
	
			if (default_command_list != null && default_command_list.size() > 0) {
				for (int i = 0; i < default_command_list.size(); i++) {
					Command tmp_command = default_command_list.get(i);
					list_command.add(tmp_command.getMenu());
					// The command type is stored under the menu label and read back by that label
					// on double-click, so two commands with the same label share one key and the
					// later one's type wins.
					list_command.setData(tmp_command.getMenu(), tmp_command
							.getType());
				}
			}
	
	
	
			list_command.setFont(StyleSetting.getInstance().getLabelFontMedium());
			list_command.addMouseListener(new MouseAdapter() {
	
				public void mouseDoubleClick(MouseEvent event) {
	
					// 何も選ばれていなければ処理しない
					if (list_command.getSelectionIndex() < 0) {
						return;
					}
					String tmp_command = list_command.getItem(list_command
							.getSelectionIndex());
					String command_type = (String) list_command.getData(tmp_command);
					
					//コマンドを追加する処理へ
					ErrorLog.write("command_type....."+command_type);
					// The target page comes from the "PAGE" data on the header group, not the page
					// field. If it is unset, nothing is added. The insert position is the command
					// list selection, which is -1 when nothing is selected.
					Page page = (Page)header_edit_group.getData("PAGE");
					ErrorLog.write("page....."+page);
					if(page != null &&command_type!= null){
						commandAction(help_panel.getShell(),command_type,page,null,page_command_list.getSelectionIndex());						
					}
	
				}
			});
	
			help_tab_item_command.setControl(help_command_panel);


			TabItem help_tab_item_resource = new TabItem(helper_tab, SWT.BORDER);
			help_tab_item_resource.setText("素材");
			Composite help_resource_panel = new Composite(helper_tab, SWT.NULL);
			help_resource_panel.setLayout(new FillLayout());
	
			// This field is replaced on every rebuild. In this tab the list has no double-click
			// action.
			help_list_resouce = new org.eclipse.swt.widgets.List(
					help_resource_panel, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
			help_list_resouce.setFont(StyleSetting.getInstance().getLabelFontMedium());
			if (resource_list != null && resource_list.size() > 0) {
				for (int i = 0; i < resource_list.size(); i++) {
					GameResource tmp_resource = resource_list.get(i);
	
					String title = tmp_resource.getType() + ":"
							+ tmp_resource.getFileTitle();
					help_list_resouce.add(title);
				}
			}
	
			help_tab_item_resource.setControl(help_resource_panel);
		}

		/****************************************
		 * 基礎設定を選ぶ場合 ヘルプに表示するのは素材のみ
		 ***************************************/
		if (main_tab.getSelectionIndex() == 2) {
			ErrorLog.write("基礎設定を選ぶ場合");
			
			TabFolder helper_tab = new TabFolder(help_panel, SWT.TOP);
			helper_tab.setFont(StyleSetting.getInstance().getLabelFontMedium());
	
			TabItem help_tab_item_resource = new TabItem(helper_tab, SWT.BORDER);
			help_tab_item_resource.setText("素材");
			Composite help_resource_panel = new Composite(helper_tab, SWT.NULL);
			help_resource_panel.setLayout(new FillLayout());
	
			help_list_resouce = new org.eclipse.swt.widgets.List(
					help_resource_panel, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
			help_list_resouce.setFont(StyleSetting.getInstance().getLabelFontMedium());
			if (resource_list != null && resource_list.size() > 0) {
				for (int i = 0; i < resource_list.size(); i++) {
					GameResource tmp_resource = resource_list.get(i);
	
					String title = tmp_resource.getType() + ":"
							+ tmp_resource.getFileTitle();
					help_list_resouce.add(title);
				}
			}
	
			help_tab_item_resource.setControl(help_resource_panel);
			help_list_resouce.addMouseListener(new MouseAdapter() {
				public void mouseDoubleClick(MouseEvent event) {
					// 何も選ばれていなければ処理しない
					if (help_list_resouce.getSelectionIndex() < 0) {
						return;
					}
					// Row i of this list was filled from resource_list entry i, so the selection
					// index is used directly and assumes the list has not changed since the panel
					// was built. Only IMAGE resources do anything.
					GameResource resource = (GameResource) resource_list.get(help_list_resouce.getSelectionIndex());
					if(resource != null && resource.getType().equals("IMAGE")){
						UseResourceDialog use_resource_dialog = new UseResourceDialog(help_panel.getShell());
						use_resource_dialog.open();
						// Dialog results 1 to 5 pick the header field to fill. Any other value,
						// such as closing without a choice, leaves every field as it was.
						int select_index = use_resource_dialog.result;

						if(select_index == 1){
							//起動画像
							font_cover.setText(resource.getFileTitle());
							// The field shows the title, while its data keeps the file name that
							// is saved.
							font_cover.setData(resource.getFileName());

						}else if(select_index == 5){
							//スタートボタン
							start_button.setText(resource.getFileTitle());
							start_button.setData(resource.getFileName());
						}else if(select_index == 2){
							//アイコン
							icon.setText(resource.getFileTitle());
							icon.setData(resource.getFileName());
						}else if(select_index == 3){
							//ロード画像
							loading.setText(resource.getFileTitle());
							loading.setData(resource.getFileName());
						} else if (select_index == 4) {
							// 画像More
							imageMore.setText(resource.getFileTitle());
							imageMore.setData(resource.getFileName());
						}
						
						
					}
				}
			});
	
		}

		// The new children must be laid out again, or they do not show.
		help_panel.update();
		help_panel.layout(true);

	}

}
