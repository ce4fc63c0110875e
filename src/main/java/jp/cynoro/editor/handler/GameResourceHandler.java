/*
 * Reads and writes a project's resource list as java.beans XML, one GameResource per top-level
 * object. load first runs checkResourceConfig, a SAX pass that rejects any element outside a small
 * set, and only then decodes the file. If the check or the decoding fails, load returns whatever
 * it read so far, possibly nothing. delete reloads the list from disk, removes the matching ids
 * together with their files and writes the list back through save. The remaining helpers search a
 * list in memory by file name or by id.
 */
package jp.cynoro.editor.handler;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.editor.model.ErrorLog;
import jp.cynoro.editor.model.GameResource;
import jp.cynoro.editor.model.Project;

/**
 * ゲームリソースの操作を行う
 */
public class GameResourceHandler {

	/**
	 * リソース情報Fileで値として使われる要素
	 */
	private static final List<String> VALUE_TAGS = Arrays.asList("string",
			"int", "long", "short", "byte", "boolean", "float", "double",
			"null");

	/**
	 * XMLDecoderで読むFileが指定クラスのプロパティ設定とリストへの追加のみで構成されているか確認する
	 * 
	 * @param project_resource_file
	 * @param classes
	 * @throws Exception
	 */
	public static void checkResourceConfig(String project_resource_file,
			Class<?>... classes) throws Exception {
		// Every element is checked against a fixed whitelist before XMLDecoder runs. Any other
		// element throws, and the caller's load then fails as for an unreadable file.
		final List<String> class_names = new ArrayList<String>();
		for (Class<?> c : classes) {
			class_names.add(c.getName());
		}
		// External entities and external DTDs are turned off and any DOCTYPE is refused, so the
		// check reads nothing but the given file.
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		spf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		InputStream in = new BufferedInputStream(new FileInputStream(
				project_resource_file));
		try {
			// Only start tags are inspected; text content and end tags pass without a check.
			spf.newSAXParser().parse(in, new DefaultHandler() {
				@Override
				public void startElement(String uri, String localName,
						String qName, Attributes attributes)
						throws SAXException {
					int count = attributes.getLength();
					// The root java element is accepted with any attributes.
					if ("java".equals(qName)) {
						return;
					}
					// Only objects of the given classes are allowed, with an id beside the class
					// at most, or a reference to such an object by idref alone.
					if ("object".equals(qName)
							&& count == (attributes.getValue("id") == null ? 1 : 2)
							&& class_names.contains(attributes.getValue("class"))) {
						// E.g. class plus id makes two attributes and passes; a third attribute
						// fails the count, matches no later rule either, and ends at the throw.
						return;
					}
					if ("object".equals(qName) && count == 1
							&& attributes.getValue("idref") != null) {
						return;
					}
					// A void element must carry exactly one attribute: a property, or the method add
					// of a list.
					if ("void".equals(qName) && count == 1
							&& (attributes.getValue("property") != null || "add"
									.equals(attributes.getValue("method")))) {
						return;
					}
					// char may carry no attribute or only a code attribute.
					if ("char".equals(qName)
							&& (count == 0 || (count == 1 && attributes
									.getValue("code") != null))) {
						return;
					}
					// Simple value elements must have no attributes at all.
					if (VALUE_TAGS.contains(qName) && count == 0) {
						return;
					}
					// The SAXException leaves parse, the stream is closed in finally, and the
					// exception reaches the caller.
					throw new SAXException("unexpected element: " + qName);
				}
			});
		} finally {
			in.close();
		}
	}

	/**
	 * リソース情報のFileをよみ実行時に必要なリソース情報をロード
	 * 
	 * @param project_resource_file
	 * @return
	 */
	public static ArrayList<GameResource> load(String project_resource_file) {
		ErrorLog
				.write("GameResourceHandler..load..Start..project_resource_file="
						+ project_resource_file);

		ArrayList<GameResource> result = new ArrayList<GameResource>();
		XMLDecoder decoder = null;
		try {
			// The check runs before the decoder is created; when it throws, the catch below is
			// reached with result still empty.
			checkResourceConfig(project_resource_file, GameResource.class);
			decoder = new XMLDecoder(new BufferedInputStream(
					new FileInputStream(project_resource_file)));
			// There is no end test: XMLDecoder throws once no object is left, and that exception,
			// like a failed cast, ends the loop through the catch with every object read so far
			// kept.
			while (true) {
				GameResource g = (GameResource) decoder
						.readObject();
				result.add(g);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

		if (decoder != null) {
			decoder.close();
		}
		ErrorLog.write("GameResourceHandler..load..End");
		return result;
	}

	/**
	 * ゲームリソースファイルを削除
	 * 
	 * @param project
	 * @param ids
	 */
	public static boolean delete(Project project, int[] ids) {
		// Returns true in every case; have_deleted alone decides whether the list is written back.
		boolean result = true;
		boolean have_deleted = false;
		if (ids != null && ids.length != 0) {
			// Works on a fresh list read from the config file, not on a list held in memory.
			ArrayList<GameResource> now_resource_list = GameResourceHandler
					.load(project.getResourceConfigFile());
			for (int i = 0; i < now_resource_list.size(); i++) {
				GameResource tmp = now_resource_list.get(i);
				for (int j = 0; j < ids.length; j++) {
					if (tmp.getId() == ids[j]) {
						// E.g. ids 1, 2, 3 in the list and ids {1, 2} to delete: 1 is removed at i
						// = 0, i drops to -1 and the loop brings it back to 0, 2 is removed the
						// same way, and 3 stays.
						now_resource_list.remove(i);
						// リソース削除時に、一緒に物理Fileも消す
						String file_name = project.getResourceFolder()
								+ EditorSetting.FILE_SEPERATEOR
								+ tmp.getFileName();
						File file = new File(file_name);
						// The file is deleted only if it exists as a regular file in the resource
						// folder; a failed delete is not reported.
						if (file != null && file.exists() && file.isFile()) {
							file.delete();
						}
						have_deleted = true;
						// 削除で詰まった次の要素を同じ位置で再確認する
						i--;
						break;
					}
				}
			}
			if (have_deleted) {
				GameResourceHandler.save(project, now_resource_list);
			}
		}
		return result;
	}

	/**
	 * ゲームリソースファイルが追加しているか
	 * 
	 * @param saved_resource_list
	 * @param obj
	 */
	public static boolean isAdded(ArrayList<GameResource> saved_resource_list,
			GameResource obj) {
		boolean result = false;

		for (int i = 0; i < saved_resource_list.size(); i++) {
			GameResource tmp = saved_resource_list.get(i);
			// File names are compared ignoring case, so A.png and a.png count as the same
			// resource.
			if (tmp.getFileName().equalsIgnoreCase(obj.getFileName())) {
				return true;
			}
		}

		return result;
	}

	/**
	 * ゲームリソース情報を保存
	 * 
	 * @param project
	 * @param resource_list
	 */
	public static boolean save(Project project,
			ArrayList<GameResource> resource_list) {
		String config_file = project.getResourceConfigFile();
		try {
			XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(
					new FileOutputStream(config_file)));
			// Each resource is written as its own top-level object, the form that load reads back
			// one by one.
			for (int i = 0; i < resource_list.size(); i++) {
				GameResource tmp = resource_list.get(i);
				encoder.writeObject(tmp);
			}
			encoder.close();
			return true;
		} catch (Exception e) {
			// On failure the message is printed and false is returned.
			System.out.println(e.getMessage());
		}

		return false;
	}

	/*
	 * ファイルネームにより、リソースファイルタイトルを取って取り出す
	 */
	public static String getResourceTitleByFileName(
			ArrayList<GameResource> resource_list, String file_name) {
		for (int i = 0; i < resource_list.size(); i++) {
			GameResource tmp = resource_list.get(i);
			// The first case-insensitive match wins; an empty string is returned when no name
			// matches.
			if (tmp.getFileName().equalsIgnoreCase(file_name)) {
				return tmp.getFileTitle();
			}
		}
		return "";
	}

	/*
	 * 現在のリソース設定の最大ID算出
	 */
	public static int getMaxId(ArrayList<GameResource> resource_list) {
		// Starts at 0, so an empty list, or one whose ids are all 0 or less, gives 0; ids 3, 7, 5
		// give 7.
		int max_id = 0;

		for (int i = 0; i < resource_list.size(); i++) {
			GameResource tmp = resource_list.get(i);
			if (tmp.getId() > max_id) {
				max_id = tmp.getId();
			}
		}

		return max_id;
	}
}
