/*
 * Bean for an animation file read by XMLDecoder: a comma-separated list of image file names plus
 * an integer play type and play count, created through the public no-argument constructor.
 */
package jp.cynoro.editor.model;

public class ImageAnimation implements Cloneable {

	private String file_names;
	private int play_type;
	private int play_count;

	public ImageAnimation() {
		// XMLDecoderでの読み込み用

	}

	public ImageAnimation(String file_names, int play_type, int play_count) {
		super();
		this.file_names = file_names;
		this.play_type = play_type;
		this.play_count = play_count;
	}

	public String getFileNames() {
		return file_names;
	}

	public void setFileNames(String file_names) {
		this.file_names = file_names;
	}

	public int getPlayType() {
		return play_type;
	}

	public void setPlayType(int play_type) {
		this.play_type = play_type;
	}

	/**
	 * Named getPlay_count, so its bean property in the XML is play_count.
	 */
	public int getPlay_count() {
		return play_count;
	}

	public void setPlay_count(int play_count) {
		this.play_count = play_count;
	}
}
