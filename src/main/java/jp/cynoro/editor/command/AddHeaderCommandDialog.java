/*
 * Shows a dialog where the user types a scenario title and applies it to a Header on OK. The OK
 * handler validates the input through checkHeader and treats a header whose id is 0 as new: it
 * gets an id, type "P" and a first page, and is appended to the caller's header_list. Both new and
 * existing headers then take the entered title, and the public result field tells the caller
 * whether anything was applied.
 */
package jp.cynoro.editor.command;

import java.util.ArrayList;

import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.editor.editor.StyleSetting;
import jp.cynoro.editor.handler.GameHeaderHandler;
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

/**
 * explanation for Class AddHeaderCommandDialog
 * シナリオの追加・編集のダイアログクラスです
 */
public class AddHeaderCommandDialog extends AbstractCommandDialog {

	private ArrayList<Header> header_list;
	private Header header;
	private Text title;
	private Text message_label;

	/**
	 * Set to 1 only when OK applied the title and 0 on cancel; it stays 0 if the dialog is closed
	 * any other way, so callers read it after open returns.
	 */
	public int result = 0;

	/**
	 * コンストラクタ
	 * Projectクラス,Headerクラスのarraylist
	 * @param shell
	 * @param project
	 * @param header_list
	 * @param header
	 */
	public AddHeaderCommandDialog(Shell shell, Project project, ArrayList<Header> header_list, Header header) {
		super(shell);
		this.project = project;
		this.header_list = header_list;
		this.header = header;
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		//-- dialog
		Composite composite = (Composite) super.createDialogArea(parent);

		//-- layout setting
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		composite.setLayout(layout);
		GridData gd = null;

		//-- widget
		//--　ラベルの表示(シナリオのタイトルを入力してください。)
		Label label = new Label(composite, SWT.NONE);
		label.setText("シナリオのタイトルを入力してください。");
		label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		gd = new GridData();
		gd.horizontalSpan = 3;
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		label.setLayoutData(gd);

		//--　タイトルの入力用フィールドの表示
		title = new Text(composite, SWT.SINGLE | SWT.BORDER);
		title.setFont(StyleSetting.getInstance().getTextFontMedium());
		// The header must carry non-null text, because SWT's Text.setText rejects null.
		String text = header.getText();
		title.setText(text);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		gd.heightHint = EditorSetting.TEXT_HEIGHT;
		title.setLayoutData(gd);

		//--　エラーメッセージの表示
		message_label = new Text(composite, SWT.BORDER);
		message_label.setEditable(false);
		message_label.setForeground(composite.getDisplay().getSystemColor(SWT.COLOR_RED));
		message_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 60;
		gd.horizontalSpan = 3;
		message_label.setLayoutData(gd);

		//--　OKボタンの押下時の処理
		final Button ok = new Button(composite, SWT.PUSH);
		ok.setFont(StyleSetting.getInstance().getLabelFontMedium());
		ok.setText("OK");
		ok.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				if (checkHeader()) {
					// Id 0 marks a header not yet in the list; a header with a nonzero id is only
					// retitled.
					if (header.getId() == 0) {
						// The value from getMaxId is taken as the new id unchanged, and it is
						// computed before this header joins the list.
						int max_id = GameHeaderHandler.getMaxId(header_list);

						// Headerの追加
						header.setId(max_id);
						header.setType("P");

						ArrayList<Page> page_list = header.getPages();
						Page page = new Page();
						page.setId(1);
						// This must come after setId above, so the first page points at the
						// header's new id rather than 0.
						page.setHeaderId(header.getId());
						page.setTitle("最初のページ");
						page_list.add(page);

						// The caller's list is changed in place, so the caller sees the new header
						// without reading anything back.
						header_list.add(header);
					}

					//-- 変更あり：結果を返す
					header.setText(title.getText());

					result = 1;
					close();
				}
			}
		});

		gd = new GridData();
		gd.heightHint = EditorSetting.BUTTON_HEIGHT;
		gd.widthHint = EditorSetting.BUTTON_WIDTH;
		gd.verticalAlignment = SWT.CENTER;
		gd.horizontalAlignment = GridData.BEGINNING;
		ok.setLayoutData(gd);

		// This layout data is for the cancel button created below, END-aligned in the second of
		// the three grid columns.
		gd = new GridData();
		gd.heightHint = EditorSetting.BUTTON_HEIGHT;
		gd.widthHint = EditorSetting.BUTTON_WIDTH;
		gd.verticalAlignment = SWT.CENTER;
		gd.horizontalAlignment = GridData.END;

		//--　キャンセルボタンの押下時の処理
		final Button cancel = new Button(composite, SWT.PUSH);
		cancel.setFont(StyleSetting.getInstance().getLabelFontMedium());
		cancel.setText("キャンセル");
		cancel.setLayoutData(gd);
		cancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				result = 0;
				close();
			}
		});

		return composite;
	}

	/**
	 * ダイアログのサイズとタイトルを設定する。
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The height is fixed at 250 regardless of font size, and the width comes from the shared
		// dialog setting.
		newShell.setSize(EditorSetting.DIALOG_WIDTH, 250);
		newShell.setText("シナリオ");
	}

	/**
	 * タイトルの入力チェック
	 * @return true：タイトル入力あり　false：タイトルに入力なし
	 */
	private boolean checkHeader() {

		boolean result = true;
		// Only an empty string is rejected, so a title of spaces passes.
		if (title.getText() == null || title.getText().equals("")) {
			message_label.setText("シナリオタイトルを入力してください。");
			title.setFocus();
			result = false;
		}

		return result;
	}
}
