/*
 * Lets the user pick media files, lists them in a checkbox table and, on save, copies the checked
 * ones into the project's resource folder and records them as GameResource entries. Picked files
 * first go into tmp_resource_list, which is the table's input, so the list and the table rows stay
 * in the same order. Save numbers the checked items after the highest existing id, copies each
 * file under a unique name, appends the new entries to resource_list and writes that whole list
 * through GameResourceHandler.save. The resource_list passed to the constructor is the one that
 * receives the additions.
 */
package jp.cynoro.editor.editor;

import java.io.File;
import java.util.ArrayList;

import jp.pelmelia.util.Util;
import jp.cynoro.editor.handler.GameResourceHandler;
import jp.cynoro.editor.model.ErrorLog;
import jp.cynoro.editor.model.GameResource;
import jp.cynoro.editor.model.Project;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class AddResourceDialog extends Dialog {
	/**
	 * Supplies the resource folder that checked files are copied into and is passed to the final
	 * save.
	 */
	private Project project;
	/**
	 * A new EditorIcon per dialog; only its folder icon is used, for the add button.
	 */
	private EditorIcon icons = null;
	
	/**
	 * Candidate files chosen in this dialog; serves as the table input, so rows appear in the same
	 * order as this list.
	 */
	public ArrayList<TempResource> tmp_resource_list = new ArrayList<TempResource>();
	/**
	 * The initializer's list is replaced by the constructor argument, so additions made on save
	 * land in the caller's list.
	 */
	public ArrayList<GameResource> resource_list = new ArrayList<GameResource>();

	private CheckboxTableViewer tableViewer;
	
	/**
	 * コンストラクタ
	 * @param parentShell
	 * @param project
	 * @param resource_list
	 */
	public AddResourceDialog(Shell parentShell,Project project
			,ArrayList<GameResource> resource_list) {
		super(parentShell);
		this.project = project;
		// Constructing EditorIcon loads images on the current Display, so the dialog must be built
		// on the UI thread.
		icons = new EditorIcon();
		this.resource_list = resource_list;
	}

	/**
	 * ダイアログの内容エリアの作成
	 * @param parent
	 * @return
	 */
	protected Control createDialogArea(Composite parent) {

		Composite composite = (Composite) super.createDialogArea(parent);
		Display display = composite.getDisplay();
		final Shell shell = composite.getShell();

		//---------------------
		//  コンポーネントの生成
		//---------------------

		GridLayout layout = new GridLayout();
		// Three columns: the three buttons above the table share one row, the label and table span
		// all three.
		layout.numColumns = 3;

		composite.setLayout(layout);

		GridData gd = null;


		//ダイアログ表示時のメッセージ
		Label label = new Label(composite,SWT.NONE);
		label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label.setForeground(display.getSystemColor(SWT.COLOR_RED));
		label.setText("選択したファイルをプロジェクト内にコピーします。");
		gd = new GridData();
		gd.horizontalSpan = 3;
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.verticalAlignment = SWT.CENTER;
		gd.horizontalAlignment = SWT.BEGINNING;
		label.setLayoutData(gd);

		//------------------------
		//  追加ボタン
		//------------------------
		gd = new GridData();
		gd.heightHint = EditorSetting.BUTTON_HEIGHT;
		gd.widthHint = EditorSetting.BUTTON_WIDTH + 20;
		gd.verticalAlignment = SWT.CENTER;
		gd.horizontalAlignment = SWT.BEGINNING;

		Button add_resource = new Button(composite,SWT.PUSH);
		add_resource.setFont(StyleSetting.getInstance().getLabelFontMedium());
		add_resource.setText("素材追加");
		add_resource.setImage(icons.icon_folder);
		add_resource.setLayoutData(gd);
		add_resource.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {

				FileDialog dialog = new FileDialog(shell,SWT.OPEN | SWT.MULTI);
				// One filter entry with semicolon-separated patterns, so all five file types show
				// together under a single choice.
				String[] exts = {"*.png;*.mp3;*.wav;*.mp4;*.ani"};
				dialog.setFilterExtensions(exts);
				// open returns null when the user cancels, in which case nothing is added.
				String file_name = dialog.open();
				if(file_name!= null){
					// With SWT.MULTI, getFileNames gives bare names and getFilterPath the shared
					// folder they were picked from.
					String[] file_names = dialog.getFileNames();
					String file_path = dialog.getFilterPath();

					for(int i = 0; i < file_names.length; i++){
                        TempResource tmp = new TempResource(file_names[i],file_path,null);
                        // The size is recorded so the new row can be checked only if
                        // setTempReourceContent actually appended it.
                        int size_before = tmp_resource_list.size();
                        setTempReourceContent(tmp);
						// refresh makes the viewer re-read tmp_resource_list before the new last
						// row is looked up and checked.
						tableViewer.refresh(true);
						// Checks the row just added; nothing is checked when the name was a
						// duplicate and was skipped.
						if (tmp_resource_list.size() > size_before){
							tableViewer.setChecked(tableViewer.getElementAt(
									tmp_resource_list.size() - 1), true);
						}
					}
				}
			}
		});			

		//------------------------
		//  全選択ボタン
		//------------------------
		gd = new GridData();
		gd.heightHint = EditorSetting.BUTTON_HEIGHT;
		gd.widthHint = EditorSetting.BUTTON_WIDTH;
		gd.verticalAlignment = SWT.CENTER;
		gd.horizontalAlignment = SWT.BEGINNING;

		Button all_select = new Button(composite,SWT.PUSH);
		all_select.setFont(StyleSetting.getInstance().getLabelFontMedium());
		all_select.setText("全選択");
		all_select.setLayoutData(gd);
		all_select.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setAllChecked(true);
			}
		});	

		//------------------------
		//  全解除ボタン
		//------------------------
		gd = new GridData();
		gd.heightHint = EditorSetting.BUTTON_HEIGHT;
		gd.widthHint = EditorSetting.BUTTON_WIDTH;
		gd.verticalAlignment = SWT.CENTER;
		gd.horizontalAlignment = SWT.BEGINNING;

		Button all_unselect = new Button(composite,SWT.PUSH);
		all_unselect.setText("全解除");
		all_unselect.setFont(StyleSetting.getInstance().getLabelFontMedium());
		all_unselect.setLayoutData(gd);
		all_unselect.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setAllChecked(false);
			}
		});	
		//テーブルを作成
		TableViewer tv = new  TableViewer(composite, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
		tv.setUseHashlookup(true);
		tableViewer = new CheckboxTableViewer(tv.getTable());
		Table table = tableViewer.getTable();
		table.setFont(StyleSetting.getInstance().getLabelFontMedium());

		gd = new GridData();
		gd.horizontalSpan = 3;
		// The table spans all three columns and five rows, with a fixed 300-pixel height and
		// 770-pixel width.
		gd.verticalSpan = 5;
		gd.heightHint = 300;
		gd.widthHint = 770;
		table.setLayoutData(gd);

		//カラム追加
		TableColumn col1 = new TableColumn(table,SWT.CENTER);
		col1.setText("素材タイプ");
		col1.setWidth(80);

		TableColumn col2 = new TableColumn(table,SWT.LEFT);
		col2.setText("ファイル名");
		col2.setWidth(150);

		TableColumn col3 = new TableColumn(table,SWT.LEFT);
		col3.setText("ファイルパス");
		col3.setWidth(550);

		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		tableViewer.setContentProvider(new TableContentProvider());
		// The input is the live list object, so later refresh calls show items appended to it
		// without setting the input again.
		tableViewer.setInput(tmp_resource_list);
		tableViewer.setLabelProvider(new TableLabelProvider());

		//------------------------
		//  キャンセルボタン
		//------------------------
		gd = new GridData();
		gd.heightHint = EditorSetting.BUTTON_HEIGHT;
		gd.widthHint = EditorSetting.BUTTON_WIDTH;
		gd.verticalAlignment = SWT.CENTER;
		gd.horizontalAlignment = SWT.BEGINNING;

		Button cancel = new Button(composite,SWT.PUSH);
		cancel.setFont(StyleSetting.getInstance().getLabelFontMedium());
		cancel.setText("キャンセル");
		cancel.setLayoutData(gd);
		cancel.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				AddResourceDialog.this.close();
			}
		});	

		//------------------------
		//  保存ボタン
		//------------------------
		gd = new GridData();
		gd.heightHint = EditorSetting.BUTTON_HEIGHT;
		gd.widthHint = EditorSetting.BUTTON_WIDTH;
		gd.verticalAlignment = SWT.CENTER;
		gd.horizontalAlignment = SWT.BEGINNING;

		Button close = new Button(composite,SWT.PUSH);
		close.setFont(StyleSetting.getInstance().getLabelFontMedium());
		close.setText("保存");
		close.setLayoutData(gd);
		close.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Only checked rows are processed; picked but unchecked files are neither copied
				// nor saved.
				Object[] checked_list = tableViewer.getCheckedElements();
				if (checked_list == null || checked_list.length == 0 ){
					MessageBox box = new MessageBox(shell,SWT.OK | SWT.CANCEL  |SWT.ICON_WARNING );
					box.setText("警告");
					box.setMessage("一個も選んでいないですが、そのまま閉じていいですか？");
					int ret = box.open();
					// Cancel returns at once and leaves the dialog open so the user can still
					// check files.
					if( ret == SWT.CANCEL ){
						return;
					}else if (ret == SWT.OK){
						AddResourceDialog.this.close();
					}
				}
				// New ids continue from the current maximum; for example, with a maximum of 7 and
				// three checked rows they become 8, 9 and 10, in checked-element order.
				int max_id = GameResourceHandler.getMaxId(resource_list);
				ErrorLog.write("start_id=="+max_id);

				// All ids and GameResource objects are built first, and files are copied only in
				// the next loop, so the two lists stay index-aligned.
				ArrayList<TempResource> new_tmp_resources = new ArrayList<TempResource>();
				ArrayList<GameResource> new_game_resources = new ArrayList<GameResource>();
				for( int i = 0 ;i < checked_list.length ; i++){
					max_id = max_id + 1;
					TempResource tmp = (TempResource)checked_list[i];
					GameResource tmp_game_resource = tmp.getGameResource(max_id);
					new_tmp_resources.add(tmp);
					new_game_resources.add(tmp_game_resource);
				}

				for( int i = 0 ;i < new_tmp_resources.size() ; i++){
					TempResource tmp = new_tmp_resources.get(i);
					GameResource game_resource = new_game_resources.get(i);

					// The source is the folder path the file was picked from, joined with the file
					// name.
					File tmp_file = new File(
							tmp.file_path + EditorSetting.FILE_SEPERATEOR + tmp.file_name);

					//ユニークファイル名の取得
					String unique_file_name = Util.getUniqueFileName(tmp.file_name);
					// The record stores the unique name, so it refers to the copy in the resource
					// folder, not the original file name.
					game_resource.setFileName(unique_file_name);
					
					String target_file = 
						project.getResourceFolder()+ EditorSetting.FILE_SEPERATEOR + unique_file_name;

					//既に存在しているファイルは削除
					try{
						File check_file = new File(target_file);
						if (check_file.isFile()){
							check_file.delete(); 
						}
					} catch(Exception e1){
						//ここでExceptionがでても何もしない
					}
					Util.copyFile(tmp_file, target_file);
				}
				
				//resource_listに新しい内容を加える
				for( int i = 0 ;i < new_game_resources.size() ; i++){
					// The new entries are appended after all copies have been attempted, so the
					// list is extended only once.
					resource_list.add(new_game_resources.get(i));
				}
				
				//ファイルに書き込む
				GameResourceHandler.save(project, resource_list);

				AddResourceDialog.this.close();
			}
		});

		return composite;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Fixed 800 by 500 size, enough for the 770-pixel-wide table.
		newShell.setSize(800, 500);
		newShell.setText("素材追加");
	}

	/**
	 * Left empty so the standard OK/Cancel bar is not created; the custom Cancel and Save buttons
	 * replace it.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
	}

	protected void buttonPressed(int buttonId) {
	}	
    
    //	ファイルのテンポラリ内容(TempResource)を一覧に追加する。
    //これを元にファイルをコピー・ゲームリソースの保存を行う。
    private void setTempReourceContent(TempResource tempResource){
        //すでに同じファイル名のリソースが登録されているか
        for (int i = 0;i < tmp_resource_list.size() ;i ++){
            TempResource tmp = tmp_resource_list.get(i);
            if (tmp.file_name != null && 
                    tmp.file_name.equalsIgnoreCase(tempResource.file_name)){
                return;
            }
        }
        tmp_resource_list.add(tempResource);
    }

}
