/*
 * Starts the editor: opens StartFrame, closes the splash screen, then dispatches SWT events until
 * neither StartFrame nor OperateProjectFrame is open, and finally disposes the display.
 */
package jp.cynoro.editor.editor;

import java.awt.SplashScreen;

import jp.cynoro.editor.model.ErrorLog;

import org.eclipse.swt.widgets.Display;

public class Main {

	public static void main(String[] args) {
		// first window of editor.
		StartFrame main = new StartFrame();
		// Without blocking, open returns here so this method can run the event loop below.
		main.setBlockOnOpen(false);
		Display display = Display.getCurrent();
		SplashScreen splash = SplashScreen.getSplashScreen();
	    main.open();
	    if (splash != null) {
	        splash.close();
	    }
	    // 画面が開いている間ループ
		while (StartFrame.isOpen || OperateProjectFrame.isOpen) {
			if (!display.readAndDispatch())
				display.sleep();
		}

		ErrorLog.write("EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE");
		display.dispose();
	}
}
