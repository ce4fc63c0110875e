/*
 * Builds and runs the side window shown while a game plays. It lists the 32 numeric and 32 text
 * variables in PlayGameThread.gmd_params, lets the user edit them in place, and offers
 * pause/resume and stop buttons. A background thread refreshes the page name and every variable
 * cell every 50 ms through the display's asyncExec queue. The shared is_inputting flag keeps that
 * refresh from overwriting the edit boxes while the user types. Closing this window or pressing
 * stop hands control to GameWindowController.close_control.
 */
package jp.cynoro.play;

import jp.cynoro.editor.editor.EditorIcon;
import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.editor.editor.StyleSetting;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ControllGameFrame {
	GameWindowController wc;
	Shell shell;
	private int p_x, p_y;
	private Text text_page;
	private Table table_param;
	/**
	 * One inline editor per table row: index i edits row i, whose keys are NUM(i+1) and TXT(i+1);
	 * the refresh thread writes back through these arrays.
	 */
	private Text[] text_nums = new Text[32];
	private Text[] text_txts = new Text[32];
	private Text text_message;
	/**
	 * True while any of the 64 edit boxes has focus; the refresh then updates only the table
	 * cells, not the boxes.
	 */
	private boolean is_inputting = false;

	public ControllGameFrame(GameWindowController wc, int p_x, int p_y) {
		this.wc = wc;
		shell = new Shell(wc.getDisplay(), SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.RESIZE);

		this.p_x = p_x;
		this.p_y = p_y;
	}

	/**
	 * Call only once, since it starts update_screen and a Java thread cannot be started twice.
	 * Layout runs down from y = 10: page at 10, label at 35, table at 55 (290 high), buttons at
	 * 355, message box at 390, ending at 430.
	 */
	public void open() {
		int width = 400;
		int height = 460;
		int align = 10;
		shell.setBounds(p_x, p_y, width, height);
		shell.setImage(EditorIcon.app_icon_16);
		shell.addShellListener(new ShellAdapter() {
			// Setting is_closing before close_control means the game window's own close handler,
			// fired when close_control closes it, sees the flag and does not start a second
			// shutdown.
			public void shellClosed(ShellEvent arg0) {
				if (!wc.is_closing) {
					wc.is_closing = true;
					wc.close_control();
				}

				GameWindowController.is_playing = false;
			}
		});
		// レイアウト
		Label blank_top = new Label(shell, SWT.NONE);
		blank_top.setBounds(0, 0, width, align);
		Label blank_bottum = new Label(shell, SWT.NONE);
		blank_bottum.setBounds(0, height - align, width, align);
		Label blank_left = new Label(shell, SWT.NONE);
		blank_left.setBounds(0, align, align, height);
		Label blank_right = new Label(shell, SWT.NONE);
		blank_right.setBounds(width - align, 0, align, height);

		int x = 10;
		int y = 10;
		// 現在のページ
		Label label = new Label(shell, SWT.NONE);
		label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label.setText("ページ");
		label.setBounds(x, y, 40, EditorSetting.LABEL_HEIGHT);

		text_page = new Text(shell, SWT.BORDER);
		text_page.setFont(StyleSetting.getInstance().getLabelFontMedium());
		text_page.setEditable(false);
		text_page.setText("");
		text_page.setBounds(x + 45, 10, 335, 20);

		y += 25;
		// ゲーム中変数での操作
		Label label2 = new Label(shell, SWT.NONE);
		label2.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label2.setText("変数");
		label2.setBounds(x, y, 40, EditorSetting.LABEL_HEIGHT);

		y += 20;
		table_param = new Table(shell, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		table_param.setHeaderVisible(false);
		table_param.setLinesVisible(true); // 区切り線
		table_param.setItemCount(32);
		table_param.setFont(StyleSetting.getInstance().getLabelFontMedium());
		table_param.setBounds(x, y, 380, 290);

		// Fixes every row at 18 pixels so the rows and their embedded editors line up.
		table_param.addListener(SWT.MeasureItem, new Listener() {
			public void handleEvent(Event event) {
				event.height = 18;
			}
		});
		TableColumn[] columns = new TableColumn[4];
		// Widths total 350 of the 380-pixel table.
		int[] widths = { 50, 40, 50, 210 };
		for (int i = 0; i < columns.length; i++) {
			columns[i] = new TableColumn(table_param, SWT.CENTER);
			columns[i].setResizable(Boolean.TRUE);
			columns[i].setWidth(widths[i]);
		}

		TableItem[] items = table_param.getItems();
		// Keys come from i + 1, so row 0 shows NUM1 and TXT1 and row 31 shows NUM32 and TXT32;
		// gmd_params must already hold a value under each key, because toString is called on what
		// get returns.
		for (int i = 0; i < items.length; i++) {
			TableEditor num_editor = new TableEditor(table_param);
			Text text_num = new Text(table_param, SWT.NONE);

			TableEditor txt_editor = new TableEditor(table_param);
			Text text_txt = new Text(table_param, SWT.NONE);

			final TableItem item = items[i];
			final String num_key = "NUM" + (i + 1);
			final String txt_key = "TXT" + (i + 1);

			item.setText(0, num_key);
			item.setText(1, PlayGameThread.gmd_params.get(num_key).toString());
			item.setText(2, txt_key);
			item.setText(3, PlayGameThread.gmd_params.get(txt_key).toString());

			text_num.setText(PlayGameThread.gmd_params.get(num_key).toString());
			num_editor.grabHorizontal = true;
			num_editor.setEditor(text_num, items[i], 1);

			text_num.addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent e) {
					is_inputting = true;
				}

				// Text "12" stores Integer 12 and updates column 1; text "abc" makes parseInt
				// throw, leaving map and cell unchanged, and since is_inputting is now false the
				// next refresh puts the stored value back into the box.
				public void focusLost(FocusEvent e) {
					is_inputting = false;
					try {
						Integer new_num = Integer.parseInt(text_num.getText());
						PlayGameThread.gmd_params.put(num_key, new_num);
						num_editor.getItem().setText(1, text_num.getText());
					} catch (Exception e2) {
					}
				}
			});
			text_num.addKeyListener(new KeyListener() {
				@Override
				public void keyReleased(KeyEvent arg0) {
				}

				@Override
				public void keyPressed(KeyEvent e) {
					// Enter moves focus to the read-only page field, which fires focusLost and so
					// commits the typed value.
					switch (e.keyCode) {
					case SWT.CR:
						text_page.forceFocus();
						return;
					}
				}
			});

			text_txt.setText(PlayGameThread.gmd_params.get(txt_key).toString());
			txt_editor.grabHorizontal = true;
			txt_editor.setEditor(text_txt, items[i], 3);
			text_txt.addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent e) {
					is_inputting = true;
				}

				public void focusLost(FocusEvent e) {
					is_inputting = false;
					try {
						PlayGameThread.gmd_params.put(txt_key, text_txt.getText());
						txt_editor.getItem().setText(3, text_txt.getText());
					} catch (Exception e2) {
					}
				}
			});
			text_txt.addKeyListener(new KeyListener() {
				@Override
				public void keyReleased(KeyEvent arg0) {
				}

				@Override
				public void keyPressed(KeyEvent e) {
					switch (e.keyCode) {
					case SWT.CR:
						text_page.forceFocus();
						return;
					}
				}
			});
			text_nums[i] = text_num;
			text_txts[i] = text_txt;
		}

		y += 300;
		Button play = new Button(shell, SWT.PUSH);
		play.setFont(StyleSetting.getInstance().getLabelFontMedium());
		play.setImage(EditorSetting.icons.previewpause);
		// The data string records the state: "Play" while running (pause icon shown), "Pause"
		// while paused (start icon shown); each click flips it together with
		// PlayGameThread.is_pause.
		play.setData("Play");
		play.setBounds(x, y, EditorSetting.ICON_BUTTON_WIDTH, EditorSetting.ICON_BUTTON_HEIGHT);
		play.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.getDisplay().asyncExec(new Runnable() {
					public void run() {
						if ("Pause".equals(play.getData())) {
							PlayGameThread.is_pause = false;
							play.setImage(EditorSetting.icons.previewpause);
							play.setData("Play");
						} else if ("Play".equals(play.getData())) {
							PlayGameThread.is_pause = true;
							play.setImage(EditorSetting.icons.previewstart);
							play.setData("Pause");
						}
					}
				});
			}
		});

		Button cancel = new Button(shell, SWT.PUSH);
		cancel.setFont(StyleSetting.getInstance().getLabelFontMedium());
		cancel.setImage(EditorSetting.icons.previewstop);
		cancel.setBounds(x + EditorSetting.ICON_BUTTON_WIDTH + 5, y, EditorSetting.ICON_BUTTON_WIDTH,
				EditorSetting.ICON_BUTTON_HEIGHT);
		cancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Stops the game and closes the game window, whose close handler in turn closes
				// this window.
				wc.close_control();
			}
		});

		y += 35;
		text_message = new Text(shell, SWT.BORDER);
		text_message.setFont(StyleSetting.getInstance().getLabelFontMedium());
		text_message.setEditable(false);
		text_message.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_RED));
		text_message.setBounds(x, y, 380, 40);

		// 画面更新スレッド開始 //
		update_screen.start();

		// ウィンドウの状態を設定
		shell.pack();
		shell.open();
	}

	public void close() {
		try {
			if (!shell.isDisposed()) {
				shell.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 
	 * 現在のページと変数の表示を50ミリ秒ごとに更新します。
	 * 
	 */
	Thread update_screen = new Thread() {
		@Override
		public void run() {
			// Runs off the UI thread until the window is disposed; each pass reads the page name
			// here and posts the widget updates to the UI thread, where SWT requires them.
			while (shell != null && !shell.isDisposed()) {
				final String now_page = PlayGameThread.now_header_page;
				shell.getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						// An exception in a queued update, such as from a widget disposed before
						// the task ran, is dropped and the next pass retries.
						try {
							text_page.setText(now_page);
							TableItem[] items = table_param.getItems();
							for (int i = 0; i < items.length; i++) {
								final TableItem item = items[i];
								final String num_key = "NUM" + (i + 1);
								final String txt_key = "TXT" + (i + 1);

								item.setText(1, PlayGameThread.gmd_params.get(num_key).toString());
								item.setText(3, PlayGameThread.gmd_params.get(txt_key).toString());

								if (!is_inputting) {
									text_nums[i].setText(PlayGameThread.gmd_params.get(num_key).toString());
									text_txts[i].setText(PlayGameThread.gmd_params.get(txt_key).toString());
								}
							}
						} catch (Exception e) {
						}
					}
				});

				try {
					Thread.sleep(50);
				} catch (Exception e) {
				}
			}
		}
	};
}
