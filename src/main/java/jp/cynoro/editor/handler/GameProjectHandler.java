/*
 * Holds one game project's data in memory (the project, its basic setting, the resource list and
 * the header list) and moves it between the project folder and a packaged output. readAll loads
 * the four parts and fills in and saves any defaults the setting lacks. saveAll writes the parts
 * back, and copies the resource folder when the project is saved under a new name or parent
 * folder. output builds the bin folder in six steps: it writes setting.xml and header.xml, which
 * fill used_resource_files, copies only the resources named there, zips the folder into a .gmd
 * file and deletes everything else. now_task holds the current step and can be polled through
 * getNowTask while output runs.
 */
package jp.cynoro.editor.handler;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.pelmelia.util.Util;
import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.ErrorLog;
import jp.cynoro.editor.model.GameResource;
import jp.cynoro.editor.model.GameSetting;
import jp.cynoro.editor.model.Header;
import jp.cynoro.editor.model.Layer;
import jp.cynoro.editor.model.Page;
import jp.cynoro.editor.model.Project;
import jp.cynoro.editor.model.TextBox;

/**
 * ゲームプロジェクトの操作を行う
 */
public class GameProjectHandler extends BaseHandler {
	/**
	 * ゲームプロジェクト
	 */
	public Project project;
	/**
	 * ゲーム基本設定
	 */
	public GameSetting setting;
	/**
	 * ゲームリソース情報
	 */
	public ArrayList<GameResource> resource_list;
	/**
	 * ゲームヘッダ・シナリオ情報
	 */
	public ArrayList<Header> header_list;

	/**
	 * 出力対象となるリソースファイル名
	 */
	public ArrayList<String> used_resource_files = new ArrayList<String>();

	/**
	 * Progress labels for the six steps of output, in the same order: step n stored in now_task
	 * matches task_title[n - 1], so 1 is clearing bin and 6 is deleting the files that are not
	 * .gmd.
	 */
	public String[] task_title = { "既存してるファイルを削除しています",
			"基礎設定ファイルを書き込んでいます", "シナリオ設定ファイルを書き込んでいます", "データ素材設定をコピーしています",
			"GMD圧縮ファイルを書き込んでいます", "GMDファイル以外のファイルを削除しています", };
	/**
	 * Current step of output, 1 to 6; volatile, so a reader polling getNowTask sees each new value
	 * as soon as it is set.
	 */
	public volatile int now_task = 0;

	public GameProjectHandler() {
		super();
	}

	/**
	 * プロジェクト情報とゲーム設定をロードする、処理状況による
	 */
	public void readAll(String full_path) {
		// Replaces the project field with the one loaded from the path, then lets the overload
		// load the rest from it.
		project = Project.load(full_path);
		readAll(project);
	}

	/**
	 * プロジェクト情報とゲーム設定をロードする、処理状況による
	 */
	public void readAll(Project project) {
		this.project = project;// プロジェクト情報

		// ゲーム基本設定情報
		setting = GameSetting.load(this.project.getSettingFile());
		// Set whenever a default is filled in below, so the setting file is written at most once,
		// and only if something was added.
		boolean need_save_setting = false;
		// ゲーム基本設定を新規
		if (setting == null) {
			// With no readable setting file, a new setting keyed by the project's game code is
			// used and saved further down.
			setting = new GameSetting(project.getGameCode());
			need_save_setting = true;
		}
		// デフォルトレイヤー(背景)
		ArrayList<Layer> layers = setting.getLayers();
		if (layers.size() < 1) {
			// An empty layer list gets a single layer with id 1, so at least one layer exists
			// after loading.
			layers.add(new Layer(1, "背景レイヤー"));
			need_save_setting = true;
		}
		// デフォルトテキスト枠
		ArrayList<TextBox> textboxs = setting.getTextBoxs();
		if (textboxs.size() < 1) {
			TextBox textBox = new TextBox();
			// The id comes from getMaxTextBoxId of the setting; the default box is 320 by 100 at
			// the top-left corner (0, 0).
			textBox.setId(setting.getMaxTextBoxId());
			textBox.setTitle("デフォルト");
			textBox.setWidth(320);
			textBox.setHeight(100);
			textBox.setX(0);
			textBox.setY(0);
			textboxs.add(textBox);
			need_save_setting = true;
		}
		// ゲーム基本設定を補完した場合は保存
		if (need_save_setting) {
			// Written only when a default was added; otherwise the setting on disk is left
			// untouched.
			setting.save(project.getSettingFile());
		}
		// ゲームリソース情報
		resource_list = GameResourceHandler.load(this.project
				.getResourceConfigFile());
		// ゲームヘッダ・シナリオ情報
		header_list = GameHeaderHandler
				.load(this.project.getHeaderFile());

		// 処理完了と設定する
		is_over = true;
	}

	/**
	 * 既存のプロジェクト情報から出力用ハンドラを生成する
	 */
	public GameProjectHandler(Project project, GameSetting setting,
			ArrayList<GameResource> resource_list,
			ArrayList<Header> header_list) {
		super();
		this.project = project;
		this.setting = setting;
		this.resource_list = resource_list;
		this.header_list = header_list;

		// Starts at 1, the first step of output, rather than at 0 as with the no-argument
		// constructor.
		now_task = 1;
	}

	/**
	 * ゲーム公開情報を出力する
	 * 
	 * @return
	 */
	public boolean output() {
		ErrorLog.write("output...Start");
		// Reset on each run; writeSettingXml and writeHeaderXml refill it and the copy step reads
		// it, so the two XML steps must come first.
		used_resource_files = new ArrayList<String>();

		// プロジェクトその下のbinフォルダ
		String target_path = this.project.getProjectFolder() + "/bin";
		String setting_file_path = target_path + "/" + "setting.xml";// 基礎設定ファイル
		String header_file_path = target_path + "/" + "header.xml";// シナリオ設定ファイル
		// The archive is named by the setting's code plus .gmd inside bin, e.g. code abc gives
		// bin/abc.gmd; the .gmd in its name keeps it out of the zip and keeps it from being
		// deleted in step 6.
		String out_file = target_path + "/" + this.setting.getCode() + ".gmd";
		// Resources are copied from src/resource under the project folder into bin.
		String orignal_resource_path = this.project.getProjectFolder()
				+ "/src/resource";

		try {
			// 先はbinフォルダのクリア
			now_task = 1;
			// Step 1 removes each entry directly in bin; nothing here creates bin, so without it
			// the write in step 2 throws and output returns false.
			File tmp_bin = new File(target_path);
			if (tmp_bin.isDirectory()) {
				File tmps[] = tmp_bin.listFiles();
				for (int i = 0; i < tmps.length; i++) {
					tmps[i].delete();
				}
			}
			// Every pause is a Thread.sleep, so an interrupt during output arrives in the outer
			// catch as InterruptedException and ends the run with false.
			Thread.sleep(100);

			// 基礎設定ファイルを永続化
			now_task = 2;
			// Any write error comes back as a RuntimeException, which the outer catch turns into a
			// false return.
			writeSettingXml(setting_file_path, setting);
			Thread.sleep(100);

			// シナリオ設定ファイルを永続化
			now_task = 3;
			writeHeaderXml(header_file_path, header_list, setting);
			Thread.sleep(100);

			// 必要なリソース素材のコピー
			now_task = 4;
			// Step 4 goes through every resource entry but copies only those whose file name the
			// two XML steps recorded; unused resources stay out of bin and so out of the archive.
			for (int i = 0; i < resource_list.size(); i++) {
				GameResource resource = resource_list.get(i);
				if (resource != null) {
					// Each resource has its own catch: a failed copy is printed and the loop moves
					// on to the next one.
					try {
						String file_name = resource.getFileName();
						String input_file = orignal_resource_path + "/"
								+ file_name;
						String into_file = target_path + "/" + file_name;
						if (used_resource_files.indexOf(file_name) >= 0) {
							Util.copyFile(new File(input_file), into_file);
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
					}
					// The pause follows every non-null entry, whether it was copied or not.
					Thread.sleep(20);
				}
			}

			// 書き込みFile
			now_task = 5;
			System.out.println("target_path:" + target_path);
			System.out.println("out_file:" + out_file);
			// The archive is written inside the folder being zipped; zip skips names containing
			// .gmd, so the archive is not read into itself.
			zip(target_path, out_file);
			Thread.sleep(100);

			// 処理ファイル以外をクリア
			now_task = 6;
			if (tmp_bin.isDirectory()) {
				File tmps[] = tmp_bin.listFiles();
				for (int i = 0; i < tmps.length; i++) {
					// Step 6 keeps only files whose name contains .gmd, so the archive is what
					// remains in bin.
					if (tmps[i].getName().indexOf(".gmd") < 0) {
						tmps[i].delete();
					}
				}
			}

			is_over = true;
			return true;
		} catch (Exception e) {
			// Any failing step ends here; bin is left as far as the run got, and is_over is still
			// set before false is returned.
			System.out.println(e.getMessage());
			// キャンセル(中断)は呼び出し側が isInterrupted() で確認する
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
		}
		is_over = true;
		return false;
	}

	/**
	 * 処理中キャンセル
	 */
	public void cancel() {
		// Deletes each entry directly in bin, the .gmd included, and only prints errors; now_task
		// and is_over are not changed.
		String target_path = this.project.getProjectFolder() + "/bin";
		try {
			File tmp_bin = new File(target_path);
			if (tmp_bin.isDirectory()) {
				File tmps[] = tmp_bin.listFiles();
				for (int i = 0; i < tmps.length; i++) {
					if (tmps[i].exists()) {
						tmps[i].delete();
					}
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * ゲーム基本設定表現File出力
	 * 
	 * @param file_path
	 * @param setting
	 */
	private void writeSettingXml(String file_path, GameSetting setting) {
		// Declared outside the try so the finally block can close it; it stays null if opening the
		// file fails, and closeQuietly then passes over it.
		OutputStreamWriter out = null;
		try {
			out = new OutputStreamWriter(
					new FileOutputStream(file_path), "UTF-8");
			// ヘッダー
			out.write(xml_header);
			// ルート名
			out.write("<setting>\r\n");

			// ゲーム番号
			out.write("<game_code>" + this.project.getGameCode()
					+ "</game_code>\r\n");

			// エディタバージョン
			out.write("<version>" + EditorSetting.EDITOR_VERSION
					+ "</version>\r\n");
			// ゲームタイトル
			out.write("<title>" + Util.escapeXml(setting.getTitle()) + "</title>\r\n");
			// 字号
			out.write("<font_size>" + setting.getFontSize() + "</font_size>\r\n");
			// 表紙画像
			out.write("<font_cover>" + setting.getFrontCover()
					+ "</font_cover>\r\n");
			// Each image named by the setting is recorded so that step 4 of output copies it:
			// front cover, icon, start button, loading and imageMore.
			used_resource_files.add(setting.getFrontCover());
			// Icon画像
			out.write("<icon>" + setting.getIcon() + "</icon>\r\n");
			used_resource_files.add(setting.getIcon());
			// 開始ボタン画像
			out
					.write("<start_button>" + setting.getStartButton()
							+ "</start_button>\r\n");
			used_resource_files.add(setting.getStartButton());
			// 文字間隔(固定値)
			out.write("<char_seperate>0</char_seperate>\r\n");
			// 行間隔(固定値)
			out.write("<row_seperate>1</row_seperate>\r\n");
			// 実行速度
			int speed = setting.getSpeed();
			// speed is also used as an index into MASTER_THREAD_INTERVAL, so it must lie within
			// that array or the write throws.
			out.write("<speed>" + speed + "</speed>\r\n");
			// 実行速度に応じたスレッド間隔
			out
					.write("<MASTER_THREAD_INTERVAL>"
							+ EditorSetting.MASTER_THREAD_INTERVAL[speed]
							+ "</MASTER_THREAD_INTERVAL>\r\n");
			// メッセージ終了待ち
			out
					.write("<MESSAGE_END_FRAME>"
							+ EditorSetting.MESSAGE_END_FRAME
							+ "</MESSAGE_END_FRAME>\r\n");
			// 終了待ちコマンド
			out
					.write("<COMMAND_END_FRAME>"
							+ EditorSetting.COMMAND_END_FRAME
							+ "</COMMAND_END_FRAME>\r\n");
			// 改ページ待機
			out
					.write("<PAGE_END_FRAME>" + EditorSetting.PAGE_END_FRAME
							+ "</PAGE_END_FRAME>\r\n");
			// 選択肢カーソル移動速度
			out.write("<cursor_speed>" + setting.getCursor()
					+ "</cursor_speed>\r\n");
			// Loading画像
			out.write("<loading>" + setting.getLoading() + "</loading>\r\n");
			used_resource_files.add(setting.getLoading());
			// MoreImageFilename
			out
					.write("<imageMore>" + setting.getImageMore()
							+ "</imageMore>\r\n");
			used_resource_files.add(setting.getImageMore());
			// パッチ
			out.write("<patch>" + setting.getPatch() + "</patch>\r\n");
			// パッチコメント
			out.write("<patchComment>" + Util.escapeXml(setting.getPatchComment())
					+ "</patchComment>\r\n");
			// ゲームの説明
			out.write("<comment>" + Util.escapeXml(setting.getComment()) + "</comment>\r\n");
			// OS
			out.write("<OS>" + setting.getModel() + "</OS>\r\n");

			// シナリオ画面幅と高さの出力(対応範囲：カスタム又は事前設定機種)
			if ("0".equals(setting.getIsCustom())) {// カスタム画面幅と高さ
				// Custom size: width and height come straight from the setting, and the
				// orientation is written as vertical whatever the numbers are.
				out.write("<screen_width>" + setting.getCustomWidth()
						+ "</screen_width>\r\n");
				out.write("<screen_height>" + setting.getCustomHeight()
						+ "</screen_height>\r\n");
				out.write("<screen_orientation>vertical"
						+ "</screen_orientation>\r\n");
			} else {// 事前設定機種
				// Any other value is a 1-based row of DEFAULT_SIZE holding width then height, e.g.
				// "2" reads DEFAULT_SIZE[1]; a value that is not a number makes parseInt throw and
				// the write fail.
				int index = Integer.parseInt(setting.getIsCustom());
				out.write("<screen_width>"
						+ EditorSetting.DEFAULT_SIZE[index - 1][0]
						+ "</screen_width>\r\n");
				out.write("<screen_height>"
						+ EditorSetting.DEFAULT_SIZE[index - 1][1]
						+ "</screen_height>\r\n");
				// 幅が高さより大きい場合は横向き、それ以外は縦向き
				if (EditorSetting.DEFAULT_SIZE[index - 1][0] > EditorSetting.DEFAULT_SIZE[index - 1][1]) {
				// E.g. width 480 and height 320 give horizontal; a square size gives vertical.
				out.write("<screen_orientation>horizontal"
							+ "</screen_orientation>\r\n");
				} else {
					out.write("<screen_orientation>vertical"
								+ "</screen_orientation>\r\n");
				}
			}
			// Game起動画面のボタン等のラベル
			out.write("<applicationGameStartButton>"
					+ EditorSetting.APPLICATION_GAME_START_BUTTON_LABEL
					+ "</applicationGameStartButton>\r\n");
			out.write("<applicationGameLoadButton>"
					+ EditorSetting.APPLICATION_GAME_LOAD_BUTTON_LABEL
					+ "</applicationGameLoadButton>\r\n");
			out.write("<applicationGameSelectButton>"
					+ EditorSetting.APPLICATION_GAME_SELECT_BUTTON_LABEL
					+ "</applicationGameSelectButton>\r\n");
			out.write("<applicatioCheckPatchButton>"
					+ EditorSetting.APPLICATION_CHECK_PATCH_BUTTON_LABEL
					+ "</applicatioCheckPatchButton>\r\n");
			out.write("<applicatioPatchListTitle>"
					+ EditorSetting.APPLICATION_PATCH_LIST_TITLE_LABEL
					+ "</applicatioPatchListTitle>\r\n");
			out.write("<applicationSaveShow>"
					+ EditorSetting.APPLICATION_SAVE_SHOW
					+ "</applicationSaveShow>\r\n");

			// 開始用ヘッダID,開始ページID
			Header start_header = null;
			Page start_page = null;
			// The start point is the first page of the first header; both start tags are left out
			// when there is no header or the first header has no pages.
			if (header_list != null && header_list.size() > 0) {
				start_header = header_list.get(0);
				if (start_header.getPages() != null
						&& start_header.getPages().size() > 0) {
					start_page = start_header.getPages().get(0);
				}
			}
			if (start_header != null && start_page != null) {
				out.write("<start_header_id>" + start_header.getId()
						+ "</start_header_id>\r\n");
				out.write("<start_page_id>" + start_page.getId()
						+ "</start_page_id>\r\n");
			}

			// layers
			ArrayList<Layer> layers = setting.getLayers();
			if (layers != null && layers.size() > 0) {
				// Only layer ids are written; layers with ids 1, 2, 3 come out as 3, 2, 1.
				out.write("<layers>\r\n");
				for (int i = layers.size() - 1; i >= 0; i--) {// レイヤーを逆順に出力
					Layer layer = layers.get(i);
					out.write("<layer_id>" + layer.getId()
							+ "</layer_id>\r\n");
				}
				out.write("</layers>\r\n");
			}

			out.write("</setting>\r\n");

			// Closed here on success; the finally block also calls closeQuietly, which covers the
			// failure path.
			out.flush();
			out.close();
		} catch (Exception e) {
			System.out.println(e.getMessage());
			// Wrapped so that the calling step fails; output catches it and returns false.
			throw new RuntimeException(e);
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * シナリオ設定表現File出力
	 * 
	 * @param file_path
	 * @param header_list
	 * @param setting
	 */
	private void writeHeaderXml(String file_path,
			ArrayList<Header> header_list, GameSetting setting) {
		OutputStreamWriter out = null;
		try {
			out = new OutputStreamWriter(
					new FileOutputStream(file_path), "UTF-8");
			// ヘッダー
			out.write(xml_header);
			// ルート名
			out.write("<root>\r\n");
			// Each header becomes one header element: first its resource list, then its pages with
			// their command tags.
			for (int i = 0; i < header_list.size(); i++) {
				Header header = header_list.get(i);
				ArrayList<Page> pages = header.getPages();
				// Starts from the header's own resource list; image names found in its commands
				// are added to it before it is written.
				ArrayList<String> resource_files = header.getResourceFiles(this.project);
				// A header whose getPages returns null writes nothing at all.
				if (pages != null && pages.size() >= 0) {// 対コマンドで、pagesのない場合あり
					out.write("<header>\r\n");
					out.write("<header_id>" + header.getId() + "</header_id>\r\n");
					// ヘッダの素材情報
					out.write("<header_resource>\r\n");
					for (int j = 0; j < pages.size(); j++) {// 各ページを回す
						Page page = pages.get(j);
						ArrayList<Command> commands = page.getCommands();
						for (int k = 0; k < commands.size(); k++) {// 各コマンドを回す
							Command command = commands.get(k);
							if (command != null) {// リソース素材がある可能性あるのコマンド、そのxmlTag取って取り出す
								// The command's XML is built here to be scanned for images and
								// built again below to be written; both calls use the same
								// setting.
								String s = command.getXmlTag(setting);
								// The lookbehind and lookahead match the text between the image
								// tags without the tags themselves, e.g. <image>bg.png</image>
								// yields bg.png.
								Pattern p = Pattern
										.compile("(?<=<image>).*(?=</image>)");
								Matcher m = p.matcher(s);
								while (m.find()) {
									// Blank names and names already in used_resource_files are
									// skipped, so the scan does not add a file already recorded by
									// the setting or an earlier header to this header's list.
									if (m.group() != null
											&& m.group().trim().length() > 0
											&& used_resource_files.indexOf(m
													.group()) == -1) {
										System.out.println("m.group():"
												+ m.group());
										used_resource_files.add(m.group());
										resource_files.add(m.group());
									}
								}
							}
						}
					}
					// Writes the combined list; names that came from getResourceFiles are recorded
					// as used here as well, so step 4 copies them.
					for (int h = 0; h < resource_files.size(); h++) {
						String file_name = resource_files.get(h);
						out.write("<resource_filename>" + file_name
								+ "</resource_filename>\r\n");
						if (used_resource_files.indexOf(file_name) == -1) {
							used_resource_files.add(file_name);
						}
					}
					out.write("</header_resource>\r\n");

					for (int j = 0; j < pages.size(); j++) {// 各ページを回す
						Page page = pages.get(j);
						ArrayList<Command> commands = page.getCommands();
						out.write("<page>\r\n");
						out.write("<page_id>" + page.getId() + "</page_id>\r\n");
						// コマンド内容を設定
						for (int k = 0; k < commands.size(); k++) {// 各コマンドを回す
							Command command = commands.get(k);
							if (command != null) {
								// The command's XML is written as returned, with no wrapper added.
								out.write(command.getXmlTag(setting));
								try {// １個コマンドを書き込んで、ちょっと休む
									Thread.sleep(10);
								} catch (Exception ex) {
									// An interrupt here only sets the flag again; the later pauses
									// in this method then return at once, and the sleep in output
									// after this step throws.
									Thread.currentThread().interrupt();
								}
							}
						}
						out.write("</page>\r\n");
						try {//１個ページを書き込んで、ちょっと休む
							Thread.sleep(50);
						} catch (Exception ex) {
							Thread.currentThread().interrupt();
						}
					}
					out.write("</header>\r\n");
				}
			}
			out.write("</root>\r\n");
			out.flush();
			out.close();
		} catch (Exception e) {
			System.out.println(e.getMessage());
			throw new RuntimeException(e);
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * FileまたはDirectory圧縮関数
	 * 
	 * @param inputFileName
	 * @param outPutFileName
	 * @throws Exception
	 */
	public static void zip(String inputFileName, String outPutFileName)
			throws Exception {
		// The argument order is reversed for the private overload, which takes the archive path
		// first.
		zip(outPutFileName, new File(inputFileName));
	}

	/**
	 * FileまたはDirectory圧縮操作関数
	 * 
	 * @param zipFileName
	 * @param inputFile
	 * @throws Exception
	 */
	private static void zip(String zipFileName, File inputFile) throws Exception {
		// The stream is closed in finally, so the archive file is released even when reading an
		// input file fails.
		ZipOutputStream out = new ZipOutputStream(
				new FileOutputStream(zipFileName));
		try {
			zip(out, inputFile, "");
		} finally {
			out.close();
		}
	}

	/**
	 * FileまたはDirectory圧縮関数
	 * 
	 * @param out
	 * @param f
	 * @param base
	 * @throws Exception
	 */
	private static void zip(ZipOutputStream out, File f, String base)
			throws Exception {
		// 単独のFile
		if (!f.isDirectory()) {
			// A plain file becomes one entry named by its path relative to the zipped root, copied
			// byte by byte.
			out.putNextEntry(new ZipEntry(base));
			FileInputStream in = new FileInputStream(f);
			try {
				int b;
				while ((b = in.read()) != -1) {
					out.write(b);
				}
			} finally {
				in.close();
			}
			return;
		}

		// 子DIRECTORYが隠しDIRECTORYがの場合対象としない
		String folder_name = f.getName();
		// A directory whose name starts with a dot is skipped with all its contents; this includes
		// the root passed in.
		if (folder_name.startsWith(".")) {
			return;
		}

		// フォルダー
		File[] fl = f.listFiles();
		// Every directory gets an entry ending in /; with root bin, bin/setting.xml becomes
		// setting.xml, and bin/img/a.png becomes img/a.png after an img/ entry.
		out.putNextEntry(new ZipEntry(base + "/"));
		// 前フォルダー名がブランクの場合、"/"必要ないの
		base = base.length() == 0 ? "" : base + "/";
		// フォルダーを回す
		for (int i = 0; i < fl.length; i++) {
			// 原始データファイルが圧縮ファイルに含まれないようにする。
			if (fl[i].getName().indexOf(".gmd") < 0) {
				// Children whose name contains .gmd anywhere are left out, including the archive
				// being written.
				zip(out, fl[i], base + fl[i].getName());
			}
		}
	}

	/**
	 * Returns the step output last set: 1 to 6 once output or the four-argument constructor has
	 * run, and 0 for a handler made with the no-argument constructor before output starts.
	 */
	public synchronized int getNowTask() {
		return now_task;
	}

	/**
	 * Prints any error instead of throwing, so it can sit in a finally block without hiding the
	 * exception already in flight.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
	}

	/**
	 * プロジェクト情報とゲーム設定を保存する、処理状況による
	 */
	public void saveAll(String project_parent_path, String project_name,
			String game_code) {
		ErrorLog.write("saveAll...Start");
		// The save-as path is taken only when both parent path and name are given and at least one
		// of them differs from the current project; otherwise game_code is not used.
		if (project_parent_path != null && project_name != null
				&& (!project_name.equals(this.project.getProjectName())
				|| !project_parent_path.equals(this.project.getProjectParentFolder()))) {
			// Read before the project is replaced, so the copy below has the old resource folder
			// as its source.
			String old_resource_folder = project.getResourceFolder();
			// The copy gets its own Project, so the original one, which the recent list may hold, keeps its place.
			this.project = Project.load(this.project.getFullFilePath());
			// From here this.project is the reloaded copy, so its setters, its saves and
			// getResourceFolder all use the new location.
			this.project.setProjectParentFolder(project_parent_path);
			this.project.setProjectName(project_name);
			this.project.setGameCode(game_code);
			this.project.save();
			GameResourceHandler.save(this.project, resource_list);
			String new_resource_folder = project.getResourceFolder();
			ErrorLog.write("old_resource_folder..." + old_resource_folder);
			ErrorLog.write("new_resource_folder..." + new_resource_folder);
			// Copies the files of the old resource folder into the new one, so the resources keep
			// their files under the new project.
			Util.copyAllFile(old_resource_folder, new_resource_folder);
			// The setting's code follows the new game code; output later uses it to name the .gmd
			// archive.
			this.setting.setCode(game_code);
			this.setting.save(this.project.getSettingFile());
			GameHeaderHandler.save(this.project, header_list);
		} else {
			// ゲームリソース情報
			GameResourceHandler.save(this.project, resource_list);
			// ゲーム基本設定情報
			this.setting.save(this.project.getSettingFile());
			// ゲームヘッダ・シナリオ情報
			GameHeaderHandler.save(this.project, header_list);
		}
		// 処理完了と設定する
		is_over = true;
		ErrorLog.write("saveAll...End");
	}

}
