/*
 * Base for editor commands: each holds a type string that selects its behaviour, a menu label, the
 * id of its page, and seventeen string parameters whose meaning depends on the type, all exposed
 * as getter/setter pairs. Many parameters are "resId||file" strings. getResourceFileName decodes
 * them per type with fileOf and merges the names with join. For ANIME it also opens the .ani file
 * from the project's resource folder to add that animation's frame images. getLayerId and
 * getPaintListener return empty defaults here.
 */
package jp.cynoro.editor.model;

import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.editor.handler.GameResourceHandler;

import org.eclipse.swt.events.PaintListener;

/**
 * 全コマンドの基底。param1～param17 と pageId は XMLEncoder で header.xml に保存される。
 */
public abstract class AbstractCommand implements Command {

	/** コマンドの種類（タグと連動） */
	protected String type = "";
	/** メニュー表示名 */
	protected String menu = "";
	/** ページID */
	protected int pageId = 0;

	protected String param1 = "";
	protected String param2 = "";
	protected String param3 = "";
	protected String param4 = "";
	protected String param5 = "";
	protected String param6 = "";
	protected String param7 = "";
	protected String param8 = "";
	protected String param9 = "";
	protected String param10 = "";
	protected String param11 = "";
	protected String param12 = "";
	protected String param13 = "";
	protected String param14 = "";
	protected String param15 = "";
	protected String param16 = "";
	protected String param17 = "";

	public String getType() {
		return type;
	}

	public String getMenu() {
		return menu;
	}

	public void setPageId(int pageId) {
		this.pageId = pageId;
	}

	public int getPageId() {
		return pageId;
	}

	public String getParam1() {
		return param1;
	}

	public void setParam1(String param1) {
		this.param1 = param1;
	}

	public String getParam2() {
		return param2;
	}

	public void setParam2(String param2) {
		this.param2 = param2;
	}

	public String getParam3() {
		return param3;
	}

	public void setParam3(String param3) {
		this.param3 = param3;
	}

	public String getParam4() {
		return param4;
	}

	public void setParam4(String param4) {
		this.param4 = param4;
	}

	public String getParam5() {
		return param5;
	}

	public void setParam5(String param5) {
		this.param5 = param5;
	}

	public String getParam6() {
		return param6;
	}

	public void setParam6(String param6) {
		this.param6 = param6;
	}

	public String getParam7() {
		return param7;
	}

	public void setParam7(String param7) {
		this.param7 = param7;
	}

	public String getParam8() {
		return param8;
	}

	public void setParam8(String param8) {
		this.param8 = param8;
	}

	public String getParam9() {
		return param9;
	}

	public void setParam9(String param9) {
		this.param9 = param9;
	}

	public String getParam10() {
		return param10;
	}

	public void setParam10(String param10) {
		this.param10 = param10;
	}

	public String getParam11() {
		return param11;
	}

	public void setParam11(String param11) {
		this.param11 = param11;
	}

	public String getParam12() {
		return param12;
	}

	public void setParam12(String param12) {
		this.param12 = param12;
	}

	public String getParam13() {
		return param13;
	}

	public void setParam13(String param13) {
		this.param13 = param13;
	}

	public String getParam14() {
		return param14;
	}

	public void setParam14(String param14) {
		this.param14 = param14;
	}

	public String getParam15() {
		return param15;
	}

	public void setParam15(String param15) {
		this.param15 = param15;
	}

	public String getParam16() {
		return param16;
	}

	public void setParam16(String param16) {
		this.param16 = param16;
	}

	public String getParam17() {
		return param17;
	}

	public void setParam17(String param17) {
		this.param17 = param17;
	}

	public String getLayerId() {
		return "";
	}

	public PaintListener getPaintListener() {
		return null;
	}

	@Override
	public Object clone() {
		// Object.clone gives a shallow field copy; the fields declared here are Strings and ints,
		// so setting a parameter on the copy leaves the original unchanged. If the class is not
		// Cloneable, the exception is swallowed and null is returned.
		Object result = null;
		try {
			result = super.clone();
		} catch (CloneNotSupportedException e) {
			result = null;
		}
		return result;
	}

	/**
	 * このコマンドが使うリソースのファイル名（複数はカンマ区切り、なしは空文字）
	 */
	public String getResourceFileName(Project project) {
		// For example, IMAGE with "2||IMAGE_2.png" gives "IMAGE_2.png", and IMAGE_BUTTON with
		// "1||IMAGE_1.png" and "2||IMAGE_2.png" gives "IMAGE_1.png,IMAGE_2.png".
		if ("IMAGE".equals(type) || "MUSIC".equals(type) || "AUDIO".equals(type) || "TOUCH_MUSIC".equals(type)) {
			return fileOf(param1);
		} else if ("IMAGE_ANIMATION".equals(type) || "MOVIE".equals(type)) {
			// param1 is returned as is, because these types store plain names, comma-separated
			// when there are several.
			return param1;
		} else if ("IMAGE_BUTTON".equals(type) || "SAVE_BUTTON".equals(type) || "LOAD_BUTTON".equals(type)) {
			return join(fileOf(param1), fileOf(param2));
		} else if ("WAIT".equals(type)) {
			// Only a wait whose param3 is "1" has an image in param4; any other value names no
			// file.
			return "1".equals(param3) ? fileOf(param4) : "";
		} else if ("URL".equals(type)) {
			return fileOf(param7);
		} else if ("ANIME".equals(type)) {
			String ani_file = fileOf(param1);
			if (ani_file.equals("")) {
				return "";
			}
			// .ani の中の画像も使う
			String ani_path = project.getResourceFolder() + EditorSetting.FILE_SEPERATEOR + new File(ani_file).getName();
			try (XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(ani_path)))) {
				GameResourceHandler.checkResourceConfig(ani_path, ImageAnimation.class);
				ImageAnimation ani = (ImageAnimation) decoder.readObject();
				return join(ani_file, ani.getFileNames());
			} catch (Exception e) {
				ErrorLog.write("AbstractCommand.getResourceFileName:" + e.getMessage());
				// If the .ani is missing or unreadable, only the animation file itself is reported
				// and the error is logged.
				return ani_file;
			}
		}
		return "";
	}

	/** "resId||file" のファイル部分 */
	private static String fileOf(String param) {
		int index = param.indexOf("||");
		// A value without "||" gives "", so an unset parameter names no file; "3||MUSIC_3.wav"
		// gives "MUSIC_3.wav".
		return index < 0 ? "" : param.substring(index + 2);
	}

	/**
	 * Joins two name lists with a comma, dropping an empty side so no stray comma appears; ("",
	 * "") gives "".
	 */
	private static String join(String first, String second) {
		if (first.equals("")) {
			return second;
		}
		return second.equals("") ? first : first + "," + second;
	}
}
