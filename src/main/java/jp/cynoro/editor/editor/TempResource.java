/*
 * Holds a chosen resource before it has an id, with its type worked out from the file name, and
 * turns it into a GameResource once the caller supplies an id.
 */
package jp.cynoro.editor.editor;

import jp.pelmelia.util.Util;
import jp.cynoro.editor.model.GameResource;

class TempResource{
	String type;
	String file_name;
	String file_path;
	String comment;
	
	public TempResource(String file_name, String file_path, String comment){
		this.type = Util.getResourceTypeFromFileName(file_name);
		this.file_name = file_name;
		this.file_path = file_path;
		this.comment = comment;
	}
	
	public GameResource getGameResource(int id){
		// The id comes from the caller, and the third argument is passed as null.
		GameResource result = new GameResource(id, this.type, null, this.file_name, this.comment);
		return result;
	}
	
}
