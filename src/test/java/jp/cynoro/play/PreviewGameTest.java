/*
 * Plays small games end to end: each test builds a game with PreviewGameRunner, plays it as the
 * editor does, and acts from inside the preview's event loop. Tests click the game frame, read its
 * pixels or answer its dialogs, while waiting on the game thread's fields and the static flag
 * tables. Resource files are generated small in the temporary folder: one-colour PNGs, a silent
 * WAV and MP3, and an MP4 header. Each condition is bounded by waitFor's ten seconds and each test
 * by a sixty-second timeout.
 */
package jp.cynoro.play;

import static jp.cynoro.play.PreviewGameRunner.cmd;
import static jp.cynoro.play.PreviewGameRunner.display;
import static jp.cynoro.play.PreviewGameRunner.flag;
import static jp.cynoro.play.PreviewGameRunner.idle;
import static jp.cynoro.play.PreviewGameRunner.page;
import static jp.cynoro.play.PreviewGameRunner.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;

import javax.sound.sampled.Clip;

import jp.cynoro.editor.model.CommandClearLayer;
import jp.cynoro.editor.model.CommandEditGlobalNum;
import jp.cynoro.editor.model.CommandEditGlobalTxt;
import jp.cynoro.editor.model.CommandEditNum;
import jp.cynoro.editor.model.CommandEditTxt;
import jp.cynoro.editor.model.CommandImage;
import jp.cynoro.editor.model.CommandImageButton;
import jp.cynoro.editor.model.CommandInputTxt;
import jp.cynoro.editor.model.CommandLoadButton;
import jp.cynoro.editor.model.CommandMessage;
import jp.cynoro.editor.model.CommandMovie;
import jp.cynoro.editor.model.CommandMusic;
import jp.cynoro.editor.model.CommandPageMove;
import jp.cynoro.editor.model.CommandSaveButton;
import jp.cynoro.editor.model.CommandSelectMove;
import jp.cynoro.editor.model.CommandTop;
import jp.cynoro.editor.model.CommandTouchMusic;
import jp.cynoro.editor.model.CommandURL;
import jp.cynoro.editor.model.CommandUseGlobalParam;
import jp.cynoro.editor.model.CommandUseParam;
import jp.cynoro.editor.model.CommandWait;
import jp.cynoro.editor.model.Header;
import jp.cynoro.editor.model.TextBox;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import player.PlayerControl;

/**
 * Small games built in code and played in the preview as
 * the editor starts it, checking the pages reached, the flags set and what the player sees.
 */
class PreviewGameTest {
	@TempDir
	Path dir;

	/** The flag commands run in order and USE_PARAM jumps on its condition. */
	@Test
	@Timeout(60)
	void flagCommandsAndConditionalJumps() throws Throwable {
		PreviewGameRunner r = new PreviewGameRunner(dir);
		Header h = r.header(1, "開始");
		// NUM1 = 5 × 3 = 15, which is larger than 14, so p1 jumps to p3 and its last command, NUM9
		// = 1, never runs.
		r.page(h, 1, "p1",
				cmd(new CommandEditNum(), "NUM1", "＝", "5"),
				cmd(new CommandEditNum(), "NUM1", "×", "3"),
				cmd(new CommandEditTxt(), "TXT1", "abc"),
				cmd(new CommandUseParam(), "1", "NUM1", "LARGER", "14", "3||p3"),
				cmd(new CommandEditNum(), "NUM9", "＝", "1"));
		r.page(h, 2, "p2", cmd(new CommandEditNum(), "NUM9", "＝", "2"));
		// TXT1 is "abc", not "abd", so p3 does not jump to p2 and goes on to copy NUM1 into NUM2.
		// p2's NUM9 = 2 never runs.
		r.page(h, 3, "p3",
				cmd(new CommandUseParam(), "0", "TXT1", "EQUALS", "abd", "2||p2"),
				cmd(new CommandEditNum(), "NUM2", "＝", "%{NUM1}"));
		r.play(() -> {
			// NUM2 reaching 15 marks p3's last command, after which the other flags no longer
			// change.
			waitFor(() -> Integer.valueOf(15).equals(flag("NUM2")), "the last command of p3");
			assertEquals("開始_p3", page());
			assertEquals(15, flag("NUM1"));
			assertEquals("abc", flag("TXT1"));
			assertEquals(0, flag("NUM9"), "no command after a jump and no jump on a false condition");
		});
	}

	/** PAGE_MOVE to another scenario's page plays that page. */
	@Test
	@Timeout(60)
	void pageMoveToAnotherScenario() throws Throwable {
		PreviewGameRunner r = new PreviewGameRunner(dir);
		Header h1 = r.header(1, "開始");
		Header h2 = r.header(2, "第二");
		// The target is page id 7 of scenario 2, so q5, the scenario's first page, is passed over.
		r.page(h1, 1, "p1", cmd(new CommandPageMove(), "2||第二", "7||q7"), cmd(new CommandEditNum(), "NUM9", "＝", "1"));
		r.page(h2, 5, "q5", cmd(new CommandEditNum(), "NUM9", "＝", "2"));
		r.page(h2, 7, "q7", cmd(new CommandEditNum(), "NUM1", "＝", "7"));
		r.play(() -> {
			waitFor(() -> Integer.valueOf(7).equals(flag("NUM1")), "q7's command");
			// page() reads the static page name: the header text, an underscore and the page
			// title.
			assertEquals("第二_q7", page());
			assertEquals(0, flag("NUM9"));
		});
	}

	/** Global flags of another game and of this one, and a jump on a global one. */
	@Test
	@Timeout(60)
	void globalFlags() throws Throwable {
		PreviewGameRunner r = new PreviewGameRunner(dir);
		Header h = r.header(1, "開始");
		// The other game's NUM1 goes from 0 + 4 = 4 to 4 × 2 = 8, which meets EQUALS 8, so p1
		// jumps to p2 before NUM9 is set.
		r.page(h, 1, "p1",
				cmd(new CommandEditGlobalNum(), "other", "NUM1", "＋", "4"),
				cmd(new CommandEditGlobalNum(), "other", "NUM1", "×", "2"),
				cmd(new CommandEditGlobalTxt(), PreviewGameRunner.CODE, "TXT2", "xyz"),
				cmd(new CommandUseGlobalParam(), "1", "other", "NUM1", "EQUALS", "8", "2||p2"),
				cmd(new CommandEditNum(), "NUM9", "＝", "1"));
		// p2 copies the global value into this game's NUM1, so NUM1 = 8 shows that p2 was reached.
		r.page(h, 2, "p2", cmd(new CommandEditNum(), "NUM1", "＝", "%{other.NUM1}"));
		r.play(() -> {
			waitFor(() -> Integer.valueOf(8).equals(flag("NUM1")), "p2's command");
			assertEquals("開始_p2", page());
			assertEquals(8, PlayGameThread.global_params.get("other").get("NUM1"));
			assertEquals("xyz", flag("TXT2"), "this game's global table is its own flags");
			assertEquals(0, flag("NUM9"));
		});
	}

	/** A click on the second choice plays the second choice's page. */
	@Test
	@Timeout(60)
	void selectMoveByClick() throws Throwable {
		PreviewGameRunner r = new PreviewGameRunner(dir);
		Header h = r.header(1, "開始");
		// The first two params are the choices; the second one leads to page 3, p3.
		r.page(h, 1, "p1", cmd(new CommandSelectMove(), "左へ||2||p2||1||開始", "右へ||3||p3||1||開始",
				"", "", "", "", "0||0||0", "255||0||0", "255||255||255", "0", "1||20||40||0", "1"));
		r.page(h, 2, "p2", cmd(new CommandEditNum(), "NUM1", "＝", "2"));
		r.page(h, 3, "p3", cmd(new CommandEditNum(), "NUM1", "＝", "3"));
		r.play(() -> {
			waitFor(() -> r.thread.is_user_selecting, "the choices");
			// select_recs holds the drawn choice rectangles in order. The click lands 5 px inside
			// the second one, halfway down.
			Rectangle second = r.thread.game_listener.select_recs.get(1);
			r.click(second.x + 5, second.y + second.height / 2);
			waitFor(() -> !Integer.valueOf(0).equals(flag("NUM1")), "a page's command");
			assertEquals("開始_p3", page());
			assertEquals(3, flag("NUM1"));
		});
	}

	/** Every drawn row of a choice that wraps leads to that choice's page. */
	@Test
	@Timeout(60)
	void wrappedChoicesLeadToTheirPages() throws Throwable {
		PreviewGameRunner r = new PreviewGameRunner(dir);
		Header h = r.header(1, "開始");
		// Seven repeats make the first two choices long enough to wrap. The three choices
		// therefore draw five rows: two, two and one.
		r.page(h, 1, "p1", cmd(new CommandSelectMove(), "選択肢一".repeat(7) + "||2||pa||1||開始",
				"選択肢二".repeat(7) + "||3||pb||1||開始", "短い||4||pc||1||開始", "", "", "", "0||0||0", "255||0||0",
				"255||255||255", "0", "1||20||40||0", "1"));
		String[] adds = { "1", "10", "100" };
		// Pages pa, pb and pc add 1, 10 and 100 to NUM1 and then return to p1, so each click's
		// page shows in the running total.
		for (int i = 0; i < 3; i++) {
			r.page(h, i + 2, "p" + "abc".charAt(i), cmd(new CommandEditNum(), "NUM1", "＋", adds[i]),
					cmd(new CommandPageMove(), "1||開始", "1||p1"));
		}
		r.play(() -> {
			// Rows 0 and 1 belong to the first choice, rows 2 and 3 to the second and row 4 to the
			// third. The totals are therefore 1, 1 + 1 = 2, 2 + 10 = 12, 12 + 10 = 22 and 22 + 100
			// = 122.
			int[] sums = { 1, 2, 12, 22, 122 };
			for (int row = 0; row < 5; row++) {
				// Both conditions must hold again after each return to p1 before the next row is
				// clicked.
				waitFor(() -> r.thread.is_user_selecting && r.thread.header_page_ids != null, "the choices");
				assertEquals(5, r.thread.game_listener.select_recs.size(), "rows drawn");
				Rectangle rec = r.thread.game_listener.select_recs.get(row);
				r.click(rec.x + 5, rec.y + rec.height / 2);
				int sum = sums[row];
				waitFor(() -> Integer.valueOf(sum).equals(flag("NUM1")), "the page of row " + row);
			}
		});
	}

	/** A click on an image button plays its page. */
	@Test
	@Timeout(60)
	void imageButtonByClick() throws Throwable {
		PreviewGameRunner r = new PreviewGameRunner(dir);
		// Two 40 x 30 images are written, one for each param of the button.
		r.png("IMAGE_1700000000000_1.png", 40, 30);
		r.png("IMAGE_1700000000000_2.png", 40, 30);
		Header h = r.header(1, "開始");
		// The click at 120, 215 lies inside a 40 x 30 button placed at 100, 200, while 50, 50 lies
		// outside it.
		r.page(h, 1, "p1", cmd(new CommandImageButton(), "1||IMAGE_1700000000000_1.png", "2||IMAGE_1700000000000_2.png",
				"2||p2||1||開始", "1||100||200"));
		r.page(h, 2, "p2", cmd(new CommandEditNum(), "NUM1", "＝", "2"));
		r.play(() -> {
			waitFor(() -> r.thread.have_image_button, "the button");
			r.click(50, 50);
			// The idle gives a click that wrongly hit the button time to change the page before
			// the check.
			idle(300);
			assertEquals("開始_p1", page(), "a click beside the button does nothing");
			r.click(120, 215);
			waitFor(() -> Integer.valueOf(2).equals(flag("NUM1")), "p2's command");
			assertEquals("開始_p2", page());
		});
	}

	/** An image shows on its layer until CLEAR_LAYER empties the layer. */
	@Test
	@Timeout(60)
	void imageOnLayerThenClearLayer() throws Throwable {
		PreviewGameRunner r = new PreviewGameRunner(dir);
		r.png("IMAGE_1700000000000_1.png", 40, 30);
		Header h = r.header(1, "開始");
		r.page(h, 1, "p1", cmd(new CommandImage(), "1||IMAGE_1700000000000_1.png", "0", "1||100||200"),
				cmd(new CommandWait(), "", "1", "0"), cmd(new CommandClearLayer(), "1"), cmd(new CommandEditNum(), "NUM1", "＝", "1"));
		r.play(() -> {
			waitFor(() -> r.thread.is_waiting, "the wait after the image");
			idle(200);
			// The point 110, 210 lies inside the 40 x 30 image drawn at 100, 200, so it has the
			// PNG's colour. The point 90, 190 lies just outside and must match the background
			// sampled at 50, 50.
			assertEquals(0x3366CC, pixel(r, 110, 210));
			assertEquals(pixel(r, 50, 50), pixel(r, 90, 190), "beside the image");
			// The click ends the wait, so CLEAR_LAYER and the NUM1 command run.
			r.click(5, 5);
			waitFor(() -> Integer.valueOf(1).equals(flag("NUM1")), "the command after CLEAR_LAYER");
			assertEquals(pixel(r, 50, 50), pixel(r, 110, 210));
		});
	}

	/**
	 * Copies one pixel of the game frame into a 1 x 1 image and returns it as 0xRRGGBB through the
	 * image's palette, so it compares directly with the colour png writes. The GC and the image
	 * are disposed even when the copy fails.
	 */
	private static int pixel(PreviewGameRunner r, int x, int y) {
		Image shot = new Image(display, 1, 1);
		GC gc = new GC(r.wc.getGame_frame());
		try {
			gc.copyArea(shot, x, y);
			ImageData data = shot.getImageData();
			RGB rgb = data.palette.getRGB(data.getPixel(0, 0));
			return rgb.red << 16 | rgb.green << 8 | rgb.blue;
		} finally {
			gc.dispose();
			shot.dispose();
		}
	}

	/** A click on a save button shows its prompt, on a load button "loaded". */
	@Test
	@Timeout(60)
	void saveAndLoadButtonsShowTheirBoxes() throws Throwable {
		PreviewGameRunner r = new PreviewGameRunner(dir);
		r.png("IMAGE_1700000000000_1.png", 40, 30);
		r.png("IMAGE_1700000000000_2.png", 40, 30);
		Header h = r.header(1, "開始");
		r.page(h, 1, "p1",
				cmd(new CommandSaveButton(), "1||IMAGE_1700000000000_1.png", "2||IMAGE_1700000000000_2.png", "1||10||10", "セーブしますか"),
				cmd(new CommandLoadButton(), "1||IMAGE_1700000000000_1.png", "2||IMAGE_1700000000000_2.png", "1||10||100"));
		r.play(() -> {
			// One entry in image_load_commands is taken as the sign that the buttons are placed.
			waitFor(() -> r.thread.image_load_commands.size() == 1, "the buttons");
			// The point 20, 20 hits the save button at 10, 10, and 20, 110 hits the load button at
			// 10, 100. The runner records each message box and presses Return on it.
			r.click(20, 20);
			waitFor(() -> r.boxes.size() == 1, "the save box");
			r.click(20, 110);
			waitFor(() -> r.boxes.size() == 2, "the load box");
			// The save box shows the save command's fourth param, and the load box shows a fixed
			// message.
			assertEquals("[セーブしますか, loadしました]", r.boxes.toString());
		});
	}

	/** A click on a text link shows its URL, then the game goes on. */
	@Test
	@Timeout(60)
	void linkShowsItsUrl() throws Throwable {
		PreviewGameRunner r = new PreviewGameRunner(dir);
		Header h = r.header(1, "開始");
		r.page(h, 1, "p1", cmd(new CommandURL(), "公式サイト", "0", "0||0||255", "1||10||300||http://example.com/game", "1", "0",
				"1||IMAGE_1700000000000_1.png", "0||0"), cmd(new CommandEditNum(), "NUM1", "＝", "1"));
		r.play(() -> {
			waitFor(() -> r.thread.game_listener.url_select_recs.size() > 0, "the link");
			idle(300);
			// The next command does not run until the link is clicked.
			assertEquals(0, flag("NUM1"), "the game waits on the link");
			Rectangle link = r.thread.game_listener.url_select_recs.get(0);
			r.click(link.x + 5, link.y + link.height / 2);
			waitFor(() -> Integer.valueOf(1).equals(flag("NUM1")), "the command after the link");
			// The recorded box text is "URL", the address and three trailing spaces.
			assertEquals("[URL http://example.com/game   ]", r.boxes.toString());
		});
	}

	/** Each link waits for its own click; an image link is hit where it is drawn. */
	@Test
	@Timeout(60)
	void eachLinkWaitsForItsOwnClick() throws Throwable {
		PreviewGameRunner r = new PreviewGameRunner(dir);
		r.png("IMAGE_1700000000000_1.png", 40, 30);
		Header h = r.header(1, "開始");
		String[] link = { "公式サイト", "0", "0||0||255", "1||10||300||http://example.com/a", "1", "0",
				"1||IMAGE_1700000000000_1.png", "0||0" };
		// The command list is two text links, then an image link at 100, 120 whose sixth param is
		// "1", then the NUM1 command that marks the end.
		r.page(h, 1, "p1", cmd(new CommandURL(), link), cmd(new CommandURL(), link), cmd(new CommandURL(), "", "0",
				"0||0||255", "1||10||300||http://example.com/b", "1", "1", "1||IMAGE_1700000000000_1.png", "100||120"),
				cmd(new CommandEditNum(), "NUM1", "＝", "1"));
		r.play(() -> {
			waitFor(() -> r.thread.game_listener.url_select_recs.size() > 0, "the first link");
			ArrayList<Rectangle> first = r.thread.game_listener.url_select_recs;
			// The first link's point is saved here, to be pressed later while the second link
			// waits there.
			int x = first.get(0).x + 5, y = first.get(0).y + first.get(0).height / 2;
			// A click away from the link moves on from the first link without a box, as the final
			// box list holds only two entries.
			r.click(5, 5);
			// A new list object marks the next link.
			waitFor(() -> r.thread.game_listener.url_select_recs != first, "the second link");
			idle(1000);
			assertEquals(0, flag("NUM1"), "the second link waits for its own click");
			ArrayList<Rectangle> second = r.thread.game_listener.url_select_recs;
			// The press at the saved point shows the second link's box, and the game moves on to
			// the image link before the button is released.
			r.mouse(SWT.MouseDown, x, y);
			waitFor(() -> r.boxes.size() == 1 && r.thread.game_listener.url_select_recs != second,
					"the box, then the image link");
			r.mouse(SWT.MouseUp, x, y);
			idle(1000);
			assertEquals(0, flag("NUM1"), "the release left from the second link does not end the image link");
			// The point 110, 130 lies inside the 40 x 30 image at 100, 120, and a press alone is
			// enough there.
			r.mouse(SWT.MouseDown, 110, 130);
			waitFor(() -> Integer.valueOf(1).equals(flag("NUM1")), "the command after the image link");
			assertEquals("[URL http://example.com/a   , URL http://example.com/b   ]", r.boxes.toString());
		});
	}

	/** On a 480x320 screen the movie area is 480x320. */
	@Test
	@Timeout(60)
	void movieAreaIsTheScreen() throws Throwable {
		PreviewGameRunner r = new PreviewGameRunner(dir);
		r.setting.setCustomWidth("480");
		r.setting.setCustomHeight("320");
		// The movie lasts 3000 ms, so it is still playing when its area is checked.
		r.mp4("MOVIE_1700000000000_1.mp4", 3000);
		r.page(r.header(1, "開始"), 1, "p1", cmd(new CommandMovie(), "MOVIE_1700000000000_1.mp4"));
		r.play(() -> {
			waitFor(() -> r.wc.getGame_frame().getChildren().length > 0, "the movie area");
			// The movie area is taken as the game frame's first child.
			assertEquals(new Rectangle(0, 0, 480, 320), r.wc.getGame_frame().getChildren()[0].getBounds());
		});
	}

	/** Fades of 0.2 s play, and the middle of three loops plays at the set volume. */
	@Test
	@Timeout(60)
	void musicFadesAndMiddleLoop() throws Throwable {
		PreviewGameRunner r = new PreviewGameRunner(dir);
		// 60 frames of about 26 ms make a track of about 1.56 s. Each play therefore passes 600
		// ms, and the time drops below 300 ms when the track restarts.
		r.mp3("MUSIC_1700000000000_1.mp3", 60);
		// The play count is 3, from "1||3", the volume is 80, and both fade params are 0.2 s.
		r.page(r.header(1, "開始"), 1, "p1",
				cmd(new CommandMusic(), "1||MUSIC_1700000000000_1.mp3", "1||3", "80", "0.2", "0.2"),
				cmd(new CommandEditNum(), "NUM1", "＝", "1"));
		r.play(() -> {
			waitFor(() -> Integer.valueOf(1).equals(flag("NUM1")), "the command after MUSIC");
			// header_resources maps a file name to its loaded player; for the MP3 this is a
			// PlayerControl.
			PlayerControl p = (PlayerControl) r.thread.header_resources.get("MUSIC_1700000000000_1.mp3");
			waitFor(() -> p.getTime() > 600, "the first play");
			waitFor(() -> p.getTime() < 300, "the second play");
			waitFor(() -> p.getTime() > 600, "the middle of the second play");
			// Volume 80 reads as 0.8 in the middle of the second play, clear of both fades.
			assertEquals(0.8, p.getVolume(), 0.001);
		});
	}

	/**
	 * With no action chosen, a click in a touch zone plays its sound; a
	 * click outside does not.
	 */
	@Test
	@Timeout(60)
	void touchZonePlaysItsSound() throws Throwable {
		PreviewGameRunner r = new PreviewGameRunner(dir);
		r.wav("AUDIO_1700000000000_1.wav");
		Header h = r.header(1, "開始");
		// The point 110, 90 lies in the zone set by params 2 to 4, while 150, 100 does not.
		r.page(h, 1, "p1", cmd(new CommandTouchMusic(), "1||AUDIO_1700000000000_1.wav", "100", "100", "20", "", "50"),
				cmd(new CommandEditNum(), "NUM1", "＝", "1"));
		r.play(() -> {
			waitFor(() -> Integer.valueOf(1).equals(flag("NUM1")), "the touch zone");
			Clip clip = (Clip) r.thread.header_resources.get("AUDIO_1700000000000_1.wav");
			r.click(150, 100);
			idle(300);
			// The clip's frame position stays at 0 while it has not played.
			assertEquals(0, clip.getFramePosition(), "outside the zone");
			r.click(110, 90);
			waitFor(() -> clip.getFramePosition() > 0, "the sound to play");
		});
	}

	/** A message waits for a click and its text box's wait image loads. */
	@Test
	@Timeout(60)
	void messageWaitsForClickWithWaitImage() throws Throwable {
		PreviewGameRunner r = new PreviewGameRunner(dir);
		r.png("IMAGE_1700000000000_3.png", 16, 16);
		TextBox box = r.setting.getTextBoxs().get(0);
		box.setResourceName("IMAGE_1700000000000_3.png");
		// The text box is given a 16 x 16 image and set to show it.
		box.setIsShowImage(1);
		Header h = r.header(1, "開始");
		CommandMessage message = cmd(new CommandMessage(), "こんにちは", "0", "0||0||0", "1||10||300", "1", "1", "0", "0");
		r.page(h, 1, "p1", message, cmd(new CommandEditNum(), "NUM1", "＝", "1"));
		r.play(() -> {
			waitFor(() -> r.thread.is_message_stop, "the message to wait");
			// The key is the file name in lower case, unlike the file written to disk.
			assertTrue(r.thread.header_resources.get("image_1700000000000_3.png") instanceof Image);
			Image off = new Image(display, 10, 10);
			GC gc = new GC(off);
			try {
				// The test parses the message again, with the game's current flag tables and
				// resources, to confirm that the result carries the wait image.
				assertNotNull(message.parse(display, gc, r.setting, 14, PlayGameThread.gmd_params,
						PlayGameThread.global_params, r.thread.header_resources).wait_image);
			} finally {
				gc.dispose();
				off.dispose();
			}
			idle(300);
			assertEquals(0, flag("NUM1"), "the game waits for a click");
			r.click(5, 5);
			waitFor(() -> Integer.valueOf(1).equals(flag("NUM1")), "the command after the message");
		});
	}

	/** A message typed over three lines stops at the end of each line until a click. */
	@Test
	@Timeout(60)
	void messageStopsAtEachTypedLine() throws Throwable {
		PreviewGameRunner r = new PreviewGameRunner(dir);
		r.page(r.header(1, "開始"), 1, "p1", cmd(new CommandMessage(), "一行目\n二行目\n三行目", "0", "0||0||0", "1||10||300",
				"1", "0", "1", "1"), cmd(new CommandEditNum(), "NUM1", "＝", "1"));
		r.play(() -> {
			for (int line = 1; line <= 2; line++) {
				waitFor(() -> r.thread.is_message_line_stop, "the stop after line " + line);
				r.click(5, 5);
			}
			waitFor(() -> Integer.valueOf(1).equals(flag("NUM1")), "the command after the message");
		});
	}

	/** Closing the game while a message waits at the end of a line ends the game thread. */
	@Test
	@Timeout(60)
	void closingAtALineStopEndsTheGame() throws Throwable {
		PreviewGameRunner r = new PreviewGameRunner(dir);
		r.page(r.header(1, "開始"), 1, "p1", cmd(new CommandMessage(), "一行目\n二行目", "0", "0||0||0", "1||10||300",
				"1", "0", "0", "1"));
		r.play(() -> waitFor(() -> r.thread.is_message_line_stop, "the stop after line 1"));
		// This is checked after play returns, once the runner has pumped until the thread ended or
		// five seconds passed.
		assertFalse(r.thread.isAlive(), "the game thread ends with its window");
	}

	/** TOP shows its box once, then the next command runs. */
	@Test
	@Timeout(60)
	void topShowsItsBoxOnce() throws Throwable {
		PreviewGameRunner r = new PreviewGameRunner(dir);
		Header h = r.header(1, "開始");
		r.page(h, 1, "p1", cmd(new CommandTop(), "戻る"), cmd(new CommandEditNum(), "NUM1", "＝", "1"),
				cmd(new CommandEditNum(), "NUM2", "＝", "1"));
		r.play(() -> {
			// Both flag commands after TOP have run by now, and the idle gives a second box time
			// to appear if TOP showed one.
			waitFor(() -> Integer.valueOf(1).equals(flag("NUM2")), "the commands after TOP");
			idle(300);
			assertEquals(1, r.boxes.size(), "boxes: " + r.boxes);
			assertEquals("タイトル画面に戻る", r.boxes.get(0));
		});
	}

	/** An empty entry asks again in one dialog; the typed value is stored. */
	@Test
	@Timeout(60)
	void inputTextOneDialogPerTry() throws Throwable {
		PreviewGameRunner r = new PreviewGameRunner(dir);
		Header h = r.header(1, "開始");
		// The input dialog is a shell with a title, not a native message box, so the runner's
		// answerer leaves it alone and the timer below answers it.
		r.page(h, 1, "p1", cmd(new CommandInputTxt(), "名前は？", "TXT3", "10", "0"),
				cmd(new CommandEditNum(), "NUM1", "＝", "1"));
		ArrayList<Shell> dialogs = new ArrayList<Shell>();
		r.play(() -> {
			String[] answers = { "", "たろう", "じろう" };
			// Every 100 ms, each new visible dialog with this title gets the next answer: first
			// the empty one, then "たろう". A third dialog would get "じろう".
			display.timerExec(100, new Runnable() {
				public void run() {
					for (Shell s : display.getShells()) {
						if (s.isVisible() && "キーボードの表示".equals(s.getText()) && !dialogs.contains(s)) {
							dialogs.add(s);
							text(s).setText(answers[Math.min(dialogs.size(), answers.length) - 1]);
							s.getDefaultButton().notifyListeners(SWT.Selection, new Event());
						}
					}
					// The timer reschedules itself only while the game window is open.
					if (!r.wc.shell.isDisposed()) {
						display.timerExec(100, this);
					}
				}
			});
			waitFor(() -> Integer.valueOf(1).equals(flag("NUM1")), "the command after the input");
			idle(300);
			// The empty answer brings one new dialog and the second answer is accepted, so a third
			// dialog would show up here as a count of 3.
			assertEquals(2, dialogs.size(), "one dialog for the empty try, one for the answer");
			assertEquals("たろう", flag("TXT3"));
		});
	}

	/**
	 * Searches the control tree depth-first for the first Text and returns null when there is
	 * none.
	 */
	private static Text text(Control c) {
		if (c instanceof Text) {
			return (Text) c;
		}
		if (c instanceof Composite) {
			for (Control child : ((Composite) c).getChildren()) {
				Text t = text(child);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
