package unnamed;

// Tables of indices into GameCanvas.texts (the lines of /res/Txt.lang).
public final class Resources {
	public static final int[] menuItems = { 0, 1, 2, 3, 4, 5, 6, 7 };
	public static final int[] gameTypes = { 28, 29, 30, 31, 32 };
	public static final int[] pauseItems = { 33, 34, 35, 36, 37 };
	// Index 9 is replaced by the MIDlet-Version.
	public static final int[] creditsItems = { 60, 61, 62, 63, 64, 65, 66, 67, 68, 69 };
	// Help: page 1 is items 0-3, page 2 items 5-11, pages 3 to 8 items 13, 21, 23, 25, 27 and 29.
	public static final int[] optionItems = { 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 123,
			124, 125, 126, 127, 128, 129 };
	/**
	 * awardsKey is this same array, not a copy: changing an entry here changes both.
	 */
	public static final int[] achievementNames = { 200, 201, 202, 203, 204, 205, 206, 207, 208, 209, 210, 211, 212, 213, 214 };
	public static final int[] achievementTexts = { 215, 216, 217, 218, 219, 220, 221, 222, 223, 224, 225, 226, 227, 228, 229 };
	// The avatar editor's rows: face, eyes, beard, nose, hair, clothes.
	public static final int[] cardTypes = { 240, 241, 242, 243, 244, 245 };
	// Names for opponents with faces 0-2, then faces 3-5.
	public static final int[] opponentNames = { 270, 271, 272, 273, 274, 275 };
	// The notice the table shows when an achievement unlocks: its name.
	public static final int[] awardsKey = achievementNames;
}
