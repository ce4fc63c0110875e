/*
 * Shows a small dialog that asks for a game code and, on save, passes the entered text on to the
 * project-save action. The text field is prefilled from the handler's GameSetting, and a read-only
 * red text area below the buttons shows the prompt and validation messages. The default OK/Cancel
 * bar is suppressed, so only the custom Cancel and Save buttons close the dialog. Save first runs
 * checkMessage; only when the field is non-empty does it call ActionAdapter with the calling
 * screen's container, the handler and the code, and then close.
 */
package jp.cynoro.editor.editor;

import jp.cynoro.editor.handler.GameProjectHandler;
import jp.cynoro.editor.model.GameSetting;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AddGameCodeDialog extends Dialog {
	/**
	 * Taken from handler.setting when the dialog is constructed; only its code is read, to prefill
	 * the field.
	 */
	private GameSetting setting = null;
    /**
     * Always null, so the dialog is created with no parent shell.
     */
    private final static Shell parentShell = null;
    
    /**
     * A Text widget, not a Label; made read-only in createDialogArea and used for both the focus
     * prompt and the empty-field error.
     */
    private Text message_label;
    private Text game_code;
    
    //呼び出し元画面のコンテナオブジェクト
    private Composite displayContainer;
    /**
     * Not used by the dialog itself; it is handed unchanged to the save action together with
     * displayContainer.
     */
    private GameProjectHandler handler;

    /**
     * The handler must be non-null and already hold a setting, because its setting field is read
     * right here.
     */
    public AddGameCodeDialog(Composite displayContainer,GameProjectHandler handler) {
        super(AddGameCodeDialog.parentShell);
        this.displayContainer = displayContainer;
        this.handler = handler;
        this.setting = handler.setting;
    }

    protected Control createDialogArea(Composite parent) {
        final Composite composite = (Composite) super.createDialogArea(parent);
        Display display = composite.getDisplay();
        
        //コンポーネントの生成
        GridLayout layout = new GridLayout();
        // Three columns: the label, the code field and the message area each span all three, while
        // Cancel and Save take one cell each and sit side by side.
        layout.numColumns = 3;
        layout.marginWidth = 20;
        layout.marginHeight = 20;
        composite.setLayout(layout);
        GridData gd = null;

        //ゲームコード
        Label label = new Label(composite,SWT.NONE);
        label.setFont(StyleSetting.getInstance().getLabelFontMedium());
        label.setText("ゲームコードを指定してください。");
        gd = new GridData();
        gd.horizontalSpan = 3;
        gd.heightHint = EditorSetting.LABEL_HEIGHT;
        gd.verticalAlignment = SWT.CENTER;
        gd.horizontalAlignment = SWT.BEGINNING;
        label.setLayoutData(gd);
        
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 3;
        gd.heightHint = EditorSetting.TEXT_HEIGHT;
        game_code = new Text(composite,SWT.SINGLE|SWT.BORDER);
        game_code.setFont(StyleSetting.getInstance().getLabelFontMedium());
        game_code.setLayoutData(gd);
        // Prefilling from the setting means reopening the dialog shows the code currently stored,
        // so Save with no edit keeps it.
        game_code.setText(setting.getCode());
        // The listener only rewrites the message text; it does not validate.
        game_code.addFocusListener(getTextFoucusListener());
        
        //キャンセルボタン
        gd = new GridData();
        gd.heightHint = EditorSetting.BUTTON_HEIGHT;
        gd.widthHint = EditorSetting.BUTTON_WIDTH;
        gd.verticalAlignment = SWT.CENTER;
        gd.horizontalAlignment = SWT.BEGINNING;
        
        Button cancel = new Button(composite,SWT.PUSH);
        cancel.setFont(StyleSetting.getInstance().getLabelFontMedium());
        cancel.setText("キャンセル");
        cancel.setLayoutData(gd);
        cancel.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e) {
            	AddGameCodeDialog.this.close();
            }
        });
        
        //保存ボタン
        gd = new GridData();
        gd.heightHint = EditorSetting.BUTTON_HEIGHT;
        gd.widthHint = EditorSetting.BUTTON_WIDTH;
        gd.verticalAlignment = SWT.CENTER;
        gd.horizontalAlignment = SWT.BEGINNING;
        
        Button close = new Button(composite,SWT.PUSH);
        close.setFont(StyleSetting.getInstance().getLabelFontMedium());
        close.setText("保存");
        close.setLayoutData(gd);
        close.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e) {

                // On a failed check the dialog stays open with focus back in the field, so nothing
                // is saved.
                if (checkMessage()){
                    // The save call comes before close, so the entered text is read while the
                    // widget still exists.
                    ActionAdapter.getSelectionAdapterForSaveProject(displayContainer,handler,game_code.getText());
                    AddGameCodeDialog.this.close();
                }
                
            }
        });
        
        //メッセージ
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.verticalIndent = EditorSetting.BLANK_HEIGHT;
        // Fixed 80-pixel height keeps room for the message even when it is empty.
        gd.heightHint =80;
        gd.horizontalSpan = 3;
        
        message_label = new Text(composite, SWT.BORDER);
        message_label.setEditable(false);
        message_label.setForeground(display.getSystemColor(SWT.COLOR_RED));
        message_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
        message_label.setLayoutData(gd);
        
        return composite;
    }

    /**
     * Left empty so the standard Dialog buttons are never created; the Cancel and Save buttons
     * built above replace them.
     */
    protected void createButtonsForButtonBar(Composite parent) {
    }

    /**
     * Left empty; with no bar buttons, closing only happens through the custom buttons' close()
     * calls.
     */
    protected void buttonPressed(int buttonId) {
    }
    
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setSize(400, 300);
        newShell.setText("ゲームコード");
    }
    
    /**
     * Returns a new listener each call; it reacts only when the focused widget is game_code,
     * restoring the prompt text.
     */
    private FocusListener getTextFoucusListener(){
        FocusListener listener = new FocusListener(){
            public void focusGained(FocusEvent event) {
                Text t = (Text)event.widget;
                if (t.equals(game_code)){
                    message_label.setText("ゲームコードを指定してください。");
                }
            }
            public void focusLost(FocusEvent e) {
            }
        };
        return listener;
    }

    /**
     * Only the empty string fails; for example a single space passes and is saved as the code.
     */
    private boolean checkMessage(){
        boolean result = true;
        //ゲームコード
        if (game_code.getText()==null || game_code.getText().equals("")){
            message_label.setText("ゲームコードを指定してください。");
            game_code.setFocus();
            result = false;
        }
        
        return result;
    }
}
