/*
 * Asks the user for one line of text, optionally a whole number, and reports the outcome through
 * the public fields result and value. The dialog area holds a prompt, the text field, a red
 * read-only message field and OK, cancel and default buttons. Each button sets result before
 * closing the dialog, and the dialog's own button bar is left empty. When isNum is set, OK accepts
 * only digits, and isFrame decides whether 0 is allowed.
 */
package jp.cynoro.editor.editor;

import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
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

public class TxtInputDialog extends Dialog {

	//数字のみを入力するか
	private boolean isNum;
	
	//frameまでOKか 
	private boolean isFrame;
	
	//タイトル
	private String title;
	
	//デフォルトの値
	public String value;
	
	//0 ... キャンセル
	//1 ... 選択OK
	//2 ... resetボタン
	public int result = 0;
	
	//アラートメッセージ
	private Text message_label;
	
	/**
	 * title goes at the start of the prompt text. value is the text first shown in the field, and
	 * after OK it holds the entered text.
	 */
	public TxtInputDialog(Shell shell, String title,String value, boolean isNum, boolean isFrame) {
		super(shell);
		this.isNum = isNum;
		this.isFrame = isFrame;
		this.title = title;
		this.value = value;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		
		Composite composite = (Composite) super.createDialogArea(parent);

		// 横並びの自動配置で指定する
		RowLayout rowLayout = new RowLayout();
	
		rowLayout.pack = true;
		rowLayout.marginTop = 5;
		rowLayout.marginLeft = 5;
		rowLayout.marginRight = 5;
		composite.setLayout(rowLayout);

		Label label = new Label(composite, SWT.NONE);
		label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label.setText(title + "\u3092\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044");
		label.setLayoutData(new RowData(380, EditorSetting.LABEL_HEIGHT));

		// Final so the OK listener can read the field when it runs.
		final Text txt = new Text(composite, SWT.NONE);
		txt.setText(value);
		txt.setSize(380, 20);
		txt.setLayoutData(new RowData(380, 20));
		txt.setFocus();
		
		Label blank1 = new Label(composite, SWT.SHADOW_OUT);
		blank1.setLayoutData(new RowData(380, EditorSetting.BLANK_HEIGHT));
		

		// Read-only Text shown in red for the validation message. It stays empty until OK rejects
		// a number.
		message_label = new Text(composite, SWT.BORDER);
		message_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		message_label.setEditable(false);
		message_label.setForeground(composite.getDisplay().getSystemColor(
				SWT.COLOR_RED));
		message_label.setLayoutData(new RowData(380, EditorSetting.LABEL_HEIGHT));

		Button ok = new Button(composite, SWT.PUSH);
		ok.setFont(StyleSetting.getInstance().getLabelFontMedium());
		ok.setText("OK");
		ok.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT));
		ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// value is overwritten with the trimmed text before any check, so it holds the
				// last attempt even when the dialog stays open.
				value = txt.getText().trim();
				// Empty or all-blank input is ignored: no message is shown and the dialog stays
				// open.
				if(value.length() < 1)
				{
					return;
				}
				if(isNum){
					// The pattern admits digits only, so input with a sign or inner space, such as
					// "-3", fails here.
					Pattern pattern = Pattern.compile("[0-9]*");
					boolean invalid;
					try {
						// Example: "0" passes when isFrame is true but fails otherwise, because
						// the minimum is then 1. A digit string too large for int, such as
						// "9999999999", makes parseInt throw, and the catch marks it invalid.
						invalid = !pattern.matcher(value).matches() ||
						    ( isFrame && Integer.parseInt(value) < 0) ||
						    ( !isFrame && Integer.parseInt(value) < 1);
					} catch (NumberFormatException ex) {
						invalid = true;
					}
					// On failure the message is shown, focus returns to the field, and result
					// keeps its previous value.
					if(invalid){
						message_label.setText("\u6574\u6570\u3092\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044");
						txt.setFocus();
						return;
					}
				}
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
				result = 0;
				close();
			}
		});
		
		Button reset = new Button(composite, SWT.PUSH);
		reset.setFont(StyleSetting.getInstance().getLabelFontMedium());
		reset.setText("\u30c7\u30d5\u30a9\u30eb\u30c8");
		reset.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT));
		reset.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Result 2 marks the default button. value is not changed here.
				result = 2;
				close();
			}
		});
	
		return composite;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Fixed height of 180 with the configured dialog width.
		newShell.setSize(EditorSetting.DIALOG_WIDTH, 180);
		newShell.setText("\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044");
	}

	/**
	 * Left empty so that no OK and Cancel bar buttons are created. The buttons in the dialog area
	 * take their place.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
	
	}

	@Override
	protected void buttonPressed(int buttonId) {
		
	}

}
