/*
 * Builds a dialog that creates or edits a numeric-flag command on a page: the user picks a flag
 * from the game settings, an operator and a value, and OK writes them into the command.
 * createDialogArea reads the existing command, if any, to preselect both combos and fill the value
 * box, then wires the buttons. The OK handler calls checkParam and only on success inserts a new
 * command into the page's list or updates the given one, stores the flag name, operator and value
 * as its three parameters, sets result to 1 and closes. Cancel leaves the page untouched and
 * result at 0.
 */
package jp.cynoro.editor.command;

import java.util.ArrayList;

import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.editor.editor.StyleSetting;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.CommandEditNum;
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

// 数値フラグを操作する
public class EditNumParamCommandDialog extends AbstractCommandDialog {
	
	
	// 使用するコンポーネント定義
	private GameSetting 		setting;				// ゲーム設定データ
	private Page 				page;					// ページデータ
	/**
	 * Null when the dialog was opened for a new command; the OK handler then creates one,
	 * otherwise it rewrites this object's parameters in place.
	 */
	private CommandEditNum		command;				// 既存コマンド
	/**
	 * A new command is inserted right after this position in the page's list; a negative value
	 * appends it at the end instead.
	 */
	private int 				command_index= 0;		// コマンド挿入位置インデックス
	
	// 入力コンポーネント
	private Text      			message_label;			// 警告メッセージ
	private CCombo				select_param;			// 変数名
	/**
	 * Entries line up one to one with the flag combo, which shows titles, so a combo index picks
	 * the Param whose name is saved.
	 */
	private ArrayList<Param>	param_list;
	private Text      			param_1;				// パラメータ1
	private CCombo				select_operate;			// 演算子
	private ArrayList<String>	operate_list = new ArrayList<String>();
	
	/**
	 * Read after the dialog closes; only a successful OK sets it to 1, and cancel resets it to 0.
	 */
	public int 					result= 0;				// 0:cancel 1:OK

	/**
	 * コンストラクタ
	 * @param shell
	 * @param project
	 * @param header_list
	 * @param setting
	 * @param page
	 * @param command
	 * @param command_index
	 */
	public EditNumParamCommandDialog(Shell shell, Project project, ArrayList<Header> header_list, GameSetting setting, Page page, Command command, int command_index) {
		super(shell);
		this.project= project;
		this.setting= setting;
		this.page= page;
		// The cast throws ClassCastException for a command of another type; null passes through
		// and selects new-command mode.
		this.command= (CommandEditNum)command;
		this.command_index= command_index;
    }

    
	/**
	 * コンポーネントエリアの生成
	 * @param parent
	 */
    @Override
	protected Control createDialogArea(Composite parent) {
		Composite composite= (Composite) super.createDialogArea(parent);
		RowLayout rowLayout= new RowLayout();
		rowLayout.pack= true;
		rowLayout.marginTop= 5;
		rowLayout.marginLeft= 5;
		rowLayout.marginRight= 5;
		composite.setLayout(rowLayout);
		
		
		// 変数名リスト取得
		param_list= setting.getNumParams();
		// Five operator choices; a stored operator is matched against these exact strings, and the
		// last one is the division sign that checkParam compares against.
		operate_list.add("\uff1d");
		operate_list.add("\uff0b");
		operate_list.add("\uff0d");
		operate_list.add("\u00d7");
		operate_list.add("\u00f7");
		String param_name= "";
		// For a new command these defaults stay empty, so no flag or operator matches and both
		// combos fall back to their first entry.
		if ((command != null && !command.getParam1().equals(""))) {
			param_name= command.getParam1();
		}

		String operate_value= "";
		if ((command != null && command.getParam2() != null)) {
			operate_value= command.getParam2();
		}

		String param_1_value= "";
		if ((command != null && command.getParam3() != null)) {
			param_1_value= command.getParam3();
		}
		
		
		Label label= new Label(composite, SWT.NONE);
		label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label.setText("数値、または計算した結果を、数値フラグに代入します。");
		label.setLayoutData(new RowData(380, EditorSetting.LABEL_HEIGHT));

		label= new Label(composite, SWT.NONE);
		label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label.setText("代入フラグ");
		label.setLayoutData(new RowData(155, EditorSetting.LABEL_HEIGHT));

		label= new Label(composite, SWT.NONE);
		label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label.setText("代入する値や数式");
		label.setLayoutData(new RowData(200, EditorSetting.LABEL_HEIGHT));


		// 変数名選択
		select_param= new CCombo(composite, SWT.BORDER | SWT.DROP_DOWN );
		select_param.setFont(StyleSetting.getInstance().getTextFontMedium());
		if (param_list!= null && param_list.size() > 0) {
			int index= 0;
			for(int i= 0; i < param_list.size(); i++) {
				Param param= param_list.get(i);
				// The last matching name wins; with names a, b, c and a stored flag b, index
				// becomes 1, and an unknown name keeps index 0.
				if (param_name.equals(param.getName())) {
					index= i;
				}
				select_param.add(param.getTitle());
			}
			// デフォルト選択値の変更			
			select_param.select(index);
		}
		select_param.setLayoutData(new RowData(140, EditorSetting.SELECT_HEIGHT));

		// 演算子選択
		select_operate= new CCombo(composite, SWT.BORDER | SWT.DROP_DOWN );
		select_operate.setFont(StyleSetting.getInstance().getTextFontMedium());
		if (operate_list!= null && operate_list.size() > 0) {
			int index= 0;
			for(int i= 0; i < operate_list.size(); i++) {
				String operate= operate_list.get(i);
				// An operator string not in the list leaves the first choice selected.
				if (operate_value.equals(operate)) {
					index= i;
				}
				select_operate.add(operate);
			}
			// デフォルト選択値の変更			
			select_operate.select(index);
		}
		select_operate.setLayoutData(new RowData(30, EditorSetting.SELECT_HEIGHT));


		param_1= factory.createTextSingleLayouted(composite, 120);
		param_1.setFont(StyleSetting.getInstance().getTextFontMedium());
		param_1.setText(param_1_value);
		
		message_label= new Text(composite, SWT.BORDER);
		message_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		message_label.setEditable(false);
		message_label.setForeground((composite.getDisplay().getSystemColor(SWT.COLOR_RED)));
		message_label.setLayoutData(new RowData(380, 30));

		// OKボタン
		Button ok= new Button(composite, SWT.PUSH);
		ok.setFont(StyleSetting.getInstance().getLabelFontMedium());
		ok.setText("OK");
		ok.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT));
		ok.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ErrorLog.write("PageMoveCommandDialog...command_index==" + command_index);
				if (checkParam()){
					ArrayList<Command> commands_list= page.getCommands();
					if (command == null) {
						command= new CommandEditNum(); 
						command.setPageId(page.getId());
						// Example: command_index 2 places the new command at list position 3, just
						// after the selected one.
						if (command_index < 0) {
							commands_list.add(command);
						} else {
							commands_list.add(command_index+1, command);
						}
					}
					
					// The parameters are set after insertion, which works because the list holds
					// this same object.
					int index_param= select_param.getSelectionIndex();
					Param selected_param= param_list.get(index_param);
					command.setParam1(selected_param.getName());
					String operate= operate_list.get(select_operate.getSelectionIndex());
					command.setParam2(operate);
					command.setParam3(param_1.getText());
					result= 1;
					close();
				}
			}
		});

		// キャンセルボタン
		Button cancel= new Button(composite, SWT.PUSH);
		cancel.setFont(StyleSetting.getInstance().getLabelFontMedium());
		cancel.setText("キャンセル");
		cancel.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT));
		cancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				result= 0;
				close();
			}
		});
		return composite;
	}

	/**
	 * ダイアログのシェル設定
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
    protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setSize(EditorSetting.DIALOG_WIDTH, 250);
		newShell.setText("数値フラグを操作する");
    }

	/**
	 * パラメータの妥当性チェック
	 * @return 入力が妥当ならtrue
	 */
	private boolean checkParam() {
		// Checks run in order and each later one is skipped once result is false, so only the
		// first failing message is shown, except in the plain-number branch where both checks run
		// and the zero message can replace the digit message.
		boolean result= true;
		if ((param_1.getText()== null) || param_1.getText().equals("")) {
			message_label.setText("代入する値を入力してください");
			param_1.setFocus();
			result= false;
		}
		if (result && select_param.getSelectionIndex() < 0) {
			message_label.setText("代入フラグを選択してください");
			select_param.setFocus();
			result= false;
		}

		// フラグ操作の場合
		if (result) {
			// A flag reference must be the whole value: %{name} or %{prefix.name} with a prefix of
			// digits and lowercase letters, so for a flag hp both %{hp} and %{2.hp} pass while
			// %{hp}+1 does not.
			if (param_1.getText().indexOf("%{")>= 0) {
				boolean is_have= false;
				for(int i= 0; i < param_list.size(); i++) {
					Param param= param_list.get(i);
					String regex= "^%\\{[\\da-z]*\\."+ param.getName()+ "\\}$";
					if ((param_1.getText().matches(regex)) || (param_1.getText().equals("%{"+ param.getName()+"}"))) {
						is_have= true;
					}
				}
				if (!is_have) {
					message_label.setText("入力したフラグが存在していません");
					param_1.setFocus();
					result= false;
				}
			} else {
				// Only unsigned digit strings pass; -5, 1.5 and text with spaces are refused, and
				// the empty case was already caught above.
				if (!param_1.getText().matches("^[\\d]*$")) {
					message_label.setText("代入する値に数字を入力してください");
					param_1.setFocus();
					result= false;
				}
				String value= param_1.getText();
				// Compares the shown operator text with the division symbol. The value is trimmed,
				// so a value of only zeros, with or without surrounding spaces, is also refused.
				if (value.trim().matches("^0+$") && "\u00f7".equals(select_operate.getText())) {
					message_label.setText("割り算の値に、0は指定できません");
					param_1.setFocus();
					result= false;
				}
			}
		}
		return result;
	}
}
