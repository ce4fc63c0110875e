/*
 * Editor model of a command that shows a clickable URL link, either as text laid out in a text box
 * or as an image, chosen by param6 ("0" means text). getXmlTag reads one packed layout, where
 * param4 holds "textboxId||x||y||url", param7 an image file name after "||" and param8 "x||y".
 * parse builds a PlayCommandURL and reads that same layout only when
 * PlayGameThread.getStart_style() returns 0. Otherwise it reads one value per field: param3 to
 * param5 as RGB and param7 to param17 as sizes, positions, URL, image, layer and show flag. In
 * both cases param1 is the link text, whose ##name## and ##code.name## placeholders are filled in
 * before layout.
 */
package jp.cynoro.editor.model;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.pelmelia.swt.graphics.BoundedTextLayout;
import jp.pelmelia.util.Util;
import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.play.PlayGameThread;
import jp.cynoro.play.model.PlayCommandURL;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Display;

public class CommandURL extends AbstractCommand
{
	public CommandURL()
	{
		super();
		this.type = "URL";
		this.menu = "URLリンクの表示";
	}
	
	public String getTitle(ArrayList<GameResource> resource_list)
	{
		String title = "URLリンクの表示";
		// When param6 is "0" the value of getParam1() is appended with no separator. Otherwise the
		// title gets the text after the first "||" in param7, or nothing when param7 has no "||".
		if ("0".equals(this.param6))
		{
			title += getParam1();
		}
		else
		{
			int command_index_1 = param7.indexOf("||", 0);
			String file_name = command_index_1 < 0 ? "" : param7.substring(command_index_1 + 2);
			
			title += file_name;
		}
		return title;
	}

	public String getXmlTag(GameSetting setting)
	{
		String tags = "<command>\r\n";
		tags += "<command_type>" + this.type + "</command_type>\r\n";

		if ("0".equals(this.param6))
		{
			tags += "<text>" + Util.escapeXml(this.param1) + "</text>\r\n";
			tags += "<text_font>" + this.param2 + "</text_font>\r\n";
			// param3 holds "r||g||b", so "255||0||64" splits at indexes 3 and 6 into 255, 0 and
			// 64. An empty color is written as 0, 0, 0.
			if (!this.param3.equals(""))
			{
				String rgb = this.param3;

				int command_index_1 = rgb.indexOf("||", 0);
				int command_index_2 = rgb.indexOf("||", command_index_1 + 2);

				String r = rgb.substring(0, command_index_1);
				String g = rgb.substring(command_index_1 + 2, command_index_2);
				String b = rgb.substring(command_index_2 + 2);

				tags += "<text_color_r>" + r + "</text_color_r>\r\n";
				tags += "<text_color_g>" + g + "</text_color_g>\r\n";
				tags += "<text_color_b>" + b + "</text_color_b>\r\n";
			}
			else 
			{
				tags += "<text_color_r>" + 0 + "</text_color_r>\r\n";
				tags += "<text_color_g>" + 0 + "</text_color_g>\r\n";
				tags += "<text_color_b>" + 0 + "</text_color_b>\r\n";
			}

			// The text box id from param4 is looked up in the setting, and that box's width and
			// height are written as text_width and text_height.
			if (!this.param4.equals(""))
			{
				int command_index_1 = this.param4.indexOf("||");
				int command_index_2 = this.param4.indexOf("||", command_index_1 + 2);
				int command_index_3 = this.param4.indexOf("||", command_index_2 + 2);

				String textbox_id = this.param4.substring(0, command_index_1);
				String text_x = this.param4.substring(command_index_1 + 2, command_index_2);
				String text_y = this.param4.substring(command_index_2 + 2, command_index_3);
				TextBox textbox = setting.getTextBoxById(textbox_id);

				String Text_url = this.param4.substring(command_index_3 + 2);
				
				tags += "<text_width>" + textbox.getWidth() + "</text_width>\r\n";
				tags += "<text_height>" + textbox.getHeight() + "</text_height>\r\n";
				tags += "<text_x>" + text_x + "</text_x>\r\n";
				tags += "<text_y>" + text_y + "</text_y>\r\n";
				tags += "<text_url>" + Util.escapeXml(Text_url) + "</text_url>\r\n";
			}
		}
		else
		{
			if (!this.param7.equals(""))
			{
				int command_index_1 = this.param7.indexOf("||", 0);
				String file_name = this.param7.substring(command_index_1 + 2);
				
				tags += "<image>" + file_name + "</image>\r\n";
			}
			String image_x = "";
			String image_y = "";
			
			// param8 holds "x||y" for the image position; when it is empty both tags are written
			// empty.
			if (!this.param8.equals(""))
			{
				int command_index_1 = this.param8.indexOf("||", 0);
				image_x = this.param8.substring(0, command_index_1);
				image_y = this.param8.substring(command_index_1 + 2);
			}
			tags += "<image_x>" + image_x + "</image_x>\r\n";
			tags += "<image_y>" + image_y + "</image_y>\r\n";

			// In image mode only the URL, the fourth "||" part of param4, is used; the text box id
			// and text position are skipped.
			if (!this.param4.equals(""))
			{
				int command_index_1 = this.param4.indexOf("||");
				int command_index_2 = this.param4.indexOf("||", command_index_1 + 2);
				int command_index_3 = this.param4.indexOf("||", command_index_2 + 2);

				String Text_url = this.param4.substring(command_index_3 + 2);
				
				tags += "<image_url>" + Util.escapeXml(Text_url) + "</image_url>\r\n";
			}
		}
		// Layer id and show flag are written in both modes, after the mode-specific tags.
		tags += "<text_layer_id>" + this.param5 + "</text_layer_id>\r\n";
		tags += "<image_show>" + this.param6 + "</image_show>\r\n";

		tags += "</command>\r\n";
		return tags;
	}	
		
	/**
	 * Returns param5, the field written as text_layer_id; parse takes the layer id from param16
	 * instead when the start style is not 0.
	 */
	public String getLayerId()
	{
		return this.param5;
	}

	/**
	 * display and font_size build an SWT Font and TextLayout, and that font is also set on gc.
	 * param_map supplies ##name## values, global_map supplies ##code.name## values, and
	 * header_resources maps image names to loaded Images. Values not set in the non-zero style
	 * keep their defaults: null for URL, layer and image, and 0 for the numbers.
	 */
	public PlayCommandURL parse(Display display, GC gc, GameSetting setting, int font_size, Hashtable<String, Object> param_map, Hashtable<String, Hashtable<String, Object> > global_map, Hashtable<String, Object> header_resources)
	{
		String layer_id = null;

		Image wait_image = null;
		String url = null;

		int is_show_image = 0;
		int x = 0;
		int y = 0;
		int wx = 0;
		int wy = 0    ;

		BoundedTextLayout bounded = null;
		int box_width = 0;
		int box_height = 0;
		// Start style 0 reads the packed "||" layout that getXmlTag also uses; any other style
		// reads one value per field.
		if(PlayGameThread.getStart_style() == 0)
		{
			String string = this.param1;
			
			ArrayList<Param> params = setting.getTxtParams();
			for (int i = 0; i < params.size(); i++) 
			{
				Param param = params.get(i);
				if (param != null) 
				{
					// regex1 tests whether the text holds a global reference ##code.name##, where
					// code is digits and lowercase letters, and regex2 finds each such reference.
					// Without one, only the plain ##name## form is replaced from param_map.
					String regex1 = ".*##[\\da-z]*\\." + param.getName() + "##.*";
					String regex2 = "##[\\da-z]*\\." + param.getName() + "##";

					if (string.matches(regex1)) 
					{
						Pattern pattern = Pattern.compile(regex2);
						Matcher ma = pattern.matcher(string);					  

						ArrayList<String> list = new ArrayList<String>();

						while (ma.find()) 
						{
							String group = ma.group();
							
							list.add(group);
						}

						for (int j = 0; j < list.size(); j++) 
						{
							// The code lies between the leading "##" and the first dot, and the
							// key runs up to the closing "##". So "##ab1.score##" gives code "ab1"
							// and key "score", read from global_map.get("ab1"); a missing table or
							// key becomes an empty string.
							String code = list.get(j).substring(2, list.get(j).indexOf("."));
							String key = list.get(j).substring(list.get(j).indexOf(".") + 1, list.get(j).lastIndexOf("##") );

							Hashtable<String, Object> table = global_map.get(code);
							
							String replace = "";
							if (table == null)
							{
								replace = "";
							}
							else
							{
								if (table.get(key) == null)
								{
									replace = "";
								}
								else
								{
									replace = (String)table.get(key);
								}
							}
							string = string.replace(list.get(j), replace);
						}
					}
					else
					{
						string = string.replace("##" + param.getName() + "##", (String)param_map.get(param.getName()));
					}
				}
			}
			
			ArrayList<Param> numParams = setting.getNumParams();

			for (int i = 0; i < numParams.size(); i++) 
			{
				
				Param param = numParams.get(i);
				if (param != null) 
				{

					String regex1 = ".*##[\\da-z]*\\." + param.getName() + "##.*";
					String regex2 = "##[\\da-z]*\\." + param.getName() + "##";

					if (string.matches(regex1)) 
					{
						Pattern pattern = Pattern.compile(regex2);
						Matcher ma = pattern.matcher(string);					  

						ArrayList<String> list = new ArrayList<String>();

						while (ma.find()) 
						{
							String group = ma.group();
							
							list.add(group);
						}

						for (int j = 0; j < list.size(); j++) 
						{
							String code = list.get(j).substring(2, list.get(j).indexOf("."));
							String key = list.get(j).substring(list.get(j).indexOf(".") + 1, list.get(j).lastIndexOf("##") );

							Hashtable<String, Object> table = global_map.get(code);
							
							String replace = "";
							if (table == null)
							{
								// Number parameters differ only in their fallback, "0" instead of
								// empty. Their values are turned to text by string concatenation,
								// so they need not be Strings.
								replace = "0";
							}
							else
							{
								if (table.get(key) == null)
								{
									replace = "0";
								}
								else
								{
									replace = "" + table.get(key);
								}
							}
							string = string.replace(list.get(j), replace);
						}
					}
					else
					{
						string = string.replace("##" + param.getName() + "##", "" + param_map.get(param.getName()));
					}
				}
			}
			
			int font_type = 0;
			if (!"".equals(this.param2))
			{
				font_type = Integer.parseInt(this.param2);
			}
			Color color = Util.getColorFromRgbStr(display, this.param3);

			// param4 is split as in getXmlTag, and its x and y parts must be integer text or
			// parseInt throws.
			int command_index_1 = this.param4.indexOf("||", 0);
			int command_index_2 = this.param4.indexOf("||", command_index_1 + 2);
			int command_index_3 = this.param4.indexOf("||", command_index_2 + 2);

			String textbox_id = this.param4.substring(0, command_index_1);
			String text_x = this.param4.substring(command_index_1 + 2, command_index_2);
			String text_y = this.param4.substring(command_index_2 + 2, command_index_3);
			String text_url = this.param4.substring(command_index_3 + 2);

			TextBox textbox = setting.getTextBoxById(textbox_id);
			
			box_width = textbox.getWidth();
			box_height = textbox.getHeight();
			x = Integer.parseInt(text_x);
			y = Integer.parseInt(text_y);
			
			Font font2 = new Font(display, EditorSetting.PREVIEW_FONT_PROPORTIONAL, font_size, font_type);

			gc.setFont(font2);
			
			org.eclipse.swt.graphics.TextLayout textlayout = new org.eclipse.swt.graphics.TextLayout(display);
			
			textlayout.setFont(font2);
			
			// The wrap width is the box width minus the x offset, e.g. 300 - 20 = 280. When that
			// is zero or negative, no width is set and the layout keeps its default.
			if (box_width - x > 0)
			{
				textlayout.setWidth(box_width - x);
			}
			textlayout.setJustify(false);
			
			bounded = new BoundedTextLayout(textlayout);
			bounded.setHeight(box_height);
			bounded.setText(string);
			bounded.setForeground(color);
			
			// param8 "wx||wy" gives the image position; with no "||" or with empty parts, both
			// fall back to 0.
			int command_index_4 = param8.indexOf("||", 0);
			
			String m_x = command_index_4 < 0 ? "" : param8.substring(0, command_index_4);
			String m_y = command_index_4 < 0 ? "" : param8.substring(command_index_4 + 2);
			
			if("".equals(m_x))
			{
				wx = 0;
			}
			else
			{
				wx = Integer.parseInt(m_x);
			}
			
			if("".equals(m_y))
			{
				wy = 0;
			}
			else
			{
				wy = Integer.parseInt(m_y);
			}
			
			if (!"".equals(this.param5))
			{
				layer_id = this.param5;
			}
			
			// Here param6 must be integer text, whereas getTitle and getXmlTag only compare it
			// with "0".
			is_show_image = Integer.parseInt(this.param6);

			int command_index1 = param7.indexOf("||", 0);
			String file_name = command_index1 < 0 ? "" : param7.substring(command_index1 + 2);
			// A file name not present in header_resources leaves wait_image null.
			wait_image = (Image)header_resources.get(file_name);
			
			url = text_url;

		}
		else
		{
			String string = this.param1;
			
			ArrayList<Param> params = setting.getTxtParams();
			for (int i = 0; i < params.size(); i++) 
			{
				Param param = params.get(i);
				if (param != null) 
				{
					String regex1 = ".*##[\\da-z]*\\." + param.getName() + "##.*";
					String regex2 = "##[\\da-z]*\\." + param.getName() + "##";

					if (string.matches(regex1)) 
					{
						Pattern pattern = Pattern.compile(regex2);
						Matcher ma = pattern.matcher(string);					  

						ArrayList<String> list = new ArrayList<String>();

						while (ma.find()) 
						{
							String group = ma.group();
							
							list.add(group);
						}

						for (int j = 0; j < list.size(); j++) 
						{
							String code = list.get(j).substring(2, list.get(j).indexOf("."));
							String key = list.get(j).substring(list.get(j).indexOf(".") + 1, list.get(j).lastIndexOf("##") );

							Hashtable<String, Object> table = global_map.get(code);
							
							String replace = "";
							if (table == null)
							{
								replace = "";
							}
							else
							{
								if (table.get(key) == null)
								{
									replace = "";
								}
								else
								{
									replace = (String)table.get(key);
								}
							}
							string = string.replace(list.get(j), replace);
						}
					}
					else
					{
						string = string.replace("##" + param.getName() + "##", (String)param_map.get(param.getName()));
					}
				}
			}
			
			int font_type = 0;
			if (!"".equals(this.param2))
			{
				font_type = Integer.parseInt(this.param2);
			}
			
			Color color = null;
			// A color is built only when param3, param4 and param5 are all set; otherwise no
			// foreground is set on the layout.
			if (!"".equals(this.param3) && (!"".equals(this.param4)) && (!"".equals(this.param5)))
			{
				color = new Color(display, new RGB (Integer.parseInt(this.param3), Integer.parseInt(this.param4), Integer.parseInt(this.param5)));
			}
			
			if (!"".equals(this.param7))
			{
				box_width = Integer.parseInt(this.param7);
			}
			if (!"".equals(this.param8))
			{
				box_height = Integer.parseInt(this.param8);
			}
			if (!"".equals(this.param9))
			{
				x = Integer.parseInt(this.param9);
			}
			if (!"".equals(this.param10))
			{
				y = Integer.parseInt(this.param10);
			}
			if (!"".equals(this.param11))
			{
				url = this.param11;
			}

			Font font = new Font(display, EditorSetting.PREVIEW_FONT_PROPORTIONAL, font_size, font_type);

			gc.setFont(font);
			
			TextLayout textlayout = new TextLayout(display);
			
			textlayout.setFont(font);
	        
			// Unlike style 0, the wrap width is set only when both box_width and x are nonzero,
			// and the difference is not checked for being positive.
			if (box_width != 0)
			{
				if (x != 0)
				{
					textlayout.setWidth(box_width - x);
				}
			}
			textlayout.setJustify(false);
			
			bounded = new BoundedTextLayout(textlayout);
			bounded.setHeight(box_height);
			bounded.setText(string);

			if (color != null)
			{
				bounded.setForeground(color);
			}

			if (!"".equals(this.param12))
			{
				// A resource that is not an Image makes the cast throw, which is caught and leaves
				// wait_image null.
				try
				{
					wait_image = (Image)header_resources.get(this.param12);
				}
				catch (Exception ex)
				{
					wait_image = null;
				}
			}
			if (!"".equals(this.param13))
			{
				wx = Integer.parseInt(param13);
			}
			
			if (!"".equals(this.param14))
			{
				wy = Integer.parseInt(param14);
			}
			
			// A non-empty param15 overrides the URL already taken from param11.
			if (!"".equals(this.param15))
			{
				url = param15;
			}
			
			if (!"".equals(this.param16))
			{
				layer_id = param16;
			}

			if (!"".equals(this.param17))
			{
				is_show_image = Integer.parseInt(param17);
			}
			
		}

		return new PlayCommandURL(bounded, box_width, box_height, x, y, url, layer_id, wait_image, wx, wy, is_show_image);
	}

}
