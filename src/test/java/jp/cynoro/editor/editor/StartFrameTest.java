/*
 * Drives the start window and checks what it writes and opens: the launch screen, the new-project
 * form, opening a project by file or from the recent list, previewing a .gmd and quitting. Each
 * test opens a StartFrame that does not block, clicks its widgets through EditorJobKit helpers,
 * then inspects either the editor that replaces it, through editorTree(), or files under a
 * temporary folder. keepHistory and restoreHistory run around the whole class, since tests push
 * projects onto OperateHistory's shared instance. Where a file dialog would supply a path, the
 * test runs the listener's steps itself with a path it built.
 */
package jp.cynoro.editor.editor;

import static jp.cynoro.editor.editor.EditorJobKit.*;
import static org.junit.jupiter.api.Assertions.*;

import java.beans.XMLDecoder;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;

import jp.cynoro.editor.handler.GameProjectHandler;
import jp.cynoro.editor.handler.GameHeaderHandler;
import jp.cynoro.editor.handler.ReadXML;
import jp.cynoro.editor.model.CommandEditNum;
import jp.cynoro.editor.model.CommandImage;
import jp.cynoro.editor.model.GameSetting;
import jp.cynoro.editor.model.Header;
import jp.cynoro.editor.model.OperateHistory;
import jp.cynoro.editor.model.Page;
import jp.cynoro.editor.model.Project;
import jp.cynoro.play.GameWindowController;
import jp.cynoro.play.PlayGameThread;
import jp.pelmelia.util.ZipUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The start window. */
@Timeout(120)
class StartFrameTest {

	/**
	 * Button labels kept as escapes; QUIT is the application name plus a suffix.
	 */
	static final String NEW_PROJECT = "\u30d7\u30ed\u30b8\u30a7\u30af\u30c8\u65b0\u898f\u4f5c\u6210";
	static final String READ_PROJECT = "\u30d7\u30ed\u30b8\u30a7\u30af\u30c8\u3092\u8aad\u307f\u8fbc\u3080";
	static final String READ_GMD = "gmd\u3092\u30d7\u30ec\u30d3\u30e5\u30fc";
	static final String QUIT = EditorSetting.APPLICATION_NAME + "\u3092\u7d42\u4e86\u3059\u308b";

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
		finish();
	}

	static StartFrame openStart() {
		StartFrame frame = new StartFrame();
		// With blocking off, open() returns at once instead of running the event loop until the
		// window closes, so the test thread can drive it.
		frame.setBlockOnOpen(false);
		frame.open();
		return frame;
	}

	static boolean isStartWindow(Shell s) {
		// Only the start window has the quit button, so it identifies that window among open
		// shells.
		return all(s, Button.class).stream().anyMatch(b -> QUIT.equals(b.getText()));
	}

	// Launch
	@Test
	void launchShowsTitleFourButtonsAndRecentProjectsThatStillExist() {
		GameProjectHandler kept = project(dir, "recent1", "Code1");
		// "gone" points to a folder that does not exist; kept is pushed last, so it is at the top
		// of the recent list.
		Project gone = new Project();
		gone.setProjectName("gone");
		gone.setProjectParentFolder(dir.resolve("nowhere").toString());
		OperateHistory.getInstance().setProjectTop(gone);
		OperateHistory.getInstance().setProjectTop(kept.project);

		Shell shell = openStart().getShell();

		assertEquals(EditorSetting.APPLICATION_NAME, shell.getText());
		assertTrue(all(shell, Label.class).stream().anyMatch(l -> l.getText()
				.equals(EditorSetting.APPLICATION_NAME + " ver." + EditorSetting.APPLICATION_VERSION)));
		for (String label : new String[] { NEW_PROJECT, READ_PROJECT, READ_GMD, QUIT }) {
			assertNotNull(button(shell, label));
		}
		List list = all(shell, List.class).get(0);
		// Each recent entry reads as name[full file path], and a project whose file is missing is
		// left out.
		assertEquals("recent1[" + kept.project.getFullFilePath() + "]", list.getItem(0));
		assertFalse(Arrays.stream(list.getItems()).anyMatch(i -> i.startsWith("gone[")));
	}

	// New project: wrong input, then Back
	@Test
	void newProjectFormRefusesWrongInputAndBackReturnsToStart() {
		Shell start = openStart().getShell();
		click(button(start, NEW_PROJECT));
		java.util.List<Text> texts = all(start, Text.class);
		// "AB" has capital letters, so the form refuses it; the error appears in the fourth Text
		// and no folder is made.
		texts.get(0).setText("AB");
		texts.get(1).setText(dir.toString());
		texts.get(2).setText("Code01");
		click(button(start, "作成"));

		assertEquals("プロジェクト名には半角小英字、半角数字のみご利用になれます。", texts.get(3).getText());
		assertFalse(new File(dir.toFile(), "AB").exists());
		assertFalse(start.isDisposed());

		// Back disposes the form's shell, and a new start window is waited for.
		click(button(start, "戻る"));
		assertTrue(start.isDisposed());
		assertNotNull(waitShell(s -> isStartWindow(s)), "the start window opens again");
	}

	// New project: Create
	@Test
	void newProjectFormWritesTheProjectAndOpensTheEditor() {
		Shell start = openStart().getShell();
		click(button(start, NEW_PROJECT));
		java.util.List<Text> texts = all(start, Text.class);
		texts.get(0).setText("game1");
		texts.get(1).setText(dir.toString());
		texts.get(2).setText("Code01");
		click(button(start, "作成"));
		// Creating replaces the start window with the editor; its first entry is the scenario the
		// new project starts with.
		String editor = editorTree().get(0);

		File folder = dir.resolve("game1").toFile();
		// Every file and folder a new project is expected to have on disk.
		for (String f : new String[] { "game1.gbproject", "src", "src/resource", "bin", "src/header.xml",
				"src/setting.xml" }) {
			assertTrue(new File(folder, f).exists(), f);
		}
		assertEquals("Code01", Project.load(new File(folder, "game1.gbproject").getPath()).getGameCode());
		ArrayList<Header> headers = GameHeaderHandler.load(new File(folder, "src/header.xml").getPath());
		assertEquals(1, headers.size());
		// The project starts with exactly one header, of type "S".
		assertEquals("S", headers.get(0).getType());
		GameSetting setting = GameSetting.load(new File(folder, "src/setting.xml").getPath());
		assertEquals("背景レイヤー", setting.getLayers().get(0).getTitle());
		assertEquals("デフォルト", setting.getTextBoxs().get(0).getTitle());
		assertEquals("S:スタートシナリオ", editor, "the editor opens on the new project");
		assertTrue(start.isDisposed());
		// The new project is placed at the top of the recent list.
		assertEquals(new File(folder, "game1.gbproject").getPath(),
				OperateHistory.getInstance().getRecentProject().get(0).getFullFilePath());
	}

	/** The scenario tree and resource list of the project editor that is open. */
	static ArrayList<String> editorTree() {
		// Headers are the children of the tree's first item, each followed by its pages; the
		// resource list's items come after all tree entries.
		Shell s = editorShell();
		ArrayList<String> tree = new ArrayList<String>();
		for (TreeItem header : all(s, Tree.class).get(0).getItem(0).getItems()) {
			tree.add(header.getText());
			for (TreeItem page : header.getItems()) {
				tree.add(page.getText());
			}
		}
		tree.addAll(Arrays.asList(all(s, List.class).get(0).getItems()));
		return tree;
	}

	/**
	 * Adds a second header, id 2 with text "second" and no pages, then writes every project file;
	 * on reading it back the header gets a first page.
	 */
	static GameProjectHandler savedProjectWithTwoScenarios(Path dir) {
		GameProjectHandler handler = project(dir, "demo", "DemoCode");
		image(handler, "IMAGE_1_1.png", "bg");
		Header second = new Header();
		second.setId(2);
		second.setText("second");
		handler.header_list.add(second);
		handler.saveAll(null, null, null);
		return handler;
	}

	// Open a project: the file dialog can't be driven; this runs what the listener runs with the chosen path
	@Test
	void openingAMovedProjectFileShowsItsScenariosAndResources() throws Exception {
		savedProjectWithTwoScenarios(dir.resolve("old"));
		File moved = dir.resolve("new").toFile();
		moved.mkdirs();
		// Moving the folder leaves the parent folder stored inside the .gbproject pointing to the
		// old place.
		assertTrue(dir.resolve("old/demo").toFile().renameTo(new File(moved, "demo")));
		String file_path = new File(moved, "demo/demo.gbproject").getPath();

		Project project = Project.load(file_path);
		// Resets the parent folder to the grandparent of the file: for new/demo/demo.gbproject
		// that is new, which is asserted after saving.
		project.setProjectParentFolder(new File(file_path).getParentFile().getParent());
		project.save();
		GameProjectHandler handler = new GameProjectHandler();
		handler.readAll(project);
		new OperateProjectFrame(handler).open();
		ArrayList<String> tree = editorTree();

		// The second header is shown as "P:second" with the first page it was given on load.
		assertEquals(Arrays.asList("S:スタートシナリオ", "最初のページ", "P:second", "最初のページ"), tree.subList(0, 4));
		assertTrue(tree.contains("IMAGE:bg"), tree.toString());
		assertEquals(moved.getPath(), Project.load(file_path).getProjectParentFolder());
	}

	// Open a recent project
	@Test
	void doubleClickOnARecentProjectOpensItInTheEditor() {
		GameProjectHandler saved = savedProjectWithTwoScenarios(dir);
		OperateHistory.getInstance().setProjectTop(saved.project);
		Shell start = openStart().getShell();
		List list = all(start, List.class).get(0);
		list.setSelection(0);

		doubleClick(list);
		ArrayList<String> tree = editorTree();

		assertEquals(Arrays.asList("S:スタートシナリオ", "最初のページ", "P:second", "最初のページ"), tree.subList(0, 4));
		assertTrue(tree.contains("IMAGE:bg"), tree.toString());
		// Opening a recent project disposes the start window.
		assertTrue(start.isDisposed());
	}

	// Preview a .gmd: the file dialog can't be driven; this runs what the listener runs with the chosen path
	@Test
	void aGmdIsUnpackedBesideItselfAndPlayed() throws Exception {
		GameProjectHandler handler = project(dir, "gmd1", "GmdCode");
		image(handler, "IMAGE_1_1.png", "bg");
		Page page = handler.header_list.get(0).getPages().get(0);
		// A number command setting NUM1 to 7 and an image command placing IMAGE_1_1.png, so the
		// preview has a value and an image to check.
		CommandEditNum num = new CommandEditNum();
		num.setParam1("NUM1");
		num.setParam2("＝");
		num.setParam3("7");
		CommandImage img = new CommandImage();
		img.setParam1("1||IMAGE_1_1.png");
		img.setParam3("1||10||20");
		page.getCommands().add(num);
		page.getCommands().add(img);
		// Writes bin/GmdCode.gmd from a handler built on the same project parts.
		assertTrue(new GameProjectHandler(handler.project, handler.setting, handler.resource_list,
				handler.header_list).output());
		String file_path = handler.project.getProjectFolder() + "/bin/GmdCode.gmd";

		// The unpack folder is the .gmd path without its extension.
		String file_new_path = file_path.substring(0, file_path.indexOf(".gmd"));
		Field gmdfile = ActionAdapter.class.getDeclaredField("gmdfile");
		gmdfile.setAccessible(true);
		// The field is private and static, hence setAccessible and a null target.
		gmdfile.set(null, file_new_path);
		ZipUtil.Ectract(file_path, file_new_path + File.separator);
		GameSetting setting = ReadXML.readSetting(new FileInputStream(file_new_path + "/setting.xml"));
		ArrayList<Header> headers = ReadXML.readHeader(new FileInputStream(file_new_path + "/header.xml"));
		// Start style 1 is for the preview; it is static, so finally sets it back to 0.
		PlayGameThread.setStart_style(1);
		try {
			GameWindowController play_game = new GameWindowController(display(), headers, setting);
			Object[] seen = new Object[2];
			// Waits until the game thread exists and has passed at least two commands, records
			// NUM1 and the loaded image, then closes the game window.
			when(() -> play_game.getGame_thread() != null && play_game.getGame_thread().command_index >= 2, () -> {
				seen[0] = PlayGameThread.gmd_params.get("NUM1");
				seen[1] = play_game.getGame_thread().header_resources.get("IMAGE_1_1.png");
				play_game.shell.close();
			});
			play_game.play();

			// NUM1 was written as the string "7" but is read back as the number 7.
			assertEquals(7, seen[0]);
			assertNotNull(seen[1], "the image is read from the unpacked folder");
			assertTrue(new File(file_new_path, "IMAGE_1_1.png").isFile());
		} finally {
			PlayGameThread.setStart_style(0);
		}
	}

	// Quit
	@Test
	void quitKeepsTheWindowPositionAndRecentListInTheHistoryFile() throws Exception {
		GameProjectHandler kept = project(dir, "recent6", "Code6");
		OperateHistory.getInstance().setProjectTop(kept.project);
		Shell start = openStart().getShell();
		start.setLocation(123, 45);
		// setLocation alone is not enough here; the Move event runs the listener that stores the
		// position in the history.
		start.notifyListeners(SWT.Move, new Event());
		assertEquals(123, OperateHistory.getInstance().getStartX(), "the start window keeps its position");

		SecurityManager old = System.getSecurityManager();
		// Allows every permission but turns System.exit into a SecurityException, so the quit
		// click fails inside assertThrows instead of ending the JVM; the old manager is put back
		// in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			assertThrows(SecurityException.class, () -> click(button(start, QUIT)), "the quit button ends the program");
		} finally {
			System.setSecurityManager(old);
		}

		// Quitting writes history_file.xml in the working directory before the exit call; it is
		// decoded here to check the recent list and the position.
		XMLDecoder decoder = new XMLDecoder(new FileInputStream("history_file.xml"));
		OperateHistory saved = (OperateHistory) decoder.readObject();
		decoder.close();
		assertEquals(kept.project.getFullFilePath(), saved.getRecentProject().get(0).getFullFilePath());
		assertEquals(123, saved.getStartX());
		assertEquals(45, saved.getStartY());
	}
}
