package jp.pelmelia.swt.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Concrete subclasses decide how each Text is styled; dialogs create their input fields through
 * these methods.
 */
public abstract class AbstractWidgetFactory {

	/**
	 * Text(複数行）のファクトリーメソッド
	 * @param parent　親のコンポジット
	 * @return　Text(複数行）
	 */
	public abstract Text createTextMuti(Composite parent);

	/**
	 * Text(一行)のファクトリーメソッド
	 * @param parent　親のコンポジット
	 * @return　Text(一行)
	 */
	public abstract Text createTextSingle(Composite parent);

	/**
	 * 幅を設定出来るText(一行)のファクトリーメソッド
	 * @param parent　親のコンポジット
	 * @param width　幅
	 * @return　Text(一行)
	 */
	public abstract Text createTextSingleLayouted(Composite parent, int width);

}
