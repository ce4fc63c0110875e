/*
 * Starts a game preview: builds the game window, the PlayGameThread that drives it and the
 * ControllGameFrame side panel, then runs the SWT event loop until the game window is disposed.
 * Closing either window stops the game thread and closes the other, with is_closing keeping the
 * two close handlers from recursing.
 */
package jp.cynoro.play;

import java.util.ArrayList;

import jp.cynoro.editor.editor.EditorIcon;
import jp.cynoro.editor.model.GameResource;
import jp.cynoro.editor.model.GameSetting;
import jp.cynoro.editor.model.Header;
import jp.cynoro.editor.model.Project;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 
 * ゲームを開始・表示するクラス
 * <ul>
 * <li>ゲームを開始するのはこのクラスから</li>
 * <li>ゲーム表示後の保守用ウィンドウもここから</li>
 * </ul>
 * 
 */
public class GameWindowController {
	/**
	 * Static, so it shows whether any game is running; set in play() and cleared by either
	 * window's close handler.
	 */
	public static boolean is_playing = false;
	private Display display;
	public Shell shell;
	private PlayGameFrame game_frame;
	public PlayGameThread game_thread;
	private ControllGameFrame control_frame;
	public boolean is_closing = false;

	// プロジェクトデータ
	public Project project;
	public GameSetting setting = null;
	public ArrayList<Header> header_list;

	public GameWindowController(Display display, Project project, ArrayList<Header> header_list, ArrayList<GameResource> resource_list, GameSetting setting) {
		this.display = display;
		shell = new Shell(shell);
		this.project = project;
		this.header_list = header_list;
		this.setting = setting;
		init();
	}

	public GameWindowController(Display display, ArrayList<Header> header_list, GameSetting setting) {
		this.display = display;
		shell = new Shell(shell);
		this.header_list = header_list;
		this.setting = setting;
		init();
	}

	/**
	 * Places the control window right of the game window: a custom width of 640 opens it at x =
	 * 680, while the game window spans x = 10 to 650.
	 */
	public void init() {
		int width = Integer.parseInt(setting.getCustomWidth());
		game_frame = new PlayGameFrame(this, shell);
		game_thread = new PlayGameThread(this, game_frame);

		control_frame = new ControllGameFrame(this, width + 40, 10);
	}

	public void play() {
		game_thread.init();
		try {
			// Tries the font under lib first and falls back to res, both when loadFont reports
			// failure and when it throws.
			boolean ok = shell.getDisplay().loadFont("lib/Hiragino_Kaku_Gothic_Pro_W3.otf");
			if (!ok) {
				shell.getDisplay().loadFont("res/Hiragino_Kaku_Gothic_Pro_W3.otf");
			}
		} catch (Exception e) {
			shell.getDisplay().loadFont("res/Hiragino_Kaku_Gothic_Pro_W3.otf");
		}

		is_playing = true;
		// ウィンドウの状態を設定
		int width = Integer.parseInt(setting.getCustomWidth());
		int height = Integer.parseInt(setting.getCustomHeight());
		shell.setBounds(10, 10, width, height);
		shell.setImage(EditorIcon.app_icon_16);
		shell.setText("ゲームを実行する[" + setting.getTitle() + "]");
		shell.setLayout(new GridLayout(1, false));
		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				if (!is_closing) {
					is_closing = true;
					close_play();
				}

				GameWindowController.is_playing = false;
			}
		});
		// ウィンドウの状態を設定
		shell.pack();
		shell.open();

		// ゲーム管理スレッド開始 //
		game_thread.start();

		control_frame.open();

		// アプリケーションスレッド //
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		try {
			game_thread.stopThread();
		} catch (Exception e) {
		}
	}

	/**
	 * Runs when the game window closes: stops the thread, closes the control window (whose handler
	 * skips its shutdown since is_closing is set), then drops the references.
	 */
	public void close_play() {
		try {
			game_thread.stopThread();
		} catch (Exception e) {
		}

		try {
			control_frame.close();
		} catch (Exception e) {
		}

		game_thread = null;
		game_frame = null;
		control_frame = null;
	}

	/**
	 * Called from the control window; unlike close_play it also stops music and movie, and closes
	 * the game window instead.
	 */
	public void close_control() {
		try {
			game_thread.stopThread();
			game_thread.stopMusicAndMovie();
		} catch (Exception e) {
		}
		if (!shell.isDisposed()) {
			shell.close();
		}

		game_frame = null;
		game_thread = null;
		control_frame = null;
	}

	public Display getDisplay() {
		return display;
	}

	public String getNowPage() {
		return "";
	}

	public void setGame_thread(PlayGameThread gameThread) {
		game_thread = gameThread;
	}

	public PlayGameThread getGame_thread() {
		return game_thread;
	}

	public PlayGameFrame getGame_frame() {
		return game_frame;
	}

	public void setGame_frame(PlayGameFrame gameFrame) {
		game_frame = gameFrame;
	}
}
