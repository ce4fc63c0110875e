/*
 * Builds or edits a page command that assigns a number, or the result of an operator applied with
 * a number or a flag reference, to a numeric flag inside a named Global area. The constructor only
 * stores the project, setting, page, the command to edit (null for a new one) and the insert
 * position. createDialogArea reads the numeric params from the setting, fills the widgets from the
 * command's four params and wires the buttons. OK runs checkParam, creates and inserts a command
 * into the page's list if none was given, writes param1 to param4 from the widgets, sets result to
 * 1 and closes. Cancel sets result to 0 and closes.
 */
package jp.cynoro.editor.command;

import java.util.ArrayList;

import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.editor.editor.StyleSetting;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.CommandEditGlobalNum;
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

public class EditGlobalNumParamCommandDialog extends AbstractCommandDialog{

	private GameSetting setting;
	private Page page;
	
	private CommandEditGlobalNum command;
	
	/**
	 * Where a newly created command goes: a negative value appends it to the end of the page's
	 * list, otherwise it is inserted just after this index (3 puts it at position 4).
	 */
	private int command_index = 0;
	
	private Text message_label;
	
	//共通領域の数値パラメータ
	// param1
	private Text field;
		
	// param2
	private CCombo select_param;
	private ArrayList<Param> param_list;
	
	// param3, param4
	private Text param_1;
	private CCombo select_operate;
	
	/**
	 * Operator symbols offered in select_operate, filled in createDialogArea; the chosen symbol
	 * itself is stored as param3.
	 */
	private ArrayList<String> operate_list = new ArrayList<String>();
	
	//結果
	public int result = 0;

	/**
	 * ダイアログ表示
	 * 
	 * @param parentShell
	 */
	public EditGlobalNumParamCommandDialog(Shell parentShell, Project project, ArrayList<Header> header_list, GameSetting setting, Page page, Command command, int command_index) {
		super(parentShell);
		this.project = project;
		this.setting = setting;
		this.page = page;
		// The passed command must be a CommandEditGlobalNum or null, or this cast throws
		// ClassCastException.
		this.command = (CommandEditGlobalNum) command;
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
		// The combo items are added in this list's order, so a combo selection index is also a
		// position in param_list.
		param_list = setting.getNumParams();

		operate_list.add("＝");
		operate_list.add("＋");
		operate_list.add("－");
		operate_list.add("×");
		operate_list.add("÷");

		//変数の初期化
		String field_name = "";
		// Param1 and param2 count as absent when empty, while param3 and param4 are only checked
		// for null; each value defaults to the empty string.
		if(command != null && (!command.getParam1().equals(""))){
			field_name = command.getParam1();
		}
		String param_name = "";
		if(command != null && (!command.getParam2().equals(""))){
			param_name = command.getParam2();
		}
		String operate_value = "";
		if(command != null && command.getParam3() != null){
			operate_value = command.getParam3();
		}
		String param_1_value = "";
		if(command != null && command.getParam4() != null){
			param_1_value = command.getParam4();
		}


		Label description_label = new Label(composite, SWT.NONE);
		description_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		description_label.setText("数値、または計算した結果を、数値フラグに代入します。");
		description_label.setLayoutData(new RowData(380, EditorSetting.LABEL_HEIGHT));

		Label area_label = new Label(composite, SWT.NONE);
		area_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		area_label.setText("Global領域");
		area_label.setLayoutData(new RowData(90, EditorSetting.LABEL_HEIGHT));

		Label flag_label = new Label(composite, SWT.NONE);
		flag_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		flag_label.setText("代入フラグ");
		flag_label.setLayoutData(new RowData(100, EditorSetting.LABEL_HEIGHT));

		Label expression_label = new Label(composite, SWT.NONE);
		expression_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		expression_label.setText("代入する値や数式");
		expression_label.setLayoutData(new RowData(140, EditorSetting.LABEL_HEIGHT));

		field = factory.createTextSingleLayouted(composite, 80);
		field.setFont(StyleSetting.getInstance().getTextFontMedium());
		field.setText(field_name);

		select_param = new CCombo(composite, SWT.BORDER | SWT.DROP_DOWN);
		select_param.setFont(StyleSetting.getInstance().getTextFontMedium());
		// Preselects the flag whose name equals the stored param2, and if several match, the last
		// one wins; with no match, index 0 (the first flag) is selected. If the list is null or
		// empty, the combo stays empty with selection -1, which checkParam reports.
		if(param_list != null && param_list.size() > 0){
			int index = 0;
			for(int i = 0; i < param_list.size(); i++){
				Param param = param_list.get(i); 
				if(param_name.equals(param.getName())){
					index = i;
				}
				select_param.add(param.getTitle());
			}
			select_param.select(index);
		}
		select_param.setLayoutData(new RowData(100, EditorSetting.SELECT_HEIGHT));

		select_operate = new CCombo(composite, SWT.BORDER | SWT.DROP_DOWN);
		select_operate.setFont(StyleSetting.getInstance().getTextFontMedium());
		if(operate_list != null && operate_list.size() > 0){
			int index = 0;
			for(int i = 0; i < operate_list.size(); i++){
				String operate = operate_list.get(i);
				// An unknown or empty stored operator falls back to index 0, the "＝" entry.
				if(operate_value.equals(operate)){
					index = i;
				}
				select_operate.add(operate);
			}
			select_operate.select(index);
		}
		select_operate.setLayoutData(new RowData(30, EditorSetting.SELECT_HEIGHT));

		param_1 = factory.createTextSingleLayouted(composite, 110);
		param_1.setFont(StyleSetting.getInstance().getTextFontMedium());
		param_1.setText(param_1_value);

		// Read-only red box where checkParam writes one error message at a time.
		message_label = new Text(composite, SWT.BORDER);
		message_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		message_label.setEditable(false);
		message_label.setForeground(composite.getDisplay().getSystemColor(SWT.COLOR_RED));
		message_label.setLayoutData(new RowData(380, 30));

		Button ok = new Button(composite, SWT.PUSH);
		ok.setFont(StyleSetting.getInstance().getLabelFontMedium());
		ok.setText("OK");
		ok.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT));

		ok.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				ErrorLog.write("PageMoveCommandDialog...command_index==" + command_index);
				//入力項目のチェック
				if(checkParam()){
					//コマンド配列を作成
					ArrayList<Command> commands_list = page.getCommands();

					// A new command is created and inserted only when none was passed in; an
					// existing command is not re-added and just has its params overwritten below.
					if(command == null){
						//コマンドを新規作成して追加
						command = new CommandEditGlobalNum();
						command.setPageId(page.getId());

						if(command_index < 0){
							commands_list.add(command);
						}
						else{
							// Example: with command_index 2, the new command lands at position 3,
							// right after the command at index 2.
							commands_list.add(command_index + 1, command);
						}
					}

					//共通領域ID
					command.setParam1(field.getText());
					//param_の値を取得
					int index_param = select_param.getSelectionIndex();
					// index_param matches param_list because checkParam has already rejected a
					// selection index below 0.
					Param selected_param = param_list.get(index_param);
					command.setParam2(selected_param.getName());
					//operate_の値を取得
					String operate = operate_list.get(select_operate.getSelectionIndex());
					command.setParam3(operate);
					//数値
					command.setParam4(param_1.getText());

					//設定完了
					result = 1;

					// close() runs only after all four params are written, so result 1 always
					// comes with an updated command.
					close();
				}
			}
		});

		Button cancel = new Button(composite, SWT.PUSH);
		cancel.setFont(StyleSetting.getInstance().getLabelFontMedium());
		cancel.setText("キャンセル");
		cancel.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT));

		cancel.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {

				result = 0;

				close();
			}
		});

		return composite;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		newShell.setSize(EditorSetting.DIALOG_WIDTH, 250);
		newShell.setText("Global数値フラグを操作する");

	}

	/**
	 * 入力パラメータチェック
	 * @return true OK
	 */
	private boolean checkParam(){
		// Each check runs only if the earlier ones passed, so only the first problem found is
		// shown and given focus.
		boolean result = true;

		//パラメータチェック
		if(field.getText() == null || field.getText().equals("")){
			//エラーあり
			message_label.setText("Global領域を入力してください");
			field.setFocus();
			result = false;
		}

		if(result){
			if(select_param.getSelectionIndex() < 0){
				//エラーあり
				message_label.setText("代入フラグを選択してください");
				select_param.setFocus();
				result = false;
			}
		}

		if(result){
			if(param_1.getText() == null || param_1.getText().equals("")){
				//エラーあり
				message_label.setText("代入する値を入力してください");
				param_1.setFocus();
				result = false;
			}
		}

		// 数値フラグか数字かチェック
		if(result){
			// A value containing % must be exactly "%{name}" or "%{prefix.name}" for the name of
			// some numeric param, where prefix is digits and lowercase letters; for a param named
			// hp, "%{hp}" and "%{g1.hp}" pass but "x%{hp}" fails. This branch returns at once, so
			// the digit and divide-by-zero checks never run for references.
			if(param_1.getText().indexOf("%") >= 0){
				boolean is_have = false;
				for(int i = 0; i < param_list.size(); i++){
					Param param = param_list.get(i); 
					String regex = "^%\\{[\\da-z]*\\."+param.getName()+"\\}$";
					if(param_1.getText().matches(regex) || param_1.getText().equals("%{" + param.getName() + "}")){
						is_have = true;
					}
				}
				if(!is_have){
					message_label.setText("入力したフラグが存在していません");
					param_1.setFocus();
					result = false;
				}
				return result;
			}
			// Without %, the value must be only digits: "12" passes, while "-3", "1.5" and " 7"
			// fail. The empty string was already rejected above.
			if(param_1.getText().matches("^[\\d]*$") == false){
				//エラーあり
				message_label.setText("代入する値に数字を入力してください");
				param_1.setFocus();
				result = false;
			}
			
			// Example: "0" or "000" with "÷" is rejected, while "0" with "＋" and "10" with "÷" are
			// accepted.
			String value = param_1.getText();
			// The operator is read from the combo text. A value that trims to zero digits only is
			// rejected.
			if(value.trim().matches("^0+$") && "÷".equals(select_operate.getText())){
				//エラーあり
				message_label.setText("割り算の値に、0は指定できません");
				param_1.setFocus();
				result = false;
			}
			
		}

		return result;
	}

}
