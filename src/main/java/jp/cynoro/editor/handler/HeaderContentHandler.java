/*
 * Builds a list of Header objects from a SAX stream of XML. Each header holds its resource file
 * names and its pages, and each page holds its parsed commands. startElement opens a container and
 * records the current tag, characters collects that tag's text, and endElement either stores the
 * text or closes a container and attaches it to its parent. A command object is created when its
 * command_type text arrives, and the leaf tags that follow are mapped onto its numbered param
 * setters by type, some of them joined with "||". Callers read the results through getHeader and
 * getResources once parsing ends.
 */
package jp.cynoro.editor.handler;

import java.util.ArrayList;

import jp.cynoro.editor.model.AbstractCommand;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.CommandAnime;
import jp.cynoro.editor.model.CommandAudio;
import jp.cynoro.editor.model.CommandClearAll;
import jp.cynoro.editor.model.CommandClearLayer;
import jp.cynoro.editor.model.CommandEditGlobalNum;
import jp.cynoro.editor.model.CommandEditGlobalTxt;
import jp.cynoro.editor.model.CommandEditNum;
import jp.cynoro.editor.model.CommandEditTxt;
import jp.cynoro.editor.model.CommandImage;
import jp.cynoro.editor.model.CommandImageAnimation;
import jp.cynoro.editor.model.CommandImageButton;
import jp.cynoro.editor.model.CommandInputTxt;
import jp.cynoro.editor.model.CommandLoadButton;
import jp.cynoro.editor.model.CommandMessage;
import jp.cynoro.editor.model.CommandMovie;
import jp.cynoro.editor.model.CommandMusic;
import jp.cynoro.editor.model.CommandPageMove;
import jp.cynoro.editor.model.CommandSaveButton;
import jp.cynoro.editor.model.CommandSelectMove;
import jp.cynoro.editor.model.CommandStopMusic;
import jp.cynoro.editor.model.CommandTop;
import jp.cynoro.editor.model.CommandTouchMusic;
import jp.cynoro.editor.model.CommandURL;
import jp.cynoro.editor.model.CommandUseGlobalParam;
import jp.cynoro.editor.model.CommandUseParam;
import jp.cynoro.editor.model.CommandWait;
import jp.cynoro.editor.model.Header;
import jp.cynoro.editor.model.Page;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * All parse state lives in instance fields, so one instance follows one document at a time.
 * startDocument resets only the header list; the other fields are re-created when their container
 * element starts.
 */
public class HeaderContentHandler extends DefaultHandler {
	
	/**
	 * Header currently being filled; null outside a header element.
	 */
	private Header header;		
	/**
	 * Name of the most recently started element, cleared at every element end. After a child
	 * closes, the parent's remaining text is therefore not collected, and only leaf text reaches
	 * the field branches.
	 */
	private String tagName = null;
	
	/**
	 * Command under construction; set when command_type is read and reset to null when its command
	 * element ends.
	 */
	private AbstractCommand command ;
	private ArrayList<Page> pages;
	private Page page;
	private ArrayList<Command> commands;
	private ArrayList<Header> headers;
	/**
	 * Not cleared when a command ends, so later tags are still matched against the old type. They
	 * do nothing only because command is null until the next command_type.
	 */
	private String command_type;
	/**
	 * Counts choices read so far in a SELECT_MOVE command and picks which param slot receives each
	 * one. It is reset to 0 only when font_color_r is read.
	 */
	private int select_index=0;
	/**
	 * Scratch buffer shared by every multi-tag value (layer/x/y, header/page, colours, choices).
	 * Each composite sets it back to "" once stored, so the next composite starts empty.
	 */
	private String param = "";
	/**
	 * Optional target header for the current SELECT_MOVE choice; consumed and reset by the
	 * following move_page_id.
	 */
	private String move_header_id = "";
	/**
	 * List for the current header_resource element; getResources exposes the latest one.
	 */
	private ArrayList<String> resources;
	/**
	 * True only between a page start and its first command, so a page_id inside a command is not
	 * taken as the page's own id.
	 */
	private boolean is_page_id=true;
	/**
	 * Same rule as is_page_id, for header_id. Both stay false after the first command until the
	 * next page or header starts, so ids must come before any command.
	 */
	private boolean is_header_id=true;
	/** 要素の内容 */
	private String data = null;
	
	

	/**
	 * Returns the list from the last header_resource parsed, or null if none was seen.
	 */
	public ArrayList<String> getResources() {
		return resources;
	}

	/**
	 * Null until startDocument has run; afterwards it holds every header closed so far, in
	 * document order.
	 */
	public ArrayList<Header> getHeader() {
		return headers;
	}

	/** ドキュメントの解析処理開始 */
	@Override
	public void startDocument() throws SAXException {
		// Only the header list is created here; headers, pages and commands get fresh containers
		// in startElement.
		this.headers = new ArrayList<Header>();

	}


	// 要素の value を取得
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may hand one element's text over in several chunks, so the chunks are appended. Text
		// is dropped when no element is open, that is, after any end tag.
		if (tagName != null) {
			if (data == null) {
				data = new String(ch, start, length);
			} else {
				data = data +  new String(ch, start, length);
			}
		}
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		// Starting a header clears the page list and re-enables capture of the header's own id.
		if ("header".equals(localName)){// ヘッダ情報の開始
			header = new Header();
			pages=new ArrayList<Page>();
			is_header_id=true;
		}
		// A new list replaces any earlier one, so each header gets its own resources.
		if ("header_resource".equals(localName)){// リソース一覧の開始
			resources=new ArrayList<String>();			
		}
		// Re-enables page_id capture; the command list is attached to the page when the page
		// closes.
		if ("page".equals(localName)){// ページ情報の開始
			commands=new ArrayList<Command>();
			page=new Page();
			is_page_id=true;
		}
		// From here on, header_id and page_id tags belong to the command, such as IMAGE_BUTTON or
		// USE_PARAM, and not to the enclosing header or page.
		if ("command".equals(localName)){// コマンドの開始
			is_header_id=false;
			is_page_id=false;
		}
		// Container tags are recorded too, but they get no text because their first child resets
		// data and their end finds tagName already null.
		this.tagName = localName;
		data=null;
	}

	/**
	 * Field branches test tagName, the last started leaf, while container branches test localName.
	 * Both pass only at a leaf's end, and both are cleared at the bottom of this method.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Integer.parseInt throws NumberFormatException on non-numeric or missing text, which ends
		// the parse.
		if ("header_id".equals(tagName)){
			if (is_header_id)
			header.setId(Integer.parseInt(data));
		
		}
		// Empty element text reaches the list as null, because data stays null when characters is
		// never called.
		if ("resource_filename".equals(tagName)){
			resources.add(data);	
		}
		
		
		if ("page_id".equals(tagName)){
			if (is_page_id)
			page.setId(Integer.parseInt(data));
		}
		
		// Picks the concrete command class from the type text. If the text matches no branch,
		// command keeps its earlier value, null after any finished command, so that command's
		// fields are skipped.
		if ("command_type".equals(tagName)){
			if ("IMAGE".equals(data)){
				command_type="IMAGE";
				command=new CommandImage();				
			}
			if ("ANIME".equals(data)){
				command_type="ANIME";
				command=new CommandAnime();				
			}	
			if ("MESSAGE".equals(data)){
				command_type="MESSAGE";
				command=new CommandMessage();				
			}	
			if ("URL".equals(data)){
				command_type="URL";
				command=new CommandURL();				
			}		
			if ("IMAGE_ANIMATION".equals(data)){
				command_type="IMAGE_ANIMATION";
				command=new CommandImageAnimation();				
			}		
			if ("SAVE_BUTTON".equals(data)){
				command_type="SAVE_BUTTON";
				command=new CommandSaveButton();				
			}	
			if ("LOAD_BUTTON".equals(data)){
				command_type="LOAD_BUTTON";
				command=new CommandLoadButton();				
			}		
			if ("TOP".equals(data)){
				command_type="TOP";
				command=new CommandTop();				
			}	
			if ("WAIT".equals(data)){
				command_type="WAIT";
				command=new CommandWait();				
			}	
			if ("INPUT_TXT_PARAM".equals(data)){
				command_type="INPUT_TXT_PARAM";
				command=new CommandInputTxt();				
			}
			if ("IMAGE_BUTTON".equals(data)){
				command_type="IMAGE_BUTTON";
				command=new CommandImageButton();				
			}
			if ("MUSIC".equals(data)){
				command_type="MUSIC";
				command=new CommandMusic();				
			}
			if ("AUDIO".equals(data)){
				command_type="AUDIO";
				command=new CommandAudio();				
			}
			if ("MOVIE".equals(data)){
				command_type="MOVIE";
				command=new CommandMovie();				
			}	
			if ("TOUCH_MUSIC".equals(data)){
				command_type="TOUCH_MUSIC";
				command=new CommandTouchMusic();				
			}	
			if ("STOP_MUSIC".equals(data)){
				command_type="STOP_MUSIC";
				command=new CommandStopMusic();				
			}	
			if ("SELECT_MOVE".equals(data)){
				command_type="SELECT_MOVE";
				command=new CommandSelectMove();				
			}		
			if ("PAGE_MOVE".equals(data)){
				command_type="PAGE_MOVE";
				command=new CommandPageMove();				
			}
			if ("EDIT_NUM_PARAM".equals(data)){
				command_type="EDIT_NUM_PARAM";
				command=new CommandEditNum();				
			}
			if ("EDIT_GLOBAL_NUM_PARAM".equals(data)){
				command_type="EDIT_GLOBAL_NUM_PARAM";
				command=new CommandEditGlobalNum();				
			}
			if ("EDIT_TXT_PARAM".equals(data)){
				command_type="EDIT_TXT_PARAM";
				command=new CommandEditTxt();				
			}
			if ("EDIT_GLOBAL_TXT_PARAM".equals(data)){
				command_type="EDIT_GLOBAL_TXT_PARAM";
				command=new CommandEditGlobalTxt();				
			}		
			if ("USE_PARAM".equals(data)){
				command_type="USE_PARAM";
				command=new CommandUseParam();				
			}
			if ("USE_GLOBAL_PARAM".equals(data)){
				command_type="USE_GLOBAL_PARAM";
				command=new CommandUseGlobalParam();				
			}
			if ("CLEAR_LAYER".equals(data)){
				command_type="CLEAR_LAYER";
				command=new CommandClearLayer();				
			}
			if ("CLEAR_ALL".equals(data)){
				command_type="CLEAR_ALL";
				command=new CommandClearAll();				
			}
			// Clears the type text so it is not reused.
			data=null;
		}
		
		// Skips all field mapping while no command is open, for example for header, page and
		// resource tags.
		if ((command_type==null) || "".equals(command) || (command==null)){
			
		}else if ("IMAGE".equals(command_type)){
			if ("image_file_name".equals(tagName)){
				command.setParam1(data);
			}
			if ("image_is_fade".equals(tagName)){
				command.setParam2(data);
			}
			if ("image_layer_id".equals(tagName)){
				command.setParam3(data);
			}
			if ("image_x".equals(tagName)){
				command.setParam4(data);
			}
			if ("image_y".equals(tagName)){
				command.setParam5(data);
			}
		}
		else if ("ANIME".equals(command_type)){
			if ("anime_file_name".equals(tagName)){
				command.setParam1(data);
			}
			if ("anime_layer_id".equals(tagName)){
				command.setParam3(data);
			}
			if ("anime_x".equals(tagName)){
				command.setParam4(data);
			}
			if ("anime_y".equals(tagName)){
				command.setParam5(data);
			}
		}else if ("MESSAGE".equals(command_type)){
			if ("text".equals(tagName)){
				command.setParam1(data);
			}
			if ("text_font".equals(tagName)){
				command.setParam2(data);
			}
			if ("text_color_r".equals(tagName)){
				command.setParam3(data);
			}
			if ("text_color_g".equals(tagName)){
				command.setParam4(data);
			}
			if ("text_color_b".equals(tagName)){
				command.setParam5(data);
			}
			if ("text_width".equals(tagName)){
				command.setParam6(data);
			}
			if ("text_height".equals(tagName)){
				command.setParam7(data);
			}
			if ("text_x".equals(tagName)){
				command.setParam8(data);
			}
			if ("text_y".equals(tagName)){
				command.setParam9(data);
			}
			if ("image_show".equals(tagName)){
				command.setParam10(data);
			}
			if ("image".equals(tagName)){
				command.setParam11(data);
			}
			if ("image_x".equals(tagName)){
				command.setParam12(data);
			}
			if ("image_y".equals(tagName)){
				command.setParam13(data);
			}
			if ("text_layer_id".equals(tagName)){
				command.setParam14(data);
			}
			if ("text_type".equals(tagName)){
				command.setParam15(data);
			}
			if ("is_stop".equals(tagName)){
				command.setParam16(data);
			}
			if ("is_line_stop".equals(tagName)){
				command.setParam17(data);
			}
		}else if ("URL".equals(command_type)){
			// param6 records whether text or image was read last: "0" after text and "1" after
			// image, so the later of the two tags wins.
			if ("text".equals(tagName)){
				command.setParam6("0");
				command.setParam1(data);
			}
			if ("text_font".equals(tagName)){
				// A missing or blank font becomes "0"; any other value is stored as given.
				if (data == null || "".equals(data.trim())) {
				command.setParam2("0");
				} else{
				command.setParam2(data);
				}
			}
			if ("text_color_r".equals(tagName)){
				command.setParam3(data);
			}
			if ("text_color_g".equals(tagName)){
				command.setParam4(data);
			}
			if ("text_color_b".equals(tagName)){
				command.setParam5(data);
			}
			if ("text_width".equals(tagName)){
				command.setParam7(data);
			}
			if ("text_height".equals(tagName)){
				command.setParam8(data);
			}
			if ("text_x".equals(tagName)){
				command.setParam9(data);
			}
			if ("text_y".equals(tagName)){
				command.setParam10(data);
			}
			if ("text_url".equals(tagName)){
				command.setParam11(data);
			}
			if ("image".equals(tagName)){
				command.setParam6("1");
				command.setParam12(data);
			}
			if ("image_x".equals(tagName)){
				command.setParam13(data);
			}
			if ("image_y".equals(tagName)){
				command.setParam14(data);
			}
			if ("image_url".equals(tagName)){
				command.setParam15(data);
			}
			if ("text_layer_id".equals(tagName)){
				command.setParam16(data);
			}
			if ("image_show".equals(tagName)){
				command.setParam17(data);
			}
			
		}else if ("IMAGE_ANIMATION".equals(command_type)){
			if ("file_names".equals(tagName)){
				command.setParam1(data);
			}
			if ("image_layer_id".equals(tagName)){
				// Layer, x and y must arrive in that order and are packed into one value. For
				// example, layer 2, x 10 and y 20 give param2 "2||10||20".
				param=data;
			}
			if ("image_x".equals(tagName)){
				param=param+"||"+data;
			}
			if ("image_y".equals(tagName)){
				param=param+"||"+data;
				command.setParam2(param);
				param="";
			}
			if ("start_x".equals(tagName)){
				command.setParam3(data);
			}
			if ("start_y".equals(tagName)){
				command.setParam4(data);
			}
			if ("end_x".equals(tagName)){
				command.setParam5(data);
			}
			if ("end_y".equals(tagName)){
				command.setParam6(data);
			}
			if ("speed_type".equals(tagName)){
				command.setParam7(data);
			}
			if ("play_type".equals(tagName)){
				command.setParam8(data);
			}
			
			
		}
		else if ("SAVE_BUTTON".equals(command_type)){
			if ("unselect_image_file".equals(tagName)){
				// The "0" prefix is fixed here; for example, "btn.png" becomes "0||btn.png". The
				// same form is used for the other file params below.
				command.setParam1("0"+"||"+data);
			}
			if ("select_image_file".equals(tagName)){
				command.setParam2("0"+"||"+data);
			}
			if ("image_layer_id".equals(tagName)){
				param=data;
			}
			if ("image_x".equals(tagName)){
				param=param+"||"+data;
			}
			if ("image_y".equals(tagName)){
				param=param+"||"+data;
				command.setParam3(param);
				param="";
			}
			if ("save_prompt".equals(tagName)){
				command.setParam4(data);
			}
			
		}else if ("LOAD_BUTTON".equals(command_type)){
			if ("unselect_image_file".equals(tagName)){
				command.setParam1("0"+"||"+data);
			}
			if ("select_image_file".equals(tagName)){
				command.setParam2("0"+"||"+data);
			}
			if ("image_layer_id".equals(tagName)){
				param=data;
			}
			if ("image_x".equals(tagName)){
				param=param+"||"+data;
			}
			if ("image_y".equals(tagName)){
				param=param+"||"+data;
				command.setParam3(param);
				param="";
			}
		}else if ("WAIT".equals(command_type)){
			// Expands the code into a pair for param1/param2: "0" → ("0",""), "1" → ("","0"), "2"
			// → ("0","0"), "3" → ("",""). Any other value leaves both unset.
			if ("wait_type".equals(tagName)){
				if ("0".equals(data)){
					command.setParam1("0");
					command.setParam2("");
				}
				if ("1".equals(data)){
					command.setParam1("");
					command.setParam2("0");
				}
				if ("2".equals(data)){
					command.setParam1("0");
					command.setParam2("0");
				}
				if ("3".equals(data)){
					command.setParam1("");
					command.setParam2("");
				}
			}
			// When it comes after wait_type, this overwrites the param1 value set there.
			if ("wait_time".equals(tagName)){
				command.setParam1(data);
			}
			if ("is_point".equals(tagName)){
				if ("1".equals(data)){
					command.setParam3("1");
				}
				if ("0".equals(data)){
					command.setParam3("0");
				}
			}
			if ("image_file".equals(tagName)){
				command.setParam4("0"+"||"+data);
			}

			if ("image_layer_id".equals(tagName)){
				param=data;
			}
			if ("image_x".equals(tagName)){
				param=param+"||"+data;
			}
			if ("image_y".equals(tagName)){
				param=param+"||"+data;
				command.setParam5(param);
				param="";
			}
		}else if ("INPUT_TXT_PARAM".equals(command_type)){
			if ("input_title".equals(tagName)){
				command.setParam1(data);
			}
			if ("param_name".equals(tagName)){
				command.setParam2(data);
			}
		}else if ("IMAGE_BUTTON".equals(command_type)){
			if ("unselect_image_file".equals(tagName)){
				command.setParam1("0"+"||"+data);
			}
			if ("select_image_file".equals(tagName)){
				command.setParam2("0"+"||"+data);
			}
			// Holds the target header id until page_id arrives. The header_id tag skips the
			// header's own id here because is_header_id is false inside a command.
			if ("header_id".equals(tagName)){
				param=data;
			}
			if ("page_id".equals(tagName)){
				// Without a header_id, page 5 gives "5||0"; with header 3 first, it gives
				// "5||0||3||0".
				if ("".equals(param)){
				command.setParam3(data+"||"+"0");
				}else{
				command.setParam3(data+"||"+"0"+"||"+param+"||"+"0");
				param="";
				}
			}
			if ("image_layer_id".equals(tagName)){
				param=data;
			}
			if ("image_x".equals(tagName)){
				param=param+"||"+data;
			}
			if ("image_y".equals(tagName)){
				param=param+"||"+data;
				command.setParam4(param);
				param="";
			}
		}else if ("MUSIC".equals(command_type)){
			if ("music_file_name".equals(tagName)){
				command.setParam1("0"+"||"+data);
			}
			if ("music_play_count".equals(tagName)){
				command.setParam2("0"+"||"+data);
			}
			if ("music_play_volume".equals(tagName)){
				command.setParam3(data);
			}
			if ("music_fadein_time".equals(tagName)){
				command.setParam4(data);
			}
			if ("music_fadeout_time".equals(tagName)){
				command.setParam5(data);
			}
		}else if ("AUDIO".equals(command_type)){
			if ("music_file_name".equals(tagName)){
				command.setParam1("0"+"||"+data);
			}
			if ("music_play_condition".equals(tagName)){
				command.setParam2(data);
			}
			if ("music_play_volume".equals(tagName)){
				command.setParam3(data);
			}
		}else if ("MOVIE".equals(command_type)){
			if ("movie_file_name".equals(tagName)){
				command.setParam1(data);
			}
		}else if ("TOUCH_MUSIC".equals(command_type)){
			if ("music_file_name".equals(tagName)){
				command.setParam1("0"+"||"+data);
			}
			if ("x".equals(tagName)){
				command.setParam2(data);
			}
			if ("y".equals(tagName)){
				command.setParam3(data);
			}
			if ("range".equals(tagName)){
				command.setParam4(data);
			}
			if ("action_type".equals(tagName)){
				command.setParam5(data);
			}
			if ("music_play_volume".equals(tagName)){
				command.setParam6(data);
			}
		}else if ("SELECT_MOVE".equals(command_type)){
			// Each text starts a new choice. Its label waits in param until the choice's
			// move_page_id completes it.
			if ("text".equals(tagName)){
				select_index=select_index+1;
				param=data;
			}
			if ("move_header_id".equals(tagName)){
				move_header_id=data;
			}
			if ("move_page_id".equals(tagName)){
				// For example, label "Yes" with page 4 gives "Yes||4||0", and with header 2 gives
				// "Yes||4||0||2||0".
				if ("".equals(move_header_id)){
				param=param+"||"+data+"||"+"0";
				}else{
				param=param+"||"+data+"||"+"0"+"||"+move_header_id+"||"+"0";	
				move_header_id="";
				}
				// Only choices 1 to 6 are stored, in param1..param6; a seventh or later choice is
				// built but not kept.
				if (select_index==1){
					command.setParam1(param);
					param="";
				}
				if (select_index==2){
					command.setParam2(param);
					param="";
				}
				if (select_index==3){
					command.setParam3(param);
					param="";
				}
				if (select_index==4){
					command.setParam4(param);
					param="";
				}
				if (select_index==5){
					command.setParam5(param);
					param="";
				}
				if (select_index==6){
					command.setParam6(param);
					param="";
				}
			}
			// Also resets the choice counter, so the numbering for a later SELECT_MOVE starts
			// again from 1 only if this tag came in between.
			if ("font_color_r".equals(tagName)){
				select_index=0;
				param=data;
			}
			if ("font_color_g".equals(tagName)){
				param=param+"||"+data;
			}
			// Red, green and blue are joined in order; for example, 255, 0, 0 gives param7
			// "255||0||0". The two colour groups below follow the same pattern.
			if ("font_color_b".equals(tagName)){
				param=param+"||"+data;
				command.setParam7(param);
				param="";
			}
			if ("select_font_color_r".equals(tagName)){
				param=data;
			}
			if ("select_font_color_g".equals(tagName)){
				param=param+"||"+data;
			}
			if ("select_font_color_b".equals(tagName)){
				param=param+"||"+data;
				command.setParam8(param);
				param="";
			}
			if ("select_back_color_r".equals(tagName)){
				param=data;
			}
			if ("select_back_color_g".equals(tagName)){
				param=param+"||"+data;
			}
			if ("select_back_color_b".equals(tagName)){
				param=param+"||"+data;
				command.setParam9(param);
				param="";
			}
			if ("is_back_transparent".equals(tagName)){
				// "0" is stored as an empty string; any other value is kept as it is.
				if ("0".equals(data)) {
					command.setParam10("");
				}
				else {command.setParam10(data);};
			}
			if ("select_width".equals(tagName)){
				command.setParam11(data);
			}
			if ("select_height".equals(tagName)){
				command.setParam12(data);
			}
			if ("select_x".equals(tagName)){
				command.setParam13(data);
			}
			if ("select_y".equals(tagName)){
				command.setParam14(data);
			}
			if ("select_layer_id".equals(tagName)){
				command.setParam15(data);
			}
			if ("select_spacing".equals(tagName)){
				command.setParam16(data);
			}
		}else if ("PAGE_MOVE".equals(command_type)){
			if ("move_header_id".equals(tagName)){
				// Each id gets a fixed "||0" suffix; for example, "3" becomes "3||0".
				command.setParam1(data+"||"+"0");
			}
			if ("move_page_id".equals(tagName)){
				command.setParam2(data+"||"+"0");
			}
		}else if ("EDIT_NUM_PARAM".equals(command_type)){
			if ("param_name".equals(tagName)){
				command.setParam1(data);
			}
			if ("param_operate".equals(tagName)){
				command.setParam2(data);
			}
			if ("param_value".equals(tagName)){
				command.setParam3(data);
			}
		}else if ("EDIT_GLOBAL_NUM_PARAM".equals(command_type)){
			if ("param_name".equals(tagName)){
				// The name must contain a dot. It splits at the first one, so "a.b" gives param1
				// "a" and param2 "b". Without a dot, indexOf returns -1 and substring throws.
				int index=data.indexOf(".");
				command.setParam1(data.substring(0, index));
				command.setParam2(data.substring(index+1));
			}
			if ("param_operate".equals(tagName)){
				command.setParam3(data);
			}
			if ("param_value".equals(tagName)){
				command.setParam4(data);
			}
		}else if ("EDIT_TXT_PARAM".equals(command_type)){
			if ("param_name".equals(tagName)){
				command.setParam1(data);
			}
			if ("param_value".equals(tagName)){
				command.setParam2(data);
			}
		}else if ("EDIT_GLOBAL_TXT_PARAM".equals(command_type)){
			if ("param_name".equals(tagName)){
				int index=data.indexOf(".");
				command.setParam1(data.substring(0, index));
				command.setParam2(data.substring(index+1));
			}
			if ("param_value".equals(tagName)){
				command.setParam3(data);
			}
		}else if ("USE_PARAM".equals(command_type)){
			if ("param_name".equals(tagName)){
				
				// Only param2 to param5 are set for this type; param1 is never written here.
				command.setParam2(data);
			}
			if ("param_compare".equals(tagName)){
				command.setParam3(data);
			}
			if ("param_value".equals(tagName)){
				command.setParam4(data);
			}
			if ("page_id".equals(tagName)){
				command.setParam5(data+"||"+"0");
			}
		}else if ("USE_GLOBAL_PARAM".equals(command_type)){
			// Splits at the first dot like the other global forms, but into param2/param3, because
			// the global version shifts every slot up by one.
			if ("param_name".equals(tagName)){
				int index=data.indexOf(".");
				command.setParam2(data.substring(0, index));
				command.setParam3(data.substring(index+1));
			}
			if ("param_compare".equals(tagName)){
				command.setParam4(data);
			}
			if ("param_value".equals(tagName)){
				command.setParam5(data);
			}
			if ("page_id".equals(tagName)){
				command.setParam6(data+"||"+"0");
			}			
		}else if ("CLEAR_LAYER".equals(command_type)){
			if ("layer_id".equals(tagName)){
				command.setParam1(data);
			}
		}
		
			
		// The command is appended even when null, which happens when its type text matched no
		// branch. Clearing it stops later tags from landing in a finished command.
		if ("command".equals(localName)){
			commands.add(command);
			command=null;
		}
		// The page takes ownership of the command list; both references are dropped so the next
		// page starts fresh.
		if ("page".equals(localName)){
			page.setCommands(commands);
			pages.add(page);
			commands=null;
			page=null;
		}
		if ("header_resource".equals(localName)){
			header.setResources(resources);			
		}
		// Closes the header; resources were attached earlier when header_resource ended.
		if ("header".equals(localName)){
			header.setPages(pages);
			headers.add(header);		
			pages=null;
			header=null;
		}
		
		
		// Clearing both fields here means text that follows an end tag is never added to the next
		// value.
		tagName = null;
		data=null;
	

	}
}
