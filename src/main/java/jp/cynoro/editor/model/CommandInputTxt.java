/*
 * Describes an INPUT_TXT_PARAM command for the editor table and its XML form, with param1 as an
 * input title and param2 as the name of the parameter to fill.
 */
package jp.cynoro.editor.model;

import java.util.ArrayList;

import jp.pelmelia.util.Util;

public class CommandInputTxt extends AbstractCommand{

	/**
	 * コンストラクタ ：タイプと名前をセット
	 */
	public CommandInputTxt() {
		//このタイプはタグ情報と連動しているため、変更してはいけない可能性が高い
		this.type = "INPUT_TXT_PARAM";
		this.menu = "テキスト値入力";
	}
	
	
	/**
	 * テーブル表示用タイトル取得
	 */
	@Override
	public String getTitle(ArrayList<GameResource> resourceList){
		//テキスト値入力:[param2]に入力する
		String title = "テキスト値入力:[" + param2 + "]に入力する";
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
		// Only the title is XML-escaped, and param_name is written only when a title is present.
		if(!param1.equals("")){
		    tags += "<input_title>" + Util.escapeXml(param1) + "</input_title>\r\n";
		    tags += "<param_name>" + param2 + "</param_name>\r\n";
		}
	    
	    // Using "".equals keeps a null param3 or param4 from throwing.
	    if(!"".equals(param3)){
	    	tags += "<text_size>" + param3 + "</text_size>\r\n";
	    }
	    if(!"".equals(param4)){
	    	tags += "<text_type>" + param4 + "</text_type>\r\n";
	    }
	    
	    tags += "</command>\r\n";
		return tags;
	}
}
