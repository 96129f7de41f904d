/*
 * Drives the running game through its menus by key presses, checking the screen state, canvas
 * fields and what the record store holds. All tests share one MIDlet started once, and the
 * name-ascending order makes each test start where the one before stopped: a_ leaves profile
 * screen 24, which b_ leaves with FIRE, and j_ leaves screen 6, which k_ checks first. z_ destroys
 * the MIDlet, so it has to run last.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The jobs outside the table, in the order a player meets them, from the MIDlet's start.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameCanvasTest {
	/**
	 * Harness.key sends these small game-key codes negated, as the device does; digit and star
	 * codes such as 49 and 42 pass through unchanged.
	 */
	static final int UP = 1, DOWN = 2, LEFT = 3, RIGHT = 4, FIRE = 5, SELECT = 6, BACK = 7;
	static Object canvas;

	@BeforeClass
	public static void start() throws Exception {
		Harness.start();
		canvas = Harness.canvas;
	}

	/**
	 * Reads the string table from the GameCanvas class held by the MIDlet's loader, not from the
	 * test's own copy.
	 */
	static String texts(int index) throws Exception {
		return ((String[]) Harness.stat("GameCanvas", "texts"))[index];
	}

	/**
	 * Waits for menu screen 5 and for its list animation to reach state 1, then presses DOWN until
	 * the wanted index is selected; an index the menu skips, such as 2 or 3, would keep it
	 * pressing without end.
	 */
	static void openMenuItem(int item) throws Exception {
		assertTrue(Harness.waitFor(5, 15000));
		while (Harness.intOf(canvas, "listAnimState") != 1) {
			Thread.sleep(50);
		}
		while (Harness.intOf(canvas, "listSelectedIndex") != item) {
			Harness.key(DOWN);
		}
		Harness.key(FIRE);
	}

	/**
	 * Reopens the store and reads the key, so an assertion checks what was written out and not
	 * only an in-memory field.
	 */
	static String stored(String store, String key) throws Exception {
		RecordStorage storage = new RecordStorage();
		storage.open(store);
		String value = RecordStorage.readString(key);
		storage.close();
		return value;
	}

	@Test
	public void a_startShowsSplashThenSoundQuestionThenTitle() throws Exception {
		// Screen 14 comes first, then the test waits up to fifteen seconds for the sound question
		// on screen 17.
		assertEquals(14, Harness.screen());
		assertTrue(Harness.waitFor(17, 15000));
		// Declining with BACK leaves sound off at volume 0 and moves on to screen 16.
		Harness.key(BACK);
		assertEquals(16, Harness.screen());
		assertEquals(Boolean.FALSE, Harness.get(canvas, "soundOn"));
		assertEquals(0, Harness.intOf(Harness.canvas.getClass(), "volume"));
		// Forcing screen 17 asks the question again, so FIRE can be checked turning sound on at
		// volume 100.
		Harness.set(canvas.getClass(), "screenState", Byte.valueOf((byte) 17));
		Harness.key(FIRE);
		assertEquals(16, Harness.screen());
		assertEquals(Boolean.TRUE, Harness.get(canvas, "soundOn"));
		assertEquals(100, Harness.intOf(canvas.getClass(), "volume"));
		Harness.key(FIRE);
		assertEquals(24, Harness.screen());
	}

	@Test
	public void b_newProfileRefusesBlankNameAndSavesIt() throws Exception {
		Harness.key(FIRE);
		assertEquals(25, Harness.screen());
		// One UP on each of the five letters gives five spaces, which FIRE refuses, so the screen
		// stays at 25.
		for (int i = 0; i < 5; i++) {
			Harness.key(UP);
			Harness.key(RIGHT);
		}
		assertEquals("     ", Harness.get(canvas, "enteredName").toString());
		Harness.key(FIRE);
		assertEquals(25, Harness.screen());
		// Five DOWN and RIGHT pairs and one more DOWN give the name that the store then holds,
		// BAAAA.
		for (int i = 0; i < 5; i++) {
			Harness.key(DOWN);
			Harness.key(RIGHT);
		}
		Harness.key(DOWN);
		Harness.key(FIRE);
		assertTrue(Harness.waitFor(5, 15000));
		assertEquals("BAAAA", stored("userNames", "0"));
		assertEquals("1", stored("playerData0", "data"));
	}

	@Test
	public void c_profileSlotsTellTakenNameAndDeleteAfterConfirm() throws Exception {
		// Setting screen 24 directly, then DOWN and FIRE, opens the name screen for the second
		// slot.
		Harness.set(canvas.getClass(), "screenState", Byte.valueOf((byte) 24));
		Harness.key(DOWN);
		Harness.key(FIRE);
		assertEquals(25, Harness.screen());
		// One DOWN and FIRE give a name that sets nameTaken; FIRE and BACK then return to screen
		// 24.
		Harness.key(DOWN);
		Harness.key(FIRE);
		assertEquals(Boolean.TRUE, Harness.get(canvas, "nameTaken"));
		Harness.key(FIRE);
		Harness.key(BACK);
		assertEquals(24, Harness.screen());
		// From slot 0, BACK asks for confirmation on screen 15, and BACK there declines and keeps
		// the name.
		Harness.key(UP);
		Harness.key(BACK);
		assertEquals(15, Harness.screen());
		Harness.key(BACK);
		assertEquals(24, Harness.screen());
		assertEquals("BAAAA", ((String[]) Harness.stat("GameCanvas", "playerNames"))[0]);
		// BACK and FIRE a second time leave the slot's stored name equal to text 316 with the name
		// screen open; FIRE then saves the default AAAAA and returns to the menu.
		Harness.key(BACK);
		Harness.key(FIRE);
		assertEquals(25, Harness.screen());
		assertEquals(texts(316), stored("userNames", "0"));
		Harness.key(FIRE);
		assertTrue(Harness.waitFor(5, 15000));
		assertEquals("AAAAA", stored("userNames", "0"));
	}

	@Test
	public void d_mainMenuSkipsHiddenItems() throws Exception {
		openMenuItem(4);
		assertEquals(22, Harness.screen());
		Harness.key(BACK);
		assertTrue(Harness.waitFor(5, 2000));
		// After BACK the selection starts at 0; DOWN passes over items 2 and 3 and wraps from 7 to
		// 0.
		int[] order = {0, 1, 4, 5, 6, 7, 0};
		while (Harness.intOf(canvas, "listAnimState") != 1) {
			Thread.sleep(50);
		}
		for (int i = 1; i < order.length; i++) {
			Harness.key(DOWN);
			assertEquals(order[i], Harness.intOf(canvas, "listSelectedIndex"));
		}
	}

	@Test
	public void e_setupChangesEverySetting() throws Exception {
		openMenuItem(0);
		assertEquals(0, Harness.screen());
		String[] settings = {"gameType", "tileSetIndex", "playersIndex", "endsIndex", "handIndex", "targetIndex", "teamMode"};
		// Each RIGHT takes a setting from 0 to 1 and DOWN moves to the next row; after seven rows
		// LEFT lowers gameType again, so the cursor has wrapped to the first row.
		for (int i = 0; i < settings.length; i++) {
			Harness.key(RIGHT);
			assertEquals(settings[i], 1, Harness.intOf(canvas, settings[i]));
			Harness.key(DOWN);
		}
		Harness.key(LEFT);
		assertEquals(0, Harness.intOf(canvas, "gameType"));
		Harness.key(BACK);
		assertEquals(5, Harness.screen());
	}

	@Test
	public void f_profileAchievementsAndAvatarEditor() throws Exception {
		openMenuItem(1);
		assertEquals(6, Harness.screen());
		Harness.key(FIRE);
		assertEquals(7, Harness.screen());
		// Twenty DOWN presses stop where cursor plus scroll make 14, so the achievement list ends
		// there and does not wrap.
		for (int i = 0; i < 20; i++) {
			Harness.key(DOWN);
		}
		assertEquals(14, Harness.intOf(canvas, "achievementCursor") + Harness.intOf(canvas, "achievementScroll"));
		Harness.key(BACK);
		Harness.key(DOWN);
		Harness.key(FIRE);
		assertEquals(3, Harness.screen());
		// On editor screen 3, RIGHT sets the first avatar part to 1, and FIRE saves the six parts
		// as the string 100000.
		Harness.key(RIGHT);
		Harness.key(FIRE);
		assertEquals(6, Harness.screen());
		assertEquals(1, ((int[]) Harness.get(Harness.stat("GameCanvas", "saveData"), "avatar"))[0]);
		assertEquals("100000", stored("playerData0", "avatar"));
		Harness.key(BACK);
	}

	@Test
	public void g_optionsVolumeAndDifficulty() throws Exception {
		openMenuItem(4);
		Harness.key(FIRE);
		assertEquals(11, Harness.screen());
		// One LEFT takes the volume from the 100 set in a_ down to 80.
		Harness.key(LEFT);
		assertEquals(80, Harness.intOf(canvas.getClass(), "volume"));
		Harness.key(BACK);
		// The next item sets gameDifficulty to 1, which z_ later finds stored.
		Harness.key(DOWN);
		Harness.key(FIRE);
		assertEquals(1, Harness.intOf(Harness.stat("GameCanvas", "saveData"), "gameDifficulty"));
		Harness.key(BACK);
	}

	@Test
	public void h_helpHasEightPages() throws Exception {
		openMenuItem(5);
		assertEquals(9, Harness.screen());
		// Nine RIGHT presses stop at page 7, so help holds pages 0 to 7.
		for (int i = 0; i < 9; i++) {
			Harness.key(RIGHT);
		}
		assertEquals(7, Harness.intOf(canvas, "helpPage"));
		Harness.key(BACK);
	}

	@Test
	public void i_aboutShowsVersion() throws Exception {
		openMenuItem(6);
		assertEquals(10, Harness.screen());
		assertTrue(new String((char[]) Harness.get(Harness.get(canvas, "aboutTexts"), "chars")).endsWith("\n1.0.0"));
		Harness.key(BACK);
	}

	@Test
	public void j_cheatSequenceThenStarAddsScore() throws Exception {
		openMenuItem(1);
		// Digits 1, 3, 7, 9, 9, 7, 3, 1 on profile screen 6 turn on cheatMode; star then adds 1000
		// to the score.
		int[] corners = {49, 51, 55, 57, 57, 55, 51, 49};
		for (int i = 0; i < corners.length; i++) {
			Harness.key(corners[i]);
		}
		assertEquals(Boolean.TRUE, Harness.get(canvas, "cheatMode"));
		Object saveData = Harness.stat("GameCanvas", "saveData");
		int score = Harness.intOf(saveData, "score");
		Harness.key(42);
		assertEquals(score + 1000, Harness.intOf(saveData, "score"));
	}

	@Test
	public void k_hideShowsPauseAndFireReturns() throws Exception {
		assertEquals(6, Harness.screen());
		// Showing another Displayable hides the canvas and brings up pause screen 21; the sleeps
		// give the host time to pass on the hide and the show.
		Harness.display().setCurrent(new Form("call"));
		Thread.sleep(300);
		assertEquals(21, Harness.screen());
		Harness.display().setCurrent((Displayable) canvas);
		Thread.sleep(300);
		Harness.key(FIRE);
		assertEquals(6, Harness.screen());
		Harness.key(BACK);
	}

	static int handSize(Object table) throws Exception {
		// Row 0's items are the player's hand.
		return ((java.util.Vector) Harness.get(((Object[]) Harness.get(table, "rows"))[0], "items")).size();
	}

	@Test
	public void l_matchPlaysByKeysToTheTargetAndWritesTheProfile() throws Exception {
		Object saveData = Harness.stat("GameCanvas", "saveData");
		int score = Harness.intOf(saveData, "score");
		int wins = Harness.intOf(saveData, "winningTimes");
		openMenuItem(0);
		Harness.key(FIRE);
		assertTrue(Harness.waitFor(2, 15000));
		Object table = Harness.get(canvas, "gameTable");
		// The match is played to state 4 within four minutes: in state 1 FIRE plays or draws, and
		// when neither the state nor the hand size changed, RIGHT moves to the next tile; in state
		// 3 FIRE moves on.
		long end = System.currentTimeMillis() + 240000;
		while (Harness.intOf(table, "state") != 4 && System.currentTimeMillis() < end) {
			int state = Harness.intOf(table, "state");
			if (state == 1) {
				int size = handSize(table);
				Harness.key(FIRE);
				if (Harness.intOf(table, "state") == 1 && handSize(table) == size) {
					Harness.key(RIGHT);
				}
			} else if (state == 3) {
				Harness.key(FIRE);
			} else {
				Thread.sleep(50);
			}
		}
		assertEquals(4, Harness.intOf(table, "state"));
		// The player's side score is added to the profile both in memory and in the record
		// playerScore.
		int points = ((Number) table.getClass().getMethod("sideScore", new Class[] {int.class}).invoke(table, new Object[] {Integer.valueOf(0)})).intValue();
		assertEquals(score + points, Harness.intOf(saveData, "score"));
		assertEquals(String.valueOf(score + points), stored("playerData0", "playerScore"));
		Harness.key(FIRE);
		assertTrue(Harness.waitFor(5, 15000));
		// A win must raise winningTimes by one and leave the streak at 1; otherwise winningTimes
		// stays the same.
		boolean won = Harness.intOf(saveData, "winningTimes") == wins + 1;
		assertTrue(won ? Harness.intOf(saveData, "consecutiveWinningTimes") == 1 : Harness.intOf(saveData, "winningTimes") == wins);
	}

	@Test
	public void m_pauseMenuResumesOpensOptionsAndHelpAndQuits() throws Exception {
		openMenuItem(0);
		Harness.key(FIRE);
		assertTrue(Harness.waitFor(2, 15000));
		// SELECT on the table opens pause menu 4, and FIRE on its first item resumes play on
		// screen 2.
		Harness.key(SELECT);
		assertEquals(4, Harness.screen());
		Harness.key(FIRE);
		assertEquals(2, Harness.screen());
		Harness.key(SELECT);
		// The second and third items open screens 23 and 13, and BACK closes each one back to 4.
		int[] items = {23, 13};
		for (int i = 0; i < items.length; i++) {
			Harness.key(DOWN);
			Harness.key(FIRE);
			assertEquals(items[i], Harness.screen());
			Harness.key(BACK);
			assertEquals(4, Harness.screen());
		}
		// Two more DOWN presses reach an item that asks on screen 15; after BACK, UP and FIRE
		// reach the same question from the item above it.
		Harness.key(DOWN);
		Harness.key(DOWN);
		Harness.key(FIRE);
		assertEquals(15, Harness.screen());
		Harness.key(BACK);
		assertEquals(4, Harness.screen());
		Harness.key(UP);
		Harness.key(FIRE);
		assertEquals(15, Harness.screen());
		// Confirming quits to the menu and resets consecutiveWinningTimes to 0.
		Harness.key(FIRE);
		assertTrue(Harness.waitFor(5, 15000));
		assertEquals(0, Harness.intOf(Harness.stat("GameCanvas", "saveData"), "consecutiveWinningTimes"));
	}

	@Test
	public void z_exitAsksSavesAndCloses() throws Exception {
		openMenuItem(7);
		assertEquals(15, Harness.screen());
		Harness.key(BACK);
		openMenuItem(7);
		// exitOnMIDletDestroy is cleared in the emulator before the confirming FIRE, which
		// destroys the MIDlet.
		Object common = Harness.get(org.microemu.app.Common.class, "instance");
		Harness.set(common, "exitOnMIDletDestroy", Boolean.FALSE);
		Harness.key(FIRE);
		// Exiting saves the profile, so the difficulty set in g_ is stored as "1"; the loop then
		// waits up to five seconds for the current MIDlet to change.
		assertEquals("1", stored("playerData0", "gameDifficulty"));
		for (int i = 0; i < 100 && org.microemu.MIDletBridge.getCurrentMIDlet() == Harness.midlet; i++) {
			Thread.sleep(50);
		}
		assertNotSame(Harness.midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
	}
}
