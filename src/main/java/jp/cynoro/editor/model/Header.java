/*
 * Holds one scenario header (id, type code, text) with its ordered pages, and turns the files
 * named by those pages' commands into loaded media objects. getResourceFiles asks each Page for
 * its resource names and drops duplicates. readResources(Project, Display) feeds that list through
 * a per-extension loader that builds paths under the project's resource folder.
 * readResources(Display) runs the same loader over the list in the resources field, with paths
 * built on ActionAdapter.getgmdFile(). clone(int) makes a copy with a new id whose pages and
 * commands are fresh objects pointing back at it; a load failure is printed and that entry
 * skipped, so the table may hold fewer entries than names.
 */
package jp.cynoro.editor.model;

import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

import jp.cynoro.editor.editor.ActionAdapter;
import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.editor.handler.GameResourceHandler;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import player.PlayerControl;
import player.PlayerFactory;

public class Header implements Cloneable {
	private int id = 0;
	private String type = "P";
	private String text = "";
	private ArrayList<Page> pages = new ArrayList<Page>();
	/**
	 * Starts null and is filled only by setResources; readResources(Display) calls size() on it,
	 * so it must be set first, and clone(int) leaves the copy's field null.
	 */
	private ArrayList<String> resources;
	public ArrayList<String> getResources() {
		return resources;
	}

	public void setResources(ArrayList<String> resources) {
		this.resources = resources;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setPages(ArrayList<Page> pages) {
		this.pages = pages;
	}

	public ArrayList<Page> getPages() {
		return pages;
	}

	/**
	 * Each copied page keeps its id and title but takes the new header id, and each command comes
	 * from Command.clone() re-pointed at its page id, so no Page or list is shared with this
	 * header. Example: cloning header 3 with argument 7 gives header 7 whose page 2 has header id
	 * 7.
	 */
	public Header clone(int max_header_id) {
		Header header = new Header();
		header.setId(max_header_id);
		header.setType(getType());
		header.setText(getText());

		ArrayList<Page> pages = new ArrayList<Page>();
		header.setPages(pages);
		ArrayList<Page> old_pages = getPages();
		for (int i = 0; i < old_pages.size(); i++) {
			Page page = new Page();
			pages.add(page);

			Page old_page = old_pages.get(i);

			// 画面
			page.setHeaderId(header.getId());
			page.setId(old_page.getId());
			page.setTitle(old_page.getTitle());

			// 画面の命令
			ArrayList<Command> commands = new ArrayList<Command>();
			page.setCommands(commands);
			ArrayList<Command> old_commands = old_page.getCommands();
			for (int j = 0; j < old_commands.size(); j++) {
				Command old_command = old_commands.get(j);
				Command command = (Command) old_command.clone();
				command.setPageId(page.getId());
				commands.add(command);
			}
		}
		return header;
	}

	/**
	 * Returns the first page with a matching id, or null when none matches or the list is empty.
	 */
	public Page getPageById(int page_id) {
		for (int i = 0; i < pages.size(); i++) {
			Page page = pages.get(i);
			if (page.getId() == page_id) {
				return page;
			}
		}
		return null;
	}

	/**
	 * Keys are the names as listed, but files are opened by base name, so "img/bg.png" is read as
	 * bg.png from the resource folder and stored under "img/bg.png". Extensions match
	 * case-insensitively, and names with other extensions are skipped.
	 */
	public Hashtable<String, Object> readResources(Project project,
			Display display) {
		Hashtable<String, Object> result = new Hashtable<String, Object>();

		ArrayList<String> file_names = getResourceFiles(project);
		for (int i = 0; i < file_names.size(); i++) {
			String file_name = file_names.get(i);
			String file_name_toL = file_name.toLowerCase();

			// 対象のファイル名(フォルダ名を除き、素材フォルダの中だけを読む)
			String full_path = project.getResourceFolder()
					+ EditorSetting.FILE_SEPERATEOR + new File(file_name).getName();

			if (file_name_toL.endsWith(".png")) {
				// 画像ファイルの場合
				try {
					Image image = new Image(display, full_path);
					result.put(file_name, image);
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			} else if (file_name_toL.endsWith(".wav")) {
				// wav音楽ファイルの場合
				Clip wav_player = null;
				AudioInputStream in = null;
				// Clip.open loads the audio data, so the stream is closed in finally either way;
				// on failure the clip is closed too.
				try {
					wav_player = AudioSystem.getClip();
					in = AudioSystem
							.getAudioInputStream(new File(full_path));
					wav_player.open(in);
					result.put(file_name, wav_player);
				} catch (Exception e) {
					System.out.println(e.getMessage());
					if (wav_player != null) {
						wav_player.close();
					}
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
						}
					}
				}
			} else if (file_name_toL.endsWith(".mp3")) {
				// MP3音楽ファイルの場合
				PlayerControl mp3_player = PlayerFactory.createMPEG4Player();
				try {
					mp3_player.open(full_path);
					result.put(file_name, mp3_player);
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			} else if (file_name_toL.endsWith(".mp4")) {
				PlayerControl mp4_player = PlayerFactory.createMPEG4Player();
				try {
					mp4_player.open(full_path);
					result.put(file_name, mp4_player);
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			} else if (file_name_toL.endsWith(".ani")) {
				// アニメーションファイルの場合
				try {
					// The .ani file itself gets no entry; each image named inside it is stored
					// under that name as given, not reduced to a base name. If one image fails,
					// the rest of that animation is skipped but images already put remain.
					GameResourceHandler.checkResourceConfig(full_path, ImageAnimation.class);
					XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(
							new FileInputStream(full_path)));
					ImageAnimation ani;
					try {
						ani = (ImageAnimation) decoder.readObject();
					} finally {
						decoder.close();
					}

					// ファイル名
					String now_media_file = ani.getFileNames();
					// split keeps spaces, so "a.png, b.png" yields " b.png" as both path part and
					// key; a name already in the table is replaced by the later put.
					String[] file_image_names = now_media_file.split(",");
					for (int j = 0; j < file_image_names.length; j++) {
						full_path = project.getResourceFolder()
								+ EditorSetting.FILE_SEPERATEOR
								+ file_image_names[j];
						Image image = new Image(display, full_path);
						result.put(file_image_names[j], image);
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
		}
		System.out.println("Resources ====" + result);
		return result;
	}

	/**
	 * リソースの読み込み
	 * 
	 * @param display
	 */
	public Hashtable<String, Object> readResources(Display display) {
		Hashtable<String, Object> result = new Hashtable<String, Object>();

		// Same per-extension loading as readResources(Project, Display), with names taken from the
		// resources field and paths built on ActionAdapter.getgmdFile().
		ArrayList<String> file_names = getResources();
		for (int i = 0; i < file_names.size(); i++) {
			String file_name = file_names.get(i);
			String file_name_toL = file_name.toLowerCase();

			// 対象のファイル名(フォルダ名を除き、gmdのフォルダの中だけを読む)
			String full_path = ActionAdapter.getgmdFile()
					+ EditorSetting.FILE_SEPERATEOR + new File(file_name).getName();

			if (file_name_toL.endsWith(".png")) {
				// 画像ファイルの場合
				try {
					Image image = new Image(display, full_path);
					result.put(file_name, image);
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			} else if (file_name_toL.endsWith(".wav")) {
				// wav音楽ファイルの場合
				Clip wav_player = null;
				AudioInputStream in = null;
				try {
					wav_player = AudioSystem.getClip();
					in = AudioSystem
							.getAudioInputStream(new File(full_path));
					wav_player.open(in);
					result.put(file_name, wav_player);
				} catch (Exception e) {
					System.out.println(e.getMessage());
					if (wav_player != null) {
						wav_player.close();
					}
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
						}
					}
				}
			} else if (file_name_toL.endsWith(".mp3")) {
				// MP3音楽ファイルの場合
				PlayerControl mp3_player = PlayerFactory.createMPEG4Player();
				try {
					mp3_player.open(full_path);
					result.put(file_name, mp3_player);
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			} else if (file_name_toL.endsWith(".mp4")) {
				PlayerControl mp4_player = PlayerFactory.createMPEG4Player();
				try {
					mp4_player.open(full_path);
					result.put(file_name, mp4_player);
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			} else if (file_name_toL.endsWith(".ani")) {
				// アニメーションファイルの場合
				try {
					GameResourceHandler.checkResourceConfig(full_path, ImageAnimation.class);
					XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(
							new FileInputStream(full_path)));
					ImageAnimation ani;
					try {
						ani = (ImageAnimation) decoder.readObject();
					} finally {
						decoder.close();
					}

					// ファイル名
					String now_media_file = ani.getFileNames();
					String[] file_image_names = now_media_file.split(",");
					for (int j = 0; j < file_image_names.length; j++) {
						full_path = ActionAdapter.getgmdFile()
								+ EditorSetting.FILE_SEPERATEOR
								+ file_image_names[j];
						Image image = new Image(display, full_path);
						result.put(file_image_names[j], image);
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
		}
		System.out.println("Resources ====" + result);
		return result;
	}

	/**
	 * リソース配下のファイルリスト
	 * 
	 * @param project
	 */
	public ArrayList<String> getResourceFiles(Project project) {

		// Keeps first-appearance order: pages giving [a.png, b.png] and [b.png, c.png] yield
		// [a.png, b.png, c.png]. contains() scans the list, so the cost grows with the square of
		// the name count.
		ArrayList<String> file_names = new ArrayList<String>();

		// ページ配下のすべてのファイル名の抜粋
		for (int i = 0; i < pages.size(); i++) {
			Page page = pages.get(i);
			ArrayList<String> tmp_file_names = page.getResourceList(project);
			for (int j = 0; j < tmp_file_names.size(); j++) {
				String file_name = tmp_file_names.get(j);
				if (!file_names.contains(file_name)) {
					// 重複項目を排除
					file_names.add(file_name);
				}
			}
		}

		System.out.println("Resources ====" + file_names);
		return file_names;
	}
}
