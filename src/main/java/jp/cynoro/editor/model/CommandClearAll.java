/*
 * Editor command that clears everything; it reads no parameters, so its title is fixed and its XML
 * entry holds only the command type.
 */
package jp.cynoro.editor.model;

import java.util.ArrayList;

public class CommandClearAll extends AbstractCommand {
	public CommandClearAll() {
		//指令 TYPE.
		type = "CLEAR_ALL";
		//显示的标题状态
		menu = "全部消す";
	}
	
	 /**  构建标题状态 */
    public String getTitle(ArrayList<GameResource> resource_list) {
    	String title = "全部消す";
        return title;
    }	
	
	public String getXmlTag(GameSetting setting) {
		String tags = "";
		tags += "<command>\r\n";
		tags += "<command_type>" + type + "</command_type>\r\n"; 
		tags += "</command>\r\n";
		return tags;
	}
  
	
}
