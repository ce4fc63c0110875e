package jp.cynoro.editor.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Panel;
import java.io.File;
import java.util.ArrayList;

import jp.pelmelia.swt.custom.SashFormResizeControlAdapter;
import jp.pelmelia.util.Util;
import jp.cynoro.editor.handler.GameResourceHandler;
import jp.cynoro.editor.model.ErrorLog;
import jp.cynoro.editor.model.GameResource;
import jp.cynoro.editor.model.Project;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;

/**
 * プロジェクトを作業するフレーム
 * 
 * 
 */
public class OperateProjectFrame extends BaseFrame {

	/**
	 * プロジェクト
	 */
	private Project project = null;

	/**
	 * リソースリスト
	 */
	private ArrayList<GameResource> resource_list = null;

	/**
	 * 現在選択になっているリスト 
	 */
	private ArrayList<GameResource> now_resource_list = new ArrayList<GameResource>();

	/**
	 * リソース
	 */
	private Composite resource_panel;

	/**
	 * 描画用イメージ
	 */
	private Image now_image = null;

	/**
	 * リソース一覧選択リスト
	 */
	private List list_resource = null;

	/**
	 * リソース一覧グループ
	 */
	private Group resource_list_group;

	/**
	 * リソースグループ
	 */
	private Group resource_group;

	/**
	 * リソースフィルタータイプ
	 */
	private String filter_type = "IMAGE";

	////////////////////////////////////////////////
	//	
	//	リソースセクション
	//
	//////////////////////////////////////////////// 
	/**
	 * リソースID
	 */
	private Label resource_id_label;

	/**
	 * リソースIDテキスト 
	 */
	private Text resource_id_text;

	/**
	 * リソース種別ラベル
	 */
	private Label resource_type_label;

	/**
	 * リソース種別テキスト
	 */
	private Text resource_type_text;

	/**
	 * リソースタイトルラベル
	 */
	private Label resource_title_label;

	/**
	 * リソースタイトルテキスト
	 */
	private Text resource_title_text;

	/**
	 * リソースファイル名ラベル
	 */
	private Label resource_file_name_label;

	/**
	 * リソースファイル名テキスト
	 */
	private Text resource_file_name;

	/**
	 * リソースメディアコンテナ
	 */
	private Composite media_container = null;

	/**
	 * リソースビデオコンテナ
	 */
	private Container mp4_container = null;

	/**
	 * リソースビデオパネル
	 */
	private Panel resource_display_mp4_panel;

	/**
	 * リソースコメントラベル
	 */
	private Label resource_comment_label;

	/**
	 * リソースコメントテキスト
	 */
	private Text resource_comment;

	/**
	 * リソース再生ボタン
	 */
	private Button resource_play_button;

	/**
	 * リソース削除ボタン
	 */
	private Button resource_delete_button;

	/**
	 * リソース編集ボタン
	 */
	private Button resource_editor_button;

	/**
	 * リソースメッセージラベル
	 */
	private Text resource_message_label;

	/**
	 * Values held for the animation editor and passed to it when the edit button is pressed.
	 */
	private String tmp_title;

	private String tmp_unfile;

	private ArrayList<String> tmp_fileName = new ArrayList<String>();

	private int tmp_playType;

	private int tmp_playCount;

	/**
	 * リソースパネルの初期化
	 */
	private void initResourcePanel() {
		ErrorLog.write("initResourcePanel...Start");
		// FillLayout lets the single sash fill the whole panel.
		resource_panel.setLayout(new FillLayout());
		GridData gd = null;

		SashForm baseSash = new SashForm(resource_panel, SWT.HORIZONTAL);

		resource_list_group = new Group(baseSash, SWT.NONE);
		resource_group = new Group(baseSash, SWT.NONE);
		// The initial split gives 29 parts to the list side and 71 to the detail side.
		int[] ratio = { 29, 71 };
		baseSash.setWeights(ratio);
		new SashFormResizeControlAdapter(baseSash, resource_list_group, resource_group, 0.0, 1.0);

		//-----------------------------
		//
		//	リソーリスト
		//
		//-----------------------------
		GridLayout layout1 = new GridLayout();
		layout1.numColumns = 2;
		layout1.horizontalSpacing = 21;
		resource_list_group.setLayout(layout1);

		// 追加ボタン
		Button add_btn = new Button(resource_list_group, SWT.PUSH);
		add_btn.setFont(StyleSetting.getInstance().getLabelFontMedium());
		add_btn.setText("ファイル追加");
		gd = new GridData();
		gd.heightHint = EditorSetting.BUTTON_HEIGHT;
		gd.horizontalAlignment = SWT.LEFT;
		add_btn.setLayoutData(gd);
		// project is dereferenced here, so it must be set before this method runs.
		add_btn.addSelectionListener(getSelectionAdapterForAddResource(resource_panel, project.getProjectFolder(),
				project.getProjectName()));

		Button anime = new Button(resource_list_group, SWT.PUSH);
		anime.setFont(StyleSetting.getInstance().getLabelFontMedium());
		anime.setText("アニメ作成");
		gd = new GridData();
		gd.heightHint = EditorSetting.BUTTON_HEIGHT;
		gd.horizontalAlignment = SWT.LEFT;
		anime.setLayoutData(gd);
		anime.addSelectionListener(getSelectionAdapterForMakeAnime(resource_panel, project.getProjectFolder(),
				project.getProjectName()));
		// コンボボックス
		final Combo combo = new Combo(resource_list_group, SWT.DROP_DOWN | SWT.READ_ONLY);
		combo.setFont(StyleSetting.getInstance().getLabelFontMedium());
		gd = new GridData();
		gd.heightHint = EditorSetting.BUTTON_HEIGHT;
		gd.horizontalAlignment = SWT.LEFT;
		combo.setLayoutData(gd);
		combo.add("画像");
		combo.setData("0", "IMAGE");
		combo.add("音源");
		combo.setData("1", "MUSIC");
		combo.add("動画");
		combo.setData("2", "MOVIE");
		combo.add("アニメ");
		combo.setData("3", "ANIME");
		// Index 0 matches the initial filter_type of "IMAGE", so the combo and the filter agree
		// before any selection event.
		combo.select(0);
		combo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The combo data keys are the item indexes as strings, so "0" to "3" must stay in
				// the same order as the add calls above; inserting or reordering an item without
				// renumbering its key gives the wrong filter type.
				String key = combo.getSelectionIndex() + "";
				filter_type = (String) combo.getData(key);
				// リソース一覧の初期化
				setResourcePanel(null, true, "");
			}
		});

		//リスト
		list_resource = new List(resource_list_group, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		list_resource.setFont(StyleSetting.getInstance().getLabelFontMedium());
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 4;
		list_resource.setLayoutData(gd);
		list_resource.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The list rows are read as running parallel to now_resource_list, so a row index
				// is used directly as an index into it; the bounds check covers no selection (-1)
				// and a list that is longer than the backing data.
				if (list_resource.getSelectionIndex() >= 0
						&& list_resource.getSelectionIndex() < now_resource_list.size()) {
					GameResource resource = now_resource_list
							.get(list_resource.getSelectionIndex());
					if (resource.checkExists(project)) {
						// resource_group's data is the resource being edited; the title and
						// comment focus handlers and the delete button all read it, and null there
						// means nothing is selected.
						resource_group.setData(resource);
						setResourcePanel(resource, false, "");
					} else {
						// リソースファイルを再選択する
						FileDialog dialog = new FileDialog(shell, SWT.OPEN | SWT.SINGLE);
						String[] exts = { "*" + resource.getExtention() };
						dialog.setFilterExtensions(exts);
						String full_name = dialog.open();
						if (full_name != null) {
							String file_path = dialog.getFilterPath();
							// This assumes the full path is the filter path plus one separator
							// plus the name, e.g. "/a/img" and "/a/img/bg.png" give "bg.png".
							String file_name = full_name.substring(file_path.length() + 1);
							ErrorLog.write(file_path);
							ErrorLog.write(full_name);
							ErrorLog.write(file_name);

							// The resource gets a unique stored name, the list is saved with that
							// name, and only then is the chosen file copied into the resource
							// folder under the same name.
							String unique_file_name = Util.getUniqueFileName(file_name);
							resource.setFileName(unique_file_name);

							GameResourceHandler.save(project, resource_list);

							File tmp_file = new File(full_name);
							Util.copyFile(tmp_file, project.getResourceFolder() + EditorSetting.FILE_SEPERATEOR
									+ unique_file_name);
							resource_group.setData(resource);
							setResourcePanel(resource, true, "");
						}
					}
				}
			}
		});

		//-----------------------------
		//
		//	リソース
		//
		//-----------------------------
		GridLayout layout2 = new GridLayout();
		layout2.numColumns = 2;
		resource_group.setLayout(layout2);

		// 1行目

		//　ラベル
		resource_id_label = new Label(resource_group, SWT.PUSH);
		resource_id_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		resource_id_label.setText("ID");
		resource_id_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		gd = new GridData();
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.widthHint = 120;
		resource_id_label.setLayoutData(gd);

		// Text
		resource_id_text = new Text(resource_group, SWT.SINGLE | SWT.BORDER);
		resource_id_text.setFont(StyleSetting.getInstance().getTextFontMedium());
		resource_id_text.setEditable(false);
		resource_id_text.addFocusListener(getTextFoucusListener());

		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = EditorSetting.TEXT_HEIGHT;
		resource_id_text.setLayoutData(gd);

		// 2行目

		//　ラベル
		resource_type_label = new Label(resource_group, SWT.PUSH);
		resource_type_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		resource_type_label.setText("リソースタイプ");
		resource_type_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		gd = new GridData();
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.widthHint = 120;
		resource_type_label.setLayoutData(gd);

		// Text
		resource_type_text = new Text(resource_group, SWT.SINGLE | SWT.BORDER);
		resource_type_text.setFont(StyleSetting.getInstance().getTextFontMedium());
		resource_type_text.setEditable(false);
		resource_type_text.addFocusListener(getTextFoucusListener());
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = EditorSetting.TEXT_HEIGHT;
		resource_type_text.setLayoutData(gd);

		// 3行目

		//　ラベル
		resource_title_label = new Label(resource_group, SWT.PUSH);
		resource_title_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		resource_title_label.setText("素材名");
		resource_title_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		gd = new GridData();
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.widthHint = 120;
		resource_title_label.setLayoutData(gd);

		// Text
		resource_title_text = new Text(resource_group, SWT.SINGLE | SWT.BORDER);
		resource_title_text.setFont(StyleSetting.getInstance().getTextFontMedium());
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = EditorSetting.TEXT_HEIGHT;
		resource_title_text.setLayoutData(gd);
		resource_title_text.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				GameResource edit_resource = (GameResource) resource_group.getData();
				if (edit_resource != null) {
					edit_resource.setFileTitle(resource_title_text.getText());
					// Saving writes the whole resource_list, not just the edited entry.
					if (GameResourceHandler.save(project, resource_list)) {
						resource_message_label.setText("保存しました。");
						int index = list_resource.getSelectionIndex();
						// Only the selected row is relabelled in place, as "type:title", so the
						// list shows the new title without being rebuilt.
						if (index >= 0 && index < list_resource.getItemCount()) {
							list_resource.setItem(index, edit_resource.getType() + ":"
									+ resource_title_text.getText());
						}
					} else {
						resource_message_label.setText("エラーが発生しました。");
					}
				} else {
					resource_message_label.setText("素材を指定されていません。");
				}
			}
		});

		// 4行目

		//　ラベル
		resource_file_name_label = new Label(resource_group, SWT.PUSH);
		resource_file_name_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		resource_file_name_label.setText("素材ファイル");
		resource_file_name_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		gd = new GridData();
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.widthHint = 120;
		resource_file_name_label.setLayoutData(gd);

		// Text
		resource_file_name = new Text(resource_group, SWT.SINGLE | SWT.BORDER);
		resource_file_name.setFont(StyleSetting.getInstance().getTextFontMedium());
		resource_file_name.setEditable(false);
		resource_file_name.addFocusListener(getTextFoucusListener());
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = EditorSetting.TEXT_HEIGHT;
		resource_file_name.setLayoutData(gd);

		// 5行目
		media_container = new Composite(resource_group, SWT.BORDER | SWT.EMBEDDED);
		media_container.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				// The image is drawn at the top-left at its own size, with no scaling to the
				// container.
				if (now_image != null) {
					e.gc.drawImage(now_image, 0, 0);
				}
			}
		});
		media_container.setBackgroundMode(28);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 400;
		gd.heightHint = 382;
		gd.horizontalSpan = 2;
		media_container.setLayoutData(gd);

		// SWT_AWT.new_Frame needs a parent created with SWT.EMBEDDED; the AWT frame starts hidden
		// so the painted image underneath is what shows by default.
		mp4_container = SWT_AWT.new_Frame(media_container);
		mp4_container.setLayout(new BorderLayout());
		resource_display_mp4_panel = new Panel();
		resource_display_mp4_panel.setBackground(Color.black);
		mp4_container.add(BorderLayout.CENTER, resource_display_mp4_panel);
		mp4_container.setVisible(false);

		// 6行目

		//　ラベル
		resource_comment_label = new Label(resource_group, SWT.PUSH);
		resource_comment_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		resource_comment_label.setText("素材備考");
		resource_comment_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		gd = new GridData();
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		resource_comment_label.setLayoutData(gd);

		// Text
		resource_comment = new Text(resource_group, SWT.SINGLE | SWT.BORDER);
		resource_comment.setFont(StyleSetting.getInstance().getTextFontMedium());
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = EditorSetting.TEXT_HEIGHT;
		resource_comment.setLayoutData(gd);
		resource_comment.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				GameResource edit_resource = (GameResource) resource_group
						.getData();
				if (edit_resource != null) {
					edit_resource.setComment(resource_comment.getText());
					// As with the title, any focus loss saves the whole list, even when the text
					// is unchanged.
					if (GameResourceHandler.save(project, resource_list)) {
						resource_message_label.setText("保存しました。");
					} else {
						resource_message_label.setText("エラーが発生しました。");
					}
				} else {
					resource_message_label.setText("素材を指定されていません。");
				}
			}

		});

		//　ボタン
		Composite buttons_panel = new Composite(resource_group, SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.verticalAlignment = SWT.TOP;
		gd.horizontalSpan = 2;
		gd.heightHint = EditorSetting.BUTTON_HEIGHT;

		// The indent pushes the button row to the right under the text fields.
		gd.horizontalIndent = 280;
		buttons_panel.setLayoutData(gd);
		FillLayout fillLayOut = new FillLayout(SWT.HORIZONTAL);
		fillLayOut.spacing = 6;
		buttons_panel.setLayout(fillLayOut);

		//	編集ボタン
		resource_editor_button = new Button(buttons_panel, SWT.PUSH);
		resource_editor_button.setFont(StyleSetting.getInstance().getLabelFontMedium());
		resource_editor_button.setText("編集");
		// The edit, play and delete buttons all start disabled, before any resource is shown.
		resource_editor_button.setEnabled(false);
		resource_editor_button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The dialog gets the tmp_ values as they are at click time.
				EditorImageAnimationDialog image_animation_dialog = new EditorImageAnimationDialog(resource_panel
						.getShell(), project, resource_list, tmp_title, tmp_unfile, tmp_fileName, tmp_playType,
						tmp_playCount);
				image_animation_dialog.open();

				// Afterwards the panel is reset and the list selection cleared, so no stale
				// resource stays selected after editing.
				setResourcePanel(null, true, "アニメーションを編集しました。");
				list_resource.select(-1);
			}
		});

		//	再生ボタン
		resource_play_button = new Button(buttons_panel, SWT.PUSH);
		resource_play_button.setFont(StyleSetting.getInstance().getLabelFontMedium());
		resource_play_button.setText("再生");
		// "PLAY" is kept as the button's data, apart from its label text.
		resource_play_button.setData("PLAY");
		resource_play_button.setEnabled(false);
		resource_play_button.addSelectionListener(getSelectionAdapterForPlayMedia(resource_panel));

		//	削除ボタン
		resource_delete_button = new Button(buttons_panel, SWT.PUSH);
		resource_delete_button.setFont(StyleSetting.getInstance().getLabelFontMedium());
		resource_delete_button.setText("削除");
		resource_delete_button.setEnabled(false);
		resource_delete_button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MessageBox box = new MessageBox(
						shell, SWT.ICON_INFORMATION | SWT.OK | SWT.CANCEL);
				box.setMessage("この素材を削除しますか？");
				int ret = box.open();
				// Cancel or closing the box does nothing.
				if (ret == SWT.OK) {
					GameResource edit_resource = (GameResource) resource_group
							.getData();
					if (edit_resource != null) {
						// 対象の素材ファイルを削除する
						resource_list.remove(edit_resource);
						String file_name = project.getResourceFolder() + "/"
								+ edit_resource.getFileName();
						File file = new File(file_name);
						if (file != null && file.exists() && file.isFile()) {
							file.delete();
						}

						if (GameResourceHandler.save(project, resource_list)) {
							resource_message_label.setText("削除しました。");
						} else {
							resource_message_label.setText("エラーが発生しました。");
						}
						setResourcePanel(null, true, "削除しました。");
					} else {
						resource_message_label.setText("素材を指定されていません。");
					}
				}
			}
		});

		// 7行目
		resource_message_label = new Text(resource_group, SWT.BORDER);
		resource_message_label.setEditable(false);
		resource_message_label.setForeground(resource_panel.getDisplay().getSystemColor(
				SWT.COLOR_RED));
		resource_message_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 5;
		resource_message_label.setLayoutData(gd);

		// 画面の初期設定
		setResourcePanel(null, true, "");
		ErrorLog.write("initResourcePanel...End");
	}

}
