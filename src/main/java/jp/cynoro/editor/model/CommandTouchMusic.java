/*
 * Editor model of a command that plays a sound effect when the player touches an area: it builds a
 * list title, writes the command as a <command> XML block, and turns its text fields into a
 * PlayCommandTouchMusic for playback. param1 holds a value joined by "||" whose right-hand part is
 * the sound file name, param2 to param4 are x, y and touch range, param5 the action type and
 * param6 the volume.
 */
package jp.cynoro.editor.model;

import java.util.ArrayList;

import jp.cynoro.editor.handler.GameResourceHandler;
import jp.cynoro.play.model.PlayCommandTouchMusic;

public class CommandTouchMusic extends AbstractCommand 
{

	public CommandTouchMusic()
	{
		super();
		
		this.type = "TOUCH_MUSIC";
		this.menu = "タッチして効果音を鳴らす";
	}
	
	public String getTitle(ArrayList<GameResource> resource_list)
	{
		String title = "タッチして効果音を鳴らす:";
		if (!"".equals(this.param1))
		{
			// The file name is everything after the first "||", so "3||bell.wav" gives index 1 and
			// "bell.wav"; the left part is not used in this class.
			int command_index_1 = this.param1.indexOf("||", 0);
			String file_name = this.param1.substring(command_index_1 + 2);
			String file_title = GameResourceHandler.getResourceTitleByFileName(resource_list, file_name);
			
			title += file_title;
		}
		return title;
	}

	public String getXmlTag(GameSetting setting)
	{
		String tags = "<command>\r\n";
		tags += "<command_type>" + type + "</command_type>\r\n";
		
		String file_name = "";
		if (!this.param1.equals(""))
		{
			int command_index_1 = this.param1.indexOf("||", 0);
			file_name = this.param1.substring(command_index_1 + 2);
		}
		tags += "<music_file_name>" + file_name + "</music_file_name>\r\n";
		
		tags += "<x>" + this.param2 + "</x>\r\n";
		tags += "<y>" + this.param3 + "</y>\r\n";
		tags += "<range>" + this.param4 + "</range>\r\n";
		// param5 is written as stored, even when empty; only the volume gets a default in the XML.
		tags += "<action_type>" + this.param5 + "</action_type>\r\n";
		
		String volume = "0";
		if (!this.param6.equals(""))
		{
			volume = this.param6;
		}
		tags += "<music_play_volume>" + volume + "</music_play_volume>\r\n";
		
		tags += "</command>\r\n";
		return tags;
	}
	
	/**
	 * param1 must be set and param2..param4 must be integer text, or parsing throws. An empty
	 * action counts as 1 and an empty volume as 0.
	 */
	public PlayCommandTouchMusic parse()
	{
		int command_index_1 = this.param1.indexOf("||", 0);
		String file_name = this.param1.substring(command_index_1 + 2);
		
		int x = Integer.parseInt(this.param2); 
		int y = Integer.parseInt(this.param3); 
		int range = Integer.parseInt(this.param4); 
		String volume_s = "0";
		if (!this.param6.equals(""))
		{
			volume_s = this.param6;
		}
		
		int volume = Integer.parseInt(volume_s);

		int action_type = this.param5.equals("") ? 1 : Integer.parseInt(this.param5);
		
		return new PlayCommandTouchMusic(file_name, x, y, range, volume, action_type);
	}

}
