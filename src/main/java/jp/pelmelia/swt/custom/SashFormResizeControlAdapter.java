/*
 * Keeps the two panes of a SashForm at fixed proportions of any change in the sash's size, instead
 * of letting the form rescale both panes freely. The listener is added to the sash and to both
 * children. Child resizes only record each pane's current length along the split axis. A sash
 * resize splits the size difference by the stored weights and applies the new lengths through
 * setWeights.
 */
package jp.pelmelia.swt.custom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.Control;

public class SashFormResizeControlAdapter extends ControlAdapter {
	private final int style;
	private final SashForm sash;
	private final Control[] ctrl;
	private final int[] len;
	private final double[] weight;

	public SashFormResizeControlAdapter(SashForm sash, Control left, Control right, double wl, double wr) {
		// Any style without the VERTICAL bit is treated as horizontal, so length() measures
		// widths.
		this.style = ((sash.getStyle() & SWT.VERTICAL) != 0) ? SWT.VERTICAL : SWT.HORIZONTAL;
		this.sash = sash;
		this.ctrl = new Control[] { left, right };
		// Weights are normalised to sum to 1, so wl=1 and wr=3 give 0.25 and 0.75.
		this.weight = new double[] { wl / (wl + wr), wr / (wl + wr) };
		this.len = new int[] { this.length(this.ctrl[0]), this.length(this.ctrl[1]) };
		left.addControlListener(this);
		right.addControlListener(this);
		sash.addControlListener(this);
	}

	public void controlResized(ControlEvent e) {
		if (e.widget == this.sash) {
			int diff = this.length(this.sash) - (this.len[0] + this.len[1]);
			// With lengths 100 and 200 and weights 0.25/0.75, growing the sash to 340 gives diff
			// 40 and next {110, 230}; setWeights treats these pixel lengths as proportions.
			int[] next = new int[] { (int) (this.len[0] + diff * this.weight[0]), (int) (this.len[1] + diff * this.weight[1]) };
			// If either pane would drop to 24 pixels or less, no weights are set and the stored
			// lengths are re-read from the controls.
			if (next[0] > 24 && next[1] > 24)
			{
				sash.setWeights(next);
				this.len[0] = next[0];
				this.len[1] = next[1];
			}
			else
			{
				this.len[0] = this.length(this.ctrl[0]);
				this.len[1] = this.length(this.ctrl[1]);
			}
		} else if (e.getSource() instanceof Control) {
			Control control = (Control)e.getSource();
			// A pane resize, such as one from dragging the divider, updates its stored length so
			// the next sash resize distributes from the current split.
			if (control == this.ctrl[0])
				this.len[0] = this.length(control);
			else if (control == this.ctrl[1])
				this.len[1] = this.length(control);
		}
	}

	private int length(Control ctrl) {
		if (this.style == SWT.HORIZONTAL)
			return ctrl.getBounds().width;
		else
			return ctrl.getBounds().height;
	}
}
