/*
 * Supplies table rows from an ArrayList input, returning a fresh array of its current elements on
 * each call; dispose and inputChanged do nothing.
 */
package jp.cynoro.editor.editor;

import java.util.ArrayList;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * 追加するファイル一覧（ArrayList&lt;TempResource&gt;）の内容
 */
public class TableContentProvider implements IStructuredContentProvider {

	public Object[] getElements(Object inputElement) {
		return ((ArrayList<?>) inputElement).toArray();
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
