package jp.cynoro.play;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import jp.cynoro.editor.model.AbstractCommand;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.GameResource;
import jp.cynoro.editor.model.GameSetting;
import jp.cynoro.editor.model.Header;
import jp.cynoro.editor.model.Layer;
import jp.cynoro.editor.model.Page;
import jp.cynoro.editor.model.Project;
import jp.cynoro.editor.model.TextBox;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * Builds a small game in code (a project under a temporary folder, a setting with one layer and
 * one text box, scenarios, pages and commands with the params the editor's dialogs write) and
 * plays it the way the editor's Preview menu does, while a test script runs on the UI thread.
 */
final class PreviewGameRunner {
	static final Display display = Display.getDefault();
	static final String CODE = "GAME01";

	final Project project = new Project();
	final GameSetting setting = new GameSetting(CODE);
	final ArrayList<Header> header_list = new ArrayList<Header>();
	GameWindowController wc;
	PlayGameThread thread;
	/** Messages of the game's message boxes, in the order they opened; each is answered. */
	final ArrayList<String> boxes = new ArrayList<String>();
	private Object last_box;
	private boolean answering;
	private Throwable failure;
	private final Set<Shell> shells_before = new HashSet<Shell>(Arrays.asList(display.getShells()));

	interface Script {
		void run() throws Exception;
	}

	PreviewGameRunner(Path dir) {
		project.setProjectName("game");
		project.setProjectParentFolder(dir.toString());
		project.setGameCode(CODE);
		new File(project.getResourceFolder()).mkdirs();
		setting.setTitle("preview");
		setting.setSpeed(2);
		setting.getLayers().add(new Layer(1, "背景"));
		TextBox box = new TextBox(1, "ボックス");
		box.setWidth(300);
		box.setHeight(120);
		setting.getTextBoxs().add(box);
	}

	Header header(int id, String text) {
		Header header = new Header();
		header.setId(id);
		header.setText(text);
		header_list.add(header);
		return header;
	}

	Page page(Header header, int id, String title, Command... commands) {
		Page page = new Page();
		page.setId(id);
		page.setHeaderId(header.getId());
		page.setTitle(title);
		for (Command c : commands) {
			c.setPageId(id);
			page.getCommands().add(c);
		}
		header.getPages().add(page);
		return page;
	}

	/** A command with params 1.. set as the editor's dialog writes them. */
	static <T extends AbstractCommand> T cmd(T c, String... params) {
		for (int i = 0; i < params.length; i++) {
			try {
				AbstractCommand.class.getMethod("setParam" + (i + 1), String.class).invoke(c, params[i]);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return c;
	}

	/** Writes a w x h PNG of one colour into the project's resource folder. */
	void png(String file_name, int w, int h) {
		ImageData data = new ImageData(w, h, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				data.setPixel(x, y, 0x3366CC);
			}
		}
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { data };
		loader.save(project.getResourceFolder() + File.separator + file_name, SWT.IMAGE_PNG);
	}

	/** Writes a one-second silent WAV into the project's resource folder. */
	void wav(String file_name) throws Exception {
		AudioFormat format = new AudioFormat(8000f, 16, 1, true, false);
		AudioInputStream in = new AudioInputStream(new ByteArrayInputStream(new byte[16000]), format, 8000);
		AudioSystem.write(in, AudioFileFormat.Type.WAVE, new File(project.getResourceFolder(), file_name));
	}

	/** Writes a silent mp3 of the given number of frames (26 ms each) into the resource folder. */
	void mp3(String file_name, int frames) throws Exception {
		ByteBuffer b = ByteBuffer.allocate(104 * frames);
		for (int i = 0; i < frames; i++) {
			b.putInt(104 * i, 0xFFFB10C0);
		}
		Files.write(Path.of(project.getResourceFolder(), file_name), b.array());
	}

	/** Writes an mp4 of ms milliseconds into the resource folder: only the header the player reads. */
	void mp4(String file_name, int ms) throws Exception {
		ByteBuffer b = ByteBuffer.allocate(36).putInt(36).put("moov".getBytes()).putInt(28).put("mvhd".getBytes());
		Files.write(Path.of(project.getResourceFolder(), file_name), b.putInt(28, 1000).putInt(32, ms).array());
	}

	/**
	 * Plays the game as the editor's Preview menu does. Once both windows are up, the script runs
	 * inside the preview's event loop; then the game window is closed, which ends the preview.
	 */
	void play(Script script) throws Throwable {
		PlayGameThread.setStart_style(0);
		wc = new GameWindowController(display, project, header_list, new ArrayList<GameResource>(), setting);
		thread = wc.getGame_thread();
		answering = true;
		display.timerExec(100, answerer);
		long deadline = System.currentTimeMillis() + 10000;
		display.timerExec(50, new Runnable() {
			public void run() {
				Shell control = controlWindow();
				boolean started = thread.isAlive() && control != null && control.isVisible();
				if (!started && System.currentTimeMillis() < deadline) {
					display.timerExec(50, this);
					return;
				}
				try {
					assertTrue(started, "the preview did not start");
					script.run();
				} catch (Throwable t) {
					failure = t;
				} finally {
					if (!wc.shell.isDisposed()) {
						wc.shell.close();
					}
				}
			}
		});
		wc.play();
		pump(() -> !thread.isAlive(), 5000);
		answering = false;
		dispose();
		if (failure != null) {
			throw failure;
		}
	}

	/** Builds the preview as the editor does and readies its game thread without starting it. */
	PlayGameThread prepare() {
		PlayGameThread.setStart_style(0);
		wc = new GameWindowController(display, project, header_list, new ArrayList<GameResource>(), setting);
		thread = wc.getGame_thread();
		thread.init();
		return thread;
	}

	/** Disposes the shells the preview made (the program leaves its message-box parent). */
	void dispose() {
		for (Shell s : display.getShells()) {
			if (!shells_before.contains(s) && !s.isDisposed()) {
				s.dispose();
			}
		}
	}

	/**
	 * The game's message boxes are native and modal: while one is open this timer, run by its
	 * event loop, notes its message and presses Return as a user would.
	 */
	private final Runnable answerer = new Runnable() {
		public void run() {
			if (!answering) {
				return;
			}
			Object box = modalDialog();
			if (box instanceof MessageBox) {
				if (box != last_box) {
					last_box = box;
					boxes.add(((MessageBox) box).getMessage());
				}
				key(SWT.CR);
			}
			display.timerExec(100, this);
		}
	};

	private static Object modalDialog() {
		try {
			Method m = Display.class.getDeclaredMethod("getModalDialog");
			m.setAccessible(true);
			return m.invoke(display);
		} catch (Exception e) {
			return null;
		}
	}

	static void key(int key_code) {
		for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
			Event e = new Event();
			e.type = type;
			e.keyCode = key_code;
			e.character = (char) key_code;
			display.post(e);
		}
	}

	/** A left click on the game screen at (x, y). */
	void click(int x, int y) {
		mouse(SWT.MouseDown, x, y);
		mouse(SWT.MouseUp, x, y);
	}

	/** A left button press (SWT.MouseDown) or release (SWT.MouseUp) on the game screen. */
	void mouse(int type, int x, int y) {
		Event e = new Event();
		e.button = 1;
		e.x = x;
		e.y = y;
		wc.getGame_frame().notifyListeners(type, e);
	}

	/** Pumps the event loop until cond holds or ms pass; returns cond. */
	static boolean pump(BooleanSupplier cond, long ms) {
		long deadline = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean() && System.currentTimeMillis() < deadline) {
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {});
				display.sleep();
			}
		}
		return cond.getAsBoolean();
	}

	static void waitFor(BooleanSupplier cond, String what) {
		assertTrue(pump(cond, 10000), "timed out waiting for " + what);
	}

	/** Lets the game run on for ms. */
	static void idle(long ms) {
		pump(() -> false, ms);
	}

	/** The control window: the shell that holds the 32-row flag table. */
	static Shell controlWindow() {
		for (Shell s : display.getShells()) {
			if (!s.isDisposed() && flagTable(s) != null) {
				return s;
			}
		}
		return null;
	}

	static Table flagTable(Shell s) {
		for (Control c : s.getChildren()) {
			if (c instanceof Table && ((Table) c).getItemCount() == 32) {
				return (Table) c;
			}
		}
		return null;
	}

	static String page() {
		return PlayGameThread.now_header_page;
	}

	static Object flag(String key) {
		return PlayGameThread.gmd_params.get(key);
	}
}
