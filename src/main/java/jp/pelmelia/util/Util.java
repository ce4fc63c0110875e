package jp.pelmelia.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import jp.cynoro.editor.model.Command;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class Util {

	/**
	 * ファイルの拡張子からReourceのタイプを出力します。
	 * @param file_name
	 * @return　ResourceのType(IMAGE , MUSIC , MOVIE , ANIME)
	 */
	public static String getResourceTypeFromFileName(String file_name)
	{
		String result = null;

		// Only the last three characters are checked. Names of four characters or fewer, and
		// unknown extensions, give null, so "a.png" is IMAGE but ".png" is null.
		if (file_name != null && file_name.length() > 4) {
			String ext = file_name.substring(file_name.length() - 3);

			if (ext.equalsIgnoreCase("png")) {
				result = "IMAGE";
			} else if (ext.equalsIgnoreCase("mp3") || ext.equalsIgnoreCase("wav")) {
				result = "MUSIC";
			} else if (ext.equalsIgnoreCase("mp4")) {
				result = "MOVIE";
			} else if (ext.equalsIgnoreCase("ani")) {
				result = "ANIME";
			}
		}
		return result;
	}


	/**
	 * ファイルの拡張子からユニークなIDを生成し、ResourceのTypeを出力します。
	 * @param original_file_name
	 * @return　ユニークなIDの名前
	 */
	private static int unique_count = 0;

	public static synchronized String getUniqueFileName(String original_file_name)
	{
		String result = original_file_name;

		String type = getResourceTypeFromFileName(original_file_name);

		// The last four characters keep the dot. For example, "bgm.mp3" becomes
		// "MUSIC_<millis>_<0..99>.mp3", where the last part counts up, so names made in the same
		// millisecond differ.
		String ext = original_file_name.substring(original_file_name.length() - 4);
		String time_s = "" + System.currentTimeMillis();

		String random_s = "" + (unique_count++ % 100);

		result = type + "_" + time_s + "_" + random_s + ext;
		return result;
	}

	/**
	 * ファイルのインプットストリームとアウトプットストリームを出力して、ファイルをコピーします。
	 * @param file
	 * @param targetFile
	 * @return　コピーが成功するかどうか
	 */
	public static boolean copyFile(File file, String targetFile)
	{
		BufferedInputStream in = null;
		BufferedOutputStream out = null;

		File destFile = new File(targetFile);

		try {
			in = new BufferedInputStream(new FileInputStream(file));
			out = new BufferedOutputStream(new FileOutputStream(destFile));
			int n;
			// Copies one byte per call; the buffered streams batch the actual disk reads and
			// writes.
			while ((n = in.read()) != -1) {
				out.write(n);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					return false;
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 古いフォルダと新しいフォルダを受け取って、古いフォルダのファイルを新しいフォルダにコピーします。
	 * ファイルが発見されたらcopyFile(File file, String targetFile)メソッドを呼んで処理します。
	 * @param oldFolder
	 * @param newFolder
	 * @return　例外が発生するとFalseを返して、それ以外はTrueを返します。
	 */
	public static boolean copyAllFile(String oldFolder, String newFolder)
	{
		File old = null;
		File old_files[] = null;

		try {

			old = new File(oldFolder);

			// A missing source, or one that is not a directory, counts as success and copies
			// nothing.
			if (old == null || !old.exists() || !old.isDirectory()) {
				return true;
			}

			old_files = old.listFiles();

			if (old_files == null || old_files.length <= 0) {
				return true;
			}

			for (int i = 0; i < old_files.length; i++) {

				File old_file = old_files[i];
				String file_name = old_file.getName();

				// Each entry is copied independently. The copyFile result affects neither the loop
				// nor the return value.
				copyFile(old_file, newFolder + "/" + file_name);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return false;
		}
		return true;

	}
	/**
	 *  RGBの文字列からColorオブジェクトを作って返します。
	 * @param display 
	 * @param str RGBの文字列(e.g .255||255||255
	 * @return 色のオブジェクト
	 */

	public static Color getColorFromRgbStr(Display display, String str)
	{
		String rgb = str;

		String r = "0";
		String g = "0";
		String b = "0";

		try {
			// Expects "R||G||B", e.g. "255||128||0". If parsing stops at a missing separator, the
			// components not yet read stay "0".
			int command_index_1 = rgb.indexOf("||", 0);
			int command_index_2 = rgb.indexOf("||", command_index_1 + 2);

			r = rgb.substring(0, command_index_1);
			g = rgb.substring(command_index_1 + 2, command_index_2);
			b = rgb.substring(command_index_2 + 2);
		} catch (Exception e) {
		}

		// A new Color is allocated on every call, so the caller owns it.
		Color color = new Color(display, new RGB(Integer.parseInt(r), Integer.parseInt(g), Integer.parseInt(b)));
		return color;
	}


	/**
	 *  音量に合ったレベルを出力します。
	 * @param slide_val スライドバーの値
	 * @return レベル
	 */

	public static double getVolumeForMp3(int slide_val)
	{
		// Scales the slider value by 1/100, e.g. 75 gives 0.75.
		double result = (double)slide_val / 100;
		System.out.println("getVolumeForMp3.result === " + result);
		return result;
	}

	/**
	 *  音量に合ったレベル(デシベル)を出力します。
	 * @param percent 音量の割合
	 * @return レベル
	 */

	public static float getVolumeForWav(double percent)
	{
		// Converts a linear ratio to decibels, 20·log10(percent): 1.0 gives 0 dB, 0.5 about -6.02
		// dB, and 0 gives negative infinity.
		float result = (float)(Math.log(percent) / Math.log(10) * 20);
		System.out.println("getVolumeForWav.result === " + result);
		return result;
	}
	/**
	 *  フォントサイズ
	 * @param font_size 
	 * @return フォントサイズをマイナスにして、出力します。
	 */

	public static int getDisplyFontSize(int font_size)
	{
		int result = font_size;
		// Larger sizes shrink more: 24 becomes 19, 20 becomes 16, 14 becomes 11, 12 becomes 10 and
		// 10 becomes 9.
		if (font_size >= 24) {
			result = font_size - 5;
		} else if (font_size >= 20) {
			result = font_size - 4;
		} else if (font_size >= 14) {
			result = font_size - 3;
		} else if (font_size >= 12) {
			result = font_size - 2;
		} else {
			result = font_size - 1;
		}
		return result;
	}

	/**
	 *  配列に文字列がある場合、Indexを出力して、無い場合は-1を出力します。
	 *  @param Array　配列
	 *  @param value　検索の対象
	 * @return　Index
	 */

	public static int isExistString(String[] Array, String value)
	{
		// Calls equals on each element, so the elements must be non-null; a null value simply
		// never matches.
		for (int i = 0; i < Array.length; i++) {
			if (Array[i].equals(value)) {
				return i;
			}
		}
		return -1;
	}


	/**
	 *  2点X,Yの距離を計算して、出力します。
	 *  @param s_x 開始点のX
	 *  @param s_y 開始点のY
	 *  @param e_x 終点のX
	 *  @param e_y 終点のY
	 * @return　距離(s→e)
	 */
	public static Double Getmove_distant(int s_x, int s_y, int e_x, int e_y)
	{
		int a = e_x - s_x;
		int b = e_y - s_y;
		// Euclidean distance, e.g. (0,0) to (3,4) gives 5.0.
		return Math.sqrt(a * a + b * b);

	}
	
	
	/**
	 * Messageの適切だ位置に新しいMessageを入れて、返します。
	 * @param list　もとのメッセージ配列
	 * @param command　新しく追加したいMessage
	 * @param index　新しいコマンドの位置
	 * @return　新しい配列
	 */
	public static ArrayList<Command> addToFrist(ArrayList<Command> list, Command command, int index)
	{
		// The list is copied, cleared and refilled in place, so callers holding it see the change.
		// For example, [A,B,C] with index 1 becomes [A,X,B,C].
		ArrayList<Command> tmp = new ArrayList<Command>();
		for (int p = 0; p < list.size(); p++) {
			tmp.add(list.get(p));
		}
		list.clear();

		for (int p = 0; p < tmp.size(); p++) {
			if (p == index) {
				list.add(command);
			}
			list.add(tmp.get(p));
		}
		if (index == tmp.size()) {
			list.add(command);
		}
		return list;
	}

	/**
	 * XMLの要素の中に書く文字列の&、<、>を実体参照に置き換えて、返します。
	 * @param str 文字列
	 * @return　XMLに書ける文字列
	 */
	public static String escapeXml(String str)
	{
		return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

}
