/*
 * Shows an editing dialog for a load-button command on a page, and either updates that command or
 * creates a new one. createDialogArea splits the stored parameters into image ids, a layer id and
 * a position, and uses them to preselect two image combos and a layer combo and to fill the X/Y
 * fields. The OK listener runs checkImage, then writes the parameters back to the command, sets
 * result to 1 and closes. Each combo's selection index is read straight into image_list or
 * layer_list, so every combo must be filled in the same order as its list.
 */
package jp.cynoro.editor.command;

import java.util.ArrayList;

import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.editor.editor.StyleSetting;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.CommandLoadButton;
import jp.cynoro.editor.model.GameResource;
import jp.cynoro.editor.model.GameSetting;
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
 * Gives the caller a form for choosing a button's normal image, its pressed image, a target layer
 * and a position; it writes back through the page's command list.
 */
public class LoadButtonCommandDialog extends AbstractCommandDialog {
  private ArrayList<GameResource> resource_list;
  private String resource_id = "";
  private GameSetting setting;
  private Page      page;
  private CommandLoadButton command;
  /**
   * Index of the command that was being edited. A new command is inserted right after it, and a
   * negative value appends instead.
   */
  private int command_index = 0;
  private org.eclipse.swt.widgets.Text  message_label;
  private CCombo unselect_image;
  private CCombo select_image;
  /**
   * Holds only the IMAGE resources, in resource_list order. Item i of both image combos stands for
   * image_list.get(i).
   */
  private ArrayList<GameResource> image_list = new ArrayList<GameResource>();
  private org.eclipse.swt.widgets.Text x;
  private org.eclipse.swt.widgets.Text y;
  private CCombo select_layer;
  /**
   * Replaced by setting.getLayers() in createDialogArea. Item i of select_layer stands for element
   * i of this list.
   */
  private ArrayList<Layer> layer_list = new ArrayList<Layer>();
  /**
   * Set to 1 after a successful OK and to 0 on cancel, for the caller to read once the dialog has
   * closed.
   */
  public int result = 0;

  /**
   * command may be null, meaning OK will create a new CommandLoadButton. A non-null command must
   * be a CommandLoadButton or the cast fails.
   */
  public LoadButtonCommandDialog(Shell shell, Project project, ArrayList<GameResource> resource_list, String resource_id, GameSetting setting, Page page, Command command, int command_index) {
    super(shell);
    this.project = project;
    this.resource_list = resource_list;
    this.resource_id = resource_id;
    this.setting = setting;
    this.page = page;
    this.command = (CommandLoadButton)command;
    this.command_index = command_index;
  }

  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite)super.createDialogArea(parent);

    RowLayout rowLayout = new RowLayout();
    rowLayout.pack = true;

    rowLayout.marginTop = 5;
    rowLayout.marginLeft = 5;
    rowLayout.marginRight = 5;

    composite.setLayout(rowLayout);

    String unselect_image_id = "";
    String select_image_id = "";

    // params are stored as "id||file name"
    if(command!=null && !command.getParam1().equals("")) {
      String param1 = command.getParam1();
      int command_index1 = param1.indexOf("||", 0);
      // Keeps only the id before the first separator. For example, "12||btn.png" gives "12".
      unselect_image_id = param1.substring(0, command_index1);
    }
    // With no command or an empty param1, the dialog's own resource_id is used, so a new button
    // preselects that resource.
    if((unselect_image_id==null||unselect_image_id.equals(""))&&resource_id!=null) unselect_image_id = resource_id;

    if(command!=null && !command.getParam2().equals("")) {
      String param2 = command.getParam2();
      int command_index1 = param2.indexOf("||", 0);
      select_image_id = param2.substring(0, command_index1);
    }
    if((select_image_id==null||select_image_id.equals(""))&&resource_id!=null) select_image_id = resource_id;

    // param3 is stored as "layer id||x||y"
    String layer_id = "";
    String str_x = "";
    String str_y = "";
    if(command!=null && !command.getParam3().equals("")) {
      String param3 = command.getParam3();
      int command_index1 = param3.indexOf("||", 0);
      // The second separator search starts two characters past the first. For "3||100||20" the
      // indexes are 1 and 6, giving layer "3", x "100" and y "20".
      int command_index2 = param3.indexOf("||", command_index1+2);
      layer_id = param3.substring(0, command_index1);
      str_x = param3.substring(command_index1+2, command_index2);
      str_y = param3.substring(command_index2+2);
    }

    Label label = new Label(composite, SWT.NONE);
    label.setFont(StyleSetting.getInstance().getLabelFontMedium());
    label.setText("ファイル名");
    label.setLayoutData(new RowData(380, EditorSetting.LABEL_HEIGHT));

    unselect_image = new CCombo(composite, SWT.DROP_DOWN | SWT.BORDER);
    unselect_image.setFont(StyleSetting.getInstance().getTextFontMedium());

    // Only resources of type IMAGE may be offered, so image_list is built before either combo is
    // filled.
    for(int i = 0; i < resource_list.size(); i++) {
      GameResource tmp_resource = resource_list.get(i);
      if(tmp_resource.getType().equals("IMAGE")) {
        image_list.add(tmp_resource);
      }
    }

    if(image_list!=null && image_list.size()>0) {
      int index_select_image = 0;      
      for(int i = 0; i < image_list.size(); i++) {
        GameResource resource = image_list.get(i);
        // Ids are compared as strings. If several images match, the last one wins; if none match,
        // the first image stays selected.
        if(unselect_image_id.equals(resource.getId()+"")) {
          index_select_image = i;
        }
        unselect_image.add(resource.getFileTitle());
      }
      unselect_image.select(index_select_image);
    }
    unselect_image.setLayoutData(new RowData(240, EditorSetting.SELECT_HEIGHT));

    Label label2 = new Label(composite, SWT.NONE);
    label2.setFont(StyleSetting.getInstance().getLabelFontMedium());
    label2.setText("押下時のファイル名");
    label2.setLayoutData(new RowData(380, EditorSetting.LABEL_HEIGHT));

    select_image = new CCombo(composite, SWT.DROP_DOWN | SWT.BORDER);
    select_image.setFont(StyleSetting.getInstance().getTextFontMedium());

    if(image_list!=null && image_list.size()>0) {
      int index_select_image = 0;      
      for(int i = 0; i < image_list.size(); i++) {
        GameResource resource = image_list.get(i);
        // Same matching as for the normal image, but against the id taken from param2.
        if(select_image_id.equals(resource.getId()+"")) {
          index_select_image = i;
        }
        select_image.add(resource.getFileTitle());
      }
      select_image.select(index_select_image);
    }

    select_image.setLayoutData(new RowData(240, EditorSetting.SELECT_HEIGHT));

    Label label3 = new Label(composite, SWT.NONE);
    label3.setFont(StyleSetting.getInstance().getLabelFontMedium());
    label3.setText("表示先レイヤー名");
    label3.setLayoutData(new RowData(170, EditorSetting.LABEL_HEIGHT));

    Label label4 = new Label(composite, SWT.NONE);
    label4.setFont(StyleSetting.getInstance().getLabelFontMedium());
    label4.setText("表示位置");
    label4.setLayoutData(new RowData(190, EditorSetting.LABEL_HEIGHT));

    Layer layer0 = null;
    select_layer = new CCombo(composite, SWT.DROP_DOWN | SWT.BORDER);
    select_layer.setFont(StyleSetting.getInstance().getTextFontMedium());

    // The layer list comes from the game setting, not from the page. Element 0 is kept as layer0
    // for the default position.
    layer_list = setting.getLayers();

    if(layer_list!=null && layer_list.size()>0) {
      int index_select_layer = 0;      
      layer0 = layer_list.get(0);
      for(int i = 0; i < layer_list.size(); i++) {
        Layer layer = layer_list.get(i);
        // With no matching layer id, for example on a new command, the first layer is selected.
        if(layer_id.equals(layer.getId()+"")) {
          index_select_layer = i;
        }
        select_layer.add(layer.getTitle());
      }
      select_layer.select(index_select_layer);
    }
    // choosing a layer resets the position to the layer's own position
    select_layer.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // Reads layer_list by the new selection index and overwrites any X/Y the user has typed.
        // The x and y fields are created later in this method, but they exist before any selection
        // event can fire.
        Layer layer = layer_list.get(select_layer.getSelectionIndex());
        if(layer!=null) {
          x.setText(layer.getX()+"");
          y.setText(layer.getY()+"");
        }
      }
    });

    select_layer.setLayoutData(new RowData(150, EditorSetting.SELECT_HEIGHT));

    Label label_tmp = new Label(composite, SWT.PUSH);
    label_tmp.setLayoutData(new RowData(15, EditorSetting.BLANK_HEIGHT));

    Label label5 = new Label(composite, SWT.NONE);
    label5.setFont(StyleSetting.getInstance().getLabelFontMedium());
    label5.setText("位置X:");
    label5.setLayoutData(new RowData(40, EditorSetting.LABEL_HEIGHT));

    // The position falls back to the first layer's coordinates only when param3 gave none. This
    // matches what the combo shows by default.
    if("".equals(str_x) && layer0!=null) {
      str_x = layer0.getX()+"";
    }
    x = factory.createTextSingleLayouted(composite, EditorSetting.TEXT_WIDTH1);
    x.setFont(StyleSetting.getInstance().getTextFontMedium());
    x.setText(str_x);

    Label label6 = new Label(composite, SWT.NONE);
    label6.setFont(StyleSetting.getInstance().getLabelFontMedium());
    label6.setText("位置Y:");
    label6.setLayoutData(new RowData(40, EditorSetting.LABEL_HEIGHT));

    if("".equals(str_y) && layer0!=null) {
      str_y = layer0.getY()+"";
    }
    y = factory.createTextSingleLayouted(composite, EditorSetting.TEXT_WIDTH1);
    y.setFont(StyleSetting.getInstance().getTextFontMedium());
    y.setText(str_y);

    // A read-only text field in red that serves as checkImage's message area, so an error stays
    // visible without closing the dialog.
    message_label = new org.eclipse.swt.widgets.Text(composite, SWT.BORDER);
    message_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
    message_label.setEditable(false);
    message_label.setForeground(composite.getDisplay().getSystemColor(SWT.COLOR_RED));
    message_label.setLayoutData(new RowData(380, 40));

    Button ok = new Button(composite, SWT.PUSH);
      ok.setFont(StyleSetting.getInstance().getLabelFontMedium());
      ok.setText ("OK");
      ok.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT));

      ok.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          if(checkImage()) {
            ArrayList<Command> commands_list = page.getCommands();
  
            // A new command gets the page id and is inserted straight after command_index. For
            // example, index 2 puts it at position 3, and -1 adds it at the end.
            if(command==null) {
              command = new CommandLoadButton();
              command.setPageId(page.getId());
              if(command_index < 0) {
                commands_list.add(command);
              }
              else {
                commands_list.add(command_index+1, command);
              }
            }
            // checkImage has already ensured that both image combos have a selection, so these
            // indexes can be used as positions in image_list.
            GameResource unselect_resource = image_list.get(unselect_image.getSelectionIndex());
            command.setParam1(unselect_resource.getId()+"||"+unselect_resource.getFileName());
            
            GameResource select_resource = image_list.get(select_image.getSelectionIndex());
            command.setParam2(select_resource.getId()+"||"+select_resource.getFileName());
  
            String param3 = "";
            int layer_index = select_layer.getSelectionIndex();
            // The bounds check covers the case where no layer is selected (index -1) or no layers
            // exist. param3 is then stored as an empty string.
            Layer layer = (layer_list!=null && layer_index>=0 && layer_index<layer_list.size()) ? layer_list.get(layer_index) : null;
            if(layer!=null) {
              // Written back in the same "layer id||x||y" form that createDialogArea parses, so
              // the values load again when the dialog is reopened.
              param3 = layer.getId()+"||"+x.getText()+"||"+y.getText();
            }
            command.setParam3(param3);
            
            result = 1;
  
            close();
          }
        }
      });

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

  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    // Only the height is fixed here. The width comes from the shared dialog setting.
    newShell.setSize(EditorSetting.DIALOG_WIDTH, 370);
    newShell.setText("loadボタンの表示");
  }

  private boolean checkImage() {
    // Runs the checks in a set order. The first failure sets the message and focuses its field,
    // and the result flag skips every later check, so only one message shows at a time.
    boolean result = true;

    if(select_image.getSelectionIndex()<0) {
      message_label.setText("画像ファイルを選択してください。");
      select_image.setFocus();
      result = false;
    }
    if(result&&unselect_image.getSelectionIndex()<0) {
      message_label.setText("押下時の画像ファイルを選択してください。");
      unselect_image.setFocus();
      result = false;
    }
    if(result) {
      if(x.getText()==null || x.getText().equals("")) {
        message_label.setText("表示位置Xを入力してください。");
        x.setFocus();
        result = false;
      }
      else {
        // Accepts digits only. "120" passes, while "-5", "1.5" and " 7" fail. The empty case has
        // already been caught by the branch above.
        if(!x.getText().matches("^[\\d]*$")) {
          message_label.setText("表示位置Xに数字を入力してください");
          x.setFocus();
          result = false;
        }
      }
    }
    if(result) {
      if(y.getText()==null || y.getText().equals("")) {
        message_label.setText("表示位置Yを入力してください。");
        y.setFocus();
        result = false;
      }
      else {
        // Same digits-only rule as for X. It is reached only when X has passed, so an X error is
        // always reported first.
        if(!y.getText().matches("^[\\d]*$")) {
          message_label.setText("表示位置Yに数字を入力してください");
          y.setFocus();
          result = false;
        }
      }
    }
    return result;
  }
}
