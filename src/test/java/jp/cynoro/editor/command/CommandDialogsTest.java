/*
 * Exercises each command dialog end to end in a real SWT shell, on a freshly built project with
 * five resources and a second scenario. Every test hands ok() a filler that sets named widgets.
 * ok() runs the filler once the dialog shell exists and presses OK. It then checks that the dialog
 * closed with result 1, that the page grew from two commands to three, and that the new command
 * carries the page's id. The tests then compare the parameter strings with values traced from the
 * picks and the typing, and some compare them with the copy that saved() reads back from disk.
 */
package jp.cynoro.editor.command;

import static jp.cynoro.editor.editor.EditorUiRobot.*;
import static jp.cynoro.editor.editor.EditorJobKit.all;
import static jp.cynoro.editor.editor.EditorJobKit.button;
import static jp.cynoro.editor.editor.EditorJobKit.click;
import static jp.cynoro.editor.editor.EditorJobKit.display;
import static org.junit.jupiter.api.Assertions.*;

import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import jp.cynoro.editor.handler.GameHeaderHandler;
import jp.cynoro.editor.handler.GameProjectHandler;
import jp.cynoro.editor.handler.GameResourceHandler;
import jp.cynoro.editor.model.AbstractCommand;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.CommandComment;
import jp.cynoro.editor.model.GameResource;
import jp.cynoro.editor.model.GameSetting;
import jp.cynoro.editor.model.Header;
import jp.cynoro.editor.model.ImageAnimation;
import jp.cynoro.editor.model.Page;
import jp.cynoro.editor.model.Project;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each command type's dialog, filled in and closed with OK. The command must be
 * inserted after the selected one (index 0 of a page holding "first" and "last") with the
 * parameters that the preview and the export read; a few are saved to src/header.xml and read
 * back.
 */
@Timeout(value = 60, unit = TimeUnit.SECONDS)
class CommandDialogsTest {

	/**
	 * JUnit creates a new temporary folder for each test, so each project starts with no files
	 * left by earlier tests.
	 */
	@TempDir
	Path dir;

	private Project project;
	private GameProjectHandler handler;
	private ArrayList<Header> headers;
	private ArrayList<GameResource> resources;
	private GameSetting setting;
	private Page page;
	private Shell parent;
	/**
	 * ok() and saved() tell first and last apart by reference, never by their text, so a new
	 * comment with the same text would still count as new.
	 */
	private final CommandComment first = comment("first");
	private final CommandComment last = comment("last");

	/**
	 * A project with a second scenario "two" (pages "t1", "t2"), and resources: images 1 and 2,
	 * WAV 3, MP4 4, animation 5 (frames of images 1 and 2).
	 */
	@BeforeEach
	void project() throws Exception {
		project = newProject(dir, "commands");
		File folder = new File(project.getResourceFolder());
		// The resource files exist on disk under the names that the GameResource entries give, so
		// the dialogs and the ANIME path of getResourceFileName find real files.
		png(new File(folder, "IMAGE_1.png"));
		png(new File(folder, "IMAGE_2.png"));
		wav(new File(folder, "MUSIC_3.wav"));
		Files.write(new File(folder, "MOVIE_4.mp4").toPath(), new byte[] { 0, 0, 0, 8, 'f', 't', 'y', 'p' });
		XMLEncoder encoder = new XMLEncoder(new FileOutputStream(new File(folder, "ANIME_5.ani")));
		// The .ani lists frames IMAGE_1.png and IMAGE_2.png; getResourceFileName for an ANIME
		// command decodes this file to add those names.
		encoder.writeObject(new ImageAnimation("IMAGE_1.png,IMAGE_2.png", 1, 2));
		encoder.close();
		ArrayList<GameResource> list = new ArrayList<GameResource>();
		// Ids 1 to 5 become the prefixes of the "id||file" parameters checked below, for example
		// "2||IMAGE_2.png" for the second image.
		list.add(new GameResource(1, "IMAGE", "IMAGE_1.png", "one.png", ""));
		list.add(new GameResource(2, "IMAGE", "IMAGE_2.png", "two.png", ""));
		list.add(new GameResource(3, "MUSIC", "MUSIC_3.wav", "bell.wav", ""));
		list.add(new GameResource(4, "MOVIE", "MOVIE_4.mp4", "op.mp4", ""));
		list.add(new GameResource(5, "ANIME", "ANIME_5.ani", "walk.ani", ""));
		// Written before load so that the handler below starts with these five resources.
		GameResourceHandler.save(project, list);

		handler = load(project);
		// headers is the same list that is passed to every dialog and to GameHeaderHandler.save,
		// so the scenario added below and each new command reach both.
		headers = handler.header_list;
		resources = handler.resource_list;
		setting = handler.setting;
		// Scenario id 2, with pages t1 (id 1) and t2 (id 2), gives the header and page combos a
		// second choice; picks from it appear as "2||two" and "2||t2".
		Header two = new Header();
		two.setId(2);
		two.setText("two");
		for (int i = 1; i <= 2; i++) {
			Page p = new Page();
			p.setId(i);
			p.setHeaderId(2);
			p.setTitle("t" + i);
			two.getPages().add(p);
		}
		headers.add(two);
		// Each test starts with this page holding first and then last, so exactly one command must
		// appear between them after OK.
		page = headers.get(0).getPages().get(0);
		page.getCommands().add(first);
		page.getCommands().add(last);
		// close() disposes this shell, and with it any dialog shell still open under it.
		parent = new Shell(display());
	}

	/** Checked after the parameters, so that a misplaced command still has them checked. */
	private String misplaced = null;

	@AfterEach
	void close() {
		// The shell is disposed before the placement assertion, so a failure there still frees it.
		dispose(parent);
		assertNull(misplaced, misplaced);
	}

	private static CommandComment comment(String text) {
		CommandComment command = new CommandComment();
		command.setParam1(text);
		return command;
	}

	private static void png(File file) {
		ImageLoader loader = new ImageLoader();
		// A 16 by 16, 24-bit image with direct red, green and blue masks and untouched pixel data;
		// only a readable PNG is needed.
		loader.data = new ImageData[] { new ImageData(16, 16, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF)) };
		loader.save(file.getPath(), SWT.IMAGE_PNG);
	}

	private static void wav(File file) throws Exception {
		// The format is 8000 Hz, 16-bit, mono, signed and little-endian, so 800 frames of 2 bytes
		// fill the 1600-byte array with a tenth of a second of silence.
		AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
		byte[] pcm = new byte[1600];
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, 800),
				AudioFileFormat.Type.WAVE, file);
	}

	// ------------------------------------------------------------------ driving a dialog

	/**
	 * Opens the dialog, lets the filler set its fields, presses OK and returns the command that
	 * OK put after "first". A dialog that stays open after OK fails with its red message.
	 */
	private AbstractCommand ok(final Dialog dialog, final Consumer<Dialog> filler) {
		// A one-slot array lets the lambda hand its message back, since a lambda can only capture
		// effectively final locals.
		final String[] refused = new String[1];
		// whenOpen runs the filler once the dialog shell exists; open() below creates that shell
		// and returns only after it closes.
		whenOpen(() -> dialog.getShell(), shell -> {
			filler.accept(dialog);
			click(button(shell, "OK"));
			// A shell still alive after OK means the dialog's checks refused the input, so its
			// message is kept and the dialog is closed so that open() can return.
			if (!shell.isDisposed()) {
				refused[0] = "the dialog refused OK: " + ((Text) get(dialog, "message_label")).getText();
				dialog.close();
			}
		});
		dialog.open();
		// Asserted after open() returns, so the failure shows the dialog's own message.
		assertNull(refused[0], refused[0]);
		assertEquals(1, (int) (Integer) get(dialog, "result"));
		assertEquals(3, page.getCommands().size(), "one command is added");
		// The type list only feeds the placement message, where it shows the order actually found.
		List<String> types = new ArrayList<String>();
		for (Command command : page.getCommands()) {
			types.add(command.getType());
		}
		if (page.getCommands().get(0) != first || page.getCommands().get(2) != last) {
			misplaced = "the new command goes after the selected one (index 1): " + types;
		}
		AbstractCommand command = null;
		// With three commands, the one that is neither first nor last by reference is the new one,
		// wherever it landed.
		for (Command added : page.getCommands()) {
			if (added != first && added != last) {
				command = (AbstractCommand) added;
			}
		}
		assertEquals(page.getId(), command.getPageId());
		return command;
	}

	/** The added command as src/header.xml gives it back. */
	private AbstractCommand saved() {
		// Saving and reloading builds new command objects from disk, so equal parameters show that
		// each value survives the XML round trip.
		assertTrue(GameHeaderHandler.save(project, headers));
		ArrayList<Header> read = GameHeaderHandler.load(project.getHeaderFile());
		// The new command's index in the live page, normally 1, is reused in the reloaded copy of
		// the same page, which is page 0 of header 0.
		int index = 0;
		while (page.getCommands().get(index) == first || page.getCommands().get(index) == last) {
			index++;
		}
		return (AbstractCommand) read.get(0).getPages().get(0).getCommands().get(index);
	}

	private static void text(Dialog dialog, String field, String value) {
		((Text) get(dialog, field)).setText(value);
	}

	private static void pick(Dialog dialog, String field, int index) {
		CCombo combo = get(dialog, field);
		combo.select(index);
		// select() in SWT fires no listeners, so click is applied after it to let the dialog react
		// to the choice.
		click(combo);
	}

	private static void check(Dialog dialog, String field, boolean on) {
		((Button) get(dialog, field)).setSelection(on);
	}

	/**
	 * Sets one button and clears the rest explicitly, because setSelection on a radio button does
	 * not deselect its siblings.
	 */
	private static void radio(Dialog dialog, String on, String... off) {
		check(dialog, on, true);
		for (String name : off) {
			check(dialog, name, false);
		}
	}

	/**
	 * Calls getParam1 up to getParamN by reflection, so params(c, 3) gives {param1, param2,
	 * param3}; a count above 17 finds no such method and ends in IllegalStateException.
	 */
	private static String[] params(AbstractCommand command, int count) {
		String[] result = new String[count];
		try {
			for (int i = 0; i < count; i++) {
				result[i] = (String) AbstractCommand.class.getMethod("getParam" + (i + 1)).invoke(command);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return result;
	}

	private int layer() {
		// Id of the first layer; tests pick layer index 0, so the expected strings start with it.
		return setting.getLayers().get(0).getId();
	}

	private int textBox() {
		// Id of the first text box, which tests pick at index 0.
		return setting.getTextBoxs().get(0).getId();
	}

	// ------------------------------------------------------------------ 29-33

	@Test
	void comment() {
		AbstractCommand c = ok(new CommentCommandDialog(parent, project, headers, page, null, 0),
				d -> text(d, "comment", "note to self"));
		assertEquals("COMMENT", c.getType());
		assertEquals("note to self", c.getParam1());
		assertEquals("", c.getXmlTag(setting), "a comment is not exported");
	}

	@Test
	void message() {
		AbstractCommand c = ok(new MessageCommandDialog(parent, project, headers, setting, page, null, 0), d -> {
			text(d, "comment", "Hello\nworld");
			pick(d, "select_textbox", 0);
			text(d, "x", "12");
			text(d, "y", "34");
			pick(d, "select_layer", 0);
			radio(d, "type_1", "type_0");
			radio(d, "isStop_0", "isStop_1");
			check(d, "is_line_stop", true);
		});
		assertEquals("MESSAGE", c.getType());
		assertEquals("Hello\nworld", c.getParam1());
		// Only the shape is checked: three numbers joined by ||, whatever the dialog fills in.
		assertTrue(c.getParam3().matches("\\d+\\|\\|\\d+\\|\\|\\d+"), c.getParam3());
		assertEquals(textBox() + "||12||34", c.getParam4());
		assertEquals(layer() + "", c.getParam5());
		// type_1, isStop_0 and is_line_stop set on come out as "1", "0" and "1" in params 6 to 8.
		assertArrayEquals(new String[] { "1", "0", "1" }, new String[] { c.getParam6(), c.getParam7(), c.getParam8() });
		// Comparing eight params with the reloaded command also covers the newline in param1.
		assertArrayEquals(params(c, 8), params(saved(), 8));
	}

	@Test
	void image() {
		AbstractCommand c = ok(new ImageCommandDialog(parent, project, headers, resources, "", setting, page, null, 0), d -> {
			pick(d, "select_image", 1);
			pick(d, "select_layer", 0);
			text(d, "x", "5");
			text(d, "y", "6");
		});
		assertEquals("IMAGE", c.getType());
		// Index 1 of the image combo is the second image resource, so its id 2 and file name are
		// stored.
		assertEquals("2||IMAGE_2.png", c.getParam1());
		// The layer id and the typed 5 and 6, joined by ||.
		assertEquals(layer() + "||5||6", c.getParam3());
		assertArrayEquals(params(c, 3), params(saved(), 3));
	}

	@Test
	void imageWithNoLayerInTheSetting() {
		setting.getLayers().clear();
		AbstractCommand c = ok(new ImageCommandDialog(parent, project, headers, resources, "", setting, page, null, 0), d -> {
			pick(d, "select_image", 1);
			text(d, "x", "5");
			text(d, "y", "6");
		});
		assertEquals("2||IMAGE_2.png", c.getParam1());
		// Without a layer, param3 stays empty even though 5 and 6 were typed.
		assertEquals("", c.getParam3());
	}

	@Test
	void imageAnimation() {
		AbstractCommand c = ok(new ImageAnimationCommandDialog(parent, project, headers, resources, setting, page, null, 0), d -> {
			// Each select followed by the add button appends one image, so param1 lists both file
			// names, comma-separated and without ids.
			org.eclipse.swt.widgets.List images = get(d, "image_list");
			images.select(0);
			click((Button) get(d, "add_image_button"));
			images.select(1);
			click((Button) get(d, "add_image_button"));
			pick(d, "select_layer", 0);
			text(d, "x", "1");
			text(d, "y", "2");
			text(d, "sx", "10");
			text(d, "sy", "20");
			text(d, "ex", "30");
			text(d, "ey", "40");
			radio(d, "speed_2", "speed_1");
			radio(d, "play_2", "play_1");
		});
		assertEquals("IMAGE_ANIMATION", c.getType());
		assertEquals("IMAGE_1.png,IMAGE_2.png", c.getParam1());
		// Only the start of param2 is fixed: the layer id and the typed 1 and 2.
		assertTrue(c.getParam2().startsWith(layer() + "||1||2"), c.getParam2());
		// Params 3 to 6 are the four typed numbers, and speed_2 and play_2 give "2" and "2".
		assertArrayEquals(new String[] { "10", "20", "30", "40", "2", "2" },
				new String[] { c.getParam3(), c.getParam4(), c.getParam5(), c.getParam6(), c.getParam7(), c.getParam8() });
	}

	@Test
	void clearLayer() {
		AbstractCommand c = ok(new ClearLayerCommandDialog(parent, project, headers, setting, page, null, 0),
				d -> pick(d, "select_layer", 0));
		assertEquals("CLEAR_LAYER", c.getType());
		assertEquals(layer() + "", c.getParam1());
	}

	// ------------------------------------------------------------------ 34-38

	@Test
	void music() {
		AbstractCommand c = ok(new MusicCommandDialog(parent, project, headers, resources, "", setting, page, null, 0), d -> {
			pick(d, "select_music", 0);
			// With btn_count on, the typed 3 is stored as "1||3" in param2.
			check(d, "btn_count", true);
			text(d, "count", "3");
			((Slider) get(d, "volume_silder")).setSelection(40);
			check(d, "fade_in", true);
			text(d, "text_fadein_time", "500");
			check(d, "fade_out", false);
		});
		assertEquals("MUSIC", c.getType());
		// Volume 40 is param3 and the fade-in time 500 is param4; with fade_out off, param5 stays
		// empty.
		assertArrayEquals(new String[] { "3||MUSIC_3.wav", "1||3", "40", "500", "" }, params(c, 5));
		assertArrayEquals(params(c, 5), params(saved(), 5));
	}

	@Test
	void audio() {
		AbstractCommand c = ok(new AudioCommandDialog(parent, project, headers, resources, "", setting, page, null, 0), d -> {
			pick(d, "select_music", 0);
			radio(d, "btn_type_2", "btn_type_1", "btn_type_3");
			((Slider) get(d, "volume_silder")).setSelection(70);
		});
		assertEquals("AUDIO", c.getType());
		// btn_type_2 is stored as "2", and the slider's 70 becomes param3.
		assertArrayEquals(new String[] { "3||MUSIC_3.wav", "2", "70" }, params(c, 3));
	}

	@Test
	void touchMusic() {
		AbstractCommand c = ok(new TouchMusicCommandDialog(parent, project, headers, resources, "", setting, page, null, 0), d -> {
			pick(d, "select_music", 0);
			text(d, "x", "100");
			text(d, "y", "200");
			text(d, "range", "30");
			radio(d, "action_2", "action_1");
			((Slider) get(d, "volume_silder")).setSelection(55);
		});
		assertEquals("TOUCH_MUSIC", c.getType());
		// The typed 100, 200 and 30 come first, then action_2 as "2" and volume 55, in params 2 to
		// 6.
		assertArrayEquals(new String[] { "3||MUSIC_3.wav", "100", "200", "30", "2", "55" }, params(c, 6));
	}

	@Test
	void stopMusic() {
		// An empty filler, so OK alone must add the command.
		AbstractCommand c = ok(new StopMusicCommandDialog(parent, project, headers, page, null, 0), d -> {
		});
		assertEquals("STOP_MUSIC", c.getType());
	}

	@Test
	void movie() {
		AbstractCommand c = ok(new MovieCommandDialog(parent, project, headers, resources, "", setting, page, null, 0),
				d -> pick(d, "select_movie", 0));
		assertEquals("MOVIE", c.getType());
		// Unlike images, a movie keeps the bare file name in param1 and its id alone in param2.
		assertEquals("MOVIE_4.mp4", c.getParam1());
		assertEquals("4", c.getParam2());
	}

	// ------------------------------------------------------------------ 39-43

	@Test
	void clearAll() {
		AbstractCommand c = ok(new ClearAllCommandDialog(parent, project, headers, page, null, 0), d -> {
		});
		assertEquals("CLEAR_ALL", c.getType());
	}

	@Test
	void pageMove() {
		AbstractCommand c = ok(new PageMoveCommandDialog(parent, project, headers, page, null, 0), d -> {
			// Header index 1 is scenario two and page index 1 is its page t2, each stored as
			// id||text.
			pick(d, "select_header", 1);
			pick(d, "select_page", 1);
		});
		assertEquals("PAGE_MOVE", c.getType());
		assertEquals("2||two", c.getParam1());
		assertEquals("2||t2", c.getParam2());
		assertArrayEquals(params(c, 2), params(saved(), 2));
	}

	@Test
	void selectMove() {
		AbstractCommand c = ok(new SelectMoveCommandDialog(parent, project, headers, setting, page, null, 0), d -> {
			text(d, "select_1", "left");
			pick(d, "select_header_1", 1);
			pick(d, "select_page_1", 1);
			text(d, "select_2", "right");
			pick(d, "select_header_2", 0);
			pick(d, "select_page_2", 0);
			pick(d, "select_textbox", 0);
			text(d, "x", "7");
			text(d, "y", "8");
			text(d, "spacing", "2");
			pick(d, "select_layer", 0);
		});
		assertEquals("SELECT_MOVE", c.getType());
		// First choice: the label, page id 2 and title t2, then header id 2 and text two.
		assertEquals("left||2||t2||2||two", c.getParam1());
		// The second choice picks the first scenario's first page; past the label only the 1 is
		// fixed, and the rest comes from the generated project.
		assertTrue(c.getParam2().startsWith("right||1||"), c.getParam2());
		// param3 stays empty because no third choice was filled in.
		assertEquals("", c.getParam3());
		// The text box id, the typed 7 and 8 and spacing 2 share param11, while the layer id alone
		// is param12.
		assertEquals(textBox() + "||7||8||2", c.getParam11());
		assertEquals(layer() + "", c.getParam12());
		assertArrayEquals(params(c, 12), params(saved(), 12));
	}

	@Test
	void imageButton() {
		AbstractCommand c = ok(new ImageButtonCommandDialog(parent, project, headers, resources, "", setting, page, null, 0), d -> {
			pick(d, "unselect_image", 0);
			pick(d, "select_image", 1);
			pick(d, "select_header", 1);
			pick(d, "select_page", 0);
			pick(d, "select_layer", 0);
			text(d, "x", "3");
			text(d, "y", "4");
		});
		assertEquals("IMAGE_BUTTON", c.getType());
		// unselect_image 0 fills param1 and select_image 1 fills param2.
		assertEquals("1||IMAGE_1.png", c.getParam1());
		assertEquals("2||IMAGE_2.png", c.getParam2());
		// The target is page t1 of scenario two, given as 1 and its title; the header part is only
		// checked to contain 2.
		assertTrue(c.getParam3().startsWith("1||t1||"), c.getParam3());
		assertTrue(c.getParam3().contains("2"), c.getParam3());
		assertEquals(layer() + "||3||4", c.getParam4());
	}

	@Test
	void waitForACursorClick() {
		AbstractCommand c = ok(new WaitCommandDialog(parent, project, headers, resources, "", setting, page, null, 0), d -> {
			check(d, "btn_auto", true);
			text(d, "t", "1500");
			check(d, "btn_user", true);
			check(d, "btn_point", true);
			pick(d, "select_image", 1);
			pick(d, "select_layer", 0);
			text(d, "x", "9");
			text(d, "y", "10");
		});
		assertEquals("WAIT", c.getType());
		// The typed 1500 comes first, then btn_user and btn_point as "1" and "1", then the image
		// and the layer string; with param3 "1", getResourceFileName names IMAGE_2.png from
		// param4.
		assertArrayEquals(new String[] { "1500", "1", "1", "2||IMAGE_2.png", layer() + "||9||10" }, params(c, 5));
	}

	// ------------------------------------------------------------------ 44-50

	@Test
	void editNumParam() {
		final List<String> operates = new ArrayList<String>();
		AbstractCommand c = ok(new EditNumParamCommandDialog(parent, project, headers, setting, page, null, 0), d -> {
			pick(d, "select_param", 2);
			pick(d, "select_operate", 1);
			// The operator strings come from the dialog's own operate_list, so the expectation
			// follows whatever list it shows; index 1 is the one picked.
			operates.addAll(get(d, "operate_list"));
			text(d, "param_1", "15");
		});
		assertEquals("EDIT_NUM_PARAM", c.getType());
		// Flag index 2 is stored as NUM3, and the typed 15 is param3.
		assertArrayEquals(new String[] { "NUM3", operates.get(1), "15" }, params(c, 3));
	}

	@Test
	void editTxtParam() {
		AbstractCommand c = ok(new EditTxtParamCommandDialog(parent, project, headers, setting, page, null, 0), d -> {
			pick(d, "select_param", 1);
			text(d, "comment", "Alice");
		});
		assertEquals("EDIT_TXT_PARAM", c.getType());
		// Flag index 1 becomes TXT2.
		assertArrayEquals(new String[] { "TXT2", "Alice" }, params(c, 2));
	}

	@Test
	void useParam() {
		AbstractCommand c = ok(new UseParamCommandDialog(parent, project, headers, setting, page, null, 0), d -> {
			pick(d, "select_compare_type", 1);
			pick(d, "select_param", 0);
			pick(d, "select_operate", 0);
			text(d, "param_1", "5");
			pick(d, "select_page", 0);
		});
		assertEquals("USE_PARAM", c.getType());
		// Compare type 1 with flag index 0 gives NUM1, operator 0 is EQUALS, and page 0 is stored
		// as "1||" followed by the page's own title.
		assertArrayEquals(new String[] { "1", "NUM1", "EQUALS", "5", "1||" + page.getTitle() }, params(c, 5));
		assertArrayEquals(params(c, 5), params(saved(), 5));
	}

	@Test
	void editGlobalNumParam() {
		final List<String> operates = new ArrayList<String>();
		AbstractCommand c = ok(new EditGlobalNumParamCommandDialog(parent, project, headers, setting, page, null, 0), d -> {
			text(d, "field", "area1");
			pick(d, "select_param", 0);
			pick(d, "select_operate", 2);
			operates.addAll(get(d, "operate_list"));
			text(d, "param_1", "4");
		});
		assertEquals("EDIT_GLOBAL_NUM_PARAM", c.getType());
		// The field text area1 comes first, then NUM1, the operator at index 2 and the typed 4.
		assertArrayEquals(new String[] { "area1", "NUM1", operates.get(2), "4" }, params(c, 4));
	}

	@Test
	void editGlobalTxtParam() {
		AbstractCommand c = ok(new EditGlobalTxtParamCommandDialog(parent, project, headers, setting, page, null, 0), d -> {
			text(d, "field", "area2");
			pick(d, "select_param", 3);
			text(d, "comment", "Bob");
		});
		assertEquals("EDIT_GLOBAL_TXT_PARAM", c.getType());
		// Flag index 3 becomes TXT4.
		assertArrayEquals(new String[] { "area2", "TXT4", "Bob" }, params(c, 3));
	}

	@Test
	void useGlobalParam() {
		AbstractCommand c = ok(new UseGlobalParamCommandDialog(parent, project, headers, setting, page, null, 0), d -> {
			pick(d, "select_compare_type", 0);
			text(d, "field", "area3");
			pick(d, "select_param", 1);
			pick(d, "select_operate", 1);
			text(d, "param_1", "yes");
			pick(d, "select_page", 0);
		});
		assertEquals("USE_GLOBAL_PARAM", c.getType());
		// With compare type 0, flag index 1 resolves to TXT2 and operator 1 to NOT_EQUALS.
		assertArrayEquals(new String[] { "0", "area3", "TXT2", "NOT_EQUALS", "yes", "1||" + page.getTitle() }, params(c, 6));
		// editing it lists the text flags, with TXT2 selected
		String[] shown = new String[1];
		// Reopens the dialog on c and closes it from the callback without pressing OK; only the
		// shown combo text is read.
		Dialog edit = new UseGlobalParamCommandDialog(parent, project, headers, setting, page, c, 1);
		whenOpen(() -> edit.getShell(), shell -> {
			shown[0] = ((CCombo) get(edit, "select_param")).getText();
			edit.close();
		});
		edit.open();
		// The combo must show the second text flag's title, so the stored TXT2 maps back to an
		// entry of the text list.
		assertEquals(setting.getTxtParams().get(1).getTitle(), shown[0]);
	}

	@Test
	void inputTxtParam() {
		AbstractCommand c = ok(new InputTxtParamCommandDialog(parent, project, headers, setting, page, null, 0), d -> {
			text(d, "title0", "8");
			// The type selector is taken as the first plain Combo in the shell rather than by
			// name, and its index 1 is stored as param4 "1".
			Combo type = all(d.getShell(), Combo.class).get(0);
			type.select(1);
			click(type);
			text(d, "title", "Your name?");
			pick(d, "select_param", 4);
		});
		assertEquals("INPUT_TXT_PARAM", c.getType());
		// The question text comes first, then TXT5 from flag index 4, the typed 8 and the type
		// index.
		assertArrayEquals(new String[] { "Your name?", "TXT5", "8", "1" }, params(c, 4));
	}

	// ------------------------------------------------------------------ 51-55

	@Test
	void url() {
		AbstractCommand c = ok(new URLCommandDialog(parent, project, resources, "", headers, setting, page, null, 0), d -> {
			text(d, "comment_url", "http://example.com/");
			// Showing text rather than an image is stored as "0" in param6.
			radio(d, "is_show_text", "is_show_image");
			text(d, "comment", "visit");
			pick(d, "select_textbox", 0);
			text(d, "x", "1");
			text(d, "y", "2");
			pick(d, "select_image", 0);
			text(d, "m_x", "3");
			text(d, "m_y", "4");
			pick(d, "select_layer", 0);
		});
		assertEquals("URL", c.getType());
		assertEquals("visit", c.getParam1());
		// param4 joins the text box, the typed 1 and 2 and the address, while the image's typed 3
		// and 4 go to param8; getResourceFileName for URL names IMAGE_1.png from param7.
		assertEquals(textBox() + "||1||2||http://example.com/", c.getParam4());
		assertEquals(layer() + "", c.getParam5());
		assertEquals("0", c.getParam6());
		assertEquals("1||IMAGE_1.png", c.getParam7());
		assertEquals("3||4", c.getParam8());
	}

	@Test
	void top() {
		AbstractCommand c = ok(new TopCommandDialog(parent, project, headers, page, null, 0), d -> {
		});
		assertEquals("TOP", c.getType());
		// With nothing filled in, param1 still carries the dialog's default text.
		assertNotEquals("", c.getParam1(), "the message shown before going back to the title");
	}

	@Test
	void anime() {
		AbstractCommand c = ok(new AnimeAnimationCommandDialog(parent, project, headers, resources, "", setting, page, null, 0), d -> {
			pick(d, "select_image", 0);
			pick(d, "select_layer", 0);
			text(d, "x", "11");
			text(d, "y", "12");
		});
		assertEquals("ANIME", c.getType());
		// getResourceFileName for this command reads ANIME_5.ani from the resource folder and adds
		// its frame names.
		assertEquals("5||ANIME_5.ani", c.getParam1());
		assertEquals(layer() + "||11||12", c.getParam3());
		assertArrayEquals(params(c, 3), params(saved(), 3));
	}

	@Test
	void saveButton() {
		AbstractCommand c = ok(new SaveButtonCommandDialog(parent, project, resources, "", setting, page, null, 0), d -> {
			pick(d, "unselect_image", 1);
			pick(d, "select_image", 0);
			pick(d, "select_layer", 0);
			text(d, "x", "20");
			text(d, "y", "30");
			text(d, "title", "Save here?");
		});
		assertEquals("SAVE_BUTTON", c.getType());
		// The picks are the reverse of the image button test: unselect_image 1 gives IMAGE_2 in
		// param1, select_image 0 gives IMAGE_1 in param2, and the title is param4.
		assertArrayEquals(new String[] { "2||IMAGE_2.png", "1||IMAGE_1.png", layer() + "||20||30", "Save here?" }, params(c, 4));
	}

	@Test
	void loadButton() {
		AbstractCommand c = ok(new LoadButtonCommandDialog(parent, project, resources, "", setting, page, null, 0), d -> {
			pick(d, "unselect_image", 0);
			pick(d, "select_image", 1);
			pick(d, "select_layer", 0);
			text(d, "x", "21");
			text(d, "y", "31");
		});
		assertEquals("LOAD_BUTTON", c.getType());
		// Same layout as the save button, without the title parameter.
		assertArrayEquals(new String[] { "1||IMAGE_1.png", "2||IMAGE_2.png", layer() + "||21||31" }, params(c, 3));
	}
}
