/*
 * Lets the user enter a free-text note that, as its label states, does not affect how the scenario
 * runs. The text is stored as param1 of a CommandComment. createDialogArea builds a three-column
 * grid: the label, a multi-line text field and a red message area each span the full width, with
 * OK and Cancel below. OK creates and inserts a command if none was given, then writes the field's
 * text into it and closes with result 1. Cancel closes with result 0.
 */
package jp.cynoro.editor.command;

import java.util.ArrayList;

import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.editor.editor.StyleSetting;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.CommandComment;
import jp.cynoro.editor.model.ErrorLog;
import jp.cynoro.editor.model.Header;
import jp.cynoro.editor.model.Page;
import jp.cynoro.editor.model.Project;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CommentCommandDialog extends AbstractCommandDialog {

	// ページ・インスタンス
	private Page page;
	/**
	 * Null means a new command is created on OK. Otherwise the existing command's text is
	 * replaced.
	 */
	private CommandComment command;
	/**
	 * A new command is inserted after this position. A negative value appends it to the end of the
	 * page's list.
	 */
	private int command_index = 0;

	// テキスト
	private Text comment;

	// メッセージ・ラベル
	private Text message_label;

	// 新OKボタンの押下を保持
	public int result = 0;

	/**
	 * コンストラクタ
	 * 
	 * @param parent
	 */
	public CommentCommandDialog(Shell parent, Project project,
			ArrayList<Header> header_list, Page page, Command command,
			int command_index) {

		super(parent);
		this.project = project;
		this.page = page;
		this.command = (CommandComment) command;
		this.command_index = command_index;
	}

	// エリア表示
	protected Control createDialogArea(Composite parent) {

		Composite composite = (Composite) super.createDialogArea(parent);

		GridLayout layout = new GridLayout();
		// Three columns let the full-width rows use horizontalSpan 3 while the two buttons sit
		// side by side.
		layout.numColumns = 3;
		composite.setLayout(layout);

		Label label;
		GridData gd = null;

		label = new Label(composite, SWT.NONE);
		label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label.setText("この項目はシナリオの動作に影響をあたえません。");
		gd = new GridData();
		gd.horizontalSpan = 3;
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		label.setLayoutData(gd);

		// コメント
		comment = factory.createTextMuti(composite);
		comment.setFont(StyleSetting.getInstance().getTextFontMedium());

		String text = "";

		// A null parameter is shown as an empty field, so opening the dialog for a command with no
		// note yet does not fail.
		if (command != null && command.getParam1() != null) {
			text = command.getParam1();
		}

		comment.setText(text);

		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		gd.heightHint = 50;
		comment.setLayoutData(gd);

		message_label = new Text(composite, SWT.BORDER);
		message_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		message_label.setEditable(false);
		message_label.setForeground(composite.getDisplay().getSystemColor(
				SWT.COLOR_RED));
		// FILL_BOTH lets the message area take up the remaining space, pushing the buttons to the
		// bottom.
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 3;
		message_label.setLayoutData(gd);

		// ボタンOK
		Button ok = new Button(composite, SWT.PUSH);
		ok.setFont(StyleSetting.getInstance().getLabelFontMedium());
		ok.setText("OK");
		ok.setLayoutData(gd);

		// 選択
		ok.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {

				ErrorLog.write("CommentCommandDialog...command_index=="
						+ command_index);

				ArrayList<Command> commands_list = page.getCommands();

				if (command == null) {
					command = new CommandComment();
					command.setPageId(page.getId());

					// A negative index appends to the end. Otherwise, for example, index 4 inserts
					// at position 5, directly after the selected command.
					if (command_index < 0) {
						commands_list.add(command);
					} else {
						commands_list.add(command_index + 1, command);
					}

				}

				// Runs for both new and existing commands. There is no check on the text, so an
				// empty note is stored as is.
				command.setParam1(comment.getText());

				result = 1;
				close();
			}
		});

		gd = new GridData();
		gd.heightHint = EditorSetting.BUTTON_HEIGHT;
		gd.widthHint = EditorSetting.BUTTON_WIDTH;
		gd.verticalAlignment = SWT.CENTER;
		// The OK button sits on the left of its grid cell, and the cancel button's data below
		// aligns it to the right.
		gd.horizontalAlignment = SWT.LEFT;
		ok.setLayoutData(gd);

		// ボタン
		gd = new GridData();
		gd.heightHint = EditorSetting.BUTTON_HEIGHT;
		gd.widthHint = EditorSetting.BUTTON_WIDTH;
		gd.verticalAlignment = SWT.CENTER;
		gd.horizontalAlignment = SWT.RIGHT;
		Button cancel = new Button(composite, SWT.PUSH);
		cancel.setFont(StyleSetting.getInstance().getLabelFontMedium());
		cancel.setText("キャンセル");
		cancel.setLayoutData(gd);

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

		// The height of 300 is larger than the other dialogs to fit the multi-line text field and
		// the stretching message area.
		newShell.setSize(EditorSetting.DIALOG_WIDTH, 300);
		newShell.setText("注釈の入力");
	}

}
