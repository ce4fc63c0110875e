/*
 * Checks how OperateHistory keeps recently opened projects in history_file.xml in the working
 * folder. Reopening a project moves it to the top without a second entry, and
 * removeNotExsitingProject drops projects whose folders are missing. setProjectTop writes the
 * shared history file, so keepHistory runs before all tests and restoreHistory runs after them.
 */
package jp.cynoro.editor.model;

import static jp.cynoro.editor.editor.EditorJobKit.*;
import static org.junit.jupiter.api.Assertions.*;

import java.beans.XMLDecoder;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The recent-projects rule of OperateHistory, kept in history_file.xml. */
class RecentProjectsTest {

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

	@Test
	void reopeningAProjectMovesItToTheTopOnceAndMissingOnesAreDropped() throws Exception {
		Project a = project(dir, "proja", "CodeA").project;
		Project b = project(dir, "projb", "CodeB").project;
		Project gone = new Project();
		gone.setProjectName("gone");
		// The "nowhere" folder is never created, so this is the project expected to be dropped at
		// the end.
		gone.setProjectParentFolder(dir.resolve("nowhere").toString());
		OperateHistory history = OperateHistory.getInstance();
		history.setProjectTop(gone);
		history.setProjectTop(a);
		history.setProjectTop(b);
		// A copy of a, loaded again from its file path, must move a back above b rather than add a
		// second entry. The count check below relies on this.
		history.setProjectTop(Project.load(a.getFullFilePath()));

		// The saved file is read back directly, so the checks cover what was written to disk and
		// not only the list in memory.
		XMLDecoder decoder = new XMLDecoder(new FileInputStream("history_file.xml"));
		ArrayList<Project> saved = ((OperateHistory) decoder.readObject()).getRecentProject();
		decoder.close();
		assertEquals(a.getFullFilePath(), saved.get(0).getFullFilePath());
		assertEquals(b.getFullFilePath(), saved.get(1).getFullFilePath());
		assertEquals(1, saved.stream().filter(p -> p.getFullFilePath().equals(a.getFullFilePath())).count());

		history.removeNotExsitingProject();
		assertFalse(history.getRecentProject().stream().anyMatch(p -> p.getProjectName().equals("gone")));
	}
}
