/*
 * Handles the IMAGE_BUTTON command. It pairs a normal image (param1) with a pressed image
 * (param2), names a jump target in param3, and places the button with param4 as a layer id, x and
 * y joined by "||". Both image parameters keep the file name after their first "||". param3 has
 * either two or four "||"-separated segments: getTitle shows the second and fourth, while
 * getXmlTag and parse use the first as page id and the third as header id. parse resolves the file
 * names against header_resources and builds a PlayCommandImageButton.
 */
package jp.cynoro.editor.model;

import java.util.ArrayList;
import java.util.Hashtable;

import jp.cynoro.editor.handler.GameResourceHandler;
import jp.cynoro.play.model.PlayCommandImageButton;

import org.eclipse.swt.graphics.Image;

public class CommandImageButton extends AbstractCommand{

	/**
	 * コンストラクタ ：タイプと名前をセット
	 */
	public CommandImageButton() {
		//このタイプはタグ情報と連動しているため、変更してはいけない可能性が高い
		this.type = "IMAGE_BUTTON";
		this.menu = "ボタンの表示";
	}

	/**
	 * テーブル表示用タイトル取得
	 */
	@Override
	public String getTitle(ArrayList<GameResource> resourceList) {
		String title = "ボタンの表示:";
		if(!"".equals(param1)){
			int command_index_1 = -1;
			String file_name = "";
			String file_title = "";
			command_index_1 = param1.indexOf("||", 0);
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
		if(!"".equals(param3)){
			int command_index_1 = -1;
			int command_index_2 = -1;
			int command_index_3 = -1;
			String page_name = "";
			String header_name = "";
			command_index_1 = param3.indexOf("||", 0);
			command_index_2 = param3.indexOf("||", command_index_1+2);
			command_index_3 = param3.indexOf("||", command_index_2+2);
			// For "3||Title||1||Intro" the separators sit at 1, 8 and 11, so the page shown is
			// "Title" and the scenario "Intro". With only two segments, as in "3||Title", just the
			// page is shown.
			if(command_index_2 != -1){
				page_name = param3.substring(command_index_1 + 2,command_index_2);
				header_name = param3.substring(command_index_3 + 2);
				title += "；シナリオ:" + header_name + ";ページ:"+ page_name;
			}else{
				page_name = param3.substring(command_index_1 + 2);
				title += ";ページ:" + page_name;
			}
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
		String param3_value = "";
		int command_index_1 = -1;
		String unselect_file_name = "";
		String select_file_name = "";
		int command_index_2 = -1;
		int command_index_3 = -1;		
	    if(!param1.equals("")){
	    	//testimagick.png||0の分解
			command_index_1 = param1.indexOf("||", 0);
			unselect_file_name = param1.substring(command_index_1 + 2);
	    }
	    tags += "<unselect_image_file>" + unselect_file_name + "</unselect_image_file>\r\n";
	    if(!param2.equals("")){
	    	//testimagick.png||0の分解
			command_index_1 = param2.indexOf("||", 0);
			select_file_name = param2.substring(command_index_1 + 2);
	    }
	    tags += "<select_image_file>" + select_file_name + "</select_image_file>\r\n";
	    if(!param3.equals("")){
	    	//param3:ページid||...||シナリオid||... の分解
			command_index_1 = param3.indexOf("||", 0);
			command_index_2 = param3.indexOf("||", command_index_1+2);
			command_index_3 = param3.indexOf("||", command_index_2+2);
			param2_value = param3.substring(0,command_index_1);
			// A second separator marks the four-segment form. "3||Title||1||Intro" writes
			// header_id "1" and page_id "3", while "3||Title" writes page_id alone.
			if(command_index_2 != -1){
				param1_value = param3.substring(command_index_2+2,command_index_3);
				tags += "<header_id>" + param1_value + "</header_id>\r\n";
			}
	    }
	    // page_id is written even when param3 is empty. It must go out before the param4 block
	    // below reuses param2_value for x.
	    tags += "<page_id>" + param2_value + "</page_id>\r\n";
	    if(!param4.equals("")){
	    	//param4:Main||0||0 の分解
			command_index_1 = param4.indexOf("||", 0);
			command_index_2 = param4.indexOf("||", command_index_1+2);
			param1_value = param4.substring(0,command_index_1);
			param2_value = param4.substring(command_index_1+2,command_index_2);
			param3_value = param4.substring(command_index_2+2);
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
		//param4:Main||0||0 の分解
		int command_index_1 = param4.indexOf("||", 0);
		// param4 must contain "||", because there is no empty check here as there is in
		// CommandImage.getLayerId.
		param1_value = param4.substring(0,command_index_1);
		return param1_value;
	}
	
	/***********************************************************************************/
	/**************************ここから先はゲーム実行時呼び出し*****************************/
	/***********************************************************************************/
	/**
	 * ゲーム用モデルに変換して返却
	 */
	public PlayCommandImageButton parse( Hashtable<String,Object> header_resources){
		int command_index_1 = param1.indexOf("||", 0);
		String unselect_file_name = param1.substring(command_index_1 + 2);
		Image image = null;
		try{
			// A missing file name gives null from the Hashtable, and a value that is not an Image
			// becomes null through the catch.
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
		
		System.out.println("unselect_file_name:" + unselect_file_name);
		System.out.println("select_file_name:" + select_file_name);
		
		// The names are reversed here: command_index_2 holds the first separator and
		// command_index_1 the second, both here and for param4 below.
		int command_index_2 = param3.indexOf("||", 0);
		command_index_1 = param3.indexOf("||", command_index_2+2);
		int command_index_3 = param3.indexOf("||", command_index_1+2);
		
		// The first segment must be an integer page id. The header id is parsed from the third
		// segment only when a second separator exists, and otherwise stays -1.
		int page_id = Integer.parseInt(param3.substring(0,command_index_2));
		int header_id = -1;
		if(command_index_1 != -1){
			header_id = Integer.parseInt(param3.substring(command_index_1+2,command_index_3));
		}
		
		
		command_index_2 = param4.indexOf("||", 0);
		command_index_1 = param4.indexOf("||", command_index_2 + 2);
		
		// These locals hide the fields param2 to param4, so the stored values are read through
		// this.
		String param2 = this.param4.substring(0,command_index_2);
		String param3 = this.param4.substring(command_index_2 + 2,command_index_1);
		String param4 = this.param4.substring(command_index_1 + 2);
		
		int x =   Integer.parseInt(param3); ///X
		int y =   Integer.parseInt(param4); ///Y
		
		
		// The argument order puts header_id before page_id, the reverse of the order they are
		// parsed in.
		return new PlayCommandImageButton(image,
						                select_image,
						                header_id,
						                page_id,
										x,
										y,
										param2);
	}
}
