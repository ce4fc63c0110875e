/*
 * Shows a modal dialog for a return-to-title command, and on OK either updates the given
 * CommandTop or creates one and inserts it into the page's command list. The constructor stores
 * the page, command and insertion index. createDialogArea builds a label, a read-only text field
 * and OK and Cancel buttons whose listeners share these fields. Callers read the public result
 * field after the dialog closes: 1 means OK ran, and 0 means the dialog closed any other way.
 */
package jp.cynoro.editor.command;

import java.util.ArrayList;

import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.editor.editor.StyleSetting;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.CommandTop;
import jp.cynoro.editor.model.Header;
import jp.cynoro.editor.model.Page;
import jp.cynoro.editor.model.Project;

import org.eclipse.swt.SWT;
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

public class TopCommandDialog extends AbstractCommandDialog {

	private CommandTop command;
	private Text message;
	private Page page;
	/**
	 * Position of the command the new one should follow; a negative value means append at the end
	 * of the page's list.
	 */
	private int command_index;
	public int result = 0;
	
	public TopCommandDialog(Shell parentShell,Project project, ArrayList<Header> header_list, Page page, Command command, int command_index) {
		super(parentShell);
		this.project = project;
		this.page = page;
		// A null command passes the cast and marks create mode; a Command of any other subtype
		// would throw ClassCastException here.
		this.command = (CommandTop)command;
		this.command_index = command_index;
	}
			
	@Override
	protected Control createDialogArea(Composite parent) {
        
		Composite composite = (Composite) super.createDialogArea(parent);
		
		RowLayout rowLayout = new RowLayout();
		rowLayout.pack = true;
		rowLayout.marginTop = 5;
		rowLayout.marginLeft = 5;
		rowLayout.marginRight = 5;
		
		composite.setLayout(rowLayout);
		
		String text = "「OK」をクリックして、「タイトル画面に戻る」を追加できます";
		// A stored, non-empty param1 replaces the default prompt, so reopening an existing command
		// shows its saved text.
		if(command != null && !command.getParam1().equals("")) text = command.getParam1();
		
		Label label;
		
		label = new Label(composite,SWT.NONE);
		label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label.setText("タイトル画面に戻ります");
		label.setLayoutData(new RowData(380,EditorSetting.LABEL_HEIGHT));
		
		message = new Text(composite,SWT.BORDER);
		message.setFont(StyleSetting.getInstance().getLabelFontMedium());
		message.setText(text);
		// Because the field is read-only, OK can only save the default prompt or the text already
		// stored in param1.
		message.setEditable(false);
		message.setForeground(composite.getDisplay().getSystemColor(SWT.COLOR_RED));
		message.setLayoutData(new RowData(380,20));
		
		
		Button ok = new Button(composite, SWT.PUSH);
		ok.setFont(StyleSetting.getInstance().getLabelFontMedium());
		ok.setText("OK");
		ok.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH,EditorSetting.BUTTON_HEIGHT));
		ok.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e){
				
				ArrayList<Command> commands_list = page.getCommands();
				
				// Only a new command is inserted; an existing one is already in the list and is
				// updated in place below.
				if(command == null) {
					command = new CommandTop();
					command.setPageId(page.getId());
					if(command_index < 0) {
						commands_list.add(command);
					}else{
						// Inserting at command_index+1 puts the new command right after the
						// selected one, e.g. index 2 in a list of 5 places it at position 3 and
						// shifts the later ones down; an index+1 past the list size throws
						// IndexOutOfBoundsException.
						commands_list.add(command_index+1,command);
					}
				}
				command.setParam1(message.getText());
				
				result = 1;

				close();
			}
		});	
		
		Button cancel = new Button(composite, SWT.PUSH);
		cancel.setFont(StyleSetting.getInstance().getLabelFontMedium());
		cancel.setText("キャンセル");
		cancel.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH,EditorSetting.BUTTON_HEIGHT));
		cancel.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e){
				result = 0;
				close();
			}
		});
		
		return composite;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setSize(EditorSetting.DIALOG_WIDTH, 180);
		newShell.setText("タイトル画面に戻る");
	}
	
	
}
