package jp.cynoro.editor.editor;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import jp.cynoro.editor.handler.GameProjectHandler;
import jp.cynoro.editor.model.GameResource;
import jp.cynoro.editor.model.OperateHistory;
import jp.cynoro.editor.model.Project;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Widget;

/**
 * Drives the editor's windows in the tests of the start window, the project editor and the
 * settings tabs: finds widgets, fires their events, answers the native message boxes, and waits
 * inside the nested event loops that the program's own open() calls run.
 */
public final class EditorJobKit {

	/** Failures seen inside timer callbacks, which the nested event loops would otherwise swallow. */
	private static final List<Throwable> failures = new ArrayList<Throwable>();

	/** Raised by finish, so that the polls of a finished test stop. */
	private static int generation = 0;

	private static final File history = new File("history_file.xml");
	private static byte[] history_bytes;

	private EditorJobKit() {
	}

	public static Display display() {
		return Display.getDefault();
	}

	/** Keeps the working directory's history file, which the program rewrites, for restoreHistory. */
	public static void keepHistory() throws Exception {
		display();
		history_bytes = history.exists() ? Files.readAllBytes(history.toPath()) : null;
	}

	/** Puts the history file back and drops the history in memory, which then reads it again. */
	public static void restoreHistory() throws Exception {
		if (history_bytes != null) {
			Files.write(history.toPath(), history_bytes);
		}
		Field instance = OperateHistory.class.getDeclaredField("my_instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Runs the event loop until the condition holds or the time is up. */
	public static boolean pump(BooleanSupplier until, long millis) {
		long end = System.currentTimeMillis() + millis;
		Display display = display();
		while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return false;
				}
			}
		}
		return until.getAsBoolean();
	}

	/**
	 * Runs action on the UI thread once cond holds. After 20 s without it, the failure is kept and
	 * every window is closed, so that the blocking open() that the test is in returns.
	 */
	public static void when(BooleanSupplier cond, Runnable action) {
		long end = System.currentTimeMillis() + 20000;
		int mine = generation;
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			try {
				if (mine != generation) {
					return;
				} else if (cond.getAsBoolean()) {
					action.run();
				} else if (System.currentTimeMillis() > end) {
					throw new AssertionError("waited 20 s in vain");
				} else {
					display().timerExec(50, poll[0]);
				}
			} catch (Throwable t) {
				failures.add(t);
				rescue();
			}
		};
		display().timerExec(50, poll[0]);
	}

	/** Closes whatever is left open and rethrows the first failure seen in a callback. */
	public static void finish() {
		generation++;
		rescue();
		pump(() -> false, 100);
		if (!failures.isEmpty()) {
			Throwable t = failures.get(0);
			failures.clear();
			throw new AssertionError(t);
		}
	}

	private static void rescue() {
		for (long box : messageBoxes()) {
			OS.g_signal_emit_by_name(box, Converter.javaStringToCString("response"), (long) SWT.CANCEL);
		}
		for (Shell shell : display().getShells()) {
			if (!shell.isDisposed()) {
				shell.close();
			}
			if (!shell.isDisposed()) {
				shell.dispose();
			}
		}
	}

	/** The GTK handles of the native message boxes that are open. */
	private static List<Long> messageBoxes() {
		return dialogs("GtkMessageDialog");
	}

	private static List<Long> dialogs(String type) {
		List<Long> found = new ArrayList<Long>();
		long list = GTK.gtk_window_list_toplevels();
		for (long l = list; l != 0; l = OS.g_list_next(l)) {
			long w = OS.g_list_data(l);
			if (type.equals(Converter.cCharPtrToJavaString(OS.G_OBJECT_TYPE_NAME(w), false))
					&& GTK.gtk_widget_get_visible(w)) {
				found.add(w);
			}
		}
		OS.g_list_free(list);
		return found;
	}

	private static long messageBox() {
		List<Long> boxes = messageBoxes();
		return boxes.isEmpty() ? 0 : boxes.get(boxes.size() - 1);
	}

	/** Answers the next native message boxes with these responses (SWT.OK, SWT.YES…); returns their texts. */
	public static List<String> answer(int... responses) {
		List<String> texts = new ArrayList<String>();
		answer(texts, responses, 0, 0);
		return texts;
	}

	private static void answer(List<String> texts, int[] responses, int i, long last) {
		if (i < responses.length) {
			when(() -> messageBox() != 0 && messageBox() != last, () -> {
				long box = messageBox();
				long[] text = new long[1];
				OS.g_object_get(box, Converter.javaStringToCString("secondary-text"), text, 0);
				texts.add(Converter.cCharPtrToJavaString(text[0], true));
				OS.g_signal_emit_by_name(box, Converter.javaStringToCString("response"), (long) responses[i]);
				answer(texts, responses, i + 1, box);
			});
		}
	}

	/** Answers the next file chooser: cancelled when name is null, else accepted with that name typed in. */
	public static void choose(String name) {
		when(() -> !dialogs("GtkFileChooserDialog").isEmpty(), () -> choose(dialogs("GtkFileChooserDialog").get(0), name));
	}

	/** GTK drops an accept given right after the chooser opens, so the answer is given again while it stays open. */
	private static void choose(long chooser, String name) {
		if (dialogs("GtkFileChooserDialog").contains(chooser)) {
			if (name != null) {
				GTK.gtk_file_chooser_set_current_name(chooser, Converter.javaStringToCString(name));
			}
			OS.g_signal_emit_by_name(chooser, Converter.javaStringToCString("response"),
					(long) (name == null ? GTK.GTK_RESPONSE_CANCEL : GTK.GTK_RESPONSE_ACCEPT));
			display().timerExec(300, () -> choose(chooser, name));
		}
	}

	public static <T extends Widget> List<T> all(Composite root, Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (Control c : root.getChildren()) {
			if (type.isInstance(c)) {
				result.add(type.cast(c));
			}
			if (c instanceof Composite) {
				result.addAll(all((Composite) c, type));
			}
		}
		return result;
	}

	public static Button button(Composite root, String text) {
		for (Button b : all(root, Button.class)) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** The control placed right after the label with this text. */
	public static Control next(Composite root, String label) {
		for (Label l : all(root, Label.class)) {
			if (label.equals(l.getText())) {
				Control[] siblings = l.getParent().getChildren();
				for (int i = 0; i < siblings.length - 1; i++) {
					if (siblings[i] == l) {
						return siblings[i + 1];
					}
				}
			}
		}
		throw new AssertionError("nothing after " + label);
	}

	public static MenuItem menuItem(Shell shell, String text) {
		for (MenuItem top : shell.getMenuBar().getItems()) {
			Menu menu = top.getMenu();
			for (MenuItem item : menu == null ? new MenuItem[0] : menu.getItems()) {
				if (text.equals(item.getText())) {
					return item;
				}
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	public static Shell shell(Predicate<Shell> which) {
		for (Shell s : display().getShells()) {
			if (!s.isDisposed() && which.test(s)) {
				return s;
			}
		}
		return null;
	}

	/** Runs the event loop until a window like this is open (the program's frames open without blocking). */
	public static Shell waitShell(Predicate<Shell> which) {
		pump(() -> shell(which) != null, 10000);
		Shell found = shell(which);
		if (found == null) {
			throw new AssertionError("the window does not open");
		}
		return found;
	}

	/** The project editor: the only window with a menu bar. */
	public static Shell editorShell() {
		return waitShell(s -> s.getMenuBar() != null);
	}

	/** Picks a tab of the editor's main tab folder (resources, scenario, basic, detailed) as a click does. */
	public static void tab(Shell editor, int index) {
		TabFolder main = all(editor, TabFolder.class).stream().filter(t -> t.getItemCount() == 4).findFirst().get();
		main.setSelection(index);
		click(main);
	}

	/** The help panel's tab folder, or null when the panel is empty. */
	public static TabFolder helpTabs(Shell editor) {
		return all(editor, TabFolder.class).stream().filter(t -> t.getItemCount() < 4).findFirst().orElse(null);
	}

	public static void click(Widget w) {
		w.notifyListeners(SWT.Selection, new Event());
	}

	/** Picks a radio button as a click does: its siblings are cleared. */
	public static void pick(Button radio) {
		for (Control c : radio.getParent().getChildren()) {
			if (c instanceof Button && (c.getStyle() & SWT.RADIO) != 0) {
				((Button) c).setSelection(c == radio);
			}
		}
		click(radio);
	}

	public static void doubleClick(Control c) {
		c.notifyListeners(SWT.MouseDoubleClick, new Event());
	}

	/** A project made as the new-project form makes it: saved, then read by the handler. */
	public static GameProjectHandler project(Path parent, String name, String code) {
		parent.toFile().mkdirs();
		Project project = new Project();
		project.setProjectName(name);
		project.setProjectParentFolder(parent.toString());
		project.setGameCode(code);
		project.save();
		GameProjectHandler handler = new GameProjectHandler();
		handler.readAll(project);
		return handler;
	}

	/** Writes a small PNG into the project's resource folder and lists it as an IMAGE resource. */
	public static GameResource image(GameProjectHandler handler, String file_name, String title) {
		ImageData data = new ImageData(4, 4, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { data };
		loader.save(handler.project.getResourceFolder() + File.separator + file_name, SWT.IMAGE_PNG);
		GameResource resource = new GameResource(handler.resource_list.size() + 1, "IMAGE", file_name, title, "");
		handler.resource_list.add(resource);
		return resource;
	}

	/** Opens the project editor without blocking and lays it out, as Xvfb has no window manager. */
	public static OperateProjectFrame openEditor(GameProjectHandler handler) {
		OperateProjectFrame frame = new OperateProjectFrame(handler);
		frame.setBlockOnOpen(false);
		frame.open();
		frame.getShell().setSize(1200, 900);
		frame.getShell().layout(true, true);
		return frame;
	}
}
