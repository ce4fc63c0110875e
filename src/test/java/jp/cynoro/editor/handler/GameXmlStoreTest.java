/*
 * Saves a project's header, resource and setting XML files through their handlers and loads them
 * back, with no window involved. Each test builds a fresh project in a temporary folder, changes
 * its in-memory lists, saves and reads back. The cases cover text with markup characters, a
 * default first page for a header with no pages, deleting resources together with their files, the
 * results for a missing file, and a resource file whose root element is not the expected data.
 */
package jp.cynoro.editor.handler;

import static jp.cynoro.editor.editor.EditorJobKit.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import jp.cynoro.editor.model.CommandMessage;
import jp.cynoro.editor.model.CommandSelectMove;
import jp.cynoro.editor.model.GameResource;
import jp.cynoro.editor.model.GameSetting;
import jp.cynoro.editor.model.Header;
import jp.cynoro.editor.model.Layer;
import jp.cynoro.editor.model.Page;
import jp.cynoro.editor.model.TextBox;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rules of the project files: src/header.xml, src/resource.xml and src/setting.xml. */
class GameXmlStoreTest {

	@TempDir
	Path dir;

	GameProjectHandler h;

	@BeforeEach
	void makeProject() {
		// A display exists before the project is built, as in the other test classes.
		display();
		h = project(dir, "store1", "StoreCode");
	}

	@Test
	void headerXmlKeepsCommandsAndGivesAScenarioWithoutPagesAFirstPage() {
		Page page = h.header_list.get(0).getPages().get(0);
		// Param 1 holds <, & and spaces, which must come back unchanged.
		CommandMessage message = GmdExportTest.command(new CommandMessage(), "a<b & c", "0", "1||2||3", "1||4||5");
		message.setPageId(page.getId());
		page.getCommands().add(message);
		page.getCommands().add(GmdExportTest.command(new CommandSelectMove(), "yes||1||1", "no||2||1"));
		// Header 7 is saved with no pages.
		Header empty = new Header();
		empty.setId(7);
		h.header_list.add(empty);
		assertTrue(GameHeaderHandler.save(h.project, h.header_list));

		ArrayList<Header> read = GameHeaderHandler.load(h.project.getHeaderFile());
		assertEquals(2, read.size());
		CommandMessage m = (CommandMessage) read.get(0).getPages().get(0).getCommands().get(0);
		assertEquals(Arrays.asList("a<b & c", "1||2||3", "1||4||5"), Arrays.asList(m.getParam1(), m.getParam3(), m.getParam4()));
		assertEquals(page.getId(), m.getPageId());
		assertEquals("no||2||1",
				((CommandSelectMove) read.get(0).getPages().get(0).getCommands().get(1)).getParam2());
		Page first = read.get(1).getPages().get(0);
		// On load the empty header gets page 1, with header id 7 and the title "最初のページ".
		assertEquals(Arrays.asList(1, 7, "最初のページ"), Arrays.asList(first.getId(), first.getHeaderId(), first.getTitle()));
		// A missing header file loads as an empty list.
		assertTrue(GameHeaderHandler.load(dir.resolve("missing.xml").toString()).isEmpty());
	}

	@Test
	void resourceXmlRoundTripsAndDeletingRemovesNeighbouringIdsWithTheirFiles() {
		image(h, "IMAGE_1_1.png", "a");
		image(h, "IMAGE_1_2.png", "b");
		image(h, "IMAGE_1_3.png", "c");
		assertTrue(GameResourceHandler.save(h.project, h.resource_list));
		ArrayList<GameResource> read = GameResourceHandler.load(h.project.getResourceConfigFile());
		assertEquals(Arrays.asList("a", "b", "c"), Arrays.asList(read.get(0).getFileTitle(), read.get(1).getFileTitle(),
				read.get(2).getFileTitle()));

		// Removing ids 1 and 2 drops the first two entries and their files from the resource
		// folder, leaving IMAGE_1_3.png as the only entry.
		GameResourceHandler.delete(h.project, new int[] { 1, 2 });
		read = GameResourceHandler.load(h.project.getResourceConfigFile());
		assertEquals(1, read.size());
		assertEquals("IMAGE_1_3.png", read.get(0).getFileName());
		assertFalse(new File(h.project.getResourceFolder(), "IMAGE_1_1.png").exists());
		assertFalse(new File(h.project.getResourceFolder(), "IMAGE_1_2.png").exists());
	}

	@Test
	void aResourceXmlNamingAnotherClassLoadsNothing() throws Exception {
		File marker = dir.resolve("made").toFile();
		// Writes a resource file in XMLDecoder form whose object is a FileOutputStream on the
		// marker path; load must return an empty list and the marker must not exist, showing the
		// stream was never built.
		Files.write(new File(h.project.getResourceConfigFile()).toPath(),
				("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<java class=\"java.beans.XMLDecoder\">\n"
						+ " <object class=\"java.io.FileOutputStream\"><string>" + marker + "</string></object>\n"
						+ "</java>\n").getBytes(StandardCharsets.UTF_8));
		assertTrue(GameResourceHandler.load(h.project.getResourceConfigFile()).isEmpty());
		assertFalse(marker.exists());
	}

	@Test
	void settingXmlRoundTripsTheSettingsLayersAndTextBoxes() {
		GameSetting s = new GameSetting("SetCode");
		s.setTitle("<T&T>");
		s.setSpeed(2);
		s.setIsCustom("0");
		s.setCustomWidth("600");
		s.getLayers().add(new Layer(3, "上"));
		TextBox box = new TextBox(4, "窓");
		box.setWidth(200);
		box.setResourceName("IMAGE_1_1.png");
		s.getTextBoxs().add(box);
		assertTrue(s.save(h.project.getSettingFile()));

		GameSetting read = GameSetting.load(h.project.getSettingFile());
		assertEquals(Arrays.asList("SetCode", "<T&T>", "0", "600"),
				Arrays.asList(read.getCode(), read.getTitle(), read.getIsCustom(), read.getCustomWidth()));
		assertEquals(2, read.getSpeed());
		Layer layer = read.getLayers().get(0);
		TextBox text_box = read.getTextBoxs().get(0);
		assertEquals(Arrays.asList(3, "上", 4, 200, "IMAGE_1_1.png"), Arrays.asList(layer.getId(), layer.getTitle(),
				text_box.getId(), text_box.getWidth(), text_box.getResourceName()));
		// A missing setting file loads as null, unlike the header file, which loads as an empty
		// list.
		assertNull(GameSetting.load(dir.resolve("missing.xml").toString()));
	}
}
