/*
 * Builds an SWT dialog that creates or edits a save-button command on a page. The constructor
 * stores the page, the command (null for a new one) and its list position. createDialogArea then
 * parses the command's params into two image choices, a layer and X/Y text, and fills combos from
 * the IMAGE resources and the setting's layers. On OK, checkImage validates the inputs; the
 * handler then inserts a new command if needed, writes params 1 to 4 back as "||"-joined strings,
 * sets result to 1 and closes. Cancel only sets result to 0 and closes.
 */
package jp.cynoro.editor.command;

import java.util.ArrayList;

import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.editor.editor.StyleSetting;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.CommandSaveButton;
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
 * save_buttonコマンドのダイアログ
 * 
 */
public class SaveButtonCommandDialog extends AbstractCommandDialog {

	/** リソースのリスト */
	private ArrayList<GameResource> resource_list;

	/** リソースのID */
	private String resource_id = "";

	/** ゲームのデータ */
	private GameSetting setting;

	/** ゲームのページ */
	private Page page;

	/** ゲームのコマンド */
	private CommandSaveButton command;

	/** コマンドのindex */
	private int command_index = 0;

	/** メッセージ表示 */
	private Text message_label;

	/** 通常時の画像選択 */
	private CCombo unselect_image;

	/** 押下時の画像選択 */
	private CCombo select_image;

	/** 画像リスト */
	private ArrayList<GameResource> image_list = new ArrayList<GameResource>();

	/** 表示位置X */
	private Text x;

	/** 表示位置Y */
	private Text y;

	/** レイヤーの選択 */
	private CCombo select_layer;

	/** レイヤーリスト */
	private ArrayList<Layer> layer_list = new ArrayList<Layer>();

	/** ダイアログの結果（1:OK、0:キャンセル） */
	public int result = 0;

	/** メッセージ */
	private Text title;

	/**
	 * コンストラクタ
	 * 
	 * @param shell
	 * @param project
	 * @param resource_list
	 * @param resource_id
	 * @param setting
	 * @param page
	 * @param command
	 * @param command_index
	 */
	public SaveButtonCommandDialog(Shell shell, Project project, ArrayList<GameResource> resource_list, String resource_id,
			GameSetting setting, Page page, Command command, int command_index) {
		super(shell);
		this.project = project;

		this.resource_list = resource_list;
		this.resource_id = resource_id;

		this.setting = setting;
		this.page = page;
		// The cast means the caller must pass a CommandSaveButton or null; null makes the OK
		// handler create and insert a new command.
		this.command = (CommandSaveButton) command;
		// Position of the command the dialog was opened from; the OK handler inserts a new command
		// right after it, or appends when it is negative.
		this.command_index = command_index;
	}

	/**
	 * ダイアログエリアに要素を配置
	 */
	protected Control createDialogArea(Composite parent) {

		Composite composite = (Composite) super.createDialogArea(parent);

		RowLayout rowLayout = new RowLayout();
		// pack lets each control take its RowData size. Since RowLayout wraps controls into rows,
		// the RowData widths below decide which controls share a line.
		rowLayout.pack = true;
		rowLayout.marginTop = 5;
		rowLayout.marginLeft = 5;
		rowLayout.marginRight = 5;
		composite.setLayout(rowLayout);

		String unselect_image_id = "";
		String select_image_id = "";

		// param1 holds "id||file name", and only the part before the first "||" is kept as the id,
		// e.g. "12||btn.png" gives "12".
		if (command != null && !command.getParam1().equals("")) {
			String tmp_string = command.getParam1();

			int tmp_index = tmp_string.indexOf("||", 0);

			unselect_image_id = tmp_string.substring(0, tmp_index);
		}

		// With no stored id, the resource_id passed to the constructor preselects the normal
		// image.
		if ((unselect_image_id == null || unselect_image_id.equals("")) && this.resource_id != null) {
			unselect_image_id = this.resource_id;
		}


		// param2 uses the same "id||file name" form for the pressed image.
		if (command != null && !command.getParam2().equals("")) {
			String tmp_string = command.getParam2();

			int tmp_index = tmp_string.indexOf("||", 0);

			select_image_id = tmp_string.substring(0, tmp_index);
		}

		if ((select_image_id == null || select_image_id.equals("")) && this.resource_id != null) {
			select_image_id = this.resource_id;
		}

		String layer_id = "";
		String str_x = "";
		String str_y = "";

        // param3は「レイヤーID||X||Y」の形式
        if (command != null && !command.getParam3().equals("")) {
            String tmp_string = command.getParam3();

            int tmp_index1 = tmp_string.indexOf("||", 0);
            // The second search starts two characters past the first separator so it skips it;
            // e.g. "3||100||40" gives tmp_index1 1 and tmp_index2 6, so layer "3", X "100", Y
            // "40".
            int tmp_index2 = tmp_string.indexOf("||", tmp_index1 + 2);

            layer_id = tmp_string.substring(0, tmp_index1);
            str_x = tmp_string.substring(tmp_index1 + 2, tmp_index2);
            str_y = tmp_string.substring(tmp_index2 + 2);
        }


		//通常時の画像ファイル名
		Label file_name_label = new Label(composite, SWT.NONE);
		file_name_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		file_name_label.setText("\u30d5\u30a1\u30a4\u30eb\u540d");
		file_name_label.setLayoutData(new RowData(380, EditorSetting.LABEL_HEIGHT));

		unselect_image = new CCombo(composite, SWT.BORDER | SWT.DROP_DOWN);
		unselect_image.setFont(StyleSetting.getInstance().getTextFontMedium());

		// Only resources of type "IMAGE" go into image_list, so combo positions match image_list
		// positions and the OK handler can map a selection index back to a resource.
		for (int i = 0; i < resource_list.size(); i++) {
			GameResource tmp_resource = resource_list.get(i);
			if (tmp_resource.getType().equals("IMAGE")) {
				image_list.add(tmp_resource);
			}
		}

		// Ids are compared as strings; if none matches, index 0 stays selected. With no images
		// nothing is added and nothing is selected, which checkImage later rejects.
		if (this.image_list != null && this.image_list.size() > 0) {
			int tmp_index = 0;
			for (int i = 0; i < this.image_list.size(); i++) {
				GameResource resource = this.image_list.get(i);
				if (unselect_image_id.equals("" + resource.getId())) {
					tmp_index = i;
				}
				unselect_image.add(resource.getFileTitle());
			}
			unselect_image.select(tmp_index);
		}

		unselect_image.setLayoutData(new RowData(240, EditorSetting.SELECT_HEIGHT));

		//押下時の画像ファイル名
		Label select_image_label = new Label(composite, SWT.NONE);
		select_image_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		select_image_label.setText("\u62bc\u4e0b\u6642\u306e\u30d5\u30a1\u30a4\u30eb\u540d");
		select_image_label.setLayoutData(new RowData(380, EditorSetting.LABEL_HEIGHT));

		select_image = new CCombo(composite, SWT.BORDER | SWT.DROP_DOWN);
		select_image.setFont(StyleSetting.getInstance().getTextFontMedium());

		// Same lookup as for the normal image, matched against the pressed-image id from param2.
		if (this.image_list != null && this.image_list.size() > 0) {
			int tmp_index = 0;
			for (int i = 0; i < this.image_list.size(); i++) {
				GameResource resource = this.image_list.get(i);
				if (select_image_id.equals("" + resource.getId())) {
					tmp_index = i;
				}
				select_image.add(resource.getFileTitle());
			}
			select_image.select(tmp_index);
		}

		select_image.setLayoutData(new RowData(240, EditorSetting.SELECT_HEIGHT));

        //対象レイヤー
        Label layer_label = new Label(composite, SWT.NONE);
        layer_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
        layer_label.setText("\u8868\u793a\u5148\u30ec\u30a4\u30e4\u30fc\u540d");
        layer_label.setLayoutData(new RowData(170, EditorSetting.LABEL_HEIGHT));

        //表示位置
        Label position_label = new Label(composite, SWT.NONE);
        position_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
        position_label.setText("\u8868\u793a\u4f4d\u7f6e");
        position_label.setLayoutData(new RowData(190, EditorSetting.LABEL_HEIGHT));

        Layer first_layer = null;
        select_layer = new CCombo(composite, SWT.BORDER | SWT.DROP_DOWN);
        select_layer.setFont(StyleSetting.getInstance().getTextFontMedium());
        // layer_list comes from the game setting and is shared with the selection listener and the
        // OK handler, which index it by combo position.
        layer_list = this.setting.getLayers();

        if (layer_list != null && layer_list.size() > 0) {
            int tmp_index = 0;
            // The first layer supplies the default X/Y when the command has no stored position.
            first_layer = layer_list.get(0);
            
            for (int i = 0; i < layer_list.size(); i++) {
                Layer layer = layer_list.get(i);
                if (layer_id.equals("" + layer.getId())) {
                    tmp_index = i;
                }
                select_layer.add(layer.getTitle());
            }
            // An unmatched or empty layer id leaves the first layer selected.
            select_layer.select(tmp_index);
        }
        
        // レイヤー選択時にそのレイヤーの位置を表示位置に反映
        select_layer.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Layer layer = layer_list.get(select_layer.getSelectionIndex());
                if (layer != null) {
                    x.setText("" + layer.getX());
                    y.setText("" + layer.getY());
                }
            }

        });

        select_layer.setLayoutData(new RowData(150, EditorSetting.SELECT_HEIGHT));

        Label space_label = new Label(composite, SWT.PUSH);
        space_label.setLayoutData(new RowData(15, EditorSetting.BLANK_HEIGHT));

        Label x_label = new Label(composite, SWT.NONE);
        x_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
        x_label.setText("\u4f4d\u7f6eX:");
        x_label.setLayoutData(new RowData(40, EditorSetting.LABEL_HEIGHT));

        // Only an empty stored X falls back to the first layer's X; a stored value is kept even if
        // it differs from the selected layer's.
        if ("".equals(str_x) && first_layer != null) {
            str_x = "" + first_layer.getX();
        }

        x = factory.createTextSingleLayouted(composite, EditorSetting.TEXT_WIDTH1);
        x.setFont(StyleSetting.getInstance().getTextFontMedium());
        x.setText(str_x);

        Label y_label = new Label(composite, SWT.NONE);
        y_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
        y_label.setText("\u4f4d\u7f6eY:");
        y_label.setLayoutData(new RowData(40, EditorSetting.LABEL_HEIGHT));

        if ("".equals(str_y) && first_layer != null) {
            str_y = "" + first_layer.getY();
        }

        y = factory.createTextSingleLayouted(composite, EditorSetting.TEXT_WIDTH1);
        y.setFont(StyleSetting.getInstance().getTextFontMedium());
        y.setText(str_y);

		Label comment_label = new Label(composite, SWT.NONE);
		comment_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		comment_label.setText("\u4fdd\u5b58\u3057\u305f\u5f8c\u3067\u30e1\u30c3\u30bb\u30fc\u30b8\u3092\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044");
		comment_label.setLayoutData(new RowData(300, EditorSetting.LABEL_HEIGHT));

		String param4 = "";

		// The message in param4 is loaded only when param1 is non-empty, so a command without a
		// stored normal image opens with an empty message field.
		if (command != null && !command.getParam1().equals("")) {
			param4 = command.getParam4();
		}

		title = factory.createTextSingleLayouted(composite, 252);
		title.setText(param4);
		title.setFont(StyleSetting.getInstance().getTextFontMedium());

		// Read-only red text where checkImage shows the message for the first failed check.
		message_label = new Text(composite, SWT.BORDER);
		message_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		message_label.setEditable(false);
		message_label.setForeground(composite.getDisplay().getSystemColor(SWT.COLOR_RED));
		message_label.setLayoutData(new RowData(380, 40));

		Button ok = new Button(composite, SWT.PUSH);
		ok.setFont(StyleSetting.getInstance().getLabelFontMedium());
		ok.setText("OK");
		ok.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT));
		ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// Nothing is changed unless every check passes; on failure the dialog stays open
				// with the message shown.
				if (checkImage()) {
					ArrayList<Command> commands_list = page.getCommands();

					// A new command is placed in the page's list before its params are set;
					// because the same object is filled in below, the list entry ends up complete.
					// E.g. command_index 2 inserts it at position 3.
					if (command == null) {
						command = new CommandSaveButton();
						command.setPageId(page.getId());
						if (command_index < 0) {
							commands_list.add(command);
						} else {
							commands_list.add(command_index + 1, command);
						}
					}

					// checkImage has ensured a non-negative selection; id and file name are joined
					// with "||" in the same form parsed at the top.
					GameResource unselect_resource = image_list.get(unselect_image.getSelectionIndex());
					command.setParam1("" + unselect_resource.getId() + "||" + unselect_resource.getFileName());

					GameResource select_resource = image_list.get(select_image.getSelectionIndex());
					command.setParam2("" + select_resource.getId() + "||" + select_resource.getFileName());

                    String param3 = "";
                    int layer_index = select_layer.getSelectionIndex();
                    // With no layer selected param3 stays empty, so reopening skips the parsing
                    // and falls back to the first layer's position.
                    Layer layer = layer_index >= 0 ? layer_list.get(layer_index) : null;
                    if (layer != null) {
                        // X and Y are saved as typed; checkImage has already limited them to
                        // digits.
                        param3 = layer.getId() + "||"+x.getText()+"||"+y.getText();
                    }
                    command.setParam3(param3);
					command.setParam4(title.getText());

					// result 1 lets the caller tell OK from Cancel after the dialog closes.
					result = 1;

					close();
				}

			}

		});

		Button cancel = new Button(composite, SWT.PUSH);
		cancel.setFont(StyleSetting.getInstance().getLabelFontMedium());
		cancel.setText("\u30ad\u30e3\u30f3\u30bb\u30eb");
		cancel.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT));
		cancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Cancel leaves the command and the page's command list untouched.
				result = 0;

				close();
			}

		});

		return composite;
	}

	/**
	 * ダイアログのプロパティ設定
	 */
	protected void configureShell(Shell newShell) {

		super.configureShell(newShell);

		// Fixed height of 370 pixels; the width comes from EditorSetting.
		newShell.setSize(EditorSetting.DIALOG_WIDTH, 370);
		newShell.setText("save\u30dc\u30bf\u30f3\u306e\u8868\u793a");

	}

	/**
	 * 入力内容のチェック
	 * @return 入力内容が正しければtrue
	 */
	private boolean checkImage() {

		// Checks run in order and stop at the first failure: pressed image, normal image, X, Y,
		// then message. Each failure writes its text to message_label and focuses the control
		// concerned.
		boolean result = true;

		if (this.select_image.getSelectionIndex() < 0) {
			message_label.setText("\u753b\u50cf\u30d5\u30a1\u30a4\u30eb\u3092\u9078\u629e\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
			this.select_image.setFocus();
			result = false;
		}

		if (result) {
			if (this.unselect_image.getSelectionIndex() < 0) {
				message_label.setText("\u62bc\u4e0b\u6642\u306e\u753b\u50cf\u30d5\u30a1\u30a4\u30eb\u3092\u9078\u629e\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
				this.unselect_image.setFocus();
				result = false;
			}
		}
		
        if (result) {
            if (this.x.getText() == null || this.x.getText().equals("")) {
                message_label.setText("\u8868\u793a\u4f4d\u7f6eX\u3092\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
                this.x.setFocus();
                result = false;
            } else if (!this.x.getText().matches("^[\\d]*$")) {
                message_label.setText("\u8868\u793a\u4f4d\u7f6eX\u306b\u6570\u5b57\u3092\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044");
                this.x.setFocus();
                result = false;
            }
        }
        
        if (result) {
            // Y gets the same two checks as X: not empty, then digits only.
            if (this.y.getText() == null || this.y.getText().equals("")) {
                message_label.setText("\u8868\u793a\u4f4d\u7f6eY\u3092\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
                this.y.setFocus();
                result = false;
            } else if (!this.y.getText().matches("^[\\d]*$")) {
                message_label.setText("\u8868\u793a\u4f4d\u7f6eY\u306b\u6570\u5b57\u3092\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044");
                this.y.setFocus();
                result = false;
            }
        }

		if (result) {
			// The message text is required; an empty field blocks saving.
			if (this.title.getText() == null || this.title.getText().equals("")) {
				message_label.setText("\u30e1\u30c3\u30bb\u30fc\u30b8\u3092\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
				this.title.setFocus();
				result = false;
			}
		}

		return result;
	}
}
