/*
 * Creates the editor's SWT text fields: bordered multi-line fields with both scroll bars and a
 * select-all key handler, and bordered single-line fields, optionally sized by RowData.
 */
package jp.cynoro.editor.editor;

import jp.pelmelia.swt.widgets.AbstractWidgetFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class CynoroWidgetFactory extends AbstractWidgetFactory {
	protected Clipboard clipborard;
	
	public CynoroWidgetFactory(Display display) {
		clipborard = new Clipboard(display);
	}
	
	@Override
	public Text createTextMuti(Composite parent) {
		final Text text = new Text(parent, SWT.MULTI|SWT.BORDER|SWT.H_SCROLL|SWT.V_SCROLL);
		// On key press the listener prints the character, key code and modifier mask to standard
		// output, then selects all text only when the mask equals one of the two checked values
		// exactly and the key code is 0x41 or 0x61 ('A' or 'a'); adding Shift changes the mask, so
		// no selection happens.
		text.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent e) {
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
				System.out.println("Pressed : ch " + Integer.toString(e.character));
				System.out.println("keyCode " + Integer.toString(e.keyCode, 16));
				System.out.println("stateMask " + Integer.toString(e.stateMask, 16));
				
				//全選択(CTRL+A / COMMAND+A)
				if ((e.stateMask == SWT.CTRL || e.stateMask == 0x400000) && (e.keyCode == 0x41 || e.keyCode == 0x61)) {
					//全選択をする
					text.selectAll();
				}
			}
		});
		return text;
	}
	
	@Override
	public Text createTextSingle(Composite parent) {
		final Text text = new Text(parent, SWT.SINGLE|SWT.BORDER);
		return text;
	}
	
	@Override
	public Text createTextSingleLayouted(Composite parent, int width) {
		final Text text = createTextSingle(parent);
		// Only the width varies per call; the height is always TEXT_HEIGHT, which is 15 unless the
		// OS settings file sets it.
		text.setLayoutData(new RowData(width, EditorSetting.TEXT_HEIGHT));
		return text;
	}
}
