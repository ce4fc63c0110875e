/*
 * Represents a music playback command: param1 holds the file and param2 the play count, each after
 * a '||', param3 is the volume and param4 and param5 are the fade times. getTitle shows the file's
 * display title found through GameResourceHandler, and getXmlTag writes every field, with defaults
 * for empty ones.
 */
package jp.cynoro.editor.model;

import java.util.ArrayList;

import jp.cynoro.editor.handler.GameResourceHandler;

//音楽を演奏します。
public class CommandMusic extends AbstractCommand {
	public CommandMusic(){
		this.type = "MUSIC";
		this.menu = "音楽を演奏する";
	}

	//画面に表示するタイトルの取得です。
	public String getTitle(ArrayList<GameResource> resourceList){
		String title = "音楽を演奏:";
		if(!"".equals(this.param1)){
			// Only the text after the first '||' is used as the file name; for example
			// "a||bgm.ogg" gives "bgm.ogg".
			int cmdIndex_1 = this.param1.indexOf("||", 0);
			String filename = this.param1.substring(cmdIndex_1 + 2);
			String resource_title = GameResourceHandler.getResourceTitleByFileName(resourceList, filename);
			title += resource_title;
		}
		return title;
	}
	//xmlのタグを取得します。
	public String getXmlTag(GameSetting setting){
		String tags = "<command>\r\n";
		tags += "<command_type>" + this.type + "</command_type>\r\n";
		String filename = "";
		if(!this.param1.equals("")){
			int cmdIndex_1 = this.param1.indexOf("||", 0);
			filename = this.param1.substring(cmdIndex_1 + 2);
		}
		tags += "<music_file_name>" + filename + "</music_file_name>\r\n";
		// An empty play count is exported as "1" and an empty volume as "0", so these tags are
		// always present.
		String loop = "1";
		if(!this.param2.equals("")){
			int cmdIndex_1 = this.param2.indexOf("||", 0);
			loop = this.param2.substring(cmdIndex_1 + 2);
		}
		tags += "<music_play_count>" + loop + "</music_play_count>\r\n";
		String volume = "0";
		if(!this.param3.equals("")){
			volume = this.param3;
		}
		tags += "<music_play_volume>" + volume + "</music_play_volume>\r\n";
		// The fade-in and fade-out tags are left out entirely when their field is empty, not
		// written as empty tags.
		if(!this.param4.equals("")){
			tags += "<music_fadein_time>" + this.param4 + "</music_fadein_time>\r\n";
		}
		if(!this.param5.equals("")){
			tags += "<music_fadeout_time>" + this.param5 + "</music_fadeout_time>\r\n";
		}
		tags += "</command>\r\n";
		return tags;
	}
}
