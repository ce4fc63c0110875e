package jp.cynoro.editor.editor;

import java.util.ArrayList;
import jp.cynoro.editor.command.AddHeaderCommandDialog;
import jp.cynoro.editor.command.AddPageCommandDialog;
import jp.cynoro.editor.handler.GameHeaderHandler;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.ErrorLog;
import jp.cynoro.editor.model.GameResource;
import jp.cynoro.editor.model.GameSetting;
import jp.cynoro.editor.model.Header;
import jp.cynoro.editor.model.Page;
import jp.cynoro.editor.model.Project;
import jp.cynoro.play.GameWindowController;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class OperateProjectFrame extends BaseFrame {

	private Project project = null;
	private GameSetting setting = null;
	private ArrayList<GameResource> resource_list = null;
	private ArrayList<Header> header_list = null;

	private List page_command_list;

	private ArrayList<Command> now_command_list = new ArrayList<Command>();

	private Composite help_panel;

	private Tree header_tree;
	private TreeItem header_tree_root;

	private Group header_edit_group = null;

	private Menu page_positon_menu = null;
	private MenuItem page_positon_menu_item_up = null;
	private MenuItem page_positon_menu_item_down = null;
	private MenuItem page_positon_menu_item_play = null;

	private Header header;
	private Page page;

	private Header tmp_header;
	private Page tmp_page;

	private ArrayList<Page> page_list;

	/**
	 * Rebuilds the header/page tree from header_list and attaches its listeners and the pop-up
	 * menu. It can run again after edits, so the tree listeners are added only when none are
	 * registered yet.
	 */
	private void initHeaderTree() {
		ErrorLog.write("initHeaderTree...Start.");
		// Clears the old rows first so a rebuild does not duplicate them.
		this.header_tree_root.removeAll();
		for (int i = 0; i < this.header_list.size(); i++) {
			Header tmp_header = this.header_list.get(i);
			if (tmp_header != null) {
				TreeItem header_item = new TreeItem(this.header_tree_root,
						SWT.NONE);
				header_item.setFont(StyleSetting.getInstance()
						.getLabelFontMedium());
				// Each row carries its Header or Page as data, and the selection handler
				// dispatches on that type.
				header_item.setData(tmp_header);
				header_item.setText(tmp_header.getType() + ":"
						+ tmp_header.getText());
				ArrayList<Page> page_list = tmp_header.getPages();
				if (page_list != null && page_list.size() > 0) {
					for (int j = 0; j < page_list.size(); j++) {
						Page tmp_page = page_list.get(j);
						if (tmp_page != null) {
							TreeItem page_item = new TreeItem(header_item,
									SWT.NONE);
							page_item.setFont(StyleSetting.getInstance()
									.getLabelFontMedium());
							page_item.setData(tmp_page);
							page_item.setText(tmp_page.getTitle());
						}
					}
				}
			}
		}
		this.header_tree_root.setExpanded(true);
		// Adds the selection handler only once, so repeated rebuilds do not stack handlers.
		Listener[] tmp_list = this.header_tree.getListeners(SWT.Selection);
		if (tmp_list == null || tmp_list.length < 1) {
			this.header_tree.addListener(SWT.Selection, new Listener() {

				public void handleEvent(Event event) {
					TreeItem item = (TreeItem) event.item;
					// The root row has no data, so selecting it clears the edit selection.
					Object o = item.getData();
					if (o == null) {
						setHeaderInput(null, null, true, 0);
					} else if (o instanceof Header) {
						setHeaderInput((Header) o, null, true, 0);
					} else if (o instanceof Page) {
						Page tmp_page = (Page) o;
						// The page's header is looked up by id in header_list, not taken from the
						// parent row.
						Header tmp_header = GameHeaderHandler.getHeaderById(
								header_list, tmp_page.getHeaderId());
						setHeaderInput(tmp_header, tmp_page, true, 0);
					} else {
						setHeaderInput(null, null, true, 0);
					}
					setMenuStatus();
				}
			});
		}

		tmp_list = this.header_tree.getListeners(SWT.MouseDoubleClick);
		ErrorLog.write("mouseDoubleClickCount ===" + tmp_list.length);
		// Like the selection handler, the double-click handler is attached only once.
		if (tmp_list == null || tmp_list.length < 1) {
			this.header_tree.addMouseListener(new MouseAdapter() {
				public void mouseDoubleClick(MouseEvent event) {
					ErrorLog.write("mouseDoubleClick............Start");
					// The selection is read from the edit group's data at event time because this
					// handler outlives any one selection.
					Header header = (Header) header_edit_group
							.getData("HEADER");
					Page page = (Page) header_edit_group.getData("PAGE");
					int r= 0;
					if (header != null && page != null) {
						AddPageCommandDialog add_pager_dlg = new AddPageCommandDialog(
								header_tree.getShell(), project, header_list,
								header, page);
						add_pager_dlg.open();
						r = add_pager_dlg.result;
					} else if (header != null && page == null) {
						AddHeaderCommandDialog add_header_dlg = new AddHeaderCommandDialog(
								header_tree.getShell(), project, header_list,
								header);
						add_header_dlg.open();
						r = add_header_dlg.result;
					}
					// The tree is redrawn with "EDIT" only when the dialog's result is 1.
					if(r == 1){
						setHeaderTree(header, page, "EDIT");
					}
					ErrorLog.write("mouseDoubleClick............End");
				}
			});
		}

		this.page_positon_menu = new Menu(shell, SWT.POP_UP);
		this.page_positon_menu_item_up = new MenuItem(page_positon_menu,
				SWT.PUSH);
		this.page_positon_menu_item_up.setText("↑上に移動する");
		this.page_positon_menu_item_up
				.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						Header header = (Header) header_edit_group
								.getData("HEADER");
						Page page = (Page) header_edit_group.getData("PAGE");
						// A null page means a header row is selected, so the header moves within
						// header_list instead of a page within its header.
						if (page == null) {
							// header を移動する
							int index = header_list.indexOf(header);
							// Index 0 cannot move up. For example, index 2 swaps with index 1.
							if (index >= 1 && header_list.size() > 1) {
								Header up_header = header_list.get(index - 1);
								header_list.set(index - 1, header);
								header_list.set(index, up_header);
								setHeaderTree(header,page,"POSITION");
							}
						} else {
							// page を移動する
							ArrayList<Page> pages = header.getPages();
							int index = pages.indexOf(page);
							if (index >= 1 && pages.size() > 1) {
								Page up_page = pages.get(index - 1);
								pages.set(index - 1, page);
								pages.set(index, up_page);
								setHeaderTree(header,page,"POSITION");
							}
						}

					}
				});

		this.page_positon_menu_item_down = new MenuItem(page_positon_menu,
				SWT.PUSH);
		this.page_positon_menu_item_down.setText("↓下に移動する");
		this.page_positon_menu_item_down
				.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						Header header = (Header) header_edit_group
								.getData("HEADER");
						Page page = (Page) header_edit_group.getData("PAGE");
						if (page == null) {
							// header を下に移動する
							int index = header_list.indexOf(header);
							// The last entry cannot move down. For example, index 1 of 3 swaps
							// with index 2.
							if (index < header_list.size() - 1
									&& header_list.size() > 1) {
								Header down_header = header_list.get(index + 1);
								header_list.set(index, down_header);
								header_list.set(index + 1, header);
								setHeaderTree(header,page,"POSITION");
							}
						} else {
							// page を下に移動する
							ArrayList<Page> pages = header.getPages();
							int index = pages.indexOf(page);
							if (index < pages.size() - 1 && pages.size() > 1) {
								Page down_page = pages.get(index + 1);
								pages.set(index, down_page);
								pages.set(index + 1, page);
								setHeaderTree(header,page,"POSITION");
							}
						}
					}
				});

		this.page_positon_menu_item_play = new MenuItem(page_positon_menu,
				SWT.PUSH);
		this.page_positon_menu_item_play.setText("ここからプレビュー");
		this.page_positon_menu_item_play
				.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// is_playing is static, so only one preview can run at a time across all
						// controllers.
						if (!GameWindowController.is_playing) {
							GameWindowController play_game = new GameWindowController(
									displayContainer.getDisplay(), project,
									header_list, resource_list, setting);
							Header header = (Header) header_edit_group
									.getData("HEADER");
							Page page = (Page) header_edit_group
									.getData("PAGE");

							// With nothing selected, the preview starts from the game's normal
							// beginning.
							if (page == null && header == null) {
								// 最初の page から動かす
								play_game.play();
							} else {
								if (page == null) {
									// header をキーに、ここから動かす
									int index = header_list.indexOf(header);
									if (index < header_list.size()
											&& header_list.size() > 0) {
										System.out.println(" header_list.size="
												+ header_list.size());
										System.out.println(" index=" + index);
										Header down_header = header_list
												.get(index);
										// The game thread's position is set before play() so the
										// preview starts at the first command of the header's
										// first page. The header needs at least one page, because
										// get(0) throws on an empty list.
										play_game.getGame_thread().now_header = down_header;
										play_game.getGame_thread().now_page = down_header
												.getPages().get(0);
										play_game.getGame_thread().commands = down_header
												.getPages().get(0).getCommands();
										play_game.getGame_thread().command_index = 0;
										play_game.play();
									}
								} else {
									// page をキーに、ここから動かす
									ArrayList<Page> pages = header.getPages();
									int index = pages.indexOf(page);
									if (index < pages.size() && pages.size() > 0) {
										Page down_page = pages.get(index);
										play_game.getGame_thread().now_page = down_page;
										Header select_header = null;
										// If no header matches, now_header stays null. If several
										// match, the last one wins.
										for (int i = 0; i < header_list.size(); i++) {
											if (header_list.get(i).getId() == down_page
													.getHeaderId()) {
												select_header = header_list
														.get(i);
											}
										}
										play_game.getGame_thread().now_header = select_header;
										play_game.getGame_thread().commands = down_page
												.getCommands();
										play_game.getGame_thread().command_index = 0;
										play_game.play();
									}
								}
							}
						} else {
							MessageBox box = new MessageBox(shell,
									SWT.OK | SWT.ICON_ERROR);
							box.setMessage("既に実行中のプレビューがあります。");
							box.open();
						}
					}
				});

		this.header_tree.setMenu(page_positon_menu);
		this.setMenuStatus();
		ErrorLog.write("initHeaderTree...End.");

	}

	/**
	 * Shows a page's commands in the list. When is_change is true, the header and page are stored
	 * as the current selection and the first command is selected. Otherwise the stored selection
	 * is kept and select_index is used.
	 */
	private void setHeaderInput(Header header, Page page, boolean is_change,
			int select_index) {
		ErrorLog.write("setHeaderInput...header="
				+ (header != null ? header.getText() : null));
		ErrorLog.write("setHeaderInput...page="
				+ (page != null ? page.getTitle() : null));
		ErrorLog.write("setHeaderInput...is_change=" + is_change);
		ErrorLog.write("setHeaderInput...select_index=" + select_index);

		if (is_change) {
			this.header_edit_group.setData("HEADER", header);
			this.header_edit_group.setData("PAGE", page);
		}
		// The list is cleared even when page is null, which leaves it empty.
		this.page_command_list.removeAll();
		if (page != null) {
			// now_command_list is what the double-click handler indexes into with the list's
			// selection.
			this.now_command_list = page.getCommands();
			if (this.now_command_list.size() > 0) {
				for (int i = 0; i < this.now_command_list.size(); i++) {
					// Null commands are not shown.
					if (this.now_command_list.get(i) != null) {
						this.page_command_list.add(this.now_command_list.get(i)
								.getTitle(resource_list));
					}
				}
				int all_count = this.page_command_list.getItemCount();
				if (is_change && all_count > 0) {
					this.page_command_list.select(0);
				} else if (select_index >= 0 && select_index < (all_count - 1)) {
					this.page_command_list.select(select_index);
				} else {
					this.page_command_list.select(-1);
				}
			}

			if (is_change) {
				// addMouseListener registers a MouseDoubleClick listener, so this check keeps both
				// the focus and mouse listeners from being added twice.
				Listener[] tmp_list = this.page_command_list
						.getListeners(SWT.MouseDoubleClick);
				if (tmp_list ==null || tmp_list.length < 1) {
					this.page_command_list.addFocusListener(new FocusListener() {

						public void focusGained(FocusEvent arg0) {
							System.out.println("page_command_list focus gained");

							int command_index = page_command_list.getSelectionIndex();
							if (command_index >= 0) {
								page_command_list.addKeyListener(keyPressListener);
							}
						}

						public void focusLost(FocusEvent arg0) {
						}

					});
					this.page_command_list
							.addMouseListener(new MouseAdapter() {
								public void mouseDoubleClick(MouseEvent event) {
									ErrorLog
											.write("mouseDoubleClick............Start");
									int command_index = page_command_list
											.getSelectionIndex();
									if (command_index >= 0) {
										Command command = now_command_list
												.get(page_command_list
														.getSelectionIndex());
										// The page is read from the group's data when the event
										// fires, so the handler follows the current selection.
										Page page = (Page) header_edit_group
												.getData("PAGE");
										if (page != null) {
											commandAction(help_panel.getShell(), command.getType(),
													page, command,
													page_command_list
															.getSelectionIndex());
										}
									}
									ErrorLog
											.write("mouseDoubleClick............End");
								}
							});
				}
			}
		}
	}

}
