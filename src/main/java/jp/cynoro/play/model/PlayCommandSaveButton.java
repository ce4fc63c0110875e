/*
 * Same fields as PlayCommandLoadButton plus a save_prompt string; the constructor copies every
 * argument and always starts is_selected at false.
 */
package jp.cynoro.play.model;

import org.eclipse.swt.graphics.Image;

public class PlayCommandSaveButton {
	public Image image;
	public Image select_image;
	public int x;
	public int y;
	public boolean is_selected;
	public String layer_id;
	public String save_prompt;
	
	public PlayCommandSaveButton(
		Image image,
		Image select_image,
		int x,
		int y,
		String layer_id,
		String save_prompt
	) {
		this.image = image;
		this.select_image = select_image;
		this.x = x;
		this.y = y;
		this.layer_id = layer_id;
		this.is_selected = false;
		this.save_prompt = save_prompt;
	}
}
