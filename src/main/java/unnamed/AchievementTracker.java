/*
 * Checks fifteen achievement conditions against the saved progress in GameCanvas.saveData and the
 * live state of game.gameTable, and unlocks each one at most once. checkAchievements walks the
 * indices in order, skips any already set in the static achieved array, and calls unlock when its
 * condition holds. unlock sets the flag, adds that index's reward to score, passes the award text
 * to the table and bumps unlockedCount. achieved is static and is not created here, so it must be
 * assigned before the first check.
 */
package unnamed;

public final class AchievementTracker {
	public GameCanvas game;
	public static boolean[] achieved;
	public int unlockedCount;
	public int score;
	/**
	 * Reward per achievement index, with one entry for each of the fifteen indices; for example,
	 * index 12 (score above 100000) is worth 700.
	 */
	public static final int[] rewardPoints = { 200, 300, 400, 300, 600, 300, 200, 200, 300, 200, 300, 200, 700, 300, 500 };

	public AchievementTracker(GameCanvas gameCanvas) {
		game = gameCanvas;
	}

	public final void checkAchievements() {
		boolean wonAll;
		for (int index = 0; index < 15; index++) {
			// Tested on every pass, so state 13 ends the scan part way through and leaves the
			// remaining indices unchecked until the next call.
			if (game.gameTable.state == 13) {
				return;
			} else if (!achieved[index]) {
				switch (index) {
				case 0:
					if (GameCanvas.saveData.score > 10000) {
						unlock(index);
					}
					break;
				case 1:
					if (GameCanvas.saveData.score > 20000) {
						unlock(index);
					}
					break;
				case 2:
					if (GameCanvas.saveData.score > 50000) {
						unlock(index);
					}
					break;
				case 3:
					wonAll = true;
					// Needs every entry of wins to be true; an empty wins array leaves wonAll true
					// and unlocks at once.
					for (int type = 0; type < GameCanvas.saveData.wins.length; type++) {
						if (!GameCanvas.saveData.wins[type]) {
							wonAll = false;
							break;
						}
					}
					if (wonAll) {
						unlock(index);
					}
					break;
				case 4:
					if (GameCanvas.saveData.winningTimes >= 50) {
						unlock(index);
					}
					break;
				case 5:
					if (GameCanvas.saveData.consecutiveWinningTimes >= 5) {
						unlock(index);
					}
					break;
				case 6:
					if (game.gameTable.winningTile != null && game.gameTable.winningTile.roundPoints >= 200) {
						unlock(index);
					}
					break;
				case 7:
					if (game.gameTable.tiles != null && game.gameTable.winningTile != null) {
						for (int tileIndex = 0; tileIndex < game.gameTable.tiles.length; tileIndex++) {
							// Same tile match as case 10, but also requires five or fewer plays
							// this round, so one pass can unlock both 7 and 10.
							if (game.gameTable.tiles[tileIndex] != null && game.gameTable.tiles[tileIndex].id == game.gameTable.winningTile.id && game.gameTable.playsThisRound <= 5) {
								unlock(index);
								break;
							}
						}
					}
					break;
				case 8:
					if (GameCanvas.saveData.teamModeWinningTimes >= 10) {
						unlock(index);
					}
					break;
				case 9:
					if (game.gameTable.combo >= 3) {
						unlock(index);
					}
					break;
				case 10:
					if (game.gameTable.tiles != null && game.gameTable.winningTile != null) {
						for (int tileIndex = 0; tileIndex < game.gameTable.tiles.length; tileIndex++) {
							if (game.gameTable.tiles[tileIndex] != null && game.gameTable.tiles[tileIndex].id == game.gameTable.winningTile.id) {
								unlock(index);
								break;
							}
						}
					}
					break;
				case 11:
					if (game.gameTable.tilesPlayed >= 20) {
						unlock(index);
					}
					break;
				case 12:
					if (GameCanvas.saveData.score > 100000) {
						unlock(index);
					}
					break;
				case 13:
					if (game.gameTable.tilesDrawn >= 20) {
						unlock(index);
					}
					break;
				case 14:
					if (game.gameTable.winningTile != null && game.gameTable.winningTile.round >= 20) {
						unlock(index);
					}
				}
			}
		}

	}

	/**
	 * Does not check achieved itself and relies on callers to skip indices already unlocked;
	 * calling it twice would add the points again.
	 */
	private void unlock(int index) {
		achieved[index] = true;
		score += rewardPoints[index];
		game.gameTable.addScore(GameCanvas.lookupTexts(Resources.awardsKey)[index]);
		unlockedCount++;
	}
}
