package unnamed;

// The setup screen's values for one match.
public final class DealConfig {
	// 28 (double-six) or 55 (double-nine).
	public int tileCount;
	// The seats at the table (2 or 4): hands dealt and turns.
	public int playerCount;
	// The open ends the line can have (2, or 4 when the opening double is a spinner).
	public int endCount;
	// How long a computer opponent takes for each play, draw or pass, in milliseconds.
	public int thinkTime;
	/**
	 * A round that leaves a side at this total or past it ends the match.
	 */
	public int targetScore;
	// 0 draw, 1 block, 2 all fives, 3 all threes, 4 fives and threes.
	public int gameType;
	// The tiles dealt to each hand (7 or 5).
	public int handSize;
	/**
	 * 1 pairs seats 0 and 2 against 1 and 3; 0 puts every seat on a side of its own.
	 */
	public int teamMode;
	// Rows of the table's grid for each pair of ends.
	public int cellSize = 16;

	/**
	 * cellSize is not a parameter and keeps 16.
	 */
	public DealConfig(int tileCount, int playerCount, int endCount, int thinkTime, int targetScore, int gameType, int handSize, int teamMode) {
		this.tileCount = tileCount;
		this.playerCount = playerCount;
		this.endCount = endCount;
		this.thinkTime = thinkTime;
		this.targetScore = targetScore;
		this.gameType = gameType;
		this.handSize = handSize;
		this.teamMode = teamMode;
	}
}
