/*
 * Describes a parameterless editor command that returns to the title screen. Its title repeats the
 * menu label, and its XML element contains only the TOP command type.
 */
package jp.cynoro.editor.model;

import java.util.ArrayList;

public class CommandTop extends AbstractCommand {
	public CommandTop() {
		type = "TOP";
		menu = "タイトル画面に戻る";
	}
	
	@Override
	public String getTitle(ArrayList<GameResource> resourceList) {
		String title = "タイトル画面に戻る";
		return title;
	}
	
	@Override
	public String getXmlTag(GameSetting setting) {
		String tags = "";
		tags += "<command>\r\n";
		tags += "<command_type>" + this.type + "</command_type>\r\n";
		
		tags += "</command>\r\n";
		return tags;
	}
}
