/*
 * Shows a modal dialog for entering a page title and writes the result into the Page passed to the
 * constructor. createDialogArea builds a title field pre-filled from the page, a red read-only
 * message field for validation errors, and OK and Cancel buttons. OK runs checkPage first. If the
 * page's id is 0, it gives the page an id and header id and appends it to the header's page list,
 * then copies the typed title onto it. The public result field tells the caller how the dialog
 * closed.
 */
package jp.cynoro.editor.command;

import java.util.ArrayList;

import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.editor.editor.StyleSetting;
import jp.cynoro.editor.handler.GameHeaderHandler;
import jp.cynoro.editor.model.ErrorLog;
import jp.cynoro.editor.model.Header;
import jp.cynoro.editor.model.Page;
import jp.cynoro.editor.model.Project;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AddPageCommandDialog extends AbstractCommandDialog{

    /**
     * Header that owns the page. Its page list is appended to, and its id is copied onto the page,
     * only when a new page is being added.
     */
    private Header header;
    /**
     * Page being edited or added. OK mutates this object in place, so the caller sees the new id,
     * header id and title without any return value.
     */
    private Page page;

    //入力項目
    private Text title;
    
    private Text message_label;

    /**
     * Set to 1 only after OK passes validation and 0 on Cancel; it keeps its initial 0 if the
     * shell is closed any other way.
     */
    public int result = 0;

    /**
     * Stores the project in the inherited field and keeps the header and page for use by the OK
     * handler.
     */
    public AddPageCommandDialog(Shell shell, Project project, ArrayList<Header>header_list, Header header, Page page){

        super(shell);
        this.project = project;
        this.header = header;
        this.page = page;

    }


    @Override
    protected Control createDialogArea(Composite parent_composite) {

        final Composite composite = (Composite)super.createDialogArea(parent_composite);

        final GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        composite.setLayout(layout);

        GridData gd = null;

        // タイトル編集部分
        Label label = new Label(composite, SWT.NULL);
        label.setText("ページの名前を入力してください。");
        label.setFont(StyleSetting.getInstance().getLabelFontMedium());
        gd = new GridData();
        gd.horizontalSpan = 3;
        gd.heightHint = EditorSetting.LABEL_HEIGHT;
        label.setLayoutData(gd);

        // タイトル
        title = factory.createTextSingleLayouted(composite, 60);
        title.setFont(StyleSetting.getInstance().getTextFontMedium());
        // Pre-filling from the page means editing an existing page starts from its current title.
        String t = page.getTitle();
        title.setText(t);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 3;
        gd.heightHint = EditorSetting.TEXT_HEIGHT;
        title.setLayoutData(gd);

        // メッセージ
        message_label = new Text(composite, SWT.BORDER);
        message_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
        message_label.setText("");
        message_label.setEditable(false);
        message_label.setForeground(parent_composite.getDisplay().getSystemColor(SWT.COLOR_RED));
        gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = 3;
        message_label.setLayoutData(gd);

        Button ok = new Button(composite, SWT.PUSH);
        ok.setFont(StyleSetting.getInstance().getLabelFontMedium());
        ok.setText("OK");
        ok.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {

                // Invalid input leaves the dialog open with the error shown, and the page and
                // header stay unchanged.
                if(checkPage() == true){

                    // 追加時
                    if(page.getId() == 0){

                        // ヘッダーID
                        ErrorLog.write("AddPageCommandDialog...header=="+header.getId());

                        // The new page takes whatever id GameHeaderHandler.getMaxPageId computes
                        // for this header.
                        int max_id = GameHeaderHandler.getMaxPageId(header);

                        // ページリスト
                        ArrayList<Page>page_list = header.getPages();

                        page.setId(max_id);
                        page.setHeaderId(header.getId());

                        // The page is added to the list before its title is set. That is harmless
                        // because the list holds this same object, which receives the title on the
                        // next statement.
                        page_list.add(page);

                    }
                    page.setTitle(title.getText());

                    result = 1;
                    close();

                }


            }
        });

        gd = new GridData();
        gd.heightHint = EditorSetting.BUTTON_HEIGHT;
        gd.widthHint = EditorSetting.BUTTON_WIDTH;
        gd.verticalAlignment = SWT.CENTER;
        gd.horizontalAlignment = SWT.LEFT;
        ok.setLayoutData(gd);

        gd = new GridData();
        gd.heightHint = EditorSetting.BUTTON_HEIGHT;
        gd.widthHint = EditorSetting.BUTTON_WIDTH;
        gd.verticalAlignment = SWT.CENTER;
        gd.horizontalAlignment = SWT.RIGHT;
        final Button cancel = new Button(composite, SWT.PUSH);
        cancel.setFont(StyleSetting.getInstance().getLabelFontMedium());
        cancel.setText("キャンセル");
        cancel.setLayoutData(gd);
        cancel.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Resetting to 0 marks a cancel even if a value was set earlier.
                result = 0;
                close();
            }
        });


        return composite;
    }


    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // The width comes from the shared setting and the height is a fixed 250 pixels.
        newShell.setSize(EditorSetting.DIALOG_WIDTH,250);
        newShell.setText("ページ");
    }


    /**
     * 入力チェック
     *
     * @return
     */
    private boolean checkPage(){

        boolean result = true;

        // An empty title is rejected: the message is shown, focus moves back to the title field,
        // and false stops the OK handler.
        if(title.getText() == null || title.getText().equals("")){

            message_label.setText("ページタイトルを入力してください。");
            title.setFocus();
            result = false;

        }


        return result;
    }

}
