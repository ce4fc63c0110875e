/*
 * Describes a choice-menu command in the editor. It holds up to six choices in param1 to param6,
 * plus text, selected-text and background colours, a transparency flag, and box placement. From
 * these it builds an editor title, a selections XML block, or a PlayCommandSelectMove ready for
 * playback. Each choice string is "||"-delimited: choice text, page id, a third field, and an
 * optional header id. param7 to param9 are "r||g||b" strings, param10 is the transparency flag,
 * param11 holds textbox id, x, y and optional spacing, and param12 is the layer id. parse reads
 * param11 onward differently depending on PlayGameThread.getStart_style().
 */
package jp.cynoro.editor.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.pelmelia.swt.graphics.BoundedTextLayout;
import jp.pelmelia.util.Util;
import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.play.PlayGameThread;
import jp.cynoro.play.model.PlayCommandSelectMove;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Display;

public class CommandSelectMove extends AbstractCommand {	
	/**
	 * コンストラクタ
	 */
	public CommandSelectMove() {
		type = "SELECT_MOVE";
		menu = "\u9078\u629e\u80A2\u3092\u8868\u793A\u3059\u308B"; // 選択肢を表示する
	}
	
	/**
	 * タイトルの取得
	 * @return タイトル
	 */
	@Override
	public String getTitle(ArrayList<GameResource> resource_list) {
		// Each non-empty choice adds everything after its second "||" in brackets followed by a
		// comma; for example "Yes||12||Room" adds "[Room],", so the title always ends with a comma
		// when any choice exists.
		String title = "\u9078\u629e\u80A2\u306E\u8868\u793A\uFF1A\u79FB\u52D5\u5148\u306F"; // 選択肢の表示：移動先は
		if(!param1.equals("")) {
			int command_index_1 = param1.indexOf("||", 0);
			int command_index_2 = param1.indexOf("||", command_index_1 + 2);
			title += "[" + param1.substring(command_index_2 + 2) + "],";
		}
		if(!param2.equals("")) {
			int command_index_1 = param2.indexOf("||", 0);
			int command_index_2 = param2.indexOf("||", command_index_1 + 2);
			title += "[" + param2.substring(command_index_2 + 2) + "],";
		}
		if(!param3.equals("")) {
			int command_index_1 = param3.indexOf("||", 0);
			int command_index_2 = param3.indexOf("||", command_index_1 + 2);
			title += "[" + param3.substring(command_index_2 + 2) + "],";
		}
		if(!param4.equals("")) {
			int command_index_1 = param4.indexOf("||", 0);
			int command_index_2 = param4.indexOf("||", command_index_1 + 2);
			title += "[" + param4.substring(command_index_2 + 2) + "],";
		}
		if(!param5.equals("")) {
			int command_index_1 = param5.indexOf("||", 0);
			int command_index_2 = param5.indexOf("||", command_index_1 + 2);
			title += "[" + param5.substring(command_index_2 + 2) + "],";
		}
		if(!param6.equals("")) {
			int command_index_1 = param6.indexOf("||", 0);
			int command_index_2 = param6.indexOf("||", command_index_1 + 2);
			title += "[" + param6.substring(command_index_2 + 2) + "],";
		}
		
		return title;
	}

	/**
	 * Xmlタグを返す
	 * @param setting ゲーム設定
	 * @return Xmlタグ
	 */
	@Override
	public String getXmlTag(GameSetting setting) {
		String tags = "";
		tags += "<command>\r\n";
		tags += "<command_type>" + type + "</command_type>\r\n";
		
		// Empty slots are skipped, so choices keep their param order without gaps. The third field
		// is not written at all. The header id is the fourth field and needs another "||" after
		// it: "Yes||12||Room||3||" gives indexes 3, 7, 13 and 16, so the text is "Yes", the page
		// is "12" and the header is "3".
		String[] params = {param1, param2, param3, param4, param5, param6};
		tags += "<selections>\r\n";
		for(int i = 0; i < params.length; i++) {
			String param = params[i];
			if(!param.equals("")) {
				int command_index_1 = param.indexOf("||", 0);
				int command_index_2 = param.indexOf("||", command_index_1 + 2);
				int command_index_3 = param.indexOf("||", command_index_2 + 2);
				int command_index_4 = param.indexOf("||", command_index_3 + 2);
				String select = param.substring(0, command_index_1);
				String page_id = param.substring(command_index_1 + 2, command_index_2);
				tags += "<move_select>\r\n";
				// Only the choice text is escaped; ids are written as stored.
				tags += "<text>" + Util.escapeXml(select) + "</text>\r\n";
				tags += "<move>\r\n";
				if(command_index_3 != -1) {
					String header_id = param.substring(command_index_3 + 2, command_index_4);
					tags += "<move_header_id>" + header_id + "</move_header_id>\r\n";
				}
				tags += "<move_page_id>" + page_id + "</move_page_id>\r\n";
				tags += "</move>\r\n";
				tags += "</move_select>\r\n";
			}
		}
		tags += "</selections>\r\n";
		
		/* 未選択時の色 */
		if(!param7.equals("")) {
			String rgb = param7;
			int command_index_1 = rgb.indexOf("||", 0);
			int command_index_2 = rgb.indexOf("||", command_index_1 + 2);
			String r = rgb.substring(0, command_index_1);
			String g = rgb.substring(command_index_1 + 2, command_index_2);
			String b = rgb.substring(command_index_2 + 2);
			tags += "<font_color_r>" + r + "</font_color_r>\r\n";
			tags += "<font_color_g>" + g + "</font_color_g>\r\n";
			tags += "<font_color_b>" + b + "</font_color_b>\r\n";
		}
		/* 選択時の色 */
		if(!param8.equals("")) {
			String rgb = param8;
			int command_index_1 = rgb.indexOf("||", 0);
			int command_index_2 = rgb.indexOf("||", command_index_1 + 2);
			String r = rgb.substring(0, command_index_1);
			String g = rgb.substring(command_index_1 + 2, command_index_2);
			String b = rgb.substring(command_index_2 + 2);
			tags += "<select_font_color_r>" + r + "</select_font_color_r>\r\n";
			tags += "<select_font_color_g>" + g + "</select_font_color_g>\r\n";
			tags += "<select_font_color_b>" + b + "</select_font_color_b>\r\n";
		}
		/* 背景の色 */
		if(!param9.equals("")) {
			String rgb = param9;
			int command_index_1 = rgb.indexOf("||", 0);
			int command_index_2 = rgb.indexOf("||", command_index_1 + 2);
			String r = rgb.substring(0, command_index_1);
			String g = rgb.substring(command_index_1 + 2, command_index_2);
			String b = rgb.substring(command_index_2 + 2);
			tags += "<select_back_color_r>" + r + "</select_back_color_r>\r\n";
			tags += "<select_back_color_g>" + g + "</select_back_color_g>\r\n";
			tags += "<select_back_color_b>" + b + "</select_back_color_b>\r\n";
		}
		/* 背景の透明さ */
		if(!param10.equals("")) {
			tags += "<is_back_transparent>" + param10 + "</is_back_transparent>\r\n";
		}
		else {
			tags += "<is_back_transparent>0</is_back_transparent>\r\n";
		}
		
		/* 座標・レイヤー */
		if(!param11.equals("")) {
			int command_index_1 = param11.indexOf("||", 0);
			int command_index_2 = param11.indexOf("||", command_index_1 + 2);
			int command_index_3 = param11.indexOf("||", command_index_2 + 2);
			String textbox_id = param11.substring(0, command_index_1);
			String text_x = param11.substring(command_index_1 + 2, command_index_2);
			TextBox textbox = setting.getTextBoxById(textbox_id);
			tags += "<select_width>" + textbox.getWidth() + "</select_width>\r\n";
			tags += "<select_height>" + textbox.getHeight() + "</select_height>\r\n";
			tags += "<select_x>" + text_x + "</select_x>\r\n";
			if(command_index_3 != -1) {
				String text_y = param11.substring(command_index_2 + 2, command_index_3);
				String text_spacing = param11.substring(command_index_3 + 2);
				tags += "<select_y>" + text_y + "</select_y>\r\n";
				tags += "<select_spacing>" + text_spacing + "</select_spacing>\r\n";
			}
			else {
				String text_y = param11.substring(command_index_2 + 2);
				tags += "<select_y>" + text_y + "</select_y>\r\n";
			}
		}
		// The layer element is written even when param12 is empty.
		tags += "<select_layer_id>" + param12 + "</select_layer_id>\r\n";
		
		tags += "</command>\r\n";
		return tags;
	}

	/**
	 * レイヤーSeq.を返す
	 * @return レイヤーSeq.
	 */
	@Override
	public String getLayerId() {
		// Always returns param12, including when parse takes the branch that reads the layer id
		// from param15.
		return param12;
	}
	
	/**
	 * Xmlをパースして PlayCommandSelectMoveを返す
	 * @param display Display
	 * @param setting ゲーム設定
	 * @param font_size フォントサイズ
	 * @return PlayCommandSelectMove 選択肢移動のコマンド
	 */
	public PlayCommandSelectMove parse(Display display, GameSetting setting, int font_size) {
		Font font = new Font(display, EditorSetting.LABEL_FONT_PROPORTIONAL, font_size, SWT.NONE);

		// 文字列色
		Color unselected_text_font = Util.getColorFromRgbStr(display, this.param7);
		// 選択色
		Color selected_text_font = Util.getColorFromRgbStr(display, this.param8);
		// 背景色
		Color bg_color = Util.getColorFromRgbStr(display, this.param9);
		// 透明
		boolean is_back_transparent = false;
		// Only the exact string "1" makes the background transparent; empty or any other value
		// leaves it opaque.
		if("1".equals(this.param10)) is_back_transparent = true;

		// One single-entry map from header id to page id is added per non-empty choice, in the
		// same loop that appends that choice as one line of text, so list index i matches line i
		// of selections.
		ArrayList<Map<String, String>> header_page_ids = new ArrayList<Map<String, String>>();
		BoundedTextLayout selections = null;
		int box_width = 0;
		int box_height = 0;
		String layer_id = null;
		int x = 0;
		int y = 0;
		// -1 means no spacing was given, and setSpacing is then skipped on the layout.
		int int_spacing = -1;
		
		// Start style 0 uses the same param11 and param12 layout that getXmlTag writes. Any other
		// style reads x, y, layer id, spacing, width and height as separate plain values from
		// param13 to param16 and param11 to param12.
		if(PlayGameThread.getStart_style() == 0) {
			int command_index_1 = param11.indexOf("||", 0);
			int command_index_2 = param11.indexOf("||", command_index_1 + 2);
			int command_index_3 = param11.indexOf("||", command_index_2 + 2);
			String textbox_id = param11.substring(0, command_index_1);
			x = Integer.parseInt(param11.substring(command_index_1 + 2, command_index_2));
			if(command_index_3 != -1) {
				y = Integer.parseInt(param11.substring(command_index_2 + 2, command_index_3));
				int_spacing = Integer.parseInt(param11.substring(command_index_3 + 2));
			}
			else {
				y = Integer.parseInt(param11.substring(command_index_2 + 2));
			}
		
			// The box size comes from the text box in the game settings; the layout wraps at that
			// width and BoundedTextLayout is limited to that height.
			TextBox textbox = setting.getTextBoxById(textbox_id);
			box_width = textbox.getWidth();
			box_height = textbox.getHeight();
			layer_id = this.param12;
		
			TextLayout textlayout = new TextLayout(display);
		
			if(int_spacing != -1) {
				textlayout.setSpacing(int_spacing);
			}
			textlayout.setFont(font);
			textlayout.setWidth(box_width);
			textlayout.setJustify(false);
		
			selections = new BoundedTextLayout(textlayout);
			selections.setHeight(box_height);
		
			int command_index_4 = 0;
			String[] params = {param1, param2, param3, param4, param5, param6};
		
			String selects = "";
			for(int i = 0; i < params.length; i++) {
				String param = params[i];
				if(!param.equals("")) {
					command_index_1 = param.indexOf("||", 0);
					command_index_2 = param.indexOf("||", command_index_1 + 2);
					command_index_3 = param.indexOf("||", command_index_2 + 2);
					command_index_4 = param.indexOf("||", command_index_3 + 2);
					String select = param.substring(0, command_index_1);
					String page_id = param.substring(command_index_1 + 2, command_index_2);
					
					String header_id = "";
					// A choice without a header field gets header id "-1" as its map key.
					if(command_index_3 != -1) {
						header_id = param.substring(command_index_3 + 2, command_index_4);
					}
					else {
						header_id = "-1";
					}
					// Each choice becomes one line ending in "\n", so the joined text keeps a
					// trailing newline after the last choice.
					selects += select + "\n";
					Map<String, String> map = new HashMap<String, String>();
					map.put(header_id, page_id);
					header_page_ids.add(map);
				}
			}
		
			selections.setForeground(unselected_text_font);
			selections.setText(selects);
			selections.selectLine(99, selected_text_font, bg_color);
		}
		else {
			// Any empty field keeps its default: 0 for x, y, width and height, null for the layer
			// id and -1 for spacing.
			if(!"".equals(this.param13)) { // x
				x = Integer.parseInt(this.param13);
			}
			if(!"".equals(this.param14)) { // y
				y = Integer.parseInt(this.param14);
			}
			if(!"".equals(this.param15)) { // レイヤーID
				layer_id = this.param15;
			}
			if(!"".equals(this.param16)) { // spacing
				int_spacing = Integer.parseInt(this.param16);
			}
			// In this branch param11 and param12 are parsed as plain integer width and height, not
			// as the textbox string and layer id used in the other branch.
			if(!"".equals(this.param11)) { // width
				box_width = Integer.parseInt(this.param11);
			}
			if(!"".equals(this.param12)) { // height
				box_height = Integer.parseInt(this.param12);
			}
		
			TextLayout textlayout = new TextLayout(display);
			textlayout.setFont(font);
		
			if(int_spacing != -1) {
				textlayout.setSpacing(int_spacing);
			}
			textlayout.setWidth(box_width);
			textlayout.setJustify(false); // 両端揃えなし
		
			selections = new BoundedTextLayout(textlayout);
			selections.setHeight(box_height);
		
			int command_index_1 = 0;
			int command_index_2 = 0;
			int command_index_3 = 0;
			int command_index_4 = 0;
			String[] params = {param1, param2, param3, param4, param5, param6};
		
			String selects = "";
			for(int i = 0; i < params.length; i++) {
				String param = params[i];
				if(!param.equals("")) {
					command_index_1 = param.indexOf("||", 0);
					command_index_2 = param.indexOf("||", command_index_1 + 2);
					command_index_3 = param.indexOf("||", command_index_2 + 2);
					command_index_4 = param.indexOf("||", command_index_3 + 2);
					String select = param.substring(0, command_index_1);
					String page_id = param.substring(command_index_1 + 2, command_index_2);
					String header_id = "";
					if(command_index_3 != -1) {
						header_id = param.substring(command_index_3 + 2, command_index_4);
					}
					else {
						header_id = "-1";
					}
					
					selects += select + "\n";
					Map<String, String> map = new HashMap<String, String>();
					map.put(header_id, page_id);
					header_page_ids.add(map);
				}
			}
			
			selections.setForeground(unselected_text_font);
			selections.setText(selects);
			selections.selectLine(99, selected_text_font, bg_color);
		}
		
		// Both branches feed the same constructor; the colours, transparency flag and font are
		// shared.
		PlayCommandSelectMove command = new PlayCommandSelectMove(
			selections, header_page_ids, 
			unselected_text_font, selected_text_font, bg_color, 
			is_back_transparent, 
			box_width, box_height, x, y, layer_id);
		return command;
	}
}
