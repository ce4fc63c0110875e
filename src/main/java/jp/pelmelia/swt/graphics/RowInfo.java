/*
 * Mutable bean for one displayed row after wrapping, holding its text, the index of the source row
 * and its start and end offsets. It starts with empty text and zeros, and every field is filled
 * through the setters.
 */
package jp.pelmelia.swt.graphics;

/**
 * 折り返し後の表示行（元の行番号と、連結文字列での開始・終了位置）
 */
public class RowInfo {
	private String text = "";
	private int original_row = 0;
	private int start_pos = 0;
	private int end_pos = 0;

	public RowInfo() {
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setOriginalRow(int original_row) {
		this.original_row = original_row;
	}

	public int getOriginalRow() {
		return original_row;
	}

	public void setStartPos(int start_pos) {
		this.start_pos = start_pos;
	}

	public int getStartPos() {
		return start_pos;
	}

	public void setEndPos(int end_pos) {
		this.end_pos = end_pos;
	}

	public int getEndPos() {
		return end_pos;
	}
}
