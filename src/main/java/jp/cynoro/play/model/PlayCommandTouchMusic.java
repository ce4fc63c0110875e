/*
 * Plain holder for a file name, x, y, range, volume and action type; the constructor copies each
 * value without checking any of them.
 */
package jp.cynoro.play.model;

public class PlayCommandTouchMusic {
	public String file_name;
	public int x;
	public int y;
	public int range;
	public int volume;
	public int action_type;
	
	public PlayCommandTouchMusic(
		String file_name,
		int x,
		int y,
		int range,
		int volume,
		int action_type
	) {
		this.file_name = file_name;
		this.x = x;
		this.y = y;
		this.range = range;
		this.volume = volume;
		this.action_type = action_type;
	}
}
