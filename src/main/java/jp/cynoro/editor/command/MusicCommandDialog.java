/*
 * Builds a modal SWT dialog that creates or edits one music command on a page. The user picks a
 * MUSIC resource, an optional loop count after which playback stops, a 0–100 volume and optional
 * fade-in and fade-out seconds, and OK writes these into the command's five string parameters.
 * createDialogArea parses the existing command into widgets; checkMessage gates OK and checkPlay
 * gates preview. The preview button toggles between PLAY and STOP through its data value. MP3
 * files play through a PlayerControl polled by a background thread, and WAV files through a
 * javax.sound Clip driven wholly on a background thread. OK, Cancel and shell close each stop both
 * players and null media_file, which ends the WAV polling loop.
 */
package jp.cynoro.editor.command;

import java.io.File;
import java.util.ArrayList;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;

import jp.pelmelia.util.Util;
import jp.cynoro.editor.editor.ActionAdapter;
import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.editor.editor.StyleSetting;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.CommandMusic;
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
 * The dialog changes the given page's command list and the passed command in place; result is set
 * to 1 only by a validated OK.
 */
public class MusicCommandDialog extends AbstractCommandDialog {

	/**
	 * All project resources; only those whose type equals MUSIC are copied into music_list when
	 * the dialog area is built.
	 */
	private ArrayList<GameResource> resource_list;
	
	// 選択されているリソースID
	private String resource_id = "";
	
	/**
	 * Page whose command list receives a newly created command on OK.
	 */
	private Page page;
	/**
	 * Null when adding a new command; OK then creates one, so after a successful OK this
	 * references the saved command.
	 */
	private CommandMusic command;
	
	/**
	 * A new command is inserted right after this position in the page's list, or appended when the
	 * value is negative; e.g. 3 puts it at index 4.
	 */
	private int command_index = 0;
	
	// メディアファイル
	private volatile File media_file = null;
	// リソースコンボボックス
	private CCombo select_music;
	
	// 選択可能なお音楽リスト
	private ArrayList<GameResource> music_list = new ArrayList<> ();
	
	// リピートするか
	private Button btn_count;
	/**
	 * Loop count text; when the loop checkbox is ticked, checkMessage accepts only digits here.
	 */
	private Text count;
	// 音量
	private Slider volume_silder;
	/**
	 * Ticked on open when the matching stored fade time is non-empty.
	 */
	private Button fade_in, fade_out;
	/**
	 * Fade durations in seconds, validated and parsed as float.
	 */
	private Text text_fadein_time, text_fadeout_time;
	/**
	 * Its data string, PLAY or STOP, decides what the next click does, and its label is changed
	 * alongside it.
	 */
	private Button resource_play_button;
	
	// プレイヤー
	private PlayerControl player_mp3;		// MP3,AAC再生用
	/**
	 * Obtained from AudioSystem on the first WAV preview and reused; the WAV thread opens and
	 * closes it for each playback.
	 */
	private Clip player_wav;				// WAV再生用
	
	// メッセージラベル
	private Text message_label;
	
	/**
	 * Set to 1 only by the OK handler after validation passes; Cancel sets 0.
	 */
	public int result = 0;
	
	/**
	 * The command must be a CommandMusic or null, as it is cast here.
	 */
	public MusicCommandDialog(Shell shell, 
			Project project,
	    	ArrayList<Header> header_list,
	    	ArrayList<GameResource> resource_list,
	    	String resource_id,
	    	GameSetting setting,
			Page page,
	    	Command command, int command_index) {
		super(shell);

		// project goes into the inherited field and supplies the resource folder used to locate
		// preview files.
		this.project = project;
		
		this.resource_list = resource_list;
		// Fallback for the initial combo selection when the command has no stored music ID.
		this.resource_id = resource_id;
		this.page = page;
		this.command = (CommandMusic) command;
		this.command_index = command_index;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		
		// レイアウト
		RowLayout rowLayout = new RowLayout();
		rowLayout.pack = true;
		rowLayout.marginTop = 5;
		rowLayout.marginLeft = 5;
		rowLayout.marginRight = 5;
		
		composite.setLayout(rowLayout);
		
		// コマンドから引数の値を取得する
		//初期表示の音
		String music_id = "";
		// param1 has the form id||filename; the text before the first || is the resource ID, e.g.
		// 12||bgm.mp3 gives 12.
		if(command != null && !command.getParam1().equals("")) {
			String param1 = command.getParam1();
			int command_index = param1.indexOf("||", 0);
			music_id = param1.substring(0, command_index);
		}
		// コマンドが指定されていなければ、リソースIDで代用
		if(music_id == null || music_id.equals("")) music_id = this.resource_id;
		if(music_id == null) music_id = "";
		
		// 回数ループする
		String is_count = "0";
		String str_count = "";
		// param2 is 1||count when loop-stop is on and empty otherwise; the text after || is the
		// count, e.g. 1||3 gives 3.
		if(command != null && !command.getParam2().equals("")) {
			is_count = "1";
			String param2 = command.getParam2();
			int command_index = param2.indexOf("||", 0);
			str_count = param2.substring(command_index + 2);
		}
		// ボリューム
		int volume = 10;
		// param3 holds the slider value stored on OK; without it the slider starts at 10.
		if(command != null && !command.getParam3().equals("")) {
			volume = Integer.parseInt(command.getParam3());
		}
		// フェードイン・フェードアウト時間
		String fade_in_time = "";
		// Non-empty fade values tick the matching checkbox further down.
		if(command != null && !command.getParam4().equals("")) {
			fade_in_time = command.getParam4();
		}
		String fade_out_time = "";
		if(command != null && !command.getParam5().equals("")) {
			fade_out_time = command.getParam5();
		}
		// 音楽ファイルの指定
		Label movie_label = new Label(composite, SWT.NONE);
		movie_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		movie_label.setText("音楽ファイルの指定");
		movie_label.setLayoutData(new RowData(400, EditorSetting.LABEL_HEIGHT));
		
		select_music = new CCombo(composite, SWT.SINGLE|SWT.BORDER);
		select_music.setFont(StyleSetting.getInstance().getTextFontMedium());
		
		GameResource tmp_resource;
		// music_list indices match the combo items one to one, which OK and preview rely on when
		// mapping the combo index back to a resource.
		for(int i = 0; i < resource_list.size(); i++) {
			tmp_resource = resource_list.get(i);
			if(tmp_resource.getType().equals("MUSIC")) music_list.add(tmp_resource);
		}
		
		// 選択可能な音
		if(music_list != null && music_list.size() > 0) {
			int index = 0;
			GameResource select_resource = null;
			
			for(int i = 0; i < music_list.size(); i++) {
				GameResource resource = music_list.get(i);
				
				if(select_resource == null) select_resource = resource;
				
				// IDs are compared as strings because music_id comes from the text of param1; if
				// several match, the last one wins, and with none item 0 stays selected.
				if(music_id.equals(resource.getId() + "")) {
					index = i;
					select_resource = resource;
				}
				select_music.add(resource.getFileTitle());
			}
			select_music.select(index);
			
		}
		
		select_music.setLayoutData(new RowData(160, EditorSetting.SELECT_HEIGHT));
		
		// 指定回数ループしたら演奏を止めるか
		btn_count = new Button(composite, SWT.CHECK);
		btn_count.setFont(StyleSetting.getInstance().getLabelFontMedium());
		btn_count.setText("指定回数ループしたら演奏を止める");
		// Ticked whenever param2 was non-empty.
		if("1".equals(is_count)) btn_count.setSelection(true);
		btn_count.setLayoutData(new RowData(280, EditorSetting.LABEL_HEIGHT));
		
		Label blank_label = new Label(composite, SWT.SHADOW_OUT);
		blank_label.setLayoutData(new RowData(40, EditorSetting.BLANK_HEIGHT));
		
		count = new Text(composite, SWT.SINGLE|SWT.BORDER);
		count.setFont(StyleSetting.getInstance().getTextFontMedium());
		count.setText(str_count);
		count.setLayoutData(new RowData(80, EditorSetting.LABEL_HEIGHT));

		Label count_label = new Label(composite, SWT.NONE);
		count_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		count_label.setText("回ループする");
		count_label.setLayoutData(new RowData(240, EditorSetting.LABEL_HEIGHT));

		Label blank_label2 = new Label(composite, SWT.SHADOW_OUT);
		blank_label2.setLayoutData(new RowData(400, EditorSetting.BLANK_HEIGHT));
		
		// ボリューム
		final Label volume_label = new Label(composite, SWT.NONE);
		volume_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		volume_label.setText("ボリューム[" + volume + "]");
		volume_label.setLayoutData(new RowData(380, EditorSetting.LABEL_HEIGHT));

		// 音量調整用のスライダー
		volume_silder = new Slider(composite, SWT.HORIZONTAL);
		// An SWT slider's selection runs from minimum to maximum minus thumb, so a maximum of 102
		// with a thumb of 2 gives a selectable range of 0 to 100.
		volume_silder.setMaximum(100 + 2);
		volume_silder.setMinimum(0);
		volume_silder.setIncrement(1);
		volume_silder.setLayoutData(new RowData(380, EditorSetting.LABEL_HEIGHT));
		volume_silder.setThumb(2);
		volume_silder.setSelection(volume);
		volume_silder.addSelectionListener(new SelectionAdapter() {

			// Updates the label and applies the new level to whichever players exist, so the
			// change is heard during preview; the WAV gain takes a fraction, e.g. 40 becomes 0.4,
			// while the MP3 conversion takes the raw value.
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// 音量のパーセント表示
				volume_label.setText("ボリューム[" + volume_silder.getSelection() + "]");
				
				if(player_mp3 != null) {
					player_mp3.setVolume(Util.getVolumeForMp3(volume_silder.getSelection()));
				}
				if(player_wav != null) {
					try {
						FloatControl control = (FloatControl) player_wav.getControl(FloatControl.Type.MASTER_GAIN);
						// Failures, such as a clip with no master gain control, are ignored.
						control.setValue(Util.getVolumeForWav((double) volume_silder.getSelection() / 100));
					} catch (Exception e3) {
					}
				}
				
			}
		});
		
		Label blank_label22 = new Label(composite, SWT.SHADOW_OUT);
		blank_label22.setLayoutData(new RowData(400, EditorSetting.BLANK_HEIGHT));

		// フェードイン
		Label fade_label = new Label(composite, SWT.NONE);
		fade_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		fade_label.setText("フェードイン/フェードアウト");
		fade_label.setLayoutData(new RowData(400, EditorSetting.LABEL_HEIGHT));
		
		fade_in = new Button(composite, SWT.CHECK);
		if(fade_in_time.length() > 0) fade_in.setSelection(true);
		fade_in.setText("フェードイン");
		fade_in.setLayoutData(new RowData(110, EditorSetting.LABEL_HEIGHT));

		// フェードイン時間
		text_fadein_time = new Text(composite, SWT.SINGLE|SWT.BORDER);
		text_fadein_time.setFont(StyleSetting.getInstance().getTextFontMedium());
		text_fadein_time.setText(fade_in_time);
		text_fadein_time.setLayoutData(new RowData(40, EditorSetting.LABEL_HEIGHT));

		Label fade_in_unit_label = new Label(composite, SWT.NONE);
		fade_in_unit_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		fade_in_unit_label.setText("（単位：秒）");
		fade_in_unit_label.setLayoutData(new RowData(220, EditorSetting.LABEL_HEIGHT));
		
		// フェードアウト
		fade_out = new Button(composite, SWT.CHECK);
		fade_out.setText("フェードアウト");
		if(fade_out_time.length() > 0) fade_out.setSelection(true);
		fade_out.setLayoutData(new RowData(110, EditorSetting.LABEL_HEIGHT));

		text_fadeout_time = new Text(composite, SWT.SINGLE|SWT.BORDER);
		text_fadeout_time.setFont(StyleSetting.getInstance().getTextFontMedium());
		text_fadeout_time.setText(fade_out_time);
		text_fadeout_time.setLayoutData(new RowData(40, EditorSetting.LABEL_HEIGHT));

		Label fade_out_unit_label = new Label(composite, SWT.NONE);
		fade_out_unit_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		fade_out_unit_label.setText("（単位：秒）");
		fade_out_unit_label.setLayoutData(new RowData(220, EditorSetting.LABEL_HEIGHT));

		// リソース再生ボタン
		resource_play_button = new Button(composite, SWT.PUSH);
		resource_play_button.setText("再生");
		resource_play_button.setData("PLAY");
		// Preview is disabled when there is no MUSIC resource, so the play handler never indexes
		// an empty music_list.
		resource_play_button.setEnabled(music_list.size() > 0);
		resource_play_button.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT));
		resource_play_button.addSelectionListener(getSelectionAdapterForPlayMedia());
		
		// メッセージエリア
		message_label = new Text(composite, SWT.BORDER);
		message_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		message_label.setEditable(false);
		// Validation and playback errors appear here in red; the field is read-only.
		message_label.setForeground(composite.getDisplay().getSystemColor(SWT.COLOR_RED));
		message_label.setLayoutData(new RowData(380, 30));

		// OKボタン
		Button ok = new Button(composite, SWT.PUSH);
		ok.setFont(StyleSetting.getInstance().getLabelFontMedium());
		ok.setText("OK");
		ok.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT));
		ok.addSelectionListener(new SelectionAdapter() {

			// Saves only when checkMessage passes; otherwise the dialog stays open showing its
			// message.
			@Override
			public void widgetSelected(SelectionEvent e) {
				ErrorLog.write("MessageCommandDialog...command_index==" + command_index);

				if(checkMessage()) {

					ArrayList<Command> commands_list = page.getCommands();
					
					// A new command is created only here, tagged with the page ID and placed into
					// the page's list before its parameters are filled.
					if(command == null) {
						command = new CommandMusic();
						command.setPageId(page.getId());

						// e.g. command_index 2 inserts at 3, just after the command at 2.
						if(command_index < 0)
							commands_list.add(command);
						else
							commands_list.add(command_index + 1, command);
					}
					
					// 選択した音楽のリソースID
					GameResource select_resource = music_list.get(select_music.getSelectionIndex());
					// Stored as id||filename, the form createDialogArea parses, so reopening the
					// dialog reselects this resource.
					command.setParam1(select_resource.getId() + "||" + select_resource.getFileName());
					
					// リピート回数
					if(btn_count.getSelection()) {
						// The 1 prefix marks loop-stop as on; createDialogArea reads only the part
						// after ||.
						command.setParam2("1||" + count.getText());
					} else {
						command.setParam2("");
					}

					// ボリューム
					command.setParam3(volume_silder.getSelection() + "");
					
					// フェードイン
					if(fade_in.getSelection()) {
						// Stored as typed; an unticked fade stores an empty string, which the next
						// opening reads as off.
						command.setParam4(text_fadein_time.getText() + "");
					} else {
						command.setParam4("");
					}
					// フェードアウト
					if(fade_out.getSelection()) {
						command.setParam5(text_fadeout_time.getText() + "");
					} else {
						command.setParam5("");
					}
					result = 1;
					
					// プレイヤーを閉じる
					try {
						// Either player is still null if no preview of that kind ran; the empty
						// catch swallows that along with any stop failure.
						player_mp3.stopUrl();
					} catch (Exception e2) {
					}
					try {
						player_wav.stop();
					} catch (Exception e2) {
					}
					// Nulling media_file ends the WAV thread's polling loop, which checks it on
					// each pass.
					media_file = null;
					
					close();
				}
			}
		});

		// キャンセルボタン
		Button cancel = new Button(composite, SWT.PUSH);
		cancel.setFont(StyleSetting.getInstance().getLabelFontMedium());
		cancel.setText("キャンセル");
		cancel.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT));
		cancel.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				// プレイヤーを閉じる
				try {
					player_mp3.stopUrl();
				} catch (Exception e2) {
				}
				try {
					player_wav.stop();
				} catch (Exception e2) {
				}
				media_file = null;
				
				// Cancel leaves the command and page untouched.
				result = 0;
				close();

			}
		});
 
		return composite;
	}
	
	/**
	 * ダイアログのタイトルと、サイズを設定する
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		newShell.setSize(EditorSetting.DIALOG_WIDTH, 420);
		newShell.setText("音楽を演奏する");
		// Applies the same teardown as OK and Cancel when the window is closed from its frame.
		newShell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent arg0) {
				// プレイヤーを閉じる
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
	 * Validates the form for OK: a selected resource, a digits-only loop count when looping is
	 * ticked, and a float for each ticked fade. Every failing check writes the message label and
	 * takes focus, so with several failures the last one's message and focus remain. The
	 * loop-count check runs only if a resource is selected. The result is false if any check
	 * failed.
	 */
	private boolean checkMessage() {
		boolean result = true;

		if(select_music.getSelectionIndex() < 0) {
			message_label.setText("音楽ファイルを選択してください。");
			select_music.setFocus();
			result = false;
		}
		if(btn_count.getSelection() && result) {
			if(count.getText() != null && !count.getText().equals("")) {
				// Digits only, so signs, decimals and spaces are rejected; e.g. 3 passes while -1
				// and 2.5 fail.
				if(!count.getText().matches("^[\\d]*$")) {
					message_label.setText("再生回数に正数を入力してください");
					count.setFocus();
					result = false;
				}
			} else {
				message_label.setText("再生回数を入力してください。");
				count.setFocus();
				result = false;
			}
		}
		
		// フェードイン
		if(fade_in.getSelection()) {
			if(text_fadein_time.getText() != null && !text_fadein_time.getText().equals("")) {
				try {
					// Parsed only to validate; any float text, e.g. 1.5, passes.
					Float.parseFloat(text_fadein_time.getText());
				} catch (Exception e) {
					message_label.setText("到達する時間に正数を入力してください");
					text_fadein_time.setFocus();
					result = false;
				}
			} else {
				message_label.setText("到達する時間を入力してください。");
				text_fadein_time.setFocus();
				result = false;
			}
		}

		// フェードアウト
		if(fade_out.getSelection()) {
			if(text_fadeout_time.getText() != null && !text_fadeout_time.getText().equals("")) {
				try {
					Float.parseFloat(text_fadeout_time.getText());
				} catch (Exception e) {
					message_label.setText("到達する時間に正数を入力してください");
					text_fadeout_time.setFocus();
					result = false;
				}
			} else {
				message_label.setText("到達する時間を入力してください。");
				text_fadeout_time.setFocus();
				result = false;
			}
		}

		return result;
		
	}
	
	/**
	 * リソースを再生する前にチェックする
	 */
	private boolean checkPlay() {
		// Runs the same fade checks as checkMessage, without the resource and loop-count checks,
		// before a preview starts.
		boolean result = true;

		// フェードイン
		if(fade_in.getSelection()) {
			if(text_fadein_time.getText() != null && !text_fadein_time.getText().equals("")) {
				try {
					Float.parseFloat(text_fadein_time.getText());
				} catch (Exception e) {
					message_label.setText("到達する時間に正数を入力してください");
					text_fadein_time.setFocus();
					result = false;
				}
			} else {
				message_label.setText("到達する時間を入力してください。");
				text_fadein_time.setFocus();
				result = false;
			}
			
		}

		// フェードアウト
		if(fade_out.getSelection()) {
			if(text_fadeout_time.getText() != null && !text_fadeout_time.getText().equals("")) {
				try {
					Float.parseFloat(text_fadeout_time.getText());
				} catch (Exception e) {
					message_label.setText("到達する時間に正数を入力してください");
					text_fadeout_time.setFocus();
					result = false;
				}
			} else {
				message_label.setText("到達する時間を入力してください。");
				text_fadeout_time.setFocus();
				result = false;
			}
			
		}

		return result;
		
	}
	
	
	/**
	 * Builds the preview button's listener. Each click reads the widgets once into final locals,
	 * so a playback thread's fade calculation keeps using the volume and fade times from the
	 * moment it started, even if the widgets change later.
	 */
	private SelectionAdapter getSelectionAdapterForPlayMedia() {
		SelectionAdapter selection_adapter = new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				ErrorLog.write("getSelectionAdapterForPlayMedia...now_media=" + media_file);
				
				if(!checkPlay()) return;
				
				GameResource select_resource = music_list.get(select_music.getSelectionIndex());
				
				// The preview file is the project's resource folder joined with the resource's
				// file name.
				media_file = new File(project.getResourceFolder() + EditorSetting.FILE_SEPERATEOR + select_resource.getFileName());

				// PLAY or STOP as last set on the button.
				final String action_name = resource_play_button.getData().toString();
				final int volume_silder_value = volume_silder.getSelection();
				
				float fade_in_seconds = 0;
				float fade_out_seconds = 0;
				// Empty or non-numeric text gives 0 seconds; with 0 the fade-in branch below is
				// skipped and playback starts at the slider volume.
				try {
					fade_in_seconds = Float.parseFloat(text_fadein_time.getText());
				} catch (Exception e2) {
					fade_in_seconds = 0;
				}
				try {
					fade_out_seconds = Float.parseFloat(text_fadeout_time.getText());
				} catch (Exception e2) {
					fade_out_seconds = 0;
				}

				final float fade_in_time = fade_in_seconds;
				final float fade_out_time = fade_out_seconds;
				
				if(media_file == null) return;
				
				// Names ending in .mp3 take this path and names ending in .wav take the next one;
				// endsWith is case-sensitive, and other extensions play nothing.
				if(select_resource.getFileName().endsWith(".mp3") ) {
					// プレイヤー
					if(player_mp3 == null) {
						// Created on the first MP3 preview and reused afterwards.
						player_mp3 = PlayerFactory.createMPEG4Player();
					}

					try {
						// STOP halts the player here on the UI thread and resets the button
						// directly.
						if("STOP".equals(action_name)) {
							player_mp3.stopUrl();
							
							resource_play_button.setText("再生");
							resource_play_button.setData("PLAY");
						} else if("PLAY".equals(action_name)){
							
							player_mp3.open(media_file.getAbsolutePath());
							player_mp3.setPlayerEndAction(1);
							player_mp3.start();

							// フェードインする場合は音量0から開始する
							if(fade_in_time > 0) {
								player_mp3.setVolume(0.0);
							} else {
								player_mp3.setVolume(Util.getVolumeForMp3(volume_silder_value));
							}
							
							// 再生スレッドを開始する
							new Thread() {
								// Polls every 50 ms while the state is 2, recomputing the volume
								// from the player and the captured slider value and fade times.
								public void run() {
									
									// 2: 再生中
									while(player_mp3.getState() == 2) {
										// フェードイン・フェードアウトして演奏する
										double now_volume = ActionAdapter.getNowVolumeMp3(player_mp3, volume_silder_value, fade_in_time, fade_out_time, 1, 1);
										player_mp3.setVolume(now_volume);

										try {
											// スリープする
											Thread.sleep(50);
										} catch (Exception e2) {
										}
									}

									ErrorLog.write("2|" + player_mp3.getState());
									
									// On state 3 or 1 the player is stopped and the button is
									// reset; widgets are touched only through asyncExec because
									// this is not the UI thread.
									if(player_mp3.getState() == 3 || player_mp3.getState() == 1) {
										
										player_mp3.stopUrl();

										// 実行の終わったあとの処理
										resource_play_button.getDisplay().asyncExec(new Runnable() {
											public void run() {
												resource_play_button.setText("再生");
												resource_play_button.setData("PLAY");
											}
										});
										
										// 再生スレッド終了
										Thread.interrupted();
									
									}
								}
							}.start();		// スレッド開始
							
							// 中止ボタン
							resource_play_button.setText("停止");
							// Flipped right after starting, so the next click stops this playback.
							resource_play_button.setData("STOP");
						} 
					} catch (Exception e2) {
						message_label.setText("音楽ファイルを再生できません。");
					}
					
				}
				
				// The WAV path runs on a new thread, including the STOP action, so opening the
				// Clip and the blocking loop never hold up the UI thread; button changes go back
				// through asyncExec.
				if(select_resource.getFileName().endsWith(".wav")) {
					new Thread() {
						public void run() {
						try {
							
							if(player_wav == null) {
								// getClip throws when no clip line is available, which lands in
								// the catch below and shows the message.
								player_wav = AudioSystem.getClip();
							}
							
							if("STOP".equals(action_name)) {
								player_wav.stop();
								player_wav.close();
								
								resource_play_button.getDisplay().asyncExec(new Runnable() {
									public void run() {
										resource_play_button.setText("再生");
										resource_play_button.setData("PLAY");
									}
								});
							} else if("PLAY".equals(action_name)) {
								
								try (AudioInputStream in = AudioSystem.getAudioInputStream(media_file)) {

									// Clip.open loads the audio data into the clip, so the stream
									// can be closed when this try block ends.
									player_wav.open(in);
								}
								// ボリューム調整
								FloatControl control = (FloatControl) player_wav.getControl(FloatControl.Type.MASTER_GAIN);
								float now_volume_percent = 0;
								if(fade_in_time > 0) {
									now_volume_percent = 0;
								} else {
									// Slider value becomes a fraction, e.g. 75 gives 0.75; with a
									// fade-in the gain starts from 0 instead.
									now_volume_percent = (float)(volume_silder_value / 100.0);
								}
								control.setValue(Util.getVolumeForWav(now_volume_percent));
								
								// wavの場合は先に再生しておく
								player_wav.start();
								
								resource_play_button.getDisplay().asyncExec(new Runnable() {
									public void run() {
										resource_play_button.setText("停止");
										resource_play_button.setData("STOP");
									}
								});
								
								// This loop blocks the thread until the clip position reaches its
								// length or the dialog is closed, adjusting the gain every 50 ms
								// from the last computed percentage.
								while(media_file != null && player_wav.getMicrosecondPosition() < player_wav.getMicrosecondLength() ) {
									
									// The last computed percentage is passed back in and replaced
									// by the returned value on each pass.
									now_volume_percent = ActionAdapter.getNowVolumePercentWav(player_wav, (float)(volume_silder_value / 100.0), fade_in_time, fade_out_time, 1, 1, now_volume_percent);

									control.setValue(Util.getVolumeForWav(now_volume_percent));

									try {
										Thread.sleep(50);
									} catch (Exception e2) {
									}
								}
								
								// media_file is null after OK, Cancel or shell close, and in that
								// case the clip is closed at once.
								if(media_file == null) player_wav.close();
								System.out.println("getMicrosecondLength==" + player_wav.getMicrosecondLength());
								// 終了を待つ
								Thread.sleep(100);
								
								// The button returns to PLAY whether playback ran to its end or
								// was cut short.
								resource_play_button.getDisplay().asyncExec(new Runnable() {
									public void run() {
										resource_play_button.setText("再生");
										resource_play_button.setData("PLAY");
									}
								});
								
								// Releases the clip after each playback; the next PLAY reopens the
								// same Clip object.
								player_wav.close();
							} 
							
						} catch (final Exception ex2) {
							System.out.println(ex2.getMessage());
							// The outer check avoids calling getDisplay on a disposed widget, and
							// the inner one covers the dialog closing before the runnable runs.
							if(!message_label.isDisposed()) {
								message_label.getDisplay().asyncExec(new Runnable() {
									public void run() {
										if(message_label.isDisposed()) return;
										message_label.setText("音楽ファイルを再生できません。");
									}
								});
							}
							
						}
						
						}
					}.start();
				}
			}
		};
		
		return selection_adapter;
	}
	
	
}
