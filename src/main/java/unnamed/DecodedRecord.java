package unnamed;

// An open end of the line of play: the value a tile must match there, where it is and which way it grows.
public final class DecodedRecord {
	/**
	 * Its slot in GameTable.openEnds; a refused play clears that slot.
	 */
	public int index;
	public byte value;
	public int screenX;
	public int screenY;
	public byte direction;
	public boolean active;
	/**
	 * Index in GameTable.tiles of the tile this end lies on.
	 */
	public byte tileIndex;

	public DecodedRecord(int index, byte value, int screenX, int screenY, byte direction, boolean active, byte tileIndex) {
		this.index = index;
		this.active = active;
		update(value, screenX, screenY, direction, tileIndex);
	}

	/**
	 * index and active are left as they were.
	 */
	public final void update(byte value, int screenX, int screenY, byte direction, byte tileIndex) {
		this.value = value;
		this.screenX = screenX;
		this.screenY = screenY;
		this.direction = direction;
		this.tileIndex = tileIndex;
	}

	public final void reset() {
		active = true;
	}
}
