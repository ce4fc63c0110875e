/*
 * Shows a modal choice of which basic-setting graphic a resource will be used for, and reports
 * that choice through the public result field, not through the dialog's return code. The five
 * radio buttons and the OK and Cancel push buttons all sit in one two-column grid built by
 * createDialogArea. The standard button bar is left empty, so these two push buttons are the only
 * controls that set result before the dialog closes. Callers read result after open returns: it
 * holds one of the five ID constants, or 0 when the user cancelled.
 */
package jp.cynoro.editor.editor;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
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

public class UseResourceDialog extends Dialog{
	/**
	 * These are the values stored in result for each choice; 0 is kept for cancel, so none of
	 * these may be 0.
	 */
	public final static int COVER_ID     = 1 ;
	public final static int ICON_ID      = 2 ;
	public final static int LOADING_ID   = 3 ;
	public final static int IMAGEMORE_ID = 4 ;
	public final static int START_ID     = 5 ;
	public Button cover_button     = null ;
	public Button icon_button      = null ;
	public Button start_button     = null ;
	public Button loading_button   = null ;
	public Button imagemore_button = null ;
	/**
	 * Stays at its previous value, 0 at first, unless OK or Cancel is pressed; closing the window
	 * any other way leaves it unchanged.
	 */
	public int result = 0 ;

    public UseResourceDialog(Shell parentShell) {
        super(parentShell);
    }

	@Override
    protected Control createDialogArea(Composite parent){
        Composite composite = (Composite)super.createDialogArea(parent);
        Display display = composite.getDisplay();

		GridLayout layout = new GridLayout();
		// Every row except the OK/Cancel pair spans both columns, so the two push buttons end up
		// side by side on the last row.
		layout.numColumns = 2;
		composite.setLayout(layout);
		GridData gd = null;

		Label label = new Label(composite,SWT.NONE);
		label.setForeground(display.getSystemColor(SWT.COLOR_RED));
		label.setText("何に利用しますか？");
		label.setFont(StyleSetting.getInstance().getLabelFontMedium());

		gd = new GridData();
		gd.horizontalSpan = 2;
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.verticalAlignment = SWT.CENTER;
		gd.horizontalAlignment = SWT.LEFT;
		label.setLayoutData(gd);

		// All radio buttons share this composite, so SWT keeps at most one selected; the cover
		// choice starts selected so that OK always has a choice to report.
		cover_button = new Button(composite,SWT.RADIO);
		cover_button.setFont(StyleSetting.getInstance().getLabelFontMedium());
		cover_button.setText("オープニンググラフィック");
		cover_button.setSelection(true);

		gd = new GridData();
		gd.horizontalSpan = 2;
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		cover_button.setLayoutData(gd);

		icon_button = new Button(composite,SWT.RADIO);
		icon_button.setFont(StyleSetting.getInstance().getLabelFontMedium());
		icon_button.setText("ゲームアイコン");

		gd = new GridData();
		gd.horizontalSpan = 2;
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		icon_button.setLayoutData(gd);

		start_button = new Button(composite,SWT.RADIO);
		start_button.setFont(StyleSetting.getInstance().getLabelFontMedium());
		start_button.setText("スタートグラフィック");

		gd = new GridData();
		gd.horizontalSpan = 2;
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		start_button.setLayoutData(gd);

		loading_button = new Button(composite,SWT.RADIO);
		loading_button.setFont(StyleSetting.getInstance().getLabelFontMedium());
		loading_button.setText("読み込み中グラフィック");

		gd = new GridData();
		gd.horizontalSpan = 2;
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		loading_button.setLayoutData(gd);

		imagemore_button = new Button(composite,SWT.RADIO);
		imagemore_button.setFont(StyleSetting.getInstance().getLabelFontMedium());
		imagemore_button.setText("詳細グラフィック");

		gd = new GridData();
		gd.horizontalSpan = 2;
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		imagemore_button.setLayoutData(gd);

		Button ok = new Button(composite,SWT.PUSH);
		ok.setFont(StyleSetting.getInstance().getLabelFontMedium());
		ok.setText("OK");
		gd = new GridData();
		gd.heightHint = EditorSetting.BUTTON_HEIGHT;
		gd.widthHint  = EditorSetting.BUTTON_WIDTH;
		ok.setLayoutData(gd);

		ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Loading has no test of its own and is taken as the remaining radio button, so
				// any new choice needs its own branch here or it will be reported as LOADING_ID.
				if(cover_button.getSelection()){
					result = COVER_ID ;
				}else if(start_button.getSelection()){
					result = START_ID ;
				}else if(icon_button.getSelection()){
					result = ICON_ID ;
				}else if(imagemore_button.getSelection()){
					result = IMAGEMORE_ID ;
				}else{
					result = LOADING_ID ;
				}
				// Calling close() directly here bypasses buttonPressed, which is left empty.
				close();
			}
		});

		Button cancel = new Button(composite,SWT.PUSH);
		cancel.setFont(StyleSetting.getInstance().getLabelFontMedium());
		cancel.setText("キャンセル");
		gd = new GridData();
		gd.heightHint = EditorSetting.BUTTON_HEIGHT;
		gd.widthHint  = EditorSetting.BUTTON_WIDTH;
		cancel.setLayoutData(gd);

		cancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Resets result to 0 so a value from an earlier OK on this same instance is not
				// reported as the choice.
				result = 0 ;
				close();
			}
		});
		return composite;
    }

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The size is fixed in pixels and does not grow with the content, so adding rows needs a
		// larger height here.
		newShell.setSize(200, 210);
		newShell.setText("基礎設定グラフィック");
	}

    /**
     * Left empty so no standard OK/Cancel bar is created next to the buttons in the dialog area.
     */
    protected void createButtonsForButtonBar(Composite parent) {
    }

    protected void buttonPressed(int buttonId) {
    }
}
