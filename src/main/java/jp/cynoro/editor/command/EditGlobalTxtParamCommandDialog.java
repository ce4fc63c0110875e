/*
 * Builds or edits a page command that assigns a text value to a text flag inside a named Global
 * area, following the same flow as the numeric variant. The constructor stores the inputs, and
 * createDialogArea takes the text params from the setting, fills the area field, the flag combo
 * and the multi-line value from param1 to param3, and wires the clear, OK and cancel buttons. OK
 * validates through checkParam, creates and inserts the command when none was given, writes the
 * three params, sets result to 1 and closes. Cancel leaves result at 0.
 */
package jp.cynoro.editor.command;

import java.util.ArrayList;

import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.editor.editor.StyleSetting;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.CommandEditGlobalTxt;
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

public class EditGlobalTxtParamCommandDialog extends AbstractCommandDialog{

	private GameSetting setting;
	private Page page;
	
	/**
	 * The passed command must be a CommandEditGlobalTxt or null, or this cast throws
	 * ClassCastException.
	 */
	private CommandEditGlobalTxt command;
	
	/**
	 * A negative value appends a new command to the page's list; otherwise the command goes right
	 * after this index, so 0 inserts at position 1.
	 */
	private int command_index = 0;
	
	//共通領域の文字パラメータ
	// param1
	private Text field;
	
	private Text message_label;
		
	// param2
	private CCombo select_param;
	private ArrayList<Param> param_list;
	
	// param3
	private Text comment;
	
	//結果
	public int result = 0;

	/**
	 * ダイアログ表示
	 * 
	 * @param parentShell
	 */
	public EditGlobalTxtParamCommandDialog(Shell parentShell, Project project, ArrayList<Header> header_list, GameSetting setting, Page page, Command command, int command_index) {
		super(parentShell);
		this.project = project;
		this.setting = setting;
		this.page = page;
		this.command = (CommandEditGlobalTxt) command;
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
		// Combo items are added in this list's order, so the combo selection index doubles as a
		// position in param_list.
		param_list = setting.getTxtParams();

		//変数の初期化
		String field_name = "";
		// Param1 and param2 are treated as absent when empty, and param3 when null; each defaults
		// to the empty string.
		if(command != null && (!command.getParam1().equals(""))){
			field_name = command.getParam1();
		}
		String param_name = "";
		if(command != null && (!command.getParam2().equals(""))){
			param_name = command.getParam2();
		}
		String param_value = "";
		if(command != null && command.getParam3() != null){
			param_value = command.getParam3();
		}

		Label area_label = new Label(composite, SWT.NONE);
		area_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		area_label.setText("Global領域");
		area_label.setLayoutData(new RowData(115, EditorSetting.LABEL_HEIGHT));

		Label flag_label = new Label(composite, SWT.NONE);
		flag_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		flag_label.setText("代入フラグ");
		flag_label.setLayoutData(new RowData(220, EditorSetting.LABEL_HEIGHT));

		field = factory.createTextSingleLayouted(composite, 100);
		field.setFont(StyleSetting.getInstance().getTextFontMedium());
		field.setText(field_name);

		//ダミー
		Label blank = new Label(composite, SWT.NONE);
		blank.setFont(StyleSetting.getInstance().getLabelFontMedium());
		// Fixed 5-pixel gap between the area field and the flag combo in the row layout.
		blank.setLayoutData(new RowData(5, EditorSetting.LABEL_HEIGHT));

		select_param = new CCombo(composite, SWT.BORDER | SWT.DROP_DOWN);
		select_param.setFont(StyleSetting.getInstance().getTextFontMedium());
		// Selects the flag whose name equals the stored param2, and the last match wins; with no
		// match, the first flag is selected. An empty or null list leaves the combo at selection
		// -1, which checkParam rejects.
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
		select_param.setLayoutData(new RowData(250, EditorSetting.SELECT_HEIGHT));

		Label value_label = new Label(composite, SWT.NONE);
		value_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		value_label.setText("代入する値");
		value_label.setLayoutData(new RowData(300, EditorSetting.LABEL_HEIGHT));

		// Multi-line box holding the assigned text, which OK saves as param3.
		comment = factory.createTextMuti(composite);
		comment.setFont(StyleSetting.getInstance().getTextFontMedium());
		comment.setText(param_value);
		comment.setLayoutData(new RowData(380, 40));

		Button clear_button = new Button(composite, SWT.PUSH);
		clear_button.setFont(StyleSetting.getInstance().getLabelFontMedium());
		clear_button.setText("クリアする");
		clear_button.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT));

		// Clears only the area and value fields; the flag selection stays, and the command changes
		// only when OK is pressed.
		clear_button.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {

				//消去
				field.setText("");
				comment.setText("");

			}
		});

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

					// Only a missing command is created and inserted; an existing one keeps its
					// place and just gets new params.
					if(command == null){
						//コマンドを新規作成して追加
						command = new CommandEditGlobalTxt();
						command.setPageId(page.getId());

						if(command_index < 0){
							commands_list.add(command);
						}
						else{
							// Example: with command_index 4, the new command is placed at position
							// 5.
							commands_list.add(command_index + 1, command);
						}
					}

					//共通領域ID
					command.setParam1(field.getText());
					//param_の値を取得
					int index_param = select_param.getSelectionIndex();
					// Safe to index because checkParam has already rejected a selection below 0.
					Param selected_param = param_list.get(index_param);
					command.setParam2(selected_param.getName());
					//文字列
					command.setParam3(comment.getText());

					//設定完了
					result = 1;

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

		// Fixed 290-pixel height, taller than the numeric dialog's 250, to fit the multi-line
		// value box.
		newShell.setSize(EditorSetting.DIALOG_WIDTH, 290);
		newShell.setText("Global文字フラグを操作する");

	}

	/**
	 * 入力パラメータチェック
	 * @return true OK
	 */
	private boolean checkParam(){
		// Checks run in order and stop at the first failure, whose message is shown and whose
		// field gets focus.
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
			if(comment.getText() == null || comment.getText().equals("")){
				//エラーあり
				message_label.setText("代入する値を入力してください");
				comment.setFocus();
				result = false;
			}
		}

		if(result){
			// Text without % is accepted as is. Text with % must be only a single reference
			// "%{name}" or "%{prefix.name}" to an existing text param (prefix made of digits and
			// lowercase letters), so for a param named msg, "%{msg}" passes but "Hi %{msg}" is
			// rejected.
			if(comment.getText().indexOf("%") >= 0){
				boolean is_have = false;
				for(int i = 0; i < param_list.size(); i++){
					Param param = param_list.get(i); 
					String regex = "^%\\{[\\da-z]*\\."+param.getName()+"\\}$";
					if(comment.getText().matches(regex) || comment.getText().equals("%{" + param.getName() + "}")){
						is_have = true;
					}
				}
				if(!is_have){
					message_label.setText("入力したフラグが存在していません");
					comment.setFocus();
					result = false;
				}
				return result;
			}
		}

		return result;
	}

}
