/*
 * Reads and writes the project's list of Header objects as one XML file using java.beans
 * serialization. load decodes every Header in the file, and save writes a list back to the
 * project's header file, first giving any header without pages a starting page. delete chains the
 * two: it loads, removes by id, and then saves only if something was removed. The getMax helpers
 * compute the next free id for headers and pages, and getHeaderById looks up a header in a list
 * that has already been loaded.
 */
package jp.cynoro.editor.handler;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.CommandFactory;
import jp.cynoro.editor.model.ErrorLog;
import jp.cynoro.editor.model.Header;
import jp.cynoro.editor.model.Page;
import jp.cynoro.editor.model.Project;

public class GameHeaderHandler {
	/**
	 * headerをXML形式から読み込む
	 * @return ArrayList<Header>
	 */
	public static ArrayList<Header> load(String project_header_folder){
		ArrayList<Header> result = new ArrayList<Header>();
        XMLDecoder decoder = null ;
        try{
			// header.xml に書かれるのはHeader、Page と各コマンドのみ
			ArrayList<Class<?>> classes = new ArrayList<Class<?>>();
			classes.add(Header.class);
			classes.add(Page.class);
			for (Command command : CommandFactory.getCommandList()) {
				classes.add(command.getClass());
			}
			GameResourceHandler.checkResourceConfig(project_header_folder, classes.toArray(new Class<?>[0]));
			// project_header_folder is opened as a file path, not as a directory.
			decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(project_header_folder)));
        	// readObject throws once no objects remain, so the catch below is the normal way out
        	// of this loop. The list then holds every header read before the exception, and a
        	// missing or unreadable file yields an empty list.
        	while (true) {
	            Header header = (Header)decoder.readObject();
	            result.add(header);
	        }

		} catch (Exception e) {
			System.out.println(e.getMessage());
        }finally{
	        if (decoder != null)
	            decoder.close();
        }
        return result ;
	}

	/**
	 * 指定されたidのHeaderを読み込んだ一覧から削除する
	 * @param id
	 * @return boolean
	 */
	public static boolean delete(Project project,String project_name,int id){
		boolean result = false ;
		//今あるすべてのアイテムの取得
		ArrayList<Header> now_header_list = GameHeaderHandler.load(project.getHeaderFile());
		//指定されたidが存在するかチェック
		for(int i=0;i<now_header_list.size();i++){
			Header tmp = now_header_list.get(i);
			if(tmp.getId() == id){
				//一致した場合削除
				now_header_list.remove(i);
				result = true ;
			}
		}
		if(result){
			// Save runs only when a match was removed, so an id that is not found leaves the file
			// untouched and returns false.
			result = GameHeaderHandler.save(project, now_header_list);
		}

		return result ;
	}


	/**
	 * XML形式で保存する
	 * @param header_list
	 * @return boolean
	 */
	public static boolean save(Project project,ArrayList<Header> header_list){
		boolean result = false ;
		ErrorLog.write("GameHeaderHandler...save...start");
        String config_file = project.getHeaderFile();
        XMLEncoder encoder = null ;
        try{
	        encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(config_file)));
	        for(int i=0;i<header_list.size();i++){
	        	Header tmp_header = header_list.get(i);
	        	// This is computed before any page is added; for a header with no pages it is 1,
	        	// so the created page gets id 1.
	        	int max_id = GameHeaderHandler.getMaxPageId(tmp_header);
	        	ArrayList<Page> page_list = tmp_header.getPages();
	        	// A null page list is replaced with a new list on the header itself, so saving
	        	// changes the caller's Header objects.
	        	if(page_list == null || page_list.size() < 1){
	        		if(page_list == null){
	        			page_list = new ArrayList<Page>();
	        			tmp_header.setPages(page_list);
	        		}
	        		Page s_page = new Page();
	        		s_page.setId(max_id);
	        		s_page.setTitle("最初のページ");
	        		s_page.setHeaderId(tmp_header.getId());
	        		page_list.add(s_page);
	        	}
	        	encoder.writeObject(tmp_header);
	        }
	        // Closing flushes the buffered output, and result becomes true only after that.
	        encoder.close();
	        result = true ;

		} catch (Exception e) {
			// On failure the file may already be partly written, and false is returned.
			if (encoder != null)
				encoder.close();
			ErrorLog.write("GameHeaderHandler...save...error");
	        ErrorLog.write("GameHeaderHandler...save...end");
			System.out.println(e.getMessage());
			return result ;
        }
        ErrorLog.write("GameHeaderHandler...save...end");
        return result ;
	}

	/**
	 * maxのIDを取得する
	 * @param header_list
	 * @return
	 */
	public static int getMaxId(ArrayList<Header> header_list){
		if(header_list == null || header_list.size() < 1){
			return 1 ;
		}
		// The search starts at 0, so a list whose ids are all 0 or negative still yields 1; for
		// ids 3 and 7 the result is 8.
		int tmp_id = 0 ;
		for(int i=0;i<header_list.size();i++){
			Header tmp = header_list.get(i);
			if(tmp.getId() > tmp_id){
				tmp_id = tmp.getId();
			}
		}
		return tmp_id + 1;
	}

	/**
	 * Header内のページのMAXのIDを取得する
	 * @param header
	 * @return
	 */
	public static int getMaxPageId(Header header){
		if(header == null || header.getPages() == null || header.getPages().size() < 1){
			return 1 ;
		}
		ArrayList<Page> tmp_list = header.getPages();
		// Uses the same rule as getMaxId: pages with ids 2 and 5 give 6.
		int tmp_id = 0 ;
		for(int i=0;i<tmp_list.size();i++){
			Page tmp = tmp_list.get(i);
			if(tmp.getId() > tmp_id){
				tmp_id = tmp.getId();
			}
		}
		return tmp_id + 1;
	}

	/**
	 * 一致するIDのHeaderを取得する
	 * @param header_list
	 * @param id
	 * @return
	 */
	public static Header getHeaderById(ArrayList<Header> header_list,int id){
		// Id 0 is treated as no header and returns null without a search; otherwise the first
		// header with a matching id is returned.
		if(header_list == null || header_list.size() < 1 || id == 0){
			return null ;
		}
		for(int i=0;i<header_list.size();i++){
			Header tmp = header_list.get(i);
			if(tmp.getId() == id){
				return tmp ;
			}
		}
		return null ;
	}
}
