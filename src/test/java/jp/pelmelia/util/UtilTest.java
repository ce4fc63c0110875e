/*
 * Tests Util's static helpers: mapping a file name's extension to a resource type, naming copies
 * uniquely, copying one file or a whole folder, and converting volume levels. Each test calls the
 * helpers directly and checks their return values or the files they write under a JUnit temporary
 * folder.
 */
package jp.pelmelia.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Util's file and volume helpers, which adding resources and the sound dialogs and players rest
 * on.
 */
class UtilTest {

	@TempDir
	Path dir;

	@Test
	void resourceTypeFromTheFileExtension() {
		// The upper-case extension still maps, so the match ignores case.
		assertEquals("IMAGE", Util.getResourceTypeFromFileName("bg.PNG"));
		assertEquals("MUSIC", Util.getResourceTypeFromFileName("a.mp3"));
		assertEquals("MUSIC", Util.getResourceTypeFromFileName("a.wav"));
		assertEquals("MOVIE", Util.getResourceTypeFromFileName("a.mp4"));
		assertEquals("ANIME", Util.getResourceTypeFromFileName("a.ani"));
		assertNull(Util.getResourceTypeFromFileName("a.jpg"));
		// A name that is only an extension gets no type.
		assertNull(Util.getResourceTypeFromFileName(".png"));
		assertNull(Util.getResourceTypeFromFileName(null));
	}

	@Test
	void uniqueFileNamesKeepTypeAndExtensionAndDoNotRepeat() {
		String name = Util.getUniqueFileName("Title Screen.png");
		// The name keeps the type prefix and the original extension, followed by two numeric
		// parts.
		assertTrue(name.matches("IMAGE_\\d+_\\d{1,2}\\.png"), name);
		// several files of one type are added in one go (AddResourceDialog): each needs its own name
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < 50; i++) {
			names.add(Util.getUniqueFileName("se" + i + ".wav"));
		}
		assertEquals(50, names.size(), "names given in one go must all differ");
	}

	@Test
	void copyFileAndCopyAllFiles() throws Exception {
		// A varied byte pattern, so a shifted or cut-short copy fails the comparison.
		byte[] bytes = new byte[70000];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (i * 31);
		}
		Path old_folder = Files.createDirectories(dir.resolve("old"));
		Files.write(old_folder.resolve("a.png"), bytes);
		// An empty file checks that copying zero bytes still creates the target.
		Files.write(old_folder.resolve("b.wav"), new byte[0]);
		Path new_folder = Files.createDirectories(dir.resolve("new"));

		assertTrue(Util.copyFile(old_folder.resolve("a.png").toFile(), dir.resolve("copy.png").toString()));
		assertArrayEquals(bytes, Files.readAllBytes(dir.resolve("copy.png")));
		// A missing source gives false rather than an exception.
		assertFalse(Util.copyFile(new File(dir.toFile(), "missing.png"), dir.resolve("x.png").toString()));

		assertTrue(Util.copyAllFile(old_folder.toString(), new_folder.toString()));
		assertArrayEquals(bytes, Files.readAllBytes(new_folder.resolve("a.png")));
		assertEquals(0, Files.size(new_folder.resolve("b.wav")));
		// A missing source folder still counts as success.
		assertTrue(Util.copyAllFile(dir.resolve("none").toString(), new_folder.toString()));
	}

	@Test
	void volumeLevels() {
		assertEquals(0.75, Util.getVolumeForMp3(75), 1e-9);
		assertEquals(0.0, Util.getVolumeForMp3(0), 1e-9);
		assertEquals(0.0f, Util.getVolumeForWav(1.0), 1e-6);
		// The expected values are 20·log10 of the level in decibels: 0.5 gives −6.0206, 0.1 gives
		// −20, 1.0 gives 0.
		assertEquals(-6.0206f, Util.getVolumeForWav(0.5), 1e-3);
		assertEquals(-20.0f, Util.getVolumeForWav(0.1), 1e-3);
	}
}
