/*
 * Describes one editor project by its name, parent folder, game code and output name, and derives
 * every project path from the parent folder and name. load reads a project from its XML file; save
 * writes this object back, creates the src, src/resource and bin folders, and seeds the header
 * file with a start scenario when it has no headers. The path getters only build strings, while
 * isExist checks the disk for the project file.
 */
package jp.cynoro.editor.model;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.editor.handler.GameHeaderHandler;
import jp.cynoro.editor.handler.GameResourceHandler;

public class Project {

	private String project_name = "";
	private String project_parent_folder = "";
	private String game_code = "";
	private String output_name = "";

	/**
	 * Callers must check for null, since a missing file, a failed
	 * GameResourceHandler.checkResourceConfig or a root object of another type all end in the
	 * catch.
	 */
	public static Project load(String project_path) {
		Project result = null;
		try {
			GameResourceHandler.checkResourceConfig(project_path, Project.class);
			XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(
					new FileInputStream(project_path)));
			System.out.println(" ---------------project_path= " + project_path);
			try {
				result = (Project) decoder.readObject();
			} finally {
				decoder.close();
			}
			return result;
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return null;
		}
	}

	/**
	 * プロジェクトをセーブ
	 * 
	 * @return
	 */
	public boolean save() {
		try {
			// mkdir creates only the last folder, so the parent folder must already exist;
			// otherwise opening the project file fails and save returns false.
			File project_folder = new File(getProjectFolder());
			if (!project_folder.exists()) {
				project_folder.mkdir();
			}

			String project_path = getProjectFolder()
					+ EditorSetting.FILE_SEPERATEOR + getProjectName()
					+ EditorSetting.PROJECT_EXTENSION;

			// project情報の保存
			XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(
					new FileOutputStream(project_path)));
			encoder.writeObject(this);
			encoder.close();

			// project配下の下位フォルダ
			File folder_src = new File(project_folder
					+ EditorSetting.FILE_SEPERATEOR + "src");
			if (!folder_src.exists()) {
				folder_src.mkdir();
			}

			File folder_resource = new File(folder_src
					+ EditorSetting.FILE_SEPERATEOR + "resource");
			if (!folder_resource.exists()) {
				folder_resource.mkdir();
			}

			// 出力フォルダ
			File folder_out_put = new File(project_folder
					+ EditorSetting.FILE_SEPERATEOR + "bin");
			if (!folder_out_put.exists()) {
				folder_out_put.mkdir();
			}

			// Folders are made before this so the header file under src can be written; a null or
			// empty list gets a single header with id 1 and type "S", and an existing list is left
			// untouched.
			ArrayList<Header> header_list = GameHeaderHandler
					.load(getHeaderFile());
			if (header_list == null || header_list.size() < 1) {
				// ヘッダーがない場合、スタートシナリオを追加
				if (header_list == null) {
					header_list = new ArrayList<Header>();
				}
				Header s_header = new Header();
				s_header.setId(1);
				s_header.setType("S");
				s_header.setText("スタートシナリオ");
				header_list.add(s_header);
				GameHeaderHandler.save(this, header_list);
			}
			return true;
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return false;
		}
	}

	public void setProjectName(String project_name) {
		this.project_name = project_name;
	}

	public String getProjectName() {
		return project_name;
	}

	public void setProjectParentFolder(String project_parent_folder) {
		this.project_parent_folder = project_parent_folder;
	}

	public String getProjectParentFolder() {
		return project_parent_folder;
	}

	public void setGameCode(String game_code) {
		this.game_code = game_code;
	}

	public String getGameCode() {
		return game_code;
	}

	public void setOutputName(String output_name) {
		this.output_name = output_name;
	}

	public String getOutputName() {
		return output_name;
	}

	/**
	 * プロジェクトのフォルダ
	 * 
	 * @return
	 */
	public String getProjectFolder() {
		// Example: parent "/work" and name "demo" with separator "/" give "/work/demo", and
		// getFullFilePath then gives "/work/demo/demo" followed by PROJECT_EXTENSION.
		return getProjectParentFolder() + EditorSetting.FILE_SEPERATEOR
				+ getProjectName();
	}

	/**
	 * プロジェクト設定ファイル
	 * 
	 * @return
	 */
	public String getFullFilePath() {
		return getProjectFolder() + EditorSetting.FILE_SEPERATEOR
				+ getProjectName() + EditorSetting.PROJECT_EXTENSION;
	}

	/**
	 * 画面の設定ファイル
	 * 
	 * @return
	 */
	public String getHeaderFile() {
		return getProjectFolder() + EditorSetting.FILE_SEPERATEOR + "src"
				+ EditorSetting.FILE_SEPERATEOR + "header.xml";
	}

	/**
	 * 表示環境のメタファイル
	 * 
	 * @return
	 */
	public String getSettingFile() {
		return getProjectFolder() + EditorSetting.FILE_SEPERATEOR + "src"
				+ EditorSetting.FILE_SEPERATEOR + "setting.xml";
	}

	/**
	 * リソース設定ファイル
	 * 
	 * @return
	 */
	public String getResourceConfigFile() {
		return getProjectFolder() + EditorSetting.FILE_SEPERATEOR + "src"
				+ EditorSetting.FILE_SEPERATEOR + "resource.xml";
	}

	/**
	 * リソースフォルダ
	 * 
	 * @return
	 */
	public String getResourceFolder() {
		return getProjectFolder() + EditorSetting.FILE_SEPERATEOR + "src"
				+ EditorSetting.FILE_SEPERATEOR + "resource";
	}

	/**
	 * Any exception from building the path or checking the file counts as not existing;
	 * OperateHistory uses this to prune its recent list.
	 */
	public boolean isExist() {
		try {
			File file = new File(getFullFilePath());
			return file.exists();
		} catch (Exception e) {
			return false;
		}
	}
}
