/*
 * Represents a movie playback command whose only parameter, param1, is the movie file name.
 * getTitle shows the resource's display title found through GameResourceHandler, and getXmlTag
 * writes the file name unescaped.
 */
package jp.cynoro.editor.model;

import java.util.ArrayList;

import jp.cynoro.editor.handler.GameResourceHandler;

//動画表示です。
public class CommandMovie extends AbstractCommand {
	public CommandMovie(){
		this.type = "MOVIE";
		this.menu = "動画の表示";
	}
	
	//画面に表示するタイトルの取得です。
	public String getTitle(ArrayList<GameResource> resourceList){
		//ファイル名よりタイトルを取得する
		String filename = this.param1;
		String resource_title = GameResourceHandler.getResourceTitleByFileName(resourceList, filename);
		String title = "動画を再生:" + resource_title;
		return title;
	}
	//xmlのタグを取得します。
	public String getXmlTag(GameSetting setting){
		String tags = "<command>\r\n";
		tags += "<command_type>" + this.type + "</command_type>\r\n";
		tags += "<movie_file_name>" + this.param1 + "</movie_file_name>\r\n";
		tags += "</command>\r\n";
		return tags;
	}
}
