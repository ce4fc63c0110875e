package jp.cynoro.editor.model;

import java.io.File;

import jp.cynoro.editor.editor.EditorSetting;

/**
 * リソースのモデルクラス
 */
public class GameResource {

	// リソースID
	private int id;
	// リソースファイル名
	private String file_name;
	// リソースタイトル
	private String file_title;
	// リソースタイプ
	private String type;
	// リソースコメント
	private String comment;

	/**
	 * コンストラクタ
	 */
	public GameResource() {
	}

	/**
	 * コンストラクタ
	 * @param id   リソースID
	 * @param type   リソースタイプ
	 * @param file_name   リソースファイル名
	 * @param file_title   リソースファイルタイトル
	 * @param comment   リソースコメント
	 */
	public GameResource(int id, String type, String file_name, String file_title, String comment){
		this.id = id;
		this.type = type;
		this.file_name = file_name;
		this.file_title = file_title;
		this.comment = comment;
	}

	/**
	 * リソースIDを設定する
	 * @param id   リソースID
	 */
	public void setId(int id){
		this.id = id;
	}

	/**
	 * リソースIDを返す
	 * @return　リソースID
	 */
	public int getId(){
		return this.id;
	}

	/**
	 * リソースファイル名を設定する
	 * @param file_name   リソースファイル名
	 */
	public void setFileName(String file_name){
		this.file_name = file_name;
	}

	/**
	 * リソースファイル名を返す
	 * @return　リソースファイル名
	 */
	public String getFileName(){
		return this.file_name;
	}

	/**
	 * リソースファイルタイトルを設定する
	 * @param file_title　リソースファイルタイトル
	 */
	public void setFileTitle(String file_title){
		this.file_title = file_title;
	}

	/**
	 * リソースファイルタイトルを返す
	 * @return　リソースファイルタイトル
	 */
	public String getFileTitle(){
		if( file_title == null || file_title.length() <= 0 ){
			return file_name;
		} else {
			return this.file_title;
		}
	}

	/**
	 * リソースタイプを設定する
	 * @param type   リソースタイプ
	 */
	public void setType(String type){
		this.type = type;
	}
	/**
	 * リソースタイプを返す
	 * @return　リソースタイプ
	 */
	public String getType(){
		return this.type;
	}

	/**
	 * リソースコメントを設定する
	 * @param comment   リソースコメント
	 */
	public void setComment(String comment){
		this.comment = comment;
	}
	/**
	 * リソースコメントを返す
	 * @return　リソースコメント
	 */
	public String getComment(){
		if(this.comment==null){
			return "";
		}
		return this.comment;
	}

	/**
	 * リソースファイルが存在しているかどうかをチェックする
	 * @param project  プロジェクト
	 * @return　チェック結果
	 */
	public boolean checkExists(Project project){
		// チェックの実行
		File file = new File(project.getResourceFolder() + EditorSetting.FILE_SEPERATEOR + this.getFileName());
		if( file != null && !file.isDirectory() ){
			return file.exists();
		}
		return false;
	}

	/**
	 * リソースファイルの拡張子を返す
	 * @return　リソースファイルの拡張子
	 */
	public String getExtention(){
		return file_name.substring(file_name.length() - 4, file_name.length()  );
	}



}
