/*
 * An SWT dialog that edits an image-button command, or creates one, for a page. It splits the
 * command's four "||"-separated parameters into starting selections for several controls: the
 * normal image, the pressed image, the scenario header, the target page, the layer, and X/Y text
 * fields. On OK it validates the input with checkImage, writes all four parameters back in the
 * same formats, and inserts a new command into the page's command list when none was passed in.
 * Choosing a header refills page_list and the page combo. Choosing a layer overwrites the X/Y
 * fields. The result field tells the caller whether the command was saved.
 */
package jp.cynoro.editor.command;

import java.util.ArrayList;

import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.editor.editor.StyleSetting;
import jp.cynoro.editor.handler.GameHeaderHandler;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.CommandImageButton;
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

public class ImageButtonCommandDialog extends AbstractCommandDialog {
	private ArrayList<Header> header_list;
	private ArrayList<GameResource> resource_list;
	/**
	 * Fallback image id, used for both image combos when the command has no param1 or param2 to
	 * take an id from.
	 */
	private String resource_id = "";
	private GameSetting setting;
	private Page page;
	private CommandImageButton command;
	/**
	 * Where a new command goes: it is inserted just after this index, or appended when the index
	 * is negative.
	 */
	private int command_index = 0;

	private Text message_label;
	private CCombo unselect_image;
	private CCombo select_image;
	/**
	 * Holds only the IMAGE-type resources, so its indices line up with the items of both image
	 * combos.
	 */
	private ArrayList<GameResource> image_list = new ArrayList<GameResource>();

	/**
	 * Pages of the currently selected header; its indices line up with the select_page items, and
	 * setPageList and the OK handler both read it.
	 */
	private ArrayList<Page> page_list = new ArrayList<Page>();
	private Text x;
	private Text y;
	private CCombo select_page;
	private CCombo select_header;
	private CCombo select_layer;
	private ArrayList<Layer> layer_list = new ArrayList<Layer>();
	/**
	 * Set to 1 when OK saves the command and to 0 on cancel; it stays 0 if the shell is closed any
	 * other way.
	 */
	public int result = 0;

	public ImageButtonCommandDialog(Shell parentShell, Project project,
			ArrayList<Header> header_list, ArrayList<GameResource> resource_list,
			String resource_id, GameSetting setting, Page page, Command command,
			int command_index) {
		super(parentShell);
		this.project = project;
		this.header_list = header_list;
		this.resource_list = resource_list;
		this.resource_id = resource_id;
		this.setting = setting;
		this.page = page;
		// A non-null command that is not a CommandImageButton makes this cast throw
		// ClassCastException.
		this.command = (CommandImageButton) command;
		this.command_index = command_index;
	}

	protected Control createDialogArea(Composite parent) {

		Composite c = (Composite) super.createDialogArea(parent);
		RowLayout layout0 = new RowLayout();
		layout0.pack = true;
		layout0.marginTop = 5;
		layout0.marginLeft = 5;
		layout0.marginRight = 5;
		c.setLayout(layout0);

		String unselect_image_id = "";
		String select_image_id = "";
		// param1 has the form "id||fileName" and only the id before the first "||" is kept; a
		// non-empty value with no "||" makes substring(0, -1) throw.
		if (command != null && !command.getParam1().equals("")) {
			String str = command.getParam1();
			int index = str.indexOf("||", 0);
			unselect_image_id = str.substring(0, index);
		}
		// Applies when there is no command or param1 is empty.
		if ((unselect_image_id == null || unselect_image_id.equals(""))
				&& resource_id != null) {
			unselect_image_id = resource_id;
		}
		if (command != null && !command.getParam2().equals("")) {
			String str = command.getParam2();
			int index = str.indexOf("||", 0);
			select_image_id = str.substring(0, index);
		}
		if ((select_image_id == null || select_image_id.equals(""))
				&& resource_id != null) {
			select_image_id = resource_id;
		}
		String select_header_id = "";
		String select_page_id = "";
		// param3 has the form "pageId||pageTitle||headerId||headerText". For
		// "5||Opening||2||Main", index1=1, index2=10 and index3=13, which gives page "5" and
		// header "2".
		if (command != null && !command.getParam3().equals("")) {
			String str = command.getParam3();
			System.out.println("param3:" + str);
			int index1 = str.indexOf("||", 0);
			int index2 = str.indexOf("||", index1 + 2);
			int index3 = str.indexOf("||", index2 + 2);
			select_page_id = str.substring(0, index1);
			// With only one separator, index2 is -1 and the header id falls back to "1".
			if (index2 != -1) {
				select_header_id = str.substring(index2 + 2, index3);
			} else {
				select_header_id = "1";
			}
		}
		String layer_id = "";
		String str_x = "";
		String str_y = "";
		// param4 has the form "layerId||x||y", so "3||120||40" yields layer "3", x "120" and y
		// "40".
		if (command != null && !command.getParam4().equals("")) {
			String str = command.getParam4();
			int index1 = str.indexOf("||", 0);
			int index2 = str.indexOf("||", index1 + 2);
			layer_id = str.substring(0, index1);
			str_x = str.substring(index1 + 2, index2);
			str_y = str.substring(index2 + 2);
		}

		Label file_name_label = new Label(c, SWT.NONE);
		file_name_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		file_name_label.setText("ファイル名");
		file_name_label.setLayoutData(new RowData(380, EditorSetting.LABEL_HEIGHT));

		unselect_image = new CCombo(c, SWT.BORDER | SWT.DROP_DOWN);
		unselect_image.setFont(StyleSetting.getInstance().getTextFontMedium());
		// Filters by type here so that image_list is built once and shared by both image combos
		// and the OK handler.
		for (int i = 0; i < resource_list.size(); i++) {
			GameResource tmp_resource = resource_list.get(i);
			if (tmp_resource.getType().equals("IMAGE")) {
				image_list.add(tmp_resource);
			}
		}
		// Ids are compared as strings. An id that matches no image leaves index at 0, so the first
		// image is selected; with no images the combo stays empty and unselected.
		if (image_list != null && image_list.size() > 0) {
			int index = 0;
			for (int i = 0; i < image_list.size(); i++) {
				GameResource resource = image_list.get(i);
				if (unselect_image_id.equals(resource.getId() + "")) {
					index = i;
				}
				unselect_image.add(resource.getFileTitle());
			}
			unselect_image.select(index);
		}
		unselect_image.setLayoutData(new RowData(240, EditorSetting.SELECT_HEIGHT));

		Label press_file_label = new Label(c, SWT.NONE);
		press_file_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		press_file_label.setText("押下時のファイル名");
		press_file_label.setLayoutData(new RowData(380, EditorSetting.LABEL_HEIGHT));

		select_image = new CCombo(c, SWT.BORDER | SWT.DROP_DOWN);
		select_image.setFont(StyleSetting.getInstance().getTextFontMedium());
		if (image_list != null && image_list.size() > 0) {
			int index = 0;
			for (int i = 0; i < image_list.size(); i++) {
				GameResource resource = image_list.get(i);
				if (select_image_id.equals(resource.getId() + "")) {
					index = i;
				}
				select_image.add(resource.getFileTitle());
			}
			select_image.select(index);
		}
		select_image.setLayoutData(new RowData(240, EditorSetting.SELECT_HEIGHT));

		Label scenario_label = new Label(c, SWT.NONE);
		scenario_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		scenario_label.setText("シナリオ名");
		scenario_label.setLayoutData(new RowData(380, EditorSetting.LABEL_HEIGHT));

		select_header = new CCombo(c, SWT.BORDER | SWT.DROP_DOWN);
		select_header.setFont(StyleSetting.getInstance().getTextFontMedium());
		select_header.setLayoutData(new RowData(240, EditorSetting.SELECT_HEIGHT));
		// Selects the header whose id matches, or the first header.
		setHeaderList(select_header, select_header_id);
		// Needs a non-empty header_list; otherwise the selection index is -1 and get throws.
		Header header = header_list.get(select_header.getSelectionIndex());
		page_list = header.getPages();
		// On a header change the page list is rebuilt and the page with id "1" is selected, or the
		// first page if none has that id.
		select_header.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				Header header = header_list.get(select_header.getSelectionIndex());
				page_list = header.getPages();
				setPageList(select_page, "1");
			}
		});

		Label page_label = new Label(c, SWT.NONE);
		page_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		page_label.setText("ページ名");
		page_label.setLayoutData(new RowData(380, EditorSetting.LABEL_HEIGHT));

		select_page = new CCombo(c, SWT.BORDER | SWT.DROP_DOWN);
		select_page.setFont(StyleSetting.getInstance().getTextFontMedium());
		select_page.setLayoutData(new RowData(240, EditorSetting.SELECT_HEIGHT));
		// If the selected header has no pages, setPageList falls back to the pages of the edited
		// page's own header.
		setPageList(select_page, select_page_id);

		/** レイヤー選択 */
		/** タイトル */
		Label layer_label = new Label(c, SWT.NONE);
		layer_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		layer_label.setText("表示先レイヤー名");
		layer_label.setLayoutData(new RowData(170, EditorSetting.LABEL_HEIGHT));

		Label position_label = new Label(c, SWT.NONE);
		position_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		position_label.setText("表示位置");
		position_label.setLayoutData(new RowData(190, EditorSetting.LABEL_HEIGHT));

		/** レイヤー選択コンボボックス */
		Layer layer0 = null;
		select_layer = new CCombo(c, SWT.BORDER | SWT.DROP_DOWN);
		select_layer.setFont(StyleSetting.getInstance().getTextFontMedium());
		// Layers come from the game setting. The first layer, layer0, supplies default X/Y when
		// param4 gave none, even if another layer is selected.
		layer_list = setting.getLayers();
		if (layer_list != null && layer_list.size() > 0) {
			int index = 0;
			layer0 = layer_list.get(0);
			for (int i = 0; i < layer_list.size(); i++) {
				Layer layer = layer_list.get(i);
				if (layer_id.equals(layer.getId() + "")) {
					index = i;
				}
				select_layer.add(layer.getTitle());
			}
			select_layer.select(index);
		}
		// Picking a layer replaces any typed X/Y with that layer's coordinates. x and y are
		// created further down, but they exist before any selection event can fire.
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
		// Empty label that works as a horizontal spacer in the row layout.
		new Label(c, SWT.PUSH).setLayoutData(new RowData(15, EditorSetting.BLANK_HEIGHT));

		/** 表示位置 X軸 */
		Label x_label = new Label(c, SWT.NONE);
		x_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		x_label.setText("位置X:");
		x_label.setLayoutData(new RowData(40, EditorSetting.LABEL_HEIGHT));

		if ("".equals(str_x) && layer0 != null) {
			str_x = layer0.getX() + "";
		}
		x = factory.createTextSingleLayouted(c, EditorSetting.TEXT_WIDTH1);
		x.setFont(StyleSetting.getInstance().getTextFontMedium());
		x.setText(str_x);

		/** 表示位置 Y軸 */
		Label y_label = new Label(c, SWT.NONE);
		y_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		y_label.setText("位置Y:");
		y_label.setLayoutData(new RowData(40, EditorSetting.LABEL_HEIGHT));

		if ("".equals(str_y) && layer0 != null) {
			str_y = layer0.getY() + "";
		}

		y = factory.createTextSingleLayouted(c, EditorSetting.TEXT_WIDTH1);
		y.setFont(StyleSetting.getInstance().getTextFontMedium());
		y.setText(str_y);

		// Read-only red field where checkImage shows its validation message.
		message_label = new Text(c, SWT.BORDER);
		message_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		message_label.setEditable(false);
		message_label.setForeground(c.getDisplay().getSystemColor(SWT.COLOR_RED));
		message_label.setLayoutData(new RowData(380, 40));

		Button ok = new Button(c, SWT.PUSH);
		ok.setFont(StyleSetting.getInstance().getLabelFontMedium());
		ok.setText("OK");
		ok.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT));
		ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ErrorLog.write("MessageCommandDialog...command_index==" + command_index);
				// Nothing is written unless every check passes, and the dialog stays open so the
				// message can be read.
				if (checkImage()) {
					ArrayList<Command> commands_list = page.getCommands();
					// A command is created only here, so cancelling never adds to the page's list.
					// With command_index=2 the new command lands at index 3.
					if (command == null) {
						command = new CommandImageButton();
						command.setPageId(page.getId());
						if (command_index < 0) {
							commands_list.add(command);
						} else {
							commands_list.add(command_index + 1, command);
						}
					}
					/** ボタンコマンドのパラメータ設定 */
					GameResource unselect_resource = image_list
							.get(unselect_image.getSelectionIndex());
					// Written as "id||fileName", the same form the parser above reads back.
					command.setParam1(unselect_resource.getId() + "||"
							+ unselect_resource.getFileName());

					GameResource select_resource = image_list.get(select_image
							.getSelectionIndex());
					command.setParam2(select_resource.getId() + "||"
							+ select_resource.getFileName());

					int index_1 = select_header.getSelectionIndex();
					int index_2 = select_page.getSelectionIndex();
					Header header = header_list.get(index_1);
					Page page = page_list.get(index_2);
					// The header id is the third field, so reopening the dialog finds it between
					// the second and third separators.
					command.setParam3(page.getId() + "||" + page.getTitle() + "||"
							+ header.getId() + "||" + header.getText());

					String param4 = "";
					int layer_index = select_layer.getSelectionIndex();
					// With no layer selected, param4 is saved empty; on reopen X/Y then default to
					// the first layer.
					Layer layer = layer_index >= 0 ? layer_list.get(layer_index) : null;
					if (layer != null) {
						param4 = layer.getId() + "||" + x.getText() + "||" + y.getText();
					}
					command.setParam4(param4);
					result = 1;

					close();
				}
			}
		});
		Button cancel = new Button(c, SWT.PUSH);
		cancel.setFont(StyleSetting.getInstance().getLabelFontMedium());
		cancel.setText("キャンセル");
		cancel.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT));
		cancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				result = 0;
				close();
			}
		});
		return c;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Only the width comes from EditorSetting; the height is fixed at 370.
		newShell.setSize(EditorSetting.DIALOG_WIDTH, 370);
		newShell.setText("ボタンの表示");
	}

	/**
	 * Runs the checks in order and sets the message and focus for a failing check. Inside the
	 * page/header block both checks run, so when both are missing the header message replaces the
	 * page message. The pattern ^[\d]*$ accepts ASCII digits only, so "-10" or "1.5" is rejected;
	 * an empty value is caught by the earlier check.
	 */
	private boolean checkImage() {
		boolean result = true;
		if (select_image.getSelectionIndex() < 0) {
			message_label.setText("画像ファイルを選択してください。");
			select_image.setFocus();
			result = false;
		}
		if (result && unselect_image.getSelectionIndex() < 0) {
			message_label.setText("押下時の画像ファイルを選択してください。");
			unselect_image.setFocus();
			result = false;
		}
		if (result) {
			if (select_page.getSelectionIndex() < 0) {
				message_label.setText("ページを選択してください。");
				select_page.setFocus();
				result = false;
			}
			if (select_header.getSelectionIndex() < 0) {
				message_label.setText("プログラムを選択してください。");
				select_header.setFocus();
				result = false;
			}
		}
		if (result) {
			if ((x.getText() == null) || x.getText().equals("")) {
				message_label.setText("表示位置Xを入力してください。");
				x.setFocus();
				result = false;
			} else {
				if (!x.getText().matches("^[\\d]*$")) {
					message_label.setText("表示位置Xに数字を入力してください");
					x.setFocus();
					result = false;
				}
			}
		}
		if (result) {
			if ((y.getText() == null) || y.getText().equals("")) {
				message_label.setText("表示位置Yを入力してください。");
				y.setFocus();
				result = false;
			} else {
				if (!y.getText().matches("^[\\d]*$")) {
					message_label.setText("表示位置Yに数字を入力してください");
					y.setFocus();
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * Clears the combo, adds each header's text, and selects the header whose id string matches
	 * header_id, or index 0. Nothing is selected when the list is empty or null.
	 */
	private void setHeaderList(CCombo select_header, String header_id) {
		select_header.removeAll();
		if (header_list != null && header_list.size() > 0) {
			int index = 0;
			for (int i = 0; i < header_list.size(); i++) {
				Header header = header_list.get(i);
				if (header_id.equals(header.getId() + "")) {
					index = i;
				}
				select_header.add(header.getText());
			}
			select_header.select(index);
		}
	}

	/**
	 * Fills the combo from the page_list field rather than from a parameter, so callers must set
	 * page_list first; the selection falls back to index 0 when no id matches.
	 */
	private void setPageList(CCombo select_page, String page_id) {
		System.out.println("page_id==" + page_id);
		select_page.removeAll();
		if (page_list == null || page_list.size() == 0) {
			// The fallback looks up the header by the edited page's header id and replaces
			// page_list with its pages.
			Header selected_header = GameHeaderHandler.getHeaderById(header_list,
					page.getHeaderId());
			page_list = selected_header.getPages();
		}
		if (page_list != null && page_list.size() > 0) {
			int index = 0;
			for (int i = 0; i < page_list.size(); i++) {
				// This local page shadows the field of the same name only inside the loop; the
				// fallback above uses the field.
				Page page = page_list.get(i);
				if (page_id.equals(page.getId() + "")) {
					index = i;
				}
				select_page.add(page.getTitle());
			}
			select_page.select(index);
		}
	}
}
