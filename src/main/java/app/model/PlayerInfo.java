package app.model;

/**
 * A plain data holder; fields start at Java defaults: a null name and zeros.
 */
public final class PlayerInfo {
	//玩家昵称
	public String name;
	public int score;
	public int x;
	public int y;
	public byte dealer;
	public byte seat;
	public int count;
}
