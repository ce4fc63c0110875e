/*
 * Builds the new-project form: a project name, a parent save folder with a folder picker, a game
 * code, and a red read-only message box. Focusing a field shows a hint in the box. The create
 * button calls checkNewProject, which writes its own failure message. On success a new Project is
 * filled from the fields and saved, then recorded in operate_history and read by a
 * GameProjectHandler; the current shell closes and OperateProjectFrame opens. The project passed
 * in only supplies the starting field values, and the inherited operate_history supplies the last
 * folder and the window positions.
 */
package jp.cynoro.editor.editor;

import java.io.File;

import jp.cynoro.editor.handler.GameProjectHandler;
import jp.cynoro.editor.model.ErrorLog;
import jp.cynoro.editor.model.Project;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * jp.cynoro.editor.editor
 * クラス名: ProjectNewFrame
 *
 */
public class ProjectNewFrame extends BaseFrame {

	/** プロジェクトモデル */
	private Project project = null;

	/** UIコンポーネント */
	private Label project_name_label;
	private Text project_name;
	private Label project_name_warning_label;
	private Label project_folder_label;
	private Text project_folder;
	private Button project_folder_select;
	private Label game_code_label;
	private Text game_code;
	private Label game_code_warning_label;
	private Text message_label;
	private Button confirm_button;
	private Button back_button;

	/**
	 * コンストラクタ. モデルをセット
	 * @param parent
	 * @param project
	 */
	public ProjectNewFrame(Composite parent, Project project) {
		super();
		this.project = project;
		// Only an exactly empty folder string counts as unset, so null does not trigger it. The
		// last used folder goes into the parent folder, which createContents then shows in
		// project_folder.
		if("".equals(this.project.getProjectFolder())){
			//保存先フォルダは直前の起動フォルダをセット
			this.project.setProjectParentFolder(operate_history.getLastFolder());
		}
	}

	/**
	 * Places the window at the history's start coordinates. configureShell separately uses the
	 * history's main coordinates with the same width and height.
	 */
	@Override
	protected void setShellBounds() {
		//画面位置・サイズを設定
		shell.setBounds(operate_history.getStartX(), operate_history.getStartY(),
				EditorSetting.WINDOW_START_WIDTH, EditorSetting.WINDOW_START_HEIGHT);
	}

	@Override
	protected void setShellEvent() {
	}

	@Override
	protected Control createContents(Composite parent) {
		super.createContents(parent);
		ErrorLog.write("ProjectNew...createContents...Start");
		GridData gd;
		GridLayout layout = new GridLayout();

		// Each row has three cells: caption, input, then a warning label or the folder button. The
		// title and message box span all three, and the confirm button spans the last two so it
		// aligns right.
		layout.numColumns = 3;
		layout.marginWidth = 20;
		layout.marginHeight = 20;

		displayContainer.setLayout(layout);
		
		Label label = new Label(displayContainer, SWT.READ_ONLY);
		label.setText("プロジェクト新規作成");
		label.setAlignment(SWT.LEFT);
		label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		gd.horizontalSpan = 3;
		label.setLayoutData(gd);
		

		// 表示文字
		project_name_label = new Label(displayContainer, SWT.READ_ONLY);
		project_name_label.setText("プロジェクト名");
		project_name_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		gd = new GridData(GridData.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		project_name_label.setLayoutData(gd);
		
		
		// プロジェクト名
		project_name = new Text(displayContainer, SWT.SINGLE | SWT.BORDER);
		project_name.setText(project.getProjectName());
		project_name.setFont(StyleSetting.getInstance().getLabelFontMedium());
		// The same listener type is used for all three Text fields, so each one puts its own hint
		// into message_label when focused.
		project_name.addFocusListener(getTextFoucusListener());
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = EditorSetting.TEXT_HEIGHT;
		project_name.setLayoutData(gd);
		
		// 警告
		project_name_warning_label = new Label(displayContainer, SWT.READ_ONLY);
		project_name_warning_label.setText("(半角小英数字、3文字以上16文字以内)");
		project_name_warning_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		project_name_warning_label.setLayoutData(gd);
		

		// 表示文字
		project_folder_label = new Label(displayContainer, SWT.READ_ONLY);
		project_folder_label.setText("保存フォルダ");
		project_folder_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		gd = new GridData(GridData.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		project_folder_label.setLayoutData(gd);

		// 選択テキスト
		project_folder = new Text(displayContainer, SWT.SINGLE | SWT.BORDER);
		project_folder.setText(project.getProjectParentFolder());
		project_folder.setFont(StyleSetting.getInstance().getLabelFontMedium());
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = EditorSetting.TEXT_HEIGHT;
		project_folder.setLayoutData(gd);
		project_folder.addFocusListener(getTextFoucusListener());


		// //////////////////////////
		// Folder選択ボタン
		// //////////////////////////
		project_folder_select = new Button(displayContainer, SWT.PUSH);
		project_folder_select.setFont(StyleSetting.getInstance().getLabelFontMedium());
		project_folder_select.setImage(EditorSetting.icons.icon_folder);
		gd = new GridData(GridData.BEGINNING);
		project_folder_select.setLayoutData(gd);
		project_folder_select.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(shell);
				dialog.setMessage("保存先フォルダを選択してください。");
				// The dialog opens at the last remembered folder rather than at the folder
				// currently typed in the field.
				dialog.setFilterPath(operate_history.getLastFolder());
				String selected_folder = dialog.open();
				// open() returns null when the dialog is cancelled, which leaves the field and the
				// history unchanged.
				if(selected_folder != null ){
					//選択されたらフォルダ表示
					project_folder.setText(selected_folder);
					//選択したフォルダを保存
					operate_history.setLastFolder(selected_folder);
					// The chosen folder is saved to history at once, even if no project is created
					// afterwards.
					operate_history.save();
				}
			}
		});



		// 表示文字
		gd = new GridData(GridData.BEGINNING);
		gd.heightHint = EditorSetting.LABEL_HEIGHT;
		game_code_label = new Label(displayContainer, SWT.READ_ONLY);
		game_code_label.setText("ゲームコード");
		game_code_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		game_code_label.setLayoutData(gd);

		// 入力ボックス
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = EditorSetting.TEXT_HEIGHT;
		game_code = new Text(displayContainer, SWT.SINGLE | SWT.BORDER);
		game_code.setFont(StyleSetting.getInstance().getLabelFontMedium());
		game_code.setText(project.getGameCode());
		game_code.setLayoutData(gd);
		game_code.addFocusListener(getTextFoucusListener());
		
		// 警告
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = EditorSetting.TEXT_HEIGHT;
		game_code_warning_label = new Label(displayContainer, SWT.READ_ONLY);
		game_code_warning_label.setText("(半角英数字、3文字以上16文字以内)");
		game_code_warning_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		game_code_warning_label.setLayoutData(gd);
		

		// メッセージ
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalIndent = EditorSetting.BLANK_HEIGHT;
		// A fixed height of 80 leaves room for the longer validation messages.
		gd.heightHint = 80;
		gd.horizontalSpan = 3;
		message_label = new Text(displayContainer, SWT.BORDER);
		message_label.setEditable(false);
		message_label.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_RED));
		message_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		message_label.setLayoutData(gd);

		// 戻るボタン
		back_button = new Button(displayContainer, SWT.PUSH);
		back_button.setFont(StyleSetting.getInstance().getLabelFontMedium());
		back_button.setText("戻る");
		back_button.setAlignment(SWT.CENTER);
		gd = new GridData(GridData.BEGINNING);
		gd.heightHint = EditorSetting.BUTTON_HEIGHT;
		gd.widthHint = EditorSetting.BUTTON_WIDTH;
		back_button.setLayoutData(gd);
		// Returns to the main menu through ActionAdapter without reading or validating any field.
		back_button.addSelectionListener(ActionAdapter.getSelectionAdapterForToMainMenu(displayContainer));

		gd = new GridData(GridData.BEGINNING);
		gd.horizontalSpan = 2;
		gd.horizontalAlignment = GridData.END;
		gd.heightHint = EditorSetting.BUTTON_HEIGHT;
		gd.widthHint = EditorSetting.BUTTON_WIDTH;
		// 作成ボタン
		confirm_button = new Button(displayContainer, SWT.PUSH);
		confirm_button.setFont(StyleSetting.getInstance().getLabelFontMedium());
		confirm_button.setText("作成");
		confirm_button.setAlignment(SWT.CENTER);
		confirm_button.setLayoutData(gd);
		confirm_button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				//チェックOKなら
				if(checkNewProject()==true){
					// A fresh Project is built, so the model given to the constructor is never
					// changed. Field texts are used exactly as typed, without trimming.
					Project new_project = new Project();
					new_project.setProjectName(project_name.getText());
					new_project.setProjectParentFolder(project_folder.getText());
					new_project.setGameCode(game_code.getText());
					//保存
					if(new_project.save()){
						//最近のプロジェクトに追加保存
						operate_history.setProjectTop(new_project);
						//プロジェクト新規ウィンドウを閉じる
						Composite parent = displayContainer.getParent();
						// The handler loads the new project before the old shell closes. The frame
						// being closed is the one owning displayContainer.
						GameProjectHandler handler = new GameProjectHandler();
						handler.readAll(new_project);
						parent.getShell().close();
						//プロジェクト編集ウィンドウを開く
						OperateProjectFrame operate_project =new OperateProjectFrame(handler);
						operate_project.open();
					}else{
						// The form stays open with its inputs kept, so the user can retry.
						message_label.setText("不明なエラーが発生しました。");
					}
				}
			}
		});

		ErrorLog.write("ProjectNew...createContents...End.");
		
		return displayContainer;
	}

	/**
	 * フォーカスが当たった際に情報を表示するリスナーを生成
	 * @return FocusListener
	 */
	private FocusListener getTextFoucusListener(){
		
		return new FocusListener(){

			@Override
			public void focusGained(FocusEvent event) {
				// Only Text fields get this listener, so the cast holds. The identity checks pick
				// which hint to show.
				Text t = (Text)event.widget;
				if(t.equals(project_name)){
					message_label.setText("プロジェクト名を指定してください。");
				}
				if(t.equals(project_folder)){
					message_label.setText("保存先フォルダを選択してください。");
				}
				if(t.equals(game_code)){
					message_label.setText("ゲームコードを指定してください。");
				}
			}

			@Override
			public void focusLost(FocusEvent e) {
			}
			
		};
	}
	
	/**
	 * 入力されたプロジェクトが新規作成OKかどうかチェックする
	 * @return boolean チェック結果
	 */
	private boolean checkNewProject(){
		// The sections run in order: name, game code, folder exists, project not already present.
		// Each later section runs only if every earlier one passed, so only one section's message
		// can show.
		boolean result = true;

		//プロジェクト名
		if(project_name.getText() == null || project_name.getText().equals("") ){
			message_label.setText("プロジェクト名を指定してください。");
			result = false;
		}else{
			// Length must be 3 to 16 inclusive. For example, "abc" passes and a 17-character name
			// fails.
			if(project_name.getText().length()<3 || project_name.getText().length()>16 ){
				message_label.setText("プロジェクト名は半角小英字、半角数字3文字以上16文字以内で入力してください。");
				result = false;
			}
			// Only lowercase letters and digits are allowed. Because this check runs after the
			// length check, its message replaces the earlier one. For "AB", the length message is
			// set first and then overwritten by this one.
			if(project_name.getText().matches("^[\\da-z]*$")== false){
				message_label.setText("プロジェクト名には半角小英字、半角数字のみご利用になれます。");
				result = false;
			}
		}
		
		//ゲームコード
		if(result){
			if(game_code.getText() == null || game_code.getText().equals("") ){
				message_label.setText("ゲームコードを指定してください。");
				result = false;
			}else{
				// Same 3 to 16 inclusive range as the project name.
				if(game_code.getText().length()<3 || game_code.getText().length()>16 ){
					message_label.setText("ゲームコードは半角英数字3文字以上16文字以内で入力してください");
					result = false;
				}
				// Unlike the project name, uppercase letters are accepted here, so "Game01"
				// passes.
				if(game_code.getText().matches("^[\\da-zA-Z]*$")== false){
					message_label.setText("ゲームコードには半角英数字のみご利用になれます。");
					result = false;
				}
			}
		}
		
		//保存先フォルダ
		if(result){
			// isDirectory is false both for a missing path and for a regular file, so both are
			// rejected.
			File path = new File(project_folder.getText());
			if(path == null || path.isDirectory() == false ){
				message_label.setText("保存先フォルダが存在しません。");
				result = false;
			}
		}
		if(result){
			String path = project_folder.getText();
			// One trailing slash or backslash is removed so the join below does not double the
			// separator. For example, "C:\work\" with name "demo" becomes "C:\work" +
			// FILE_SEPERATEOR + "demo".
			if(path.endsWith("\\") || path.endsWith("/")){
				path = path.substring(0,path.length() -1 );
			}
			File full_path = new File(path + EditorSetting.FILE_SEPERATEOR + project_name.getText());

			// Creation is refused when a directory named after the project already exists inside
			// the chosen folder.
			if( full_path != null && full_path.isDirectory() ){
				message_label.setText("保存先フォルダに、*.gbprojectファイルが既に存在しています。");
				result = false;
			}
		}

		return result;
	}

	/* (非 Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell newShell) {
		// Sets the shell to the history's main coordinates, at the same size that setShellBounds
		// uses.
		super.configureShell(newShell);
		//メインウィンドウ位置を設定
		newShell.setBounds(operate_history.getMainX(), operate_history.getMainY(),
				EditorSetting.WINDOW_START_WIDTH, EditorSetting.WINDOW_START_HEIGHT);

	}

}
