package unnamed;

import javax.microedition.lcdui.Font;

// Line metrics of the loaded bitmap fonts, set by GameCanvas as each font loads.
public final class FontMetrics {
	/**
	 * Each value stays 0 until GameCanvas loads the matching font.
	 */
	public static int smallAscent;
	public static int smallLineHeight;
	public static int mediumAscent;
	public static int mediumLineHeight;
	public static int largeYellowAscent;
	public static int largeYellowLineHeight;
	// The device font, used where no bitmap font is given.
	public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
}
