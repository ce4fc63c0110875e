/*
 * Shows a dialog that creates or edits a text-input command. It sets the maximum length, a default
 * input mode (0 kanji, 1 alphabet, 2 digits), a displayed title and the text variable that
 * receives the input. Existing values come from param1 (title), param2 (variable name), param3
 * (max length) and param4 (mode). On OK, checkParam validates the fields. A new CommandInputTxt is
 * inserted into the page's command list if none was passed, then all four params are written back,
 * result is set to 1 and the dialog closes. param_list is loaded in createDialogArea and read by
 * the OK handler, so its order must stay aligned with the variable combo.
 */
package jp.cynoro.editor.command;

import java.util.ArrayList;

import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.editor.editor.StyleSetting;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.CommandInputTxt;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class InputTxtParamCommandDialog extends AbstractCommandDialog {
    // 画面レイアウト各コントロール
    
    private GameSetting setting;
    
    // ページ
    private Page page;
    
    // コマンド
    private CommandInputTxt command;
    /**
     * Used only for a new command: negative appends it, otherwise it is inserted right after this
     * index in the page's list.
     */
    private int command_index = 0;
    
    // 最大文字数
    private Text title0;
    
    // 表示するタイトル
    private Text title;
    
    private Text message_label;
    
    private CCombo     select_param;
    
    /**
     * Filled from setting.getTxtParams() in createDialogArea; its indexes match select_param's
     * items.
     */
    private ArrayList<Param> param_list;
    
    
    // 実行結果  1 .. OK   0以外 キャンセル
    public int result = 0;
    
	// 変数入力方式　0 漢字 1 英字 2 数字
	public int text_type = 0;
	

    /**
     * The command is cast to CommandInputTxt, so it must be that type or null; null means a new
     * command is created on OK.
     */
    public InputTxtParamCommandDialog(Shell parentShell, Project project, ArrayList<Header> header_list,
    		                          GameSetting setting, Page page, Command command, int command_index) {
        super(parentShell);
        this.project = project; 
        
        this.setting = setting;
        this.page = page;
        this.command = (CommandInputTxt)command;
        this.command_index = command_index;
        
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite composite = (Composite) super.createDialogArea(parent);
        
        RowLayout rowLayout = new RowLayout();
        rowLayout.pack = true;
        rowLayout.marginTop   = 5;
        rowLayout.marginLeft  = 5;
        rowLayout.marginRight = 5;
        composite.setLayout(rowLayout);
        
        
        // Loaded before the combo is built so that item order and list order agree.
        param_list = this.setting.getTxtParams();
        
        
        String str_title = "";
        // [入力設定値を反映]初期化処理
        if (this.command != null && ! this.command.getParam1().equals("")) {
        	str_title = this.command.getParam1();
        }
        
        
        String param_name = "";
        // [入力設定値を反映]初期化処理
        if (this.command != null && ! this.command.getParam2().equals("")) {
        	param_name = this.command.getParam2();
        }
        
        // 最大文字数
        String text_size = "10";
        // Keeps the default of "10" characters unless param3 holds a value.
        if (this.command != null && ! this.command.getParam3().equals("")) {
            text_size = this.command.getParam3();
        }
        
        // 変数入力方式
        if (this.command != null && ! this.command.getParam4().equals("")) {
            // The stored number is also the combo index, e.g. "2" preselects 数字.
            text_type = Integer.parseInt(this.command.getParam4());
        }
        
        
        

        Label label01 = new Label(composite, SWT.NONE);
        label01.setFont(StyleSetting.getInstance().getLabelFontMedium());
        label01.setText("最大文字数設定");
        label01.setLayoutData(new RowData(120, EditorSetting.LABEL_HEIGHT));
        
          
        title0 = factory.createTextSingleLayouted(composite, 50);
        title0.setText(text_size);
        title0.setFont(StyleSetting.getInstance().getTextFontMedium());
        
        // Untitled label that fills the rest of the row so the mode controls start on a new line.
        Label label00 = new Label(composite, SWT.NONE);
        label00.setFont(StyleSetting.getInstance().getLabelFontMedium());
        label00.setLayoutData(new RowData(200, EditorSetting.LABEL_HEIGHT));
        
       
        
        Label label02 = new Label(composite, SWT.NONE);
        label02.setFont(StyleSetting.getInstance().getLabelFontMedium());
        label02.setText("デフォルト入力方式");
        label02.setLayoutData(new RowData(120, EditorSetting.LABEL_HEIGHT));
        
        // READ_ONLY limits the text to the three items, so the listener's string comparisons
        // always match one of them.
        final Combo comb = new Combo(composite, SWT.READ_ONLY);
		String[] items = {"漢字", "英字", "数字"};
	    comb.setItems(items);
	    comb.select(text_type);
	    // Changing to a different mode clears the title field; choosing the mode already in
	    // text_type leaves the title as it is.
	    comb.addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected(SelectionEvent e) {
	        	if (("漢字").equals(comb.getText())) {
	        		if (text_type != 0) {
	        			text_type =0;
	    			title.setText("");
	        		}
	        	} else if (("英字").equals(comb.getText())) {
	        		if (text_type != 1) {
	        			text_type = 1;
	    			title.setText("");
	        		}
	        	} else if (("数字").equals(comb.getText())) {
	        		if (text_type != 2) {
	        			text_type = 2;
	    			title.setText("");
	        		}
	    		}
	        }
	    });
	   
	    
        
        
        
        
        
        
        
        
        
        Label label0 = new Label(composite, SWT.NONE);
        label0.setFont(StyleSetting.getInstance().getLabelFontMedium());
        label0.setText("表示するタイトル");
        label0.setLayoutData(new RowData(250, EditorSetting.LABEL_HEIGHT));
        
          
        // Prefilled with param1, or empty for a new command.
        title = factory.createTextSingleLayouted(composite, 252);
        title.setText(str_title);
        title.setFont(StyleSetting.getInstance().getTextFontMedium());
        
        
        
        Label label1 = new Label(composite, SWT.NONE);
        label1.setFont(StyleSetting.getInstance().getLabelFontMedium());
        label1.setText("変数入力文字列");
        label1.setLayoutData(new RowData(250, EditorSetting.LABEL_HEIGHT));
        
        Label label2 = new Label(composite, SWT.NONE);
        label2.setFont(StyleSetting.getInstance().getLabelFontMedium());
        label2.setForeground(composite.getDisplay()
                .getSystemColor(SWT.COLOR_RED));
        // Red hint about writing a variable reference as ##name## in the text.
        label2.setText("※使うには##変数名##をいれてください。");
        label2.setLayoutData(new RowData(250, EditorSetting.LABEL_HEIGHT));
        
        // 外部変数名
        select_param = new CCombo(composite,  SWT.BORDER | SWT.DROP_DOWN);
        select_param.setFont(StyleSetting.getInstance().getTextFontMedium());

        // 選択された変数の初期化
        if (this.param_list != null && this.param_list.size() > 0) {
            
        	// Defaults to the first variable; when several names match, the last match is kept.
        	int sel_index = 0;
        	Param param;
        	for (int i=0; i< this.param_list.size(); i++) {
        		param = this.param_list.get(i);
        		if (param_name.equals(param.getName())) {
        			sel_index = i;
                }
        		select_param.add(param.getTitle());
        	}
            select_param.select(sel_index);
        }
        
        // With no variables the combo stays unselected, and checkParam then blocks OK.
        select_param.setLayoutData(new RowData(260, EditorSetting.SELECT_HEIGHT));
        
        
        // Spacer that pushes the message box and buttons below the variable combo.
        Label blank =  new Label(composite, SWT.NONE);
        blank.setLayoutData(new RowData(260, 30));
        
        
        // Read-only red box where checkParam reports the failed check.
        message_label = new Text(composite, SWT.BORDER);
        message_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
        message_label.setEditable(false);
        message_label.setForeground(composite.getDisplay()
                .getSystemColor(SWT.COLOR_RED));
        message_label.setLayoutData(new RowData(380, 30));
        
        
        Button ok = new Button(composite, SWT.PUSH);
        ok.setFont(StyleSetting.getInstance().getLabelFontMedium());
        ok.setText("OK");
        ok.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH,
                EditorSetting.BUTTON_HEIGHT));
        ok.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {

                ErrorLog.write("InputTxtParamCommandDialog" + "..." + "command_index=="
                                + command_index);

                if (checkParam()) {
                    ArrayList<Command> commands_list = page.getCommands();
                    // Insertion happens before the params are set; the same object is filled in
                    // next, so the list entry gets them.
                    if (command == null) {
                    	command = new CommandInputTxt();
                        command.setPageId(page.getId());
                        // 挿入画面を開いた場合の処理
                        if (command_index < 0) {
                            // 最後尾に追加
                           	commands_list.add(command);
                        } else {
                           	// 選択したインデックスの次に追加
                           	commands_list.add(command_index + 1 , command);
                        }
                    }
                    
                    // タイトル
                    command.setParam1(title.getText());
                    
                    // 最大文字数
                    command.setParam3(title0.getText());
                    
                    // 変数入力方式
                    command.setParam4(text_type + "");

                    // checkParam has made sure a variable is selected, so the index is not
                    // negative here.
                    int index = select_param.getSelectionIndex();
                    Param selected_param = param_list.get(index);
                    // Saves the variable's name, not its shown title, because createDialogArea
                    // matches param2 against getName().
                    command.setParam2(selected_param.getName());
                  
                    // 1 tells the caller the command was saved; cancel leaves 0.
                    result = 1;
                    close();
                }
            }
        });


        final Button cancel = new Button(composite, SWT.PUSH);
        cancel.setFont(StyleSetting.getInstance().getLabelFontMedium());
        cancel.setText("キャンセル");
        cancel.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH,
                EditorSetting.BUTTON_HEIGHT));
        cancel.addSelectionListener(new SelectionAdapter() {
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
        // Fixed height sized for the rows built in createDialogArea.
        newShell.setSize(EditorSetting.DIALOG_WIDTH, 330);
        newShell.setText("テキスト値入力");
    }

    // 基本情報入力チェック
    private boolean checkParam() {
        // Checks the maximum length first, then the title, then the variable. The first failure sets the message and
        // moves the focus.
        boolean result = true;

        if (title0.getText() == null || title0.getText().equals("")) {
        	message_label.setText("最大文字数入力してください。");
        	title0.setFocus();
        	result = false;
        } else {
           // Needs a leading digit 1–9 then any digits: "10" passes, while "0", "05", "-3" or "1a"
           // are rejected.
           if (! title0.getText().matches("^[1-9][\\d]*$")) {
        	  message_label.setText("最大文字数に正数を入力してください。");
        	  title0.setFocus();
        	  result = false;
           } else if (title0.getText().equals("0")) {
           	  message_label.setText("最大文字数設定が0に入力できません。");
        	  title0.setFocus();
        	  result = false;
           } else if (title.getText() == null || title.getText().equals("")) {
             	message_label.setText("タイトルを入力してください。");
           	    title.setFocus();
           	    result = false;
           	  } else if (select_param.getSelectionIndex() < 0) {
           	    message_label.setText("変数を選択してください。");
           	    select_param.setFocus();
           	    result = false;
           	  }
           }
        return result;
    }

}
