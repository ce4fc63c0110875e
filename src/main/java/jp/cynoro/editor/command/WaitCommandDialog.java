/*
 * Dialog that creates or edits a wait command on a page. The constructor only stores its inputs.
 * createDialogArea unpacks the command's five parameters into the controls: param1 is the wait
 * time, param2 and param3 are flags, param4 is "imageId||fileName" and param5 is "layerId||x||y".
 * The OK handler runs checkWait, creates and inserts the command if there was none, writes the
 * controls back into the five parameters, sets result to 1 and closes. Cancel only sets result to
 * 0 and closes.
 */
package jp.cynoro.editor.command;

import java.util.ArrayList;

import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.editor.editor.StyleSetting;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.CommandWait;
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

/**
 * コマンド「しばらく待つ」の情報を設定するダイアログ
 *
 */
public class WaitCommandDialog extends AbstractCommandDialog {

	// リソースリスト
	private ArrayList<GameResource> resource_list;

	// 初期選択の画像リソースID
	private String resource_id = "";

	// 画像リスト
	private ArrayList<GameResource> image_list = new ArrayList<GameResource>();

	// ゲーム設定
	private GameSetting setting;

	// ページ情報
	private Page page;

	// 編集対象のコマンド
	private CommandWait command;

	// 編集対象のコマンドのインデックス
	private int command_index = 0;

	// 一定時間経過したら、一時停止を解除する
	private Button btn_auto = null;

	// ミリ秒指定
	private Text t;

	// ユーザーの操作によって一時停止を解除する
	private Button btn_user;

	// 点滅カーソルを表示する
	private Button btn_point;

	// ダイアログメッセージ
	private Text message_label;

	// 画像リスト
	private CCombo select_image;

	// レイヤーリスト
	private CCombo select_layer;

	// 位置X
	private Text x;

	// 位置Y
	private Text y;

	// レイヤーリスト
	private ArrayList<Layer> layer_list = new ArrayList<Layer>();

	// 終了リザルト
	public int result = 0;

	/**
	 * コンストラクタ
	 *
	 * @param parentShell シェルウインドウ
	 */
	public WaitCommandDialog(Shell parentShell, Project project, ArrayList<Header> header_list, ArrayList<GameResource> resource_list,
			String resource_id, GameSetting setting, Page page, Command command, int command_index) {
		super(parentShell);

		this.project = project; // プロジェクト情報

		this.resource_list = resource_list;

		// Used only as a fallback preselection for the image combo when the command carries no
		// image id in param4.
		this.resource_id = resource_id; // 初期選択の画像リソースID

		this.setting = setting;

		// ページ情報
		this.page = page;

		// 編集対象のコマンドとインデックス
		this.command = (CommandWait) command;
		// A negative index appends a new command to the end of the page's list. Otherwise it is
		// inserted right after this index. It is used only when command is null.
		this.command_index = command_index;
	}

	/**
	 * ダイアログ領域内の作成
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// ダイアログ領域の作成
		Composite composite = (Composite) super.createDialogArea(parent);
		// レイアウトの指定
		RowLayout rowLayout = new RowLayout();
		rowLayout.pack = true;
		rowLayout.marginTop = 5;
		rowLayout.marginLeft = 5;
		rowLayout.marginRight = 5;
		composite.setLayout(rowLayout);

		// 制限時間
		String str_t = "";
		// 制限時間を利用するかどうか
		String is_auto_checked = "0";
		// A non-empty param1 is both the wait time and the flag that ticks the timed-release box.
		// For example, "1500" ticks it and fills 1500, while "" leaves it unticked and the field
		// empty.
		if (command != null && !command.getParam1().equals("")) {
			str_t = command.getParam1();
			// 制限時間を利用する
			is_auto_checked = "1";
		}

		// ユーザーの操作によって一時停止を解除する
		String is_user_checked = "0";
		// Any non-empty param2 is copied, but the box is ticked only for "1", which is also the
		// only value OK writes when ticked.
		if (command != null && !command.getParam2().equals("")) {
			is_user_checked = command.getParam2();
		}

		// 点滅カーソルを表示する
		String is_point_checked = "0";
		// Unlike param2, OK stores an unticked cursor as "0" rather than "", and both load as
		// unticked.
		if (command != null && !command.getParam3().equals("")) {
			is_point_checked = command.getParam3();
		}

		// 選択ファイル
		String select_image_id = "";
		if (command != null && !command.getParam4().equals("")) {
			String param4 = command.getParam4();
			// Only the id before the first "||" is kept. For "12||bg.png", indexOf gives 2 and
			// select_image_id becomes "12". The file name part is rebuilt from the resource on
			// save.
			int command_index_1 = param4.indexOf("||", 0);
			select_image_id = param4.substring(0, command_index_1);
		}
		// With no saved image, the id passed to the constructor decides the preselection.
		if ((select_image_id == null || select_image_id.equals("")) && resource_id != null) {
			select_image_id = resource_id;
		}

		// 表示先レイヤーのID
		String layer_id = "";

		// 表示位置X
		String str_x = "";

		// 表示位置Y
		String str_y = "";

		// The text is split on two "||" separators. For "3||100||200", indexOf finds 1, and then 6
		// when searching from 3. That yields layer "3", x "100" (characters 3 to 5) and y "200"
		// (from 8).
		if (command != null && !command.getParam5().equals("")) {
			String param5 = command.getParam5();
			int command_index_1 = param5.indexOf("||", 0);
			int command_index_2 = param5.indexOf("||", command_index_1 + 2);
			layer_id = param5.substring(0, command_index_1);
			str_x = param5.substring(command_index_1 + 2, command_index_2);
			str_y = param5.substring(command_index_2 + 2);
		}

		// ラベル:一定時間経過したら、一時停止を解除する
		btn_auto = new Button(composite, SWT.CHECK);
		btn_auto.setFont(StyleSetting.getInstance().getLabelFontMedium());
		btn_auto.setText("一定時間経過したら、一時停止を解除する");
		// is_auto_checked is "1" only when param1 was non-empty, so the box mirrors whether a wait
		// time is stored.
		if ("1".equals(is_auto_checked)) {
			btn_auto.setSelection(true);
		}
		btn_auto.setLayoutData(new RowData(380, EditorSetting.LABEL_HEIGHT));

		// 空白
		Label blank1 = new Label(composite, SWT.PUSH);
		blank1.setLayoutData(new RowData(40, EditorSetting.LABEL_HEIGHT));

		// 制限時間
		t = factory.createTextSingleLayouted(composite, 80);
		t.setFont(StyleSetting.getInstance().getTextFontMedium());
		t.setText(str_t);

		// 制限時間の説明
		Label hour_second = new Label(composite, SWT.NONE);
		hour_second.setText("ミリ秒（1/1000秒）");
		hour_second.setFont(StyleSetting.getInstance().getLabelFontMedium());
		hour_second.setLayoutData(new RowData(240, EditorSetting.LABEL_HEIGHT));

		// 空白
		Label blank2 = new Label(composite, SWT.PUSH);
		blank2.setLayoutData(new RowData(50, EditorSetting.BLANK_HEIGHT));

		// ユーザーの操作で一時停止を解除するかどうか
		btn_user = new Button(composite, SWT.CHECK);
		btn_user.setFont(StyleSetting.getInstance().getLabelFontMedium());
		btn_user.setText("ユーザーの操作によって一時停止を解除する");
		if ("1".equals(is_user_checked)) {
			btn_user.setSelection(true);
		}
		btn_user.setLayoutData(new RowData(400, EditorSetting.LABEL_HEIGHT));

		// 点滅カーソルを表示するかどうか
		btn_point = new Button(composite, SWT.CHECK);
		btn_point.setFont(StyleSetting.getInstance().getLabelFontMedium());
		btn_point.setText("点滅カーソルを表示する");
		if ("1".equals(is_point_checked)) {
			btn_point.setSelection(true);
		}
		btn_point.setLayoutData(new RowData(400, EditorSetting.LABEL_HEIGHT));

		// ファイル名
		Label image_label = new Label(composite, SWT.NONE);
		image_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		image_label.setText("ファイル名");
		image_label.setLayoutData(new RowData(400, EditorSetting.LABEL_HEIGHT));

		select_image = new CCombo(composite, SWT.BORDER | SWT.DROP_DOWN);
		select_image.setFont(StyleSetting.getInstance().getTextFontMedium());
		GameResource tmp_resource;
		// ゲームリソースのリストの情報を取得する
		for (int i = 0; i < resource_list.size(); i++) {
			tmp_resource = resource_list.get(i);
			// 画像リストの場合
			if (tmp_resource.getType().equals("IMAGE")) {
				image_list.add(tmp_resource);
			}
		}

		GameResource resource;

		if (image_list != null && image_list.size() > 0) {
			int index = 0;
			for (int i = 0; i < image_list.size(); i++) {
				// 画像リストのオブジェクト
				resource = image_list.get(i);
				// Ids are compared as strings. If none matches, index stays 0 and the first image
				// is preselected. If several match, the last one wins.
				if (select_image_id.equals(resource.getId() + "")) {
					index = i;
				}
				select_image.add(resource.getFileTitle());
			}
			select_image.select(index);
		}
		select_image.setLayoutData(new RowData(240, EditorSetting.SELECT_HEIGHT));

		// 表示先レイヤー名
		Label layer_label = new Label(composite, SWT.NONE);
		layer_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		layer_label.setText("表示先レイヤー名");
		layer_label.setLayoutData(new RowData(170, EditorSetting.LABEL_HEIGHT));

		// 表示位置の位置情報
		Label position_label = new Label(composite, SWT.NONE);
		position_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		position_label.setText("表示位置");
		position_label.setLayoutData(new RowData(190, EditorSetting.LABEL_HEIGHT));

		// 先頭のレイヤー（表示位置の初期値に使う）
		Layer first_layer = null;
		select_layer = new CCombo(composite, SWT.BORDER | SWT.DROP_DOWN);
		select_layer.setFont(StyleSetting.getInstance().getTextFontMedium());
		// The layer combo is filled in layer_list order, so its selection index maps straight back
		// to a Layer in the listener and in OK.
		layer_list = setting.getLayers();
		if (layer_list != null && layer_list.size() > 0) {
			int index = 0;
			first_layer = layer_list.get(0);
			for (int i = 0; i < layer_list.size(); i++) {
				// レイヤーリストのオブジェクト
				Layer layer = layer_list.get(i);
				if (layer_id.equals(layer.getId() + "")) {
					index = i;
				}
				select_layer.add(layer.getTitle());
			}
			select_layer.select(index);
		}
		// Picking a layer overwrites both position fields with that layer's own X and Y, replacing
		// anything the user typed.
		select_layer.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Layer layer = null;
				layer = layer_list.get(select_layer.getSelectionIndex());
				// レイヤーを取得する
				if (layer != null) {
					x.setText(layer.getX() + "");
					y.setText(layer.getY() + "");
				}
			}
		});
		select_layer.setLayoutData(new RowData(150, EditorSetting.SELECT_HEIGHT));

		new Label(composite, SWT.PUSH).setLayoutData(new RowData(15, EditorSetting.BLANK_HEIGHT));

		// 位置X
		Label x_label = new Label(composite, SWT.NONE);
		x_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		x_label.setText("位置X:");
		x_label.setLayoutData(new RowData(40, EditorSetting.LABEL_HEIGHT));

		// When param5 gave no position, the fields start at the first layer's position. That
		// matches the combo's default index 0 when no layer id was saved.
		if ("".equals(str_x) && first_layer != null) {
			str_x = first_layer.getX() + "";
		}
		x = factory.createTextSingleLayouted(composite, EditorSetting.TEXT_WIDTH1);
		x.setFont(StyleSetting.getInstance().getTextFontMedium());
		x.setText(str_x);

		// 位置Y
		Label y_label = new Label(composite, SWT.NONE);
		y_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		y_label.setText("位置Y:");
		y_label.setLayoutData(new RowData(40, EditorSetting.LABEL_HEIGHT));

		if ("".equals(str_y) && first_layer != null) {
			str_y = first_layer.getY() + "";
		}
		y = factory.createTextSingleLayouted(composite, EditorSetting.TEXT_WIDTH1);
		y.setFont(StyleSetting.getInstance().getTextFontMedium());
		y.setText(str_y);

		// Read-only, red error line; checkWait writes its first failing message here.
		message_label = new Text(composite, SWT.BORDER);
		message_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		message_label.setEditable(false);
		message_label.setForeground(composite.getDisplay().getSystemColor(SWT.COLOR_RED));
		message_label.setLayoutData(new RowData(380, 40));

		// ボタン配置
		// OK
		Button ok = new Button(composite, SWT.PUSH);
		ok.setFont(StyleSetting.getInstance().getLabelFontMedium());
		ok.setText("OK");
		RowData okLayoutData = new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT);
		ok.setLayoutData(okLayoutData);

		ok.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				ErrorLog.write("PageMoveCommandDialog...command_index==" + command_index);

				// On a failed check the dialog stays open with the message shown and focus moved
				// to the faulty field. Nothing is written to the command.
				if (checkWait()) {

					ArrayList<Command> commands_list = page.getCommands();

					// A null command means creation. For example, command_index 2 inserts the new
					// command at position 3, right after the selected one.
					if (command == null) {
						// コマンドのインスタンスの生成
						command = new CommandWait();
						command.setPageId(page.getId());

						if (WaitCommandDialog.this.command_index < 0) {
							// 末尾に追加
							commands_list.add(command);
						} else {
							commands_list.add(WaitCommandDialog.this.command_index + 1, command);
						}
					}

					// 制限時間（ミリ秒）
					if (btn_auto.getSelection()) {
						// The time text is stored only while the box is ticked. An empty param1 is
						// what later loads as "timed release off".
						command.setParam1(t.getText());
					} else {
						command.setParam1("");
					}
					// ユーザーの操作によって一時停止を解除する
					if (btn_user.getSelection()) {
						command.setParam2("1");
					} else {
						command.setParam2("");
					}
					// 点滅カーソルを表示する
					if (btn_point.getSelection()) {
						command.setParam3("1");
						// 選択ファイル
						GameResource unselect_resource = image_list.get(select_image.getSelectionIndex());
						command.setParam4(unselect_resource.getId() + "||" + unselect_resource.getFileName());
						// レイヤー
						String param5 = "";
						Layer layer = layer_list.get(select_layer.getSelectionIndex());
						// レイヤーを取得する
						if (layer != null) {
							// Stored as "layerId||x||y", the same three-part layout the loader
							// splits on.
							param5 = layer.getId() + "||" + x.getText() + "||" + y.getText();
						}
						command.setParam5(param5);
					} else {
						// Clearing param4 and param5 discards any previously chosen image and
						// position when the cursor is turned off.
						command.setParam3("0");
						command.setParam4("");
						command.setParam5("");
					}

					// okなら1
					result = 1;
					close();
				}
			}
		});

		// キャンセル
		RowData cancelLayoutData = new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT);
		Button cancel = new Button(composite, SWT.PUSH);
		cancel.setFont(StyleSetting.getInstance().getLabelFontMedium());
		cancel.setText("キャンセル");
		cancel.setLayoutData(cancelLayoutData);

		cancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The command is left untouched, though a null command was never created or
				// inserted.
				result = 0;
				close();
			}
		});

		return composite;
	}

	/**
	 * シェルウインドウのサイズや表示テキストなどの事前設定を行う
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Width comes from the shared setting, but the height is fixed at 350 pixels for this
		// dialog's rows.
		newShell.setSize(EditorSetting.DIALOG_WIDTH, 350);
		newShell.setText("しばらく待つ");
	}

	/**
	 * 値のチェック
	 *
	 * @return true/false
	 */
	private boolean checkWait() {
		// 制限時間
		if (btn_auto.getSelection() && true) {
			// The time is checked only when timed release is ticked. The empty check comes first
			// because the digits-only pattern below also accepts "".
			if (t.getText() == null || t.getText().equals("")) {
				message_label.setText("制限時間を入力してください。");
				t.setFocus();
				return false;
			}
			// The pattern allows only the digits 0-9, so "-5", "1.5" and " 100" are rejected.
			if (!t.getText().matches("^[\\d]*$")) {
				message_label.setText("制限時間に数字を入力してください");
				t.setFocus();
				return false;
			}
		}

		// 選択ファイル
		if (btn_point.getSelection() && true) {
			// getSelectionIndex returns -1 when nothing is selected, for example when the project
			// has no images or layers. These checks apply only when the cursor box is ticked,
			// since only then are the combos read on OK.
			if (select_image.getSelectionIndex() < 0) {
				message_label.setText("画像ファイルを選択してください。");
				select_image.setFocus();
				return false;
			}
			if (select_layer.getSelectionIndex() < 0) {
				message_label.setText("表示先レイヤーを選択してください。");
				select_layer.setFocus();
				return false;
			}
		}

		// 位置X
		if (btn_point.getSelection() && true) {
			// The position fields are validated only when the cursor box is ticked. They follow
			// the same empty-then-digits rule as the time, so negative positions cannot be
			// entered.
			if(x.getText() == null || x.getText().equals("")) {
				message_label.setText("表示位置Xを入力してください。");
				x.setFocus();
				return false;
			}
			if (!x.getText().matches("^[\\d]*$")) {
				message_label.setText("表示位置Xに数字を入力してください");
				x.setFocus();
				return false;
			}
		}

		// 位置Y
		if (btn_point.getSelection() && true) {
			if(y.getText() == null || y.getText().equals("")) {
				message_label.setText("表示位置Yを入力してください。");
				y.setFocus();
				return false;
			}
			if (!y.getText().matches("^[\\d]*$")) {
				message_label.setText("表示位置Yに数字を入力してください");
				y.setFocus();
				return false;
			}
		}
		// Reached only when every check for the ticked options has passed; unticked options are
		// not validated at all.
		return true;
	}
}
