/*
 * Describes a parameterless editor command whose editor title is the same fixed text as its menu
 * label. Its XML element carries only the STOP_MUSIC command type.
 */
package jp.cynoro.editor.model;

import java.util.ArrayList;

public class CommandStopMusic extends AbstractCommand {	
	/**
	 * コンストラクタ
	 */
	public CommandStopMusic() {
		type = "STOP_MUSIC";
		menu = "\u97F3\u697D\u3092\u6B62\u3081\u308B";
	}
	
	/**
	 * タイトルの取得
	 * @return タイトル
	 */
	@Override
	public String getTitle(ArrayList<GameResource> resource_list) {
		String title = "\u97F3\u697D\u3092\u6B62\u3081\u308B";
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
		// No child elements besides the type are written, since the command has nothing to
		// configure.
		tags += "<command_type>" + type + "</command_type>\r\n";
		
		tags += "</command>\r\n";
		return tags;
	}
}
