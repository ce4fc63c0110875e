package jp.pelmelia.swt.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The wrapping that the preview's messages, links and choices rest on: rows,
 * their offsets in the shown text, the characters that may not start or end a row, and the rows
 * shown within the height.
 */
class BoundedTextLayoutTest {
	private final Display display = Display.getDefault();
	private final ArrayList<TextLayout> layouts = new ArrayList<TextLayout>();
	private Font font;

	@BeforeEach
	void font() {
		font = new Font(display, "Sans", 14, SWT.NORMAL);
	}

	@AfterEach
	void dispose() {
		for (TextLayout l : layouts) {
			l.dispose();
		}
		font.dispose();
	}

	private TextLayout layout(int width) {
		TextLayout l = new TextLayout(display);
		l.setFont(font);
		l.setWidth(width);
		layouts.add(l);
		return l;
	}

	/** A width that ends one pixel into character n of text, as the preview's box would. */
	private int widthInto(String text, int n) {
		TextLayout l = layout(-1);
		l.setText(text);
		return l.getLocation(n, false).x + 1;
	}

	private BoundedTextLayout wrapped(String text, int n) {
		BoundedTextLayout b = new BoundedTextLayout(layout(widthInto(text, n)));
		b.setText(text);
		return b;
	}

	private static String rows(BoundedTextLayout b) {
		return Arrays.toString(b.getParsedString().split("\n"));
	}

	@Test
	void wrapsAtWordsAndKeepsForbiddenCharactersOffRowEdges() {
		assertEquals("[hello , world]", rows(wrapped("hello world", 8)), "a word is not cut");
		assertEquals("[abcd, efgh]", rows(wrapped("abcdefgh", 4)), "a row of one long word is cut at the width");
		assertEquals("[あいうえ, お。か]", rows(wrapped("あいうえお。か", 5)), "。 does not start a row");
		assertEquals("[あいうえ, 「かき」]", rows(wrapped("あいうえ「かき」", 5)), "「 does not end a row");
		BoundedTextLayout b = new BoundedTextLayout(layout(200));
		b.setText("a\nb\ncd");
		assertEquals("[a, b, cd]", rows(b), "a line break starts a row");
	}

	/** A selected row is highlighted over its own characters, also after a wrap. */
	@Test
	void selectedRowOffsetsFollowTheShownText() {
		BoundedTextLayout b = wrapped("hello world\nend", 8);
		b.setHeight(200);
		b.toEnd();
		Image image = new Image(display, 200, 200);
		GC gc = new GC(image);
		try {
			b.selectLine(1, display.getSystemColor(SWT.COLOR_RED), null);
			b.draw(gc, 0, 0);
		} finally {
			gc.dispose();
			image.dispose();
		}
		TextLayout shown = layouts.get(layouts.size() - 1);
		assertEquals("hello \nworld\nend\n", shown.getText());
		assertNull(shown.getStyle(5), "row 0");
		assertNotNull(shown.getStyle(7), "row 1 starts after the row break");
		assertNotNull(shown.getStyle(11), "row 1 ends at its last letter");
		assertNull(shown.getStyle(13), "row 2");
	}
}
