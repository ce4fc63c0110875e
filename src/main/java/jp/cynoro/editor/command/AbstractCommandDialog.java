/*
 * Base for the command dialogs. It keeps the project for subclasses and a widget factory built on
 * the parent shell's display. It also leaves the JFace button bar and its button handling empty,
 * so each subclass adds and wires its own buttons.
 */
package jp.cynoro.editor.command;

import jp.cynoro.editor.editor.CynoroWidgetFactory;
import jp.cynoro.editor.model.Project;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * explanation for Class AbstractComanDialog
 * AbstractCommanDialog
 */
public abstract class AbstractCommandDialog extends Dialog{

	//親クラス protected
	protected Project project;
	protected CynoroWidgetFactory factory;

	/**
	 * 親クラスコンストラクタ
	 * @param parentShell
	 */
	protected AbstractCommandDialog(Shell parentShell) {
		super(parentShell);
		factory = new CynoroWidgetFactory(parentShell.getDisplay());
	}


	//不要OKCancelボタンの非表示化
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
	}


	/**
	 * This is left empty, so no button id reaches the inherited OK/Cancel handling; subclasses
	 * must call close() themselves.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
	}

}
