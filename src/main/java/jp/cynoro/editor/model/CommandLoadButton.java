/*
 * Handles the LOAD_BUTTON command, a button drawn with a normal image from param1 and a pressed
 * image from param2. Each file name is taken after the first "||", and param3 places the button as
 * a layer id, x and y joined by "||". getTitle resolves both file names to resource titles,
 * getXmlTag writes them with the layer and coordinates, and parse looks the names up in
 * header_resources to build a PlayCommandLoadButton. Unlike CommandImageButton it carries no page
 * or header target.
 */
package jp.cynoro.editor.model;

import java.util.ArrayList;
import java.util.Hashtable;

import jp.cynoro.editor.handler.GameResourceHandler;
import jp.cynoro.play.model.PlayCommandLoadButton;

import org.eclipse.swt.graphics.Image;

public class CommandLoadButton extends AbstractCommand{

	/**
	 * コンストラクタ ：タイプと名前をセット
	 */
	public CommandLoadButton() {
		//このタイプはタグ情報と連動しているため、変更してはいけない可能性が高い
		this.type = "LOAD_BUTTON";
		this.menu = "loadボタンの表示";
	}

	/**
	 * テーブル表示用タイトル取得
	 */
	@Override
	public String getTitle(ArrayList<GameResource> resourceList) {
		String title = "loadボタンの表示:";
		if(!"".equals(param1)){
			int command_index_1 = -1;
			String file_name = "";
			String file_title = "";
			command_index_1 = param1.indexOf("||", 0);
			// For "A||off.png" the text after "||" is "off.png", and that resource's title is
			// shown. param2 is read the same way for the pressed image.
			file_name = param1.substring(command_index_1 + 2);
			file_title = GameResourceHandler.getResourceTitleByFileName(resourceList,file_name);
			title += "ファイル:" + file_title;
		}
		if(!"".equals(param2)){
			int command_index_1 = -1;
			String file_name = "";
			String file_title = "";
			command_index_1 = param2.indexOf("||", 0);
			file_name = param2.substring(command_index_1 + 2);
			file_title = GameResourceHandler.getResourceTitleByFileName(resourceList,file_name);
			title += "；押下時のファイル:" + file_title;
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
		String param1_value = "";
		String param2_value = "";
		int command_index_1 = -1;
		String unselect_file_name = "";
		String select_file_name = "";
	    if(!param1.equals("")){
	    	//testimagick.png||0の分解
			command_index_1 = param1.indexOf("||", 0);
			unselect_file_name = param1.substring(command_index_1 + 2);
	    }
	    // Both image elements are always written, and are empty when their parameter is empty.
	    tags += "<unselect_image_file>" + unselect_file_name + "</unselect_image_file>\r\n";
	    if(!param2.equals("")){
	    	//testimagick.png||0の分解
			command_index_1 = param2.indexOf("||", 0);
			select_file_name = param2.substring(command_index_1 + 2);
	    }
	    tags += "<select_image_file>" + select_file_name + "</select_image_file>\r\n";
	    // Layer, x and y are written only when param3 is non-empty. "Main||10||50" splits at 4 and
	    // 8 into "Main", "10" and "50".
	    if(!param3.equals("")){
	    	//param3:Main||0||0 の分解
			command_index_1 = param3.indexOf("||", 0);
			int command_index_2 = param3.indexOf("||", command_index_1+2);
			param1_value = param3.substring(0,command_index_1);
			param2_value = param3.substring(command_index_1+2,command_index_2);
			String param3_value = param3.substring(command_index_2+2);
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
		// param3 must contain "||", since no empty check comes before the cut.
		param1_value = param3.substring(0,command_index_1);
		return param1_value;
	}
	
	/***********************************************************************************/
	/**************************ここから先はゲーム実行時呼び出し*****************************/
	/***********************************************************************************/
	/**
	 * ゲーム用モデルに変換して返却
	 */
	public PlayCommandLoadButton parse( Hashtable<String,Object> header_resources){
		int command_index_1 = param1.indexOf("||", 0);
		String unselect_file_name = param1.substring(command_index_1 + 2);
		Image image = null;
		try{
			// A file name absent from header_resources leaves null, and a value that is not an
			// Image is caught and also becomes null, so the play model may receive null images.
			image = (Image)header_resources.get(unselect_file_name) ;
		} catch(Exception e){
			image = null;
		}
		
		command_index_1 = param2.indexOf("||", 0);
		String select_file_name = param2.substring(command_index_1 + 2);
		Image select_image = null;
		try{
			select_image = (Image)header_resources.get(select_file_name) ;
		} catch(Exception e){
			select_image = null;
		}
		
		System.out.println("unselect_save_file_name:" + unselect_file_name);
		System.out.println("select_save_file_name:" + select_file_name);
		
		// param3 is required here: both separators must be present and x and y must parse as
		// integers, or substring or Integer.parseInt throws.
		command_index_1 = param3.indexOf("||", 0);
		int command_index_2 = param3.indexOf("||", command_index_1+2);
		
		// The locals param2 to param4 hide the fields of the same names, so the packed value is
		// read through this.param3.
		String param2 = this.param3.substring(0,command_index_1);
		String param3 = this.param3.substring(command_index_1 + 2,command_index_2);
		String param4 = this.param3.substring(command_index_2 + 2);
		int x =   Integer.parseInt(param3); ///X
		int y =   Integer.parseInt(param4); ///Y
		
		return new PlayCommandLoadButton(image,
						                select_image,
						                x,
						                y,
										param2);
	}
}
