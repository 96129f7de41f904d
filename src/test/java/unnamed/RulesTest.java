/*
 * Checks the helpers the menus rest on, each test on its own: KeyInput's latching and sequence
 * matching, RecordStorage's round trip, TextBlock wrapping and paging, drawPage clipping, and
 * SoundPlayer loading. The emulator host starts first so that images and record stores work, and
 * KeyInput is reset before every test so that no press carries over.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// The rules the menu jobs rest on: key edges and sequences, the record store's round trip, text wrapping and paging, the sound table.
public class RulesTest {
	/**
	 * The corner sequence 1, 3, 7, 9, 9, 7, 3, 1 as key bits: a digit d maps to 16 << d, so 49
	 * gives 32 and 57 gives 8192.
	 */
	static final int[] CHEAT = {32, 128, 2048, 8192, 8192, 2048, 128, 32};

	@BeforeClass
	public static void host() throws Exception {
		Harness.start();
	}

	@Before
	public void clearKeys() {
		KeyInput.reset();
	}

	@Test
	public void aPressIsSeenForOneFrameOnly() {
		// A press is latched and shows only after the next update, and the update after that
		// clears it.
		KeyInput.press(2);
		assertFalse(KeyInput.pressed(2));
		KeyInput.update();
		assertTrue(KeyInput.pressed(2));
		assertFalse(KeyInput.pressed(1));
		KeyInput.update();
		assertFalse(KeyInput.pressed(2));
	}

	@Test
	public void keyCodesMapToTheirBits() {
		// Game keys 1 to 7, the digits, star and pound each set exactly one bit, and 99 sets none;
		// because every bit from 1 to 262144 is checked, each update must also drop the previous
		// code's bit.
		int[] codes = {1, 2, 3, 4, 5, 6, 7, 48, 49, 57, 42, 35, 99};
		int[] bits = {1, 2, 4, 8, 262144, 65536, 131072, 16, 32, 8192, 16384, 32768, 0};
		for (int i = 0; i < codes.length; i++) {
			KeyInput.press(codes[i]);
			KeyInput.update();
			for (int bit = 1; bit <= 262144; bit <<= 1) {
				assertEquals("code " + codes[i] + " bit " + bit, bit == bits[i], KeyInput.pressed(bit));
			}
		}
	}

	@Test
	public void sequenceMatchesOnceOnItsLastKey() {
		int[] corners = {49, 51, 55, 57, 57, 55, 51, 49};
		for (int i = 0; i < corners.length; i++) {
			KeyInput.press(corners[i]);
			KeyInput.update();
			// The sequence matches only at its eighth key, not again on the following update, and
			// never when one key in the middle is wrong.
			assertEquals(i == corners.length - 1, KeyInput.matchSequence(CHEAT));
		}
		KeyInput.update();
		assertFalse(KeyInput.matchSequence(CHEAT));
		int[] broken = {49, 51, 55, 50, 57, 55, 51, 49};
		for (int i = 0; i < broken.length; i++) {
			KeyInput.press(broken[i]);
			KeyInput.update();
			assertFalse(KeyInput.matchSequence(CHEAT));
		}
	}

	@Test
	public void recordStoreKeepsValuesAcrossReopening() throws Exception {
		RecordStorage storage = new RecordStorage();
		storage.open("rulesTest");
		// Writing "name" twice keeps one record, so three keys make three records; readInt returns
		// its default both for a missing key and for a value that is not a number.
		storage.writeString("name", "ANA");
		storage.writeString("name", "ROSA");
		storage.writeString("count", "12");
		storage.writeBytes("flags", new byte[] {1, 0, 1});
		storage.close();
		storage.open("rulesTest");
		assertEquals("ROSA", RecordStorage.readString("name"));
		assertEquals(12, RecordStorage.readInt("count", -1));
		assertEquals(-1, RecordStorage.readInt("name", -1));
		assertEquals(7, RecordStorage.readInt("missing", 7));
		assertNull(RecordStorage.readString("missing"));
		assertArrayEquals(new byte[] {1, 0, 1}, storage.readBytes("flags"));
		assertEquals(3, javax.microedition.rms.RecordStore.openRecordStore("rulesTest", false).getNumRecords());
		storage.close();
	}

	static TextRenderer font() {
		return new TextRenderer(new DataInputStream(RulesTest.class.getResourceAsStream("/res/fontS.ssf")), null);
	}

	@Test
	public void textWrapsWithinItsWidthAndBreaksAtAmpersand() {
		TextRenderer font = font();
		// Element 2 of every wrapped line stays within the width of 100.
		Object[] lines = new TextBlock("Match a tile to an open end of the line of play", 100, 14, 100, null, true, font).lines;
		assertTrue(lines.length > 1);
		for (int i = 0; i < lines.length; i++) {
			assertTrue(((short[]) lines[i])[2] <= 100);
		}
		// An ampersand forces a break, and each string of an array starts its own line.
		assertEquals(2, new TextBlock("Yes&No", 200, 14, 100, null, true, font).lines.length);
		assertEquals(3, new TextBlock(new String[] {"One", "Two", "Three"}, 200, 14, 100, null, true, font).lines.length);
	}

	@Test
	public void pagesTurnWithUpAndDownWithinTheirCount() {
		// Ten lines at four a page make three pages; DOWN (2) moves forward and stops at the last
		// page, UP (1) moves back, and the scroll position is the page times four.
		TextBlock block = new TextBlock("1&2&3&4&5&6&7&8&9&10", 200, 14, 4, null, true, font());
		assertEquals(10, block.lines.length);
		assertEquals(3, block.pageCount);
		int[] keys = {2, 2, 2, 1};
		int[] pages = {1, 2, 2, 1};
		for (int i = 0; i < keys.length; i++) {
			KeyInput.press(keys[i]);
			KeyInput.update();
			block.move((byte) 1);
			assertEquals(pages[i], block.selected);
			assertEquals(pages[i] * 4, block.scroller.position);
		}
	}

	@Test
	public void aPageDrawsNoMoreLinesThanFitItsHeight() {
		TextRenderer font = font();
		int pitch = font.lineHeight + font.lineGap;
		Image image = Image.createImage(240, 200);
		image.getGraphics().fillRect(0, 0, 240, 200);
		// The page gets a height of two line pitches; every row from three pitches down must keep
		// the background colour, taken from the last pixel, while something must be drawn above
		// it.
		font.drawPage(image.getGraphics(), "1&2&3&4&5&6&7&8&9&10".toCharArray(), 0, 0, 200, 2 * pitch, Graphics.TOP | Graphics.LEFT, 0, 10);
		int[] pixels = new int[240 * 200];
		image.getRGB(pixels, 0, 240, 0, 0, 240, 200);
		boolean drawn = false;
		for (int i = 0; i < pixels.length; i++) {
			drawn |= pixels[i] != pixels[pixels.length - 1];
			assertTrue("pixel " + i % 240 + "," + i / 240, i / 240 < 3 * pitch || pixels[i] == pixels[pixels.length - 1]);
		}
		assertTrue(drawn);
	}

	@Test
	public void eachRowOfTheSoundTableLoadsItsOwnPlayer() {
		// Two paths, with one row of the table each, give two players, and both are loaded.
		SoundPlayer sound = new SoundPlayer(new String[] {"/res/sound/tip.mid", "/res/sound/splash.mid"}, new int[][] {{1, 0, 0}, {1, 0, 0}}, new boolean[2], false);
		assertNotNull(sound.players[0]);
		assertNotNull(sound.players[1]);
		sound.dispose();
	}
}
