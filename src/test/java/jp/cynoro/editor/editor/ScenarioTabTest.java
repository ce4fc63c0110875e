/*
 * Drives the scenario tab of the project editor: the scenario tree, which holds each scenario (a
 * Header) with its pages, and the command list of the selected page. Each test starts from two
 * scenarios built in memory after loading a new project, then opens the frame and switches to the
 * tab. Tests act through tree selections, icon buttons, menu items, mouse and key events, and
 * check both the shared model lists and the widgets. Confirmations and refusals appear as message
 * boxes; the MessageBoxes answerer presses OK and records their texts so tests can count them and
 * check what they name.
 */
package jp.cynoro.editor.editor;

import static jp.cynoro.editor.editor.EditorUiRobot.*;
import static jp.cynoro.editor.editor.EditorJobKit.all;
import static jp.cynoro.editor.editor.EditorJobKit.button;
import static jp.cynoro.editor.editor.EditorJobKit.click;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.cynoro.editor.handler.GameProjectHandler;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.CommandComment;
import jp.cynoro.editor.model.CommandPageMove;
import jp.cynoro.editor.model.CommandSelectMove;
import jp.cynoro.editor.model.Header;
import jp.cynoro.editor.model.Page;
import jp.cynoro.editor.model.Project;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The scenario tab of the project editor (scenarios, pages and the command list).
 */
@Timeout(value = 60, unit = TimeUnit.SECONDS)
class ScenarioTabTest {

	@TempDir
	Path dir;

	private GameProjectHandler handler;
	private OperateProjectFrame frame;
	/**
	 * The handler's own list, not a copy, so the tests' edits and the editor's changes are seen
	 * through it.
	 */
	private ArrayList<Header> header_list;
	private MessageBoxes boxes;

	/** The start scenario S (id 1, pages 1 "s1" and 2 "s2") and a scenario P "two" (id 2, page 1 "t1"). */
	@BeforeEach
	void open() {
		Project project = newProject(dir, "scenariotab");
		handler = load(project);
		header_list = handler.header_list;
		Header start = header_list.get(0);
		start.getPages().get(0).setTitle("s1");
		// Pages are added to the model before the frame opens, so the tree is built with them.
		start.getPages().add(page(start, 2, "s2"));
		Header two = new Header();
		two.setId(2);
		two.setType("P");
		two.setText("two");
		two.getPages().add(page(two, 1, "t1"));
		header_list.add(two);
		frame = openFrame(handler);
		TabFolder tab = get(frame, "main_tab");
		// Selecting a tab fires no event, so the click lets the frame react to the switch.
		tab.setSelection(1);
		click(tab);
	}

	@AfterEach
	void close() {
		if (boxes != null) {
			boxes.stop();
		}
		// Always set by open, so no null check is needed here as it is in the resource test.
		dispose(frame.getShell());
	}

	private static Page page(Header header, int id, String title) {
		Page page = new Page();
		page.setId(id);
		// Ties the page to its scenario by id, the link the editor's copies and moves rewrite.
		page.setHeaderId(header.getId());
		page.setTitle(title);
		return page;
	}

	// ------------------------------------------------------------------ helpers

	private Tree tree() {
		return get(frame, "header_tree");
	}

	private TreeItem headerItem(int index) {
		TreeItem root = get(frame, "header_tree_root");
		// Scenarios are the children of a single root item, so index i is header_list position i.
		return root.getItem(index);
	}

	/** Selects a row of the scenario tree as a click does. */
	private void select(TreeItem item) {
		// setSelection fires no event, so a Selection event carrying the item is sent by hand to
		// run the editor's click handling.
		tree().setSelection(item);
		Event event = new Event();
		event.item = item;
		tree().notifyListeners(SWT.Selection, event);
	}

	private Button icon(String name) {
		return get(frame, name);
	}

	/** Fires the action and, in the dialog it opens, types the title and presses OK. */
	private void titleDialog(Runnable action, final String title) {
		// Registered before the action runs, so it fills in the dialog the action opens.
		whenNewShell(shells(), new java.util.function.Consumer<Shell>() {
			public void accept(Shell shell) {
				// The title dialogs have one text field, taken as the first Text in the shell.
				Text text = all(shell, Text.class).get(0);
				text.setText(title);
				click(button(shell, "OK"));
			}
		});
		action.run();
	}

	/** Presses a delete icon; the progress dialog it shows must end by itself. */
	private void delete(String icon) {
		if (boxes == null) {
			// Kept across calls so a test's earlier answerer and its recorded texts stay in use.
			boxes = MessageBoxes.answer(SWT.OK);
		}
		// The watchdog's 15 s limit bounds the click, whose deletion runs alongside a progress
		// dialog; fired reports that the limit was reached.
		Watchdog dog = Watchdog.start(handler, 15000);
		click(icon(icon));
		dog.done();
		assertFalse(dog.fired, "the deletion never ended: its worker thread stopped and the progress dialog stayed open");
	}

	private org.eclipse.swt.widgets.List commandList() {
		return get(frame, "page_command_list");
	}

	private MenuItem commandMenu(int index) {
		// From the tests, menu items 0 to 3 are cut, copy, paste and delete.
		return commandList().getMenu().getItem(index);
	}

	private Page page(int header_index, int page_index) {
		return header_list.get(header_index).getPages().get(page_index);
	}

	private static CommandComment comment(String text) {
		CommandComment command = new CommandComment();
		command.setParam1(text);
		return command;
	}

	private static List<String> texts(List<Command> commands) {
		List<String> result = new ArrayList<String>();
		for (Command command : commands) {
			// Every command in these tests is a CommandComment; any other type would make the cast
			// throw.
			result.add(((CommandComment) command).getParam1());
		}
		return result;
	}

	private void showPage(int header_index, int page_index, String... comments) {
		Page page = page(header_index, page_index);
		for (String text : comments) {
			// Added to the model before selection, so the command list shows them when the page is
			// selected.
			page.getCommands().add(comment(text));
		}
		select(headerItem(header_index).getItem(page_index));
	}

	// ------------------------------------------------------------------ scenarios

	@Test
	void addRenameCopyPasteMoveAndDeleteScenario() {
		titleDialog(() -> click(icon("icon_button_addheader")), "three");
		// The new scenario gets the next id, 3, type "P" and one page tied to it.
		assertEquals(3, header_list.size());
		Header three = header_list.get(2);
		assertEquals(3, three.getId());
		assertEquals("P", three.getType());
		assertEquals("three", three.getText());
		assertEquals(1, three.getPages().size());
		assertEquals(3, three.getPages().get(0).getHeaderId());
		assertEquals("P:three", headerItem(2).getText());

		// rename: double-click the selected scenario
		select(headerItem(2));
		// The double-click renames whatever row is selected in the tree.
		titleDialog(() -> fire(tree(), SWT.MouseDoubleClick), "third");
		assertEquals("third", three.getText());
		assertEquals("P:third", headerItem(2).getText());

		// copy and paste: a new scenario with its own id and pages
		click(icon("icon_button_copyheader"));
		click(icon("icon_button_paste_header"));
		// The paste gives the copy id 4 and moves its pages to that id, so they don't share the
		// original's.
		assertEquals(4, header_list.size());
		Header copy = header_list.get(3);
		assertEquals(4, copy.getId());
		assertEquals("third", copy.getText());
		assertEquals(4, copy.getPages().get(0).getHeaderId());
		assertEquals("P:third", headerItem(3).getText());

		// move the copy up
		select(headerItem(3));
		MenuItem up = get(frame, "page_positon_menu_item_up");
		click(up);
		assertSame(copy, header_list.get(2));
		assertSame(three, header_list.get(3));
		// Moving changes both the list order and the data behind the tree rows.
		assertSame(copy, headerItem(2).getData());

		// delete: confirmed, removed from the list and the tree
		select(headerItem(2));
		delete("icon_button_deleteheader");
		assertFalse(header_list.contains(copy));
		assertEquals(3, ((TreeItem) get(frame, "header_tree_root")).getItemCount());
		// Two message boxes appeared during the deletion, both answered OK.
		assertEquals(2, boxes.texts.size(), boxes.texts.toString());
	}

	@Test
	void deletingTheStartScenarioIsRefused() {
		select(headerItem(0));
		delete("icon_button_deleteheader");
		assertEquals(2, header_list.size());
		// Only one message box appears and the list is unchanged: the start scenario cannot be
		// deleted.
		assertEquals(1, boxes.texts.size(), boxes.texts.toString());
	}

	@Test
	void deletingAScenarioIsRefusedWhileAPageMoveLeadsToIt() {
		CommandPageMove move = new CommandPageMove();
		// Points at scenario 2 "two" and its page 1 "t1"; the move sits on page s2 of the start
		// scenario.
		move.setParam1("2||two");
		move.setParam2("1||t1");
		page(0, 1).getCommands().add(move);
		Header two = header_list.get(1);

		select(headerItem(1));
		delete("icon_button_deleteheader");
		assertTrue(header_list.contains(two));
		assertEquals(2, ((TreeItem) get(frame, "header_tree_root")).getItemCount());
		// The refusal is the second of the two boxes.
		assertEquals(2, boxes.texts.size(), boxes.texts.toString());
		// the refusal names the scenario and the page that hold the move
		assertTrue(boxes.texts.get(1).contains("s2"), boxes.texts.get(1));
	}

	@Test
	void deletingAScenarioIsRefusedWhileAChoiceLeadsToIt() {
		CommandSelectMove choice = new CommandSelectMove();
		// The choice names page 1 "t1" of scenario 2 "two"; it is placed on page s1.
		choice.setParam1("go||1||t1||2||two");
		choice.setParam7("0||0||0");
		choice.setParam8("255||0||0");
		choice.setParam9("255||255||255");
		choice.setParam10("0");
		// Uses the id of the first text box from the project settings.
		choice.setParam11(handler.setting.getTextBoxs().get(0).getId() + "||0||0||2");
		choice.setParam12("1");
		page(0, 0).getCommands().add(choice);
		Header two = header_list.get(1);

		select(headerItem(1));
		delete("icon_button_deleteheader");
		assertTrue(header_list.contains(two));
		assertEquals(2, boxes.texts.size(), boxes.texts.toString());
		assertTrue(boxes.texts.get(1).contains("s1"), boxes.texts.get(1));
	}

	// ------------------------------------------------------------------ pages

	@Test
	void addRenameCopyPasteMoveAndDeletePage() {
		Header start = header_list.get(0);
		select(headerItem(0));
		titleDialog(() -> click(icon("icon_button_addpage")), "s3");
		assertEquals(3, start.getPages().size());
		Page s3 = start.getPages().get(2);
		// The new page gets the next page id within its scenario, 3.
		assertEquals(3, s3.getId());
		assertEquals(1, s3.getHeaderId());
		assertEquals("s3", headerItem(0).getItem(2).getText());

		// rename: double-click the selected page
		select(headerItem(0).getItem(2));
		titleDialog(() -> fire(tree(), SWT.MouseDoubleClick), "third");
		assertEquals("third", s3.getTitle());
		assertEquals("third", headerItem(0).getItem(2).getText());

		// copy it into scenario "two"
		s3.getCommands().add(comment("c"));
		click(icon("icon_button_copypage"));
		select(headerItem(1));
		click(icon("icon_button_paste_page"));
		Header two = header_list.get(1);
		assertEquals(2, two.getPages().size());
		Page pasted = two.getPages().get(1);
		// The pasted page is renumbered to the next id in "two" (2) and moved to that scenario's
		// id.
		assertEquals(2, pasted.getId());
		assertEquals(2, pasted.getHeaderId());
		assertEquals("third", pasted.getTitle());
		assertEquals(1, pasted.getCommands().size());
		// The commands are new objects that carry the new page id.
		assertNotSame(s3.getCommands().get(0), pasted.getCommands().get(0));
		assertEquals(2, pasted.getCommands().get(0).getPageId());

		// move the page up, then down again
		select(headerItem(0).getItem(2));
		// From the third position up to the second, then back down.
		click((MenuItem) get(frame, "page_positon_menu_item_up"));
		assertSame(s3, start.getPages().get(1));
		assertEquals("third", headerItem(0).getItem(1).getText());
		click((MenuItem) get(frame, "page_positon_menu_item_down"));
		assertSame(s3, start.getPages().get(2));

		// delete it
		select(headerItem(0).getItem(2));
		delete("icon_button_deletepage");
		assertFalse(start.getPages().contains(s3));
		assertEquals(2, headerItem(0).getItemCount());
	}

	@Test
	void deletingAPageIsRefusedWhenItIsTheLastOneOrAMoveLeadsToIt() {
		CommandPageMove move = new CommandPageMove();
		// Placed on t1 and pointing at page 2 "s2" of the start scenario, so s2 cannot be deleted.
		move.setParam1("1||start");
		move.setParam2("2||s2");
		page(1, 0).getCommands().add(move);
		boxes = MessageBoxes.answer(SWT.OK);

		select(headerItem(0).getItem(1));
		delete("icon_button_deletepage");
		assertEquals(2, header_list.get(0).getPages().size());
		assertTrue(boxes.texts.get(boxes.texts.size() - 1).contains("t1"), boxes.texts.toString());

		// t1 is the only page of "two", so its deletion is refused as well.
		select(headerItem(1).getItem(0));
		delete("icon_button_deletepage");
		assertEquals(1, header_list.get(1).getPages().size());
		// Each of the two refused deletions showed two message boxes.
		assertEquals(4, boxes.texts.size(), boxes.texts.toString());
	}

	// ------------------------------------------------------------------ adding and editing a command

	@Test
	void addACommandFromTheHelpPanelThenEditIt() {
		showPage(0, 0);
		Composite help = get(frame, "help_panel");
		org.eclipse.swt.widgets.List commands = all(help, org.eclipse.swt.widgets.List.class).get(0);
		int index = -1;
		for (int i = 0; i < commands.getItemCount(); i++) {
			// Help entries are matched by the data stored under their label, not by the label; the
			// loop keeps the last match.
			if ("COMMENT".equals(commands.getData(commands.getItem(i)))) {
				index = i;
			}
		}
		assertTrue(index >= 0, "COMMENT is offered in the help panel");
		commands.select(index);
		titleDialog(() -> fire(commands, SWT.MouseDoubleClick), "hello");

		ArrayList<Command> page_commands = page(0, 0).getCommands();
		assertEquals(1, page_commands.size());
		assertEquals("COMMENT", page_commands.get(0).getType());
		assertEquals("hello", ((CommandComment) page_commands.get(0)).getParam1());
		assertEquals(1, commandList().getItemCount());
		assertTrue(commandList().getItem(0).endsWith(":hello"), commandList().getItem(0));

		// double-click the listed command; its dialog shows the text it has
		final String[] shown = new String[1];
		commandList().select(0);
		whenNewShell(shells(), shell -> {
			Text text = all(shell, Text.class).get(0);
			shown[0] = text.getText();
			text.setText("changed");
			click(button(shell, "OK"));
		});
		// Double-clicking a listed command opens its edit dialog with the current text.
		fire(commandList(), SWT.MouseDoubleClick);
		assertEquals("hello", shown[0]);
		// Editing replaces the text in place rather than adding a command.
		assertEquals(1, page_commands.size());
		assertEquals("changed", ((CommandComment) page_commands.get(0)).getParam1());
		assertTrue(commandList().getItem(0).endsWith(":changed"), commandList().getItem(0));
	}

	// ------------------------------------------------------------------ cut, copy, paste, delete and move commands

	@Test
	void cutCopyPasteAndDeleteCommandsFromTheMenu() {
		showPage(0, 0, "a", "b", "c");
		ArrayList<Command> commands = page(0, 0).getCommands();

		// copy "a" and paste it after "b"
		commandList().setSelection(0);
		// Copy "a" with row 0 selected, then paste with row 1 selected; the copy lands after row 1
		// as a new object.
		click(commandMenu(1));
		commandList().setSelection(1);
		click(commandMenu(2));
		assertEquals(List.of("a", "b", "a", "c"), texts(commands));
		assertNotSame(commands.get(0), commands.get(2));
		assertEquals(4, commandList().getItemCount());

		// cut "b" and paste it onto page s2
		commandList().setSelection(1);
		click(commandMenu(0));
		select(headerItem(0).getItem(1));
		// Pasting onto s2 moves "b" there with page id 2.
		click(commandMenu(2));
		assertEquals(List.of("a", "a", "c"), texts(commands));
		assertEquals(List.of("b"), texts(page(0, 1).getCommands()));
		assertEquals(2, page(0, 1).getCommands().get(0).getPageId());

		// delete two selected commands
		select(headerItem(0).getItem(0));
		commandList().setSelection(new int[] { 1, 2 });
		// Deletes rows 1 and 2 of [a, a, c], leaving [a].
		click(commandMenu(3));
		assertEquals(List.of("a"), texts(commands));
		assertEquals(1, commandList().getItemCount());

		// cut "x" and "z", which are apart, and paste them onto the empty page t1
		commands.addAll(List.of(comment("x"), comment("y"), comment("z")));
		// Selecting s2 and then s1 again rebuilds the command list so it shows the commands just
		// added to the model.
		select(headerItem(0).getItem(1));
		select(headerItem(0).getItem(0));
		// Rows 1 and 3 of [a, x, y, z] are x and z; they arrive together and in order on t1.
		commandList().setSelection(new int[] { 1, 3 });
		click(commandMenu(0));
		select(headerItem(1).getItem(0));
		click(commandMenu(2));
		assertEquals(List.of("a", "y"), texts(commands));
		assertEquals(List.of("x", "z"), texts(page(1, 0).getCommands()));
	}

	@Test
	void moveCommandsUpAndDown() {
		showPage(0, 0, "a", "b", "c", "d");
		ArrayList<Command> commands = page(0, 0).getCommands();

		// Moving rows 2 and 3 up turns [a, b, c, d] into [a, c, d, b].
		commandList().setSelection(new int[] { 2, 3 });
		click((MenuItem) get(frame, "commands_item_up"));
		assertEquals(List.of("a", "c", "d", "b"), texts(commands));

		commandList().setSelection(1);
		click((MenuItem) get(frame, "commands_item_up"));
		assertEquals(List.of("c", "a", "d", "b"), texts(commands));

		commandList().setSelection(1);
		click((MenuItem) get(frame, "commands_item_down"));
		assertEquals(List.of("c", "d", "a", "b"), texts(commands));
	}

	@Test
	void cutCopyPasteAndDeleteCommandsWithTheKeys() {
		showPage(0, 0, "a", "b", "c");
		ArrayList<Command> commands = page(0, 0).getCommands();
		commandList().setSelection(0);
		// Signals that the list took focus before the keys are sent.
		fire(commandList(), SWT.FocusIn);

		key('c', SWT.CTRL);
		commandList().setSelection(2);
		key('v', SWT.CTRL);
		assertEquals(List.of("a", "b", "c", "a"), texts(commands));

		commandList().setSelection(1);
		key('x', SWT.CTRL);
		commandList().setSelection(2);
		key('v', SWT.CTRL);
		assertEquals(List.of("a", "c", "b", "a"), texts(commands));

		commandList().setSelection(new int[] { 0, 1 });
		// With rows 0 and 1 selected, Ctrl+Delete removes "a" and "c" from [a, c, b, a].
		key(SWT.DEL, SWT.CTRL);
		assertEquals(List.of("b", "a"), texts(commands));
		assertEquals(2, commandList().getItemCount());
	}

	private void key(int code, int mask) {
		Event down = new Event();
		down.keyCode = code;
		down.stateMask = mask;
		// Sends a key-down and then a key-up with the same code and modifiers, as a real key press
		// does.
		commandList().notifyListeners(SWT.KeyDown, down);
		Event up = new Event();
		up.keyCode = code;
		up.stateMask = mask;
		commandList().notifyListeners(SWT.KeyUp, up);
	}
}
