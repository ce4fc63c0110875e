/*
 * Converts an IMAGE command's packed string parameters into an editor table title, an XML command
 * block and a PlayCommandImage for the running game. param1 carries the image file name after its
 * first "||", param2 a fade flag, and param3 a layer id, x and y joined by "||". getTitle,
 * getXmlTag and getLayerId all read that packed form. parse reads it only when the start style is
 * 0, and otherwise reads separate values.
 */
package jp.cynoro.editor.model;

import java.util.ArrayList;
import java.util.Hashtable;

import jp.cynoro.editor.handler.GameResourceHandler;
import jp.cynoro.play.PlayGameThread;
import jp.cynoro.play.model.PlayCommandImage;

import org.eclipse.swt.graphics.Image;

public class CommandImage extends AbstractCommand{

	/**
	 * コンストラクタ ：タイプと名前をセット
	 */
	public CommandImage() {
		//このタイプはタグ情報と連動しているため、変更してはいけない可能性が高い
		this.type = "IMAGE";
		this.menu = "グラフィックの表示";
	}
	
	/**
	 * テーブル表示用タイトル取得
	 */
	@Override
	public String getTitle(ArrayList<GameResource> resource_list){
		String title = "グラフィックを表示:";
		// Only the text after the first "||" is looked up, so "A||bg.png" gives "bg.png", and that
		// resource's title is appended.
		if(!"".equals(param1)){
			int command_index_1 = param1.indexOf("||", 0);
			String file_name = param1.substring(command_index_1 + 2);
			String file_title = GameResourceHandler.getResourceTitleByFileName(resource_list,file_name);
			title += file_title;
		}
		return title;
	}
	
	/**
	 * xmlタグを取得
	 */
	@Override
	public String getXmlTag(GameSetting setting){
		String tags = "";
	    tags += "<command>\r\n";
	    tags += "<command_type>" + this.type + "</command_type>\r\n";
	    //paramから、パラメータを分解する。
		String file_name = "";
		int command_index_1 = -1;
		int command_index_2 = -1;
		String is_fade = "0";
		String param1_value = "";
		String param2_value = "";
		String param3_value = "";
	    if(!param1.equals("")){
	    	//testimagick.png||0の分解
			command_index_1 = param1.indexOf("||", 0);
			file_name = param1.substring(command_index_1 + 2);
	    }
	    tags += "<image_file_name>" + file_name + "</image_file_name>\r\n";
	    if(!param2.equals("")){
	    	// An empty param2 defaults the fade flag to "0", so image_is_fade is always written.
	    	is_fade = param2;
	    }
	    tags += "<image_is_fade>" + is_fade + "</image_is_fade>\r\n";
	    if(!param3.equals("")){
	    	//param3:Main||0||0 の分解
			command_index_1 = param3.indexOf("||", 0);
			// The second search starts two characters past the first separator, so "Main||10||50"
			// has separators at 4 and 8 and yields "Main", "10" and "50". The three elements are
			// left out entirely when param3 is empty.
			command_index_2 = param3.indexOf("||", command_index_1+2);
			param1_value = param3.substring(0,command_index_1);
			param2_value = param3.substring(command_index_1+2,command_index_2);
			param3_value = param3.substring(command_index_2+2);
			tags += "<image_layer_id>" + param1_value + "</image_layer_id>\r\n";
		    tags += "<image_x>" + param2_value + "</image_x>\r\n";
		    tags += "<image_y>" + param3_value + "</image_y>\r\n";
	    }

	    tags += "</command>\r\n";
		return tags;
	}
	
	/**
	 * レイヤーIDを取得する
	 */
	@Override
	public String getLayerId() {
		String param1_value = "";
		//param3:Main||0||0 の分解
		int command_index_1 = param3.indexOf("||", 0);
		// Without a "||" in param3 the layer id stays empty rather than being cut at index -1.
		if(command_index_1 >= 0){
			param1_value = param3.substring(0,command_index_1);
		}
		return param1_value;
	}
	
	/***********************************************************************************/
	/**************************ここから先はゲーム実行時呼び出し*****************************/
	/***********************************************************************************/
	/**
	 * ゲーム用モデルに変換して返却
	 */
	public PlayCommandImage parse(Project project,
								  Hashtable<String,Object> header_resources){
		String file_name = ""; ///画像ファイル名
		String layer_id = ""; ///レイヤID
		String x = "";///レイヤ表示X座標
		String y = "";///レイヤ表示Y座標
		Image image = null;
		
		// With start style 0 the parameters are read in the packed editor form. Any other style
		// takes param1 as the full file name and param3, param4 and param5 as layer id, x and y.
		if(PlayGameThread.getStart_style() == 0){
	    //paramから、パラメータを分解する。
			int command_index_1 = -1;
			int command_index_2 = -1;
		    if(!param1.equals("")){
		    	//testimagick.png||0の分解
				command_index_1 = param1.indexOf("||", 0);
				file_name = param1.substring(command_index_1 + 2);
		    }
		    //param3:Main||0||0 の分解
			command_index_1 = param3.indexOf("||", 0);
			command_index_2 = param3.indexOf("||", command_index_1+2);
			layer_id = param3.substring(0,command_index_1);
			x = param3.substring(command_index_1+2,command_index_2);
			y = param3.substring(command_index_2+2);
		}else{
			if(!param1.equals("")){
				file_name = param1;
		    }
			if(!param3.equals("")){
				layer_id = param3;
			}
			if(!param4.equals("")){
				x = param4;
			}
			if(!param5.equals("")){
				y = param5;
			}			
		}
		// An empty file name skips the lookup and leaves image null. A missing key also gives null
		// from Hashtable.get, and a value that is not an Image becomes null through the catch.
		if(!file_name.equals("")){
			try{
    			image = (Image)header_resources.get(file_name);
    		} catch(Exception e){
    			image = null;
			}
		}

		// x and y must be decimal integer strings by now, or Integer.parseInt throws
		// NumberFormatException.
		return new PlayCommandImage(image,
				             Integer.parseInt(x) ,
				             Integer.parseInt(y),
				             layer_id);
	}
}
