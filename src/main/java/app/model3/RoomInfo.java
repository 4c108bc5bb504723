/*
 * Mutable room record: ids, type, apply and last state starting at 1, count, timestamp, prizes.
 */
package app.model3;

import java.util.List;

public final class RoomInfo {
	
	public int gameId;
	public int matchId;
	public byte matchType;
	public int matchIndex;
	public byte applyState = 1;
	public byte lastState = 1;
	public int applyCount;
	public long timestamp;
	public List prizes;
	
}
