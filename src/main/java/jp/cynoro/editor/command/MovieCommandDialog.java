/*
 * Shows a dialog that picks a movie resource for a movie command on a page, lets the user preview
 * it, and writes the choice into the command on OK. createDialogArea filters the resource list
 * down to MOVIE entries and fills the combo in the same order, so a combo index is also a
 * movie_list index. It preselects the movie stored in the command, or else the one passed in as
 * resource_id. The play button switches between play and stop through its data string; it creates
 * the MPEG-4 player on first use and starts a background thread that watches the player state and
 * resets the button. OK, Cancel and closing the shell all call stopPlayer, and OK also inserts a
 * new command into the page's command list when none was given.
 */
package jp.cynoro.editor.command;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Panel;
import java.io.File;
import java.util.ArrayList;

import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.editor.editor.StyleSetting;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.CommandMovie;
import jp.cynoro.editor.model.ErrorLog;
import jp.cynoro.editor.model.GameResource;
import jp.cynoro.editor.model.GameSetting;
import jp.cynoro.editor.model.Header;
import jp.cynoro.editor.model.Page;
import jp.cynoro.editor.model.Project;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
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
import org.eclipse.swt.widgets.Text;

import player.PlayerControl;
import player.PlayerFactory;

/**
 * 動画表示用ダイアログ
 */
public class MovieCommandDialog extends AbstractCommandDialog {

	/**
	 * Full resource list from the caller; only entries whose type is MOVIE are copied into
	 * movie_list.
	 */
	private ArrayList<GameResource> resource_list; //リソースのリスト
	/**
	 * Fallback movie id used for preselection when the command carries no id of its own.
	 */
	private String resource_id = ""; //リソースID
	private Page page;
	private CommandMovie command; //動画コマンド
	/**
	 * Position of the existing command in the page's list; a new command goes right after it, or
	 * at the end when this is negative.
	 */
	private int command_index = 0;
	
	/* プロパティ */
	private File media_file = null;
	private CCombo select_movie;
	/**
	 * Holds the MOVIE resources in the combo's order, so a combo selection index is used directly
	 * as an index into this list.
	 */
	private ArrayList<GameResource> movie_list = new ArrayList<GameResource>();
	private Button resource_play_button; //リソース再生ボタン
	/** プレイヤー関連 */
	private PlayerControl player_2;
	private Composite media_container = null;
	private Container mp4_container = null;
	private Panel resource_display_mp4_panel;
	/** */
	private Text message_label;
	
	/**
	 * Set to 1 when OK succeeds and 0 on Cancel; stays 0 if the shell is closed any other way.
	 */
	public int result = 0;
	
	public MovieCommandDialog(Shell shell, Project project, ArrayList<Header> header_list,
			ArrayList<GameResource> resource_list, String resource_id, GameSetting setting,
			Page page, Command command, int command_index) {
		super(shell);
		
		this.project = project;
		this.resource_list = resource_list;
		this.resource_id = resource_id;
		this.page = page;
		// The cast requires a CommandMovie or null; null means a new command is created when OK is
		// pressed.
		this.command = (CommandMovie) command;
		this.command_index = command_index;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		
		Composite composite = (Composite)super.createDialogArea(parent);
		RowLayout rowLayout = new RowLayout();
		rowLayout.pack = true;
		rowLayout.marginTop = 5;
		rowLayout.marginLeft = 5;
		rowLayout.marginRight = 5;
		composite.setLayout(rowLayout);
		
		String movie_id = "";
		// The stored id is read from param2 only when param1, the file name, is set; otherwise
		// resource_id is used, and a null id becomes "" so the equals calls below cannot fail.
		// Example: param1 "" and resource_id "7" give movie_id "7".
		if(command != null && !command.getParam1().equals("")) {
			movie_id = command.getParam2();
		}
		if(movie_id == null || movie_id.equals("")) {
			movie_id = resource_id;
		}
		if(movie_id == null) {
			movie_id = "";
		}
	
		//
		Label label = new Label(composite, SWT.NULL);
		label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label.setText("動画ファイルの指定");
		label.setLayoutData(new RowData(120, EditorSetting.LABEL_HEIGHT));
		
		//動画ID
		select_movie = new CCombo(composite, SWT.BORDER | SWT.DROP_DOWN);
		select_movie.setFont(StyleSetting.getInstance().getTextFontMedium());
				
		for(int i=0; i<resource_list.size(); i++) {
			GameResource tmp_resource = resource_list.get(i);
			if(tmp_resource.getType().equals("MOVIE")) {
				movie_list.add(tmp_resource);
			}
		}
		
		// Ids are compared as strings; with no match index stays 0, so the first movie is
		// preselected. An empty list leaves the combo with no selection.
		if(movie_list != null && movie_list.size() > 0) {
			int index = 0;
			GameResource select_resource = null;
			
			for(int i=0; i<movie_list.size(); i++) {
				GameResource resource = movie_list.get(i);
				
				if(select_resource == null) {
					select_resource = resource;
				}
				
				if(movie_id.equals(resource.getId()+"")) {
					index = i; 
					select_resource = resource;
				}
				
				select_movie.add(resource.getFileTitle());
			}
			
			select_movie.select(index);
		}
		
		select_movie.setLayoutData(new RowData(340, EditorSetting.SELECT_HEIGHT));
		
		// SWT.EMBEDDED lets SWT_AWT host an AWT frame inside this composite; the player's renderer
		// is later added to the black panel in the frame's center.
		media_container = new Composite(composite, SWT.EMBEDDED | SWT.BORDER);
		media_container.setBackgroundMode(28);
		media_container.setLayoutData(new RowData(480, 430));
		
		/* 動画表示領域 */
		mp4_container = SWT_AWT.new_Frame(media_container);
	    mp4_container.setLayout(new BorderLayout());
	
		resource_display_mp4_panel = new Panel();
		resource_display_mp4_panel.setBackground(Color.black);
		mp4_container.add("Center", resource_display_mp4_panel);
		
		mp4_container.setVisible(true);
		
		/* 再生ボタン */
		resource_play_button = new Button(composite, SWT.PUSH);
		resource_play_button.setText("再生");
		resource_play_button.setData("PLAY");
		// With no movies there is nothing to play, and the play listener indexes movie_list by the
		// combo selection.
		resource_play_button.setEnabled(movie_list.size() > 0);
		resource_play_button.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT));
		resource_play_button.addSelectionListener(getSelectionAdapterForPlayMedia());
		
		//
		message_label = new Text(composite, SWT.BORDER);
		message_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		message_label.setEditable(false);
		message_label.setForeground(composite.getDisplay().getSystemColor(SWT.COLOR_RED));
		message_label.setLayoutData(new RowData(480, 30));
		
		Button ok = new Button(composite, SWT.PUSH);
		ok.setFont(StyleSetting.getInstance().getLabelFontMedium());
		ok.setText("OK");
		ok.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT));
		ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				
				ErrorLog.write("MessageCommandDialog...command_index=="+command_index);
				
				if(checkMessage()) {
					
					ArrayList<Command> commands_list = page.getCommands();
					
					if(command == null) {
						
						command = new CommandMovie();
						
						command.setPageId(page.getId());
						
						// Example: command_index 2 inserts the new command at 3, right after the
						// command at 2; -1 appends it.
						if(command_index < 0) {
							commands_list.add(command); //末尾に追加
						}
						else {
							commands_list.add(command_index+1, command); //指定位置の次に挿入
						}
					}
					
					// Param1 gets the file name and param2 the id as text; createDialogArea reads
					// param2 back to preselect the movie next time.
					GameResource select_resource = movie_list.get(select_movie.getSelectionIndex());
					command.setParam1(select_resource.getFileName());
					command.setParam2(select_resource.getId()+"");
					
					result = 1;
					// Stopping before close keeps the preview from playing on after the dialog is
					// gone.
					stopPlayer();
					close();
				}
			}});
		
		Button cancel = new Button(composite, SWT.PUSH);
		cancel.setFont(StyleSetting.getInstance().getLabelFontMedium());
		cancel.setText("キャンセル");
		cancel.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT));
		cancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				result = 0;
				stopPlayer();
				close();
			}});
		
		return composite;
	}
	
	protected void configureShell(Shell newShell) {
		
		super.configureShell(newShell);
		
		newShell.setSize(EditorSetting.DIALOG_WIDTH + 100, 670);
		newShell.setText("動画の表示");
		
		//ウィンドウを閉じると再生を停止する
		newShell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent arg0) {
				stopPlayer();
			}});
		
	}
	
	/**
	 * 再生中の動画を停止する
	 */
	private void stopPlayer() {
		// Any exception is swallowed, including the one thrown when player_2 has not been created
		// yet, so every close path can call this without checks.
		try {
			player_2.stopUrl();
			media_file = null;
		}
		catch (Exception e) { }
	}
	
	private boolean checkMessage() {
		boolean result = true;
		
		if(select_movie.getSelectionIndex() < 0) {
			message_label.setText("動画ファイルを選択してください。");
			select_movie.setFocus();
			result = false;
		}
		
		return result;
	}
	
	/**
	 * 
	 * 再生ボタンのリスナー
	 * 
	 * @return リスナー
	 */
	private SelectionAdapter getSelectionAdapterForPlayMedia() {
		return new SelectionAdapter() {
	        public void widgetSelected(SelectionEvent e) {
	        	
	        	GameResource select_resource = movie_list.get(select_movie.getSelectionIndex());
	        	// The media path is the project's resource folder, the separator and the selected
	        	// resource's file name.
	        	media_file = new File(project.getResourceFolder()+EditorSetting.FILE_SEPERATEOR+select_resource.getFileName());
	        	ErrorLog.write("getSelectionAdapterForPlayMedia...media_file="+media_file);
	        
	        	if(media_file != null) {
	        	
	        		if(player_2 == null) {
	        			player_2 = PlayerFactory.createMPEG4Player(); //プレイヤーのインスタンスを生成
	        		}
	        		
	        		// The renderer is added to the panel on every press, whichever action the
	        		// press performs.
	        		resource_display_mp4_panel.add("Center", player_2.getRendererComponent());
	
	        		// The button's data holds "PLAY" or "STOP" and decides what this press does;
	        		// text and data are always changed together.
	        		String action_name = resource_play_button.getData().toString();
	        		
	        		try {
	        			if("STOP".equals(action_name)) {
		        			player_2.stopUrl();
		        			
		        			//ボタンの表示を「再生」に戻す
		        			resource_play_button.setText("再生");
		        			resource_play_button.setData("PLAY");
	        			}
	        			else if("PLAY".equals(action_name)) {
	        				player_2.open(media_file.getAbsolutePath());
	        				
	        				//プレイヤー終了時の動作を設定
	        				player_2.setPlayerEndAction(1);
	        				//再生
	        				player_2.start();
	        				
		        			//再生の終了を監視
	        				new Thread() {
	        					// The watcher spins while the player's state is 2; once it leaves
	        					// that state with 3 or 1, it stops the player and resets the
	        					// button.
	        					public void run() {
	        						//再生が終わるまで待機
	        						while(player_2.getState() == 2) {
	        						}
	        						ErrorLog.write("2|"+player_2.getState());
	        						if(player_2.getState() == 3 || player_2.getState() == 1) {
	        							player_2.stopUrl();
	        							//ボタンの表示を「再生」に戻す
	        					        resource_play_button.getDisplay().asyncExec(new Runnable() {
	        					            public void run() {
	        					            	if(resource_play_button.isDisposed()) {
	        					            		return;
	        					            	}
	        					    			resource_play_button.setText("再生");
	        									resource_play_button.setData("PLAY");
	        					            }});
	        							
	        							Thread.interrupted();
	        						}
	        					}
	        				}.start();
	        				
		        			//ボタンの表示を「停止」に変更
		        			resource_play_button.setText("停止");
		        			resource_play_button.setData("STOP");
	        			}
	        		}
	        		catch (Exception ex) {
	        			// On any failure the message is shown and the button goes back to PLAY, so
	        			// the next press tries to open the file again.
	        			ErrorLog.write("getSelectionAdapterForPlayMedia..."+ex);
	        			message_label.setText("動画を再生できませんでした。");
	        			resource_play_button.setText("再生");
	        			resource_play_button.setData("PLAY");
	        		}
	        		
	        	}
	        }
		};	
	}
	
}
