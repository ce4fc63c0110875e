/*
 * Builds a dialog that edits one conditional jump command of a scenario page: the command compares
 * a text or numeric flag with a value and names the page to jump to. createDialogArea reads the
 * command's five string parameters and fills four combos and a text box from the game setting and
 * from the pages under the current page's header. setSelect swaps the flag and operator choices
 * when the flag type changes. The OK handler runs checkParam before it writes anything, so invalid
 * input leaves the command and the page untouched, and the public result field tells the caller
 * whether OK (1) or cancel (0) closed the dialog.
 */
package jp.cynoro.editor.command;

import java.util.ArrayList;

import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.editor.editor.StyleSetting;
import jp.cynoro.editor.handler.GameHeaderHandler;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.CommandUseParam;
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
 * ステータス(フラグ)値参照コマンドを生成するためのダイアログクラス
 *
 * <p>
 * フラグを参照してシナリオ制御を行うためのコマンドを生成します。
 * </p>
 *
 */
public class UseParamCommandDialog extends AbstractCommandDialog {

	/** 総合ヘッダーリスト */
	private ArrayList<Header> header_list;

	/** ページリスト */
	private ArrayList<Page> page_list = new ArrayList<Page>();

	/** ゲームメタ情報 */
	private GameSetting setting;

	/** ページすがた */
	private Page page;

	/** コマンド情報クラス */
	private CommandUseParam command;

	/** コマンドインデックス */
	private int command_index = 0;

	/** エラーメッセージ表示欄 */
	private Text message_label;

	/** 比較データ型リスト */
	private ArrayList<String> compare_type_list = new ArrayList<String>();

	/** 比較データ型選択 */
	private CCombo select_compare_type;

	/** 比較対象変数選択 */
	private CCombo select_param;

	/** ドロップダウン選択肢となるフラグリスト */
	private ArrayList<Param> param_list;

	/** 比較値入力枠 */
	private Text param_1;

	/** 比較演算子選択 */
	private CCombo select_operate;

	/** ドロップダウン選択肢となる比較演算子リスト */
	private ArrayList<CompareType> operate_list = new ArrayList<CompareType>();

	/** 遷移先ページ選択 */
	private CCombo select_page;

	/** 返り値 */
	public int result = 0;

	/**
	 * 生成子
	 *
	 * @param shell
	 *            親SWTオブジェクト
	 * @param project
	 *            プロジェクト情報
	 * @param header_list
	 *            ヘッダーリスト
	 * @param setting
	 *            ゲームメタ情報
	 * @param page
	 *            ページすがた
	 * @param command
	 *            コマンド情報
	 * @param command_index
	 *            ページ内コマンドインデックス
	 */
	public UseParamCommandDialog(Shell shell, Project project, ArrayList<Header> header_list, GameSetting setting,
			Page page, Command command, int command_index) {
		// The command may be null, in which case OK creates a new command and inserts it into the
		// page's command list; otherwise it must be a CommandUseParam and is edited in place.
		super(shell);
		this.project = project;
		this.header_list = header_list;
		this.setting = setting;
		this.page = page;
		this.command = (CommandUseParam) command;
		this.command_index = command_index;
	}

	/**
	 * Widgets are added in order into a RowLayout with pack set, so the fixed RowData widths (440
	 * for full-width rows, 155 for row labels) decide where each row wraps.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		// レイアウト指定
		RowLayout rowLayout = new RowLayout();
		rowLayout.pack = true;
		rowLayout.marginTop = 5;
		rowLayout.marginLeft = 5;
		rowLayout.marginRight = 5;
		composite.setLayout(rowLayout);
		// The position in this list is the stored type code: index 0 is the text flag type and
		// index 1 the numeric one, and param1 holds that index as a string.
		compare_type_list.add("文字列フラグ");
		compare_type_list.add("数値フラグ");
		// current data_set
		int compare_type = 1;
		String param_name;
		String operate_value;
		String param_value;
		String page_id;
		// parameters
		param_list = this.setting.getNumParams();
		// コマンド自身のデータを検索
		if(this.command!=null){
			// With a stored type, "1" chooses numeric flags and any other number chooses text
			// flags; with no command or an empty param1 the type stays 1 and numeric flags are
			// offered.
			if(!this.command.getParam1().equals("")){
				compare_type = Integer.parseInt(this.command.getParam1());
				if(compare_type==1){
					param_list = this.setting.getNumParams();
				} else {
					param_list = this.setting.getTxtParams();
				}
			}
		}
		// The operator choices depend on the type, so they are built only after compare_type is
		// settled.
		operate_list = CompareType.getList(compare_type);
		param_name = "";
		if(this.command != null){
			if(!this.command.getParam2().equals("")){
				param_name = this.command.getParam2();
			}
		}
		operate_value = "";
		if(this.command!=null){
			if(this.command.getParam3()!=null){
				operate_value = this.command.getParam3();
			}
		}
		param_value = "";
		if(this.command!=null){
			if(this.command.getParam4()!=null){
				param_value = this.command.getParam4();
			}
		}
		// 遷移先ページリスト
		page_id = "0";
		// page_list starts as an empty list, so the first build always loads the pages of the
		// header that owns the edited page.
		if(this.page_list==null || this.page_list.size()==0){
			Header selected_header = GameHeaderHandler.getHeaderById(header_list, this.page.getHeaderId());
			this.page_list = selected_header.getPages();
		}
		if(this.command!=null){
			if(this.command.getParam5()!=null){
				// param5 is stored as "id||title", so the jump target is the text before the first
				// "||"; for "12||Opening" page_id becomes "12". The stored value has to contain
				// "||" here, and without a command page_id stays "0".
				String param5 = this.command.getParam5();
				int command_index_1 = param5.indexOf("||",0);
				page_id = param5.substring(0, command_index_1);
			}
		}
		// 説明ラベル
		Label label = new Label(composite, SWT.NONE);
		label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label.setText("指定した条件よりスクリプトを制御します");
		label.setLayoutData(new RowData(440, EditorSetting.LABEL_HEIGHT));
		// 比較データ型ラベル
		Label label2 = new Label(composite, SWT.NONE);
		label2.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label2.setText("対象とするフラグ属性");
		label2.setLayoutData(new RowData(155, EditorSetting.LABEL_HEIGHT));
		// 選択フォーム
		select_compare_type = new CCombo(composite, SWT.BORDER | SWT.DROP_DOWN);
		select_compare_type.setFont(StyleSetting.getInstance().getTextFontMedium());
		// ドロップダウン選択肢の構築と初期値の設定...初期値として現在の設定値
		if (compare_type_list != null && compare_type_list.size() > 0) {
			int index = 0;
			for (int i = 0; i < compare_type_list.size(); i++) {
				String tmp = compare_type_list.get(i);
				// Because the combo items are added in type-code order, the selected index ends up
				// equal to compare_type.
				if (compare_type==i) {
					index = i;
				}
				select_compare_type.add(tmp);
			}
			// 現在の設定値を選択状態にする
			select_compare_type.select(index);
		}
		select_compare_type.setLayoutData(new RowData(180, EditorSetting.SELECT_HEIGHT));
		select_compare_type.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Changing the type rebuilds the flag and operator combos and resets both to their
				// first entry.
				setSelect(select_compare_type.getSelectionIndex());
			}
		});
		// 余白
		Label tmp1 = new Label(composite, SWT.PUSH);
		tmp1.setLayoutData(new RowData(440, EditorSetting.BLANK_HEIGHT));
		// 比較条件ラベル
		Label label3 = new Label(composite, SWT.NONE);
		label3.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label3.setText("比較対象変数");
		label3.setLayoutData(new RowData(155, EditorSetting.LABEL_HEIGHT));
		Label label4 = new Label(composite, SWT.NONE);
		label4.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label4.setText("比較演算式");
		label4.setLayoutData(new RowData(80, EditorSetting.LABEL_HEIGHT));
		Label label5 = new Label(composite, SWT.NONE);
		label5.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label5.setText("比較対象/値");
		label5.setLayoutData(new RowData(190, EditorSetting.LABEL_HEIGHT));
		// 選択フォーム
		select_param = new CCombo(composite, SWT.BORDER | SWT.DROP_DOWN);
		select_param.setFont(StyleSetting.getInstance().getTextFontMedium());
		// ドロップダウン選択肢の構築と初期値の設定...初期値として現在の設定値
		if (param_list != null && param_list.size() > 0) {
			int index = 0;
			for (int i = 0; i < param_list.size(); i++) {
				Param param = param_list.get(i);
				// The combo shows titles but matches, and later saves, by name; if no name matches
				// or none is stored, the first flag is selected. Each item's combo index equals
				// its index in param_list, which the OK handler relies on.
				if (param_name.equals(param.getName())) {
					index = i;
				}
				select_param.add(param.getTitle());
			}
			// 現在の設定値を選択状態にする
			select_param.select(index);
		}
		select_param.setLayoutData(new RowData(130, EditorSetting.SELECT_HEIGHT));
		// 選択フォーム
		select_operate = new CCombo(composite, SWT.BORDER | SWT.DROP_DOWN);
		select_operate.setFont(StyleSetting.getInstance().getTextFontMedium());
		// ドロップダウン選択肢の構築と初期値の設定...初期値として現在の設定値
		if (operate_list != null && operate_list.size() > 0) {
			int index = 0;
			for (int i = 0; i < operate_list.size(); i++) {
				CompareType type = operate_list.get(i);
				String operate = type.getName();
				// Same pattern as the flag combo: show the operator title, match and store its
				// name, and fall back to the first entry.
				if (operate_value.equals(operate)) {
					index = i;
				}
				select_operate.add(type.getTitle());
			}
			// 現在の設定値を選択状態にする
			select_operate.select(index);
		}
		select_operate.setLayoutData(new RowData(60, EditorSetting.SELECT_HEIGHT));
		// データ入力枠
		param_1 = factory.createTextSingleLayouted(composite, 180);
		param_1.setFont(StyleSetting.getInstance().getTextFontMedium());
		// param4 is shown as entered and may be a literal or a flag reference such as %{name}.
		param_1.setText(param_value);
		// 余白
		Label tmp2 = new Label(composite, SWT.PUSH);
		tmp2.setLayoutData(new RowData(440, EditorSetting.BLANK_HEIGHT));
		// 遷移先ラベル
		Label label6 = new Label(composite, SWT.NONE);
		label6.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label6.setText("条件を満たす時の遷移先");
		label6.setLayoutData(new RowData(155, EditorSetting.LABEL_HEIGHT));
		// 選択フォーム
		select_page = new CCombo(composite, SWT.BORDER | SWT.DROP_DOWN);
		select_page.setFont(StyleSetting.getInstance().getTextFontMedium());
		// ドロップダウン選択肢の構築と初期値の設定...初期値として現在の設定値
		if (page_list != null && page_list.size() > 0) {
			int index = 0;
			for (int i = 0; i < page_list.size(); i++) {
				Page page = page_list.get(i);
				// Page ids are compared as decimal strings against the page_id taken from param5.
				if (page_id.equals(new StringBuilder().append(page.getId()).toString())) {
					index = i;
				}
				select_page.add(page.getTitle());
			}
			// 現在の設定値を選択状態にする
			select_page.select(index);
		}
		select_page.setLayoutData(new RowData(180, EditorSetting.SELECT_HEIGHT));
		// 余白
		Label tmp3 = new Label(composite, SWT.PUSH);
		tmp3.setLayoutData(new RowData(440, EditorSetting.BLANK_HEIGHT));

		// エラーメッセージラベル
		this.message_label = new Text(composite, SWT.BORDER);
		this.message_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		// This read-only red text box is the error line that checkParam writes to.
		this.message_label.setEditable(false);
		this.message_label.setForeground(composite.getDisplay().getSystemColor(SWT.COLOR_RED));
		this.message_label.setLayoutData(new RowData(425, 30));
		// --- ok
		Button ok = new Button(composite, SWT.PUSH);
		ok.setFont(StyleSetting.getInstance().getLabelFontMedium());
		ok.setText("OK");
		ok.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT));
		ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ErrorLog.write("PageMoveCommandDialog...command_index==" + command_index);
				// Nothing is changed until validation passes; on failure the dialog stays open
				// with the message shown.
				if (checkParam()) {
					ArrayList<Command> commands_list;
					int index_param;
					// commands_list and the new command's page id come from the edited page field;
					// the local page declared further down shadows it only for the jump target.
					commands_list = page.getCommands();
					// A new command goes at the end when command_index is below 0, and otherwise
					// right after command_index, which must then be below the list size.
					if (command == null) {
						command = new CommandUseParam();
						command.setPageId(page.getId());
						if (command_index < 0) {
							commands_list.add(command);
						} else {
							commands_list.add(command_index + 1, command);
						}
					}
					// All five parameters are overwritten together: type index, flag name,
					// operator name, value text, and "id||title" of the destination. Each combo
					// index is used directly on the list it was built from, so the lists and combo
					// items must stay in step.
					command.setParam1(new StringBuilder().append(select_compare_type.getSelectionIndex()).toString());
					index_param = select_param.getSelectionIndex();
					Param selected_param = param_list.get(index_param);
					command.setParam2(selected_param.getName());

					int index = select_operate.getSelectionIndex();
					CompareType tmp = operate_list.get(index);
					command.setParam3(tmp.getName());

					command.setParam4(param_1.getText());

					// 遷移先は「ページID||ページタイトル」の形式で保存
					index_param = select_page.getSelectionIndex();
					Page page = page_list.get(index_param);
					command.setParam5(new StringBuilder().append(page.getId()).append("||").append(page.getTitle()).toString());
					// result 1 tells the caller the command was saved; cancel leaves it at 0.
					result = 1;
					close();
				}
			}
		});
		// --- cancel
		Button cancel = new Button(composite, SWT.PUSH);
		cancel.setFont(StyleSetting.getInstance().getLabelFontMedium());
		cancel.setText("キャンセル");
		cancel.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT));
		cancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				result = 0;
				close();
			}
		});
		return composite;
	}

	/**
	 * シェルのサイズとタイトルを設定します。
	 *
	 * @param newShell
	 *            設定対象のシェル
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The height of 320 is fixed and the width is the shared dialog width plus 50, so any
		// added rows must fit within it.
		newShell.setSize(EditorSetting.DIALOG_WIDTH + 50, 320);
		newShell.setText("フラグ条件判断");
	}

	/**
	 * パラメータをチェックします。
	 *
	 */
	private boolean checkParam() {
		// Checks run in order, and the first failure sets the message and skips the later checks,
		// so only one error shows at a time.
		boolean result = true;
		if (this.param_1.getText() == null || this.param_1.getText().equals("")) {
			this.message_label.setText("代入する値を入力してください");
			this.param_1.setFocus();
			result = false;
		}
		if (result == true && this.select_param.getSelectionIndex() < 0) {
			this.message_label.setText("比較対象変数を選択してください");
			result = false;
		}
		if(result==true){
			// Any "%" marks the value as a flag reference, which must name a flag of the currently
			// selected type, either as %{name} or as %{prefix.name} where the prefix is lower-case
			// letters and digits. For a flag named hp, "%{hp}" and "%{g1.hp}" pass, while "%{HP}"
			// and "%{hp}x" fail.
			if(this.param_1.getText().indexOf("%")>=0){
				// フラグ参照形式の場合は存在するフラグかを確認
				boolean is_have = false;
				for(int i=0;i<this.param_list.size();i++){
					Param param = this.param_list.get(i);
					String regex = "^%\\{[\\da-z]*\\."+param.getName()+"\\}$";
					if(this.param_1.getText().matches(regex) || this.param_1.getText().equals("%{"+param.getName()+"}")){
						is_have = true;
					}
				}
				if(is_have==false){
					this.message_label.setText("入力したフラグが存在していません");
					this.param_1.setFocus();
					result = false;
				}
			} else {
				// Only the numeric type (index 1) restricts literals, and only to digits; since
				// empty input was already rejected, at least one digit is needed, so "42" passes
				// while "-5" and "1.5" fail. Text flags accept any literal.
				if(this.select_compare_type.getSelectionIndex()==1){
					if(!this.param_1.getText().matches("^[\\d]*$")){
						this.message_label.setText("代入する値に数字を入力してください");
						this.param_1.setFocus();
						result = false;
					}
				}
			}
		}
		return result;
	}


	/**
	 * 選択肢を再設定
	 */
	private final void setSelect(int compare_type) {
		// Index 1 loads numeric flags and any other index loads text flags, matching how
		// createDialogArea reads param1.
		if(compare_type==1){
			param_list = this.setting.getNumParams();
		} else {
			param_list = this.setting.getTxtParams();
		}
		// The previous flag selection is dropped rather than matched by name, and the first flag
		// of the new list is selected.
		select_param.removeAll();
		// ドロップダウン選択肢を再構築
		if (param_list != null && param_list.size() > 0) {
			int index = 0;
			for (int i = 0; i < param_list.size(); i++) {
				Param param = param_list.get(i);
				select_param.add(param.getTitle());
			}
			// 初期表示のため最初の要素を選択状態にする
			select_param.select(index);
		}
		// The operator list is replaced as well, so an operator chosen under the old type is not
		// kept.
		operate_list = CompareType.getList(compare_type);
		select_operate.removeAll();
		// ドロップダウン選択肢を再構築
		if (operate_list != null && operate_list.size() > 0) {
			for (int i = 0; i < operate_list.size(); i++) {
				CompareType type = operate_list.get(i);
				select_operate.add(type.getTitle());
			}
			// 初期表示のため最初の要素を選択状態にする
			select_operate.select(0);
		}

	}

}
