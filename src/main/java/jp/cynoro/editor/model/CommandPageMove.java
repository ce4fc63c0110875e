/*
 * Represents a jump to another page. param1 and param2 each hold an id before '||' and the text
 * shown in the title after it, one for the header and one for the page. getTitle shows the texts,
 * getXmlTag writes the ids, and parse turns the ids into integers for PlayCommandPageMove.
 */
package jp.cynoro.editor.model;

import java.util.ArrayList;

import jp.cynoro.play.model.PlayCommandPageMove;

//他のページに移る
public class CommandPageMove extends AbstractCommand {
	public CommandPageMove(){
		this.type = "PAGE_MOVE";
		this.menu = "他のページに移る";
	}
	
	//画面に表示するタイトルの取得です。
	public String getTitle(ArrayList<GameResource> resourceList){
		String title = "";
		if(!this.param1.equals("")){
			int cmdIndex_1 = this.param1.indexOf("||", 0);
			// Example: param1 "2||Intro" and param2 "5||Start" give "[Intro],[Start]に移動する".
			title += "[" + param1.substring(cmdIndex_1 + 2) + "],";
		}
		if(!this.param2.equals("")){
			int cmdIndex_1 = this.param2.indexOf("||", 0);
			title += "[" + param2.substring(cmdIndex_1 + 2) + "]";
		}
		title += "に移動する";
		return title;
	}
	//xmlのタグを取得します。
	public String getXmlTag(GameSetting setting){
		String tags = "";
		tags += "<command>\r\n";
		tags += "<command_type>" + this.type + "</command_type>\r\n";
		String header_id = "";
		if(!this.param1.equals("")){
			int cmdIndex_1 = this.param1.indexOf("||", 0);
			// Only the id before '||' is exported; an empty field becomes an empty tag.
			header_id = this.param1.substring(0,cmdIndex_1);
		}
		String page_id = "";
		if(!this.param2.equals("")){
			int cmdIndex_1 = this.param2.indexOf("||", 0);
			page_id = this.param2.substring(0,cmdIndex_1);
		}
		tags += "<move>\r\n";
		tags += "<move_header_id>" + header_id + "</move_header_id>\r\n";
		tags += "<move_page_id>" + page_id + "</move_page_id>\r\n";
		tags += "</move>\r\n";
		tags += "</command>\r\n";
		return tags;
	}
	
	//パラメータの内容を解析して、表示用のコマンドを作成して返します。
	public PlayCommandPageMove parse(){
		// Both fields must contain '||' with a numeric id before it; otherwise Integer.parseInt
		// throws NumberFormatException.
		int cmdIndex_1 = this.param1.indexOf("||", 0);
		int header_id = Integer.parseInt(this.param1.substring(0,cmdIndex_1));
		cmdIndex_1 = this.param2.indexOf("||", 0);
		int page_id = Integer.parseInt(this.param2.substring(0,cmdIndex_1));
		
		return new PlayCommandPageMove(header_id, page_id);
	}
}
