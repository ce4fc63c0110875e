package jp.cynoro.editor.editor;
import java.util.ArrayList;
import jp.cynoro.editor.command.AddLayerCommandDialog;
import jp.cynoro.editor.command.AddTextBoxCommandDialog;
import jp.cynoro.editor.handler.GameResourceHandler;
import jp.cynoro.editor.model.GameResource;
import jp.cynoro.editor.model.GameSetting;
import jp.cynoro.editor.model.Layer;
import jp.cynoro.editor.model.Project;
import jp.cynoro.editor.model.TextBox;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;

/**
 * Editor frame for a project's basic settings. Most fields are read-only displays of GameSetting.
 * The layer and text box lists can be added to, edited, moved and deleted. Moves and deletions are
 * saved to project.getSettingFile() at once.
 */
public class OperateProjectFrame extends BaseFrame {

	private Project project = null;
	private GameSetting setting = null;
	private ArrayList<GameResource> resource_list = null;
	// basic_setting
	private Composite basic_setting_panel;
	// 基本設定 レイヤーリスト
	private List setting_layer_list;
	// 基本設定 テキストボックスリスト
	private List setting_textbox_list;

	private Text game_code;
	private Text game_title;
	private CCombo font_size;
	private Text font_cover;
	private Text loading;
	private Text imageMore;
	private Text start_button;
	private Text icon;
	private Text comment;
	private Text patch_comment;
	private Button speed_slow;
	private Button speed_default;
	private Button speed_quick;

	private Button cursor_slow;
	private Button cursor_default;
	private Button cursor_quick;
	private Button cursor_no;

	private Button patch_have;
	private Button patch_no;

	private Button tmp_display_mode1;
	private Button tmp_display_mode2;
	private Button is_custom_default1;
	private Button is_custom_default2;
	private Button is_custom_default3;
	private Button is_custom_default4;
	private Button is_custom_default5;
	private Button is_custom_default6;
	private Button is_custom;
	private Text custom_width;
	private Text custom_height;
	private Text basic_setting_message_label;

	private Button up_layer_button = null;
	private Button down_layer_button = null;
	private Button add_layer_button = null;
	private Button delete_layer_button = null;
	private Button add_textbox_button = null;
	private Button delete_textbox_button = null;

	/**
	 * The selection index of this list is used as an index into resource_list.
	 */
	private List help_list_resouce = null;

	/**
	 * Builds the whole basic settings panel from setting and resource_list. Every handler that
	 * changes layers or text boxes calls this again, so all widget fields are replaced by new
	 * widgets on each call. basic_setting_panel, setting and resource_list must be set first.
	 */
	private void setBasicSettingPanel() {
		if (basic_setting_panel != null
				&& basic_setting_panel.getChildren().length > 0) {
			// Old children are disposed first. Otherwise each rebuild would append a second copy
			// of every control to the grid.
			Control[] tmp_composite_list = basic_setting_panel.getChildren();
			for (int i = 0; i < tmp_composite_list.length; i++) {
				Control tmp = tmp_composite_list[i];
				tmp.dispose();
			}
		}
		// Every row's horizontal spans sum to 20, e.g. label 5 + field 5 + blank 10, or label 5 +
		// field 15. Where no blank follows, two label/field pairs share a row: font size with
		// start graphic, opening with icon, loading with detail.
		GridLayout layout = new GridLayout(20, false);
		basic_setting_panel.setLayout(layout);
		GridData gd = null;

		// *************
		// ゲームコード
		// *************
		Label game_code_label = new Label(basic_setting_panel, SWT.READ_ONLY);
		game_code_label.setText("ゲームコード");
		game_code_label.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 5;
		game_code_label.setLayoutData(gd);

		game_code = new Text(basic_setting_panel, SWT.SINGLE | SWT.BORDER);
		game_code.setFont(StyleSetting.getInstance().getTextFontMedium());
		// SWT's Text.setText rejects null, so every string getter of setting used for a field here
		// must return a non-null value.
		game_code.setText(setting.getCode());
		game_code.setEditable(false);
		game_code.addFocusListener(getTextFoucusListener());
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = EditorSetting.TEXT_HEIGHT;
		gd.horizontalSpan = 5;
		game_code.setLayoutData(gd);

		Label blank1 = new Label(basic_setting_panel, SWT.READ_ONLY);
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 10;
		blank1.setLayoutData(gd);

		// *************
		// ゲームのタイトル
		// *************
		Label game_title_label = new Label(basic_setting_panel, SWT.READ_ONLY);
		game_title_label.setText("ゲームのタイトル");
		game_title_label.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 5;
		game_title_label.setLayoutData(gd);

		game_title = new Text(basic_setting_panel, SWT.SINGLE | SWT.BORDER);
		game_title.setFont(StyleSetting.getInstance().getTextFontMedium());
		game_title.setText(setting.getTitle());
		game_title.addFocusListener(getTextFoucusListener());
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = EditorSetting.TEXT_HEIGHT;
		gd.horizontalSpan = 5;
		game_title.setLayoutData(gd);
		game_title.setEditable(false);

		Label blank2 = new Label(basic_setting_panel, SWT.READ_ONLY);
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 10;
		blank2.setLayoutData(gd);

		// *************
		// パッチ有無
		// *************
		Label patch_label = new Label(basic_setting_panel, SWT.READ_ONLY);
		patch_label.setText("パッチ");
		patch_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 5;
		patch_label.setLayoutData(gd);

		patch_have = new Button(basic_setting_panel, SWT.RADIO);
		patch_have.setFont(StyleSetting.getInstance().getLabelFontMedium());
		patch_have.setText("あり");
		// Only 1 and 0 map to a radio. Any other stored patch value leaves both unselected.
		if (setting.getPatch() == 1)
			patch_have.setSelection(true);
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.TEXT_HEIGHT;
		gd.horizontalSpan = 4;
		patch_have.setLayoutData(gd);

		patch_no = new Button(basic_setting_panel, SWT.RADIO);
		patch_no.setFont(StyleSetting.getInstance().getLabelFontMedium());
		patch_no.setText("なし");
		if (setting.getPatch() == 0)
			patch_no.setSelection(true);
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.TEXT_HEIGHT;
		gd.horizontalSpan = 6;
		patch_no.setLayoutData(gd);

		Label blank3 = new Label(basic_setting_panel, SWT.READ_ONLY);
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 5;
		blank3.setLayoutData(gd);

		// *************
		// パッチの表示名
		// *************
		Label patch_comment_label = new Label(basic_setting_panel, SWT.READ_ONLY);
		patch_comment_label.setText("パッチの表示名");
		patch_comment_label.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 5;
		patch_comment_label.setLayoutData(gd);

		patch_comment = new Text(basic_setting_panel, SWT.SINGLE | SWT.BORDER);
		patch_comment.setFont(StyleSetting.getInstance().getTextFontMedium());
		patch_comment.setText(setting.getPatchComment());
		patch_comment.addFocusListener(getTextFoucusListener());
		patch_comment.setEditable(false);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = EditorSetting.TEXT_HEIGHT;
		gd.horizontalSpan = 5;
		patch_comment.setLayoutData(gd);

		Label blank6 = new Label(basic_setting_panel, SWT.READ_ONLY);
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 10;
		blank6.setLayoutData(gd);

		// *************
		// ゲームの紹介文
		// *************
		Label comment_label = new Label(basic_setting_panel, SWT.READ_ONLY);
		comment_label.setText("ゲームの紹介文");
		comment_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 5;
		comment_label.setLayoutData(gd);

		comment = new Text(basic_setting_panel, SWT.SINGLE | SWT.BORDER);
		comment.setFont(StyleSetting.getInstance().getTextFontMedium());
		comment.setText(setting.getComment());
		comment.addFocusListener(getTextFoucusListener());
		comment.setEditable(false);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = EditorSetting.TEXT_HEIGHT;
		gd.horizontalSpan = 15;
		comment.setLayoutData(gd);

		// *************
		// 基本文字列サイズ
		// *************
		Label font_label = new Label(basic_setting_panel, SWT.READ_ONLY);
		font_label.setText("基本フォントサイズ");
		font_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 5;
		font_label.setLayoutData(gd);

		font_size = new CCombo(basic_setting_panel, SWT.SINGLE | SWT.BORDER);
		font_size.setFont(StyleSetting.getInstance().getTextFontMedium());
		String now_size = setting.getFontSize();
		// Item i is FONT_SIZE_LIST entry i plus "px", so the combo index equals the list index: a
		// stored "12" selects "12px". A size not in the list selects nothing. now_size must not be
		// null, since equals is called on it.
		for (int i = 0; i < EditorSetting.FONT_SIZE_LIST.size(); i++) {
			String tmp_size = EditorSetting.FONT_SIZE_LIST.get(i);
			font_size.add(tmp_size + "px");
			if (now_size.equals(tmp_size)) {
				font_size.select(i);
			}
		}
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = EditorSetting.SELECT_HEIGHT;
		gd.horizontalSpan = 5;
		font_size.setLayoutData(gd);

		// *************
		// スタートグラフィック
		// *************
		Label start_label = new Label(basic_setting_panel, SWT.READ_ONLY);
		start_label.setText("スタートグラフィック");
		start_label
				.setFont(StyleSetting.getInstance().getLabelFontMedium());
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 5;
		start_label.setLayoutData(gd);

		// The field shows the value looked up for the stored file name, while setData keeps the
		// file name itself. Code needing the setting value must read getData, not getText.
		String start_file = setting.getStartButton();
		start_file = GameResourceHandler.getResourceTitleByFileName(
				resource_list, start_file);
		start_button = new Text(basic_setting_panel, SWT.SINGLE | SWT.BORDER);
		start_button.setFont(StyleSetting.getInstance().getTextFontMedium());
		start_button.setText(start_file);
		start_button.setData(setting.getStartButton());
		start_button.addFocusListener(getTextFoucusListener());
		start_button.setEditable(false);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = EditorSetting.TEXT_HEIGHT;
		gd.horizontalSpan = 5;
		start_button.setLayoutData(gd);
		start_button.addFocusListener(getTextFoucusListener());

		// *************
		// オープニンググラフィック
		// *************
		Label font_cover_label = new Label(basic_setting_panel, SWT.READ_ONLY);
		font_cover_label.setText("オープニンググラフィック");
		font_cover_label.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 5;
		font_cover_label.setLayoutData(gd);

		String font_cover_file = setting.getFrontCover();
		font_cover_file = GameResourceHandler.getResourceTitleByFileName(
				resource_list, font_cover_file);
		font_cover = new Text(basic_setting_panel, SWT.SINGLE | SWT.BORDER);
		font_cover.setFont(StyleSetting.getInstance().getTextFontMedium());
		font_cover.setText(font_cover_file);
		font_cover.setData(setting.getFrontCover());
		font_cover.addFocusListener(getTextFoucusListener());
		font_cover.setEditable(false);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = EditorSetting.TEXT_HEIGHT;
		gd.horizontalSpan = 5;
		font_cover.setLayoutData(gd);

		// *************
		// ゲームアイコン
		// *************
		Label icon_label = new Label(basic_setting_panel, SWT.READ_ONLY);
		icon_label.setText("ゲームアイコン");
		icon_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 5;
		icon_label.setLayoutData(gd);

		String icon_file = setting.getIcon();
		icon_file = GameResourceHandler.getResourceTitleByFileName(
				resource_list, icon_file);
		icon = new Text(basic_setting_panel, SWT.SINGLE | SWT.BORDER);
		icon.setFont(StyleSetting.getInstance().getTextFontMedium());
		icon.setText(icon_file);
		icon.setData(setting.getIcon());
		icon.addFocusListener(getTextFoucusListener());
		icon.setEditable(false);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = EditorSetting.TEXT_HEIGHT;
		gd.horizontalSpan = 5;
		icon.setLayoutData(gd);
		icon.addFocusListener(getTextFoucusListener());

		// *************
		// 読み込み中グラフィック
		// *************
		Label image_loading_label = new Label(basic_setting_panel, SWT.READ_ONLY);
		image_loading_label.setText("読み込み中グラフィック");
		image_loading_label.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 5;
		image_loading_label.setLayoutData(gd);

		String loading_file = setting.getLoading();
		loading_file = GameResourceHandler.getResourceTitleByFileName(
				resource_list, loading_file);
		loading = new Text(basic_setting_panel, SWT.SINGLE | SWT.BORDER);
		loading.setFont(StyleSetting.getInstance().getTextFontMedium());
		loading.setText(loading_file);
		loading.setData(setting.getLoading());
		loading.addFocusListener(getTextFoucusListener());
		loading.setEditable(false);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = EditorSetting.TEXT_HEIGHT;
		gd.horizontalSpan = 5;
		loading.setLayoutData(gd);

		// *************
		// 詳細あり
		// *************
		Label image_more = new Label(basic_setting_panel, SWT.READ_ONLY);
		image_more.setText("詳細グラフィック");
		image_more.setFont(StyleSetting.getInstance().getLabelFontMedium());
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 5;
		image_more.setLayoutData(gd);

		String image_more_file = setting.getImageMore();
		image_more_file = GameResourceHandler.getResourceTitleByFileName(
				resource_list, image_more_file);
		imageMore = new Text(basic_setting_panel, SWT.SINGLE | SWT.BORDER);
		imageMore.setFont(StyleSetting.getInstance().getTextFontMedium());
		imageMore.setText(image_more_file);
		imageMore.setData(setting.getImageMore());
		imageMore.addFocusListener(getTextFoucusListener());
		imageMore.setEditable(false);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = EditorSetting.TEXT_HEIGHT;
		gd.horizontalSpan = 5;
		imageMore.setLayoutData(gd);

		// *************
		// 進行スピード
		// *************
		Label speed_label = new Label(basic_setting_panel, SWT.READ_ONLY);
		speed_label.setText("進行スピード");
		speed_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 5;
		speed_label.setLayoutData(gd);

		// Each speed, cursor and OS radio is 80 px wide.
		int radio_width = 80;
		Composite speed_panel = new Composite(basic_setting_panel, SWT.NONE);
		gd = new GridData(SWT.BEGINNING);
		gd.horizontalSpan = 15;
		gd.widthHint = 400;
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		speed_panel.setLayoutData(gd);

		RowLayout rowLayout = new RowLayout();
		rowLayout.pack = true;
		rowLayout.marginTop = 1;
		speed_panel.setLayout(rowLayout);

		speed_slow = new Button(speed_panel, SWT.RADIO);
		speed_slow.setText("遅い");
		speed_slow.setFont(StyleSetting.getInstance().getLabelFontMedium());
		speed_slow.setLayoutData(new RowData(radio_width,
				EditorSetting.LABEL_HEIGHT));
		// SPEED indexes 0, 1 and 2 map to slow, normal and quick by exact int match. A value
		// matching none leaves all three unselected.
		speed_slow.setSelection(EditorSetting.SPEED[0] == setting.getSpeed());

		speed_default = new Button(speed_panel, SWT.RADIO);
		speed_default.setText("普通");
		speed_default
				.setFont(StyleSetting.getInstance().getLabelFontMedium());
		speed_default.setLayoutData(new RowData(radio_width,
				EditorSetting.LABEL_HEIGHT));
		speed_default
				.setSelection(EditorSetting.SPEED[1] == setting.getSpeed());

		speed_quick = new Button(speed_panel, SWT.RADIO);
		speed_quick.setText("速い");
		speed_quick.setFont(StyleSetting.getInstance().getLabelFontMedium());
		speed_quick.setLayoutData(new RowData(radio_width,
				EditorSetting.LABEL_HEIGHT));
		speed_quick.setSelection(EditorSetting.SPEED[2] == setting.getSpeed());

		// *************
		// カーソール点滅スピード
		// *************
		Label cursor_label = new Label(basic_setting_panel, SWT.READ_ONLY);
		cursor_label.setText("カーソル点滅スピード");
		cursor_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 5;
		cursor_label.setLayoutData(gd);

		Composite cursor_panel = new Composite(basic_setting_panel, SWT.NONE);
		gd = new GridData(SWT.BEGINNING);
		gd.horizontalSpan = 15;
		gd.widthHint = 400;
		gd.heightHint = EditorSetting.LABEL_HEIGHT + 2;
		cursor_panel.setLayoutData(gd);

		RowLayout cursor_layout = new RowLayout();
		rowLayout.pack = true;
		rowLayout.marginTop = 1;
		cursor_panel.setLayout(cursor_layout);

		cursor_slow = new Button(cursor_panel, SWT.RADIO);
		cursor_slow.setText("遅い");
		cursor_slow.setFont(StyleSetting.getInstance().getLabelFontMedium());
		cursor_slow.setLayoutData(new RowData(radio_width,
				EditorSetting.LABEL_HEIGHT));
		// The same mapping uses MASTER_THREAD_INTERVAL. A cursor value of 0 selects the no-blink
		// radio instead.
		cursor_slow
				.setSelection(EditorSetting.MASTER_THREAD_INTERVAL[0] == setting
						.getCursor());

		cursor_default = new Button(cursor_panel, SWT.RADIO);
		cursor_default.setText("普通");
		cursor_default
				.setFont(StyleSetting.getInstance().getLabelFontMedium());
		cursor_default.setLayoutData(new RowData(radio_width,
				EditorSetting.LABEL_HEIGHT));
		cursor_default
				.setSelection(EditorSetting.MASTER_THREAD_INTERVAL[1] == setting
						.getCursor());

		cursor_quick = new Button(cursor_panel, SWT.RADIO);
		cursor_quick.setText("速い");
		cursor_quick.setFont(StyleSetting.getInstance().getLabelFontMedium());
		cursor_quick.setLayoutData(new RowData(radio_width,
				EditorSetting.LABEL_HEIGHT));
		cursor_quick
				.setSelection(EditorSetting.MASTER_THREAD_INTERVAL[2] == setting
						.getCursor());

		cursor_no = new Button(cursor_panel, SWT.RADIO);
		cursor_no.setText("点滅しない");
		cursor_no.setFont(StyleSetting.getInstance().getLabelFontMedium());
		cursor_no.setLayoutData(new RowData(radio_width,
				EditorSetting.LABEL_HEIGHT));
		cursor_no.setSelection(setting.getCursor() == 0);

		// *******************
		// 対応OS
		// *******************
		Label tmp_display_label1 = new Label(basic_setting_panel, SWT.READ_ONLY);
		tmp_display_label1.setText("対応OS");
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 5;
		tmp_display_label1.setLayoutData(gd);

		Composite display_panel = new Composite(basic_setting_panel, SWT.NONE);
		gd = new GridData(SWT.BEGINNING);
		gd.horizontalSpan = 15;
		gd.widthHint = 300;
		gd.heightHint = EditorSetting.LABEL_HEIGHT + 2;
		display_panel.setLayoutData(gd);

		RowLayout display_layout = new RowLayout();
		rowLayout.pack = true;
		rowLayout.marginTop = 1;
		display_panel.setLayout(display_layout);

		tmp_display_mode1 = new Button(display_panel, SWT.RADIO);
		tmp_display_mode1.setText("android");
		tmp_display_mode1.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		tmp_display_mode1.setLayoutData(new RowData(80,
				EditorSetting.LABEL_HEIGHT));
		if ("android".equals(setting.getModel())) {
			tmp_display_mode1.setSelection(true);
		}

		tmp_display_mode2 = new Button(display_panel, SWT.RADIO);
		tmp_display_mode2.setText("iOS");
		tmp_display_mode2.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		tmp_display_mode2
				.setLayoutData(new RowData(80, EditorSetting.LABEL_HEIGHT));
		// Only "iOS" selects the iOS radio. Any other model, including null, falls back to
		// android.
		if ("iOS".equals(setting.getModel())) {
			tmp_display_mode2.setSelection(true);
		} else {
			tmp_display_mode1.setSelection(true);
		}

		// *************
		// 対象画面サイズ
		// *************
		Label tmp_display_label = new Label(basic_setting_panel, SWT.READ_ONLY);
		tmp_display_label.setText("対象画面サイズ");
		tmp_display_label.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 5;
		tmp_display_label.setLayoutData(gd);

		Composite custom_panel = new Composite(basic_setting_panel, SWT.NONE);
		gd = new GridData(SWT.BEGINNING);
		gd.horizontalSpan = 15;
		gd.widthHint = 550;
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		custom_panel.setLayoutData(gd);

		RowLayout custom_layout = new RowLayout();
		custom_layout.pack = true;
		custom_layout.marginTop = 1;
		custom_panel.setLayout(custom_layout);

		int row_width = 80;
		is_custom_default1 = new Button(custom_panel, SWT.RADIO);
		is_custom_default1.setText("320x480");
		is_custom_default1
				.setFont(StyleSetting.getInstance().getLabelFontMedium());
		// isCustom "1" to "6" picks the six presets in order, and "0" picks custom. Any other
		// value selects none.
		if ("1".equals(setting.getIsCustom())) {
			is_custom_default1.setSelection(true);
		}
		is_custom_default1.setLayoutData(new RowData(row_width,
				EditorSetting.LABEL_HEIGHT));
		// SWT groups radio buttons by parent Composite. is_custom lives in custom_size_panel, not
		// custom_panel, so picking a preset does not clear it on its own. This listener clears it
		// and locks width and height. The listener reads the fields when fired, and by then
		// is_custom and the size fields exist.
		is_custom_default1.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				is_custom.setSelection(false);
				custom_width.setEditable(false);
				custom_height.setEditable(false);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});

		is_custom_default2 = new Button(custom_panel, SWT.RADIO);
		is_custom_default2.setText("480x320");
		is_custom_default2
				.setFont(StyleSetting.getInstance().getLabelFontMedium());
		if ("2".equals(setting.getIsCustom())) {
			is_custom_default2.setSelection(true);
		}
		is_custom_default2.setLayoutData(new RowData(row_width,
				EditorSetting.LABEL_HEIGHT));
		is_custom_default2.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				is_custom.setSelection(false);
				custom_width.setEditable(false);
				custom_height.setEditable(false);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});

		is_custom_default3 = new Button(custom_panel, SWT.RADIO);
		is_custom_default3.setText("480x720");
		is_custom_default3
				.setFont(StyleSetting.getInstance().getLabelFontMedium());
		if ("3".equals(setting.getIsCustom())) {
			is_custom_default3.setSelection(true);
		}
		is_custom_default3.setLayoutData(new RowData(row_width,
				EditorSetting.LABEL_HEIGHT));
		is_custom_default3.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				is_custom.setSelection(false);
				custom_width.setEditable(false);
				custom_height.setEditable(false);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});

		is_custom_default4 = new Button(custom_panel, SWT.RADIO);
		is_custom_default4.setText("720x480");
		is_custom_default4
				.setFont(StyleSetting.getInstance().getLabelFontMedium());
		if ("4".equals(setting.getIsCustom())) {
			is_custom_default4.setSelection(true);
		}
		is_custom_default4.setLayoutData(new RowData(row_width,
				EditorSetting.LABEL_HEIGHT));
		is_custom_default4.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				is_custom.setSelection(false);
				custom_width.setEditable(false);
				custom_height.setEditable(false);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});

		is_custom_default5 = new Button(custom_panel, SWT.RADIO);
		is_custom_default5.setText("600x960");
		is_custom_default5
				.setFont(StyleSetting.getInstance().getLabelFontMedium());
		if ("5".equals(setting.getIsCustom())) {
			is_custom_default5.setSelection(true);
		}
		is_custom_default5.setLayoutData(new RowData(row_width,
				EditorSetting.LABEL_HEIGHT));
		is_custom_default5.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				is_custom.setSelection(false);
				custom_width.setEditable(false);
				custom_height.setEditable(false);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});

		is_custom_default6 = new Button(custom_panel, SWT.RADIO);
		is_custom_default6.setText("960x600");
		is_custom_default6
				.setFont(StyleSetting.getInstance().getLabelFontMedium());
		if ("6".equals(setting.getIsCustom())) {
			is_custom_default6.setSelection(true);
		}
		is_custom_default6.setLayoutData(new RowData(row_width,
				EditorSetting.LABEL_HEIGHT));
		is_custom_default6.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				is_custom.setSelection(false);
				custom_width.setEditable(false);
				custom_height.setEditable(false);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});

		Label custom_line_label = new Label(custom_panel, SWT.READ_ONLY);
		custom_line_label.setLayoutData(new RowData(670, 2));

		// This is the reverse of the preset listeners. When the custom radio is selected, the six
		// presets in the other Composite are cleared by hand and width and height become editable.
		Listener active_listener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				is_custom_default1.setSelection(!is_custom.getSelection());
				is_custom_default2.setSelection(!is_custom.getSelection());
				is_custom_default3.setSelection(!is_custom.getSelection());
				is_custom_default4.setSelection(!is_custom.getSelection());
				is_custom_default5.setSelection(!is_custom.getSelection());
				is_custom_default6.setSelection(!is_custom.getSelection());
				custom_width.setEditable(is_custom.getSelection());
				custom_height.setEditable(is_custom.getSelection());
			}
		};

		Composite custom_size_panel = new Composite(basic_setting_panel,
				SWT.NONE);
		gd = new GridData(SWT.BEGINNING);
		gd.horizontalSpan = 10;
		gd.widthHint = 500;
		gd.heightHint = EditorSetting.LABEL_HEIGHT + 8;
		custom_size_panel.setLayoutData(gd);

		RowLayout size_layout = new RowLayout();
		rowLayout.pack = true;
		rowLayout.marginTop = 1;
		custom_size_panel.setLayout(size_layout);

		Label label = new Label(custom_size_panel, SWT.NONE);
		label.setLayoutData(new RowData(182, EditorSetting.LABEL_HEIGHT));

		is_custom = new Button(custom_size_panel, SWT.RADIO);
		is_custom.setText("カスタム");
		is_custom.setFont(StyleSetting.getInstance().getLabelFontMedium());
		if ("0".equals(setting.getIsCustom())) {
			is_custom.setSelection(true);
		}
		is_custom.setLayoutData(new RowData(100, EditorSetting.LABEL_HEIGHT));
		is_custom.addListener(SWT.Selection, active_listener);

		Label tmp_display_width_label = new Label(custom_size_panel, SWT.READ_ONLY);
		tmp_display_width_label.setText("横幅");
		tmp_display_width_label.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		tmp_display_width_label.setLayoutData(new RowData(EditorSetting.TEXT_WIDTH1,
				EditorSetting.LABEL_HEIGHT));
		custom_width = new Text(custom_size_panel, SWT.SINGLE | SWT.BORDER);
		custom_width.setFont(StyleSetting.getInstance().getTextFontMedium());
		custom_width.setText(setting.getCustomWidth());
		custom_width.addFocusListener(getTextFoucusListener());
		// Width and height are limited to three characters, e.g. "720". The limit does not
		// restrict the field to digits.
		custom_width.setTextLimit(3);
		// The field is editable only while the custom radio is selected; the radio listeners keep
		// this in step afterwards.
		custom_width.setEditable(is_custom.getSelection());
		custom_width.setLayoutData(new RowData(EditorSetting.TEXT_WIDTH1,
				EditorSetting.TEXT_HEIGHT - 4));

		Label tmp = new Label(custom_size_panel, SWT.READ_ONLY);
		tmp.setFont(StyleSetting.getInstance().getLabelFontMedium());
		tmp.setLayoutData(new RowData(20, EditorSetting.LABEL_HEIGHT));

		Label tmp_display_height_label = new Label(custom_size_panel, SWT.READ_ONLY);
		tmp_display_height_label.setText("縦幅");
		tmp_display_height_label.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		tmp_display_height_label.setLayoutData(new RowData(EditorSetting.TEXT_WIDTH1,
				EditorSetting.LABEL_HEIGHT));
		custom_height = new Text(custom_size_panel, SWT.SINGLE | SWT.BORDER);
		custom_height.setFont(StyleSetting.getInstance().getTextFontMedium());
		custom_height.setText(setting.getCustomHeight());
		custom_height.setTextLimit(3);
		custom_height.addFocusListener(getTextFoucusListener());
		custom_height.setEditable(is_custom.getSelection());
		custom_height.setLayoutData(new RowData(EditorSetting.TEXT_WIDTH1,
				EditorSetting.TEXT_HEIGHT - 4));

		Composite layer_panel = new Composite(basic_setting_panel, 0);
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 20;
		layer_panel.setLayoutData(gd);
		GridLayout grid_layout = new GridLayout(4, false);
		layer_panel.setLayout(grid_layout);

		// レイヤ一設定
		Label tmp_layer_label = new Label(layer_panel, SWT.READ_ONLY);
		tmp_layer_label.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		tmp_layer_label.setText("[レイヤー設定]");
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 2;
		tmp_layer_label.setLayoutData(gd);
		// テキストボックス設定
		Label tmp_textbox_label = new Label(layer_panel, SWT.READ_ONLY);
		tmp_textbox_label.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		tmp_textbox_label.setText("[テキストボックス設定]");
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 2;
		tmp_textbox_label.setLayoutData(gd);
		// レイヤ一リスト
		gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 1;
		gd.verticalSpan = 4;
		setting_layer_list = new List(layer_panel, SWT.BORDER | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.SINGLE);
		setting_layer_list.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());

		// Each title's list index equals its index in setting.getLayers(). The double-click and
		// move handlers rely on this to map a selection back to its Layer. setData is keyed by
		// title, so layers with the same title share one entry and the later one wins.
		ArrayList<Layer> layer_list = setting.getLayers();
		if (layer_list != null && layer_list.size() > 0) {
			for (int i = 0; i < layer_list.size(); i++) {
				Layer layer = layer_list.get(i);
				this.setting_layer_list.add(layer.getTitle());
				this.setting_layer_list.setData(layer.getTitle(), layer);
			}
		}
		setting_layer_list.setLayoutData(gd);
		setting_layer_list.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		// Selecting a row only refreshes which buttons are enabled.
		setting_layer_list.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setBasicSettingButtonStatus();
			}
		});
		setting_layer_list.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent event) {
				// The row index doubles as the index into setting.getLayers(). -1 means no
				// selection, and nothing happens.
				ArrayList<Layer> layer_list = setting.getLayers();
				int select_index = setting_layer_list.getSelectionIndex();
				if (select_index >= 0) {
					Layer layer = layer_list.get(select_index);
					AddLayerCommandDialog add_layer_dlg = new AddLayerCommandDialog(
							shell, project, setting, layer);
					add_layer_dlg.open();
					setBasicSettingPanel();
					basic_setting_panel.update();
					basic_setting_panel.layout(true);
					// Selection is restored by index, so it stays on the same row even if the
					// dialog changed the layer's title.
					setting_layer_list.setSelection(select_index);
					setBasicSettingButtonStatus();
				}
			}
		});

		// The 4-column grid fills cells in creation order, and both lists span four rows in
		// columns 1 and 3. That is why layer buttons (column 2) and text box buttons (column 4)
		// are created alternately. Moving one creation changes which column a button lands in.
		up_layer_button = new Button(layer_panel, SWT.PUSH);
		up_layer_button.setImage(EditorSetting.icons.icon_up);
		up_layer_button.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		up_layer_button.setEnabled(false);
		up_layer_button.setAlignment(SWT.CENTER);
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.ICON_BUTTON_HEIGHT;
		gd.widthHint = EditorSetting.ICON_BUTTON_WIDTH;
		up_layer_button.setLayoutData(gd);
		up_layer_button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ArrayList<Layer> layers = setting.getLayers();
				int select_index = setting_layer_list.getSelectionIndex();
				// getSelectionIndex returns -1 with no selection. The upper bound also guards a
				// list that is out of step with the layers.
				if (select_index < 0 || select_index > layers.size() - 1) {
					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage("対象レイヤーを指定してください。");
					box.open();
					return;
				}
				Layer layer = layers.get(select_index);
				// The first layer cannot move further up.
				if (select_index == 0) {
					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage("上に移動できません。");
					box.open();
					return;
				}
				// Removing and then inserting swaps the layer with the one above. Example: [A, B,
				// C] with C at index 2 becomes [A, B], then [A, C, B], and selection moves to
				// index 1.
				layers.remove(select_index);
				layers.add(select_index - 1, layer);
				// The move is already made in the shared list. A failed save only changes the
				// message; the in-memory order stays moved.
				if (setting.save(project.getSettingFile())) {
					basic_setting_message_label.setText("上に移動しました。");
				} else {
					basic_setting_message_label.setText("エラーが発生しました。");
				}
				setBasicSettingPanel();
				basic_setting_panel.update();
				basic_setting_panel.layout(true);
				// The rebuild replaced the list widget, so focus and selection go to the new one.
				// SWT's setSelection sends no selection event, so button states are refreshed by
				// the explicit call below.
				setting_layer_list.forceFocus();
				setting_layer_list.setSelection(select_index - 1);
				setBasicSettingButtonStatus();
			}
		});

		gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 1;
		gd.verticalSpan = 4;
		setting_textbox_list = new List(layer_panel, SWT.BORDER | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.SINGLE);
		// As with layers, the list index equals the index in setting.getTextBoxs(). Duplicate
		// titles share one setData entry.
		ArrayList<TextBox> textbox_list = setting.getTextBoxs();
		if (textbox_list != null && textbox_list.size() > 0) {
			for (int i = 0; i < textbox_list.size(); i++) {
				TextBox textBox = textbox_list.get(i);
				this.setting_textbox_list.add(textBox.getTitle());
				this.setting_textbox_list.setData(textBox.getTitle(), textBox);
			}
		}
		setting_textbox_list.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent event) {
				GameResource selected_resource = null;
				String resource_id = "";
				// The help list's selection index is used directly as an index into resource_list,
				// so both must hold resources in the same order. With no selection, an empty id is
				// passed to the dialog.
				if (help_list_resouce.getSelectionIndex() >= 0) {
					selected_resource = resource_list.get(help_list_resouce
							.getSelectionIndex());
					resource_id = selected_resource.getId() + "";
				}
				ArrayList<TextBox> textbox_list = setting.getTextBoxs();
				int select_index = setting_textbox_list.getSelectionIndex();
				if (select_index >= 0) {
					TextBox text_box = textbox_list.get(select_index);
					AddTextBoxCommandDialog add_textbox_dlg = new AddTextBoxCommandDialog(
							shell, project, setting, text_box, resource_list,
							resource_id);
					add_textbox_dlg.open();
					setBasicSettingPanel();
					basic_setting_panel.update();
					basic_setting_panel.layout(true);
					setting_textbox_list.setSelection(select_index);
					setBasicSettingButtonStatus();
				}
			}
		});
		setting_textbox_list.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setBasicSettingButtonStatus();
			}
		});

		setting_textbox_list.setLayoutData(gd);
		setting_textbox_list.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());

		add_textbox_button = new Button(layer_panel, SWT.PUSH);
		add_textbox_button.setImage(EditorSetting.icons.icon_plus);
		add_textbox_button.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		add_textbox_button.setAlignment(SWT.CENTER);
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.ICON_BUTTON_HEIGHT;
		gd.widthHint = EditorSetting.ICON_BUTTON_WIDTH;
		add_textbox_button.setLayoutData(gd);
		add_textbox_button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				GameResource selected_resource = null;
				String resource_id = "";
				if (help_list_resouce.getSelectionIndex() >= 0) {
					selected_resource = resource_list.get(help_list_resouce
							.getSelectionIndex());
					resource_id = selected_resource.getId() + "";
				}
				AddTextBoxCommandDialog add_textbox_dlg = new AddTextBoxCommandDialog(
						shell, project, setting, null, resource_list,
						resource_id);
				add_textbox_dlg.open();
				setBasicSettingPanel();
				basic_setting_panel.update();
				basic_setting_panel.layout(true);
				// After adding, the first text box is selected, not necessarily the new one.
				if (setting_textbox_list.getItemCount() > 0)
					setting_textbox_list.setSelection(0);
				setBasicSettingButtonStatus();
			}
		});

		down_layer_button = new Button(layer_panel, SWT.PUSH);
		down_layer_button.setImage(EditorSetting.icons.icon_down);
		down_layer_button.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		down_layer_button.setAlignment(SWT.CENTER);
		down_layer_button.setEnabled(false);
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.ICON_BUTTON_HEIGHT;
		gd.widthHint = EditorSetting.ICON_BUTTON_WIDTH;
		down_layer_button.setLayoutData(gd);
		down_layer_button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ArrayList<Layer> layers = setting.getLayers();
				int select_index = setting_layer_list.getSelectionIndex();
				if (select_index < 0 || select_index > layers.size() - 1) {
					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage("対象レイヤーを指定してください。");
					box.open();
					return;
				}
				Layer layer = layers.get(select_index);
				// The last layer cannot move further down.
				if (select_index >= layers.size() - 1) {
					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage("下に移動できません。");
					box.open();
					return;
				}
				// Example: [A, B, C] with A at index 0 becomes [B, C], then [B, A, C], and
				// selection moves to index 1.
				layers.remove(select_index);
				layers.add(select_index + 1, layer);
				if (setting.save(project.getSettingFile())) {
					basic_setting_message_label.setText("下に移動しました。");
				} else {
					basic_setting_message_label.setText("エラーが発生しました。");
				}
				setBasicSettingPanel();
				basic_setting_panel.update();
				basic_setting_panel.layout(true);
				setting_layer_list.forceFocus();
				setting_layer_list.setSelection(select_index + 1);
				setBasicSettingButtonStatus();
			}
		});

		delete_textbox_button = new Button(layer_panel, SWT.PUSH);
		delete_textbox_button.setImage(EditorSetting.icons.icon_minus);
		delete_textbox_button.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		delete_textbox_button.setEnabled(false);
		delete_textbox_button.setAlignment(SWT.CENTER);
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.ICON_BUTTON_HEIGHT;
		gd.widthHint = EditorSetting.ICON_BUTTON_WIDTH;
		delete_textbox_button.setLayoutData(gd);
		delete_textbox_button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Confirmation comes before the selection check, so with nothing selected the user
				// confirms first and then sees the error.
				MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION
						| SWT.OK | SWT.CANCEL);
				box.setMessage("このテキストボックスを削除しますか？");
				int ret = box.open();
				if (ret == SWT.OK) {
					ArrayList<TextBox> textboxs = setting.getTextBoxs();
					int select_index = setting_textbox_list
							.getSelectionIndex();
					if (select_index < 0 || select_index > textboxs.size() - 1) {
						box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						box.setMessage("対象テキストボックスを指定してください。");
						box.open();
						return;
					}
					// The text box is removed from the shared list before saving. A failed save
					// leaves it removed in memory.
					textboxs.remove(select_index);
					if (setting.save(project.getSettingFile())) {
						basic_setting_message_label.setText("削除しました。");
					} else {
						basic_setting_message_label.setText("エラーが発生しました。");
					}
					setBasicSettingPanel();
					basic_setting_panel.update();
					basic_setting_panel.layout(true);
					if (setting_textbox_list.getItemCount() > 0)
						setting_textbox_list.setSelection(0);
					setBasicSettingButtonStatus();
				}
			}
		});

		add_layer_button = new Button(layer_panel, SWT.PUSH);
		add_layer_button.setImage(EditorSetting.icons.icon_plus);
		add_layer_button
				.setFont(StyleSetting.getInstance().getLabelFontMedium());
		add_layer_button.setAlignment(SWT.CENTER);
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.ICON_BUTTON_HEIGHT;
		gd.widthHint = EditorSetting.ICON_BUTTON_WIDTH;
		add_layer_button.setLayoutData(gd);
		add_layer_button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				AddLayerCommandDialog add_pager_dlg = new AddLayerCommandDialog(
						shell, project, setting, null);
				add_pager_dlg.open();
				setBasicSettingPanel();
				basic_setting_panel.update();
				basic_setting_panel.layout(true);
				// After adding, the first layer is selected, not necessarily the new one.
				if (setting_layer_list.getItemCount() > 0)
					setting_layer_list.setSelection(0);
				setBasicSettingButtonStatus();
			}
		});

		// label for layout
		Label tmp_label = new Label(layer_panel, 0);
		gd = new GridData(SWT.BEGINNING);
		tmp_label.setLayoutData(gd);

		delete_layer_button = new Button(layer_panel, SWT.PUSH);
		delete_layer_button.setImage(EditorSetting.icons.icon_minus);
		delete_layer_button.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		delete_layer_button.setAlignment(SWT.CENTER);
		delete_layer_button.setEnabled(false);
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.ICON_BUTTON_HEIGHT;
		gd.widthHint = EditorSetting.ICON_BUTTON_WIDTH;
		gd.verticalAlignment = SWT.TOP;
		delete_layer_button.setLayoutData(gd);
		delete_layer_button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION
						| SWT.OK | SWT.CANCEL);
				box.setMessage("このレイヤーを削除しますか？");
				int ret = box.open();
				if (ret == SWT.OK) {
					ArrayList<Layer> layers = setting.getLayers();
					int select_index = setting_layer_list.getSelectionIndex();
					if (select_index < 0 || select_index > layers.size() - 1) {
						box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						box.setMessage("レイヤーを指定されていません。");
						box.open();
						return;
					}
					layers.remove(select_index);
					if (setting.save(project.getSettingFile())) {
						basic_setting_message_label.setText("削除しました。");
					} else {
						basic_setting_message_label.setText("エラーが発生しました。");
					}
					setBasicSettingPanel();
					basic_setting_panel.update();
					basic_setting_panel.layout(true);
					if (setting_layer_list.getItemCount() > 0)
						setting_layer_list.setSelection(0);
					setBasicSettingButtonStatus();
				}
			}
		});

		// Read-only red Text for status messages. Each rebuild creates it again with empty text.
		basic_setting_message_label = new Text(basic_setting_panel, SWT.BORDER);
		basic_setting_message_label.setFont(StyleSetting.getInstance()
				.getLabelFontMedium());
		basic_setting_message_label.setText("");
		basic_setting_message_label.setEditable(false);
		basic_setting_message_label.setForeground(basic_setting_panel
				.getDisplay().getSystemColor(SWT.COLOR_RED));
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 20;
		basic_setting_message_label.setLayoutData(gd);

		// back_button
		Button back_button = new Button(basic_setting_panel, SWT.PUSH);
		back_button.setFont(StyleSetting.getInstance().getLabelFontMedium());
		back_button.setText("戻る");
		back_button.setAlignment(SWT.CENTER);
		gd = new GridData(SWT.BEGINNING);
		gd.heightHint = EditorSetting.BUTTON_HEIGHT;
		gd.widthHint = EditorSetting.BUTTON_WIDTH;
		back_button.setLayoutData(gd);
		back_button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// YES checks and saves the setting file, and stays here if either step fails. NO
				// skips saving the setting but still saves the history. Both then open StartFrame
				// and close this shell. CANCEL, or closing the box, does nothing.
				MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION
						| SWT.YES | SWT.NO | SWT.CANCEL);
				box.setMessage("ファイルを保存しますか？");
				int ret = box.open();
				switch (ret) {
				case SWT.YES:
					if (checkBasicSetting() == false) {
						return;
					}
					if (setting.save(project.getSettingFile()) == false) {
						basic_setting_message_label.setText("エラーが発生しましたので、保存できません。");
						return;
					}

					operate_history.save();
					// The new StartFrame is opened before this shell is closed.
					Composite parent = displayContainer.getParent();
					StartFrame main = new StartFrame();
					main.open();
					parent.getShell().close();
					break;
				case SWT.NO:
					operate_history.save();
					parent = displayContainer.getParent();
					main = new StartFrame();
					main.open();
					parent.getShell().close();
					break;
				}
			}
		});

		// basic_setting_save_button
		gd = new GridData(SWT.BEGINNING);
		gd.horizontalAlignment = SWT.RIGHT;
		gd.heightHint = EditorSetting.BUTTON_HEIGHT;
		gd.widthHint = EditorSetting.BUTTON_WIDTH;
		Button confirm_button = new Button(basic_setting_panel, SWT.PUSH);
		confirm_button.setFont(StyleSetting.getInstance().getLabelFontMedium());
		confirm_button.setText("保存する");
		confirm_button.setAlignment(SWT.CENTER);
		confirm_button.setLayoutData(gd);
		confirm_button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The setting file is written only when checkBasicSetting passes.
				if (checkBasicSetting()) {
					boolean save = setting.save(project.getSettingFile());
					if (save) {
						basic_setting_message_label.setText("保存しました。");
					} else {
						basic_setting_message_label.setText("エラーが発生しましたので、保存できません。");
					}

				}
			}
		});

	}

}
