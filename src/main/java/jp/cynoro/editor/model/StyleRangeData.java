/*
 * Plain bean for a styled run of text: start offset, length, font type and red, green and blue
 * color parts.
 */
package jp.cynoro.editor.model;

public class StyleRangeData implements Cloneable {

	private int start = 0;
	private int length = 0;
	private int font_type = 0;
	private int cr = 0;
	private int cg = 0;
	private int cb = 0;

	public void setStart(int start) {
		this.start = start;
	}

	public int getStart() {
		return start;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getLength() {
		return length;
	}

	public void setFontType(int font_type) {
		this.font_type = font_type;
	}

	public int getFontType() {
		return font_type;
	}

	public void setCr(int cr) {
		this.cr = cr;
	}

	public int getCr() {
		return cr;
	}

	public void setCg(int cg) {
		this.cg = cg;
	}

	public int getCg() {
		return cg;
	}

	public void setCb(int cb) {
		this.cb = cb;
	}

	public int getCb() {
		return cb;
	}

	/**
	 * Joins the three parts with commas, e.g. 255, 0 and 128 give "255,0,128"; no range is
	 * checked.
	 */
	public String getColorStr() {
		return cr + "," + cg + "," + cb;
	}
}
