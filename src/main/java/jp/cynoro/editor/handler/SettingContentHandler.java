/*
 * Reads a game settings XML document through SAX callbacks into a GameSetting. startDocument
 * creates a fresh GameSetting. startElement records the current element's local name and clears
 * any collected text, and characters appends text while an element is open. endElement copies that
 * text into the GameSetting field matching the name and then clears both. Each layer_id end adds a
 * Layer to the list created by the last layers start, and the list is handed to the setting when
 * layers closes; getSetting returns the result once parsing has finished.
 */
package jp.cynoro.editor.handler;

import java.util.ArrayList;

import jp.cynoro.editor.model.GameSetting;
import jp.cynoro.editor.model.Layer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SettingContentHandler extends DefaultHandler{

    private GameSetting set;
    
    /**
     * Local name of the element whose text is being collected; it is set to null after every end
     * tag, so whitespace between a closing tag and the next opening tag is not collected.
     */
    private String tagName = null;
    
    private ArrayList<Layer> layers;
    
    /**
     * Text collected for the current element; it stays null until the first characters call, so an
     * empty element leaves it null.
     */
    private String data = null;

    public GameSetting getSetting() {
        return set;
    }
    
    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        set = new GameSetting();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (tagName != null) {
            // SAX may deliver one text node in several chunks, so they are concatenated; for
            // example "Tit" then "le" gives "Title".
            if (data == null) {
                data = new String(ch, start, length);
            } else{
                data = data + new String(ch, start, length);
            } 
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        
        // A new list is made at each layers start, so a second layers element starts over rather
        // than adding to the first.
        if ("layers".equals(localName)) {
            layers = new ArrayList<Layer>();
        }       
        
        tagName = localName;
        data = null;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
    
        // Leaf elements are matched on tagName, which equals localName here; for a parent element,
        // tagName was already cleared by its last child's end tag, so none of these checks match.
        if ("game_code".equals(tagName)) {
            set.setCode(data);
        }
        if ("title".equals(tagName)) {
            set.setTitle(data);
        }
        if ("font_size".equals(tagName)) {
            set.setFontSize(data);
        }
        if ("font_cover".equals(tagName)) {
            set.setFrontCover(data);
        }
        if ("icon".equals(tagName)) {
            set.setIcon(data);
        }
        if ("start_button".equals(tagName)) {
            set.setStartButton(data);
        }
        if ("speed".equals(tagName)) {
            // Integer.parseInt throws NumberFormatException on non-numeric text or on null data
            // from an empty element, which ends the parse.
            set.setSpeed(Integer.parseInt(data));
        }
        if ("cursor_speed".equals(tagName)) {
            set.setCursor(Integer.parseInt(data));
        }
        if ("loading".equals(tagName)) {
            set.setLoading(data);
        }
        if ("imageMore".equals(tagName)) {
            set.setImageMore(data);
        }
        if ("patch".equals(tagName)) {
            set.setPatch(Integer.parseInt(data));
        }
        if ("patchComment".equals(tagName)) {
            set.setPatchComment(data);
        }
        if ("comment".equals(tagName)) {
            set.setComment(data);
        }
        if ("OS".equals(tagName)) {
            set.setModel(data);
        }
        if ("screen_width".equals(tagName)) {            
            set.setCustomWidth(data);
        }
        if ("screen_height".equals(tagName)) {
            set.setCustomHeight(data);
        }
        // Each layer_id creates a Layer that holds only the parsed id and appends it to the
        // current list.
        if ("layer_id".equals(tagName)) {
            //现在只有这一项设置，如果将来扩展layer设置，这里需要修改
            Layer layer = new Layer();
            layer.setId(Integer.parseInt(data));
            layers.add(layer);
        }
        // This check uses localName because tagName is already null here, having been cleared when
        // the last layer_id closed.
        if ("layers".equals(localName)) {
            //现在只有这一项设置，如果将来扩展layer设置，这里需要修改
            set.setLayers(layers);
        }
       
        // Resetting here keeps text after this end tag from being appended to the next element's
        // value.
        tagName = null;
        data = null;
      }
}
