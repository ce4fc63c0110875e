/*
 * Routes SWT mouse events for a running game held in a PlayGameThread. Each press and release is
 * hit-tested against the thread's costume-selection frames, URL frames, image, save and load
 * buttons, touch-sound areas and animation regions. A press records its target in mouse_down_rec
 * or a selected*Btn field and redraws it. The release then acts only when it hits a target again:
 * it jumps to another scenario page, shows a dialog, starts a sound thread or releases one of the
 * thread's wait flags. Touch sounds play on background threads, which share the volatile playing
 * flag and serial with this listener.
 */
package jp.cynoro.play;

import java.util.ArrayList;
import java.util.Map;

import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;

import jp.pelmelia.util.Util;
import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.editor.handler.GameHeaderHandler;
import jp.cynoro.editor.model.ErrorLog;
import jp.cynoro.editor.model.Header;
import jp.cynoro.editor.model.TextBox;
import jp.cynoro.play.model.PlayCommandImageAnimation;
import jp.cynoro.play.model.PlayCommandImageButton;
import jp.cynoro.play.model.PlayCommandLoadButton;
import jp.cynoro.play.model.PlayCommandSaveButton;
import jp.cynoro.play.model.PlayCommandTouchMusic;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Tracker;

import player.PlayerControl;

/**
 * One instance keeps the press state between MouseDown and MouseUp, so a press and its release
 * must reach the same listener.
 */
public class PlayGameListener implements Listener {

	private PlayGameThread pgt;
	/**
	 * When true, a release that no target used clears pgt.is_waiting. message_stop and
	 * message_line_stop do the same for their own pgt flags and are checked first.
	 */
	public boolean waiting = false;
	public boolean message_stop = false;
	public boolean message_line_stop = false;
	/**
	 * Image-button, save and load releases set this true and clear it after one dialog, so each
	 * while loop using it runs exactly once.
	 */
	public boolean file_is_error = false;
	public boolean is_pause = false;

	/**
	 * Read only while pgt.is_user_selecting is true. An index into this list also indexes
	 * pgt.header_page_ids.
	 */
	public ArrayList<Rectangle> select_recs;
	public ArrayList<Rectangle> url_select_recs = new ArrayList<Rectangle>();
	/**
	 * Index of the costume frame hit by the last press or release, or -1 when none was hit.
	 */
	public int now_page_select = -1;
	/**
	 * One-based: a hit on the first URL frame stores 1. It is reset to -1 only when URL frames
	 * exist.
	 */
	public int now_url_select;
	/**
	 * The button hit on MouseDown, kept until MouseUp decides whether the release also lands on
	 * it.
	 */
	private PlayCommandImageButton selectedImageBtn;
	private PlayCommandSaveButton selectedSaveBtn;
	private PlayCommandLoadButton selectedLoadBtn;
	public boolean image_animetion_playing = false;
	/**
	 * This is set on the event thread and cleared by the playback threads.
	 */
	private volatile boolean touch_audio_playing = false;
	/**
	 * Only the playback started last may stop the shared player and clear the flag.
	 */
	private volatile int touch_audio_serial = 0;

	/**
	 * Speed of the last drag for speed_type 2 animations, in distance per second. It is reset to 0
	 * at each drag.
	 */
	public double move_speed = 0;

	/**
	 * Drag start and end times in milliseconds from System.currentTimeMillis.
	 */
	public long Start_time;
	public long end_time;

	public PlayGameListener(PlayGameThread pgt) {
		this.pgt = pgt;
	}

	/**
	 * Text shown in the warning dialog when a URL frame is released while pgt.hava_url_selecting
	 * is false.
	 */
	public String select_url;

	/**
	 * Paths that return early skip the sleep at the end. Only paths that break out of the switch,
	 * and event types not listed, reach it.
	 */
	public void handleEvent(Event e) {
		System.out.println("================================="
				+ e.type);
		// Once the game thread has stopped running, events are dropped before any state changes.
		if(!pgt.doRun){
			return;
		}
		switch (e.type) {
		// マウスが押された時
		case SWT.MouseDown:
			// 着せ替え時の選択
			if (pgt.is_user_selecting && select_recs.size() > 0) {
				pgt.mouse_down_rec = null;
				Point pt = new Point(e.x, e.y);
				now_page_select = -1;
				for (int i = 0; i < select_recs.size(); i++) {
					Rectangle rec = select_recs.get(i);
					if (rec.contains(pt)) {
						now_page_select = i;
						pgt.mouse_down_rec = rec;
						pgt.select_move_command.select_index = now_page_select;
						pgt.gf.draw_select_move(pgt.select_move_command,
								pgt.select_move_command.layer_id);
						return;
					}
				}
			}
			// A URL frame hit records mouse_down_rec, which the matching release requires before
			// it acts.
			if (url_select_recs.size() > 0) {
				pgt.mouse_down_rec = null;
				Point pt = new Point(e.x, e.y);
				now_url_select = -1;
				for (int i = 0; i < url_select_recs.size(); i++) {
					Rectangle rec = url_select_recs.get(i);
					if (rec.contains(pt)) {
						now_url_select = i+1;
						pgt.mouse_down_rec = rec;
						return;
					}
				}
			}

			// マウスが押された時、image_buttonの処理
			if (pgt.have_image_button && pgt.image_button_commands.size() > 0) {
				selectedImageBtn = null;
				for (int i = 0; i < pgt.image_button_commands.size(); i++) {
					PlayCommandImageButton c = pgt.image_button_commands.get(i);
					if (c.image != null && c.select_image != null) {
						Rectangle rec = new Rectangle(c.x, c.y,
								c.image.getBounds().width,
								c.image.getBounds().height);
						Point pt = new Point(e.x, e.y);
						if (rec.contains(pt)) {
							selectedImageBtn = c;

							c.is_selected = true;
							pgt.gf.draw_image_button(c, c.layer_id);
							return;
						}
					}
				}
			}
			// マウスが押された時、セーブボタンでの処理
			if (pgt.image_save_commands.size() > 0) {
				selectedSaveBtn = null;
				for (int i = 0; i < pgt.image_save_commands.size(); i++) {
					PlayCommandSaveButton c = pgt.image_save_commands.get(i);
					if (c.image != null && c.select_image != null) {
						Rectangle rec = new Rectangle(c.x, c.y,
								c.image.getBounds().width,
								c.image.getBounds().height);
						Point pt = new Point(e.x, e.y);
						if (rec.contains(pt)) {
							selectedSaveBtn = c;

							c.is_selected = true;
							pgt.gf.draw_save_button(c, c.layer_id);
							return;
						}
					}
				}
			}
			// マウスが押された時、ロードボタンでの処理
			if (pgt.image_load_commands.size() > 0) {
				selectedLoadBtn = null;
				for (int i = 0; i < pgt.image_load_commands.size(); i++) {
					PlayCommandLoadButton c = pgt.image_load_commands.get(i);
					if (c.image != null && c.select_image != null) {
						Rectangle rec = new Rectangle(c.x, c.y,
								c.image.getBounds().width,
								c.image.getBounds().height);
						Point pt = new Point(e.x, e.y);
						if (rec.contains(pt)) {
							selectedLoadBtn = c;

							c.is_selected = true;
							pgt.gf.draw_load_button(c, c.layer_id);
							return;
						}
					}
				}
			}
			break;
		// マウスが離される時の処理
		case SWT.MouseUp:
			// 着せ替え時の選択
			if (pgt.is_user_selecting && select_recs.size() > 0
					&& pgt.mouse_down_rec != null) {
				pgt.mouse_down_rec = null;
				Point pt = new Point(e.x, e.y);
				now_page_select = -1;
				for (int i = 0; i < select_recs.size(); i++) {
					Rectangle rec = select_recs.get(i);
					if (rec.contains(pt)) {
						now_page_select = i;
						pgt.is_user_selecting = false;
						break;
					}
				}
				if (now_page_select >= 0
						&& now_page_select < pgt.header_page_ids.size()) {
					Map<String, String> map = pgt.header_page_ids
							.get(now_page_select);
					if (!map.isEmpty()) {
						// The entry is parsed from the map's text form. For a one-entry map
						// printed as {3=7}, index is 2 and end is 4, so header id 3 and page id 7
						// are read.
						int index = map.toString().indexOf("=");
						int end = map.toString().indexOf("}");
						pgt.select_header_id = Integer.parseInt(map.toString()
								.substring(1, index));
						pgt.select_page_id = Integer.parseInt(map.toString()
								.substring(index + 1, end));

						pgt.is_user_selecting = false;
						boolean is_header_changed = false;
						Header prev_header = pgt.now_header;
						Header select_header = GameHeaderHandler
								.getHeaderById(pgt.wc.header_list,
										pgt.select_header_id);
						// A header id of -1, or the current header, keeps the scenario and jumps
						// only the page. In that case select_header_id is set to the current
						// header's id.
						if (pgt.select_header_id != -1
								&& pgt.now_header != select_header) {
							is_header_changed = true;
							pgt.now_header = select_header;
						} else {
							pgt.select_header_id = pgt.now_header.getId();
						}
						// This local shadows the field. The break limits the loop to a single
						// error dialog.
						boolean file_is_error = false;
						if (pgt.now_header != null) {
							pgt.now_page = pgt.now_header
									.getPageById(pgt.select_page_id);
						}
						if (pgt.now_header == null || pgt.now_page == null) {
							file_is_error = true;
						}

						while (file_is_error) {
							// syncExec runs the dialog on the display's UI thread and blocks until
							// it returns.
							pgt.gf.getDisplay().syncExec(new Runnable() {
								public void run() {
									MessageBox message = new MessageBox(
											pgt.shell, SWT.ICON_ERROR);
									message.setMessage("シナリオ("
											+ pgt.select_header_id
											+ ")のページ("
											+ pgt.select_page_id
											+ ")は存在しません");
									message.open();
								}
							});
							break;
						}

						if (pgt.now_header != null && pgt.now_page != null) {
							// Resources are reloaded only when the scenario changes. The loading
							// screen is drawn, save and load buttons and all drawing are cleared,
							// the old header is released, and then the new header's resources are
							// read.
							if (is_header_changed) {
								pgt.is_loading = true;
								pgt.gf.draw_loading(pgt.loading_command,
										pgt.font, false);
								pgt.image_save_commands.clear();
								pgt.image_load_commands.clear();
								pgt.gf.clearAll();
								pgt.release_header();
								// Start style 0 reads the resources through the project. It also
								// loads each text-box image from the project resource folder,
								// keyed by its lowercase resource name. Images that fail to load
								// are printed and skipped.
								if (PlayGameThread.getStart_style() == 0) {
									// project読み込み時の素材を取得
									pgt.header_resources = pgt.now_header
											.readResources(pgt.wc.project,
													pgt.wc.getDisplay());
									// システムリソースを取得
									ArrayList<TextBox> boxes = pgt.wc.setting
											.getTextBoxs();
									for (int i = 0; i < boxes.size(); i++) {
										TextBox box = boxes.get(i);
										String full_path = "";
										full_path = pgt.wc.project
												.getResourceFolder()
												+ EditorSetting.FILE_SEPERATEOR
												+ box.getResourceName();
										try {
											Image image = new Image(
													pgt.wc.getDisplay(),
													full_path);
											pgt.header_resources.put(box
													.getResourceName()
													.toLowerCase(), image);
										} catch (SWTException e1) {
											System.out.println(e1.getMessage());
										}
									}
								} else {
									pgt.header_resources = pgt.now_header
											.readResources(pgt.wc.getDisplay());
								}
							}
							// Page-level state is cleared first: URL frames, image buttons and the
							// costume frame. Then the new page's commands replace the old ones,
							// starting at index 0 with cFrame set to PAGE_END_FRAME.
							pgt.game_listener.url_select_recs.clear();

							// 画像ボタンをクリア
							pgt.image_button_commands.clear();
							selectedImageBtn = null;
							pgt.gf.clearImageButton();
							// 着せ替え選択枠をクリア
							if (pgt.select_move_command != null) {
								String layer_id = pgt.select_move_command.layer_id;
								pgt.gf.draw_select_move(null, layer_id);
								pgt.select_move_command = null;
							}
							pgt.game_listener.now_page_select = -1;

							pgt.commands = pgt.now_page.getCommands();
							pgt.command_index = 0;
							pgt.cFrame = EditorSetting.PAGE_END_FRAME;
						}
						// When the header lookup failed, now_header goes back to the value it held
						// before this release.
						if (pgt.now_header == null) {
							pgt.now_header = prev_header;
						}
						return;
					}
				}
			}
			// URL選択枠が存在して、マウスダウンの状態です
			if (url_select_recs.size() > 0 && pgt.mouse_down_rec != null) {
				pgt.mouse_down_rec = null;
				Point pt = new Point(e.x, e.y);
				now_url_select = -1;
				pgt.is_url_selecting = true;
				for (int i = 0; i < url_select_recs.size(); i++) {
					Rectangle rec = url_select_recs.get(i);

					// While hava_url_selecting is true, the last frame containing the point wins.
					// With no hit, now_url_select stays -1 and hava_url_selecting is cleared
					// below.
					if (pgt.hava_url_selecting && rec.contains(pt)) {
						now_url_select = i+1;
					}

					// Otherwise the first hit shows select_url in a warning dialog and ends the
					// release. is_pause limits the loop to one pass.
					if (!pgt.hava_url_selecting && rec.contains(pt)) {
						is_pause = true;

						while (is_pause) {

							pgt.gf.getDisplay().syncExec(new Runnable() {
								public void run() {
									MessageBox box = new MessageBox(pgt.shell,
											SWT.ICON_WARNING);
									box.setMessage(" 閉じる    " + select_url + "   ");
									box.open();
								}
							});
							is_pause = false;
						}
						return;
					}
				}
				if (now_url_select == -1) {
					pgt.hava_url_selecting = false;
				}
			}

			// マウスが離される時、image_buttonの処理
			if (pgt.have_image_button && selectedImageBtn != null
					&& selectedImageBtn.image != null
					&& selectedImageBtn.select_image != null) {
				Rectangle rec = new Rectangle(selectedImageBtn.x,
						selectedImageBtn.y,
						selectedImageBtn.image.getBounds().width,
						selectedImageBtn.image.getBounds().height);
				Point pt = new Point(e.x, e.y);
				// is_selected is cleared whether or not the release lands on the button.
				selectedImageBtn.is_selected = false;
				if (rec.contains(pt)) {
					System.out.println("image_button click");

					// A click disables the page's image buttons and clears pgt.is_waiting before
					// the page jump.
					pgt.have_image_button = false;
					pgt.is_waiting = false;
					boolean is_header_changed = false;
					// Same rule as costume selection: header_id -1, or the current header's id,
					// keeps the scenario, and header_id is set to the current id.
					if (selectedImageBtn.header_id != -1
							&& selectedImageBtn.header_id != pgt.now_header
									.getId()) {
						is_header_changed = true;
						pgt.now_header = GameHeaderHandler.getHeaderById(
								pgt.wc.header_list, selectedImageBtn.header_id);
					} else {
						selectedImageBtn.header_id = pgt.now_header.getId();
					}

					if (pgt.now_header != null) {
						pgt.now_page = pgt.now_header
								.getPageById(selectedImageBtn.page_id);
					}
					if (pgt.now_header == null || pgt.now_page == null) {
						file_is_error = true;
					}

					while (file_is_error) {
						pgt.gf.getDisplay().syncExec(new Runnable() {
							public void run() {
								MessageBox message = new MessageBox(pgt.shell,
										SWT.ICON_ERROR);
								message.setMessage("シナリオ("
										+ selectedImageBtn.header_id + ")のページ("
										+ selectedImageBtn.page_id + ")は存在しません");
								message.open();
							}
						});
						file_is_error = false;
					}

					if (pgt.now_header != null && pgt.now_page != null) {
						if (is_header_changed) {
							pgt.is_loading = true;
							pgt.gf.draw_loading(pgt.loading_command,
									pgt.font, false);
							pgt.image_save_commands.clear();
							pgt.image_load_commands.clear();
							pgt.gf.clearAll();
							pgt.release_header();
							if (PlayGameThread.getStart_style() == 0) {
								// project読み込み時の素材を取得
								pgt.header_resources = pgt.now_header
										.readResources(pgt.wc.project,
												pgt.wc.getDisplay());
								// システムリソースを取得
								ArrayList<TextBox> boxes = pgt.wc.setting
										.getTextBoxs();
								for (int i = 0; i < boxes.size(); i++) {
									TextBox box = boxes.get(i);
									String full_path = "";
									full_path = pgt.wc.project
											.getResourceFolder()
											+ EditorSetting.FILE_SEPERATEOR
											+ box.getResourceName();
									try {
										Image image = new Image(
												pgt.wc.getDisplay(), full_path);
										pgt.header_resources.put(box
												.getResourceName()
												.toLowerCase(), image);
									} catch (SWTException e1) {
										System.out.println(e1.getMessage());
									}
								}
							} else {
								pgt.header_resources = pgt.now_header
										.readResources(pgt.wc.getDisplay());
							}
						}
						pgt.game_listener.url_select_recs.clear();

						// 画像ボタンをクリア
						pgt.image_button_commands.clear();
						pgt.gf.clearImageButton();
						// 着せ替え選択枠をクリア
						if (pgt.select_move_command != null) {
							String layer_id = pgt.select_move_command.layer_id;
							pgt.gf.draw_select_move(null, layer_id);
							pgt.select_move_command = null;
						}
						pgt.game_listener.now_page_select = -1;

						pgt.commands = pgt.now_page.getCommands();
						pgt.command_index = 0;
						pgt.cFrame = EditorSetting.PAGE_END_FRAME;
						return;
					}
					// A click returns in both outcomes, so the save, load, touch-sound and flag
					// handlers never see this release.
					return;

				} else {
					// A release off the button redraws it and drops the selection, then falls
					// through to the handlers below.
					pgt.gf.draw_image_button(selectedImageBtn,
							selectedImageBtn.layer_id);
					selectedImageBtn = null;
				}
			}
			// マウスが離される時、セーブボタンでの処理
			if (selectedSaveBtn != null && selectedSaveBtn.image != null
					&& !selectedSaveBtn.image.isDisposed()
					&& selectedSaveBtn.select_image != null
					&& !selectedSaveBtn.select_image.isDisposed()) {
				Rectangle rec = new Rectangle(selectedSaveBtn.x,
						selectedSaveBtn.y,
						selectedSaveBtn.image.getBounds().width,
						selectedSaveBtn.image.getBounds().height);
				Point pt = new Point(e.x, e.y);
				selectedSaveBtn.is_selected = false;
				// A click only shows save_prompt, then the calling thread sleeps for
				// pgt.Thread_time before returning.
				if (rec.contains(pt)) {
					file_is_error = true;
					while (file_is_error) {
						pgt.gf.getDisplay().syncExec(new Runnable() {
							public void run() {
								MessageBox message = new MessageBox(pgt.shell,
										SWT.ICON_WARNING);
								message.setMessage("" + selectedSaveBtn.save_prompt);
								message.open();
							}
						});
						file_is_error = false;
					}
					try {
						Thread.sleep(pgt.Thread_time);
					} catch (Exception e2) {
					}
					return;
				} else {
					pgt.gf.draw_save_button(selectedSaveBtn,
							selectedSaveBtn.layer_id);
					// Clearing the selection means a later release cannot act on this press again.
					selectedSaveBtn = null;
				}
			}
			// マウスが離される時、ロードボタンでの処理
			try {
				if (selectedLoadBtn != null && selectedLoadBtn.image != null
						&& !selectedLoadBtn.image.isDisposed()
						&& selectedLoadBtn.select_image != null
						&& !selectedLoadBtn.select_image.isDisposed()) {
					Rectangle rec = new Rectangle(selectedLoadBtn.x,
							selectedLoadBtn.y,
							selectedLoadBtn.image.getBounds().width,
							selectedLoadBtn.image.getBounds().height);
					Point pt = new Point(e.x, e.y);
					selectedLoadBtn.is_selected = false;

					// A click shows a fixed notice, sleeps for Thread_time and ends the release.
					if (rec.contains(pt)) {
						file_is_error = true;
						while (file_is_error) {
							pgt.gf.getDisplay().syncExec(new Runnable() {
								public void run() {
									MessageBox message = new MessageBox(
											pgt.shell, SWT.ICON_WARNING);
									message.setMessage("loadしました");
									message.open();
								}
							});
							file_is_error = false;
						}
						try {
							Thread.sleep(pgt.Thread_time);
						} catch (Exception e2) {
						}
						return;
					} else {
						pgt.gf.draw_load_button(selectedLoadBtn,
								selectedLoadBtn.layer_id);
						selectedLoadBtn = null;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (pgt.touch_audio_commands.size() > 0) {
				for (int i = 0; i < pgt.touch_audio_commands.size(); i++) {
					final PlayCommandTouchMusic c = pgt.touch_audio_commands
							.get(i);
					// The hit area is a square centred on (x, y) with side 2*range. For x=100,
					// y=50 and range=20 it is Rectangle(80, 30, 40, 40), which contains x from 80
					// to 119 and y from 30 to 69.
					int r_x = c.x - c.range;
					int r_y = c.y - c.range;
					int r_width = 2 * c.range;
					int r_height = 2 * c.range;
					Rectangle rec = new Rectangle(r_x, r_y, r_width, r_height);

					// action_type 2 may start a sound while another touch sound is still playing.
					// Other types start only when none is playing. Only the first matching area
					// counts, and a hit ends the release even if no sound starts.
					final boolean can_loop_touch_audio = (2 == c.action_type);
					Point pt = new Point(e.x, e.y);
					if (rec.contains(pt)) {

						if (can_loop_touch_audio || !touch_audio_playing) {
							System.out
									.println("playing..............is_playing=="
											+ touch_audio_playing);

							System.out
									.println("playing..............can_loop_touch_audio=="
											+ can_loop_touch_audio);
							final int volume_silder_value = c.volume;
							// Each start takes a new serial, and its thread keeps a copy. The
							// thread stops the player or clears the flag only if no later start
							// has happened.
							final int serial = ++touch_audio_serial;
							// The extension checks are case-sensitive. A name ending in neither
							// extension starts nothing, but the release still ends at the return
							// below.
							if (c.file_name.endsWith(".mp3")) {
								touch_audio_playing = true;
								new Thread() {
									public void run() {
										try {
											// .mp3 entries in header_resources must be
											// PlayerControl and .wav entries must be Clip. A
											// mismatch throws ClassCastException, which is caught
											// and ends this playback.
											PlayerControl mp3_player = (PlayerControl) pgt.header_resources
													.get(c.file_name);
											// The player is looked up by file_name in
											// header_resources. Its end action is set to 1, and
											// the 0–100 slider value goes through
											// Util.getVolumeForMp3 before start.
											mp3_player
													.setPlayerEndAction(1);
											double v = Util
													.getVolumeForMp3(volume_silder_value);
											mp3_player.setVolume(v);
											mp3_player.start();
											// The flag is already set on the event thread before
											// this thread starts.
											while (pgt.doRun
													&& mp3_player.getState() == 2) {
												try {
													Thread.sleep(pgt.Thread_time);
												} catch (Exception e3) {
												}
											}
											ErrorLog.write("2|"
													+ mp3_player.getState());
											// Stops the player and clears the flag only if the
											// game still runs, no newer touch sound has started
											// and the state is 1.
											if (pgt.doRun && serial == touch_audio_serial
													&& mp3_player.getState() == 1) {

												try {
													mp3_player.stop();
													touch_audio_playing = false;
												} catch (Exception e3) {
												}
											}
										} catch (Exception e) {
											if (serial == touch_audio_serial) {
												touch_audio_playing = false;
											}
										}
									}
								}.start();
							}
							if (c.file_name.endsWith(".wav")) {
								touch_audio_playing = true;
								new Thread() {
									public void run() {
										try {
											Clip wav_player = (Clip) pgt.header_resources
													.get(c.file_name);
											// Rewinding to position 0 makes a clip that played
											// before start again from the beginning.
											wav_player.setMicrosecondPosition(0);

											FloatControl control = (FloatControl) wav_player
													.getControl(FloatControl.Type.MASTER_GAIN);
											// The slider value becomes a fraction, so 80 gives
											// 0.8. Util.getVolumeForWav turns that into the
											// master-gain value.
											float now_volume_percent = (float) (volume_silder_value / 100.0);
											control.setValue(Util
													.getVolumeForWav(now_volume_percent));

											wav_player.start();
											// The thread waits for the clip's length plus 100 ms.
											// A clip of 2,500,000 µs gives 2500 ms, so it sleeps
											// 2600 ms and then stops the clip if it is still the
											// latest start.
											int length = (int) (wav_player
													.getMicrosecondLength() / 1000);
											Thread.sleep(length + 100);
											try {
												if (serial == touch_audio_serial) {
													wav_player.stop();
													touch_audio_playing = false;
												}
											} catch (Exception e) {
												System.out
														.println(e.getMessage());
											}
										} catch (Exception e1) {
											System.out.println(e1.getMessage());
											if (serial == touch_audio_serial) {
												touch_audio_playing = false;
											}
										}
									}
								}.start();
							}
						}
						return;
					}
				}
			}

			// At most one wait flag is cleared per release, in the order message_stop,
			// message_line_stop, waiting.
			if (message_stop) {
				pgt.is_message_stop = false;
				return;
			}

			if (message_line_stop) {
				pgt.is_message_line_stop = false;
				return;
			}
			if (waiting) {
				pgt.is_waiting = false;
				return;
			}

			break;
		case SWT.DragDetect:
			if (pgt.image_animation_commands != null
					&& pgt.image_animation_commands.size() > 0) {
					// The press point is captured in final locals because the dispose listener
					// reads it after the drag ends.
					final int s_x = e.x;
					final int s_y = e.y;
					move_speed = 0;
					Start_time = System.currentTimeMillis();
					// The Tracker follows the drag with a zero-size stippled rectangle at the
					// press point. open blocks until the drag ends, and the dispose call right
					// after it runs the listener, which reads the moved rectangle's origin as the
					// end point.
					Tracker t = new Tracker(pgt.gf, SWT.NULL);
					t.setStippled(true);
					t.setRectangles(new Rectangle[] { new Rectangle(s_x, s_y,
							0, 0) });
					t.addDisposeListener(new DisposeListener() {
						public void widgetDisposed(DisposeEvent e) {
							Rectangle[] rec = t.getRectangles();
							int e_x = rec[0].x;
							int e_y = rec[0].y;
							System.out.println("Mouse Drag Start[" + s_x + ","
									+ s_y + "]");
							System.out.println("Mouse Drag End[" + e_x + ","
									+ e_y + "]");

							end_time = System.currentTimeMillis();
							for (int i = 0; i < pgt.image_animation_commands.size(); i++) {
							final PlayCommandImageAnimation c = pgt.image_animation_commands
									.get(i);
							// A command matches when the drag starts at or beyond its (sx, sy) and
							// ends at or before its (ex, ey), or when the drag spans the whole
							// region. For region (10,10)-(100,100), drags 20,20→80,80 and
							// 0,0→120,120 both match.
							if ((s_x >= c.sx && e_x <= c.ex && s_y >= c.sy && e_y <= c.ey)
									|| (s_x <= c.sx && e_x >= c.ex
											&& s_y <= c.sy && e_y >= c.ey)) {
								if (2 == c.speed_type) {
									// Speed is the Util.Getmove_distant distance divided by the
									// elapsed seconds. For example, 300 over 1500 ms gives 200 per
									// second. A zero interval gives an infinite or NaN speed under
									// double arithmetic.
									double tmp_time = (end_time - Start_time) / 1000.0;
									move_speed = Util.Getmove_distant(s_x, s_y,
											e_x, e_y)
											/ tmp_time;
								}

								// Every matching animation is restarted at frame 0, queued in
								// List_PlayAnimation and drawn. The thread sleeps Thread_time
								// after each one.
								image_animetion_playing = true;
								pgt.gf.start_only_falge = true;
								pgt.gf.play_imageanimation_falge = false;
								c.index = 0;
								pgt.gf.List_PlayAnimation.add(c);
								pgt.gf.draw_animation(c, c.layer_id);
								try {
									Thread.sleep(pgt.Thread_time);
								} catch (InterruptedException e1) {
									System.out.println(e1.getMessage());
								}
							}
							}
						}
					});
					t.open();
					t.dispose();
			}
			break;
		}
		// Throttles each event that ends by breaking out of the switch, using pgt.Thread_time
		// milliseconds.
		try {
			Thread.sleep(pgt.Thread_time);
		} catch (Exception e2) {
		}
	}

}
