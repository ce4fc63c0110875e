/*
 * Immutable holder whose name, title and value are fixed by the constructor; the value is an
 * untyped Object that callers must cast.
 */
package jp.cynoro.editor.model;

/**
 * フラグ（NUM は Integer、TXT は String の値を持つ）
 */
public class Param {

	private String name;
	private String title;
	private Object value;

	public Param(String name, String title, Object value) {
		this.name = name;
		this.title = title;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public Object getValue() {
		return value;
	}

}
