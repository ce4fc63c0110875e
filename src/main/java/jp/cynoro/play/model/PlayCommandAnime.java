/*
 * Public-field holder for an animation over an image list, with play_type, x, y, frame and
 * layer_id all copied in by the constructor.
 */
package jp.cynoro.play.model;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;

public class PlayCommandAnime {
	public ArrayList<Image> images;
	/**
	 * Starts at 0, the first entry of images; the constructor does not set it.
	 */
	public int select_index = 0;
	public int play_type;
	public int x;
	public int y;
	public int frame;
	public String layer_id;
	
	public PlayCommandAnime(
		ArrayList<Image> images,
		int play_type,
		int x,
		int y,
		int frame,
		String layer_id
	) {
		this.images = images;
		this.play_type = play_type;
		this.x = x;
		this.y = y;
		this.frame = frame;
		this.layer_id = layer_id;
	}
}
