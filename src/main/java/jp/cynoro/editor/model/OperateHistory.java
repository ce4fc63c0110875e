/*
 * Keeps editor state that lasts between sessions (recent projects, the last chosen folder, and
 * main and tool window positions) in a JavaBeans XML file, history_file.xml, resolved against the
 * working directory. getInstance loads it once and then returns that same object. load decodes the
 * file, writes a default one when it is missing, and falls back to defaults on other errors. Only
 * properties with both a getter and a setter are saved and restored.
 */
package jp.cynoro.editor.model;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

import jp.cynoro.editor.editor.EditorSetting;

public class OperateHistory {

	private static OperateHistory my_instance;
	private static String history_file = "history_file.xml";

	// 最近展開のプロジェクト
	private ArrayList<Project> recent_projects = new ArrayList<Project>();

	// 最近選択のフォルダー
	private String last_folder = "";

	// Windowの座標設定
	private int main_x = 0;
	private int main_y = 0;
	private int main_width = EditorSetting.SCREEN_WIDTH;
	private int main_height = EditorSetting.SCREEN_HEIGHT;
	
	//ツールウィンドウ
	private int start_x = 0;
	private int start_y = 0;

	public static OperateHistory getInstance() {
		if (my_instance == null) {
			my_instance = load();
		}
		return my_instance;
	}

	public static OperateHistory load() {
		ErrorLog.write("OperateHistory...load...Start!");
		ErrorLog.write("OperateHistory...history_file=" + history_file);
		OperateHistory result = new OperateHistory();
		try {
			XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(
					new FileInputStream(history_file)));
			try {
				result = (OperateHistory) decoder.readObject();
			} finally {
				decoder.close();
			}
			System.out.println("OperateHistory...load...End");
			return result;
		} catch (FileNotFoundException e) {
			ErrorLog.write("OperateHistory...load..." + e.getMessage());
			// 作成
			result.save();
			return result;
		} catch (Exception e) {
			ErrorLog.write("OperateHistory...load..." + e.getMessage());
			return result;
		}
	}

	public boolean save() {
		try {
			XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(
					new FileOutputStream(history_file)));
			// XMLEncoder omits properties equal to a newly constructed instance's values, so
			// defaults such as main_x 0 write no entry.
			encoder.writeObject(this);
			encoder.close();
			return true;
		} catch (Exception e) {
			ErrorLog.write("OperateHistory...save..." + e.getMessage());
			return false;
		}
	}

	public void setRecentProject(ArrayList<Project> recent_projects) {
		this.recent_projects = recent_projects;
	}

	public ArrayList<Project> getRecentProject() {
		return recent_projects;
	}

	public void setLastFolder(String last_folder) {
		this.last_folder = last_folder;
	}

	public String getLastFolder() {
		return last_folder;
	}

	public void setMainX(int main_x) {
		this.main_x = main_x;
	}

	public int getMainX() {
		return main_x;
	}

	public void setMainY(int main_y) {
		this.main_y = main_y;
	}

	public int getMainWidth() {
		return main_width;
	}

	public void setMainWidth(int main_width) {
		this.main_width = main_width;
	}

	public int getMainHeight() {
		return main_height;
	}

	public void setMainHeight(int main_height) {
		this.main_height = main_height;
	}

	public int getMainY() {
		return main_y;
	}

	public int getStartX() {
		return start_x;
	}

	public int getStartY() {
		return start_y;
	}

	public void setStartY(int startY) {
		start_y = startY;
	}

	public void setStartX(int startX) {
		start_x = startX;
	}

	/**
	 * A project with the same getFullFilePath moves to the front as the stored object, not the
	 * argument; an unseen one is inserted at the front, and either way the list is saved. Example:
	 * [A, B, C] with a new object for B's path gives [B, A, C]. The list has no length limit.
	 */
	public void setProjectTop(Project project) {
		boolean is_added = false;
		if (project == null){	
			//何もしない
			return;
		}
		for (int i = 0; i < recent_projects.size(); i++) {
			Project tmp = recent_projects.get(i);
			if (project.getFullFilePath().equals(tmp.getFullFilePath())) {
				recent_projects.remove(i);
				recent_projects.add(0, tmp);
				// 一応セーブして置く
				save();
				is_added = true;
				break;
			}
		}
		if (!is_added) {
			recent_projects.add(0, project);
			save();
		}
	}

	public void removeNotExsitingProject() {
		// 削除で添字がずれないよう末尾から走査
		for (int i = recent_projects.size() - 1; i >= 0; i--) {
			Project tmp = recent_projects.get(i);
			if (!tmp.isExist()) {
				// Not saved here; call save to write the pruned list. Project has no equals, so
				// remove matches by identity.
				recent_projects.remove(tmp);
			}
		}
	}
}
