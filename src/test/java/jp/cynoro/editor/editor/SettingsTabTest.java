/*
 * Drives the project editor's settings tabs through their SWT widgets and checks what each action
 * writes to the project's setting file or to the common properties file. Before each test a fresh
 * project with one image titled "bg" is built in a temporary folder, the editor is opened on it
 * and switched to tab index 2, and finish() closes it afterwards. The helpers find lists and icon
 * buttons only inside the panel that holds the layer label, and dialog() registers a handler that
 * fills and confirms a dialog before running the action that opens it. Assertions read the file
 * back through saved() rather than trusting widget state.
 */
package jp.cynoro.editor.editor;

import static jp.cynoro.editor.editor.EditorJobKit.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.function.Consumer;

import jp.cynoro.editor.handler.GameProjectHandler;
import jp.cynoro.editor.model.GameSetting;
import jp.cynoro.editor.model.Layer;
import jp.cynoro.editor.model.TextBox;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The basic and detailed settings tabs. */
@Timeout(120)
class SettingsTabTest {

	/**
	 * JUnit gives each test its own new folder, so projects from different tests never share
	 * files.
	 */
	@TempDir
	Path dir;

	/**
	 * Built in open() and read by saved(); aTextBoxIsAddedInAProjectWithoutImages changes its
	 * resource list before reopening the editor.
	 */
	GameProjectHandler h;
	/**
	 * The editor window; it is replaced when a test reopens the editor.
	 */
	Shell shell;

	@BeforeAll
	static void keep() throws Exception {
		// Runs once before all tests and is paired with restoreHistory() in restore(), which runs
		// once after them.
		keepHistory();
	}

	@AfterAll
	static void restore() throws Exception {
		restoreHistory();
	}

	@BeforeEach
	void open() {
		// Project "set1" with game code "SetCode" under this test's folder.
		h = project(dir, "set1", "SetCode");
		// The materials test selects this image as item 0, and a new text box takes IMAGE_1_1.png
		// as its resource.
		image(h, "IMAGE_1_1.png", "bg");
		shell = openEditor(h).getShell();
		// Tab index 2 holds the basic settings; the detailed settings test switches to index 3.
		tab(shell, 2);
	}

	@AfterEach
	void close() {
		// Closes the editor so the next test's open() starts without a window left over.
		finish();
	}

	GameSetting saved() {
		// Loads the file again on every call, so each assertion sees what was last written, not a
		// cached object.
		return GameSetting.load(h.project.getSettingFile());
	}

	Composite settingsPanel() {
		// The panel is the parent of the widget that follows the layer-settings label; searching
		// only inside it keeps list and button indices from shifting with widgets elsewhere in the
		// shell.
		return (Composite) next(shell, "[レイヤー設定]").getParent();
	}

	/** The layer list (0) or the text box list (1). */
	List list(int which) {
		// The index follows the order in which all() returns the panel's lists.
		return all(settingsPanel(), List.class).get(which);
	}

	/** The button with this icon: the text box one (0) or the layer one (1). */
	Button icon(Image image, int which) {
		// Matches by reference against the shared icon Image and takes the match at position
		// which, in the order all() returns the buttons.
		return all(settingsPanel(), Button.class).stream().filter(b -> b.getImage() == image)
				.toArray(Button[]::new)[which];
	}

	/** Fills the dialog that the click opens and presses its OK, which must close it. */
	void dialog(String title, Consumer<Shell> fill, Runnable click) {
		// An array, so that the handler, which runs later inside click.run(), can hand an error
		// back to this method.
		Throwable[] error = new Throwable[1];
		// Registered before the click, so it is in place when a shell with this title appears.
		when(() -> shell(s -> title.equals(s.getText())) != null, () -> {
			Shell d = shell(s -> title.equals(s.getText()));
			try {
				fill.accept(d);
				// OK must dispose the dialog; if validation refuses the input the dialog stays
				// open and is caught below.
				click(button(d, "OK"));
			} catch (Throwable t) {
				error[0] = t;
			}
			// The first error from filling or from OK is kept; only when there is none does the
			// still-open dialog become the error, and the dialog is closed either way.
			if (!d.isDisposed()) {
				error[0] = error[0] != null ? error[0] : new AssertionError("OK leaves the dialog open");
				d.close();
			}
		});
		// The action that opens the dialog; the handler registered above fills and confirms it.
		click.run();
		if (error[0] != null) {
			// The dialog title is the message, so a failure names which dialog went wrong.
			throw new AssertionError(title, error[0]);
		}
	}

	/**
	 * Maps each item to its title; any item that is not a Layer is cast to TextBox.
	 */
	static ArrayList<String> titles(ArrayList<?> items) {
		ArrayList<String> result = new ArrayList<String>();
		for (Object o : items) {
			result.add(o instanceof Layer ? ((Layer) o).getTitle() : ((TextBox) o).getTitle());
		}
		return result;
	}

	// Game settings
	@Test
	void basicSettingsAreCheckedAndSavedToSettingXml() {
		// Choosing "カスタム" makes the width field count; "abc" is not a number, so saving must fail.
		pick(button(shell, "カスタム"));
		((Text) next(shell, "横幅")).setText("abc");
		click(button(shell, "保存する"));
		// The validation message is shown in a Text widget, and the title is still "" in the file
		// because nothing was written.
		assertTrue(all(shell, Text.class).stream().anyMatch(t -> "横幅に半角数字を入力してください。".equals(t.getText())));
		assertEquals("", saved().getTitle(), "nothing is saved");

		((Text) next(shell, "ゲームのタイトル")).setText("T1");
		((Text) next(shell, "ゲームの紹介文")).setText("intro");
		// Each radio button is looked up inside the composite that follows its group label.
		pick(button((Composite) next(shell, "進行スピード"), "速い"));
		pick(button((Composite) next(shell, "カーソル点滅スピード"), "点滅しない"));
		pick(button((Composite) next(shell, "対応OS"), "iOS"));
		pick(button((Composite) next(shell, "対象画面サイズ"), "480x320"));
		pick(button(shell, "あり"));
		((Text) next(shell, "パッチの表示名")).setText("p1");
		CCombo font = (CCombo) next(shell, "基本フォントサイズ");
		// Selects the last font size; the expected value below comes from FONT_SIZE_LIST at the
		// same index, so the combo and the list share one order.
		font.select(font.getItemCount() - 1);
		click(button(shell, "保存する"));

		GameSetting s = saved();
		// Picking the 480x320 size after "カスタム" is saved as isCustom "2" with width "480" and
		// height "320".
		assertEquals(Arrays.asList("T1", "intro", "iOS", "2", "480", "320", "p1",
				EditorSetting.FONT_SIZE_LIST.get(font.getItemCount() - 1)),
				Arrays.asList(s.getTitle(), s.getComment(), s.getModel(), s.getIsCustom(), s.getCustomWidth(),
						s.getCustomHeight(), s.getPatchComment(), s.getFontSize()));
		// Worked values: "速い" is saved as speed 2, "点滅しない" as cursor 0 and "あり" as patch 1.
		assertEquals(Arrays.asList(2, 0, 1), Arrays.asList(s.getSpeed(), s.getCursor(), s.getPatch()));
	}

	// The setting's images
	@Test
	void doubleClickOnAnImageInTheMaterialsAssignsIt() {
		// Item 0 of the first list in the help tabs is the "bg" image added in open().
		List materials = all(helpTabs(shell), List.class).get(0);
		materials.setSelection(0);
		// The double click opens this dialog; the handler chooses the game icon as the target and
		// confirms.
		when(() -> shell(s -> "基礎設定グラフィック".equals(s.getText())) != null, () -> {
			Shell d = shell(s -> "基礎設定グラフィック".equals(s.getText()));
			pick(button(d, "ゲームアイコン"));
			click(button(d, "OK"));
		});
		doubleClick(materials);
		// The field shows the image's title, while saving stores its file name; the front cover
		// keeps the text "設定されていません" because it was never set.
		assertEquals("bg", ((Text) next(shell, "ゲームアイコン")).getText());

		click(button(shell, "保存する"));
		assertEquals("IMAGE_1_1.png", saved().getIcon());
		assertEquals("設定されていません", saved().getFrontCover());
	}

	// Layers
	@Test
	void layersAreAddedEditedMovedAndDeleted() {
		// Text fields 0 to 2 are the title and two numbers, and only the first number is checked,
		// as X = 5.
		dialog("レイヤーの追加", d -> {
			java.util.List<Text> t = all(d, Text.class);
			t.get(0).setText("前景");
			t.get(1).setText("5");
			t.get(2).setText("6");
		}, () -> click(icon(EditorSetting.icons.icon_plus, 1)));
		// The new layer goes above the background layer, and it is in the file without pressing
		// save.
		assertEquals(Arrays.asList("前景", "背景レイヤー"), titles(saved().getLayers()));
		assertEquals(5, saved().getLayers().get(0).getX());

		// Carries the edit dialog's prefilled title out of the lambda.
		String[] before = new String[1];
		list(0).setSelection(0);
		dialog("レイヤーの編集", d -> {
			before[0] = all(d, Text.class).get(0).getText();
			all(d, Text.class).get(0).setText("前景2");
		}, () -> doubleClick(list(0)));
		assertEquals("前景", before[0]);
		assertEquals(Arrays.asList("前景2", "背景レイヤー"), titles(saved().getLayers()));

		list(0).setSelection(0);
		// Moving item 0 down swaps it with item 1, and both the file and the list widget show the
		// new order.
		click(icon(EditorSetting.icons.icon_down, 0));
		assertEquals(Arrays.asList("背景レイヤー", "前景2"), titles(saved().getLayers()));
		assertEquals(Arrays.asList("背景レイヤー", "前景2"), Arrays.asList(list(0).getItems()));

		list(0).setSelection(1);
		// The returned list collects the texts of the message boxes that are answered with OK.
		java.util.List<String> boxes = answer(SWT.OK);
		click(icon(EditorSetting.icons.icon_minus, 1));
		// Exactly one confirmation is shown before the layer is removed.
		assertEquals(Arrays.asList("このレイヤーを削除しますか？"), boxes);
		assertEquals(Arrays.asList("背景レイヤー"), titles(saved().getLayers()));
	}

	// Text boxes
	@Test
	void textBoxesAreAddedEditedAndDeleted() {
		// Text fields 0 and 1 are the title and width 300; the new box goes first and takes the
		// project's first image as its resource.
		dialog("テキストボックス", d -> {
			java.util.List<Text> t = all(d, Text.class);
			t.get(0).setText("会話");
			t.get(1).setText("300");
		}, () -> click(icon(EditorSetting.icons.icon_plus, 0)));
		assertEquals(Arrays.asList("会話", "デフォルト"), titles(saved().getTextBoxs()));
		assertEquals("IMAGE_1_1.png", saved().getTextBoxs().get(0).getResourceName());

		list(1).setSelection(0);
		// Only text field 2, the height, is changed to 90; the width of 300 must survive the edit.
		dialog("テキストボックス", d -> all(d, Text.class).get(2).setText("90"), () -> doubleClick(list(1)));
		assertEquals(Arrays.asList(300, 90), Arrays.asList(saved().getTextBoxs().get(0).getWidth(),
				saved().getTextBoxs().get(0).getHeight()));

		list(1).setSelection(0);
		java.util.List<String> boxes = answer(SWT.OK);
		click(icon(EditorSetting.icons.icon_minus, 0));
		assertEquals(Arrays.asList("このテキストボックスを削除しますか？"), boxes);
		assertEquals(Arrays.asList("デフォルト"), titles(saved().getTextBoxs()));
	}

	// A new project has no image yet
	@Test
	void aTextBoxIsAddedInAProjectWithoutImages() {
		// Closes the editor from open(), empties the in-memory resources and reopens, so adding a
		// text box must work with no image to default to.
		finish();
		h.resource_list.clear();
		shell = openEditor(h).getShell();
		tab(shell, 2);
		dialog("テキストボックス", d -> all(d, Text.class).get(0).setText("会話"),
				() -> click(icon(EditorSetting.icons.icon_plus, 0)));
		assertEquals(Arrays.asList("会話", "デフォルト"), titles(saved().getTextBoxs()));
	}

	// Only a taken name gets the next number of its "_NN" names
	@Test
	void layerAndTextBoxNamesGetANumberOnlyWhenTaken() {
		// Each pass adds a layer and a text box with the same name; new items go on top, so the
		// lists read newest first.
		for (String name : new String[] { "fg_top", "fg", "fg", "fg" }) {
			dialog("レイヤーの追加", d -> all(d, Text.class).get(0).setText(name),
					() -> click(icon(EditorSetting.icons.icon_plus, 1)));
			dialog("テキストボックス", d -> all(d, Text.class).get(0).setText(name),
					() -> click(icon(EditorSetting.icons.icon_plus, 0)));
		}
		// Trace: "fg_top" stays as typed, the first "fg" is free and stays, the second becomes
		// "fg_01" and the third "fg_02"; "fg_top" does not count as a taken "fg".
		assertEquals(Arrays.asList("fg_02", "fg_01", "fg", "fg_top", "背景レイヤー"), titles(saved().getLayers()));
		assertEquals(Arrays.asList("fg_02", "fg_01", "fg", "fg_top", "デフォルト"), titles(saved().getTextBoxs()));
	}

	// Detailed settings
	@Test
	void detailedSettingsAreWrittenToSettingsCommonProperties() throws Exception {
		// A path relative to the working directory, so the test edits the real file; its bytes are
		// kept here and written back in finally.
		Path props = Paths.get("src/settings_common.properties");
		byte[] kept = Files.readAllBytes(props);
		// The in-memory value is restored too, because the editor updates it along with the file.
		int slow = EditorSetting.MASTER_THREAD_INTERVAL[0];
		try {
			tab(shell, 3);
			Table table = all(shell, Table.class).get(0);
			table.setSelection(0);
			// Bounds of column 4 in row 0; the event below lands 2 pixels inside that cell so the
			// listener resolves both row and column.
			Rectangle cell = table.getItem(0).getBounds(4);
			Event e = new Event();
			e.x = cell.x + 2;
			e.y = cell.y + 2;
			// The input dialog's title is written as escapes; its first Text gets 250.
			dialog("\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044", d -> all(d, Text.class).get(0).setText("250"),
					() -> table.notifyListeners(SWT.MouseDoubleClick, e));

			// The table cell, the properties key, the untouched keys and the in-memory array must
			// all reflect the edit.
			assertEquals("250", table.getItem(0).getText(4));
			Properties p = new Properties();
			try (InputStreamReader in = new InputStreamReader(new FileInputStream(props.toFile()), "UTF-8")) {
				p.load(in);
			}
			assertEquals("250", p.getProperty("MASTER_THREAD_INTERVAL_SLOW"));
			assertEquals(EditorSetting.APPLICATION_NAME, p.getProperty("APPLICATION_NAME"), "the other keys stay");
			assertEquals(250, EditorSetting.MASTER_THREAD_INTERVAL[0]);
		} finally {
			// Restores the file, the array and the loaded properties so later tests see the old
			// value.
			Files.write(props, kept);
			EditorSetting.MASTER_THREAD_INTERVAL[0] = slow;
			EditorSetting.propertiesCommon.setProperty("MASTER_THREAD_INTERVAL_SLOW", "" + slow);
		}
	}
}
