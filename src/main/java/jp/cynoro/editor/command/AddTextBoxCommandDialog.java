/*
 * Shows a form that creates a new text box or edits an existing one in the game setting, then
 * writes the result back and saves the setting file. The constructor only stores the
 * collaborators. createDialogArea fills every control from the given TextBox, or from defaults
 * when it is null, and wires listeners that keep the font sample, the colour and the image
 * controls in step. Pressing OK runs checkTextBox, which stops at the first bad field. Only when
 * all fields pass does the handler add or update the TextBox, make its title unique, copy the
 * control values into it and save; the listeners share colour, font style and radio choices with
 * that handler through fields.
 */
package jp.cynoro.editor.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

import jp.cynoro.editor.editor.EditorIcon;
import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.editor.editor.StyleSetting;
import jp.cynoro.editor.model.ErrorLog;
import jp.cynoro.editor.model.GameResource;
import jp.cynoro.editor.model.GameSetting;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * @ClassName: AddTextBoxCommandDialog
 * @Description: テキストボックス追加ダイアログ
 */
public class AddTextBoxCommandDialog extends AbstractCommandDialog {
	private EditorIcon icons = null;
	private Shell shell;
	private GameSetting setting;
	/**
	 * The box being edited, or null when adding. The OK handler replaces null with a newly created
	 * box, so after a successful OK it refers to the saved box.
	 */
	private TextBox textBox;
	private Text title;
	private Text width;
	private Text height;
	private Text x;
	private Text y;
	private Text m_x;
	private Text m_y;
	private Button is_show_image;
	private Text message_label;
	private CCombo select_image;
	/**
	 * All project resources passed in. Only those of type IMAGE are copied into image_list, whose
	 * order matches the combo entries, so a combo index can look up the chosen resource.
	 */
	private ArrayList<GameResource> resource_list;
	private ArrayList<GameResource> image_list = new ArrayList<GameResource>();
	/**
	 * Resource id passed to the constructor. It preselects the image only when a new box is being
	 * added.
	 */
	private String resource = "";
	private Button t_btn;
	private Button b_btn;
	private Button color_btn;
	private Button type_0;
	private Button type_1;
	private Button isStop_0;
	private Button isStop_1;
	private Button is_line_stop;
	/**
	 * Font style for the sample and the saved box. The T button sets 0 and the B button sets 1,
	 * matching the SWT.NORMAL and SWT.BOLD values used for the sample font.
	 */
	private int font_type = 0;
	/**
	 * Current text colour. The dialog owns it and disposes it whenever it is replaced or when the
	 * sample label is disposed.
	 */
	private Color color;
	/**
	 * display_type, is_Stop and is_line hold "0" or "1" as strings. They set the initial radio and
	 * check states and are parsed back to ints on OK.
	 */
	private String display_type;
	private String is_Stop;
	private String is_line;
	private Label example;
	private Text spacing;

	/**
	 * コンストラクター
	 * 
	 * @param shell
	 * @param project
	 * @param setting
	 * @param textBox
	 * @param resource_list
	 * @param resource_id
	 */
	public AddTextBoxCommandDialog(Shell shell, Project project, GameSetting setting, TextBox textBox,
			ArrayList<GameResource> resource_list, String resource_id) {
		// Only stores references; no widget exists until createDialogArea runs.
		super(shell);
		this.shell = shell;
		this.icons = new EditorIcon();
		this.project = project;
		this.setting = setting;
		this.textBox = textBox;
		this.resource_list = resource_list;
		this.resource = resource_id;
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		// 初期値の設定
		String str_text = "";
		// Defaults for a new box take the game setting's custom width and height. These strings
		// must be numeric, or parseInt throws NumberFormatException before any control is built.
		int int_width = Integer.parseInt(setting.getCustomWidth());
		int int_height = Integer.parseInt(setting.getCustomHeight());
		int int_x = 0;
		int int_y = 0;
		int int_mx = 0;
		int int_my = 0;
		int int_show_image = 1;
		int int_spacing = 0;

		// 情報がある場合は値を設定
		color = new Color(shell.getDisplay(), new RGB(0, 0, 0));
		display_type = "0";
		is_Stop = "0";
		if (this.textBox != null) {
			str_text = this.textBox.getTitle();
			int_width = this.textBox.getWidth();
			int_height = this.textBox.getHeight();
			int_x = this.textBox.getX();
			int_y = this.textBox.getY();
			int_mx = this.textBox.getMX();
			int_my = this.textBox.getMY();
			int_show_image = this.textBox.getIsShowImage();
			this.font_type = this.textBox.getFont_type();
			// Disposing the black default before replacing it keeps a single Color alive for this
			// dialog.
			this.color.dispose();
			this.color = new Color(shell.getDisplay(), new RGB(this.textBox.getText_r(), this.textBox.getText_g(),
					this.textBox.getText_b()));
			display_type = this.textBox.getDisplay_type() + "";
			is_Stop = this.textBox.getIs_Stop() + "";
			is_line = this.textBox.getIs_line() + "";
			int_spacing = this.textBox.getRow_spacing();
		}

		// 画像関連
		String image_id = "";
		// An existing box keeps its own image id. For a new box the id passed to the constructor
		// is used, and null becomes an empty string so that the later equals comparison cannot
		// throw.
		if (this.textBox != null) {
			image_id = this.textBox.getResource();
		} else {
			// 引数で適用リソースを受け取っている場合
			if (image_id == null || image_id.equals(""))
				image_id = this.resource;
			if (image_id == null)
				image_id = "";
		}

		// RowLayout places the controls in rows, and the blank labels with fixed widths fill slots
		// between the groups of controls.
		RowLayout layout = new RowLayout();
		layout.pack = true;
		layout.spacing = 3;
		layout.marginTop = 10;
		layout.marginLeft = 10;
		layout.marginRight = 10;
		composite.setLayout(layout);

		RowData gd = null;

		// 設定名
		Label label = new Label(composite, SWT.NONE);
		label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label.setText("設定名");
		gd = new RowData(60, EditorSetting.LABEL_HEIGHT);
		label.setLayoutData(gd);

		// 設定名(text)
		title = new Text(composite, SWT.BORDER | SWT.SINGLE);
		title.setFont(StyleSetting.getInstance().getTextFontMedium());
		title.setText(str_text);
		gd = new RowData(200, EditorSetting.LABEL_HEIGHT);
		title.setLayoutData(gd);

		// 余白
		Label tmp = new Label(composite, SWT.READ_ONLY);
		tmp.setLayoutData(new RowData(100, EditorSetting.BLANK_HEIGHT));

		// 横幅
		Label label1 = new Label(composite, SWT.NONE);
		label1.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label1.setText("横幅");
		gd = new RowData(60, EditorSetting.LABEL_HEIGHT);
		label1.setLayoutData(gd);
		width = new Text(composite, SWT.BORDER | SWT.SINGLE);
		width.setFont(StyleSetting.getInstance().getTextFontMedium());
		width.setText(int_width + "");
		gd = new RowData(60, EditorSetting.LABEL_HEIGHT);
		width.setLayoutData(gd);
		// 縦幅
		Label label2 = new Label(composite, SWT.NONE);
		label2.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label2.setText("縦幅");
		gd = new RowData(60, EditorSetting.LABEL_HEIGHT);
		label2.setLayoutData(gd);
		height = new Text(composite, SWT.BORDER | SWT.SINGLE);
		height.setFont(StyleSetting.getInstance().getTextFontMedium());
		height.setText(int_height + "");
		gd = new RowData(60, EditorSetting.LABEL_HEIGHT);
		height.setLayoutData(gd);
		// 余白
		tmp = new Label(composite, SWT.READ_ONLY);
		tmp.setLayoutData(new RowData(120, EditorSetting.BLANK_HEIGHT));

		// 位置x
		Label label3 = new Label(composite, SWT.NONE);
		label3.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label3.setText("表示位置X");
		gd = new RowData(60, EditorSetting.LABEL_HEIGHT);
		label3.setLayoutData(gd);
		x = new Text(composite, SWT.BORDER | SWT.SINGLE);
		x.setFont(StyleSetting.getInstance().getTextFontMedium());
		x.setText(int_x + "");
		gd = new RowData(60, EditorSetting.LABEL_HEIGHT);
		x.setLayoutData(gd);
		// 位置y
		Label label4 = new Label(composite, SWT.NONE);
		label4.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label4.setText("表示位置Y");
		gd = new RowData(60, EditorSetting.LABEL_HEIGHT);
		label4.setLayoutData(gd);
		y = new Text(composite, SWT.BORDER | SWT.SINGLE);
		y.setFont(StyleSetting.getInstance().getTextFontMedium());
		y.setText(int_y + "");
		gd = new RowData(60, EditorSetting.LABEL_HEIGHT);
		y.setLayoutData(gd);
		// 余白
		tmp = new Label(composite, SWT.READ_ONLY);
		tmp.setLayoutData(new RowData(140, EditorSetting.BLANK_HEIGHT));

		int btn_width = 30;
		int btn_height = 30;
		// フォントのサンプル表示
		example = new Label(composite, SWT.NONE);
		example.setText("例えば");
		// The sample label's font uses font_type directly as the SWT style, so 0 shows a normal
		// sample and 1 a bold one.
		Font font = new Font(shell.getDisplay(), EditorSetting.TEXT_FONT_FIXED, 12, font_type);
		example.setFont(font);
		example.setForeground(this.color);
		// When the label is disposed, this frees the sample's current font and the current colour.
		// That is how the last Font and Color created by the buttons below are released.
		example.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				example.getFont().dispose();
				color.dispose();
			}
		});
		gd = new RowData();
		example.setLayoutData(gd);
		// ----ボタン
		t_btn = new Button(composite, SWT.PUSH);
		t_btn.setImage(this.icons.icon_t);
		t_btn.setLayoutData(new RowData(btn_width, btn_height));
		// Each style button builds a new Font, installs it and then disposes the previous one.
		// Disposing first would leave the label holding a freed font.
		t_btn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				font_type = 0;
				Font font = new Font(shell.getDisplay(), EditorSetting.TEXT_FONT_FIXED, 12, SWT.NORMAL);
				Font old = example.getFont();
				example.setFont(font);
				old.dispose();
			}
		});
		// ----ボタン
		b_btn = new Button(composite, SWT.PUSH);
		b_btn.setImage(this.icons.icon_b);
		b_btn.setLayoutData(new RowData(btn_width, btn_height));
		b_btn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				font_type = 1;
				Font font = new Font(shell.getDisplay(), EditorSetting.TEXT_FONT_FIXED, 12, SWT.BOLD);
				Font old = example.getFont();
				example.setFont(font);
				old.dispose();
			}
		});
		// ----ボタン
		color_btn = new Button(composite, SWT.PUSH);
		color_btn.setImage(this.icons.icon_color);
		color_btn.setForeground(this.color);
		color_btn.setLayoutData(new RowData(btn_width, btn_height));
		color_btn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// ColorDialog.open returns null on cancel, which leaves the colour unchanged. When
				// a colour is picked, the new Color is set on the sample and the button before the
				// old one is disposed.
				ColorDialog dlg = new ColorDialog(shell);
				dlg.setRGB(color.getRGB());
				dlg.setText("色を選択してください");
				RGB rgb = dlg.open();
				if (rgb != null) {
					Color old = color;
					color = new Color(shell.getDisplay(), rgb);
					example.setForeground(color);
					color_btn.setForeground(color);
					old.dispose();
				}

			}
		});

		// 選択肢
		Label label6 = new Label(composite, SWT.NONE);
		label6.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label6.setText("選択肢の改行幅");
		gd = new RowData(100, EditorSetting.LABEL_HEIGHT);
		label6.setLayoutData(gd);
		spacing = new Text(composite, SWT.BORDER | SWT.SINGLE);
		spacing.setFont(StyleSetting.getInstance().getTextFontMedium());
		spacing.setText(int_spacing + "");
		gd = new RowData(40, EditorSetting.LABEL_HEIGHT);
		spacing.setLayoutData(gd);

		// One layout instance is shared by the three inner composites, each of which holds a row
		// of radio or check buttons.
		RowLayout rowLayout = new RowLayout();
		rowLayout.pack = true;
		rowLayout.marginTop = 5;
		rowLayout.marginLeft = 5;
		rowLayout.marginRight = 5;

		Composite composite_1 = new Composite(composite, SWT.NONE);
		composite_1.setLayout(rowLayout);
		type_0 = new Button(composite_1, SWT.RADIO);
		type_0.setFont(StyleSetting.getInstance().getTextFontMedium());
		type_0.setText("エフェクトあり（一文字ずつ表示）");
		// A radio button is preselected only when the stored value is exactly "0" or "1". Any
		// other value leaves both buttons of the pair unselected.
		if ("0".equals(this.display_type)) {
			type_0.setSelection(true);
		}
		type_0.setLayoutData(new RowData(220, EditorSetting.LABEL_HEIGHT));
		type_1 = new Button(composite_1, SWT.RADIO);
		type_1.setFont(StyleSetting.getInstance().getTextFontMedium());
		type_1.setText("エフェクトなし（一括表示）");
		if ("1".equals(this.display_type)) {
			type_1.setSelection(true);
		}
		type_1.setLayoutData(new RowData(220, EditorSetting.LABEL_HEIGHT));

		Composite composite_2 = new Composite(composite, SWT.NONE);
		composite_2.setLayout(rowLayout);
		isStop_0 = new Button(composite_2, SWT.RADIO);
		isStop_0.setFont(StyleSetting.getInstance().getTextFontMedium());
		isStop_0.setText("止める");
		if ("0".equals(this.is_Stop)) {
			isStop_0.setSelection(true);
		}
		isStop_0.setLayoutData(new RowData(220, EditorSetting.LABEL_HEIGHT));
		isStop_1 = new Button(composite_2, SWT.RADIO);
		isStop_1.setFont(StyleSetting.getInstance().getTextFontMedium());
		isStop_1.setText("止めない");
		if ("1".equals(this.is_Stop)) {
			isStop_1.setSelection(true);
		}
		isStop_1.setLayoutData(new RowData(220, EditorSetting.LABEL_HEIGHT));

		Composite composite_3 = new Composite(composite, SWT.NONE);
		composite_3.setLayout(rowLayout);
		this.is_line_stop = new Button(composite_3, SWT.CHECK);
		this.is_line_stop.setFont(StyleSetting.getInstance().getLabelFontMedium());
		this.is_line_stop.setText("改行で進行を止める");
		// For a new box is_line is still null, so the check box starts cleared.
		if ("1".equals(this.is_line)) {
			is_line_stop.setSelection(true);
		}
		is_line_stop.setLayoutData(new RowData(390, EditorSetting.LABEL_HEIGHT));

		// 画像
		Label label5 = new Label(composite, SWT.NONE);
		label5.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label5.setText("画像設定");
		gd = new RowData(60, EditorSetting.LABEL_HEIGHT);
		label5.setLayoutData(gd);
		// 表示する
		Listener active_listener = new Listener() {
			public void handleEvent(Event event) {
				select_image.setEnabled(is_show_image.getSelection());
				m_x.setEditable(is_show_image.getSelection());
				m_y.setEditable(is_show_image.getSelection());
			}
		};
		this.is_show_image = new Button(composite, SWT.CHECK);
		if (int_show_image == 1) {
			this.is_show_image.setSelection(true);
		}
		gd = new RowData(50, EditorSetting.LABEL_HEIGHT);
		this.is_show_image.setLayoutData(gd);
		this.is_show_image.addListener(SWT.Selection, active_listener);
		// 余白
		tmp = new Label(composite, SWT.READ_ONLY);
		tmp.setLayoutData(new RowData(280, EditorSetting.BLANK_HEIGHT));

		// 画像選択
		Label label8 = new Label(composite, SWT.NONE);
		label8.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label8.setText("画像選択");
		gd = new RowData(60, EditorSetting.LABEL_HEIGHT);
		label8.setLayoutData(gd);
		// ----select
		this.select_image = new CCombo(composite, SWT.BORDER | SWT.SINGLE);
		this.select_image.setFont(StyleSetting.getInstance().getTextFontMedium());
		// Keeps the IMAGE resources in resource_list order, so entry i in the combo is image_list
		// entry i.
		for (int i = 0; i < resource_list.size(); i++) {
			GameResource tmp_resource = resource_list.get(i);
			if (tmp_resource.getType().equals("IMAGE")) {
				image_list.add(tmp_resource);
			}
		}
		// Index 0 is selected when no id matches the box's image, and when several match, the last
		// one wins. Ids are compared as strings: for example, image_id "5" matches a resource
		// whose getId() gives 5.
		if (image_list != null && image_list.size() > 0) {
			int index = 0;
			for (int i = 0; i < image_list.size(); i++) {
				GameResource resource = image_list.get(i);
				System.out.println("resource===" + resource.getId());
				if (image_id.equals(resource.getId() + "")) {
					index = i;
				}
				this.select_image.add(resource.getFileTitle());
			}
			this.select_image.select(index);
		}
		gd = new RowData(80, EditorSetting.LABEL_HEIGHT);
		// When the image is hidden, the combo starts disabled; the offsets below are made
		// read-only in the same way.
		if (int_show_image == 0) {
			this.select_image.setEnabled(false);
		}
		this.select_image.setLayoutData(gd);

		// 画像位置x
		Label label9 = new Label(composite, SWT.NONE);
		label9.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label9.setText("画像位置X");
		gd = new RowData(60, EditorSetting.LABEL_HEIGHT);
		label9.setLayoutData(gd);
		m_x = new Text(composite, SWT.BORDER | SWT.SINGLE);
		m_x.setFont(StyleSetting.getInstance().getTextFontMedium());
		m_x.setText(int_mx + "");
		gd = new RowData(50, EditorSetting.LABEL_HEIGHT);
		if (int_show_image == 0) {
			m_x.setEditable(false);
		}
		m_x.setLayoutData(gd);
		// 画像位置Y
		Label label10 = new Label(composite, SWT.NONE);
		label10.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label10.setText("画像位置Y");
		gd = new RowData(60, EditorSetting.LABEL_HEIGHT);
		label10.setLayoutData(gd);
		m_y = new Text(composite, SWT.BORDER | SWT.SINGLE);
		m_y.setFont(StyleSetting.getInstance().getTextFontMedium());
		m_y.setText(int_my + "");
		gd = new RowData(50, EditorSetting.LABEL_HEIGHT);
		if (int_show_image == 0) {
			m_y.setEditable(false);
		}
		m_y.setLayoutData(gd);

		// メッセージ
		this.message_label = new Text(composite, SWT.BORDER);
		this.message_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		this.message_label.setEditable(false);
		this.message_label.setForeground(composite.getDisplay().getSystemColor(SWT.COLOR_RED));
		gd = new RowData(390, EditorSetting.LABEL_HEIGHT * 2);
		this.message_label.setLayoutData(gd);

		// ------決定
		Button ok;
		ok = new Button(composite, SWT.PUSH);
		ok.setFont(StyleSetting.getInstance().getLabelFontMedium());
		ok.setText("OK");
		ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// 入力値のチェック
				if (checkTextBox()) {
					// 設定
					ArrayList<TextBox> text_box_list = setting.getTextBoxs();
					// 追加の場合
					if (textBox == null) {
						// A new box gets its id from getMaxTextBoxId and is put at the head of the
						// list before the title check. The scan below therefore meets it and skips
						// it by id.
						int max_id = setting.getMaxTextBoxId();
						textBox = new TextBox();
						textBox.setId(max_id);
						text_box_list.add(0, textBox);
					}

					String layerTitle = title.getText();
					boolean isReTitle = false;
					// n has one slot per box. Only titles of the form title_digits fill a slot
					// with their suffix; the other slots stay 0.
					int n[] = new int[text_box_list.size()];
					// With one box or none, no scan runs and the title is kept as typed.
					if (text_box_list.size() > 1) {
						for (int i = 0; i < text_box_list.size(); i++) {
							TextBox fLayer = text_box_list.get(i);
							// 現在編集中のテキストボックス以外で
							if (!(textBox.getId() == fLayer.getId())) {
								String ft = fLayer.getTitle();
								// 同じ設定名が存在したらリネーム
								if (ft.equals(layerTitle)) {
									ErrorLog.write(fLayer.getId() + ":" + ft);
									isReTitle = true;
								} else if (ft.matches(Pattern.quote(layerTitle) + "_\\d{1,9}")) {
									// The suffix is counted from the "name_NN" boxes only.
									n[i] = Integer.parseInt(ft.substring(layerTitle.length() + 1));
								}
							} else if (textBox.getId() == fLayer.getId()) {
								// On reaching the edited box whose stored title already equals the
								// input, the flag is cleared and the scan stops. Entries after it
								// are not examined, and an unchanged title is not renamed.
								if (fLayer.getTitle().equals(layerTitle)) {
									isReTitle = false;
									break;
								}
							}
						}
					}

					// Worked example: the input is "Box" and other boxes are named "Box" and
					// "Box_03". n holds 3 in one slot and 0 elsewhere, the sorted maximum is 3, v
					// = 4, and the result is "Box_04". With no numbered siblings the maximum is 0,
					// which gives "Box_01".
					if (isReTitle) {
						// 既存の連番の最大値に1を足して付与
						if (n.length > 0) {
							Arrays.sort(n);
							int index = n.length - 1;
							int v = n[index] + 1;
							// Values below 10 are padded to two digits, so v = 7 gives "_07" while
							// v = 12 gives "_12".
							if (v < 10) {
								layerTitle += "_0" + v;
							} else {
								layerTitle += "_" + v;
							}
						} else {
							layerTitle += "_01";
						}
					}
					// Radio states are read only at this point. If neither button of a pair is
					// selected, the value loaded from the box is kept.
					if (type_0.getSelection()) {
						display_type = "0";
					}
					if (type_1.getSelection()) {
						display_type = "1";
					}
					if (isStop_0.getSelection()) {
						is_Stop = "0";
					}
					if (isStop_1.getSelection()) {
						is_Stop = "1";
					}
					if (is_line_stop.getSelection()) {
						is_line = "1";
					} else {
						is_line = "0";
					}

					// 設定名
					textBox.setTitle(layerTitle);
					// 設定値
					textBox.setWidth(Integer.parseInt(width.getText()));
					// These parseInt calls rely on checkTextBox having already accepted each field
					// as digits within int range.
					textBox.setHeight(Integer.parseInt(height.getText()));
					textBox.setX(Integer.parseInt(x.getText()));
					textBox.setY(Integer.parseInt(y.getText()));
					// 現在保持しているimageリストからファイルを取得（画像のないプロジェクトでは選択なし）
					if (select_image.getSelectionIndex() >= 0) {
						// A negative selection index means that no image exists or none is
						// selected. The box's stored image id and name are then left as they were.
						GameResource select_resource = image_list.get(select_image.getSelectionIndex());
						textBox.setResource(select_resource.getId() + "");
						textBox.setResourceName(select_resource.getFileName());
					}
					// Image offsets are saved even when the image is hidden and their fields are
					// read-only.
					textBox.setMX(Integer.parseInt(m_x.getText()));
					textBox.setMY(Integer.parseInt(m_y.getText()));
					textBox.setFont_type(font_type);
					textBox.setText_r(color.getRed());
					textBox.setText_g(color.getGreen());
					textBox.setText_b(color.getBlue());
					textBox.setDisplay_type(Integer.parseInt(display_type));
					textBox.setIs_Stop(Integer.parseInt(is_Stop));
					textBox.setIs_line(Integer.parseInt(is_line));
					textBox.setRow_spacing(Integer.parseInt(spacing.getText()));
					int im = 0;
					if (is_show_image.getSelection()) {
						im = 1;
					}
					textBox.setIsShowImage(im);
					// The whole setting, including every text box, is written to the project's
					// setting file before the dialog closes. Cancel saves nothing, although a new
					// box is added to the list only on OK.
					setting.save(project.getSettingFile());

					ErrorLog.write("AddPageCommandDialog===" + textBox.getTitle());
					// Close
					close();
				}
			}
		});
		gd = new RowData(70, 30);
		ok.setLayoutData(gd);

		// ------キャンセルボタン
		Button cancel;
		gd = new RowData(70, 30);
		cancel = new Button(composite, SWT.PUSH);
		cancel.setFont(StyleSetting.getInstance().getLabelFontMedium());
		cancel.setText("キャンセル");
		cancel.setLayoutData(gd);
		cancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				close();
			}
		});

		return composite;
	}

	/**
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Fixed window size: the shared dialog width plus 30 pixels, and 380 pixels high.
		newShell.setSize(EditorSetting.DIALOG_WIDTH + 30, 380);
		newShell.setText("テキストボックス");
	}

	/**
	 * テキストボックス設定のバリデーションチェック
	 * 
	 * @return 正しければtrue
	 */
	private boolean checkTextBox() {
		// チェックした結果
		boolean result = true;

		// The checks run in this order: title, width, height, X, Y, image X, image Y, spacing.
		// Each check runs only while result is still true, so only the first failure sets the
		// message and takes the focus.
		if (title.getText() == null || title.getText().equals("")) {
			message_label.setText("設定名を入力してください。");
			title.setFocus();
			result = false;
		}

		if (result) {
			if (width.getText() == null || width.getText().equals("")) {
				message_label.setText("横幅を入力してください。");
				width.setFocus();
				result = false;
			} else {
				// The pattern needs a leading digit from 1 to 9, so "0", "012" and "-5" all fail.
				// isInt also rejects digit strings too long for an int, such as "3000000000".
				if (!width.getText().matches("^[1-9][\\d]*$") || !isInt(width.getText())) {
					message_label.setText("横幅に正数を入力してください。");
					width.setFocus();
					result = false;
				}
				// "0" has already failed the pattern above, and this replaces that message with
				// the more specific zero message.
				if (width.getText().equals("0")) {
					message_label.setText("横幅が0に入力できません。");
					width.setFocus();
					result = false;
				}
			}
		}

		if (result) {
			if (height.getText() == null || height.getText().equals("")) {
				message_label.setText("縦幅を入力してください。");
				height.setFocus();
				result = false;
			} else {
				if (!height.getText().matches("^[1-9][\\d]*$") || !isInt(height.getText())) {
					message_label.setText("縦幅に正数を入力してください");
					height.setFocus();
					result = false;
				}
				if (height.getText().equals("0")) {
					message_label.setText("縦幅が0に入力できません。");
					height.setFocus();
					result = false;
				}
			}
		}

		if (result) {
			if (x.getText() == null || x.getText().equals("")) {
				message_label.setText("表示位置Xを入力してください。");
				x.setFocus();
				result = false;
			} else {
				// Only digits pass, so negative positions are rejected and leading zeros are
				// accepted. isInt also rejects values above 2147483647, which parseInt at OK
				// cannot read.
				if (!x.getText().matches("^[\\d]*$") || !isInt(x.getText())) {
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
				// Y, both image offsets and the spacing follow the same digits-only rule as X.
				if (!y.getText().matches("^[\\d]*$") || !isInt(y.getText())) {
					message_label.setText("表示位置Yに数字を入力してください");
					y.setFocus();
					result = false;
				}
			}
		}

		if (result) {
			if (m_x.getText() == null || m_x.getText().equals("")) {
				message_label.setText("画像位置Xを入力してください。");
				m_x.setFocus();
				result = false;
			} else {
				if (!m_x.getText().matches("^[\\d]*$") || !isInt(m_x.getText())) {
					message_label.setText("画像位置Xに数字を入力してください");
					m_x.setFocus();
					result = false;
				}
			}
		}
		if (result) {
			if (m_y.getText() == null || m_y.getText().equals("")) {
				message_label.setText("画像位置Yを入力してください。");
				m_y.setFocus();
				result = false;
			} else {
				if (!m_y.getText().matches("^[\\d]*$") || !isInt(m_y.getText())) {
					message_label.setText("画像位置Yに数字を入力してください");
					m_y.setFocus();
					result = false;
				}
			}
		}
		if (result) {
			if (spacing.getText() == null || spacing.getText().equals("")) {
				message_label.setText("選択肢の改行幅を入力してください。");
				spacing.setFocus();
				result = false;
			} else {
				if (!spacing.getText().matches("^[\\d]*$") || !isInt(spacing.getText())) {
					message_label.setText("選択肢の改行幅に数字を入力してください");
					spacing.setFocus();
					result = false;
				}
			}
		}

		return result;
	}

	/**
	 * Reports whether Integer.parseInt accepts the string, catching NumberFormatException instead
	 * of letting it reach the caller.
	 */
	private boolean isInt(String s) {
		try {
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
