/*
 * Editor command that clears graphics and messages on one layer. param1 holds the layer id, which
 * is written as the layer_id element and returned by getLayerId; the fixed title never shows the
 * layer.
 */
package jp.cynoro.editor.model;

import java.util.ArrayList;

public class CommandClearLayer extends AbstractCommand {
	public CommandClearLayer() {
		//指令 TYPE.
		type = "CLEAR_LAYER";
		//显示的标题状态
		menu = "グラフィック・メッセージを消す";
	}
	
	 /**  构建标题状态 */
    public String getTitle(ArrayList<GameResource> resource_list) {
    	String title = "グラフィック・メッセージを消す";
        return title;
    }	
	
	public String getXmlTag(GameSetting setting) {
		String tags = "";
		tags += "<command>\r\n";
		tags += "<command_type>" + type + "</command_type>\r\n"; 
        // When param1 is empty, the entry carries only the command type.
        if (!param1.equals("")) {
        	tags += "<layer_id>" + param1 + "</layer_id>\r\n";
        }
		tags += "</command>\r\n";
		return tags;
	}
	
	@Override
	public String getLayerId() {
	    return param1;
	}
	
}
