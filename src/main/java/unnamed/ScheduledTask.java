/*
 * Holds a Vector of two-byte tile entries for one owning GameTable, plus counters and flags the
 * table reads. pullNext feeds entries from the shared static GameTable.pool, resolve and remove
 * search and edit the list, and findLargest and sumValues inspect it. items is not created here,
 * so callers must assign it before any of these methods run.
 */
package unnamed;

import java.util.Vector;

public class ScheduledTask {

	public GameTable owner;
	public int index = -1;
	public int delay;
	public String label;
	public byte kind; public int type;
	public Vector items;
	public boolean pending;
	public int current;
	public int total;
	public int hitCount;
	public int cursor;
	public int offset;
	public int weight;
	public int slot;


	/**
	 * Stores only the owner, type, kind and label; index starts at -1 and every counter starts at
	 * zero.
	 */
	public ScheduledTask(GameTable game, int type, byte kind, int[] as, String s) {
		owner = game;
		this.type = type;
		this.kind = kind;
		label = s;
	}


	/**
	 * Puts the next pooled entry at the front of items and nulls its pool slot so it is taken only
	 * once. It then advances the owner's queueIndex. Once queueIndex passes the end of the pool,
	 * nothing happens.
	 */
	public final void pullNext() {
		if(GameTable.pool != null && owner.queueIndex <= GameTable.pool.length -1) {
			items.insertElementAt(GameTable.pool[owner.queueIndex], 0);
			GameTable.pool[owner.queueIndex] = null;
			owner.queueIndex++;
		}
	}


	/**
	 * Returns true at the first entry for which Board.findEnds gives a result, clearing pending;
	 * if none match, pending is left as it was.
	 */
	public final boolean resolve() {
		byte[] target = null;
		for(int i = 0; i < items.size(); i++) {
			target = (byte[]) items.elementAt(i);
			if(target != null && Board.findEnds(target) != null) {
				pending = false;
				return true;
			}

		}
		return false;
	}

	/**
	 * Matches both bytes in order, so [3,5] does not match [5,3], and removes only the first
	 * match.
	 */
	public final void remove(byte[] target) {
		for(int i = 0; i < items.size(); i++) {
			final byte[] item = (byte[]) items.elementAt(i);
			if(item != null) {
				if(item[0] == target[0]) {
					if(item[1] == target[1]) {
						items.removeElementAt(i);
						return;
					}
				}
			}
		}
	}

	public final void markChanged() {
		pending = true;
		hitCount++;
	}

	/**
	 * Adds both halves of every entry; for example, [2,5] and [6,6] give 19.
	 */
	public final int sumValues() {
		int total = 0;
		for(int i = 0; i < items.size(); i++) {
			final byte[] item = (byte[]) items.elementAt(i);
			total += item[0] + item[1];
		}
		return total;
	}


	/**
	 * Keeps only entries whose two halves are equal, then picks the one with the highest value. On
	 * a tie the earlier one wins. For example, [4,4], [6,6] and [1,3] give [6,6], and a list with
	 * no such entries gives null.
	 */
	public final byte[] findLargest() {
		byte[] largest = null;
		final Vector doubles = new Vector();
		for(int i = 0; i < items.size(); i++) {
			final byte[] item = (byte[]) items.elementAt(i);
			if(item[0] == item[1]) {
				doubles.addElement(item);
			}
		}
		if(doubles.size() > 0) {
			if(doubles.size() > 1) {
				largest = (byte[]) doubles.elementAt(0);
				for(int i = 1; i < doubles.size(); i++) {
					final byte[] compareTo = (byte[]) doubles.elementAt(i);
					if(largest[0] < compareTo[0]) {
						largest = compareTo;
					}
				}
			}else {
				largest = (byte[]) doubles.elementAt(0);
			}
		}
		if(largest == null) {
			GameCanvas.logLine("");
		}
		return largest;
	}

	/**
	 * Only current is capped: with current at 990, adding 20 gives 999 while total still grows by
	 * 20.
	 */
	public final void addProgress(int i) {
		current += i;
		total += i;
		if(current > 999) {
			current = 999;
		}
	}

}
