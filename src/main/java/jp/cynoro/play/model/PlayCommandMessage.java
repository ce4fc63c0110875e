/*
 * Holder for a message laid out by a BoundedTextLayout in a box_width by box_height box at x, y,
 * with stop flags, an optional wait image at wx, wy, an int is_show_image value and a layer id.
 */
package jp.cynoro.play.model;

import jp.pelmelia.swt.graphics.BoundedTextLayout;

import org.eclipse.swt.graphics.Image;

public class PlayCommandMessage {
	public BoundedTextLayout message_box;
	/**
	 * Starts at 0; the constructor never sets it.
	 */
	public int index = 0;
	public int box_width;
	public int box_height;
	public int x;
	public int y;
	public boolean is_point;
	public String layer_id;
	public boolean is_stop;
	public boolean is_line_stop;
	/**
	 * Not a constructor argument, so it begins false.
	 */
	public boolean is_line_stopping;
	public Image wait_image;
	public int wx;
	public int wy;
	public int is_show_image;
	
	public PlayCommandMessage(
		BoundedTextLayout message_box,
		int box_width,
		int box_height,
		int x,
		int y,
		boolean is_point,
		String layer_id,
		boolean is_stop,
		boolean is_line_stop,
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
		this.is_point = is_point;
		this.layer_id = layer_id;
		this.is_stop = is_stop;
		this.is_line_stop = is_line_stop;
		this.wait_image = wait_image;
		this.wx = wx;
		this.wy = wy;
		this.is_show_image = is_show_image;
	}
}
