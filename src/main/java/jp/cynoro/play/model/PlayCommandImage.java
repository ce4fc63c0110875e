/*
 * Public-field holder that pairs one image with x, y and a layer id; the constructor only copies
 * its arguments.
 */
package jp.cynoro.play.model;

import org.eclipse.swt.graphics.Image;

public class PlayCommandImage {
	public Image image;
	public int x;
	public int y;
	public String layer_id;
	
	public PlayCommandImage(
		Image image,
		int x,
		int y,
		String layer_id
	) {
		this.image = image;
		this.x = x;
		this.y = y;
		this.layer_id = layer_id;
	}
}
