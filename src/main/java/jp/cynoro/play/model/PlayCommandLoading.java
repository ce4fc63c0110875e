/*
 * Centers either an image or the fixed text "Now Loading" inside a width by height area and stores
 * the top-left offset in x and y. Without an image, the text width is summed from per-character
 * advance widths and its height comes from the first FontData entry; with an image, its pixel size
 * is used. Any axis at least as large as the area gets 0.
 */
package jp.cynoro.play.model;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

public class PlayCommandLoading {
	public Image image;
	public String string;
	public int x;
	public int y;
	
	public PlayCommandLoading(
		Image image,
		int width,
		int height,
		Font font
	) {
		this.string = "Now Loading";
		this.image = image;
		if (image == null) {
			int s_w = 0;
			// A temporary Shell and GC exist only for measuring and are disposed right after the
			// loop.
			Shell shell = new Shell();
			GC gc = new GC(shell);
			gc.setFont(font);
			for (int i = 0; i < string.length(); i++) {
	        	char c = string.charAt(i);
	            s_w += gc.getAdvanceWidth(c);
	        }
			gc.dispose();
			shell.dispose();
			System.out.println("s_w==========" + s_w);
			int s_h = font.getFontData()[0].getHeight();
	    	if (s_w >= width) {
	    		this.x = 0;
	    	} else {
	    		// The halving is integer division: width 800 and s_w 201 give 599 / 2 = 299.
	    		this.x =(int) Math.ceil((width - s_w) / 2);
	    	}
	    	if (s_h >= height) {
	    		this.y = 0;
	    	} else {
	    		this.y = (int) Math.ceil((height - s_h) / 2);
	    	}
		} else {
			int i_w = image.getImageData().width;
	    	int i_h = image.getImageData().height;
	    	if (i_w >= width) {
	    		this.x = 0;
	    	} else {
	    		this.x =(int) Math.ceil((width - i_w) / 2);
	    	}
	    	if (i_h >= height) {
	    		this.y = 0;
	    	} else {
	    		this.y = (int) Math.ceil((height - i_h) / 2);
	    	}
		}
	}
}
