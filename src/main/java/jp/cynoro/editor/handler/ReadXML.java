/*
 * Parses a setting document or a header document from a stream with a SAX parser and returns what
 * the matching content handler built. Each call makes its own namespace-aware factory and its own
 * handler, with external entities and external DTD loading switched off before the parser is
 * created.
 */
package jp.cynoro.editor.handler;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.cynoro.editor.model.GameSetting;
import jp.cynoro.editor.model.Header;

public class ReadXML {
	public static GameSetting readSetting(InputStream inStream) throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();

		spf.setNamespaceAware(true);
		// Features must be set on the factory before newSAXParser, since they apply to the parsers
		// it creates afterwards.
		disableExternalEntities(spf);
		SAXParser saxParser = spf.newSAXParser();
		SettingContentHandler handler = new SettingContentHandler();

		saxParser.parse(inStream, handler);

		// The result is whatever SettingContentHandler gathered during parse; a parse error throws
		// before this line is reached.
		return handler.getSetting();
	}

	public static ArrayList<Header> readHeader(InputStream inStream) throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();

		spf.setNamespaceAware(true);
		disableExternalEntities(spf);
		SAXParser saxParser = spf.newSAXParser();
		HeaderContentHandler handler = new HeaderContentHandler();

		saxParser.parse(inStream, handler);

		return handler.getHeader();
	}

	// 外部エンティティ・外部DTDを読み込まない
	private static void disableExternalEntities(SAXParserFactory spf) throws Exception {
		// setFeature throws if the parser implementation does not know a feature, and both read
		// methods then fail before any parsing.
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	}
}
