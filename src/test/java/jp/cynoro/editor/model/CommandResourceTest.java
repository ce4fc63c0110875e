/*
 * Checks which resource file names each command type reports through getResourceFileName, how
 * Page.getResourceList gathers them for a page, and the XML getXmlTag writes for a few commands.
 * Before every test a fresh project is built under a JUnit temporary folder. The setup also writes
 * one animation file, ANIME_1.ani, with XMLEncoder, so that an animation command has frame images
 * to expand into. Commands are built by setting their params through reflection in order, so each
 * test reads as the list of params a command holds.
 */
package jp.cynoro.editor.model;

import static org.junit.jupiter.api.Assertions.*;

import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules the resources tab, the preview and the export rest on: which resource files a
 * command uses (AbstractCommand.getResourceFileName, Page.getResourceList) and the XML a few
 * commands export (getXmlTag).
 */
class CommandResourceTest {

	/**
	 * JUnit makes a new folder for every test, so the resource folder and the animation file never
	 * carry over from one test to the next.
	 */
	@TempDir
	Path dir;

	private Project project;

	@BeforeEach
	void project() throws Exception {
		project = new Project();
		project.setProjectName("res");
		project.setProjectParentFolder(dir.toString());
		File folder = new File(project.getResourceFolder());
		// mkdirs returns false when the folder already exists as well as when it cannot be made,
		// so either case fails the setup here.
		assertTrue(folder.mkdirs());
		// The expected result "ANIME_1.ani,f1.png,f2.png,f3.png" in resourceFileNamePerCommandType
		// shows the animation command reading this file back and listing these comma-separated
		// frames after its own name.
		XMLEncoder encoder = new XMLEncoder(new FileOutputStream(new File(folder, "ANIME_1.ani")));
		encoder.writeObject(new ImageAnimation("f1.png,f2.png,f3.png", 1, 3));
		// Closing the encoder writes the end of the XML document; before that the file that
		// getResourceFileName reads is incomplete.
		encoder.close();
	}

	/**
	 * Calls the public setParamN(String) of AbstractCommand for N = 1, 2, … in order, so three
	 * strings set param1 to param3 and leave the rest untouched. A missing setter or a failing
	 * call becomes an IllegalStateException that fails the test.
	 */
	private static <T extends AbstractCommand> T command(T command, String... params) {
		for (int i = 0; i < params.length; i++) {
			try {
				AbstractCommand.class.getMethod("setParam" + (i + 1), String.class).invoke(command, params[i]);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return command;
	}

	/**
	 * The names come back as one comma-separated string, and as an empty string when the command
	 * uses no file.
	 */
	private String files(Command command) {
		return command.getResourceFileName(project);
	}

	@Test
	void resourceFileNamePerCommandType() {
		// A file param is written as a number, "||" and the file name, and only the part after
		// "||" is expected back.
		assertEquals("a.png", files(command(new CommandImage(), "3||a.png", "0", "1||0||0")));
		assertEquals("a.png,b.png", files(command(new CommandImageAnimation(), "a.png,b.png", "1||0||0")));
		assertEquals("off.png,on.png", files(command(new CommandImageButton(), "1||off.png", "2||on.png", "1||p||2")));
		assertEquals("off.png,on.png", files(command(new CommandSaveButton(), "1||off.png", "2||on.png")));
		assertEquals("off.png,on.png", files(command(new CommandLoadButton(), "1||off.png", "2||on.png")));
		// An empty first param drops that file, leaving only the other name with no leading comma.
		assertEquals("on.png", files(command(new CommandLoadButton(), "", "2||on.png")));
		// CommandWait lists its cursor image when param3 is "1" and nothing when param3 is "0"
		// with a time in param1, even though param4 still names the file.
		assertEquals("cur.png", files(command(new CommandWait(), "", "1", "1", "4||cur.png", "1||0||0")));
		assertEquals("", files(command(new CommandWait(), "1000", "1", "0", "4||cur.png", "1||0||0")));
		assertEquals("bgm.mp3", files(command(new CommandMusic(), "5||bgm.mp3", "", "50")));
		assertEquals("se.wav", files(command(new CommandAudio(), "6||se.wav", "1", "50")));
		assertEquals("tap.wav", files(command(new CommandTouchMusic(), "7||tap.wav", "0", "0", "10")));
		// A movie's name sits in param1 as a bare file name, with no number and "||" before it.
		assertEquals("op.mp4", files(command(new CommandMovie(), "op.mp4", "8")));
		// The animation's own file comes first, then the three frames stored in the ANIME_1.ani
		// that the setup wrote, in their stored order.
		assertEquals("ANIME_1.ani,f1.png,f2.png,f3.png", files(command(new CommandAnime(), "1||ANIME_1.ani", "0", "1||0||0")));
		assertEquals("link.png", files(command(new CommandURL(), "text", "0", "0||0||0", "1||0||0||http://x/", "1", "1", "9||link.png")));
		// commands that use no file
		assertEquals("", files(command(new CommandMessage(), "3||a.png", "0", "0||0||0")));
		assertEquals("", files(command(new CommandComment(), "1||a.png")));
		assertEquals("", files(command(new CommandPageMove(), "1||s", "1||p")));
		assertEquals("", files(command(new CommandClearLayer(), "1")));
	}

	@Test
	void anAnimationWhoseFileIsMissingGivesItsOwnName() {
		// ANIME_9.ani was never written, so only its own name comes back. With no params at all
		// the result is an empty string, not an error.
		assertEquals("ANIME_9.ani", files(command(new CommandAnime(), "9||ANIME_9.ani", "0", "1||0||0")));
		assertEquals("", files(command(new CommandAnime())));
	}

	@Test
	void pageResourceListTakesEveryFileOfItsCommands() {
		Page page = new Page();
		page.getCommands().add(command(new CommandImage(), "3||a.png", "0", "1||0||0"));
		page.getCommands().add(command(new CommandComment(), "x"));
		page.getCommands().add(null);
		page.getCommands().add(command(new CommandAnime(), "1||ANIME_1.ani", "0", "1||0||0"));
		page.getCommands().add(command(new CommandImageButton(), "1||off.png", "2||on.png", "1||p||2"));
		// The null entry and the comment add nothing. The list keeps command order and splits each
		// command's comma-separated names into separate entries, so the animation adds four and
		// the button adds two.
		assertEquals(List.of("a.png", "ANIME_1.ani", "f1.png", "f2.png", "f3.png", "off.png", "on.png"),
				page.getResourceList(project));
	}

	@Test
	void xmlTagsOfSomeCommands() {
		// The game code given here appears in none of the expected tags below.
		GameSetting setting = new GameSetting("CODE");
		// Tags are separated by CRLF. The empty param2 is exported as image_is_fade 0, and param3
		// "2||10||50" becomes layer 2, x 10 and y 50.
		assertEquals("<command>\r\n<command_type>IMAGE</command_type>\r\n"
				+ "<image_file_name>a.png</image_file_name>\r\n<image_is_fade>0</image_is_fade>\r\n"
				+ "<image_layer_id>2</image_layer_id>\r\n<image_x>10</image_x>\r\n<image_y>50</image_y>\r\n"
				+ "</command>\r\n",
				command(new CommandImage(), "3||a.png", "", "2||10||50").getXmlTag(setting));
		// Only the numbers before "||" are exported for a page move; the titles "two" and "t5" are
		// dropped.
		assertEquals("<command>\r\n<command_type>PAGE_MOVE</command_type>\r\n<move>\r\n"
				+ "<move_header_id>2</move_header_id>\r\n<move_page_id>5</move_page_id>\r\n</move>\r\n</command>\r\n",
				command(new CommandPageMove(), "2||two", "5||t5").getXmlTag(setting));
		// From "1||3" only 3 is exported, as the play count. Param4, 500, becomes the fade-in
		// time, and the empty param5 writes no tag.
		assertEquals("<command>\r\n<command_type>MUSIC</command_type>\r\n<music_file_name>bgm.mp3</music_file_name>\r\n"
				+ "<music_play_count>3</music_play_count>\r\n<music_play_volume>40</music_play_volume>\r\n"
				+ "<music_fadein_time>500</music_fadein_time>\r\n</command>\r\n",
				command(new CommandMusic(), "5||bgm.mp3", "1||3", "40", "500", "").getXmlTag(setting));
		// A comment exports an empty string, not an empty command element.
		assertEquals("", command(new CommandComment(), "not exported").getXmlTag(setting));
	}
}
