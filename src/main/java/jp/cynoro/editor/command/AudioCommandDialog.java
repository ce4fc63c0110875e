/*
 * Builds an SWT dialog that edits, or creates and inserts, a sound-effect command on a page,
 * preloading the file, play mode and volume from the command's three parameters and writing them
 * back on OK. Resources of type "MUSIC" are copied into music_list in the same order as the combo
 * items, so a combo index is also a music_list index; the OK handler and the play listener both
 * rely on this. Preview uses a PlayerControl for ".mp3" files and a javax.sound Clip for ".wav"
 * files, each watched by a background thread. The play button's data string, "PLAY" or "STOP",
 * decides what the next click does. OK, Cancel and closing the window all stop both players and
 * clear media_file.
 */
package jp.cynoro.editor.command;

import java.io.File;
import java.util.ArrayList;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;

import jp.pelmelia.util.Util;
import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.editor.editor.StyleSetting;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.CommandAudio;
import jp.cynoro.editor.model.ErrorLog;
import jp.cynoro.editor.model.GameResource;
import jp.cynoro.editor.model.GameSetting;
import jp.cynoro.editor.model.Header;
import jp.cynoro.editor.model.Page;
import jp.cynoro.editor.model.Project;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;

import player.PlayerControl;
import player.PlayerFactory;

/**
 * 「効果音を鳴らす」コマンドの設定ダイアログ
 * 
 */

public class AudioCommandDialog extends AbstractCommandDialog {
	/**
	 * All resources passed in; only entries of type "MUSIC" are offered in the combo.
	 */
	private ArrayList<GameResource> resource_list;
	/**
	 * Resource id selected when the command has no file yet.
	 */
	private String resource_id = "";
	private Page page;
	/**
	 * Null means a new command is created and inserted into the page when OK is pressed.
	 */
	private CommandAudio command;
	/**
	 * A new command is inserted right after this index; a negative value appends it to the end.
	 */
	private int command_index = 0;

	/**
	 * File to preview; the play listener rebuilds it from the current combo selection on every
	 * click.
	 */
	private File media_file = null;

	private CCombo select_music;
	/**
	 * Same order as the combo items, so a combo index maps directly to an entry here.
	 */
	private ArrayList<GameResource> music_list = new ArrayList<GameResource>();

	private Button btn_type_1;
	private Button btn_type_2;
	private Button btn_type_3;
	private Slider volume_silder;
	private Button resource_play_button;
	/**
	 * Created on the first mp3 preview and reused afterwards.
	 */
	private PlayerControl player_mp3;
	/**
	 * Obtained lazily inside the wav worker thread.
	 */
	private Clip player_wav;
	/**
	 * Raised once per wav preview; a worker resets the button only if its own number is still the
	 * latest. It is volatile because worker threads read it.
	 */
	private volatile int wav_play_no = 0;

	private Text message_label;

	/**
	 * Set to 1 after OK saves the command and to 0 on Cancel.
	 */
	public int result = 0;

	/**
	 * 「DialogBox」スーパークラスを生成するためのコンストラクタ
	 * 
	 * @param shell
	 *            Shell
	 * @param project
	 *            Project
	 * @param header_list
	 *            ArrayList<Header>
	 * @param resource_list
	 *            ArrayList<GameResource>
	 * @param resource_id
	 *            String
	 * @param setting
	 *            GameSetting
	 */
	public AudioCommandDialog(
			Shell shell,
			Project project,
			ArrayList<Header> header_list,
			ArrayList<GameResource> resource_list,
			String resource_id,
			GameSetting setting,
			Page page,
			Command command,
			int command_index) {
		super(shell);
		// project is not declared here, so this assigns a field inherited from
		// AbstractCommandDialog.
		this.project = project;
		this.resource_list = resource_list;
		this.resource_id = resource_id;
		this.page = page;
		// The cast requires the command to be a CommandAudio or null.
		this.command = (CommandAudio)command;
		this.command_index = command_index;
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		RowLayout rowLayout = new RowLayout();
		rowLayout.pack = true;
		rowLayout.marginTop = 5;
		rowLayout.marginLeft = 5;
		rowLayout.marginRight = 5;
		composite.setLayout(rowLayout);

		// 選択ファイル
		String music_id = "";
		// Param1 has the form "id||filename" and must contain "||"; for "12||se.wav" the id "12"
		// is kept.
		if ( command != null && !command.getParam1().equals("") ) {
			String param1 = command.getParam1();
			int separator_index = param1.indexOf("||", 0);
			music_id = param1.substring(0, separator_index);
		}
		// Falls back to resource_id, then to "", so the string comparison below never runs on
		// null.
		if ( music_id==null || music_id.equals("") ) {
			music_id = resource_id;
		}
		if ( music_id == null ) {
			music_id="";
		}

		// 動作タイプ
		String type = "1";
		// Param2 holds the play mode "1", "2" or "3"; the default is "1".
		if ( command != null && !command.getParam2().equals("") ) {
			type = command.getParam2();
		}

		// 効果音ボリューム
		int volume = 10;
		// Param3 is parsed as an int, so non-numeric text throws NumberFormatException; the
		// default volume is 10.
		if (command != null && !command.getParam3().equals("")) {
			volume = Integer.parseInt(command.getParam3());
		}

		final Label music_label = new Label(composite, SWT.NONE);
		music_label.setText("効果音ファイルの指定");
		music_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		music_label.setLayoutData(new RowData(380,
				EditorSetting.LABEL_HEIGHT));

		// 効果音ファイル選択欄
		select_music = new CCombo(composite, SWT.DROP_DOWN
				| SWT.BORDER);
		select_music.setFont(StyleSetting.getInstance().getTextFontMedium());
		for (int i = 0; i < resource_list.size(); i++) {
			GameResource tmp_resource = resource_list.get(i);
			if (tmp_resource.getType().equals("MUSIC")) {
				music_list.add(tmp_resource);
			}
		}
		// The first entry is the default, and it is replaced by the entry whose id, as a string,
		// equals music_id; with music_id "7" and ids 3, 7, index 1 is selected, and with no match
		// index 0 stays.
		if (music_list != null && music_list.size() > 0) {
			int index=0;
			GameResource select_resource = null;
			for (int i = 0; i < music_list.size(); i++) {
				GameResource tmp_select_resource = music_list.get(i);
				if ( select_resource == null ) {
					select_resource = tmp_select_resource;
				}
				if ( music_id.equals(""+tmp_select_resource.getId()) ) {
					index = i;
					select_resource = tmp_select_resource; 
				}
				select_music.add(tmp_select_resource.getFileTitle());
			}
			select_music.select(index);

			// media_file is only set when at least one music resource exists.
			media_file = new File(project.getResourceFolder()
					+ EditorSetting.FILE_SEPERATEOR + select_resource.getFileName());
		}
		select_music.setLayoutData(new RowData(180, EditorSetting.SELECT_HEIGHT));

		// ブランクラベル
		Label tmp_label = new Label(composite, SWT.NONE);
		tmp_label.setText("");
		tmp_label.setLayoutData(new RowData(150, EditorSetting.LABEL_HEIGHT));
	
		// 再生中の動作ラベル
		Label action_label = new Label(composite, SWT.NONE);
		action_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		action_label.setText("再生中の動作");
		action_label.setLayoutData(new RowData(380,
				EditorSetting.LABEL_HEIGHT));

		// 動作選択ラジオボタン
		btn_type_1 = new Button(composite, SWT.RADIO);
		btn_type_1.setFont(StyleSetting.getInstance().getLabelFontMedium());
		btn_type_1.setText("再生が終わるまで次のコマンドを実行しない");
		// A type other than 1 to 3 leaves every radio button unselected; OK then stores "1".
		if ( "1".equals(type) ) {
			btn_type_1.setSelection(true);
		}
		btn_type_1.setLayoutData(new RowData(340,
				EditorSetting.LABEL_HEIGHT));

		btn_type_2 = new Button(composite, SWT.RADIO);
		btn_type_2.setFont(StyleSetting.getInstance().getLabelFontMedium());
		btn_type_2.setText("再生が終わるまで次の効果音を再生しない");
		if ( "2".equals(type) ) {
			btn_type_2.setSelection(true);
		}
		btn_type_2.setLayoutData(new RowData(340,
				EditorSetting.LABEL_HEIGHT));

		btn_type_3 = new Button(composite, SWT.RADIO);
		btn_type_3.setFont(StyleSetting.getInstance().getLabelFontMedium());
		btn_type_3.setText("再生中に次の効果音を再生できる");
		if ( "3".equals(type) ) {
			btn_type_3.setSelection(true);
		}
		btn_type_3.setLayoutData(new RowData(340,
				EditorSetting.LABEL_HEIGHT));

		// スペース
		Label blank_label = new Label(composite, SWT.NONE);
		blank_label.setLayoutData(new RowData(400,
				EditorSetting.BLANK_HEIGHT));

		// 効果音ボリューム
		Label volume_label = new Label(composite, SWT.NONE);
		volume_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		volume_label.setText("ボリューム["+volume+"]");
		volume_label.setLayoutData(new RowData(380,
				EditorSetting.LABEL_HEIGHT));
	
		// 効果音ボリュームスライダー
		volume_silder = new Slider(composite, SWT.HORIZONTAL);
		// With maximum 102 and thumb 2, an SWT slider's selection ranges from 0 to 100.
		volume_silder.setMaximum(102);
		volume_silder.setMinimum(0);
		volume_silder.setIncrement(1);
		volume_silder.setLayoutData(new RowData(380,
				EditorSetting.LABEL_HEIGHT));
		volume_silder.setThumb(2);
		volume_silder.setSelection(volume);
		volume_silder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Applies the new volume live to whichever player exists; for wav the value is
				// divided by 100, so 50 becomes 0.5 before Util.getVolumeForWav.
				volume_label.setText("ボリューム["+volume_silder.getSelection()+"]");

				if (player_mp3 != null) {
					player_mp3.setVolume(Util.getVolumeForMp3(volume_silder.getSelection()));
				}
				if (player_wav != null) {
					try {
						FloatControl control = (FloatControl) player_wav
								.getControl(FloatControl.Type.MASTER_GAIN);
						control.setValue(Util.getVolumeForWav((double) volume_silder
								.getSelection() / 100));
					} catch (Exception e2) {
					}
				}
			};
		});
		// 再生ボタン
		resource_play_button = new Button(composite, SWT.PUSH);
		resource_play_button
				.setFont(StyleSetting.getInstance().getLabelFontMedium());
		resource_play_button.setText("再生");
		// The listener reads this data string to choose between starting and stopping playback.
		resource_play_button.setData("PLAY");
		// The button is disabled when there are no music resources, so the listener never indexes
		// an empty music_list.
		resource_play_button.setEnabled(music_list.size() > 0);

		resource_play_button.setLayoutData(new RowData(
				EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT));
		resource_play_button
				.addSelectionListener(getSelectionAdapterForPlayMedia());

		// メッセージ欄
		message_label = new Text(composite, SWT.BORDER);
		message_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		message_label.setEditable(false);
		message_label.setForeground(composite.getDisplay().getSystemColor(SWT.COLOR_RED));
		message_label.setLayoutData(
			new RowData(380, 40));

		// ＯＫボタン
		Button ok = new Button(composite, SWT.PUSH);
		ok.setFont(StyleSetting.getInstance().getLabelFontMedium());
		ok.setText("OK");
		ok.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH,
				EditorSetting.BUTTON_HEIGHT));
		ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ErrorLog.write("MessageCommandDialog...command_index=="
						+ command_index);
				// checkMessage guarantees a selection index of 0 or more before music_list.get
				// below.
				if (checkMessage()) {
					ArrayList<Command> commands_list = page.getCommands();
					// A new command takes the page id and is inserted after command_index, or
					// appended when the index is negative.
					if (command == null) {
						command = new CommandAudio();
						command.setPageId(page.getId());
						if (command_index < 0) {
							commands_list.add(command);
						} else {
							commands_list.add(command_index + 1, command);
						}
					}
					GameResource select_resource = music_list.get(select_music.getSelectionIndex());
					// Written in the same "id||filename" form that createDialogArea parses.
					command.setParam1(select_resource.getId() + "||" + select_resource.getFileName());
					if ( btn_type_1.getSelection() ) {
						command.setParam2("1");
					} else if ( btn_type_2.getSelection() ) {
						command.setParam2("2");
					} else if ( btn_type_3.getSelection() ) {
						command.setParam2("3");
					} else {
						// Reached only if no radio button is selected.
						command.setParam2("1");
					}
					command.setParam3(volume_silder.getSelection()+"");

					result = 1;
					// Either player may still be null; any exception, NullPointerException
					// included, is swallowed so the dialog still closes.
					try {
						player_mp3.stopUrl();
					} catch (Exception e2) {
					}
					try {
						player_wav.stop();
					} catch (Exception e2) {
					}
					media_file = null;
					close();
				}
			}
		});


		// キャンセルボタン
		Button cancel = new Button(composite, SWT.PUSH);
		cancel.setFont(StyleSetting.getInstance().getLabelFontMedium());
		cancel.setText("キャンセル");
		cancel.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH,
				EditorSetting.BUTTON_HEIGHT));
		cancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Cancel leaves the page and command untouched and only stops playback.
				result = 0;
				try {
					player_mp3.stopUrl();
				} catch (Exception e2) {
				}
				try {
					player_wav.stop();
				} catch (Exception e2) {
				}
				media_file = null;
				close();
			}
		});
		return composite;
	}

	/**
	 * 「Shell」の設定を行う
	 * 
	 * @param newShell
	 *            Shell
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setSize(EditorSetting.DIALOG_WIDTH, 380);
		newShell.setText("効果音を鳴らす");
		// Covers closing through the window frame, which bypasses the OK and Cancel handlers.
		newShell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent event) {
				try {
					player_mp3.stopUrl();
				} catch (Exception e2) {
				}
				try {
					player_wav.stop();
				} catch (Exception e2) {
				}
				media_file = null;
			}
		});
	}

	/**
	 * 入力値チェックを行う
	 * 
	 * @return boolean
	 */
	private boolean checkMessage() {
		// On failure the reason goes to the red read-only text and focus returns to the combo.
		boolean result = true;

		if (select_music.getSelectionIndex() < 0) {
			message_label.setText("効果音ファイルを選択してください。");
			select_music.setFocus();
			result = false;
		}

		return result;
	}

	/**
	 * 「再生」ボタンクリック時のリスナー
	 * 
	 * @return SelectionAdapter
	 */
	private SelectionAdapter getSelectionAdapterForPlayMedia() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ErrorLog.write("getSelectionAdapterForPlayMedia...now_media="
						+ media_file);
				// Rebuilding the file on each click makes a changed combo selection take effect on
				// the next Play.
				GameResource select_resource = music_list.get(select_music.getSelectionIndex());
				media_file = new File(project.getResourceFolder()
						+ EditorSetting.FILE_SEPERATEOR + select_resource.getFileName());
				// The action and volume are read here on the UI thread, because the worker threads
				// use them and SWT widgets may only be touched from the UI thread.
				final String action_name = resource_play_button.getData().toString();
				final int volume_silder_value = volume_silder.getSelection();
				if (media_file != null) {
					// The extension check is case-sensitive; a file ending in neither ".mp3" nor
					// ".wav" plays nothing.
					if (select_resource.getFileName().endsWith(".mp3")) {
						if (player_mp3 == null) {
							player_mp3 = PlayerFactory.createMPEG4Player();
						}
						try {
							// STOP halts mp3 playback and restores the button to "再生"/"PLAY".
							if ("STOP".equals(action_name)) {
								player_mp3.stopUrl();
								resource_play_button.setText("再生");
								resource_play_button.setData("PLAY");
							} else if ("PLAY".equals(action_name)) {
								player_mp3.open(media_file.getAbsolutePath());
								player_mp3.setVolume(Util.getVolumeForMp3(volume_silder_value));
								player_mp3.setPlayerEndAction(1);
								player_mp3.start();
								// Polls the player's state until it leaves 2; on state 3 or 1 it
								// stops the player and resets the button through asyncExec.
								new Thread() {
									public void run() {
										// プレイヤーの状態が変わるまで待つ
										while (player_mp3.getState() == 2) {
											;
										}
										ErrorLog.write("2||" + player_mp3.getState());
										if (player_mp3.getState() == 3
												|| player_mp3.getState() == 1) { 
											player_mp3.stopUrl();
											resource_play_button.getDisplay().asyncExec(
											new Runnable() {
												public void run() {
													resource_play_button.setText("再生");
													resource_play_button.setData("PLAY");
												}
											});
											Thread.interrupted();
										}
									}
								}.start();
								// The button switches to STOP at once, while the watcher thread
								// switches it back.
								resource_play_button.setText("停止");
								resource_play_button.setData("STOP");
							}
						} catch (Exception e2) {
							// Any failure to open or start the mp3 is reported in the message
							// text.
							message_label.setText("効果音ファイルを再生できませんでした。");
						}
					}
					if (select_resource.getFileName().endsWith(".wav")) {
						// Captures this preview's number for the staleness check after the sleep.
						final int play_no = ++wav_play_no;
						new Thread() {
							public void run() {
								try {
									if (player_wav == null) {
										player_wav = AudioSystem.getClip();
									}
									// STOP stops and closes the shared clip, then resets the
									// button on the UI thread.
									if ("STOP".equals(action_name)) {
										player_wav.stop();
										player_wav.close();
										resource_play_button.getDisplay().asyncExec(
												new Runnable() {
													public void run() {
														resource_play_button.setText("再生");
														resource_play_button.setData("PLAY");
													}
												});
									} else if ("PLAY".equals(action_name)) {
										// The stream is closed in finally once the clip has been
										// opened.
										AudioInputStream audio_in = AudioSystem.getAudioInputStream(media_file);
										try {
											player_wav.open(audio_in);
										} finally {
											audio_in.close();
										}
										System.out.println("volume_silder_value=="+volume_silder_value);
										FloatControl control = 
											(FloatControl) player_wav.getControl(FloatControl.Type.MASTER_GAIN);
										control.setValue(Util.getVolumeForWav((double) volume_silder_value / 100));
										player_wav.start();
										resource_play_button.getDisplay().asyncExec(
												new Runnable() {
													public void run() {
														resource_play_button.setText("停止");
														resource_play_button.setData("STOP");
													}
												});
										System.out.println("getMicrosecondLength=="+player_wav.getMicrosecondLength());
										// Sleeps for the clip length in milliseconds plus 100; a
										// clip of 2,500,000 µs sleeps 2600 ms.
										Thread.sleep( (int)(player_wav.getMicrosecondLength()/1000) + 100 );
										// If a newer wav preview started during the sleep, this
										// thread returns without resetting the button or closing
										// the clip.
										if (play_no != wav_play_no) {
											return;
										}
										resource_play_button.getDisplay().asyncExec(
												new Runnable() {
													public void run() {
														resource_play_button.setText("再生");
														resource_play_button.setData("PLAY");
													}
												});
										player_wav.close();
									}
								} catch (Exception e) {
									// Errors in the wav thread are only printed to standard
									// output.
									System.out.println(e.getMessage());
								}
							}
						}.start();
					}
				}
			}
		};
	}

}
