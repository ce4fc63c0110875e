/*
 * Builds small projects, exports each with output(), unpacks the .gmd into a folder beside it and
 * reads its setting.xml and header.xml back with ReadXML. Every test uses project "exp2", whose
 * export is bin/Exp2Code.gmd and whose unpack folder is bin/Exp2Code. The checks cover which
 * resource files go into the archive, how the '||'-joined command params come back as separate
 * params, the order of layers, and text with &, < and > surviving the trip.
 */
package jp.cynoro.editor.handler;

import static jp.cynoro.editor.editor.EditorJobKit.*;
import static org.junit.jupiter.api.Assertions.*;

import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import jp.cynoro.editor.model.AbstractCommand;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.CommandAnime;
import jp.cynoro.editor.model.CommandImage;
import jp.cynoro.editor.model.CommandImageButton;
import jp.cynoro.editor.model.CommandMessage;
import jp.cynoro.editor.model.CommandURL;
import jp.cynoro.editor.model.GameResource;
import jp.cynoro.editor.model.GameSetting;
import jp.cynoro.editor.model.Header;
import jp.cynoro.editor.model.ImageAnimation;
import jp.cynoro.editor.model.Layer;
import jp.pelmelia.util.ZipUtil;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Rules of the export (GameProjectHandler.output) and of reading a .gmd back as the start window
 * does (ZipUtil.Ectract, ReadXML with SettingContentHandler and HeaderContentHandler).
 */
class GmdExportTest {

	@TempDir
	Path dir;

	GameProjectHandler h;
	String folder;

	@BeforeEach
	void makeProject() {
		display();
		h = project(dir, "exp2", "Exp2Code");
		// The .gmd path without its extension, which is also where the archive is unpacked.
		folder = h.project.getProjectFolder() + "/bin/Exp2Code";
	}

	/**
	 * Sets params in order through reflection: command(c, "a", "b") calls setParam1("a") then
	 * setParam2("b"); a missing setter or any failure becomes an AssertionError. GameXmlStoreTest
	 * uses it too.
	 */
	static <T extends AbstractCommand> T command(T c, String... params) {
		for (int i = 0; i < params.length; i++) {
			try {
				c.getClass().getMethod("setParam" + (i + 1), String.class).invoke(c, params[i]);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
		return c;
	}

	/** Exports, then unpacks the .gmd beside itself. */
	void exportAndUnpack() {
		assertTrue(new GameProjectHandler(h.project, h.setting, h.resource_list, h.header_list).output());
		// The trailing separator makes the target a folder.
		ZipUtil.Ectract(folder + ".gmd", folder + File.separator);
	}

	ArrayList<Command> commandsReadBack() throws Exception {
		ArrayList<Header> headers = ReadXML.readHeader(new FileInputStream(folder + "/header.xml"));
		// The commands of the first page of the first header.
		return headers.get(0).getPages().get(0).getCommands();
	}

	@Test
	void aGmdHoldsTheSettingTheScenariosAndEveryFileTheyUse() throws Exception {
		image(h, "IMAGE_1_1.png", "bg");
		image(h, "IMAGE_1_2.png", "f1");
		image(h, "IMAGE_1_3.png", "f2");
		image(h, "IMAGE_1_4.png", "unused");
		// The animation file lists IMAGE_1_2.png and IMAGE_1_3.png, so exporting must include
		// those images though no command names them.
		try (XMLEncoder e = new XMLEncoder(new FileOutputStream(h.project.getResourceFolder() + "/ANIME_1.ani"))) {
			e.writeObject(new ImageAnimation("IMAGE_1_2.png,IMAGE_1_3.png", 1, 1));
		}
		// Resource id 5, which the anime command below refers to as "5||ANIME_1.ani".
		h.resource_list.add(new GameResource(5, "ANIME", "ANIME_1.ani", "walk.ani", ""));
		h.setting.setTitle("タイトル");
		// isCustom "2" with no size set is read back as 480 by 320.
		h.setting.setIsCustom("2");
		// Layer 2 is put before the existing layer 1, and on read they come back as 1 then 2.
		h.setting.getLayers().add(0, new Layer(2, "前景"));
		ArrayList<Command> page = h.header_list.get(0).getPages().get(0).getCommands();
		// Read back, the color "255||0||0" becomes params 3 to 5 and the position "1||10||20"
		// gives 10 and 20 as params 8 and 9.
		page.add(command(new CommandMessage(), "こんにちは", "0", "255||0||0", "1||10||20", "1", "0", "1", "0"));
		// The leading "1||" is dropped from param 1, and "1||30||40" becomes params 3 to 5: "1",
		// "30", "40".
		page.add(command(new CommandImage(), "1||IMAGE_1_1.png", "1", "1||30||40"));
		page.add(command(new CommandAnime(), "5||ANIME_1.ani", "", "2||3||4"));
		// Unlike the other commands, the button's params 3 and 4 keep their '||' form on read.
		page.add(command(new CommandImageButton(), "1||IMAGE_1_1.png", "1||IMAGE_1_1.png", "3||0||2||0", "1||5||6"));

		exportAndUnpack();

		for (String xml : new String[] { "setting.xml", "header.xml" }) {
			assertTrue(new String(Files.readAllBytes(new File(folder, xml).toPath()), StandardCharsets.UTF_8)
					.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"), xml);
		}
		for (String used : new String[] { "IMAGE_1_1.png", "ANIME_1.ani", "IMAGE_1_2.png", "IMAGE_1_3.png" }) {
			assertTrue(new File(folder, used).isFile(), used);
		}
		// IMAGE_1_4.png is in the project but no command or animation uses it.
		assertFalse(new File(folder, "IMAGE_1_4.png").exists(), "an unused resource stays out");

		GameSetting s = ReadXML.readSetting(new FileInputStream(folder + "/setting.xml"));
		assertEquals(Arrays.asList("Exp2Code", "タイトル", "480", "320"),
				Arrays.asList(s.getCode(), s.getTitle(), s.getCustomWidth(), s.getCustomHeight()));
		assertEquals(Arrays.asList(1, 2), Arrays.asList(s.getLayers().get(0).getId(), s.getLayers().get(1).getId()),
				"layers are written last to first");

		ArrayList<Header> headers = ReadXML.readHeader(new FileInputStream(folder + "/header.xml"));
		assertEquals(1, headers.get(0).getId());
		// Page id 1 comes from the page itself, since these commands never had a page_id set.
		assertEquals(1, headers.get(0).getPages().get(0).getId(), "a command's page_id is not the page's");
		ArrayList<Command> read = headers.get(0).getPages().get(0).getCommands();
		AbstractCommand message = (AbstractCommand) read.get(0);
		assertEquals(Arrays.asList("こんにちは", "255", "0", "0", "10", "20"), Arrays.asList(message.getParam1(),
				message.getParam3(), message.getParam4(), message.getParam5(), message.getParam8(), message.getParam9()));
		AbstractCommand image = (AbstractCommand) read.get(1);
		assertEquals(Arrays.asList("IMAGE_1_1.png", "1", "1", "30", "40"), Arrays.asList(image.getParam1(),
				image.getParam2(), image.getParam3(), image.getParam4(), image.getParam5()));
		AbstractCommand anime = (AbstractCommand) read.get(2);
		assertEquals(Arrays.asList("ANIME_1.ani", "2", "3", "4"),
				Arrays.asList(anime.getParam1(), anime.getParam3(), anime.getParam4(), anime.getParam5()));
		AbstractCommand button = (AbstractCommand) read.get(3);
		assertEquals(Arrays.asList("3||0||2||0", "1||5||6"), Arrays.asList(button.getParam3(), button.getParam4()));
		// The header's resource list names every file the scenario needs, including the
		// animation's frames.
		assertTrue(headers.get(0).getResources().containsAll(
				Arrays.asList("IMAGE_1_1.png", "ANIME_1.ani", "IMAGE_1_2.png", "IMAGE_1_3.png")),
				headers.get(0).getResources().toString());
	}

	@Test
	void textWithAmpersandsAndBracketsIsReadBackAsTyped() throws Exception {
		h.setting.setTitle("T&T <1>");
		ArrayList<Command> page = h.header_list.get(0).getPages().get(0).getCommands();
		page.add(command(new CommandMessage(), "A & B <c>", "0", "", "1||10||20", "1", "0", "1", "0"));
		// The URL with & is the last part of param 4, and it is read back as param 11.
		page.add(command(new CommandURL(), "link", "0", "", "1||10||20||https://x.example/?a=1&b=2", "1", "0"));

		exportAndUnpack();

		assertEquals("T&T <1>", ReadXML.readSetting(new FileInputStream(folder + "/setting.xml")).getTitle());
		ArrayList<Command> read = commandsReadBack();
		assertEquals("A & B <c>", ((AbstractCommand) read.get(0)).getParam1());
		assertEquals("https://x.example/?a=1&b=2", ((AbstractCommand) read.get(1)).getParam11());
	}
}
