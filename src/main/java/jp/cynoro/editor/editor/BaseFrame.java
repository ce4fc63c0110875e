/*
 * Abstract application window that the editor's screens extend. The constructor makes the window
 * resizable with max, min and close controls, sets the default icon and takes the shared
 * OperateHistory instance. configureShell titles the window and sizes it to the configured screen
 * size. createContents disposes every existing child of the parent, creates a fresh
 * displayContainer, records its shell and then calls the subclass hooks setShellBounds and
 * setShellEvent in that order.
 */
package jp.cynoro.editor.editor;

import jp.cynoro.editor.model.ErrorLog;
import jp.cynoro.editor.model.OperateHistory;

import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 *  Baseとなるフレームクラス
 */
abstract class BaseFrame extends ApplicationWindow {
    /**
     * Root container that subclasses build their screen into; it is replaced each time
     * createContents runs.
     */
    protected Composite displayContainer;
    protected Shell shell;
    
    //履歴情報
    protected OperateHistory operate_history;

    /**
     * コンストラクタ
     */
    public BaseFrame() {
        // Null parent, so the window is a top-level shell.
        super(null);
        //フレームはリサイズ・最大化・最小化・閉じるが可能
        setShellStyle(SWT.MAX | SWT.MIN | SWT.CLOSE | SWT.RESIZE);
        //アプリケーションアイコン
        setDefaultImage(EditorIcon.app_icon_16);
        
        // Every frame shares the same OperateHistory instance.
        operate_history = OperateHistory.getInstance();
    }
    
    /**
     * 画面生成
     *	すべての既存コンテナ・コントロールの削除
     *	コンテナの新規生成
     * @see org.eclipse.jface.window.ApplicationWindow#createContents(org.eclipse.swt.widgets.Composite)
     */
    protected Control createContents(Composite parent) {
        Control[] composite_list = parent.getChildren();
        // Disposing the old children lets createContents rebuild the screen from scratch without
        // leftover widgets.
        for( int i = 0; i < composite_list.length ;i ++){
            Control tmp = composite_list[i];
            tmp.dispose();
        }
        
        displayContainer = new Composite(parent,SWT.NULL);
        // The shell is stored before the hooks run, so setShellBounds and setShellEvent can use
        // it.
        shell = displayContainer.getShell();
        
        setShellBounds();
        setShellEvent();
        
        return displayContainer;
    }
    
    /**
     * シェルの取得
     * @return
     */
    public Shell getShell(){
		// Returns the field set in createContents, so it is null until the contents have been
		// created.
		return this.shell;
    }
    
    /**
     * 各フレームのエリアを設定する。
     *  abstract
     */
    protected abstract void setShellBounds();
    
    /**
     * 各フレームのshellにイベントを追加する。
     *  abstract
     */
    protected abstract void setShellEvent();
    
    /**
     * フレームの設定
     * 		タイトルバー
     *		サイズ
     * @see org.eclipse.jface.window.ApplicationWindow#configureShell(org.eclipse.swt.widgets.Shell)
     */
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        //shelを表示をトップ
        newShell.setActive();
        //タイトル
        newShell.setText(EditorSetting.APPLICATION_NAME);
        //サイズ設定
        newShell.setBounds(0 ,0, EditorSetting.SCREEN_WIDTH,EditorSetting.SCREEN_HEIGHT);
        
        ErrorLog.write("BaseFrame.configureShell end.");
    }
}
