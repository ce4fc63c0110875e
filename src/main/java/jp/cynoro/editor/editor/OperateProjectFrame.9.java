package jp.cynoro.editor.editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import jp.cynoro.editor.handler.GameProjectHandler;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.CommandImageButton;
import jp.cynoro.editor.model.CommandPageMove;
import jp.cynoro.editor.model.CommandSelectMove;
import jp.cynoro.editor.model.GameSetting;
import jp.cynoro.editor.model.Header;
import jp.cynoro.editor.model.Page;
import jp.cynoro.play.model.PlayCommandImageButton;
import jp.cynoro.play.model.PlayCommandPageMove;
import jp.cynoro.play.model.PlayCommandSelectMove;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * メイン画面クラス
 * 
 */
public class OperateProjectFrame extends BaseFrame{
  
  /**
   * GameSettingオブジェクトを示します。
   */
  private GameSetting setting = null;

  /**
   * Every scenario in the project; the delete handlers scan all of them for commands that still
   * point at the target.
   */
  private ArrayList<Header> header_list = null;

  /**
   * シナリオ管理パネルです。
   */
  private Composite header_manager_panel;
 
  /**
   * Holds the current selection as widget data under the keys "HEADER" and "PAGE".
   */
  private Group header_edit_group = null;
  
  private GameProjectHandler gpHandler = null;
  private Header header;
  private Page page;
  
  private Shell shell1;
  /**
   * Result code written by the delete worker threads and read on the UI thread afterwards: 1 to 3
   * mean the scenario is still referenced, 4 that it was removed, 5 to 7 that the page is still
   * referenced, and 8 that it was removed.
   */
  private int box_type = 0;
  /**
   * Scenario and page holding the command that blocked a deletion; the warning messages read them
   * once the worker has finished.
   */
  private Header tmp_header;
  private Page tmp_page;
  private ArrayList<Page> page_list;
  
  /**
   * Deletes the selected scenario, but only when no command in any other scenario still moves to
   * it.
   */
  private SelectionAdapter getSelectionAdapterForDeleteHeader(){
    return new SelectionAdapter(){      
      public void widgetSelected(SelectionEvent e){
        shell1 = header_manager_panel.getShell();
        // The current selection is read from the edit group's data under the "HEADER" key on every
        // click.
        header = (Header)header_edit_group.getData("HEADER");
        
        if(header != null){
          
          // A scenario of type "S" is the start scenario and is refused before any confirmation.
          if("S".equals(header.getType())){
          MessageBox box = new MessageBox(shell1, SWT.ICON_WARNING | SWT.OK);
          box.setMessage("スタートシナリオは削除できません。");
          int ret = box.open();
          if(ret == SWT.OK){
            return;
          }
          }

          MessageBox box = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
          box.setMessage("「" + header.getText() + "」を削除しますか？"); 
          int ret = box.open();
          if(ret == SWT.OK){
            Thread thread = new Thread(new Runnable(){                  
              public void run() {
                // Cleared before the scan; every exit path of the worker sets it back to true
                // before returning.
                gpHandler.is_over = false;
                
                for(int i = 0; i < header_list.size(); i++){
                  // Commands inside the scenario being deleted are not checked, so links within it
                  // never block its removal.
                  if(header_list.get(i).equals(header) == false){
                    
                    tmp_header = header_list.get(i);
                    
                    ArrayList<Page> page_list = header_list.get(i).getPages();
                    for(int j = 0; j < page_list.size(); j++){
                      
                      tmp_page = page_list.get(j);
                      
                      ArrayList<Command> command_list = page_list.get(j).getCommands();
                      for(int k = 0; k < command_list.size(); k++){   
                        if(command_list.get(k) != null){
                          
                          if(command_list.get(k).getType().equalsIgnoreCase("PAGE_MOVE")){
                            CommandPageMove command_page_move = (CommandPageMove)command_list.get(k);
                            PlayCommandPageMove c = command_page_move.parse();
                            // A button or page-move command whose target is this scenario blocks
                            // the deletion; the first match ends the scan.
                            if(c.header_id == header.getId()){
                              gpHandler.is_over = true;
                              box_type = 1;
                              return;
                            }
                          }
                          else if(command_list.get(k).getType().equalsIgnoreCase("IMAGE_BUTTON")){
                            CommandImageButton command_image_button = (CommandImageButton)command_list.get(k);
                            PlayCommandImageButton c = command_image_button.parse(null);
                            if(c.header_id == header.getId()){
                              gpHandler.is_over = true;
                              box_type = 2;
                              return;
                           }
                          }
                          else if(command_list.get(k).getType().equalsIgnoreCase("SELECT_MOVE")){  
                            CommandSelectMove command_select_move = (CommandSelectMove)command_list.get(k);
                            PlayCommandSelectMove c = command_select_move.parse(displayContainer.getDisplay(), setting, 14);
                            // Each entry is keyed by a target scenario id as a string; any entry
                            // naming this scenario blocks the deletion, whatever page it points
                            // to.
                            for(Map<String, String> header_page : c.header_page_ids){
                              if(header_page.containsKey(String.valueOf(header.getId()))){
                                gpHandler.is_over = true;
                                box_type = 3;
                                return;
                              }
                            }
                          }
                        }
                      }  
                    }
                  }
                }
                
                // Reached only when no other scenario refers to this one; the selection field is
                // cleared afterwards.
                header_list.remove(header);
                gpHandler.is_over = true;
                box_type = 4;
                header = null;
              }
            });
            
            thread.start();
            BaseProgressBar progress_bar = new BaseProgressBar("削除しています。。。", gpHandler);
            progress_bar.show();
            
            // tmp_header and tmp_page name the page that holds the blocking command.
            if(box_type == 1){
              MessageBox box1 = new MessageBox(shell1, SWT.ICON_WARNING | SWT.OK);
              box1.setMessage("シナリオ(" + tmp_header.getText()+ ")のページ(" + tmp_page.getTitle() + ")には、\n" + "該当シナリオに移るのコマンドがありますので、削除できません。");
              int ret1 = box1.open();
              if(ret1 == SWT.OK){
                return;
              }
            }
            
            if(box_type == 2){
              MessageBox box1 = new MessageBox(shell1, SWT.ICON_WARNING | SWT.OK);
              box1.setMessage("シナリオ(" + tmp_header.getText()+ ")のページ(" + tmp_page.getTitle() + ")には、\n" + "該当シナリオに移るのポタンコマンドがありますので、削除できません。");
              int ret1 = box1.open();
              if(ret1 == SWT.OK){
                return;
              }
            }
            
            if(box_type == 3){
              MessageBox box1 = new MessageBox(shell1, SWT.ICON_WARNING | SWT.OK);
              box1.setMessage("シナリオ(" + tmp_header.getText()+ ")のページ(" + tmp_page.getTitle() + ")には、\n" + "該当シナリオに移るの選択肢コマンドがありますので、削除できません。");
              int ret1 = box1.open();
              if(ret1 == SWT.OK){
                return;
              }
            }         
            
            // The tree is rebuilt only after a successful removal, never when a reference blocked
            // it.
            if(box_type == 4){    
              setHeaderTree(null, null, "DELETE");  
              MessageBox box1 = new MessageBox(shell1, SWT.ICON_INFORMATION | SWT.OK);
              box1.setMessage("削除しました。");
              box1.open();              
            }
          }
        }
      }
    };
  }
  
  /**
   * Deletes the selected page, but only when no command on any other page moves to it and the
   * scenario keeps at least one page.
   */
  private SelectionAdapter getSelectionAdapterForDeletePage(){
    return new SelectionAdapter(){      
      public void widgetSelected(SelectionEvent e){
        shell1 = header_manager_panel.getShell();
     
        header = (Header)header_edit_group.getData("HEADER");
        // Both a scenario and a page must be selected under "HEADER" and "PAGE"; otherwise the
        // click does nothing.
        page = (Page)header_edit_group.getData("PAGE");

        if(header != null && page != null){
          
          MessageBox box = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
          box.setMessage("「" + page.getTitle() + "」を削除しますか？");        
          int ret = box.open();
          if(ret == SWT.OK){
            page_list = header.getPages();
            // At least one page must remain, so a scenario with fewer than two pages keeps its
            // last page. A null list skips this check.
            if(page_list != null && page_list.size() < 2){
              MessageBox box1 = new MessageBox(shell1, SWT.ICON_WARNING | SWT.OK);
              box1.setMessage("ページは最低１つ必要なため、削除できません。");
              int ret1 = box1.open();
              if(ret1 == SWT.OK){
                return;
              }
            }
            
            // Deletion runs only when the page is actually in the selected scenario's list.
            if(page_list != null && page_list.indexOf(page) >= 0){            
              Thread thread = new Thread(new Runnable(){                  
                public void run() {
                  gpHandler.is_over = false;
                
                  for(int i = 0; i < header_list.size(); i++){
                    tmp_header = header_list.get(i);
                    
                    ArrayList<Page> page_list = header_list.get(i).getPages();
                    for(int j = 0; j < page_list.size(); j++){
                      // Only the page being deleted is skipped; other pages of the same scenario
                      // are still checked.
                      if(page_list.get(j).equals(page) == false){
                        
                        tmp_page = page_list.get(j);
                        
                        ArrayList<Command> command_list = page_list.get(j).getCommands();
                        for(int k = 0; k < command_list.size(); k++){   
                          if(command_list.get(k) != null){
                          
                            if(command_list.get(k).getType().equalsIgnoreCase("PAGE_MOVE")){
                              CommandPageMove command_page_move = (CommandPageMove)command_list.get(k);
                              PlayCommandPageMove c = command_page_move.parse();
                              if(c.header_id == page.getHeaderId() && c.page_id == page.getId()){
                                gpHandler.is_over = true;
                                box_type = 5;
                                return;
                              }
                            }
                            else if(command_list.get(k).getType().equalsIgnoreCase("IMAGE_BUTTON")){
                              CommandImageButton command_image_button = (CommandImageButton)command_list.get(k);
                              PlayCommandImageButton c = command_image_button.parse(null);
                              if(c.header_id == page.getHeaderId() && c.page_id == page.getId()){
                                gpHandler.is_over = true;
                                box_type = 6;
                                return;
                              }
                            }
                            else if(command_list.get(k).getType().equalsIgnoreCase("SELECT_MOVE")){  
                              CommandSelectMove command_select_move = (CommandSelectMove)command_list.get(k);
                              PlayCommandSelectMove c = command_select_move.parse(displayContainer.getDisplay(), setting, 14);
                                
                              // The reference must equal a single-entry map of header id to page
                              // id, both as strings; an entry with extra keys or other values does
                              // not block deletion.
                              Map<String, String> map = new HashMap<String, String>();
                              map.put(String.valueOf(page.getHeaderId()), String.valueOf(page.getId()));
                              if(c.header_page_ids.contains(map)){
                                gpHandler.is_over = true;
                                box_type = 7;
                                return;
                              }
                            }
                          }
                        }
                      }
                    }
                  }
              
                  // This is the field page_list set from header.getPages(), not the loop variable
                  // declared inside the scan, so the page is removed from the selected scenario's
                  // own list.
                  page_list.remove(page);
                  page = null;
                  gpHandler.is_over = true;
                  box_type = 8;
                }
              });
            
              thread.start();
              BaseProgressBar progress_bar = new BaseProgressBar("削除しています。。。", gpHandler);
              progress_bar.show();
            
              if(box_type == 5){
                MessageBox box1 = new MessageBox(shell1, SWT.ICON_WARNING | SWT.OK);
                box1.setMessage("シナリオ(" + tmp_header.getText()+ ")のページ(" + tmp_page.getTitle() + ")には、\n" + "該当ページに移るのコマンドがありますので、削除できません。");
                int ret1 = box1.open();
                if(ret1 == SWT.OK){
                  return;
                }
              }
            
              if(box_type == 6){
                MessageBox box1 = new MessageBox(shell1, SWT.ICON_WARNING | SWT.OK);
                box1.setMessage("シナリオ(" + tmp_header.getText()+ ")のページ(" + tmp_page.getTitle() + ")には、\n" + "該当ページに移るのポタンコマンドがありますので、削除できません。");
                int ret1 = box1.open();
                if(ret1 == SWT.OK){
                  return;
                }
              }
            
              if(box_type == 7){
                MessageBox box1 = new MessageBox(shell1, SWT.ICON_WARNING | SWT.OK);
                box1.setMessage("シナリオ(" + tmp_header.getText()+ ")のページ(" + tmp_page.getTitle() + ")には、\n" + "該当ページに移るの選択肢コマンドがありますので、削除できません。");
                int ret1 = box1.open();
                if(ret1 == SWT.OK){
                  return;
                }
              }
            
              if(box_type == 8){    
                setHeaderTree(null, null, "DELETE");  
                MessageBox box1 = new MessageBox(shell1, SWT.ICON_INFORMATION | SWT.OK);
                box1.setMessage("削除しました。");
                box1.open();              
              }             
            }    
          }
        }
      }
    };
  }
  

}
