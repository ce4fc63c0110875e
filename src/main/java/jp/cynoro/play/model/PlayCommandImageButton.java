/*
 * Button holder with a normal image and a select image, plus header_id, page_id, x, y and
 * layer_id; is_selected always starts false.
 */
package jp.cynoro.play.model;

import org.eclipse.swt.graphics.Image;

public class PlayCommandImageButton {
	public int header_id;
	public int page_id;
	public Image image;
	public Image select_image;
	public int x;
	public int y;
	public boolean is_selected; 
	public String layer_id;
	
	/**
	 * Argument order puts both images before header_id and page_id, which differs from the field
	 * order, so callers must match it.
	 */
	public PlayCommandImageButton(
		Image image,
		Image select_image,
		int header_id,
		int page_id,
		int x,
		int y,
		String layer_id
	) {
		this.image = image;
		this.select_image = select_image;
		this.header_id = header_id;
		this.page_id = page_id;
		this.x = x;
		this.y = y;
		this.layer_id = layer_id;
		this.is_selected = false;
	}
}
