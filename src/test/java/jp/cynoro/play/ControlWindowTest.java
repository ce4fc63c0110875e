/*
 * Plays small previews through PreviewGameRunner and drives the control window that opens beside
 * the game window: its flag table, its page field and its two buttons. Each test builds a game and
 * then acts from inside the running preview's event loop. It fires SWT events straight at the
 * widgets and waits on the game thread's static state.
 */
package jp.cynoro.play;

import static jp.cynoro.play.PreviewGameRunner.cmd;
import static jp.cynoro.play.PreviewGameRunner.controlWindow;
import static jp.cynoro.play.PreviewGameRunner.flag;
import static jp.cynoro.play.PreviewGameRunner.flagTable;
import static jp.cynoro.play.PreviewGameRunner.idle;
import static jp.cynoro.play.PreviewGameRunner.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;

import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.CommandEditNum;
import jp.cynoro.editor.model.CommandEditTxt;
import jp.cynoro.editor.model.CommandUseParam;
import jp.cynoro.editor.model.CommandWait;
import jp.cynoro.editor.model.Header;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The control window beside the running game. */
class ControlWindowTest {
	@TempDir
	Path dir;

	@AfterEach
	void unpause() {
		// is_pause is static and shared by every preview, so a test that fails while paused would
		// otherwise leave the next test's game paused.
		PlayGameThread.is_pause = false;
	}

	/** The window shows the page and the flags; a flag edited there is what the game reads. */
	@Test
	@Timeout(60)
	void showsPageAndFlagsEditableWhilePlaying() throws Throwable {
		PreviewGameRunner r = new PreviewGameRunner(dir);
		Header h = r.header(1, "開始");
		// The wait holds p1 so the window can be read. p1 sets NUM1 to 3, so USE_PARAM can only
		// jump to p2 on NUM1 = 42 if the edit typed into the table reaches the game.
		r.page(h, 1, "p1", cmd(new CommandEditNum(), "NUM1", "＝", "3"), cmd(new CommandWait(), "", "1", "0"),
				cmd(new CommandUseParam(), "1", "NUM1", "EQUALS", "42", "2||p2"));
		// p2 copies TXT1 into TXT2, so TXT2 shows whether the text typed into the table reached
		// the game.
		r.page(h, 2, "p2", cmd(new CommandEditTxt(), "TXT2", "%{TXT1}"));
		r.play(() -> {
			waitFor(() -> r.thread.is_waiting, "the wait");
			Shell control = controlWindow();
			Table table = flagTable(control);
			Text page = pageField(control);
			// Row 0 shows NUM1's value in column 1. The page field reads as the header text, an
			// underscore and the page title.
			waitFor(() -> "3".equals(table.getItem(0).getText(1)) && "開始_p1".equals(page.getText()), "the page and NUM1 shown");
			// The table has 32 rows with the NUM names in column 0, so row 31 is NUM32.
			assertEquals("NUM32", table.getItem(31).getText(0));
			// The later checks show that editors[0] writes NUM1, editors[1] writes TXT1 and
			// editors[2] writes NUM2.
			Control[] editors = table.getChildren();
			edit((Text) editors[0], "42");
			edit((Text) editors[1], "入力した");
			edit((Text) editors[2], "x");
			assertEquals(42, flag("NUM1"));
			// Typing "x" into a NUM cell leaves NUM2 at 0.
			assertEquals(0, flag("NUM2"), "a NUM flag takes whole numbers only");
			// The click ends the wait, and USE_PARAM then jumps because NUM1 is now 42.
			r.click(5, 5);
			waitFor(() -> "入力した".equals(flag("TXT2")), "p2's command");
			// Column 3 of row 1 holds TXT2's value, which p2 copied from the TXT1 typed into the
			// table.
			waitFor(() -> "開始_p2".equals(page.getText()) && "入力した".equals(table.getItem(1).getText(3)), "p2 and TXT2 shown");
		});
	}

	/** The first click on the play/pause button pauses, the next resumes. */
	@Test
	@Timeout(60)
	void pauseAndResume() throws Throwable {
		PreviewGameRunner r = new PreviewGameRunner(dir);
		// Twelve increments give the test time to pause partway through, and a final value of 12
		// shows the game finished after resuming.
		r.page(r.header(1, "開始"), 1, "p1", counting(12));
		r.play(() -> {
			waitFor(() -> (Integer) flag("NUM1") >= 2, "the game to run");
			// The window's first button is play/pause and its second is stop.
			Button play = buttons(controlWindow()).get(0);
			play.notifyListeners(SWT.Selection, new Event());
			waitFor(() -> PlayGameThread.is_pause, "the pause");
			// The 200 ms idle lets anything already under way settle before the value is taken.
			// After that, NUM1 must stay unchanged for 600 ms.
			idle(200);
			Object paused_at = flag("NUM1");
			idle(600);
			assertEquals(paused_at, flag("NUM1"), "no command runs while paused");
			play.notifyListeners(SWT.Selection, new Event());
			waitFor(() -> Integer.valueOf(12).equals(flag("NUM1")), "the game to resume");
		});
	}

	/** The stop button ends the preview: both windows close and the game thread ends. */
	@Test
	@Timeout(60)
	void stopButtonEndsThePreview() throws Throwable {
		PreviewGameRunner r = new PreviewGameRunner(dir);
		r.page(r.header(1, "開始"), 1, "p1", counting(40));
		r.play(() -> {
			waitFor(() -> (Integer) flag("NUM1") >= 1, "the game to run");
			Shell control = controlWindow();
			// Stop must dispose both shells, end the game thread and clear the static is_playing
			// flag.
			buttons(control).get(1).notifyListeners(SWT.Selection, new Event());
			waitFor(() -> r.wc.shell.isDisposed() && control.isDisposed() && !r.thread.isAlive(), "the preview to end");
			assertFalse(GameWindowController.is_playing);
		});
	}

	/** Closing the control window ends the preview too. */
	@Test
	@Timeout(60)
	void closingTheControlWindowEndsThePreview() throws Throwable {
		PreviewGameRunner r = new PreviewGameRunner(dir);
		r.page(r.header(1, "開始"), 1, "p1", counting(40));
		r.play(() -> {
			waitFor(() -> (Integer) flag("NUM1") >= 1, "the game to run");
			// Closing the control shell, with no button pressed, must tear down the game window
			// and the thread too.
			controlWindow().close();
			waitFor(() -> r.wc.shell.isDisposed() && !r.thread.isAlive(), "the preview to end");
			assertFalse(GameWindowController.is_playing);
		});
	}

	/** A preview stopped while paused leaves the next preview playing, not paused. */
	@Test
	@Timeout(60)
	void nextPreviewIsNotPaused() throws Throwable {
		PreviewGameRunner first = new PreviewGameRunner(dir);
		first.page(first.header(1, "開始"), 1, "p1", counting(40));
		first.play(() -> {
			waitFor(() -> (Integer) flag("NUM1") >= 1, "the game to run");
			// The first preview is left paused; the runner then closes its game window once this
			// script returns.
			buttons(controlWindow()).get(0).notifyListeners(SWT.Selection, new Event());
			waitFor(() -> PlayGameThread.is_pause, "the pause");
		});
		PreviewGameRunner second = new PreviewGameRunner(dir);
		second.page(second.header(1, "開始"), 1, "p1", counting(2));
		second.play(() -> {
			// pump is used instead of waitFor, so a preview that does not play fails on the
			// assertion below with its message rather than as a timeout.
			PreviewGameRunner.pump(() -> Integer.valueOf(2).equals(flag("NUM1")), 3000);
			assertEquals(2, flag("NUM1"), "the new preview plays");
		});
	}

	/**
	 * Makes n copies of "add 1 to NUM1", so NUM1 counts the commands run so far and ends at n.
	 */
	private static Command[] counting(int n) {
		Command[] commands = new Command[n];
		for (int i = 0; i < n; i++) {
			commands[i] = cmd(new CommandEditNum(), "NUM1", "＋", "1");
		}
		return commands;
	}

	/** Types into a flag cell as a user does: focus in, text, focus out. */
	private static void edit(Text cell, String value) {
		// The focus events around setText are those a user's typing would raise, so the table's
		// focus handlers see the edit.
		cell.notifyListeners(SWT.FocusIn, new Event());
		cell.setText(value);
		cell.notifyListeners(SWT.FocusOut, new Event());
	}

	/**
	 * Takes the shell's first Text child as the page field, or returns null when there is none.
	 */
	private static Text pageField(Shell s) {
		for (Control c : s.getChildren()) {
			if (c instanceof Text) {
				return (Text) c;
			}
		}
		return null;
	}

	/**
	 * Collects the shell's Button children in child order and fails unless at least two are found.
	 */
	private static ArrayList<Button> buttons(Shell s) {
		assertNotNull(s, "the control window");
		ArrayList<Button> result = new ArrayList<Button>();
		for (Control c : s.getChildren()) {
			if (c instanceof Button) {
				result.add((Button) c);
			}
		}
		assertTrue(result.size() >= 2);
		return result;
	}
}
