package app.match;

import java.util.List;

public final class GameConstants {
	
	public static int[] ports;
	public static List list;
	public static boolean enabled;
	public static byte protocolVersion;
	public static int matchId;
	public static int roomIndex;
	public static int seatIndex;
	public static int retryCount;
	public static String dataFile;
	
	static {
		ports = new int[] { 1043 };
		enabled = true;
		protocolVersion = 2;
		matchId = -1;
		roomIndex = -1;
		seatIndex = -1;
		retryCount = 0;
		dataFile = "datax_tjmj.xml";
	}

}
