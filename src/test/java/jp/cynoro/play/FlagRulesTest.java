/*
 * Checks the flag operations and comparisons by calling the game thread's private handlers
 * directly, without running the game loop. Before each test a preview with pages p1 and p2 is
 * built, and its thread is initialised but not started. run sets now_command and invokes, through
 * reflection, the handler chosen by the command's type. jumps reports whether a condition moved
 * now_page from p1 to p2. Flags are read back from the static tables of PlayGameThread.
 */
package jp.cynoro.play;

import static jp.cynoro.play.PreviewGameRunner.cmd;
import static jp.cynoro.play.PreviewGameRunner.flag;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;

import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.CommandEditGlobalNum;
import jp.cynoro.editor.model.CommandEditGlobalTxt;
import jp.cynoro.editor.model.CommandEditNum;
import jp.cynoro.editor.model.CommandEditTxt;
import jp.cynoro.editor.model.CommandUseGlobalParam;
import jp.cynoro.editor.model.CommandUseParam;
import jp.cynoro.editor.model.CompareType;
import jp.cynoro.editor.model.Header;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules that the flag commands rest on: the preview's flag operations and comparisons, run by the
 * game thread's own handlers on the command it has just taken.
 */
@Timeout(60)
class FlagRulesTest {
	@TempDir
	Path dir;
	private PreviewGameRunner runner;
	private PlayGameThread game;

	@BeforeEach
	void prepare() {
		runner = new PreviewGameRunner(dir);
		Header h = runner.header(1, "開始");
		runner.page(h, 1, "p1");
		runner.page(h, 2, "p2");
		// The thread is initialised but never started, so every handler runs on the test thread
		// and nothing else touches the flags meanwhile.
		game = runner.prepare();
	}

	@AfterEach
	void dispose() {
		// The preview's shells are never closed by a game here, so the runner disposes them after
		// each test.
		runner.dispose();
	}

	/** Runs one flag command through the handler the game loop calls for its type. */
	private void run(Command c) throws Throwable {
		// Maps each flag command type to the name of its private handler. Any other type falls
		// through to the IllegalArgumentException below.
		String[][] handlers = { { "EDIT_NUM_PARAM", "executeEditNumParam" }, { "EDIT_TXT_PARAM", "executeEditTxtParam" },
				{ "EDIT_GLOBAL_NUM_PARAM", "executeEditGlobalNumParam" }, { "EDIT_GLOBAL_TXT_PARAM", "executeEditGlobalTxtParam" },
				{ "USE_PARAM", "executeUseParam" }, { "USE_GLOBAL_PARAM", "executeUseGlobalParam" } };
		for (String[] handler : handlers) {
			if (handler[0].equals(c.getType())) {
				// The handlers read their command from now_command, so it has to be set before the
				// call.
				game.now_command = c;
				Method m = PlayGameThread.class.getDeclaredMethod(handler[1]);
				m.setAccessible(true);
				try {
					m.invoke(game);
				} catch (InvocationTargetException e) {
					// Rethrows what the handler itself threw, so an exception inside it surfaces
					// as itself rather than wrapped.
					throw e.getCause();
				}
				return;
			}
		}
		throw new IllegalArgumentException(c.getType());
	}

	/** Whether the condition command jumps from p1 to its page p2. */
	private boolean jumps(Command c) throws Throwable {
		// The page is reset to p1 before each call, so a false condition leaves the id at 1 and a
		// jump sets it to 2.
		game.now_page = game.now_header.getPageById(1);
		run(c);
		return game.now_page.getId() == 2;
	}

	private static Command num(String name, String operate, String value) {
		return cmd(new CommandEditNum(), name, operate, value);
	}

	@Test
	void numberOperations() throws Throwable {
		run(num("NUM2", "＝", "3"));
		// Starting from NUM2 = 3, the steps go: = 7 gives 7, + 5 gives 12, − 2 gives 10, × 3 gives
		// 30, ÷ 5 gives 6, + NUM2 gives 9, ÷ 0 gives 0, and adding another game's NUM1, not yet
		// set, adds 0.
		String[][] steps = { { "＝", "7", "7" }, { "＋", "5", "12" }, { "－", "2", "10" }, { "×", "3", "30" }, { "÷", "5", "6" },
				{ "＋", "%{NUM2}", "9" }, { "÷", "0", "0" }, { "＋", "%{other.NUM1}", "0" } };
		for (String[] step : steps) {
			run(num("NUM1", step[0], step[1]));
			assertEquals(Integer.valueOf(step[2]), flag("NUM1"), step[0] + step[1]);
		}
		// Once the other game's NUM1 is 4, the same reference adds 4 to NUM1, which the last step
		// left at 0.
		run(cmd(new CommandEditGlobalNum(), "other", "NUM1", "＝", "4"));
		run(num("NUM1", "＋", "%{other.NUM1}"));
		assertEquals(4, flag("NUM1"), "a value from another game's flags");
	}

	@Test
	void textEditsAndGlobalEdits() throws Throwable {
		run(cmd(new CommandEditTxt(), "TXT2", "abc"));
		run(cmd(new CommandEditTxt(), "TXT1", "%{TXT2}"));
		assertEquals("abc", flag("TXT1"));
		run(cmd(new CommandEditTxt(), "TXT3", "%{other.TXT1}"));
		assertEquals("", flag("TXT3"), "a flag of a game never played is empty");

		// The other game's NUM5 starts unset, so + 5 makes 5. Multiplying by NUM9, which nothing
		// sets, then makes 0.
		run(cmd(new CommandEditGlobalNum(), "other", "NUM5", "＋", "5"));
		run(cmd(new CommandEditGlobalNum(), "other", "NUM5", "×", "%{NUM9}"));
		run(cmd(new CommandEditGlobalTxt(), "other", "TXT1", "%{TXT2}"));
		assertEquals(0, PlayGameThread.global_params.get("other").get("NUM5"));
		assertEquals("abc", PlayGameThread.global_params.get("other").get("TXT1"));
		// Naming this game's own code writes into its own flags, which flag() reads from
		// gmd_params.
		run(cmd(new CommandEditGlobalNum(), PreviewGameRunner.CODE, "NUM6", "＝", "6"));
		assertEquals(6, flag("NUM6"), "this game's own global flags are its flags");
	}

	/** Each numeric comparison against a smaller, an equal and a larger value (NUM1 = 5). */
	@Test
	void numberComparisons() throws Throwable {
		run(num("NUM1", "＝", "5"));
		run(num("NUM2", "＝", "6"));
		// With NUM1 = 5 compared against 4, 5 and NUM2 (6) in that order, each letter is T for a
		// jump and F for none. For example, LARGER gives TFF because only 5 > 4 holds.
		String[][] expected = { { "EQUALS", "FTF" }, { "NOT_EQUALS", "TFT" }, { "LARGER", "TFF" }, { "SMALL", "FFT" },
				{ "LARGER_OR_EQUALS", "TTF" }, { "SMALL_OR_EQUALS", "FTT" } };
		// The list for type 1 must hold exactly these six names in this order, each with a title
		// that getTitleByName maps back from the name.
		ArrayList<CompareType> types = CompareType.getList(1);
		assertEquals(expected.length, types.size());
		for (int i = 0; i < expected.length; i++) {
			CompareType type = types.get(i);
			assertEquals(expected[i][0], type.getName());
			assertEquals(type.getTitle(), CompareType.getTitleByName(type.getName()));
			String got = "";
			for (String value : new String[] { "4", "5", "%{NUM2}" }) {
				got += jumps(cmd(new CommandUseParam(), "1", "NUM1", type.getName(), value, "2||p2")) ? "T" : "F";
			}
			assertEquals(expected[i][1], got, type.getName());
		}
		assertEquals(true, jumps(cmd(new CommandUseParam(), "", "NUM1", "EQUALS", "5", "2||p2")),
				"a command saved without the type compares NUM flags as numbers");
	}

	/** Each text comparison (TXT1 = "ab"): equal, inside a longer value, and not inside. */
	@Test
	void textComparisons() throws Throwable {
		run(cmd(new CommandEditTxt(), "TXT1", "ab"));
		// Against "ab", "xaby" and "b", CONTAIN gives TTF, so it jumps when the given value
		// contains the flag, not when the flag contains the value.
		String[][] expected = { { "EQUALS", "TFF" }, { "NOT_EQUALS", "FTT" }, { "CONTAIN", "TTF" } };
		// Type 0 lists the three text comparisons.
		ArrayList<CompareType> types = CompareType.getList(0);
		assertEquals(expected.length, types.size());
		for (int i = 0; i < expected.length; i++) {
			CompareType type = types.get(i);
			assertEquals(expected[i][0], type.getName());
			assertEquals(type.getTitle(), CompareType.getTitleByName(type.getName()));
			String got = "";
			for (String value : new String[] { "ab", "xaby", "b" }) {
				got += jumps(cmd(new CommandUseParam(), "0", "TXT1", type.getName(), value, "2||p2")) ? "T" : "F";
			}
			assertEquals(expected[i][1], got, type.getName());
		}
	}

	/** A global NUM flag that another game never set counts as 0, as EDIT_GLOBAL_NUM_PARAM reads it. */
	@Test
	void missingGlobalFlagCountsAsZero() throws Throwable {
		run(cmd(new CommandEditGlobalNum(), "other", "NUM1", "＝", "3"));
		// Only the other game's NUM1 is set, so its NUM2 reads as 0: EQUALS 0 jumps and LARGER 0
		// does not.
		assertEquals(true, jumps(cmd(new CommandUseGlobalParam(), "1", "other", "NUM2", "EQUALS", "0", "2||p2")));
		assertEquals(false, jumps(cmd(new CommandUseGlobalParam(), "1", "other", "NUM2", "LARGER", "0", "2||p2")));
	}
}
