/*
 * Builds a dialog that creates or edits a text-flag command on a page: the user picks a flag from
 * the game settings and enters the text to assign, in a multi-line box with a clear button.
 * createDialogArea preselects the flag and fills the box from the existing command, if any. The OK
 * handler runs checkParam and only on success inserts a new command into the page's list or
 * updates the given one, saves the flag name and text as its two parameters, sets result to 1 and
 * closes. Cancel closes with result 0 and changes nothing.
 */
package jp.cynoro.editor.command;

import java.util.ArrayList;

import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.editor.editor.StyleSetting;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.CommandEditTxt;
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
 * 文字フラグの操作
 */
public class EditTxtParamCommandDialog extends AbstractCommandDialog {
	
	// 使用するコンポーネント定義
	private GameSetting 		setting;				// ゲーム設定データ
	private Page 				page;					// ページデータ
	/**
	 * Null opens the dialog in new-command mode; the OK handler then creates and inserts one,
	 * otherwise it rewrites this object in place.
	 */
	private CommandEditTxt		command;				// 既存コマンド
	/**
	 * A new command goes right after this position in the page's list; a negative value appends
	 * it.
	 */
	private int 				command_index= 0;		// コマンド挿入位置インデックス
	
	// 入力コンポーネント
	private Text      			message_label;			// 警告メッセージ
	private CCombo				select_param;			// 変数名
	/**
	 * Kept in the same order as the flag combo's entries, so the selection index maps a shown
	 * title back to the saved name.
	 */
	private ArrayList<Param>	param_list;
	private Text      			comment;				// パラメータ1
	
	/**
	 * 処理結果フラグ
	 *   0=cancel
	 *   1=OK
	 */
	public int 					result= 0;				// 0:cancel 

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
	public EditTxtParamCommandDialog(Shell shell, Project project, ArrayList<Header> header_list, GameSetting setting, Page page, Command command, int command_index) {
		super(shell);
		this.project= project;
		this.setting= setting;
		this.page= page;
		// Null passes the cast and means a new command; a command of another type makes it throw
		// ClassCastException.
		this.command= (CommandEditTxt)command;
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
		param_list= setting.getTxtParams();
		String param_name= "";
		// With no stored flag name, nothing matches below and the combo selects its first flag.
		if ((command != null && !command.getParam1().equals(""))) {
			param_name= command.getParam1();
		}

		String param_value= "";
		if ((command != null && command.getParam2() != null)) {
			param_value= command.getParam2();
		}
		
		Label label= new Label(composite, SWT.NONE);
		label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label.setText("代入フラグ");
		label.setLayoutData(new RowData(70, EditorSetting.LABEL_HEIGHT));

		// 変数名選択
		select_param= new CCombo(composite, SWT.BORDER | SWT.DROP_DOWN );
		select_param.setFont(StyleSetting.getInstance().getTextFontMedium());
		if (param_list!= null && param_list.size() > 0) {
			int index= 0;
			for(int i= 0; i < param_list.size(); i++) {
				Param param= param_list.get(i);
				// If several names match, the last wins; an unknown stored name keeps index 0, the
				// first flag.
				if (param_name.equals(param.getName())) {
					index= i;
				}
				select_param.add(param.getTitle());
			}
			// デフォルト選択値の変更			
			select_param.select(index);
		}
		select_param.setLayoutData(new RowData(260, EditorSetting.SELECT_HEIGHT));


		comment= factory.createTextMuti(composite);
		comment.setFont(StyleSetting.getInstance().getTextFontMedium());
		comment.setText(param_value);
		comment.setLayoutData(new RowData(380, 40));
		
		// テキストボックス消去ボタン
		Button clear_button= new Button(composite, SWT.PUSH);
		clear_button.setFont(StyleSetting.getInstance().getLabelFontMedium());
		clear_button.setText("クリアする");
		clear_button.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT));
		clear_button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Empties only the box; an empty value is then refused by checkParam if OK is
				// pressed.
				comment.setText("");
			}
		});
		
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
						command= new CommandEditTxt(); 
						command.setPageId(page.getId());
						// Example: with command_index 0 the new command lands at position 1; a
						// negative index appends it at the end.
						if (command_index < 0) {
							commands_list.add(command);
						} else {
							commands_list.add(command_index+1, command);
						}
					}
					
					// Fields are written after insertion; the list holds this same object, so it
					// sees the new values.
					int index_param= select_param.getSelectionIndex();
					Param selected_param= param_list.get(index_param);
					command.setParam1(selected_param.getName());
					command.setParam2(comment.getText());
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
		newShell.setSize(EditorSetting.DIALOG_WIDTH, 260);
		newShell.setText("文字フラグを操作する");
	}

	/**
	 * パラメータの妥当性チェック
	 * @return 入力が妥当ならtrue
	 */
	private boolean checkParam() {
		// Each check after the first runs only while result is still true, so the first failure's
		// message and focus are the ones shown.
		boolean result= true;
		if ((comment.getText()== null) || comment.getText().equals("")) {
			message_label.setText("代入する値を入力してください");
			comment.setFocus();
			result= false;
		}
		// param_list is tested here, so the later loop never sees null once this check passes.
		if (result && (param_list == null || select_param.getSelectionIndex() < 0)) {
			message_label.setText("代入フラグを選択してください");
			select_param.setFocus();
			result= false;
		}

		// フラグ操作の場合
		if (result) {
			// Any percent sign triggers this path, and then the whole text must be a single
			// reference such as %{name} or %{2.name}; text like 50% or Hello %{name} is refused,
			// while text without a percent sign is accepted as is.
			if (comment.getText().indexOf("%")>= 0) {
				boolean is_have= false;
				for(int i= 0; i < param_list.size(); i++) {
					Param param= param_list.get(i);
					String regex= "^%\\{[\\da-z]*\\."+ param.getName()+ "\\}$";
					if ((comment.getText().matches(regex)) || (comment.getText().equals("%{"+ param.getName()+"}"))) {
						is_have= true;
					}
				}
				if (!is_have) {
					message_label.setText("入力したフラグが存在していません");
					comment.setFocus();
					result= false;
				}
			}
		}
		return result;
	}

}
