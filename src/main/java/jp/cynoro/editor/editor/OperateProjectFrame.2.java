package jp.cynoro.editor.editor;

import java.util.ArrayList;
import jp.cynoro.editor.handler.GameHeaderHandler;
import jp.cynoro.editor.handler.GameProjectHandler;
import jp.cynoro.editor.model.ErrorLog;
import jp.cynoro.editor.model.GameResource;
import jp.cynoro.editor.model.GameSetting;
import jp.cynoro.editor.model.Header;
import jp.cynoro.editor.model.Page;
import jp.cynoro.editor.model.Project;
import jp.cynoro.play.GameWindowController;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class OperateProjectFrame extends BaseFrame {
	private Project project = null;
	private GameSetting setting = null;
	private ArrayList<GameResource> resource_list = null;
	private ArrayList<Header> header_list = null;
	private TabFolder main_tab;
	private TabItem tab_item_resource;
	private Composite resource_panel;
	private TabItem tab_item_header;
	private Composite header_manager_panel;
	private org.eclipse.swt.widgets.List page_command_list;
	private TabItem tab_item_setting;
	private Composite basic_setting_panel;
	private TabItem tab_item_Detailed_setting;
	private Composite basic_Detailed_setting_panel;
	private Button icon_button_save;
	private Button icon_button_preview;
	private Button icon_button_output;
	private Button icon_button_addheader;
	private Button icon_button_addpage;
	private Button icon_button_deleteheader;
	private Button icon_button_deletepage;
	private Button icon_button_copyheader;
	private Button icon_button_copypage;
	private Button icon_button_paste_header;
	private Button icon_button_paste_page;
	private Text resource_message_label;
	private Text basic_setting_message_label;
	// 編集処理中のアイテムの保持用
	private Group header_edit_group = null;
	private MenuItem page_positon_menu_item_up = null;
	private MenuItem page_positon_menu_item_down = null;
	private MenuItem commands_item_up = null;
	private GameProjectHandler gpHandler = null;
	/**
	 * The copied scenario; cloned on paste, and when non-null it enables scenario paste.
	 */
	private Header copy_header = null;
	/**
	 * The copied page; cloned into the selected scenario on paste, and when non-null it enables
	 * page paste.
	 */
	private Page copy_page = null;
	// 編集画面で選択されたトピックの保持用
	private Header tmp_header;

	/**
	 * アイコンバー設定
	 */
	private void setIconBar() {
		ErrorLog.write("setIconBar...Start");

		final Shell shell = this.displayContainer.getShell();

		Composite icon_menu_panel = new Composite(this.displayContainer,
				SWT.NONE);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.verticalAlignment = SWT.TOP;
		gd.horizontalSpan = 4;
		// The extra pixel leaves room for the one-pixel top margin set on the row layout below.
		gd.heightHint = EditorSetting.ICON_BUTTON_HEIGHT + 1;
		icon_menu_panel.setLayoutData(gd);

		RowLayout rowLayout = new RowLayout();
		rowLayout.pack = true;
		rowLayout.marginTop = 1;
		icon_menu_panel.setLayout(rowLayout);

		this.icon_button_save = new Button(icon_menu_panel, SWT.PUSH);
		this.icon_button_save.setImage(EditorSetting.icons.icon_save);
		this.icon_button_save.setToolTipText("保存する");
		this.icon_button_save.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new Thread() {
					public void run() {
						// The flag is cleared on the worker thread just before saving; the
						// progress bar is handed the same handler.
						gpHandler.is_over = false;
						gpHandler.saveAll(null, null, null);
					}
				}.start();

				// The "saved" message opens as soon as show() returns, whatever saveAll did.
				BaseProgressBar progress_bar = new BaseProgressBar("保存しています。",
						gpHandler);
				progress_bar.show();

				MessageBox box = new MessageBox(shell,
						SWT.ICON_INFORMATION | SWT.OK);
				box.setMessage("保存しました。");
				box.open();
			}
		});
		this.icon_button_save.setLayoutData(new RowData(
				EditorSetting.ICON_BUTTON_WIDTH,
				EditorSetting.ICON_BUTTON_HEIGHT));

		this.icon_button_preview = new Button(icon_menu_panel, SWT.PUSH);
		this.icon_button_preview.setImage(EditorSetting.icons.icon_preview);
		this.icon_button_preview.setToolTipText("プレビュー実行");
		this.icon_button_preview.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A static flag shared by all frames allows only one preview at a time; a second
				// click just warns.
				if (!GameWindowController.is_playing) {
					GameWindowController play_game = new GameWindowController(
							displayContainer.getDisplay(), project, header_list,
							resource_list, setting);
					play_game.play();
				} else {
					MessageBox message_box = new MessageBox(shell,
							SWT.ICON_ERROR | SWT.OK);
					message_box.setMessage("既に実行中のプレビューがあります。");
					message_box.open();
				}
			}
		});
		this.icon_button_preview.setLayoutData(new RowData(
				EditorSetting.ICON_BUTTON_WIDTH,
				EditorSetting.ICON_BUTTON_HEIGHT));

		this.icon_button_output = new Button(icon_menu_panel, SWT.PUSH);
		this.icon_button_output.setImage(EditorSetting.icons.icon_export);
		this.icon_button_output
				.addSelectionListener(this.getSelectionAdapterForOutput(shell));
		this.icon_button_output.setToolTipText("書き出す");
		this.icon_button_output.setLayoutData(new RowData(
				EditorSetting.ICON_BUTTON_WIDTH,
				EditorSetting.ICON_BUTTON_HEIGHT));

		new Label(icon_menu_panel, SWT.SEPARATOR | SWT.VERTICAL);

		this.icon_button_addheader = new Button(icon_menu_panel, SWT.PUSH);
		this.icon_button_addheader
				.setImage(EditorSetting.icons.icon_scenario_added);
		this.icon_button_addheader.setToolTipText("シナリオの追加");
		this.icon_button_addheader.setLayoutData(new RowData(
				EditorSetting.ICON_BUTTON_WIDTH,
				EditorSetting.ICON_BUTTON_HEIGHT));
		this.icon_button_addheader
				.addSelectionListener(this.getSelectionAdapterForAddHeader());

		this.icon_button_deleteheader = new Button(icon_menu_panel, SWT.PUSH);
		this.icon_button_deleteheader
				.setImage(EditorSetting.icons.icon_scenario_delete);
		this.icon_button_deleteheader.setToolTipText("シナリオの削除");
		this.icon_button_deleteheader.setLayoutData(new RowData(
				EditorSetting.ICON_BUTTON_WIDTH,
				EditorSetting.ICON_BUTTON_HEIGHT));
		this.icon_button_deleteheader
				.addSelectionListener(this.getSelectionAdapterForDeleteHeader());

		this.icon_button_copyheader = new Button(icon_menu_panel, SWT.PUSH);
		this.icon_button_copyheader
				.setImage(EditorSetting.icons.icon_scenario_copy);
		this.icon_button_copyheader.setToolTipText("シナリオのコピー");
		this.icon_button_copyheader.setLayoutData(new RowData(
				EditorSetting.ICON_BUTTON_WIDTH,
				EditorSetting.ICON_BUTTON_HEIGHT));
		this.icon_button_copyheader.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Header tmp_header = (Header) header_edit_group.getData("HEADER");

				// Only a selected scenario whose type is not "S" (the start scenario, per the
				// message) can be copied; with nothing selected the same warning is shown.
				if (tmp_header == null
						|| "S".equals(tmp_header.getType())) {
					MessageBox box = new MessageBox(shell, SWT.ICON_WARNING
							| SWT.OK);
					box.setMessage("スタートシナリオはコピーできません。");
					box.open();
				} else {
					// Stores a reference, not a copy; the clone is made at paste time, so edits
					// made to this scenario after copying appear in later pastes.
					copy_header = (Header) header_edit_group.getData("HEADER");
					setMenuStatus();
				}
			}
		});

		this.icon_button_paste_header = new Button(icon_menu_panel, SWT.PUSH);
		this.icon_button_paste_header
				.setImage(EditorSetting.icons.icon_scenario_paste);
		this.icon_button_paste_header.setToolTipText("シナリオの貼り付け");
		this.icon_button_paste_header.setLayoutData(new RowData(
				EditorSetting.ICON_BUTTON_WIDTH,
				EditorSetting.ICON_BUTTON_HEIGHT));
		this.icon_button_paste_header
				.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						if (copy_header != null) {
							int max_header_id = GameHeaderHandler
									.getMaxId(header_list);
							// Each paste clones again with an id derived from the current maximum,
							// so repeated pastes of the same copy give separate scenarios.
							Header new_header = copy_header.clone(max_header_id);
							header_list.add(new_header);
							setHeaderTree(new_header, null, "ADD");
						}
					}
				});

		new Label(icon_menu_panel, SWT.SEPARATOR | SWT.VERTICAL);

		this.icon_button_addpage = new Button(icon_menu_panel, SWT.PUSH);
		this.icon_button_addpage.setImage(EditorSetting.icons.icon_page_added);
		this.icon_button_addpage.setToolTipText("ページの追加");
		this.icon_button_addpage.setLayoutData(new RowData(
				EditorSetting.ICON_BUTTON_WIDTH,
				EditorSetting.ICON_BUTTON_HEIGHT));
		this.icon_button_addpage
				.addSelectionListener(this.getSelectionAdapterForAddPage());

		this.icon_button_deletepage = new Button(icon_menu_panel, SWT.PUSH);
		this.icon_button_deletepage
				.setImage(EditorSetting.icons.icon_page_delete);
		this.icon_button_deletepage.setToolTipText("ページの削除");
		this.icon_button_deletepage.setLayoutData(new RowData(
				EditorSetting.ICON_BUTTON_WIDTH,
				EditorSetting.ICON_BUTTON_HEIGHT));
		this.icon_button_deletepage
				.addSelectionListener(this.getSelectionAdapterForDeletePage());

		this.icon_button_copypage = new Button(icon_menu_panel, SWT.PUSH);
		this.icon_button_copypage.setImage(EditorSetting.icons.icon_page_copy);
		this.icon_button_copypage.setToolTipText("ページのコピー");
		this.icon_button_copypage.setLayoutData(new RowData(
				EditorSetting.ICON_BUTTON_WIDTH,
				EditorSetting.ICON_BUTTON_HEIGHT));
		this.icon_button_copypage.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// No selection check: with no page selected this stores null, which disables page
				// paste in setMenuStatus.
				copy_page = (Page) header_edit_group.getData("PAGE");
				setMenuStatus();
			}
		});

		this.icon_button_paste_page = new Button(icon_menu_panel, SWT.PUSH);
		this.icon_button_paste_page
				.setImage(EditorSetting.icons.icon_page_paste);
		this.icon_button_paste_page.setToolTipText("ページの貼り付け");
		this.icon_button_paste_page.setLayoutData(new RowData(
				EditorSetting.ICON_BUTTON_WIDTH,
				EditorSetting.ICON_BUTTON_HEIGHT));
		this.icon_button_paste_page
				.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// A page can only be pasted into the selected scenario; the copied page
						// may come from another scenario.
						if (copy_page != null
								&& header_edit_group.getData("HEADER") != null) {
							Header select_header = (Header) header_edit_group
									.getData("HEADER");
							ArrayList<Page> pages = select_header
									.getPages();
							int max_page_id = GameHeaderHandler
									.getMaxPageId(select_header);
							// The clone takes the target scenario's id and a page id derived from
							// that scenario's current maximum.
							Page new_page = copy_page.clone(select_header
									.getId(), max_page_id);
							pages.add(new_page);
							setHeaderTree(select_header, new_page, "ADD");
						}
					}
				});

		// This can run before setTab creates main_tab, so setMenuStatus must accept a null tab.
		this.setMenuStatus();
	}

	/**
	 * メニューステータス設定
	 */
	private void setMenuStatus() {
		ErrorLog.write("setMenuStatus...Start.");

		// Index 1 is the scenario tab because of the order tabs are added in setTab; reordering
		// the tabs changes this check. A null main_tab falls through to the disabled state.
		if (this.main_tab != null && this.main_tab.getSelectionIndex() == 1) {
			this.icon_button_addheader.setEnabled(true);

			// header_edit_group must already exist whenever the scenario tab is selected.
			if (this.header_edit_group.getData("HEADER") != null) {
				this.icon_button_deleteheader.setEnabled(true);
				this.icon_button_addpage.setEnabled(true);
				this.icon_button_copyheader.setEnabled(true);
			} else {
				this.icon_button_deleteheader.setEnabled(false);
				this.icon_button_addpage.setEnabled(false);
				this.icon_button_copyheader.setEnabled(false);
			}

			if (this.header_edit_group.getData("PAGE") != null) {
				this.icon_button_deletepage.setEnabled(true);
				this.icon_button_copypage.setEnabled(true);
				this.page_positon_menu_item_up.setEnabled(true);
				this.page_positon_menu_item_down.setEnabled(true);

				// Moving a command up is blocked only when the first selected command is at index
				// 0; with no selection it stays enabled.
				if (this.page_command_list.getSelectionIndices().length > 0
						&& this.page_command_list.getSelectionIndices()[0] <= 0) {
					this.commands_item_up.setEnabled(false);
				} else {
					this.commands_item_up.setEnabled(true);
				}
			} else {
				this.icon_button_deletepage.setEnabled(false);
				this.icon_button_copypage.setEnabled(false);
				this.page_positon_menu_item_up.setEnabled(false);
				this.page_positon_menu_item_down.setEnabled(false);
			}

			if (this.copy_header != null) {
				this.icon_button_paste_header.setEnabled(true);
			} else {
				this.icon_button_paste_header.setEnabled(false);
			}

			if (this.copy_page != null) {
				this.icon_button_paste_page.setEnabled(true);
			} else {
				this.icon_button_paste_page.setEnabled(false);
			}
		} else {
			this.icon_button_output.setEnabled(true);
			this.icon_button_addheader.setEnabled(false);
			this.icon_button_addpage.setEnabled(false);
			this.icon_button_deleteheader.setEnabled(false);
			this.icon_button_deletepage.setEnabled(false);
			this.icon_button_copyheader.setEnabled(false);
			this.icon_button_copypage.setEnabled(false);
			this.icon_button_paste_header.setEnabled(false);
			this.icon_button_paste_page.setEnabled(false);
		}

		ErrorLog.write("setMenuStatus...End.");
	}

	/**
	 * タブの設定
	 */
	private void setTab() {
		ErrorLog.write("setTab...Start");

		this.main_tab = new TabFolder(this.displayContainer, SWT.TOP);
		this.main_tab.setFont(StyleSetting.getInstance().getLabelFontMedium());
		GridData gd = null;

		// Tab order sets the indices used by setMenuStatus: 0 resources, 1 scenario, 2 basic
		// settings, 3 detailed settings.
		this.tab_item_resource = new TabItem(this.main_tab, SWT.NONE);
		this.tab_item_resource.setText("データ素材");
		// Each panel is created with main_tab as parent, since SWT requires a tab item's control
		// to be a child of its folder.
		this.resource_panel = new Composite(this.main_tab, SWT.BORDER);
		this.initResourcePanel();
		this.tab_item_resource.setControl(this.resource_panel);

		this.tab_item_header = new TabItem(this.main_tab, SWT.NONE);
		this.tab_item_header.setText("シナリオ");
		this.header_manager_panel = new Composite(this.main_tab, SWT.BORDER);
		this.setHeaderPanel();
		this.tab_item_header.setControl(this.header_manager_panel);

		this.tab_item_setting = new TabItem(this.main_tab, SWT.NONE);
		this.tab_item_setting.setText("基礎設定");
		this.basic_setting_panel = new Composite(this.main_tab, SWT.BORDER);
		this.setBasicSettingPanel();
		this.tab_item_setting.setControl(this.basic_setting_panel);

		this.tab_item_Detailed_setting = new TabItem(this.main_tab, SWT.NONE);
		this.tab_item_Detailed_setting.setText("詳細設定");
		this.basic_Detailed_setting_panel = new Composite(this.main_tab,
				SWT.BORDER);
		this.setBasicdetailedPanel();

		this.tab_item_Detailed_setting
				.setControl(this.basic_Detailed_setting_panel);

		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 3;
		gd.widthHint = 750;
		this.main_tab.setLayoutData(gd);

		// Switching tabs refreshes the help panel and button states and clears both message
		// fields, so the message widgets must exist before any tab can be selected.
		this.main_tab.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				setHelpPanel();
				setMenuStatus();
				resource_message_label.setText("");
				resource_message_label.setFont(StyleSetting.getInstance()
						.getLabelFontMedium());
				basic_setting_message_label.setText("");
				basic_setting_message_label.setFont(StyleSetting.getInstance()
						.getLabelFontMedium());
			}

			// Treated the same as a normal selection.
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
	}
}
