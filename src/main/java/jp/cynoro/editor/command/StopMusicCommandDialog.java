/*
 * Builds a confirm-only dialog that adds a stop-music command to a page. There are no parameters
 * to edit. On OK it logs the index and, when no existing command was passed in, creates a
 * CommandStopMusic and inserts it after command_index, or appends it when that is negative. It
 * then sets result to 1 and closes; Cancel sets result to 0 and closes.
 */
package jp.cynoro.editor.command;

import java.util.ArrayList;

import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.editor.editor.StyleSetting;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.CommandStopMusic;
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

/**
 * 音楽を止めるコマンドのダイアログ
 * 
 */
public class StopMusicCommandDialog extends AbstractCommandDialog {

	/** ゲームのページ */
	private Page page;

	/** ゲームのコマンド */
	private CommandStopMusic command;

	/** コマンドのindex */
	private int command_index = 0;

	/** メッセージ表示 */
	private Text message_label;

	/** ダイアログの結果（1:OK、0:キャンセル） */
	public int result = 0;

	/**
	 * コンストラクタ
	 * 
	 * @param shell
	 * @param project
	 * @param header_list
	 * @param page
	 * @param command
	 * @param command_index
	 */
	public StopMusicCommandDialog(Shell shell, Project project, ArrayList<Header> header_list, Page page, Command command,
			int command_index) {
		super(shell);
		this.project = project;

		this.page = page;
		// The cast means the caller must pass a CommandStopMusic or null; null makes OK add a new
		// command.
		this.command = (CommandStopMusic) command;
		this.command_index = command_index;
	}

	/**
	 * ダイアログエリアに要素を配置
	 */
	protected Control createDialogArea(Composite parent) {

		Composite composite = (Composite) super.createDialogArea(parent);

		Shell shell = composite.getShell();

		// Sets the same title text that configureShell also sets.
		shell.setText("\u97f3\u697d\u3092\u6b62\u3081\u308b");

		RowLayout rowLayout = new RowLayout();
		rowLayout.pack = true;
		rowLayout.marginTop = 5;
		rowLayout.marginLeft = 5;
		rowLayout.marginRight = 5;
		composite.setLayout(rowLayout);

		// 説明
		Label description_label = new Label(composite, SWT.NONE);
		description_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		description_label.setText("\u6f14\u594f\u4e2d\u306e\u97f3\u697d\u3092\u505c\u6b62\u3057\u307e\u3059\u3002");
		description_label.setLayoutData(new RowData(390, EditorSetting.LABEL_HEIGHT));

		// Here message_label shows a fixed read-only hint; nothing in this dialog changes it
		// afterwards.
		message_label = new Text(composite, SWT.BORDER);
		message_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		message_label.setText("\u300cOK\u300d\u3092\u30af\u30ea\u30c3\u30af\u3057\u3066\u3001\u300c\u97f3\u697d\u3092\u6b62\u3081\u308b\u300d\u3092\u8ffd\u52a0\u3067\u304d\u307e\u3059\u3002");
		message_label.setEditable(false);
		message_label.setForeground(composite.getDisplay().getSystemColor(SWT.COLOR_RED));
		message_label.setLayoutData(new RowData(380, 20));

		Button ok = new Button(composite, SWT.PUSH);
		ok.setFont(StyleSetting.getInstance().getLabelFontMedium());
		ok.setText("OK");
		ok.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT));
		ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// Writes the command index to ErrorLog each time OK is pressed.
				ErrorLog.write("StopMusicCommandDialog...command_index==" + command_index);

				ArrayList<Command> commands_list = page.getCommands();

				// When an existing command was passed in, OK changes nothing but result. A new one
				// goes after the current position, e.g. index 4 inserts at 5, or at the end when
				// the index is negative.
				if (command == null) {
					command = new CommandStopMusic();
					command.setPageId(page.getId());
					if (command_index < 0) {
						commands_list.add(command);
					} else {
						commands_list.add(command_index + 1, command);
					}
				}

				// result 1 lets the caller tell OK from Cancel after the dialog closes.
				result = 1;

				close();
			}

		});

		Button cancel = new Button(composite, SWT.PUSH);
		cancel.setFont(StyleSetting.getInstance().getLabelFontMedium());
		cancel.setText("\u30ad\u30e3\u30f3\u30bb\u30eb");
		cancel.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT));
		cancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Cancel leaves the page's command list untouched.
				result = 0;

				close();
			}

		});

		return composite;
	}

	/**
	 * ダイアログのプロパティ設定
	 */
	protected void configureShell(Shell newShell) {

		super.configureShell(newShell);

		// Fixed height of 180 pixels; the width comes from EditorSetting.
		newShell.setSize(EditorSetting.DIALOG_WIDTH, 180);
		newShell.setText("\u97f3\u697d\u3092\u6b62\u3081\u308b");

	}
}
