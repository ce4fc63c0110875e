/*
 * Gives out one shared StyleSetting whose fonts are each created on the first request and reused
 * afterwards, so every widget asking for the same style gets the same Font object.
 */
package jp.cynoro.editor.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

public class StyleSetting {

	//インスタンス
	private static StyleSetting my_instance;
	
	//フォントのキャッシュ
	protected Font label_font_proportional_large;
	/**
	 * Cached medium, normal-weight font, shared by getLabelFontMedium and getTextFontMedium.
	 */
	protected Font label_font_proportional_normal;
	protected Font text_font_fixed_normal;
	
	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static StyleSetting getInstance() {
		if (my_instance == null) {
			my_instance = new StyleSetting();
		}
		return my_instance;
	}

	/**
	 * ラベル用フォント(大)の取得
	 */
	public Font getLabelFontLargeBold(){
		// Fonts are built on Display.getCurrent(), the display of the calling thread, so the first
		// call must come from the UI thread.
		if(label_font_proportional_large == null)
			label_font_proportional_large = new Font(Display.getCurrent(),
					EditorSetting.LABEL_FONT_PROPORTIONAL,
					EditorSetting.LABEL_FONT_LARGE,
					SWT.BOLD);
		return label_font_proportional_large;
	}

	/**
	 * ラベル用フォント(標準)の取得
	 */
	public Font getLabelFontMedium(){
		if(label_font_proportional_normal == null)
			label_font_proportional_normal = new Font(Display.getCurrent(),
					EditorSetting.LABEL_FONT_PROPORTIONAL,
					EditorSetting.LABEL_FONT_MEDIUM,
					SWT.NORMAL);
		return label_font_proportional_normal;
	}
	
	/**
	 * テキスト用フォント(標準)の取得
	 */
	public Font getTextFontMedium(){
		// Returns the same cached font as getLabelFontMedium, creating it if neither method has
		// been called yet.
		if(label_font_proportional_normal == null)
			label_font_proportional_normal = new Font(Display.getCurrent(),
					EditorSetting.LABEL_FONT_PROPORTIONAL,
					EditorSetting.LABEL_FONT_MEDIUM,
					SWT.NORMAL);
		return label_font_proportional_normal;
	}	
}
