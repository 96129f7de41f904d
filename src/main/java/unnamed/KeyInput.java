package unnamed;

// The keypad as GameCanvas reads it: each key is one bit, and pressed(bit) is true for the one frame
// (between two update() calls) after the key went down.
public final class KeyInput {

	/**
	 * Keys pressed since the last update(), set from the event thread.
	 */
	private static int latched;
	private static int current;
	/**
	 * The last 16 bits pressed, oldest first, for matchSequence.
	 */
	private static int[] history = new int[16];
	private static int historyLength;

	// Key code (after Math.abs) to its bit: arrows 1..4, fire 5, soft keys 6 and 7, digits, '*' and '#'.
	public static int bitFor(int code) {
		// TextBlock.move takes bit 2 as forward and 1 as back; GameTable takes 8 as forward and 4
		// as back.
		switch (code) {
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
			return 4;
		case 4:
			return 8;
		case 5:
			return 262144;
		case 6:
			return 65536;
		case 7:
			return 131072;
		case 42:
			return 16384;
		case 35:
			return 32768;
		default:
			if (code >= 48 && code <= 57) {
				// Digits 0 to 9 take 16 to 8192 (16 << 9), clear of the bits for '*', '#', soft
				// keys and fire.
				return 16 << (code - 48);
			}
			return 0;
		}
	}

	public static synchronized void press(int code) {
		int bit = bitFor(code);
		if (bit == 0) {
			return;
		}
		// ORed, so several keys in one frame all count; one key twice counts once here but twice
		// in history.
		latched |= bit;
		if (historyLength == history.length) {
			System.arraycopy(history, 1, history, 0, historyLength - 1);
			historyLength--;
		}
		history[historyLength++] = bit;
	}

	// Presses are the edges the game reads; a release changes nothing (the host may report it under another code).
	public static void release(int code) {
	}

	// Called once a frame: the keys that went down since the last frame become this frame's presses.
	public static synchronized void update() {
		// Synchronized with press, so a press during the swap lands in this frame or the next,
		// never lost.
		current = latched;
		latched = 0;
	}

	public static boolean pressed(int bit) {
		return (current & bit) != 0;
	}

	// True in the frame whose press completes the sequence; the history then starts anew.
	public static synchronized boolean matchSequence(int[] sequence) {
		// Needs a press this frame, so a completed sequence does not match again on later frames.
		if (current == 0 || historyLength < sequence.length) {
			return false;
		}
		for (int i = 0; i < sequence.length; i++) {
			if (history[historyLength - sequence.length + i] != sequence[i]) {
				return false;
			}
		}
		historyLength = 0;
		return true;
	}

	public static synchronized void reset() {
		latched = 0;
		current = 0;
		historyLength = 0;
	}
}
