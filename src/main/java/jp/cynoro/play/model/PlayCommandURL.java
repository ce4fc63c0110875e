/*
 * Holder for a url shown through a BoundedTextLayout message box of box_width by box_height at x,
 * y, with an optional wait image at wx, wy, an int is_show_image value and a layer id.
 */
package jp.cynoro.play.model;

import jp.pelmelia.swt.graphics.BoundedTextLayout;

import org.eclipse.swt.graphics.Image;

public class PlayCommandURL {
	public BoundedTextLayout message_box;
	/**
	 * Starts at -1, which no list index can equal, and is not set by the constructor.
	 */
	public int select_index = -1;
	public int box_width;
	public int box_height;
	public int x;
	public int y;
	public String url;
	public String layer_id;
	public Image wait_image;
	public int wx;
	public int wy;
	public int is_show_image;
	
	public PlayCommandURL(
		BoundedTextLayout message_box,
		int box_width,
		int box_height,
		int x,
		int y,
		String url,
		String layer_id,
		Image wait_image,
		int wx,
		int wy,
		int is_show_image
	) {
		this.message_box = message_box;
		this.box_width = box_width;
		this.box_height = box_height;
		this.x = x;
		this.y = y;
		this.url = url;
		this.layer_id = layer_id;
		this.wait_image = wait_image;
		this.wx = wx;
		this.wy = wy;
		this.is_show_image = is_show_image;
	}
}
