/*
 * Dialog for creating or editing a page command that plays a chosen music resource when a circular
 * area of the screen is touched. createDialogArea fills the controls from the command's
 * parameters, and the OK handler validates them with checkMessage before writing them back as
 * params 1 to 6. If there is no command yet, OK creates one and inserts it into the page's command
 * list. The play button previews the selected file: MP3 files go through a PlayerControl watched
 * by a polling thread, and WAV files through a Clip on a worker thread. The button's data value
 * "PLAY" or "STOP" decides whether a press starts or stops playback, and OK, Cancel and closing
 * the window each stop both players.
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
import jp.cynoro.editor.model.CommandTouchMusic;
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

public class TouchMusicCommandDialog extends AbstractCommandDialog {

	private ArrayList<GameResource> resource_list;				// 素材リスト
	/**
	 * Fallback music ID, used only when the edited command has no music ID of its own.
	 */
	private String resource_id = "";							// 指定してある素材ID
	private Page page;											// 対象ページ
	private CommandTouchMusic command;							// コマンド
	/**
	 * Position of the selected command in the page list. A new command goes right after it, and a
	 * negative value appends it at the end.
	 */
	private int command_index = 0;								// ページ上で管理されているコマンドのインデックス

	private File media_file = null;								// 音声ファイル
	private CCombo select_music;								// 音声ファイル選択ドロップダウン
	/**
	 * Holds only the MUSIC resources, filled in the same order as the combo items, so a combo
	 * selection index can index this list directly.
	 */
	private ArrayList<GameResource> music_list = new ArrayList<GameResource>();		// 音楽素材リスト

	private Text x;												// 表示位置X
	private Text y;												// 表示位置Y
	private Text range;											// 半径
	/**
	 * Volume control whose selectable value runs from 0 to 100.
	 */
	private Slider volume_silder;								// ボリューム
	private Button action_1;									// 再生が終わるまで次の発音を行わない
	private Button action_2;									// 再生中に次の発音を行う
	private Button resource_play_button;						// プレイボタン
	/**
	 * Created the first time an MP3 is previewed, so it may still be null when a stop call runs.
	 */
	private PlayerControl player_mp3;							//  MP3プレイヤ
	/**
	 * Obtained lazily by the WAV worker thread, so it may still be null when a stop call runs.
	 */
	private Clip player_wav;									// WAVEプレイヤ
	/**
	 * Monitor held by each WAV worker while it uses the clip, and also used by the timed wait for
	 * the end of playback.
	 */
	private final Object wav_lock = new Object();				// WAVEプレイヤ操作の排他用
	/**
	 * Bumped on every WAV play button press, so a waiting worker can tell that a newer press has
	 * taken over.
	 */
	private volatile int wav_play_generation = 0;				// WAVE再生ボタン押下の世代
	private Text message_label;									// メッセージ表示用ラベル

	/**
	 * Set to 1 when OK saves the command and to 0 on Cancel.
	 */
	public int result = 0;										// 結果を保持する（判定はこの値で行う）

	/**
	 * コンストラクタ
	 * @param p_shell 親シェル
	 */
	public TouchMusicCommandDialog(Shell p_shell, Project project, ArrayList<Header> header_list, ArrayList<GameResource> resource_list, String resource_id, GameSetting game_setting, Page page, Command command, int command_index) {
		// The command is cast to CommandTouchMusic, so a non-null command of any other type throws
		// here; null means a new command.
		super(p_shell);

		this.project = project;
		this.resource_list = resource_list;
		this.resource_id = resource_id;
		this.page = page;
		this.command = (CommandTouchMusic)command;
		this.command_index = command_index;
	}
	
	/**
	 * ダイアログを作成する
	 * @return コントロール
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

        Composite composite = (Composite)super.createDialogArea(parent);
        
        RowLayout rowlayout = new RowLayout();
        rowlayout.pack = true;
        rowlayout.marginTop = 5;
        rowlayout.marginLeft = 5;
        rowlayout.marginRight = 5;
        composite.setLayout(rowlayout);

		// 指定してある素材IDを取得する
		String music_id = "";
		// Param1 is stored as "id||filename", and only the part before the first "||" is kept:
		// "12||se.mp3" gives "12".
		if(command!=null && !command.getParam1().equals("")) {
			String music_data = command.getParam1();
			int index = music_data.indexOf("||", 0);
			music_id = music_data.substring(0, index);
		}
		// If the command has no music ID, the ID passed to the constructor is used instead.
		if(music_id == null || music_id.equals("")) {
			music_id = resource_id;
		}
		if(music_id==null) music_id = "";

		// 初期データをセットする
		String param_x = "";
		String param_y = "";
		String param_range = "";
		// Params 2 to 4 hold the touch X, Y and radius as text and are shown unchanged.
		if (command != null) {
			param_x = command.getParam2();
			param_y = command.getParam3();
			param_range = command.getParam4();
		}
		String param_action = "";
		if (command != null && !command.getParam5().equals("")) {
			param_action = command.getParam5();
		}
		// A new command, or one with an empty param6, starts at volume 10.
		int param_volume = 10;
		if (command != null && !command.getParam6().equals("")) {
			param_volume = Integer.parseInt(command.getParam6());
		}

        Label label0 = new Label(composite, SWT.NONE);
        label0.setFont(StyleSetting.getInstance().getLabelFontMedium());
        label0.setText("音楽ファイルの指定");
        label0.setLayoutData(new RowData(400, EditorSetting.LABEL_HEIGHT));

		// 音場ファイル選択ドロップダウンを追加する
	    select_music = new CCombo(composite, SWT.BORDER | SWT.DROP_DOWN);
		select_music.setFont(StyleSetting.getInstance().getTextFontMedium());
		// Only resources of type MUSIC are offered.
		for(int index=0; index<resource_list.size(); index++){
			GameResource resource = resource_list.get(index);
			if(resource.getType().equals("MUSIC")) {
				music_list.add(resource);
			}
		}
		if(music_list!=null && music_list.size()>0) {
			int select_index = 0;
			GameResource select_resource = null;
			// The first entry is selected by default. An entry whose numeric ID, turned into text,
			// equals music_id replaces that default, so an unknown ID leaves index 0 selected.
			for(int index=0; index<music_list.size(); index++){
				GameResource resource = music_list.get(index);
				if(select_resource==null) {
					select_resource = resource;
				}
				if (music_id.equals(resource.getId() + "")) {
					select_index = index;
					select_resource = resource;
				}
				select_music.add(resource.getFileTitle());
			}
			select_music.select(select_index);
		}
		select_music.setLayoutData(new RowData(160, EditorSetting.SELECT_HEIGHT));

        Label label1 = new Label(composite, SWT.NONE);
        label1.setFont(StyleSetting.getInstance().getLabelFontMedium());
        label1.setText("タッチ位置");
        label1.setLayoutData(new RowData(400, EditorSetting.LABEL_HEIGHT));

        Label labelX = new Label(composite, SWT.NONE);
        labelX.setFont(StyleSetting.getInstance().getLabelFontMedium());
        labelX.setText("X:");
        labelX.setLayoutData(new RowData(20, EditorSetting.LABEL_HEIGHT));
        x = factory.createTextSingleLayouted(composite, EditorSetting.TEXT_WIDTH1);
        x.setFont(StyleSetting.getInstance().getTextFontMedium());
        x.setText(param_x);

        Label labelY = new Label(composite, SWT.NONE);
        labelY.setFont(StyleSetting.getInstance().getLabelFontMedium());
        labelY.setText("Y:");
        labelY.setLayoutData(new RowData(20, EditorSetting.LABEL_HEIGHT));
        y = factory.createTextSingleLayouted(composite, EditorSetting.TEXT_WIDTH1);
        y.setFont(StyleSetting.getInstance().getTextFontMedium());
        y.setText(param_y);

        Label labelR = new Label(composite, SWT.NONE);
        labelR.setFont(StyleSetting.getInstance().getLabelFontMedium());
        labelR.setText("半径");
        labelR.setLayoutData(new RowData(30, EditorSetting.LABEL_HEIGHT));
        range = factory.createTextSingleLayouted(composite, EditorSetting.TEXT_WIDTH1);
        range.setFont(StyleSetting.getInstance().getTextFontMedium());
        range.setText(param_range);

        Label label2 = new Label(composite, SWT.SHADOW_OUT);
        label2.setLayoutData(new RowData(400, EditorSetting.BLANK_HEIGHT));

        Label label3 = new Label(composite, SWT.NONE);
        label3.setFont(StyleSetting.getInstance().getLabelFontMedium());
        label3.setText("再生中の動作");
        label3.setLayoutData(new RowData(400, EditorSetting.LABEL_HEIGHT));

        // 再生が終わるまで次の発音を行わない
        action_1 = new Button(composite, SWT.RADIO);
        action_1.setFont(StyleSetting.getInstance().getLabelFontMedium());
        // Param5 "1" or "2" picks a radio button. Any other value leaves both unselected, and OK
        // then saves an empty param5.
        if ("1".equals(param_action)) {
        	action_1.setSelection(true);
        }
        action_1.setText("再生が終わるまで次の発音を行わない");
        action_1.setLayoutData(new RowData(400, EditorSetting.LABEL_HEIGHT));

        // 再生中に次の発音を行う
        action_2 = new Button(composite, SWT.RADIO);
        action_2.setFont(StyleSetting.getInstance().getLabelFontMedium());
        action_2.setText("再生中に次の発音を行う");
        if ("2".equals(param_action)) {
        	action_2.setSelection(true);
        }
        action_2.setLayoutData(new RowData(400, EditorSetting.LABEL_HEIGHT));

        Label label4 = new Label(composite, SWT.SHADOW_OUT);
        label4.setLayoutData(new RowData(400, EditorSetting.BLANK_HEIGHT));

        final Label volume_label = new Label(composite, SWT.NONE);
        volume_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
        volume_label.setText("ボリューム[" + param_volume + "]");
        volume_label.setLayoutData(new RowData(380, EditorSetting.LABEL_HEIGHT));

        volume_silder = new Slider(composite, SWT.HORIZONTAL);
        // With a maximum of 102 and a thumb of 2, SWT lets the selection reach only 100, so the
        // value runs from 0 to 100.
        volume_silder.setMaximum(102);
        volume_silder.setMinimum(0);
        volume_silder.setIncrement(1);
        volume_silder.setLayoutData(new RowData(380, EditorSetting.LABEL_HEIGHT));
        volume_silder.setThumb(2);
        volume_silder.setSelection(param_volume);
        // Applies volume changes to a preview that is already playing. MP3 gets the raw value,
        // while WAV gets it as a fraction, so 40 becomes 0.4.
        volume_silder.addSelectionListener(new SelectionAdapter(){
            @Override
            public void widgetSelected(SelectionEvent e) {
            	volume_label.setText("ボリューム[" + volume_silder.getSelection() + "]");
    	    	if(player_mp3!=null){
    	    		player_mp3.setVolume(Util.getVolumeForMp3(volume_silder.getSelection()));
    	    	}
    	    	if(player_wav!=null){
    	    		// Errors from the clip, such as a gain control that is not available, are
    	    		// ignored so the slider keeps working.
    	    		try {
    		            FloatControl control = (FloatControl) player_wav.getControl(FloatControl.Type.MASTER_GAIN);
    		            // 音量変更
    					control.setValue(Util.getVolumeForWav((double) volume_silder.getSelection() / 100));		// つまみの値をWAV音量に変換
    	    		} catch(Exception e1) {}
    	    	}
            }
        });

        Label label_play = new Label(composite, SWT.SHADOW_OUT);
        label_play.setLayoutData(new RowData(400, EditorSetting.BLANK_HEIGHT));

        resource_play_button = new Button(composite, SWT.PUSH);
        resource_play_button.setFont(StyleSetting.getInstance().getLabelFontMedium());
        resource_play_button.setText("再生");
        // The button data, not its label, is what the play handler reads to decide between
        // starting and stopping.
        resource_play_button.setData("PLAY");
        // With no music resources there is nothing to preview, so the button starts disabled.
        resource_play_button.setEnabled(music_list.size()>0);
        resource_play_button.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT));
        resource_play_button.addSelectionListener(getSelectionAdapterForPlayMedia());

        message_label = new Text(composite, SWT.BORDER);
        message_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
        message_label.setEditable(false);

        message_label.setForeground(composite.getDisplay().getSystemColor(SWT.COLOR_RED));		//文字色を赤に
        message_label.setLayoutData(new RowData(380, 30));

		// OKボタンを追加する
		Button ok = new Button(composite, SWT.PUSH);
		ok.setFont(StyleSetting.getInstance().getLabelFontMedium());
		ok.setText("OK");
		ok.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT));
		ok.addSelectionListener(new SelectionAdapter(){
            @Override
            public void widgetSelected(SelectionEvent e) {
            	ErrorLog.write("MessageCommandDialog...command_index==" + command_index);
            	// Nothing is saved and the dialog stays open unless every field passes validation.
            	// The error shows in message_label.
            	if(checkMessage()){
            		// 入力チェックOKのとき
            		ArrayList<Command> commands_list = page.getCommands();

    				// コマンドがないときは新コマンド追加
            		if(command==null) {
	            		command = new CommandTouchMusic();
	            		command.setPageId(page.getId());
	            		// Example: with command_index 2, the new command is inserted at 3,
	            		// directly after the selected one.
	            		if(command_index < 0){
		            		commands_list.add(command);
	            		}else{
		            		commands_list.add(command_index+1, command);
	            		}
            		}

	        		// Safe to index because checkMessage has already rejected a selection index of
	        		// -1.
	        		GameResource select_resource = music_list.get(select_music.getSelectionIndex());
	            	command.setParam1(select_resource.getId() + "||" + select_resource.getFileName());
	            	command.setParam2(x.getText());
	            	command.setParam3(y.getText());
	            	command.setParam4(range.getText());
	            	// Cleared first so that, with neither radio selected, param5 ends up empty.
	            	command.setParam5("");
	            	if(action_1.getSelection()) {
	            		command.setParam5("1");
	            	}
	            	if(action_2.getSelection()) {
	            		command.setParam5("2");
	            	}
	            	// Saved as text, for example "40", and read back with Integer.parseInt when
	            	// the dialog is reopened.
	            	command.setParam6(volume_silder.getSelection() + "");

	    			// 結果をセット
				    result = 1;
				    
		            // 音楽再生・停止
	            	try {player_mp3.stopUrl();} catch (Exception e1) {}
	            	try {player_wav.stop();} catch (Exception e1) {}
	            	media_file = null;
		            
				    // コマンド画面を閉じる
				    close();
	            }
            }
        });

		// キャンセルボタンを追加する
		Button cancel = new Button(composite, SWT.PUSH);
		cancel.setFont(StyleSetting.getInstance().getLabelFontMedium());
		cancel.setText("キャンセル");
		cancel.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT));
		cancel.addSelectionListener(new SelectionAdapter(){
            @Override
            public void widgetSelected(SelectionEvent e) {
            	// キャンセル
	            // 音楽再生・停止
            	try {player_mp3.stopUrl();} catch (Exception e1) {}
            	try {player_wav.stop();} catch (Exception e1) {}
            	media_file = null;
            	// 結果をセット
			    result = 0;
			    // コマンド画面を閉じる
			    close();
            }
        });

		return composite;
	}
	
	/**
	 * ダイアログの設定をする
	 * @param newShell シェル
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		
		// ウィンドウのサイズを設定する
		newShell.setSize(EditorSetting.DIALOG_WIDTH, 420);
		
		// ダイアログのタイトル表示を設定する
		newShell.setText("タッチして効果音を鳴らす");
		// Closing the window through its frame also stops any preview, which OK and Cancel already
		// do before calling close.
		newShell.addShellListener(new ShellAdapter(){
			public void shellClosed( ShellEvent event ) {
	            // 音楽再生・停止
            	try {player_mp3.stopUrl();} catch (Exception e) {}
            	try {player_wav.stop();} catch (Exception e) {}
            	media_file = null;
			}
		});
	}

	/**
	 * 画面入力チェックをする
	 * @return true=OK、false=NG
	 */
	private boolean checkMessage() {

		// すべての初期値をtrueとする
		boolean ret = true;

        // 音楽ファイル
		if(ret){
	    	// The index is -1 when nothing is selected, for example when there are no music
	    	// resources at all.
	    	if(select_music.getSelectionIndex()<0){
	    		message_label.setText("音楽ファイルを選択してください。");
	    		select_music.setFocus();
	    		ret = false;
	    	}
		}

		// タッチ範囲（X、Y、半径）
		if (ret) {
			// 未入力チェック
			if (x.getText() != null && !x.getText().equals("")) {
				// 数値チェック
				if (!x.getText().matches("^[\\d]*$")) {
					message_label.setText("表示位置Xに正数を入力してください");
					x.setFocus();
					ret = false;
				}
			}else{
				message_label.setText("表示位置Xを入力してください。");
				x.setFocus();
				ret = false;
			}
		}
		if (ret) {
			// 未入力チェック
			if (y.getText() != null && !y.getText().equals("")) {
				// 数値チェック
				if (!y.getText().matches("^[\\d]*$")) {
					message_label.setText("表示位置Yに正数を入力してください");
					y.setFocus();
					ret = false;
				}
			}else{
				message_label.setText("表示位置Yを入力してください。");
				y.setFocus();
				ret = false;
			}
		}
		if (ret) {
			// 未入力チェック
			if (range.getText() != null && !range.getText().equals("")) {
				// 数値チェック
				if (!range.getText().matches("^[\\d]*$")) {
					message_label.setText("半径に正数を入力してください");
					range.setFocus();
					ret = false;
				}
			}else{
				message_label.setText("半径を入力してください。");
				range.setFocus();
				ret = false;
			}
		}

		return ret;
	}

	/**
	 * 音楽再生チェックをする
	 * @return true=OK、false=NG
	 */
	private boolean checkPlay() {

		// すべての初期値をtrueとする
		boolean ret = true;

		return ret;
	}

	/**
	 * 効果音再生ボタン押下時の動作を設定する（アダプタの取得）
	 * @return アダプタ
	 */
	private SelectionAdapter getSelectionAdapterForPlayMedia() {

		return new SelectionAdapter(){
            @Override
            public void widgetSelected(SelectionEvent e) {

            	ErrorLog.write("getSelectionAdapterForPlayMedia...now_media=" + media_file);
            	// 音楽再生チェック処理
				if(!checkPlay()) return;

	    		// The file and the button data are read here on the UI thread and passed to the
	    		// worker threads as final values.
	    		GameResource select_resource = music_list.get(select_music.getSelectionIndex());
            	media_file = new File(project.getResourceFolder() + EditorSetting.FILE_SEPERATEOR + select_resource.getFileName());
    			final String action_name = resource_play_button.getData().toString();
    			final int volume_silder_value = volume_silder.getSelection();

    			if(media_file==null) return;

            	// 音楽再生・停止
    			if(select_resource.getFileName().endsWith(".mp3")){
			    	// The MP3 player is created once and reused on later presses.
			    	if(player_mp3==null) player_mp3 = PlayerFactory.createMPEG4Player();
	    			try {
	    				// "STOP" means a preview is running, so this press stops it and puts the
	    				// button back to play.
	    				if("STOP".equals(action_name)) {
	    					player_mp3.stopUrl();
	    					resource_play_button.setText("再生");
	    					resource_play_button.setData("PLAY");
    					}else if ("PLAY".equals(action_name)) {
    						player_mp3.open(media_file.getAbsolutePath());
    						player_mp3.setPlayerEndAction(1);
    						player_mp3.start();
    						player_mp3.setVolume(Util.getVolumeForMp3(volume_silder_value));		// つまみの値をMP3音量に変換
    						// 再生状態をチェックするスレッド
    						Thread music_thread = new Thread(){
    	    					@Override
    	    					public void run(){
    	    						ErrorLog.write("2|" + player_mp3.getState());
    	    						// 再生が終わるまで待つ
    	    						try {
    	    							while(player_mp3.getState()!=3 && player_mp3.getState()!=1){
    	    								Thread.sleep(100);
    	    							}
    	    						} catch (InterruptedException ie) {
    	    							return;
    	    						}
    	    						if(player_mp3.getState()==3 || player_mp3.getState()==1){
    	    							player_mp3.stopUrl();
        	    						// ボタンを再生に戻す
        	    						resource_play_button.getDisplay().asyncExec(new Runnable() {
        					                @Override
        					                public void run() {
            	    	    					resource_play_button.setText("再生");
            	    	    					resource_play_button.setData("PLAY");
        					                }
        					            });
    	    							// Clears this thread's interrupt flag before it ends.
    	    							Thread.interrupted();
    	    						}
    	    					}
    	    				};
    	    				music_thread.start();   // スレッドを開始
    	    				// ボタンを停止に変更する
 						   	resource_play_button.setText("停止");
 						   	resource_play_button.setData("STOP");
    					}
	    			}catch (Exception ex) {
	    				message_label.setText("音楽ファイルを再生できませんでした。");
	    			}
    			}

    			if(select_resource.getFileName().endsWith(".wav")){
    				// The counter is incremented on the UI thread before the worker starts, so
    				// each worker keeps its own press number to compare against.
    				final int play_generation = ++wav_play_generation;
    				final File play_file = media_file;
    				// WAV再生スレッド開始
    				Thread music_thread = new Thread(){
    					@Override
    					public void run(){
		    				// Workers take turns on the clip, and a waiting worker releases the
		    				// monitor inside wait so a later press can stop the clip.
		    				synchronized(wav_lock){
		    				try {
		    	               if(player_wav==null) player_wav = AudioSystem.getClip();
					           // Stops and closes the clip, then puts the button back to play.
					           if("STOP".equals(action_name)){
		    	                    // 終了指示がある場合には現在の音を停止して終了
					           		// 再生停止
		    	                    player_wav.stop();
		    	                    player_wav.close();
					    	    	// ボタンを再生に戻す
		    	    				resource_play_button.getDisplay().asyncExec(new Runnable() {
		    					        @Override
		    					        public void run() {
					           				resource_play_button.setText("再生");
					           				resource_play_button.setData("PLAY");
		    					        }
		    					    });
					    	    }else if("PLAY".equals(action_name)){
					    	    	// 再生の場合には再生を開始
								    AudioInputStream wav_data = AudioSystem.getAudioInputStream(play_file);
								    try {
								    	player_wav.open(wav_data);
								    } finally {
								    	wav_data.close();
								    }
		    			            FloatControl control = (FloatControl) player_wav.getControl(FloatControl.Type.MASTER_GAIN);
		    			            // 音量変更
		    			            float now_volume_percent = (float)(volume_silder_value/100.0);
		    						control.setValue(Util.getVolumeForWav(now_volume_percent));		// つまみの値をWAV音量に変換
		    						player_wav.start();
					    	    	// ボタンを停止に
		    	    				resource_play_button.getDisplay().asyncExec(new Runnable() {
	    					            @Override
	    					            public void run() {
					           				resource_play_button.setText("停止");
					           				resource_play_button.setData("STOP");
		    					        }
		    					    });
					           		// 再生終了待ち状態とする
					           		long time = player_wav.getMicrosecondLength()/1000;
					           		long end_time = System.currentTimeMillis() + time + 100;
					           		// The deadline and the generation are checked each time wait
					           		// returns. Math.max keeps the timeout at 1 ms or more, because
					           		// wait(0) would wait with no time limit.
					           		while(play_generation == wav_play_generation && System.currentTimeMillis() < end_time) {
					           			wav_lock.wait(Math.max(1, end_time - System.currentTimeMillis()));
					           		}
					           		// 別の再生・停止が指示された場合は何もしない
					           		if(play_generation != wav_play_generation) return;
		    	    				resource_play_button.getDisplay().asyncExec(new Runnable() {
		    					        @Override
		    					        public void run() {
				           	   				resource_play_button.setText("再生");
				           	   				resource_play_button.setData("PLAY");
		    					        }
		    					    });
				           			// The clip is closed after a normal end so the next play press
				           			// can open it again.
				           			player_wav.close();
					    	    }
		    				} catch (Exception ex) {
		    					System.out.println(ex.getMessage());
		    					// After an error the clip is closed so the next play press can
		    					// open it again.
		    					if(player_wav!=null) player_wav.close();
		    				}
		    				}
    					}
    				};
    				// 再生開始
    				music_thread.start();
    			}
            }
        };
	}
}
