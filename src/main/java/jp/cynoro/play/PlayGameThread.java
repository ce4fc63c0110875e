/*
 * Runs a game preview on its own thread: init loads the starting header's resources, seeds the
 * parameter tables and registers mouse listeners, and run then loops one frame per Thread_time
 * milliseconds. Whenever the frame countdown cFrame has dropped below zero, run takes the current
 * page's next Command and dispatches on its type string. Each handler draws its result and may
 * block in its own wait loop for input or media. It then sets cFrame so the result stays on screen
 * for that many frames. Page and header jumps swap the commands list and reset command_index, and
 * header changes also release and reload header_resources. Game values live in the static
 * gmd_params and global_params tables, and public flags that other threads can change, stopThread
 * among them, steer the loops until doRun is cleared and run stops media and releases resources.
 */
package jp.cynoro.play;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Panel;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;

import jp.pelmelia.swt.graphics.BoundedTextLayout;
import jp.pelmelia.util.Util;
import jp.cynoro.editor.editor.ActionAdapter;
import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.editor.editor.StyleSetting;
import jp.cynoro.editor.handler.GameHeaderHandler;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.CommandAnime;
import jp.cynoro.editor.model.CommandAudio;
import jp.cynoro.editor.model.CommandClearLayer;
import jp.cynoro.editor.model.CommandEditGlobalNum;
import jp.cynoro.editor.model.CommandEditGlobalTxt;
import jp.cynoro.editor.model.CommandEditNum;
import jp.cynoro.editor.model.CommandEditTxt;
import jp.cynoro.editor.model.CommandImage;
import jp.cynoro.editor.model.CommandImageAnimation;
import jp.cynoro.editor.model.CommandImageButton;
import jp.cynoro.editor.model.CommandInputTxt;
import jp.cynoro.editor.model.CommandLoadButton;
import jp.cynoro.editor.model.CommandMessage;
import jp.cynoro.editor.model.CommandMovie;
import jp.cynoro.editor.model.CommandMusic;
import jp.cynoro.editor.model.CommandPageMove;
import jp.cynoro.editor.model.CommandSaveButton;
import jp.cynoro.editor.model.CommandSelectMove;
import jp.cynoro.editor.model.CommandTouchMusic;
import jp.cynoro.editor.model.CommandURL;
import jp.cynoro.editor.model.CommandUseGlobalParam;
import jp.cynoro.editor.model.CommandUseParam;
import jp.cynoro.editor.model.CommandWait;
import jp.cynoro.editor.model.ErrorLog;
import jp.cynoro.editor.model.Header;
import jp.cynoro.editor.model.Page;
import jp.cynoro.editor.model.Param;
import jp.cynoro.editor.model.TextBox;
import jp.cynoro.play.model.PlayCommandAnime;
import jp.cynoro.play.model.PlayCommandImage;
import jp.cynoro.play.model.PlayCommandImageAnimation;
import jp.cynoro.play.model.PlayCommandImageButton;
import jp.cynoro.play.model.PlayCommandLoadButton;
import jp.cynoro.play.model.PlayCommandLoading;
import jp.cynoro.play.model.PlayCommandMessage;
import jp.cynoro.play.model.PlayCommandPageMove;
import jp.cynoro.play.model.PlayCommandSaveButton;
import jp.cynoro.play.model.PlayCommandSelectMove;
import jp.cynoro.play.model.PlayCommandTouchMusic;
import jp.cynoro.play.model.PlayCommandURL;
import jp.cynoro.play.model.PlayCommandUseGlobalParam;
import jp.cynoro.play.model.PlayCommandUseGmdParam;
import jp.cynoro.play.model.PlayCommandWait;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

import player.PlayerControl;

public class PlayGameThread extends Thread {
	GameWindowController wc;
	PlayGameFrame gf;
	/**
	 * Cleared by stopThread; the frame loop and most wait loops test it, so clearing it lets the
	 * preview reach its final cleanup.
	 */
	public boolean doRun = true;
	/**
	 * Chooses where resources are read from: 0 reads them from the project's resource folder, any
	 * other value from the path ActionAdapter.getgmdFile() returns. It is static, so it applies to
	 * every preview started afterwards.
	 */
	private static int start_style = 0;

	public static int getStart_style() {
		return start_style;
	}

	public static void setStart_style(int startStyle) {
		start_style = startStyle;
	}

	/**
	 * Rebuilt every frame from the header text, an underscore and the page title.
	 */
	public static String now_header_page = ""; // 現在のページ（デバグ用）
	/**
	 * Set by a PAGE_MOVE that changes header; while it is true the countdown frames draw the
	 * loading screen, and the next command fetch hides that screen and clears the flag.
	 */
	public boolean is_loading = false;
	/**
	 * While this or is_lock is true, run only redraws the last frame; being static, it is shared
	 * by every instance.
	 */
	public static boolean is_pause = false; // ポーズする場合、ロックする場合
	public boolean is_lock = false;
	public Thread play_thread = null;
	public Thread chech_image_button_thread = null;
	public Header now_header = null;
	public Hashtable<String, Object> header_resources = new Hashtable<String, Object>();
	public Page now_page = null;
	public ArrayList<Command> commands = new ArrayList<Command>();
	/**
	 * Index of the next command to fetch, not of the running one; run increments it right after
	 * reading.
	 */
	public int command_index = 0;
	public Command now_command = null;
	public int select_header_id;
	public int select_page_id;
	public int select_image_index = 0;
	/**
	 * Volatile because playback threads reset these when a sound ends while the game thread polls
	 * them in playAudio.
	 */
	private volatile boolean can_execute_next_command = true;
	private volatile boolean can_execute_next_audio = true;
	/**
	 * Incremented by stopMusicAndMovie; each wav playback thread keeps a snapshot and stops
	 * looping once the two differ.
	 */
	private volatile int music_stop_count = 0;
	public ArrayList<PlayCommandTouchMusic> touch_audio_commands = new ArrayList<PlayCommandTouchMusic>();
	private Composite media_container = null;
	private Container mp4_container = null;
	private Panel resource_display_mp4_panel;
	/**
	 * gmd_params holds this game's parameters; global_params maps a table name to a parameter
	 * table, and init stores gmd_params under this game's own code. Both are static, are replaced
	 * in init and are set to null in release.
	 */
	public static Hashtable<String, Object> gmd_params = new Hashtable<String, Object>();
	public static Hashtable<String, Hashtable<String, Object>> global_params = new Hashtable<String, Hashtable<String, Object>>();
	/**
	 * Frame length in milliseconds, taken from the speed setting; ThreadSleep pads each frame to
	 * it, and media threads poll at this interval.
	 */
	public int Thread_time;
	public PlayGameListener game_listener;
	private boolean is_inputting = false;
	public boolean is_waiting = false;
	public boolean is_message_stop = false;
	public boolean is_message_line_stop = false;
	public boolean is_url_selecting = true;
	public ArrayList<PlayCommandImageButton> image_button_commands = new ArrayList<PlayCommandImageButton>();
	public ArrayList<PlayCommandSaveButton> image_save_commands = new ArrayList<PlayCommandSaveButton>();
	public ArrayList<PlayCommandLoadButton> image_load_commands = new ArrayList<PlayCommandLoadButton>();
	public PlayCommandSelectMove select_move_command = null;
	public boolean have_image_button = false;
	public boolean hava_url_selecting = false;
	/**
	 * Layer id of the last URL command; drawing on that layer or clearing it empties the URL hit
	 * rectangles. Empty means no URL layer has been used yet.
	 */
	public String can_clear_url_layer = "";
	public ArrayList<PlayCommandImageAnimation> image_animation_commands = new ArrayList<PlayCommandImageAnimation>();
	public boolean is_user_selecting = false;
	public Rectangle mouse_down_rec;
	PlayCommandLoading loading_command = null;
	private Image loading_image = null;
	public Font font = null;
	Shell shell;
	// 命令を切り換えるまで画面に表示するためのフレーム数
	public int cFrame = -1;
	/**
	 * Page targets for SELECT_MOVE rows, index-aligned with the rectangles handed to the listener;
	 * a choice that wraps over two rows appears twice.
	 */
	public ArrayList<Map<String, String>> header_page_ids;

	/**
	 * Creates the Shell that owns the URL and title message boxes; SWT requires a Shell to be made
	 * on its display's UI thread, so this constructor must run there and not on this thread.
	 */
	public PlayGameThread(GameWindowController wc, PlayGameFrame gf) {
		shell = new Shell(wc.getDisplay(), SWT.CLOSE | SWT.MIN | SWT.MAX
				| SWT.RESIZE);
		this.wc = wc;
		this.gf = gf;
	}

	/**
	 * Must be called before start: it fixes the frame length, resets the static tables, builds the
	 * loading command, seeds gmd_params from the settings and picks the first page of the first
	 * header unless now_header was set beforehand. It then loads that header's resources and
	 * finally registers one listener for mouse down, mouse up and drag.
	 */
	public void init() {
		// The speed setting indexes the interval table, so speed 1 picks its second entry.
		Thread_time = EditorSetting.MASTER_THREAD_INTERVAL[wc.setting
				.getSpeed()];
		font = StyleSetting.getInstance().getLabelFontMedium();
		// A preview closed while paused must not leave the next one paused.
		is_pause = false;
		gf.initOffScreen(); // OffScreenに初期化する
		// Fresh tables, so values from a previous preview do not carry over into this one.
		gmd_params = new Hashtable<String, Object>();
		global_params = new Hashtable<String, Hashtable<String, Object>>();
		String file_name = wc.setting.getLoading();
		// Only a name ending in .png, in any letter case, is loaded as the loading picture; null,
		// another extension or a file that fails to load gives a loading screen without a picture.
		if (file_name == null || !file_name.toLowerCase().endsWith(".png")) {
			loading_command = new PlayCommandLoading(null, gf.width, gf.height,
					font);
		} else {
			try {
				String full_path;
				if (getStart_style() == 0) {
					full_path = wc.project.getResourceFolder() + EditorSetting.FILE_SEPERATEOR + file_name;
				} else {
					full_path = ActionAdapter.getgmdFile() + EditorSetting.FILE_SEPERATEOR + file_name;
				}
				Image image = new Image(wc.getDisplay(), full_path);
				// Kept in its own field because it is not in header_resources; release disposes it
				// separately.
				loading_image = image;
				loading_command = new PlayCommandLoading(image, gf.width,
						gf.height, font);
			} catch (Exception e) {
				loading_command = new PlayCommandLoading(null, gf.width,
						gf.height, font);
			}
		}
		ArrayList<Param> nums = wc.setting.getNumParams(); // Num型のパラメータ
		ArrayList<Param> txts = wc.setting.getTxtParams(); // Txt型のパラメータ
		// gmd_paramsにNum型のパラメータを追加する
		for (int i = 0; i < nums.size(); i++) {
			Param num = nums.get(i);
			gmd_params.put(num.getName(), num.getValue());
		}
		// gmd_paramsにTxt型のパラメータを追加する
		for (int i = 0; i < txts.size(); i++) {
			Param txt = txts.get(i);
			gmd_params.put(txt.getName(), txt.getValue());
		}
		// Registers this game's table under its own code, so a dotted reference naming that code
		// reaches the same values as an undotted one.
		global_params.put(wc.setting.getCode(), gmd_params);
		// default header
		if (now_header == null) {
			now_header = wc.header_list.get(0);
			now_page = now_header.getPages().get(0);
			commands = now_page.getCommands();
			command_index = 0;
		}
		// Style 0 reads header resources from the project and adds the text box images; other
		// styles read them without the project and add no text box images.
		if (getStart_style() == 0) {
			header_resources = now_header.readResources(
					wc.project, wc.getDisplay());
			ArrayList<TextBox> boxes = wc.setting.getTextBoxs();
			for (int i = 0; i < boxes.size(); i++) {

				TextBox box = boxes.get(i);
				String full_path = "";
				// Text box images are stored under their lowercased resource name and read from
				// the file under its own name. A file that fails to load is printed and skipped.
				full_path = wc.project.getResourceFolder() + EditorSetting.FILE_SEPERATEOR + box.getResourceName();
				try {
					Image image = new Image(wc.getDisplay(), full_path);
					header_resources.put(box.getResourceName().toLowerCase(), image);
				} catch (SWTException e) {
					System.out.println(e.getMessage());
				}
			}
		} else {
			header_resources = now_header.readResources(wc.getDisplay());
		}
		// The listener receives this object, and the handlers below pass it hit rectangles,
		// selections and wait flags.
		game_listener = new PlayGameListener(this);
		gf.addListener(SWT.MouseDown, game_listener);
		gf.addListener(SWT.MouseUp, game_listener);
		gf.addListener(SWT.DragDetect, game_listener);
	}

	/**
	 * Shows the loading screen for PAGE_END_FRAME frames' worth of time, then runs the frame loop
	 * until doRun is cleared, and finally stops all media and releases everything. In each frame
	 * run fetches a command or counts down, runs the matching handler, pads the frame to
	 * Thread_time and decrements cFrame.
	 */
	public void run() {
		try { // 初期のロード画面を表示
			gf.draw_loading(loading_command, font, false);
			// With a 50 ms frame and 10 end frames this shows the loading screen for 500 ms; an
			// interrupted sleep just ends it early.
			Thread.sleep(Thread_time * EditorSetting.PAGE_END_FRAME);
		} catch (Exception e1) {
		}
		gf.draw_loading(loading_command, font, true); // ロード画面を消す
		long time = System.currentTimeMillis();

		while (doRun) {
			// Start of this frame; ThreadSleep pads from this moment, so a frame lasts at least
			// Thread_time ms.
			time = System.currentTimeMillis();
			// ポーズする場合
			while (doRun && (is_pause || is_lock == true)) {
				gf.drawOld();
				ThreadSleep(time);
			}
		
			if (now_header != null && now_page != null) {
				now_header_page = now_header.getText() + "_" + now_page.getTitle();
			} else {
				now_header_page = "不正なページ";
			}
			
			// 最後の命令の場合
			if (command_index >= commands.size()) {
				now_command = null;
				gf.drawOld();
				ThreadSleep(time);
			} else if (cFrame < 0) {
				// 次の命令を実行する
				now_command = commands.get(command_index);
				// Advanced before the handler runs, so a handler that jumps can set it to 0
				// without the increment undoing that.
				command_index++;

				// The first fetch after a header change is what takes the loading screen down.
				if (is_loading) { // リソースの補てんを終わる
					is_loading = false;
					gf.draw_loading(loading_command, font, true);
				}
			} else { // 残りのフレームを待つ
				// During the countdown after a header change the loading screen stays up;
				// otherwise the last frame is redrawn.
				if (is_loading) {
					gf.draw_loading(loading_command, font, false);
				} else {
					gf.drawOld();
				}
				ThreadSleep(time);
			}

			// １、MESSAGEの場合
			if (now_command != null && "MESSAGE".equals(now_command.getType())
					&& cFrame < 0) {
				// The type strings are distinct, so at most one handler matches a fetched command;
				// each one sets cFrame, which keeps them all idle until the countdown drops below
				// zero again.
				GC gc = gf.getOffScreenImageGC();
				PlayCommandMessage c = ((CommandMessage) now_command)
						.parse(wc.getDisplay(), gc, wc.setting, gf.font_size,
								gmd_params, global_params, header_resources);
				// Drawing on the layer that holds URL links empties the URL hit rectangles, so
				// areas that are no longer shown cannot be clicked; the other drawing handlers
				// repeat this check.
				if (!"".equals(can_clear_url_layer)
						&& c.layer_id.equals(can_clear_url_layer)) {
					game_listener.url_select_recs.clear();
				}
				// ページ送りする場合
				if (c.is_point) {
					// Types the text one letter per frame: draw, wait out the frame, advance one
					// letter.
					while (doRun && c.message_box.hasNext()) {
						// Each letter gets its own frame timer, so the text appears at one letter
						// per Thread_time ms.
						long msgTime = System.currentTimeMillis();
						gf.draw_message(c, c.layer_id);//1個のメッセージ文字を描く
						if (c.is_line_stop) {
							// 現在の文字
							String now_word = c.message_box
									.getRowText()
									.substring(
											c.message_box.getCurrentRowPos(),
											c.message_box.getCurrentRowPos() + 1);

							// A one-character string hashes to its char value, so this compares
							// the current character's code with 13.
							int char_as_int = now_word.hashCode();
							if (char_as_int == 13) {
								// Typing halts at that character until is_message_line_stop is
								// cleared from outside or doRun drops, with the listener's
								// line-stop flag raised meanwhile.
								is_message_line_stop = true;
								c.is_line_stopping = is_message_line_stop;
								if (c.is_line_stop) {
									game_listener.message_line_stop = true;
								}

								while (doRun && is_message_line_stop == true){
									long msgLineTime = System.currentTimeMillis();
									// Only image messages are redrawn during the halt; text
									// messages keep the frame already drawn.
									if (c.is_show_image == 1) {
										gf.draw_message(c, c.layer_id);
									}
									ThreadSleep(msgLineTime);
								}
								// Lowers the listener's flag again and copies the now cleared
								// state into the message.
								if(c.is_line_stop){
									 game_listener.message_line_stop=false;
									 c.is_line_stopping=is_message_line_stop; 
								} 

							}
						}
						ThreadSleep(msgTime);
						c.message_box.nextLetter();

					}
					// Once typing ends, the whole text is drawn one more time.
					c.is_point = false;
					gf.draw_message(c, c.layer_id);//全部のメッセージを描く
				} else {
					// Without is_point the full text appears at once.
					c.message_box.toEnd();  // 最後まで表示する
					gf.draw_message(c, c.layer_id);
				}

				// Raises both the thread's and the listener's stop flags; the loop below waits on
				// the thread's flag.
				if (c.is_stop) {
					is_message_stop = true;
					game_listener.message_stop = true;
				}

				// Ends on a click, or when the game is stopped (also while it was still typing).
				while (doRun && is_message_stop){
					long msgTime = System.currentTimeMillis();
					if(c.is_show_image == 1){
						c.is_line_stopping = is_message_stop;
					}
					gf.draw_message(c, c.layer_id);
					ThreadSleep(msgTime);
				} 
				// Lowers the listener's flag so that it does not stay raised for the commands that
				// follow.
				if(c.is_stop){
						game_listener.message_stop=false;
						c.is_line_stopping=is_message_stop; 
						}

				// Messages are held for MESSAGE_END_FRAME frames rather than COMMAND_END_FRAME.
				cFrame = EditorSetting.MESSAGE_END_FRAME;
			}

			// 2、URLの場合
			if (now_command != null && "URL".equals(now_command.getType())
					&& cFrame < 0) {

				// A URL command drops image buttons and any pending wait before its links become
				// active.
				have_image_button = false;
				is_waiting = false;
				image_button_commands.clear();
				GC gcc = gf.getOffScreenImageGC();
				hava_url_selecting = true;
				final PlayCommandURL cc = ((CommandURL) now_command)
						.parse(wc.getDisplay(), gcc, wc.setting, gf.font_size,
								gmd_params, global_params, header_resources);
				// PlayCommandURLに対応する句点矩形
				ArrayList<Rectangle> select_recs = new ArrayList<Rectangle>();

				// For text links, each laid-out line gives one hit rectangle, shifted by the
				// command's position. For an image link the wait image, where it is drawn, is the
				// single rectangle.
				if (cc.is_show_image == 0) {
					// Text links are typed out one letter per frame before their rectangles are
					// measured.
					while (doRun && cc.message_box.hasNext()) {
						time = System.currentTimeMillis();
						gf.draw_url_message(cc, cc.layer_id);
						cc.message_box.nextLetter();
						ThreadSleep(time);
					}
					gf.draw_url_message(cc, cc.layer_id);
					int i = 0;
					BoundedTextLayout selections = cc.message_box;
					// Rewinds the layout so bounds are read from the first line; bounds are
					// relative to the layout, which is why each one is shifted, e.g. a line at x 4
					// with cc.x 100 becomes 104.
					selections.resetCursor();
					while (selections.hasNext()) {
						Rectangle tmp_rec = selections.getLineBounds(i);
						tmp_rec.x = tmp_rec.x + cc.x;
						tmp_rec.y = tmp_rec.y + cc.y;
						select_recs.add(tmp_rec);
						selections.nextLine();
						i++;
					}

				} else {
					// An image link's hit area is the size of the wait image, placed at (wx, wy).
					Rectangle rect = new Rectangle(cc.wx, cc.wy,
							cc.wait_image.getBounds().width,
							cc.wait_image.getBounds().height);
					select_recs.add(rect);

				}
				// Remembers this layer so later drawing on it or clearing it drops these
				// rectangles.
				can_clear_url_layer = cc.layer_id;
				game_listener.url_select_recs = select_recs;
				game_listener.select_url = cc.url;
				// Each URL command starts with no link chosen and no press left from the last one.
				game_listener.now_url_select = 0;
				mouse_down_rec = null;
				is_url_selecting = true;

				// Loops until the listener reports -1, or until a non-zero choice shows the URL
				// box once.
				while (doRun && hava_url_selecting) {
					long urlTime = System.currentTimeMillis();
					cc.select_index = game_listener.now_url_select;
					gf.draw_url_message(cc, cc.layer_id);
					if (cc.select_index == -1) {
						hava_url_selecting = false;
					} else {
						if (is_url_selecting && cc.select_index != 0) {
							// syncExec opens the box on the UI thread and blocks this thread until
							// the user closes it.
							gf.getDisplay().syncExec(new Runnable() {
								public void run() {
									MessageBox box = new MessageBox(shell,
											SWT.ICON_WARNING);
									box.setMessage("URL " + cc.url + "   ");
									box.open();
								}
							});
							// Both flags drop, so the box appears only once per URL command.
							is_url_selecting = false;
							hava_url_selecting = false;
						}
					}
					ThreadSleep(urlTime);
				}

				System.out.println("URL---select_index========="
						+ game_listener.now_url_select);
				cFrame = EditorSetting.COMMAND_END_FRAME;
			}

			// 3、IMAGEの場合
			if (now_command != null && "IMAGE".equals(now_command.getType())
					&& cFrame < 0) {
				// Images draw at once and need no input; like the commands that follow, they only
				// hold for COMMAND_END_FRAME frames.
				PlayCommandImage c = ((CommandImage) now_command)
						.parse(wc.project, header_resources);
				if (!"".equals(can_clear_url_layer)
						&& c.layer_id.equals(can_clear_url_layer)) {
					game_listener.url_select_recs.clear();
				}
				gf.draw_image(c, c.layer_id);
				cFrame = EditorSetting.COMMAND_END_FRAME;
			}

			if (now_command != null && "ANIME".equals(now_command.getType())
					&& cFrame < 0) {
				PlayCommandAnime c = ((CommandAnime) now_command)
						.parse(wc.project, header_resources);
				gf.start_image_only = true;
				if (!"".equals(can_clear_url_layer)
						&& c.layer_id.equals(can_clear_url_layer)) {
					game_listener.url_select_recs.clear();
				}
				gf.draw_anime(c, c.layer_id);
				cFrame = EditorSetting.COMMAND_END_FRAME;
			}
			// 4、IMAGE_ANIMATIONの場合
			if (now_command != null
					&& "IMAGE_ANIMATION".equals(now_command.getType())
					&& cFrame < 0) {
				// The contains check keeps a duplicate entry out of the list, and index 0 restarts
				// the animation from its first image.
				PlayCommandImageAnimation c = ((CommandImageAnimation) now_command)
						.parse(header_resources);
				if (!image_animation_commands.contains(c)) {
					image_animation_commands.add(c);
				}
				c.index = 0;
				gf.play_imageanimation_falge = true;
				game_listener.image_animetion_playing = false;
				if (!"".equals(can_clear_url_layer)
						&& c.layer_id.equals(can_clear_url_layer)) {
					game_listener.url_select_recs.clear();
				}
				gf.draw_animation(c, c.layer_id);
				cFrame = EditorSetting.COMMAND_END_FRAME;
			}

			// 5、TOPの場合
			if (now_command != null && "TOP".equals(now_command.getType()) && cFrame < 0) {

				// The loop body runs exactly once: it shows the title notice and blocks until it
				// is closed, after which playback carries on with the next command.
				for (boolean is_to_top = true; is_to_top;) {
					gf.getDisplay().syncExec(new Runnable() {
						public void run() {
							MessageBox message = new MessageBox(shell,
									SWT.ICON_WARNING);
							message.setMessage("タイトル画面に戻る");
							message.open();

						}
					});
					is_to_top = false;

				}

				cFrame = EditorSetting.COMMAND_END_FRAME;
			}

			// 6、SAVE_BUTTONの場合
			if (now_command != null
					&& "SAVE_BUTTON".equals(now_command.getType()) && cFrame < 0) {
				CommandSaveButton command_save_button = (CommandSaveButton) now_command;
				PlayCommandSaveButton c = command_save_button
						.parse(header_resources);
				// Save and load buttons collect in these lists, which are emptied only when a
				// PAGE_MOVE changes header.
				image_save_commands.add(c);
				if (!"".equals(can_clear_url_layer)
						&& c.layer_id.equals(can_clear_url_layer)) {
					game_listener.url_select_recs.clear();
				}
				gf.draw_save_button(c, c.layer_id);
				cFrame = EditorSetting.COMMAND_END_FRAME;
			}

			// 7、LOAD_BUTTONの場合
			if (now_command != null
					&& "LOAD_BUTTON".equals(now_command.getType())
					&& cFrame < 0) {
				CommandLoadButton command_save_button = (CommandLoadButton) now_command;
				PlayCommandLoadButton c = command_save_button
						.parse(header_resources);
				image_load_commands.add(c);
				if (!"".equals(can_clear_url_layer)
						&& c.layer_id.equals(can_clear_url_layer)) {
					game_listener.url_select_recs.clear();
				}
				gf.draw_load_button(c, c.layer_id);
				cFrame = EditorSetting.COMMAND_END_FRAME;

			}

			// ７、Waitの場合
			if (now_command != null && "WAIT".equals(now_command.getType())
					&& cFrame < 0) {

				// excuteWait blocks this thread until the wait ends.
				excuteWait();
				cFrame = EditorSetting.COMMAND_END_FRAME;
			}

			// 8、INPUT_TXT_PARAMの場合
			if (now_command != null
					&& "INPUT_TXT_PARAM".equals(now_command.getType())
					&& cFrame < 0) {
				// Blocks until the input dialog has delivered a value or doRun drops.
				excuteTxtParamInput();
				cFrame = EditorSetting.COMMAND_END_FRAME;
			}

			// 9、IMAGE_BUTTONの場合
			if (now_command != null
					&& "IMAGE_BUTTON".equals(now_command.getType())
					&& cFrame < 0) {
				final CommandImageButton command_image_button = (CommandImageButton) now_command;
				PlayCommandImageButton c = command_image_button
						.parse(header_resources);
				// Image buttons accumulate until a URL command, a page move or a parameter jump
				// clears them.
				have_image_button = true;
				image_button_commands.add(c);
				if (!"".equals(can_clear_url_layer)
						&& c.layer_id.equals(can_clear_url_layer)) {
					game_listener.url_select_recs.clear();
				}
				gf.draw_image_button(c, c.layer_id);
				cFrame = EditorSetting.COMMAND_END_FRAME;
			}

			// １０、MUSICの場合
			if (now_command != null && "MUSIC".equals(now_command.getType())
					&& cFrame < 0) {
				// playMusic starts playback on background threads and returns at once.
				playMusic();
				cFrame = EditorSetting.COMMAND_END_FRAME;
			}

			if (now_command != null && "AUDIO".equals(now_command.getType())
					&& cFrame < 0) {
				// playAudio may block, depending on the command's play condition.
				playAudio();
				cFrame = EditorSetting.COMMAND_END_FRAME;
			}

			if (now_command != null && "MOVIE".equals(now_command.getType())
					&& cFrame < 0) {
				// playMovie blocks until the movie ends or the game stops.
				playMovie();
				cFrame = EditorSetting.COMMAND_END_FRAME;
			}

			if (now_command != null
					&& "TOUCH_MUSIC".equals(now_command.getType()) && cFrame < 0) {
				CommandTouchMusic command_touch_music = (CommandTouchMusic) now_command;
				PlayCommandTouchMusic c = command_touch_music
						.parse();
				// Touch audio commands are only collected in touch_audio_commands here; nothing is
				// played.
				touch_audio_commands.add(c);
				cFrame = EditorSetting.COMMAND_END_FRAME;
			}

			// １１、Stop_musicの場合
			if (now_command != null
					&& "STOP_MUSIC".equals(now_command.getType()) && cFrame < 0) {
				// Stops every clip and player in header_resources and ends running wav loops,
				// keeping the resources open.
				stopMusicAndMovie();
				cFrame = EditorSetting.COMMAND_END_FRAME;
			}

			// 12、SELECT_MOVEの場合
			if (now_command != null
					&& "SELECT_MOVE".equals(now_command.getType()) && cFrame < 0) {
				// Unlike URL, this handler does not wait for the choice: it hands over the
				// rectangles and targets, and the command holds only its normal frames.
				is_waiting = false;
				CommandSelectMove command_select_move = (CommandSelectMove) now_command;
				PlayCommandSelectMove c = command_select_move
						.parse(wc.getDisplay(), wc.setting, gf.font_size);
				select_move_command = c;
				is_user_selecting = true;
				// PlayCommandSelectMoveに対応する句点矩形
				ArrayList<Rectangle> select_recs = new ArrayList<Rectangle>();
				ArrayList<Map<String, String>> tmp_list = new ArrayList<Map<String, String>>();
				int i = 0;
				BoundedTextLayout selections = c.selections;
				// One hit rectangle per drawn row, shifted by the command's position; every row of a
				// choice that wraps leads to that choice's page.
				while (selections.hasNext()) {
					Rectangle tmp_rec = selections.getLineBounds(i);
					tmp_rec.x = tmp_rec.x + c.x;
					tmp_rec.y = tmp_rec.y + c.y;
					select_recs.add(tmp_rec);
					// getOriginalRow maps a wrapped display row back to its choice, so rows 0 and
					// 1 of a long first choice both take header_page_ids entry 0.
					tmp_list.add(c.header_page_ids.get(selections.getOriginalRow(i)));
					selections.nextLine();
					i++;

				}
				// Rewinds the layout so it is drawn again from its first row.
				selections.resetCursor();
				header_page_ids = tmp_list;
				game_listener.select_recs = select_recs;
				// Draws whichever row the listener currently marks as selected.
				c.select_index = game_listener.now_page_select;
				gf.draw_select_move(c, c.layer_id);
				cFrame = EditorSetting.COMMAND_END_FRAME;
			}

			// 13、PAGE_MOVEの場合
			if (now_command != null
					&& "PAGE_MOVE".equals(now_command.getType()) && cFrame < 0) {
				CommandPageMove command_page_move = (CommandPageMove) now_command;
				PlayCommandPageMove c = command_page_move
						.parse();

				// Compared before switching, because now_header is replaced next.
				boolean is_header_changed = false;
				if (c.header_id != now_header.getId()) {
					is_header_changed = true;
				}

				// The target page is looked up in the target header, so a move can cross headers.
				now_header = GameHeaderHandler.getHeaderById(
						wc.header_list, c.header_id);
				now_page = now_header.getPageById(c.page_id);
				// ヘッダーが変更する場合
				if (is_header_changed) {
					// The loading screen stays up from here until the first command of the new
					// page is fetched.
					is_loading = true;
					gf.draw_loading(loading_command, font, false);
					// Save and load buttons and all layers belong to the old header and are
					// dropped along with its resources.
					image_save_commands.clear();
					image_load_commands.clear();
					gf.clearAll();
					// Disposes the old header's images and closes its audio and video before the
					// new header's resources are read into a fresh table.
					release_header();// Loadし直す
					// Same loading rules as init, text box images included.
					if (getStart_style() == 0) {
						header_resources = now_header.readResources(
								wc.project, wc.getDisplay());
						ArrayList<TextBox> boxes = wc.setting.getTextBoxs();
						for (int i = 0; i < boxes.size(); i++) {
							TextBox box = boxes.get(i);
							String full_path = "";
							full_path = wc.project.getResourceFolder() + EditorSetting.FILE_SEPERATEOR
									+ box.getResourceName();
							try {
								Image image = new Image(wc.getDisplay(), full_path);
								header_resources.put(box.getResourceName().toLowerCase(), image);
							} catch (SWTException e) {
								System.out.println(e.getMessage());
							}

						}
					} else {
						header_resources = now_header
								.readResources(wc.getDisplay());
					}
				}
				System.out.println("PAGE_MOVE--------------------");
				System.out.println("now_page:" + now_page.getTitle());
				// Each page move drops image buttons, URL hit areas and any pending wait, then
				// restarts at the first command of the new page.
				have_image_button = false;
				is_waiting = false;
				image_button_commands.clear();
				game_listener.url_select_recs.clear();
				gf.clearImageButton();
				commands = now_page.getCommands();
				command_index = 0;
				// Page moves hold for PAGE_END_FRAME frames before the new page's first command is
				// fetched.
				cFrame = EditorSetting.PAGE_END_FRAME;
			}

			// 14、EDIT_NUM_PARAMの場合
			if (now_command != null
					&& "EDIT_NUM_PARAM".equals(now_command.getType())
					&& cFrame < 0) {
				executeEditNumParam();
				cFrame = EditorSetting.COMMAND_END_FRAME;
			}

			// 1５、EDIT_GLOBAL_NUM_PARAMの場合
			if (now_command != null
					&& "EDIT_GLOBAL_NUM_PARAM".equals(now_command.getType())
					&& cFrame < 0) {
				executeEditGlobalNumParam();
				cFrame = EditorSetting.COMMAND_END_FRAME;
			}

			// 16、EDIT_TXT_PARAMの場合
			if (now_command != null
					&& "EDIT_TXT_PARAM".equals(now_command.getType())
					&& cFrame < 0) {
				executeEditTxtParam();
				cFrame = EditorSetting.COMMAND_END_FRAME;
			}

			// 17、EDIT_GLOBAL_TXT_PARAMの場合
			if (now_command != null
					&& "EDIT_GLOBAL_TXT_PARAM".equals(now_command.getType())
					&& cFrame < 0) {
				executeEditGlobalTxtParam();
				cFrame = EditorSetting.COMMAND_END_FRAME;
			}

			// 18、USE_PARAMの場合
			if (now_command != null
					&& "USE_PARAM".equals(now_command.getType()) && cFrame < 0) {
				// These two handlers set cFrame themselves: PAGE_END_FRAME after a jump,
				// COMMAND_END_FRAME otherwise.
				executeUseParam();
			}

			// 19、USE_GLOBAL_PARAMの場合
			if (now_command != null
					&& "USE_GLOBAL_PARAM".equals(now_command.getType())
					&& cFrame < 0) {
				executeUseGlobalParam();
			}

			// 20、CLEAR_LAYERの場合
			if (now_command != null
					&& "CLEAR_LAYER".equals(now_command.getType()) && cFrame < 0) {
				CommandClearLayer command_clear_layer = (CommandClearLayer) now_command;
				String layer_id = command_clear_layer.getLayerId();
				// The null check covers stopThread, which sets this list to null.
				if (image_animation_commands != null
						&& image_animation_commands.size() > 0) {
					for (int i = 0; i < image_animation_commands.size(); i++) {
						if (image_animation_commands
								.get(i).layer_id.equals(layer_id)) {
							// Stepping i back after a removal keeps the element that moved into
							// slot i from being skipped, e.g. when matches sit at both 0 and 1.
							image_animation_commands.remove(i);
							i--;
						}
					}
				}

				if (layer_id.equals(can_clear_url_layer)) {
					game_listener.url_select_recs.clear();
				}
				gf.clearLayer(layer_id);
				cFrame = EditorSetting.COMMAND_END_FRAME;

			}

			// 21、CLEAR_ALLの場合
			if (now_command != null && "CLEAR_ALL".equals(now_command.getType())
					&& cFrame < 0) {
				// Unlike CLEAR_LAYER, CLEAR_ALL also stops all sound and video.
				stopMusicAndMovie();
				gf.clearAll();
				cFrame = EditorSetting.COMMAND_END_FRAME;
			}
			// Pads the frame, then counts one frame down; with a handler value of 3 the next
			// command is fetched four frames after this one.
			ThreadSleep(time);
			cFrame--;
		}
		// Runs once doRun is cleared: all media stops before the resources are released.
		stopMusicAndMovie();
		release();
	}

	/**
	 * Meant to be called from another thread: clearing doRun ends the frame loop and the loops
	 * that test it, and clearing is_waiting and is_message_stop also ends a pending wait or
	 * message stop. The animation list becomes null, which CLEAR_LAYER checks for.
	 */
	public void stopThread() {
		doRun = false;
		is_waiting = false;
		is_message_stop = false;
		image_animation_commands = null;
	}

	/**
	 * Logs every gmd_params entry as key===value; a Hashtable holds no null values, so toString
	 * has an object to work on.
	 */
	private void print_param() {
		Enumeration<String> keys = gmd_params.keys();

		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			String value = gmd_params.get(key).toString();
			ErrorLog.write(key + "===" + value);
		}
	}

	// EDIT_NUM_PARAM
	private void executeEditNumParam() {
		// Applies the operator in param2 to the gmd_params Integer named by param1, using param3
		// either as a literal integer or as a reference starting with "%{". A dotted reference
		// reads from a global_params table and gives 0 when the table or key is missing, while an
		// undotted one reads gmd_params. Only the full-width symbols ＝ ＋ － × ÷ match, so any other
		// operator leaves the value unchanged. Example: with hp 7, operator ＋ and "%{bonus}"
		// holding 3, hp becomes 10.
		CommandEditNum command_edit_num = (CommandEditNum) now_command;
		String key = command_edit_num.getParam1();
		String operate = command_edit_num.getParam2();
		String tmp_value = command_edit_num.getParam3();
		Integer value = Integer.parseInt("0");

		// tmp_valueの場合
		if (tmp_value.indexOf("%{") == 0) {
			if (tmp_value.contains(".")) {
				// The table name runs from after "%{" to the first dot and the key from that dot
				// to "}", so "%{save.gold}" gives table save and key gold.
				String tmp_key = tmp_value.substring(2, tmp_value.indexOf("."));
				@SuppressWarnings("rawtypes")
				Hashtable table = (Hashtable) global_params.get(tmp_key);
				if (table == null) {
					value = 0;
				} else {
					String key_tmp = tmp_value.substring(
							tmp_value.indexOf(".") + 1,
							tmp_value.indexOf("}"));
					Object ob = table.get(key_tmp);
					if (ob == null) {
						value = 0;
					} else {
						value = (Integer) ob;
					}
				}

			} else {
				String tmp_key = tmp_value.substring(2,
						tmp_value.indexOf("}"));
				value = (Integer) gmd_params.get(tmp_key);
			}
		}
		//それ以外の場合
		else {
			 value = Integer.parseInt(tmp_value);
		}

		// The current value must already be an Integer here; the operators below replace it.
		Integer param_value = (Integer) gmd_params.get(key);
		// 代入する場合
		if ("＝".equals(operate)) {
			param_value = value;
		}
		// ＋＂の場合
		if ("＋".equals(operate)) {
			param_value += value;
		}
		// ”－”の場合
		if ("－".equals(operate)) {
			param_value -= value;
		}
		// ”×”の場合
		if ("×".equals(operate)) {
			param_value *= value;
		}
		// ”÷”の場合
		if ("÷".equals(operate)) {
			if (value != 0) {
				// Integer division happens before ceil, so 7 ÷ 2 stores 3 and -7 ÷ 2 stores -3;
				// dividing by 0 stores 0 instead of throwing.
				param_value = (int) Math.ceil(param_value / value);
			} else {
				param_value = 0;
			}
		}

		ErrorLog.write(key + "===" + param_value);
		gmd_params.put(key, param_value);
		print_param();
	}

	// EDIT_GLOBAL_NUM_PARAM
	private void executeEditGlobalNumParam() {
		// Uses the same operators and %{...} references as executeEditNumParam, but the target is
		// key param2 in the global_params table param1. A missing table or key starts from 0, and
		// a missing table is created when the result is stored.
		CommandEditGlobalNum command_edit_global_num = (CommandEditGlobalNum) now_command;
		String param1 = command_edit_global_num.getParam1();
		String param2 = command_edit_global_num.getParam2();
		String operate = command_edit_global_num.getParam3();
		String tmp_value = command_edit_global_num.getParam4();
		Integer value = Integer.parseInt("0");
		
		// tmp_valueの場合
		if (tmp_value.indexOf("%{") == 0) {

			// tmp_valueにドット含む場合
			if (tmp_value.contains(".")) {
				String tmp_key = tmp_value.substring(2, tmp_value.indexOf("."));
				@SuppressWarnings("rawtypes")
				Hashtable table = (Hashtable) global_params.get(tmp_key);
				if (table == null) {
					value = 0;
				} else {
					String key_tmp = tmp_value.substring(
							tmp_value.indexOf(".") + 1,
							tmp_value.indexOf("}"));
					Object ob = table.get(key_tmp);
					if (ob == null) {
						value = 0;
					} else {
						value = (Integer) ob;
					}
				}

			} else {
				String tmp_key = tmp_value.substring(2,
						tmp_value.indexOf("}"));
				value = (Integer) gmd_params.get(tmp_key);
			}
		}
		// それ以外の場合
		else {
			value = Integer.parseInt(tmp_value);
		}
		
		
		
		
		// Any failure while reading the current value, such as an entry that is not an Integer,
		// also starts from 0.
		Integer param_value = Integer.parseInt("0");
		// GMD_paramsの取得
		try {
			@SuppressWarnings("rawtypes")
			Hashtable table = (Hashtable) global_params.get(param1);
			if (table == null) {
				param_value = 0;
			} else {
				// 値が存在しない場合
				if (table.get(param2) == null) {
					param_value =0;
				} else {
					param_value = (Integer) table.get(param2);
				}
			}
		} catch (Exception e) {
			param_value = Integer.parseInt("0");
		}
		// ” ＝”の場合
		if ("＝".equals(operate)) {
			param_value = value;
		}
		// ＋の場合
		if ("＋".equals(operate)) {
			param_value += value;
		}
		// “－”の場合
		if ("－".equals(operate)) {
			param_value -= value;
		}
		// ”×”の場合
		if ("×".equals(operate)) {
			param_value *= value;
		}
		// ”÷”の場合
		if ("÷".equals(operate)) {
			if (value != 0) {
				param_value = (int) Math.ceil(param_value / value);
			} else {
				param_value = 0;
			}
		}

		// Table tableを取得、変更、設定する
		@SuppressWarnings("rawtypes")
		Hashtable table = (Hashtable) global_params.get(param1);
		if (table == null) {
			table = new Hashtable<String, Object>();
		}
		// The table is put back even when it already existed, which also registers a newly created
		// one.
		table.put(param2, param_value);
		global_params.put(param1, table);

	}

	// EDIT_TXT_PARAM
	private void executeEditTxtParam() {
		// Stores a text parameter in gmd_params: param2 is copied as it is unless it starts with
		// "%{", in which case it is replaced by the referenced value, or by "" when a dotted table
		// or key is missing. There is no operator; the new value replaces the old one.
		CommandEditTxt command_edit_txt = (CommandEditTxt) now_command;
		String name = command_edit_txt.getParam1();
		String value = command_edit_txt.getParam2();
		// valuesの場合
		if (value.indexOf("%{") == 0) {
			// valueにドット含む場合
			if (value.contains(".")) {
				String tmp_key = value.substring(2, value.indexOf("."));
				@SuppressWarnings("rawtypes")
				Hashtable table = (Hashtable) global_params.get(tmp_key);
				if (table == null) {
					value = "";
				} else {
					String key_tmp = value.substring(value.indexOf(".") + 1,
							value.indexOf("}"));
					Object ob = table.get(key_tmp);
					if (ob == null) {
						value = "";
					} else {
						value = (String) ob;
					}
				}

			} else {
				String tmp_key = value.substring(2, value.indexOf("}"));
				// An undotted reference copies the gmd_params value; Hashtable.put rejects null,
				// so the referenced key must exist.
				value = (String) gmd_params.get(tmp_key);
			}
		}
		gmd_params.put(name, value);
		print_param();
	}

	// EDIT_GLOBAL_TXT_PARAM
	private void executeEditGlobalTxtParam() {
		// Text counterpart of executeEditGlobalNumParam: resolves param3 the way
		// executeEditTxtParam does and stores it as key param2 of the global_params table param1,
		// creating that table when it is absent.
		CommandEditGlobalTxt command = (CommandEditGlobalTxt) now_command;
		String param1 = command.getParam1();
		String param2 = command.getParam2();
		String value = command.getParam3();
		// value的場合
		if (value.indexOf("%{") == 0) {
			if (value.contains(".")) {
				String tmp_key = value.substring(2, value.indexOf("."));
				@SuppressWarnings("rawtypes")
				Hashtable table = (Hashtable) global_params.get(tmp_key);
				if (table == null) {
					value = "";
				} else {
					String key_tmp = value.substring(value.indexOf(".") + 1,
							value.indexOf("}"));
					Object ob = table.get(key_tmp);
					if (ob == null) {
						value = "";
					} else {
						value = (String) ob;
					}
				}

			} else {
				String tmp_key = value.substring(2, value.indexOf("}"));
				value = (String) gmd_params.get(tmp_key);
			}

		}

		// real_paramsに登録
		@SuppressWarnings("rawtypes")
		Hashtable table = (Hashtable) global_params.get(param1);
		if (table == null) {
			table = new Hashtable<String, Object>();
		}
		// tableにparam2とtable_valueを放る
		table.put(param2, value);
		global_params.put(param1, table);
	}

	// USE_PARAM
	private void executeUseParam() {
		// ジャンプする場合
		boolean is_jump = false;
		// Conditional jump on a gmd_params value: the parsed command gives the parameter name, its
		// type (0 text, 1 number), a comparison, a compare value that may be a %{...} reference,
		// and a target page. When the comparison holds, playback moves to that page of the current
		// header.
		CommandUseParam command_use_param = (CommandUseParam) now_command;
		PlayCommandUseGmdParam c = command_use_param
				.parse();
		String key = c.param_name;
		String compare_value_s = c.compare_value;
		// PlayCommandUseGmdParam-paramstypeがTEXTの場合
		if (c.param_type == 0) {
			// PlayCommandUseGmdParam-valueのvalueを値に代入
			String compare_value = compare_value_s;
			// value的場合
			if (compare_value_s.indexOf("%{") == 0) {
				if (compare_value_s.contains(".")) {
					String tmp_key = compare_value_s.substring(2,
							compare_value_s.indexOf("."));
					@SuppressWarnings("rawtypes")
					Hashtable table = (Hashtable) global_params.get(tmp_key);
					if (table == null) {
						compare_value = "";
					} else {
						String key_tmp = compare_value_s.substring(
								compare_value_s.indexOf(".") + 1,
								compare_value_s.indexOf("}"));
						Object ob = table.get(key_tmp);
						if (ob == null) {
							compare_value = "";
						} else {
							compare_value = (String) ob;
						}
					}

				} else {
					String tmp_key = compare_value_s.substring(2,
							compare_value_s.indexOf("}"));
					compare_value = (String) gmd_params.get(tmp_key);
				}
			}
			// 値を取得
			String value = (String) gmd_params.get(key);

			// 比較タイプが「Equals」の場合
			if (c.compare_type.equals("EQUALS")) {
				// Compared with equals, so case and whitespace must match exactly.
				if (value.equals(compare_value)) {
					is_jump = true;
				}
			}
			// 比較タイプが「NOT_EQUALS」場合
			if (c.compare_type.equals("NOT_EQUALS")) {
				if (!value.equals(compare_value)) {
					is_jump = true;
				}
			}

			// 比較タイプが「CONTAIN」場合
			if (c.compare_type.equals("CONTAIN")) {
				// CONTAIN jumps when the parameter's value occurs inside the compare value, not
				// the other way round: value "ab" with compare value "xaby" jumps.
				if (compare_value.indexOf(value) >= 0) {
					is_jump = true;
				}
			}
		} else if (c.param_type == 1) {// 2.数字の場合
			// PlayCommandUseGmdParam-valueのvalueを値に代入
			Integer compare_value = new Integer("0");
			// value的場合
			if (compare_value_s.indexOf("%{") == 0) {
				if (compare_value_s.contains(".")) {
					String tmp_key = compare_value_s.substring(2,
							compare_value_s.indexOf("."));
					@SuppressWarnings("rawtypes")
					Hashtable table = (Hashtable) global_params.get(tmp_key);
					if (table == null) {
						compare_value = 0;
					} else {
						String key_tmp = compare_value_s.substring(
								compare_value_s.indexOf(".") + 1,
								compare_value_s.indexOf("}"));
						Object ob = table.get(key_tmp);
						if (ob == null) {
							compare_value = 0;
						} else {
							compare_value = (Integer) ob;
						}
					}

				} else {
					String tmp_key = compare_value_s.substring(2,
							compare_value_s.indexOf("}"));
					compare_value = (Integer) gmd_params.get(tmp_key);
				}

			}
			// それ以外の場合
			else {
				// A literal compare value must parse as an integer; otherwise the Integer
				// constructor throws NumberFormatException.
				compare_value = new Integer(compare_value_s);
			}
			// 値を取得
			Integer param_value = (Integer) gmd_params.get(key);
			// 比較タイプが「EQUALS」の場合
			if (c.compare_type.equals("EQUALS")) {
				// EQUALS uses Integer.equals, so it compares values and not boxed objects.
				if (param_value.equals(compare_value)) {
					is_jump = true;
				}
			}
			// 比較タイプが「NOT_EQUALS」場合
			if (c.compare_type.equals("NOT_EQUALS")) {
				if (!param_value.equals(compare_value)) {
					is_jump = true;
				}
			}
			// 比較タイプが「LARGER」場合
			if (c.compare_type.equals("LARGER")) {
				// The ordered comparisons unbox both sides: LARGER with 5 against 3 jumps, while 3
				// against 3 jumps only for the _OR_EQUALS forms.
				if (param_value > compare_value) {
					is_jump = true;
				}
			}
			// 比較タイプが「SMALL」場合
			if (c.compare_type.equals("SMALL")) {
				if (param_value < compare_value) {
					is_jump = true;
				}
			}
			// 比較タイプが「LARGER_OR_EQUALS」場合
			if (c.compare_type.equals("LARGER_OR_EQUALS")) {
				if (param_value >= compare_value) {
					is_jump = true;
				}
			}
			// 比較タイプが「SMALL_OR_EQUALS」場合
			if (c.compare_type.equals("SMALL_OR_EQUALS")) {
				if (param_value <= compare_value) {
					is_jump = true;
				}
			}
		}
		// ジャンプする場合
		if (is_jump == true) {
			// A jump stays within the current header, so no resources are reloaded; it drops image
			// buttons and any wait and restarts at the new page's first command after
			// PAGE_END_FRAME frames.
			int page_id = c.page_id;
			now_page = now_header.getPageById(page_id);
			commands = now_page.getCommands();
			command_index = 0;
			have_image_button = false;
			is_waiting = false;
			image_button_commands.clear();
			gf.clearImageButton();
			cFrame = EditorSetting.PAGE_END_FRAME;
		} else {
			cFrame = EditorSetting.COMMAND_END_FRAME;
		}
	}

	// USE_GLOBAL_PARAM
	private void executeUseGlobalParam() {
		// ジャンプする場合
		boolean is_jump = false;
		// Same comparisons and jump as executeUseParam, but the tested value is key getParam3() of
		// the global_params table named by getParam2() on the unparsed command. A missing table or
		// key reads as "" or 0 instead of failing.
		CommandUseGlobalParam command = (CommandUseGlobalParam) now_command;
		PlayCommandUseGlobalParam c = command
				.parse();
		String param1 = command.getParam2();
		String param2 = command.getParam3();

		String compare_value_s = c.compare_value;
		// ①valuesの場合
		if (c.param_type == 0) {
			// type==TEXTの場合、value的值
			String compare_value = compare_value_s;
			// value的場合
			if (compare_value_s.indexOf("%{") == 0) {
				// value的中にドット.を含む場合
				if (compare_value_s.contains(".")) {
					@SuppressWarnings("rawtypes")
					Hashtable table = new Hashtable();
					String key = compare_value_s.substring(2,
							compare_value_s.indexOf("."));
					String tmp_key = compare_value_s.substring(
							compare_value_s.indexOf(".") + 1,
							compare_value_s.indexOf("}"));
					table = (Hashtable) global_params.get(key);
					if (table == null) {
						compare_value = "";
					} else {
						// 値が存在しない場合
						if (table.get(tmp_key) == null) {
							compare_value = "";
						} else {
							compare_value = (String) table.get(tmp_key);
						}
					}

				} else {
					String tmp_key = compare_value_s.substring(2,
							compare_value_s.indexOf("}"));
					// A failed lookup or cast falls back to "".
					try {
						compare_value = (String) gmd_params.get(tmp_key);
					} catch (Exception e) {
						compare_value = "";
					}
				}
			}

			String value = "";
			@SuppressWarnings("rawtypes")
			Hashtable table = (Hashtable) global_params.get(param1);
			if (table == null) {
				value = "";
			} else {
				// 値を取得
				if (table.get(param2) == null) {
					value = "";
				} else {
					value = (String) table.get(param2);
				}
			}
			// 比較タイプが「EQUALS」の場合
			if (c.compare_type.equals("EQUALS")) {
				if (value.equals(compare_value)) {
					is_jump = true;
				}
			}
			// 比較タイプが「NOT_EQUALS」場合
			if (c.compare_type.equals("NOT_EQUALS")) {
				if (!value.equals(compare_value)) {
					is_jump = true;
				}
			}

			// 比較タイプが「CONTAIN」場合
			if (c.compare_type.equals("CONTAIN")) {
				if (compare_value.indexOf(value) >= 0) {
					is_jump = true;
				}
			}
		} else if (c.param_type == 1) {// ２．数字の場合
			// type==NUMBERの場合、value的值
			Integer compare_value = new Integer("0");
			// value的場合
			if (compare_value_s.indexOf("%{") == 0) {
				// value的中にドット.を含む場合
				if (compare_value_s.contains(".")) {
					@SuppressWarnings("rawtypes")
					Hashtable table = new Hashtable();
					String key = compare_value_s.substring(2,
							compare_value_s.indexOf("."));
					String tmp_key = compare_value_s.substring(
							compare_value_s.indexOf(".") + 1,
							compare_value_s.indexOf("}"));
					table = (Hashtable) global_params.get(key);
					if (table == null) {
						compare_value = 0;
					} else {
						// 値が存在しない場合
						if (table.get(tmp_key) == null) {
							compare_value = 0;
						} else {
							compare_value = (Integer) table.get(tmp_key);
						}
					}

				} else {
					String tmp_key = compare_value_s.substring(2,
							compare_value_s.indexOf("}"));
					try {
						compare_value = (Integer) gmd_params.get(tmp_key);
					} catch (Exception e) {
						compare_value = new Integer(0);
					}
				}

			}

			// それ以外な場合
			else {
				compare_value = new Integer(compare_value_s);
			}
			Integer param_value = 0;

			@SuppressWarnings("rawtypes")
			Hashtable table = (Hashtable) global_params.get(param1);
			if (table == null || table.get(param2) == null) {
				param_value = 0;
			} else {
				// 値を取得
				param_value = (Integer) table.get(param2);
			}

			// 比較タイプが「EQUALS」の場合
			if (c.compare_type.equals("EQUALS")) {
				if (param_value.equals(compare_value)) {
					is_jump = true;
				}
			}
			// 比較タイプが「NOT_EQUALS」場合
			if (c.compare_type.equals("NOT_EQUALS")) {
				if (!param_value.equals(compare_value)) {
					is_jump = true;
				}
			}
			// 比較タイプが「LARGER」場合
			if (c.compare_type.equals("LARGER")) {
				if (param_value > (compare_value)) {
					is_jump = true;
				}
			}
			// 比較タイプが「SMALL」場合
			if (c.compare_type.equals("SMALL")) {
				if (param_value < (compare_value)) {
					is_jump = true;
				}
			}
			// 比較タイプが「LARGER_OR_EQUALS」場合
			if (c.compare_type.equals("LARGER_OR_EQUALS")) {
				if (param_value >= (compare_value)) {
					is_jump = true;
				}
			}
			// 比較タイプが「SMALL_OR_EQUALS」場合
			if (c.compare_type.equals("SMALL_OR_EQUALS")) {
				if (param_value <= (compare_value)) {
					is_jump = true;
				}
			}
		}
		// ジャンプする場合
		if (is_jump == true) {
			int page_id = c.page_id;
			now_page = now_header.getPageById(page_id);
			commands = now_page.getCommands();
			command_index = 0;
			have_image_button = false;
			is_waiting = false;
			image_button_commands.clear();
			gf.clearImageButton();
			cFrame = EditorSetting.PAGE_END_FRAME;
		} else {
			cFrame = EditorSetting.COMMAND_END_FRAME;
		}
	}

	// WAIT
	private void excuteWait() {
		// Blocks the game thread on a WAIT command. Type 0 waits wait_time ms, type 1 waits until
		// is_waiting is cleared from outside (stopThread does so), and type 2 ends on whichever
		// comes first; types 1 and 2 also raise the listener's waiting flag.
		is_waiting = true;
		PlayCommandWait c = ((CommandWait) now_command).parse(header_resources);
		// is_tap_wait
		if (c.wait_type == 1 || c.wait_type == 2) {
			game_listener.waiting = true;
		}
		int wait_m = 0;
		// wait_second
		if (c.wait_type == 0 || c.wait_type == 2) {
			wait_m = c.wait_time;
		}

		long sysTime = System.currentTimeMillis();

		try {
			while (doRun && is_waiting == true) {
				long waitTime = System.currentTimeMillis();
				gf.drawOld();
				// A cursor setting of 0 draws the cursor every frame; any other value is a blink
				// period in ms, so 500 toggles visibility each time more than 500 ms have passed.
				if (c.is_cursor) {
					// カーソルを表示する場合
					if (wc.setting.getCursor() == 0) {
						gf.draw_wait(c, c.layer_id, false);
					}
					// カーソルを点滅する場合
					else if (System.currentTimeMillis() - sysTime > wc.setting
							.getCursor()) {
						sysTime = System.currentTimeMillis();
						gf.draw_wait(c, c.layer_id, false);
						c.is_dislay = !c.is_dislay;// ここで点滅するフレーム処理します
					}
				}

				ThreadSleep(waitTime);

				// wait_seconds
				if (wait_m > 0) {
					System.out.println("wait_m:" + wait_m);
					wait_m = wait_m - Thread_time;
				}
				// is_waiting=false
				else if (c.wait_type == 0 || c.wait_type == 2) {
					is_waiting = false;
				}
			}
			// A final draw with true follows the loop, and the listener's waiting flag is lowered;
			// an exception skips both.
			gf.draw_wait(c, c.layer_id, true);
			game_listener.waiting = false;
		} catch (Exception e) {
		}
		ErrorLog.write("Waiting..Over.");

	}

	// INPUT_TXT_PARAM
	private void excuteTxtParamInput() {
		// Asks the player for a text parameter. The dialog runs asynchronously on the UI thread
		// with param1 as its prompt, and the value is stored in gmd_params under param2 while this
		// thread keeps redrawing until is_inputting drops.
		CommandInputTxt command_input_txt = (CommandInputTxt) now_command;
		is_inputting = true;
		final String title = command_input_txt.getParam1();
		final String param_key = command_input_txt.getParam2();

		gf.getDisplay().asyncExec(new Runnable() {
			public void run() {
				InputDialog i = new InputDialog(gf.getShell(), "キーボードの表示",
						title, "", null);
				// open blocks until the dialog closes; the loop reopens it until OK is pressed
				// with a non-empty value, so cancelling cannot skip the input.
				while (i.open() != InputDialog.OK || i.getValue() == null
						|| i.getValue().equals("")) {
					// 入力されるまで開き直す（open が次の入力を受ける）
				}
				String value = i.getValue();
				gmd_params.put(param_key, value);
				// Cleared after the value is stored, which releases the redraw loop below.
				is_inputting = false;
			}
		});
		// 入力が終わるまで画面を描き続ける
		while (doRun && is_inputting) {
			long txtTime = System.currentTimeMillis();
			gf.drawOld();
			ThreadSleep(txtTime);

		}
	}

	// MUSIC
	private void playMusic() {
		// Starts background music without blocking the game thread. param1 holds the file name
		// after "||", param2 a play count after "||" (1 when empty), param3 a volume (0 when
		// empty), and param4 and param5 the fade-in and fade-out times (0 when empty). mp3 and wav
		// files are looked up in header_resources by that name and played by separate threads that
		// set the volume each frame.
		CommandMusic command_music = (CommandMusic) now_command;
		String param1 = command_music.getParam1();
		// Keeps the text after the first "||", so "a||title.mp3" gives title.mp3.
		final String file_name = param1.substring(param1.indexOf("||", 0) + 2);
		int play_count1 = 1;
		String param2 = command_music.getParam2();
		if (!param2.equals("")) {
			// The count also follows "||", so "a||3" plays three times.
			play_count1 = Integer
					.parseInt(param2.substring(param2.indexOf("||", 0) + 2));
		}
		final int play_count = play_count1;
		String param3 = command_music.getParam3();
		int volume1 = 0;
		if (!param3.equals("")) {
			volume1 = Integer.parseInt(param3);
		}
		final int volume = volume1;
		float fadein_time1 = 0;
		String param4 = command_music.getParam4();
		if (!param4.equals("")) {
			fadein_time1 = Float.parseFloat(param4);
		}
		final float fadein_time = fadein_time1;
		float fadeout_time1 = 0;
		String param5 = command_music.getParam5();
		if (!param5.equals("")) {
			fadeout_time1 = Float.parseFloat(param5);
		}
		final float fadeout_time = fadeout_time1;

		if (file_name.endsWith(".mp3")) {
			final PlayerControl mp3_player = (PlayerControl) header_resources.get(file_name);
			try {
				mp3_player.setPlayerEndAction(1);
				// With a fade-in the mp3 starts silent, and the loop below then sets the volume
				// from ActionAdapter.getNowVolumeMp3; otherwise it starts at the converted volume.
				if (fadein_time > 0) {
					mp3_player.setVolume(0.0);
				} else {
					mp3_player.setVolume(Util.getVolumeForMp3(volume));
				}
				mp3_player.start();
				Thread t = new Thread() {
					@Override
					public void run() {

						int now_play_count = 1;
						// Repeats until play_count plays are done or doRun drops: while getState()
						// returns 2 the volume is refreshed each frame, and once it returns 1 the
						// player restarts if plays remain and the count advances. With play_count
						// 2, the second play starts, then the count reaches 3 and the loop leaves.
						while (doRun && (now_play_count <= play_count)) {
							ErrorLog.write(now_play_count + "|" + play_count);
							while (mp3_player.getState() == 2) {
								double now_volume = ActionAdapter
										.getNowVolumeMp3(mp3_player, volume,
												fadein_time, fadeout_time,
												play_count, now_play_count);
								mp3_player.setVolume(now_volume);
								try {
									Thread.sleep(Thread_time);
								} catch (Exception e) {

								}
							}
							if (mp3_player.getState() == 1) {
								if (now_play_count < play_count)
									try {
										mp3_player.start();
									} catch (Exception e) {
									}
								now_play_count++;
							}
							try {
								Thread.sleep(Thread_time);
							} catch (Exception e) {
							}
						}
					};
				};
				t.start();
			} catch (Exception e) {
			}
		}//mp3

		// Snapshot of the stop counter: stopMusicAndMovie increments music_stop_count, so this wav
		// thread stops at its next check.
		final int stop_count = music_stop_count;
		if (file_name.endsWith(".wav")) {
			Thread t = new Thread() {
				public void run() {
					float now_volume_percent = 0;
					try {
						if (fadein_time > 0) {
							now_volume_percent = 0;
						} else {
							// The volume is a percentage, so 80 gives 0.8 before it is converted
							// to gain.
							now_volume_percent = (float) (volume / 100.0);
						}
						Clip wav_player = (Clip) header_resources.get(file_name);
						// Each play rewinds to the start, so play_count 3 plays the clip three
						// times in a row.
						for (int i = 0; i < play_count && stop_count == music_stop_count; i++) {
							wav_player.setMicrosecondPosition(0);
							FloatControl control = (FloatControl) wav_player
									.getControl(FloatControl.Type.MASTER_GAIN);
							control.setValue(Util.getVolumeForWav(now_volume_percent));
							wav_player.start();

							System.out.println("length="
									+ wav_player.getMicrosecondPosition());
							// Polls the position each frame and recomputes the faded volume for
							// play i + 1 of play_count.
							while (doRun && stop_count == music_stop_count
									&& wav_player.getMicrosecondPosition() <wav_player.getMicrosecondLength()) {
								now_volume_percent = ActionAdapter
										.getNowVolumePercentWav(wav_player,(float) (volume / 100.0), fadein_time, fadeout_time, play_count, i + 1, now_volume_percent);
								control.setValue(Util.getVolumeForWav(now_volume_percent));
								try {

									Thread.sleep(Thread_time);
								} catch (Exception e) {
								}
							}
							wav_player.stop();
						}
					} catch (Exception ex) {
					}
				};
			};
			t.start();
		}
	}

	// AUDIO
	private void playAudio() {
		// Plays a sound effect whose play condition in param2 decides what waits: 1 blocks the
		// game thread and the next AUDIO until the sound ends, 2 blocks only the next AUDIO, and
		// any other value blocks neither. Playback threads set both flags back to true when they
		// finish.
		ErrorLog.write("PlayGameDialog...play...can_execute_next_command="
				+ can_execute_next_command);
		ErrorLog.write("PlayGameDialog...play...can_execute_next_audio="
				+ can_execute_next_audio);

		// Polls every frame until no earlier sound holds can_execute_next_audio, then plays this
		// one and leaves the loop.
		while (true) {
			if (can_execute_next_audio) {
				CommandAudio command_audio = (CommandAudio) now_command;
				String param1 = command_audio.getParam1();
				final String file_name = param1.substring(param1.indexOf("||",
						0) + 2);
				int play_condition = 1;
				String param2 = command_audio.getParam2();
				if (!param2.equals("")) {
					play_condition = Integer.parseInt(param2);
				}
				String param3 = command_audio.getParam3();
				// param3 is parsed without an empty check, so it must hold an integer volume.
				final int volume_silder_value = Integer.parseInt(param3);

				// The flags are set before the playback thread starts, so that thread's reset on
				// completion cannot be overwritten by these lines.
				can_execute_next_command = true;
				can_execute_next_audio = true;
				if (play_condition == 1) {
					can_execute_next_command = false;
					can_execute_next_audio = false;
				}
				if (play_condition == 2) {
					can_execute_next_command = true;
					can_execute_next_audio = false;
				}
				if (file_name.endsWith(".mp3")) {
					final PlayerControl mp3_player = (PlayerControl) header_resources
							.get(file_name);
					mp3_player.setPlayerEndAction(1);
					try {
						mp3_player.setVolume(Util
								.getVolumeForMp3(volume_silder_value));
						mp3_player.start();
						Thread t = new Thread() {
							@Override
							public void run() {
								while (mp3_player.getState() == 2) {
									try {
										Thread.sleep(Thread_time);
									} catch (Exception e) {
									}
								}
								ErrorLog.write("2|" + mp3_player.getState());
								// The flags are released only when the player reports 1 after
								// leaving 2; any other state leaves them as they are.
								if (mp3_player.getState() == 1) {
									try {
										mp3_player.close();
									} catch (Exception e) {
									}
									can_execute_next_command = true;
									can_execute_next_audio = true;
								}
							};
						};
						t.start();
					} catch (Exception e) {
					}
				}
				if (file_name.endsWith(".wav")) {
					Thread t = new Thread() {
						public void run() {
							try {
								final Clip wav_player = (Clip) header_resources
										.get(file_name);
								wav_player.setMicrosecondPosition(0);
								FloatControl control = (FloatControl) wav_player
										.getControl(FloatControl.Type.MASTER_GAIN);
								float now_volume_percent = (float) (volume_silder_value / 100.0);
								control.setValue(Util
										.getVolumeForWav(now_volume_percent));
								wav_player.start();
								// Sleeps the clip length plus 100 ms, so a 2,000,000 µs clip
								// sleeps 2100 ms.
								Thread.sleep((int) (wav_player
										.getMicrosecondLength() / 1000) + 100);
								try {
									wav_player.stop();
								} catch (Exception e) {
								}
								// The flags are released even when playback fails, so an error
								// does not hold back later commands.
								can_execute_next_command = true;
								can_execute_next_audio = true;
							} catch (Exception e) {
								can_execute_next_command = true;
								can_execute_next_audio = true;
							}
						}
					};
					t.start();
				}
				break;
			} else {
				try {
					Thread.sleep(Thread_time);
				} catch (Exception e) {
				}
			}
		}
		// With condition 1 the game thread stays here until the sound's thread releases the flag.
		while (!can_execute_next_command) {
			try {
				Thread.sleep(Thread_time);
			} catch (Exception e) {
			}
		}
	}

	// MOVIE
	private void playMovie() {
		// Plays a video from header_resources over the whole game area and blocks the game thread
		// until it ends. The renderer is embedded through SWT_AWT: on the UI thread an embedded
		// Composite of the game size hosts an AWT frame holding a Panel with the renderer. An
		// empty file name skips the command.
		CommandMovie command_movie = (CommandMovie) now_command;
		String file_name = command_movie.getParam1();
		if (!file_name.equals("")) {
			final PlayerControl mp4_player = (PlayerControl) header_resources
					.get(file_name);
			// An array holder lets the UI-thread Runnable report back; the wait below is skipped
			// when the start failed.
			final boolean[] movie_started = { false };

			gf.getDisplay().syncExec(new Runnable() {
				public void run() {
					media_container = new Composite(gf, SWT.EMBEDDED | SWT.BORDER);
					media_container.setBounds(0, 0, gf.width, gf.height);
					mp4_container = SWT_AWT.new_Frame(media_container);

					mp4_container.setLayout(new BorderLayout());
					resource_display_mp4_panel = new Panel();
					mp4_container.add("Center", resource_display_mp4_panel);
					try {
						resource_display_mp4_panel.add("Center",
								mp4_player.getRendererComponent());
						mp4_player.setPlayerEndAction(1);
						mp4_player.start();
						movie_started[0] = true;
						Thread t = new Thread() {
							@Override
							public void run() {
								// Watcher thread: once playback leaves state 2 and reports 1, it
								// stops the player and disposes the embedding Composite on the UI
								// thread.
								while (doRun
										&& mp4_player.getState() == 2) {
									try {
										Thread.sleep(Thread_time);
									} catch (Exception e) {
									}
								}
								ErrorLog.write("2|" + mp4_player.getState());
								if (doRun
										&& mp4_player.getState() == 1) {
									{
										try {
											mp4_player.stop();
											gf.getDisplay().asyncExec(
													new Runnable() {
														public void run() {
															if (media_container != null) {
																media_container
																		.dispose();
															}
														}
													});
										} catch (Exception e) {
										}
									}
								}
							};
						};
						t.start();
					} catch (Exception e) {
						// A failed start disposes the half-built container, and movie_started
						// stays false so the game thread does not wait.
						gf.getDisplay().asyncExec(new Runnable() {
							public void run() {
								if (media_container != null) {
									media_container.dispose();
								}
							}
						});
					}
				}
			});


			// syncExec has returned by now, so movie_started is settled for this command.
			while (doRun && movie_started[0] && mp4_player.getState() != 1) {
				try {
					Thread.sleep(Thread_time);
				} catch (Exception e) {
				}
			}
			// stop and resume run after every movie; exceptions from either are ignored.
			try {
				mp4_player.stop();
				mp4_player.resume();
			} catch (Exception e) {
			}
		}
	}

	// リソースの解放
	public void release_header() {
		// Disposes every Image and stops and closes every Clip and PlayerControl in
		// header_resources, then empties the table; other values are only dropped. PAGE_MOVE calls
		// it before refilling the table for a new header.
		Enumeration<String> keys = header_resources.keys();
		System.out.println("before..free==" + header_resources);
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			System.out.println("key======" + key);
			Object o = header_resources.get(key);

			if (o != null && o instanceof Image) {
				Image i = (Image) o;
				i.dispose();
			} else if (o != null && o instanceof Clip) {
				Clip c = (Clip) o;
				try {
					c.stop();
					c.close();
					c = null;
				} catch (Exception e) {
				}
			} else if (o != null && o instanceof PlayerControl) {
				PlayerControl p = (PlayerControl) o;
				try {
					p.stop();
					p.close();
					p = null;
				} catch (Exception e) {
				}
			}
		}
		System.out.println("after..free1==" + header_resources);
		header_resources.clear();
		System.out.println("after..free2==" + header_resources);
	}

	// 音声、動画の停止
	public void stopMusicAndMovie() {
		// Incremented first so running wav loops exit; then every clip and player is stopped but
		// left open, unlike in release_header, so the same resources can be played again.
		music_stop_count++;
		Enumeration<String> keys = header_resources.keys();
		System.out.println("before..free==" + header_resources);
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			System.out.println("key======" + key);
			Object o = header_resources.get(key);

			if (o != null && o instanceof Clip) {
				Clip c = (Clip) o;
				try {
					c.stop();
				} catch (Exception e) {
				}
			} else if (o != null && o instanceof PlayerControl) {
				PlayerControl p = (PlayerControl) o;
				try {
					p.stop();
				} catch (Exception e) {
				}
			}
		}
	}

	// 全部後始末
	private void release() {
		// Final cleanup on the game thread after the loop: releases header resources and the
		// loading image, interrupts play_thread and this thread, and drops the static parameter
		// tables. A failure in the inner block is caught there, so the steps after it still run.
		System.out.println("release..Start.");
		try {
			
			try{
			release_header();// リソース（画像、音声、動画）
			if (loading_image != null) {
				loading_image.dispose();
			}
		
			play_thread.interrupt(); // リソース（スレッド）

			Thread.currentThread().interrupt();  
			}catch (Exception e) {
			}
			
			
			gf.dispose(); // Game画面
			// The static tables become null, so init must run again before another preview uses
			// them.
			gmd_params = null;
			global_params = null;
			System.gc();
		} catch (Exception e) {
		}
		System.out.println("release..End.");
	}

	/**
	 * Sleeps whatever is left of the frame that started at time: with a 50 ms frame and 20 ms
	 * already spent it sleeps 30 ms, and with 60 ms spent it sleeps 0. An interruption ends the
	 * sleep early and is ignored.
	 */
	private void ThreadSleep(long time) {
		long sleepTime = System.currentTimeMillis() - time;
		try {
			if (sleepTime < Thread_time) {
				Thread.sleep(Thread_time - sleepTime);
			} else {
				Thread.sleep(0);
			}
		} catch (Exception e) {
		}
	}
}
