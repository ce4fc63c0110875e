/*
 * Annotation command whose list title is the fixed label followed by the raw param1 text, with
 * nothing escaped or shortened.
 */
package jp.cynoro.editor.model;

import java.util.ArrayList;

//コメント
public class CommandComment extends AbstractCommand {
	public CommandComment() {
		type = "COMMENT";
		//显示的标题状态
		menu = "注釈";
	}
	
	 /**  构建标题状态 */
    public String getTitle(ArrayList<GameResource> resource_list) {
        String title = "注釈:" + getParam1();
        return title;
    }	
	
	// 注釈はXMLに出力しない
	public String getXmlTag(GameSetting setting) {
		String tags = "";
		return tags;
	}
}
