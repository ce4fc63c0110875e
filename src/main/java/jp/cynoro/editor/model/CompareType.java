/*
 * Pairs an internal comparison-condition name with the symbol shown to the user. getList builds
 * the choices offered for string comparisons (type 0) or numeric comparisons (type 1).
 * getTitleByName maps a stored name back to its symbol.
 */
package jp.cynoro.editor.model;

import java.util.ArrayList;

/**
 * 値の比較を行う際の条件モデルクラス
 */
public class CompareType {

	private String name = "";
	private String title = "";

	/**
	 * コンストラクタ
	 */
	public CompareType(){
	}

	/**
	 * コンストラクタ
	 * @param name　比較条件名
	 * @param title　表示用名
	 */
	public CompareType(String name, String title){
		this.name = name;
		this.title = title;
	}

	/**
	 * 表示用名を設定する
	 * @param title　表示用名
	 */
	public void setTitle(String title){
		this.title = title;
	}

	/**
	 * 表示用名を返す
	 * @return　表示用名
	 */
	public String getTitle(){
		return this.title;
	}

	/**
	 * 比較条件名を設定する
	 * @param name　比較条件名
	 */
	public void setName(String name){
		this.name = name;
	}

	/**
	 * 比較条件名を返す
	 * @return　比較条件名
	 */
	public String getName(){
		return this.name;
	}

	/**
	 * 値の比較条件一覧を返す
	 * @param type　比較条件の型
	 *    0:文字列の比較（==,!=,⊆）
	 *    1:数値データの比較（==,!=,<,>,<=,>=）
	 * @return　比較条件一覧
	 */
	public static ArrayList<CompareType> getList(int type) {
		// Any type other than 0 or 1 yields an empty list, and getList(1) yields six entries in
		// the order ==, !=, >, <, >=, <=.
		ArrayList<CompareType> result = new ArrayList<CompareType>();
		// 文字列・数値共通
		if(type == 0 || type == 1){
			result.add(new CompareType("EQUALS", "=="));
			result.add(new CompareType("NOT_EQUALS", "!="));
		}
		//String
		if(type == 0){
			// CONTAIN is offered only for strings, so getList(0) has three entries.
			result.add(new CompareType("CONTAIN", "⊆"));
		}
		// 数値
		if(type == 1){
			result.add(new CompareType("LARGER", ">"));
			result.add(new CompareType("SMALL", "<"));
			result.add(new CompareType("LARGER_OR_EQUALS", ">="));
			result.add(new CompareType("SMALL_OR_EQUALS", "<="));
		}
		return result;
	}

	/**
	 * 比較条件名から表示用名を返す
	 * @return　表示用名
	 */
	public static String getTitleByName(String name){
		// A null or unrecognized name falls through every branch and returns the empty string, and
		// the comparisons call equals on the literal, so a null name does not throw.
		String result = "";
		if("EQUALS".equals(name)){
			result = "==";
		}else if("NOT_EQUALS".equals(name)){
			result = "!=";
		}else if("NOT_EQUALS".equals(name)){
			result = "!=";
		}else if("CONTAIN".equals(name)){
			result = "⊆";
		}else if("LARGER".equals(name)){
			result = ">";
		}else if("SMALL".equals(name)){
			result = "<";
		}else if("LARGER_OR_EQUALS".equals(name)){
			result = ">=";
		}else if("SMALL_OR_EQUALS".equals(name)){
			result = "<=";
		}
		return result;
	}

}
