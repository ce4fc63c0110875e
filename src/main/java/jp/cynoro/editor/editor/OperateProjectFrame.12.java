package jp.cynoro.editor.editor;
import java.util.ArrayList;
import jp.pelmelia.util.Util;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.ErrorLog;
import jp.cynoro.editor.model.Page;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public class OperateProjectFrame extends BaseFrame
{
	private Page page;													//編集しているページ		
	private List page_command_list;										//コマンドリスト	
	private ArrayList<Command> copy_command_list = new ArrayList<>();	//コマンドコピー
	
	//ヘッダ編集部
	private Group header_edit_group = null;
	
	//コマンド設定
	private MenuItem commands_item_up = null;
	private MenuItem commands_item_down = null;
	
	//コマンド操作	
	private ArrayList<Command> cut_command_list = new ArrayList<Command>(); //切り取りコマンドリスト
	/**
	 * Shared by cut, copy, delete and both moves; paste-from-cut removes whatever indices this
	 * holds last.
	 */
	private int[] cut_command_counts_list = null;
	private Page cut_command_page = null;
	private Command copy_command = null;
	
	
	private void setCommandListPopMenu(Shell shell) 
	{
		Menu menu = new Menu(shell, SWT.POP_UP);		
		MenuItem commandsItemCut = new MenuItem(menu, SWT.PUSH);
		commandsItemCut.setText("切り取り\tCtrl+X");
		commandsItemCut.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				cut_command_list.clear();
				cut_command_counts_list = null;
				
				//選択位置の文章に対して切り取り
				Page page = (Page)header_edit_group.getData("PAGE");
				cut_command_counts_list = page_command_list.getSelectionIndices();
				
				//有効性調査
				if(page == null || cut_command_counts_list.length <= 0)
						return;
				ArrayList<Command> commands =  page.getCommands();
				// Only the count is checked against the list size, not each selected index.
				if(commands == null || commands.size() < cut_command_counts_list.length)
					return;
								
				for(int i = 0; i < cut_command_counts_list.length; i++)
				{
					int k = cut_command_counts_list[i];
					cut_command_list.add(commands.get(k));					
				}
				// The indices are stored, so paste can remove the cut items from this page copy.
				cut_command_page = (Page)page.clone();
			}
		});		
		
		MenuItem commandsItemCopy = new MenuItem(menu, SWT.PUSH);
		commandsItemCopy.setText("コピー\tCtrl+C");
		commandsItemCopy.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				//選択位置の文章に対してコピー
				Page page = (Page)header_edit_group.getData("PAGE");
				cut_command_counts_list = page_command_list.getSelectionIndices();
			
				copy_command_list.clear();
				// Clearing the cut list makes a later paste take the copy branch rather than the
				// cut branch.
				cut_command_list.clear();
				
				//有効性調査
				if(page == null || cut_command_counts_list.length <= 0)
						return;
				ArrayList<Command> commands =  page.getCommands();
				if(commands == null || commands.size() < cut_command_counts_list.length)
					return;
			
				//コピーにいれる
				for(int i = 0; i < cut_command_counts_list.length; i++)
				{
					int k = cut_command_counts_list[i];
					// Each item is cloned, so every paste inserts distinct objects.
					copy_command = (Command)commands.get(k).clone();
					copy_command_list.add(copy_command);
				}
		
			}
		});
		
		MenuItem commandsItemPaste = new MenuItem(menu, SWT.PUSH);
		commandsItemPaste.setText("貼り付け\tCtrl+V");
		commandsItemPaste.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				int command_index= page_command_list.getSelectionIndex();				
				Page page = (Page)header_edit_group.getData("PAGE");
				
				if(page == null)
					return;
				
				//コマンドリストの生成
				ArrayList<Command> new_commands = new ArrayList<Command>();
				
				//1.切り取りからペースト	
				if( cut_command_page != null &&
					cut_command_list != null &&
					cut_command_list.size() > 0)
				{
					ErrorLog.write("貼り付け...From...Cut");
				
					//移動元のコマンド削除
					ArrayList<Command> tmp_commands = cut_command_page.getCommands();
				
					for (int i = 0; i < cut_command_list.size(); i++) 
					{
						new_commands.add(cut_command_list.get(i));
					}	
				
					ErrorLog.write("貼り付け...From...Cut...Page==" + cut_command_page.getTitle());
					
					if(tmp_commands != null && tmp_commands.size() > 0)
					{
						//移動元から切り取ったコマンドを削除
						for (int i = 0; i < cut_command_counts_list.length; i++) 
							tmp_commands.remove(cut_command_counts_list[0]);
							
						//同じページならば、挿入位置を調整
						if(page.getHeaderId() == cut_command_page.getHeaderId() && page.getId() == cut_command_page.getId())
						{
							int cut_commands_start = cut_command_counts_list[0];
							int cut_commands_end = cut_command_counts_list[cut_command_counts_list.length - 1];
							if(command_index >= cut_commands_start)
							{
								if(command_index >= cut_commands_start && command_index <= cut_commands_end)
									command_index = cut_commands_start - 1;
								else
									command_index -= cut_command_list.size();
							}
						}
					}
					
					// Clearing here ends the cut, so a second paste finds neither buffer filled.
					cut_command_page = null;	
					cut_command_list.clear();
					copy_command_list.clear();		
				}	
				else if( copy_command_list !=null && copy_command_list.size() > 0 )
				{				
					ErrorLog.write("貼り付け...From...Copy");
					
					for (int i = 0; i < copy_command_list.size(); i++) 
						new_commands.add(copy_command_list.get(i));
				}
				
				//現在選択部分の後ろに、1つまたは複数の命令を挿入
				ArrayList<Command> commands =  page.getCommands();	
				
				// Each item goes in one past the previous, so the block lands right after the
				// target in its original order. For example, target 2 with three items gives 3, 4,
				// 5.
				int command_index_now = command_index;
				for (int i = 0; i < new_commands.size();i++) 
				{
					Command new_command = (Command)new_commands.get(i);
					if(new_command != null && commands != null)
					{
						// Pasted items take the id of the receiving page, which may differ from
						// the source page.
						new_command.setPageId(page.getId());
					
						command_index_now ++;
						// No selection (-1) or an empty list falls through to appending at the
						// end, as does a target at or past the end.
						if(command_index >= 0 && commands.size() > 0)
						{
							if(command_index < commands.size()) {				
								commands.add(command_index_now, new_command);
							}
							else {
								commands.add(new_command);
							}
						}
						else {
							commands.add(new_command);
						}
						// Called after every single insert with the position just filled.
						setHeaderInput(null, page, false, command_index_now);
					}
				}	
				new_commands = null;
			}
		});
		
		MenuItem commandsItemDelete = new MenuItem(menu, SWT.PUSH);
		commandsItemDelete.setText("削除\tCtrl+Delete");
		commandsItemDelete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				//消すリストの生成
				cut_command_counts_list = page_command_list.getSelectionIndices();
				
				//選択位置のページを取得
				Page page = (Page)header_edit_group.getData("PAGE");
					
				if(page == null)
					return;
				
				if(cut_command_counts_list.length <= 0)
					return;
				
				//消去するコマンドリストのアクセス
				ArrayList<Command> commands =  page.getCommands();	
				if(commands == null)
					return;
				
				//消去数確認
				if(commands.size() < cut_command_counts_list.length)
					return;
				
				//消去する
				for (int i = 0; i < cut_command_counts_list.length; i++) 
				{
					// The same contiguous-block removal as in paste: the first index is removed
					// once per selected item.
					commands.remove(cut_command_counts_list[0]);					
					
					setHeaderInput(null, page, false, cut_command_counts_list[0]);
				}
				
			}				
		});
		commands_item_up = new MenuItem(menu, SWT.PUSH);
		commands_item_up.setText("↑上に移動する\t");
		commands_item_up.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// A move runs a cut and a paste in one step. It overwrites the shared cut buffers,
				// so a pending cut is lost.
				cut_command_list.clear();
				cut_command_counts_list = null;
				
				//選択位置の文章に対して切り取り
				Page page = (Page)header_edit_group.getData("PAGE");
				cut_command_counts_list = page_command_list.getSelectionIndices();
				// Starting two before the first selected item means that, after removal and
				// insertion at index + 1, the block sits one place higher. For example, selecting
				// 4..5 gives 2, and the items go back in at 3 and 4.
				int command_index = page_command_list.getSelectionIndices()[0] - 2;
				
				//有効性調査
				if(page != null && cut_command_counts_list.length > 0)
				{
					ArrayList<Command> commands =  page.getCommands();
					if(commands != null && commands.size() >= cut_command_counts_list.length)
					{
						for(int i = 0; i < cut_command_counts_list.length; i++)
						{
							int k = cut_command_counts_list[i];
							cut_command_list.add(commands.get(k));					
						}
						cut_command_page = (Page)page.clone();	
					}
				}
				
				//コマンドリストの生成
				ArrayList<Command> new_commands = new ArrayList<Command>();
				
				//1.切り取りからペースト	
				if( cut_command_page != null &&
					cut_command_list != null &&
					cut_command_list.size() > 0)
				{					
					//移動元のコマンド削除
					ArrayList<Command> tmp_commands = cut_command_page.getCommands();
				
					for (int i = 0; i < cut_command_list.size(); i++) 
					{
						new_commands.add(cut_command_list.get(i));
					}	
					
					if(tmp_commands != null && tmp_commands.size() > 0)
					{
						//移動元から切り取ったコマンドを削除
						for (int i = 0; i < cut_command_counts_list.length; i++) 
							tmp_commands.remove(cut_command_counts_list[0]);
							
						//同じページならば、挿入位置を調整
						if(page.getHeaderId() == cut_command_page.getHeaderId() && page.getId() == cut_command_page.getId())
						{
							int cut_commands_start = cut_command_counts_list[0];
							int cut_commands_end = cut_command_counts_list[cut_command_counts_list.length - 1];
							if(command_index >= cut_commands_start)
							{
								if(command_index >= cut_commands_start && command_index <= cut_commands_end)
									command_index = cut_commands_start - 1;
								else
									command_index -= cut_command_list.size();
							}
						}
					}
					
					cut_command_page = null;
					cut_command_list.clear();
					copy_command_list.clear();		
				}				
				
				//現在選択部分の後ろに、1つまたは複数の命令を挿入
				ArrayList<Command> commands =  page.getCommands();	
				
				int command_index_now = command_index;
				// Counts head insertions, so each new item lands after the ones already placed.
				int command_index_shift = 0;
				for (int i = 0; i < new_commands.size(); i++)
				{				
					Command new_command = (Command)new_commands.get(i);
					if(new_command != null && commands != null)
					{
						new_command.setPageId(page.getId());
					
						command_index_now ++;
						if(command_index >= 0 && commands.size() > 0)
						{
							if(command_index < commands.size()) {				
								commands.add(command_index_now, new_command);
							}
							else {
								commands.add(new_command);
							}
						}
						else {
						  	// The target is -1 when the first selected item is at 1. Each item
						  	// then goes in at the head, at an increasing offset, so the block
						  	// keeps its order.
						  	Util.addToFrist(commands, new_command, command_index_shift);
						  	command_index_shift++; //頭が変わらないように追加
						}
						setHeaderInput(null, page, false, -1);
					}
				}	
			}
		});
		
		
		commands_item_down = new MenuItem(menu, SWT.PUSH);
		commands_item_down.setText("↓下に移動する");
		commands_item_down.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				cut_command_list.clear();
				cut_command_counts_list = null;
				
				//選択位置の文章に対して切り取り
				Page page = (Page)header_edit_group.getData("PAGE");
				cut_command_counts_list = page_command_list.getSelectionIndices();
				// One past the last selected item; the same-page adjustment below takes off the
				// block size. For example, selecting 2..3 gives 4, then 2, and the items go back
				// in at 3 and 4.
				int command_index = page_command_list.getSelectionIndices()[page_command_list.getSelectionCount() - 1] + 1;
				
				//有効性調査
				if(page != null && cut_command_counts_list.length > 0)
				{
					ArrayList<Command> commands =  page.getCommands();
					if(commands != null && commands.size() >= cut_command_counts_list.length)
					{
						for(int i = 0; i < cut_command_counts_list.length; i++)
						{
							int k = cut_command_counts_list[i];
							cut_command_list.add(commands.get(k));					
						}
						cut_command_page = (Page)page.clone();	
					}
				}
				
				//コマンドリストの生成
				ArrayList<Command> new_commands = new ArrayList<Command>();
				
				//1.切り取りからペースト	
				if( cut_command_page != null &&
					cut_command_list != null &&
					cut_command_list.size() > 0)
				{					
					//移動元のコマンド削除
					ArrayList<Command> tmp_commands = cut_command_page.getCommands();
				
					for (int i = 0; i < cut_command_list.size(); i++) 
					{
						new_commands.add(cut_command_list.get(i));
					}	
					
					if(tmp_commands != null && tmp_commands.size() > 0)
					{
						//移動元から切り取ったコマンドを削除
						for (int i = 0; i < cut_command_counts_list.length; i++) 
							tmp_commands.remove(cut_command_counts_list[0]);
							
						//同じページならば、挿入位置を調整
						if(page.getHeaderId() == cut_command_page.getHeaderId() && page.getId() == cut_command_page.getId())
						{
							int cut_commands_start = cut_command_counts_list[0];
							int cut_commands_end = cut_command_counts_list[cut_command_counts_list.length - 1];
							if(command_index >= cut_commands_start)
							{
								if(command_index >= cut_commands_start && command_index <= cut_commands_end)
									command_index = cut_commands_start - 1;
								else
									command_index -= cut_command_list.size();
							}
						}
					}
					
					cut_command_page = null;
					cut_command_list.clear();
					copy_command_list.clear();		
				}				
				
				//現在選択部分の後ろに、1つまたは複数の命令を挿入
				ArrayList<Command> commands =  page.getCommands();	
				
				int command_index_now = command_index;
				int command_index_shift = 0;
				for (int i = 0; i < new_commands.size(); i++)
				{				
					Command new_command = (Command)new_commands.get(i);
					if(new_command != null && commands != null)
					{
						new_command.setPageId(page.getId());
					
						command_index_now ++;
						if(command_index >= 0 && commands.size() > 0)
						{
							if(command_index < commands.size()) {				
								commands.add(command_index_now, new_command);
							}
							else {
								commands.add(new_command);
							}
						}
						else {
						  	Util.addToFrist(commands, new_command, command_index_shift);
						  	command_index_shift++; //頭が変わらないように追加
						}
						setHeaderInput(null, page, false, -1);
					}
				}
			}
		});
			
		menu.addMenuListener(new MenuListener(){
			@Override
			public void menuShown(MenuEvent arg0) 
			{
				// Hiding the menu when nothing is selected keeps the [0] lookups in the move
				// handlers from running on an empty array. Up is disabled at the top row and down
				// at the bottom row, so the move indices stay in range.
				if(page_command_list.getSelectionCount() <= 0) 
					menu.setVisible(false);
				else {
					int selection_index[] = page_command_list.getSelectionIndices();
					if(selection_index[0] <= 0)
						commands_item_up.setEnabled(false);
					else
						commands_item_up.setEnabled(true);
					if(selection_index[selection_index.length - 1] >= page_command_list.getItemCount() - 1)
						commands_item_down.setEnabled(false);
					else
						commands_item_down.setEnabled(true);
				}
			}

			@Override
			public void menuHidden(MenuEvent arg0) 
			{
			}
		});
		
		
		// The menu applies to the command list only.
		page_command_list.setMenu(menu);

	}
}
