/*
 * Builds the SWT selection listeners behind the editor's main screens and works out fade volumes
 * for music playback. Each getSelectionAdapterFor factory takes the parent of the given container
 * and returns a listener that, when fired, opens a file dialog or screen, loads or saves a project
 * through GameProjectHandler on a background thread while a BaseProgressBar is shown, updates
 * OperateHistory, then closes the current shell before opening the next frame. The save factory
 * instead runs its dialog and save when it is called and returns null. Opening a .gmd file unpacks
 * it, parses its setting and header XML into static fields that getgmdFile and getSetting later
 * return, and passes them to GameWindowController. The two volume methods each compute one fade
 * step per call from the player's position and current volume.
 */
package jp.cynoro.editor.editor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.sound.sampled.Clip;

import jp.pelmelia.util.ZipUtil;
import jp.cynoro.editor.handler.GameProjectHandler;
import jp.cynoro.editor.handler.ReadXML;
import jp.cynoro.editor.model.ErrorLog;
import jp.cynoro.editor.model.GameSetting;
import jp.cynoro.editor.model.Header;
import jp.cynoro.editor.model.OperateHistory;
import jp.cynoro.editor.model.Project;
import jp.cynoro.play.GameWindowController;
import jp.cynoro.play.PlayGameThread;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;

import player.PlayerControl;

/**
 * 画面のアクション処理専用クラス
 * 画面からの処理の全部はここを入口とする
 *
 */
public class ActionAdapter {

    /**
     * Path of the last opened .gmd file with the extension cut off, which is also the folder it
     * was unpacked into; null until a .gmd file has been opened.
     */
    private static String gmdfile;

    /**
     * Setting parsed from setting.xml of the last opened .gmd file, shared with the game side
     * through getSetting; it stays set even if the header read that follows fails.
     */
    private static GameSetting gameSetting = null;

    /**
     * 新規作成ボタンを押下した場合の処理
     *
     * @param displayContainer 今の画面コンテナ戻す用
     */
    public static SelectionAdapter getSelectionAdapterForNewProject(final Composite displayContainer) {
        // The parent is taken when the listener is built, so the new screen is drawn into the
        // container's parent, not into the container itself.
        final Composite parent = displayContainer.getParent();

        return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {

                // プロジェクト新規画面に戻って表示
                ProjectNewFrame project_new = new ProjectNewFrame(parent, new Project());

                // 画面を作成する
                project_new.createContents(parent);

                // The menu bar is removed from the shell while the new-project screen is shown.
                parent.getShell().setMenuBar(null);

                // update and layout are both called so the freshly created contents are painted
                // and sized at once.
                parent.update();
                parent.layout();
            }
        };
    }

    /**
     * 編集ボタンを押下した場合の処理
     *
     * @param displayContainer 今の画面コンテナ戻す用
     */
    public static SelectionAdapter getSelectionAdapterForReadProject(final Composite displayContainer) {
        final Composite parent = displayContainer.getParent();

        return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
            	
            	
            	FileDialog dialog = new FileDialog(parent.getShell(),SWT.OPEN);
            	
            	String[] exts = {"*.gbproject"};
            	  
            	// 履歴ファイルを読み込む
    			OperateHistory operate_history = OperateHistory.getInstance();
    			
    			// 前回保存した際のフォルダを表示する
    			dialog.setFilterPath(operate_history.getLastFolder());
    			
            	String[] filterNames = {"プロジェクトファイル(*" + EditorSetting.PROJECT_EXTENSION + ")"};
            	
            	dialog.setFilterExtensions(exts);
            	dialog.setFilterNames(filterNames);

            	// open returns null on cancel, in which case neither branch below runs and nothing
            	// happens.
            	String file_path = dialog.open();
            	
            	boolean is_read_error = false;
            	
            	File project_file = null;
            	
            	if(file_path != null)
            	{
            		project_file = new File(file_path);
                	if(project_file == null || 
                		!project_file.isFile())
                	{
                		is_read_error = true;
                	}
            	}
            	
            	if(is_read_error)
            	{
            		MessageBox box = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.OK);
        			box.setText("エラー");
        			box.setMessage("エラーが発生しました");
        			int ret = box.open();

        			switch ( ret ) {
    				default:
        			}

            	}
            	else if(file_path != null)
            	{
            		// プロジェクトデータを読み込む
                    Project project_new = Project.load(file_path);
                    ErrorLog.write("file_path == " + file_path);

                    // プロジェクトフォルダを指定する
                    File parentFolder = new File(project_file.getParent());
                    // The folder is set to the grandparent of the file, matching the layout the
                    // save method writes: for /work/game1/game1.gbproject the parent folder
                    // becomes /work.
                    project_new.setProjectParentFolder(parentFolder.getParent());
                    
                    // The project is saved right after loading so the new parent folder is stored
                    // in it.
                    project_new.save();

                    ErrorLog.write("ParentPath == " + project_new.getProjectParentFolder());
                    
                    // The loaded project is put at the top of the history before the history is
                    // saved further down.
                    operate_history.setProjectTop(project_new);

                    // プロジェクト処理を行うクラスを作成する
                    final GameProjectHandler handler = new GameProjectHandler();

                    // readAll runs off the UI thread while the progress bar shown below keeps the
                    // UI busy; the handler is shared by both.
                    Thread t = new Thread(){
                    	@Override
                    	public void run ()
                    	{
                    		handler.readAll(project_new);
                    	}
                    };

                    t.start();
                    
                    // ゲーム関係のデータを読み込む
                    BaseProgressBar progress_bar = new BaseProgressBar("ファイルを読み込んでいます。", handler);
                	
			        progress_bar.show();
			        
			        // エラーを確認する
			        if(handler.project == null) {
			        	MessageBox box = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.OK);
	        			box.setMessage("意外なエラーが発生しました");
	        			box.open();
	        			return;
			        }

			        // 履歴を更新する
			        operate_history.save();

			        // メインメニューを閉める
			        parent.getShell().close();

			        // プロジェクトに編集画面を開く
			        OperateProjectFrame operate_project = new OperateProjectFrame(handler);
			        operate_project.open();
            	}

            }
        };
    }
    
    /**
     * Builds the listener that opens a packed .gmd game file and starts playing it directly,
     * without opening the editor.
     */
    public static SelectionAdapter getSelectionAdapterForReadgmd(final Composite displayContainer) {
        final Composite parent = displayContainer.getParent();

        return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
            	
            	
            	FileDialog dialog = new FileDialog(parent.getShell(),SWT.OPEN);
            	
            	String[] exts = {"*.gmd"};
            	  
            	// 履歴ファイルを読み込む
    			OperateHistory operate_history = OperateHistory.getInstance();
    			
    			// 前回保存した際のフォルダを表示する
    			dialog.setFilterPath(operate_history.getLastFolder());
    			
            	String[] filterNames = {"プロジェクトファイル(*.gmd)"};
            	
            	dialog.setFilterExtensions(exts);
            	dialog.setFilterNames(filterNames);

            	// As above, a cancelled dialog gives null and the listener does nothing.
            	String file_path = dialog.open();
            	
            	boolean is_read_error = false;
            	
            	File project_file = null;
            	
            	if(file_path != null)
            	{
            		project_file = new File(file_path);
                	if(project_file == null || 
                		!project_file.isFile())
                	{
                		is_read_error = true;
                	}
            	}
            	
            	if(is_read_error)
            	{
            		MessageBox box = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.OK);
        			box.setText("エラー");
        			box.setMessage("エラーが発生しました");
        			int ret = box.open();

        			switch ( ret ) {
    				default:
        			}

            	}
            	else if(file_path != null)
            	{
                    //gmdファイルからgmdフォルダへ解凍
            		ArrayList<Header> header_list = null;
            		// Only the search is done in lower case, so the cut keeps the original case:
            		// "C:/games/Demo.GMD" gives "C:/games/Demo"; a path with no ".gmd" gives index
            		// -1 and substring throws.
            		String file_new_path = file_path.substring(0,file_path.toLowerCase().indexOf(".gmd"));
            		gmdfile = file_new_path;
            		// The archive is unpacked into a folder named like the file without its
            		// extension; setting.xml and header.xml are then expected inside it.
            		ZipUtil.Ectract(file_path, file_new_path + EditorSetting.FILE_SEPERATEOR);
					String file_seting = file_new_path + EditorSetting.FILE_SEPERATEOR + "setting.xml";
            		String file_header = file_new_path + EditorSetting.FILE_SEPERATEOR + "header.xml";
					File setting_file = new File(file_seting);
            		File header_file = new File(file_header);
            		// A failure opening or parsing either XML file shows the error box and
            		// returns, so the game is never started with partial data.
            		try{
            			InputStream inStream_setting = new BufferedInputStream(new FileInputStream(setting_file));
            			try{
            				gameSetting = ReadXML.readSetting(inStream_setting);
            			}finally{
            				// Each stream is closed in a finally block so the file is released
            				// even when parsing throws.
            				inStream_setting.close();
            			}
            			Thread.sleep(50);
            			InputStream inStream_header = new BufferedInputStream(new FileInputStream(header_file));
            			try{
            				header_list = ReadXML.readHeader(inStream_header);
            			}finally{
            				inStream_header.close();
            			}
            			Thread.sleep(50);
            		}catch(Exception ex){
            			System.out.println(ex.getMessage());
            			MessageBox box = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.OK);
            			box.setText("エラー");
            			box.setMessage("エラーが発生しました");
            			box.open();
            			return;
            		}
            		
            		PlayGameThread.setStart_style(1);
            		
                	// The controller takes the display of the current container, so it must be
                	// built before the shell below is closed.
                	GameWindowController play_game = new GameWindowController(displayContainer.getDisplay(), header_list, gameSetting);
                
                	// The start shell is closed before play is called.
                	parent.getShell().close();
                
                	play_game.play();
            	}

            }
        };
    }
    
    
    
    

    /**
     * 「保存」ボタンを押下した場合の処理
     *
     * @param displayContainer 今の画面コンテナ戻す用
     * @param handler リソースの保存処理を担当する
     * @param game_code ゲームのID
     */
    public static SelectionAdapter getSelectionAdapterForSaveProject(
    		final Composite displayContainer,
    		final GameProjectHandler handler,
    		final String game_code
    		) {
        // Unlike the other factories, everything here runs at call time: the dialog opens as soon
        // as this method is called, and null is returned in every case.
        final Composite parent = displayContainer.getParent();

    	FileDialog dialog = new FileDialog(parent.getShell(),SWT.SAVE);
    	
    	String[] exts = {"*.gbproject"};
    	  
    	// 履歴ファイルを読み込む
		OperateHistory operate_history = OperateHistory.getInstance();
		
		// 前回保存した際のフォルダを表示する
		dialog.setFilterPath(operate_history.getLastFolder());
		
    	String[] filterNames = {"プロジェクトファイル(*" + EditorSetting.PROJECT_EXTENSION + ")"};
    	// The game code is offered as the default file name.
    	dialog.setFileName(game_code);
    	dialog.setFilterExtensions(exts);
    	dialog.setFilterNames(filterNames);

    	// キャンセルされた場合は何も保存しない
    	if(dialog.open() == null) {
    		return null;
    	}
    	
    	// The folder and name are read separately from the dialog instead of the full path open
    	// returns, so the name can be reshaped into the project's own folder below.
    	String path = dialog.getFilterPath();
    	String name = dialog.getFileName();
    	
    	ErrorLog.write("project_path:" + path);
    	ErrorLog.write("project_name:" + name);
    	
    	boolean is_check_ok = true;
    	
    	// An empty or blank folder or name stops the save without any message.
    	if(path == null || 
    		name == null || 
    		path.trim().equals("") ||
    		name.trim().equals("")){
    		
    		is_check_ok = false;
    	}
    	
    	String full_path = "";
    	
    	// 同じプロジェクトファイルが存在するかどうかを確認する
    	if(is_check_ok) {
    		// The name is cut at the first PROJECT_EXTENSION, if it has one. For example,
    		// "game1.gbproject" and "game1" give "game1" and the full path
    		// <path>/game1/game1.gbproject, so each project gets its own folder.
    		if(name.indexOf(EditorSetting.PROJECT_EXTENSION) >= 0) {
    			name = name.substring(0,name.indexOf(EditorSetting.PROJECT_EXTENSION));
    		}
    		full_path = path + EditorSetting.FILE_SEPERATEOR +
    				name + EditorSetting.FILE_SEPERATEOR + 
    				name + EditorSetting.PROJECT_EXTENSION;
    		
    		// An existing project file at the target path blocks the save and shows a warning;
    		// nothing is written in that case.
    		File tmp = new File(full_path);
    		
    		if(tmp != null && tmp.isFile()) {
    			is_check_ok = false;
    			
        		MessageBox box = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.OK);
    			box.setText("警告");
    			box.setMessage("同じプロジェクトが存在しています。");
    			int ret = box.open();

    			switch ( ret ) {
				default:
    			}
    		}
    	}
    	
    	// 同じ名前のプロジェクトがない場合呼ぶ出される
    	if(is_check_ok) {
    		final String project_path = path;
    		final String project_name = name;
    		final String project_full_path = full_path;

    		// The save and the reload run in order on one background thread, so the reload reads
    		// the files the save has just written, at the full path built above.
    		Thread t = new Thread(){
		    	@Override
		    	public void run ()
		    	{
		    		// プロジェクトの保存
		    		handler.is_over = false;
		    		handler.saveAll(project_path,project_name,game_code);
		    		
		    		
		    		// プロジェクトの再読み込み
		    		handler.is_over = false;
		    		handler.readAll(project_full_path);
		    	}
		    };

		    t.start();
		    
		    // ゲーム関係のデータを保存する
		    BaseProgressBar progress_bar = new BaseProgressBar("保存しています。", handler);
			
	        progress_bar.show();

			// 履歴を更新する
			ArrayList<Project> recent_projects = operate_history.getRecentProject();
			// The project goes in at index 0, so the newest save heads the recent list;
			// handler.project is read after the progress bar returns.
			recent_projects.add(0, handler.project);

	        operate_history.save();
	        
	        // The progress bar is closed only after the history has been written.
	        progress_bar.close();
		 	
		    // メインメニューを閉める
			parent.getShell().close();

			// スタート画面を開く
			StartFrame main = new StartFrame();
			main.open();
    	}

    	return null;
    }

    /**
     * 「メインメニュー」ボタンを押下した場合の処理
     *
     * @param displayContainer 今の画面コンテナ
     */
    public static SelectionAdapter getSelectionAdapterForToMainMenu(Composite displayContainer) {
        final Composite parent = displayContainer.getParent();

        // The current shell is closed and a new start screen is opened in its place.
        return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
            	// メインメニューを閉める
    			parent.getShell().close();

    			//-----------------------------------------------------------------------------
    			// スタート画面を開く
    			//-----------------------------------------------------------------------------
    			StartFrame main = new StartFrame();
    			main.open();
            }
        };
    }

    /**
     * 終了を選択した場合の処理
     */
    public static SelectionAdapter getSelectionAdapterForClose() {

        return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
            	// Ends the whole JVM with status 0, without closing windows or saving anything
            	// first.
            	System.exit(0);
            }
        };
    }

    /**
     * フェードイン、フェードアウトに応じてMP3の音量を算出する。
     *
     * @param player 音楽プレイヤー
     * @param max_volume_percent 曲の最大音量（パーセント）
     * @param fade_in_seconds フェードインの時間（秒）
     * @param fade_out_seconds フェードアウトの時間（秒）
     * @param play_count 音楽再生回数
     * @param play_index 何回目の再生か
     * @return 1.0(最大)〜0.0(最小)
     */
    public static double getNowVolumeMp3(
    		PlayerControl player,
    		double max_volume_percent,
    		float fade_in_seconds,
    		float fade_out_seconds,
    		int play_count,
    		int play_index
    		) {

    	// 最大音量
        double max_volume = max_volume_percent / 100;

    	// フェードイン・フェードアウトとも指定無しの場合、最大値（→指定された音量）を返す
    	if(fade_in_seconds == 0f && fade_out_seconds == 0f)
    	{
    		return max_volume;
    	}

        // A zero duration clamps both times to 0 below, no branch matches, and the final return
        // gives max_volume; negative times also fall through to it.
        float fade_in_time = fade_in_seconds * 1000f;//ミリ秒に変換
        float fade_out_time = fade_out_seconds * 1000f;//ミリ秒に変換

        // 音量を更新する間隔（ミリ秒）
        int sleep_time = 50;

        // 曲の長さ（ミリ秒）
        long duration = player.getDuration();

        // Each fade is capped at the track length, so a 5 s fade on a 3000 ms track becomes 3000
        // ms.
        if(fade_out_time > duration)
        {
        	fade_out_time = duration ;
        }

        if(fade_in_time > duration)
        {
        	fade_in_time = duration;
        }

        float real_fade_in_time = fade_in_time ;
        float real_fade_out_time = fade_out_time ;


        long now_time = player.getTime();

		// フェードインのみの場合
		if(real_fade_in_time > 0 && real_fade_out_time == 0)
		{
			double result = 0;

			if(play_index > 1 || player.getVolume() > max_volume) {
				result = max_volume;
			}

			// 音量のオフセット
			double volumn_offset_fade_in = max_volume/(real_fade_in_time/sleep_time);

			// フェードイン音量
			result = player.getVolume() + volumn_offset_fade_in;

			// The ramp stops at max_volume, so later calls keep returning the maximum.
			if(result > max_volume) {
				result = max_volume;
			}

			ErrorLog.write("result=" + result);

			return result;
		}
		// フェードアウトのみの場合
		else if(real_fade_out_time > 0 && real_fade_in_time == 0)
		{
			double result = 0;

			// 最後の一回だけフェードアウト処理を実行する
			if(play_index >= play_count &&
				!((duration - now_time) > real_fade_out_time))
			{
				// 音量のオフセット
				double volumn_offset_fade_out = max_volume/(real_fade_out_time/sleep_time);

				// フェードアウト音量
				result = player.getVolume() - volumn_offset_fade_out;

				// The fade-out never goes below silence.
				if(result < 0){
					result = 0 ;
				}
			}
			else
			{
				// 最大音量
				result = max_volume;
			}

			ErrorLog.write("result=" + result);

			return result;

		}
		else if(real_fade_out_time > 0 && real_fade_in_time > 0)
		{
			double result = max_volume;

			// フェードイン
			double volumn_offset_fade_in;
			// フェードアウト
			double volumn_offset_fade_out;

			// 音楽1曲のみ再生の場合のみ
			if(play_count == 1)
			{
				// フェードイン・フェードアウトの時間の和は曲の長さを超えてはいけない
				if(fade_in_time + fade_out_time > duration)
				{
					real_fade_in_time = duration * (fade_in_time / (fade_in_time + fade_out_time));
					real_fade_out_time = duration * (fade_out_time / (fade_in_time + fade_out_time));

				}

				// 音量のオフセット
				volumn_offset_fade_in = max_volume/(real_fade_in_time/sleep_time);
				volumn_offset_fade_out = max_volume/(real_fade_out_time/sleep_time);

				// Up to the end of the fade-in the volume rises one step per call; after it, the
				// volume holds at max until the remaining time reaches the fade-out window, then
				// falls one step per call.
				if(now_time <= real_fade_in_time)
				{
					result = player.getVolume() + volumn_offset_fade_in;

					if(result > max_volume) {
						result = max_volume;
					}
				}
				else
				{
					// 最大音量
					if((duration - now_time) > real_fade_out_time)
					{
						result = max_volume ;
					}
					else
					{
						result = player.getVolume() - volumn_offset_fade_out;
					}

					if(result < 0){
						result = 0 ;
					}

				}
			}
			else
			{
				// 1曲目のフェードイン処理を実行する
				if(play_index == 1)
				{
					// 音量のオフセット
					volumn_offset_fade_in = max_volume/(real_fade_in_time/sleep_time);

					// フェードイン音量
					result = player.getVolume() + volumn_offset_fade_in;
					if(player.getVolume() > max_volume)
					{
						result = max_volume;
					}
				}


				// The last play starts from max and falls one step per call once less than the
				// fade-out time remains; plays in between keep the max set at the start of the
				// branch.
				if(play_index == play_count)
				{
					// 最大音量
					result = max_volume ;

					// 音量のオフセット
					volumn_offset_fade_out = max_volume/(real_fade_out_time/sleep_time);

					if((duration - now_time) < real_fade_out_time)
					{
						// フェードアウト音量
						result = player.getVolume() - volumn_offset_fade_out;
					}

					if(result < 0){
						result = 0 ;
					}
				}
			}

			ErrorLog.write("result=" + result);

			return result;

		}

    	// Reached when neither fade time is positive after clamping, for example negative inputs
    	// or a zero-length track.
    	return max_volume;
    }

    /**
     * フェードイン、フェードアウトに応じてWAVの音量を算出する。
     *
     * @param player 音楽プレイヤー
     * @param max_volume_percent 曲の最大音量（パーセント）
     * @param fade_in_seconds フェードインの時間（秒）
     * @param fade_out_seconds フェードアウトの時間（秒）
     * @param play_count 音楽再生回数
     * @param play_index 何回目の再生か
     * @param now_volume_percent 現在の音量（パーセント）
     * @return 音量（パーセント）
     */
    public static float getNowVolumePercentWav(
    		Clip player,
    		float max_volume_percent,
    		float fade_in_seconds,
    		float fade_out_seconds,
    		int play_count,
    		int play_index,
    		float now_volume_percent
    		) {

    	// フェードイン・フェードアウトとも指定無しの場合、最大値（→指定された音量）を返す
    	if(fade_in_seconds == 0f && fade_out_seconds == 0f)
    	{
    		ErrorLog.write("両方ともなしの場合");
    		return max_volume_percent;
    	}

        float fade_in_time = fade_in_seconds * 1000f;//ミリ秒に変換
        float fade_out_time = fade_out_seconds * 1000f;//ミリ秒に変換

        // 音量を更新する間隔（ミリ秒）
        int sleep_time = 50;

        // ミリ秒に変換
        long duration = (int)(player.getMicrosecondLength()/1000L);

        if(fade_in_time > duration)
        {
        	fade_in_time = duration ;
        }

        if(fade_out_time > duration)
        {
        	fade_out_time = duration;
        }

        float real_fade_in_time = fade_in_time ;
        float real_fade_out_time = fade_out_time ;


        // The position is taken the same way, in milliseconds, so it can be compared with duration
        // and the fade times.
        long now_time = (int)(player.getMicrosecondPosition()/1000L);

		// フェードインのみの場合
		if(real_fade_in_time > 0 && real_fade_out_time == 0)
		{
			ErrorLog.write("フェードインしかないの場合");
			float result = 0;

			if(play_index > 1 || now_volume_percent > max_volume_percent) {
				result = max_volume_percent;
			}

			// 音量のオフセット
			float volumn_offset_fade_in = max_volume_percent/(real_fade_in_time/sleep_time);

			// フェードイン音量
			result = now_volume_percent + volumn_offset_fade_in;

			if(result > max_volume_percent) {
				result = max_volume_percent;
			}

			return result;
		}
		// フェードアウトのみの場合
		else if(real_fade_out_time > 0 && real_fade_in_time == 0)
		{
			ErrorLog.write("フェードアウトしかないの場合");
			float result = 0;

			// 最後の一回だけフェードアウト処理を実行する
			if(play_index >= play_count &&
				!((duration - now_time) > real_fade_out_time))
			{
				// 音量のオフセット
				float volumn_offset_fade_out = max_volume_percent/(real_fade_out_time/sleep_time);

				// フェードアウト音量
				result = now_volume_percent - volumn_offset_fade_out;

				if(result < 0){
					result = 0 ;
				}
			}
			else
			{
				// 最大音量
				result = max_volume_percent;
			}


			return result;

		}
		else if(real_fade_out_time > 0 && real_fade_in_time > 0)
		{
			ErrorLog.write("両方ある場合");
			float result = max_volume_percent;

			// フェードイン
			float volumn_offset_fade_in;
			// フェードアウト
			float volumn_offset_fade_out;

			// 音楽1曲のみ再生の場合のみ
			if(play_count == 1)
			{
				// フェードイン・フェードアウトの時間の和は曲の長さを超えてはいけない
				if(fade_in_time + fade_out_time > duration)
				{
					real_fade_in_time = (float)duration * (fade_in_time / (fade_in_time + fade_out_time));
					real_fade_out_time = (float)duration * (fade_out_time / (fade_in_time + fade_out_time));
				}

				// 音量のオフセット
				volumn_offset_fade_in = max_volume_percent/(real_fade_in_time/sleep_time);
				volumn_offset_fade_out = max_volume_percent/(real_fade_out_time/sleep_time);

				// The fade-in ramp runs while the position is within the fade-in time; afterwards
				// the percent holds at max until the fade-out window, then falls one step per call
				// and is clamped at 0.
				if(now_time <= real_fade_in_time)
				{
					result = now_volume_percent + volumn_offset_fade_in;

					if(result > max_volume_percent) {
						result = max_volume_percent;
					}
				}
				else
				{
					// 最大音量
					if((duration - now_time) > real_fade_out_time)
					{
						result = max_volume_percent ;
					}
					else
					{
						result = now_volume_percent - volumn_offset_fade_out;
					}

					if(result < 0){
						result = 0 ;
					}

				}
			}
			else
			{
				// 1曲目のフェードイン処理を実行する
				if(play_index == 1)
				{
					// 音量のオフセット
					volumn_offset_fade_in = max_volume_percent/(real_fade_in_time/sleep_time);

					// フェードイン音量
					result = now_volume_percent + volumn_offset_fade_in;
					if(now_volume_percent > max_volume_percent)
					{
						result = max_volume_percent;
					}
				}


				// The last play fades out only when strictly less than the fade time remains;
				// middle plays keep the max set at the start of the branch.
				if(play_index == play_count)
				{
					// 最大音量
					result = max_volume_percent ;

					// 音量のオフセット
					volumn_offset_fade_out = max_volume_percent/(real_fade_out_time/sleep_time);

					if((duration - now_time) < real_fade_out_time)
					{
						// フェードアウト音量
						result = now_volume_percent - volumn_offset_fade_out;
					}

					if(result < 0){
						result = 0 ;
					}
				}
			}

			return result;

		}

    	return max_volume_percent;
    }
    
    /**
     * Returns null until a .gmd file has been opened through the listener above.
     */
    public static String getgmdFile(){
    	return gmdfile;
    }
    
    /**
     * Returns the setting from the last opened .gmd file, or null if none was read.
     */
    public static GameSetting getSetting(){
    	
    	return gameSetting;
    }

}
