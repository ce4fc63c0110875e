/*
 * Editor command that plays a sound effect and builds its list title and XML entry from three
 * parameters. param1 holds "prefix||file", param2 holds the play condition and param3 holds the
 * volume.
 */
package jp.cynoro.editor.model;

import java.util.ArrayList;

import jp.cynoro.editor.handler.GameResourceHandler;

public class CommandAudio extends AbstractCommand {
	public CommandAudio() {
		//指令 TYPE.
		type = "AUDIO";
		//显示的标题状态
		menu = "効果音を鳴らす";
	}
	 /**  构建标题状态 */
    public String getTitle(ArrayList<GameResource> resource_list) {
        String title = "効果音を再生:";
        // The file name after the first "||" is turned into its resource title through
        // GameResourceHandler.
        if (!"".equals(param1)) {
            int command_index_1 = param1.indexOf("||", 0);
            String file_name = param1.substring(command_index_1 + 2);
    		String file_title = GameResourceHandler.getResourceTitleByFileName(resource_list, file_name);
    		title += file_title;
        }  
        return title;
    }	
  
	
	public String getXmlTag(GameSetting setting) {
		String tags = "";
		tags += "<command>\r\n";
		tags += "<command_type>" + type + "</command_type>\r\n"; 
		String file_name = "";
		if (!param1.equals("")) {
            int command_index_1 = param1.indexOf("||", 0);
            file_name = param1.substring(command_index_1 + 2);
		}
		tags += "<music_file_name>" + file_name + "</music_file_name>\r\n";
		// Blank values fall back to condition "1" and volume "0", so both tags are always written.
		String play_condition = "1";
		if (!param2.equals("")) {
			play_condition = param2;
		}
		tags += "<music_play_condition>" + play_condition + "</music_play_condition>\r\n";
		
		String volume = "0";
		if (!param3.equals("")) {
			volume = param3;		
		}
		tags += "<music_play_volume>" + volume + "</music_play_volume>\r\n";
		tags += "</command>\r\n";
		return tags;
	}
}
