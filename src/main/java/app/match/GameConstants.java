/*
 * Process-wide static settings for the match client: one game id, protocol version 2 passed into
 * the login message, game, match and index ids starting at -1, and a data file name.
 */
package app.match;

import java.util.List;

public final class GameConstants {
	
	public static int[] gameIds;
	public static List list;
	public static boolean enabled;
	public static byte protocolVersion;
	public static int gameId;
	public static int matchId;
	public static int matchIndex;
	public static int token;
	public static String dataFile;
	
	static {
		gameIds = new int[] { 1043 };
		enabled = true;
		protocolVersion = 2;
		gameId = -1;
		matchId = -1;
		matchIndex = -1;
		token = 0;
		dataFile = "datax_tjmj.xml";
	}

}
