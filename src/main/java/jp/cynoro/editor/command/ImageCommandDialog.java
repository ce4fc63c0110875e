/*
 * Shows a dialog that creates or edits an image display command with an image file, a target layer
 * and an X/Y position. createDialogArea parses the existing command's param1 ("id||fileName") and
 * param3 ("layerId||X||Y") to preset the controls. It also fills image_list and layer_list, whose
 * order matches the combo items, so the OK handler can map combo indexes straight to objects. On
 * OK, checkImage validates the input. A new CommandImage is inserted into the page's command list
 * if none was passed, then its params are written, result is set to 1 and the dialog closes.
 */
package jp.cynoro.editor.command;

import java.util.ArrayList;

import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.editor.editor.StyleSetting;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.CommandImage;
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

/**
 * Callers read result after the dialog closes; a passed-in command is modified in place rather
 * than replaced.
 */
public class ImageCommandDialog extends AbstractCommandDialog {
    // 画面レイアウト各コントロール
	
    // リソース一覧
    private ArrayList<GameResource> resource_list ;
    
    /**
     * Fallback image id, used only when the command has no param1; it is compared as a string
     * against each resource id.
     */
    private String resource_id =""; 
    
    /**
     * Supplies the layer list offered in the layer combo.
     */
    private GameSetting setting;
    
    // ページ
    private Page page;
    
    // コマンド
    private CommandImage command;
    /**
     * Used only when a new command is created: negative appends it to the page's command list,
     * otherwise it is inserted right after this index.
     */
    private int command_index = 0;
    
    private Text message_label;
    
    // ユーザー指定ファイル 
    private CCombo     select_image;
    
    /**
     * Only the resources of type "IMAGE", in combo order, so select_image's selection index is
     * also an index into this list.
     */
    private ArrayList<GameResource> image_list = new ArrayList<GameResource>(); 
    
    
    /**
     * Prefilled from param3 or the first layer, and overwritten whenever a layer is picked in
     * select_layer.
     */
    private Text x;
    private Text y;
    
    private CCombo     select_layer;
    
    /**
     * Replaced by setting.getLayers() in createDialogArea; its indexes match select_layer's items.
     */
    private ArrayList<Layer> layer_list = new ArrayList<Layer>();
    
    
    // 実行結果  1 .. OK   0以外 キャンセル
    public int result = 0;
    
    /**
     * The command is cast to CommandImage, so it must be that type or null; null means a new
     * command is created on OK.
     */
    public ImageCommandDialog(Shell parentShell, Project project, ArrayList<Header> header_list,
    		                  ArrayList<GameResource> resource_list, String resource_id,
    		                  GameSetting setting, Page page, Command command, int command_index) {
        super(parentShell);
        this.project = project; 
        
        this.resource_list = resource_list;
        this.resource_id   = resource_id;
        this.setting = setting;
        this.page = page;
        this.command = (CommandImage)command;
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
        
        // Image id is the part of param1 before the first "||", e.g. "12||bg.png" gives "12".
        String image_id = "";
        // [入力設定値を反映]
        if (this.command != null && ! this.command.getParam1().equals("")) {
            String param1 = this.command.getParam1();
            int index = param1.indexOf("||", 0);
            image_id = param1.substring(0, index);
        }
        // With no stored image, the resource_id passed by the caller decides the preselected file.
        if (image_id == null || image_id.equals("")) {
        	image_id = resource_id;
        }
        if (image_id == null) image_id = "";
        
        // Parsing example: "3||100||40" gives layer_id "3", str_x "100" (between index 3 and the
        // next "||" at 6) and str_y "40".
        String layer_id = "";        
        String str_x = "";
        String str_y = "";
        // param3 は「レイヤーID||X||Y」形式
        if (this.command != null && ! this.command.getParam3().equals("")) {
            String param3 = this.command.getParam3();
            int start = 0;
            int index = param3.indexOf("||", start);
            layer_id = param3.substring(start, index);
            start = index +2;
            index = param3.indexOf("||", start);
            str_x = param3.substring(start, index);
            start = index +2;
            str_y = param3.substring(start);
        }
        
        
        // ファイル
        Label imageLabel = new Label(composite, SWT.NONE);
        imageLabel.setFont(StyleSetting.getInstance().getLabelFontMedium());
        imageLabel.setText("ファイル名");
        imageLabel.setLayoutData(new RowData(380, EditorSetting.LABEL_HEIGHT));
        select_image = new CCombo(composite,  SWT.BORDER | SWT.DROP_DOWN);
 
        select_image.setFont(StyleSetting.getInstance().getTextFontMedium());
        // Filtering here, before the combo is filled, keeps image_list and the combo items
        // aligned.
        for (int i=0; i<resource_list.size(); i++) {
        	GameResource tmp_resource = resource_list.get(i);
        	if (tmp_resource.getType().equals("IMAGE")) {
        		this.image_list.add(tmp_resource);
        	}
        }
        
        System.out.println("image_id===" + image_id);
        // Defaults to the first image when no id matches; if several ids match, the last one wins
        // because every match reassigns it.
        int sel_index = 0;
        if (this.image_list != null && this.image_list.size() > 0) {
            
            GameResource resource;
            for (int i=0; i< this.image_list.size(); i++) {
                resource = this.image_list.get(i);
                System.out.println("resource===" + resource.getId());
                
                // The id is turned into a string, so "12" matches a resource whose id prints as
                // 12.
                if (image_id.equals(resource.getId() + "")) {
                	sel_index = i;
                }
                select_image.add(resource.getFileTitle());
            }
            // With no images the combo stays unselected, and checkImage then blocks OK.
            select_image.select(sel_index);
        }
        select_image.setLayoutData(new RowData(160, EditorSetting.SELECT_HEIGHT));
        select_image.setVisibleItemCount(20);
        
        // Empty label that only pads the row so the next controls wrap to a new line.
        Label tmp =  new Label(composite, SWT.PUSH);
        tmp.setText("");
        tmp.setLayoutData(new RowData(130, EditorSetting.BLANK_HEIGHT));
        
        
        // 表示先レイヤー
        Label layerLabel = new Label(composite, SWT.NONE);
        layerLabel.setFont(StyleSetting.getInstance().getLabelFontMedium());
        layerLabel.setText("表示先レイヤー名");
        layerLabel.setLayoutData(new RowData(190, EditorSetting.LABEL_HEIGHT));

        
        Label poLabel = new Label(composite, SWT.NONE);
        poLabel.setFont(StyleSetting.getInstance().getLabelFontMedium());
        poLabel.setText("表示位置");
        poLabel.setLayoutData(new RowData(190, EditorSetting.LABEL_HEIGHT));

        // The first layer gives the default X/Y when the command has no stored position.
        Layer layer0 = null;
        select_layer = new CCombo(composite, SWT.BORDER | SWT.DROP_DOWN);
        select_layer.setFont(StyleSetting.getInstance().getTextFontMedium());
        layer_list = setting.getLayers();
        if (layer_list != null && layer_list.size() > 0) {
            
        	Layer layer;
        	// Starts at the first layer when layer_id is empty or matches no layer.
        	int sel_select =0;
        	layer0 = layer_list.get(0);
        	for (int i=0; i< layer_list.size(); i++) {
        		layer = layer_list.get(i);
        		if (layer_id.equals(layer.getId() + "")) {
        			sel_select = i;
                }
        		select_layer.add(layer.getTitle());
        	}
            select_layer.select(sel_select);
        }
        // Picking a layer copies that layer's X/Y into the fields and discards whatever the user
        // had typed.
        select_layer.addSelectionListener(new SelectionAdapter() {

        	public void widgetSelected(SelectionEvent e) {
        		Layer layer = layer_list.get(select_layer.getSelectionIndex());
                if (layer != null) {
    	            x.setText(layer.getX() + "");
                    y.setText(layer.getY() + "");
                }
            }
        });

        
        select_layer.setLayoutData(new RowData(150, EditorSetting.SELECT_HEIGHT));
        
        tmp =  new Label(composite, SWT.PUSH);
        tmp.setText("");
        tmp.setLayoutData(new RowData(15, EditorSetting.BLANK_HEIGHT));
        
        Label xLabel = new Label(composite, SWT.NONE);
        xLabel.setFont(StyleSetting.getInstance().getLabelFontMedium());
        xLabel.setText("位置X:");
        xLabel.setLayoutData(new RowData(40, EditorSetting.LABEL_HEIGHT));
        
        // The default comes from the first layer, not from the layer preselected above, since
        // layer_id is empty in this case.
        if ("".equals(str_x) && layer0 !=null) {
        	str_x = layer0.getX() + "";
        }
        
        x = factory.createTextSingleLayouted(composite, EditorSetting.TEXT_WIDTH1);
        x.setFont(StyleSetting.getInstance().getTextFontMedium());
        x.setText(str_x);
        
        
        Label yLabel = new Label(composite, SWT.NONE);
        yLabel.setFont(StyleSetting.getInstance().getLabelFontMedium());
        yLabel.setText("位置Y:");
        yLabel.setLayoutData(new RowData(40, EditorSetting.LABEL_HEIGHT));
        
        if ("".equals(str_y) && layer0 !=null) {
        	str_y = layer0.getY() + "";
        }
        
        y = factory.createTextSingleLayouted(composite, EditorSetting.TEXT_WIDTH1);
        y.setFont(StyleSetting.getInstance().getTextFontMedium());
        y.setText(str_y);
        
        
        // Read-only red text box where checkImage reports the first failed check.
        message_label = new Text(composite, SWT.BORDER);
        message_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
        message_label.setEditable(false);
        message_label.setForeground(composite.getDisplay()
                .getSystemColor(SWT.COLOR_RED));
        message_label.setLayoutData(new RowData(380, 50));
        
        
        Button ok = new Button(composite, SWT.PUSH);
        ok.setFont(StyleSetting.getInstance().getLabelFontMedium());
        ok.setText("OK");
        ok.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH,
                EditorSetting.BUTTON_HEIGHT));
        ok.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {

                ErrorLog.write("MessageCommandDialog" + "..." + "command_index=="
                                + command_index);

                if (checkImage()) {
                    ArrayList<Command> commands_list = page.getCommands();
                    // The new command is put into the list before its params are set; the same
                    // object is then filled in, so the list entry gets the values.
                    if (command == null) {
                    	command = new CommandImage();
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
                    
                    
                    // checkImage has already made sure an image is selected, so the index is not
                    // negative here.
                    GameResource select_resource = image_list.get(select_image.getSelectionIndex());
                    // Written in the "id||fileName" form that createDialogArea splits on the next
                    // open.
                    command.setParam1(select_resource.getId() + "||" + select_resource.getFileName());
                    // param2 is always written as "0" by this dialog.
                    command.setParam2( "0" );
                    String param3 = "";
                    // Without a selected layer param3 stays empty, so on reopening the fields fall
                    // back to the first layer's position.
                    Layer layer = select_layer.getSelectionIndex() < 0 ? null : layer_list.get(select_layer.getSelectionIndex());
                    if (layer != null) {
                    	param3 = layer.getId() + "||" + x.getText() + "||" + y.getText();
                    }
                    command.setParam3( param3 );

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
        newShell.setSize(EditorSetting.DIALOG_WIDTH, 320);
        newShell.setText("グラフィックの表示");
    }

    // 基本情報入力チェック
    private boolean checkImage() {
        // Checks run in order image, X, Y; once result is false the later checks are skipped, so
        // only the first error is shown and focused.
        boolean result = true;

        
        if (select_image.getSelectionIndex() < 0) {
            message_label.setText("画像ファイルを選択してください。");
        	select_image.setFocus();
            result = false;
        }
       
        if (result) {
            if (x.getText() == null || x.getText().equals("")) {
		      	message_label.setText("表示位置Xを入力してください。");
	        	x.setFocus();
	        	result = false;
			  } else {
			      // Digits only, so "120" passes while "-5" or "1.5" is rejected; the empty case
			      // was caught just above.
			      if (! x.getText().matches("^[\\d]*$")) {
			      	message_label.setText("表示位置Xに数字を入力してください");
			      	x.setFocus();
	        		result = false;
			      }
			  }
        }
        
        if (result) {
            if (y.getText() == null || y.getText().equals("")) {
		      	message_label.setText("表示位置Yを入力してください。");
	        	y.setFocus();
	        	result = false;
			  } else {
				  // Same digit-only rule as X, e.g. "40" passes and "+40" fails.
				  if (! y.getText().matches("^[\\d]*$")) {
				      	message_label.setText("表示位置Yに数字を入力してください");
				      	y.setFocus();
		        		result = false;
				   }
			  }
        }
        
        return result;
    }
    

}
