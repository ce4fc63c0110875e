/*
 * Editor model of a conditional jump on a global variable: if the variable named by param2 and
 * param3 joined with a dot compares, by param4, to the value param5, playback moves to a page.
 * param6 holds "pageId||pageName". The id goes to the XML and to PlayCommandUseGlobalParam, and
 * the name appears only in the list title.
 */
package jp.cynoro.editor.model;

import java.util.ArrayList;

import jp.cynoro.play.model.PlayCommandUseGlobalParam;
import jp.pelmelia.util.Util;

public class CommandUseGlobalParam extends AbstractCommand 
{
	public CommandUseGlobalParam()
	{
		super();
		this.type = "USE_GLOBAL_PARAM";
		this.menu = "Globalフラグ条件判断";
	}
	
	@Override
	public String getTitle(ArrayList<GameResource> resource_list)
	{
		String title = "";
		
		// For param6 "12||Ending" the title shows "Ending", while getXmlTag and parse use the id
		// 12.
		int command_index_1 = this.param6.indexOf("||", 0);
		String page_name = this.param6.substring(command_index_1 + 2);
		
		
		title = "Global変数条件分岐："
				+ "もし[" + this.param2 + " ." + this.param3 + "] " 
				+ CompareType.getTitleByName(this.param4) + " "
				+ this.param5 + "ならば "
				+ "[" + page_name + "]に移動する";
		return title;
	}
	
	@Override
	public String getXmlTag(GameSetting setting)
	{
		String tags = "";
	
		tags += "<command>\r\n";
		tags += "<command_type>" + this.type + "</command_type>\r\n";
		// With both param1 and param3 empty the command is written with no condition fields.
		if (!this.param1.equals("") || !this.param3.equals(""))
		{
			tags += "<param_name>" + this.param2 + "." + this.param3 + "</param_name>\r\n";
			tags += "<param_compare>" + this.param4 + "</param_compare>\r\n";
			tags += "<param_value>" + Util.escapeXml(this.param5) + "</param_value>\r\n";
			tags += "<page_id>" + this.param6.substring(0, this.param6.indexOf("||", 0)) + "</page_id>\r\n";
		}
		tags += "</command>\r\n";
	
		return tags;
	}
	
	public PlayCommandUseGlobalParam parse()
	{
		int param_type = 0;

		// The type comes from param1 when that is set. Otherwise a variable name containing "NUM"
		// gives 1, and any other name gives 0.
		if (param1 != null && !"".equals(param1))
		{
			param_type = Integer.parseInt(param1);
		}
		else
		{
			if (param3.contains("NUM"))
			{
				param_type = 1;
			}
		}
		
		String param_name = param2 + "." + param3;
		String compare_type = this.param4;
		String compare_value = this.param5;
		// param6 must contain "||" with integer text before it, or substring or parseInt throws.
		int page_id = Integer.parseInt(this.param6.substring(0, this.param6.indexOf("||", 0)));
		
		return new PlayCommandUseGlobalParam(param_type, param_name, compare_type, compare_value, page_id);
	}
}
