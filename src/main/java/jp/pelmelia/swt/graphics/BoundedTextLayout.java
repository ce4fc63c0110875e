/*
 * Wraps text into rows that fit a width and applies line-break rules for the characters listed in
 * nonbeginchars and nonendchars. It then exposes a cursor (row, position in row) that advances by
 * letter, by row or to the end. startRow is scrolled so the text up to the cursor fits within
 * height, and drawing shows only that text, with an optional highlighted row. The supplied
 * TextLayout is used both for measuring and for drawing, so its text is overwritten repeatedly.
 * Text must be set before any navigation, and every re-parse resets the cursor.
 */
package jp.pelmelia.swt.graphics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;

public class BoundedTextLayout {
	private TextLayout layout;
	private String originalText;
	private int originalWidth = 0;
	private int width = -1;
	private int height = -1;
	private FontMetrics fontMetric;
	private int startRow = 0;
	private int startPos = 0;
	private int currentRow = 0;
	private int currentRowPos = 0;
	private ArrayList<RowInfo> textRow;
	private Color selectionForeground;
	private Color selectionBackGround;
	private Color normalForeground;
	private int selectionStart;
	private int selectionEnd;
	private int selectionStartRow;
	private boolean isSelectionRow = false;
	// characters that must not begin a line
	private final String nonbeginchars = "\\.,;:\\)'\\\"\u3001\u3002\u30FC\u300D\uFF09\u300F\u3011";
	// characters that must not end a line
	private final String nonendchars = "\\[\\(\uFF08\u300C\u3010\u300E";
	private boolean hasNext = false;

	public BoundedTextLayout(TextLayout layout) {
		this.layout = layout;
		// The layout's width becomes the wrap width, and the layout itself is left unwrapped so
		// its line bounds measure a whole string on one line.
		this.width = layout.getWidth();
		layout.setWidth(-1);

		if(layout.getText() != null)
			setText(layout.getText());
	}

	public void setBounds(int width, int height) {
		this.width = width;
		this.height = height;
		if(this.originalText != null)
			parseText();
	}

	public void setWidth(int width) {
		this.width = width;
		if(this.originalText != null)
			parseText();
	}

	public int getWidth() {
		return this.width;
	}

	public void setHeight(int height) {
		this.height = height;
		// Row breaks depend only on width, so a new height only recomputes the scroll start.
		if(this.originalText != null)
			calcStartRowFromHeight();
	}

	public int getHeight() {
		return this.height;
	}

	public void setText(String text) {
		this.originalText = text;
		// Clearing the metrics makes parseText measure the new text again.
		fontMetric = null;
		parseText();
	}

	public void resetCursor() {
		this.currentRow = 0;
		this.currentRowPos = 0;
		this.startRow = 0;
		this.hasNext = true;
	}

	public Color getForeground() {
		return normalForeground;
	}

	public void setForeground(Color foreground) {
		this.normalForeground = foreground;
	}

	public String getOriginalText() {
		return originalText;
	}

	protected void parseText() {
		this.resetCursor();

		if(fontMetric == null){
			layout.setText(originalText);
			// Font metrics come from the first line of the whole text, and originalWidth, its
			// unwrapped width, replaces width when width is negative.
			fontMetric = layout.getLineMetrics(0);
			originalWidth = layout.getBounds().width;
		}

		textRow = new ArrayList<RowInfo>();

		// String.split drops trailing empty strings, so trailing newlines produce no rows.
		String[] tmp = originalText.split("\n");

		ArrayList<String> tmpList = new ArrayList<String>(Arrays.asList(tmp));
		int originalRowCounter = 0;
		for(Iterator<String> itr = tmpList.iterator(); itr.hasNext();) {
			final String text = itr.next();
			doWordWrap(text, originalRowCounter);
			originalRowCounter++;
		}

		int charCount = 0;
		for(Iterator<RowInfo> itr = textRow.iterator(); itr.hasNext();) {
			RowInfo info = itr.next();
			// Offsets count one separator per row, matching getParsedString; rows "ab" and "cde"
			// get [0,2) and [3,6).
			info.setStartPos(charCount);
			charCount += info.getText().length();
			info.setEndPos(charCount);
			charCount++;
		}

		if(height > 0) {
			calcStartRowFromHeight();
		}
	}

	/**
	 * Emits one row for the prefix that fits and recurses on the rest, all tagged with the same
	 * source line.
	 */
	protected void doWordWrap(String text, int originalRow) {
		if(width < 0) {
			RowInfo info = new RowInfo();
			info.setText(text);
			info.setOriginalRow(originalRow);
			textRow.add(info);
			return;
		}
		
		layout.setText(text);

		Rectangle rec = layout.getLineBounds(0);

		// Texts of zero or one character become a row even if they are wider than width.
		if(text.length() <= 1) {
			RowInfo info = new RowInfo();
			info.setText(text);
			info.setOriginalRow(originalRow);
			textRow.add(info);
			return;
		}

		if(rec.width <= width) {
			//we finished with word wrap
			final RowInfo info = new RowInfo();
			info.setText(text);
			info.setOriginalRow(originalRow);
			textRow.add(info);
			return;
		}
		
		int[] trailing = new int[] { 1 };
		// The character offset at x = width on the single unwrapped line marks roughly how much
		// fits.
		final int about = layout.getOffset(width, 0,trailing);

		String about_text = text.substring(0, about);
		String remain = text.substring(about);

		layout.setText(about_text);
		// A prefix made only of word characters is one long word, so it is broken exactly at the
		// width.
		if(about_text.matches("^\\w+$")) {
			final RowInfo info = new RowInfo();
			info.setText(about_text);
			info.setOriginalRow(originalRow);
			textRow.add(info);

			doWordWrap(remain, originalRow);
			return;
		}

		final String first = remain.substring(0, 1);
		// An empty prefix adds no row and ends the recursion.
		if("".equals(about_text)) {
			return;
		}

		// When the break would split a word or start a line with a forbidden character, characters
		// move from the prefix to the remainder. "hello wo" + "rld" moves 'o' and 'w', leaving
		// "hello " and "world".
		if(first.matches("[" + nonbeginchars + "]") ||
			(first.matches("\\w") && about_text.substring(about_text.length() - 1).matches("\\w"))) {
			//左寄せ処理

			String last;
			do {
				last = about_text.substring(about_text.length() - 1);

				//連続した文字を自動的に改行から追い出さないようになる
				if(last.matches("[" + nonbeginchars + "]") &&
				   about_text.substring(about_text.length() - 2 , about_text.length() - 1).matches("[" + nonbeginchars + "]")) {
					break;
				}

				about_text = about_text.substring(0, about_text.length() - 1);
				remain = last + remain;

			} while(
				about_text.length() > 1 &&
				last.matches("\\w") && about_text.substring(about_text.length() - 1).matches("\\w")
			);
		}
		if(about_text.length() == 0)
			return;
		
		String last = about_text.substring(about_text.length() - 1);

		// Characters that must not end a line move to the next row, keeping at least one character
		// in the prefix.
		if(about_text.length() > 1 && last.matches("[" + nonendchars + "]")) {
			//右寄せ処理
			do {
				about_text = about_text.substring(0, about_text.length() - 1);
				remain = last + remain;
				if(about_text.length() <=1)
					break;
				last = about_text.substring(about_text.length() - 1);
			} while(last.matches("[" + nonendchars + "]"));
		}

		final RowInfo info = new RowInfo();
		info.setText(about_text);
		info.setOriginalRow(originalRow);
		textRow.add(info);

		doWordWrap(remain, originalRow);
		return;
	}

	public void nextLetter() {
		if(textRow.size() < 1)
			return;

		if(textRow.size() <= currentRow)
			return;

		
		// At a row's end this moves to the first later row longer than one character and sets its
		// position to 1. Shorter rows are passed whole, and the cursor can end one past the last
		// row.
		do {
			final String current = textRow.get(currentRow).getText();
			if(current.length() > currentRowPos + 1) {
				currentRowPos++;
				return;
			}
			nextLine();
		} while(textRow.size() > currentRow);
		

		return;
	}

	public void nextRow() {
		nextLine();
	}

	public void nextLine() {
		if(textRow.size() < 1)
			return;

		if(textRow.size() <= currentRow)
			return;

		currentRow++;
		currentRowPos = 0;
		// hasNext turns false once the cursor is past the last row.
		if(textRow.size() <=currentRow) {
			hasNext = false;
		}
		calcStartRowFromHeight();
	}

	public void toEnd() {
		if(textRow.size() < 1)
			return;

		if(textRow.size() <= currentRow)
			return;

		// One past the last row makes getBoundedText emit every row in full.
		currentRow = textRow.size();

		hasNext = false;
		calcStartRowFromHeight();
	}

	protected void calcStartRowFromHeight() {
		if(height < 0)
			return;

		// Scrolls only once the rows before the cursor exceed height. With font height 20, height
		// 100 and currentRow 7, startRow becomes 2.
		if(currentRow * fontMetric.getHeight() < height)
			return;

		if(height <= fontMetric.getHeight()) {
			this.startRow = this.currentRow;
			return;
		}
		this.startRow = currentRow - (height / fontMetric.getHeight());
	}

	public boolean hasNext() {
		return hasNext;
	}

	public int getCurrentRow() {
		return this.currentRow;
	}

	public int getCurrentRowPos() {
		return this.currentRowPos;
	}

	public String getRowText() {
		return this.textRow.get(this.currentRow).getText();
	}

	public int getOriginalRow(int row) {
		return this.textRow.get(row).getOriginalRow();
	}

	public int getRowTextCount() {
		int endPos = this.textRow.get(this.currentRow).getText().length();
		return endPos;
	}

	/**
	 * selectLine stores the row's character range from parseText; an out-of-range row clears the
	 * selection.
	 */
	public void selectRow(int row, Color foreground, Color background) {
		selectLine(row, foreground, background);
	}

	public void selectLine(int row, Color foreground, Color background) {
		if(textRow.size() < 1)
			return;

		if(textRow.size() <= row) {
			selectNone();
			return;
		}

		final RowInfo info = textRow.get(row);
		selectionStart = info.getStartPos();
		selectionEnd = info.getEndPos();
		selectionStartRow = row;
		selectionForeground = foreground;
		selectionBackGround = background;

		isSelectionRow = true;
	}

	public void selectOriginalLine(int row, Color foreground, Color background) {
		//TODO implementation
	}

	public void selectNone() {
		selectionStart = -1;
		selectionEnd = -1;
		selectionForeground = null;
		selectionBackGround = null;
		
		isSelectionRow = false;
	}

	public String getParsedString() {
		String ret = "";
		for(Iterator<RowInfo> itr = textRow.iterator(); itr.hasNext();) {
			ret += itr.next().getText() + "\n";
		}

		return ret;
	}

	public String getBoundedText() {
		String ret = "";

		int rowCounter = 0;

		Iterator<RowInfo> iter = textRow.iterator();
		while(iter.hasNext()) {
			RowInfo info = iter.next();
			if(rowCounter < this.currentRow) {
				// When scrolled, the row at startRow is skipped too, leaving a line for the
				// partial current row. With startRow 2 and currentRow 7, rows 3 to 6 plus the
				// partial row 7 make 5 lines. startPos records the first shown offset.
				if(height >= 0 && currentRow >= height / fontMetric.getHeight()) {
					if(rowCounter == startRow + 1)
						startPos = info.getStartPos();
					if(rowCounter >= startRow + 1)
						ret += info.getText() + "\n";
				} else {
					if(rowCounter == startRow)
						startPos = info.getStartPos();
					if(rowCounter >= startRow)
						ret += info.getText() + "\n";
				}
			} else if(rowCounter == this.currentRow) {
				// Only the first currentRowPos characters of the current row are shown.
				String current = info.getText().substring(0, this.currentRowPos);
				ret += current;
				break;
			}

			rowCounter++;
		}

		return ret;
	}

	public Rectangle getLineBounds(int row) {
		// Rows scrolled above startRow have no bounds.
		if(row < startRow)
			return null;

		int int_spacing = layout.getSpacing();
		// Each row step includes the layout's spacing; getOriginalLineBounds below leaves it out.
		int y = (row - this.startRow) * (fontMetric.getHeight() + int_spacing);
		int w = width;
		if(width < 0)
			w = originalWidth;

		Rectangle rec = new Rectangle(0, y, w, fontMetric.getHeight());
		return rec;
	}

	public Rectangle getOriginalLineBounds(int row) {
		if(row < startRow)
			return null;

		int y = (row - this.startRow) * fontMetric.getHeight();
		int w = width;
		if(width < 0)
			w = originalWidth;

		Rectangle rec = new Rectangle(0, y, w, fontMetric.getHeight());
		return rec;
	}

	public void draw(GC gc, int x, int y) {
		// The layout now holds only the visible text, so selection offsets are shifted by startPos
		// below.
		layout.setText(getBoundedText());
		Color normalOriginal = gc.getForeground();

		if(normalForeground != null)
			gc.setForeground(normalForeground);
		
		// Styling is cleared when no selection colours are set or the selected row is scrolled
		// above the view.
		if((selectionForeground == null && selectionBackGround == null) ||
			( //selection row is out of display row
			((isSelectionRow && selectionStartRow < startRow) ||
			(!isSelectionRow && selectionEnd < startPos)))) {
			layout.setStyle(null, 0, layout.getText().length());
			layout.draw(gc, x, y);
		} else {
			final int start = selectionStart - startPos;
			final int end = selectionEnd - startPos;

			// A background colour takes precedence over a foreground-only highlight, and neither
			// is applied unless width is positive.
			if(isSelectionRow && selectionBackGround != null && width > 0) {
				TextStyle style = new TextStyle(layout.getFont(), selectionForeground, selectionBackGround);

				layout.setStyle(style, start, end);
				layout.draw(gc, x, y);
			} else if(isSelectionRow && selectionForeground != null && width > 0) {
				TextStyle style = new TextStyle(layout.getFont(), selectionForeground, null);

				layout.setStyle(style, start, end);
				layout.draw(gc, x, y);
			}
		}

		// Restores the GC foreground that was saved before drawing.
		if(normalForeground != null)
			gc.setForeground(normalOriginal);

		return;
	}

	public void debugOutput() {
		int counter = 0;
		for(Iterator<RowInfo> itr = textRow.iterator(); itr.hasNext();) {
			RowInfo info = itr.next();

			// Prints each row's index, start offset and text.
			System.out.println(counter + ":" + info.getStartPos() + " " + info.getText());
			counter++;
		}
	}

}
