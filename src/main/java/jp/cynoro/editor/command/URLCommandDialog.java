/*
 * Shows a modal form for creating or editing a URL link command on a page, where the link shows
 * either a text message or an image. The constructor only stores its inputs. createDialogArea then
 * decodes the command's params into local values, builds widgets pre-filled from them, and wires
 * listeners that swap the font and colour and enable the fields for the chosen mode. When OK
 * passes checkURL, the widget values are encoded back into the command's eight string params, and
 * a new command is inserted into the page's list if none was given. It then sets result to 1 and
 * closes; Cancel sets result to 0.
 */
package jp.cynoro.editor.command;

import java.util.ArrayList;

import jp.cynoro.editor.editor.EditorIcon;
import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.editor.editor.StyleSetting;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.CommandURL;
import jp.cynoro.editor.model.ErrorLog;
import jp.cynoro.editor.model.GameResource;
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
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

// URLリンク表示
public class URLCommandDialog extends AbstractCommandDialog {
	// アイコン
	private EditorIcon icons = null;

	// ゲーム設定
	private GameSetting setting;

	// リソースリスト
	private ArrayList<GameResource> resource_list;

	// 頁データ
	private Page page;

	// コマンドデータ
	private CommandURL command;

	// コマンドのインデックス
	private int command_index = 0;

	// 表示する文字
	private Text comment;

	// URL
	private Text comment_url;

	// メッセージラベル
	private Text message_label;

	// 標準ボタン
	private Button t_btn;

	// ボールドボタン
	private Button b_btn;

	// 表示用フォント
	private Font font = null;

	// 表示用フォントタイプ
	private int font_type = 0;

	// 表示する英字の色を選択するボタン
	private Button color_btn;

	// 表示する英字の色
	private Color color = null;

	// テキストボックス選択
	private CCombo select_textbox;

	// テキストボックスリスト
	private ArrayList<TextBox> textbox_list = new ArrayList<TextBox>();

	// 文字表示位置のX座標
	private Text x;

	// 文字表示位置のY座標
	private Text y;

	// 画像表示位置X
	private Text m_x;

	// 画像表示位置Y
	private Text m_y;

	// レイヤー選択
	private CCombo select_layer;

	// レイヤー名のリスト
	private ArrayList<Layer> layer_list = new ArrayList<Layer>();

	// ウィンドウに画像を表示するかどうか
	private Button is_show_image;
	// ウィンドウに文字を表示するかどうか
	private Button is_show_text;

	// 画像選択
	private CCombo select_image;

	/** ダイアログの終了値 */
	public int result = 0;

	// 画像のリスト
	private ArrayList<GameResource> image_list = new ArrayList<GameResource>();

	// リソース選択の画面によって選ばれた画像のID
	private String resource_id;

	/**
	 * コンストラクタ
	 */
	public URLCommandDialog(Shell shell, Project project,
			ArrayList<GameResource> resource_list, String resource_id,
			ArrayList<Header> header_list, GameSetting setting, Page page,
			Command command, int command_index) {
		super(shell);
		// Supplies the images for the normal, bold and colour buttons built in createDialogArea.
		icons = new EditorIcon();

		this.project = project;
		this.resource_list = resource_list;
		this.resource_id = resource_id;
		this.setting = setting;
		this.page = page;
		// Any Command that is not a CommandURL throws ClassCastException here; null stays null and
		// makes the OK handler create and insert a new command.
		this.command = (CommandURL) command;
		// The position of the command being edited, or the one a new command goes after; a
		// negative value makes OK append at the end instead.
		this.command_index = command_index;
	}

	// ########################################
	// #コントロールの生成
	// ########################################

	/**
	 * コントロールの生成を行う
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// The base dialog area is reused with a RowLayout, which wraps controls left to right, so
		// the fixed RowData widths below decide which controls share a row.
		Composite composite = (Composite) super.createDialogArea(parent);

		Display display = composite.getDisplay();
		final Shell shell = composite.getShell();

		// ウィンドウレイアウトの設定
		RowLayout rowLayout = new RowLayout();
		rowLayout.pack = true;
		rowLayout.marginTop = 5;
		rowLayout.marginLeft = 5;
		rowLayout.marginRight = 5;
		composite.setLayout(rowLayout);

		String image_id = "";
		// param7 holds "imageId||fileName" and only the part before the first "||" is used for
		// preselection, e.g. "12||bg.png" gives "12"; a stored value without the separator makes
		// substring throw.
		if (command != null && !command.getParam7().equals("")) {
			String param7 = command.getParam7();
			int command_index_1 = param7.indexOf("||", 0);
			image_id = param7.substring(0, command_index_1);
		}
		// The preselected image falls back from the stored id to the id passed in from the
		// resource screen, then to "", so the equals calls below never see null.
		if (image_id == null || image_id.equals("")) {
			image_id = resource_id;
		}
		if (image_id == null) {
			image_id = "";
		}
		// フォントの設定
		font = new Font(display, EditorSetting.TEXT_FONT_FIXED, 12, SWT.NORMAL);
		// param2 holds an integer SWT font style; 0 and 1 equal SWT.NORMAL and SWT.BOLD, the
		// values the t and b buttons set. font_type keeps it so OK saves it unchanged if neither
		// button is pressed. A non-numeric value throws NumberFormatException.
		if (command != null && !command.getParam2().equals("")) {
			// The default font is disposed before replacement so only one native font is held at a
			// time.
			font.dispose();
			font = new Font(display, EditorSetting.TEXT_FONT_FIXED, 12,
					Integer.parseInt(command.getParam2()));
			font_type = Integer.parseInt(command.getParam2());
		}

		// 色の設定
		color = new Color(shell.getDisplay(), new RGB(0, 0, 0));
		// param3 is "r||g||b", e.g. "255||128||0": the separators are found at 3 and 8, giving
		// "255", substring(5, 8) = "128" and substring(10) = "0".
		if (command != null && !command.getParam3().equals("")) {
			String rgb = command.getParam3();
			int command_index_1 = rgb.indexOf("||", 0);
			int command_index_2 = rgb.indexOf("||", command_index_1 + 2);

			String r = rgb.substring(0, command_index_1);
			String g = rgb.substring(command_index_1 + 2, command_index_2);
			String b = rgb.substring(command_index_2 + 2);

			color.dispose();
			color = new Color(shell.getDisplay(), new RGB(Integer.parseInt(r),
					Integer.parseInt(g), Integer.parseInt(b)));
		}

		// The buttons reassign the font and color fields and dispose the old objects themselves,
		// so at dispose time this listener frees whichever font and colour are current.
		composite.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				font.dispose();
				color.dispose();
			}
		});

		// テキストボックス、文字位置Xと位置Y、URL
		String textbox_id = "";
		String str_x = "";
		String str_y = "";
		String Text_url = "";
		// param4 is "textboxId||x||y||url", e.g. "3||10||20||abc" gives 3, 10, 20 and abc; the URL
		// is everything after the third separator, so it may itself contain "||".
		if (command != null && !command.getParam4().equals("")) {
			String param4 = command.getParam4();
			int command_index_1 = param4.indexOf("||", 0);
			int command_index_2 = param4.indexOf("||", command_index_1 + 2);
			int command_index_3 = param4.indexOf("||", command_index_2 + 2);

			textbox_id = param4.substring(0, command_index_1);
			str_x = param4.substring(command_index_1 + 2, command_index_2);
			str_y = param4.substring(command_index_2 + 2, command_index_3);
			Text_url = param4.substring(command_index_3 + 2);
			System.out.println("--------------------------------" + Text_url);

		}

		// レイヤー
		String layer_id = "";
		// param5 is a layer id kept as a string and matched against layer.getId() + "" when
		// filling the layer combo.
		if (command != null && !command.getParam5().equals("")) {
			layer_id = command.getParam5();
		}

		// 画像表示するかどうか
		int int_show_image = 0;
		// param6 "1" means image mode; any other number means text mode.
		if (command != null && !command.getParam6().equals("")) {
			int_show_image = Integer.parseInt(command.getParam6());
		}

		// 画像位置X、画像位置Y
		String s_mx = "";
		String s_my = "";
		// param8 is "imageX||imageY"; an empty pair stored as "||" decodes to two empty strings.
		if (command != null && !command.getParam8().equals("")) {
			String param8 = command.getParam8();
			int command_index_1 = param8.indexOf("||", 0);
			s_mx = param8.substring(0, command_index_1);
			s_my = param8.substring(command_index_1 + 2);
		}

		// ########################################
		// #文字の設定
		// ########################################

		// URL入力メッセージ
		Label label1 = new Label(composite, SWT.NONE);
		label1.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label1.setText("URLを入力してください");
		label1.setLayoutData(new RowData(500,
				EditorSetting.LABEL_HEIGHT));

		// URLの作成
		comment_url = factory.createTextMuti(composite);
		comment_url.setLayoutData(new RowData(470,
				EditorSetting.TEXT_HEIGHT * 2));

		String text1 = "";
		// Text_url stays "" when param4 is empty, so the URL box starts blank for new commands.
		if (command != null && command.getParam4() != null) {
			text1 = Text_url;
			comment_url.setText(text1);
		}

		// 文字表示の選択
		Label label7 = new Label(composite, SWT.NONE);
		label7.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label7.setText("表示文本");
		label7.setLayoutData(new RowData(50, EditorSetting.LABEL_HEIGHT));

		// The listener reads comment, x and y, which are created further down; it only runs on
		// user clicks after this method has returned, so they are set by then.
		Listener active_listener = new Listener() {
			public void handleEvent(Event event) {

				comment.setEnabled(is_show_text.getSelection());
				x.setEditable(is_show_text.getSelection());
				y.setEditable(is_show_text.getSelection());

			}
		};
		// Both radio buttons share one parent, so SWT groups them: selecting one deselects the
		// other, and each button's listener runs and toggles its own fields.
		is_show_text = new Button(composite, SWT.RADIO);
		is_show_text.setLayoutData(new RowData(60, EditorSetting.LABEL_HEIGHT));
		is_show_text.addListener(SWT.Selection, active_listener);

		Label tmp = new Label(composite, SWT.SHADOW_OUT);
		tmp.setLayoutData(new RowData(80, EditorSetting.LABEL_HEIGHT));

		// 画像表示の選択
		Label label71 = new Label(composite, SWT.NONE);
		label71.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label71.setText("表示画像");
		label71.setLayoutData(new RowData(50, EditorSetting.LABEL_HEIGHT));

		Listener active_listener_1 = new Listener() {
			public void handleEvent(Event event) {

				select_image.setEnabled(is_show_image.getSelection());
				m_x.setEditable(is_show_image.getSelection());
				m_y.setEditable(is_show_image.getSelection());

			}
		};
		is_show_image = new Button(composite, SWT.RADIO);
		is_show_image.setLayoutData(new RowData(60, EditorSetting.LABEL_HEIGHT));
		is_show_image.addListener(SWT.Selection, active_listener_1);

		// 文字表示メッセージ
		Label label = new Label(composite, SWT.NONE);
		label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label.setText("表示するメッセージを入力してください。");
		label.setLayoutData(new RowData(500,
				EditorSetting.LABEL_HEIGHT));

		// 文字表示メッセージ
		comment = factory.createTextMuti(composite);
		comment.setLayoutData(new RowData(470,
				EditorSetting.TEXT_HEIGHT * 2));
		comment.setForeground(color);
		comment.setFont(font);
		// param1 is the message text; null shows an empty box.
		String text = "";
		if (command != null && command.getParam1() != null) {
			text = command.getParam1();
		}
		comment.setText(text);

		int btn_width = 30;
		int btn_height = 30;

		// t
		t_btn = new Button(composite, SWT.PUSH);
		t_btn.setImage(icons.icon_t);
		t_btn.setLayoutData(new RowData(btn_width, btn_height));

		t_btn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// The new font is set on the widget before the old one is disposed, so the text
				// box never holds a disposed font.
				Font old_font = font;
				font = new Font(display, EditorSetting.TEXT_FONT_FIXED, 12,
						SWT.NORMAL);
				font_type = 0;
				comment.setFont(font);
				old_font.dispose();
			}
		});

		// b
		b_btn = new Button(composite, SWT.PUSH);
		b_btn.setImage(icons.icon_b);
		b_btn.setLayoutData(new RowData(btn_width, btn_height));

		b_btn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Font old_font = font;
				font = new Font(display, EditorSetting.TEXT_FONT_FIXED, 12,
						SWT.BOLD);
				// 1 is the value of SWT.BOLD, so saving it as param2 lets the decoding above
				// rebuild the same style.
				font_type = 1;
				comment.setFont(font);
				old_font.dispose();
			}
		});

		// 色選択ボタン
		color_btn = new Button(composite, SWT.PUSH);
		color_btn.setImage(icons.icon_color);
		color_btn.setForeground(color);
		color_btn.setLayoutData(new RowData(btn_width, btn_height));

		color_btn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// カラーダイアログの表示
				ColorDialog dlg = new ColorDialog(shell);
				// The colour dialog starts at the current text colour; open returns null on
				// cancel, which leaves the colour and both widgets unchanged.
				dlg.setRGB(comment.getForeground().getRGB());
				dlg.setText("色を選択してください");
				RGB rgb = dlg.open();
				if (rgb != null) {
					Color old_color = color;
					color = new Color(shell.getDisplay(), rgb);
					comment.setForeground(color);
					color_btn.setForeground(color);
					old_color.dispose();
				}
			}
		});

		tmp = new Label(composite, SWT.SHADOW_OUT);
		tmp.setText("");
		tmp.setLayoutData(new RowData(btn_width * 8, btn_height));

		// テキストボックス選択
		Label labe2 = new Label(composite, SWT.NONE);
		labe2.setFont(StyleSetting.getInstance().getLabelFontMedium());
		labe2.setText("テキストボックス");
		labe2.setLayoutData(new RowData(220, EditorSetting.LABEL_HEIGHT));

		// 文字表示位置X、Y
		Label label3 = new Label(composite, SWT.NONE);
		label3.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label3.setText("文本表示");
		label3.setLayoutData(new RowData(270, EditorSetting.LABEL_HEIGHT));

		select_textbox = new CCombo(composite, SWT.BORDER | SWT.DROP_DOWN);
		select_textbox.setFont(StyleSetting.getInstance().getTextFontMedium());

		// テキストボックスの選択肢追加
		textbox_list = setting.getTextBoxs();
		TextBox textBox0 = null;
		if (textbox_list != null && textbox_list.size() > 0) {
			textBox0 = textbox_list.get(0);
			int index = 0;
			for (int i = 0; i < textbox_list.size(); i++) {
				TextBox textBox = textbox_list.get(i);
				// Ids are compared as strings; the last match wins, and with no match the first
				// text box is selected.
				if (textbox_id.equals(textBox.getId() + "")) {
					index = i;
				}
				select_textbox.add(textBox.getTitle());
			}
			select_textbox.select(index);
		}
		select_textbox.setLayoutData(new RowData(200,
				EditorSetting.SELECT_HEIGHT));

		select_textbox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Picking a text box overwrites the text position fields with that box's default X
				// and Y.
				TextBox text_box = textbox_list.get(select_textbox
						.getSelectionIndex());
				if (text_box != null) {
					x.setText(text_box.getX() + "");
					y.setText(text_box.getY() + "");
				}
			}
		});

		tmp = new Label(composite, SWT.SHADOW_OUT);
		tmp.setLayoutData(new RowData(15, EditorSetting.BLANK_HEIGHT));

		Label labe4 = new Label(composite, SWT.NONE);
		labe4.setFont(StyleSetting.getInstance().getLabelFontMedium());
		labe4.setText("文本位置X:");
		labe4.setLayoutData(new RowData(65, EditorSetting.LABEL_HEIGHT));

		x = factory.createTextSingleLayouted(composite,
				EditorSetting.TEXT_WIDTH1);
		x.setFont(StyleSetting.getInstance().getTextFontMedium());
		// An empty stored X takes the first text box's X, matching the combo's default selection.
		if ("".equals(str_x) && textBox0 != null) {
			str_x = textBox0.getX() + "";
		}
		x.setText(str_x);

		Label labe5 = new Label(composite, SWT.NONE);
		labe5.setFont(StyleSetting.getInstance().getLabelFontMedium());
		labe5.setText("文本位置Y:");
		labe5.setLayoutData(new RowData(65, EditorSetting.LABEL_HEIGHT));

		y = factory.createTextSingleLayouted(composite,
				EditorSetting.TEXT_WIDTH1);
		y.setFont(StyleSetting.getInstance().getTextFontMedium());
		if ("".equals(str_y) && textBox0 != null) {
			str_y = textBox0.getY() + "";
		}
		y.setText(str_y);

		// 画像選択
		Label label8 = new Label(composite, SWT.NONE);
		label8.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label8.setText("画像選択");
		label8.setLayoutData(new RowData(220, EditorSetting.LABEL_HEIGHT));

		// 画像表示位置X、Y
		Label label9 = new Label(composite, SWT.NONE);
		label9.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label9.setText("画像表示");
		label9.setLayoutData(new RowData(270, EditorSetting.LABEL_HEIGHT));

		select_image = new CCombo(composite, SWT.BORDER | SWT.DROP_DOWN);
		select_image.setFont(StyleSetting.getInstance().getTextFontMedium());

		// 画像のリストを取得する
		for (int i = 0; i < resource_list.size(); i++) {
			GameResource tmp_resource = resource_list.get(i);
			if (tmp_resource.getType().equals("IMAGE")) {
				image_list.add(tmp_resource);
			}
		}

		System.out.println("image_id===" + image_id);
		// 画像のリストを選択肢追加
		if (image_list != null && image_list.size() > 0) {
			int index = 0;
			for (int i = 0; i < image_list.size(); i++) {
				GameResource resource = image_list.get(i);
				System.out.println("resource===" + resource.getId());
				// Same string-id matching as the text box combo: last match wins, otherwise the
				// first image.
				if (image_id.equals(resource.getId() + "")) {
					index = i;

				}
				select_image.add(resource.getFileTitle());
			}

			select_image.select(index);
		}
		select_image.setLayoutData(new RowData(200,
				EditorSetting.SELECT_HEIGHT));
		select_image.setVisibleItemCount(20);
		if (int_show_image == 0) {
			select_image.setEnabled(false);
		}

		tmp = new Label(composite, SWT.SHADOW_OUT);
		tmp.setLayoutData(new RowData(15, EditorSetting.BLANK_HEIGHT));

		Label label10 = new Label(composite, SWT.NONE);
		label10.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label10.setText("画像位置X:");
		label10.setLayoutData(new RowData(65, EditorSetting.LABEL_HEIGHT));

		m_x = new Text(composite, SWT.BORDER | SWT.SINGLE);

		m_x.setFont(StyleSetting.getInstance().getTextFontMedium());
		m_x.setText(s_mx);

		if (int_show_image == 0) {
			m_x.setEditable(false);
		}
		m_x.setLayoutData(new RowData(30, EditorSetting.TEXT_HEIGHT));

		// 画像表示位置Y
		Label label11 = new Label(composite, SWT.NONE);
		label11.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label11.setText("画像位置Y:");
		label11.setLayoutData(new RowData(65, EditorSetting.LABEL_HEIGHT));

		m_y = new Text(composite, SWT.BORDER | SWT.SINGLE);
		m_y.setFont(StyleSetting.getInstance().getTextFontMedium());
		m_y.setText(s_my);
		if (int_show_image == 0) {
			m_y.setEditable(false);
		}
		m_y.setLayoutData(new RowData(30, EditorSetting.TEXT_HEIGHT));

		// 画像と文字どちらを表示するかをチェック
		if (int_show_image == 1) {
			is_show_image.setSelection(true);
			comment.setEnabled(false);
			x.setEditable(false);
			y.setEditable(false);
		} else {
			is_show_text.setSelection(true);
			select_image.setEnabled(false);
			m_x.setEditable(false);
			m_y.setEditable(false);
		}

		// レイヤー選択
		Label labe6 = new Label(composite, SWT.NONE);
		labe6.setFont(StyleSetting.getInstance().getLabelFontMedium());
		labe6.setText("表示先レイヤー名");
		labe6.setLayoutData(new RowData(480, EditorSetting.LABEL_HEIGHT));

		select_layer = new CCombo(composite, SWT.BORDER | SWT.DROP_DOWN);
		select_layer.setFont(StyleSetting.getInstance().getTextFontMedium());
		// Layer combo indices likewise follow layer_list, which OK uses to find the chosen layer.
		layer_list = setting.getLayers();
		if (layer_list != null && layer_list.size() > 0) {
			int index = 0;
			for (int i = 0; i < layer_list.size(); i++) {
				Layer layer = layer_list.get(i);
				if (layer_id.equals(layer.getId() + "")) {
					index = i;

				}
				select_layer.add(layer.getTitle());
			}

			select_layer.select(index);
		}
		select_layer.setLayoutData(new RowData(200,
				EditorSetting.SELECT_HEIGHT));

		// #############################################################
		// #エラーメッセージ
		// #############################################################
		message_label = new Text(composite, SWT.BORDER);
		message_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		message_label.setEditable(false);
		message_label.setForeground(composite.getDisplay().getSystemColor(
				SWT.COLOR_RED));
		message_label.setLayoutData(new RowData(480, 40));

		// ######################################################
		// OKボタンの作成
		// ######################################################

		final Button ok = new Button(composite, SWT.PUSH);
		ok.setFont(StyleSetting.getInstance().getLabelFontMedium());
		ok.setText("OK");
		ok.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH,
				EditorSetting.BUTTON_HEIGHT));

		ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// 入力情報をチェックします。
				ErrorLog.write("URLCommandDialog...command_index=="
						+ command_index);
				// A failed check leaves the dialog open with the message shown and focus on the
				// failing field.
				if (checkURL()) {
					// 頁のコマンドリスト
					ArrayList<Command> commands_list = page.getCommands();
					// Only a new command is inserted into the page list; e.g. command_index 2
					// inserts it at 3, right after the selected command, while -1 appends it.
					if (command == null) {
						command = new CommandURL();
						// コマンドに頁IDを入れる
						command.setPageId(page.getId());

						if (command_index < 0) {
							commands_list.add(command);
						} else {
							commands_list.add(command_index + 1, command);
						}

					}

					// The params are written in the same formats the decoding at the top reads, so
					// reopening the dialog restores these values.
					command.setParam1(comment.getText());

					command.setParam2(font_type + "");

					// The colour goes back in param3's "r||g||b" form.
					command.setParam3(color.getRed() + "||" + color.getGreen()
							+ "||" + color.getBlue() + "");

					String param4 = "";
					int tb_index = select_textbox.getSelectionIndex();
					// getSelectionIndex returns -1 when nothing is selected, which is mapped to
					// null instead of indexing the list.
					TextBox tb = tb_index < 0 ? null : textbox_list.get(tb_index);
					// With no text box selected, param4 is saved empty, so the URL and text
					// position are stored only alongside a text box id.
					if (tb != null) {
						param4 = tb.getId() + "||" + x.getText() + "||"
								+ y.getText() + "||" + comment_url.getText();
					}
					command.setParam4(param4);

					// レイヤー
					int layer_index = select_layer.getSelectionIndex();
					Layer layer = layer_index < 0 ? null : layer_list.get(layer_index);
					// With no layer selected, param5 keeps its previous value.
					if (layer != null) {
						command.setParam5(layer.getId() + "");
					}
					if (is_show_image.getSelection()) {
						command.setParam6("1");
					} else {
						command.setParam6("0");
					}
					// 画像
					int image_index = select_image.getSelectionIndex();

					// param7 is only overwritten when an image is selected, in the "id||fileName"
					// form read above.
					if (image_index >= 0) {
						GameResource image_selecting = image_list.get(image_index);
						command.setParam7(image_selecting.getId() + "||"
								+ image_selecting.getFileName());
					}
					String param8 = "";
					// param8 is written in both modes, e.g. "||" when both image fields are empty.
					param8 = m_x.getText() + "||" + m_y.getText();
					command.setParam8(param8);
					
					// result 1 lets the caller tell OK from Cancel after the dialog closes.
					result = 1;
					close();
				}

			}
		});

		// ##################################################
		// キャンセルボタン
		// ##################################################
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

	// ダイアログ設定
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		// The width is the shared dialog width plus 110 and the height is fixed at 500.
		newShell.setSize(EditorSetting.DIALOG_WIDTH + 110, 500);
		newShell.setText("URLリンクの表示");
	}

	/**
	 * 入力情報をチェックします。
	 */
	private boolean checkURL() {
		// Checks run in order: text fields, URL, image fields. Once one group fails, later groups
		// are skipped. Within the text group all three checks run, so the last failing field's
		// message and focus win.
		boolean result = true;

		if (result && is_show_text.getSelection()) {
			// コメント
			if (comment.getText() == null || comment.getText().equals("")) {
				message_label.setText("メッセージを入力してください。");
				comment.setFocus();
				result = false;
			}
			if (x.getText() == null || x.getText().equals("")) {
				message_label.setText("表示位置Xを入力してください。");
				x.setFocus();
				result = false;
			} else {
				// Only digits pass, so "-5" and "1.5" are rejected; the empty case is already
				// handled by the branch above.
				if (!x.getText().matches("^[\\d]*$")) {
					message_label
							.setText("表示位置Xに数字を入力してください");
					x.setFocus();
					result = false;
				}
			}

			if (y.getText() == null || y.getText().equals("")) {
				message_label.setText("表示位置Yを入力してください。");
				y.setFocus();
				result = false;
			} else {
				if (!y.getText().matches("^[\\d]*$")) {
					message_label
							.setText("表示位置Yに数字を入力してください");
					y.setFocus();
					result = false;
				}
			}

		}
		// The URL is required in both modes; only emptiness is checked, not its form.
		if (result) {
			// URL
			if (comment_url.getText() == null
					|| comment_url.getText().equals("")) {
				message_label.setText("URLを入力してください");
				comment_url.setFocus();
				result = false;
			}

		}

		// In image mode, X is checked first; the block below checks Y only if X passed.
		if (result && is_show_image.getSelection()) {
			if (m_x.getText() == null || m_x.getText().equals("")) {
				message_label.setText("表示位置Xを入力してください");
				m_x.setFocus();
				result = false;
			} else {
				if (!m_x.getText().matches("^[\\d]*$")) {
					message_label
							.setText("表示位置Xに数字を入力してください");
					m_x.setFocus();
					result = false;
				}
			}

		}
		if (result && is_show_image.getSelection()) {
			if (m_y.getText() == null || m_y.getText().equals("")) {
				message_label.setText("表示位置Yを入力してください。");
				m_y.setFocus();
				result = false;
			} else {
				if (!m_y.getText().matches("^[\\d]*$")) {
					message_label
							.setText("表示位置Yに数字を入力してください");
					m_y.setFocus();
					result = false;
				}
			}

		}

		return result;

	}

}
