package jp.cynoro.editor.editor;

import java.awt.BorderLayout;
import java.awt.Panel;
import java.io.File;
import java.util.ArrayList;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.ErrorLog;
import jp.cynoro.editor.model.Page;
import jp.cynoro.editor.model.Project;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.MessageBox;

import player.PlayerControl;
import player.PlayerFactory;

/**
 * Project editing frame. It previews resources (images, animations, MP3/MP4/WAV) and handles copy,
 * cut, paste and delete of page commands from the keyboard.
 */
public class OperateProjectFrame extends BaseFrame {

	//プロジェクト
	private Project project = null;

	//リソースファイル一覧
	private Composite resource_panel;
	
	//ページのコマンドリスト
	private List page_command_list;

	//コピー時に使用するコマンドのリスト
	private ArrayList<Command> copy_command_list = new ArrayList<Command>();
	
	
	//アニメで使用するインデックス
	private int animeIndex;
	

	//現在のイメージ
	private Image now_image = null;
	private String now_media_file = null;

    private Composite media_container = null;

    private Panel resource_display_mp4_panel;
    private Button resource_play_button;
    private Button resource_editor_button;

	private PlayerControl player_2;
	private Clip player_wav;
	private Group header_edit_group = null;

	private int now_play_type = 0;

	private ArrayList<Command> cut_command_list = new ArrayList<Command>();
	private int[] cut_command_counts_list = null;
	private Page cut_command_page = null;
	
	private Command copy_command = null;

	private boolean key_can_Pressed = true;

	private Page page;


    /**
     * Builds the play button handler for the current resource. The same button starts and stops
     * playback depending on its stored data.
     */
    private SelectionAdapter getSelectionAdapterForPlayMedia(final Composite displayContainer){
        SelectionAdapter sa = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                ErrorLog.write("getSelectionAdapterForPlayMedia...now_media=" + now_media_file);

                //MP4,MP3ファイルを再生する。
                if (now_media_file != null && (now_media_file.endsWith(".mp3") || now_media_file.endsWith(".mp4"))) {
                    if (player_2 == null) {
                        player_2 = PlayerFactory.createMPEG4Player();
                    }

                    // The renderer is added to the panel on every click of an MP3 or MP4 resource.
                    resource_display_mp4_panel.add(BorderLayout.CENTER,player_2.getRendererComponent());

                    final String action_name = (String) resource_play_button.getData();
                    try {
                        // The button's data holds "PLAY" or "STOP" and decides what the next click
                        // does.
                        if ("STOP".equals(action_name)) {
                            //再生終了
                            player_2.stopUrl();
                            resource_play_button.setText("再生");
                            resource_play_button.setData("PLAY");
                        } else if ("PLAY".equals(action_name)) {
                            //再生開始
                            ErrorLog.write("Here!!!!!!!!!!!");
                            player_2.open(now_media_file);
                            player_2.setPlayerEndAction(1);
                            player_2.start();

                            // Waits in a loop while getState() returns 2. When the state is then 3
                            // or 1, playback is stopped and the button reset.
                            new Thread() {
                                public void run() {
                                    while (player_2.getState() == 2) {
                                    }

                                    ErrorLog.write("2|" + player_2.getState());
                                    if (player_2.getState() == 3 ||
                                            player_2.getState() == 1) {

                                        player_2.stopUrl();
                                        // SWT widgets may only be touched on the UI thread, so
                                        // updates from worker threads go through asyncExec.
                                        resource_play_button.getDisplay().asyncExec(new Runnable() {
                                            public void run() {
                                                resource_play_button.setText("再生");
                                                resource_play_button.setData("PLAY");
                                            }
                                        });

                                        interrupted();
                                    }
                                }
                            }.start();


                            resource_play_button.setText("停止");
                            resource_play_button.setData("STOP");
                        }
                    } catch (Exception e1) {

                    }
                }

                //WAVファイルを再生する。
                if (now_media_file != null && now_media_file.endsWith(".wav")) {
                    // The button data is read here, on the UI thread, before the worker thread
                    // starts.
                    final String action_name = (String) resource_play_button.getData();
                    new Thread() {
                        public void run() {
                            try {
                                if (player_wav == null) {
                                    player_wav = AudioSystem.getClip();
                                }
                                if ("STOP".equals(action_name)) {
                                    //再生終了
                                    player_wav.stop();
                                    player_wav.close();
                                    resource_play_button.getDisplay().asyncExec(new Runnable() {
                                        public void run() {
                                            resource_play_button.setText("再生");
                                            resource_play_button.setData("PLAY");
                                        }
                                    });
                                } else if ("PLAY".equals(action_name)) {
                                    //再生開始
                                    AudioInputStream in = null;
                                    in = AudioSystem.getAudioInputStream(new File(now_media_file));
                                    player_wav.open(in);
                                    player_wav.start();

                                    resource_play_button.getDisplay().asyncExec(new Runnable() {
                                        public void run() {
                                            resource_play_button.setText("停止");
                                            resource_play_button.setData("STOP");
                                        }
                                    });

                                    System.out.println("getMicrosecondLength==" + player_wav.getMicrosecondLength());
                                    //再生時間はマイクロ秒なのでミリ秒に換算する
                                    Thread.sleep(player_wav.getMicrosecondLength() / 1000);
                                    resource_play_button.getDisplay().asyncExec(new Runnable() {
                                        public void run() {
                                            resource_play_button.setText("再生");
                                            resource_play_button.setData("PLAY");
                                        }
                                    });

                                    // The clip is closed after the sleep, so the same Clip can be
                                    // reopened on the next play.
                                    player_wav.close();
                                }
                            } catch (Exception e) {
                                System.out.println(e.getMessage());
                            }
                        }
                    }.start();
                }


                //JPG/JPEG/PNG/GIFファイルを表示する。
                if (now_media_file != null && now_media_file.split(",").length > 1) {
                    final String action_name = (String) resource_play_button.getData();
                    new Thread() {
                        public void run() {
                            try {
                                if ("STOP".equals(action_name)) {
                                    // Any negative value ends the frame loop, which runs in
                                    // another thread and checks animeIndex >= 0.
                                    animeIndex = -100;
                                    resource_play_button.getDisplay().asyncExec(new Runnable() {
                                        public void run() {
                                            resource_editor_button.setEnabled(true);
                                            resource_play_button.setText("再生");
                                            resource_play_button.setData("PLAY");
                                        }
                                    });
                                } else if ("PLAY".equals(action_name)) {
                                    animeIndex = 0;
                                    resource_play_button.getDisplay().asyncExec(new Runnable() {
                                        public void run() {
                                            resource_editor_button.setEnabled(false);
                                            resource_play_button.setText("停止");
                                            resource_play_button.setData("STOP");
                                        }
                                    });
                                }

                                boolean play_anim_falge = true;
                                //アニメ再生
                                while (animeIndex >= 0) {
                                    // Each frame is loaded from the project's resource folder,
                                    // using the frame name at animeIndex.
                                    now_image = new Image(resource_panel.getDisplay(), project.getResourceFolder() + EditorSetting.FILE_SEPERATEOR + now_media_file.split(",")[animeIndex]);
                                    media_container.getDisplay().asyncExec(new Runnable() {
                                        public void run() {
                                            media_container.redraw();
                                        }
                                    });
                                    if (play_anim_falge == false) {
                                        //一回再生の場合のループ抜け処理
                                        resource_play_button.getDisplay().asyncExec(new Runnable() {
                                            public void run() {
                                                resource_editor_button.setEnabled(true);
                                                resource_play_button.setText("再生");
                                                resource_play_button.setData("PLAY");
                                            }
                                        });
                                        break;
                                    }

                                    animeIndex++;

                                    // Type 2 wraps to the first frame and repeats. Type 1 wraps
                                    // once, shows frame 0 again, then leaves through
                                    // play_anim_falge. With 3 frames that is 0, 1, 2, 0.
                                    if (animeIndex >= now_media_file.split(",").length && now_play_type == 2) {
                                        //繰り返し再生
                                        animeIndex = 0;
                                    } else if (animeIndex >= now_media_file.split(",").length && now_play_type == 1) {
                                        //再生終了
                                        animeIndex = 0;

                                        play_anim_falge = false;
                                    }

                                    // Each frame is shown for about 300 ms.
                                    Thread.sleep(300);
                                }

                                Thread.sleep(50);
                            } catch (Exception e) {
                                MessageBox m = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK);
                                m.setMessage(e.getMessage());
                                int ret = m.open();
                                if (ret == SWT.OK) {
                                    return;
                                }
                            }
                        }
                    }.start();

                }

            }
        };
        return sa;
    }


	
	//コマンドのコピー・カット・貼り付け・削除のキー操作
	KeyListener keyPressListener = new KeyListener(){
		public void keyPressed(KeyEvent e) {
			if (key_can_Pressed){
				Page page = (Page)header_edit_group.getData("PAGE");
				// stateMask must equal CTRL exactly, so CTRL combined with another modifier
				// matches none of these branches.
				if (e.stateMask==SWT.CTRL&&e.keyCode=='c' && key_can_Pressed){
					//CTRL+Cキーコピー
					ErrorLog.write("CTRL C is pressed");
					// Copy resets the cut list, so the next paste takes the copy branch. The
					// selected indices are kept in the shared field.
					cut_command_counts_list = page_command_list.getSelectionIndices();
					copy_command_list.clear();
					cut_command_list.clear();
					if (page != null){
						ArrayList<Command> commands = page.getCommands();
						// Indices are read only when the page has at least as many commands as
						// there are selected rows.
						if (commands != null && commands.size()>=cut_command_counts_list.length){
							for (int i=0;i<cut_command_counts_list.length;++i){
								int j = cut_command_counts_list[i];
								copy_command = commands.get(j);
								// The clone is stored, not the entry from the page.
								copy_command = (Command)copy_command.clone();
								copy_command_list.add(copy_command);
							}
						}
					}
					// Each action runs once per physical press. keyReleased re-enables it, so
					// auto-repeat while the key is held does nothing.
					key_can_Pressed = false;
				}else if (e.stateMask==SWT.CTRL&&e.keyCode=='v' && key_can_Pressed){
					//CTRL+V貼り付け
					ErrorLog.write("CTRL V is pressed");
					if (page != null){

						//マウスクリックされた位置
						int command_index = page_command_list.getSelectionIndex();
						ArrayList<Command> new_commands = new ArrayList<Command>();

						//カットの場合
						if (cut_command_page != null && 
								cut_command_list != null && cut_command_list.size()>0){

							ErrorLog.write("貼り付け...From...Cut");

							//カットの場合、元のコマンドをクリアする。
							ArrayList<Command> tmp_commands = cut_command_page.getCommands();

							//カットされたコマンドを貼り付け対象に追加する
							for (int i=0;i<cut_command_list.size();++i){
								new_commands.add(cut_command_list.get(i));
							}

							//カットした場合のみ、以前のページのコマンドをクリアする。
							ErrorLog.write("貼り付け...From...Cut...Page=="+cut_command_page.getTitle());
							if (tmp_commands != null && tmp_commands.size()>0){
								for (int j=0;j<cut_command_counts_list.length;++j){
									// Each removal shifts later entries down by one, so removing
									// at the first selected index once per selected entry drops
									// that many consecutive entries. For example, selection 2,3,4
									// removes indices 2, 2 and 2.
									tmp_commands.remove(cut_command_counts_list[0]);
								}
								//以前クリックした位置は以後フロントにずらす。
								if (page.getHeaderId() == cut_command_page.getHeaderId() && page.getId() == cut_command_page.getId()){
									int cut_commands_start = cut_command_counts_list[0];
									int cut_commands_end = cut_command_counts_list[cut_command_counts_list.length-1];
									if (command_index >= cut_commands_start){
										if (command_index >= cut_commands_start && command_index <= cut_commands_end){
											// Moves the paste position to account for the removed
											// entries. With cut 2..4, a click at 3 becomes 1 and a
											// click at 6 becomes 6-3=3.
											command_index = cut_commands_start - 1;
										}else{
											command_index = command_index - cut_command_list.size();
										}
									}
								}
							}
							
							// Cut state is cleared here, so a cut can be pasted only once. A
							// second paste falls through to the copy branch, whose list was also
							// emptied.
							cut_command_page = null;
							cut_command_list.clear();

							copy_command_list.clear();
						}else{
							//コピーの場合
							if (copy_command_list != null && copy_command_list.size()>0 
									&& key_can_Pressed){

								ErrorLog.write("貼り付け...From...Copy");

								for (int i=0;i<copy_command_list.size();++i){
									new_commands.add(copy_command_list.get(i));
								}
							}
						}
						//コマンドを配置する。
						ArrayList<Command> commands = page.getCommands();

						int command_index_now = command_index;
						for (int i=0;i<new_commands.size();++i){

							Command new_command = new_commands.get(i);
							if (new_command != null && commands != null){

								new_command.setPageId(page.getId());

								// The position is advanced before each insert, so pasted commands
								// land one after another. From position 1, three commands go to 2,
								// 3 and 4.
								command_index_now++;
								if (command_index >= 0){
									if (commands.size()>0){
										// When the click is on the last entry or beyond, the
										// command is appended instead of inserted.
										if (command_index >=commands.size()-1){
											commands.add(new_command);
										}else{
											commands.add(command_index_now, new_command);
										}
									}else{
										commands.add(new_command);
									}
								}else{
									// With no selection (-1), every pasted command is appended.
									commands.add(new_command);
								}

								setHeaderInput(null,page,false,command_index_now);
							}
						}

						new_commands = null;
					}
					key_can_Pressed = false;

				}else if (e.stateMask==SWT.CTRL&&e.keyCode=='x' && key_can_Pressed){
					//CTRL+Xキーカット
					ErrorLog.write("CTRL X is pressed");
					cut_command_counts_list = page_command_list.getSelectionIndices();
					if (page != null && cut_command_counts_list.length>0){
						ArrayList<Command> commands = page.getCommands();
						cut_command_list.clear();
						cut_command_page = null;
						if (commands != null && commands.size()>=cut_command_counts_list.length){
							for (int i=0;i<cut_command_counts_list.length;++i){
								int j = cut_command_counts_list[i];
								cut_command_list.add(commands.get(j));
							}
							// The page is cloned when cut. The paste compares against it to adjust
							// the paste position.
							cut_command_page = (Page)page.clone();
						}
					}
					key_can_Pressed = false;
				}else if (e.stateMask==SWT.CTRL&&e.keyCode==SWT.DEL && key_can_Pressed){
					//CTRL+DELキー削除キー
					ErrorLog.write("CTRL Delete is pressed");
					cut_command_counts_list = page_command_list.getSelectionIndices();
					if (page != null && cut_command_counts_list.length>0){
						ArrayList<Command> commands = page.getCommands();
						if (commands != null && commands.size()>=cut_command_counts_list.length){
							for (int i=0;i<cut_command_counts_list.length;++i){
								// The same single-index removal as the cut paste: the first
								// selected index is removed once per selected entry, because later
								// entries shift down after each removal.
								commands.remove(cut_command_counts_list[0]);
								setHeaderInput(null,page,false,cut_command_counts_list[0]);
							}
						}
					}
					key_can_Pressed = false;
				}else{
					ErrorLog.write("Pressed:"+e.keyCode);
				}
			}
		}

		public void keyReleased(KeyEvent e) {
			// Re-arms the shortcut handling blocked by the last action.
			key_can_Pressed = true;
		}
		
	};	
}
