/*
 * Serves as a progress task that waits for a BaseHandler to report isOver, sleeping in 500 ms
 * steps and advancing the monitor in cycles of 5000 units. When a cycle fills before the handler
 * finishes, the task is begun again and the cycle restarts. Cancelling through the monitor ends
 * the wait with InterruptedException.
 */
package jp.cynoro.editor.editor;

import java.lang.reflect.InvocationTargetException;

import jp.cynoro.editor.handler.BaseHandler;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

class LongRunningOperation implements IRunnableWithProgress{
	// タスクの処理を完了するまでの総時間
	private static final int TOTAL_TIME = 5000;
	// タスクの処理を実施する処理時間間隔
	private static final int INCREMENT = 500;
	// タスクに付与する名称
	private String task_name;
	//処理部
	private BaseHandler handler = null;

	public LongRunningOperation(String task_name,BaseHandler handler) {
		this.task_name = task_name;
		this.handler = handler;
	}
	@Override
	public void run(IProgressMonitor monitor)
	throws InvocationTargetException, InterruptedException {
		monitor.beginTask(task_name, TOTAL_TIME);
		
		while(!handler.isOver() && !monitor.isCanceled()){
			// 作業を進めるための変数
			int work = 0;
			for (int total = 0; total < TOTAL_TIME
					&& ! monitor.isCanceled(); total += INCREMENT) {
				if(! handler.isOver()){
					// 実施時間分、処理をスリープさせる
					Thread.sleep(INCREMENT);
					// 進捗を通知する
					monitor.worked(INCREMENT);
					work += INCREMENT;
				}else{
					// Fills the rest of the bar, e.g. after three steps work is 1500, so 3500 is
					// reported.
					monitor.worked(TOTAL_TIME - work);
					Thread.sleep(INCREMENT);
					monitor.done();
					return;
				}
			}
			monitor.beginTask(task_name, TOTAL_TIME);
			work = 0;
		}
		
		monitor.done();
		// 処理が中断されていた場合に例外を投げる
		if (monitor.isCanceled()){
		  throw new InterruptedException("The long running operation was cancelled");
		}
	}
}
