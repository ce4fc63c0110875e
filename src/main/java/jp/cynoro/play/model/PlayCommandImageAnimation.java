/*
 * Public-field holder for an animation over a list of images, whose constructor copies x, y, sx,
 * sy, ex, ey, a speed type, a play type and a layer id; index begins at 0 and is the only field
 * the constructor does not set.
 */
package jp.cynoro.play.model;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;

public class PlayCommandImageAnimation {
	public ArrayList<Image> images;
	public int index = 0;
	public int x;
	public int y;
	public int sx;
	public int sy;
	public int ex;
	public int ey;
	public int speed_type;
	public int play_type;
	public String layer_id;
	
	public PlayCommandImageAnimation(
		ArrayList<Image> images,
		int x,
		int y,
		int sx,
		int sy,
		int ex,
		int ey,
		int speed_type,
		int play_type,
		String layer_id
	) {
		this.images = images;
		this.x = x;
		this.y = y;
		this.sx = sx;
		this.sy = sy;
		this.ex = ex;
		this.ey = ey;
		this.speed_type = speed_type;
		this.play_type = play_type;
		this.layer_id = layer_id;
	}
}
