/*
 * Appends timestamped, thread-tagged lines to a log file, reopening it in append mode on each
 * call. The method is synchronized so each thread writes a whole line at a time, and a failed
 * write sends the line to standard error instead.
 */
package jp.cynoro.editor.model;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 実行ログ。作業フォルダの log_file.txt（history_file.xml と同じ場所）に1行ずつ追記する。
 * EditorSetting の初期化中にも呼ばれるため、EditorSetting は使わない。
 */
public class ErrorLog {
	private static String log_file = "log_file.txt";

	public static synchronized void write(String message) {
		String line = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date())
				+ " [" + Thread.currentThread().getName() + "] " + message + System.lineSeparator();
		try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(log_file, true), "UTF-8")) {
			out.write(line);
		} catch (Exception e) {
			System.err.print(line);
		}
	}
}
