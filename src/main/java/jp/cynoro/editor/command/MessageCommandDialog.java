/*
 * Builds an SWT dialog that edits an existing message command on a page, or creates a new one, by
 * mapping the command's eight string parameters onto widgets and writing them back on OK.
 * createDialogArea first decodes the command's params into locals: font style, color, text box id
 * and position, layer id, display type, stop flag and line-stop flag. It then builds the widgets
 * preselected from those values and, when no command was passed, applies the selected text box's
 * defaults. The font, font_type and color fields are shared by the style buttons, the text box
 * combo listener and the OK handler, so OK stores whatever they last held. OK validates with
 * checkMessage, inserts a new CommandMessage into the page's command list when needed, fills
 * params 1 to 8, sets result to 1 and closes; Cancel sets result to 0.
 */
package jp.cynoro.editor.command;

import java.util.ArrayList;

import jp.cynoro.editor.editor.EditorIcon;
import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.editor.editor.StyleSetting;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.CommandMessage;
import jp.cynoro.editor.model.ErrorLog;
import jp.cynoro.editor.model.GameSetting;
import jp.cynoro.editor.model.Header;
import jp.cynoro.editor.model.Layer;
import jp.cynoro.editor.model.Page;
import jp.cynoro.editor.model.Project;
import jp.cynoro.editor.model.TextBox;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Modal editor for one CommandMessage; callers read the public result field after the dialog
 * closes to know whether the page's command list was changed.
 */
public class MessageCommandDialog extends AbstractCommandDialog {

	private EditorIcon icons = null;
	private GameSetting setting;
	private Page page;
	/**
	 * Null means a new command is being created; the OK handler then creates it and inserts it
	 * into the page.
	 */
	private CommandMessage command;
	/**
	 * Position of the command the new one follows: a new command is inserted at command_index + 1,
	 * or appended when this is negative.
	 */
	private int command_index = 0;

	private Text comment;
	private Text message_label;

	private Button t_btn;
	private Button b_btn;

	/**
	 * Owned by the dialog: every replacement disposes the previous font after the new one is set
	 * on the text area, and the dispose listener releases the last one.
	 */
	private Font font = null;
	/**
	 * SWT style constant (SWT.NORMAL or SWT.BOLD, or a text box's font type) that OK writes to
	 * param2 as a decimal string.
	 */
	private int font_type = SWT.NORMAL;
	private Button color_btn;
	/**
	 * Current message color; the OK handler serializes this field into param3, not the text area's
	 * foreground.
	 */
	private Color color = null;

	private CCombo select_textbox;
	/**
	 * Parallel to the combo items: combo index i corresponds to textbox_list.get(i).
	 */
	private ArrayList<TextBox> textbox_list = new ArrayList<TextBox>();
	private Text x;
	private Text y;

	private CCombo select_layer;
	/**
	 * Parallel to the layer combo items, index for index.
	 */
	private ArrayList<Layer> layer_list = new ArrayList<Layer>();

	private Button type_0;
	private Button type_1;
	private Button isStop_0;
	private Button isStop_1;
	private Button is_line_stop;

	/**
	 * 1 after a successful OK, 0 after Cancel; stays 0 if the dialog is closed any other way.
	 */
	public int result = 0;

	/**
	 * command must be null or a CommandMessage because it is cast here; the widgets are built
	 * later, in createDialogArea.
	 */
	public MessageCommandDialog(Shell shell, Project project, ArrayList<Header> header_list, GameSetting setting, Page page
			, Command command, int command_index) {
		super(shell);
		this.icons = new EditorIcon();
		this.project = project;
		this.setting = setting;
		this.page = page;
		this.command = (CommandMessage) command;
		this.command_index = command_index;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		final Display display = composite.getDisplay();
		final Shell shell = composite.getShell();

		final RowLayout rowLayout = new RowLayout();
		rowLayout.pack = true;
		rowLayout.marginTop = 5;
		rowLayout.marginLeft = 5;
		rowLayout.marginRight = 5;
		composite.setLayout(rowLayout);

		// Default 12-point normal font; the listener below disposes whichever font is current when
		// the dialog area goes away.
		font = new Font(display, EditorSetting.TEXT_FONT_FIXED, 12, SWT.NORMAL);
		composite.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if(font != null && !font.isDisposed()){
					font.dispose();
				}
			}
		});
		
		// param2 holds the SWT style as an integer string, used both for the font and for
		// font_type; the default font is disposed before it is replaced.
		if(this.command != null && !this.command.getParam2().equals("")){
			font.dispose();
			font = new Font(display, EditorSetting.TEXT_FONT_FIXED, 12, Integer.parseInt(this.command.getParam2()));
			font_type = Integer.parseInt(this.command.getParam2());
		}
		// Black is the color used when param3 is empty.
		color = new Color(shell.getDisplay(), new RGB(0, 0, 0));
		// param3 holds the text color as "r||g||b"
		if(this.command != null && !this.command.getParam3().equals("")){
			String rgb = this.command.getParam3();
			// Example: "255||0||10" gives pos1 = 3 and pos2 = 6, so r = "255", g = "0", b = "10";
			// both separators must be present for the substrings to work.
			int pos1 = rgb.indexOf("||", 0);
			int pos2 = rgb.indexOf("||", pos1 + 2);
			String r = rgb.substring(0, pos1);
			String g = rgb.substring(pos1 + 2, pos2);
			String b = rgb.substring(pos2 + 2);
			color = new Color(shell.getDisplay(), new RGB(Integer.parseInt(r), Integer.parseInt(g), Integer.parseInt(b)));
		}
		
		String textbox_id = "";
		String str_x = "";
		String str_y = "";
		// param4 holds the text box and position as "id||x||y"
		if(this.command != null && !this.command.getParam4().equals("")){
			String param4 = this.command.getParam4();
			// Example: "2||40||300" gives pos1 = 1 and pos2 = 5, so the id is "2", x is "40" and y
			// is "300".
			int pos1 = param4.indexOf("||", 0);
			int pos2 = param4.indexOf("||", pos1 + 2);
			textbox_id = param4.substring(0, pos1);
			str_x = param4.substring(pos1 + 2, pos2);
			str_y = param4.substring(pos2 + 2);
		}
		
		String layer_id = "";
		if(this.command != null && !this.command.getParam5().equals("")){
			layer_id = this.command.getParam5();
		}
		
		// With empty params these defaults select the first radio in each group and leave the
		// line-stop checkbox unchecked.
		String display_type = "0";
		if(this.command != null && !this.command.getParam6().equals("")){
			display_type = this.command.getParam6();
		}
		
		String is_Stop = "0";
		if(this.command != null && !this.command.getParam7().equals("")){
			is_Stop = this.command.getParam7();
		}
		
		String is_line = "0";
		if(this.command != null && !this.command.getParam8().equals("")){
			is_line = this.command.getParam8();
		}
		
		Label label = new Label(composite, SWT.NONE);
		label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label.setText("表示するメッセージを入力してください。");
		label.setLayoutData(new RowData(500, EditorSetting.LABEL_HEIGHT));
		
		// The message text is shown in the decoded font and color, so the preview matches how the
		// message is stored.
		comment = factory.createTextMuti(composite);
		comment.setLayoutData(new RowData(470, EditorSetting.TEXT_HEIGHT * 5));
		comment.setForeground(color);
		comment.setFont(font);
		String text = "";
		// An empty string is used when param1 is null, so setText always gets a non-null value.
		if(this.command != null && this.command.getParam1() != null)
		{
			text = this.command.getParam1();
		}
		comment.setText(text);
		
		int btn_width = 30;
		int btn_height = 30;
		t_btn = new Button(composite, SWT.PUSH);
		t_btn.setImage(icons.icon_t);
		t_btn.setLayoutData(new RowData(btn_width, btn_height));
		t_btn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The old font is disposed only after the text area has switched to the new one,
				// so the control never holds a disposed font.
				Font old_font = font;
				font = new Font(display, EditorSetting.TEXT_FONT_FIXED, 12, SWT.NORMAL);
				font_type = SWT.NORMAL;
				comment.setFont(font);
				old_font.dispose();
			}
		});
		
		b_btn = new Button(composite, SWT.PUSH);
		b_btn.setImage(icons.icon_b);
		b_btn.setLayoutData(new RowData(btn_width, btn_height));
		b_btn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Font old_font = font;
				font = new Font(display, EditorSetting.TEXT_FONT_FIXED, 12, SWT.BOLD);
				font_type = SWT.BOLD;
				comment.setFont(font);
				old_font.dispose();
			}
		});
		
		color_btn = new Button(composite, SWT.PUSH);
		color_btn.setImage(icons.icon_color);
		color_btn.setForeground(color);
		color_btn.setLayoutData(new RowData(btn_width, btn_height));
		color_btn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog opens on the current foreground; when the user cancels, open returns
				// null and the color is left as it was.
				final ColorDialog dlg = new ColorDialog(shell);
				dlg.setRGB(comment.getForeground().getRGB());
				dlg.setText("色を選択してください");
				final RGB rgb = dlg.open();
				if (rgb != null) {
					color = new Color(shell.getDisplay(), rgb);
					comment.setForeground(color);
				}
			}
		
		});
		
		// Empty spacer label that fills the rest of the row so the following labels wrap onto a
		// new line.
		Label tmp = new Label(composite, SWT.PUSH);
		tmp.setLayoutData(new RowData(btn_width * 8, btn_height));
		
		Label labe2 = new Label(composite, SWT.NONE);
		labe2.setFont(StyleSetting.getInstance().getLabelFontMedium());
		labe2.setText("テキストボックス");
		labe2.setLayoutData(new RowData(202, EditorSetting.LABEL_HEIGHT));
		
		Label label3 = new Label(composite, SWT.NONE);
		label3.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label3.setText("表示位置");
		label3.setLayoutData(new RowData(270, EditorSetting.LABEL_HEIGHT));
		
		select_textbox = new CCombo(composite, SWT.SINGLE | SWT.BORDER);
		select_textbox.setFont(StyleSetting.getInstance().getTextFontMedium());
		// Preselects the text box whose id matches param4's id, else index 0. Example: ids 5, 7, 9
		// with textbox_id "7" select index 1; when ids repeat, the last match wins.
		textbox_list = setting.getTextBoxs();
		// First text box, used as the source of the default X/Y when param4 gave none.
		TextBox textBox0 = null;
		if(textbox_list != null && textbox_list.size() > 0){
			textBox0 = textbox_list.get(0);
			int index = 0;
			for(int i = 0; i < textbox_list.size(); i++){
				TextBox textBox = textbox_list.get(i);
				if(textbox_id.equals(textBox.getId() + "")){
					index = i;
				}
				select_textbox.add(textBox.getTitle());
			}
			select_textbox.select(index);
		}
		select_textbox.setLayoutData(new RowData(160, EditorSetting.SELECT_HEIGHT));
		select_textbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Choosing a text box overwrites the position, font, color, display type, stop
				// flag and line-stop flag with that text box's defaults, discarding any edits made
				// in the dialog.
				TextBox text_box = textbox_list.get(select_textbox.getSelectionIndex());
				if(text_box != null){
					x.setText(text_box.getX() + "");
					y.setText(text_box.getY() + "");
					font_type = text_box.getFont_type();
					Font old_font = font;
					font = new Font(display, EditorSetting.TEXT_FONT_FIXED, 12, font_type);
					comment.setFont(font);
					old_font.dispose();
					color = new Color(shell.getDisplay(), new RGB(text_box.getText_r()
									, text_box.getText_g(), text_box.getText_b()));
					comment.setForeground(color);
					
					// These locals shadow the decoded values from the enclosing method; they hold
					// the text box's settings as strings.
					String display_type = text_box.getDisplay_type() + "";
					String is_Stop = text_box.getIs_Stop() + "";
					String is_line = text_box.getIs_line() + "";

					// Values other than "0" or "1" leave both radios as they were.
					if("0".equals(display_type)){
						type_0.setSelection(true);
						type_1.setSelection(false);
					}
					if("1".equals(display_type)){
						type_0.setSelection(false);
						type_1.setSelection(true);
					}

					if("0".equals(is_Stop)){
						isStop_0.setSelection(true);
						isStop_1.setSelection(false);
					}
					if("1".equals(is_Stop)){
						isStop_0.setSelection(false);
						isStop_1.setSelection(true);
					}
					
					// Any value other than "1" clears the checkbox.
					if("1".equals(is_line)){
						is_line_stop.setSelection(true);
					}else{
						is_line_stop.setSelection(false);
					}
					
				}
			}
		});
		
		tmp = new Label(composite, SWT.PUSH);
		tmp.setLayoutData(new RowData(15, EditorSetting.BLANK_HEIGHT));
		
		Label labe4 = new Label(composite, SWT.NONE);
		labe4.setFont(StyleSetting.getInstance().getLabelFontMedium());
		labe4.setText("位置X:");
		labe4.setLayoutData(new RowData(40, EditorSetting.LABEL_HEIGHT));
		
		x = factory.createTextSingleLayouted(composite, EditorSetting.TEXT_WIDTH1);
        x.setFont(StyleSetting.getInstance().getTextFontMedium());
        // An empty position from param4 falls back to the first text box's coordinates.
        if("".equals(str_x) && textBox0 != null){
        	str_x = textBox0.getX() + "";
        }
        x.setText(str_x);
        
        Label labe5 = new Label(composite, SWT.NONE);
		labe5.setFont(StyleSetting.getInstance().getLabelFontMedium());
		labe5.setText("位置Y:");
		labe5.setLayoutData(new RowData(40, EditorSetting.LABEL_HEIGHT));

        y = factory.createTextSingleLayouted(composite, EditorSetting.TEXT_WIDTH1);
        y.setFont(StyleSetting.getInstance().getTextFontMedium());
        if("".equals(str_y) && textBox0 != null){
        	str_y = textBox0.getY() + "";
        }
        y.setText(str_y);
        
        tmp = new Label(composite, SWT.PUSH);
		tmp.setLayoutData(new RowData(50, EditorSetting.BLANK_HEIGHT));
		
		Label labe6 = new Label(composite, SWT.NONE);
		labe6.setFont(StyleSetting.getInstance().getLabelFontMedium());
		labe6.setText("表示先レイヤー名");
		labe6.setLayoutData(new RowData(480, EditorSetting.LABEL_HEIGHT));
		
		select_layer = new CCombo(composite, SWT.SINGLE | SWT.BORDER);
		select_layer.setFont(StyleSetting.getInstance().getTextFontMedium());
		// Same preselection as the text box combo: the layer whose id equals param5, else the
		// first layer.
		layer_list = setting.getLayers();
		
		if(layer_list != null && layer_list.size() > 0){
			int index = 0;
			for(int i = 0; i < layer_list.size(); i++){
				Layer layer = layer_list.get(i);
				if(layer_id.equals(layer.getId() + "")){
					index = i;
				}
				select_layer.add(layer.getTitle());
			}
			select_layer.select(index);
		}
		select_layer.setLayoutData(new RowData(400, EditorSetting.SELECT_HEIGHT));
		
		// Each radio pair sits in its own composite because SWT radio buttons sharing a parent act
		// as one exclusive group; here the display type and stop choices stay independent.
		Composite composite_1 = new Composite(composite, SWT.NONE);
		composite_1.setLayout(rowLayout);
		composite_1.setLayoutData(new RowData(480, EditorSetting.SELECT_HEIGHT));
		
		type_0 = new Button(composite_1, SWT.RADIO);
		type_0.setFont(StyleSetting.getInstance().getTextFontMedium());
		type_0.setText("エフェクトあり（一文字ずつ表示）");
		if("0".equals(display_type)){
			type_0.setSelection(true);
		}
		type_0.setLayoutData(new RowData(220, EditorSetting.LABEL_HEIGHT));

		type_1 = new Button(composite_1, SWT.RADIO);
		type_1.setFont(StyleSetting.getInstance().getTextFontMedium());
		type_1.setText("エフェクトなし（一括表示）");
		if("1".equals(display_type)){
			type_1.setSelection(true);
		}
		type_1.setLayoutData(new RowData(200, EditorSetting.LABEL_HEIGHT));
		
		Composite composite_2 = new Composite(composite, SWT.NONE);
		composite_2.setLayout(rowLayout);
		composite_2.setLayoutData(new RowData(480, EditorSetting.SELECT_HEIGHT));
		
		isStop_0 = new Button(composite_2, SWT.RADIO);
		isStop_0.setFont(StyleSetting.getInstance().getTextFontMedium());
		isStop_0.setText("止める");
		if("0".equals(is_Stop)){
			isStop_0.setSelection(true);
		}
		isStop_0.setLayoutData(new RowData(220, EditorSetting.LABEL_HEIGHT));
		
		isStop_1 = new Button(composite_2, SWT.RADIO);
		isStop_1.setFont(StyleSetting.getInstance().getTextFontMedium());
		isStop_1.setText("止めない");
		if("1".equals(is_Stop)){
			isStop_1.setSelection(true);
		}
		isStop_1.setLayoutData(new RowData(200, EditorSetting.LABEL_HEIGHT));
		
		Composite composite_3 = new Composite(composite, SWT.NONE);
		composite_3.setLayout(rowLayout);
		composite_3.setLayoutData(new RowData(480, EditorSetting.SELECT_HEIGHT));

		is_line_stop = new Button(composite_3, SWT.CHECK);
		is_line_stop.setFont(StyleSetting.getInstance().getLabelFontMedium());
		is_line_stop.setText("改行で進行を止める");
		if("1".equals(is_line)){
			is_line_stop.setSelection(true);
		}
		is_line_stop.setLayoutData(new RowData(220, EditorSetting.LABEL_HEIGHT));

		// Only for a new command: once every widget exists, the selected (first) text box's
		// defaults are applied, so a new message starts with that text box's style and position.
		if(this.command == null && select_textbox.getSelectionIndex() >= 0 && select_textbox.getSelectionIndex() < setting.getTextBoxs().size()){
			TextBox text_box = textbox_list.get(select_textbox.getSelectionIndex());
			if(text_box != null){
				x.setText(text_box.getX() + "");
				y.setText(text_box.getY() + "");
				font_type = text_box.getFont_type();
				Font old_font = font;
				font = new Font(display, EditorSetting.TEXT_FONT_FIXED, 12, font_type);
				comment.setFont(font);
				old_font.dispose();
				color = new Color(shell.getDisplay(), new RGB(text_box.getText_r()
								, text_box.getText_g(), text_box.getText_b()));
				comment.setForeground(color);
				
				String display_type_1 = text_box.getDisplay_type() + "";
				String is_Stop_1 = text_box.getIs_Stop() + "";
				String is_line_1 = text_box.getIs_line() + "";

				if("0".equals(display_type_1)){
					type_0.setSelection(true);
					type_1.setSelection(false);
				}
				if("1".equals(display_type_1)){
					type_0.setSelection(false);
					type_1.setSelection(true);
				}

				if("0".equals(is_Stop_1)){
					isStop_0.setSelection(true);
					isStop_1.setSelection(false);
				}
				if("1".equals(is_Stop_1)){
					isStop_0.setSelection(false);
					isStop_1.setSelection(true);
				}
				
				if("1".equals(is_line_1)){
					is_line_stop.setSelection(true);
				}else{
					is_line_stop.setSelection(false);
				}
			}
		}
		
		// Read-only red field where checkMessage reports the first failed check.
		message_label = new Text(composite, SWT.BORDER);
		message_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		message_label.setEditable(false);
		message_label.setForeground(composite.getDisplay().getSystemColor(SWT.COLOR_RED));
		message_label.setLayoutData(new RowData(480, 40));

		Button ok = new Button(composite, SWT.PUSH);
		ok.setFont(StyleSetting.getInstance().getLabelFontMedium());
		ok.setText("OK");
		ok.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT));
		ok.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	ErrorLog.write("MessageCommandDialog...command_index==" + command_index);
            	
            	// When validation fails the dialog stays open with the error shown and nothing
            	// written to the command.
            	if(checkMessage()){
	                ArrayList<Command> commands_list = page.getCommands();
	                // A new command is created only here, so Cancel never changes the page.
	                // Example: command_index 2 inserts at index 3, directly after the selected
	                // command.
	                if(command == null){
	                	command = new CommandMessage();
	                	command.setPageId(page.getId());
	                	if(command_index < 0){
	                		commands_list.add(command);
	                	}else{
	                		commands_list.add(command_index + 1, command);
	                	}
	                }
	                command.setParam1(comment.getText());
	                command.setParam2(font_type + "");
	                // Serialized from the color field in the same "r||g||b" form that
	                // createDialogArea parses.
	                command.setParam3(color.getRed() + "||" + color.getGreen() + "||" + color.getBlue());
		                
	                String param4 = "";
					// With no text box selected, param4 is stored as an empty string.
					TextBox tb = select_textbox.getSelectionIndex() >= 0 ? textbox_list.get(select_textbox.getSelectionIndex()) : null;
					if(tb != null){
						param4 = tb.getId() + "||" + x.getText() + "||" + y.getText();
					}
	                command.setParam4(param4);

					// With no layer selected, param5 is not written and keeps its previous value.
					Layer layer = select_layer.getSelectionIndex() >= 0 ? layer_list.get(select_layer.getSelectionIndex()) : null;
					if(layer != null){
						command.setParam5(layer.getId() + "");
					}
	                
	                // type_0 selected stores "0"; anything else, including neither radio selected,
	                // stores "1".
	                if(type_0.getSelection()){
	                	command.setParam6("0");
	                }else{
	                	command.setParam6("1");
	                }
	                
	                if(isStop_0.getSelection()){
	                	command.setParam7("0");
	                }else{
	                	command.setParam7("1");
	                }

	                // Unlike the radios, the checkbox maps selected to "1" and unselected to "0".
	                if(is_line_stop.getSelection()){
	                	command.setParam8("1");
	                }else{
	                	command.setParam8("0");
	                }
	                
	                // result is set before close so it is already final when the caller reads it.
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
	
	/**
	 * Fixed window size, 110 pixels wider than the shared dialog width, sized to fit the 480-pixel
	 * rows.
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setSize(EditorSetting.DIALOG_WIDTH + 110, 480);
		newShell.setText("メッセージの表示");
	}
	
	/**
	 * Runs the checks in order (message, then X, then Y) and stops at the first failure, which
	 * gets a message and keyboard focus; it returns true only when all pass. The digit-only
	 * pattern accepts "12" and rejects "-3" and "1.5".
	 */
	private boolean checkMessage(){
		boolean result = true;
		
        if(comment.getText() == null || comment.getText().equals("")){
        	message_label.setText("メッセージを入力してください。");
        	comment.setFocus();
        	result = false;
        }
        
        // Each later check runs only while result is still true, so only the first error is shown.
        if(result){
            if(x.getText() == null || x.getText().equals("")){
            	message_label.setText("表示位置Xを入力してください。");
            	x.setFocus();
            	result = false;
            }else if(!x.getText().matches("^[\\d]*$")){
	        	message_label.setText("表示位置Xに数字を入力してください");
	        	x.setFocus();
            	result = false;
            }
        }

        if(result){
            if(y.getText() == null || y.getText().equals("")){
            	message_label.setText("表示位置Yを入力してください。");
            	y.setFocus();
            	result = false;
            }else if(!y.getText().matches("^[\\d]*$")){
	        	message_label.setText("表示位置Yに数字を入力してください");
	        	y.setFocus();
            	result = false;
            }
        }
        
        return result;
	}
}
