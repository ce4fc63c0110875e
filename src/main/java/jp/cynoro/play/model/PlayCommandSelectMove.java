/*
 * Holder for a list of choices: the text lives in a BoundedTextLayout and header_page_ids is a
 * list of String-to-String maps. It also carries separate text colors for the selected and
 * unselected states, a background color with a transparency flag, the box size, x, y and a layer
 * id, all copied by the constructor.
 */
package jp.cynoro.play.model;

import java.util.ArrayList;
import java.util.Map;

import jp.pelmelia.swt.graphics.BoundedTextLayout;

import org.eclipse.swt.graphics.Color;

public class PlayCommandSelectMove {
	public BoundedTextLayout selections;
	public ArrayList<Map<String, String>> header_page_ids;
	/**
	 * Starts at -1, outside any valid list index, and the constructor leaves it there.
	 */
	public int select_index = -1;
	public Color unselected_text_color;
	public Color selected_text_color;
	public Color bg_color;
	public boolean is_back_transparent;
	public int box_width;
	public int box_height;
	public int x;
	public int y;
	public String layer_id;
	
	public PlayCommandSelectMove(
		BoundedTextLayout selections,
		ArrayList<Map<String, String>> header_page_ids,
		Color unselected_text_color,
		Color selected_text_color,
		Color bg_color,
		boolean is_back_transparent,
		int box_width,
		int box_height,
		int x,
		int y,
		String layer_id
	) {
		this.selections = selections;
		this.header_page_ids = header_page_ids;
		this.unselected_text_color = unselected_text_color;
		this.selected_text_color = selected_text_color;
		this.bg_color = bg_color;
		this.is_back_transparent = is_back_transparent;
		this.box_width = box_width;
		this.box_height = box_height;
		this.x = x;
		this.y = y;
		this.layer_id = layer_id;
	}
}
