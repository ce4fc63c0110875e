package jp.cynoro.editor.editor;

import java.awt.Container;
import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import javax.sound.sampled.Clip;
import jp.cynoro.editor.model.ErrorLog;
import jp.cynoro.editor.model.GameResource;
import jp.cynoro.editor.model.Header;
import jp.cynoro.editor.model.ImageAnimation;
import jp.cynoro.editor.model.Page;
import jp.cynoro.editor.model.Project;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import player.PlayerControl;

public class OperateProjectFrame extends BaseFrame {

	private Project project = null; // 現在開いているプロジェクト
	private ArrayList<GameResource> resource_list = null; // リソースリスト
	private ArrayList<GameResource> now_resource_list = new ArrayList<GameResource>();
	private ArrayList<Header> header_list = null; // ヘッダーリスト

	/**
	 * リソースパネル＆ヘッダー管理パネル
	 */
	private Composite resource_panel; // リソースパネル
	private Composite header_manager_panel; // ヘッダーオペレートパネル

	/**
	 * ヘッダー編集関連
	 */
	private List page_command_list;
	private Tree header_tree; // ヘッダーツリー
	private TreeItem header_tree_root;

	private int animeIndex;
	/**
	 * リソースパネル関連
	 */
	private Image now_image = null; // 表示中の背景イメージ
	private String now_media_file = null; // 再生対象のメディアファイル
	private List list_resource = null; // リソースリスト
	private Group resource_group; // コントロールをまとめるグループ
	private String filter_type = "IMAGE"; // リソースフィルタタイプ

	/** ID表示用 */
	private Text resource_id_text;

	/** リソースタイプ表示用 */
	private Text resource_type_text;

	/** リソースタイトル表示用 */
	private Text resource_title_text;

	/** リソースファイル名表示用 */
	private Text resource_file_name;

	/** Image表示用コンテナ */
	private Composite media_container = null;
	/** MP4ムービー表示用コンテナ */
	private Container mp4_container = null;
	/** コメント表示用 */
	private Text resource_comment;
	/** 実行メッセージ表示用 */
	private Text resource_message_label;
	/** 実行ボタン */
	private Button resource_delete_button;
	private Button resource_play_button;
	private Button resource_editor_button;
	
	/** 再生用 */
	private PlayerControl player_2;
	private Clip player_wav;

	/**
	 * ヘッダー管理パネル関連
	 */
	private Group header_tree_group = null;
	private Group header_edit_group = null;

	/** アニメーションの再生タイプ */
	private int now_play_type = 0;
	private Header tmp_header;
	private Page tmp_page;
	private ArrayList<Page> page_list;
	
	private String tmp_title;
	private String tmp_unfile;
	/** アニメーション再生用リスト */
	private ArrayList<String> tmp_fileName = new ArrayList<String>();
	private int tmp_playType;
	private int tmp_playCount;

	/**
	 * リソースパネルの表示を更新する
	 */
	private void setResourcePanel(GameResource resource_info,
			boolean fresh_tree, String message) {
		ErrorLog.write("setResourcePanel...Start");

		if (fresh_tree) {
			now_resource_list = new ArrayList<GameResource>();
			list_resource.removeAll();
			if (resource_list != null && resource_list.size() > 0) {
				boolean is_first = true;
				for (int i = 0; i < resource_list.size(); i++) {
					GameResource tmp_resource = resource_list.get(i);
					if (tmp_resource.getType().equals(filter_type)) {
						if (is_first) {
							resource_info = tmp_resource;
						}
						is_first = false;
						String title = tmp_resource.getType() + ":"
								+ tmp_resource.getFileTitle();
						if (!tmp_resource.checkExists(project)) {
							title += "[ファイルが見つかりません]";
						}
						list_resource.add(title);
						now_resource_list.add(tmp_resource);
					}
				}

				list_resource.addSelectionListener(new SelectionListener() {
					public void widgetDefaultSelected(SelectionEvent arg0) {

					}

					public void widgetSelected(SelectionEvent arg0) {
						resource_play_button.getDisplay().asyncExec(
								new Runnable() {
									public void run() {
										animeIndex = -100;
										resource_play_button.setText("再生");
										resource_play_button.setData("PLAY");
									}
								});
					}
				});
			}
		}
		resource_group.setData(resource_info);

		now_image = null;
		now_media_file = null;
		media_container.setBackgroundImage(null);
		mp4_container.setVisible(false);
		if (resource_info != null) {
			if (resource_info.getType().equals("IMAGE")) {
				now_image = new Image(resource_panel.getDisplay(), project
						.getResourceFolder()
						+ EditorSetting.FILE_SEPERATEOR
						+ resource_info.getFileName());
			} else if (resource_info.getType().equals("MUSIC")) {
				now_media_file = project.getResourceFolder()
						+ EditorSetting.FILE_SEPERATEOR
						+ resource_info.getFileName();
			} else if (resource_info.getType().equals("MOVIE")) {
				now_media_file = project.getResourceFolder()
						+ EditorSetting.FILE_SEPERATEOR
						+ resource_info.getFileName();
				mp4_container.setVisible(true);
			} else if (resource_info.getType().equals("ANIME")) {
				try {
					XMLDecoder decoder = new XMLDecoder(
							new BufferedInputStream(new FileInputStream(
									project.getResourceFolder()
											+ EditorSetting.FILE_SEPERATEOR
											+ resource_info.getFileName())));
					ImageAnimation ani = (ImageAnimation) decoder.readObject();
					decoder.close();
					
					tmp_unfile = resource_info.getFileName();
					tmp_title = resource_info.getFileTitle().substring(0, resource_info.getFileTitle().indexOf(".ani"));
					now_media_file = ani.getFileNames();
					now_play_type = ani.getPlayType();
					
					tmp_playType = ani.getPlayType();
					tmp_playCount = ani.getPlay_count();
					
					String[] images = now_media_file.split(",");
					now_image = new Image(resource_panel.getDisplay(), project
							.getResourceFolder()
							+ EditorSetting.FILE_SEPERATEOR + images[0]);
						
					if (message == null || message.trim().length() <= 0) {
						message = "一回だけ再生する:";
						if ( now_play_type == 2 ) {
							message = "ループ再生を行う:";
						}
						String[] names = now_media_file.split(",");
						tmp_fileName.clear();
						for (int i = 0; i < names.length; i++) {
							tmp_fileName.add(names[i]);
							for (int j = 0; j < resource_list.size(); j++) {
								GameResource tmp_resource = resource_list.get(j);
									
								if (names[i].equals(tmp_resource.getFileName())) {
									message += tmp_resource.getFileTitle() + ",";
								}
							}
						}
					}
				} catch (Exception e) {

					MessageBox box = new MessageBox(shell, SWT.ICON_WARNING | SWT.RETRY);
					box.setMessage(e.getMessage());
					int ret = box.open();
					if (ret == SWT.RETRY) {
						return;
					}
				}
			}
		}

		media_container.redraw();
		mp4_container.validate();
		

		resource_play_button.setText("再生");
		resource_play_button.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());

		if (resource_info != null) {
			resource_id_text.setText(resource_info.getId() + "");
			resource_type_text.setText(resource_info.getType());
			resource_title_text.setText(resource_info.getFileTitle());
			resource_file_name.setText(resource_info.getFileName());
			resource_comment.setText(resource_info.getComment());
		} else {
			resource_id_text.setText("");
			resource_type_text.setText("");
			resource_title_text.setText("");
			resource_file_name.setText("");
			resource_comment.setText("");
		}

		if (player_2 != null) {
			try {
				player_2.stop();
			} catch (Exception e) {
			}
		}
		if (player_wav != null) {
			try {
				player_wav.stop();
			} catch (Exception e) {
			}
		}

		if (resource_info == null || resource_info.getId() <= 0) {
			resource_delete_button.setEnabled(false);
			resource_play_button.setEnabled(false);
			resource_editor_button.setEnabled(false);
		} else {
			resource_delete_button.setEnabled(true);
			if (resource_info.getType().equals("MUSIC")
					|| resource_info.getType().equals("MOVIE")
					|| resource_info.getType().equals("ANIME")) {
				if (resource_info.checkExists(project)) {
					resource_play_button.setEnabled(true);
				} else {
					resource_play_button.setEnabled(false);
				}
			} else {
				resource_play_button.setEnabled(false);
			}
			if (resource_info.getType().equals("ANIME") && list_resource.getSelectionIndex() != -1) {
				resource_editor_button.setEnabled(true);
			} else {
				resource_editor_button.setEnabled(false);
			}
		}
		resource_message_label.setText(message);

		resource_panel.update();
		resource_panel.layout(true);
		ErrorLog.write("setResourcePanel...End");
	}

	private void setHeaderPanel() {

		Composite container = header_manager_panel;
		container.setLayout(new FillLayout());
		GridData gd = null;
		SashForm base_sash = new SashForm(container, SWT.HORIZONTAL);
		// ----------------------------------------------------------------------------------
		// ヘッダーツリー表示部分
		// ----------------------------------------------------------------------------------
		header_tree_group = new Group(base_sash, SWT.NONE);
		header_tree_group.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		gd = new GridData(GridData.FILL_BOTH);
		header_tree_group.setLayoutData(gd);
		header_tree_group.setLayout(new FillLayout());

		header_tree = new Tree(header_tree_group, SWT.SINGLE
				| SWT.H_SCROLL | SWT.V_SCROLL);
		header_tree_root = new TreeItem(header_tree, SWT.NONE);
		header_tree_root.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		header_tree_root.setText("シナリオのツリー");

		initHeaderTree();

		// ----------------------------------------------------------------------------------
		// ヘッダーエディット部分
		// ----------------------------------------------------------------------------------
		header_edit_group = new Group(base_sash, SWT.NONE);
		header_edit_group.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		gd = new GridData(GridData.FILL_BOTH);
		header_edit_group.setLayoutData(gd);
		GridLayout layout2 = new GridLayout(1, true);
		header_edit_group.setLayout(layout2);
		// コマンドリストボックス
		gd = new GridData(GridData.FILL_BOTH);
		page_command_list = new List(header_edit_group, SWT.MULTI
				| SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		page_command_list.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		this.setCommandListPopMenu(page_command_list.getShell());
		page_command_list.setLayoutData(gd);

		base_sash.setWeights(new int[] { 35, 65 });

	}

	/**
	 * ヘッダーをツリーにセット
	 * 
	 * @param type "ADD" "EDIT" "POSITION" "DELETE"
	 */
	private void setHeaderTree(Header header, Page page, final String type) {
		ErrorLog.write("setHeaderTree...Start.");
		if (header != null && page == null) {
			// ヘッダーを追加したとき
			if ("ADD".equals(type)) {
				TreeItem header_item = new TreeItem(header_tree_root, SWT.NONE);
				header_item.setFont(StyleSetting.getInstance()
						.getLabelFontMedium());
				header_item.setData(header);
				header_item.setText(header.getType() + ":" + header.getText());
				header_tree.select(header_item);
				ArrayList<Page> page_list = header.getPages();
				if (page_list != null && page_list.size() > 0) {
					for (int j = 0; j < page_list.size(); j++) {
						Page tmp_page = page_list.get(j);
						if (tmp_page != null) {
							TreeItem page_item = new TreeItem(header_item,
									SWT.NONE);
							page_item.setFont(StyleSetting.getInstance()
									.getLabelFontMedium());
							page_item.setData(tmp_page);
							page_item.setText(tmp_page.getTitle());
						}
					}
				}
				header_item.setExpanded(true);

				// ヘッダーを編集状態にする
				setHeaderInput(header, null, true, 0);
			} else if ("EDIT".equals(type)) {
				TreeItem[] all_header_items = header_tree_root.getItems();
				for (int i = 0; i < all_header_items.length; i++) {
					TreeItem tmp_header_item = all_header_items[i];
					tmp_header_item.setFont(StyleSetting.getInstance()
							.getLabelFontMedium());
					Header tmp_header = (Header) tmp_header_item.getData();
					if (header.getId() == tmp_header.getId()) {
						tmp_header_item.setData(header);
						tmp_header_item
								.setText(header.getType() + ":" + header.getText());
					}
				}
			} else if ("POSITION".equals(type)) {
				TreeItem[] all_header_items = header_tree_root.getItems();
				boolean is_second = false;
				boolean first_expanded = false;
				for (int i = 0; i < all_header_items.length; i++) {
					TreeItem header_item = all_header_items[i];
					header_item.setFont(StyleSetting.getInstance()
							.getLabelFontMedium());
					Header new_header = this.header_list.get(i);
					Header old_header = (Header) header_item.getData();
					if (!new_header.equals(old_header)) {
						header_item.setData(new_header);
						header_item.setText(new_header.getType() + ":"
								+ new_header.getText());

						if (is_second) {
							header_item.setExpanded(first_expanded);
						} else {
							first_expanded = header_item.getExpanded();
							header_item.setExpanded(all_header_items[i + 1]
									.getExpanded());
						}
						header_item.removeAll();
						ArrayList<Page> page_list = new_header.getPages();
						if (page_list != null && page_list.size() > 0) {
							for (int j = 0; j < page_list.size(); j++) {
								Page tmp_page = page_list.get(j);
								if (tmp_page != null) {
									TreeItem page_item = new TreeItem(
											header_item, SWT.NONE);
									page_item.setFont(StyleSetting
											.getInstance().getLabelFontMedium());
									page_item.setData(tmp_page);
									page_item.setText(tmp_page.getTitle());
								}
							}
						}

						is_second = true;
					}
					if (header.getId() == new_header.getId()) {
						header_tree.select(header_item);
					}
				}
			}
		}

		if (header != null && page != null) {
			TreeItem[] all_header_items = header_tree_root.getItems();
			Header parent_header = null;
			TreeItem parent_header_item = null;
			for (int i = 0; i < all_header_items.length; i++) {
				Header tmp_header = (Header) all_header_items[i].getData();
				if (header.getId() == tmp_header.getId()) {
					parent_header = tmp_header;
					parent_header_item = all_header_items[i];
					break;
				}
			}

			// ページを追加したとき
			if ("ADD".equals(type)) {
				if (parent_header != null && parent_header_item != null) {
					TreeItem page_item = new TreeItem(parent_header_item,
							SWT.NONE);
					page_item.setFont(StyleSetting.getInstance()
							.getLabelFontMedium());
					page_item.setData(page);
					page_item.setText(page.getTitle());
					header_tree.select(page_item);

					// ページを編集状態にする
					setHeaderInput(header, page, true, 0);
				}
			} else if ("EDIT".equals(type)) {
				if (parent_header != null && parent_header_item != null) {
					TreeItem[] all_page_items = parent_header_item.getItems();
					for (int i = 0; i < all_page_items.length; i++) {
						Page tmp_page = (Page) all_page_items[i].getData();
						if (page.getId() == tmp_page.getId()) {
							all_page_items[i].setText(page.getTitle());
							break;
						}
					}
				}
			} else if ("POSITION".equals(type)) {
				if (parent_header != null && parent_header_item != null) {
					ErrorLog.write("setHeaderTree...POSITION..Start.");
					TreeItem[] all_page_items = parent_header_item.getItems();

					ArrayList<Page> pages = parent_header.getPages();
					for (int i = 0; i < all_page_items.length; i++) {
						Page tmp_page = pages.get(i);
						TreeItem item = all_page_items[i];

						item.setData(tmp_page);
						item.setText(tmp_page.getTitle());

						// 選択状態にする
						if(tmp_page.getId()==page.getId()){
							header_tree.select(item);
						}
					}
					ErrorLog.write("setHeaderTree...POSITION..End.");
				}

			}
		}

		// ヘッダーとページが空の削除時は選択中の項目を消す
		if (header == null && page == null) {
			if ("DELETE".equals(type)) {
				TreeItem[] select_items = header_tree.getSelection();
				if (select_items != null && select_items.length > 0) {
					select_items[0].dispose();
				}
			}
		}

		header_tree.update();
		header_tree.layout(true);
		
		this.setMenuStatus();
		ErrorLog.write("setHeaderTree...End.");
	}

}
