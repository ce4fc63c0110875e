package jp.cynoro.editor.editor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import jp.cynoro.editor.handler.GameProjectHandler;
import jp.cynoro.editor.model.Project;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * Drives the editor's windows in the tests of the resource tab, the scenario tab and the command
 * dialogs: projects in a temporary folder, widgets found in a shell, events fired on them, modal
 * dialogs answered from timer callbacks and the native message boxes answered through GTK.
 */
public final class EditorUiRobot {

	private EditorUiRobot() {
	}

	/** A new project saved as the new-project form saves it. */
	public static Project newProject(Path parent, String name) {
		EditorJobKit.display();
		Project project = new Project();
		project.setProjectName(name);
		project.setProjectParentFolder(parent.toString());
		project.setGameCode("GAME01");
		if (!project.save()) {
			throw new IllegalStateException("project not saved");
		}
		return project;
	}

	public static GameProjectHandler load(Project project) {
		GameProjectHandler handler = new GameProjectHandler();
		handler.readAll(project);
		return handler;
	}

	/** The project editor, opened without blocking and laid out (Xvfb has no window manager). */
	public static OperateProjectFrame openFrame(GameProjectHandler handler) {
		OperateProjectFrame frame = new OperateProjectFrame(handler);
		frame.setBlockOnOpen(false);
		frame.open();
		Shell shell = frame.getShell();
		shell.setSize(1100, 800);
		shell.layout(true, true);
		flush();
		return frame;
	}

	/**
	 * Closes a window after its pending events have run; work that its threads posted later
	 * finds the widgets gone, which no longer matters.
	 */
	public static void dispose(Shell shell) {
		flush();
		shell.dispose();
		long end = System.currentTimeMillis() + 300;
		while (System.currentTimeMillis() < end) {
			try {
				if (!EditorJobKit.display().readAndDispatch()) {
					Thread.sleep(10);
				}
			} catch (org.eclipse.swt.SWTException e) {
				// a runnable of the closed window
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public static void flush() {
		Display display = EditorJobKit.display();
		while (display.readAndDispatch()) {
		}
	}

	// ------------------------------------------------------------------ reflection

	@SuppressWarnings("unchecked")
	public static <T> T get(Object target, String name) {
		try {
			Field field = field(target.getClass(), name);
			return (T) field.get(target);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void set(Object target, String name, Object value) {
		try {
			field(target.getClass(), name).set(target, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the super class
			}
		}
		throw new NoSuchFieldException(name);
	}

	public static Object call(Object target, String name, Class<?>[] types, Object... args) {
		try {
			Method method = target.getClass().getDeclaredMethod(name, types);
			method.setAccessible(true);
			return method.invoke(target, args);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	// ------------------------------------------------------------------ widgets

	public static void fire(Widget widget, int type) {
		Event event = new Event();
		event.widget = widget;
		widget.notifyListeners(type, event);
	}

	// ------------------------------------------------------------------ modal windows

	/**
	 * Runs the action once on the UI thread as soon as the supplier gives an open shell; used to
	 * fill and close a modal dialog whose open() blocks the caller.
	 */
	public static void whenOpen(final Supplier<Shell> shell, final Consumer<Shell> action) {
		final Display display = EditorJobKit.display();
		display.timerExec(50, new Runnable() {
			int tries = 0;

			public void run() {
				Shell s = null;
				try {
					s = shell.get();
				} catch (RuntimeException e) {
					s = null;
				}
				if (s != null && !s.isDisposed() && s.isVisible()) {
					action.accept(s);
				} else if (++tries < 400) {
					display.timerExec(50, this);
				}
			}
		});
	}

	/** The next shell other than the given ones, once it is open. */
	public static void whenNewShell(final List<Shell> known, final Consumer<Shell> action) {
		whenOpen(new Supplier<Shell>() {
			public Shell get() {
				for (Shell s : EditorJobKit.display().getShells()) {
					if (!known.contains(s) && s.isVisible()) {
						return s;
					}
				}
				return null;
			}
		}, action);
	}

	public static List<Shell> shells() {
		List<Shell> list = new ArrayList<Shell>();
		for (Shell s : EditorJobKit.display().getShells()) {
			list.add(s);
		}
		return list;
	}

	/**
	 * Ends a progress dialog that waits for a worker thread which died: after the time it marks
	 * the handler as done, as the worker would have, and remembers that it had to.
	 */
	public static final class Watchdog extends Thread {
		public volatile boolean fired = false;
		private final GameProjectHandler handler;
		private final long millis;

		private Watchdog(GameProjectHandler handler, long millis) {
			this.handler = handler;
			this.millis = millis;
			setDaemon(true);
		}

		public static Watchdog start(GameProjectHandler handler, long millis) {
			Watchdog dog = new Watchdog(handler, millis);
			dog.start();
			return dog;
		}

		public void run() {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				return;
			}
			fired = true;
			handler.is_over = true;
		}

		public void done() {
			interrupt();
		}
	}

	/**
	 * Answers the native message boxes (GtkMessageDialog, opened by SWT's MessageBox) with the
	 * given SWT button id while it runs, and keeps their texts. SWT has no API for them: the
	 * dialog is found among GTK's toplevel windows and sent its "response" signal, which is what
	 * a click on its button does.
	 */
	public static final class MessageBoxes implements Runnable {
		public final List<String> texts = new ArrayList<String>();
		/** Native file choosers seen (and cancelled: they can't be given a file from here). */
		public int choosers = 0;
		private final java.util.Set<Long> answered = new java.util.HashSet<Long>();
		private final int answer;
		private boolean running = true;

		private MessageBoxes(int answer) {
			this.answer = answer;
		}

		public static MessageBoxes answer(int swt_button) {
			MessageBoxes boxes = new MessageBoxes(swt_button);
			EditorJobKit.display().timerExec(50, boxes);
			return boxes;
		}

		public void stop() {
			running = false;
		}

		public void run() {
			if (!running) {
				return;
			}
			long list = GTK.gtk_window_list_toplevels();
			int count = OS.g_list_length(list);
			for (int i = 0; i < count; i++) {
				long handle = OS.g_list_nth_data(list, i);
				String type = Converter.cCharPtrToJavaString(OS.G_OBJECT_TYPE_NAME(handle), false);
				if ("GtkMessageDialog".equals(type) && GTK.gtk_widget_get_visible(handle)) {
					long[] text = new long[1];
					OS.g_object_get(handle, Converter.javaStringToCString("secondary-text"), text, 0);
					texts.add(text[0] == 0 ? "" : Converter.cCharPtrToJavaString(text[0], true));
					OS.g_signal_emit_by_name(handle, Converter.javaStringToCString("response"), (long) answer);
				} else if ("GtkFileChooserDialog".equals(type) && GTK.gtk_widget_get_visible(handle)
						&& answered.add(handle)) {
					choosers++;
					long response = GTK.GTK_RESPONSE_CANCEL;
					OS.g_signal_emit_by_name(handle, Converter.javaStringToCString("response"), response);
				}
			}
			OS.g_list_free(list);
			EditorJobKit.display().timerExec(50, this);
		}
	}
}
