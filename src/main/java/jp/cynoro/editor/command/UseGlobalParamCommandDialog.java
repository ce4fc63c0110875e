/*
 * Shows a dialog that creates or edits a command that jumps to a page when a global flag matches a
 * condition. createDialogArea reads the command's params 1 to 6 to preselect the widgets: compare
 * type, global area name, flag, operator, value and destination page. Changing the compare type
 * calls setSelect, which reloads the flag and operator lists. OK runs checkParam, adds a new
 * command to the page's command list when none was given, writes all six params back and closes
 * with result 1. Cancel closes with result 0.
 */
package jp.cynoro.editor.command;

import java.util.ArrayList;

import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.editor.editor.StyleSetting;
import jp.cynoro.editor.handler.GameHeaderHandler;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.CommandUseGlobalParam;
import jp.cynoro.editor.model.CompareType;
import jp.cynoro.editor.model.ErrorLog;
import jp.cynoro.editor.model.GameSetting;
import jp.cynoro.editor.model.Header;
import jp.cynoro.editor.model.Page;
import jp.cynoro.editor.model.Param;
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
 * Global領域のフラグ条件により遷移先ページを指定するダイアログ
 */
public class UseGlobalParamCommandDialog extends AbstractCommandDialog {

	/**
	 * Used only to find the current page's header, whose pages fill the destination list.
	 */
	private ArrayList<Header> header_list;
	/**
	 * Starts empty, so createDialogArea always fills it from the header of the current page.
	 */
	private ArrayList<Page> page_list = new ArrayList<Page>();

	private GameSetting setting; //  設定
	private Page page; //  ページ
	private CommandUseGlobalParam command; //  コマンド

	// コマンドの挿入位置
	private int command_index = 0;

	// パラメータ
	private Text field; //  Global領域
	private Text message_label; //  メッセージ

	// 比較タイプリスト
	private ArrayList<String> compare_type_list = new ArrayList<String>();
	// 比較タイプ
	private CCombo select_compare_type; //  選択ボックス

	// パラメータリスト
	private CCombo select_param; //  選択ボックス
	/**
	 * Swapped between numeric and text flags by compare type. OK reads it by the flag combo's
	 * selection index, so it must hold the same items in the same order as that combo.
	 */
	private ArrayList<Param> param_list; //  パラメータ
	// 比較対象/値
	private Text param_1; //  テキストフィールド

	// 判断リスト
	private CCombo select_operate; //  選択ボックス
	/**
	 * Kept in step with select_operate the same way param_list is kept in step with select_param.
	 */
	private ArrayList<CompareType> operate_list = new ArrayList<CompareType>();

	// ページリスト
	private CCombo select_page;

	//  処理結果
	public int result = 0;

	/**
	 * コンストラクタ
	 * @param shell Shell
	 */
	public UseGlobalParamCommandDialog(Shell shell, Project project, ArrayList<Header> header_list, GameSetting setting,
			Page page, Command command, int command_index) {
		super(shell);
		this.project = project;
		this.header_list = header_list;
		this.setting = setting;
		this.page = page;
		this.command = (CommandUseGlobalParam) command;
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

		// 比較タイプリスト
		compare_type_list.add("文字列フラグ");
		compare_type_list.add("数値フラグ");
		// Defaults to 1, the numeric flag. The value is an index into compare_type_list (0 string,
		// 1 numeric), and param1 stores that index.
		int compare_type = 1;

		// フラグリスト
		param_list = setting.getNumParams();

		// フラグリスト
		if (command != null && command.getParam1().equals("") == false) {
			// Param1 must be a decimal integer here or parseInt throws NumberFormatException.
			compare_type = Integer.parseInt(command.getParam1());

			if (compare_type == 1) {
				param_list = setting.getNumParams();
			}
			else {
				// Any stored type other than 1 uses the text flags.
				param_list = setting.getTxtParams();
			}
		}
		operate_list = CompareType.getList(compare_type);

		String field_name = "";
		// Params 2 and 3 are read through equals, so they must be non-null when a command is
		// given, while params 4 and 5 may be null.
		if (command != null && command.getParam2().equals("") == false) {
			field_name = command.getParam2();
		}

		String param_name = "";
		if (command != null && command.getParam3().equals("") == false) {
			param_name = command.getParam3();
		}

		String operate_value = "";
		if (command != null && command.getParam4() != null) {
			operate_value = command.getParam4();
		}

		String param_value = "";
		if (command != null && command.getParam5() != null) {
			param_value = command.getParam5();
		}

		// Page情報
		String page_id = "0";
		if (page_list == null || page_list.size() == 0) {
			// The header is looked up by the page's header id, and its pages become the
			// destination choices.
			Header selected_header = GameHeaderHandler.getHeaderById(header_list, page.getHeaderId());
			page_list = selected_header.getPages();
		}
		if (command != null && command.getParam6() != null) {
			String param6 = command.getParam6();
			// Param6 has the form "id||title", so "12||Title" yields page_id "12". A value without
			// "||" makes indexOf return -1 and substring throw.
			int command_index = param6.indexOf("||", 0);
			page_id = param6.substring(0, command_index);
		}

		// ラベル
		Label label = new Label(composite, SWT.NONE);
		label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label.setText("指定した条件よりスクリプトを制御します");
		label.setLayoutData(new RowData(440, EditorSetting.LABEL_HEIGHT));
		// ラベル
		Label label2 = new Label(composite, SWT.NONE);
		label2.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label2.setText("対象とするフラグ属性");
		label2.setLayoutData(new RowData(155, EditorSetting.LABEL_HEIGHT));
		// 比較タイプリスト
		select_compare_type = new CCombo(composite, SWT.BORDER | SWT.DROP_DOWN);
		select_compare_type.setFont(StyleSetting.getInstance().getTextFontMedium());
		if (compare_type_list != null && compare_type_list.size() > 0) {
			int index = 0;
			// The item whose position equals compare_type is selected. A stored type outside 0..1
			// falls back to the first item.
			for (int i = 0; i < compare_type_list.size(); i++) {
				String tmp = compare_type_list.get(i);
				if (compare_type == i) {
					index = i;
				}
				select_compare_type.add(tmp);
			}
			select_compare_type.select(index);
		}
		select_compare_type.setLayoutData(new RowData(180, EditorSetting.SELECT_HEIGHT));
		select_compare_type.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {

				// The selection index is the same 0/1 code that setSelect expects.
				int compare_type = select_compare_type.getSelectionIndex();
				setSelect(compare_type);

			}
		});

		// 隙間
		Label spacer1 = new Label(composite, SWT.PUSH);
		spacer1.setLayoutData(new RowData(440, EditorSetting.BLANK_HEIGHT));

		// タイトル
		Label label0 = new Label(composite, SWT.NONE);
		label0.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label0.setText("Global領域");
		label0.setLayoutData(new RowData(95, EditorSetting.LABEL_HEIGHT));

		// タイトル
		Label label3 = new Label(composite, SWT.NONE);
		label3.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label3.setText("比較対象変数");
		label3.setLayoutData(new RowData(85, EditorSetting.LABEL_HEIGHT));

		// タイトル
		Label label4 = new Label(composite, SWT.NONE);
		label4.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label4.setText("比較演算式");
		label4.setLayoutData(new RowData(70, EditorSetting.LABEL_HEIGHT));

		// タイトル
		Label label5 = new Label(composite, SWT.NONE);
		label5.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label5.setText("比較対象/値");
		label5.setLayoutData(new RowData(120, EditorSetting.LABEL_HEIGHT));

		//  フィールド
		field = factory.createTextSingleLayouted(composite, 90);
		field.setFont(StyleSetting.getInstance().getTextFontMedium());
		field.setText(field_name);

		// パラメータリスト
		select_param = new CCombo(composite, SWT.BORDER | SWT.DROP_DOWN);
		select_param.setFont(StyleSetting.getInstance().getTextFontMedium());
		if (param_list != null && param_list.size() > 0) {
			int index = 0;
			// The combo shows titles but matches the stored param3 by name. If several names
			// match, the last one wins, and with no match the first flag is selected.
			for (int i = 0; i < param_list.size(); i++) {
				Param param = param_list.get(i);
				if (param_name.equals(param.getName())) {
					index = i;
				}
				select_param.add(param.getTitle());
			}
			select_param.select(index);
		}
		select_param.setLayoutData(new RowData(80, EditorSetting.SELECT_HEIGHT));

		// 判断リスト
		select_operate = new CCombo(composite, SWT.BORDER | SWT.DROP_DOWN);
		select_operate.setFont(StyleSetting.getInstance().getTextFontMedium());
		if (operate_list != null && operate_list.size() > 0) {
			int index = 0;
			// Operators are matched on name (param4) and displayed by title, with the first one as
			// the fallback.
			for (int i = 0; i < operate_list.size(); i++) {
				CompareType type = operate_list.get(i);
				String operate = type.getName();
				if (operate_value.equals(operate)) {
					index = i;
				}
				select_operate.add(type.getTitle());
			}
			select_operate.select(index);
		}
		select_operate.setLayoutData(new RowData(60, EditorSetting.SELECT_HEIGHT));

		//  フィールド
		param_1 = factory.createTextSingleLayouted(composite, 150);
		param_1.setFont(StyleSetting.getInstance().getTextFontMedium());
		param_1.setText(param_value);

		// 隙間
		Label spacer2 = new Label(composite, SWT.PUSH);
		spacer2.setLayoutData(new RowData(440, EditorSetting.BLANK_HEIGHT));

		// 条件を満たす移動先
		Label label6 = new Label(composite, SWT.NONE);
		label6.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label6.setText("条件を満たす時の遷移先");
		label6.setLayoutData(new RowData(155, EditorSetting.LABEL_HEIGHT));

		select_page = new CCombo(composite, SWT.BORDER | SWT.DROP_DOWN);
		select_page.setFont(StyleSetting.getInstance().getTextFontMedium());
		if (page_list != null && page_list.size() > 0) {
			int index = 0;
			for (int i = 0; i < page_list.size(); i++) {
				Page page = page_list.get(i);
				// Ids are compared as strings. With no stored command page_id stays "0", so page
				// id 0 is preselected if it exists, or else the first page.
				if (page_id.equals(page.getId() + "")) {
					index = i;
				}
				select_page.add(page.getTitle());
			}
			select_page.select(index);
		}
		select_page.setLayoutData(new RowData(180, EditorSetting.SELECT_HEIGHT));

		// 隙間
		Label spacer3 = new Label(composite, SWT.PUSH);
		spacer3.setLayoutData(new RowData(440, EditorSetting.BLANK_HEIGHT));

		// メッセージ
		message_label = new Text(composite, SWT.BORDER);
		message_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		message_label.setEditable(false);
		message_label.setForeground(composite.getDisplay().getSystemColor(SWT.COLOR_RED));
		message_label.setLayoutData(new RowData(425, 30));

		// ボタン
		Button ok = new Button(composite, SWT.PUSH);
		ok.setFont(StyleSetting.getInstance().getLabelFontMedium());
		ok.setText("OK");
		ok.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT));
		ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {

				ErrorLog.write("PageMoveCommandDialog...command_index==" + command_index);

				if (checkParam()) {
					ArrayList<Command> commands_list = page.getCommands();
					// An existing command is edited in place. Only a dialog opened without a
					// command creates one and inserts it into the page's list.
					if (command == null) {
						command = new CommandUseGlobalParam();
						command.setPageId(page.getId());

						// A negative index appends the command at the end; otherwise it
						// goes right after that position, e.g. index 2 inserts at 3. The list must
						// then hold more than index elements, or add throws.
						if (command_index < 0) {
							commands_list.add(command);
						}
						else {
							commands_list.add(command_index + 1, command);
						}
					}

					// The index is stored as a string, and createDialogArea parses it back when
					// the dialog is reopened.
					command.setParam1(select_compare_type.getSelectionIndex() + "");
					command.setParam2(field.getText());

					int index_param = select_param.getSelectionIndex();
					// checkParam has already rejected an index of -1, so this lookup has a
					// selection to use.
					Param selected_param = param_list.get(index_param);
					command.setParam3(selected_param.getName());

					int index = select_operate.getSelectionIndex();
					CompareType tmp = operate_list.get(index);

					command.setParam4(tmp.getName());
					command.setParam5(param_1.getText());

					index_param = select_page.getSelectionIndex();
					// This local page hides the field page. Param6 is written as "id||title", the
					// format createDialogArea splits.
					Page page = page_list.get(index_param);
					command.setParam6(page.getId() + "||" + page.getTitle());

					// Callers read the public result after close: 1 for OK, 0 for cancel.
					result = 1;
					close();
				}

			}
		});

		// キャンセル
		Button cancel = new Button(composite, SWT.PUSH);
		cancel.setFont(StyleSetting.getInstance().getLabelFontMedium());
		cancel.setText("キャンセル");
		cancel.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT));
		cancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				result = 0;
				close();
			}
		});

		return composite;
	}

	/**
	 * シェルを構成します。
	 * @param newShell Shell
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		// The shell is 50 pixels wider than the standard dialog and has a fixed height.
		newShell.setSize(EditorSetting.DIALOG_WIDTH + 50, 320);
		newShell.setText("フラグ条件判断");
	}

	/**
	 * データチェック
	 * @return boolean
	 */
	private boolean checkParam() {
		// Each later check runs only while result is still true, so at most one message is shown
		// and focus goes to the first bad field.
		boolean result = true;

		if (field.getText() == null || field.getText().equals("")) {
			message_label.setText("Global領域を入力してください");
			field.setFocus();
			result = false;
		}

		// getSelectionIndex returns -1 when nothing is selected, for example when the flag list is
		// empty.
		if (result && select_param.getSelectionIndex() < 0) {
			message_label.setText("比較対象変数を選択してください");
			select_param.setFocus();
			result = false;
		}

		if (result && (param_1.getText() == null || param_1.getText().equals(""))) {
			message_label.setText("代入する値を入力してください");
			param_1.setFocus();
			result = false;
		}

		if (result) {
			// global変数の場合と一般の変換
			if (param_1.getText().indexOf("%") >= 0) {
				boolean is_have = false;
				for (int i = 0; i < param_list.size(); i++) {
					Param param = param_list.get(i);
					String regex = "^%\\{[\\da-z]*\\." + param.getName() + "\\}$";

					if (param_1.getText().matches(regex) || param_1.getText().equals("%{" + param.getName() + "}")) {
						is_have = true;
					}
				}
				if (is_have == false) {
					message_label.setText("入力したフラグが存在していません");
					param_1.setFocus();
					result = false;
				}
			}
			else {
				// Only the numeric type (index 1) checks literal values. It accepts digits only,
				// so "-5" or "1.5" is rejected, and the empty string was already rejected above.
				if (select_compare_type.getSelectionIndex() == 1) {
					if (param_1.getText().matches("^[\\d]*$") == false) {
						message_label.setText("代入する値に数字を入力してください");
						param_1.setFocus();
						result = false;
					}
				}
			}
		}

		return result;
	}

	/**
	 * 設定
	 * @param compare_type 比較タイプ
	 */
	private final void setSelect(int compare_type) {
		// フラグリスト
		if (compare_type == 1) {
			// Uses the same 1-means-numeric mapping as createDialogArea.
			param_list = setting.getNumParams();
		}
		else {
			param_list = setting.getTxtParams();
		}

		// The old items must be removed first, or the new titles would be appended and the combo
		// positions would no longer match param_list.
		select_param.removeAll();
		if (param_list != null && param_list.size() > 0) {
			int index = 0;
			for (int i = 0; i < param_list.size(); i++) {
				Param param = param_list.get(i);
				select_param.add(param.getTitle());
			}
			// index is never changed, so after a type change the first flag is always selected and
			// the earlier choice is dropped.
			select_param.select(index);
		}

		// 判断リスト
		operate_list = CompareType.getList(compare_type);
		select_operate.removeAll();
		if (operate_list != null && operate_list.size() > 0) {
			for (int i = 0; i < operate_list.size(); i++) {
				CompareType type = operate_list.get(i);
				select_operate.add(type.getTitle());
			}
			// The operator also resets to the first entry of the list for the new type.
			select_operate.select(0);
		}
	}

}
