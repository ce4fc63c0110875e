/*
 * Runs the editor window for one game project as a four-tab folder (resources, scenario tree,
 * basic settings, detailed settings), with a help panel beside it and a menu bar and icon bar
 * above it. The constructor takes the project, setting, resource list and header list from a
 * GameProjectHandler, and every tab edits those objects in place. Saves, gmd output and header or
 * page deletion checks run on worker threads, while a BaseProgressBar or ProgressMonitorDialog
 * built on the handler is shown. The scenario tab stores the selected Header and Page as "HEADER"
 * and "PAGE" data on header_edit_group; setHeaderInput, setHeaderTree, setMenuStatus and
 * commandAction all read that data. Command cut, copy, paste and move share the cut_command_* and
 * copy_command_* fields between the popup menu and the Ctrl-key listener, and createContents must
 * build the tabs before the help panel, which reads the tab selection.
 */
package jp.cynoro.editor.editor;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Panel;
import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import jp.cynoro.editor.command.AddHeaderCommandDialog;
import jp.cynoro.editor.command.AddLayerCommandDialog;
import jp.cynoro.editor.command.AddPageCommandDialog;
import jp.cynoro.editor.command.AddTextBoxCommandDialog;
import jp.cynoro.editor.command.AnimeAnimationCommandDialog;
import jp.cynoro.editor.command.AudioCommandDialog;
import jp.cynoro.editor.command.ClearAllCommandDialog;
import jp.cynoro.editor.command.ClearLayerCommandDialog;
import jp.cynoro.editor.command.CommentCommandDialog;
import jp.cynoro.editor.command.EditGlobalNumParamCommandDialog;
import jp.cynoro.editor.command.EditGlobalTxtParamCommandDialog;
import jp.cynoro.editor.command.EditNumParamCommandDialog;
import jp.cynoro.editor.command.EditTxtParamCommandDialog;
import jp.cynoro.editor.command.ImageAnimationCommandDialog;
import jp.cynoro.editor.command.ImageButtonCommandDialog;
import jp.cynoro.editor.command.ImageCommandDialog;
import jp.cynoro.editor.command.InputTxtParamCommandDialog;
import jp.cynoro.editor.command.LoadButtonCommandDialog;
import jp.cynoro.editor.command.MessageCommandDialog;
import jp.cynoro.editor.command.MovieCommandDialog;
import jp.cynoro.editor.command.MusicCommandDialog;
import jp.cynoro.editor.command.PageMoveCommandDialog;
import jp.cynoro.editor.command.SaveButtonCommandDialog;
import jp.cynoro.editor.command.SelectMoveCommandDialog;
import jp.cynoro.editor.command.StopMusicCommandDialog;
import jp.cynoro.editor.command.TopCommandDialog;
import jp.cynoro.editor.command.TouchMusicCommandDialog;
import jp.cynoro.editor.command.URLCommandDialog;
import jp.cynoro.editor.command.UseGlobalParamCommandDialog;
import jp.cynoro.editor.command.UseParamCommandDialog;
import jp.cynoro.editor.command.WaitCommandDialog;
import jp.cynoro.editor.handler.GameHeaderHandler;
import jp.cynoro.editor.handler.GameProjectHandler;
import jp.cynoro.editor.handler.GameResourceHandler;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.CommandFactory;
import jp.cynoro.editor.model.CommandImageButton;
import jp.cynoro.editor.model.CommandPageMove;
import jp.cynoro.editor.model.CommandSelectMove;
import jp.cynoro.editor.model.ErrorLog;
import jp.cynoro.editor.model.GameResource;
import jp.cynoro.editor.model.GameSetting;
import jp.cynoro.editor.model.Header;
import jp.cynoro.editor.model.ImageAnimation;
import jp.cynoro.editor.model.Layer;
import jp.cynoro.editor.model.Page;
import jp.cynoro.editor.model.Project;
import jp.cynoro.editor.model.TextBox;
import jp.cynoro.play.GameWindowController;
import jp.cynoro.play.PlayGameThread;
import jp.cynoro.play.model.PlayCommandImageButton;
import jp.cynoro.play.model.PlayCommandPageMove;
import jp.cynoro.play.model.PlayCommandSelectMove;
import jp.pelmelia.swt.custom.SashFormResizeControlAdapter;
import jp.pelmelia.util.Util;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import player.PlayerControl;
import player.PlayerFactory;

/**
 * shell, displayContainer and operate_history are used throughout but not declared in this class,
 * so they come from BaseFrame; the static isOpen flag is set in the constructor and cleared in
 * shellClosed.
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
	/**
	 * SWT image that media_container's paint listener draws at its top-left corner.
	 * setResourcePanel disposes the old image before it loads a new one, and the animation thread
	 * swaps in each frame and disposes the previous frame on the UI thread.
	 */
	private Image now_image = null;
	/**
	 * Holds the full path of a MUSIC or MOVIE file, or for an ANIME resource the comma-separated
	 * frame file names read from its .ani file. The play button picks a player from this value's
	 * suffix or from its comma count.
	 */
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
	/**
	 * AWT frame created inside mp4_composite through SWT_AWT. It holds the black panel the MPEG-4
	 * player renders into, and it is shown only while a MOVIE resource is selected.
	 */
	private Container mp4_container = null;
	/**
	 * Composite built with SWT.EMBEDDED inside media_container so that an AWT frame can be hosted
	 * in it. It is hidden and shown together with mp4_container.
	 */
	private Composite mp4_composite = null;
	/**
	 * Panel at the centre of mp4_container. The play handler adds the player's renderer component
	 * to it on each play press.
	 */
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
	/**
	 * Clip used for .wav previews. It is created once on first use, opened for each play, and
	 * closed when playback stops or after its sleep on the clip length ends.
	 */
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
	/**
	 * Enabled by setBasicSettingButtonStatus whenever the layer list holds at least two items; its
	 * handler then checks the selection itself.
	 */
	private Button down_layer_button = null;
	// レイヤー追加・削除ボタン
	private Button add_layer_button = null;
	/**
	 * Enabled only while a row of setting_layer_list is selected.
	 */
	private Button delete_layer_button = null;

	// **************************************************
	// ****************テキストボックス位置設定画面用変数****************
	// **************************************************
	// テキストボックス追加・削除ボタン
	private Button add_textbox_button = null;
	/**
	 * Enabled only while a row of setting_textbox_list is selected.
	 */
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

	/**
	 * Header picked for deletion by getSelectionAdapterForDeleteHeader, or the header of the page
	 * being deleted. It is kept as a field so the worker thread can read it and set it to null
	 * after removal.
	 */
	private Header header;
	/**
	 * Page picked for deletion by getSelectionAdapterForDeletePage. The worker thread compares
	 * commands against it and clears it after removal.
	 */
	private Page page;
	/**
	 * Shell of the scenario panel that the delete handlers use as the parent for their result
	 * message boxes.
	 */
	private Shell shell1;
	/**
	 * Result code written by the delete worker threads and read after the progress bar returns.
	 * Codes 1 to 3 mean a PAGE_MOVE, IMAGE_BUTTON or SELECT_MOVE command points at the header; 4
	 * means the header was removed; 5 to 7 are the same checks for a page; 8 means the page was
	 * removed.
	 */
	private int box_type = 0;
	/**
	 * Header whose pages were being scanned when a blocking reference was found. Its text is named
	 * in the warning message.
	 */
	private Header tmp_header;
	/**
	 * Page holding the blocking reference command. Its title is named in the warning message.
	 */
	private Page tmp_page;
	/**
	 * Page list of the header whose page is being deleted. The worker thread removes the page from
	 * this list.
	 */
	private ArrayList<Page> page_list;
	/**
	 * Title of the shown ANIME resource with its ".ani" part cut off. It is passed to
	 * EditorImageAnimationDialog by the edit button.
	 */
	private String tmp_title;
	/**
	 * Stored file name of the shown ANIME resource, passed unchanged to
	 * EditorImageAnimationDialog.
	 */
	private String tmp_unfile;
	/**
	 * Frame file names of the shown animation, refilled by setResourcePanel only when it builds
	 * its own status message.
	 */
	private ArrayList<String> tmp_fileName = new ArrayList<String>();
	/**
	 * Play type read from the .ani file. now_play_type holds the same value for the preview loop.
	 */
	private int tmp_playType;
	/**
	 * Play count read from the .ani file. It is passed only to EditorImageAnimationDialog.
	 */
	private int tmp_playCount;

	// ・・・・・・・・・・・・・・・・・・・・・・・画面構成用変数・・・・・・・・・・・・・・・・・・・・・・・
	/**
	 * 画面構成関数
	 */
	public OperateProjectFrame(GameProjectHandler handler) {
		// Lets the window be resized, maximized, minimized and closed.
		setShellStyle(SWT.RESIZE | SWT.MAX | SWT.MIN | SWT.CLOSE);
		gpHandler = handler;
		// The frame keeps the handler's own objects rather than copies, so tab edits change what
		// the handler later saves or outputs.
		project = handler.project;
		setting = handler.setting;
		resource_list = handler.resource_list;
		header_list = handler.header_list;
		// Template commands whose menu texts and types fill the command list in the scenario help
		// tab.
		default_command_list = CommandFactory.getCommandList();
		// Stays true until the shell-closed listener resets it.
		isOpen = true;
	}

	// 画面の位置
	protected void setShellBounds() {
		// Restores the last saved position and size, which controlMoved records and shellClosed
		// persists.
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
			// Saves the window history before the shell goes away, so the next window opens where
			// this one was.
			public void shellClosed(ShellEvent e) {
				System.out.println("shellClosed()");
				operate_history.save();
				isOpen = false;
			}
		});
		// 画面位置移動時
		shell.addControlListener(new ControlAdapter() {
			public void controlMoved (ControlEvent e){
				// 初回の移動イベントは記録しない
 				if(move_index > 0){
					// Both location and size are recorded, because setShellBounds restores all
					// four values together.
					ErrorLog.write("Now Pos Main:" + shell.getLocation().x + "," + shell.getLocation().y);
					operate_history.setMainX(shell.getLocation().x);
					operate_history.setMainY(shell.getLocation().y);
					operate_history.setMainWidth(shell.getBounds().width);
					operate_history.setMainHeight(shell.getBounds().height);
 				}
 				// Any value above 0 enables recording, so only the first move event after opening
 				// is ignored.
 				move_index = 1;
			}
		});
	}

	/**
	 * Called after the constructor to build the window. The order of the set* calls matters,
	 * because setHelpPanel reads main_tab, which only setTab creates.
	 */
	protected Control createContents(Composite parent) {
		ErrorLog.write("createContents...Start");
		super.createContents(parent);
		// Four columns: the icon bar spans 4, the tab folder spans 3, and the help panel takes the
		// last column, so the tabs and help sit side by side.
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
		// The bounds set above equal the ones configureShell set, so no resize follows to lay out
		// the new controls; the layout is done here.
		shell.layout(true, true);
		// The container with all four regions is handed back to the caller.
		return displayContainer;
	}

	/**
	 * Builds the File, View and Help menus. The save, save-as, preview and output items are
	 * enabled only when a project is loaded.
	 */
	private void setMenuBar() {
		ErrorLog.write("setMenuBar...Start");
		final Menu menubar = new Menu(displayContainer.getShell(), SWT.BAR);
		shell.setMenuBar(menubar);
		// ファイルメニュー
		final Menu fileMenu = new Menu(menubar);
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
		item1_3.setAccelerator(SWT.CTRL + 'S');
		// Ctrl+S is bound to this item by the accelerator above.
		item1_3.setEnabled(project != null);
		// Saving runs on a new thread while the progress bar shows; the confirmation box opens
		// once show() returns.
		item1_3.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// 上書き保存をする
				new Thread(){
					public void run(){
						// is_over is cleared before saveAll starts, so the progress bar built on
						// the same handler waits for the save to finish.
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
		// Starts a preview from the first page, using the editor's live header, resource and
		// setting objects.
		item1_5.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// 他のゲームが実行されていなければ
				if(!GameWindowController.is_playing){
					// The start style is set before the GameWindowController is built.
					PlayGameThread.setStart_style(0);
					// リソースを引き継ぐ
					GameWindowController play_game = new GameWindowController(displayContainer.getDisplay(),project,header_list,resource_list,setting);
					// The static is_playing flag checked above keeps a second preview from
					// starting while one is running.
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
		// Shares the output handler with the icon bar's export button.
		item1_6.addSelectionListener(getSelectionAdapterForOutput(shell));

		// 終了
		final MenuItem item1_7 = new MenuItem(fileMenu, SWT.NONE);
		item1_7.setText("終了");
		// Closes through the shared ActionAdapter rather than through this frame.
		item1_7.addSelectionListener(ActionAdapter.getSelectionAdapterForClose());
		// 表示
		final Menu displayMenu = new Menu(menubar);
		final MenuItem item3 = new MenuItem(menubar, SWT.CASCADE);
		item3.setText("表示");
		item3.setMenu(displayMenu);
		final MenuItem item3_1 = new MenuItem(displayMenu, SWT.NONE);
		// Shows the project name as a View menu entry; the entry has no selection listener.
		if (project != null) {
			item3_1.setText(project.getProjectName());
		}

		// ヘルプ
		final MenuItem item4 = new MenuItem(menubar, SWT.CASCADE);
		item4.setText("ヘルプ");
	}

	/**
	 * アイコンバー設定
	 */
	private void setIconBar() {
		ErrorLog.write("setIconBar...Start");

		// This local shell, taken from displayContainer, hides the inherited field in this method
		// and its listeners.
		final Shell shell = this.displayContainer.getShell();

		Composite icon_menu_panel = new Composite(this.displayContainer,
				SWT.NONE);
		// The icon bar spans all four grid columns and is one pixel taller than the icons it
		// holds.
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.verticalAlignment = SWT.TOP;
		gd.horizontalSpan = 4;
		gd.heightHint = EditorSetting.ICON_BUTTON_HEIGHT + 1;
		icon_menu_panel.setLayoutData(gd);

		RowLayout rowLayout = new RowLayout();
		rowLayout.pack = true;
		rowLayout.marginTop = 1;
		icon_menu_panel.setLayout(rowLayout);

		this.icon_button_save = new Button(icon_menu_panel, SWT.PUSH);
		this.icon_button_save.setImage(EditorSetting.icons.icon_save);
		this.icon_button_save.setToolTipText("保存する");
		// Does the same save as the File menu item: a worker thread calls saveAll while the
		// progress bar shows.
		this.icon_button_save.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new Thread() {
					public void run() {
						gpHandler.is_over = false;
						gpHandler.saveAll(null, null, null);
					}
				}.start();

				BaseProgressBar progress_bar = new BaseProgressBar("保存しています。",
						gpHandler);
				progress_bar.show();

				MessageBox box = new MessageBox(shell,
						SWT.ICON_INFORMATION | SWT.OK);
				box.setMessage("保存しました。");
				box.open();
			}
		});
		this.icon_button_save.setLayoutData(new RowData(
				EditorSetting.ICON_BUTTON_WIDTH,
				EditorSetting.ICON_BUTTON_HEIGHT));

		this.icon_button_preview = new Button(icon_menu_panel, SWT.PUSH);
		this.icon_button_preview.setImage(EditorSetting.icons.icon_preview);
		this.icon_button_preview.setToolTipText("プレビュー実行");
		this.icon_button_preview.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The same preview guard and start path as the File menu item.
				if (!GameWindowController.is_playing) {
					PlayGameThread.setStart_style(0);
					GameWindowController play_game = new GameWindowController(
							displayContainer.getDisplay(), project, header_list,
							resource_list, setting);
					play_game.play();
				} else {
					MessageBox message_box = new MessageBox(shell,
							SWT.ICON_ERROR | SWT.OK);
					message_box.setMessage("既に実行中のプレビューがあります。");
					message_box.open();
				}
			}
		});
		this.icon_button_preview.setLayoutData(new RowData(
				EditorSetting.ICON_BUTTON_WIDTH,
				EditorSetting.ICON_BUTTON_HEIGHT));

		this.icon_button_output = new Button(icon_menu_panel, SWT.PUSH);
		this.icon_button_output.setImage(EditorSetting.icons.icon_export);
		this.icon_button_output
				.addSelectionListener(this.getSelectionAdapterForOutput(shell));
		this.icon_button_output.setToolTipText("書き出す");
		this.icon_button_output.setLayoutData(new RowData(
				EditorSetting.ICON_BUTTON_WIDTH,
				EditorSetting.ICON_BUTTON_HEIGHT));

		new Label(icon_menu_panel, SWT.SEPARATOR | SWT.VERTICAL);

		this.icon_button_addheader = new Button(icon_menu_panel, SWT.PUSH);
		this.icon_button_addheader
				.setImage(EditorSetting.icons.icon_scenario_added);
		this.icon_button_addheader.setToolTipText("シナリオの追加");
		this.icon_button_addheader.setLayoutData(new RowData(
				EditorSetting.ICON_BUTTON_WIDTH,
				EditorSetting.ICON_BUTTON_HEIGHT));
		this.icon_button_addheader
				.addSelectionListener(this.getSelectionAdapterForAddHeader());

		this.icon_button_deleteheader = new Button(icon_menu_panel, SWT.PUSH);
		this.icon_button_deleteheader
				.setImage(EditorSetting.icons.icon_scenario_delete);
		this.icon_button_deleteheader.setToolTipText("シナリオの削除");
		this.icon_button_deleteheader.setLayoutData(new RowData(
				EditorSetting.ICON_BUTTON_WIDTH,
				EditorSetting.ICON_BUTTON_HEIGHT));
		this.icon_button_deleteheader
				.addSelectionListener(this.getSelectionAdapterForDeleteHeader());

		this.icon_button_copyheader = new Button(icon_menu_panel, SWT.PUSH);
		this.icon_button_copyheader
				.setImage(EditorSetting.icons.icon_scenario_copy);
		this.icon_button_copyheader.setToolTipText("シナリオのコピー");
		this.icon_button_copyheader.setLayoutData(new RowData(
				EditorSetting.ICON_BUTTON_WIDTH,
				EditorSetting.ICON_BUTTON_HEIGHT));
		this.icon_button_copyheader.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Reads the header currently shown in the scenario tab.
				Header tmp_header = (Header) header_edit_group.getData("HEADER");

				// Header type "S" marks the start scenario, which cannot be copied; with no header
				// selected, the same warning is shown.
				if (tmp_header == null
						|| "S".equals(tmp_header.getType())) {
					MessageBox box = new MessageBox(shell, SWT.ICON_WARNING
							| SWT.OK);
					box.setMessage("スタートシナリオはコピーできません。");
					box.open();
				} else {
					// Keeps a reference only; the clone is made at paste time, so edits to the
					// source header before pasting are included in the copy.
					copy_header = (Header) header_edit_group.getData("HEADER");
					setMenuStatus();
				}
			}
		});

		this.icon_button_paste_header = new Button(icon_menu_panel, SWT.PUSH);
		this.icon_button_paste_header
				.setImage(EditorSetting.icons.icon_scenario_paste);
		this.icon_button_paste_header.setToolTipText("シナリオの貼り付け");
		this.icon_button_paste_header.setLayoutData(new RowData(
				EditorSetting.ICON_BUTTON_WIDTH,
				EditorSetting.ICON_BUTTON_HEIGHT));
		this.icon_button_paste_header
				.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// Nothing happens until a header has been copied.
						if (copy_header != null) {
							// GameHeaderHandler.getMaxId gives the largest header id in use, which
							// is passed to clone so the new header can get its own id.
							int max_header_id = GameHeaderHandler
									.getMaxId(header_list);
							Header new_header = copy_header.clone(max_header_id);
							// The clone is appended to the end of header_list, and setHeaderTree
							// adds it as the last tree item and selects it.
							header_list.add(new_header);
							setHeaderTree(new_header, null, "ADD");
						}
					}
				});

		new Label(icon_menu_panel, SWT.SEPARATOR | SWT.VERTICAL);

		this.icon_button_addpage = new Button(icon_menu_panel, SWT.PUSH);
		this.icon_button_addpage.setImage(EditorSetting.icons.icon_page_added);
		this.icon_button_addpage.setToolTipText("ページの追加");
		this.icon_button_addpage.setLayoutData(new RowData(
				EditorSetting.ICON_BUTTON_WIDTH,
				EditorSetting.ICON_BUTTON_HEIGHT));
		this.icon_button_addpage
				.addSelectionListener(this.getSelectionAdapterForAddPage());

		this.icon_button_deletepage = new Button(icon_menu_panel, SWT.PUSH);
		this.icon_button_deletepage
				.setImage(EditorSetting.icons.icon_page_delete);
		this.icon_button_deletepage.setToolTipText("ページの削除");
		this.icon_button_deletepage.setLayoutData(new RowData(
				EditorSetting.ICON_BUTTON_WIDTH,
				EditorSetting.ICON_BUTTON_HEIGHT));
		this.icon_button_deletepage
				.addSelectionListener(this.getSelectionAdapterForDeletePage());

		this.icon_button_copypage = new Button(icon_menu_panel, SWT.PUSH);
		this.icon_button_copypage.setImage(EditorSetting.icons.icon_page_copy);
		this.icon_button_copypage.setToolTipText("ページのコピー");
		this.icon_button_copypage.setLayoutData(new RowData(
				EditorSetting.ICON_BUTTON_WIDTH,
				EditorSetting.ICON_BUTTON_HEIGHT));
		this.icon_button_copypage.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Stores the shown page by reference, or null if only a header is selected;
				// setMenuStatus then enables or disables page paste.
				copy_page = (Page) header_edit_group.getData("PAGE");
				setMenuStatus();
			}
		});

		this.icon_button_paste_page = new Button(icon_menu_panel, SWT.PUSH);
		this.icon_button_paste_page
				.setImage(EditorSetting.icons.icon_page_paste);
		this.icon_button_paste_page.setToolTipText("ページの貼り付け");
		this.icon_button_paste_page.setLayoutData(new RowData(
				EditorSetting.ICON_BUTTON_WIDTH,
				EditorSetting.ICON_BUTTON_HEIGHT));
		this.icon_button_paste_page
				.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// Pasting needs both a copied page and a target header selected in the
						// scenario tab.
						if (copy_page != null
								&& header_edit_group.getData("HEADER") != null) {
							Header select_header = (Header) header_edit_group
									.getData("HEADER");
							ArrayList<Page> pages = select_header
									.getPages();
							// The largest page id in the target header is passed to clone, along
							// with that header's id, so the copy belongs to the target header.
							int max_page_id = GameHeaderHandler
									.getMaxPageId(select_header);
							Page new_page = copy_page.clone(select_header
									.getId(), max_page_id);
							// The copy is appended after the header's last page and added as the
							// last child of that header's tree item.
							pages.add(new_page);
							setHeaderTree(select_header, new_page, "ADD");
						}
					}
				});

		// main_tab does not exist yet at this point, so setMenuStatus takes its else branch and
		// disables every edit icon.
		this.setMenuStatus();
	}

	/**
	 * メニューステータス設定
	 */
	private void setMenuStatus() {
		// Enables icon buttons and tree menu items from the tab selection and the "HEADER" and
		// "PAGE" data on header_edit_group.
		ErrorLog.write("setMenuStatus...Start.");

		// Tab index 1 is the scenario tab, because setTab adds resources, scenario, basic settings
		// and detailed settings in that order.
		if (this.main_tab != null && this.main_tab.getSelectionIndex() == 1) {
			this.icon_button_addheader.setEnabled(true);

			// Deleting, copying a header and adding a page all need a selected header.
			if (this.header_edit_group.getData("HEADER") != null) {
				this.icon_button_deleteheader.setEnabled(true);
				this.icon_button_addpage.setEnabled(true);
				this.icon_button_copyheader.setEnabled(true);
			} else {
				this.icon_button_deleteheader.setEnabled(false);
				this.icon_button_addpage.setEnabled(false);
				this.icon_button_copyheader.setEnabled(false);
			}

			// Page delete, page copy and the tree's move-up and move-down items all need a
			// selected page.
			if (this.header_edit_group.getData("PAGE") != null) {
				this.icon_button_deletepage.setEnabled(true);
				this.icon_button_copypage.setEnabled(true);
				this.page_positon_menu_item_up.setEnabled(true);
				this.page_positon_menu_item_down.setEnabled(true);

				// The command move-up item is disabled only when the first selected command is row
				// 0; with no selection it stays enabled, and the popup menu's own listener
				// re-checks it when shown.
				if (this.page_command_list.getSelectionIndices().length > 0
						&& this.page_command_list.getSelectionIndices()[0] <= 0) {
					this.commands_item_up.setEnabled(false);
				} else {
					this.commands_item_up.setEnabled(true);
				}
			} else {
				this.icon_button_deletepage.setEnabled(false);
				this.icon_button_copypage.setEnabled(false);
				this.page_positon_menu_item_up.setEnabled(false);
				this.page_positon_menu_item_down.setEnabled(false);
			}

			// Paste buttons follow the copy buffers, so they stay enabled after pasting and allow
			// repeated pastes.
			if (this.copy_header != null) {
				this.icon_button_paste_header.setEnabled(true);
			} else {
				this.icon_button_paste_header.setEnabled(false);
			}

			if (this.copy_page != null) {
				this.icon_button_paste_page.setEnabled(true);
			} else {
				this.icon_button_paste_page.setEnabled(false);
			}
		} else {
			// Outside the scenario tab only export stays usable; every header and page icon is
			// disabled, including the paste buttons.
			this.icon_button_output.setEnabled(true);
			this.icon_button_addheader.setEnabled(false);
			this.icon_button_addpage.setEnabled(false);
			this.icon_button_deleteheader.setEnabled(false);
			this.icon_button_deletepage.setEnabled(false);
			this.icon_button_copyheader.setEnabled(false);
			this.icon_button_copypage.setEnabled(false);
			this.icon_button_paste_header.setEnabled(false);
			this.icon_button_paste_page.setEnabled(false);
		}

		ErrorLog.write("setMenuStatus...End.");
	}

	/**
	 * タブの設定
	 */
	private void setTab() {
		ErrorLog.write("setTab...Start");

		// Tab indices follow creation order below: 0 resources, 1 scenario, 2 basic settings, 3
		// detailed settings.
		this.main_tab = new TabFolder(this.displayContainer, SWT.TOP);
		this.main_tab.setFont(StyleSetting.getInstance().getLabelFontMedium());
		GridData gd = null;

		// Each tab's panel is created first, then filled, then attached to its TabItem, because
		// the init methods read the panel fields.
		this.tab_item_resource = new TabItem(this.main_tab, SWT.NONE);
		this.tab_item_resource.setText("データ素材");
		this.resource_panel = new Composite(this.main_tab, SWT.BORDER);
		// initResourcePanel dereferences project, so this frame needs a loaded project.
		this.initResourcePanel();
		this.tab_item_resource.setControl(this.resource_panel);

		// Filling the scenario panel also runs initHeaderTree, which creates the tree popup items
		// that setMenuStatus enables.
		this.tab_item_header = new TabItem(this.main_tab, SWT.NONE);
		this.tab_item_header.setText("シナリオ");
		this.header_manager_panel = new Composite(this.main_tab, SWT.BORDER);
		this.setHeaderPanel();
		this.tab_item_header.setControl(this.header_manager_panel);

		this.tab_item_setting = new TabItem(this.main_tab, SWT.NONE);
		this.tab_item_setting.setText("基礎設定");
		this.basic_setting_panel = new Composite(this.main_tab, SWT.BORDER);
		this.setBasicSettingPanel();
		this.tab_item_setting.setControl(this.basic_setting_panel);

		this.tab_item_Detailed_setting = new TabItem(this.main_tab, SWT.NONE);
		this.tab_item_Detailed_setting.setText("詳細設定");
		this.basic_Detailed_setting_panel = new Composite(this.main_tab,
				SWT.BORDER);
		this.setBasicdetailedPanel();

		this.tab_item_Detailed_setting
				.setControl(this.basic_Detailed_setting_panel);

		// Spans three of the four grid columns, leaving the fourth for the help panel; the width
		// hint is 750 pixels.
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 3;
		gd.widthHint = 750;
		this.main_tab.setLayoutData(gd);

		this.main_tab.addSelectionListener(new SelectionListener() {
			// Switching tabs rebuilds the help panel and icon states and clears both message
			// fields, so stale status text never carries across tabs.
			public void widgetSelected(SelectionEvent e) {
				setHelpPanel();
				setMenuStatus();
				resource_message_label.setText("");
				resource_message_label.setFont(StyleSetting.getInstance()
						.getLabelFontMedium());
				basic_setting_message_label.setText("");
				basic_setting_message_label.setFont(StyleSetting.getInstance()
						.getLabelFontMedium());
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
	}

	/**
	 * Creates the help panel once, then on each call throws away its content and rebuilds it for
	 * the current tab: command and resource lists for the scenario tab, a resource list for basic
	 * settings, and nothing for the other tabs.
	 */
	private void setHelpPanel() {


		ErrorLog.write("setHelpPanel...Start");

		// ヘルプパネル開始
		if (help_panel == null) {
			// The panel fills the fourth grid column, its width hinted by
			// EditorSetting.HELP_WIDTH.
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
			// Disposing the old children also removes their listeners, so each rebuild leaves only
			// one set of list handlers.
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

			// The scenario tab gets two help tabs, commands and resources.
			ErrorLog.write("シナリオ管理を選ぶ場合の処理");

			TabFolder helper_tab = new TabFolder(help_panel, SWT.TOP);
			helper_tab.setFont(StyleSetting.getInstance().getLabelFontMedium());
	
	
			TabItem help_tab_item_command = new TabItem(helper_tab, SWT.BORDER);
			help_tab_item_command.setText("コマンド");
			Composite help_command_panel = new Composite(helper_tab, SWT.BORDER);
			help_command_panel.setLayout(new FillLayout());
	
			// Each row shows a command's menu text, and the command type is stored as widget data
			// under that text. Two templates with the same menu text would share the type of the
			// later one.
			final org.eclipse.swt.widgets.List list_command = new org.eclipse.swt.widgets.List(help_command_panel, SWT.SINGLE
					| SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
	
			if (default_command_list != null && default_command_list.size() > 0) {
				for (int i = 0; i < default_command_list.size(); i++) {
					Command tmp_command = default_command_list.get(i);
					list_command.add(tmp_command.getMenu());
					list_command.setData(tmp_command.getMenu(), tmp_command
							.getType());
				}
			}
	
	
	
			list_command.setFont(StyleSetting.getInstance().getLabelFontMedium());
			list_command.addMouseListener(new MouseAdapter() {
	
				public void mouseDoubleClick(MouseEvent event) {
	
					// 何も選ばれていなければ処理しない
					if (list_command.getSelectionIndex() < 0) {
						// A double-click with no row selected does nothing.
						return;
					}
					// The type is looked up through the row text, using the keys set when the list
					// was filled.
					String tmp_command = list_command.getItem(list_command
							.getSelectionIndex());
					String command_type = (String) list_command.getData(tmp_command);
					
					//コマンドを追加する処理へ
					ErrorLog.write("command_type....."+command_type);
					// Commands can only be added when a page is selected in the scenario tree.
					Page page = (Page)header_edit_group.getData("PAGE");
					ErrorLog.write("page....."+page);
					if(page != null &&command_type!= null){
						// Passing a null command makes commandAction open the dialog for a new
						// command. The current command list selection, or -1 if none, is the
						// insert position.
						commandAction(help_panel.getShell(),command_type,page,null,page_command_list.getSelectionIndex());						
					}
	
				}
			});
	
			help_tab_item_command.setControl(help_command_panel);


			TabItem help_tab_item_resource = new TabItem(helper_tab, SWT.BORDER);
			help_tab_item_resource.setText("素材");
			Composite help_resource_panel = new Composite(helper_tab, SWT.NULL);
			help_resource_panel.setLayout(new FillLayout());
	
			// Replaces the help_list_resouce field, which commandAction and the textbox dialogs
			// read. Its row order matches resource_list.
			help_list_resouce = new org.eclipse.swt.widgets.List(
					help_resource_panel, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
			help_list_resouce.setFont(StyleSetting.getInstance().getLabelFontMedium());
			// Rows are "TYPE:title" in resource_list order, so a selected row index is also an
			// index into resource_list.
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
			// The basic settings tab only lists resources, which can be assigned to the setting's
			// image fields by double-click.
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
			// Double-clicking an IMAGE resource asks which setting image field to fill; other
			// resource types are ignored.
			help_list_resouce.addMouseListener(new MouseAdapter() {
				public void mouseDoubleClick(MouseEvent event) {
					// 何も選ばれていなければ処理しない
					if (help_list_resouce.getSelectionIndex() < 0) {
						return;
					}
					// Relies on the help rows having the same order as resource_list.
					GameResource resource = resource_list.get(help_list_resouce.getSelectionIndex());
					if(resource != null && resource.getType().equals("IMAGE")){
						UseResourceDialog use_resource_dialog = new UseResourceDialog(help_panel.getShell());
						use_resource_dialog.open();
						// UseResourceDialog's result selects the target field: 1 opening graphic,
						// 2 icon, 3 loading graphic, 4 detail graphic, 5 start button; any other
						// value changes nothing.
						int select_index = use_resource_dialog.result;

						if(select_index == 1){
							//起動画像
							font_cover.setText(resource.getFileTitle());
							// The field shows the resource title, while its widget data keeps the
							// file name, which checkBasicSetting writes into the setting.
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

		// Repaint and relayout so the rebuilt help widgets appear at once.
		help_panel.update();
		help_panel.layout(true);

	}

	/**
	 * リソースパネルの初期化
	 */
	private void initResourcePanel() {
		ErrorLog.write("initResourcePanel...Start");
		// Splits the resource tab into a list group on the left and a detail group on the right,
		// then fills both and shows the first resource of the current filter.
		resource_panel.setLayout(new FillLayout());
		GridData gd = null;

		// The sash gives 29 percent of the width to the list and 71 percent to the detail view.
		SashForm baseSash = new SashForm(resource_panel, SWT.HORIZONTAL);

		resource_list_group = new Group(baseSash, SWT.NONE);
		resource_group = new Group(baseSash, SWT.NONE);
		int[] ratio = { 29, 71 };
		baseSash.setWeights(ratio);
		new SashFormResizeControlAdapter(baseSash, resource_list_group, resource_group, 0.0, 1.0);

		//-----------------------------
		//
		//	リソーリスト
		//
		//-----------------------------
		GridLayout layout1 = new GridLayout();
		// Two columns with 21-pixel spacing hold the add and animation buttons side by side above
		// the filter combo and the list.
		layout1.numColumns = 2;
		layout1.horizontalSpacing = 21;
		resource_list_group.setLayout(layout1);

		// 追加ボタン
		Button add_btn = new Button(resource_list_group, SWT.PUSH);
		// Opens AddResourceDialog and then rebuilds the list; the folder and name arguments are
		// passed in but the returned adapter does not use them.
		add_btn.setFont(StyleSetting.getInstance().getLabelFontMedium());
		add_btn.setText("ファイル追加");
		gd = new GridData();
		gd.heightHint = EditorSetting.BUTTON_HEIGHT;
		gd.horizontalAlignment = SWT.LEFT;
		add_btn.setLayoutData(gd);
		// project must be non-null here, since its folder and name are read while building the
		// panel.
		add_btn.addSelectionListener(getSelectionAdapterForAddResource(resource_panel, project.getProjectFolder(),
				project.getProjectName()));

		Button anime = new Button(resource_list_group, SWT.PUSH);
		anime.setFont(StyleSetting.getInstance().getLabelFontMedium());
		anime.setText("アニメ作成");
		gd = new GridData();
		gd.heightHint = EditorSetting.BUTTON_HEIGHT;
		gd.horizontalAlignment = SWT.LEFT;
		anime.setLayoutData(gd);
		anime.addSelectionListener(getSelectionAdapterForMakeAnime(resource_panel, project.getProjectFolder(),
				project.getProjectName()));
		// コンボボックス
		final Combo combo = new Combo(resource_list_group, SWT.DROP_DOWN | SWT.READ_ONLY);
		// Read-only filter of resource types; the list shows only resources of the chosen type.
		combo.setFont(StyleSetting.getInstance().getLabelFontMedium());
		gd = new GridData();
		gd.heightHint = EditorSetting.BUTTON_HEIGHT;
		gd.horizontalAlignment = SWT.LEFT;
		combo.setLayoutData(gd);
		// Row indices are turned into string keys "0" to "3" holding the type names, so picking
		// the music row (index 1) reads key "1" and gets "MUSIC".
		combo.add("画像");
		combo.setData("0", "IMAGE");
		combo.add("音源");
		combo.setData("1", "MUSIC");
		combo.add("動画");
		combo.setData("2", "MOVIE");
		combo.add("アニメ");
		combo.setData("3", "ANIME");
		combo.select(0);
		// A new filter rebuilds the list and shows the first resource of that type, or empty
		// fields if there is none.
		combo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The selection index is turned into a string to match the keys stored above.
				String key = combo.getSelectionIndex() + "";
				filter_type = (String) combo.getData(key);
				// リソース一覧の初期化
				setResourcePanel(null, true, "");
			}
		});

		//リスト
		list_resource = new List(resource_list_group, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		list_resource.setFont(StyleSetting.getInstance().getLabelFontMedium());
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 4;
		list_resource.setLayoutData(gd);
		// A list row indexes now_resource_list, the filtered list, not resource_list.
		list_resource.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Guards against a row index outside the filtered list, for example while the list
				// is being rebuilt.
				if (list_resource.getSelectionIndex() >= 0
						&& list_resource.getSelectionIndex() < now_resource_list.size()) {
					GameResource resource = now_resource_list
							.get(list_resource.getSelectionIndex());
					// Resources whose file exists are shown; a missing file prompts for a
					// replacement instead.
					if (resource.checkExists(project)) {
						resource_group.setData(resource);
						setResourcePanel(resource, false, "");
					} else {
						// リソースファイルを再選択する
						FileDialog dialog = new FileDialog(shell, SWT.OPEN | SWT.SINGLE);
						// The file dialog is limited to the resource's own extension.
						String[] exts = { "*" + resource.getExtention() };
						dialog.setFilterExtensions(exts);
						// A null result means the dialog was cancelled, and nothing changes.
						String full_name = dialog.open();
						if (full_name != null) {
							// The file name is the full path minus the filter folder and one
							// separator: "C:\a\b.png" with folder "C:\a" gives "b.png".
							String file_path = dialog.getFilterPath();
							String file_name = full_name.substring(file_path.length() + 1);
							ErrorLog.write(file_path);
							ErrorLog.write(full_name);
							ErrorLog.write(file_name);

							// A unique name is stored so the copied file does not take the place
							// of an existing resource file.
							String unique_file_name = Util.getUniqueFileName(file_name);
							resource.setFileName(unique_file_name);

							// The resource list is saved with the new file name before the file
							// itself is copied into the project's resource folder.
							GameResourceHandler.save(project, resource_list);

							// The chosen file is copied under its unique name, and the panel is
							// then refreshed with the list rebuilt.
							File tmp_file = new File(full_name);
							Util.copyFile(tmp_file, project.getResourceFolder() + EditorSetting.FILE_SEPERATEOR
									+ unique_file_name);
							resource_group.setData(resource);
							setResourcePanel(resource, true, "");
						}
					}
				}
			}
		});

		//-----------------------------
		//
		//	リソース
		//
		//-----------------------------
		GridLayout layout2 = new GridLayout();
		layout2.numColumns = 2;
		resource_group.setLayout(layout2);

		// 1行目

		//　ラベル
		resource_id_label = new Label(resource_group, SWT.PUSH);
		resource_id_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		resource_id_label.setText("ID");
		resource_id_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		gd = new GridData();
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.widthHint = 120;
		resource_id_label.setLayoutData(gd);

		// Text
		resource_id_text = new Text(resource_group, SWT.SINGLE | SWT.BORDER);
		// The ID is shown read-only; the shared focus listener does nothing special for this
		// field.
		resource_id_text.setFont(StyleSetting.getInstance().getTextFontMedium());
		// IDs are not editable.
		resource_id_text.setEditable(false);
		resource_id_text.addFocusListener(getTextFoucusListener());

		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = EditorSetting.TEXT_HEIGHT;
		resource_id_text.setLayoutData(gd);

		// 2行目

		//　ラベル
		resource_type_label = new Label(resource_group, SWT.PUSH);
		resource_type_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		resource_type_label.setText("リソースタイプ");
		resource_type_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		gd = new GridData();
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.widthHint = 120;
		resource_type_label.setLayoutData(gd);

		// Text
		resource_type_text = new Text(resource_group, SWT.SINGLE | SWT.BORDER);
		resource_type_text.setFont(StyleSetting.getInstance().getTextFontMedium());
		resource_type_text.setEditable(false);
		resource_type_text.addFocusListener(getTextFoucusListener());
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = EditorSetting.TEXT_HEIGHT;
		resource_type_text.setLayoutData(gd);

		// 3行目

		//　ラベル
		resource_title_label = new Label(resource_group, SWT.PUSH);
		resource_title_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		resource_title_label.setText("素材名");
		resource_title_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		gd = new GridData();
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.widthHint = 120;
		resource_title_label.setLayoutData(gd);

		// Text
		resource_title_text = new Text(resource_group, SWT.SINGLE | SWT.BORDER);
		resource_title_text.setFont(StyleSetting.getInstance().getTextFontMedium());
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = EditorSetting.TEXT_HEIGHT;
		resource_title_text.setLayoutData(gd);
		// Title edits are saved when the field loses focus, not on each keystroke.
		resource_title_text.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// resource_group's data is the resource last shown by setResourcePanel, or null.
				GameResource edit_resource = (GameResource) resource_group.getData();
				if (edit_resource != null) {
					// The title is changed on the shared GameResource, and then the whole resource
					// list is saved.
					edit_resource.setFileTitle(resource_title_text.getText());
					if (GameResourceHandler.save(project, resource_list)) {
						resource_message_label.setText("保存しました。");
						// The selected row's text is rewritten as "TYPE:title", which also drops
						// any missing-file suffix it had.
						int index = list_resource.getSelectionIndex();
						if (index >= 0 && index < list_resource.getItemCount()) {
							list_resource.setItem(index, edit_resource.getType() + ":"
									+ resource_title_text.getText());
						}
					} else {
						resource_message_label.setText("エラーが発生しました。");
					}
				} else {
					resource_message_label.setText("素材を指定されていません。");
				}
			}
		});

		// 4行目

		//　ラベル
		resource_file_name_label = new Label(resource_group, SWT.PUSH);
		resource_file_name_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		resource_file_name_label.setText("素材ファイル");
		resource_file_name_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		gd = new GridData();
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.widthHint = 120;
		resource_file_name_label.setLayoutData(gd);

		// Text
		resource_file_name = new Text(resource_group, SWT.SINGLE | SWT.BORDER);
		resource_file_name.setFont(StyleSetting.getInstance().getTextFontMedium());
		resource_file_name.setEditable(false);
		resource_file_name.addFocusListener(getTextFoucusListener());
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = EditorSetting.TEXT_HEIGHT;
		resource_file_name.setLayoutData(gd);

		// 5行目
		media_container = new Composite(resource_group, SWT.BORDER);
		// The current image is drawn unscaled at the top-left corner, so large images are cut off
		// at the container's edge.
		media_container.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				if (now_image != null) {
					e.gc.drawImage(now_image, 0, 0);
				}
			}
		});
		media_container.setBackgroundMode(28);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 400;
		// The preview area is 400 by 382 pixels and spans both columns.
		gd.heightHint = 382;
		gd.horizontalSpan = 2;
		media_container.setLayoutData(gd);

		// SWT_AWT.new_Frame needs a parent created with SWT.EMBEDDED; the AWT frame starts hidden
		// so the painted image underneath is what shows by default. On GTK a hidden AWT frame
		// still covers that parent, so the parent is a child of media_container, hidden with it.
		media_container.setLayout(new FillLayout());
		// Creates the embedded host and the AWT frame that hold the movie renderer.
		mp4_composite = new Composite(media_container, SWT.EMBEDDED);
		mp4_container = SWT_AWT.new_Frame(mp4_composite);
		mp4_container.setLayout(new BorderLayout());
		resource_display_mp4_panel = new Panel();
		// Black background behind the movie renderer.
		resource_display_mp4_panel.setBackground(Color.black);
		mp4_container.add(BorderLayout.CENTER, resource_display_mp4_panel);
		mp4_container.setVisible(false);
		// Both layers start hidden; setResourcePanel shows them only for MOVIE resources.
		mp4_composite.setVisible(false);

		// 6行目

		//　ラベル
		resource_comment_label = new Label(resource_group, SWT.PUSH);
		resource_comment_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		resource_comment_label.setText("素材備考");
		resource_comment_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		gd = new GridData();
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		resource_comment_label.setLayoutData(gd);

		// Text
		resource_comment = new Text(resource_group, SWT.SINGLE | SWT.BORDER);
		resource_comment.setFont(StyleSetting.getInstance().getTextFontMedium());
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = EditorSetting.TEXT_HEIGHT;
		resource_comment.setLayoutData(gd);
		// Comment edits are saved on focus loss in the same way as title edits.
		resource_comment.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				GameResource edit_resource = (GameResource) resource_group
						.getData();
				if (edit_resource != null) {
					edit_resource.setComment(resource_comment.getText());
					if (GameResourceHandler.save(project, resource_list)) {
						resource_message_label.setText("保存しました。");
					} else {
						resource_message_label.setText("エラーが発生しました。");
					}
				} else {
					resource_message_label.setText("素材を指定されていません。");
				}
			}

		});

		//　ボタン
		Composite buttons_panel = new Composite(resource_group, SWT.NONE);
		// Button row spanning both columns, pushed right by a 280-pixel indent.
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.verticalAlignment = SWT.TOP;
		gd.horizontalSpan = 2;
		gd.heightHint = EditorSetting.BUTTON_HEIGHT;

		gd.horizontalIndent = 280;
		buttons_panel.setLayoutData(gd);
		FillLayout fillLayOut = new FillLayout(SWT.HORIZONTAL);
		fillLayOut.spacing = 6;
		buttons_panel.setLayout(fillLayOut);

		//	編集ボタン
		resource_editor_button = new Button(buttons_panel, SWT.PUSH);
		resource_editor_button.setFont(StyleSetting.getInstance().getLabelFontMedium());
		resource_editor_button.setText("編集");
		resource_editor_button.setEnabled(false);
		// The edit dialog gets the tmp_* values that setResourcePanel captured when it last showed
		// an ANIME resource.
		resource_editor_button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				EditorImageAnimationDialog image_animation_dialog = new EditorImageAnimationDialog(resource_panel
						.getShell(), project, resource_list, tmp_title, tmp_unfile, tmp_fileName, tmp_playType,
						tmp_playCount);
				image_animation_dialog.open();

				// After the dialog closes, the list is rebuilt and a status message is shown, then
				// the list selection is cleared.
				setResourcePanel(null, true, "アニメーションを編集しました。");
				// With no row selected, the edit button stays disabled until a row is picked
				// again.
				list_resource.select(-1);
			}
		});

		//	再生ボタン
		resource_play_button = new Button(buttons_panel, SWT.PUSH);
		resource_play_button.setFont(StyleSetting.getInstance().getLabelFontMedium());
		resource_play_button.setText("再生");
		// The button's data holds "PLAY" or "STOP"; the play handler reads it to decide whether to
		// start or stop.
		resource_play_button.setData("PLAY");
		resource_play_button.setEnabled(false);
		resource_play_button.addSelectionListener(getSelectionAdapterForPlayMedia(resource_panel));

		//	削除ボタン
		resource_delete_button = new Button(buttons_panel, SWT.PUSH);
		resource_delete_button.setFont(StyleSetting.getInstance().getLabelFontMedium());
		resource_delete_button.setText("削除");
		resource_delete_button.setEnabled(false);
		// Deletion asks for confirmation, then removes the entry, its file and the saved list
		// entry.
		resource_delete_button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MessageBox box = new MessageBox(
						shell, SWT.ICON_INFORMATION | SWT.OK | SWT.CANCEL);
				box.setMessage("この素材を削除しますか？");
				// Only OK goes on; cancel leaves the resource untouched.
				int ret = box.open();
				if (ret == SWT.OK) {
					GameResource edit_resource = (GameResource) resource_group
							.getData();
					if (edit_resource != null) {
						// 対象の素材ファイルを削除する
						resource_list.remove(edit_resource);
						// The file is looked up in the resource folder and deleted only if it
						// exists and is a regular file.
						String file_name = project.getResourceFolder() + "/"
								+ edit_resource.getFileName();
						File file = new File(file_name);
						if (file != null && file.exists() && file.isFile()) {
							file.delete();
						}

						// The shortened resource list is saved, and the status reports success or
						// failure.
						if (GameResourceHandler.save(project, resource_list)) {
							resource_message_label.setText("削除しました。");
						} else {
							resource_message_label.setText("エラーが発生しました。");
						}
						// The rebuild then shows the first resource of the current filter with the
						// deleted message.
						setResourcePanel(null, true, "削除しました。");
					} else {
						resource_message_label.setText("素材を指定されていません。");
					}
				}
			}
		});

		// 7行目
		resource_message_label = new Text(resource_group, SWT.BORDER);
		// Read-only red status field shared by every resource action.
		resource_message_label.setEditable(false);
		resource_message_label.setForeground(resource_panel.getDisplay().getSystemColor(
				SWT.COLOR_RED));
		resource_message_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		// Spans the remaining width and height of the detail group.
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 5;
		resource_message_label.setLayoutData(gd);

		// 画面の初期設定
		setResourcePanel(null, true, "");
		// The list and detail view are filled by the setResourcePanel call just above.
		ErrorLog.write("initResourcePanel...End");
	}

	/**
	 * リソースパネルの表示を更新する
	 */
	private void setResourcePanel(GameResource resource_info,
			boolean fresh_tree, String message) {
		ErrorLog.write("setResourcePanel...Start");

		// With fresh_tree, the visible list and now_resource_list are rebuilt together so their
		// rows stay in step.
		if (fresh_tree) {
			// A new list is made, so any index taken from the old list no longer applies.
			now_resource_list = new ArrayList<GameResource>();
			list_resource.removeAll();
			if (resource_list != null && resource_list.size() > 0) {
				// When no resource is passed in, the first resource of the filtered type becomes
				// the one shown.
				boolean is_first = true;
				for (int i = 0; i < resource_list.size(); i++) {
					GameResource tmp_resource = resource_list.get(i);
					if (tmp_resource.getType().equals(filter_type)) {
						if (is_first && resource_info == null) {
							resource_info = tmp_resource;
						}
						is_first = false;
						String title = tmp_resource.getType() + ":"
								+ tmp_resource.getFileTitle();
						// Rows whose file is missing get a not-found suffix, and selecting one
						// starts the re-link dialog.
						if (!tmp_resource.checkExists(project)) {
							title += "[ファイルが見つかりません]";
						}
						list_resource.add(title);
						now_resource_list.add(tmp_resource);
					}
				}

				// addSelectionListener registers both Selection and DefaultSelection, so this
				// check adds the stop-animation listener only on the first rebuild that finds
				// resources.
				if (list_resource.getListeners(SWT.DefaultSelection).length < 1)
				list_resource.addSelectionListener(new SelectionListener() {
					public void widgetDefaultSelected(SelectionEvent arg0) {

					}

					public void widgetSelected(SelectionEvent arg0) {
						// Each row change stops any running animation by making animeIndex
						// negative, and resets the play button on the UI thread.
						resource_play_button.getDisplay().asyncExec(
								new Runnable() {
									public void run() {
										// The animation loop runs only while animeIndex is 0 or
										// more.
										animeIndex = -100;
										resource_play_button.setText("再生");
										resource_play_button.setData("PLAY");
									}
								});
					}
				});
			}
		}
		// Stores the shown resource for the title, comment and delete handlers, which read it back
		// from resource_group.
		resource_group.setData(resource_info);

		// The old image is disposed before it is replaced, so switching resources frees its native
		// resources.
		if (now_image != null) now_image.dispose();
		now_image = null;
		now_media_file = null;
		media_container.setBackgroundImage(null);
		// Movie surfaces are hidden for every type and shown again below only for MOVIE.
		mp4_container.setVisible(false);
		mp4_composite.setVisible(false);
		if (resource_info != null) {
			if (resource_info.getType().equals("IMAGE")) {
				// IMAGE resources are loaded straight from the project resource folder for the
				// paint listener.
				now_image = new Image(resource_panel.getDisplay(), project
						.getResourceFolder()
						+ EditorSetting.FILE_SEPERATEOR
						+ resource_info.getFileName());
			} else if (resource_info.getType().equals("MUSIC")) {
				// MUSIC keeps only the path; playback starts from the play button.
				now_media_file = project.getResourceFolder()
						+ EditorSetting.FILE_SEPERATEOR
						+ resource_info.getFileName();
			} else if (resource_info.getType().equals("MOVIE")) {
				// MOVIE keeps the path and reveals the embedded AWT surface the player renders
				// into.
				now_media_file = project.getResourceFolder()
						+ EditorSetting.FILE_SEPERATEOR
						+ resource_info.getFileName();
				mp4_container.setVisible(true);
				mp4_composite.setVisible(true);
			} else if (resource_info.getType().equals("ANIME")) {
				// ANIME resources are read from their .ani file; any failure here ends in the
				// warning box below.
				try {
					// ファイル名はフォルダ名を除き、素材フォルダの中だけを読む
					String ani_path = project.getResourceFolder()
							+ EditorSetting.FILE_SEPERATEOR
							+ new File(resource_info.getFileName()).getName();
					// GameResourceHandler.checkResourceConfig is called on the path with
					// ImageAnimation.class before the file is decoded.
					GameResourceHandler.checkResourceConfig(ani_path, ImageAnimation.class);
					// The decoder is closed in the finally block even if readObject throws.
					XMLDecoder decoder = new XMLDecoder(
							new BufferedInputStream(new FileInputStream(ani_path)));
					ImageAnimation ani;
					try {
						ani = (ImageAnimation) decoder.readObject();
					} finally {
						decoder.close();
					}
					
					// The raw file name is kept for the edit dialog.
					tmp_unfile = resource_info.getFileName();
					// Text before the first ".ani" is kept: "opening.ani" gives "opening", and a
					// title without ".ani" stays whole.
					tmp_title = resource_info.getFileTitle().split("\\.ani", 2)[0];
					// The frame list becomes now_media_file, which makes the play button take its
					// animation path (more than one comma-separated name).
					now_media_file = ani.getFileNames();
					// Play type 2 means loop and 1 means play once, as used by the message below
					// and the animation loop.
					now_play_type = ani.getPlayType();
					
					tmp_playType = ani.getPlayType();
					tmp_playCount = ani.getPlay_count();
					
					// The first frame is shown as the still preview.
					String[] images = now_media_file.split(",");
					now_image = new Image(resource_panel.getDisplay(), project
							.getResourceFolder()
							+ EditorSetting.FILE_SEPERATEOR + images[0]);
						
					// A status message is built only when the caller passed none, so tmp_fileName
					// is refreshed only on that path.
					if (message == null || message.trim().length() <= 0) {
						message = "一回だけ再生する:";
						// The message starts with the loop or play-once label for the play type.
						if ( now_play_type == 2 ) {
							message = "ループ再生を行う:";
						}
						// Each frame file name is matched against resource_list to append its
						// title with a trailing comma; frames with no matching resource add no
						// title.
						String[] names = now_media_file.split(",");
						// The frame list is cleared first so it mirrors the current animation
						// only.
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

					// The exception message is shown in a warning box with a retry button.
					MessageBox box = new MessageBox(shell, SWT.ICON_WARNING | SWT.RETRY);
					box.setMessage(e.getMessage());
					int ret = box.open();
					// Choosing retry returns at once, leaving the text fields and buttons as they
					// were before this call.
					if (ret == SWT.RETRY) {
						return;
					}
				}
			}
		}

		// Repaint the image area and revalidate the AWT frame after the media changes.
		media_container.redraw();
		mp4_container.validate();
		

		// Only the label is reset here; the PLAY or STOP data is reset by the list selection
		// listener and the playback threads.
		resource_play_button.setText("再生");
		resource_play_button.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());

		// Detail fields mirror the shown resource, or are emptied when there is none.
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

		// Any MPEG-4 playback still running is stopped when the shown resource changes; errors
		// from stop are ignored.
		if (player_2 != null) {
			try {
				player_2.stop();
			} catch (Exception e) {
			}
		}
		// The same applies to a running .wav clip.
		if (player_wav != null) {
			try {
				player_wav.stop();
			} catch (Exception e) {
			}
		}

		// A resource id of 0 or less is treated like no resource, and all three action buttons are
		// disabled.
		if (resource_info == null || resource_info.getId() <= 0) {
			resource_delete_button.setEnabled(false);
			resource_play_button.setEnabled(false);
			resource_editor_button.setEnabled(false);
		} else {
			resource_delete_button.setEnabled(true);
			// Play is enabled only for MUSIC, MOVIE and ANIME resources whose file exists in the
			// project.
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
			// Edit needs an ANIME resource and a selected list row, so after a fresh rebuild (no
			// row selected) it stays disabled even when an animation is shown.
			if (resource_info.getType().equals("ANIME") && list_resource.getSelectionIndex() != -1) {
				resource_editor_button.setEnabled(true);
			} else {
				resource_editor_button.setEnabled(false);
			}
		}
		// The caller's message, or the ANIME summary built above, becomes the status text.
		resource_message_label.setText(message);

		resource_panel.update();
		resource_panel.layout(true);
		ErrorLog.write("setResourcePanel...End");
	}

	private void setHeaderPanel() {

		// Builds the scenario tab: the header and page tree on the left and the selected page's
		// command list on the right.
		Composite container = header_manager_panel;
		container.setLayout(new FillLayout());
		GridData gd = null;
		// The sash weights set at the end give 35 percent to the tree and 65 percent to the
		// editor.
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

		// Single selection, so the tree listener always sees exactly one item.
		header_tree = new Tree(header_tree_group, SWT.SINGLE
				| SWT.H_SCROLL | SWT.V_SCROLL);
		// The root item has no data, so selecting it clears the current header and page through
		// the tree's selection listener.
		header_tree_root = new TreeItem(header_tree, SWT.NONE);
		header_tree_root.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		header_tree_root.setText("シナリオのツリー");

		// initHeaderTree runs before header_edit_group exists; its listeners only read that group
		// when they fire, and its closing setMenuStatus call relies on main_tab not being on tab 1
		// yet.
		initHeaderTree();

		// ----------------------------------------------------------------------------------
		// ヘッダーエディット部分
		// ----------------------------------------------------------------------------------
		header_edit_group = new Group(base_sash, SWT.NONE);
		header_edit_group.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		gd = new GridData(GridData.FILL_BOTH);
		header_edit_group.setLayoutData(gd);
		// One column, so the command list takes the whole editor area.
		GridLayout layout2 = new GridLayout(1, true);
		header_edit_group.setLayout(layout2);
		// コマンドリストボックス
		gd = new GridData(GridData.FILL_BOTH);
		// Multi-selection lets cut, copy, delete and move act on several commands at once.
		page_command_list = new List(header_edit_group, SWT.MULTI
				| SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		page_command_list.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		// Attaches the cut, copy, paste, delete and move popup to the command list.
		this.setCommandListPopMenu(page_command_list.getShell());
		page_command_list.setLayoutData(gd);

		// Weights are set after both sash children exist.
		base_sash.setWeights(new int[] { 35, 65 });

	}

	/**
	 * ヘッダーをツリーにセット
	 * 
	 * @param type "ADD" "EDIT" "POSITION" "DELETE"
	 */
	private void setHeaderTree(Header header, Page page, final String type) {
		// Brings the tree in line with one model change. The header and page arguments pick
		// header-level, page-level or delete handling, and type picks the operation within each.
		ErrorLog.write("setHeaderTree...Start.");
		// A header with no page means a header-level operation.
		if (header != null && page == null) {
			// ヘッダーを追加したとき
			if ("ADD".equals(type)) {
				// ADD appends a new top-level item with all its pages, selects it and expands it.
				TreeItem header_item = new TreeItem(header_tree_root, SWT.NONE);
				header_item.setFont(StyleSetting.getInstance()
						.getLabelFontMedium());
				header_item.setData(header);
				header_item.setText(header.getType() + ":" + header.getText());
				// The new header is also made current by the setHeaderInput call after the item is
				// expanded.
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
				// After expanding, setHeaderInput stores the header as "HEADER" with no page, so
				// the page buttons become disabled.
				header_item.setExpanded(true);

				// ヘッダーを編集状態にする
				setHeaderInput(header, null, true, 0);
			} else if ("EDIT".equals(type)) {
				// EDIT finds tree items by header id and refreshes their data and "TYPE:text"
				// label.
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
				// POSITION assumes the top-level tree items and header_list have the same order
				// and count, and rebuilds only the items whose Header no longer matches.
				TreeItem[] all_header_items = header_tree_root.getItems();
				// is_second and first_expanded carry the expanded state across the two swapped
				// items.
				boolean is_second = false;
				boolean first_expanded = false;
				for (int i = 0; i < all_header_items.length; i++) {
					TreeItem header_item = all_header_items[i];
					header_item.setFont(StyleSetting.getInstance()
							.getLabelFontMedium());
					// The Header at the same index in header_list is compared with the item's
					// current data.
					Header new_header = this.header_list.get(i);
					Header old_header = (Header) header_item.getData();
					// Moving B up in [A, B, C] gives [B, A, C]. Item 0 saves A's expanded state
					// and takes B's; item 1 then gets A's saved state; item 2 matches and stays.
					if (!new_header.equals(old_header)) {
						header_item.setData(new_header);
						header_item.setText(new_header.getType() + ":"
								+ new_header.getText());

						// The second changed item takes the first one's stored expanded state.
						if (is_second) {
							header_item.setExpanded(first_expanded);
						} else {
							// The first changed item keeps its own state and takes the expanded
							// state of the item below it, which is the other half of the swap.
							first_expanded = header_item.getExpanded();
							header_item.setExpanded(all_header_items[i + 1]
									.getExpanded());
						}
						// Page children are rebuilt from the new Header, since the item now shows
						// a different header.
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
					// The moved header's item ends up selected, matched by id.
					if (header.getId() == new_header.getId()) {
						header_tree.select(header_item);
					}
				}
			}
		}

		// A header with a page means a page-level operation inside that header's tree item.
		if (header != null && page != null) {
			TreeItem[] all_header_items = header_tree_root.getItems();
			Header parent_header = null;
			TreeItem parent_header_item = null;
			// The parent item is found by header id; if none matches, ADD, EDIT and POSITION below
			// do nothing.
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
				// ADD appends the page as the last child, selects it and makes it current.
				if (parent_header != null && parent_header_item != null) {
					TreeItem page_item = new TreeItem(parent_header_item,
							SWT.NONE);
					page_item.setFont(StyleSetting.getInstance()
							.getLabelFontMedium());
					page_item.setData(page);
					page_item.setText(page.getTitle());
					// The new page item is selected before setHeaderInput stores the header and
					// page as current.
					header_tree.select(page_item);

					// ページを編集状態にする
					setHeaderInput(header, page, true, 0);
				}
			} else if ("EDIT".equals(type)) {
				// EDIT renames the first child item whose page id matches.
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
				// POSITION rewrites every child item from the pages list of the Header stored on
				// the parent item, in list order.
				if (parent_header != null && parent_header_item != null) {
					ErrorLog.write("setHeaderTree...POSITION..Start.");
					// Child items are walked by index, so their count must match the page list.
					TreeItem[] all_page_items = parent_header_item.getItems();

					ArrayList<Page> pages = parent_header.getPages();
					for (int i = 0; i < all_page_items.length; i++) {
						Page tmp_page = pages.get(i);
						TreeItem item = all_page_items[i];

						item.setData(tmp_page);
						item.setText(tmp_page.getTitle());

						// 選択状態にする
						if(tmp_page.getId()==page.getId()){
							// The moved page keeps the selection, matched by id.
							header_tree.select(item);
						}
					}
					ErrorLog.write("setHeaderTree...POSITION..End.");
				}

			}
		}

		// ヘッダーとページが空の削除時は選択中の項目を消す
		if (header == null && page == null) {
			// DELETE with no header and page disposes the first selected tree item; callers remove
			// the selected header or page from the model first.
			if ("DELETE".equals(type)) {
				// The item removed is whichever is selected in the tree.
				TreeItem[] select_items = header_tree.getSelection();
				if (select_items != null && select_items.length > 0) {
					select_items[0].dispose();
				}
			}
		}

		// The tree is repainted and the icon states are refreshed after every change.
		header_tree.update();
		header_tree.layout(true);
		
		this.setMenuStatus();
		ErrorLog.write("setHeaderTree...End.");
	}

	private void initHeaderTree() {
		ErrorLog.write("initHeaderTree...Start.");
		// Rebuilds the whole tree from header_list and attaches the tree's selection, double-click
		// and popup handlers.
		this.header_tree_root.removeAll();
		// Headers and pages are added in list order, and null entries are skipped.
		for (int i = 0; i < this.header_list.size(); i++) {
			Header tmp_header = this.header_list.get(i);
			if (tmp_header != null) {
				TreeItem header_item = new TreeItem(this.header_tree_root,
						SWT.NONE);
				header_item.setFont(StyleSetting.getInstance()
						.getLabelFontMedium());
				header_item.setData(tmp_header);
				header_item.setText(tmp_header.getType() + ":"
						+ tmp_header.getText());
				ArrayList<Page> page_list = tmp_header.getPages();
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
			}
		}
		// The root is expanded so every header shows straight away.
		this.header_tree_root.setExpanded(true);
		// The selection listener is added only if none is present, so calling this again does not
		// add a second one.
		Listener[] tmp_list = this.header_tree.getListeners(SWT.Selection);
		if (tmp_list == null || tmp_list.length < 1) {
			this.header_tree.addListener(SWT.Selection, new Listener() {

				public void handleEvent(Event event) {
					// Item data picks the current objects: none for the root, a Header for
					// headers, and a Page (plus its Header found by id) for pages.
					TreeItem item = (TreeItem) event.item;
					Object o = item.getData();
					if (o == null) {
						setHeaderInput(null, null, true, 0);
					} else if (o instanceof Header) {
						setHeaderInput((Header) o, null, true, 0);
					} else if (o instanceof Page) {
						Page tmp_page = (Page) o;
						// A page's Header is found in header_list by the page's header id, not
						// taken from the tree.
						Header tmp_header = GameHeaderHandler.getHeaderById(
								header_list, tmp_page.getHeaderId());
						setHeaderInput(tmp_header, tmp_page, true, 0);
					} else {
						setHeaderInput(null, null, true, 0);
					}
					// Icon states follow every tree selection.
					setMenuStatus();
				}
			});
		}

		// The double-click listener is guarded the same way as the selection listener.
		tmp_list = this.header_tree.getListeners(SWT.MouseDoubleClick);
		ErrorLog.write("mouseDoubleClickCount ===" + tmp_list.length);
		if (tmp_list == null || tmp_list.length < 1) {
			this.header_tree.addMouseListener(new MouseAdapter() {
				public void mouseDoubleClick(MouseEvent event) {
					ErrorLog.write("mouseDoubleClick............Start");
					// Double-click edits the current page or header in its dialog, using the
					// current "HEADER" and "PAGE" data.
					Header header = (Header) header_edit_group
							.getData("HEADER");
					Page page = (Page) header_edit_group.getData("PAGE");
					int r= 0;
					// A selected page opens the page dialog, and a header alone opens the header
					// dialog.
					if (header != null && page != null) {
						AddPageCommandDialog add_pager_dlg = new AddPageCommandDialog(
								header_tree.getShell(), project, header_list,
								header, page);
						add_pager_dlg.open();
						r = add_pager_dlg.result;
					} else if (header != null && page == null) {
						AddHeaderCommandDialog add_header_dlg = new AddHeaderCommandDialog(
								header_tree.getShell(), project, header_list,
								header);
						add_header_dlg.open();
						r = add_header_dlg.result;
					}
					// Result 1 means the dialog applied a change, and only then is the tree label
					// refreshed.
					if(r == 1){
						setHeaderTree(header, page, "EDIT");
					}
					ErrorLog.write("mouseDoubleClick............End");
				}
			});
		}

		// Tree popup menu: move up, move down and preview from here. setMenuStatus enables the
		// move items only while a page is selected.
		this.page_positon_menu = new Menu(shell, SWT.POP_UP);
		this.page_positon_menu_item_up = new MenuItem(page_positon_menu,
				SWT.PUSH);
		this.page_positon_menu_item_up.setText("↑上に移動する");
		this.page_positon_menu_item_up
				.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Moves the current page, or the current header when no page is selected,
						// one place up in its list.
						Header header = (Header) header_edit_group
								.getData("HEADER");
						Page page = (Page) header_edit_group.getData("PAGE");
						// With no page, the header is moved inside header_list.
						if (page == null) {
							// header を移動する
							int index = header_list.indexOf(header);
							// Index 0, or -1 for a header not in the list, is left alone;
							// otherwise the item swaps with the one above, so index 2 trades
							// places with index 1.
							if (index >= 1 && header_list.size() > 1) {
								Header up_header = header_list.get(index - 1);
								header_list.set(index - 1, header);
								header_list.set(index, up_header);
								// The tree is then rebuilt for the swapped pair.
								setHeaderTree(header,page,"POSITION");
							}
						} else {
							// page を移動する
							ArrayList<Page> pages = header.getPages();
							// indexOf matches by equals; the page swaps with its predecessor in
							// the header's page list.
							int index = pages.indexOf(page);
							if (index >= 1 && pages.size() > 1) {
								Page up_page = pages.get(index - 1);
								pages.set(index - 1, page);
								pages.set(index, up_page);
								setHeaderTree(header,page,"POSITION");
							}
						}

					}
				});

		this.page_positon_menu_item_down = new MenuItem(page_positon_menu,
				SWT.PUSH);
		this.page_positon_menu_item_down.setText("↓下に移動する");
		this.page_positon_menu_item_down
				.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Moves one place down by swapping with the following entry.
						Header header = (Header) header_edit_group
								.getData("HEADER");
						Page page = (Page) header_edit_group.getData("PAGE");
						if (page == null) {
							// header を下に移動する
							int index = header_list.indexOf(header);
							// The last entry cannot move down.
							if (index < header_list.size() - 1
									&& header_list.size() > 1) {
								Header down_header = header_list.get(index + 1);
								header_list.set(index, down_header);
								header_list.set(index + 1, header);
								setHeaderTree(header,page,"POSITION");
							}
						} else {
							// page を下に移動する
							ArrayList<Page> pages = header.getPages();
							int index = pages.indexOf(page);
							// The same rule for pages: the last page stays where it is.
							if (index < pages.size() - 1 && pages.size() > 1) {
								Page down_page = pages.get(index + 1);
								pages.set(index, down_page);
								pages.set(index + 1, page);
								setHeaderTree(header,page,"POSITION");
							}
						}
					}
				});

		// Starts a preview at the selected header's first page, or at the selected page.
		this.page_positon_menu_item_play = new MenuItem(page_positon_menu,
				SWT.PUSH);
		this.page_positon_menu_item_play.setText("ここからプレビュー");
		this.page_positon_menu_item_play
				.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Uses the same static guard against a second preview as the other preview
						// entries.
						if (!GameWindowController.is_playing) {
							PlayGameThread.setStart_style(0);
							// The controller is built first, so its game thread exists before its
							// fields are set below.
							GameWindowController play_game = new GameWindowController(
									displayContainer.getDisplay(), project,
									header_list, resource_list, setting);
							// The starting point comes from the current "HEADER" and "PAGE" data.
							Header header = (Header) header_edit_group
									.getData("HEADER");
							Page page = (Page) header_edit_group
									.getData("PAGE");

							// With nothing selected, play starts normally from the beginning.
							if (page == null && header == null) {
								// 最初の page から動かす
								play_game.play();
							} else {
								// A header alone starts at its first page.
								if (page == null) {
									// header をキーに、ここから動かす
									int index = header_list.indexOf(header);
									// The header is looked up by index in header_list before its
									// first page is read.
									if (index < header_list.size()
											&& header_list.size() > 0) {
										System.out.println(" header_list.size="
												+ header_list.size());
										System.out.println(" index=" + index);
										Header down_header = header_list
												.get(index);
										// The game thread's header, page, command list and command
										// index are all set before play() so it starts at that
										// header's first page.
										play_game.getGame_thread().now_header = down_header;
										play_game.getGame_thread().now_page = down_header
												.getPages().get(0);
										play_game.getGame_thread().commands = down_header
												.getPages().get(0).getCommands();
										// Index 0 starts at the page's first command.
										play_game.getGame_thread().command_index = 0;
										play_game.play();
									}
								} else {
									// page をキーに、ここから動かす
									ArrayList<Page> pages = header.getPages();
									// A page is found in its header's page list by equals.
									int index = pages.indexOf(page);
									if (index < pages.size() && pages.size() > 0) {
										Page down_page = pages.get(index);
										play_game.getGame_thread().now_page = down_page;
										Header select_header = null;
										// The header is found by scanning header_list for the
										// page's header id; with several matches the last one is
										// used.
										for (int i = 0; i < header_list.size(); i++) {
											if (header_list.get(i).getId() == down_page
													.getHeaderId()) {
												select_header = header_list
														.get(i);
											}
										}
										// The page's header and commands are set before play(),
										// with the index at the first command.
										play_game.getGame_thread().now_header = select_header;
										play_game.getGame_thread().commands = down_page
												.getCommands();
										play_game.getGame_thread().command_index = 0;
										play_game.play();
									}
								}
							}
						} else {
							// Shown when a preview is already running.
							MessageBox box = new MessageBox(shell,
									SWT.OK | SWT.ICON_ERROR);
							box.setMessage("既に実行中のプレビューがあります。");
							box.open();
						}
					}
				});

		// The popup is attached to the tree, so it opens on a right-click over any item.
		this.header_tree.setMenu(page_positon_menu);
		// Icon states are refreshed once the tree and popup exist.
		this.setMenuStatus();
		ErrorLog.write("initHeaderTree...End.");

	}

	/**
	 * Fills the command list from a page and, when is_change is true, stores the header and page
	 * as the current selection. select_index is the row to select after an edit.
	 */
	private void setHeaderInput(Header header, Page page, boolean is_change,
			int select_index) {
		ErrorLog.write("setHeaderInput...header="
				+ (header != null ? header.getText() : null));
		ErrorLog.write("setHeaderInput...page="
				+ (page != null ? page.getTitle() : null));
		ErrorLog.write("setHeaderInput...is_change=" + is_change);
		ErrorLog.write("setHeaderInput...select_index=" + select_index);

		// With is_change false (after command edits, pastes and deletes), the stored header and
		// page stay, even when header is passed as null.
		if (is_change) {
			this.header_edit_group.setData("HEADER", header);
			this.header_edit_group.setData("PAGE", page);
		}
		// The list is always cleared, so a null page leaves it empty.
		this.page_command_list.removeAll();
		if (page != null) {
			// now_command_list is the page's own list, so double-click edits act on the page
			// directly.
			this.now_command_list = page.getCommands();
			// Pages with no commands skip the fill and the selection step below.
			if (this.now_command_list.size() > 0) {
				for (int i = 0; i < this.now_command_list.size(); i++) {
					// Rows are added only for non-null commands; the double-click handler below
					// uses the row number as an index into now_command_list.
					if (this.now_command_list.get(i) != null) {
						this.page_command_list.add(this.now_command_list.get(i)
								.getTitle(resource_list));
					}
				}
				// A new page selects its first row; otherwise select_index is used if it is in
				// range, and else no row is selected. Passing 3 after two of five rows were
				// deleted leaves three rows, so no row is selected.
				int all_count = this.page_command_list.getItemCount();
				// A new page always starts with its first command selected.
				if (is_change && all_count > 0) {
					this.page_command_list.select(0);
				} else if (select_index >= 0 && select_index < all_count) {
					this.page_command_list.select(select_index);
				} else {
					this.page_command_list.select(-1);
				}
			}

			// Listeners are attached only when a new page is made current.
			if (is_change) {
				// The double-click listener count decides whether the focus and mouse listeners
				// are added, so both are added once, together.
				Listener[] tmp_list = this.page_command_list
						.getListeners(SWT.MouseDoubleClick);
				if (tmp_list ==null || tmp_list.length < 1) {
					// The key listener is attached on focus rather than when the list is built.
					this.page_command_list.addFocusListener(new FocusListener() {

						// Each focus gain with a selection registers keyPressListener again; its
						// key_can_Pressed flag lets only the first call per key press act.
						public void focusGained(FocusEvent arg0) {
							System.out.println("page_command_list focus gained");

							// With no selection, no key listener is added on this focus.
							int command_index = page_command_list.getSelectionIndex();
							if (command_index >= 0) {
								page_command_list.addKeyListener(keyPressListener);
							}
						}

						public void focusLost(FocusEvent arg0) {
						}

					});
					// Double-clicking a command opens its type's dialog with the command and its
					// row.
					this.page_command_list
							.addMouseListener(new MouseAdapter() {
								public void mouseDoubleClick(MouseEvent event) {
									ErrorLog
											.write("mouseDoubleClick............Start");
									// With no row selected, the double-click does nothing.
									int command_index = page_command_list
											.getSelectionIndex();
									if (command_index >= 0) {
										// The row index is used as an index into now_command_list.
										Command command = now_command_list
												.get(page_command_list
														.getSelectionIndex());
										// The page is re-read from header_edit_group, so the
										// current page is edited even after other tree changes.
										Page page = (Page) header_edit_group
												.getData("PAGE");
										if (page != null) {
											commandAction(help_panel.getShell(), command.getType(),
													page, command,
													page_command_list
															.getSelectionIndex());
										}
									}
									ErrorLog
											.write("mouseDoubleClick............End");
								}
							});
				}
			}
		}
	}

	/**
	 * Builds, or rebuilds, the basic settings form from setting: text fields, radio groups, the
	 * layer and textbox lists with their buttons, and the back and save buttons.
	 */
	private void setBasicSettingPanel() {
		// Existing widgets are disposed first so the layer and textbox handlers can call this
		// method to refresh the panel. The fields then point to the new widgets.
		if (basic_setting_panel != null
				&& basic_setting_panel.getChildren().length > 0) {
			Control[] tmp_composite_list = basic_setting_panel.getChildren();
			for (int i = 0; i < tmp_composite_list.length; i++) {
				Control tmp = tmp_composite_list[i];
				tmp.dispose();
			}
		}
		// Rows on this 20-column grid add up to 20: label 5 plus field 5 plus blank 10, for
		// example.
		GridLayout layout = new GridLayout(20, false);
		basic_setting_panel.setLayout(layout);
		// Reassigned before each widget.
		GridData gd = null;

		// *************
		// ゲームコード
		// *************
		Label game_code_label = new Label(basic_setting_panel, SWT.READ_ONLY);
		// The game code is shown but never editable.
		game_code_label.setText("ゲームコード");
		game_code_label.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 5;
		game_code_label.setLayoutData(gd);

		// The code field is built from setting.getCode().
		game_code = new Text(basic_setting_panel, SWT.SINGLE | SWT.BORDER);
		game_code.setFont(StyleSetting.getInstance().getTextFontMedium());
		// The code is shown read-only, and the shared focus listener tells the user it cannot be
		// changed.
		game_code.setText(setting.getCode());
		// Read-only permanently; no listener makes it editable.
		game_code.setEditable(false);
		game_code.addFocusListener(getTextFoucusListener());
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = EditorSetting.TEXT_HEIGHT;
		gd.horizontalSpan = 5;
		game_code.setLayoutData(gd);

		// Blank label filling the remaining 10 columns so the next label starts a new row.
		Label blank1 = new Label(basic_setting_panel, SWT.READ_ONLY);
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 10;
		blank1.setLayoutData(gd);

		// *************
		// ゲームのタイトル
		// *************
		Label game_title_label = new Label(basic_setting_panel, SWT.READ_ONLY);
		game_title_label.setText("ゲームのタイトル");
		game_title_label.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 5;
		game_title_label.setLayoutData(gd);

		// The title field is built from setting.getTitle().
		game_title = new Text(basic_setting_panel, SWT.SINGLE | SWT.BORDER);
		game_title.setFont(StyleSetting.getInstance().getTextFontMedium());
		game_title.setText(setting.getTitle());
		game_title.addFocusListener(getTextFoucusListener());
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = EditorSetting.TEXT_HEIGHT;
		gd.horizontalSpan = 5;
		game_title.setLayoutData(gd);
		// The title starts read-only; the shared focus listener makes it editable while focused.
		game_title.setEditable(false);

		Label blank2 = new Label(basic_setting_panel, SWT.READ_ONLY);
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 10;
		blank2.setLayoutData(gd);

		// *************
		// パッチ有無
		// *************
		Label patch_label = new Label(basic_setting_panel, SWT.READ_ONLY);
		patch_label.setText("パッチ");
		patch_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 5;
		patch_label.setLayoutData(gd);

		// Patch value 1 selects "have" and 0 selects "none"; any other value leaves both radios
		// off.
		patch_have = new Button(basic_setting_panel, SWT.RADIO);
		patch_have.setFont(StyleSetting.getInstance().getLabelFontMedium());
		patch_have.setText("あり");
		// The have radio is selected only when the setting's patch value is 1.
		if (setting.getPatch() == 1)
			patch_have.setSelection(true);
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.TEXT_HEIGHT;
		gd.horizontalSpan = 4;
		patch_have.setLayoutData(gd);

		patch_no = new Button(basic_setting_panel, SWT.RADIO);
		patch_no.setFont(StyleSetting.getInstance().getLabelFontMedium());
		patch_no.setText("なし");
		// The none radio is selected only when the setting's patch value is 0.
		if (setting.getPatch() == 0)
			patch_no.setSelection(true);
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.TEXT_HEIGHT;
		// Spans of 5, 4, 6 and 5 columns fill the 20-column row.
		gd.horizontalSpan = 6;
		patch_no.setLayoutData(gd);

		// Blank label closing the patch row.
		Label blank3 = new Label(basic_setting_panel, SWT.READ_ONLY);
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 5;
		blank3.setLayoutData(gd);

		// *************
		// パッチの表示名
		// *************
		Label patch_comment_label = new Label(basic_setting_panel, SWT.READ_ONLY);
		patch_comment_label.setText("パッチの表示名");
		patch_comment_label.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 5;
		patch_comment_label.setLayoutData(gd);

		// Text shown for the patch, taken from setting.getPatchComment().
		patch_comment = new Text(basic_setting_panel, SWT.SINGLE | SWT.BORDER);
		patch_comment.setFont(StyleSetting.getInstance().getTextFontMedium());
		patch_comment.setText(setting.getPatchComment());
		patch_comment.addFocusListener(getTextFoucusListener());
		// Editable on focus only while the have radio is selected; checkBasicSetting clears it
		// when none is chosen.
		patch_comment.setEditable(false);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = EditorSetting.TEXT_HEIGHT;
		gd.horizontalSpan = 5;
		patch_comment.setLayoutData(gd);

		Label blank6 = new Label(basic_setting_panel, SWT.READ_ONLY);
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 10;
		blank6.setLayoutData(gd);

		// *************
		// ゲームの紹介文
		// *************
		Label comment_label = new Label(basic_setting_panel, SWT.READ_ONLY);
		comment_label.setText("ゲームの紹介文");
		comment_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 5;
		comment_label.setLayoutData(gd);

		// The game description is taken from setting.getComment().
		comment = new Text(basic_setting_panel, SWT.SINGLE | SWT.BORDER);
		comment.setFont(StyleSetting.getInstance().getTextFontMedium());
		comment.setText(setting.getComment());
		comment.addFocusListener(getTextFoucusListener());
		comment.setEditable(false);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = EditorSetting.TEXT_HEIGHT;
		// The description spans 15 columns, the full width after its 5-column label.
		gd.horizontalSpan = 15;
		comment.setLayoutData(gd);

		// *************
		// 基本文字列サイズ
		// *************
		Label font_label = new Label(basic_setting_panel, SWT.READ_ONLY);
		font_label.setText("基本フォントサイズ");
		font_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 5;
		font_label.setLayoutData(gd);

		// CCombo listing the font sizes from EditorSetting.FONT_SIZE_LIST.
		font_size = new CCombo(basic_setting_panel, SWT.SINGLE | SWT.BORDER);
		font_size.setFont(StyleSetting.getInstance().getTextFontMedium());
		// The saved size string, for example "16", is compared with each list entry, without the
		// "px" suffix.
		String now_size = setting.getFontSize();
		// Items keep FONT_SIZE_LIST order, so checkBasicSetting can map the selected index back to
		// the list; if none matches, nothing is selected and the size stays as it was.
		for (int i = 0; i < EditorSetting.FONT_SIZE_LIST.size(); i++) {
			String tmp_size = EditorSetting.FONT_SIZE_LIST.get(i);
			font_size.add(tmp_size + "px");
			if (now_size.equals(tmp_size)) {
				font_size.select(i);
			}
		}
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = EditorSetting.SELECT_HEIGHT;
		gd.horizontalSpan = 5;
		font_size.setLayoutData(gd);

		// *************
		// スタートグラフィック
		// *************
		Label start_label = new Label(basic_setting_panel, SWT.READ_ONLY);
		start_label.setText("スタートグラフィック");
		start_label
				.setFont(StyleSetting.getInstance().getLabelFontMedium());
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 5;
		start_label.setLayoutData(gd);

		// Image fields show the resource title for the stored file name, while the file name
		// itself is kept as widget data for checkBasicSetting to save.
		String start_file = setting.getStartButton();
		// The title is looked up in resource_list by file name.
		start_file = GameResourceHandler.getResourceTitleByFileName(
				resource_list, start_file);
		// This field is filled only through the help panel's resource double-click.
		start_button = new Text(basic_setting_panel, SWT.SINGLE | SWT.BORDER);
		start_button.setFont(StyleSetting.getInstance().getTextFontMedium());
		start_button.setText(start_file);
		// Widget data keeps the real file name behind the title shown.
		start_button.setData(setting.getStartButton());
		start_button.addFocusListener(getTextFoucusListener());
		start_button.setEditable(false);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = EditorSetting.TEXT_HEIGHT;
		gd.horizontalSpan = 5;
		start_button.setLayoutData(gd);
		start_button.addFocusListener(getTextFoucusListener());

		// *************
		// オープニンググラフィック
		// *************
		Label font_cover_label = new Label(basic_setting_panel, SWT.READ_ONLY);
		font_cover_label.setText("オープニンググラフィック");
		font_cover_label.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 5;
		font_cover_label.setLayoutData(gd);

		// The opening graphic works like the start button field: title shown, file name kept as
		// data.
		String font_cover_file = setting.getFrontCover();
		font_cover_file = GameResourceHandler.getResourceTitleByFileName(
				resource_list, font_cover_file);
		font_cover = new Text(basic_setting_panel, SWT.SINGLE | SWT.BORDER);
		font_cover.setFont(StyleSetting.getInstance().getTextFontMedium());
		font_cover.setText(font_cover_file);
		font_cover.setData(setting.getFrontCover());
		font_cover.addFocusListener(getTextFoucusListener());
		font_cover.setEditable(false);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = EditorSetting.TEXT_HEIGHT;
		gd.horizontalSpan = 5;
		font_cover.setLayoutData(gd);

		// *************
		// ゲームアイコン
		// *************
		Label icon_label = new Label(basic_setting_panel, SWT.READ_ONLY);
		icon_label.setText("ゲームアイコン");
		icon_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 5;
		icon_label.setLayoutData(gd);

		// The game icon follows the same title and data pattern.
		String icon_file = setting.getIcon();
		icon_file = GameResourceHandler.getResourceTitleByFileName(
				resource_list, icon_file);
		icon = new Text(basic_setting_panel, SWT.SINGLE | SWT.BORDER);
		icon.setFont(StyleSetting.getInstance().getTextFontMedium());
		icon.setText(icon_file);
		icon.setData(setting.getIcon());
		icon.addFocusListener(getTextFoucusListener());
		icon.setEditable(false);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = EditorSetting.TEXT_HEIGHT;
		gd.horizontalSpan = 5;
		icon.setLayoutData(gd);
		icon.addFocusListener(getTextFoucusListener());

		// *************
		// 読み込み中グラフィック
		// *************
		Label image_loading_label = new Label(basic_setting_panel, SWT.READ_ONLY);
		image_loading_label.setText("読み込み中グラフィック");
		image_loading_label.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 5;
		image_loading_label.setLayoutData(gd);

		// The loading graphic follows the same title and data pattern.
		String loading_file = setting.getLoading();
		loading_file = GameResourceHandler.getResourceTitleByFileName(
				resource_list, loading_file);
		loading = new Text(basic_setting_panel, SWT.SINGLE | SWT.BORDER);
		loading.setFont(StyleSetting.getInstance().getTextFontMedium());
		loading.setText(loading_file);
		loading.setData(setting.getLoading());
		loading.addFocusListener(getTextFoucusListener());
		loading.setEditable(false);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = EditorSetting.TEXT_HEIGHT;
		gd.horizontalSpan = 5;
		loading.setLayoutData(gd);

		// *************
		// 詳細あり
		// *************
		Label image_more = new Label(basic_setting_panel, SWT.READ_ONLY);
		image_more.setText("詳細グラフィック");
		image_more.setFont(StyleSetting.getInstance().getLabelFontMedium());
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 5;
		image_more.setLayoutData(gd);

		// The detail graphic follows the same title and data pattern; help-panel choice 4 fills
		// it.
		String image_more_file = setting.getImageMore();
		image_more_file = GameResourceHandler.getResourceTitleByFileName(
				resource_list, image_more_file);
		imageMore = new Text(basic_setting_panel, SWT.SINGLE | SWT.BORDER);
		imageMore.setFont(StyleSetting.getInstance().getTextFontMedium());
		imageMore.setText(image_more_file);
		imageMore.setData(setting.getImageMore());
		imageMore.addFocusListener(getTextFoucusListener());
		imageMore.setEditable(false);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = EditorSetting.TEXT_HEIGHT;
		gd.horizontalSpan = 5;
		imageMore.setLayoutData(gd);

		// *************
		// 進行スピード
		// *************
		Label speed_label = new Label(basic_setting_panel, SWT.READ_ONLY);
		speed_label.setText("進行スピード");
		speed_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 5;
		speed_label.setLayoutData(gd);

		// Width, in pixels, of each radio button in the speed, cursor and OS rows.
		int radio_width = 80;
		// The speed radios sit in their own composite, which SWT treats as a separate radio group.
		Composite speed_panel = new Composite(basic_setting_panel, SWT.NONE);
		gd = new GridData(SWT.BEGINNING);
		gd.horizontalSpan = 15;
		gd.widthHint = 400;
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		speed_panel.setLayoutData(gd);

		RowLayout rowLayout = new RowLayout();
		rowLayout.pack = true;
		rowLayout.marginTop = 1;
		speed_panel.setLayout(rowLayout);

		// The radio whose EditorSetting.SPEED entry equals the saved speed is selected.
		speed_slow = new Button(speed_panel, SWT.RADIO);
		speed_slow.setText("遅い");
		speed_slow.setFont(StyleSetting.getInstance().getLabelFontMedium());
		speed_slow.setLayoutData(new RowData(radio_width,
				EditorSetting.LABEL_HEIGHT));
		// Index 0 is slow, 1 normal and 2 fast; if none matches, checkBasicSetting later writes
		// SPEED[1].
		speed_slow.setSelection(EditorSetting.SPEED[0] == setting.getSpeed());

		speed_default = new Button(speed_panel, SWT.RADIO);
		speed_default.setText("普通");
		speed_default
				.setFont(StyleSetting.getInstance().getLabelFontMedium());
		speed_default.setLayoutData(new RowData(radio_width,
				EditorSetting.LABEL_HEIGHT));
		// Normal speed, SPEED[1].
		speed_default
				.setSelection(EditorSetting.SPEED[1] == setting.getSpeed());

		speed_quick = new Button(speed_panel, SWT.RADIO);
		speed_quick.setText("速い");
		speed_quick.setFont(StyleSetting.getInstance().getLabelFontMedium());
		speed_quick.setLayoutData(new RowData(radio_width,
				EditorSetting.LABEL_HEIGHT));
		// Fast speed, SPEED[2].
		speed_quick.setSelection(EditorSetting.SPEED[2] == setting.getSpeed());

		// *************
		// カーソール点滅スピード
		// *************
		Label cursor_label = new Label(basic_setting_panel, SWT.READ_ONLY);
		cursor_label.setText("カーソル点滅スピード");
		cursor_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 5;
		cursor_label.setLayoutData(gd);

		// The cursor blink radios sit in their own composite, so they form a separate group.
		Composite cursor_panel = new Composite(basic_setting_panel, SWT.NONE);
		gd = new GridData(SWT.BEGINNING);
		gd.horizontalSpan = 15;
		gd.widthHint = 400;
		gd.heightHint = EditorSetting.LABEL_HEIGHT + 2;
		cursor_panel.setLayoutData(gd);

		// The pack and marginTop lines after this one set the speed row's rowLayout again;
		// cursor_layout keeps RowLayout's defaults.
		RowLayout cursor_layout = new RowLayout();
		rowLayout.pack = true;
		rowLayout.marginTop = 1;
		cursor_panel.setLayout(cursor_layout);

		cursor_slow = new Button(cursor_panel, SWT.RADIO);
		cursor_slow.setText("遅い");
		cursor_slow.setFont(StyleSetting.getInstance().getLabelFontMedium());
		cursor_slow.setLayoutData(new RowData(radio_width,
				EditorSetting.LABEL_HEIGHT));
		// Cursor speeds are matched against MASTER_THREAD_INTERVAL entries 0, 1 and 2.
		cursor_slow
				.setSelection(EditorSetting.MASTER_THREAD_INTERVAL[0] == setting
						.getCursor());

		cursor_default = new Button(cursor_panel, SWT.RADIO);
		cursor_default.setText("普通");
		cursor_default
				.setFont(StyleSetting.getInstance().getLabelFontMedium());
		cursor_default.setLayoutData(new RowData(radio_width,
				EditorSetting.LABEL_HEIGHT));
		cursor_default
				.setSelection(EditorSetting.MASTER_THREAD_INTERVAL[1] == setting
						.getCursor());

		cursor_quick = new Button(cursor_panel, SWT.RADIO);
		cursor_quick.setText("速い");
		cursor_quick.setFont(StyleSetting.getInstance().getLabelFontMedium());
		cursor_quick.setLayoutData(new RowData(radio_width,
				EditorSetting.LABEL_HEIGHT));
		cursor_quick
				.setSelection(EditorSetting.MASTER_THREAD_INTERVAL[2] == setting
						.getCursor());

		cursor_no = new Button(cursor_panel, SWT.RADIO);
		cursor_no.setText("点滅しない");
		cursor_no.setFont(StyleSetting.getInstance().getLabelFontMedium());
		cursor_no.setLayoutData(new RowData(radio_width,
				EditorSetting.LABEL_HEIGHT));
		// A cursor value of 0 means no blinking, and it is also what checkBasicSetting writes when
		// no cursor radio is selected.
		cursor_no.setSelection(setting.getCursor() == 0);

		// *******************
		// 対応OS
		// *******************
		Label tmp_display_label1 = new Label(basic_setting_panel, SWT.READ_ONLY);
		tmp_display_label1.setText("対応OS");
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 5;
		tmp_display_label1.setLayoutData(gd);

		// The target OS radios sit in their own composite.
		Composite display_panel = new Composite(basic_setting_panel, SWT.NONE);
		gd = new GridData(SWT.BEGINNING);
		gd.horizontalSpan = 15;
		gd.widthHint = 300;
		gd.heightHint = EditorSetting.LABEL_HEIGHT + 2;
		display_panel.setLayoutData(gd);

		RowLayout display_layout = new RowLayout();
		rowLayout.pack = true;
		rowLayout.marginTop = 1;
		display_panel.setLayout(display_layout);

		// The android radio is selected when the saved model is "android".
		tmp_display_mode1 = new Button(display_panel, SWT.RADIO);
		tmp_display_mode1.setText("android");
		tmp_display_mode1.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		tmp_display_mode1.setLayoutData(new RowData(80,
				EditorSetting.LABEL_HEIGHT));
		// The iOS check below also selects android for any value that is not "iOS".
		if ("android".equals(setting.getModel())) {
			tmp_display_mode1.setSelection(true);
		}

		tmp_display_mode2 = new Button(display_panel, SWT.RADIO);
		tmp_display_mode2.setText("iOS");
		tmp_display_mode2.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		tmp_display_mode2
				.setLayoutData(new RowData(80, EditorSetting.LABEL_HEIGHT));
		// Any saved model other than "iOS", including an empty one, ends with android selected.
		if ("iOS".equals(setting.getModel())) {
			tmp_display_mode2.setSelection(true);
		} else {
			tmp_display_mode1.setSelection(true);
		}

		// *************
		// 対象画面サイズ
		// *************
		Label tmp_display_label = new Label(basic_setting_panel, SWT.READ_ONLY);
		tmp_display_label.setText("対象画面サイズ");
		tmp_display_label.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 5;
		tmp_display_label.setLayoutData(gd);

		// The six preset screen sizes sit in one composite, so SWT keeps them mutually exclusive.
		Composite custom_panel = new Composite(basic_setting_panel, SWT.NONE);
		gd = new GridData(SWT.BEGINNING);
		gd.horizontalSpan = 15;
		gd.widthHint = 550;
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		custom_panel.setLayoutData(gd);

		RowLayout custom_layout = new RowLayout();
		custom_layout.pack = true;
		custom_layout.marginTop = 1;
		custom_panel.setLayout(custom_layout);

		// Width, in pixels, of each preset radio button.
		int row_width = 80;
		// isCustom values "1" to "6" select presets 1 to 6 in order, and "0" selects the custom
		// radio below.
		is_custom_default1 = new Button(custom_panel, SWT.RADIO);
		is_custom_default1.setText("320x480");
		is_custom_default1
				.setFont(StyleSetting.getInstance().getLabelFontMedium());
		// The first preset is selected when isCustom is "1".
		if ("1".equals(setting.getIsCustom())) {
			is_custom_default1.setSelection(true);
		}
		is_custom_default1.setLayoutData(new RowData(row_width,
				EditorSetting.LABEL_HEIGHT));
		// Choosing a preset turns off the custom radio, which sits in another composite and is not
		// deselected automatically, and locks the width and height fields.
		is_custom_default1.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Clears the custom radio, which SWT does not deselect because it lives in a
				// different composite.
				is_custom.setSelection(false);
				custom_width.setEditable(false);
				custom_height.setEditable(false);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});

		is_custom_default2 = new Button(custom_panel, SWT.RADIO);
		is_custom_default2.setText("480x320");
		is_custom_default2
				.setFont(StyleSetting.getInstance().getLabelFontMedium());
		if ("2".equals(setting.getIsCustom())) {
			is_custom_default2.setSelection(true);
		}
		is_custom_default2.setLayoutData(new RowData(row_width,
				EditorSetting.LABEL_HEIGHT));
		is_custom_default2.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				is_custom.setSelection(false);
				custom_width.setEditable(false);
				custom_height.setEditable(false);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});

		is_custom_default3 = new Button(custom_panel, SWT.RADIO);
		is_custom_default3.setText("480x720");
		is_custom_default3
				.setFont(StyleSetting.getInstance().getLabelFontMedium());
		if ("3".equals(setting.getIsCustom())) {
			is_custom_default3.setSelection(true);
		}
		is_custom_default3.setLayoutData(new RowData(row_width,
				EditorSetting.LABEL_HEIGHT));
		is_custom_default3.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				is_custom.setSelection(false);
				custom_width.setEditable(false);
				custom_height.setEditable(false);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});

		is_custom_default4 = new Button(custom_panel, SWT.RADIO);
		is_custom_default4.setText("720x480");
		is_custom_default4
				.setFont(StyleSetting.getInstance().getLabelFontMedium());
		if ("4".equals(setting.getIsCustom())) {
			is_custom_default4.setSelection(true);
		}
		is_custom_default4.setLayoutData(new RowData(row_width,
				EditorSetting.LABEL_HEIGHT));
		is_custom_default4.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				is_custom.setSelection(false);
				custom_width.setEditable(false);
				custom_height.setEditable(false);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});

		is_custom_default5 = new Button(custom_panel, SWT.RADIO);
		is_custom_default5.setText("600x960");
		is_custom_default5
				.setFont(StyleSetting.getInstance().getLabelFontMedium());
		if ("5".equals(setting.getIsCustom())) {
			is_custom_default5.setSelection(true);
		}
		is_custom_default5.setLayoutData(new RowData(row_width,
				EditorSetting.LABEL_HEIGHT));
		is_custom_default5.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				is_custom.setSelection(false);
				custom_width.setEditable(false);
				custom_height.setEditable(false);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});

		is_custom_default6 = new Button(custom_panel, SWT.RADIO);
		is_custom_default6.setText("960x600");
		is_custom_default6
				.setFont(StyleSetting.getInstance().getLabelFontMedium());
		if ("6".equals(setting.getIsCustom())) {
			is_custom_default6.setSelection(true);
		}
		is_custom_default6.setLayoutData(new RowData(row_width,
				EditorSetting.LABEL_HEIGHT));
		is_custom_default6.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				is_custom.setSelection(false);
				custom_width.setEditable(false);
				custom_height.setEditable(false);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});

		Label custom_line_label = new Label(custom_panel, SWT.READ_ONLY);
		// A 670 by 2 pixel label sits at the end of the preset row.
		custom_line_label.setLayoutData(new RowData(670, 2));

		// Shared by the custom radio: it turns every preset on or off against the custom state and
		// makes the size fields editable only when custom is selected.
		Listener active_listener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Each preset is set to the opposite of the custom state, so turning custom on
				// clears all six.
				is_custom_default1.setSelection(!is_custom.getSelection());
				is_custom_default2.setSelection(!is_custom.getSelection());
				is_custom_default3.setSelection(!is_custom.getSelection());
				is_custom_default4.setSelection(!is_custom.getSelection());
				is_custom_default5.setSelection(!is_custom.getSelection());
				is_custom_default6.setSelection(!is_custom.getSelection());
				custom_width.setEditable(is_custom.getSelection());
				custom_height.setEditable(is_custom.getSelection());
			}
		};

		// Composite holding the custom radio and the width and height inputs, on the row under the
		// presets.
		Composite custom_size_panel = new Composite(basic_setting_panel,
				SWT.NONE);
		gd = new GridData(SWT.BEGINNING);
		gd.horizontalSpan = 10;
		gd.widthHint = 500;
		gd.heightHint = EditorSetting.LABEL_HEIGHT + 8;
		custom_size_panel.setLayoutData(gd);

		RowLayout size_layout = new RowLayout();
		rowLayout.pack = true;
		rowLayout.marginTop = 1;
		custom_size_panel.setLayout(size_layout);

		Label label = new Label(custom_size_panel, SWT.NONE);
		label.setLayoutData(new RowData(182, EditorSetting.LABEL_HEIGHT));

		// Alone in its composite, so only active_listener keeps it exclusive from the presets.
		is_custom = new Button(custom_size_panel, SWT.RADIO);
		is_custom.setText("カスタム");
		is_custom.setFont(StyleSetting.getInstance().getLabelFontMedium());
		// Selected when the saved isCustom is "0".
		if ("0".equals(setting.getIsCustom())) {
			is_custom.setSelection(true);
		}
		is_custom.setLayoutData(new RowData(100, EditorSetting.LABEL_HEIGHT));
		// Runs active_listener on every selection event of this radio.
		is_custom.addListener(SWT.Selection, active_listener);

		Label tmp_display_width_label = new Label(custom_size_panel, SWT.READ_ONLY);
		tmp_display_width_label.setText("横幅");
		tmp_display_width_label.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		tmp_display_width_label.setLayoutData(new RowData(EditorSetting.TEXT_WIDTH1,
				EditorSetting.LABEL_HEIGHT));
		// Editable only when custom is selected; checkBasicSetting checks that it holds digits
		// only.
		custom_width = new Text(custom_size_panel, SWT.SINGLE | SWT.BORDER);
		custom_width.setFont(StyleSetting.getInstance().getTextFontMedium());
		custom_width.setText(setting.getCustomWidth());
		custom_width.addFocusListener(getTextFoucusListener());
		// Limited to three characters, so the largest size that can be typed is 999.
		custom_width.setTextLimit(3);
		custom_width.setEditable(is_custom.getSelection());
		custom_width.setLayoutData(new RowData(EditorSetting.TEXT_WIDTH1,
				EditorSetting.TEXT_HEIGHT - 4));

		Label tmp = new Label(custom_size_panel, SWT.READ_ONLY);
		tmp.setFont(StyleSetting.getInstance().getLabelFontMedium());
		tmp.setLayoutData(new RowData(20, EditorSetting.LABEL_HEIGHT));

		Label tmp_display_height_label = new Label(custom_size_panel, SWT.READ_ONLY);
		tmp_display_height_label.setText("縦幅");
		tmp_display_height_label.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		tmp_display_height_label.setLayoutData(new RowData(EditorSetting.TEXT_WIDTH1,
				EditorSetting.LABEL_HEIGHT));
		// The custom height field works like the width field.
		custom_height = new Text(custom_size_panel, SWT.SINGLE | SWT.BORDER);
		custom_height.setFont(StyleSetting.getInstance().getTextFontMedium());
		custom_height.setText(setting.getCustomHeight());
		custom_height.setTextLimit(3);
		custom_height.addFocusListener(getTextFoucusListener());
		custom_height.setEditable(is_custom.getSelection());
		custom_height.setLayoutData(new RowData(EditorSetting.TEXT_WIDTH1,
				EditorSetting.TEXT_HEIGHT - 4));

		// Layer and textbox editor spanning the full 20-column row.
		Composite layer_panel = new Composite(basic_setting_panel, SWT.NONE);
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 20;
		layer_panel.setLayoutData(gd);
		// Four columns, filled in creation order: layer list, layer buttons, textbox list, textbox
		// buttons; each list spans four rows so the buttons stack beside it.
		GridLayout grid_layout = new GridLayout(4, false);
		layer_panel.setLayout(grid_layout);

		// レイヤ一設定
		Label tmp_layer_label = new Label(layer_panel, SWT.READ_ONLY);
		tmp_layer_label.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		tmp_layer_label.setText("[レイヤー設定]");
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 2;
		tmp_layer_label.setLayoutData(gd);
		// テキストボックス設定
		Label tmp_textbox_label = new Label(layer_panel, SWT.READ_ONLY);
		tmp_textbox_label.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		tmp_textbox_label.setText("[テキストボックス設定]");
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 2;
		tmp_textbox_label.setLayoutData(gd);
		// レイヤ一リスト
		gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 1;
		// Spans four rows so the up, down, add and delete buttons stack beside it.
		gd.verticalSpan = 4;
		// Single selection; the selected index is used as an index into setting.getLayers().
		setting_layer_list = new List(layer_panel, SWT.BORDER | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.SINGLE);
		setting_layer_list.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());

		// Rows follow setting.getLayers() order.
		ArrayList<Layer> layer_list = setting.getLayers();
		if (layer_list != null && layer_list.size() > 0) {
			for (int i = 0; i < layer_list.size(); i++) {
				Layer layer = layer_list.get(i);
				// Each row shows a layer's title.
				this.setting_layer_list.add(layer.getTitle());
				// Layers are also stored as data keyed by title, so two layers with the same title
				// share the later one; the handlers use indices instead.
				this.setting_layer_list.setData(layer.getTitle(), layer);
			}
		}
		setting_layer_list.setLayoutData(gd);
		setting_layer_list.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		// Selecting a layer refreshes the enabled state of the layer and textbox buttons.
		setting_layer_list.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setBasicSettingButtonStatus();
			}
		});
		// Double-click opens the layer dialog for the selected layer, then rebuilds the panel and
		// reselects that row.
		setting_layer_list.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent event) {
				// Layers are re-read from setting so the index matches the list as currently
				// shown.
				ArrayList<Layer> layer_list = setting.getLayers();
				int select_index = setting_layer_list.getSelectionIndex();
				if (select_index >= 0) {
					// The row index is also the index into setting.getLayers().
					Layer layer = layer_list.get(select_index);
					AddLayerCommandDialog add_layer_dlg = new AddLayerCommandDialog(
							shell, project, setting, layer);
					add_layer_dlg.open();
					// The rebuild replaces setting_layer_list, so the selection is restored on the
					// new widget.
					setBasicSettingPanel();
					basic_setting_panel.update();
					basic_setting_panel.layout(true);
					// The edited layer's row is selected again after the rebuild.
					setting_layer_list.setSelection(select_index);
					setBasicSettingButtonStatus();
				}
			}
		});

		// Starts disabled; setBasicSettingButtonStatus enables it once the list holds two or more
		// layers.
		up_layer_button = new Button(layer_panel, SWT.PUSH);
		up_layer_button.setImage(EditorSetting.icons.icon_up);
		up_layer_button.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		up_layer_button.setEnabled(false);
		up_layer_button.setAlignment(SWT.CENTER);
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.ICON_BUTTON_HEIGHT;
		gd.widthHint = EditorSetting.ICON_BUTTON_WIDTH;
		up_layer_button.setLayoutData(gd);
		// Moves the selected layer one place up, saves the settings file, rebuilds and reselects.
		up_layer_button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The layer list is read fresh from setting.
				ArrayList<Layer> layers = setting.getLayers();
				int select_index = setting_layer_list.getSelectionIndex();
				// A selection outside the layer list is reported instead of moved.
				if (select_index < 0 || select_index > layers.size() - 1) {
					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage("対象レイヤーを指定してください。");
					box.open();
					return;
				}
				Layer layer = layers.get(select_index);
				// The first layer cannot move up.
				if (select_index == 0) {
					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage("上に移動できません。");
					box.open();
					return;
				}
				// Remove and reinsert one place earlier: index 2 in [A, B, C] gives [A, C, B].
				layers.remove(select_index);
				// Reinserting at select_index - 1 puts the layer above its former neighbour.
				layers.add(select_index - 1, layer);
				// The change is written to the settings file at once, and the status reports
				// success or failure.
				if (setting.save(project.getSettingFile())) {
					basic_setting_message_label.setText("上に移動しました。");
				} else {
					basic_setting_message_label.setText("エラーが発生しました。");
				}
				// The rebuild reloads the lists from setting so they show the new order.
				setBasicSettingPanel();
				basic_setting_panel.update();
				basic_setting_panel.layout(true);
				// Focus and the selection move to the layer's new row.
				setting_layer_list.forceFocus();
				// The moved layer is selected at its new index.
				setting_layer_list.setSelection(select_index - 1);
				setBasicSettingButtonStatus();
			}
		});

		gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 1;
		gd.verticalSpan = 4;
		// Textbox list, filled from setting.getTextBoxs() in list order; a row index is also an
		// index into that list.
		setting_textbox_list = new List(layer_panel, SWT.BORDER | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.SINGLE);
		// Textboxes are read from setting to fill the list.
		ArrayList<TextBox> textbox_list = setting.getTextBoxs();
		if (textbox_list != null && textbox_list.size() > 0) {
			for (int i = 0; i < textbox_list.size(); i++) {
				TextBox textBox = textbox_list.get(i);
				this.setting_textbox_list.add(textBox.getTitle());
				this.setting_textbox_list.setData(textBox.getTitle(), textBox);
			}
		}
		// Double-click edits the selected textbox, passing the id of the resource picked in the
		// help panel, or an empty id if none is picked.
		setting_textbox_list.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent event) {
				GameResource selected_resource = null;
				String resource_id = "";
				// A help-panel row index is also an index into resource_list, as setHelpPanel
				// fills both in the same order.
				if (help_list_resouce.getSelectionIndex() >= 0) {
					selected_resource = resource_list.get(help_list_resouce
							.getSelectionIndex());
					resource_id = selected_resource.getId() + "";
				}
				ArrayList<TextBox> textbox_list = setting.getTextBoxs();
				int select_index = setting_textbox_list.getSelectionIndex();
				// With no textbox selected, the double-click does nothing.
				if (select_index >= 0) {
					TextBox text_box = textbox_list.get(select_index);
					AddTextBoxCommandDialog add_textbox_dlg = new AddTextBoxCommandDialog(
							shell, project, setting, text_box, resource_list,
							resource_id);
					// After the dialog closes, the panel is rebuilt and the same row is
					// reselected.
					add_textbox_dlg.open();
					setBasicSettingPanel();
					basic_setting_panel.update();
					basic_setting_panel.layout(true);
					// The edited textbox's row is selected again after the rebuild.
					setting_textbox_list.setSelection(select_index);
					setBasicSettingButtonStatus();
				}
			}
		});
		// Selecting a textbox refreshes the delete button state.
		setting_textbox_list.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setBasicSettingButtonStatus();
			}
		});

		setting_textbox_list.setLayoutData(gd);
		setting_textbox_list.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());

		// Adds a textbox through the dialog, with no existing textbox passed in.
		add_textbox_button = new Button(layer_panel, SWT.PUSH);
		add_textbox_button.setImage(EditorSetting.icons.icon_plus);
		add_textbox_button.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		add_textbox_button.setAlignment(SWT.CENTER);
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.ICON_BUTTON_HEIGHT;
		gd.widthHint = EditorSetting.ICON_BUTTON_WIDTH;
		add_textbox_button.setLayoutData(gd);
		// A new textbox gets the help panel's selected resource id the same way the edit path
		// does.
		add_textbox_button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				GameResource selected_resource = null;
				String resource_id = "";
				if (help_list_resouce.getSelectionIndex() >= 0) {
					selected_resource = resource_list.get(help_list_resouce
							.getSelectionIndex());
					resource_id = selected_resource.getId() + "";
				}
				// Passing null makes the dialog create a textbox instead of editing one.
				AddTextBoxCommandDialog add_textbox_dlg = new AddTextBoxCommandDialog(
						shell, project, setting, null, resource_list,
						resource_id);
				add_textbox_dlg.open();
				setBasicSettingPanel();
				basic_setting_panel.update();
				basic_setting_panel.layout(true);
				// After a rebuild, the first textbox is selected whenever any exist.
				if (setting_textbox_list.getItemCount() > 0)
					setting_textbox_list.setSelection(0);
				setBasicSettingButtonStatus();
			}
		});

		// Starts disabled, like the up button, and is enabled by setBasicSettingButtonStatus.
		down_layer_button = new Button(layer_panel, SWT.PUSH);
		down_layer_button.setImage(EditorSetting.icons.icon_down);
		down_layer_button.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		down_layer_button.setAlignment(SWT.CENTER);
		down_layer_button.setEnabled(false);
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.ICON_BUTTON_HEIGHT;
		gd.widthHint = EditorSetting.ICON_BUTTON_WIDTH;
		down_layer_button.setLayoutData(gd);
		// Moves the selected layer one place down, saves, rebuilds and reselects.
		down_layer_button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ArrayList<Layer> layers = setting.getLayers();
				int select_index = setting_layer_list.getSelectionIndex();
				if (select_index < 0 || select_index > layers.size() - 1) {
					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage("対象レイヤーを指定してください。");
					box.open();
					return;
				}
				Layer layer = layers.get(select_index);
				// The last layer cannot move down.
				if (select_index >= layers.size() - 1) {
					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage("下に移動できません。");
					box.open();
					return;
				}
				// Index 0 in [A, B, C] gives [B, A, C].
				layers.remove(select_index);
				// Reinserting at select_index + 1 puts the layer below its former neighbour.
				layers.add(select_index + 1, layer);
				if (setting.save(project.getSettingFile())) {
					basic_setting_message_label.setText("下に移動しました。");
				} else {
					basic_setting_message_label.setText("エラーが発生しました。");
				}
				setBasicSettingPanel();
				basic_setting_panel.update();
				basic_setting_panel.layout(true);
				setting_layer_list.forceFocus();
				// Selection follows the layer to its new row.
				setting_layer_list.setSelection(select_index + 1);
				setBasicSettingButtonStatus();
			}
		});

		// Enabled only while a textbox is selected.
		delete_textbox_button = new Button(layer_panel, SWT.PUSH);
		delete_textbox_button.setImage(EditorSetting.icons.icon_minus);
		delete_textbox_button.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		delete_textbox_button.setEnabled(false);
		delete_textbox_button.setAlignment(SWT.CENTER);
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.ICON_BUTTON_HEIGHT;
		gd.widthHint = EditorSetting.ICON_BUTTON_WIDTH;
		delete_textbox_button.setLayoutData(gd);
		// Deletes the selected textbox after confirmation, saves and rebuilds.
		delete_textbox_button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION
						| SWT.OK | SWT.CANCEL);
				box.setMessage("このテキストボックスを削除しますか？");
				// Only OK goes on.
				int ret = box.open();
				if (ret == SWT.OK) {
					ArrayList<TextBox> textboxs = setting.getTextBoxs();
					int select_index = setting_textbox_list
							.getSelectionIndex();
					// The selection is re-checked after the box closes.
					if (select_index < 0 || select_index > textboxs.size() - 1) {
						box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						box.setMessage("対象テキストボックスを指定してください。");
						box.open();
						return;
					}
					// The textbox is removed from setting's own list.
					textboxs.remove(select_index);
					// The settings file is saved straight after the removal.
					if (setting.save(project.getSettingFile())) {
						basic_setting_message_label.setText("削除しました。");
					} else {
						basic_setting_message_label.setText("エラーが発生しました。");
					}
					setBasicSettingPanel();
					basic_setting_panel.update();
					basic_setting_panel.layout(true);
					// After a rebuild, the first remaining textbox is selected, if any.
					if (setting_textbox_list.getItemCount() > 0)
						setting_textbox_list.setSelection(0);
					setBasicSettingButtonStatus();
				}
			}
		});

		// Adds a layer through the dialog, with null passed as the layer.
		add_layer_button = new Button(layer_panel, SWT.PUSH);
		add_layer_button.setImage(EditorSetting.icons.icon_plus);
		add_layer_button
				.setFont(StyleSetting.getInstance().getLabelFontMedium());
		add_layer_button.setAlignment(SWT.CENTER);
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.ICON_BUTTON_HEIGHT;
		gd.widthHint = EditorSetting.ICON_BUTTON_WIDTH;
		add_layer_button.setLayoutData(gd);
		// Opens the layer dialog for a new layer, then rebuilds and selects the first layer.
		add_layer_button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null layer makes the dialog create a new one.
				AddLayerCommandDialog add_pager_dlg = new AddLayerCommandDialog(
						shell, project, setting, null);
				add_pager_dlg.open();
				setBasicSettingPanel();
				basic_setting_panel.update();
				basic_setting_panel.layout(true);
				// The first layer is selected after the rebuild whenever any exist.
				if (setting_layer_list.getItemCount() > 0)
					setting_layer_list.setSelection(0);
				setBasicSettingButtonStatus();
			}
		});

		// label for layout
		Label tmp_label = new Label(layer_panel, SWT.NONE);
		// This blank label takes column 4 of the third button row, so the delete layer button
		// below lands in the layer button column.
		gd = new GridData(SWT.BEGINNING);
		tmp_label.setLayoutData(gd);

		// Enabled only while a layer is selected.
		delete_layer_button = new Button(layer_panel, SWT.PUSH);
		delete_layer_button.setImage(EditorSetting.icons.icon_minus);
		delete_layer_button.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		delete_layer_button.setAlignment(SWT.CENTER);
		delete_layer_button.setEnabled(false);
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.ICON_BUTTON_HEIGHT;
		gd.widthHint = EditorSetting.ICON_BUTTON_WIDTH;
		// Top-aligned within its grid cell.
		gd.verticalAlignment = SWT.TOP;
		delete_layer_button.setLayoutData(gd);
		// Deletes the selected layer after confirmation, saves and rebuilds.
		delete_layer_button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION
						| SWT.OK | SWT.CANCEL);
				box.setMessage("このレイヤーを削除しますか？");
				int ret = box.open();
				if (ret == SWT.OK) {
					ArrayList<Layer> layers = setting.getLayers();
					int select_index = setting_layer_list.getSelectionIndex();
					// The layer selection is checked again after the confirmation closes.
					if (select_index < 0 || select_index > layers.size() - 1) {
						box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						box.setMessage("レイヤーを指定されていません。");
						box.open();
						return;
					}
					// The layer is removed from setting's own list before the file is saved.
					layers.remove(select_index);
					if (setting.save(project.getSettingFile())) {
						basic_setting_message_label.setText("削除しました。");
					} else {
						basic_setting_message_label.setText("エラーが発生しました。");
					}
					setBasicSettingPanel();
					basic_setting_panel.update();
					basic_setting_panel.layout(true);
					if (setting_layer_list.getItemCount() > 0)
						setting_layer_list.setSelection(0);
					setBasicSettingButtonStatus();
				}
			}
		});

		// Red, read-only status line shared by the basic settings handlers and the focus listener.
		basic_setting_message_label = new Text(basic_setting_panel, SWT.BORDER);
		basic_setting_message_label.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		basic_setting_message_label.setText("");
		basic_setting_message_label.setEditable(false);
		basic_setting_message_label.setForeground(basic_setting_panel
				.getDisplay().getSystemColor(SWT.COLOR_RED));
		// Spans all 20 columns.
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 20;
		basic_setting_message_label.setLayoutData(gd);

		// back_button
		Button back_button = new Button(basic_setting_panel, SWT.PUSH);
		// Back returns to the start window after asking whether to save.
		back_button.setFont(StyleSetting.getInstance().getLabelFontMedium());
		back_button.setText("戻る");
		back_button.setAlignment(SWT.CENTER);
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.BUTTON_HEIGHT;
		gd.widthHint = EditorSetting.BUTTON_WIDTH;
		back_button.setLayoutData(gd);
		// Yes validates and saves before leaving; No leaves without saving; Cancel, or closing the
		// box, stays here.
		back_button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A three-way question: save, discard or cancel.
				MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION
						| SWT.YES | SWT.NO | SWT.CANCEL);
				box.setMessage("ファイルを保存しますか？");
				int ret = box.open();
				// No case handles cancel, so it falls through and nothing happens.
				switch (ret) {
				case SWT.YES:
					// A validation failure keeps the user on this panel with the message
					// checkBasicSetting set.
					if (checkBasicSetting() == false) {
						return;
					}
					// If writing the settings file fails, the user also stays here.
					if (setting.save(project.getSettingFile()) == false) {
						basic_setting_message_label.setText("エラーが発生しましたので、保存できません。");
						return;
					}

					// The window history is saved, and the start frame opens before this shell
					// closes.
					operate_history.save();
					Composite parent = displayContainer.getParent();
					StartFrame main = new StartFrame();
					main.open();
					// This shell is closed only after the start frame has opened.
					parent.getShell().close();
					break;
				// No closes without saving the settings, but it still saves the window history.
				case SWT.NO:
					operate_history.save();
					parent = displayContainer.getParent();
					main = new StartFrame();
					main.open();
					parent.getShell().close();
					break;
				}
			}
		});

		// basic_setting_save_button
		gd = new GridData(SWT.BEGINNING);
		// Right-aligned in its grid cell.
		gd.horizontalAlignment = SWT.RIGHT;
		gd.heightHint = EditorSetting.BUTTON_HEIGHT;
		gd.widthHint = EditorSetting.BUTTON_WIDTH;
		Button confirm_button = new Button(basic_setting_panel, SWT.PUSH);
		confirm_button.setFont(StyleSetting.getInstance().getLabelFontMedium());
		confirm_button.setText("保存する");
		confirm_button.setAlignment(SWT.CENTER);
		confirm_button.setLayoutData(gd);
		// Saves the settings only if validation passes.
		confirm_button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// checkBasicSetting also copies the widget values into setting, so it must run
				// before setting.save.
				if (checkBasicSetting()) {
					// Writes the settings file; the status line reports the result.
					boolean save = setting.save(project.getSettingFile());
					if (save) {
						basic_setting_message_label.setText("保存しました。");
					} else {
						basic_setting_message_label.setText("エラーが発生しましたので、保存できません。");
					}

				}
			}
		});

	}

	/**
	 * Builds the detailed settings table of ten preset rows, where a double-click on the
	 * current-value column opens an editor that writes through EditorSetting.saveCommonProperties
	 * keyed by row index.
	 */
	public void setBasicdetailedPanel() {
		//計算用の用意
		final int first_width = 30;
		// Column widths come from these constants: ID 30, name 170, type 60, default and current
		// 100 each, unit 50, note 350.
		final int third_width = 100;
		final int fourth_width = 100;
		final int five_width = 50;

		// Single column holding only the table.
		GridLayout layout = new GridLayout(1, false);
		basic_Detailed_setting_panel.setLayout(layout);

		// The table is hinted 500 pixels tall.
		GridData gd = new GridData(SWT.BEGINNING);
		gd.heightHint = 500;

		// Single selection with full-row highlight; the double-click handler reads the selection
		// index as the row.
		final Table table_detail = new Table(basic_Detailed_setting_panel, SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.SINGLE | SWT.BORDER);
		table_detail.setHeaderVisible(true);
		table_detail.setLinesVisible(true);

		//表の基本フォントサイズを設定
		table_detail.setFont(StyleSetting.getInstance().getLabelFontMedium());

		//setListenerをセットすることで、rowサイズを変更
		table_detail.addListener(SWT.MeasureItem, new Listener() {
			// Every row is measured 20 pixels high.
			@Override
			public void handleEvent(Event event) {
				event.height = 20;
			}
		});
		table_detail.setLayoutData(gd);

		// create the columns
		TableColumn col1 = new TableColumn(table_detail, SWT.LEFT);
		// Columns 0 to 6 are ID, name, type, default, current value, unit and note; the handlers
		// use indices 3, 4 and 5.
		col1.setText("ID");
		col1.setWidth(first_width);

		TableColumn col2 = new TableColumn(table_detail, SWT.LEFT);
		col2.setText("項目名");
		// The name column is 100 + 70 = 170 pixels wide.
		col2.setWidth(third_width+70);

		TableColumn col3 = new TableColumn(table_detail, SWT.LEFT);
		col3.setText("タイプ");
		// The type column is 100 - 40 = 60 pixels wide.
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
		// The note column is 100 + 250 = 350 pixels wide.
		col7.setWidth(fourth_width+250);

		//マスタースピード関連変数
		TableItem item = new TableItem(table_detail, SWT.LEFT);
		// Rows 0 to 2 hold MASTER_THREAD_INTERVAL defaults and current values in milliseconds.
		item.setText(new String[] {
			"1",
			"マスタースピード(遅い）",
			"整数型",
			String.valueOf(EditorSetting.MASTER_THREAD_INTERVAL_FIXED[0]),
			String.valueOf(EditorSetting.MASTER_THREAD_INTERVAL[0]),
			"msec",
			"なし"
		});
		// Row index 1, the normal master speed.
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
		// Rows 3 to 5 are frame counts, which the editor dialog treats as frame values.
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

		// Rows 6 and 7 are font names, edited as text rather than numbers.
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

		// Row index 8 shows the editor version, which the double-click handler does not let the
		// user change.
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

		// Row index 9 is the ON or OFF toggle, edited through a combo.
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

		// A single TableEditor is reused; any previous combo is disposed before a new edit starts.
		final TableEditor editor = new TableEditor(table_detail);
		editor.horizontalAlignment = SWT.LEFT;
		// The editor fills the cell's full width.
		editor.grabHorizontal = true;
		// Finds the clicked column, then opens the editor that fits that row and column.
		table_detail.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Clean up any previous editor control
				Control c = editor.getEditor();
				// Only one in-cell combo exists at a time.
				if (c != null) {
					c.dispose();
				}
				// The click point is used to find both the item and the column.
				Point point = new Point(e.x, e.y);
				// getItem returns null for a click below the last row; the column loop then
				// throws, and column stays -1, so nothing happens.
				final TableItem tableitem = table_detail.getItem(point);

				// Identify the selected column
				int column = -1;
				// Each column's bounds are tested against the click point; the last one that
				// contains it wins.
				try {
					for (int i = 0; i < table_detail.getColumnCount(); i++) {
						// An exception while reading bounds is caught below and leaves column at
						// -1.
						Rectangle rec = tableitem.getBounds(i);
						if (rec.contains(point)) {
							column = i;
						}
					}
				} catch (Exception exp) {
					// 列挙されていない部分をクリックするとEXCEPTIONとなるので、
					// 何もしない
				}
				// Copied into finals so the combo listeners can use them.
				final int col1 = column;
				// The row comes from the table selection, which a double-click has already set.
				final int row = table_detail.getSelectionIndex();


				//現在の値のカラムを選択
				if (col1 == 4) {
					// Row 8, the version, is read-only.
					if(row == 8){
						return;
					}else if(row == 9) {
						//コンボボックスによる設定
						final Combo comb = new Combo(table_detail, SWT.READ_ONLY);
						// The ON/OFF combo starts on ON whatever the current value is.
						comb.setItems (new String [] {"ON", "OFF"});
						comb.select(0);
						comb.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								// The pick is written to the cell and saved under row index 9,
								// then the combo closes itself.
								tableitem.setText(col1, comb.getText());
								//common_properties共通している場所に値を書き込み
								EditorSetting.saveCommonProperties(row, comb.getText());
								// The combo is disposed once its value is saved.
								comb.dispose();
								super.widgetSelected(e);
							}
						});
						// The combo is placed over the current-value cell.
						editor.setEditor(comb, tableitem, col1);
					}else{
						// Rows 6 and 7 take text and every other row takes numbers; rows 3 to 5
						// are also flagged as frame values.
						boolean isNum = true;
						// The font rows are treated as text input.
						if(row == 6 || row == 7)
							isNum = false;

						// isFrame is true only for the three frame-count rows.
						boolean isFrame = false;
						// Rows 3, 4 and 5 are the end-speed frame rows.
						if(row == 3 || row == 4 || row == 5)
							isFrame = true;

						// With col1 = 4, the dialog gets column 1, the item name, and column 4,
						// the current value.
						TxtInputDialog inputDialog = new TxtInputDialog(shell, tableitem.getText(col1-3), tableitem.getText(col1), isNum, isFrame);
						inputDialog.open();
					    // TxtInputDialog's result picks whether to write the typed value or the
					    // default.
					    int result = inputDialog.result;
					    // 1: 入力値を確定, 2: デフォルト値に戻す
					    if(result == 1) {
					    	// Result 1 writes the typed value to the cell and saves it under this
					    	// row's index.
					    	tableitem.setText(col1, inputDialog.value);
					    	// The value is stored under the row index.
					    	EditorSetting.saveCommonProperties(row, inputDialog.value);
					    }else if(result == 2) {

					    	// Result 2 copies column 3, the default, into column 4 and saves it;
					    	// any other result changes nothing.
					    	tableitem.setText(col1, tableitem.getText(col1-1));
					    	// The restored default is saved under the same row index.
					    	EditorSetting.saveCommonProperties(row, tableitem.getText(col1-1));

					    }
					}
				}else if(col1 == 5) {
					// In the unit column, only the two font rows get an otf or ttf combo.
					if(row == 6 || row == 7) {
						// The unit combo offers "otf" and "ttf".
						final Combo comb = new Combo(table_detail, SWT.READ_ONLY);
						comb.setItems (new String [] {"otf", "ttf"});
						comb.select(0);
						comb.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								// The unit choice is written to the table cell only; no
								// saveCommonProperties call is made for it.
								tableitem.setText(col1, comb.getText());
								comb.dispose();
								super.widgetSelected(e);
							}
						});
						// The combo is placed over the unit cell.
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
		// Enables the layer and textbox buttons from the current list state; the handlers call it
		// after every rebuild.
		int selected_index = setting_layer_list.getSelectionIndex();
		//レイヤーの削除ボタン設定
		if(selected_index >= 0){
			// Deleting a layer needs a selection.
			delete_layer_button.setEnabled(true);
		}else{
			delete_layer_button.setEnabled(false);
		}

		//レイヤーの一つ上下へ移動ボタン
		if(setting_layer_list.getItemCount() >= 2){
			// Up and down depend only on having two or more layers; their handlers reject a
			// missing selection or a move past either end.
			up_layer_button.setEnabled(true);
			down_layer_button.setEnabled(true);
		}else{
			up_layer_button.setEnabled(false);
			down_layer_button.setEnabled(false);
		}

		//テキストボックスの削除ボタン設定
		int selected_index2 = setting_textbox_list.getSelectionIndex();
		// Deleting a textbox needs a selection.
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
		// Save-as opens AddGameCodeDialog with the container and handler passed in.
		return new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// The dialog gets the display container and the current handler.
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
		// Opens AddResourceDialog on the shared project and resource list; the two string
		// arguments are not used.
		return new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog receives resource_list itself, so whatever it adds shows up after the
				// rebuild below.
				AddResourceDialog add_resource_dialog = new AddResourceDialog(composite1.getShell(), project, resource_list);
				// After the dialog closes, the list is rebuilt with a message, even if nothing was
				// added.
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
		// Opens ImageAnimationDialog to build an animation from existing resources, then rebuilds
		// the resource list.
		return new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog gets the same shared project and resource list.
				ImageAnimationDialog image_animation_dialog = new ImageAnimationDialog(composite1.getShell(), project, resource_list);
				// After the dialog closes, the list is rebuilt with a created message.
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
		// Asks for confirmation, runs gpHandler.output on a worker thread while showProcessDialog
		// polls it, then reports success, cancel or error.
		return new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Output goes ahead only after OK.
				MessageBox box = new MessageBox(shell1, SWT.OK | SWT.CANCEL | SWT.ICON_WARNING);
				box.setMessage("このプロジェクトを書き出しますか？");
				int ret = box.open();
				// The gpHandler field is then replaced by a new handler built from the current
				// project objects, and later saves use that new handler.
				if (ret == SWT.OK) {
					//クライアント用のソースコードを作成するスレッド起動
					gpHandler = new GameProjectHandler(project, setting, resource_list, header_list);
					// Reset so an earlier success cannot be reported for this run.
					out_put_result = false;
					// Kept in a field so showProcessDialog can interrupt it on cancel.
					out_put_thread = new Thread(){
						@Override
						public void run(){
							// The worker stores output's boolean result for the UI thread to read.
							out_put_result = gpHandler.output();
						}
					};
					// The thread starts before the progress dialog opens, which then polls the
					// handler until it reports being over.
					out_put_thread.start();
					// ProgressMonitorDialog.run with fork set returns only after its runnable
					// ends, so the result is read once the loop has seen the handler finish.
					showProcessDialog();

					// Success shows an information box.
					if(out_put_result){
						MessageBox box1 = new MessageBox(shell1, SWT.OK);
						box1.setText("インフォメーション");
						box1.setMessage("このプロジェクトを書き出しました。");
						box1.open();
					}else{
						MessageBox box1 = new MessageBox(shell1, SWT.OK);
						// A failed result counts as cancelled when the output thread still reports
						// its interrupt flag, which the cancel path sets; otherwise an error is
						// shown.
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
		// Creates an empty Header and lets AddHeaderCommandDialog fill it. Result 1 adds it to the
		// tree.
		return new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// The scenario panel's shell is the dialog parent.
				Shell shell = header_manager_panel.getShell();
				// The Header object is created here and filled in by the dialog.
				Header header = new Header();
				// The dialog also receives header_list.
				AddHeaderCommandDialog add_header_dlg = new AddHeaderCommandDialog(shell, project, header_list, header);
				add_header_dlg.open();
				// Only result 1 counts as a confirmed add.
				int r = add_header_dlg.result;
				if(r == 1){

					// The new header goes to the end of the tree and becomes current.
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
		// Adds a page to the current header through AddPageCommandDialog.
		return new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				Shell shell = header_manager_panel.getShell();

				// The page goes under the header shown in the scenario tab.
				Header header = (Header)header_edit_group.getData("HEADER");

				// With no header selected, nothing happens.
				if(header != null){
					// A new empty Page is filled by the dialog.
					Page page = new Page();
					// The dialog receives the project, header_list, the target header and the new
					// page.
					AddPageCommandDialog add_pager_dlg = new AddPageCommandDialog(shell, project, header_list, header, page);
					add_pager_dlg.open();
					int r = add_pager_dlg.result;
					// Result 1 appends the page under the header in the tree and makes it current.
					if(r == 1){
						setHeaderTree(header, page, "ADD");
					}
				}
			}
		};
	}

  /**
   * Deletes the current header unless it is the start scenario or another header's page has a
   * command that jumps to it.
   */
  private SelectionAdapter getSelectionAdapterForDeleteHeader(){
    // The header and shell go into fields so the worker thread and the result boxes share them.
    return new SelectionAdapter(){      
      public void widgetSelected(SelectionEvent e){
        // Shell used as the parent of the result boxes.
        shell1 = header_manager_panel.getShell();
        // Stored in a field so the worker thread can read it.
        header = (Header)header_edit_group.getData("HEADER");
        
        if(header != null){
          
          // Type "S" is the start scenario, which can never be deleted.
          if("S".equals(header.getType())){
          MessageBox box = new MessageBox(shell1, SWT.ICON_WARNING | SWT.OK);
          box.setMessage("スタートシナリオは削除できません。");
          int ret = box.open();
          // The warning has only an OK button, and OK ends the handler here.
          if(ret == SWT.OK){
            return;
          }
          }

          // The confirmation box uses the inherited shell field rather than shell1.
          MessageBox box = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
          box.setMessage("「" + header.getText() + "」を削除しますか？"); 
          // Only OK goes on to the check and delete.
          int ret = box.open();
          if(ret == SWT.OK){
            // The scan runs on a worker thread, and the progress bar shows until it sets is_over.
            Thread thread = new Thread(new Runnable(){                  
              public void run() {
                // Cleared before the scan so the progress bar started below keeps waiting.
                gpHandler.is_over = false;
                
                // Every header is scanned in list order; the first reference found stops the scan.
                for(int i = 0; i < header_list.size(); i++){
                  // The header being deleted is skipped, so jumps inside its own pages do not
                  // block it.
                  if(header_list.get(i).equals(header) == false){
                    
                    // Recorded so the warning can name where the reference was found.
                    tmp_header = header_list.get(i);
                    
                    ArrayList<Page> page_list = header_list.get(i).getPages();
                    for(int j = 0; j < page_list.size(); j++){
                      
                      // The page being scanned is recorded for the same warning.
                      tmp_page = page_list.get(j);
                      
                      // Commands are walked in page order, and null entries are skipped.
                      ArrayList<Command> command_list = page_list.get(j).getCommands();
                      for(int k = 0; k < command_list.size(); k++){   
                        if(command_list.get(k) != null){
                          
                          // Command types are compared without regard to case.
                          if(command_list.get(k).getType().equalsIgnoreCase("PAGE_MOVE")){
                            CommandPageMove command_page_move = (CommandPageMove)command_list.get(k);
                            // The parsed command exposes its target header_id.
                            PlayCommandPageMove c = command_page_move.parse();
                            // A page-move jump to this header blocks the delete with code 1.
                            if(c.header_id == header.getId()){
                              gpHandler.is_over = true;
                              box_type = 1;
                              return;
                            }
                          }
                          else if(command_list.get(k).getType().equalsIgnoreCase("IMAGE_BUTTON")){
                            CommandImageButton command_image_button = (CommandImageButton)command_list.get(k);
                            // Image buttons are parsed with a null argument, and their target
                            // header is checked the same way (code 2).
                            PlayCommandImageButton c = command_image_button.parse(null);
                            if(c.header_id == header.getId()){
                              gpHandler.is_over = true;
                              box_type = 2;
                              return;
                           }
                          }
                          else if(command_list.get(k).getType().equalsIgnoreCase("SELECT_MOVE")){  
                            CommandSelectMove command_select_move = (CommandSelectMove)command_list.get(k);
                            // Choice commands are parsed to get one header-to-page map per option.
                            PlayCommandSelectMove c = command_select_move.parse(displayContainer.getDisplay(), setting, 14);
                            for(Map<String, String> header_page : c.header_page_ids){
                              // An option whose map has the header id, as a string key, blocks the
                              // delete with code 3.
                              if(header_page.containsKey(String.valueOf(header.getId()))){
                                gpHandler.is_over = true;
                                box_type = 3;
                                return;
                              }
                            }
                          }
                        }
                      }  
                    }
                  }
                }
                
                // With no references found, the header is removed, is_over is set and code 4 tells
                // the UI thread to update the tree.
                header_list.remove(header);
                gpHandler.is_over = true;
                box_type = 4;
                // The field is cleared once the header is gone.
                header = null;
              }
            });
            
            // The worker starts first, then the progress bar is shown for it.
            thread.start();
            // The progress bar is built on the same handler whose is_over flag the worker sets.
            BaseProgressBar progress_bar = new BaseProgressBar("削除しています。。。", gpHandler);
            progress_bar.show();
            
            // box_type is read as soon as show() returns, to pick the message.
            if(box_type == 1){
              MessageBox box1 = new MessageBox(shell1, SWT.ICON_WARNING | SWT.OK);
              // The warning names the header and page where the blocking command was found.
              box1.setMessage("シナリオ(" + tmp_header.getText()+ ")のページ(" + tmp_page.getTitle() + ")には、\n" + "該当シナリオに移るのコマンドがありますので、削除できません。");
              int ret1 = box1.open();
              if(ret1 == SWT.OK){
                return;
              }
            }
            
            // Code 2 is a blocking image button.
            if(box_type == 2){
              MessageBox box1 = new MessageBox(shell1, SWT.ICON_WARNING | SWT.OK);
              box1.setMessage("シナリオ(" + tmp_header.getText()+ ")のページ(" + tmp_page.getTitle() + ")には、\n" + "該当シナリオに移るのポタンコマンドがありますので、削除できません。");
              int ret1 = box1.open();
              if(ret1 == SWT.OK){
                return;
              }
            }
            
            // Code 3 is a blocking choice command.
            if(box_type == 3){
              MessageBox box1 = new MessageBox(shell1, SWT.ICON_WARNING | SWT.OK);
              box1.setMessage("シナリオ(" + tmp_header.getText()+ ")のページ(" + tmp_page.getTitle() + ")には、\n" + "該当シナリオに移るの選択肢コマンドがありますので、削除できません。");
              int ret1 = box1.open();
              if(ret1 == SWT.OK){
                return;
              }
            }         
            
            // Code 4: the header was removed from header_list, so its selected tree item is
            // disposed and success is reported.
            if(box_type == 4){    
              // A DELETE call with null header and page disposes the selected tree item.
              setHeaderTree(null, null, "DELETE");  
              MessageBox box1 = new MessageBox(shell1, SWT.ICON_INFORMATION | SWT.OK);
              box1.setMessage("削除しました。");
              box1.open();              
            }
          }
        }
      }
    };
  }
  
  /**
   * Deletes the current page unless it is its header's last page or a command elsewhere jumps to
   * it.
   */
  private SelectionAdapter getSelectionAdapterForDeletePage(){
    return new SelectionAdapter(){      
      public void widgetSelected(SelectionEvent e){
        // Shell used as the parent of the result boxes.
        shell1 = header_manager_panel.getShell();
     
        // Both the header and the page must be selected.
        header = (Header)header_edit_group.getData("HEADER");
        page = (Page)header_edit_group.getData("PAGE");

        // Nothing happens unless a page is selected under a header.
        if(header != null && page != null){
          
          // Confirmation uses the inherited shell.
          MessageBox box = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
          box.setMessage("「" + page.getTitle() + "」を削除しますか？");        
          int ret = box.open();
          if(ret == SWT.OK){
            // Stored in the field so the worker can remove the page from it.
            page_list = header.getPages();
            // A header must keep at least one page, so its only page is refused.
            if(page_list != null && page_list.size() < 2){
              MessageBox box1 = new MessageBox(shell1, SWT.ICON_WARNING | SWT.OK);
              box1.setMessage("ページは最低１つ必要なため、削除できません。");
              int ret1 = box1.open();
              if(ret1 == SWT.OK){
                return;
              }
            }
            
            // The page must still be in its header's list before the scan starts.
            if(page_list != null && page_list.indexOf(page) >= 0){            
              // The scan runs on a worker thread while the progress bar shows.
              Thread thread = new Thread(new Runnable(){                  
                public void run() {
                  // Cleared so the progress bar waits for this scan.
                  gpHandler.is_over = false;
                
                  // Every header's pages are scanned, including the page's own header.
                  for(int i = 0; i < header_list.size(); i++){
                    tmp_header = header_list.get(i);
                    
                    // This local list hides the page_list field only inside the loop.
                    ArrayList<Page> page_list = header_list.get(i).getPages();
                    for(int j = 0; j < page_list.size(); j++){
                      // Only the page being deleted is skipped, so its sibling pages are checked
                      // too.
                      if(page_list.get(j).equals(page) == false){
                        
                        // The page holding a blocking reference is recorded for the warning.
                        tmp_page = page_list.get(j);
                        
                        ArrayList<Command> command_list = page_list.get(j).getCommands();
                        for(int k = 0; k < command_list.size(); k++){   
                          if(command_list.get(k) != null){
                          
                            if(command_list.get(k).getType().equalsIgnoreCase("PAGE_MOVE")){
                              CommandPageMove command_page_move = (CommandPageMove)command_list.get(k);
                              PlayCommandPageMove c = command_page_move.parse();
                              // A page move blocks only when both the header id and the page id
                              // match (code 5).
                              if(c.header_id == page.getHeaderId() && c.page_id == page.getId()){
                                gpHandler.is_over = true;
                                box_type = 5;
                                return;
                              }
                            }
                            else if(command_list.get(k).getType().equalsIgnoreCase("IMAGE_BUTTON")){
                              CommandImageButton command_image_button = (CommandImageButton)command_list.get(k);
                              // Image button targets are checked on header and page id alike (code
                              // 6).
                              PlayCommandImageButton c = command_image_button.parse(null);
                              if(c.header_id == page.getHeaderId() && c.page_id == page.getId()){
                                gpHandler.is_over = true;
                                box_type = 6;
                                return;
                              }
                            }
                            else if(command_list.get(k).getType().equalsIgnoreCase("SELECT_MOVE")){  
                              CommandSelectMove command_select_move = (CommandSelectMove)command_list.get(k);
                              // Choice options are parsed into header-to-page maps.
                              PlayCommandSelectMove c = command_select_move.parse(displayContainer.getDisplay(), setting, 14);
                                
                              // HashMap equality needs identical entries, so an option map
                              // {"3":"5"} blocks deleting page 5 of header 3, but a map holding
                              // other entries too does not (code 7).
                              Map<String, String> map = new HashMap<String, String>();
                              // The probe map holds one entry: header id to page id, both as
                              // strings.
                              map.put(String.valueOf(page.getHeaderId()), String.valueOf(page.getId()));
                              // contains compares the option maps by Map.equals.
                              if(c.header_page_ids.contains(map)){
                                gpHandler.is_over = true;
                                box_type = 7;
                                return;
                              }
                            }
                          }
                        }
                      }
                    }
                  }
              
                  // Outside the loop, page_list is the field set above, so the page is removed
                  // from its own header's list.
                  page_list.remove(page);
                  // The page field is cleared and code 8 is set once removal is done.
                  page = null;
                  gpHandler.is_over = true;
                  box_type = 8;
                }
              });
            
              // The worker starts, then the progress bar waits on the handler.
              thread.start();
              // The same handler's is_over flag ends the progress bar.
              BaseProgressBar progress_bar = new BaseProgressBar("削除しています。。。", gpHandler);
              progress_bar.show();
            
              // box_type picks the message once show() returns.
              if(box_type == 5){
                MessageBox box1 = new MessageBox(shell1, SWT.ICON_WARNING | SWT.OK);
                box1.setMessage("シナリオ(" + tmp_header.getText()+ ")のページ(" + tmp_page.getTitle() + ")には、\n" + "該当ページに移るのコマンドがありますので、削除できません。");
                int ret1 = box1.open();
                if(ret1 == SWT.OK){
                  return;
                }
              }
            
              if(box_type == 6){
                MessageBox box1 = new MessageBox(shell1, SWT.ICON_WARNING | SWT.OK);
                box1.setMessage("シナリオ(" + tmp_header.getText()+ ")のページ(" + tmp_page.getTitle() + ")には、\n" + "該当ページに移るのポタンコマンドがありますので、削除できません。");
                int ret1 = box1.open();
                if(ret1 == SWT.OK){
                  return;
                }
              }
            
              if(box_type == 7){
                MessageBox box1 = new MessageBox(shell1, SWT.ICON_WARNING | SWT.OK);
                box1.setMessage("シナリオ(" + tmp_header.getText()+ ")のページ(" + tmp_page.getTitle() + ")には、\n" + "該当ページに移るの選択肢コマンドがありますので、削除できません。");
                int ret1 = box1.open();
                if(ret1 == SWT.OK){
                  return;
                }
              }
            
              // Code 8: the page is gone from the model, so its selected tree item is disposed and
              // success is reported.
              if(box_type == 8){    
                setHeaderTree(null, null, "DELETE");  
                MessageBox box1 = new MessageBox(shell1, SWT.ICON_INFORMATION | SWT.OK);
                box1.setMessage("削除しました。");
                box1.open();              
              }             
            }    
          }
        }
      }
    };
  }

	/**
	 * Builds one focus listener shared by the settings text fields. It tells them apart by
	 * identity against the field references, so it must be built after those fields exist or it
	 * will not match them.
	 */
	private FocusListener getTextFoucusListener(){
		return new FocusListener() {
			// On focus, shows a hint, clears the not-set placeholder from image fields, and
			// unlocks fields that are editable only while focused.
			public void focusGained(FocusEvent event) {
				// Every field given this listener is a Text.
				Text t = (Text)event.widget;
				// A hint that the game code cannot be changed.
				if (t.equals(game_code)) {
					basic_setting_message_label.setText("ゲームコード、変更できません。");
				}
				// Image fields are filled only through the help panel's resource list, which this
				// hint says.
				if (t.equals(font_cover) || t.equals(icon) || t.equals(start_button) || t.equals(loading) || t.equals(imageMore)) {
					basic_setting_message_label.setText("素材一覧から選択してください。");
				}
				// The not-set placeholder is cleared so the field shows empty while focused;
				// focusLost puts it back if it stays empty.
				if (t.equals(font_cover) && font_cover.getText().equals("設定されていません")) {
					font_cover.setText("");
				}
				if (t.equals(icon) && icon.getText().equals("設定されていません")) {
					icon.setText("");
				}
				if (t.equals(start_button) && start_button.getText().equals("設定されていません")) {
					start_button.setText("");
				}
				if (t.equals(loading) && loading.getText().equals("設定されていません")) {
					loading.setText("");
				}
				if (t.equals(imageMore) && imageMore.getText().equals("設定されていません")) {
					imageMore.setText("");
				}
				// Title and description become editable only while focused, and focusLost locks
				// them again.
				if (t.equals(game_title)) {
					game_title.setEditable(true);
				}
				if (t.equals(comment)) {
					comment.setEditable(true);
				}
				// The patch text is editable only when the have radio is selected.
				if (t.equals(patch_comment)) {
					patch_comment.setEditable(patch_have.getSelection());
				}
				// game_code_speed and game_frame are compared too; with no Text assigned to them,
				// these branches never match.
				if (t.equals(game_code_speed)) {
					game_code_speed.setEditable(true);
				}
				if (t.equals(game_frame)) {
					game_frame.setEditable(true);
				}
			}
			// On blur, clears the hint, restores placeholders in empty image fields and locks the
			// focus-only fields.
			public void focusLost(FocusEvent e) {
				// Clears the status line on every blur, including any save message shown before.
				basic_setting_message_label.setText("");
				Text t = (Text)e.widget;
				// An empty image field gets the not-set placeholder text back; its data, the file
				// name, is not touched.
				if (t.equals(font_cover) && font_cover.getText().equals("")) {
					font_cover.setText("設定されていません");
				}
				if (t.equals(icon) && icon.getText().equals("")) {
					icon.setText("設定されていません");
				}
				if (t.equals(start_button) && start_button.getText().equals("")) {
					start_button.setText("設定されていません");
				}
				if (t.equals(loading) && loading.getText().equals("")) {
					loading.setText("設定されていません");
				}
				if (t.equals(imageMore) && imageMore.getText().equals("")) {
					imageMore.setText("設定されていません");
				}
				// The title is locked again on blur.
				if (t.equals(game_title)) {
					game_title.setEditable(false);
				}
				if (t.equals(comment)) {
					comment.setEditable(false);
				}
				if (t.equals(patch_comment)) {
					patch_comment.setEditable(false);
				}
				if (t.equals(game_code_speed)) {
					game_code_speed.setEditable(false);
				}
				if (t.equals(game_frame)) {
					game_frame.setEditable(false);
				}
			}
		};
	}
	/**
	 * 基本設定の整合性チェック
	 * @return 問題がなければtrue
	 */
	private boolean checkBasicSetting(){
		// Validates the custom size fields and, only if they pass, copies every widget value into
		// setting. It does not write the file; callers do that.
		boolean result = true;
		//サイズの整合性チェック
		if (result && is_custom.getSelection()) {
			//画面解像度（横幅）チェック
			if (custom_width.getText() == null || custom_width.getText().equals("")) {
				// An empty width is rejected first, and focus moves to that field.
				basic_setting_message_label.setText("横幅を入力してください。");
				custom_width.setFocus();
				result = false;
			}
			// Later checks run only while result is still true, so only the first problem is
			// reported.
			if (result) {
				// Digits only: "320" passes and "32a" fails; the empty case was handled above.
				if (!custom_width.getText().matches("^[\\d]*$")) {
					basic_setting_message_label.setText("横幅に半角数字を入力してください。");
					custom_width.setFocus();
					result = false;
				}
			}
			//画面解像度（縦幅）空欄チェック
			if (result && (custom_height.getText() == null || custom_height.getText().equals(""))) {
				basic_setting_message_label.setText("縦幅を入力してください。");
				custom_height.setFocus();
				result = false;
			}
			// Height goes through the same non-empty and digits checks.
			if (result) {
				// The same digits-only rule applies to the height.
				if (!custom_height.getText().matches("^[\\d]*$")) {
					basic_setting_message_label.setText("縦幅に半角数字を入力してください。");
					custom_height.setFocus();
					result = false;
				}
			}
		}

		//問題がなければゲーム設定情報を更新
		if (result) {
			//ゲーム設定情報を更新
			setting.setTitle(game_title.getText());//ゲームの名前
			// With no size selected, the font size keeps its old value; otherwise the combo index
			// picks the same FONT_SIZE_LIST entry.
			if (font_size.getSelectionIndex() >= 0)
				setting.setFontSize(EditorSetting.FONT_SIZE_LIST.get(font_size.getSelectionIndex()));//フォントサイズ
			setting.setComment(comment.getText());//説明
			// Image fields save their widget data, the file name, not the title shown.
			setting.setFrontCover((String)font_cover.getData());//表紙画像
			setting.setIcon((String)icon.getData());//アイコン画像
			setting.setStartButton((String)start_button.getData());//開始ボタン画像
			//パッチの必要有無の情報を更新
			if (patch_have.getSelection()) {
				// Patch 1 keeps the typed patch text.
				setting.setPatch(1);
				setting.setPatchComment(patch_comment.getText());
			} else {
				// Patch 0 also clears the patch text.
				setting.setPatch(0);
				setting.setPatchComment("");
			}
			setting.setLoading((String)loading.getData());
			setting.setImageMore((String)imageMore.getData());
			//速度
			if (speed_slow.getSelection()) {
				// Slow speed stores SPEED[0].
				setting.setSpeed(EditorSetting.SPEED[0]);
			} else if (speed_quick.getSelection()) {
				setting.setSpeed(EditorSetting.SPEED[2]);
			} else {
				setting.setSpeed(EditorSetting.SPEED[1]);
			}
			//カーソル
			if (cursor_slow.getSelection()) {
				// Cursor speed stores the MASTER_THREAD_INTERVAL entry for the chosen radio.
				setting.setCursor(EditorSetting.MASTER_THREAD_INTERVAL[0]);
			} else if (cursor_default.getSelection()) {
				setting.setCursor(EditorSetting.MASTER_THREAD_INTERVAL[1]);
			} else if (cursor_quick.getSelection()) {
				setting.setCursor(EditorSetting.MASTER_THREAD_INTERVAL[2]);
			} else {
				// No cursor radio selected, which includes no-blink, stores 0.
				setting.setCursor(0);
			}
			//機種判定
			if (tmp_display_mode1.getSelection()) {
				// The model is "android" only when that radio is selected, and "iOS" otherwise.
				setting.setModel("android");
			} else {
				setting.setModel("iOS");
			}
			//画面サイズ
			if (is_custom_default1.getSelection()) {
				// Preset n stores isCustom "n" and row n-1 of DEFAULT_SIZE, so preset 3 writes "3"
				// with DEFAULT_SIZE[2][0] and [2][1].
				setting.setIsCustom("1");
				setting.setCustomWidth(EditorSetting.DEFAULT_SIZE[0][0]+"");
				setting.setCustomHeight(EditorSetting.DEFAULT_SIZE[0][1]+"");
			} else if (is_custom_default2.getSelection()) {
				setting.setIsCustom("2");
				setting.setCustomWidth(EditorSetting.DEFAULT_SIZE[1][0]+"");
				setting.setCustomHeight(EditorSetting.DEFAULT_SIZE[1][1]+"");
			} else if (is_custom_default3.getSelection()) {
				setting.setIsCustom("3");
				setting.setCustomWidth(EditorSetting.DEFAULT_SIZE[2][0]+"");
				setting.setCustomHeight(EditorSetting.DEFAULT_SIZE[2][1]+"");
			} else if (is_custom_default4.getSelection()) {
				setting.setIsCustom("4");
				setting.setCustomWidth(EditorSetting.DEFAULT_SIZE[3][0]+"");
				setting.setCustomHeight(EditorSetting.DEFAULT_SIZE[3][1]+"");
			} else if (is_custom_default5.getSelection()) {
				setting.setIsCustom("5");
				setting.setCustomWidth(EditorSetting.DEFAULT_SIZE[4][0]+"");
				setting.setCustomHeight(EditorSetting.DEFAULT_SIZE[4][1]+"");
			} else if (is_custom_default6.getSelection()) {
				setting.setIsCustom("6");
				setting.setCustomWidth(EditorSetting.DEFAULT_SIZE[5][0]+"");
				setting.setCustomHeight(EditorSetting.DEFAULT_SIZE[5][1]+"");
			} else {
				// Custom stores "0" and the typed width and height, which passed the digit checks
				// above.
				setting.setIsCustom("0");
				setting.setCustomWidth(custom_width.getText());
				setting.setCustomHeight(custom_height.getText());
			}
		}
		// The result is logged before it is returned.
		ErrorLog.write("checkBasicSetting...result..."+result);
		return result;
	}

	/**
	 * Shows a cancelable progress dialog that follows gpHandler's task number until the handler
	 * reports it is over; cancel interrupts the output thread and cancels the handler.
	 */
	private void showProcessDialog() {
		try {
			// The dialog's parent is the currently active shell.
			ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
			// The runnable runs forked, so the polling below does not block the UI thread.
			IRunnableWithProgress runnalble = new IRunnableWithProgress(){

				// Polls the handler until it is over, advancing the bar on each task change.
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				// A 70-unit bar advanced 10 units per task change, so seven task changes fill it.
				monitor.beginTask("書き出しています...", 70);
				// The task number from getNowTask is used as a one-based index into task_title.
				int now_task = 1;
				// Starts at 0, so the first task reported always counts as a change.
				int old_task = 0 ;
				// The loop ends when the handler reports it is over.
				while (gpHandler != null && !gpHandler.isOver()) {
					// Reads the handler's current task number.
					now_task = gpHandler.getNowTask();
					// The bar advances only when the task number changes.
					if (old_task != now_task) {
						ErrorLog.write("now_task==="+now_task);
						// Each task change adds 10 of the 70 units.
						monitor.worked(10);
						old_task = now_task;
					}
					// The subtask text is the title of the task last counted.
					monitor.subTask(gpHandler.task_title[old_task-1]);
					//ユーザがキャンセルしたら書き出しスレッドを止める
					if (monitor.isCanceled()) {
						// On cancel, the output thread is interrupted and the handler is cancelled
						// one second later, which ends the polling loop.
						try {
							ErrorLog.write("out_put canceled.");
							// Interrupt the output thread first and wait one second before
							// cancelling the handler; the polling loop ends once the handler is
							// over. gpHandler is kept, since saving goes on using it.
							out_put_thread.interrupt();
							// One second passes between the interrupt and cancelling the handler.
							Thread.sleep(1000);
							// Cancelling the handler ends the loop once it reports being over.
							gpHandler.cancel();
						} catch (Exception e) {
							System.out.println(e.getMessage());
						}
					}
				}
				// The monitor is closed after the loop ends.
				monitor.done();
				}
			};
			// fork is true and cancelable is true, so the call returns only after the polling
			// runnable ends.
			progressDialog.run(true, true, runnalble);
		} catch (Exception e) {System.out.println(e.getMessage());}
	}

	/**
	 * 行動ポップアップ
	 *
	 * @param parent 親
	 * @param command_type 行動種別
	 * @param page ページデータ
	 * @param command 行動データ
	 * @param command_index 行動インデックス(番号)
	 */
	private void commandAction(Shell parent, String command_type, Page page, Command command, int command_index) {
		// Opens the dialog for one command type, to edit a command or add one when command is
		// null, and refreshes the command list when the dialog reports result 1.
		Shell shell = parent;
		// Stays 0 for a type no branch matches, so unknown types change nothing.
		int result = 0;
		// Types are matched by exact string, one branch per dialog.
		if ("COMMENT".equals(command_type)) {
			// コメント
			CommentCommandDialog command_dlg = new CommentCommandDialog(shell, project, header_list, page, command, command_index);
			// The dialog opens and its result is read after it closes.
			command_dlg.open();
			// Each dialog's result is kept for the refresh check at the end.
			result = command_dlg.result;
		}
		else if ("MESSAGE".equals(command_type)) {
			// メッセージ
			MessageCommandDialog command_dlg = new MessageCommandDialog(shell, project, header_list, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("URL".equals(command_type)) {
			// URL表示
			GameResource selected_resource = null;
			// Resource-based commands get the id of the resource selected in the help panel, or an
			// empty string when none is selected.
			String resource_id = "";
			// Relies on the help list rows having the same order as resource_list.
			if (help_list_resouce.getSelectionIndex() >= 0) {
				selected_resource = resource_list.get(help_list_resouce.getSelectionIndex());
				resource_id = selected_resource.getId() + "";
			}
			// The URL dialog also gets the resource list and the selected resource id.
			URLCommandDialog command_dlg = new URLCommandDialog(shell, project, resource_list, resource_id, header_list, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("IMAGE".equals(command_type)) {
			// 画像
			GameResource selected_resource = null;
			String resource_id = "";
			if (help_list_resouce.getSelectionIndex() >= 0) {
				selected_resource = resource_list.get(help_list_resouce.getSelectionIndex());
				resource_id = selected_resource.getId() + "";
			}
			// Image commands get the same preselected resource id.
			ImageCommandDialog command_dlg = new ImageCommandDialog(shell, project, header_list, resource_list, resource_id, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("ANIME".equals(command_type)) {
			// アニメーション
			GameResource selected_resource = null;
			String resource_id = "";
			if (help_list_resouce.getSelectionIndex() >= 0) {
				selected_resource = resource_list.get(help_list_resouce.getSelectionIndex());
				resource_id = selected_resource.getId() + "";
			}
			AnimeAnimationCommandDialog command_dlg = new AnimeAnimationCommandDialog(shell, project, header_list, resource_list, resource_id, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("TOP".equals(command_type)) {
			// 先頭へ
			TopCommandDialog command_dlg = new TopCommandDialog(shell, project, header_list, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("PAGE_MOVE".equals(command_type)) {
			// ページ移動
			PageMoveCommandDialog command_dlg = new PageMoveCommandDialog(shell, project, header_list, page, command, command_index);
			// Page moves need only the project, headers and the page.
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("SELECT_MOVE".equals(command_type)) {
			// 選択移動
			SelectMoveCommandDialog command_dlg = new SelectMoveCommandDialog(shell, project, header_list, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("IMAGE_BUTTON".equals(command_type)) {
			// 画像ボタン
			GameResource selected_resource = null;
			String resource_id = "";
			if (help_list_resouce.getSelectionIndex() >= 0) {
				selected_resource = resource_list.get(help_list_resouce.getSelectionIndex());
				resource_id = selected_resource.getId() + "";
			}
			ImageButtonCommandDialog command_dlg = new ImageButtonCommandDialog(shell, project, header_list, resource_list, resource_id, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("SAVE_BUTTON".equals(command_type)) {
			// セーブボタン
			GameResource selected_resource = null;
			String resource_id = "";
			if (help_list_resouce.getSelectionIndex() >= 0) {
				selected_resource = resource_list.get(help_list_resouce.getSelectionIndex());
				resource_id = selected_resource.getId() + "";
			}
			// Save and load buttons do not receive header_list.
			SaveButtonCommandDialog command_dlg = new SaveButtonCommandDialog(shell, project, resource_list, resource_id, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("LOAD_BUTTON".equals(command_type)) {
			// ロードボタン
			GameResource selected_resource = null;
			String resource_id = "";
			if (help_list_resouce.getSelectionIndex() >= 0) {
				selected_resource = resource_list.get(help_list_resouce.getSelectionIndex());
				resource_id = selected_resource.getId() + "";
			}
			LoadButtonCommandDialog command_dlg = new LoadButtonCommandDialog(shell, project, resource_list, resource_id, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("IMAGE_ANIMATION".equals(command_type)) {
			// 画像アニメーション
			ImageAnimationCommandDialog command_dlg = new ImageAnimationCommandDialog(shell, project, header_list, resource_list, setting, page, command, command_index);
			// Image animations get the resource list but no preselected resource id.
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("WAIT".equals(command_type)) {
			// ウェイト
			GameResource selected_resource = null;
			String resource_id = "";
			if (help_list_resouce.getSelectionIndex() >= 0) {
				selected_resource = resource_list.get(help_list_resouce.getSelectionIndex());
				resource_id = selected_resource.getId() + "";
			}
			WaitCommandDialog command_dlg = new WaitCommandDialog(shell, project, header_list, resource_list, resource_id, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("MUSIC".equals(command_type)) {
			// BGM 再生
			GameResource selected_resource = null;
			String resource_id = "";
			if (help_list_resouce.getSelectionIndex() >= 0) {
				selected_resource = resource_list.get(help_list_resouce.getSelectionIndex());
				resource_id = selected_resource.getId() + "";
			}
			MusicCommandDialog command_dlg = new MusicCommandDialog(shell, project, header_list, resource_list, resource_id, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("TOUCH_MUSIC".equals(command_type)) {
			// タッチ BGM 再生
			GameResource selected_resource = null;
			String resource_id = "";
			if (help_list_resouce.getSelectionIndex() >= 0) {
				selected_resource = resource_list.get(help_list_resouce.getSelectionIndex());
				resource_id = selected_resource.getId() + "";
			}
			TouchMusicCommandDialog command_dlg = new TouchMusicCommandDialog(shell, project, header_list, resource_list, resource_id, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("MOVIE".equals(command_type)) {
			// ムービー再生
			GameResource selected_resource = null;
			String resource_id = "";
			if (help_list_resouce.getSelectionIndex() >= 0) {
				selected_resource = resource_list.get(help_list_resouce.getSelectionIndex());
				resource_id = selected_resource.getId() + "";
			}
			MovieCommandDialog command_dlg = new MovieCommandDialog(shell, project, header_list, resource_list, resource_id, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("AUDIO".equals(command_type)) {
			// 音声再生
			GameResource selected_resource = null;
			String resource_id = "";
			if (help_list_resouce.getSelectionIndex() >= 0) {
				selected_resource = resource_list.get(help_list_resouce.getSelectionIndex());
				resource_id = selected_resource.getId() + "";
			}
			AudioCommandDialog command_dlg = new AudioCommandDialog(shell, project, header_list, resource_list, resource_id, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("STOP_MUSIC".equals(command_type)) {
			// BGM 停止
			StopMusicCommandDialog command_dlg = new StopMusicCommandDialog(shell, project, header_list, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("CLEAR_LAYER".equals(command_type)) {
			// レイヤークリア
			ClearLayerCommandDialog command_dlg = new ClearLayerCommandDialog(shell, project, header_list, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("CLEAR_ALL".equals(command_type)) {
			// 全クリア
			ClearAllCommandDialog command_dlg = new ClearAllCommandDialog(shell, project, header_list, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("EDIT_TXT_PARAM".equals(command_type)) {
			// テキスト変数設定コマンド
			EditTxtParamCommandDialog command_dlg = new EditTxtParamCommandDialog(shell, project, header_list, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("EDIT_NUM_PARAM".equals(command_type)) {
			// 数値変数設定コマンド
			EditNumParamCommandDialog command_dlg = new EditNumParamCommandDialog(shell, project, header_list, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("USE_PARAM".equals(command_type)) {
			// 変数展開コマンド
			UseParamCommandDialog command_dlg = new UseParamCommandDialog(shell, project, header_list, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("EDIT_GLOBAL_NUM_PARAM".equals(command_type)) {
			// 数値変数(グローバル)設定コマンド
			EditGlobalNumParamCommandDialog command_dlg = new EditGlobalNumParamCommandDialog(shell, project, header_list, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("EDIT_GLOBAL_TXT_PARAM".equals(command_type)) {
			// テキスト変数(グローバル)設定コマンド
			EditGlobalTxtParamCommandDialog command_dlg = new EditGlobalTxtParamCommandDialog(shell, project, header_list, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("USE_GLOBAL_PARAM".equals(command_type)) {
			// 変数(グローバル)展開コマンド
			UseGlobalParamCommandDialog command_dlg = new UseGlobalParamCommandDialog(shell, project, header_list, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("INPUT_TXT_PARAM".equals(command_type)) {
			// 文字入力コマンド
			InputTxtParamCommandDialog command_dlg = new InputTxtParamCommandDialog(shell, project, header_list, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}

		// The result is logged before the refresh check.
		ErrorLog.write("commandAction...result = " + result);
		// ダイアログの結果が 1 の場合のみヘッダ情報を再設定
		if (result == 1) setHeaderInput(null, page, false, command_index);
	}

	/**
	 * Builds the command list popup with cut, copy, paste, delete and move up and down. It shares
	 * its buffers with keyPressListener.
	 */
	private void setCommandListPopMenu(Shell shell) 
	{
		// The popup is attached to page_command_list at the end of this method.
		Menu menu = new Menu(shell, SWT.POP_UP);		
		// Cut only records the selection; the commands are removed from their page at paste time.
		MenuItem commandsItemCut = new MenuItem(menu, SWT.PUSH);
		commandsItemCut.setText("切り取り\tCtrl+X");
		commandsItemCut.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// Earlier cut state is cleared first.
				cut_command_list.clear();
				// The recorded indices are reset until the new selection is read.
				cut_command_counts_list = null;
				
				//選択位置の文章に対して切り取り
				Page page = (Page)header_edit_group.getData("PAGE");
				// Selected row indices, ascending, used later to remove the commands from the
				// source page.
				cut_command_counts_list = page_command_list.getSelectionIndices();
				
				//有効性調査
				if(page == null || cut_command_counts_list.length <= 0)
						return;
				// The page's own command list.
				ArrayList<Command> commands =  page.getCommands();
				// The cut is ignored when the page has fewer commands than selected rows.
				if(commands == null || commands.size() < cut_command_counts_list.length)
					return;
								
				// Each selected index picks its command from the page.
				for(int i = 0; i < cut_command_counts_list.length; i++)
				{
					int k = cut_command_counts_list[i];
					// References, not clones, are stored, so a paste moves the same command
					// objects.
					cut_command_list.add(commands.get(k));					
				}
				// cut_command_page is a clone of the page; paste removes the recorded rows from
				// this clone's command list.
				cut_command_page = (Page)page.clone();
			}
		});		
		
		// Copy clones the selected commands so later edits to the originals do not change the
		// copies.
		MenuItem commandsItemCopy = new MenuItem(menu, SWT.PUSH);
		commandsItemCopy.setText("コピー\tCtrl+C");
		commandsItemCopy.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				//選択位置の文章に対してコピー
				Page page = (Page)header_edit_group.getData("PAGE");
				// The recorded indices are replaced, which a pending cut also depends on.
				cut_command_counts_list = page_command_list.getSelectionIndices();
			
				// Both buffers are cleared so the next paste takes the copy path.
				copy_command_list.clear();
				cut_command_list.clear();
				
				//有効性調査
				if(page == null || cut_command_counts_list.length <= 0)
						return;
				// The page's own command list.
				ArrayList<Command> commands =  page.getCommands();
				if(commands == null || commands.size() < cut_command_counts_list.length)
					return;
			
				//コピーにいれる
				for(int i = 0; i < cut_command_counts_list.length; i++)
				{
					// Each selected row index picks a command to clone.
					int k = cut_command_counts_list[i];
					// Each selected command is cloned; copy_command ends up holding the last
					// clone.
					copy_command = (Command)commands.get(k).clone();
					copy_command_list.add(copy_command);
				}
		
			}
		});
		
		// Paste inserts the cut commands, or failing that the copied ones, right after the
		// selected row.
		MenuItem commandsItemPaste = new MenuItem(menu, SWT.PUSH);
		commandsItemPaste.setText("貼り付け\tCtrl+V");
		commandsItemPaste.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// The selected row, or -1, is the anchor for insertion.
				int command_index= page_command_list.getSelectionIndex();				
				// The target page is the current page.
				Page page = (Page)header_edit_group.getData("PAGE");
				
				// No current page means nothing to paste into.
				if(page == null)
					return;
				
				//コマンドリストの生成
				ArrayList<Command> new_commands = new ArrayList<Command>();
				
				//1.切り取りからペースト	
				if( cut_command_page != null &&
					cut_command_list != null &&
					cut_command_list.size() > 0)
				{
					// The cut path runs when a page clone and cut commands are both held.
					ErrorLog.write("貼り付け...From...Cut");
				
					//移動元のコマンド削除
					ArrayList<Command> tmp_commands = cut_command_page.getCommands();
				
					// The cut commands are queued for insertion in their original order.
					for (int i = 0; i < cut_command_list.size(); i++) 
					{
						new_commands.add(cut_command_list.get(i));
					}	
				
					// The title of the page the commands were cut from is logged.
					ErrorLog.write("貼り付け...From...Cut...Page==" + cut_command_page.getTitle());
					
					// Rows are removed from the source list from the highest index down, so lower
					// indices stay valid.
					if(tmp_commands != null && tmp_commands.size() > 0)
					{
						//移動元から切り取ったコマンドを削除
						for (int i = 0; i < cut_command_counts_list.length; i++) 
							tmp_commands.remove(cut_command_counts_list[cut_command_counts_list.length - 1 - i]);
							
						//同じページならば、挿入位置を調整
						if(page.getHeaderId() == cut_command_page.getHeaderId() && page.getId() == cut_command_page.getId())
						{
							// On the same page, the anchor shifts for the removed rows: cutting
							// rows 2-3 and pasting at row 5 gives 5 - 2 = 3; an anchor inside 2-3
							// becomes 1.
							int cut_commands_start = cut_command_counts_list[0];
							// The last cut row marks the end of the cut range.
							int cut_commands_end = cut_command_counts_list[cut_command_counts_list.length - 1];
							// Anchors above the cut range need no adjustment.
							if(command_index >= cut_commands_start)
							{
								// An anchor inside the cut range moves to just above it.
								if(command_index >= cut_commands_start && command_index <= cut_commands_end)
									command_index = cut_commands_start - 1;
								else
									command_index -= cut_command_list.size();
							}
						}
					}
					
					// Cut state is cleared, so a cut pastes only once.
					cut_command_page = null;	
					// The cut list is emptied as well.
					cut_command_list.clear();
					// The copy buffer is emptied too, so the moved commands are not pasted again
					// from it.
					copy_command_list.clear();		
				}	
				else if( copy_command_list !=null && copy_command_list.size() > 0 )
				{				
					// Copy buffers are kept after pasting, so the same copied commands can be
					// pasted again.
					ErrorLog.write("貼り付け...From...Copy");
					
					// Copied commands are queued in order.
					for (int i = 0; i < copy_command_list.size(); i++) 
						new_commands.add(copy_command_list.get(i));
				}
				
				//現在選択部分の後ろに、1つまたは複数の命令を挿入
				ArrayList<Command> commands =  page.getCommands();	
				
				// Commands go into consecutive slots after the anchor: an anchor of 4 with two
				// commands fills rows 5 and 6.
				int command_index_now = command_index;
				// Commands are inserted one at a time.
				for (int i = 0; i < new_commands.size();i++) 
				{
					// Null entries are skipped.
					Command new_command = new_commands.get(i);
					// Skipped when the command is null or the page has no command list.
					if(new_command != null && commands != null)
					{
						// Every pasted command is given the target page's id.
						new_command.setPageId(page.getId());
					
						// Each command takes the next slot after the previous one.
						command_index_now ++;
						// An anchor of -1 or an empty page appends to the end instead.
						if(command_index >= 0 && commands.size() > 0)
						{
							// An anchor inside the list inserts at the next slot.
							if(command_index < commands.size()) {				
								commands.add(command_index_now, new_command);
							}
							else {
								// An anchor past the end appends instead.
								commands.add(new_command);
							}
						}
						else {
							// With no selection, or an empty page, the command is appended.
							commands.add(new_command);
						}
						// The list is refreshed after each insert, with the last inserted row
						// selected.
						setHeaderInput(null, page, false, command_index_now);
					}
				}	
				// The temporary list is dropped.
				new_commands = null;
			}
		});
		
		// Deletes the selected commands from the current page without confirmation.
		MenuItem commandsItemDelete = new MenuItem(menu, SWT.PUSH);
		commandsItemDelete.setText("削除\tCtrl+Delete");
		commandsItemDelete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				//消すリストの生成
				cut_command_counts_list = page_command_list.getSelectionIndices();
				
				//選択位置のページを取得
				Page page = (Page)header_edit_group.getData("PAGE");
					
				// No page, no delete.
				if(page == null)
					return;
				
				// No selection, no delete.
				if(cut_command_counts_list.length <= 0)
					return;
				
				//消去するコマンドリストのアクセス
				ArrayList<Command> commands =  page.getCommands();	
				// A page without a command list is left alone.
				if(commands == null)
					return;
				
				//消去数確認
				if(commands.size() < cut_command_counts_list.length)
					return;
				
				//消去する
				for (int i = 0; i < cut_command_counts_list.length; i++) 
				{
					// Removes from the last selected index down, so earlier indices stay valid.
					commands.remove(cut_command_counts_list[cut_command_counts_list.length - 1 - i]);
					
					// The list is refreshed with the first deleted row's index, which selects the
					// row that slid into its place, if any.
					setHeaderInput(null, page, false, cut_command_counts_list[0]);
				}
				
			}				
		});
		// Moves the selected block one row up by cutting it and pasting it after the row two above
		// the first selected row.
		commands_item_up = new MenuItem(menu, SWT.PUSH);
		commands_item_up.setText("↑上に移動する\t");
		// Uses the same cut-and-insert logic as paste.
		commands_item_up.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// Earlier cut state is cleared.
				cut_command_list.clear();
				// The recorded indices are reset before the new selection is read.
				cut_command_counts_list = null;
				
				//選択位置の文章に対して切り取り
				Page page = (Page)header_edit_group.getData("PAGE");
				// Selected row indices, in ascending order.
				cut_command_counts_list = page_command_list.getSelectionIndices();
				// Selecting rows 3-4 gives an anchor of 1; the block is removed, then inserted at
				// 2 and 3, which moves it up by one row.
				int command_index = page_command_list.getSelectionIndices()[0] - 2;
				
				//有効性調査
				if(page != null && cut_command_counts_list.length > 0)
				{
					// The page's own command list.
					ArrayList<Command> commands =  page.getCommands();
					// The selected commands are collected only when the page has at least that
					// many.
					if(commands != null && commands.size() >= cut_command_counts_list.length)
					{
						// Each selected index picks its command.
						for(int i = 0; i < cut_command_counts_list.length; i++)
						{
							int k = cut_command_counts_list[i];
							cut_command_list.add(commands.get(k));					
						}
						// A page clone holds the source commands for removal, as in cut.
						cut_command_page = (Page)page.clone();	
					}
				}
				
				//コマンドリストの生成
				ArrayList<Command> new_commands = new ArrayList<Command>();
				
				//1.切り取りからペースト	
				if( cut_command_page != null &&
					cut_command_list != null &&
					cut_command_list.size() > 0)
				{					
					//移動元のコマンド削除
					ArrayList<Command> tmp_commands = cut_command_page.getCommands();
				
					// The moved commands are queued in order.
					for (int i = 0; i < cut_command_list.size(); i++) 
					{
						new_commands.add(cut_command_list.get(i));
					}	
					
					// Removal below deletes at the first selected index once per selected row,
					// which takes out a contiguous block.
					if(tmp_commands != null && tmp_commands.size() > 0)
					{
						//移動元から切り取ったコマンドを削除
						for (int i = 0; i < cut_command_counts_list.length; i++) 
							tmp_commands.remove(cut_command_counts_list[0]);
							
						//同じページならば、挿入位置を調整
						if(page.getHeaderId() == cut_command_page.getHeaderId() && page.getId() == cut_command_page.getId())
						{
							// The first selected row marks the start of the moved range.
							int cut_commands_start = cut_command_counts_list[0];
							// The last selected row marks the end of the moved range.
							int cut_commands_end = cut_command_counts_list[cut_command_counts_list.length - 1];
							// The up anchor is always below the first selected row, so no
							// adjustment applies here.
							if(command_index >= cut_commands_start)
							{
								// An anchor inside the moved range would move to just above it.
								if(command_index >= cut_commands_start && command_index <= cut_commands_end)
									command_index = cut_commands_start - 1;
								else
									command_index -= cut_command_list.size();
							}
						}
					}
					
					// Cut state is cleared after the move.
					cut_command_page = null;
					// The cut list is emptied.
					cut_command_list.clear();
					// The copy buffer is emptied as well.
					copy_command_list.clear();		
				}				
				
				//現在選択部分の後ろに、1つまたは複数の命令を挿入
				ArrayList<Command> commands =  page.getCommands();	
				
				// Slots start at anchor + 1.
				int command_index_now = command_index;
				// Counts the commands already placed at the front when the anchor is below 0.
				int command_index_shift = 0;
				// Commands are inserted one at a time.
				for (int i = 0; i < new_commands.size(); i++)
				{				
					Command new_command = new_commands.get(i);
					if(new_command != null && commands != null)
					{
						new_command.setPageId(page.getId());
					
						// Each command takes the next slot.
						command_index_now ++;
						// Inserts right after the anchor when the anchor is 0 or more.
						if(command_index >= 0 && commands.size() > 0)
						{
							// An anchor inside the list inserts at the next slot.
							if(command_index < commands.size()) {				
								commands.add(command_index_now, new_command);
							}
							else {
								commands.add(new_command);
							}
						}
						else {
						  	// When row 1 is the first selected, the anchor is -1, and commands go
						  	// through Util.addToFrist with a counter of 0, 1, and so on.
						  	Util.addToFrist(commands, new_command, command_index_shift);
						  	// The counter grows by one for each command placed at the front.
						  	command_index_shift++; //頭が変わらないように追加
						}
						// Refreshing with -1 leaves no row selected after a move.
						setHeaderInput(null, page, false, -1);
					}
				}	
			}
		});
		
		
		// Moves the selected block one row down: the anchor is the row after the last selected
		// one.
		commands_item_down = new MenuItem(menu, SWT.PUSH);
		commands_item_down.setText("↓下に移動する");
		// Uses the same cut-and-insert logic as paste.
		commands_item_down.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// Earlier cut state is cleared.
				cut_command_list.clear();
				cut_command_counts_list = null;
				
				//選択位置の文章に対して切り取り
				Page page = (Page)header_edit_group.getData("PAGE");
				// Selected row indices, in ascending order.
				cut_command_counts_list = page_command_list.getSelectionIndices();
				// Rows 2-3 of six give an anchor of 4; after the two rows are removed, it becomes
				// 4 - 2 = 2, and the block goes into rows 3 and 4.
				int command_index = page_command_list.getSelectionIndices()[page_command_list.getSelectionCount() - 1] + 1;
				
				//有効性調査
				if(page != null && cut_command_counts_list.length > 0)
				{
					// The page's own command list.
					ArrayList<Command> commands =  page.getCommands();
					if(commands != null && commands.size() >= cut_command_counts_list.length)
					{
						for(int i = 0; i < cut_command_counts_list.length; i++)
						{
							int k = cut_command_counts_list[i];
							cut_command_list.add(commands.get(k));					
						}
						// A page clone holds the source commands for removal.
						cut_command_page = (Page)page.clone();	
					}
				}
				
				//コマンドリストの生成
				ArrayList<Command> new_commands = new ArrayList<Command>();
				
				//1.切り取りからペースト	
				if( cut_command_page != null &&
					cut_command_list != null &&
					cut_command_list.size() > 0)
				{					
					//移動元のコマンド削除
					ArrayList<Command> tmp_commands = cut_command_page.getCommands();
				
					// The moved commands are queued in order.
					for (int i = 0; i < cut_command_list.size(); i++) 
					{
						new_commands.add(cut_command_list.get(i));
					}	
					
					// Removes the contiguous block at the first selected index, then shifts the
					// anchor back by the block size when it lies after the block.
					if(tmp_commands != null && tmp_commands.size() > 0)
					{
						//移動元から切り取ったコマンドを削除
						for (int i = 0; i < cut_command_counts_list.length; i++) 
							tmp_commands.remove(cut_command_counts_list[0]);
							
						//同じページならば、挿入位置を調整
						if(page.getHeaderId() == cut_command_page.getHeaderId() && page.getId() == cut_command_page.getId())
						{
							// The first selected row marks the start of the moved range.
							int cut_commands_start = cut_command_counts_list[0];
							int cut_commands_end = cut_command_counts_list[cut_command_counts_list.length - 1];
							// Down anchors always lie past the block, so they take the subtract
							// branch.
							if(command_index >= cut_commands_start)
							{
								// An anchor inside the block would move to just above it.
								if(command_index >= cut_commands_start && command_index <= cut_commands_end)
									command_index = cut_commands_start - 1;
								else
									command_index -= cut_command_list.size();
							}
						}
					}
					
					// Cut state is cleared after the move.
					cut_command_page = null;
					cut_command_list.clear();
					copy_command_list.clear();		
				}				
				
				//現在選択部分の後ろに、1つまたは複数の命令を挿入
				ArrayList<Command> commands =  page.getCommands();	
				
				// Slots start at anchor + 1.
				int command_index_now = command_index;
				int command_index_shift = 0;
				// Commands are inserted one at a time.
				for (int i = 0; i < new_commands.size(); i++)
				{				
					Command new_command = new_commands.get(i);
					if(new_command != null && commands != null)
					{
						new_command.setPageId(page.getId());
					
						command_index_now ++;
						// Same insert rule as the up move.
						if(command_index >= 0 && commands.size() > 0)
						{
							if(command_index < commands.size()) {				
								commands.add(command_index_now, new_command);
							}
							else {
								commands.add(new_command);
							}
						}
						else {
						  	// The prepend path mirrors the up move.
						  	Util.addToFrist(commands, new_command, command_index_shift);
						  	command_index_shift++; //頭が変わらないように追加
						}
						// The list is refreshed with no row selected.
						setHeaderInput(null, page, false, -1);
					}
				}
			}
		});
			
		// Each time the popup opens, its state is checked against the current selection.
		menu.addMenuListener(new MenuListener(){
			@Override
			public void menuShown(MenuEvent arg0) 
			{
				// With no selection, the popup is hidden straight away.
				if(page_command_list.getSelectionCount() <= 0) 
					menu.setVisible(false);
				else {
					// Selected indices, in ascending order.
					int selection_index[] = page_command_list.getSelectionIndices();
					// Up is disabled when the block starts at row 0.
					if(selection_index[0] <= 0)
						commands_item_up.setEnabled(false);
					else
						commands_item_up.setEnabled(true);
					// Down is disabled when the block ends on the last row.
					if(selection_index[selection_index.length - 1] >= page_command_list.getItemCount() - 1)
						commands_item_down.setEnabled(false);
					else
						commands_item_down.setEnabled(true);
				}
			}

			@Override
			public void menuHidden(MenuEvent arg0) 
			{
			}
		});
		
		
		// The popup opens on right-click over the command list.
		page_command_list.setMenu(menu);

	}

    /**
     * Returns the play button handler: MP3 and MP4 through the MPEG-4 player, WAV through a Clip,
     * and multi-frame animations by swapping now_image. Each toggles between PLAY and STOP using
     * the button's data.
     */
    private SelectionAdapter getSelectionAdapterForPlayMedia(final Composite displayContainer){
        // A single adapter handles every media type.
        SelectionAdapter sa = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Logs the current media value before picking a player.
                ErrorLog.write("getSelectionAdapterForPlayMedia...now_media=" + now_media_file);

                //MP4,MP3ファイルを再生する。
                if (now_media_file != null && (now_media_file.endsWith(".mp3") || now_media_file.endsWith(".mp4"))) {
                    // The player is created lazily and reused for every later play.
                    if (player_2 == null) {
                        // PlayerFactory creates the MPEG-4 player on first use.
                        player_2 = PlayerFactory.createMPEG4Player();
                    }

                    // The renderer component is added to the black panel on every press.
                    resource_display_mp4_panel.add(BorderLayout.CENTER,player_2.getRendererComponent());

                    // The button's data decides whether to stop or start.
                    final String action_name = (String) resource_play_button.getData();
                    // Errors from the player are caught and ignored.
                    try {
                        // STOP ends playback and puts the button back to PLAY.
                        if ("STOP".equals(action_name)) {
                            //再生終了
                            player_2.stopUrl();
                            // The button label goes back to play.
                            resource_play_button.setText("再生");
                            resource_play_button.setData("PLAY");
                        } else if ("PLAY".equals(action_name)) {
                            //再生開始
                            ErrorLog.write("Here!!!!!!!!!!!");
                            // PLAY opens the file and starts it, then sets up a thread that
                            // watches the player's state.
                            player_2.open(now_media_file);
                            // setPlayerEndAction is called with 1 before start.
                            player_2.setPlayerEndAction(1);
                            // Playback starts here.
                            player_2.start();

                            // The watcher spins while getState() returns 2; for state 3 or 1 it
                            // stops the player and resets the button on the UI thread.
                            new Thread() {
                                public void run() {
                                    // Busy loop while the state stays at 2.
                                    while (player_2.getState() == 2) {
                                    }

                                    // Logs the state the loop exited with.
                                    ErrorLog.write("2|" + player_2.getState());
                                    // Only states 3 and 1 lead to the reset.
                                    if (player_2.getState() == 3 ||
                                            player_2.getState() == 1) {

                                        // Stops the player before the button is reset.
                                        player_2.stopUrl();
                                        // The button reset is posted to the UI thread.
                                        resource_play_button.getDisplay().asyncExec(new Runnable() {
                                            public void run() {
                                                resource_play_button.setText("再生");
                                                resource_play_button.setData("PLAY");
                                            }
                                        });

                                        // Calls the static Thread.interrupted before the watcher
                                        // ends.
                                        interrupted();
                                    }
                                }
                            }.start();


                            // Set straight away on the UI thread, so the next press takes the STOP
                            // branch.
                            resource_play_button.setText("停止");
                            resource_play_button.setData("STOP");
                        }
                    } catch (Exception e1) {

                    }
                }

                //WAVファイルを再生する。
                if (now_media_file != null && now_media_file.endsWith(".wav")) {
                    // The action is read on the UI thread before the worker starts.
                    final String action_name = (String) resource_play_button.getData();
                    // WAV work runs on its own thread so the sleep below does not freeze the UI.
                    new Thread() {
                        public void run() {
                            // Errors from the audio system are printed and otherwise ignored.
                            try {
                                // The Clip is obtained once and reused for later plays.
                                if (player_wav == null) {
                                    player_wav = AudioSystem.getClip();
                                }
                                // STOP stops and closes the clip, then resets the button through
                                // asyncExec.
                                if ("STOP".equals(action_name)) {
                                    //再生終了
                                    player_wav.stop();
                                    // Closing releases the clip so the next play can open it
                                    // again.
                                    player_wav.close();
                                    // The button reset is posted to the UI thread.
                                    resource_play_button.getDisplay().asyncExec(new Runnable() {
                                        public void run() {
                                            resource_play_button.setText("再生");
                                            resource_play_button.setData("PLAY");
                                        }
                                    });
                                } else if ("PLAY".equals(action_name)) {
                                    //再生開始
                                    AudioInputStream in = null;
                                    in = AudioSystem.getAudioInputStream(new File(now_media_file));
                                    // The audio stream is closed once the clip has opened it.
                                    try {
                                        // The Clip loads its data from the stream here.
                                        player_wav.open(in);
                                    } finally {
                                        // Closed in finally, even if open fails.
                                        in.close();
                                    }
                                    // Playback starts after the clip is loaded.
                                    player_wav.start();

                                    // The button switches to STOP on the UI thread.
                                    resource_play_button.getDisplay().asyncExec(new Runnable() {
                                        public void run() {
                                            resource_play_button.setText("停止");
                                            resource_play_button.setData("STOP");
                                        }
                                    });

                                    // Prints the clip's length in microseconds.
                                    System.out.println("getMicrosecondLength==" + player_wav.getMicrosecondLength());
                                    //再生時間はマイクロ秒なのでミリ秒に換算する
                                    Thread.sleep(player_wav.getMicrosecondLength() / 1000);
                                    // A 2,500,000 microsecond clip wakes this thread 2500 ms
                                    // later, then resets the button and closes the clip.
                                    resource_play_button.getDisplay().asyncExec(new Runnable() {
                                        public void run() {
                                            resource_play_button.setText("再生");
                                            resource_play_button.setData("PLAY");
                                        }
                                    });

                                    // The clip is closed after the sleep ends.
                                    player_wav.close();
                                }
                            } catch (Exception e) {
                                // Only the message is printed.
                                System.out.println(e.getMessage());
                            }
                        }
                    }.start();
                }


                //JPG/JPEG/PNG/GIFファイルを表示する。
                if (now_media_file != null && now_media_file.split(",").length > 1) {
                    // The animation path runs when the media value has more than one
                    // comma-separated frame name.
                    final String action_name = (String) resource_play_button.getData();
                    // Frames change on a worker thread, and the redraws are posted to the UI
                    // thread.
                    new Thread() {
                        public void run() {
                            try {
                                // STOP sets animeIndex negative, which also ends a loop running in
                                // an earlier thread.
                                if ("STOP".equals(action_name)) {
                                    // A negative index stops any running loop.
                                    animeIndex = -100;
                                    resource_play_button.getDisplay().asyncExec(new Runnable() {
                                        public void run() {
                                            resource_editor_button.setEnabled(true);
                                            resource_play_button.setText("再生");
                                            resource_play_button.setData("PLAY");
                                        }
                                    });
                                } else if ("PLAY".equals(action_name)) {
                                    // PLAY starts at frame 0 and disables edit while playing.
                                    animeIndex = 0;
                                    resource_play_button.getDisplay().asyncExec(new Runnable() {
                                        public void run() {
                                            resource_editor_button.setEnabled(false);
                                            resource_play_button.setText("停止");
                                            resource_play_button.setData("STOP");
                                        }
                                    });
                                }

                                // Becomes false after the last frame of a play-once animation, so
                                // the next pass shows frame 0 and exits.
                                boolean play_anim_falge = true;
                                //アニメ再生
                                while (animeIndex >= 0) {
                                    // The old frame is kept so the UI thread can dispose it after
                                    // the new one is in place.
                                    final Image old_image = now_image;
                                    // Loads the frame named at animeIndex from the resource
                                    // folder.
                                    now_image = new Image(resource_panel.getDisplay(), project.getResourceFolder() + EditorSetting.FILE_SEPERATEOR + now_media_file.split(",")[animeIndex]);
                                    // Disposal and repaint are posted to the UI thread.
                                    media_container.getDisplay().asyncExec(new Runnable() {
                                        public void run() {
                                            // The previous frame is disposed on the UI thread.
                                            if (old_image != null) old_image.dispose();
                                            media_container.redraw();
                                        }
                                    });
                                    // Play-once ends here, after frame 0 has been shown again, and
                                    // resets the buttons.
                                    if (play_anim_falge == false) {
                                        //一回再生の場合のループ抜け処理
                                        resource_play_button.getDisplay().asyncExec(new Runnable() {
                                            public void run() {
                                                resource_editor_button.setEnabled(true);
                                                resource_play_button.setText("再生");
                                                resource_play_button.setData("PLAY");
                                            }
                                        });
                                        break;
                                    }

                                    // Moves on to the next frame.
                                    animeIndex++;

                                    // Play type 2 wraps back to frame 0 and keeps looping; type 1
                                    // wraps once and then stops. With three frames and type 1, the
                                    // frames shown are 0, 1, 2, then 0, and it stops.
                                    if (animeIndex >= now_media_file.split(",").length && now_play_type == 2) {
                                        //繰り返し再生
                                        animeIndex = 0;
                                    } else if (animeIndex >= now_media_file.split(",").length && now_play_type == 1) {
                                        //再生終了
                                        animeIndex = 0;

                                        // Marks the next pass as the last.
                                        play_anim_falge = false;
                                    }

                                    // Each frame stays for 300 ms.
                                    Thread.sleep(300);
                                }

                                // Pauses 50 ms after the loop ends.
                                Thread.sleep(50);
                            } catch (Exception e) {
                                // Failures, such as a frame that cannot be loaded, are shown in a
                                // warning box on the UI thread.
                                final String msg = e.getMessage();
                                // The warning box is opened through asyncExec.
                                resource_play_button.getDisplay().asyncExec(new Runnable() {
                                    public void run() {
                                        MessageBox m = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK);
                                        m.setMessage(msg);
                                        m.open();
                                    }
                                });
                            }
                        }
                    }.start();

                }

            }
        };
        // Returns the adapter for the play button.
        return sa;
    }


	
	//コマンドのコピー・カット・貼り付け・削除のキー操作
	KeyListener keyPressListener = new KeyListener(){
		// Acts once per key press: the first handled shortcut clears key_can_Pressed, and
		// keyReleased sets it again.
		public void keyPressed(KeyEvent e) {
			// Ignored until the previous press is released.
			if (key_can_Pressed){
				// Every shortcut acts on the current page.
				Page page = (Page)header_edit_group.getData("PAGE");
				// stateMask must equal SWT.CTRL exactly, so Ctrl+Shift+C does nothing; the key is
				// compared with lowercase 'c'.
				if (e.stateMask==SWT.CTRL&&e.keyCode=='c' && key_can_Pressed){
					//CTRL+Cキーコピー
					ErrorLog.write("CTRL C is pressed");
					// Copies clones of the selected commands, as the menu does.
					cut_command_counts_list = page_command_list.getSelectionIndices();
					// Both buffers are cleared so the next paste takes the copy path.
					copy_command_list.clear();
					cut_command_list.clear();
					if (page != null){
						ArrayList<Command> commands = page.getCommands();
						if (commands != null && commands.size()>=cut_command_counts_list.length){
							for (int i=0;i<cut_command_counts_list.length;++i){
								int j = cut_command_counts_list[i];
								copy_command = commands.get(j);
								copy_command = (Command)copy_command.clone();
								copy_command_list.add(copy_command);
							}
						}
					}
					// Locks further shortcuts until the key is released.
					key_can_Pressed = false;
				}else if (e.stateMask==SWT.CTRL&&e.keyCode=='v' && key_can_Pressed){
					//CTRL+V貼り付け
					ErrorLog.write("CTRL V is pressed");
					// Ctrl+V pastes with the same cut-then-copy order as the menu.
					if (page != null){

						//マウスクリックされた位置
						int command_index = page_command_list.getSelectionIndex();
						// Collects the commands to insert.
						ArrayList<Command> new_commands = new ArrayList<Command>();

						//カットの場合
						if (cut_command_page != null && 
								cut_command_list != null && cut_command_list.size()>0){

							// The cut path runs when a page clone and cut commands are both held.
							ErrorLog.write("貼り付け...From...Cut");

							//カットの場合、元のコマンドをクリアする。
							ArrayList<Command> tmp_commands = cut_command_page.getCommands();

							//カットされたコマンドを貼り付け対象に追加する
							for (int i=0;i<cut_command_list.size();++i){
								// The cut commands are queued in order.
								new_commands.add(cut_command_list.get(i));
							}

							//カットした場合のみ、以前のページのコマンドをクリアする。
							ErrorLog.write("貼り付け...From...Cut...Page=="+cut_command_page.getTitle());
							// Removal here deletes at the first recorded index once per row, which
							// removes a contiguous block.
							if (tmp_commands != null && tmp_commands.size()>0){
								// Removes once per recorded row.
								for (int j=0;j<cut_command_counts_list.length;++j){
									// Each removal uses the first recorded index.
									tmp_commands.remove(cut_command_counts_list[0]);
								}
								//以前クリックした位置は以後フロントにずらす。
								if (page.getHeaderId() == cut_command_page.getHeaderId() && page.getId() == cut_command_page.getId()){
									// The first cut row marks the start of the range.
									int cut_commands_start = cut_command_counts_list[0];
									int cut_commands_end = cut_command_counts_list[cut_command_counts_list.length-1];
									// Same anchor shift as the menu paste when the target is the
									// cut source page.
									if (command_index >= cut_commands_start){
										// An anchor inside the cut range moves to just above it.
										if (command_index >= cut_commands_start && command_index <= cut_commands_end){
											command_index = cut_commands_start - 1;
										}else{
											command_index = command_index - cut_command_list.size();
										}
									}
								}
							}
							
							// Cut state is cleared so the cut pastes once.
							cut_command_page = null;
							cut_command_list.clear();

							// The copy buffer is emptied as well.
							copy_command_list.clear();
						}else{
							//コピーの場合
							if (copy_command_list != null && copy_command_list.size()>0 
									&& key_can_Pressed){

								// The copy path queues the copied commands, and they are kept for
								// repeated pastes.
								ErrorLog.write("貼り付け...From...Copy");

								for (int i=0;i<copy_command_list.size();++i){
									new_commands.add(copy_command_list.get(i));
								}
							}
						}
						//コマンドを配置する。
						ArrayList<Command> commands = page.getCommands();

						// Slots start right after the anchor.
						int command_index_now = command_index;
						// Commands are inserted one at a time.
						for (int i=0;i<new_commands.size();++i){

							Command new_command = new_commands.get(i);
							if (new_command != null && commands != null){

								// Each pasted command takes the target page's id.
								new_command.setPageId(page.getId());

								// Each command takes the next slot.
								command_index_now++;
								// With no selection, commands are appended.
								if (command_index >= 0){
									// An empty page also appends.
									if (commands.size()>0){
										// Unlike the menu paste, an anchor on or past the last row
										// appends: with four commands and row 3 selected, the
										// command goes to the end.
										if (command_index >=commands.size()-1){
											// Appended at the end.
											commands.add(new_command);
										}else{
											// Otherwise inserted right after the anchor.
											commands.add(command_index_now, new_command);
										}
									}else{
										commands.add(new_command);
									}
								}else{
									commands.add(new_command);
								}

								// The list is refreshed with the last inserted row selected.
								setHeaderInput(null,page,false,command_index_now);
							}
						}

						new_commands = null;
					}
					// Locks further shortcuts until release.
					key_can_Pressed = false;

				}else if (e.stateMask==SWT.CTRL&&e.keyCode=='x' && key_can_Pressed){
					//CTRL+Xキーカット
					ErrorLog.write("CTRL X is pressed");
					// Ctrl+X records the selection and references the commands, which are removed
					// when pasted.
					cut_command_counts_list = page_command_list.getSelectionIndices();
					// Needs a page and a selection.
					if (page != null && cut_command_counts_list.length>0){
						ArrayList<Command> commands = page.getCommands();
						// Earlier cut state is cleared first.
						cut_command_list.clear();
						// The old page clone is dropped before a new one is made.
						cut_command_page = null;
						if (commands != null && commands.size()>=cut_command_counts_list.length){
							for (int i=0;i<cut_command_counts_list.length;++i){
								int j = cut_command_counts_list[i];
								cut_command_list.add(commands.get(j));
							}
							// A page clone holds the source commands for removal at paste time.
							cut_command_page = (Page)page.clone();
						}
					}
					// Locks further shortcuts until release.
					key_can_Pressed = false;
				}else if (e.stateMask==SWT.CTRL&&e.keyCode==SWT.DEL && key_can_Pressed){
					//CTRL+DELキー削除キー
					ErrorLog.write("CTRL Delete is pressed");
					// Ctrl+Delete removes the selected rows without confirmation.
					cut_command_counts_list = page_command_list.getSelectionIndices();
					if (page != null && cut_command_counts_list.length>0){
						ArrayList<Command> commands = page.getCommands();
						if (commands != null && commands.size()>=cut_command_counts_list.length){
							// Only when the page holds at least as many commands as rows selected.
							for (int i=0;i<cut_command_counts_list.length;++i){
								// Deletes at the first selected index once per row, which removes
								// a contiguous block.
								commands.remove(cut_command_counts_list[0]);
								// The list is refreshed after each removal, keeping the first
								// index selected if it still exists.
								setHeaderInput(null,page,false,cut_command_counts_list[0]);
							}
						}
					}
					// Locks further shortcuts until release.
					key_can_Pressed = false;
				}else{
					// Other keys are only logged.
					ErrorLog.write("Pressed:"+e.keyCode);
				}
			}
		}

		// Every key release re-enables the shortcuts.
		public void keyReleased(KeyEvent e) {
			// Allows the next press to act.
			key_can_Pressed = true;
		}
		
	};	
}
