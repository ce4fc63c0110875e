/*
 * Shows a dialog for choosing a target scenario header and one of its pages for a page-move
 * command, and stores the choice in the command on OK. The command keeps each choice as
 * "id||text", with the header in param1 and the page in param2; createDialogArea parses the ids
 * back out to preselect both combos. The page combo depends on the header combo: selecting a
 * header replaces page_list with that header's pages and refills the page combo through
 * setPageList. Both combos are filled in list order, so their selection indices index header_list
 * and page_list directly.
 */
package jp.cynoro.editor.command;

import java.util.ArrayList;

import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.editor.editor.StyleSetting;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.CommandPageMove;
import jp.cynoro.editor.model.ErrorLog;
import jp.cynoro.editor.model.Header;
import jp.cynoro.editor.model.Page;
import jp.cynoro.editor.model.Project;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * ページ移動用ダイアログ
 */
public class PageMoveCommandDialog extends AbstractCommandDialog {

	/**
	 * Listed in the header combo in this order, so the combo index is used as an index here.
	 */
	private ArrayList<Header> header_list; //シナリオのリスト
	private Page page;
	private CommandPageMove command; //ページ移動コマンド
	/**
	 * A new command is inserted right after this position, or appended when it is negative.
	 */
	private int command_index = 0;
	
	/* プロパティ */
	private Text message_label;
	private CCombo select_header;
	private CCombo select_page;
	/**
	 * Starts empty, which makes the first setPageList call load the pages of the preselected
	 * header.
	 */
	private ArrayList<Page> page_list = new ArrayList<Page>();
	
	/**
	 * Set to 1 when OK succeeds and 0 on Cancel.
	 */
	public int result = 0;
	
	public PageMoveCommandDialog(Shell shell, Project project, ArrayList<Header> header_list,
			Page page, Command command, int command_index) {
		super(shell);
		
		this.project = project;
		this.header_list = header_list;
		this.page = page;
		this.command = (CommandPageMove) command;
		this.command_index = command_index;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		
		final Composite composite = (Composite)super.createDialogArea(parent);
		RowLayout rowLayout = new RowLayout();
		rowLayout.pack = true;
		rowLayout.marginTop = 5;
		rowLayout.marginLeft = 5;
		rowLayout.marginRight = 5;
		composite.setLayout(rowLayout);
		
		String header_id = "";
		// The header id is the text before the first "||" found from index 1 on; for example
		// param1 "12||Opening" gives "12". This local command_index shadows the field only inside
		// this block.
		if(command != null && !command.getParam1().equals("")) {
			String param1 = command.getParam1();
			int command_index = param1.indexOf("||", 1);
			header_id = param1.substring(0, command_index);
		}
		
		// With no stored header, the header of the page being edited is preselected.
		if(header_id.equals("")) {
			header_id = page.getHeaderId()+"";
		}
		
		String page_id = "";
		// Example: param2 "34||Intro" gives "34"; with no stored page, page_id stays "", nothing
		// matches, and the first page is selected.
		if(command != null && !command.getParam2().equals("")) {
			String param2 = command.getParam2();
			int command_index = param2.indexOf("||", 0);
			page_id = param2.substring(0, command_index);
		}
	
		//
		Label label = new Label(composite, SWT.NULL);
		label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label.setText("移動先を指定してください。");
		label.setLayoutData(new RowData(380, EditorSetting.LABEL_HEIGHT));
		
		//ヘッダラベル
		Label label2 = new Label(composite, SWT.NULL);
		label2.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label2.setText("シナリオ名");
		label2.setLayoutData(new RowData(190, EditorSetting.LABEL_HEIGHT));
		
		//ページラベル
		Label label3 = new Label(composite, SWT.NULL);
		label3.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label3.setText("ページ名");
		label3.setLayoutData(new RowData(180, EditorSetting.LABEL_HEIGHT));
		
		//ヘッダID
		select_header = new CCombo(composite, SWT.BORDER | SWT.DROP_DOWN);
		select_header.setFont(StyleSetting.getInstance().getTextFontMedium());
		
		//ページID
		select_page = new CCombo(composite, SWT.BORDER | SWT.DROP_DOWN);
		select_page.setFont(StyleSetting.getInstance().getTextFontMedium());
		
		if(header_list != null && header_list.size() > 0) {
			
			// With no matching header id, index stays 0 and the first header is selected.
			int index = 0;
			
			for(int i=0; i<header_list.size(); i++) {
				Header header = header_list.get(i);
				
				if(header_id.equals(header.getId()+"")) {
					index = i; 
				}
				
				select_header.add(header.getText());
			}
			
			select_header.select(index);
		}
		
		select_header.setLayoutData(new RowData(160, EditorSetting.SELECT_HEIGHT));
		
		/* ヘッダの選択 */
		
		select_header.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				int index_header = select_header.getSelectionIndex();
		    	Header selected_header = header_list.get(index_header);
		    	
		    	if(selected_header != null) {
		    		page_list = selected_header.getPages();
		    		// Passing "" as the page id makes setPageList select the first page of the
		    		// newly chosen header.
		    		setPageList(composite, "");
		    	}
			} 
		});
		
		
		/* ページの選択 */
		
		select_page.setLayoutData(new RowData(160, EditorSetting.SELECT_HEIGHT));
		// Runs after the header combo is filled and selected, because setPageList may read the
		// header selection to load pages.
		setPageList(composite, page_id);
		
		//ダミーウィジェット
		Label tmp = new Label(composite, SWT.PUSH);
		// Empty label that only adds vertical space before the message box.
		tmp.setLayoutData(new RowData(380, EditorSetting.BLANK_HEIGHT));
		
		
		message_label = new Text(composite, SWT.BORDER);
		message_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		message_label.setEditable(false);
		message_label.setForeground(composite.getDisplay().getSystemColor(SWT.COLOR_RED));
		message_label.setLayoutData(new RowData(380, 50));
		
		Button ok = new Button(composite, SWT.PUSH);
		ok.setFont(StyleSetting.getInstance().getLabelFontMedium());
		ok.setText("OK");
		ok.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT));
		ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				
				ErrorLog.write("PageMoveCommandDialog...command_index=="+command_index);
				
				if(checkMessage()) {
					
					ArrayList<Command> commands_list = page.getCommands();
					
					if(command == null) {
						
						command = new CommandPageMove();
						
						command.setPageId(page.getId());
						
						if(command_index < 0) {
							commands_list.add(command); //末尾に追加
						}
						else {
							// Example: command_index 2 inserts at 3, right after the command at 2;
							// -1 appends.
							commands_list.add(command_index+1, command); //指定位置の次に挿入
						}
					}
					
					//Header
					int index_header = select_header.getSelectionIndex();
					Header selected_header = header_list.get(index_header);
					// Written as id, "||" and display text, the format parsed at the top of
					// createDialogArea.
					command.setParam1(selected_header.getId()+"||"+selected_header.getText());
					
					//Page
					int index_page = select_page.getSelectionIndex();
					// page_list is whatever setPageList last loaded, so it matches the page
					// combo's current contents.
					Page selected_page = page_list.get(index_page);
					command.setParam2(selected_page.getId()+"||"+selected_page.getTitle());
					
					result = 1;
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
				close();
			}});
		
		return composite;
	}
	
	protected void configureShell(Shell newShell) {
		
		super.configureShell(newShell);
		
		newShell.setSize(EditorSetting.DIALOG_WIDTH, 250);
		newShell.setText("他のページに移る");
		
	}
	
	private void setPageList(Composite parent, String page_id) {
		
		// Clearing first keeps entries from a previously chosen header out of the combo.
		select_page.removeAll();
		
		// An empty or null page_list is reloaded from the currently selected header; if that
		// header has no pages either, the combo stays empty.
		if(page_list == null || page_list.size() == 0) {
			
			int index_header = select_header.getSelectionIndex();
	    	Header selected_header = header_list.get(index_header);
	    	
	    	if(selected_header != null) {
	    		page_list = selected_header.getPages();
	    	}
		}
		
		if(page_list != null && page_list.size() > 0) {
			
			int index = 0;
	
			for(int i=0; i<page_list.size(); i++) {
				Page page = page_list.get(i);
				
				if(page_id.equals(page.getId()+"")) {
					index = i; 
				}
				
				select_page.add(page.getTitle());
			}
			
			// Same rule as the header combo: with no id match, the first page is selected.
			select_page.select(index);
		}
	}
	
	/**
	 * Returns false and shows a message when no page is selected, else true.
	 */
	private boolean checkMessage() {
		boolean result = true;

		// setPageList selects the first page whenever the list has entries, so this check mainly
		// catches a header with no pages.
		if(select_page.getSelectionIndex() < 0) {
			message_label.setText("移動先のページを選択してください。");
			result = false;
		}

		return result;
	}
	
}
