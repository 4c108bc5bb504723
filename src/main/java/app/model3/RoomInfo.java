package app.model3;

import java.util.List;

public final class RoomInfo {
	
	public int gameId;
	public int matchId;
	public byte status;
	public int matchIndex;
	public byte enabledA = 1;
	public byte enabledB = 1;
	public int round;
	public long timestamp;
	public List items;
	
}
