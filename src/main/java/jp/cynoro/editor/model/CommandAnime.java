/*
 * Editor command that shows an image animation: it builds its list title and XML entry, and parse
 * turns it into a PlayCommandAnime. When PlayGameThread's start style is 0, param1 holds
 * "prefix||file" and param3 holds "layer||x||y". Otherwise param1, param3, param4 and param5 hold
 * the file, layer, x and y directly. parse reads the animation settings file with XMLDecoder and
 * then looks up each of its comma-separated frame names in header_resources to collect the images.
 */
package jp.cynoro.editor.model;

import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import jp.cynoro.editor.editor.ActionAdapter;
import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.editor.handler.GameResourceHandler;
import jp.cynoro.play.PlayGameThread;
import jp.cynoro.play.model.PlayCommandAnime;

import org.eclipse.swt.graphics.Image;

public class CommandAnime extends AbstractCommand {

    public CommandAnime() {
        //指令 TYPE.
        type = "ANIME";
        //显示的标题状态
        menu = "アニメーションの表示";
    }
    
    /**  构建标题状态 */
    public String getTitle(ArrayList<GameResource> resource_list) {
        String title = "アニメーションの表示:";

        // Text up to and including the first "||" is dropped; for example "Walk||walk.gmd" gives
        // walk.gmd, whose resource title is appended. Without "||", indexOf returns -1 and
        // substring(1) drops only the first character.
        if (!"".equals(param1)) {
            int command_index_1 = param1.indexOf("||", 0);
            String file_name = param1.substring(command_index_1 + 2);
            String file_title = GameResourceHandler.getResourceTitleByFileName(resource_list, file_name);
            title += file_title;
        } 
        return title;
    }   
    
    /**  
     * 构建XML.
     * 指令 在XML上的定义方法
     * <command>
     * <command_type>ANIME</command_type>
     * <anime_file_name>456.gmd</anime_file_name>
     * <anime_layer_id>0</anime_layer_id>
     * <anime_x>124</anime_x>
     * <anime_y>457</anime_y>
     * </command>
     */ 
    public String getXmlTag(GameSetting setting) {
        String tags = "";
        tags += "<command>\r\n";
        tags += "<command_type>" + type + "</command_type>\r\n"; 
        String file_name = "";
        if (!param1.equals("")) {
            int command_index_1 = param1.indexOf("||", 0);
            file_name = param1.substring(command_index_1 + 2);
        }
        tags += "<anime_file_name>" + file_name + "</anime_file_name>\r\n";
        // param3 is split on its two "||" marks; "0||124||457" gives layer 0, x 124 and y 457.
        // When param3 is empty, the layer and coordinate tags are omitted.
        if (!param3.equals("")) {
            int command_index_1 = param3.indexOf("||", 0);
            int command_index_2 = param3.indexOf("||", command_index_1 + 2);
            String layer_id = param3.substring(0, command_index_1);
            String image_x = param3.substring(command_index_1 + 2, command_index_2);
            String image_y = param3.substring(command_index_2 + 2);
            tags += "<anime_layer_id>" +  layer_id + "</anime_layer_id>\r\n";
            tags += "<anime_x>" + image_x + "</anime_x>\r\n";
            tags += "<anime_y>" + image_y + "</anime_y>\r\n";
        }
        tags += "</command>\r\n";
        return tags;
    }

    @Override
    public String getLayerId() {
        // Returns the text before the first "||" of param3, so "0||124||457" gives "0".
        return param3.substring(0, param3.indexOf("||", 0));
    }

//  壱コマンドのparseは行います。
    public PlayCommandAnime parse(Project project, Hashtable<String, Object> header_resources) {
        String file_name = "";
        String layer_id = "";
        String x = "";
        String y = "";
        int frame = 0;
        // The two parameter layouts differ by start style, so this branch must agree with how the
        // command was filled.
        if (PlayGameThread.getStart_style() == 0) {
            if (!param1.equals("")) {
                int command_index_1 = param1.indexOf("||", 0);
                file_name = param1.substring(command_index_1 + 2);
            }
            if (!param3.equals("")) {
                int command_index_1 = param3.indexOf("||", 0);
                int command_index_2 = param3.indexOf("||", command_index_1 + 2);
                layer_id = param3.substring(0, command_index_1);
                x = param3.substring(command_index_1 + 2, command_index_2);
                y = param3.substring(command_index_2 + 2);
            }
        } else {
            if (!param1.equals("")) {
                file_name = param1 ;
            }
            if (!param3.equals("")) {
                layer_id = param3;
            }
            if (!param4.equals("")) {
                x = param4;
            }
            if (!param5.equals("")) {
                y = param5;
            }
        }
        
        //播放类型
        int play_type = 0;
        //执行的图片列表
        ArrayList<Image> image_list = new ArrayList<Image>();
        
        // 档案解读
        try {
            XMLDecoder decoder;
            // ファイル名はフォルダ名を除き、素材フォルダの中だけを読む
            String ani_path;
            
            // Only the base name of file_name is kept and joined to either the project's resource
            // folder or the gmd folder, so any directory in the stored name is ignored.
            if (PlayGameThread.getStart_style() == 0) {
                ani_path = project.getResourceFolder() + EditorSetting.FILE_SEPERATEOR + new File(file_name).getName();
            } else {
                ani_path = ActionAdapter.getgmdFile() + EditorSetting.FILE_SEPERATEOR + new File(file_name).getName();
            }
            GameResourceHandler.checkResourceConfig(ani_path, ImageAnimation.class);
            decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(ani_path)));
            
            ImageAnimation ani;
            // The finally block closes the decoder even when readObject or the cast throws.
            try {
                ani = (ImageAnimation)decoder.readObject();
            } finally {
                decoder.close();
            }
             
            String now_media_file = ani.getFileNames();
            play_type = ani.getPlayType();
            frame = ani.getPlay_count();
            
            // For "a.png,b.png" two lookups are made; a name missing from header_resources adds
            // null to the list.
            String[] images = now_media_file.split(",");
            for (int i = 0 ; i < images.length ; i ++) {
                Image now_image = (Image)header_resources.get(images[i]);
                image_list.add(now_image);
            }
      
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
      
        // An empty x or y becomes 0; non-numeric text throws NumberFormatException here, outside
        // the try block.
        return new PlayCommandAnime(image_list,
                                    play_type, 
                                    x.equals("") ? 0 : Integer.parseInt(x), 
                                    y.equals("") ? 0 : Integer.parseInt(y),
                                    frame, 
                                    layer_id);
    }
}
