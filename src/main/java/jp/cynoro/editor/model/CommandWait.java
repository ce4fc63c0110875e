/*
 * Models the editor's wait command. param1 holds a wait time in milliseconds, empty when there is
 * no timed end. A non-empty param2 means a mouse click also ends the wait. When param3 is "1", an
 * image is added: its file name follows "||" in param4 and its placement is "layer||x||y" in
 * param5. getXmlTag writes these values as command XML and parse builds the playback object, and
 * both use the same wait_type numbering.
 */
package jp.cynoro.editor.model;

import java.util.ArrayList;
import java.util.Hashtable;

import jp.cynoro.play.model.PlayCommandWait;

import org.eclipse.swt.graphics.Image;

/**
 * 待機コマンドのモデルクラス
 */
public class CommandWait extends AbstractCommand {

	public CommandWait() {
		this.type = "WAIT";
		this.menu = "しばらく待つ";
	}

	@Override
	public String getTitle(ArrayList<GameResource> resource_list) {
		String title = "";
		String is_auto = "0";
		String time = "0";
		String is_user = "0";
		// The flags depend only on whether param1 and param2 are empty, so the four labels match
		// wait types 0 to 3 used by getXmlTag and parse.
		if(!this.param1.equals("")){
			is_auto = "1";
			time = this.param1;
		}
		if(!this.param2.equals("")){
			is_user = "1";
		}
		if(is_auto.equals("1")){
			if(is_user.equals("1")){
				title = time + "ミリ秒経過するかマウスクリックされるまで待つ";
			} else {
				title = time + "ミリ秒経過するまで待つ";
			}
		} else {
			if(is_user.equals("1")){
				title = "マウスクリックされるまで待つ";
			} else {
				title = "ゲームをストップする";
			}
		}
		return title;
	}

	/**
	 * コマンドに関連するＸＭＬタグを返す
	 * @param setting ゲーム設定（モデル）
	 * @return　コマンドＸＭＬ
	 */
	@Override
	public String getXmlTag(GameSetting setting) {
		String tags = "<command>\r\n";
		tags += ("<command_type>" + this.type + "</command_type>\r\n");
		// wait_type is 0 for time only, 1 for click only, 2 for both and 3 for neither; for
		// example param1 "500" with an empty param2 gives 0.
		if(!param1.equals("") && param2.equals("")){
			tags += ("<wait_type>0</wait_type>\r\n");
		}else if(param1.equals("") && !param2.equals("")){
			tags += ("<wait_type>1</wait_type>\r\n");
		}else if(!param1.equals("") && !param2.equals("")){
			tags += ("<wait_type>2</wait_type>\r\n");
		} else {
			tags += ("<wait_type>3</wait_type>\r\n");
		}
		if(!param1.equals("")){
			String time = param1;
			tags += ("<wait_time>" + time + "</wait_time>\r\n");
		}
		if("1".equals(param3)){
			tags += ("<is_point>1</is_point>\r\n");
			// 画像パラメータを解析
			int command_index_1 = param4.indexOf("||", 0);
			String file_name = param4.substring(command_index_1 + 2);
			tags += ("<image_file>" + file_name + "</image_file>\r\n");

			// param5 is split at two "||" marks, so "2||10||20" gives layer "2", x "10" and y
			// "20".
			command_index_1 = param5.indexOf("||", 0);
			int command_index_2 = param5.indexOf("||", command_index_1 + 2);
			String layer_id = param5.substring(0,command_index_1);
			String image_x = param5.substring(command_index_1 + 2, command_index_2);
			String image_y = param5.substring(command_index_2 + 2);
			tags += ("<image_layer_id>" + layer_id + "</image_layer_id>\r\n");
			tags += ("<image_x>" + image_x + "</image_x>\r\n");
			tags += ("<image_y>" + image_y + "</image_y>\r\n");
		}else{
			tags += ("<is_point>0</is_point>\r\n");
		}
		tags += "</command>\r\n";
		return tags;
	}

	/**
	 * コマンドをコンポーネント（再生）に変換して返す
	 * @param header_resources 読み込み済みリソース
	 * @return　コマンドコンポーネント
	 */
	public PlayCommandWait parse(Hashtable<String, Object> header_resources) {
		int wait_type = 0;
		if(!param1.equals("") && param2.equals("")){
			wait_type = 0;
		}else if(param1.equals("") && !param2.equals("")){
			wait_type = 1;
		}else if(!param1.equals("") && !param2.equals("")){
			wait_type = 2;
		} else {
			wait_type = 3;
		}
		int wait_time = 0;
		if(!param1.equals("")){
			// param1 must be a decimal integer here, otherwise parseInt throws
			// NumberFormatException, which this method does not catch.
			wait_time = Integer.parseInt(param1);
		}
		boolean is_cursor = false;
		Image image = null;
		int x = 0;
		int y = 0;
		String layer_id = "";
		if("1".equals(param3)){
			is_cursor = true;
			// 画像パラメータを解析
			int command_index_1 = param4.indexOf("||", 0);
			String file_name = param4.substring(command_index_1 + 2);
			// Hashtable.get returns null for an unknown file name, and a stored value that is not
			// an Image makes the cast fail, which the catch also turns into a null image.
			try{
				image = (Image)header_resources.get(file_name);
			} catch(Exception e){
				image = null;
			}

			command_index_1 = param5.indexOf("||", 0);
			int command_index_2 = param5.indexOf("||", command_index_1 + 2);
			layer_id = param5.substring(0,command_index_1);
			String image_x = param5.substring(command_index_1 + 2, command_index_2);
			String image_y = param5.substring(command_index_2 + 2);
			x = Integer.parseInt(image_x);
			y = Integer.parseInt(image_y);
		}
		return new PlayCommandWait(wait_type, wait_time, is_cursor, image, x, y, layer_id);
	}

}
