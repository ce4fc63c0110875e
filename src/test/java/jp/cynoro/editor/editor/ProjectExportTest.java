/*
 * Tests the editor's export menu on a project with two images, only the first of which is used by
 * an image command. Each test answers the confirmation and result message boxes before the click
 * and spots the progress dialog as the shell holding a ProgressIndicator. The first test opens the
 * written .gmd as a zip and checks that only the used image and the header and setting files are
 * in it; the second cancels partway through and checks that no .gmd is left and that a later save
 * still succeeds.
 */
package jp.cynoro.editor.editor;

import static jp.cynoro.editor.editor.EditorJobKit.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipFile;

import jp.cynoro.editor.handler.GameHeaderHandler;
import jp.cynoro.editor.handler.GameProjectHandler;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.CommandImage;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** File › Export writes bin/<game code>.gmd, with progress and cancel. */
@Timeout(120)
class ProjectExportTest {

	/**
	 * menuItem compares the whole item text, accelerator after the tab included.
	 */
	static final String EXPORT = "gmdファイル書き出し\tCtrl+E";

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

	static GameProjectHandler projectWithAnImage(Path dir) {
		GameProjectHandler h = project(dir, "exp1", "ExpCode");
		image(h, "IMAGE_1_1.png", "bg");
		image(h, "IMAGE_1_2.png", "unused");
		CommandImage command = new CommandImage();
		// The command names the first image's file; the second image stays unused, so the archive
		// is expected to hold only the first.
		command.setParam1("1||IMAGE_1_1.png");
		command.setParam3("1||0||0");
		h.header_list.get(0).getPages().get(0).getCommands().add(command);
		return h;
	}

	static boolean isProgress(Shell s) {
		return !all(s, ProgressIndicator.class).isEmpty();
	}

	@Test
	void exportWritesTheGmdIntoBinWithProgress() throws Exception {
		GameProjectHandler h = projectWithAnImage(dir);
		Shell shell = openEditor(h).getShell();
		java.util.List<String> boxes = answer(SWT.OK, SWT.OK);
		boolean[] progress = new boolean[1];
		// The progress dialog is gone by the time the click returns, so the callback records that
		// it was seen.
		when(() -> shell(ProjectExportTest::isProgress) != null, () -> progress[0] = true);
		click(menuItem(shell, EXPORT));

		assertEquals(Arrays.asList("このプロジェクトを書き出しますか？", "このプロジェクトを書き出しました。"), boxes);
		assertTrue(progress[0], "a progress dialog shows while exporting");
		File bin = new File(h.project.getProjectFolder(), "bin");
		// After a finished export bin holds only the .gmd, although header.xml shows up there
		// while writing, as the cancel test relies on.
		assertEquals(Arrays.asList("ExpCode.gmd"), Arrays.asList(bin.list()));
		ArrayList<String> entries = new ArrayList<String>();
		try (ZipFile zip = new ZipFile(new File(bin, "ExpCode.gmd"))) {
			// Directory entries are skipped and names sorted, so the comparison does not depend on
			// entry order.
			zip.stream().filter(e -> !e.isDirectory()).forEach(e -> entries.add(e.getName()));
		}
		Collections.sort(entries);
		assertEquals(Arrays.asList("IMAGE_1_1.png", "header.xml", "setting.xml"), entries);
	}

	@Test
	void cancellingAnExportLeavesNoGmdAndSavingStillWorks() {
		GameProjectHandler h = projectWithAnImage(dir);
		// enough commands that writing the scenario file takes a while (10 ms rest each)
		java.util.List<Command> commands = h.header_list.get(0).getPages().get(0).getCommands();
		// The same command object is appended 300 times, giving 301 commands to write.
		for (int i = 0; i < 300; i++) {
			commands.add(commands.get(0));
		}
		Shell shell = openEditor(h).getShell();
		java.util.List<String> boxes = answer(SWT.OK, SWT.OK);
		File bin = new File(h.project.getProjectFolder(), "bin");
		// cancelled as a user can: while the progress shows, during the scenario file's writing
		when(() -> shell(ProjectExportTest::isProgress) != null && new File(bin, "header.xml").exists(),
				() -> click(button(shell(ProjectExportTest::isProgress), IDialogConstants.CANCEL_LABEL)));
		click(menuItem(shell, EXPORT));

		// Changed after the cancel, so the save has something new to write and its effect can be
		// seen on disk.
		h.header_list.get(0).setText("after cancel");
		java.util.List<String> saved = answer(SWT.OK);
		click(menuItem(shell, "上書き保存\tCtrl+S"));

		// assertAll runs every check, so one failure does not hide the others.
		assertAll(() -> assertEquals(Arrays.asList("このプロジェクトを書き出しますか？", "キャンセルしました。"), boxes),
				() -> assertFalse(new File(bin, "ExpCode.gmd").exists()),
				() -> assertEquals(Arrays.asList("保存しました。"), saved),
				() -> assertEquals("after cancel",
						GameHeaderHandler.load(h.project.getHeaderFile()).get(0).getText(), "saved after the cancel"));
	}
}
