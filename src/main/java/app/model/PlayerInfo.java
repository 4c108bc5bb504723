package app.model;

/**
 * A plain data holder for the match phase; fields start at Java defaults: a null name and zeros.
 */
public final class PlayerInfo {
	//阶段名称
	public String phaseName;
	public int phaseType;
	public int baseScore;
	public int minScore;
	public byte curPhase;
	public byte totalPhase;
	public int totalPlayers;
}
