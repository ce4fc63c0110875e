/*
 * Drives the project editor's resources tab through its widgets and checks both what it shows and
 * what it writes back to the project. Each test builds its media files and resource list on disk
 * first, then calls open, which loads the project and opens the editor frame on it. Tests that
 * expect message boxes install a MessageBoxes answerer in boxes, and close stops it before
 * disposing the frame's shell. Modal dialogs are handled by registering a whenNewShell callback
 * before the click that opens them; the callback fills in the dialog and closes it.
 */
package jp.cynoro.editor.editor;

import static jp.cynoro.editor.editor.EditorUiRobot.*;
import static jp.cynoro.editor.editor.EditorJobKit.all;
import static jp.cynoro.editor.editor.EditorJobKit.button;
import static jp.cynoro.editor.editor.EditorJobKit.click;
import static jp.cynoro.editor.editor.EditorJobKit.pump;
import static org.junit.jupiter.api.Assertions.*;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import jp.cynoro.editor.handler.GameProjectHandler;
import jp.cynoro.editor.handler.GameResourceHandler;
import jp.cynoro.editor.model.GameResource;
import jp.cynoro.editor.model.ImageAnimation;
import jp.cynoro.editor.model.Project;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The resources tab of the project editor.
 */
@Timeout(value = 60, unit = TimeUnit.SECONDS)
class ResourceTabTest {

	/**
	 * Fresh per test, so each project and its resource folder start empty.
	 */
	@TempDir
	Path dir;

	private Project project;
	private GameProjectHandler handler;
	private OperateProjectFrame frame;
	/**
	 * Stays null unless a test installs an answerer; close relies on that to skip stopping one.
	 */
	private MessageBoxes boxes;

	@BeforeEach
	void create() {
		project = newProject(dir, "resourcetab");
	}

	@AfterEach
	void close() {
		if (boxes != null) {
			boxes.stop();
		}
		if (frame != null) {
			dispose(frame.getShell());
		}
	}

	// ------------------------------------------------------------------ data

	/** A PNG of the given size. */
	static void png(File file, int width, int height) {
		// A 24-bit direct palette with one mask per colour channel; the pixels are left as
		// allocated, because the tests only check image sizes.
		ImageData data = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { data };
		loader.save(file.getPath(), SWT.IMAGE_PNG);
	}

	/** A silent 16-bit mono WAV of the given length. */
	static void wav(File file, double seconds) throws Exception {
		AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
		// One 16-bit sample is two bytes per frame at 8000 frames a second, so 2 s gives 16000
		// frames and 32000 bytes, and 0.1 s gives 800 frames and 1600 bytes.
		byte[] pcm = new byte[(int) (8000 * seconds) * 2];
		// The length argument counts frames, not bytes, hence the halving.
		AudioInputStream in = new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / 2);
		AudioSystem.write(in, AudioFileFormat.Type.WAVE, file);
	}

	/**
	 * Writes an ImageAnimation with java.beans XML encoding, the same form readAni decodes.
	 */
	static void ani(File file, String frames, int play_type) throws Exception {
		XMLEncoder encoder = new XMLEncoder(new FileOutputStream(file));
		// The third argument is the number of comma-separated entries, for example 2 for
		// "IMAGE_2.png,IMAGE_1.png".
		encoder.writeObject(new ImageAnimation(frames, play_type, frames.split(",").length));
		encoder.close();
	}

	static ImageAnimation readAni(File file) throws Exception {
		XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(file)));
		// The file holds a single object, so one readObject and a cast is enough.
		ImageAnimation ani = (ImageAnimation) decoder.readObject();
		decoder.close();
		return ani;
	}

	private File resourceFile(String name) {
		// Resource files live flat in the project's resource folder, keyed by their stored file
		// name, not their title.
		return new File(project.getResourceFolder(), name);
	}

	/**
	 * Resources saved in src/resource.xml with their files: two images (a 10x20 and a 30x40), a
	 * 2 s WAV, an animation of the two images that loops, and an image whose file is missing.
	 */
	private void someResources() throws Exception {
		// The saved file names follow TYPE_id, which the editor's own adds also produce, as the
		// add test checks.
		png(resourceFile("IMAGE_1.png"), 10, 20);
		png(resourceFile("IMAGE_2.png"), 30, 40);
		wav(resourceFile("MUSIC_3.wav"), 2);
		// The animation's first frame is the 30-wide image, which later tests use to tell the
		// frames apart.
		ani(resourceFile("ANIME_4.ani"), "IMAGE_2.png,IMAGE_1.png", 2);
		ArrayList<GameResource> list = new ArrayList<GameResource>();
		list.add(new GameResource(1, "IMAGE", "IMAGE_1.png", "one.png", ""));
		list.add(new GameResource(2, "IMAGE", "IMAGE_2.png", "two.png", ""));
		list.add(new GameResource(3, "MUSIC", "MUSIC_3.wav", "bell.wav", ""));
		list.add(new GameResource(4, "ANIME", "ANIME_4.ani", "walk.ani", ""));
		// No file is written for id 5, so the editor treats it as a missing file.
		list.add(new GameResource(5, "IMAGE", "IMAGE_5.png", "gone.png", ""));
		// Written before open so the editor loads these five entries at startup.
		assertTrue(GameResourceHandler.save(project, list));
	}

	private void open() {
		handler = load(project);
		frame = openFrame(handler);
	}

	// ------------------------------------------------------------------ helpers

	private Composite panel() {
		return get(frame, "resource_panel");
	}

	private org.eclipse.swt.widgets.List list() {
		return get(frame, "list_resource");
	}

	private void filter(int index) {
		// The type filter is the first Combo in the panel; judging by the tests, index 0 lists
		// images, 1 sounds and 3 animations.
		Combo combo = all(panel(), Combo.class).get(0);
		combo.select(index);
		// Setting the selection fires no event, so the click and flush make the panel rebuild its
		// list.
		click(combo);
		flush();
	}

	private void selectRow(int index) {
		// As with the filter, select alone is silent; the click makes the editor show the row's
		// details.
		list().select(index);
		click(list());
		flush();
	}

	private Button field(String name) {
		return get(frame, name);
	}

	private String text(String name) {
		return ((Text) get(frame, name)).getText();
	}

	private static List<String> items(org.eclipse.swt.widgets.List list) {
		// Copies the widget's items so assertions compare plain strings in display order.
		return List.of(list.getItems());
	}

	// ------------------------------------------------------------------ adding media files

	/**
	 * The file dialog of "add" is native and can't be driven: the test goes one step in, adding
	 * the picked files to the dialog's list as its button does after the file dialog, then saves.
	 */
	@Test
	void addMediaFilesCopiesThemIntoTheProject() throws Exception {
		Path picked = Files.createDirectories(dir.resolve("picked"));
		png(picked.resolve("bg.png").toFile(), 8, 8);
		wav(picked.resolve("se.wav").toFile(), 0.1);
		Files.write(picked.resolve("bgm.mp3"), new byte[] { 1, 2, 3 });
		Files.write(picked.resolve("op.mp4"), new byte[] { 4, 5 });
		ani(picked.resolve("run.ani").toFile(), "x.png", 1);
		open();

		final String[][] rows = new String[5][];
		whenNewShell(shells(), shell -> {
			AddResourceDialog dialog = (AddResourceDialog) shell.getData();
			CheckboxTableViewer viewer = get(dialog, "tableViewer");
			// bg.png is offered twice to check that a file already in the dialog's list is not
			// added a second time.
			for (String name : new String[] { "bg.png", "se.wav", "bgm.mp3", "op.mp4", "run.ani", "bg.png" }) {
				call(dialog, "setTempReourceContent", new Class<?>[] { TempResource.class },
						new TempResource(name, picked.toString(), null));
				viewer.refresh(true);
				// Ticks the row at the end of the dialog's list; after the repeated bg.png that is
				// the existing last row, not a new one.
				viewer.setChecked(viewer.getElementAt(dialog.tmp_resource_list.size() - 1), true);
			}
			Table table = all(shell, Table.class).get(0);
			// Capped at five rows, since rows holds five entries even if the table lists more.
			for (int i = 0; i < table.getItemCount() && i < rows.length; i++) {
				rows[i] = new String[] { table.getItem(i).getText(0), table.getItem(i).getText(1),
						table.getItem(i).getText(2) };
			}
			// Pressing save copies the ticked files into the project and closes the dialog, which
			// lets the click below return.
			click(button(shell, "保存"));
		});
		click(button(panel(), "ファイル追加"));

		// the picked files are listed once each, with their type, name and folder
		assertArrayEquals(new String[] { "IMAGE", "bg.png", picked.toString() }, rows[0]);
		// Row 2, the mp3, is not checked here; its type is checked in the saved list below.
		assertArrayEquals(new String[] { "MUSIC", "se.wav", picked.toString() }, rows[1]);
		assertArrayEquals(new String[] { "MOVIE", "op.mp4", picked.toString() }, rows[3]);
		assertArrayEquals(new String[] { "ANIME", "run.ani", picked.toString() }, rows[4]);

		ArrayList<GameResource> saved = GameResourceHandler.load(project.getResourceConfigFile());
		// Five saved, not six, because the second bg.png was dropped.
		assertEquals(5, saved.size());
		// Both the wav and the mp3 become MUSIC, and the mp4 becomes MOVIE.
		String[] types = { "IMAGE", "MUSIC", "MUSIC", "MOVIE", "ANIME" };
		String[] titles = { "bg.png", "se.wav", "bgm.mp3", "op.mp4", "run.ani" };
		for (int i = 0; i < 5; i++) {
			GameResource resource = saved.get(i);
			assertEquals(i + 1, resource.getId());
			assertEquals(types[i], resource.getType());
			assertEquals(titles[i], resource.getFileTitle());
			// The stored name starts with the type and an underscore, and the copied bytes must
			// match the picked file.
			assertTrue(resource.getFileName().startsWith(types[i] + "_"), resource.getFileName());
			assertArrayEquals(Files.readAllBytes(picked.resolve(titles[i])),
					Files.readAllBytes(resourceFile(resource.getFileName()).toPath()));
		}
		assertEquals(5, handler.resource_list.size());
		// Only the image shows because the filter starts on index 0.
		assertEquals(List.of("IMAGE:bg.png"), items(list()));
	}

	// ------------------------------------------------------------------ image animations

	@Test
	void makeAnImageAnimationThenEditIt() throws Exception {
		someResources();
		open();

		whenNewShell(shells(), shell -> {
			Object dialog = shell.getData();
			((Text) get(dialog, "title")).setText("jump");
			org.eclipse.swt.widgets.List images = get(dialog, "image_list");
			Button add = get(dialog, "add_image_button");
			// Picking row 1 and then row 0 yields the frame order "IMAGE_2.png,IMAGE_1.png"
			// asserted below.
			images.select(1);
			click(add);
			images.select(0);
			click(add);
			((Text) get(dialog, "countTitle")).setText("6");
			Button once = get(dialog, "play_1");
			Button loop = get(dialog, "play_2");
			// The two play buttons are set directly; setSelection fires no event, so the dialog
			// reads them when OK is pressed.
			once.setSelection(false);
			loop.setSelection(true);
			click(button(shell, "OK"));
		});
		click(button(panel(), "アニメ作成"));

		GameResource made = handler.resource_list.get(handler.resource_list.size() - 1);
		// The next id after the five existing ones is 6.
		assertEquals(6, made.getId());
		assertEquals("ANIME", made.getType());
		assertEquals("jump.ani", made.getFileTitle());
		ImageAnimation ani = readAni(resourceFile(made.getFileName()));
		assertEquals("IMAGE_2.png,IMAGE_1.png", ani.getFileNames());
		assertEquals(2, ani.getPlayType());
		assertEquals(6, ani.getPlay_count());
		assertEquals(6, GameResourceHandler.load(project.getResourceConfigFile()).size());

		// edit it: the dialog shows its frames; drop the first one and play it once
		filter(3);
		assertEquals(List.of("ANIME:walk.ani", "ANIME:jump.ani"), items(list()));
		selectRow(1);
		Button edit = field("resource_editor_button");
		assertTrue(edit.isEnabled());
		final String[] shown = new String[2];
		whenNewShell(shells(), shell -> {
			Object dialog = shell.getData();
			org.eclipse.swt.widgets.List frames = get(dialog, "setting_image_list");
			// The frame count and play count are read as the dialog shows them, before anything
			// changes.
			shown[0] = String.valueOf(frames.getItemCount());
			shown[1] = ((Text) get(dialog, "countTitle")).getText();
			frames.select(0);
			click((Button) get(dialog, "delete_image_button"));
			((Button) get(dialog, "play_2")).setSelection(false);
			((Button) get(dialog, "play_1")).setSelection(true);
			click(button(shell, "OK"));
		});
		click(edit);
		// The reopened dialog showed both frames and the saved play count 6.
		assertArrayEquals(new String[] { "2", "6" }, shown);
		ani = readAni(resourceFile(made.getFileName()));
		// Deleting frame 0 leaves only IMAGE_1.png, and the play type follows the newly chosen
		// button.
		assertEquals("IMAGE_1.png", ani.getFileNames());
		assertEquals(1, ani.getPlayType());
	}

	// ------------------------------------------------------------------ filtering and selecting

	@Test
	void filterByTypeAndShowTheSelectedOne() throws Exception {
		someResources();
		open();
		// The entry without a file is still listed, with a suffix appended to its title.
		assertEquals(List.of("IMAGE:one.png", "IMAGE:two.png", "IMAGE:gone.png[ファイルが見つかりません]"),
				items(list()));

		selectRow(1);
		assertEquals("2", text("resource_id_text"));
		assertEquals("IMAGE", text("resource_type_text"));
		assertEquals("two.png", text("resource_title_text"));
		assertEquals("IMAGE_2.png", text("resource_file_name"));
		Image shown = get(frame, "now_image");
		// The preview is the real 30x40 image file for two.png.
		assertEquals(30, shown.getBounds().width);
		assertEquals(40, shown.getBounds().height);

		filter(1);
		assertEquals(List.of("MUSIC:bell.wav"), items(list()));
		filter(2);
		// Index 2 lists nothing because these resources include no type for it.
		assertEquals(List.of(), items(list()));
		filter(3);
		assertEquals(List.of("ANIME:walk.ani"), items(list()));
		selectRow(0);
		assertEquals("ANIME", text("resource_type_text"));
		// an animation shows its first frame
		shown = get(frame, "now_image");
		// The first frame of walk.ani is IMAGE_2.png, hence width 30.
		assertEquals(30, shown.getBounds().width);
		// so does one renamed without ".ani"
		boxes = MessageBoxes.answer(SWT.OK);
		Text title = get(frame, "resource_title_text");
		title.setText("歩く");
		// The title is saved on focus-out, not while typing.
		fire(title, SWT.FocusOut);
		selectRow(0);
		assertNotNull(get(frame, "now_image"), "" + boxes.texts);
	}

	// ------------------------------------------------------------------ title and note

	@Test
	void renameAndNoteAreSavedOnLeavingTheField() throws Exception {
		someResources();
		open();
		selectRow(0);
		Text title = get(frame, "resource_title_text");
		title.setText("sky.png");
		// The title and the note are each saved when their field loses focus.
		fire(title, SWT.FocusOut);
		Text note = get(frame, "resource_comment");
		note.setText("morning");
		fire(note, SWT.FocusOut);

		assertEquals("IMAGE:sky.png", list().getItem(0));
		GameResource saved = GameResourceHandler.load(project.getResourceConfigFile()).get(0);
		assertEquals("sky.png", saved.getFileTitle());
		assertEquals("morning", saved.getComment());
		// Renaming changes only the title; the file on disk keeps its name.
		assertEquals("IMAGE_1.png", saved.getFileName());
	}

	// ------------------------------------------------------------------ play and stop

	@Test
	void playAndStopASoundAndAnAnimation() throws Exception {
		someResources();
		open();
		final Button play = field("resource_play_button");

		filter(1);
		selectRow(0);
		assertTrue(play.isEnabled());
		click(play);
		// The button's data toggles between "PLAY" and "STOP"; pump keeps the event loop running
		// for up to 5 s until that holds.
		assertTrue(pump(() -> "STOP".equals(play.getData()), 5000), "the sound plays");
		click(play);
		assertTrue(pump(() -> "PLAY".equals(play.getData()), 5000), "the sound stops");

		filter(3);
		selectRow(0);
		final Image first = get(frame, "now_image");
		click(play);
		assertTrue(pump(() -> "STOP".equals(play.getData()), 5000), "the animation plays");
		// The editor button is disabled while an animation plays and enabled again once it stops.
		assertFalse(field("resource_editor_button").isEnabled());
		assertTrue(pump(() -> get(frame, "now_image") != first
				&& ((Image) get(frame, "now_image")).getBounds().width == 10, 5000), "the frames change");
		click(play);
		assertTrue(pump(() -> "PLAY".equals(play.getData()), 5000), "the animation stops");
		assertTrue(field("resource_editor_button").isEnabled());
	}

	// ------------------------------------------------------------------ delete and re-link

	/**
	 * Selecting a resource whose file is missing opens a file dialog to find it again. That
	 * dialog is native and can't be given a file from here: the test checks that it opens, and
	 * that cancelling it changes nothing.
	 */
	@Test
	void reLinkAsksForTheMissingFile() throws Exception {
		someResources();
		open();
		boxes = MessageBoxes.answer(SWT.OK);
		// Row 2 of the image list is gone.png, which is entry 4 in the handler's full list.
		selectRow(2);
		// Counts the file dialogs that the answerer intercepted.
		assertTrue(pump(() -> boxes.choosers == 1, 2000), "a file dialog asks for the missing file");
		GameResource gone = handler.resource_list.get(4);
		assertEquals("IMAGE_5.png", gone.getFileName());
		// The entry keeps its file name and missing-file marker, so nothing was relinked.
		assertEquals("IMAGE:gone.png[ファイルが見つかりません]", list().getItem(2));
	}

	@Test
	void deleteAResource() throws Exception {
		someResources();
		open();
		selectRow(0);
		// Answers the delete confirmation with OK.
		boxes = MessageBoxes.answer(SWT.OK);
		click(field("resource_delete_button"));

		assertFalse(resourceFile("IMAGE_1.png").exists());
		assertEquals(List.of("IMAGE:two.png", "IMAGE:gone.png[ファイルが見つかりません]"), items(list()));
		ArrayList<GameResource> saved = GameResourceHandler.load(project.getResourceConfigFile());
		assertEquals(4, saved.size());
		// The remaining ids are not renumbered, so the first saved entry keeps id 2.
		assertEquals(2, saved.get(0).getId());
	}
}
