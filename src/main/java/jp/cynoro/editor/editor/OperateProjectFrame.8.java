package jp.cynoro.editor.editor;

import java.util.ArrayList;
import jp.cynoro.editor.command.AddHeaderCommandDialog;
import jp.cynoro.editor.command.AddPageCommandDialog;
import jp.cynoro.editor.handler.GameProjectHandler;
import jp.cynoro.editor.model.GameResource;
import jp.cynoro.editor.model.GameSetting;
import jp.cynoro.editor.model.Header;
import jp.cynoro.editor.model.Page;
import jp.cynoro.editor.model.Project;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Window for working on one project, covering its settings, resources, headers and pages and its
 * export.
 */
public class OperateProjectFrame extends BaseFrame{

	/**
	 * 選択中のプロジェクトオブジェクト
	 */
	private Project project = null;

	/**
	 * ユーザーの選択情報を保持したプロジェクトの設定クラス
	 */
	private GameSetting setting = null;

	/**
	 * ゲーム表示で使用する画像やオーディオリソースのリスト
	 */
	private ArrayList<GameResource> resource_list = null;

	/**
	 * ユーザーが記述したコード解析後の情報(ヘッダ情報)
	 */
	private ArrayList<Header> header_list = null;

	/**
	 * 表示中のヘッダーオブジェクト
	 */
	private Header header;

	/**
	 * 表示中のページオブジェクト
	 */
	private Page page;

	/**
	 * ヘッダー管理タブのコンポジット
	 */
	private Composite header_manager_panel;

	/**
	 * プレビューするレイヤーのリスト
	 */
	private List setting_layer_list;

	/**
	 * 表示されているテキストボックスのリスト
	 */
	private List setting_textbox_list;

	/**
	 * 基本_詳細設定タブのコンポジット
	 */
	private Composite basic_Detailed_setting_panel;

	/**
	 * レイヤーを上へ移動ボタン
	 */
	private Button up_layer_button = null;

	/**
	 * レイヤーを下へ移動ボタン
	 */
	private Button down_layer_button = null;

	/**
	 * レイヤー削除ボタン
	 */
	private Button delete_layer_button = null;

	/**
	 * テキストボックスの削除ボタン
	 */
	private Button delete_textbox_button = null;

	/**
	 * ヘッダー管理タブのグループ
	 */
	private Group header_edit_group = null;

	/**
	 * ゲーム解析用ハンドラ
	 */
	private GameProjectHandler gpHandler = null;

	private boolean out_put_result = false;
	private Thread out_put_thread = null;




	/**
	 * Builds the basic and detailed settings table, where the current value column can be edited
	 * by double clicking. Edits in that column are written through
	 * EditorSetting.saveCommonProperties, keyed by row index, so the order of the rows must not
	 * change.
	 */
	public void setBasicdetailedPanel() {
		//計算用の用意
		final int first_width = 30;
		final int third_width = 100;
		final int fourth_width = 100;
		final int five_width = 50;

		GridLayout layout = new GridLayout(1, false);
		basic_Detailed_setting_panel.setLayout(layout);

		GridData gd = new GridData(SWT.BEGINNING);
		gd.heightHint = 500;

		final Table table_detail = new Table(basic_Detailed_setting_panel, SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.SINGLE | SWT.BORDER);
		table_detail.setHeaderVisible(true);
		table_detail.setLinesVisible(true);

		//表の基本フォントサイズを設定
		table_detail.setFont(StyleSetting.getInstance().getLabelFontMedium());

		//setListenerをセットすることで、rowサイズを変更
		table_detail.addListener(SWT.MeasureItem, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Every row is drawn 20 pixels high, whatever the font size.
				event.height = 20;
			}
		});
		table_detail.setLayoutData(gd);

		// create the columns
		TableColumn col1 = new TableColumn(table_detail, SWT.LEFT);
		col1.setText("ID");
		col1.setWidth(first_width);

		TableColumn col2 = new TableColumn(table_detail, SWT.LEFT);
		col2.setText("項目名");
		// The widths work out as ID 30, name 170, type 60, default 100, current 100, unit 50 and
		// note 350 pixels.
		col2.setWidth(third_width+70);

		TableColumn col3 = new TableColumn(table_detail, SWT.LEFT);
		col3.setText("タイプ");
		col3.setWidth(third_width-40);

		TableColumn col4 = new TableColumn(table_detail, SWT.LEFT);
		col4.setText("デフォルト");
		col4.setWidth(fourth_width);

		TableColumn col5 = new TableColumn(table_detail, SWT.LEFT);
		col5.setText("現在の値");
		col5.setWidth(fourth_width);

		TableColumn col6 = new TableColumn(table_detail, SWT.LEFT);
		col6.setText("単位");
		col6.setWidth(five_width);

		TableColumn col7 = new TableColumn(table_detail, SWT.LEFT);
		col7.setText("備考");
		col7.setWidth(fourth_width+250);

		//マスタースピード関連変数
		TableItem item = new TableItem(table_detail, SWT.LEFT);
		item.setText(new String[] {
			"1",
			"マスタースピード(遅い）",
			"整数型",
			String.valueOf(EditorSetting.MASTER_THREAD_INTERVAL_FIXED[0]),
			String.valueOf(EditorSetting.MASTER_THREAD_INTERVAL[0]),
			"msec",
			"なし"
		});
		TableItem item2 = new TableItem(table_detail, SWT.LEFT);
		item2.setText(new String[] {
			"2",
			"マスタースピード(普通)",
			"整数型",
			String.valueOf(EditorSetting.MASTER_THREAD_INTERVAL_FIXED[1]),
			String.valueOf(EditorSetting.MASTER_THREAD_INTERVAL[1]),
			"msec",
			"なし"
		});
		TableItem item3 = new TableItem(table_detail, SWT.LEFT);
		item3.setText(new String[] {
			"3",
			"マスタースピード(速い)",
			"整数型",
			String.valueOf(EditorSetting.MASTER_THREAD_INTERVAL_FIXED[2]),
			String.valueOf(EditorSetting.MASTER_THREAD_INTERVAL[2]),
			"msec",
			"なし"
		});
		TableItem item4 = new TableItem(table_detail, SWT.LEFT);
		item4.setText(new String[] {
			"4",
			"テキストエンドスピード",
			"整数型",
			String.valueOf(EditorSetting.MESSAGE_END_FRAME_FIXED),
			String.valueOf(EditorSetting.MESSAGE_END_FRAME),
			"frame",
			"「メッセージの表示」コマンド完了時に次のコマンドが実行される迄の時間"
		});

		TableItem item5 = new TableItem(table_detail, SWT.LEFT);
		item5.setText(new String[] {
			"5",
			"コマンドエンドスピード",
			"整数型",
			String.valueOf(EditorSetting.COMMAND_END_FRAME_FIXED),
			String.valueOf(EditorSetting.COMMAND_END_FRAME),
			"frame",
			"「メッセージの表示」コマンド以外の完了時に次のコマンドが実行される迄の時間"
		});

		TableItem item6 = new TableItem(table_detail, SWT.LEFT);
		item6.setText(new String[] {
			"6",
			"ページエンドスピード",
			"整数型",
			String.valueOf(EditorSetting.PAGE_END_FRAME_FIXED),
			String.valueOf(EditorSetting.PAGE_END_FRAME),
			"frame",
			"ページ遷移が実行される迄の時間"
		});

		TableItem item7 = new TableItem(table_detail, SWT.LEFT);
		item7.setText(new String[] {
			"7",
			"iOSフォント設定",
			"文字型",
			EditorSetting.PREVIEW_FONT_FIXED,
			EditorSetting.PREVIEW_FONT_PROPORTIONAL,
			"otf",
			"なし"
		});

		TableItem item8 = new TableItem(table_detail, SWT.LEFT);
		item8.setText(new String[] {
			"8",
			"androidフォント設定",
			"文字型",
			EditorSetting.PREVIEW_FONT_FIXED,
			EditorSetting.PREVIEW_FONT_PROPORTIONAL,
			"otf",
			"なし"
		});

		TableItem item9 = new TableItem(table_detail, SWT.LEFT);
		item9.setText(new String[] {
			"9",
			"editorのバージョン",
			"整数型",
			"なし",
			EditorSetting.EDITOR_VERSION,
			"なし",
			"書式:\\d.\\d\\d"
		});

		TableItem item10 = new TableItem(table_detail, SWT.LEFT);
		item10.setText(new String[] {
			"10",
			"saveメニューON/OFF",
			"文字型",
			"ON",
			EditorSetting.APPLICATION_SAVE_SHOW,
			"なし",
			"なし"
		});

		final TableEditor editor = new TableEditor(table_detail);
		editor.horizontalAlignment = SWT.LEFT;
		editor.grabHorizontal = true;
		table_detail.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Clean up any previous editor control
				Control c = editor.getEditor();
				if (c != null) {
					c.dispose();
				}
				Point point = new Point(e.x, e.y);
				final TableItem tableitem = table_detail.getItem(point);

				// Identify the selected column
				int column = -1;
				try {
					for (int i = 0; i < table_detail.getColumnCount(); i++) {
						Rectangle rec = tableitem.getBounds(i);
						if (rec.contains(point)) {
							column = i;
						}
					}
				} catch (Exception exp) {
					// 列挙されていない部分をクリックするとEXCEPTIONとなるので、
					// 何もしない
				}
				// If the double click lands below the last row, the caught exception leaves column
				// at -1 and none of the branches below runs.
				final int col1 = column;
				final int row = table_detail.getSelectionIndex();


				//現在の値のカラムを選択
				if (col1 == 4) {
					// The row is the zero-based selection index, so row 8 is the tenth... no, the
					// ninth item, the editor version, which is display only and never opens an
					// editor.
					if(row == 8){
						return;
					}else if(row == 9) {
						//コンボボックスによる設定
						final Combo comb = new Combo(table_detail, SWT.READ_ONLY);
						comb.setItems (new String [] {"ON", "OFF"});
						comb.select(0);
						comb.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								tableitem.setText(col1, comb.getText());
								//common_properties共通している場所に値を書き込み
								EditorSetting.saveCommonProperties(row, comb.getText());
								comb.dispose();
								super.widgetSelected(e);
							}
						});
						editor.setEditor(comb, tableitem, col1);
					}else{
						boolean isNum = true;
						// Rows 6 and 7 are the iOS and Android font items, whose values are text
						// rather than numbers.
						if(row == 6 || row == 7)
							isNum = false;

						boolean isFrame = false;
						// Rows 3 to 5 are the text, command and page end speeds, all measured in
						// frames.
						if(row == 3 || row == 4 || row == 5)
							isFrame = true;

						// With col1 at 4, col1-3 is the item name column (1), which is passed as
						// the dialog's label text along with the current value.
						TxtInputDialog inputDialog = new TxtInputDialog(shell, tableitem.getText(col1-3), tableitem.getText(col1), isNum, isFrame);
						inputDialog.open();
					    int result = inputDialog.result;
					    // 1: 入力値を確定, 2: デフォルト値に戻す
					    if(result == 1) {
					    	tableitem.setText(col1, inputDialog.value);
					    	EditorSetting.saveCommonProperties(row, inputDialog.value);
					    }else if(result == 2) {

					    	// With col1 at 4, col1-1 is the default column (3), so the current
					    	// value is reset from the same row's default.
					    	tableitem.setText(col1, tableitem.getText(col1-1));
					    	EditorSetting.saveCommonProperties(row, tableitem.getText(col1-1));

					    }
					}
				}else if(col1 == 5) {
					if(row == 6 || row == 7) {
						final Combo comb = new Combo(table_detail, SWT.READ_ONLY);
						comb.setItems (new String [] {"otf", "ttf"});
						comb.select(0);
						comb.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								tableitem.setText(col1, comb.getText());
								comb.dispose();
								super.widgetSelected(e);
							}
						});
						editor.setEditor(comb, tableitem, col1);
					}
				}
			}
		});


	}



	/**
	 * レイヤーの並び変えやレイヤーの削除、テキストボックスの削除ボタンにおける表示の設定
	 */
	private void setBasicSettingButtonStatus()
	{
		int selected_index = setting_layer_list.getSelectionIndex();
		//レイヤーの削除ボタン設定
		if(selected_index >= 0){
			delete_layer_button.setEnabled(true);
		}else{
			delete_layer_button.setEnabled(false);
		}

		//レイヤーの一つ上下へ移動ボタン
		if(setting_layer_list.getItemCount() >= 2){
			up_layer_button.setEnabled(true);
			down_layer_button.setEnabled(true);
		}else{
			up_layer_button.setEnabled(false);
			down_layer_button.setEnabled(false);
		}

		//テキストボックスの削除ボタン設定
		int selected_index2 = setting_textbox_list.getSelectionIndex();
		if(selected_index2 < 0){
			delete_textbox_button.setEnabled(false);
		}else{
			delete_textbox_button.setEnabled(true);
		}
	}

	/**
	 * ゲームコード追加時の動作設定(ローカルオーバーライドで行う)
	 */
	private SelectionAdapter getSelectionAdapterForAddGameCode(final Composite DisplayContainer, final GameProjectHandler handler1)
	{
		return new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				AddGameCodeDialog add_gamecode_dialog = new AddGameCodeDialog(DisplayContainer, handler1);
				add_gamecode_dialog.open();
			}
		};
	}


	/**
	 * リソース追加時の動作設定(ローカルオーバーライドで行う)
	 */
	private SelectionAdapter getSelectionAdapterForAddResource(final Composite composite1, final String resource_type1, final String real_source_path1)
	{
		return new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) {
				AddResourceDialog add_resource_dialog = new AddResourceDialog(composite1.getShell(), project, resource_list);
				add_resource_dialog.open();

				//画像リソースのコンポジットを更新
				setResourcePanel(null, true, "リソースを追加しました。");
			}
		};
	}


	/**
	 * アニメーション作成時の動作設定(ローカルオーバーライドで行う)
	 */
	private SelectionAdapter getSelectionAdapterForMakeAnime(final Composite composite1, final String resource_type1, final String real_source_path1)
	{
		return new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) {
				ImageAnimationDialog image_animation_dialog = new ImageAnimationDialog(composite1.getShell(), project, resource_list);
				image_animation_dialog.open();
				//画像リソースのコンポジットを更新
				setResourcePanel(null, true, "アニメーションを作成しました。");
			}
		};
	}



	/**
	 * プロジェクトの書き出しを行う
	 */
	private SelectionAdapter getSelectionAdapterForOutput(final Shell shell1)
	{
		return new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				MessageBox box = new MessageBox(shell1, SWT.OK | SWT.CANCEL | SWT.ICON_WARNING);
				box.setMessage("このプロジェクトを書き出しますか？");
				int ret = box.open();
				if (ret == SWT.OK) {
					//クライアント用のソースコードを作成するスレッド起動
					gpHandler = new GameProjectHandler(project, setting, resource_list, header_list);
					// The result is reset before the thread starts, so a value from an earlier
					// export is never reported.
					out_put_result = false;
					out_put_thread = new Thread(){
						@Override
						public void run(){
							out_put_result = gpHandler.output();
						}
					};
					out_put_thread.start();
					showProcessDialog();

					if(out_put_result){
						MessageBox box1 = new MessageBox(shell1, SWT.OK);
						box1.setText("インフォメーション");
						box1.setMessage("このプロジェクトを書き出しました。");
						box1.open();
					}else{
						MessageBox box1 = new MessageBox(shell1, SWT.OK);
						// An interrupted thread is reported as a cancel, and any other false
						// result is reported as an error.
						if(out_put_thread.isInterrupted()){
							box1.setText("インフォメーション");
							box1.setMessage("キャンセルしました。");
						}else{
							box1.setText("エラー");
							box1.setMessage("エラーが発生しました。");
						}
						box1.open();
					}
				}
			}

		};
	}



	/**
	 * ヘッダーを追加ダイアログの動作を定義
	 */
	private SelectionAdapter getSelectionAdapterForAddHeader()
	{
		return new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				Shell shell = header_manager_panel.getShell();
				Header header = new Header();
				AddHeaderCommandDialog add_header_dlg = new AddHeaderCommandDialog(shell, project, header_list, header);
				add_header_dlg.open();
				int r = add_header_dlg.result;
				// Only a result of 1 adds the header, which the dialog has filled in, to the tree.
				if(r == 1){

					setHeaderTree(header, null, "ADD");
				}
			}
		};
	}

	/**
	 * ページを追加ダイアログの動作を定義
	 */
	private SelectionAdapter getSelectionAdapterForAddPage()
	{
		return new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				Shell shell = header_manager_panel.getShell();

				// The page is added to the header shown in the edit group, and nothing happens
				// when no header is shown.
				Header header = (Header)header_edit_group.getData("HEADER");

				if(header != null){
					Page page = new Page();
					AddPageCommandDialog add_pager_dlg = new AddPageCommandDialog(shell, project, header_list, header, page);
					add_pager_dlg.open();
					int r = add_pager_dlg.result;
					if(r == 1){
						setHeaderTree(header, page, "ADD");
					}
				}
			}
		};
	}



}
