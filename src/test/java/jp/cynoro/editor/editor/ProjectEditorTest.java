/*
 * Tests the project editor by building projects in a temporary folder with EditorJobKit, opening
 * the editor without blocking and firing menu, button and tree events at it. A click that opens a
 * modal dialog, message box, file chooser or preview only returns once that window closes, so each
 * test registers its answers with answer, when or choose before the click and asserts afterwards
 * on values the callbacks stored. keepHistory and restoreHistory bracket the whole class because
 * the tests change the shared history, and finish after each test closes leftover windows and
 * rethrows any failure caught inside a callback.
 */
package jp.cynoro.editor.editor;

import static jp.cynoro.editor.editor.EditorJobKit.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import jp.cynoro.editor.handler.GameHeaderHandler;
import jp.cynoro.editor.handler.GameProjectHandler;
import jp.cynoro.editor.handler.GameResourceHandler;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.CommandFactory;
import jp.cynoro.editor.model.GameSetting;
import jp.cynoro.editor.model.OperateHistory;
import jp.cynoro.editor.model.Page;
import jp.cynoro.editor.model.Project;
import jp.cynoro.play.GameWindowController;
import jp.cynoro.play.PlayGameThread;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The project editor's menus, icons, tabs and way back to the start window. */
@Timeout(120)
class ProjectEditorTest {

	/**
	 * JUnit gives each test its own empty folder, so projects never clash between tests.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void keep() throws Exception {
		keepHistory();
	}

	@AfterAll
	static void restore() throws Exception {
		restoreHistory();
	}

	@AfterEach
	void close() {
		// Without this, an assertion failing inside a timer callback would be caught by the nested
		// event loop and never reported.
		finish();
	}

	static String file(GameProjectHandler h, String name) {
		// The save writes resource.xml, setting.xml and header.xml into the project's src folder,
		// where the tests read them back.
		return h.project.getProjectFolder() + "/src/" + name;
	}

	// Save (File › Save, Ctrl+S and the save icon share the handler)
	@Test
	void saveWritesResourceSettingAndHeaderFiles() {
		// project() saves and then reads the project, so header_list already has a first header to
		// rename.
		GameProjectHandler h = project(dir, "save1", "SaveCode");
		image(h, "IMAGE_1_1.png", "bg");
		h.setting.setTitle("my title");
		h.header_list.get(0).setText("renamed");
		Shell shell = openEditor(h).getShell();

		// Registered before the click, because the click blocks until the message box is answered;
		// boxes then holds the texts of the boxes answered.
		java.util.List<String> boxes = answer(SWT.OK);
		click(menuItem(shell, "上書き保存\tCtrl+S"));

		assertEquals(Arrays.asList("保存しました。"), boxes);
		// Each file is loaded back from disk, so the checks cover what was written, not what is in
		// memory.
		assertEquals("bg", GameResourceHandler.load(file(h, "resource.xml")).get(0).getFileTitle());
		assertEquals("my title", GameSetting.load(file(h, "setting.xml")).getTitle());
		assertEquals("renamed", GameHeaderHandler.load(file(h, "header.xml")).get(0).getText());
	}

	// Save as: the game-code dialog and the save chooser are driven as a user does
	@Test
	void saveAsWithANewGameCodeMakesACopyOfTheProject() {
		// The original lives under a and the copy is expected under b, so both can be checked side
		// by side.
		GameProjectHandler h = project(dir.resolve("a"), "orig", "OldCode");
		image(h, "IMAGE_1_1.png", "bg");
		// Writes the original's files, so its setting.xml exists for the check of the old code
		// below.
		h.saveAll(null, null, null);
		dir.resolve("b").toFile().mkdirs();
		// The copy is expected under b, the folder set here as the last folder, once the chooser
		// is given a bare name.
		OperateHistory.getInstance().setLastFolder(dir.resolve("b").toString());
		Project original = h.project;
		// Putting the original in the recent list lets the test check that its entry keeps the old
		// path after the copy.
		OperateHistory.getInstance().getRecentProject().add(0, original);
		Shell shell = openEditor(h).getShell();
		// The callback runs inside the blocking click, so it stores what it reads here for the
		// assertions that follow.
		String[] seen = new String[2];
		when(() -> shell(s -> "ゲームコード".equals(s.getText())) != null, () -> {
			Shell d = shell(s -> "ゲームコード".equals(s.getText()));
			java.util.List<Text> texts = all(d, Text.class);
			seen[0] = texts.get(0).getText();
			// An empty code is submitted first; the dialog is expected to refuse it and show its
			// message in the second text field.
			texts.get(0).setText("");
			click(button(d, "保存"));
			seen[1] = texts.get(1).getText();
			texts.get(0).setText("NewCode");
			// Registered before the second click so that the chooser it opens is cancelled.
			choose(null);
			click(button(d, "保存"));
		});
		click(menuItem(shell, "名前を付けて保存"));
		assertEquals("OldCode", seen[0]);
		assertEquals("ゲームコードを指定してください。", seen[1], "an empty code is refused");
		assertFalse(shell.isDisposed(), "a cancelled chooser saves nothing and the editor goes on");
		assertEquals(0, dir.resolve("b").toFile().list().length);

		// the same project name in another folder, typed without the extension
		when(() -> shell(s -> "ゲームコード".equals(s.getText())) != null, () -> {
			Shell d = shell(s -> "ゲームコード".equals(s.getText()));
			all(d, Text.class).get(0).setText("NewCode");
			// The name is typed without an extension; the copy is expected at
			// b/orig/orig.gbproject.
			choose("orig");
			click(button(d, "保存"));
		});
		click(menuItem(shell, "名前を付けて保存"));
		String copy = dir.resolve("b/orig/orig.gbproject").toString();

		assertTrue(shell.isDisposed(), "the editor makes way for the start window");
		assertEquals(dir.resolve("a/orig/orig.gbproject").toString(), original.getFullFilePath(), "the recent list keeps the original");
		// The handler now points at the copy, so file(h, …) below reads the copy's files.
		assertEquals(copy, h.project.getFullFilePath());
		assertTrue(new File(dir.toFile(), "b/orig/src/resource/IMAGE_1_1.png").isFile());
		assertEquals("S", GameHeaderHandler.load(file(h, "header.xml")).get(0).getType());
		assertEquals("NewCode", GameSetting.load(file(h, "setting.xml")).getCode());
		// The original's setting file must still hold the old code.
		assertEquals("OldCode", GameSetting.load(dir.resolve("a/orig/src/setting.xml").toString()).getCode());
		assertEquals("NewCode", Project.load(copy).getGameCode(), "the copy's project file holds the new code");
	}

	/**
	 * A second page under the first header lets the preview-from-here test tell its page apart
	 * from the first one.
	 */
	static GameProjectHandler twoPages(Path dir) {
		GameProjectHandler h = project(dir, "play1", "PlayCode");
		Page p2 = new Page();
		p2.setId(2);
		p2.setHeaderId(h.header_list.get(0).getId());
		p2.setTitle("p2");
		h.header_list.get(0).getPages().add(p2);
		return h;
	}

	/** Closes the preview once it shows a page, and gives that page and whether the control window was open. */
	static String[] closePreview() {
		// Cleared so that the wait below matches only a page shown by this preview, not one left
		// by an earlier test.
		PlayGameThread.now_header_page = "";
		String[] seen = new String[2];
		when(() -> GameWindowController.is_playing && !PlayGameThread.now_header_page.isEmpty(), () -> {
			seen[0] = PlayGameThread.now_header_page;
			// The control window is recognised by a label with this text; the flag is stored as
			// "true" or "false".
			seen[1] = "" + (shell(s -> all(s, Label.class).stream().anyMatch(l -> "ページ".equals(l.getText()))) != null);
			// Closing the game window ends the preview, so the menu click returns and is_playing
			// goes false.
			shell(s -> s.getText().startsWith("ゲームを実行する[")).close();
		});
		return seen;
	}

	// Preview from the start
	@Test
	void previewFromTheStartPlaysTheFirstPage() {
		Shell shell = openEditor(twoPages(dir)).getShell();
		String[] seen = closePreview();
		click(menuItem(shell, "プレビュー実行\tCtrl+P"));

		assertEquals("スタートシナリオ_最初のページ", seen[0]);
		assertEquals("true", seen[1], "the control window opens with the game");
		assertFalse(GameWindowController.is_playing);
	}

	// Preview from the selected page
	@Test
	void previewFromTheSelectedPageStartsThere() {
		Shell shell = openEditor(twoPages(dir)).getShell();
		tab(shell, 1);
		Tree tree = all(shell, Tree.class).get(0);
		// Root item, then the first header, then its second child: page p2.
		TreeItem p2 = tree.getItem(0).getItem(0).getItem(1);
		tree.setSelection(p2);
		// setSelection fires no event, so a Selection event carrying the item is sent by hand.
		Event e = new Event();
		e.item = p2;
		tree.notifyListeners(SWT.Selection, e);
		MenuItem here = Arrays.stream(tree.getMenu().getItems()).filter(i -> "ここからプレビュー".equals(i.getText()))
				.findFirst().get();

		String[] seen = closePreview();
		click(here);
		assertEquals("スタートシナリオ_p2", seen[0]);
	}

	// Tabs and the help panel
	@Test
	void tabsShowTheirHelpPanel() {
		GameProjectHandler h = project(dir, "tabs1", "TabCode");
		image(h, "IMAGE_1_1.png", "bg");
		Shell shell = openEditor(h).getShell();
		// Tab 0 holds the resources, which leave the help panel empty.
		assertNull(helpTabs(shell), "the resources tab has no help");

		tab(shell, 1);
		TabFolder help = helpTabs(shell);
		assertEquals("コマンド", help.getItem(0).getText());
		assertEquals("素材", help.getItem(1).getText());
		ArrayList<String> menus = new ArrayList<String>();
		for (Command c : CommandFactory.getCommandList()) {
			menus.add(c.getMenu());
		}
		// The command list shows each command's menu text in CommandFactory's order.
		assertEquals(menus, Arrays.asList(all(help, List.class).get(0).getItems()));
		assertEquals(Arrays.asList("IMAGE:bg"), Arrays.asList(all(help, List.class).get(1).getItems()));

		tab(shell, 2);
		help = helpTabs(shell);
		// The basic settings show only the resource help; the detailed settings show none.
		assertEquals(1, help.getItemCount());
		assertEquals("素材", help.getItem(0).getText());
		tab(shell, 3);
		assertNull(helpTabs(shell));
	}

	// Back to the start window
	@Test
	void backFromTheBasicSettingsSavesThemAndOpensTheStartWindow() {
		GameProjectHandler h = project(dir, "back1", "BackCode");
		Shell shell = openEditor(h).getShell();
		tab(shell, 2);
		((Text) next(shell, "ゲームのタイトル")).setText("back title");

		// YES answers the save question, so the title is expected on disk.
		java.util.List<String> boxes = answer(SWT.YES);
		click(button(shell, "戻る"));

		assertEquals(Arrays.asList("ファイルを保存しますか？"), boxes);
		assertEquals("back title", GameSetting.load(file(h, "setting.xml")).getTitle());
		assertTrue(shell.isDisposed());
		// The start window opens without blocking, so waitShell pumps events until it appears.
		assertNotNull(waitShell(StartFrameTest::isStartWindow));
	}
}
