package jp.cynoro.editor.model;

import java.util.ArrayList;

import org.eclipse.swt.events.PaintListener;

public interface Command extends Cloneable{
    
    // 构建标题状态
    public abstract String getTitle(ArrayList<GameResource> resource_list);

    //得到菜单文字.
    public abstract String getMenu();
    
    //得到此指令的类型
    public abstract String getType();
    
    //得到此指令的 XML设定 数据.
    public abstract String getXmlTag(GameSetting setting);

    //得到此指令所使用的Resource 文件名称
    public abstract String getResourceFileName(Project project);

    //克隆接口
    public Object clone();
    
    //设置Page Id.
    public void setPageId(int pageId);
    
    //得到Page Id
    public int getPageId();
    
    //得到这个命令对应的Layer
    public String getLayerId();
    
    //PaintListener
    public PaintListener getPaintListener();
}
