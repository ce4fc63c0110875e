/*
 * Base class giving handlers a shared completion flag, read through isOver, and a UTF-8 XML
 * declaration ending in CRLF.
 */
package jp.cynoro.editor.handler;

/**
 * 長い処理を行うハンドラの基底。is_over で処理の終了を進捗ダイアログに知らせる。
 */
public class BaseHandler {
	/** 処理終了フラグ（別スレッドから設定・参照される） */
	public volatile boolean is_over = false;

	/** 出力XMLのヘッダー */
	protected String xml_header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n";

	public boolean isOver() {
		return is_over;
	}
}
