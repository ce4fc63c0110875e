/*
 * Editor model of a conditional jump on a game flag: if flag param2 compares, by param3, to the
 * value param4, playback moves to a page. That page's id is the part of param5 before "||", and
 * the part after it is the page name used only in the list title.
 */
package jp.cynoro.editor.model;

import java.util.ArrayList;

import jp.cynoro.play.model.PlayCommandUseGmdParam;
import jp.pelmelia.util.Util;

public class CommandUseParam extends AbstractCommand
{
	public CommandUseParam()
	{
		super();
		this.type = "USE_PARAM";
		this.menu = "フラグ条件判断";
	}
	
	@Override
	public String getTitle(ArrayList<GameResource> resource_list)
	{
		String title = "";
		
		int command_index_1 = this.param5.indexOf("||", 0);
		String page_name = this.param5.substring(command_index_1 + 2);
		
		title = "条件分岐：" + "もし[" + this.param2 + "] " + CompareType.getTitleByName(this.param3) + " " + this.param4 + "ならば " + "[" + page_name + "]に移動する";
		return title;
	}

	@Override
	public String getXmlTag(GameSetting setting)
	{
		String tags = "";
		
		tags += "<command>\r\n";
		tags += "<command_type>" + this.type + "</command_type>\r\n";
		// Condition fields are written only when param2 is set.
		if (!this.param2.equals(""))
		{
			tags += "<param_name>" + this.param2 + "</param_name>\r\n";
			tags += "<param_compare>" + this.param3 + "</param_compare>\r\n";
			tags += "<param_value>" + Util.escapeXml(this.param4) + "</param_value>\r\n";
			tags += "<page_id>" + this.param5.substring(0, this.param5.indexOf("||", 0)) + "</page_id>\r\n";
		}
		tags += "</command>\r\n";
		
		return tags;
	}
	
	public PlayCommandUseGmdParam parse()
	{
		int param_type = 0;
		String param_name = param2;

		// param1 gives the type when set; without it, a flag name containing "NUM" means type 1,
		// and any other means 0.
		if (param1 != null && !"".equals(param1))
		{
			param_type = Integer.parseInt(param1);
		}
		else
		{
			if (param2.contains("NUM"))
			{
				param_type = 1;
			}
		}
		
		String compare_type = this.param3;
		String compare_value = this.param4;
		// For "7||Start" the page id is 7. param5 must hold "||" with integer text before it, or
		// this line throws.
		int page_id = Integer.parseInt(this.param5.substring(0, this.param5.indexOf("||", 0)));
		
		return new PlayCommandUseGmdParam(param_type, param_name, compare_type, compare_value, page_id);
	}
}
