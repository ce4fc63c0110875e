/*
 * Editor command that changes a numeric flag; param1 names the flag, param2 is the operator and
 * param3 is the operand.
 */
package jp.cynoro.editor.model;

import java.util.ArrayList;

public class CommandEditNum extends AbstractCommand{
    public CommandEditNum() {
        //指令 TYPE.
        type = "EDIT_NUM_PARAM";
        //显示的标题状态
        menu = "数値フラグを操作する";
    }

     /**  构建标题状态 */
    public String getTitle(ArrayList<GameResource> resource_list) {
        String title = "";
        // "=" is shown alone and other operators get "=" appended; for example flag a, operator
        // "-" and value "3" give "[a]-=[3]".
        if (param2.equals("=")) {
            title = "数値フラグ操作:" + "[" + param1 + "]" + param2 + "["+ param3 + "]";
        } else {
            title = "数値フラグ操作:" + "[" + param1 + "]" + param2 + "=["+ param3 + "]";
        }
        return title;
    }
    
    public String getXmlTag(GameSetting setting) {
        String tags = "";
        tags += "<command>\r\n";
        tags += "<command_type>" + type + "</command_type>\r\n"; 
        // With an empty param1, only the command type is written.
        if (!param1.equals("")) {
            tags += "<param_name>" + param1 + "</param_name>\r\n";
            tags += "<param_operate>" + param2 + "</param_operate>\r\n";
            tags += "<param_value>" + param3 + "</param_value>\r\n";
        }
        tags += "</command>\r\n";
        return tags;
    }
}
