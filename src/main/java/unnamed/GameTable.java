package unnamed;

import javax.microedition.lcdui.Graphics;

// The dominoes table: one match.
public final class GameTable {
	public static byte[][] deck;
	public static byte[][] pool;
	public static DecodedRecord[] records;

	public GameCanvas canvas;
	public DealConfig config;
	public Board board;
	public ScheduledTask[] rows;
	public int queueIndex;
	public Tile[] tiles;
	public Tile selectedTile;
	public Tile[] deals;
	public Tile currentDeal;
	public int dealIndex;
	public DecodedRecord pendingRecord;
	public byte[][] map;
	public boolean[][] open;
	public int gridHalf;
	public byte[] playerIds;
	public boolean doubleAllowed;
	public byte lastPlaced = -1;
	public int phase;
	public int state;
	public int turn;
	public int previousTurn;
	public int[] selectable;
	public int[][] scores;
	public int scoreX;
	public int scoreY;
	public int level;
	public int combo;
	public int moves;
	public int lines;
	private int blocked;

	public GameTable(GameCanvas canvas, DealConfig config) {
		this.canvas = canvas;
		this.config = config;
	}

	public final void update() {
	}

	public final void draw(Graphics g) {
	}

	public final void handleInput() {
	}

	public final void quit() {
	}

	public final void resetBoard() {
	}

	public final boolean isBlocked(byte flag) {
		return (blocked & (1 << flag)) != 0;
	}

	public final void setBlocked(byte flag, boolean on) {
		blocked = on ? blocked | (1 << flag) : blocked & ~(1 << flag);
	}

	public final void addScore(int points, int x, int y) {
	}

	public final void addScore(String notice) {
	}
}
