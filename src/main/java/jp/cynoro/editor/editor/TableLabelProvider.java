/*
 * Maps a TempResource row to cell text by column, 0 to type, 1 to file_name and 2 to file_path; no
 * column has an image.
 */
package jp.cynoro.editor.editor;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * 追加するファイル一覧の列（素材タイプ、ファイル名、ファイルパス）
 */
public class TableLabelProvider extends LabelProvider implements ITableLabelProvider {

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		TempResource resource = (TempResource) element;
		switch (columnIndex) {
		case 0:
			// A null type shows as an empty cell, and any column index beyond 2 also gets empty
			// text.
			return resource.type == null ? "" : resource.type;
		case 1:
			return resource.file_name;
		case 2:
			return resource.file_path;
		}
		return "";
	}
}
