package unnamed;

// A tile on the table.
public final class Tile {
	public static int tileWidth = 24;
	public static int tileHeight = 12;
	public static int stepX = 12;
	public static int marginX = 24;

	public byte id;
	public byte valueA;
	public byte valueB;
	public byte rotation;
	public int screenX;
	public int screenY;
	public int gridX;
	public int gridY;
	/**
	 * -1 means no link.
	 */
	public byte linkedFrom = -1;
	public byte linkedTo = -1;
	public byte orientation;
	public boolean marked;
	public boolean doubleTile;
	// The points of the round this tile ended, when the player went out with it.
	public int roundPoints;
	// The round in which it was played.
	public int round;

	public Tile(byte id, int valueA, int valueB, byte rotation, int screenX, int screenY, int ends, int gridX, int gridY) {
		// This constructor leaves linkedFrom at -1.
		this(id, valueA, valueB, rotation, screenX, screenY, ends, (byte) -1, gridX, gridY);
	}

	public Tile(byte id, int valueA, int valueB, byte rotation, int screenX, int screenY, int ends, byte linkedFrom, int gridX, int gridY) {
		this.id = id;
		// Values are narrowed to byte, so they must fit -128..127.
		this.valueA = (byte) valueA;
		this.valueB = (byte) valueB;
		this.rotation = rotation;
		this.screenX = screenX;
		this.screenY = screenY;
		this.linkedFrom = linkedFrom;
		this.gridX = gridX;
		this.gridY = gridY;
		// The comparison uses the int arguments, not the narrowed bytes.
		doubleTile = valueA == valueB;
	}

	public final void link(byte slot) {
		linkedTo = slot;
	}
}
