/*
 * Editor command that assigns text to a global text flag; the flag name is param1 and param2
 * joined with ".", and param3 is the assigned text.
 */
package jp.cynoro.editor.model;

import java.util.ArrayList;

import jp.pelmelia.util.Util;

public class CommandEditGlobalTxt extends AbstractCommand{
    public CommandEditGlobalTxt() {
        //指令 TYPE.
        type = "EDIT_GLOBAL_TXT_PARAM";
        //显示的标题状态
        menu = "Global文字フラグを操作する";
    }

     /**  构建标题状态 */
    public String getTitle(ArrayList<GameResource> resource_list) {
        String title = "Global文字フラグ操作:" + "[" + param1 + "." + param2 + "]" + "←[" + param3 + "]";
        return title;
    }
    
    public String getXmlTag(GameSetting setting) {
        String tags = "";
        tags += "<command>\r\n";
        tags += "<command_type>" + type + "</command_type>\r\n"; 
        if (!param1.equals("")) {
            tags += "<param_name>" + param1 + "." + param2 + "</param_name>\r\n";
            // Only the value goes through Util.escapeXml; the name parts are written as they are.
            tags += "<param_value>" + Util.escapeXml(param3) + "</param_value>\r\n";
        }
        tags += "</command>\r\n";
        return tags;
    }
}
