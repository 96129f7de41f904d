package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// The dominoes table: one match of rounds, played through Board's rules and each seat's hand (ScheduledTask).
// Seat 0 is the player; the others are computer opponents. In team mode seats 0+2 play against 1+3.
public final class GameTable {
	/**
	 * Static, like pool and openEnds: building a table replaces the previous table's deck,
	 * boneyard and ends.
	 */
	public static byte[][] deck;
	// The boneyard: what dealHands leaves, drawn from index queueIndex on.
	public static byte[][] pool;
	// The open ends: 0 and 1 the line's two ends, 2 and 3 a spinner's other sides.
	public static DecodedRecord[] openEnds;

	public GameCanvas canvas;
	public DealConfig config;
	public Board board;
	public ScheduledTask[] rows;
	/**
	 * The next pool entry to draw; the boneyard is empty once it reaches pool.length.
	 */
	public int queueIndex;
	public Tile[] tiles;
	// The tile with which the player went out this round, or null.
	public Tile winningTile;
	public Tile[] deals;
	public Tile currentDeal;
	public int dealIndex;
	public DecodedRecord pendingEnd;
	public byte[][] map;
	// Cells no tile covers.
	public boolean[][] open;
	/**
	 * drawLine centres 2 * gridHalf columns of CELL px: with 9, (240 - 18 * 13) / 2 = 3 px left
	 * margin.
	 */
	public int gridHalf = 9;
	// The opening tile's two values.
	public byte[] openingValues;
	public boolean doubleAllowed;
	public byte lastPlaced = -1;
	public int phase;
	// 1 the player's turn, 2 a computer's turn, 3 the round is over, 4 the match is over.
	public int state;
	public int turn;
	public int previousTurn;
	// The seats that may open a round in the scoring games.
	public int[] selectable;
	// Per seat: points from scoring plays, points from won rounds.
	public int[][] scores;
	public int scoreX;
	public int scoreY;
	// The player's plays this round.
	public int playsThisRound;
	// The player's scoring plays in a row.
	public int combo;
	// Tiles the player played this match.
	public int tilesPlayed;
	// Tiles the player drew this match.
	public int tilesDrawn;
	public int round;
	public String message = "";
	public String[] actions;
	private int blocked;
	/**
	 * Passes in a row since the last play; a draw neither raises nor clears it.
	 */
	private int passes;
	/**
	 * The chosen end among findEnds of the cursor tile; cleared when the turn or the tile changes.
	 */
	private int endIndex;
	private long lastAction;
	private String notice;
	private long noticeTime;

	public GameTable(GameCanvas canvas, DealConfig config) {
		this.canvas = canvas;
		this.config = config;
		// Values run 0-9 for 55 tiles, else 0-6; the loops make 10 * 11 / 2 = 55 or 7 * 8 / 2 = 28
		// pairs, so tileCount must be one of these or the fill overruns or leaves null slots.
		int top = config.tileCount == 55 ? 9 : 6;
		deck = new byte[config.tileCount][];
		int index = 0;
		for (int a = 0; a <= top; a++) {
			for (int b = a; b <= top; b++) {
				deck[index++] = new byte[] {(byte) a, (byte) b};
			}
		}
		rows = new ScheduledTask[config.playerCount];
		actions = new String[config.playerCount];
		selectable = new int[config.playerCount];
		scores = new int[config.playerCount][2];
		for (int seat = 0; seat < rows.length; seat++) {
			String name = seat == 0 ? GameCanvas.saveData.label : canvas.opponentNames[seat - 1];
			rows[seat] = new ScheduledTask(this, seat, (byte) (seat == 0 ? 0 : 1), null, name);
			selectable[seat] = seat;
			actions[seat] = "";
		}
		// A table is dealt and its opening tile played as soon as it is built.
		startRound();
	}

	private static String text(int index) {
		return GameCanvas.texts[index];
	}

	private static String tileName(byte[] tile) {
		return new StringBuffer().append(tile[0]).append('|').append(tile[1]).toString();
	}

	private int side(int seat) {
		// In team mode seats 0 and 2 make side 0, seats 1 and 3 side 1.
		return config.teamMode == 1 ? seat % 2 : seat;
	}

	/**
	 * Adds both score columns of every seat on the given seat's side, so partners report the same
	 * total.
	 */
	public final int sideScore(int seat) {
		int total = 0;
		for (int i = 0; i < rows.length; i++) {
			if (side(i) == side(seat)) {
				total += scores[i][0] + scores[i][1];
			}
		}
		return total;
	}

	// Deals, then the opener plays the highest double in the drawing games, or the lowest scorer in the scoring games opens.
	private void startRound() {
		round++;
		// Fresh each round; a refused play nulls a slot here, closing that end until the next
		// deal.
		openEnds = new DecodedRecord[4];
		tiles = new Tile[deck.length];
		board = new Board(this);
		// map must be in place before open is sized from it; with no tiles yet, resetBoard then
		// marks every cell open.
		board.allocateMap();
		open = new boolean[map.length][map[0].length];
		resetBoard();
		doubleAllowed = false;
		lastPlaced = -1;
		queueIndex = 0;
		board.dealHands();
		winningTile = null;
		playsThisRound = 0;
		passes = 0;
		// A negative pick lets seat 0 open; otherwise it indexes selectable, which holds seat
		// numbers.
		int opener = board.selectBestIndex();
		opener = opener < 0 ? 0 : selectable[opener];
		byte[] tile = rows[opener].findLargest();
		// When findLargest gives nothing, the opener plays the tile with the highest pip sum.
		if (tile == null) {
			tile = heaviest(rows[opener].items);
		}
		openingValues = tile;
		// spawnPiece must fill tiles[0]: the next line stamps it with the round.
		board.spawnPiece((byte) -1);
		tiles[0].round = round;
		rows[opener].remove(tile);
		rows[opener].markChanged();
		actions[opener] = new StringBuffer().append(text(334)).append(' ').append(tileName(tile)).toString();
		canvas.playSound(8);
		// Game types 2 to 4 score the opening play too; column 0 copies the hand's running total
		// rather than adding to it.
		if (config.gameType >= 2) {
			board.applyScore(rows[opener]);
			scores[opener][0] = rows[opener].total;
		}
		turn = opener;
		nextTurn();
	}

	private static byte[] heaviest(Vector items) {
		byte[] best = null;
		for (int i = 0; i < items.size(); i++) {
			byte[] item = (byte[]) items.elementAt(i);
			// Strict > keeps the first of equal sums: with 2|5 held before 3|4, 2|5 stays.
			if (best == null || item[0] + item[1] > best[0] + best[1]) {
				best = item;
			}
		}
		return best;
	}

	private void nextTurn() {
		board.advanceTurn();
		// 1 waits for keys; 2 lets update() step the computer thinkTime after now.
		state = turn == 0 ? 1 : 2;
		lastAction = System.currentTimeMillis();
		endIndex = 0;
		if (state == 1) {
			message = turnMessage();
		}
	}

	private String turnMessage() {
		return rows[0].resolve() ? text(337) : canDraw() ? text(338) : text(339);
	}

	private boolean canDraw() {
		// The block game (type 1) never draws; pool is null before any deal.
		return config.gameType != 1 && pool != null && queueIndex < pool.length;
	}

	public final void update() {
		// One step per wait: a computer that draws three times waits three times before it plays.
		if (state == 2 && System.currentTimeMillis() - lastAction >= config.thinkTime) {
			lastAction = System.currentTimeMillis();
			computerStep(turn);
		}
	}

	// One step of a computer's turn: a play, one draw, or a pass.
	private void computerStep(int seat) {
		ScheduledTask hand = rows[seat];
		// A refused play has closed its end, so the search runs again over what is left; when no
		// play is found it draws or passes.
		while (true) {
			byte[] best = null;
			DecodedRecord bestEnd = null;
			int bestValue = -1;
			for (int i = 0; i < hand.items.size(); i++) {
				byte[] tile = (byte[]) hand.items.elementAt(i);
				DecodedRecord[] ends = Board.findEnds(tile);
				for (int e = 0; ends != null && e < ends.length; e++) {
					// easy: the first play found; hard: the play that scores most, then the heaviest tile
					int value = GameCanvas.saveData.gameDifficulty == 0 ? 0 : pointsFor(tile, ends[e]) * 100 + tile[0] + tile[1];
					if (value > bestValue) {
						best = tile;
						bestEnd = ends[e];
						bestValue = value;
					}
				}
			}
			if (best == null) {
				break;
			}
			if (play(seat, best, bestEnd)) {
				return;
			}
		}
		if (canDraw()) {
			draw(seat);
		} else {
			pass(seat);
		}
	}

	// What a play would score in this game type.
	private int pointsFor(byte[] tile, DecodedRecord end) {
		// The other open ends' values plus the tile's far half. Ends 4 and 6 with 6|1 on the 6
		// give 4 + 1 = 5; in type 4 a sum of 15 counts for fives and threes, 30.
		int sum = 0;
		for (int i = 0; i < openEnds.length; i++) {
			if (openEnds[i] != null && openEnds[i].active && openEnds[i] != end) {
				sum += openEnds[i].value;
			}
		}
		sum += tile[0] == end.value ? tile[1] : tile[0];
		boolean fives = sum % 5 == 0 && (config.gameType == 2 || config.gameType == 4);
		boolean threes = sum % 3 == 0 && (config.gameType == 3 || config.gameType == 4);
		// A sum of 0 is a multiple of both but scores 0.
		return (fives ? sum : 0) + (threes ? sum : 0);
	}

	// Board turns the line where the grid is taken; where it finds no free cells at all, its placement fails (at cell -1):
	// the tile it had put down is taken back, the play refused, and that end closed.
	private boolean play(int seat, byte[] tile, DecodedRecord end) {
		ScheduledTask hand = rows[seat];
		try {
			board.movePiece(end, tile);
		} catch (ArrayIndexOutOfBoundsException ex) {
			// movePiece fails through this exception; the last filled slot is taken as the tile it
			// had added, and open is rebuilt from the tiles left.
			tiles[lastTile()] = null;
			resetBoard();
			openEnds[end.index] = null;
			return false;
		}
		tiles[lastTile()].round = round;
		hand.remove(tile);
		hand.markChanged();
		passes = 0;
		actions[seat] = new StringBuffer().append(text(334)).append(' ').append(tileName(tile)).toString();
		canvas.playSound(6);
		// Read before applyScore so combo can tell whether this play scored.
		int before = hand.total;
		if (config.gameType >= 2) {
			board.applyScore(hand);
			scores[seat][0] = hand.total;
		}
		if (seat == 0) {
			playsThisRound++;
			tilesPlayed++;
			combo = hand.total > before ? combo + 1 : 0;
			GameCanvas.achievementTracker.checkAchievements();
		}
		if (hand.items.size() == 0) {
			endRound(seat, null);
		} else {
			nextTurn();
		}
		return true;
	}

	private void draw(int seat) {
		// The seat stays on turn after a draw: there is no nextTurn here.
		rows[seat].pullNext();
		actions[seat] = text(335);
		canvas.playSound(3);
		if (seat == 0) {
			tilesDrawn++;
			GameCanvas.achievementTracker.checkAchievements();
			message = turnMessage();
		}
	}

	private void pass(int seat) {
		actions[seat] = text(336);
		canvas.playSound(5);
		passes++;
		// Every seat passed since the last play: the line is blocked.
		if (passes >= rows.length) {
			endRound(-1, text(342));
		} else {
			nextTurn();
		}
	}

	// A hand emptied (winner), or a blocked line (winner -1: the lowest hand wins). The winner's side scores the pips left in the other side's hands;
	// then the side with the most points, at the target or past it, wins the match.
	private void endRound(int winner, String reason) {
		// Lowest pip count wins; a tie goes to the lower seat.
		if (winner < 0) {
			winner = 0;
			for (int seat = 1; seat < rows.length; seat++) {
				if (rows[seat].sumValues() < rows[winner].sumValues()) {
					winner = seat;
				}
			}
		}
		int points = 0;
		// Only the other side's hands count; the winner's and a partner's pips are not added.
		for (int seat = 0; seat < rows.length; seat++) {
			if (side(seat) != side(winner)) {
				points += rows[seat].sumValues();
			}
		}
		// Credited to the winner's own seat; sideScore adds partners together.
		scores[winner][1] += points;
		// Set only when the player went out, not when the player wins a blocked round.
		if (winner == 0 && rows[0].items.size() == 0) {
			winningTile = tiles[lastTile()];
			winningTile.roundPoints = points;
			GameCanvas.achievementTracker.checkAchievements();
		}
		StringBuffer text = new StringBuffer();
		if (reason != null) {
			text.append(reason).append(' ');
		}
		text.append(rows[winner].label).append(' ').append(text(341)).append(": +").append(points).append(". ");
		// A tie does not displace the leader so far, so the round's winner is preferred.
		int leader = winner;
		for (int seat = 0; seat < rows.length; seat++) {
			if (sideScore(seat) > sideScore(leader)) {
				leader = seat;
			}
		}
		if (sideScore(leader) >= config.targetScore) {
			// won when the leading side is seat 0's.
			endMatch(side(leader) == side(0));
			state = 4;
			text.append(rows[leader].label).append(' ').append(text(343)).append(' ').append(text(345));
		} else {
			state = 3;
			text.append(text(344));
		}
		message = text.toString();
	}

	/**
	 * The highest filled slot, or 0 when there is none.
	 */
	private int lastTile() {
		int last = 0;
		for (int i = 0; i < tiles.length; i++) {
			if (tiles[i] != null) {
				last = i;
			}
		}
		return last;
	}

	// Writes the match to the profile and saves it.
	private void endMatch(boolean won) {
		PlayerData data = GameCanvas.saveData;
		data.addScore(sideScore(0));
		if (won) {
			// Indexed by gameType, 0 to 4.
			data.wins[config.gameType] = true;
			data.winningTimes++;
			data.consecutiveWinningTimes++;
			if (config.teamMode == 1) {
				data.teamModeWinningTimes++;
			}
			canvas.playSound(10);
		} else {
			data.consecutiveWinningTimes = 0;
			canvas.playSound(4);
		}
		GameCanvas.achievementTracker.checkAchievements();
		data.save();
	}

	public final void handleInput() {
		// 262144 is key 5's bit: after a round it deals the next, after a match it leaves through
		// startGame.
		if (state == 3 && KeyInput.pressed(262144)) {
			startRound();
			return;
		}
		if (state == 4 && KeyInput.pressed(262144)) {
			canvas.startGame((byte) 2);
			return;
		}
		if (state != 1) {
			return;
		}
		ScheduledTask hand = rows[0];
		if (KeyInput.pressed(8) || KeyInput.pressed(4)) {
			// Adding size - 1 steps back with wrap: cursor 0 in a hand of 7 goes to 6.
			hand.cursor = (hand.cursor + (KeyInput.pressed(8) ? 1 : hand.items.size() - 1)) % hand.items.size();
			endIndex = 0;
		}
		// The cursor can lie past a hand that has just shrunk.
		byte[] tile = (byte[]) hand.items.elementAt(Math.min(hand.cursor, hand.items.size() - 1));
		DecodedRecord[] ends = Board.findEnds(tile);
		if (ends != null && (KeyInput.pressed(1) || KeyInput.pressed(2))) {
			endIndex = (endIndex + (KeyInput.pressed(2) ? 1 : ends.length - 1)) % ends.length;
		}
		if (!KeyInput.pressed(262144)) {
			return;
		}
		// Fire plays the chosen end; with no end for the tile it shows text 340 while
		// hand.resolve() holds, else draws, or passes when nothing can be drawn.
		if (ends != null) {
			// endIndex may come from a longer list, hence the modulo.
			if (!play(0, tile, ends[endIndex % ends.length])) {
				message = text(346);
				canvas.playSound(7);
			}
			hand.cursor = Math.max(0, Math.min(hand.cursor, hand.items.size() - 1));
		} else if (hand.resolve()) {
			message = text(340);
			canvas.playSound(7);
		} else if (canDraw()) {
			draw(0);
			hand.cursor = 0;
		} else {
			pass(0);
		}
	}

	// The pause menu's quit: the match ends unfinished, as a loss.
	public final void quit() {
		// Unlike endMatch, no score or win is recorded and the profile is not saved.
		state = 4;
		GameCanvas.saveData.consecutiveWinningTimes = 0;
	}

	// Marks the cells the placed tiles cover: two across (rotation 1, 3) or two down (0, 2).
	public final void resetBoard() {
		for (int y = 0; y < open.length; y++) {
			for (int x = 0; x < open[y].length; x++) {
				open[y][x] = true;
			}
		}
		for (int i = 0; i < tiles.length; i++) {
			if (tiles[i] != null) {
				cover(tiles[i].gridX, tiles[i].gridY);
				if (tiles[i].rotation % 2 == 1) {
					cover(tiles[i].gridX + 1, tiles[i].gridY);
				} else {
					cover(tiles[i].gridX, tiles[i].gridY + 1);
				}
			}
		}
	}

	private void cover(int x, int y) {
		// Cells off the grid are skipped, so a tile on the edge marks only its half inside.
		if (y >= 0 && y < open.length && x >= 0 && x < open[y].length) {
			open[y][x] = false;
		}
	}

	/**
	 * The shift uses flag mod 32: flag 32 shares flag 0's bit.
	 */
	public final boolean isBlocked(byte flag) {
		return (blocked & (1 << flag)) != 0;
	}

	public final void setBlocked(byte flag, boolean on) {
		blocked = on ? blocked | (1 << flag) : blocked & ~(1 << flag);
	}

	// A scoring play's points, shown for a while.
	public final void addScore(int points, int x, int y) {
		// Shown in place of message for 2500 ms.
		notice = new StringBuffer().append('+').append(points).append(' ').append(text(262)).toString();
		noticeTime = System.currentTimeMillis();
		canvas.playSound(9);
	}

	// An unlocked achievement's name, shown for a while.
	public final void addScore(String name) {
		notice = new StringBuffer().append(text(347)).append(' ').append(name).toString();
		noticeTime = System.currentTimeMillis();
		canvas.playSound(0);
	}

	/**
	 * Pixel size of a grid cell; a tile is 26 × 13 or 13 × 26.
	 */
	private static final int CELL = 13;

	public final void draw(Graphics g) {
		GameCanvas.fillScreen(g, 0x0B5D2E);
		int lineHeight = FontMetrics.smallLineHeight;
		int y = 0;
		for (int seat = 1; seat < rows.length; seat++) {
			String line = new StringBuffer().append(rows[seat].label).append(" (").append(rows[seat].items.size()).append("): ").append(actions[seat]).toString();
			GameCanvas.drawTextBlock(g, line, 2, y, 236, lineHeight, lineHeight, (byte) 0, seat == turn && state == 2 ? GameCanvas.fontSmall : GameCanvas.fontSmallAlt);
			y += lineHeight;
		}
		StringBuffer score = new StringBuffer();
		for (int seat = 0; seat < rows.length; seat++) {
			// In team mode only seats 0 and 1 are listed, one entry per side.
			if (config.teamMode == 0 || seat < 2) {
				appendEntry(score, (config.teamMode == 1 ? text(333) + " " + (seat + 1) : rows[seat].label) + " " + sideScore(seat));
			}
		}
		appendEntry(score, "/" + config.targetScore);
		appendEntry(score, text(331) + " " + (pool == null ? 0 : pool.length - queueIndex));
		y += GameCanvas.drawTextBlock(g, score.toString(), 2, y, 236, lineHeight * 2, lineHeight, (byte) 0, GameCanvas.fontSmall) + 2;
		// With mediumLineHeight 12 the hand row's top is 304 - 12 - 13 - 8 = 271.
		int handY = 304 - FontMetrics.mediumLineHeight - CELL - 8;
		int messageBottom = handY - 4;
		TextBlock status = new TextBlock(notice != null && System.currentTimeMillis() - noticeTime < 2500 ? notice : message, 236, lineHeight, 3, FontMetrics.smallFont, true,
				GameCanvas.fontSmall);
		// The message box grows upward from 4 px above the hand, up to 3 lines.
		int messageTop = messageBottom - GameCanvas.textBlockHeight(status, lineHeight);
		// The line of play gets whatever height is left between the score lines and the message
		// box.
		drawLine(g, y, messageTop - 2);
		g.setColor(0x06361A);
		g.fillRect(0, messageTop - 1, 240, messageBottom - messageTop + 2);
		status.setStyle((byte) 3, 0, 0xFFFFFF, 0);
		status.draw(g, 2, messageTop);
		drawHand(g, handY);
		if (GameCanvas.screenState == 2) {
			GameCanvas.drawTwoLineText(g, text(349), "");
		}
	}

	// The score line's entries, each kept whole: one that would overfill the line starts a second.
	private static void appendEntry(StringBuffer score, String entry) {
		String text = score.toString();
		// Only the current last line is measured; 236 is the width drawn from x 2.
		String line = text.substring(text.lastIndexOf('\n') + 1);
		if (line.length() > 0) {
			score.append(GameCanvas.measureText(line + "  " + entry, GameCanvas.fontSmall, FontMetrics.smallFont) > 236 ? "\n" : "  ");
		}
		score.append(entry);
	}

	// The line of play on its grid, the rows around its tiles centred (or, taller than the view, the player's chosen end).
	private void drawLine(Graphics g, int top, int bottom) {
		int minY = map.length;
		int maxY = 0;
		for (int i = 0; i < tiles.length; i++) {
			if (tiles[i] != null) {
				minY = Math.min(minY, tiles[i].gridY);
				maxY = Math.max(maxY, tiles[i].gridY + (tiles[i].rotation % 2 == 1 ? 0 : 1));
			}
		}
		int viewRows = (bottom - top) / CELL;
		// Centres the covered rows: rows 5 to 8 in a 10-row view give (5 + 8 + 1 - 10) / 2 = 2,
		// showing 2 to 11.
		int firstRow = (minY + maxY + 1 - viewRows) / 2;
		DecodedRecord end = chosenEnd();
		if (maxY - minY + 1 > viewRows && end != null) {
			firstRow = tiles[end.tileIndex].gridY - viewRows / 2;
		}
		int left = (240 - gridHalf * 2 * CELL) / 2;
		int topY = top + (bottom - top - viewRows * CELL) / 2;
		int lastPlayed = lastTile();
		// drawNumber reads this clip to skip cells cut off at the top or bottom.
		g.setClip(0, top, 240, bottom - top);
		for (int i = 0; i < tiles.length; i++) {
			Tile tile = tiles[i];
			if (tile != null) {
				boolean across = tile.rotation % 2 == 1;
				// rotation 1: valueA left, 3: valueA right, 0: valueA top, 2: valueA bottom
				boolean aFirst = tile.rotation <= 1;
				// Yellow marks the chosen end's tile, light blue the last placed, white the rest.
				int colour = end != null && end.tileIndex == i ? 0xFFD800 : i == lastPlayed ? 0x9FC8FF : 0xFFFFFF;
				drawTile(g, left + tile.gridX * CELL, topY + (tile.gridY - firstRow) * CELL, across, aFirst ? tile.valueA : tile.valueB, aFirst ? tile.valueB : tile.valueA, colour);
			}
		}
		GameCanvas.resetClip(g);
	}

	private DecodedRecord chosenEnd() {
		if (state != 1 || rows[0].items.size() == 0) {
			return null;
		}
		DecodedRecord[] ends = Board.findEnds((byte[]) rows[0].items.elementAt(Math.min(rows[0].cursor, rows[0].items.size() - 1)));
		return ends == null ? null : ends[endIndex % ends.length];
	}

	private static void drawTile(Graphics g, int x, int y, boolean across, int first, int second, int border) {
		int width = across ? CELL * 2 : CELL;
		int height = across ? CELL : CELL * 2;
		g.setColor(border);
		g.fillRect(x, y, width, height);
		g.setColor(0x101828);
		g.fillRect(x + 1, y + 1, width - 2, height - 2);
		g.setColor(border);
		if (across) {
			g.fillRect(x + CELL, y + 2, 1, CELL - 4);
		} else {
			g.fillRect(x + 2, y + CELL, CELL - 4, 1);
		}
		drawNumber(g, first, x, y);
		drawNumber(g, second, across ? x + CELL : x, across ? y : y + CELL);
	}

	// TextRenderer sets each glyph's own clip in place of the one set, so a cell's number is drawn only when the cell lies inside that clip.
	private static void drawNumber(Graphics g, int value, int x, int y) {
		if (y >= g.getClipY() && y + CELL <= g.getClipY() + g.getClipHeight()) {
			int ascent = FontMetrics.smallAscent;
			GameCanvas.drawTextBlock(g, String.valueOf(value), x, y + (CELL - ascent) / 2, CELL, CELL, ascent, (byte) 3, GameCanvas.fontSmall);
		}
	}

	// The player's hand, scrolled (offset) to keep the cursor in view; the tiles that fit an end are framed green.
	private void drawHand(Graphics g, int y) {
		ScheduledTask hand = rows[0];
		// At most 8 tiles of 29 px: 232 px, centred with a 4 px margin.
		int shown = Math.min(hand.items.size(), 8);
		if (hand.cursor < hand.offset) {
			hand.offset = hand.cursor;
		} else if (hand.cursor >= hand.offset + shown) {
			hand.offset = hand.cursor - shown + 1;
		}
		// Keeps the window inside the hand; offset 0 when all tiles fit.
		hand.offset = Math.max(0, Math.min(hand.offset, hand.items.size() - shown));
		int x = (240 - shown * (CELL * 2 + 3)) / 2;
		for (int i = 0; i < shown; i++) {
			byte[] tile = (byte[]) hand.items.elementAt(hand.offset + i);
			boolean chosen = state == 1 && hand.offset + i == hand.cursor;
			int colour = chosen ? 0xFFD800 : state == 1 && Board.findEnds(tile) != null ? 0x40E040 : 0xFFFFFF;
			drawTile(g, x + i * (CELL * 2 + 3), chosen ? y - 4 : y, true, tile[0], tile[1], colour);
		}
	}
}
