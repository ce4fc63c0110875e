/*
 * Loads two property sets when the class is first used: an OS-independent one from
 * settings_common.properties read as UTF-8, and an OS-specific one whose file is chosen from the
 * os.name system property. The static constants are parsed from these sets in declaration order,
 * so propertiesCommon and propertiesOs must stay declared above every field that reads them. A key
 * that is missing yields the default passed to getProperty, or null where none is given; a value
 * that is not an integer makes Integer.parseInt throw during class initialization. The non-final
 * fields are the ones saveCommonProperties reassigns after it writes an edited value back to the
 * common file and reloads it.
 */
package jp.cynoro.editor.editor;

import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Properties;

import jp.cynoro.editor.model.ErrorLog;

/**
 * 環境情報を取得、保持するクラスです.<br>
 * ＜OSに依存しない設定情報＞<br>
 * 　以下のファイルの値を保持します.<br>
 * 　　　/src/settings_common.properties<br>
 * ＜OSに依存する設定情報＞<br>
 * OS(Windows,Mac,Linux,Other)に応じたファイルの値を保持します.<br>
 * 　　　/src/settings_linux.properties<br>
 * 　　　/src/settings_mac.properties<br>
 * 　　　/src/settings_windows.properties<br>
 * 　　　/src/settings_other.properties<br>
 */
public class EditorSetting  {
	/** プロパティファイルから読み込んだ環境設定情報です (OSに依存しない) */
	public static Properties propertiesCommon = initCommonProperties();
	/** プロパティファイルから読み込んだ環境設定情報です (OSに依存する) */
	public final static Properties propertiesOs = initOsProperties();

	/** エディタのバージョンです */
	public final static String EDITOR_VERSION = propertiesCommon.getProperty("EDITOR_VERSION");
	/** エディタで扱うファイルの拡張子です */
	public final static String PROJECT_EXTENSION = propertiesCommon.getProperty("PROJECT_EXTENSION");
	/** アプリケーションの名称です */
	public final static String APPLICATION_NAME = propertiesCommon.getProperty("APPLICATION_NAME");
	/** アプリケーションのバージョンです */
	public final static String APPLICATION_VERSION = propertiesCommon.getProperty("APPLICATION_VERSION");
	/** APPLICATION_SAVE_SHOW の設定値です */
	public static String APPLICATION_SAVE_SHOW = propertiesCommon.getProperty("APPLICATION_SAVE_SHOW");
	
	/** スクリーンの幅です */
	public final static int SCREEN_WIDTH = Integer.parseInt(propertiesOs.getProperty("SCREEN_WIDTH", "1024"));
	/** スクリーンの高さです */
	public final static int SCREEN_HEIGHT = Integer.parseInt(propertiesOs.getProperty("SCREEN_HEIGHT", "768"));
	/** デフォルトの画面サイズ {幅, 高さ} の一覧です */
	public final static int[][] DEFAULT_SIZE = {{320, 480}, {480, 320}, {480, 720}, {720, 480}, {600, 960}, {960, 600}};


	/** ゲーム画面の表示幅です */
	public final static int GAME_SCREEN_WIDTH = Integer.parseInt(propertiesOs.getProperty("GAME_SCREEN_WIDTH", "320"));
	/** ゲーム画面の表示高さです */
	public final static int GAME_SCREEN_HEIGHT = Integer.parseInt(propertiesOs.getProperty("GAME_SCREEN_HEIGHT", "480"));
	/** メイン画面のボタン横幅です */
	public final static int MAIN_BUTTON_WIDTH = Integer.parseInt(propertiesOs.getProperty("MAIN_BUTTON_WIDTH", "150"));
	/** プロジェクト一覧ダイアログの高さです */
	public final static int PROJECT_LIST_HEIGHT = Integer.parseInt(propertiesOs.getProperty("PROJECT_LIST_HEIGHT", "400"));
	/** プロジェクト一覧ダイアログの横幅です */
	public final static int PROJECT_LIST_WIDTH = Integer.parseInt(propertiesOs.getProperty("PROJECT_LIST_WIDTH", "500"));
	/** ヘルプの横幅です */
	public final static int HELP_WIDTH = Integer.parseInt(propertiesOs.getProperty("HELP_WIDTH", "200"));

	/** ゲーム速度のインデックス {遅い, 普通, 速い} です */
	public final static int[] SPEED = {0, 1, 2};

	// マスタースレッドの動作間隔(ms) {遅い, 普通, 速い}
	public static int[] MASTER_THREAD_INTERVAL = {
		Integer.parseInt(propertiesCommon.getProperty("MASTER_THREAD_INTERVAL_SLOW", "200")),
		Integer.parseInt(propertiesCommon.getProperty("MASTER_THREAD_INTERVAL_NORMAL", "100")),
		Integer.parseInt(propertiesCommon.getProperty("MASTER_THREAD_INTERVAL_FAST", "50"))
	};
	// マスタースレッドの動作間隔(ms) {遅い, 普通, 速い}
	public final static int[] MASTER_THREAD_INTERVAL_FIXED = {
		Integer.parseInt(propertiesCommon.getProperty("MASTER_THREAD_INTERVAL_SLOW_FIXED", "200")),
		Integer.parseInt(propertiesCommon.getProperty("MASTER_THREAD_INTERVAL_NORMAL_FIXED", "100")),
		Integer.parseInt(propertiesCommon.getProperty("MASTER_THREAD_INTERVAL_FAST_FIXED", "50"))
	};
	// メッセージを表示後、何フレーム後にクリックを受け入れるか
	public final static int MESSAGE_END_FRAME_FIXED = Integer.parseInt(propertiesCommon.getProperty("MESSAGE_END_FRAME_FIXED", "2"));
	// メッセージを表示後、何フレーム後にクリックを受け入れるか
	public static int MESSAGE_END_FRAME = Integer.parseInt(propertiesCommon.getProperty("MESSAGE_END_FRAME", "2"));
	// コマンドを実行、何フレーム後にクリックを受け入れるか
	public final static int COMMAND_END_FRAME_FIXED = Integer.parseInt(propertiesCommon.getProperty("COMMAND_END_FRAME_FIXED", "2"));
	// コマンドを実行、何フレーム後にクリックを受け入れるか
	public static int COMMAND_END_FRAME = Integer.parseInt(propertiesCommon.getProperty("COMMAND_END_FRAME", "2"));
	// ページ遷移後、何フレーム後にクリックを受け入れるか
	public final static int PAGE_END_FRAME_FIXED = Integer.parseInt(propertiesCommon.getProperty("PAGE_END_FRAME_FIXED", "5"));
	// ページ遷移後、何フレーム後にクリックを受け入れるか
	public static int PAGE_END_FRAME = Integer.parseInt(propertiesCommon.getProperty("PAGE_END_FRAME", "5"));

	/** 親メッセンジャーから読み取ったメッセージをポインタの位置まで一文字ずつ表示します */
	public final static int CHAR_SEPERATE = 0;
	/** 親メッセンジャーから読み取ったメッセージを行単位で一気に表示します */
	public final static int ROW_SEPERATE = 1;

	/** ボタンの横幅 */
	public final static int BUTTON_WIDTH = Integer.parseInt(propertiesOs.getProperty("BUTTON_WIDTH", "80"));
	/** ボタンの高さ */
	public final static int BUTTON_HEIGHT = Integer.parseInt(propertiesOs.getProperty("BUTTON_HEIGHT", "30"));
	/** アイコンボタンの横幅 */
	public final static int ICON_BUTTON_WIDTH = Integer.parseInt(propertiesOs.getProperty("ICON_BUTTON_WIDTH", "30"));
	/** アイコンボタンの高さ */
	public final static int ICON_BUTTON_HEIGHT = Integer.parseInt(propertiesOs.getProperty("ICON_BUTTON_HEIGHT", "30"));
	/** ラベルの高さ */
	public final static int LABEL_HEIGHT = Integer.parseInt(propertiesOs.getProperty("LABEL_HEIGHT", "15"));
	/** テキストの縦幅 */
	public final static int TEXT_HEIGHT = Integer.parseInt(propertiesOs.getProperty("TEXT_HEIGHT", "15"));
	/** セレクトボックスの高さ */
	public final static int SELECT_HEIGHT = Integer.parseInt(propertiesOs.getProperty("SELECT_HEIGHT", "10"));
	/** Blankの高さ */
	public final static int BLANK_HEIGHT = Integer.parseInt(propertiesOs.getProperty("BLANK_HEIGHT", "10"));
	/** 1桁のテキストの横幅 */
	public final static int TEXT_WIDTH1 = Integer.parseInt(propertiesOs.getProperty("TEXT_WIDTH1", "30"));
	/** フォントサイズのリスト */
	public final static ArrayList<String> FONT_SIZE_LIST = getFontSizeList(propertiesOs.getProperty("FONT_SIZE_LIST", "14"));
	/** ラベルの文字サイズ 大 */
	public final static int LABEL_FONT_LARGE = Integer.parseInt(propertiesOs.getProperty("LABEL_FONT_LARGE", "14"));
	/** ラベルの文字サイズ 中 */
	public final static int LABEL_FONT_MEDIUM = Integer.parseInt(propertiesOs.getProperty("LABEL_FONT_MEDIUM", "10"));
	/** テキストの文字サイズ 中 */
	public final static int TEXT_FONT_MEDIUM = Integer.parseInt(propertiesOs.getProperty("TEXT_FONT_MEDIUM", "10"));
	/** ラベルのフォント(固定文字) */
	public final static String LABEL_FONT_FIXED = propertiesOs.getProperty("LABEL_FONT_FIXED");
	/** ラベルのフォント(可変文字) */
	public final static String LABEL_FONT_PROPORTIONAL = propertiesOs.getProperty("LABEL_FONT_PROPORTIONAL");
	/** テキストのフォント(固定文字) */
	public final static String TEXT_FONT_FIXED = propertiesOs.getProperty("TEXT_FONT_FIXED");
	/** テキストのフォント(可変文字) */
	public final static String TEXT_FONT_PROPORTIONAL = propertiesOs.getProperty("TEXT_FONT_PROPORTIONAL");
	/** プレビューフォント(固定文字) */
	public final static String PREVIEW_FONT_FIXED = propertiesCommon.getProperty("PREVIEW_FONT_FIXED");
	/** プレビューフォント(可変文字) */
	public final static String PREVIEW_FONT_PROPORTIONAL = propertiesCommon.getProperty("PREVIEW_FONT_PROPORTIONAL");
	/** ファイルパスの区切り文字 */
	public final static String FILE_SEPERATEOR = File.separator;
	/** 行区切り文字 */
	public final static String LINE_SEPERATEOR = System.getProperty("line.separator");
	/** メッセージの演算子で使う区切り文字 */
	public final static String PARAM_SEPERATEOR = "||";
	/** メッセージの演算子の長さ */
	public final static int SEPERATOR_LENGTH = 2;

	/** 初期画面の幅 */
	public final static int WINDOW_START_WIDTH = Integer.parseInt(propertiesOs.getProperty("WINDOW_START_WIDTH", "640"));
	/** 初期画面の高さ */
	public final static int WINDOW_START_HEIGHT = Integer.parseInt(propertiesOs.getProperty("WINDOW_START_HEIGHT", "480"));
	/** ダイアログの幅 */
	public final static int DIALOG_WIDTH = Integer.parseInt(propertiesOs.getProperty("DIALOG_WIDTH", "500"));

	/** アイコン */
	public final static EditorIcon icons = new EditorIcon();

	/** アプリケーションでスタートボタンしたとき表示される文言 */
	public final static String APPLICATION_GAME_START_BUTTON_LABEL = propertiesCommon.getProperty("APPLICATION_GAME_START_BUTTON_LABEL", "スタート");
	/** アプリケーションでロードボタンしたとき表示される文言 */
	public final static String APPLICATION_GAME_LOAD_BUTTON_LABEL = propertiesCommon.getProperty("APPLICATION_GAME_LOAD_BUTTON_LABEL", "ロード");
	/** アプリケーションでゲーム選択ボタンしたとき表示される文言 */
	public final static String APPLICATION_GAME_SELECT_BUTTON_LABEL = propertiesCommon.getProperty("APPLICATION_GAME_SELECT_BUTTON_LABEL", "このゲームで遊ぶ");
	/** アプリケーションで追加コンテンツボタンしたとき表示される文言 */
	public final static String APPLICATION_CHECK_PATCH_BUTTON_LABEL = propertiesCommon.getProperty("APPLICATION_CHECK_PATCH_BUTTON_LABEL", "追加コンテンツ取得");
	/** アプリケーションで追加コンテンツ一覧のタイトルに表示される文言 */
	public final static String APPLICATION_PATCH_LIST_TITLE_LABEL = propertiesCommon.getProperty("APPLICATION_PATCH_LIST_TITLE_LABEL", "追加コンテンツ一覧");
	
	/**
	 * 環境設定ファイルを読み込み、保持するプロパティを返します.<br>
	 * OSを判別し、そのOS用のプロパティファイルを読み込みます.<br>
	 * 　Windows->settings_windows.properties<br>
	 * 　Mac->settings_mac.properties<br>
	 * 　Linux->settings_linux.properties<br>
	 * 　その他Other->settings_other.properties<br>
	 * @return 取得した環境設定です。
	 */
	private static Properties initOsProperties() {
		ErrorLog.write("EditorSetting...initOsProperties...Start");
		// os.name is matched by substring in the fixed order Windows, Linux, Mac, so for example
		// "Mac OS X" selects settings_mac.properties and a name containing none of the three
		// selects settings_other.properties; one branch always overwrites the initial value.
		String osname = System.getProperty("os.name");
		String file_name = "settings_windows.properties";
		ErrorLog.write("OSname:" + osname);
		if (osname.indexOf("Windows") >= 0) {
			file_name = "settings_windows.properties";
		}
		else if (osname.indexOf("Linux") >= 0) {
			file_name = "settings_linux.properties";
		}
		else if (osname.indexOf("Mac") >= 0) {
			file_name = "settings_mac.properties";
		}else {
			file_name = "settings_other.properties";
		}
		// The OS version is only logged and does not influence which file is chosen.
		String version = System.getProperty("os.version");
		ErrorLog.write("OSversion:" + version);

		// The screen size is measured here but stored only after a successful load, so
		// SCREEN_WIDTH and SCREEN_HEIGHT always reflect the real display and override any value in
		// the file; the 1024 and 768 defaults apply only when loading throws.
		int screenWidth = java.awt.Toolkit.getDefaultToolkit().getScreenSize().width;
		int screenHeight = java.awt.Toolkit.getDefaultToolkit().getScreenSize().height;

		// The file is looked for first in <user.dir>/src, then in <user.dir>/src/src; the first
		// folder that contains it wins, and if neither does, user.dir itself is used without
		// checking that the file exists there. With the file only in <user.dir>/src/src,
		// folder_path ends in src/src plus the separator.
		String user_dir = System.getProperty("user.dir");
		String folder_path = "";
		File file = new File(user_dir + File.separator + "src"+File.separator + file_name);
		if(file.exists()) {
			folder_path = System.getProperty("user.dir") + File.separator + "src"+File.separator;
		}else {
			file = new File(user_dir + File.separator + "src"+File.separator + "src"+File.separator + file_name);
			if(file.exists()) {
				folder_path = user_dir + File.separator + "src"+File.separator + "src"+File.separator;
			}else {
				folder_path = user_dir + File.separator;
			}
		}
		ErrorLog.write("EditorSetting...intProperties...full_path=" + folder_path + file_name);
		Properties properties = new Properties();
		// Any exception, such as a missing file in the fallback folder, is caught, so this method
		// always returns a Properties object, possibly empty or partly filled, and the fields then
		// fall back to their defaults.
		try {
			FileReader inputFile = new FileReader(new File(folder_path + file_name));
			try {
				// FileReader decodes the file with the platform default charset, unlike the common
				// file, which is read as UTF-8.
				properties.load(inputFile);
			} finally {
				// Closing in finally releases the file even when load throws, before the exception
				// reaches the outer catch.
				inputFile.close();
			}

			properties.setProperty("SCREEN_WIDTH", screenWidth + "");
			properties.setProperty("SCREEN_HEIGHT", screenHeight + "");
		} catch (Exception ex) {
			// Only the stack frames are logged, each as its own ErrorLog line with the same fixed
			// prefix.
			StackTraceElement[] traces = ex.getStackTrace();
    		for (int i = 0; i < traces.length; i++) {
    			ErrorLog.write("Main...main..." + traces[i].toString());
    		}
		}
		ErrorLog.write("EditorSetting...initOsProperties...End");
		return properties;
	}

	/**
	 * フォントサイズローダー.<br>
	 * カンマ区切りのフォントサイズ文字を変換して返します.<br>
	 * @param size_with_command カンマ区切りのフォントサイズ文字
	 * @return 変数
	 */
	private static ArrayList<String> getFontSizeList(String size_with_command) {
		ArrayList<String> result = new ArrayList<String>();
		// The string is split on commas without trimming, so "10, 12" gives "10" and " 12", and
		// the default "14" gives a one-element list. split drops trailing empty strings, so the
		// else branch runs only for input made of commas alone, such as ",", which is then stored
		// unchanged as the single entry.
		String[] tmp = size_with_command.split(",");

		if(tmp.length > 0){
			for(int i = 0; i < tmp.length; i++){
				result.add(tmp[i]);
			}
		}else{
			result.add(size_with_command);
		}
		return result;
	}

	/**
	 * 環境設定ファイルを読み込み、保持するプロパティを返します.<br>
	 * settings_common.properties を読み込みます.<br>
	 * @return 取得した環境設定です。
	 */
	private static Properties initCommonProperties() {
		// Called once by the static initializer and again by saveCommonProperties, returning a new
		// Properties object each time rather than refilling the old one.
		ErrorLog.write("EditorSetting...initCommonProperties...Start");
		String file_name = "settings_common.properties";
		String version = System.getProperty("os.version");
		ErrorLog.write("OSversion:" + version);

		String user_dir = System.getProperty("user.dir");
		String folder_path = "";
		// Same folder search as initOsProperties: <user.dir>/src, then <user.dir>/src/src,
		// otherwise user.dir without an existence check.
		File file = new File(user_dir + File.separator + "src"+File.separator + file_name);
		if(file.exists()) {
			folder_path = System.getProperty("user.dir") + File.separator + "src"+File.separator;
		}else {
			file = new File(user_dir + File.separator + "src"+File.separator + "src"+File.separator + file_name);
			if(file.exists()) {
				folder_path = user_dir + File.separator + "src"+File.separator + "src"+File.separator;
			}else {
				folder_path = user_dir + File.separator;
			}
		}
		ErrorLog.write("EditorSetting...intProperties...full_path=" + folder_path + file_name);
		Properties properties = new Properties();
		try {

			// Reading through an InputStreamReader with UTF-8 keeps non-ASCII values, such as the
			// Japanese button labels, as they were written. Closing the underlying stream in
			// finally also releases the reader's file.
			FileInputStream input = new FileInputStream(new File(folder_path + file_name));
			try {
				InputStreamReader inputReader = new InputStreamReader(input , "UTF-8");

				properties.load(inputReader);
			} finally {
				input.close();
			}
		} catch (Exception ex) {
			StackTraceElement[] traces = ex.getStackTrace();
    		for (int i = 0; i < traces.length; i++) {
    			ErrorLog.write("Main...main..." + traces[i].toString());
    		}
		}
		ErrorLog.write("EditorSetting...initCommonProperties...End");
		return properties;
	}
	
	/**
	 * 指定された行に対応する設定値を settings_common.properties に保存し、<br>
	 * 保存後のファイルを読み込み直して設定値を更新します.<br>
	 * @param row 設定項目の行番号
	 * @param value 保存する値
	 */
	public static void saveCommonProperties(int row, String value) {
		ErrorLog.write("EditorSetting...saveCommonProperties...Start");
		String file_name = "settings_common.properties";
		String version = System.getProperty("os.version");
		ErrorLog.write("OSversion:" + version);

		String user_dir = System.getProperty("user.dir");
		String folder_path = "";
		// The folder is resolved again with the same search as the loaders, so the write goes to
		// the file that initCommonProperties reads back below.
		File file = new File(user_dir + File.separator + "src"+File.separator + file_name);
		if(file.exists()) {
			folder_path = System.getProperty("user.dir") + File.separator + "src"+File.separator;
		}else {
			file = new File(user_dir + File.separator + "src"+File.separator + "src"+File.separator + file_name);
			if(file.exists()) {
				folder_path = user_dir + File.separator + "src"+File.separator + "src"+File.separator;
			}else {
				folder_path = user_dir + File.separator;
			}
		}
		ErrorLog.write("EditorSetting...intProperties...full_path=" + folder_path + file_name);
		// row picks the key to change: 0 to 2 are the slow, normal and fast master thread
		// intervals, 3 to 5 the message, command and page end frames, 6 and 7 the preview fonts,
		// and 9 APPLICATION_SAVE_SHOW. Row 8 or any other number changes nothing, but the file is
		// still rewritten. For example, row 1 with "80" sets MASTER_THREAD_INTERVAL_NORMAL to
		// "80". A null value makes setProperty throw NullPointerException, and a non-numeric value
		// for rows 0 to 5 makes the parseInt calls after the reload throw.
		if(row == 0){
			propertiesCommon.setProperty("MASTER_THREAD_INTERVAL_SLOW", value);
		}if(row == 1){
			propertiesCommon.setProperty("MASTER_THREAD_INTERVAL_NORMAL", value);
		}if(row == 2){
			propertiesCommon.setProperty("MASTER_THREAD_INTERVAL_FAST", value);
		}if(row == 3){
			propertiesCommon.setProperty("MESSAGE_END_FRAME", value);
		}if(row == 4){
			propertiesCommon.setProperty("COMMAND_END_FRAME", value);
		}if(row == 5){
			propertiesCommon.setProperty("PAGE_END_FRAME", value);
		}if(row == 6){
			propertiesCommon.setProperty("PREVIEW_FONT_FIXED", value);
		}if(row == 7){
			propertiesCommon.setProperty("PREVIEW_FONT_PROPORTIONAL", value);
		}if(row == 9){
			propertiesCommon.setProperty("APPLICATION_SAVE_SHOW", value);
		}
		
		try {

			// The whole in-memory set, including every key read at startup, replaces the file.
			// Properties.store writes file_name as a header comment plus a timestamp line and
			// escapes each entry, so comments and layout in the existing file are not kept.
			FileOutputStream out = new FileOutputStream(new File(folder_path + file_name));
			OutputStreamWriter outputWriter = new OutputStreamWriter(out , "UTF-8");

			propertiesCommon.store(outputWriter, file_name);
			// store flushes the writer before returning, so the encoded text has reached the
			// stream when it is closed here.
			out.close();
		} catch (Exception ex) {
			// A write failure is only logged; the method goes on to reload from disk, so an edit
			// that was not written is replaced by the file's contents.
			StackTraceElement[] traces = ex.getStackTrace();
    		for (int i = 0; i < traces.length; i++) {
    			ErrorLog.write("Main...main..." + traces[i].toString());
    		}
		}
		
		// Reloading makes propertiesCommon match what is actually on disk. The non-final fields
		// are then refreshed with the same defaults as their declarations, and
		// MASTER_THREAD_INTERVAL is updated element by element, so any code holding a reference to
		// that array sees the new intervals.
		propertiesCommon = initCommonProperties();
		MASTER_THREAD_INTERVAL[0] = Integer.parseInt(propertiesCommon.getProperty("MASTER_THREAD_INTERVAL_SLOW", "200"));
		MASTER_THREAD_INTERVAL[1] = Integer.parseInt(propertiesCommon.getProperty("MASTER_THREAD_INTERVAL_NORMAL", "100"));
		MASTER_THREAD_INTERVAL[2] = Integer.parseInt(propertiesCommon.getProperty("MASTER_THREAD_INTERVAL_FAST", "50"));
		MESSAGE_END_FRAME = Integer.parseInt(propertiesCommon.getProperty("MESSAGE_END_FRAME", "2"));
		COMMAND_END_FRAME = Integer.parseInt(propertiesCommon.getProperty("COMMAND_END_FRAME", "2"));
		PAGE_END_FRAME = Integer.parseInt(propertiesCommon.getProperty("PAGE_END_FRAME", "5"));
		// APPLICATION_SAVE_SHOW has no default, so it becomes null if the key is absent from the
		// reloaded file.
		APPLICATION_SAVE_SHOW = propertiesCommon.getProperty("APPLICATION_SAVE_SHOW");
		ErrorLog.write("EditorSetting...saveCommonProperties...End");
	}
}
