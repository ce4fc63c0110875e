/*
 * Holds one page of a header: its id, owning header id, title and ordered commands. clone() makes
 * a field copy sharing the same commands list, while clone(int, int) builds a separate page whose
 * commands are cloned and re-pointed at the new page id. getResourceList collects the commands'
 * resource names for Header.getResourceFiles to merge.
 */
package jp.cynoro.editor.model;

import java.util.ArrayList;

public class Page implements Cloneable {

	private int id = 0;
	private int header_id = 0;
	private String title = "";
	private ArrayList<Command> commands = new ArrayList<Command>();

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setHeaderId(int header_id) {
		this.header_id = header_id;
	}

	public int getHeaderId() {
		return header_id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setCommands(ArrayList<Command> commands) {
		this.commands = commands;
	}

	public ArrayList<Command> getCommands() {
		return commands;
	}

	@Override
	public Object clone() {
		Object result = null;
		try {
			result = super.clone();
		} catch (CloneNotSupportedException w) {
			result = null;
		}
		return result;
	}

	/**
	 * 複製
	 * 
	 * @param header_id
	 * @param max_page_id
	 */
	public Page clone(int header_id, int max_page_id) {
		Page page = new Page();
		page.setId(max_page_id);
		page.setHeaderId(header_id);
		page.setTitle(getTitle());
		// 画面の命令
		ArrayList<Command> commands = new ArrayList<Command>();
		page.setCommands(commands);
		ArrayList<Command> old_commands = getCommands();
		for (int j = 0; j < old_commands.size(); j++) {
			Command old_command = old_commands.get(j);
			Command command = (Command) old_command.clone();
			command.setPageId(page.getId());
			commands.add(command);
		}
		return page;
	}

	/**
	 * リソースのリスト一覧
	 * 
	 * @param project
	 */
	public ArrayList<String> getResourceList(Project project) {
		// Null commands and blank names are skipped; duplicates stay, as Header.getResourceFiles
		// removes them. Example: "a.png" and "b.png,c.png" give [a.png, b.png, c.png], with parts
		// not trimmed.
		ArrayList<String> resource_files = new ArrayList<String>();

		for (int k = 0; k < commands.size(); k++) {
			Command command = commands.get(k);
			if (command == null) {
				continue;
			}

			// Commandに利用されるリソース
			String file_name = command.getResourceFileName(project);
			if (file_name == null || file_name.trim().equals("")) {
				continue;
			}

			if (file_name.contains(",")) {
				// アニメーションの場合
				String[] tmps = file_name.split(",");
				for (int i = 0; i < tmps.length; i++) {
					resource_files.add(tmps[i]);
				}
			} else {
				resource_files.add(file_name);
			}
		}
		return resource_files;
	}
}
