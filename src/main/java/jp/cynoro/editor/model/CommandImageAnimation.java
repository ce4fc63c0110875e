/*
 * Handles the IMAGE_ANIMATION command. Its param1 lists image file names separated by commas, and
 * param2 packs a layer id, x and y with "||". param3 to param6 hold start and end coordinates, and
 * param7 and param8 hold a speed type and a play type. getTitle resolves each file name to its
 * resource title, getXmlTag copies the fields into a command block, and parse turns them into
 * integers and Images for a PlayCommandImageAnimation.
 */
package jp.cynoro.editor.model;

import java.util.ArrayList;
import java.util.Hashtable;

import jp.cynoro.editor.handler.GameResourceHandler;
import jp.cynoro.play.model.PlayCommandImageAnimation;

import org.eclipse.swt.graphics.Image;

public class CommandImageAnimation extends AbstractCommand{

	/**
	 * コンストラクタ ：タイプと名前をセット
	 */
	public CommandImageAnimation() {
		//このタイプはタグ情報と連動しているため、変更してはいけない可能性が高い
		this.type = "IMAGE_ANIMATION";
		this.menu = "タッチしてアニメーション";
	}

	/**
	 * テーブル表示用タイトル取得
	 */
	@Override
	public String getTitle(ArrayList<GameResource> resourceList) {
		String title = "タッチしてアニメーション:";
		
		if(!"".equals(param1)){
			// For "a.png,b.png" each name is looked up in turn and the titles are joined with
			// commas. The leading space seeded into file_title is cut off by substring(1).
			String[] file_name = param1.split(",");
			String file_title = " ";
			for(int i = 0; i < file_name.length; i++){
				file_title += (i == 0 ? "" : ",") + GameResourceHandler.getResourceTitleByFileName(resourceList,file_name[i]);
			}
			title += "ファイル:"+ file_title.substring(1);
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
		int command_index_1 = -1;
		int command_index_2 = -1;
	    String param1_value = "";
	    String param2_value = "";
	    if(!param1.equals("")){
	    	// The list is written as one comma-separated string, without splitting it.
	    	tags += "<file_names>" + param1 + "</file_names>\r\n";
	    }
	    if(!param2.equals("")){
	    	//param2:Main||0||0 の分解
			command_index_1 = param2.indexOf("||", 0);
			command_index_2 = param2.indexOf("||", command_index_1+2);
			param1_value = param2.substring(0,command_index_1);
			param2_value = param2.substring(command_index_1+2,command_index_2);
			String param3_value = param2.substring(command_index_2+2);
			tags += "<image_layer_id>" + param1_value + "</image_layer_id>\r\n";
		    tags += "<image_x>" + param2_value + "</image_x>\r\n";
		    tags += "<image_y>" + param3_value + "</image_y>\r\n";
	    }
	    // Start and end coordinates are each written only as a pair, when both halves are
	    // non-empty.
	    if(!param3.equals("") && !param4.equals("")){
	    	tags += "<start_x>" + param3 + "</start_x>\r\n";
	    	tags += "<start_y>" + param4 + "</start_y>\r\n";
	    }
	    if(!param5.equals("") && !param6.equals("")){
	    	tags += "<end_x>" + param5 + "</end_x>\r\n";
	    	tags += "<end_y>" + param6 + "</end_y>\r\n";
	    }
	    if(!param7.equals("")){
	    	tags += "<speed_type>" + param7 + "</speed_type>\r\n";
	    }
	    if(!param8.equals("")){
	    	tags += "<play_type>" + param8 + "</play_type>\r\n";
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
		//param2:Main||0||0 の分解
		int command_index_1 = param2.indexOf("||", 0);
		// There is no guard here, so param2 must contain "||" before this is called.
		param1_value = param2.substring(0,command_index_1);
		return param1_value;
	}
	
	/***********************************************************************************/
	/**************************ここから先はゲーム実行時呼び出し*****************************/
	/***********************************************************************************/
	/**
	 * ゲーム用モデルに変換して返却
	 */
	public PlayCommandImageAnimation parse( Hashtable<String,Object> header_resources){
		String[] result = new String[10]; 
		///params":["test.png,test1.png,test4.png","Main||10||50","0","0","0","0","1","1"]}
		String[] param_file_name = param1.split(",");
		// The locals param2, param3 and param4 below hide the fields of the same names, so every
		// read of the stored values needs the this. prefix.
		int command_index_1 = param2.indexOf("||", 0);
		int command_index_2 = param2.indexOf("||", command_index_1 + 2);
		
		String param2 = this.param2.substring(0,command_index_1);
		String param3 = this.param2.substring(command_index_1 + 2,command_index_2);
		String param4 = this.param2.substring(command_index_2 + 2);
		
		result[1] = param2;///レイヤid
		// param3 to param8 must all be decimal integer strings, or Integer.parseInt throws
		// NumberFormatException.
		int x =   Integer.parseInt(param3); ///X
		int y =   Integer.parseInt(param4); ///Y
		int sx =  Integer.parseInt(this.param3);///スタートのX座標
		int sy =  Integer.parseInt(this.param4);///スタートのY座標
		int ex =  Integer.parseInt(this.param5);///エンドのX座標
		int ey =  Integer.parseInt(this.param6);///エンドのY座標
		int speedType =  Integer.parseInt(this.param7);
		int playType =  Integer.parseInt(this.param8);
		
		ArrayList<Image> images = new ArrayList<Image>();
		for(int i = 0 ; i < param_file_name.length ; i++){
			
			// A name missing from header_resources adds null, which keeps list positions aligned
			// with the order in param1.
			Image image = (Image)header_resources.get(param_file_name[i]) ;
			
			images.add(image);
		}
		
		return new PlayCommandImageAnimation(images,x,y,sx,sy,ex,ey,speedType,playType, result[1]);
	}
}
