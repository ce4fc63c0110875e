/*
 * Builds and runs an editor form for a command that shows up to six captioned choices, each tied
 * to a header and to one of that header's pages, plus three colours, a transparent-background
 * flag, a text box with position and line spacing, and a target layer. createDialogArea first
 * splits the existing command's twelve params on "||" into working strings, then creates widgets
 * seeded from them. Each header combo refills its page combo through getPageList and setPageList
 * when the user changes it. OK runs checkMessage, then creates and inserts a new CommandSelectMove
 * into the page's command list if none was given, writes every param back in the same "||" layout,
 * sets result to 1 and closes; Cancel sets result to 0. Each Color made here goes through
 * keepColor so the composite's dispose listener can free it.
 */
package jp.cynoro.editor.command;

import java.util.ArrayList;

import jp.cynoro.editor.editor.EditorIcon;
import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.editor.editor.StyleSetting;
import jp.cynoro.editor.handler.GameHeaderHandler;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.CommandSelectMove;
import jp.cynoro.editor.model.ErrorLog;
import jp.cynoro.editor.model.GameSetting;
import jp.cynoro.editor.model.Header;
import jp.cynoro.editor.model.Layer;
import jp.cynoro.editor.model.Page;
import jp.cynoro.editor.model.Project;
import jp.cynoro.editor.model.TextBox;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * ページ移動種類選択肢ダイアログ
 * 
 */
public class SelectMoveCommandDialog extends AbstractCommandDialog {
	/**
	 * The header combos are filled from this list in order, so a combo's selection index is used
	 * directly as an index into it.
	 */
	private ArrayList<Header> header_list;		//章リスト
	/**
	 * Source of the text box and layer lists offered in the lower combos.
	 */
	private GameSetting setting;				//設定
	/**
	 * On OK, a new command is added to this page's command list. Its header id is also the
	 * fallback in getPageList.
	 */
	private Page page;							//ページ
	/**
	 * Null when a new command is being created; the OK handler then builds one and from that point
	 * edits it like an existing command.
	 */
	private CommandSelectMove command;			//コマンド
	/**
	 * Pages currently listed in the matching page combo. The list is replaced when that choice's
	 * header changes, and OK indexes it with the page combo's selection index, so both must stay
	 * in step.
	 */
	private ArrayList<Page> page_list1 = new ArrayList<Page>();
	private ArrayList<Page> page_list2 = new ArrayList<Page>();
	private ArrayList<Page> page_list3 = new ArrayList<Page>();
	private ArrayList<Page> page_list4 = new ArrayList<Page>();
	private ArrayList<Page> page_list5 = new ArrayList<Page>();
	private ArrayList<Page> page_list6 = new ArrayList<Page>();
	
	/**
	 * Position of the command the dialog was opened from. A new command goes right after it, for
	 * example index 3 inserts at 4; a negative value appends to the end.
	 */
	private int command_index = 0;
	
	private Text select_1;
	private CCombo select_page_1;
	private CCombo select_header_1;
	private Text select_2;
	private CCombo select_header_2;
	private CCombo select_page_2;

	private Text select_3;
	private CCombo select_page_3;
	private CCombo select_header_3;
	private Text select_4;
	private CCombo select_page_4;
	private CCombo select_header_4;
	
	private Text select_5;
	private CCombo select_page_5;
	private CCombo select_header_5;
	private Text select_6;
	private CCombo select_page_6;
	private CCombo select_header_6;
	
	/**
	 * The chosen font colour is kept as this label's background. The OK handler reads it back from
	 * the label, not from font_color, so the label is the only source of truth once the dialog is
	 * built.
	 */
	private Label font_color_label = null;
	private Color font_color = null;
	private Button font_color_btn = null;
	private Label select_font_color_label = null;
	private Button select_font_color_btn = null;
	private Color select_font_color = null;
	
	private Label select_back_color_label = null;
	private Color select_back_color = null;
	private Button select_back_color_btn = null;
	/**
	 * Every Color allocated through keepColor, including the white defaults and each colour picked
	 * in the ColorDialog. They are all disposed together when the composite is disposed, so
	 * replaced colours stay allocated until then.
	 */
	private ArrayList<Color> created_colors = new ArrayList<Color>();
	
	private Button back_transparent_btn = null;		//透明チェックボタン

	/**
	 * Layer titles are added in list order, so the combo index maps straight to layer_list.
	 */
	private CCombo select_layer = null;
	private ArrayList<Layer> layer_list = new ArrayList<Layer>();
	
	/**
	 * Text box titles are added in list order, so the combo index maps straight to textbox_list.
	 */
	private CCombo select_textbox = null;
	private ArrayList<TextBox> textbox_list = new ArrayList<TextBox>();
	
	/**
	 * x, y and spacing must hold digit-only text for checkMessage to let OK proceed.
	 */
	private Text x;
	private Text y;
	private Text message_label;			//メッセージ
	private Text spacing;
	
	/**
	 * Set to 1 only by OK after a successful save and to 0 by Cancel. It starts at 0, so a dialog
	 * closed any other way also reports 0.
	 */
	public int result = 0;
	
	/**
	 * Working values parsed from params 1 to 6. They stay "" for an empty param, which makes
	 * setHeaderList and setPageList fall back to the first entry unless an id prints as "".
	 */
	String select_1_title = "";
	String select_1_page_id = "";
	String select_1_header_id = "";
	String select_2_title = "";
	String select_2_header_id = "";
	String select_2_page_id = "";
	String select_3_title = "";
	String select_3_header_id = "";
	String select_3_page_id = "";
	String select_4_title = "";
	String select_4_header_id = "";
	String select_4_page_id = "";
	String select_5_title = "";
	String select_5_header_id = "";
	String select_5_page_id = "";
	String select_6_title = "";
	String select_6_header_id = "";
	String select_6_page_id = "";
	

	/**
	 * コンストラクタ
	 * @param shell
	 */
	public SelectMoveCommandDialog(Shell shell, Project project, ArrayList<Header> header_list, GameSetting setting, Page page, Command command, int command_index) {
		super(shell);
		this.project = project;
		this.header_list = header_list;
		this.setting = setting;
		this.page = page;
		this.command = (CommandSelectMove)command;
		this.command_index = command_index;
	}

	/**
	 * Reads the command's params first, because the widget setup below seeds every field from
	 * those parsed strings.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite composite = (Composite) super.createDialogArea(parent);
		final Shell shell = composite.getShell();
		// SWT Colors hold native resources that garbage collection does not free, so every colour
		// kept by keepColor is disposed here when the dialog area goes away.
		composite.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				for (Color color : created_colors) {
					color.dispose();
				}
				created_colors.clear();
			}
		});
		
		// With pack on, controls keep their RowData sizes and wrap when a row is full. The fixed
		// widths and the blank spacer labels below force each group onto its own line.
		RowLayout rowLayout = new RowLayout();
		rowLayout.pack = true;
		rowLayout.marginTop = 5;
		rowLayout.marginLeft = 5;
		rowLayout.marginRight = 5;
		composite.setLayout(rowLayout);
		
		//ページパラメータの取得
		if(command != null && !command.getParam1().equals("")){
			// Param1 layout is "title||pageId||pageTitle||headerId||headerText", as written by the
			// OK handler. For "Go||12||Intro||3||Ch1", the separators fall at 2, 6, 13 and 16, so
			// the title is "Go", the page id is "12" and the header id is "3"; the page title is
			// skipped. When there is no third separator, the header id falls back to "1".
			String param = command.getParam1();
			int command_index_1 = param.indexOf("||", 0);
			int command_index_2 = param.indexOf("||", command_index_1+2);
			int command_index_3 = param.indexOf("||", command_index_2+2);
			int command_index_4 = param.indexOf("||", command_index_3+2);
			select_1_title = param.substring(0, command_index_1);
			select_1_page_id = param.substring(command_index_1+2, command_index_2);
			if(command_index_3 != -1){
				select_1_header_id = param.substring(command_index_3+2, command_index_4);
			}else{
				select_1_header_id = "1";
			}
		}
		if(command != null && !command.getParam2().equals("")){
			// Same five-field layout and header-id fallback as param1, for choice 2.
			String param = command.getParam2();
			int command_index_1 = param.indexOf("||", 0);
			int command_index_2 = param.indexOf("||", command_index_1+2);
			int command_index_3 = param.indexOf("||", command_index_2+2);
			int command_index_4 = param.indexOf("||", command_index_3+2);
			select_2_title = param.substring(0, command_index_1);
			select_2_page_id = param.substring(command_index_1+2, command_index_2);
			if(command_index_3 != -1){
				select_2_header_id = param.substring(command_index_3+2, command_index_4);
			}else{
				select_2_header_id = "1";
			}
		}
		if(command != null && !command.getParam3().equals("")){
			// Same five-field layout and header-id fallback as param1, for choice 3.
			String param = command.getParam3();
			int command_index_1 = param.indexOf("||", 0);
			int command_index_2 = param.indexOf("||", command_index_1+2);
			int command_index_3 = param.indexOf("||", command_index_2+2);
			int command_index_4 = param.indexOf("||", command_index_3+2);
			select_3_title = param.substring(0, command_index_1);
			select_3_page_id = param.substring(command_index_1+2, command_index_2);
			if(command_index_3 != -1){
				select_3_header_id = param.substring(command_index_3+2, command_index_4);
			}else{
				select_3_header_id = "1";
			}
		}
		if(command != null && !command.getParam4().equals("")){
			// Same five-field layout and header-id fallback as param1, for choice 4.
			String param = command.getParam4();
			int command_index_1 = param.indexOf("||", 0);
			int command_index_2 = param.indexOf("||", command_index_1+2);
			int command_index_3 = param.indexOf("||", command_index_2+2);
			int command_index_4 = param.indexOf("||", command_index_3+2);
			select_4_title = param.substring(0, command_index_1);
			select_4_page_id = param.substring(command_index_1+2, command_index_2);
			if(command_index_3 != -1){
				select_4_header_id = param.substring(command_index_3+2, command_index_4);
			}else{
				select_4_header_id = "1";
			}
		}
		if(command != null && !command.getParam5().equals("")){
			// Same five-field layout and header-id fallback as param1, for choice 5.
			String param = command.getParam5();
			int command_index_1 = param.indexOf("||", 0);
			int command_index_2 = param.indexOf("||", command_index_1+2);
			int command_index_3 = param.indexOf("||", command_index_2+2);
			int command_index_4 = param.indexOf("||", command_index_3+2);
			select_5_title = param.substring(0, command_index_1);
			select_5_page_id = param.substring(command_index_1+2, command_index_2);
			if(command_index_3 != -1){
				select_5_header_id = param.substring(command_index_3+2, command_index_4);
			}else{
				select_5_header_id = "1";
			}
		}
		if(command != null && !command.getParam6().equals("")){
			// Same five-field layout and header-id fallback as param1, for choice 6.
			String param = command.getParam6();
			int command_index_1 = param.indexOf("||", 0);
			int command_index_2 = param.indexOf("||", command_index_1+2);
			int command_index_3 = param.indexOf("||", command_index_2+2);
			int command_index_4 = param.indexOf("||", command_index_3+2);
			select_6_title = param.substring(0, command_index_1);
			select_6_page_id = param.substring(command_index_1+2, command_index_2);
			if(command_index_3 != -1){
				select_6_header_id = param.substring(command_index_3+2, command_index_4);
			}else{
				select_6_header_id = "1";
			}
		}
		
		//フォントカラー
		font_color = keepColor(new Color(shell.getDisplay(), new RGB(255, 255, 255)));
		// Param7 is "r||g||b". For "255||0||128", the separators are at 3 and 6, giving r "255", g
		// "0" and b "128". The white default above has already been allocated and stays in
		// created_colors even when replaced here.
		if(command != null && !command.getParam7().equals("")){
			String rgb = command.getParam7();
			int command_index_1 = rgb.indexOf("||", 0);
			int command_index_2 = rgb.indexOf("||", command_index_1+2);
			String r = rgb.substring(0, command_index_1);
			String g = rgb.substring(command_index_1+2, command_index_2);
			String b = rgb.substring(command_index_2+2);
			font_color = keepColor(new Color(shell.getDisplay(), new RGB(Integer.parseInt(r), Integer.parseInt(g), Integer.parseInt(b))));
		}
		
		//選択時フォントカラー
		select_font_color = keepColor(new Color(shell.getDisplay(), new RGB(255, 255, 255)));
		// Param8 is the selected-state font colour in the same "r||g||b" form, white when empty.
		if(command != null && !command.getParam8().equals("")){
			String rgb = command.getParam8();
			int command_index_1 = rgb.indexOf("||", 0);
			int command_index_2 = rgb.indexOf("||", command_index_1+2);
			String r = rgb.substring(0, command_index_1);
			String g = rgb.substring(command_index_1+2, command_index_2);
			String b = rgb.substring(command_index_2+2);
			select_font_color = keepColor(new Color(shell.getDisplay(), new RGB(Integer.parseInt(r), Integer.parseInt(g), Integer.parseInt(b))));
		}
		
		//選択時背景
		select_back_color = keepColor(new Color(shell.getDisplay(), new RGB(255, 255, 255)));
		// Param9 is the selected-state background colour in the same "r||g||b" form, white when
		// empty.
		if(command != null && !command.getParam9().equals("")){
			String rgb = command.getParam9();
			int command_index_1 = rgb.indexOf("||", 0);
			int command_index_2 = rgb.indexOf("||", command_index_1+2);
			String r = rgb.substring(0, command_index_1);
			String g = rgb.substring(command_index_1+2, command_index_2);
			String b = rgb.substring(command_index_2+2);
			select_back_color = keepColor(new Color(shell.getDisplay(), new RGB(Integer.parseInt(r), Integer.parseInt(g), Integer.parseInt(b))));
		}
		// Only the exact string "1" ticks the transparency box; "0", an empty param or any other
		// value leaves it unticked.
		String is_transparent = "0";
		if(command != null && !command.getParam10().equals("")){
			is_transparent = command.getParam10();
		}
		
		//テキストボックスコマンドパラメータ
		String textbox_id = "";
		// Param11 is "textboxId||x||y||spacing". With only two separators, as in "2||10||20", y
		// takes the rest of the string and spacing becomes "0". These strings stay "" when the
		// param is empty, which lets the defaults from the first text box apply further down.
		String str_x = "";
		String str_y = "";
		String int_spacing = "";
		if(command != null && !command.getParam11().equals("")){
			String param = command.getParam11();
			int command_index_1 = param.indexOf("||", 0);
			int command_index_2 = param.indexOf("||", command_index_1+2);
			int command_index_3 = param.indexOf("||", command_index_2+2);
			textbox_id = param.substring(0, command_index_1);
			str_x = param.substring(command_index_1+2, command_index_2);
			if(command_index_3 != -1){
				str_y = param.substring(command_index_2+2, command_index_3);
				int_spacing = param.substring(command_index_3+2);
			}else{
				str_y = param.substring(command_index_2+2);
				int_spacing = "0";
			}
		}

		//レイヤーパラメータ
		String layer_id = "";
		// Param12 is the layer id as plain text, later compared with each layer id printed as a
		// string.
		if(command != null && !command.getParam12().equals("")){
			layer_id = command.getParam12();
		}
		
		// Width of the caption column heading, which lines up with the caption fields below.
		int row_data_comp_size = 260;
		
		//タイトル部
		Label label1 = new Label(composite, SWT.NONE);
		// These three headings head the caption, header and page columns of the six choice rows.
		label1.setFont(StyleSetting.getInstance().getLabelFontMedium());
	    label1.setText("選択肢");
	    label1.setLayoutData(new RowData(row_data_comp_size, EditorSetting.LABEL_HEIGHT));
	    
	    Label label11 = new Label(composite, SWT.NONE);
	    label11.setFont(StyleSetting.getInstance().getLabelFontMedium());
	    label11.setText("シナリオ名");
	    label11.setLayoutData(new RowData(100, EditorSetting.LABEL_HEIGHT));
	    
	    Label label2 = new Label(composite, SWT.NONE);
	    label2.setFont(StyleSetting.getInstance().getLabelFontMedium());
	    label2.setText(" ページ名");
	    label2.setLayoutData(new RowData(80, EditorSetting.LABEL_HEIGHT));
	    
		//選択肢1
	    select_1 = factory.createTextSingleLayouted(composite, 250);
		// The caption text for choice 1; a blank caption means this choice is saved as an empty
		// param.
		select_1.setFont(StyleSetting.getInstance().getTextFontMedium());
		select_1.setText(select_1_title);
		
		// The header combo must be filled and have a selection before the next line, because
		// getSelectionIndex is used as an index into header_list.
		select_header_1 = new CCombo(composite, SWT.BORDER | SWT.SINGLE);
		select_header_1.setFont(StyleSetting.getInstance().getTextFontMedium());
		select_header_1.setLayoutData(new RowData(100, EditorSetting.SELECT_HEIGHT));
		setHeaderList(select_header_1, select_1_header_id);
		Header header_1 = header_list.get(select_header_1.getSelectionIndex());
		page_list1 = getPageList(header_1);
		// On a user change, the page combo is refilled for the new header. The page with id "1" is
		// selected if present, otherwise the first page.
		select_header_1.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				Header header = header_list.get(select_header_1.getSelectionIndex());
				page_list1 = getPageList(header);
				setPageList(select_page_1, "1", page_list1);				
			}			
		});
		// The page combo is created after the listener is registered. This works because the
		// listener only fires on user action, by which time select_page_1 is assigned.
		select_page_1 = new CCombo(composite, SWT.BORDER | SWT.SINGLE);
		select_page_1.setFont(StyleSetting.getInstance().getTextFontMedium());
		select_page_1.setLayoutData(new RowData(100, EditorSetting.SELECT_HEIGHT));
		// Selects the saved page by id; with no match, the first page is selected.
		setPageList(select_page_1, select_1_page_id, page_list1);
		
		//選択肢2
		select_2 = factory.createTextSingleLayouted(composite, 250);
		select_2.setFont(StyleSetting.getInstance().getTextFontMedium());
		select_2.setText(select_2_title);

		// Choices 2 to 6 repeat the choice 1 wiring. Each listener touches only its own page list
		// and page combo.
		select_header_2 = new CCombo(composite, SWT.BORDER | SWT.SINGLE);
		select_header_2.setFont(StyleSetting.getInstance().getTextFontMedium());
		select_header_2.setLayoutData(new RowData(100, EditorSetting.SELECT_HEIGHT));
		setHeaderList(select_header_2, select_2_header_id);
		Header header_2 = header_list.get(select_header_2.getSelectionIndex());
		page_list2 = getPageList(header_2);
		select_header_2.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				Header header = header_list.get(select_header_2.getSelectionIndex());
				page_list2 = getPageList(header);
				setPageList(select_page_2, "1", page_list2);				
			}			
		});
		select_page_2 = new CCombo(composite, SWT.BORDER | SWT.SINGLE);
		select_page_2.setFont(StyleSetting.getInstance().getTextFontMedium());
		select_page_2.setLayoutData(new RowData(100, EditorSetting.SELECT_HEIGHT));
		setPageList(select_page_2, select_2_page_id, page_list2);
		
		//選択肢3
		select_3 = factory.createTextSingleLayouted(composite, 250);
		select_3.setFont(StyleSetting.getInstance().getTextFontMedium());
		select_3.setText(select_3_title);

		// Choice 3 header combo, wired as in choice 1.
		select_header_3 = new CCombo(composite, SWT.BORDER | SWT.SINGLE);
		select_header_3.setFont(StyleSetting.getInstance().getTextFontMedium());
		select_header_3.setLayoutData(new RowData(100, EditorSetting.SELECT_HEIGHT));
		setHeaderList(select_header_3, select_3_header_id);
		Header header_3 = header_list.get(select_header_3.getSelectionIndex());
		page_list3 = getPageList(header_3);
		select_header_3.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				Header header = header_list.get(select_header_3.getSelectionIndex());
				page_list3 = getPageList(header);
				setPageList(select_page_3, "1", page_list3);				
			}			
		});
		select_page_3 = new CCombo(composite, SWT.BORDER | SWT.SINGLE);
		select_page_3.setFont(StyleSetting.getInstance().getTextFontMedium());
		select_page_3.setLayoutData(new RowData(100, EditorSetting.SELECT_HEIGHT));
		setPageList(select_page_3, select_3_page_id, page_list3);
		
		//選択肢4
		select_4 = factory.createTextSingleLayouted(composite, 250);
		select_4.setFont(StyleSetting.getInstance().getTextFontMedium());
		select_4.setText(select_4_title);
		
		// Choice 4 header combo, wired as in choice 1.
		select_header_4 = new CCombo(composite, SWT.BORDER | SWT.SINGLE);
		select_header_4.setFont(StyleSetting.getInstance().getTextFontMedium());
		select_header_4.setLayoutData(new RowData(100, EditorSetting.SELECT_HEIGHT));
		setHeaderList(select_header_4, select_4_header_id);	
		Header header_4 = header_list.get(select_header_4.getSelectionIndex());
		page_list4 = getPageList(header_4);
		select_header_4.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				Header header = header_list.get(select_header_4.getSelectionIndex());
				page_list4 = getPageList(header);
				setPageList(select_page_4, "1", page_list4);				
			}			
		});
		select_page_4 = new CCombo(composite, SWT.BORDER | SWT.SINGLE);
		select_page_4.setFont(StyleSetting.getInstance().getTextFontMedium());
		select_page_4.setLayoutData(new RowData(100, EditorSetting.SELECT_HEIGHT));
		setPageList(select_page_4, select_4_page_id, page_list4);
		
		//選択肢5
		select_5 = factory.createTextSingleLayouted(composite, 250);
		select_5.setFont(StyleSetting.getInstance().getTextFontMedium());
		select_5.setText(select_5_title);
		
		// Choice 5 header combo, wired as in choice 1.
		select_header_5 = new CCombo(composite, SWT.BORDER | SWT.SINGLE);
		select_header_5.setFont(StyleSetting.getInstance().getTextFontMedium());
		select_header_5.setLayoutData(new RowData(100, EditorSetting.SELECT_HEIGHT));
		setHeaderList(select_header_5, select_5_header_id);	
		Header header_5 = header_list.get(select_header_5.getSelectionIndex());
		page_list5 = getPageList(header_5);
		select_header_5.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				Header header = header_list.get(select_header_5.getSelectionIndex());
				page_list5 = getPageList(header);
				setPageList(select_page_5, "1", page_list5);				
			}			
		});
		select_page_5 = new CCombo(composite, SWT.BORDER | SWT.SINGLE);
		select_page_5.setFont(StyleSetting.getInstance().getTextFontMedium());
		select_page_5.setLayoutData(new RowData(100, EditorSetting.SELECT_HEIGHT));
		setPageList(select_page_5, select_5_page_id, page_list5);
		
		//選択肢6
		select_6 = factory.createTextSingleLayouted(composite, 250);
		select_6.setFont(StyleSetting.getInstance().getTextFontMedium());
		select_6.setText(select_6_title);
		
		// Choice 6 header combo, wired as in choice 1.
		select_header_6 = new CCombo(composite, SWT.BORDER | SWT.SINGLE);
		select_header_6.setFont(StyleSetting.getInstance().getTextFontMedium());
		select_header_6.setLayoutData(new RowData(100, EditorSetting.SELECT_HEIGHT));
		setHeaderList(select_header_6, select_6_header_id);	
		Header header_6 = header_list.get(select_header_6.getSelectionIndex());
		page_list6 = getPageList(header_6);
		select_header_6.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				Header header = header_list.get(select_header_6.getSelectionIndex());
				page_list6 = getPageList(header);
				setPageList(select_page_6, "1", page_list6);				
			}			
		});	
		select_page_6 = new CCombo(composite, SWT.BORDER | SWT.SINGLE);
		select_page_6.setFont(StyleSetting.getInstance().getTextFontMedium());
		select_page_6.setLayoutData(new RowData(100, EditorSetting.SELECT_HEIGHT));
		setPageList(select_page_6, select_6_page_id, page_list6);

		
		//フォントカラー・選択時フォントカラー部
		Listener listener = new Listener() {
			// One listener is shared by the three colour buttons and tells them apart by
			// event.widget. The picker opens on the colour shown in the matching swatch label.
			public void handleEvent(Event event) {
				ColorDialog dlg = new ColorDialog(shell);
				//選択している色を設定
				if (event.widget.equals(font_color_btn)) {
					dlg.setRGB(font_color_label.getBackground().getRGB());
				}
				if (event.widget.equals(select_font_color_btn)) {
					dlg.setRGB(select_font_color_label.getBackground().getRGB());
				}
				if (event.widget.equals(select_back_color_btn)) {
					dlg.setRGB(select_back_color_label.getBackground().getRGB());
				}
		
				dlg.setText("色を選択してください");
				RGB rgb = dlg.open();
				// The ColorDialog returns null when the user cancels, and the swatch then keeps
				// its colour. Otherwise the new colour is only set as the label's background and
				// is read back on OK.
				if (rgb != null) {
					if (event.widget.equals(font_color_btn)) {
						font_color_label.setBackground(keepColor(new Color(shell.getDisplay(), rgb)));
					}
					if (event.widget.equals(select_font_color_btn)) {
						select_font_color_label.setBackground(keepColor(new Color(shell.getDisplay(), rgb)));
					}
					if (event.widget.equals(select_back_color_btn)) {
						select_back_color_label.setBackground(keepColor(new Color(shell.getDisplay(), rgb)));
					}
				}
			}
		};
		
		// Column sizes for the colour rows. blank_size fills the rest of a row so the next colour
		// row wraps onto a new line.
		int label_width = 120;
		int btn_size = 30;
		int label_size = 25;
		int blank_size = 245;
		
		// Supplies the image used on all three colour buttons.
		EditorIcon icons = new EditorIcon();

		//フォントカラー
		Label label_1 = new Label(composite, SWT.NONE);
		label_1.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label_1.setText("フォントカラー");
		label_1.setLayoutData(new RowData(label_width, EditorSetting.LABEL_HEIGHT));
		font_color_label = new Label(composite,SWT.BORDER);
		font_color_label.setBackground(font_color);
		font_color_label.setLayoutData(new RowData(label_size, label_size));
		font_color_btn = new Button(composite, SWT.PUSH);
		font_color_btn.setImage(icons.icon_color);
		font_color_btn.setLayoutData(new RowData(btn_size, btn_size));
		font_color_btn.addListener(SWT.MouseUp, listener);
		
		// Spacer that pushes the next colour row onto its own line.
		Label blank = new Label(composite, SWT.NONE);
		blank.setLayoutData(new RowData(blank_size, EditorSetting.LABEL_HEIGHT));
		
		//選択時フォントカラー
		Label label_2 = new Label(composite, SWT.NONE);
		label_2.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label_2.setText("選択時フォントカラー");
		label_2.setLayoutData(new RowData(label_width, EditorSetting.LABEL_HEIGHT));
		select_font_color_label = new Label(composite,SWT.BORDER);
		select_font_color_label.setBackground(select_font_color);
		select_font_color_label.setLayoutData(new RowData(label_size, label_size));
		select_font_color_btn = new Button(composite, SWT.PUSH);
		select_font_color_btn.setImage(icons.icon_color);
		select_font_color_btn.setLayoutData(new RowData(btn_size, btn_size));
		select_font_color_btn.addListener(SWT.MouseUp, listener);
		
		// Spacer that pushes the selected-background row onto its own line.
		Label blank1 = new Label(composite, SWT.NONE);
		blank1.setLayoutData(new RowData(blank_size, EditorSetting.LABEL_HEIGHT));
		
		//選択時背景
		Label label_3 = new Label(composite, SWT.NONE);
		label_3.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label_3.setText("選択時背景");
		label_3.setLayoutData(new RowData(label_width, EditorSetting.LABEL_HEIGHT));
		select_back_color_label = new Label(composite,SWT.BORDER);
		select_back_color_label.setBackground(select_back_color);
		select_back_color_label.setLayoutData(new RowData(label_size, label_size));
		select_back_color_btn = new Button(composite, SWT.PUSH);
		select_back_color_btn.setImage(icons.icon_color);
		select_back_color_btn.setLayoutData(new RowData(btn_size, btn_size));
		select_back_color_btn.addListener(SWT.MouseUp, listener);
		
		// Sits in the selected-background row; its state becomes "1" or "0" in param10 on OK.
		back_transparent_btn = new Button(composite, SWT.CHECK);
		back_transparent_btn.setText("背景透明");
		if(is_transparent.equals("1")){
			back_transparent_btn.setSelection(true);
		}
		back_transparent_btn.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH + 20, EditorSetting.BUTTON_HEIGHT));
		
		//テキストボックスパラメータ
		Label tmp0 = new Label(composite, SWT.SHADOW_OUT);
		tmp0.setLayoutData(new RowData(200, EditorSetting.BLANK_HEIGHT));
		
		Label labe2 = new Label(composite, SWT.NONE);
		labe2.setFont(StyleSetting.getInstance().getLabelFontMedium());
		labe2.setText("テキストボックス");
		labe2.setLayoutData(new RowData(190, EditorSetting.LABEL_HEIGHT));
		
		Label label = new Label(composite, SWT.NONE);
		label.setFont(StyleSetting.getInstance().getLabelFontMedium());
	    label.setText("選択肢の改行幅");
	    label.setLayoutData(new RowData(100, EditorSetting.LABEL_HEIGHT));
	    
	    // Row spacing for the choices, seeded from param11, or "0" when the stored param has no
	    // spacing field.
	    spacing = new Text(composite, SWT.BORDER | SWT.SINGLE);
		spacing.setFont(StyleSetting.getInstance().getTextFontMedium());
		spacing.setText(int_spacing);
		spacing.setLayoutData(new RowData(30, EditorSetting.LABEL_HEIGHT));
		
		select_textbox = new CCombo(composite, SWT.BORDER | SWT.SINGLE);
		select_textbox.setFont(StyleSetting.getInstance().getTextFontMedium());
		// The saved text box id is matched as a string; with no match, the first box is selected.
		// If the list is empty or null, the combo stays empty with selection -1, and OK then
		// writes an empty param11.
		textbox_list = setting.getTextBoxs();
		TextBox textBox0 = null;
		if(textbox_list != null && textbox_list.size() > 0){
			textBox0 = textbox_list.get(0);
			int index = 0;
			for (int i = 0 ; i < textbox_list.size() ; i++) {
				TextBox textBox = textbox_list.get(i);
				if(textbox_id.equals("" + textBox.getId())){
					index = i;
				}
				select_textbox.add(textBox.getTitle());
			}
			select_textbox.select(index);
		}
		select_textbox.setLayoutData(new RowData(160, 15));
		// Picking a text box overwrites x, y and spacing with that box's own values. This runs
		// only on user changes, so saved values survive the first open.
		select_textbox.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				TextBox text_box = textbox_list.get(select_textbox.getSelectionIndex());
				if(text_box != null){
					x.setText("" + text_box.getX());
					y.setText("" + text_box.getY());
					spacing.setText("" + text_box.getRow_spacing());
				}
			}
			
		});
		
		// For a new command, spacing defaults to the first text box's value. x and y get the same
		// default below whenever their parsed text is empty.
		if(command == null && textBox0 != null){
			spacing.setText("" + textBox0.getRow_spacing());
		}
		
		Label tmp1 = new Label(composite, SWT.SHADOW_OUT);
		tmp1.setLayoutData(new RowData(15, EditorSetting.BLANK_HEIGHT));
		
		Label labe4 = new Label(composite, SWT.NONE);
		labe4.setFont(StyleSetting.getInstance().getLabelFontMedium());
		labe4.setText("位置X:");
		labe4.setLayoutData(new RowData(40, EditorSetting.LABEL_HEIGHT));
		
		x = factory.createTextSingleLayouted(composite, EditorSetting.TEXT_WIDTH1);
		x.setFont(StyleSetting.getInstance().getTextFontMedium());
		// Falls back to the first text box's X when the command had no stored x.
		if("".equals(str_x) && textBox0 != null){
			str_x = "" + textBox0.getX();
		}
		x.setText(str_x);
		
		Label labe5 = new Label(composite, SWT.NONE);
		labe5.setFont(StyleSetting.getInstance().getLabelFontMedium());
		labe5.setText("位置Y:");
		labe5.setLayoutData(new RowData(40, EditorSetting.LABEL_HEIGHT));
		
		y = factory.createTextSingleLayouted(composite, EditorSetting.TEXT_WIDTH1);
		y.setFont(StyleSetting.getInstance().getTextFontMedium());
		// Falls back to the first text box's Y when the command had no stored y.
		if("".equals(str_y) && textBox0 != null){
			str_y = "" + textBox0.getY();
		}
		y.setText(str_y);
		
		// Spacer that wraps the layer heading onto its own line.
		Label tmp2 = new Label(composite, SWT.SHADOW_OUT);
		tmp2.setText("");
		tmp2.setLayoutData(new RowData(50, EditorSetting.LABEL_HEIGHT));
		
		Label labe6 = new Label(composite, SWT.NONE);
		labe6.setFont(StyleSetting.getInstance().getLabelFontMedium());
		labe6.setText("表示先レイヤー名");
		labe6.setLayoutData(new RowData(480, EditorSetting.LABEL_HEIGHT));
		
		select_layer = new CCombo(composite, SWT.BORDER | SWT.SINGLE);
		select_layer.setFont(StyleSetting.getInstance().getTextFontMedium());
		// Matches the saved layer id as a string and otherwise selects the first layer. An empty
		// list leaves the combo unselected.
		layer_list = setting.getLayers();
		if(layer_list != null && layer_list.size() > 0){
			int index = 0;
			for (int i = 0 ; i < layer_list.size() ; i++) {
				Layer layer = layer_list.get(i);
				if(layer_id.equals("" + layer.getId())){
					index = i;
				}
				select_layer.add(layer.getTitle());
			}
			select_layer.select(index);
		}
		select_layer.setLayoutData(new RowData(180, EditorSetting.SELECT_HEIGHT));
		
		//メッセージ部
		message_label = new Text(composite, SWT.BORDER);
		// Read-only field where checkMessage writes its red error text; it is never cleared by the
		// shown code.
		message_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		message_label.setEditable(false);
		message_label.setForeground(composite.getDisplay().getSystemColor(SWT.COLOR_RED));
		message_label.setLayoutData(new RowData(480, 30));
	    
	    // OK saves only after validation passes; on failure the dialog stays open showing the
	    // message.
	    Button ok = new Button(composite, SWT.PUSH);
	    ok.setFont(StyleSetting.getInstance().getLabelFontMedium());
	    ok.setText("OK");
	    ok.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT));
	    ok.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Logs the insert position each time OK is pressed, before validation.
				ErrorLog.write("PageMoveCommandDialog...command_index==" + command_index);
				if(checkMessage()){
					ArrayList<Command> commands_list = page.getCommands();
					// A command is created and inserted only on the first successful OK. Later
					// saves edit the same object in place, so the list gets one entry.
					if(command == null){
						command = new CommandSelectMove();
						command.setPageId(page.getId());
						if(command_index < 0){
							commands_list.add(command);
						}else{
							commands_list.add(command_index + 1, command);
						}
					}
					
					// Header and page indexes are looked up for every choice, even when the
					// caption is blank, because the lookups come before the caption check.
					int index_1 = select_header_1.getSelectionIndex();
					int index_11 = select_page_1.getSelectionIndex();
					Header header_1 = header_list.get(index_1);
					Page page_1 = page_list1.get(index_11);
					ErrorLog.write("PageMoveCommandDialog...select_1==[" + select_1.getText() + "]");
					// A non-blank caption stores all five fields, matching the layout parsed at
					// the top of createDialogArea. A blank caption stores "", which the parser
					// then skips on the next open.
					if(select_1.getText() != null && !select_1.getText().trim().equals("")){
						//コマンドに値を設定
						command.setParam1(select_1.getText() + "||" + page_1.getId() + "||" + page_1.getTitle() + "||" + header_1.getId() + "||" + header_1.getText());
					}else{
						//コマンドに値を設定
						command.setParam1("");
					}
					// Choice 2 is saved in the same five-field form as choice 1.
					int index_2 = select_header_2.getSelectionIndex();
					int index_21 = select_page_2.getSelectionIndex();
					Header header_2 = header_list.get(index_2);
					Page page_2 = page_list2.get(index_21);
					if(select_2.getText() != null && !select_2.getText().trim().equals("")){
						//コマンドに値を設定
						command.setParam2(select_2.getText() + "||" + page_2.getId() + "||" + page_2.getTitle() + "||" + header_2.getId() + "||" + header_2.getText());
					}else{
						//コマンドに値を設定
						command.setParam2("");
					}
					// Choice 3 is saved in the same five-field form as choice 1.
					int index_3 = select_header_3.getSelectionIndex();
					int index_31 = select_page_3.getSelectionIndex();
					Header header_3 = header_list.get(index_3);
					Page page_3 = page_list3.get(index_31);
					if(select_3.getText() != null && !select_3.getText().trim().equals("")){
						//コマンドに値を設定
						command.setParam3(select_3.getText() + "||" + page_3.getId() + "||" + page_3.getTitle() + "||" + header_3.getId() + "||" + header_3.getText());
					}else{
						//コマンドに値を設定
						command.setParam3("");
					}
					// Choice 4 is saved in the same five-field form as choice 1.
					int index_4 = select_header_4.getSelectionIndex();
					int index_41 = select_page_4.getSelectionIndex();
					Header header_4 = header_list.get(index_4);
					Page page_4 = page_list4.get(index_41);
					if(select_4.getText() != null && !select_4.getText().trim().equals("")){
						//コマンドに値を設定
						command.setParam4(select_4.getText() + "||" + page_4.getId() + "||" + page_4.getTitle() + "||" + header_4.getId() + "||" + header_4.getText());
					}else{
						//コマンドに値を設定
						command.setParam4("");
					}
					// Choice 5 is saved in the same five-field form as choice 1.
					int index_5 = select_header_5.getSelectionIndex();
					int index_51 = select_page_5.getSelectionIndex();
					Header header_5 = header_list.get(index_5);
					Page page_5 = page_list5.get(index_51);
					if(select_5.getText() != null && !select_5.getText().trim().equals("")){
						//コマンドに値を設定
						command.setParam5(select_5.getText() + "||" + page_5.getId() + "||" + page_5.getTitle() + "||" + header_5.getId() + "||" + header_5.getText());
					}else{
						//コマンドに値を設定
						command.setParam5("");
					}
					// Choice 6 is saved in the same five-field form as choice 1.
					int index_6 = select_header_6.getSelectionIndex();
					int index_61 = select_page_6.getSelectionIndex();
					Header header_6 = header_list.get(index_6);
					Page page_6 = page_list6.get(index_61);
					if(select_6.getText() != null && !select_6.getText().trim().equals("")){
						//コマンドに値を設定
						command.setParam6(select_6.getText() + "||" + page_6.getId() + "||" + page_6.getTitle() + "||" + header_6.getId() + "||" + header_6.getText());
					}else{
						//コマンドに値を設定
						command.setParam6("");
					}
					
					//フォントカラー
					font_color = font_color_label.getBackground();
					// Writes "r||g||b" from the swatch's background, for example "255||0||128",
					// the same form the parser splits.
					if(font_color != null){
						//コマンドに値を設定
						command.setParam7(font_color.getRed() + "||" + font_color.getGreen() + "||" + font_color.getBlue());
					}else{
						//コマンドに値を設定
						command.setParam7("");
					}
					//選択時フォントカラー
					select_font_color = select_font_color_label.getBackground();
					// The selected-state font colour is saved in the same "r||g||b" form.
					if(select_font_color != null){
						//コマンドに値を設定
						command.setParam8(select_font_color.getRed() + "||" + select_font_color.getGreen() + "||" + select_font_color.getBlue());
					}else{
						//コマンドに値を設定
						command.setParam8("");
					}
					
					select_back_color = select_back_color_label.getBackground();
					// The selected-state background colour is saved in the same "r||g||b" form.
					if(select_back_color != null){
						//コマンドに値を設定
						command.setParam9(select_back_color.getRed() + "||" + select_back_color.getGreen() + "||" + select_back_color.getBlue());
					}else{
						//コマンドに値を設定
						command.setParam9("");
					}
					// The checkbox becomes "1" or "0", the only values the opening code checks
					// for.
					if(back_transparent_btn.getSelection()){
						command.setParam10("1");
					}else{
						command.setParam10("0");
					}
					//テキストボックスパラメータ
					String param11 = "";
					// With no text box selected, the index is -1 and param11 is written as "",
					// which the parser treats as no saved text box.
					int textbox_index = select_textbox.getSelectionIndex();
					TextBox tb = textbox_index >= 0 ? textbox_list.get(textbox_index) : null;
					if(tb != null){
						param11 = tb.getId() + "||" + x.getText() + "||" + y.getText() + "||" + spacing.getText();
					}
					command.setParam11(param11);
					
					//レイヤー
					int layer_index = select_layer.getSelectionIndex();
					// With no layer selected, param12 is left as it was rather than cleared.
					Layer layer = layer_index >= 0 ? layer_list.get(layer_index) : null;
					if(layer != null){
						command.setParam12("" + layer.getId());
					}
					
					// Set just before close so the caller sees 1 only after every param has been
					// written.
					result = 1;
					close();
				}
			}
	    });
	    
	    // Cancel writes nothing; because params change only inside the OK handler, an existing
	    // command stays as it was.
	    Button cancel = new Button(composite, SWT.PUSH);
	    cancel.setFont(StyleSetting.getInstance().getLabelFontMedium());
	    cancel.setText("キャンセル");
	    cancel.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT));
	    cancel.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				result = 0;
				close();
			}
	    	
	    });
	    
		return composite;
	}

	/**
	 * Fixes the window at 100 pixels wider than the shared dialog width and 540 high, which the
	 * row widths above are laid out to fit.
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setSize(EditorSetting.DIALOG_WIDTH + 100, 540);
		newShell.setText("選択肢を表示する");
	}
	
	/**
	 * Returns the header's own pages. When that list is null or empty, it returns the pages of the
	 * header that owns the dialog's page, so the page combo still gets entries. getHeaderById must
	 * find that header, since its result is dereferenced directly.
	 */
	private ArrayList<Page> getPageList(Header header){
		ArrayList<Page> page_list = header.getPages();
		if(page_list == null || page_list.size() == 0){
			page_list = GameHeaderHandler.getHeaderById(header_list, page.getHeaderId()).getPages();
		}
		return page_list;
	}
	
	/**
	 * Records the colour in created_colors for disposal and passes it through, so allocation and
	 * bookkeeping stay on one line.
	 */
	private Color keepColor(Color color){
		created_colors.add(color);
		return color;
	}
	
	/**
	 * ページリスト設定
	 * @param select_page
	 * @param page_id
	 * @param page_list
	 */
	private void setPageList(CCombo select_page, String page_id, ArrayList<Page> page_list){
		// Clears and refills the combo with page titles in list order, selecting the entry whose
		// id printed as text equals page_id. If ids repeat, the last match wins; with no match,
		// index 0 is used. A null or empty list leaves the combo empty and unselected.
		select_page.removeAll();
		//ページリストの設定
		if(page_list != null && page_list.size() > 0){
			int index = 0;
			for (int i = 0 ; i < page_list.size() ; i++) {
				Page page = page_list.get(i);
				if(page_id.equals("" + page.getId())){
					index = i;
				}
				select_page.add(page.getTitle());
			}
			select_page.select(index);
		}
	}
	
	/**
	 * header選択ボックスを設定
	 */
	private void setHeaderList(CCombo select_header, String header_id){
		
		// Works like setPageList but over header_list with header text as labels. It clears first,
		// so calling it again never duplicates entries.
		select_header.removeAll();
		
		//headerリストを設定
		if(header_list != null && header_list.size() > 0){
			int index = 0;
			for (int i = 0 ; i < header_list.size() ; i++) {
				Header header = header_list.get(i);
				if(header_id.equals("" + header.getId())){
					index = i;
				}
				select_header.add(header.getText());
			}
			select_header.select(index);
		}
	}

	/**
	 * 入力内容チェック
	 * @return 入力内容が正しい場合true
	 */
	private boolean checkMessage(){
		// Checks run in order and stop at the first failure: at least one non-blank caption, then
		// x, then y, then spacing. Each failure shows a message and moves focus to the field at
		// fault.
		boolean result = true;
		
		if((select_1.getText() == null || select_1.getText().trim().equals(""))
		&& (select_2.getText() == null || select_2.getText().trim().equals(""))
		&& (select_3.getText() == null || select_3.getText().trim().equals(""))
		&& (select_4.getText() == null || select_4.getText().trim().equals(""))
		&& (select_5.getText() == null || select_5.getText().trim().equals(""))
		&& (select_6.getText() == null || select_6.getText().trim().equals(""))){
			message_label.setText("少なくとも選択肢を一個入力してください。");
			select_1.setFocus();
			result = false;
		}
		
		if(result){
			if(x.getText() == null || x.getText().equals("")){
				message_label.setText("表示位置Xを入力してください。");
				x.setFocus();
				result = false;
			}else{
				// The pattern accepts digits only, so "12" passes while "-5", "1.5" and " 7" fail.
				// The empty case is already caught just above.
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
				// The same digit-only rule as for x, so a negative or decimal Y is rejected.
				if(!y.getText().matches("^[\\d]*$")){
					message_label.setText("表示位置Yに数字を入力してください");
					y.setFocus();
					result = false;
				}
			}
		}
		if(result){
			if(spacing.getText() == null || spacing.getText().equals("")){
				message_label.setText("選択肢の改行幅を入力してください。");
				spacing.setFocus();
				result = false;
			}else{
				// Spacing follows the same digit-only rule as x and y.
				if(!spacing.getText().matches("^[\\d]*$")){
					message_label.setText("選択肢の改行幅に数字を入力してください");
					spacing.setFocus();
					result = false;
				}
			}
		}
		
		return result;
	}
}
