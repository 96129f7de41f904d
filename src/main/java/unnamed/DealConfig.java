package unnamed;

// The setup screen's values for one match.
public final class DealConfig {
	public int tileCount;
	public int rowCount;
	public int playerCount;
	public int cellSize;
	public int targetScore;
	public int gameType;
	public int cardsPerRow;
	public int teamMode;

	public DealConfig(int tileCount, int rowCount, int playerCount, int cellSize, int targetScore, int gameType, int cardsPerRow, int teamMode) {
		this.tileCount = tileCount;
		this.rowCount = rowCount;
		this.playerCount = playerCount;
		this.cellSize = cellSize;
		this.targetScore = targetScore;
		this.gameType = gameType;
		this.cardsPerRow = cardsPerRow;
		this.teamMode = teamMode;
	}
}
