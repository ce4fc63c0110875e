/*
 * Shows a modal dialog that creates or edits an animation-display command (CommandAnime) on a
 * page. createDialogArea first parses the existing command's parameters to find the animation id,
 * target layer and position. It then fills one combo with the project's resources of type "ANIME"
 * and another with the setting's layers, and pre-selects the matching entries. Choosing a layer
 * copies that layer's X and Y into the position fields. OK validates through checkImage, creates
 * and inserts a command if none was given, rewrites its three parameters, and sets result to 1.
 */
package jp.cynoro.editor.command;

import java.util.ArrayList;

import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.editor.editor.StyleSetting;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.CommandAnime;
import jp.cynoro.editor.model.ErrorLog;
import jp.cynoro.editor.model.GameResource;
import jp.cynoro.editor.model.GameSetting;
import jp.cynoro.editor.model.Header;
import jp.cynoro.editor.model.Layer;
import jp.cynoro.editor.model.Page;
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

public class AnimeAnimationCommandDialog extends AbstractCommandDialog{

    //引数
    private ArrayList<GameResource>resource_list;
    /**
     * Fallback animation id used when the command has no animation id of its own, so a new command
     * can start with a given resource selected.
     */
    private String resource_id = "";
    private GameSetting setting;
    private Page page;
    private CommandAnime command;
    /**
     * Position in the page's command list after which a newly created command is inserted; a
     * negative value appends it at the end instead.
     */
    private int command_index = 0;

    /** メッセージ */
    private Text message_label;

    //入力項目
    // 画像
    private CCombo select_image;

    /**
     * Only the ANIME-type resources. Its order matches the items of select_image, so a combo
     * selection index maps straight back to a resource here.
     */
    private ArrayList<GameResource>anime_list = new ArrayList<GameResource>();

    // 表示位置
    private Text x;
    private Text y;

    // 表示先のレイヤー
    private CCombo select_layer;

    // レイヤーリスト
    private ArrayList<Layer>layer_list = new ArrayList<Layer>();

    /**
     * 1 after a successful OK, 0 after Cancel or any other way of closing.
     */
    public int result = 0;

    public AnimeAnimationCommandDialog(Shell shell, Project project, ArrayList<Header>header_list, ArrayList<GameResource>resource_list, String resource_id, GameSetting setting, Page page, Command command, int command_index){

        super(shell);
        this.project = project;
        this.resource_list = resource_list;
        this.resource_id = resource_id;
        this.setting = setting;
        this.page = page;
        // Any Command passed in is cast to CommandAnime, and null means a new command will be
        // created on OK.
        this.command = (CommandAnime)command;
        this.command_index = command_index;

    }


    @Override
    protected Control createDialogArea(Composite parent_composite) {

        final Composite composite = (Composite)super.createDialogArea(parent_composite);

        final RowLayout rowLayout = new RowLayout();
        rowLayout.pack = true;
        rowLayout.marginTop = 5;
        rowLayout.marginLeft = 5;
        rowLayout.marginRight = 5;
        composite.setLayout(rowLayout);

        // 画像ID
        String image_id = "";
        // param1 holds "id||file name"; only the text before the first "||" is used as the
        // animation id.
        if(command != null && !command.getParam1().equals("")){
            String param1 = command.getParam1();
            int s = param1.indexOf("||",0);
            image_id = param1.substring(0,s);
        }
        // Without an id from the command, the resource_id given to the constructor is tried, and a
        // null is turned into "" so the equals calls below do not fail.
        if(image_id == null || image_id.equals("")){
            image_id = resource_id;
        }
        if(image_id == null){
            image_id = "";
        }

        String layer_id = "";
        String str_x = "";
        String str_y = "";
        // param3 holds "layer||x||y". For "3||120||40", s is 1 and e is 6, which gives layer_id
        // "3", str_x "120" and str_y "40".
        if(command != null && !command.getParam3().equals("")){
            String param3 = command.getParam3();
            int s = param3.indexOf("||",0);
            int e = param3.indexOf("||",s + 2);
            layer_id = param3.substring(0,s);
            str_x = param3.substring(s + 2,e);
            str_y = param3.substring(e + 2);
        }


        Label label = new Label(composite, SWT.NULL);
        label.setFont(StyleSetting.getInstance().getLabelFontMedium());
        label.setText("ファイル名");
        label.setLayoutData(new RowData(380, EditorSetting.LABEL_HEIGHT));

        // 画像
        select_image = new CCombo(composite,SWT.BORDER | SWT.DROP_DOWN);
        select_image.setFont(StyleSetting.getInstance().getTextFontMedium());

        // アニメリスト
        for(int i = 0; i < resource_list.size(); i++){

            GameResource tmp_resource = resource_list.get(i);
            if(tmp_resource.getType().equals("ANIME")){
                anime_list.add(tmp_resource);
            }

        }

        System.out.println("image_id==="+image_id);

        // The default selection is index 0. If more than one resource matches, the last match wins
        // because index keeps being overwritten.
        if(anime_list != null && anime_list.size() > 0){

            int index = 0;

            for(int i = 0; i < anime_list.size(); i++){

                GameResource resource = anime_list.get(i);

                System.out.println("resource==="+resource.getId());

                if(image_id.equals(resource.getId()+"")){
                    index = i;
                }
                select_image.add(resource.getFileTitle());
            }

            select_image.select(index);

        }
        select_image.setLayoutData(new RowData(160, EditorSetting.SELECT_HEIGHT));
        select_image.setVisibleItemCount(20);

        //ダミー
        Label tmp = new Label(composite, SWT.PUSH);
        tmp.setText("");
        tmp.setLayoutData(new RowData(130, EditorSetting.BLANK_HEIGHT));

        Label label3 = new Label(composite, SWT.NULL);
        label3.setFont(StyleSetting.getInstance().getLabelFontMedium());
        label3.setText("表示先レイヤー名");
        label3.setLayoutData(new RowData(190, EditorSetting.LABEL_HEIGHT));

        Label label4 = new Label(composite, SWT.NULL);
        label4.setFont(StyleSetting.getInstance().getLabelFontMedium());
        label4.setText("表示位置");
        label4.setLayoutData(new RowData(190, EditorSetting.LABEL_HEIGHT));

        // Ends up holding the first layer. Its coordinates fill the X and Y fields when the
        // command gives none.
        Layer layer = null;

        // 表示先レイヤー
        select_layer = new CCombo(composite,SWT.BORDER | SWT.DROP_DOWN);
        select_layer.setFont(StyleSetting.getInstance().getTextFontMedium());

        // レイヤーリスト
        layer_list = setting.getLayers();

        if(layer_list != null && layer_list.size() > 0){

            int index = 0;

            layer = layer_list.get(0);

            // Ids are compared as strings against the layer_id parsed from param3. An empty
            // layer_id matches nothing, which leaves the first layer selected.
            for(int i = 0; i < layer_list.size(); i++){

                Layer tmp_layer = layer_list.get(i);

                if(layer_id.equals(tmp_layer.getId()+"")){
                    index = i;
                }
                select_layer.add(tmp_layer.getTitle());
            }

            select_layer.select(index);

        }


        // Picking a layer overwrites any typed X and Y with that layer's own position. x and y are
        // created further down, but they exist before the user can trigger this.
        select_layer.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {

                Layer tmp_layer = layer_list.get(select_layer.getSelectionIndex());
                if(tmp_layer != null){
                    x.setText(tmp_layer.getX()+"");
                    y.setText(tmp_layer.getY()+"");
                }

            }
        });
        select_layer.setLayoutData(new RowData(150, EditorSetting.SELECT_HEIGHT));


        // 表示位置
        tmp = new Label(composite, SWT.PUSH);
        tmp.setText("");
        tmp.setLayoutData(new RowData(15, EditorSetting.BLANK_HEIGHT));

        Label label5 = new Label(composite, SWT.NULL);
        label5.setFont(StyleSetting.getInstance().getLabelFontMedium());
        label5.setText("位置X:");
        label5.setLayoutData(new RowData(40, EditorSetting.LABEL_HEIGHT));

        // The layer's coordinates are used only when param3 supplied no value, so a saved position
        // takes priority over the layer default.
        if("".equals(str_x) && layer != null){
            str_x = layer.getX()+"";
        }

        // X
        x = factory.createTextSingleLayouted(composite,EditorSetting.TEXT_WIDTH1);
        x.setFont(StyleSetting.getInstance().getTextFontMedium());
        x.setText(str_x);

        // 位置Y
        Label label6 = new Label(composite, SWT.NULL);
        label6.setFont(StyleSetting.getInstance().getLabelFontMedium());
        label6.setText("位置Y:");
        label6.setLayoutData(new RowData(40, EditorSetting.LABEL_HEIGHT));

        if("".equals(str_y) && layer != null){
            str_y = layer.getY()+"";
        }

        y = factory.createTextSingleLayouted(composite,EditorSetting.TEXT_WIDTH1);
        y.setFont(StyleSetting.getInstance().getTextFontMedium());
        y.setText(str_y);

        // メッセージ
        message_label = new Text(composite, SWT.BORDER);
        message_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
        message_label.setEditable(false);
        message_label.setForeground(parent_composite.getDisplay().getSystemColor(SWT.COLOR_RED));
        message_label.setLayoutData(new RowData(380, 50));


        // OK
        Button ok = new Button(composite, SWT.PUSH);
        ok.setFont(StyleSetting.getInstance().getLabelFontMedium());
        ok.setText("OK");
        ok.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT));

        ok.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {

                ErrorLog.write("MessageCommandDialog...command_index=="+command_index);

                if(checkImage() == true){

                    // コマンドリスト
                    ArrayList<Command>commands_list = page.getCommands();

                    // A new command gets the page's id and is placed immediately after
                    // command_index; for example, an index of 2 inserts it at position 3.
                    if(command == null){

                        // 追加時

                        command = new CommandAnime();
                        command.setPageId(page.getId());

                        if(command_index < 0){
                            commands_list.add(command);
                        }else{
                            commands_list.add(command_index + 1,command);
                        }
                    }
                    // The validated selection index is used directly on anime_list because both
                    // share the same order.
                    GameResource select_resource = anime_list.get(select_image.getSelectionIndex());
                    command.setParam1(select_resource.getId()+"||"+select_resource.getFileName());
                    // param2 is always written as "0" by this dialog.
                    command.setParam2("0");

                    String param3 = "";

                    int layer_index = select_layer.getSelectionIndex();
                    // With no layer selected, param3 is saved as an empty string, and no position
                    // is stored.
                    Layer layer = layer_index < 0 ? null : layer_list.get(layer_index);
                    if(layer != null){
                        param3 = layer.getId()+"||"+x.getText()+"||"+y.getText();
                    }

                    command.setParam3(param3);


                    result = 1;
                    close();

                }


            }
        });

        // キャンセル
        final Button cancel = new Button(composite, SWT.PUSH);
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


    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // The width comes from the shared setting and the height is a fixed 320 pixels.
        newShell.setSize(EditorSetting.DIALOG_WIDTH,320);
        newShell.setText("アニメーションの表示");
    }


    /**
     * 入力チェック
     *
     * @return
     */
    private boolean checkImage(){

        // Each later check runs only while result is still true, so only the first failure's
        // message and focus are shown.
        boolean result = true;

        if(select_image.getSelectionIndex() < 0){

            message_label.setText("animeファイルを選択してください。");
            select_image.setFocus();
            result = false;
        }

        if(result){

            if(x.getText() == null || x.getText().equals("")){

                message_label.setText("表示位置Xを入力してください。");
                x.setFocus();
                result = false;

            }else{

                // Only plain digits are accepted. For example, "120" passes, but "-5" or "+5" is
                // rejected because a sign is not a digit. The empty case is already caught by the
                // previous branch.
                if(!x.getText().matches("^[\\d]*$")){
                    message_label.setText("表示位置Xに数字を入力してください");
                    x.setFocus();
                    result = false;
                }

            }

        }

        if(result){

            if(y.getText() == null || y.getText().equals("")){

                message_label.setText("表示位置Yを入力してください。");
                y.setFocus();
                result = false;

            }else{

                if(!y.getText().matches("^[\\d]*$")){
                    message_label.setText("表示位置Yに数字を入力してください");
                    y.setFocus();
                    result = false;
                }

            }

        }


        return result;
    }

}
