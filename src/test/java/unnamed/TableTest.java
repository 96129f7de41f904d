/*
 * Builds GameTables directly on one shared GameCanvas and steps them with update and handleInput,
 * without the render loop, to check dealing, opening, playing, drawing, passing, blocking,
 * scoring, match ends, the drawing area and achievements. The class setup fills in the fonts,
 * tracker, profile and opponent names that the table reads, and each test starts from a reset
 * profile and cleared keys. The pool and open ends are statics of GameTable, so tests set ends and
 * hands directly after a table is built.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// The table's rules, on a GameTable built as GameCanvas builds it (computer turns without a pause).
// Built outside the emulator's MIDlet class loader, GameCanvas cannot find its splash animation: two stack traces are printed.
public class TableTest {
	static GameCanvas canvas;

	@BeforeClass
	public static void host() throws Exception {
		Harness.start();
		canvas = new GameCanvas();
		// The alternate small font and the medium font are both set to the small one.
		GameCanvas.fontSmallAlt = GameCanvas.fontSmall;
		GameCanvas.fontMedium = GameCanvas.fontSmall;
		GameCanvas.achievementTracker = new AchievementTracker(canvas);
		GameCanvas.saveData = new PlayerData(canvas);
		canvas.opponentNames = new String[] {"ANA", "LUIS", "ROSA"};
	}

	@Before
	public void newProfile() {
		GameCanvas.saveData.reset();
		GameCanvas.saveData.label = "YOU";
		KeyInput.reset();
	}

	static GameTable table(int tiles, int seats, int ends, int type, int hand, int team, int target) {
		// DealConfig takes tile count, seats, ends, 0, target, game type, hand size and team flag
		// in that order, and the new table becomes the canvas's table.
		canvas.dealConfig = new DealConfig(tiles, seats, ends, 0, target, type, hand, team);
		canvas.gameTable = new GameTable(canvas, canvas.dealConfig);
		return canvas.gameTable;
	}

	// A Draw table at the player's turn.
	static GameTable playersTurn(int type) {
		GameTable t = table(28, 2, 2, type, 7, 0, 500);
		// State 1 is the player's turn; computer turns run inside update.
		while (t.state != 1) {
			t.update();
		}
		return t;
	}

	static void key(int code) {
		// The second update drops the press, so the next key starts clean.
		KeyInput.press(code);
		KeyInput.update();
		canvas.gameTable.handleInput();
		KeyInput.update();
	}

	static Vector hand(byte[][] tiles) {
		Vector items = new Vector();
		for (int i = 0; i < tiles.length; i++) {
			items.addElement(tiles[i]);
		}
		return items;
	}

	static void ends(int first, int second) {
		GameTable.openEnds[0].value = (byte) first;
		GameTable.openEnds[1].value = (byte) second;
	}

	// The player's turn by keys: the first tile that fits (fire), or fire to draw or pass.
	static void playerTurn(GameTable t) {
		ScheduledTask hand = t.rows[0];
		// Moves right at most once per tile until the cursor rests on a tile that Board.findEnds
		// can place; FIRE then plays it, or draws or passes when none fits.
		for (int i = 0; i < hand.items.size(); i++) {
			if (Board.findEnds((byte[]) hand.items.elementAt(hand.cursor)) != null) {
				break;
			}
			key(4);
		}
		key(5);
	}

	@Test
	public void dealingFollowsTheSetAndHandSize() {
		// Each row holds tile count, seats, hand size and expected boneyard: 28 tiles and two
		// hands of 7 leave 14, 55 tiles and four hands of 5 leave 35, and 28 tiles and four hands
		// of 7 leave none. The tile already on the table counts as one, so one hand may be a tile
		// short.
		int[][] settings = {{28, 2, 7, 14}, {55, 4, 5, 35}, {28, 4, 7, 0}};
		for (int s = 0; s < settings.length; s++) {
			GameTable t = table(settings[s][0], settings[s][1], 2, 0, settings[s][2], 0, 500);
			assertEquals(settings[s][3], GameTable.pool.length);
			int tiles = GameTable.pool.length + 1;
			for (int seat = 0; seat < t.rows.length; seat++) {
				assertTrue(t.rows[seat].items.size() >= settings[s][2] - 1 && t.rows[seat].items.size() <= settings[s][2]);
				tiles += t.rows[seat].items.size();
			}
			assertEquals(settings[s][0], tiles);
		}
	}

	@Test
	public void theHighestDoubleOpensTheDrawingGames() {
		for (int n = 0; n < 20; n++) {
			// Over twenty deals of game types 0 and 1, the first tile is a double, and no hand's
			// findLargest result reaches its value.
			GameTable t = table(55, 4, 2, n % 2, 7, 0, 500);
			Tile first = t.tiles[0];
			assertTrue(first.doubleTile);
			for (int seat = 0; seat < t.rows.length; seat++) {
				byte[] largest = t.rows[seat].findLargest();
				assertTrue(largest == null || largest[0] < first.valueA);
			}
		}
	}

	@Test
	public void aTileThatFitsNoEndIsRefusedAndAFittingOneTakesTheEnd() {
		GameTable t = playersTurn(0);
		ends(3, 4);
		// With ends 3 and 4, the 2-2 is refused with message 340 and stays in hand; RIGHT and FIRE
		// then play the 3-5 on the 3, which leaves that end at 5 and hands over to state 2.
		t.rows[0].items = hand(new byte[][] {{2, 2}, {3, 5}});
		t.rows[0].cursor = 0;
		key(5);
		assertEquals(2, t.rows[0].items.size());
		assertEquals(GameCanvas.texts[340], t.message);
		key(4);
		key(5);
		assertEquals(1, t.rows[0].items.size());
		assertEquals(5, GameTable.openEnds[0].value);
		assertEquals(2, t.state);
	}

	@Test
	public void withNothingThatFitsThePlayerDrawsOrInBlockPasses() {
		GameTable t = playersTurn(0);
		ends(3, 4);
		t.rows[0].items = hand(new byte[][] {{2, 2}});
		// Type 0 draws: the hand grows to two and the boneyard, pool length minus queueIndex,
		// loses one tile; type 1 passes, keeping one tile and recording action 336.
		int boneyard = GameTable.pool.length - t.queueIndex;
		key(5);
		assertEquals(2, t.rows[0].items.size());
		assertEquals(boneyard - 1, GameTable.pool.length - t.queueIndex);
		t = playersTurn(1);
		ends(3, 4);
		t.rows[0].items = hand(new byte[][] {{2, 2}});
		key(5);
		assertEquals(1, t.rows[0].items.size());
		assertEquals(GameCanvas.texts[336], t.actions[0]);
	}

	@Test
	public void aBlockedLineEndsTheRoundForTheLowestHand() {
		GameTable t = playersTurn(1);
		// Ends 0 and 0 fit neither hand, so the player's pass blocks the line; seat 1, holding 2-3
		// for 5 against the player's 13 (5+6+1+1), scores 13 in column 1, and the player scores 0.
		ends(0, 0);
		t.rows[0].items = hand(new byte[][] {{5, 6}, {1, 1}});
		t.rows[1].items = hand(new byte[][] {{2, 3}});
		key(5);
		while (t.state == 2) {
			t.update();
		}
		assertTrue(t.state >= 3);
		assertEquals(GameCanvas.texts[342], t.message.substring(0, GameCanvas.texts[342].length()));
		assertEquals(13, t.scores[1][1]);
		assertEquals(0, t.scores[0][1]);
	}

	@Test
	public void scoringGamesScoreMultiplesOfFiveOrThree() {
		GameTable t = playersTurn(2);
		// Each case holds game type, two ends and expected score, with ends summing to 15, 9 or
		// 10: type 2 scores multiples of five (15, not 9), type 3 multiples of three (15 and 9),
		// and type 4 both, so 15 counts twice as 30 while 10 counts once.
		int[][] cases = {{2, 6, 9, 15}, {3, 6, 9, 15}, {4, 6, 9, 30}, {2, 4, 5, 0}, {3, 4, 5, 9}, {4, 5, 5, 10}};
		for (int i = 0; i < cases.length; i++) {
			t.config.gameType = cases[i][0];
			ends(cases[i][1], cases[i][2]);
			ScheduledTask seat = new ScheduledTask(t, 0, (byte) 0, null, "");
			t.board.applyScore(seat);
			assertEquals("case " + i, cases[i][3], seat.total);
		}
	}

	@Test
	public void matchesOfEverySettingEndAtTheTargetAndWriteTheProfile() {
		// Each row holds tile count, seats, ends, game type, hand size and team flag; the 120
		// matches cycle through the rows with a target of 150 and a limit of 20000 steps each.
		int[][] settings = {{28, 2, 2, 0, 7, 0}, {55, 4, 4, 1, 5, 1}, {28, 4, 4, 2, 5, 0}, {55, 2, 2, 3, 7, 0}, {55, 4, 2, 4, 7, 0}, {28, 4, 2, 0, 7, 1}};
		for (int n = 0; n < 120; n++) {
			int[] s = settings[n % settings.length];
			GameTable t = table(s[0], s[1], s[2], s[3], s[4], s[5], 150);
			PlayerData data = GameCanvas.saveData;
			int score = data.score;
			int wins = data.winningTimes;
			int teamWins = data.teamModeWinningTimes;
			for (int i = 0; i < 20000 && t.state != 4; i++) {
				if (t.state == 1) {
					playerTurn(t);
				} else if (t.state == 2) {
					t.update();
				} else {
					// Any other state, such as the end of a round, moves on with FIRE.
					key(5);
				}
			}
			assertEquals(4, t.state);
			assertEquals(score + t.sideScore(0), data.score);
			if (s[5] == 1) {
				// In team play side 0 sums both columns of seats 0 and 2, and seat 2 reports the
				// same side score.
				assertEquals(t.scores[0][0] + t.scores[0][1] + t.scores[2][0] + t.scores[2][1], t.sideScore(0));
				assertEquals(t.sideScore(0), t.sideScore(2));
			}
			boolean won = data.winningTimes == wins + 1;
			int mine = t.sideScore(0);
			int theirs = 0;
			for (int seat = 1; seat < t.rows.length; seat++) {
				// The opponents' best leaves out seat 2 in team play, because it shares the
				// player's side score.
				theirs = s[5] == 1 && seat == 2 ? theirs : Math.max(theirs, t.sideScore(seat));
			}
			// The winner has reached 150 and is not behind the other side; a match adds at most
			// one win, a team win also adds to teamModeWinningTimes, and a win keeps a streak and
			// marks wins for the game type while a loss clears the streak.
			assertTrue(won ? mine >= 150 && mine >= theirs : theirs >= 150 && theirs >= mine);
			assertTrue(data.winningTimes - wins <= 1);
			assertEquals(teamWins + (won && s[5] == 1 ? 1 : 0), data.teamModeWinningTimes);
			assertTrue(won ? data.consecutiveWinningTimes > 0 && data.wins[s[3]] : data.consecutiveWinningTimes == 0);
		}
		// After all 120 matches, the stored playerScore matches the score held in memory.
		assertEquals(String.valueOf(GameCanvas.saveData.score), readStored("playerScore"));
	}

	// Four seats outside teams with three-figure scores: the score line takes a second line, and a column of tiles taller
	// than the line's area, drawn with and without its tiles, differs nowhere above the area or beside the hand.
	@Test
	public void theLineIsDrawnOnlyInsideItsArea() {
		// Scores of 512 for all four seats, and nineteen 8-8 tiles stacked down one column on
		// every second grid row from 12 to 48, are compared with a render whose tiles array is
		// empty.
		GameTable t = table(55, 4, 4, 1, 5, 0, 500);
		for (int i = 1; i < 20; i++) {
			t.scores[i % 4][1] = 512;
			t.tiles[i] = new Tile((byte) i, 8, 8, (byte) 0, 0, 0, 0, 0, 10 + 2 * i);
		}
		int[] line = render(t);
		t.tiles = new Tile[t.tiles.length];
		int[] empty = render(t);
		int lineHeight = FontMetrics.smallLineHeight;
		// The rows from four small lines plus 2 down to 4 above handY are the only ones allowed to
		// differ.
		int handY = 304 - FontMetrics.mediumLineHeight - 13 - 8;
		boolean secondScoreLine = false;
		for (int i = 0; i < line.length; i++) {
			int y = i / 240;
			assertTrue("pixel " + i % 240 + "," + y, y >= 4 * lineHeight + 2 && y < handY - 4 || line[i] == empty[i]);
			secondScoreLine |= y >= 4 * lineHeight + 2 && y < 5 * lineHeight && (empty[i] & 0xFFFFFF) != 0x0B5D2E;
		}
		assertTrue(secondScoreLine);
	}

	static int[] render(GameTable t) {
		// The image matches the 240 by 304 screen the emulator is started with.
		Image image = Image.createImage(240, 304);
		t.draw(image.getGraphics());
		int[] pixels = new int[240 * 304];
		image.getRGB(pixels, 0, 240, 0, 0, 240, 304);
		return pixels;
	}

	static String readStored(String key) {
		try {
			RecordStorage storage = new RecordStorage();
			// The record store's name carries PlayerData.slot.
			storage.open("playerData" + PlayerData.slot);
			String value = RecordStorage.readString(key);
			storage.close();
			return value;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	@Test
	public void playsUnlockAchievementsWithTheirPoints() {
		GameTable t = playersTurn(0);
		// With tilesPlayed at 19 and ends 3 and 4, playing the 3-5 unlocks achievement 11 but not
		// 10, for a score of 200.
		t.tilesPlayed = 19;
		ends(3, 4);
		t.rows[0].items = hand(new byte[][] {{3, 5}, {4, 4}});
		key(5);
		assertTrue(AchievementTracker.achieved[11]);
		assertFalse(AchievementTracker.achieved[10]);
		assertEquals(200, GameCanvas.achievementTracker.score);
		while (t.state != 1) {
			t.update();
		}
		// Setting end 1 to 4 and playing the 4-4 then unlocks 10 and 7, which add 500 for 700 in
		// all.
		GameTable.openEnds[1].value = 4;
		t.rows[0].items = hand(new byte[][] {{4, 4}});
		t.rows[0].cursor = 0;
		key(5);
		assertTrue(AchievementTracker.achieved[10]);
		assertTrue(AchievementTracker.achieved[7]);
		assertEquals(3, GameCanvas.achievementTracker.unlockedCount);
		assertEquals(700, GameCanvas.achievementTracker.score);
		// checkAchievements finds achievement 10 again from the winning tile alone, in a tiles
		// array that holds only that tile, at index 1.
		t.tiles = new Tile[] {null, t.winningTile};
		AchievementTracker.achieved[10] = false;
		GameCanvas.achievementTracker.checkAchievements();
		assertTrue(AchievementTracker.achieved[10]);
	}
}
