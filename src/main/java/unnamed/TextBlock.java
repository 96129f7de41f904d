package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Text wrapped to a width by a bitmap font and shown a page (linesPerPage lines) at a time.
public final class TextBlock {

	/**
	 * Holds the first line drawn; move() recomputes it from selected.
	 */
	public static final class Scroller {
		// The first line drawn: the selected page's first line.
		public int position;
	}

	public Object[] lines;
	/**
	 * The page shown, 0 to pageCount - 1.
	 */
	public int selected;
	public int pageCount;
	public Scroller scroller = new Scroller();
	/**
	 * The unwrapped text: drawPage is handed these chars, not lines.
	 */
	private final char[] chars;
	private final int width;
	private final int linesPerPage;
	private final TextRenderer renderer;
	private int anchor = Graphics.TOP | Graphics.LEFT;
	private int offsetX;
	private int offsetY;

	// font is the device font, kept by the callers for measuring, and wrap is true in every caller: the bitmap renderer wraps and draws.
	// lineHeight is the callers' step, by which they count linesPerPage; a page is drawn at the renderer's own line pitch.
	public TextBlock(String text, int width, int lineHeight, int linesPerPage, Font font, boolean wrap, TextRenderer renderer) {
		this.chars = text.toCharArray();
		this.width = width;
		// Below 1 counts as 1, so the page count never divides by zero.
		this.linesPerPage = linesPerPage < 1 ? 1 : linesPerPage;
		this.renderer = renderer;
		lines = renderer.wrap(text, width);
		// Pages round up: 7 lines at 3 a page make (7 + 2) / 3 = 3; no lines make 0.
		pageCount = (lines.length + this.linesPerPage - 1) / this.linesPerPage;
	}

	// Each string starts a line of its own.
	public TextBlock(String[] text, int width, int lineHeight, int linesPerPage, Font font, boolean wrap, TextRenderer renderer) {
		this(join(text), width, lineHeight, linesPerPage, font, wrap, renderer);
	}

	private static String join(String[] text) {
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < text.length; i++) {
			if (i > 0) {
				joined.append('\n');
			}
			// A null entry still takes a line, empty.
			joined.append(text[i] == null ? "" : text[i]);
		}
		return joined.toString();
	}

	// align: 0 left, 1 right, else centred; offsetX and offsetY move the text; colour is the device font's (bitmap fonts carry their own).
	public final void setStyle(byte align, int offsetX, int colour, int offsetY) {
		// Only 0 and 1 are checked; any other value centres.
		if (align == 0) {
			anchor = Graphics.TOP | Graphics.LEFT;
		} else if (align == 1) {
			anchor = Graphics.TOP | Graphics.RIGHT;
		} else {
			anchor = Graphics.TOP | Graphics.HCENTER;
		}
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public final void draw(Graphics graphics, int x, int y) {
		// The page starts at line scroller.position and gets room for linesPerPage lines at
		// lineHeight + lineGap each.
		renderer.drawPage(graphics, chars, x + offsetX, y + offsetY, width, linesPerPage * (renderer.lineHeight + renderer.lineGap), anchor, scroller.position, linesPerPage);
	}

	// Up and down turn `step` pages.
	public final void move(byte step) {
		// A step that would leave the pages is ignored; with no page, neither key moves.
		if (KeyInput.pressed(2) && selected + step < pageCount) {
			selected += step;
		} else if (KeyInput.pressed(1) && selected - step >= 0) {
			selected -= step;
		}
		// Set on every call, key or not, so a position set elsewhere lasts only until the next
		// move.
		scroller.position = selected * linesPerPage;
	}
}
