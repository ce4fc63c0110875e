/*
 * Describes a save-button command in the editor. It keeps its settings as "||"-delimited strings
 * in param1 to param4 and turns them into an editor title, an XML command element, or a
 * PlayCommandSaveButton for playback. param1 holds the normal image and param2 the pressed image;
 * only the text after their first "||" is used as the file name. param3 holds the layer id, x and
 * y, and param4 holds prompt text. getLayerId and parse both split param3, so they expect it to be
 * filled in.
 */
package jp.cynoro.editor.model;

import java.util.ArrayList;
import java.util.Hashtable;

import jp.cynoro.editor.handler.GameResourceHandler;
import jp.cynoro.play.model.PlayCommandSaveButton;
import jp.pelmelia.util.Util;

import org.eclipse.swt.graphics.Image;

public class CommandSaveButton extends AbstractCommand {	
	/**
	 * コンストラクタ
	 */
	public CommandSaveButton() {
		type = "SAVE_BUTTON";
		menu = "save\u30dc\u30BF\u30F3\u306e\u8868\u793A";
	}
	
	/**
	 * タイトルの取得
	 * @return タイトル
	 */
	@Override
	public String getTitle(ArrayList<GameResource> resource_list) {
		String title = "save\u30dc\u30BF\u30F3\u306e\u8868\u793A:";
		// Only the text after the first "||" is treated as the file name; for example
		// "img||btn.png" yields "btn.png", whose display title is then looked up in resource_list.
		if(!"".equals(param1)) {
			int command_index_1 = param1.indexOf("||", 0);
			String file_name = param1.substring(command_index_1 + 2);
			
			String file_title = GameResourceHandler.getResourceTitleByFileName(resource_list, file_name);
			title += "\u30D5\u30A1\u30A4\u30EB:" + file_title;
		}
		// The second file, for the pressed state, is appended after the first, so the title lists
		// the normal image before the pressed one.
		if(!"".equals(param2)) {
			int command_index_1 = param2.indexOf("||", 0);
			String file_name = param2.substring(command_index_1 + 2);
			
			String file_title = GameResourceHandler.getResourceTitleByFileName(resource_list, file_name);
			title += "\uFF1B\u62BC\u4e0B\u6642\u306E\u30D5\u30A1\u30A4\u30EB:" + file_title;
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
		String unselect_file_name = "";
		// An empty param1 or param2 still writes its element, just with empty content, so both
		// image elements are always present.
		if(!param1.equals("")) {
			int command_index_1 = param1.indexOf("||", 0);
			unselect_file_name = param1.substring(command_index_1 + 2);
		}
		tags += "<unselect_image_file>" + unselect_file_name + "</unselect_image_file>\r\n";
		String select_file_name = "";
		if(!param2.equals("")) {
			int command_index_1 = param2.indexOf("||", 0);
			select_file_name = param2.substring(command_index_1 + 2);
		}
		tags += "<select_image_file>" + select_file_name + "</select_image_file>\r\n";
		// param3 is split on two "||" markers; for example "2||100||40" gives layer 2, x 100 and y
		// 40. The three elements are written only when param3 is non-empty.
		if(!param3.equals("")) {
			int command_index_1 = param3.indexOf("||", 0);
			int command_index_2 = param3.indexOf("||", command_index_1 + 2);
			String layer_id = param3.substring(0, command_index_1);
			String image_x = param3.substring(command_index_1 + 2, command_index_2);
			String image_y = param3.substring(command_index_2 + 2);
			tags += "<image_layer_id>" + layer_id + "</image_layer_id>\r\n";
			tags += "<image_x>" + image_x + "</image_x>\r\n";
			tags += "<image_y>" + image_y + "</image_y>\r\n";
		}
		// Only the prompt text goes through Util.escapeXml; file names, layer id and coordinates
		// are inserted as stored.
		if(!param4.equals("")) {
			tags += "<save_prompt>" + Util.escapeXml(param4) + "</save_prompt>\r\n";
		}
		tags += "</command>\r\n";
		return tags;
	}
	
	/**
	 * レイヤーSeq.を返す
	 * @return レイヤーSeq.
	 */
	@Override
	public String getLayerId() {
		// Returns the text before the first "||" of param3. If param3 has no "||", indexOf gives
		// -1 and substring(0, -1) throws StringIndexOutOfBoundsException.
		return param3.substring(0, param3.indexOf("||", 0));
	}
	
	/**
	 * Xmlをパースして PlayCommandSaveButtonを返す
	 * @param header_resources ヘッダーのリソース
	 * @return PlayCommandSaveButton Save ボタンのコマンド
	 */
	public PlayCommandSaveButton parse(Hashtable<String, Object> header_resources) {
		/* 非選択時のファイル */
		int command_index_1 = param1.indexOf("||", 0);
		String unselect_file_name = param1.substring(command_index_1 + 2);
		Image image = null;
		try {
			// header_resources maps file names to loaded objects. Hashtable.get returns null for a
			// missing name, and the catch turns a value that is not an Image (ClassCastException)
			// into null, so either image may reach the play command as null.
			image = (Image)header_resources.get(unselect_file_name);
		}
		catch(Exception e) {
			image = null;
		}
		/* 選択時のファイル */
		command_index_1 = param2.indexOf("||", 0);
		String select_file_name = param2.substring(command_index_1 + 2);
		Image select_image = null;
		try {
			select_image = (Image)header_resources.get(select_file_name);
		}
		catch(Exception e) {
			select_image = null;
		}
		// Both resolved file names are printed to standard output on every parse.
		System.out.println("unselect_save_file_name:" + unselect_file_name);
		System.out.println("select_save_file_name:" + select_file_name);
		
		/* レイヤー・座標情報 */
		command_index_1 = param3.indexOf("||", 0);
		int command_index_2 = param3.indexOf("||", command_index_1 + 2);
		String layer_id = param3.substring(0, command_index_1);
		// Unlike the image lookups, coordinate parsing is not guarded, so non-numeric x or y text
		// throws NumberFormatException out of parse.
		int x = Integer.parseInt(param3.substring(command_index_1 + 2, command_index_2));
		int y = Integer.parseInt(param3.substring(command_index_2 + 2));
		
		// param4 is passed unescaped as the prompt; escaping happens only when writing XML.
		PlayCommandSaveButton command = 
			new PlayCommandSaveButton(image, select_image, x, y, layer_id, param4);
		return command;
	}
}
