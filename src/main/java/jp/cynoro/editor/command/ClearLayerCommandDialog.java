/*
 * Lets the user choose a layer whose content is to be cleared, and stores that layer's id as text
 * in a CommandClearLayer. createDialogArea fills a drop-down with the titles of the game's layers,
 * in list order. It preselects the layer whose id matches the existing command's parameter. On OK,
 * checkLayer must pass first; if it fails, a red message is shown and the dialog stays open. If it
 * passes, a missing command is created and inserted into the page's list, the selected layer's id
 * is written to it, result becomes 1 and the dialog closes.
 */
package jp.cynoro.editor.command;

import java.util.ArrayList;

import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.editor.editor.StyleSetting;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.CommandClearLayer;
import jp.cynoro.editor.model.ErrorLog;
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

public class ClearLayerCommandDialog extends AbstractCommandDialog {

	// ゲーム・インスタンス
	private GameSetting setting;

	// ページ・インスタンス
	private Page page;
	/**
	 * Null means a new command is created on OK. Otherwise the existing command's layer parameter
	 * is overwritten.
	 */
	private CommandClearLayer command;
	/**
	 * A new command is inserted after this position. A negative value appends it to the end.
	 */
	private int command_index = 0;

	// メッセージ・ラベル
	private Text message_label;

	// レイヤー選択
	private CCombo select_layer;

	// レイヤーリスト
	private ArrayList<Layer> layer_list = new ArrayList<Layer>();

	// 新OKボタンの押下を保持
	public int result = 0;

	/**
	 * コンストラクタ
	 * 
	 * @param parent
	 */
	public ClearLayerCommandDialog(Shell parent, Project project,
			ArrayList<Header> header_list, GameSetting setting, Page page,
			Command command, int command_index) {

		super(parent);
		this.project = project;
		this.setting = setting;
		this.page = page;
		this.command = (CommandClearLayer) command;
		this.command_index = command_index;
	}

	// エリア表示
	protected Control createDialogArea(Composite parent) {

		Composite composite = (Composite) super.createDialogArea(parent);

		RowLayout layout = new RowLayout();
		layout.pack = true;
		layout.marginTop = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		composite.setLayout(layout);

		Label label;

		// Stays 0 when no layer id matches, so the first layer is preselected by default.
		int layer_index = 0;
		String layer_id = "";

		// Only an existing command with a non-empty parameter supplies an id to preselect. A new
		// command leaves layer_id empty.
		if (command != null && !(command.getParam1().equals(""))) {
			layer_id = command.getParam1();
		}

		label = new Label(composite, SWT.NONE);
		label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label.setText("内容を削除するレイヤーを指定してください");
		label.setLayoutData(new RowData(390, EditorSetting.LABEL_HEIGHT));

		// 表示先レイヤー選択
		select_layer = new CCombo(composite, SWT.BORDER | SWT.DROP_DOWN);
		select_layer.setFont(StyleSetting.getInstance().getTextFontMedium());

		// Replaces the initial empty list. Combo entries are then added in the same order, so a
		// combo index equals an index into layer_list.
		layer_list = setting.getLayers();

		if (layer_list != null && layer_list.size() > 0) {

			for (int i = 0; i < layer_list.size(); i++) {

				Layer layer = layer_list.get(i);

				// Ids are compared as text because the parameter stores them as strings, for
				// example id 3 matches "3". If several layers match, the last one wins because the
				// loop keeps going.
				if (layer_id.equals(layer.getId() + "")) {
					layer_index = i;
				}

				select_layer.add(layer.getTitle());
			}

			// Only reached when layers exist. With no layers the combo has no selection, and
			// checkLayer rejects OK.
			select_layer.select(layer_index);
		}

		select_layer.setLayoutData(new RowData(150, EditorSetting.SELECT_HEIGHT));

		message_label = new Text(composite, SWT.BORDER);
		message_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		message_label.setEditable(false);
		message_label.setForeground(composite.getDisplay().getSystemColor(
				SWT.COLOR_RED));
		message_label.setLayoutData(new RowData(380, 50));

		// ボタンOK
		Button ok = new Button(composite, SWT.PUSH);
		ok.setFont(StyleSetting.getInstance().getLabelFontMedium());
		ok.setText("OK");
		ok.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH,
				EditorSetting.BUTTON_HEIGHT));

		// 選択
		ok.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {

				ErrorLog.write("ClearImageCommandDialog...command_index=="
						+ command_index);

				// On failure nothing is changed and the dialog stays open with the error message.
				if (checkLayer()) {

					ArrayList<Command> commands_list = page.getCommands();

					if (command == null) {
						command = new CommandClearLayer();
						command.setPageId(page.getId());

						if (command_index < 0) {
							commands_list.add(command);
						} else {
							commands_list.add(command_index + 1, command);
						}
					}

					// The combo index maps directly to layer_list, and checkLayer has already
					// rejected a negative index.
					Layer layer = layer_list.get(select_layer
							.getSelectionIndex());

					if (layer != null) {
						// The id is turned into text by string concatenation, matching the
						// comparison used when preselecting.
						command.setParam1(layer.getId() + "");
					} else {
						command.setParam1("");
					}

					result = 1;
					close();
				}
			}
		});

		// ボタン
		Button cancel = new Button(composite, SWT.PUSH);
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

	protected void configureShell(Shell newShell) {

		super.configureShell(newShell);

		// The height is 220, taller than the clear-all dialog, to make room for the combo and the
		// 50-pixel message area.
		newShell.setSize(EditorSetting.DIALOG_WIDTH, 220);
		newShell.setText("グラフィック・メッセージを消す");
	}

	// レイヤー選択の妥当性チェック
	private boolean checkLayer() {

		// This local variable hides the public result field, so the check never changes the
		// dialog's outcome.
		boolean result = true;

		// Fails when nothing is selected or when the game has no layers. In both cases the user is
		// prompted and focus returns to the combo.
		if ((select_layer.getSelectionIndex() < 0)
				|| (layer_list.size() < 1)) {
			message_label.setText("表示先レイヤーを選択してください。");
			select_layer.setFocus();
			result = false;
		}

		return result;
	}
}
