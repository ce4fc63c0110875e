/*
 * Builds the editor's start window. It has a title, buttons to create a project, read a project,
 * preview a gmd file and quit, and a list of recent projects taken from operate_history. The
 * window position is read from operate_history when the shell is placed, and written back to it
 * whenever the shell moves. The history is saved when the shell closes or the quit button is
 * pressed. Double-clicking a list row loads that project and reads it on a background thread while
 * a progress bar runs on the same GameProjectHandler; it then opens OperateProjectFrame and closes
 * this window. The static isOpen flag is true from construction until the shell's close event.
 */
package jp.cynoro.editor.editor;

import java.util.ArrayList;

import jp.cynoro.editor.handler.GameProjectHandler;
import jp.cynoro.editor.model.ErrorLog;
import jp.cynoro.editor.model.Project;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class StartFrame extends BaseFrame {
	
	/**
	 * Set to true by the constructor and back to false only in the shellClosed listener. Being
	 * static, it is shared by every StartFrame.
	 */
	public static boolean isOpen = false;
	
	private Button read_project_btn;
	private Button read_gmd_btn;
	private Button new_project_btn;
	private Button close_btn;

	public StartFrame() {
		super();	
		// Requests maximize, minimize and close trim for the window.
		setShellStyle((SWT.MAX | SWT.MIN | SWT.CLOSE));
		isOpen = true;
	}
	
	@Override
	protected void setShellBounds() {
		// Places the window at the start-window position kept in operate_history, with the fixed
		// start width and height.
		shell.setBounds(
				operate_history.getStartX(), 
				operate_history.getStartY(), 
				EditorSetting.WINDOW_START_WIDTH, 
				EditorSetting.WINDOW_START_HEIGHT);
		
	}
	
	@Override
	protected void setShellEvent() {
		// Saving here writes out the position recorded by controlMoved. A failure is logged and
		// printed, but isOpen is still reset afterwards.
		shell.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent arg0) {
				try {
					operate_history.save();
				} catch (Exception e) {
					ErrorLog.write("Exception at shellClosed");
					System.out.println(e.getMessage());
				}
				isOpen = false;
			}
		});
		
		// Each move overwrites the start position in operate_history, so the position saved on
		// close is the last one the window had.
		shell.addControlListener(new ControlAdapter() {
			@Override
			public void controlMoved(ControlEvent e) {	
				ErrorLog.write("Now Pos Start:" + shell.getLocation().x + "," + shell.getLocation().y);
				operate_history.setStartX(shell.getLocation().x);
				operate_history.setStartY(shell.getLocation().y);
			}
		});	
	}

	@Override
	protected Control createContents(Composite parent) {
		super.createContents(parent);
		final int space = 6;
		final int subspace = 4;
		//コンテナDisplayContainerにレイアウトを設定
		GridLayout layout = new GridLayout(3, false);
		// The gap between columns is 10, that is 6 + 4.
		layout.horizontalSpacing = space + subspace;
		displayContainer.setLayout(layout);
		
		// Each widget gets a new GridData, because each control needs its own layout data object.
		GridData gd = null;		
		//タイトルを表示
		Label label = new Label(displayContainer, SWT.NONE);
		label.setText(EditorSetting.APPLICATION_NAME + " ver." + EditorSetting.APPLICATION_VERSION);
		label.setImage(EditorIcon.icon_title);
		label.setAlignment(SWT.CENTER);
		label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label.setSize(624, 200);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		// If the title icon's bounds cannot be read, for instance because the image is null and
		// getBounds throws, only the height falls back to 72 and the width hint keeps its default.
		try{
		gd.widthHint = EditorIcon.icon_title.getBounds().width;
		gd.heightHint = EditorIcon.icon_title.getBounds().height;
		}catch(Exception e){
			gd.heightHint = 72;
		}
		// Spans all three columns, so the title takes a whole row and the first button starts the
		// next row.
		gd.horizontalSpan = 3;
		gd.horizontalIndent = subspace;
		gd.verticalAlignment = SWT.LEFT;
		label.setLayoutData(gd);
		
		//プロジェクト新規作成ボタン
		new_project_btn = new Button(displayContainer, SWT.PUSH);
		new_project_btn.setFont(StyleSetting.getInstance().getLabelFontMedium());
		new_project_btn.setText("\u30d7\u30ed\u30b8\u30a7\u30af\u30c8\u65b0\u898f\u4f5c\u6210");
		gd = new GridData();
		gd.heightHint = EditorSetting.BUTTON_HEIGHT;
		gd.widthHint = EditorSetting.MAIN_BUTTON_WIDTH;
		gd.horizontalIndent = space;
		new_project_btn.setLayoutData(gd);
		new_project_btn.addSelectionListener(
				ActionAdapter.getSelectionAdapterForNewProject(displayContainer)
		);

		// Filler spanning the two right columns of the new-project row, so the read-project button
		// starts a fresh row.
		Label blank = new Label(displayContainer,SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.BEGINNING,false,true);
		gd.horizontalSpan = 2;
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.widthHint = EditorSetting.MAIN_BUTTON_WIDTH;
		gd.verticalAlignment = SWT.CENTER;
		blank.setLayoutData(gd);
		
		read_project_btn = new Button(displayContainer, SWT.PUSH);
		read_project_btn.setFont(StyleSetting.getInstance().getLabelFontMedium());
		read_project_btn.setText("\u30d7\u30ed\u30b8\u30a7\u30af\u30c8\u3092\u8aad\u307f\u8fbc\u3080");
		gd = new GridData();
		gd.heightHint = EditorSetting.BUTTON_HEIGHT;
		gd.widthHint = EditorSetting.MAIN_BUTTON_WIDTH;
		gd.horizontalIndent = space;
		gd.verticalAlignment = SWT.TOP;
		read_project_btn.setLayoutData(gd);
		read_project_btn.addSelectionListener(
				ActionAdapter.getSelectionAdapterForReadProject(displayContainer)
		);

		Label label2 = new Label(displayContainer, SWT.NONE);
		label2.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label2.setText("\u6700\u8fd1\u4f7f\u3063\u305f\u30d7\u30ed\u30b8\u30a7\u30af\u30c8");
		gd = new GridData(SWT.FILL, SWT.BEGINNING,true,true);
		gd.horizontalSpan = 2;
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.widthHint = EditorSetting.MAIN_BUTTON_WIDTH;
		gd.verticalAlignment = SWT.CENTER;
		// The -70 indent pulls the heading up out of its own row into the space beside the
		// new-project button.
		gd.verticalIndent=-70;
		label2.setLayoutData(gd);
		
		
		read_gmd_btn = new Button(displayContainer, SWT.PUSH);
		read_gmd_btn.setFont(StyleSetting.getInstance().getLabelFontMedium());
		read_gmd_btn.setText("gmd\u3092\u30d7\u30ec\u30d3\u30e5\u30fc");
		gd = new GridData();
		gd.heightHint = EditorSetting.BUTTON_HEIGHT;
		gd.widthHint = EditorSetting.MAIN_BUTTON_WIDTH;
		gd.horizontalIndent = space;
		gd.verticalAlignment = SWT.TOP;
		read_gmd_btn.setLayoutData(gd);
		read_gmd_btn.addSelectionListener(
				ActionAdapter.getSelectionAdapterForReadgmd(displayContainer)
		);
				
		// SWT.SINGLE allows at most one selected row, which the double-click handler reads by
		// index.
		final List list = new List(displayContainer, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE);	
		list.setFont(StyleSetting.getInstance().getLabelFontMedium());
		ArrayList<Project> recent_projects = 
			operate_history.getRecentProject();
		// Final so the double-click listener can read it after this method returns.
		final ArrayList<String> recent_paths = new ArrayList<String>();
		
		//存在しないファイルを取り除こう
		operate_history.removeNotExsitingProject();
		// Null entries are skipped. Each row is "name[path]", and the path of each row is kept
		// in recent_paths at the same index for the double-click handler.
		if(recent_projects != null && recent_projects.size() > 0){
			for(int i = 0; i < recent_projects.size(); i++){
				
				Project tmp = recent_projects.get(i);
				if(tmp != null){
					list.add(tmp.getProjectName() + "[" + tmp.getFullFilePath() + "]");
					recent_paths.add(tmp.getFullFilePath());
				}
				
			}
		}
		// With no entries added, the list is disabled so that nothing in it can be selected.
		if(list.getItemCount() < 1){
			list.setEnabled(false);
		}
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent event) {
				// Returns if the list is empty or no row is selected (index -1), since there is
				// nothing to open.
				if (list.getItemCount() < 1) {
					return;
				}
				if (list.getSelectionIndex() == -1) {
					return;
				}			
				
				String project_info = list.getItem(list.getSelectionIndex());
						
				// The path is the one stored for the selected row. For example,
				// "demo[C:\work\demo.gbp]" gives "C:\work\demo.gbp".
				String project_full_path = recent_paths.get(list.getSelectionIndex());
				// Loads the project file. A null result is reported as a missing project, and
				// nothing else happens.
				Project project = Project.load(project_full_path);

				Composite parent = displayContainer.getParent();
				
				if (project == null) {			
					MessageBox box = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.OK);
					box.setText("\u30a8\u30e9\u30fc");
					box.setMessage("\u30d7\u30ed\u30b8\u30a7\u30af\u30c8\u304c\u5b58\u5728\u3057\u3066\u3044\u307e\u305b\u3093\u3002");
					int ret = box.open();
					switch (ret) {
					default:
						break;
					}	
				} else {
					// The reading thread and the progress bar share this handler. The checks after
					// the progress bar read what the thread stored in it.
					GameProjectHandler handler = new GameProjectHandler();
					
					//新しいスレッドを作成して開始
					new Thread(){
							@Override
							public void run() {	
								handler.is_over  = false;
								operate_history.setProjectTop(project);
								handler.readAll(project);
					 	 	}
					 }.start();
										
					// The progress bar receives the same handler. The code after show() reads
					// handler.project as the result of the reading thread.
					BaseProgressBar progress_bar = new BaseProgressBar("\u30d5\u30a1\u30a4\u30eb\u3092\u8aad\u307f\u8fbc\u3093\u3067\u3044\u307e\u3059\u3002", handler);
					progress_bar.show();				
					// A null project on the handler after reading is reported as an unexpected
					// error, and this window stays open.
					if(handler.project == null)
					{	
						MessageBox box = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.OK);
						box.setMessage("\u610f\u5916\u306a\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f");
						box.open();
						return;
					}

					System.out.println("Main_x1= " + operate_history.getMainX());
					System.out.println("Main_y1= " + operate_history.getMainY());
					System.out.println("Main_w1= " + operate_history.getMainWidth());
					System.out.println("Main_h1= " + operate_history.getMainHeight());
					// Saves the history, including the project handed over by the reading thread,
					// before the project window is built.
					operate_history.save();
					System.out.println("Main_x2= " + operate_history.getMainX());
					System.out.println("Main_y2= " + operate_history.getMainY());
					System.out.println("Main_w2= " + operate_history.getMainWidth());
					System.out.println("Main_h2= " + operate_history.getMainHeight());
					// The project window receives the handler together with the data it has read.
					OperateProjectFrame operate_project = new OperateProjectFrame(handler);
					System.out.println("Main_x3= " + operate_history.getMainX());
					System.out.println("Main_y3= " + operate_history.getMainY());
					System.out.println("Main_w3= " + operate_history.getMainWidth());
					System.out.println("Main_h3= " + operate_history.getMainHeight());
	
					operate_project.open();
					System.out.println("Main_x4= " + operate_history.getMainX());
					System.out.println("Main_y4= " + operate_history.getMainY());
					System.out.println("Main_w4= " + operate_history.getMainWidth());
					System.out.println("Main_h4= " + operate_history.getMainHeight());
					
					// Closing this shell fires the shellClosed listener, which saves the history
					// again and sets isOpen to false.
					parent.getShell().close();
						
				}
			}
		});
		// The list grows with the window in both directions. The -55 indent lifts it toward the
		// heading placed above it.
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = 
			EditorSetting.PROJECT_LIST_HEIGHT;
		gd.widthHint = EditorSetting.PROJECT_LIST_WIDTH;
		gd.verticalIndent=-55;
		list.setLayoutData(gd);
		
		// Zero-width filler in the third column ends the list's row, so the quit button starts the
		// next one.
		blank = new Label(displayContainer,SWT.NONE);
		gd = new GridData();
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.widthHint = 0;
		blank.setLayoutData(gd);
		
		//終了ボタン
		close_btn = new Button(displayContainer, SWT.PUSH);
		close_btn.setFont(StyleSetting.getInstance().getLabelFontMedium());
		close_btn.setText(EditorSetting.APPLICATION_NAME + "\u3092\u7d42\u4e86\u3059\u308b");
		gd = new GridData();
		gd.heightHint = EditorSetting.BUTTON_HEIGHT;
		gd.widthHint = EditorSetting.MAIN_BUTTON_WIDTH;
		gd.horizontalIndent = space;
		close_btn.setLayoutData(gd);
		close_btn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Ends the JVM directly. The shellClosed listener above does not run on this path, so
				// the history is saved here.
				operate_history.save();
				System.exit(0);
			}
		});
		
		return displayContainer;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Unlike setShellBounds, the position here comes from the main-window coordinates in
		// operate_history, while the size is still the start size.
		newShell.setBounds(
				operate_history.getMainX(), 
				operate_history.getMainY(), 
				EditorSetting.WINDOW_START_WIDTH, 
				EditorSetting.WINDOW_START_HEIGHT);
	}
}
