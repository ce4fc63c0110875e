/*
 * Holds one message command as string parameters and turns it either into an XML fragment for the
 * saved scenario or into a play command ready to draw. getXmlTag splits the colour and text box
 * fields, which are joined with '||', and looks up the text box in the GameSetting. It writes that
 * text box's size and wait-image settings next to the message. parse replaces ##name## and
 * ##id.name## placeholders from the local and global parameter tables, then builds a font, an SWT
 * TextLayout wrapped in a BoundedTextLayout, and a wait image taken from header_resources. Which
 * parameter slots parse reads depends on PlayGameThread.getStart_style(): 0 uses the text box form
 * in param1 to param8, and any other value reads values stored directly across param1 to param17.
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
import jp.cynoro.play.model.PlayCommandMessage;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Display;

//メッセージ表示です。
public class CommandMessage extends AbstractCommand {
	/**
	 * Sets the type key that getXmlTag writes as <command_type>, and the label used for the menu.
	 */
	public CommandMessage(){
		this.type = "MESSAGE";
		this.menu = "メッセージの表示";
	}
	
	//画面に表示するタイトルの取得です。
	public String getTitle(ArrayList<GameResource> resourceList){
		// param1 holds the raw message text and is shown after the prefix without escaping.
		String title = "メッセージ表示:" + getParam1();
		return title;
	}
	//xmlのタグを取得します。
	public String getXmlTag(GameSetting setting){
		// Every tag ends with CRLF; only param1 goes through Util.escapeXml, and the other fields
		// are written exactly as stored.
		String tags = "<command>\r\n";
		tags += "<command_type>" + this.type + "</command_type>\r\n";
		tags += "<text>" + Util.escapeXml(this.param1) + "</text>\r\n";
		tags += "<text_font>" + this.param2 + "</text_font>\r\n";
		if(!this.param3.equals("")){
			//param3=r||g||bが格納されているため分解する
			String str = this.param3;
			// Example: "255||128||0" gives cmdIndex_1 = 3 and cmdIndex_2 = 8, so the parts are
			// "255", "128" and "0".
			int cmdIndex_1 = str.indexOf("||", 0);
			int cmdIndex_2 = str.indexOf("||",cmdIndex_1 + 2);
			String text_color_r = str.substring(0, cmdIndex_1);
			String text_color_g = str.substring(cmdIndex_1 + 2, cmdIndex_2);
			String text_color_b = str.substring(cmdIndex_2 + 2);
			tags += "<text_color_r>" + text_color_r + "</text_color_r>\r\n";
			tags += "<text_color_g>" + text_color_g + "</text_color_g>\r\n";
			tags += "<text_color_b>" + text_color_b + "</text_color_b>\r\n";
		}
		else{
			// An empty colour field is exported as black, 0, 0, 0.
			tags += "<text_color_r>" + 0 + "</text_color_r>\r\n";
			tags += "<text_color_g>" + 0 + "</text_color_g>\r\n";
			tags += "<text_color_b>" + 0 + "</text_color_b>\r\n";
		}
		// When param4 is empty, no size, position or wait-image tags are written for this command.
		if(!this.param4.equals("")){
			//param4=#textbox.id||#textbox.x||#textbox.yが格納されているため分解する
			int cmdIndex_1 = this.param4.indexOf("||",0);
			int cmdIndex_2 = this.param4.indexOf("||", cmdIndex_1 + 2);
			String textbox_id = this.param4.substring(0,cmdIndex_1);
			String text_x = this.param4.substring(cmdIndex_1 + 2, cmdIndex_2);
			String text_y = this.param4.substring(cmdIndex_2 + 2);
			// Width, height and the wait-image settings come from the shared TextBox in the
			// setting, while x and y come from this command, so editing the text box changes the
			// export of every message that uses it.
			TextBox textBox = setting.getTextBoxById(textbox_id);
			tags += "<text_width>" + textBox.getWidth() + "</text_width>\r\n";
			tags += "<text_height>" + textBox.getHeight() + "</text_height>\r\n";
			tags += "<text_x>" + text_x + "</text_x>\r\n";
			tags += "<text_y>" + text_y + "</text_y>\r\n";
			tags += "<image_show>" + textBox.getIsShowImage() + "</image_show>\r\n";
			tags += "<image>" + textBox.getResourceName() + "</image>\r\n";
			tags += "<image_x>" + textBox.getMX() + "</image_x>\r\n";
			tags += "<image_y>" + textBox.getMY() + "</image_y>\r\n";
		}
		// In the text box form of parse, param6 "0" sets isPoint, param7 "0" sets isStop and
		// param8 "1" sets isLineStop.
		tags += "<text_layer_id>" + this.param5 + "</text_layer_id>\r\n";
		tags += "<text_type>" + this.param6 + "</text_type>\r\n";
		tags += "<is_stop>" + this.param7 + "</is_stop>\r\n";
		tags += "<is_line_stop>" + this.param8 + "</is_line_stop>\r\n";
		tags += "</command>\r\n";		
		return tags;
	}
	
	/**
	 * param5 is the layer slot of the text box form only; the direct-value branch of parse takes
	 * its layer from param14.
	 */
	public String getLayerId(){
		return this.param5;
	}

	//パラメータの内容を解析して、表示用のコマンドを作成して返します。
	public PlayCommandMessage parse(Display display, GC gc, GameSetting setting, int fontSize,
			Hashtable<String,Object> param_map,Hashtable<String,Hashtable<String,Object>> global_map,Hashtable<String,Object> header_resources){
		// These locals are passed unchanged to PlayCommandMessage, so any field that a branch does
		// not set keeps 0, false or null.
		BoundedTextLayout tl = null;
		int tw = 0;
		int th = 0;
		boolean isPoint = false;
		boolean isStop = false;
		boolean isLineStop = false;
		Image wait_image = null;
		int isShowImage = 0;
		String layer_id = null;
		int x = 0;
		int y = 0;
		int wx = 0;
		int wy = 0;
		//テキストボックスの設定を使う場合
		if(PlayGameThread.getStart_style() == 0){
			String msg = this.param1;
			
			//メッセージ内のパラメータを置き換える。テキストのパラメータ処理
			ArrayList<Param> txtParamList = setting.getTxtParams();
			// For each text parameter name, every "##id.name##" is replaced first by
			// global_map.get(id).get(name), or by "" if either lookup is missing. After that,
			// "##name##" is replaced by the param_map value. Example: "Hi ##3.name##" with
			// global_map {"3": {"name": "Ann"}} becomes "Hi Ann". The id part may contain only
			// digits and lowercase letters, and it may be empty.
			for(int i = 0; i < txtParamList.size(); i++){
				Param param = txtParamList.get(i);
				if(param != null){
					String reg1 = ".*##[\\da-z]*\\." + param.getName() + "##.*";
					String reg2 = "##[\\da-z]*\\." + param.getName() + "##";
					// DOTALL lets "." cross line breaks, so a message containing one still matches
					// reg1, and the local "##name##" form is replaced as well.
					if(Pattern.compile(reg1, Pattern.DOTALL).matcher(msg).matches()){
						Pattern p = Pattern.compile(reg2);
						Matcher m = p.matcher(msg);
						ArrayList<String> match_list = new ArrayList<String>();
						// All matches are collected before any replacement, so that msg is not
						// changed while the matcher scans it.
						while(m.find()){
							String str = m.group();
							match_list.add(str);
						}
						for(int j = 0; j < match_list.size(); j++){
							// The id is the text between the leading "##" and the first "."; the
							// name is the text between that "." and the last "##".
							String id = match_list.get(j).substring(2, match_list.get(j).indexOf("."));
							String name = match_list.get(j).substring(match_list.get(j).indexOf(".") + 1, match_list.get(j).lastIndexOf("##"));
							Hashtable<String,Object> global_params = global_map.get(id);
							String value;
							if(global_params == null)
								value = "";
							else if(global_params.get(name) == null)
								value = "";
							else
								value = (String)global_params.get(name);
							
							msg = msg.replace(match_list.get(j), value);	
						}
					}
					// The local value is cast to String, so text parameters are expected to hold
					// String values in param_map.
					if(msg.contains("##" + param.getName() + "##"))
						msg = msg.replace("##" + param.getName() + "##", (String)param_map.get(param.getName()));
				}
			}
			
			//メッセージ内のパラメータを置き換える。数値のパラメータ処理
			ArrayList<Param> numParamList = setting.getNumParams();
			// Works like the text loop, except that a missing global value becomes "0" and values
			// are converted with String.valueOf. For example, Integer 5 becomes "5", and a name
			// that is absent from param_map becomes "null".
			for(int i = 0; i < numParamList.size(); i++){
				Param param = numParamList.get(i);
				if(param != null){
					String reg1 = ".*##[\\da-z]*\\." + param.getName() + "##.*";
					String reg2 = "##[\\da-z]*\\." + param.getName() + "##";
					if(Pattern.compile(reg1, Pattern.DOTALL).matcher(msg).matches()){
						Pattern p = Pattern.compile(reg2);
						Matcher m = p.matcher(msg);
						ArrayList<String> match_list = new ArrayList<String>();
						while(m.find()){
							String str = m.group();
							match_list.add(str);
						}
						for(int j = 0; j < match_list.size(); j++){
							String id = match_list.get(j).substring(2, match_list.get(j).indexOf("."));
							String name = match_list.get(j).substring(match_list.get(j).indexOf(".") + 1, match_list.get(j).lastIndexOf("##"));
							Hashtable<String,Object> global_params = global_map.get(id);
							String value;
							if(global_params == null)
								value = "0";
							else if(global_params.get(name) == null)
								value = "0";
							else
								value = String.valueOf(global_params.get(name));
							
							msg = msg.replace(match_list.get(j), value);	
						}
					}
					if(msg.contains("##" + param.getName() + "##"))
						msg = msg.replace("##" + param.getName() + "##", String.valueOf(param_map.get(param.getName())));
				}
			}
			
			// param2 is the SWT font style number passed to the Font constructor; param3 is the
			// colour string in the '||' form.
			int style = Integer.parseInt(this.param2);
			Color color = Util.getColorFromRgbStr(display, this.param3);
			//param4=#textbox.id||#textbox.x||#textbox.yが格納されているため分解する
			int cmdIndex_1 = this.param4.indexOf("||",0);
			int cmdIndex_2 = this.param4.indexOf("||", cmdIndex_1 + 2);
			String textbox_id = this.param4.substring(0,cmdIndex_1);
			String text_x = this.param4.substring(cmdIndex_1 + 2, cmdIndex_2);
			String text_y = this.param4.substring(cmdIndex_2 + 2);
			// The text box supplies the wrap width and height, while the position comes from this
			// command's own param4.
			TextBox textbox = setting.getTextBoxById(textbox_id);
			
			tw = textbox.getWidth();
			th = textbox.getHeight();
			x = Integer.parseInt(text_x);
			y = Integer.parseInt(text_y);
			
			if(!"".equals(this.param5))
				layer_id = this.param5;
			if("0".equals(this.param6))
				isPoint = true;
			if("0".equals(this.param7))
				isStop = true;
			if("1".equals(this.param8))
				isLineStop = true;
			
			//メッセージ描画用のパラメータを設定する
			Font font = new Font(display, EditorSetting.PREVIEW_FONT_PROPORTIONAL, fontSize, style);
			gc.setFont(font);
			TextLayout textLayout = new TextLayout(display);
			textLayout.setFont(font);
			// A width of zero or less is replaced by 1, so the layout always gets a positive wrap
			// width.
			if(tw <= 0)
				textLayout.setWidth(1);
			else
				textLayout.setWidth(tw);
			textLayout.setJustify(false);
			
			//テキストレイアウトの生成
			tl = new BoundedTextLayout(textLayout);
			// th limits the height of the BoundedTextLayout; tw only sets the wrap width.
			tl.setHeight(th);
			// A line break typed as "\n" alone ends its row with "\r", as "\r\n" does, so the
			// game can stop at the end of each typed line (here and in the branch below).
			tl.setText(msg.replaceAll("\r?\n", "\r\n"));
			tl.setForeground(color);
			
			//wait_imageの生成
			String wait_image_name = textbox.getResourceName();
			// The image name is lowercased before it is looked up in header_resources.
			wait_image_name = wait_image_name.toLowerCase();
			wx = textbox.getMX();
			wy = textbox.getMY();
			isShowImage = textbox.getIsShowImage();
			wait_image = (Image)header_resources.get(wait_image_name);
		}
		//パラメータに値が直接格納されている場合
		else{
			// In the direct form, param2 is the style, param3 to param5 are RGB, param6 and param7
			// are the size, param8 and param9 the position, param10 to param13 the wait image,
			// param14 the layer, and param15 to param17 the flags.
			String msg = this.param1;
			
			//メッセージ内のパラメータを置き換える。テキストのパラメータ処理
			ArrayList<Param> txtParamList = setting.getTxtParams();
			// Placeholder replacement is the same as in the text box branch above.
			for(int i = 0; i < txtParamList.size(); i++){
				Param param = txtParamList.get(i);
				if(param != null){
					String reg1 = ".*##[\\da-z]*\\." + param.getName() + "##.*";
					String reg2 = "##[\\da-z]*\\." + param.getName() + "##";
					if(Pattern.compile(reg1, Pattern.DOTALL).matcher(msg).matches()){
						Pattern p = Pattern.compile(reg2);
						Matcher m = p.matcher(msg);
						ArrayList<String> match_list = new ArrayList<String>();
						while(m.find()){
							String str = m.group();
							match_list.add(str);
						}
						for(int j = 0; j < match_list.size(); j++){
							String id = match_list.get(j).substring(2, match_list.get(j).indexOf("."));
							String name = match_list.get(j).substring(match_list.get(j).indexOf(".") + 1, match_list.get(j).lastIndexOf("##"));
							Hashtable<String,Object> global_params = global_map.get(id);
							String value;
							if(global_params == null)
								value = "";
							else if(global_params.get(name) == null)
								value = "";
							else
								value = (String)global_params.get(name);
							
							msg = msg.replace(match_list.get(j), value);	
						}
					}
					if(msg.contains("##" + param.getName() + "##"))
						msg = msg.replace("##" + param.getName() + "##", (String)param_map.get(param.getName()));
				}
			}
			
			//メッセージ内のパラメータを置き換える。数値のパラメータ処理
			ArrayList<Param> numParamList = setting.getNumParams();
			for(int i = 0; i < numParamList.size(); i++){
				Param param = numParamList.get(i);
				if(param != null){
					String reg1 = ".*##[\\da-z]*\\." + param.getName() + "##.*";
					String reg2 = "##[\\da-z]*\\." + param.getName() + "##";
					if(Pattern.compile(reg1, Pattern.DOTALL).matcher(msg).matches()){
						Pattern p = Pattern.compile(reg2);
						Matcher m = p.matcher(msg);
						ArrayList<String> match_list = new ArrayList<String>();
						while(m.find()){
							String str = m.group();
							match_list.add(str);
						}
						for(int j = 0; j < match_list.size(); j++){
							String id = match_list.get(j).substring(2, match_list.get(j).indexOf("."));
							String name = match_list.get(j).substring(match_list.get(j).indexOf(".") + 1, match_list.get(j).lastIndexOf("##"));
							Hashtable<String,Object> global_params = global_map.get(id);
							String value;
							if(global_params == null)
								value = "0";
							else if(global_params.get(name) == null)
								value = "0";
							else
								value = String.valueOf(global_params.get(name));
							
							msg = msg.replace(match_list.get(j), value);	
						}
					}
					if(msg.contains("##" + param.getName() + "##"))
						msg = msg.replace("##" + param.getName() + "##", String.valueOf(param_map.get(param.getName())));
				}
			}
			
			int style = 0;
			// An empty style field keeps style 0, the plain font.
			if(!"".equals(this.param2))
				style = Integer.parseInt(this.param2);
			Color color = null;
			// A colour is created only when all three components are present; otherwise color
			// stays null and is passed to setForeground as null.
			if(!"".equals(this.param3) && !"".equals(this.param4) && !"".equals(this.param5)){
				color = new Color(display, new RGB(Integer.parseInt(this.param3), Integer.parseInt(this.param4), Integer.parseInt(this.param5)));
			}
			// Width and height are set only as a pair; if either is empty both stay 0, and the
			// width then becomes 1 below.
			if(!"".equals(this.param6) && !"".equals(this.param7)){
				tw = Integer.parseInt(this.param6);
				th = Integer.parseInt(this.param7);
			}
			if(!"".equals(this.param8) && !"".equals(this.param9)){
				x = Integer.parseInt(this.param8);
				y = Integer.parseInt(this.param9);
			}
			if("0".equals(this.param15))
				isPoint = true;
			if("0".equals(this.param16))
				isStop = true;
			if("1".equals(this.param17))
				isLineStop = true;
			
			//メッセージ描画用のパラメータを設定する
			Font font = new Font(display, EditorSetting.PREVIEW_FONT_PROPORTIONAL, fontSize, style);
			gc.setFont(font);
			TextLayout textLayout = new TextLayout(display);
			textLayout.setFont(font);
			if(tw <= 0)
				textLayout.setWidth(1);
			else
				textLayout.setWidth(tw);
			textLayout.setJustify(false);
			
			//テキストレイアウトの生成
			tl = new BoundedTextLayout(textLayout);
			tl.setHeight(th);
			tl.setText(msg.replaceAll("\r?\n", "\r\n"));
			tl.setForeground(color);
			
			//wait_imageの生成（位置と表示設定）
			if(!"".equals(this.param12))
				wx = Integer.parseInt(this.param12);
			if(!"".equals(this.param13))
				wy = Integer.parseInt(this.param13);
			if(!"".equals(this.param10))
				isShowImage = Integer.parseInt(this.param10);
			if(!"".equals(this.param14))
				layer_id = this.param14;
			
			//wait_imageの生成（イメージ）
			if(isShowImage == 1){
				if(this.param11 != null){
					try{
						wait_image = (Image)header_resources.get(this.param11);
					}
					catch(Exception e){
						wait_image = null;
					}
				}
			}
		}
		// Both branches end in this single constructor, so the argument order must match
		// PlayCommandMessage.
		return new PlayCommandMessage(tl, tw, th, x, y, isPoint, layer_id, isStop, isLineStop, wait_image, wx, wy, isShowImage);
	}
}
