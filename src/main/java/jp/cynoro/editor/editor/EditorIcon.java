/*
 * Loads the editor's icon images from "res/" files. The two static images are created when the
 * class is first initialized; every other image is loaded in the constructor, so each EditorIcon
 * instance holds its own copies. getIconImage reads the file as a system class loader resource
 * and, on any exception, retries it as a path relative to the working directory. All images are
 * created on Display.getCurrent(), so loading has to happen on the UI thread.
 */
package jp.cynoro.editor.editor;

import java.io.InputStream;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class EditorIcon {

	// ---------------------
	//  アプリケーションのアイコン
	// ---------------------
	public static Image app_icon_16 = getIconImage("icon_16.png");
	public static Image icon_title = getIconImage("startframetitle.png");
	
	/**
	 * Instance fields are loaded anew by each constructor call, unlike the two static images.
	 */
	public Image app_icon_32 = null;
	public Image app_icon_48 = null;
	public Image app_icon_64 = null;

	// ---------------------
	//  ボタンに表示するアイコン
	// ---------------------
	public Image icon_folder = null;
	public Image icon_save = null;
	public Image icon_preview = null;
	public Image icon_export = null;	
	public Image icon_scenario_added = null;
	public Image icon_scenario_delete = null;
	public Image icon_page_added = null;
	public Image icon_page_delete = null;
	public Image icon_scenario_copy = null;
	public Image icon_page_copy = null;
	public Image icon_scenario_paste = null;
	public Image icon_page_paste = null;
	public Image icon_up;
	public Image icon_up2 = null;
	public Image icon_down;
	public Image icon_down2 = null;
	public Image icon_plus;
	public Image icon_plus2 = null;
	public Image icon_minus;
	public Image icon_minus2 = null;
	public Image icon_t = null;
	public Image icon_b = null;
	public Image icon_i = null;
	public Image icon_color = null;
	public Image previewstart = null;
	public Image previewpause = null;
	public Image previewstop  = null;
	public Image icon_load = null;
	
	/**
	 * コンストラクタ
	 */
	public EditorIcon(){
		
		app_icon_32 = getIconImage("icon_32.png");
		app_icon_48 = getIconImage("icon_48.png");
		app_icon_64 = getIconImage("icon_64.png");
		icon_folder = getIconImage("folder.png");
		icon_save = getIconImage("save.png");
		icon_preview = getIconImage("preview.png");
		icon_export = getIconImage("export.png");
		icon_scenario_added = getIconImage("scenario_added.png");
		icon_scenario_delete = getIconImage("scenario_delete.png");
		icon_page_added = getIconImage("page_added.png");
		icon_page_delete = getIconImage("page_delete.png");
		icon_scenario_copy = getIconImage("scenario_copy.png");
		icon_page_copy = getIconImage("page_copy.png");
		icon_scenario_paste = getIconImage("scenario_paste.png");
		icon_page_paste = getIconImage("page_paste.png");
		icon_up = getIconImage("up.png");
		icon_up2 = getIconImage("up2.png");
		icon_down = getIconImage("down.png");
		icon_down2 = getIconImage("down2.png");
		icon_plus = getIconImage("plus.png");
		icon_plus2 = getIconImage("plus2.png");
		icon_minus = getIconImage("minus.png");
		icon_minus2 = getIconImage("minus2.png");
		icon_t = getIconImage("t.png");
		icon_b = getIconImage("b.png");
		icon_i = getIconImage("i.png");
		icon_color = getIconImage("color.png");
		
		previewstart = getIconImage("previewstart.png");
		previewpause = getIconImage("previewpause.png");
		previewstop  = getIconImage("previewstop.png");
		
		icon_load = getIconImage("load.png");	
	}    

    /**
     * アイコンイメージの取得
     * @param file_name
     * @return
     */
    public static Image getIconImage(String file_name){
        // If both attempts fail, the exception from the fallback is not caught and reaches the
        // caller.
        Image image = null;
        try{
	        // The stream is null when the resource is missing; try-with-resources closes it after
	        // use and tolerates null.
	        try (InputStream in = ClassLoader.getSystemResourceAsStream("res/" + file_name)) {
	        	// SWT's Image constructor throws IllegalArgumentException on a null stream, which
	        	// sends a missing resource to the fallback below.
	        	image = new Image(Display.getCurrent(),in);
	        }
        } catch(Exception e){
    
        	// The fallback treats "res/" plus the name as a file path relative to the working
        	// directory.
        	image = new Image(Display.getCurrent(),"res/" + file_name);
        	
        }
        return image;
    }

}
