/*
 * Holder for a wait with its wait_type, wait_time, a cursor flag, an image at x, y and a layer id.
 */
package jp.cynoro.play.model;

import org.eclipse.swt.graphics.Image;

public class PlayCommandWait {
	public int wait_type;
	public int wait_time;
	public boolean is_cursor;
	public boolean is_dislay = false;
	public Image image;
	public int x;
	public int y;
	public String layer_id;
	
	public PlayCommandWait(
		int wait_type,
		int wait_time,
		boolean is_cursor,
		Image image,
		int x,
		int y,
		String layer_id
	) {
		this.wait_type = wait_type;
		this.wait_time = wait_time;
		this.is_cursor = is_cursor;
		this.image = image;
		this.x = x;
		this.y = y;
		this.layer_id = layer_id;
		// is_dislay copies is_cursor at construction and overrides its false initializer.
		this.is_dislay = is_cursor;
	}
}
