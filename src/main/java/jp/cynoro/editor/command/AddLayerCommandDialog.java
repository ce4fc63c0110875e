/*
 * Shows a dialog to add a layer to the game setting or edit an existing one, with its name and
 * default X/Y position. On OK, checkLayer validates the fields. A null layer is then created and
 * placed first in the setting's list, and a title that duplicates another layer's gets a numbered
 * suffix. Finally X/Y are parsed and the whole setting is saved to the project's setting file
 * before the dialog closes. Cancel closes without touching the layer or the setting.
 */
package jp.cynoro.editor.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.editor.editor.StyleSetting;
import jp.cynoro.editor.model.ErrorLog;
import jp.cynoro.editor.model.GameSetting;
import jp.cynoro.editor.model.Layer;
import jp.cynoro.editor.model.Project;

import org.eclipse.swt.SWT;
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
 * explanation for Class AddLayerCommandDialog
 * AbstractCommandDialogを継承してます
 * レイヤーの追加・編集の表示用、クラスです。
 */
public class AddLayerCommandDialog extends AbstractCommandDialog {

	/**
	 * Owns the layer list that OK changes, and is written to disk on every successful OK.
	 */
	private GameSetting setting;
	/**
	 * Null means OK creates a new layer; otherwise the given layer is edited in place.
	 */
	private Layer layer;

	private Text title;
	private Text x;
	private Text y;
	private Text message_label;

	/**
	 * コンストラクタ
	 * @param shell
	 * @param project
	 * @param setting
	 * @param layer
	 */
	public AddLayerCommandDialog(Shell shell, Project project, GameSetting setting, Layer layer) {
		super(shell);
		this.project = project;
		this.setting = setting;
		this.layer = layer;
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		//-- dialog
		Composite composite = (Composite) super.createDialogArea(parent);
		Shell shell = (composite).getShell();
		// The window title reads "edit" only for a layer with a positive id; a non-null layer with
		// id 0 is shown as "add".
		if(layer != null && layer.getId() > 0) {
			shell.setText("レイヤーの編集");
		} else {
			shell.setText("レイヤーの追加");
		}
		//-- layout setting
		RowLayout rowLayout = new RowLayout();
		rowLayout.pack = true;
		rowLayout.marginTop = 5;
		rowLayout.marginLeft = 5;
		rowLayout.marginRight = 5;
		composite.setLayout(rowLayout);

		String text = "";
		int int_x = 0;
		int int_y = 0;

		// Prefill happens only when a title exists, so a new layer starts with an empty name at
		// position 0, 0.
		if( layer != null && layer.getTitle() != null ){
			text = layer.getTitle();

			int_x = layer.getX();
			int_y = layer.getY();
		}

		//-- widget
		//--　ラベルの表示(レイヤーの名前)
		Label label1 = new Label(composite, SWT.NONE);
		label1.setText("レイヤーの名前");
		label1.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label1.setLayoutData(new RowData(120, 15));

		title = factory.createTextSingleLayouted(composite, 252);
		title.setText(text);
		title.setFont(StyleSetting.getInstance().getTextFontMedium());

		//--　ラベルの表示(デフォルト表示位置X)
		Label label3 = new Label(composite, SWT.NONE);
		label3.setText("デフォルト表示位置X");
		label3.setLayoutData(new RowData(120, EditorSetting.LABEL_HEIGHT));
		label3.setFont(StyleSetting.getInstance().getLabelFontMedium());

		x = factory.createTextSingleLayouted(composite, 60);
		x.setFont(StyleSetting.getInstance().getTextFontMedium());
		x.setText("" + int_x);

		//--　ラベルの表示(デフォルト表示位置Y)
		Label label4 = new Label(composite, SWT.NONE);
		label4.setText("デフォルト表示位置Y");
		label4.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label4.setLayoutData(new RowData(120, EditorSetting.LABEL_HEIGHT));

		y = factory.createTextSingleLayouted(composite, 60);
		y.setFont(StyleSetting.getInstance().getTextFontMedium());
		y.setText("" + int_y);

		//--　エラーメッセージの表示
		message_label = new Text(composite, SWT.BORDER);
		message_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		message_label.setText("");

		message_label.setEditable(false);
		message_label.setForeground(composite.getDisplay().getSystemColor(SWT.COLOR_RED));
		message_label.setLayoutData(new RowData(380, 40));

		//--　OKボタンの押下時の処理
		Button ok = new Button(composite, SWT.PUSH);
		ok.setFont(StyleSetting.getInstance().getLabelFontMedium());
		ok.setText("OK");
		ok.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT));
		ok.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				if (checkLayer()) {
					ArrayList<Layer> layerlist = setting.getLayers();
					// A new layer gets its id from getMaxLayerId unchanged and is inserted at
					// index 0, ahead of all existing layers.
					if(layer == null){
						int max_id = setting.getMaxLayerId();
						//-- Layerの新規追加
						layer = new Layer();
						layer.setId(max_id);
						layerlist.add(0, layer);
					}

					//-- 変更あり
					String layerTitle = title.getText();

					//-- 同じ名前のレイヤーがあれば、連番を付けて名前を変える
					boolean isReTitle = false;
					// There is one slot per layer, and layers without a numbered suffix leave
					// theirs at 0. After sorting, the last slot therefore holds the highest
					// suffix. For example, with layers "BG" and "BG_03", entering "BG" gives 3,
					// which becomes "BG_04".
					int[] n = new int[layerlist.size()];
					// With only the layer being saved in the list there is nothing to collide
					// with, so the title is kept as typed.
					if(layerlist.size() > 1) {
						for(int i = 0; i < layerlist.size(); i++) {
							Layer fLayer = layerlist.get(i);
							if(layer.getId() != fLayer.getId()) {
								String ft = fLayer.getTitle();
								// Only the same name is renamed; the suffix is counted from the
								// "name_NN" layers, e.g. "BG_03" gives 3, while "BG_back" is left alone.
								if(ft.equals(layerTitle)){
									ErrorLog.write(fLayer.getId() + ":" + ft);
									isReTitle = true;
								}else if(ft.matches(Pattern.quote(layerTitle) + "_\\d{1,9}")) {
									n[i] = Integer.parseInt(ft.substring(layerTitle.length() + 1));
								}
							}else {
								// Reaching the layer being edited with its title unchanged ends
								// the scan and clears any rename found so far, so re-saving an
								// unchanged name never adds a suffix.
								if((layer.getId() == fLayer.getId()) && (fLayer.getTitle().equals(layerTitle))) {
									isReTitle = false;
									break;
								}
							}
						}
					}
					if(isReTitle){
						if(n.length > 0) {
							Arrays.sort(n);
							int index = (n.length - 1);
							int v = n[index];
							v++;
							// Suffixes are padded to two digits: 1 to 9 become "_01" to "_09", and
							// 10 and up are appended as is, for example "_12".
							if(v < 10){
								layerTitle += "_0" + v;
							}else{
								layerTitle += "_" + v;
							}
						}else{
							layerTitle += "_" + "01";
						}
					}
					layer.setTitle(layerTitle);
					// Parsing here cannot fail, because checkLayer accepted only digit strings
					// that fit in an int.
					layer.setX(Integer.parseInt(x.getText()));
					layer.setY(Integer.parseInt(y.getText()));

					// The change is saved immediately, so the edited or new layer is already
					// stored when the dialog closes.
					setting.save(project.getSettingFile());

					ErrorLog.write("AddPageCommandDialog===" + layer.getTitle());
					close();
				}
			}
		});

		//--　キャンセルボタンの押下時の処理
		Button cancel = new Button(composite, SWT.PUSH);
		cancel.setFont(StyleSetting.getInstance().getLabelFontMedium());
		cancel.setText("キャンセル");
		cancel.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT));
		cancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// This only closes; a layer passed in stays unchanged and no new layer is created.
				close();
			}
		});
		return composite;
	}

	/**
	 * ダイアログのサイズを設定する。
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Only the size is set here, since the window title depends on the layer and is chosen in
		// createDialogArea.
		newShell.setSize(EditorSetting.DIALOG_WIDTH, 250);
	}

	/**
	 * 入力チェック
	 * @return true：すべての入力があるとき　false：未入力あり
	 */
	private boolean checkLayer() {

		boolean result = true;
		if (title.getText() == null || title.getText().equals("")) {
			message_label.setText("レイヤータイトルを入力してください。");
			title.setFocus();
			result = false;
		}

		// The checks run in order (title, X, Y), and each later check runs only if the earlier
		// ones passed, so one message is shown at a time and focus goes to the first bad field.
		if(result){
			if (x.getText() != null && !x.getText().equals("")) {
				// The regex accepts only unsigned digits, so negative positions are rejected;
				// isInt also rejects digit strings too large for an int, such as "9999999999".
				if (!x.getText().matches("^[\\d]*$") || !isInt(x.getText())) {
					message_label.setText("デフォルト表示位置Xに数字を入力してください");
					x.setFocus();
					result = false;
				}
			} else {
				message_label.setText("デフォルト表示位置Xを入力してください。");
				x.setFocus();
				result = false;
			}
		}

		if(result) {
			if (y.getText() != null && !y.getText().equals("")) {
				if (!y.getText().matches("^[\\d]*$") || !isInt(y.getText())) {
					message_label.setText("デフォルト表示位置Yに正数を入力してください");
					y.setFocus();
					result = false;
				}
			} else {
				message_label.setText("デフォルト表示位置Yを入力してください。");
				y.setFocus();
				result = false;
			}
		}
		return result;
	}

	/**
	 * Returns false for anything Integer.parseInt cannot read, including values beyond the int
	 * range.
	 */
	private static boolean isInt(String s) {
		try {
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
