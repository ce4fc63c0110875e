/*
 * Shows a progress dialog over the current display's active shell while a handler does the work.
 * The task name and handler are wrapped in a LongRunningOperation that the dialog runs. show runs
 * it in a forked thread with no cancel button, and only prints the message of any failure.
 */
package jp.cynoro.editor.editor;

import jp.cynoro.editor.handler.BaseHandler;
import jp.cynoro.editor.model.ErrorLog;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;

/**
 * プログレスバーの表示・作業の進歩状況の表示を行う。
 * 実処理を担うクラスが処理を行う。通常 baseHandlerをextendsする。
 */
public class BaseProgressBar extends ProgressMonitorDialog {
    private LongRunningOperation progress = null;

    /**
     * コンストラクタ
     * @param task_name  ・・・タスクの名前（画面上に表示される）
     * @param handler また　BaseHanlderのサブクラスを渡す。
     */
    public BaseProgressBar(String task_name,BaseHandler handler) {
        // Display.getCurrent is non-null only on the UI thread, so the dialog must be created
        // there.
        super(Display.getCurrent().getActiveShell());
        ErrorLog.write("BaseProgressBar..new..Start");
        ErrorLog.write("BaseProgressBar..new..End");
        //進捗管理クラスの各準備
        progress = new LongRunningOperation(task_name,handler);
    }
    
    public void show(){
        try {
            //プログレスバーを表示
            run(true, false, progress);
        } catch (Exception e) {
        	// Only the message is printed; the caller gets no sign that the work failed.
        	System.out.println(e.getMessage());
        }
    }
}
