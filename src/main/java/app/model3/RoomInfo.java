package app.model3;

import java.util.List;

public final class RoomInfo {
	
	public int score;
	public int rank;
	public byte status;
	public int count;
	public byte enabledA = 1;
	public byte enabledB = 1;
	public int round;
	public long timestamp;
	public List items;
	
}
