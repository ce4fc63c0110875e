/*
 * Shows a confirmation dialog for adding a "clear all" command, which resets the layers, text
 * boxes and music or video playback that have been set. When OK is pressed and no command was
 * passed in, a new CommandClearAll tagged with the page id is inserted into the page's command
 * list. The dialog then closes with the public result field set to 1. Cancel sets result to 0 and
 * closes without touching the list. The caller reads result after the dialog returns.
 */
package jp.cynoro.editor.command;

import java.util.ArrayList;

import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.editor.editor.StyleSetting;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.CommandClearAll;
import jp.cynoro.editor.model.ErrorLog;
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

public class ClearAllCommandDialog extends AbstractCommandDialog {

	// ページ・インスタンス
	private Page page;
	/**
	 * Null means a new command is created on OK. Non-null means an existing command is being
	 * opened, and it is left unchanged because this command carries no parameters.
	 */
	private CommandClearAll command;
	/**
	 * Position of the command after which a new one is inserted. A negative value means append to
	 * the end of the page's list.
	 */
	private int command_index = 0;

	// メッセージ・ラベル
	private Text message_label;

	/**
	 * Stays 0 unless OK is pressed, so closing by other means reads as cancelled.
	 */
	public int result = 0;

	/**
	 * コンストラクタ
	 * 
	 * @param parent
	 */
	public ClearAllCommandDialog(Shell parent, Project project,
			ArrayList<Header> header_list, Page page, Command command,
			int command_index) {

		super(parent);
		this.project = project;
		this.page = page;
		// The cast throws ClassCastException if a different Command subtype is passed.
		this.command = (CommandClearAll) command;
		this.command_index = command_index;
	}

	// エリア表示
	protected Control createDialogArea(Composite parent) {

		Composite composite = (Composite) super.createDialogArea(parent);

		Shell shell = composite.getShell();
		shell.setText("全部消す");

		RowLayout layout = new RowLayout();
		layout.pack = true;
		layout.marginTop = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		composite.setLayout(layout);

		Label label;

		label = new Label(composite, SWT.NONE);
		label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label.setText("設定されているレイヤー、テキストボックス、音楽・動画の再生が");
		label.setLayoutData(new RowData(390, EditorSetting.LABEL_HEIGHT));

		label = new Label(composite, SWT.NONE);
		label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label.setText("リセットされます");
		label.setLayoutData(new RowData(390, EditorSetting.LABEL_HEIGHT));

		message_label = new Text(composite, SWT.BORDER);
		message_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		message_label.setText("「OK」をクリックして、「全部消す」を追加できます。");
		// Read-only, so the field only displays the hint text and cannot be edited.
		message_label.setEditable(false);
		message_label.setForeground(composite.getDisplay().getSystemColor(
				SWT.COLOR_RED));
		message_label.setLayoutData(new RowData(380, 20));

		// ボタンOK
		Button ok = new Button(composite, SWT.PUSH);
		ok.setFont(StyleSetting.getInstance().getLabelFontMedium());
		ok.setText("OK");
		ok.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH,
				EditorSetting.BUTTON_HEIGHT));

		// 選択
		ok.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {

				ErrorLog.write("ClearAllCommandDialog...command_index=="
						+ command_index);

				ArrayList<Command> commands_list = page.getCommands();

				// Only a new command is added to the list. An existing one is already in the list
				// and needs no insertion.
				if (command == null) {
					command = new CommandClearAll();
					command.setPageId(page.getId());

					if (command_index < 0) {
						commands_list.add(command);
					} else {
						// Inserts directly after the selected command. For example, command_index
						// 2 puts the new command at position 3. ArrayList.add throws
						// IndexOutOfBoundsException if command_index + 1 exceeds the list size.
						commands_list.add(command_index + 1, command);
					}
				}

				result = 1;
				close();
			}
		});

		// ボタン
		Button cancel = new Button(composite, SWT.PUSH);
		cancel.setFont(StyleSetting.getInstance().getLabelFontMedium());
		cancel.setText("キャンセル");
		cancel.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH,
				EditorSetting.BUTTON_HEIGHT));

		cancel.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {

				result = 0;
				close();
			}
		});

		return composite;
	}

	protected void configureShell(Shell newShell) {

		super.configureShell(newShell);

		// The fixed height of 180 fits the two lines of explanation, the message field and the
		// buttons.
		newShell.setSize(EditorSetting.DIALOG_WIDTH, 180);
		newShell.setText("全部消す");
	}
}
