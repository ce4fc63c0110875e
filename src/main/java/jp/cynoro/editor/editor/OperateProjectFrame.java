package jp.cynoro.editor.editor;
import java.awt.Container;
import java.awt.Panel;
import java.util.ArrayList;
import javax.sound.sampled.Clip;
import jp.cynoro.editor.handler.GameProjectHandler;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.CommandFactory;
import jp.cynoro.editor.model.ErrorLog;
import jp.cynoro.editor.model.GameResource;
import jp.cynoro.editor.model.GameSetting;
import jp.cynoro.editor.model.Header;
import jp.cynoro.editor.model.Page;
import jp.cynoro.editor.model.Project;
import jp.cynoro.play.GameWindowController;
import jp.cynoro.play.PlayGameThread;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import player.PlayerControl;

/**
 * Main editor window for a project held by a GameProjectHandler; it holds the handler's data lists
 * and its own clipboard and UI state.
 */
public class OperateProjectFrame extends BaseFrame {
	/** 画面が開いているか */
	public static boolean isOpen = false;
	/** 移動開始フラグ */
	private int move_index = 0;
	/** ゲームプロジェクト変数 */
	private Project project = null;
	/** ゲーム基本設定変数 */
	private GameSetting setting = null;
	/** リソース変数 */
	private ArrayList<GameResource> resource_list = null;
	/** リソース表示用リスト */
	private ArrayList<GameResource> now_resource_list = new ArrayList<GameResource>();
	/** 見出し変数 */
	private ArrayList<Header> header_list = null;
	/** コマンド基本設定 */
	private ArrayList<Command> default_command_list = null;
	// ・・・・・・・・・・・・・・・・・・・・・・・画面構成用変数・・・・・・・・・・・・・・・・・・・・・・・
	/** タブ */
	private TabFolder main_tab;
	// *********************************************
	// **************リソースタブ変数****************
	// *********************************************
	/** タブ 項目 */
	private TabItem tab_item_resource;
	/** パネル（リソースタブ） */
	private Composite resource_panel;

	// *********************************************
	// ****************見出しタブ変数****************
	// *********************************************
	/** タブ 項目 */
	private TabItem tab_item_header;
	/** 見出しパネル（見出し管理タブ） */
	private Composite header_manager_panel;
	/** ページのコマンドリスト */
	private List page_command_list;
	/** 現在のコマンドリスト */
	private ArrayList<Command> now_command_list = new ArrayList<Command>();

	// *********************************************
	// ****************ゲーム設定タブ変数****************
	// *********************************************
	/** タブ 項目 */
	private TabItem tab_item_setting;
	/** 設定パネル（基本設定） */
	private Composite basic_setting_panel;
	// レイヤーリスト
	private List setting_layer_list;
	/** テキストボックスリスト */
	private List setting_textbox_list;
	/** コピーしたコマンドリスト */
	private ArrayList<Command> copy_command_list = new ArrayList<Command>();

	// *********************************************
	// ****************ゲーム設定タブ２変数****************
	// *********************************************
	/** タブ 項目 */
	private TabItem tab_item_Detailed_setting;
	/** 設定パネル（詳細設定） */
	private Composite basic_Detailed_setting_panel;

	// *********************************************
	// ****************HELP変数****************
	// *********************************************
	/** パネル（ヘルプ） */
	private Composite help_panel;
	// *********************************************
	// ****************アイコン変数****************
	// *********************************************
	/** 見出しツリー */
	private Tree header_tree;
	/** 見出しツリーのルートの項目 */
	private TreeItem header_tree_root;
	/** プロジェクトを保存するボタン */
	private Button icon_button_save;
	/** プレビューを実行するボタン */
	private Button icon_button_preview;
	/** gmdファイルを書き出しするボタン */
	private Button icon_button_output;
	/** 見出し追加ボタン */
	private Button icon_button_addheader;
	/** ページ追加ボタン */
	private Button icon_button_addpage;
	/** 見出し削除ボタン */
	private Button icon_button_deleteheader;
	/** ページ削除ボタン */
	private Button icon_button_deletepage;
	/** 見出しコピーボタン */
	private Button icon_button_copyheader;
	/** ページコピーボタン */
	private Button icon_button_copypage;
	/** 見出し貼り付けボタン */
	private Button icon_button_paste_header;
	/** ページ貼り付けボタン */
	private Button icon_button_paste_page;
	// *********************************************
	// ****************リソース管理（IMAGE）変数****************
	// *********************************************
	// 画像リソース変数
	private int animeIndex = 0;
	private Image now_image = null;
	private String now_media_file = null;
	// リソースリスト
	private List list_resource = null;
	/** リソース画像格納フレーム */
	private Group resource_list_group;
	/** 選択リソースフレーム */
	private Group resource_group;
	// 現在の表示タイプ
	private String filter_type = "IMAGE";
	/** ID */
	private Label resource_id_label;
	/** ID表示 */
	private Text resource_id_text;
	/** タイプ */
	private Label resource_type_label;
	/** タイプ表示 */
	private Text resource_type_text;
	/** タイトル */
	private Label resource_title_label;
	/** タイトル編集 */
	private Text resource_title_text;
	/** ファイル名 */
	private Label resource_file_name_label;
	/** ファイル名編集 */
	private Text resource_file_name;
	/*** リソース画面用変数 ***/
	private Composite media_container = null;
	private Container mp4_container = null;
	private Panel resource_display_mp4_panel;
	/** コメント */
	private Label resource_comment_label;
	/** コメント編集 */
	private Text resource_comment;
	/** メッセージ */
	private Text resource_message_label;
	/** リソース削除ボタン */
	private Button resource_delete_button;
	/** リソース再生ボタン */
	private Button resource_play_button;
	/** リソース編集ボタン */
	private Button resource_editor_button;

	// *********************************************
	// ****************音楽デバイス変数****************
	// *********************************************
	/** プレイヤー */
	private PlayerControl player_2;
	private Clip player_wav;

	// *********************************************
	// ****************ゲーム設定変数****************
	// *********************************************
	/** コード */
	private Text game_code;
	/** 速度 */
	private Text game_code_speed;
	/** タイトル */
	private Text game_title;
	/** フレーム */
	private Text game_frame;
	/** フォントサイズ */
	private CCombo font_size;
	/** ジャケット */
	private Text font_cover;
	/** ローディング */
	private Text loading;
	/** 表紙 */
	private Text imageMore;
	/** スタートボタン */
	private Text start_button;
	/** アイコン */
	private Text icon;
	/** コメント */
	private Text comment;
	/** パッチコメント */
	private Text patch_comment;
	/** 速度遅い */
	private Button speed_slow;
	/** 速度標準 */
	private Button speed_default;
	/** 速度速い */
	private Button speed_quick;
	/** カーソル遅い */
	private Button cursor_slow;
	/** カーソル標準 */
	private Button cursor_default;
	/** カーソル速い */
	private Button cursor_quick;
	/** カーソル無し */
	private Button cursor_no;
	/** パッチあり */
	private Button patch_have;
	/** パッチなし */
	private Button patch_no;
	// ＊＊＊＊＊＊
	/** デフォルト表示モード 左クリックで前に進む */
	private Button tmp_display_mode1;
	/** デフォルト表示モード 右クリックでバックログ */
	private Button tmp_display_mode2;
	// ＊＊＊＊＊＊
	/** テキスト位置指定1：原寸・青枠 */
	private Button is_custom_default1;
	/** テキスト位置指定2：原寸・視点なし */
	private Button is_custom_default2;
	/** テキスト位置指定3：原寸・中央 */
	private Button is_custom_default3;
	/** テキスト位置指定4：原寸・下部 */
	private Button is_custom_default4;
	/** テキスト位置指定5：全画面・中央 */
	private Button is_custom_default5;
	/** テキスト位置指定6：全画面・視点無し */
	private Button is_custom_default6;
	/** 任意設定 */
	private Button is_custom;
	/** テキスト幅 */
	private Text custom_width;
	/** テキスト高さ */
	private Text custom_height;
	/** メッセージ */
	private Text basic_setting_message_label;
	// レイヤー上下ボタン
	private Button up_layer_button = null;
	private Button down_layer_button = null;
	// レイヤー追加・削除ボタン
	private Button add_layer_button = null;
	private Button delete_layer_button = null;

	// **************************************************
	// ****************テキストボックス位置設定画面用変数****************
	// **************************************************
	// テキストボックス追加・削除ボタン
	private Button add_textbox_button = null;
	private Button delete_textbox_button = null;

	/** 見出しツリーフレーム */
	private Group header_tree_group = null;
	/** 見出し編集フレーム */
	private Group header_edit_group = null;
	/** ポップアップメニュー */
	private Menu page_positon_menu = null;
	/** 上移動メニュー */
	private MenuItem page_positon_menu_item_up = null;
	/** 下移動メニュー */
	private MenuItem page_positon_menu_item_down = null;
	/** 実行ボタン */
	private MenuItem page_positon_menu_item_play = null;
	/** コマンド上移動メニュー */
	private MenuItem commands_item_up = null;
	/** コマンド下移動メニュー */
	private MenuItem commands_item_down = null;
	/** 画面情報 */
	private List help_list_resouce = null;
	/** プレビュー時の実行ボタンタイプ */
	private int now_play_type = 0;
	/** ファイル管理 */
	private GameProjectHandler gpHandler = null;
	/** 成果物 */
	private boolean out_put_result = false;
	/** 作成作業 */
	private Thread out_put_thread = null;
	/** 切り取ったコマンドリスト*/
	private ArrayList<Command> cut_command_list = new ArrayList<Command>();
	/** 切り取ったコマンド数*/
	private int[] cut_command_counts_list = null;
	/** 切り取り元のページ*/
	private Page cut_command_page = null;
	/** コピーしたコマンド*/
	private Command copy_command = null;
	/** コピーした見出し*/
	private Header copy_header = null;
	/** コピーしたページ*/
	private Page copy_page = null;
	// ―――――――――――――――――――――キーボードボタン抑え制御データ――――――――――――――――――――――

	/** キー入力を受け付けるか */
	private boolean key_can_Pressed = true;

	private Header header;
	private Page page;
	private Shell shell1;
	private int box_type = 0;
	private Header tmp_header;
	private Page tmp_page;
	private ArrayList<Page> page_list;
	private String tmp_title;
	private String tmp_unfile;
	private ArrayList<String> tmp_fileName = new ArrayList<String>();
	private int tmp_playType;
	private int tmp_playCount;

	// ・・・・・・・・・・・・・・・・・・・・・・・画面構成用変数・・・・・・・・・・・・・・・・・・・・・・・
	/**
	 * 画面構成関数
	 */
	public OperateProjectFrame(GameProjectHandler handler) {
		// The style must be set in the constructor, before the shell is created, for resize,
		// maximise, minimise and close to take effect.
		setShellStyle(SWT.RESIZE | SWT.MAX | SWT.MIN | SWT.CLOSE);
		gpHandler = handler;
		// These are the handler's own references, not copies, so edits made through this frame
		// change the handler's project data and what saveAll writes.
		project = handler.project;
		setting = handler.setting;
		resource_list = handler.resource_list;
		header_list = handler.header_list;
		// The default command list comes from the factory, not from the handler.
		default_command_list = CommandFactory.getCommandList();
		// isOpen is static, so it is shared by every instance; it is set here and cleared only
		// when the shell closes.
		isOpen = true;
	}

	// 画面の位置
	protected void setShellBounds() {
		// These are the same main-window values that controlMoved writes and shellClosed saves, so
		// the window reopens where and at the size it was last left.
		shell.setBounds(
				operate_history.getMainX(),
				operate_history.getMainY(),
				operate_history.getMainWidth(),
				operate_history.getMainHeight());
	}

	// 画面位置の関連イベント
	protected void setShellEvent() {
		// 画面クローズ時
		shell.addShellListener(new ShellAdapter() {
			// Saves the stored window position before clearing isOpen, so the last recorded bounds
			// are kept for the next opening.
			public void shellClosed(ShellEvent e) {
				System.out.println("shellClosed()");
				operate_history.save();
				isOpen = false;
			}
		});
		// 画面位置移動時
		shell.addControlListener(new ControlAdapter() {
			// Only the move listener stores bounds, so a resize with no move is not saved; width
			// and height are captured only as a side effect of a later move.
			public void controlMoved (ControlEvent e){
				// 初回の移動イベントは記録しない
 				if(move_index > 0){
					ErrorLog.write("Now Pos Main:" + shell.getLocation().x + "," + shell.getLocation().y);
					operate_history.setMainX(shell.getLocation().x);
					operate_history.setMainY(shell.getLocation().y);
					operate_history.setMainWidth(shell.getBounds().width);
					operate_history.setMainHeight(shell.getBounds().height);
 				}
 				// The flag goes to 1 after the first event and is never reset, so every later move
 				// is recorded for the life of this window.
 				move_index = 1;
			}
		});
	}

	protected Control createContents(Composite parent) {
		ErrorLog.write("createContents...Start");
		// The base class creates displayContainer here, so it must run before the layout is set on
		// it.
		super.createContents(parent);
		// Four columns of unequal width with zero margins, so the bars and tabs added below sit
		// flush against the shell edges.
		GridLayout layout = new GridLayout(4,false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		displayContainer.setLayout(layout);
		// メニューバーの設置
		setMenuBar();
		// アイコンバーの設置
		setIconBar();
		// タブの設置
		setTab();
		// ヘルプ画面の設置
		setHelpPanel();
		return displayContainer;
	}

	/**
	 * Builds the File, View and Help menus; the File items act on gpHandler and the current
	 * project.
	 */
	private void setMenuBar() {
		ErrorLog.write("setMenuBar...Start");
		final Menu menubar = new Menu(displayContainer.getShell(), SWT.BAR);
		shell.setMenuBar(menubar);
		// ファイルメニュー
		final Menu fileMenu = new Menu(menubar);
		// A cascade item shows its drop-down only after setMenu attaches the menu built just
		// above.
		final MenuItem item1 = new MenuItem(menubar, SWT.CASCADE);
		item1.setText("ファイル");
		item1.setMenu(fileMenu);
		// 新規作成
		final MenuItem item1_1 = new MenuItem(fileMenu, SWT.NONE);
		item1_1.setText("新規作成");
		item1_1.addSelectionListener(ActionAdapter.getSelectionAdapterForNewProject(displayContainer));
		// 既存ファイル
		final MenuItem item1_2 = new MenuItem(fileMenu, SWT.NONE);
		item1_2.setText("既存のファイルを開く");
		item1_2.addSelectionListener(ActionAdapter.getSelectionAdapterForReadProject(displayContainer));
		// 上書き保存
		final MenuItem item1_3 = new MenuItem(fileMenu, SWT.NONE);
		item1_3.setText("上書き保存\tCtrl+S");
		// The "\tCtrl+S" in the label only displays the shortcut; the accelerator has to be set
		// separately for the key to work.
		item1_3.setAccelerator(SWT.CTRL + 'S');
		// Save, save as, preview and export are enabled only when a project is loaded; new, open
		// and exit are always available.
		item1_3.setEnabled(project != null);
		// saveAll runs on its own thread; the thread is started before the progress bar is shown,
		// and the message box opens only after show() returns.
		item1_3.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// 上書き保存をする
				new Thread(){
					public void run(){
						// is_over is cleared first in the worker thread, before saveAll starts.
						gpHandler.is_over = false;
						gpHandler.saveAll(null,null,null);
					}
				}.start();
				// バーを表示する
				BaseProgressBar progress_bar = new BaseProgressBar("保存しています。",gpHandler);
				progress_bar.show();
				MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
				box.setMessage("保存しました。");
				box.open();
			}
		});
		// 名前を付けて保存
		final MenuItem item1_4 = new MenuItem(fileMenu, SWT.NONE);
		item1_4.setText("名前を付けて保存");
		item1_4.setEnabled(project != null);
		item1_4.addSelectionListener(getSelectionAdapterForAddGameCode(displayContainer,gpHandler));
		// プレビュー実行
		final MenuItem item1_5 = new MenuItem(fileMenu, SWT.NONE);
		item1_5.setText("プレビュー実行\tCtrl+P");
		item1_5.setAccelerator(SWT.CTRL + 'P');
		item1_5.setEnabled(project != null);
		item1_5.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// 他のゲームが実行されていなければ
				if(!GameWindowController.is_playing){
					// The start style is set before the controller is built, so the preview starts
					// with style 0.
					PlayGameThread.setStart_style(0);
					// リソースを引き継ぐ
					GameWindowController play_game = new GameWindowController(displayContainer.getDisplay(),project,header_list,resource_list,setting);
					play_game.play();
				}else{
					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage("既に実行中のプレビューがあります。");
					box.open();
				}
			}
		});
		// 成果物書き出し
		final MenuItem item1_6 = new MenuItem(fileMenu, SWT.NONE);
		item1_6.setText("gmdファイル書き出し\tCtrl+E");
		item1_6.setAccelerator(SWT.CTRL + 'E');
		item1_6.setEnabled(project != null);
		item1_6.addSelectionListener(getSelectionAdapterForOutput(shell));

		// 終了
		final MenuItem item1_7 = new MenuItem(fileMenu, SWT.NONE);
		item1_7.setText("終了");
		item1_7.addSelectionListener(ActionAdapter.getSelectionAdapterForClose());
		// 表示
		final Menu displayMenu = new Menu(menubar);
		final MenuItem item3 = new MenuItem(menubar, SWT.CASCADE);
		item3.setText("表示");
		item3.setMenu(displayMenu);
		final MenuItem item3_1 = new MenuItem(displayMenu, SWT.NONE);
		// Without a project this item keeps empty text; it has no listener.
		if (project != null) {
			item3_1.setText(project.getProjectName());
		}

		// ヘルプ
		final MenuItem item4 = new MenuItem(menubar, SWT.CASCADE);
		item4.setText("ヘルプ");
	}

}
