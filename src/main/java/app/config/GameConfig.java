package app.config;

import java.util.List;

/**
 * All fields are static, so every screen reads and writes the same shared values.
 */
public final class GameConfig {
	/** The screen scale against the 1920x1080 design, set by PhoneMajiongActivity.onCreate. */
	public static float offsetX=0;
	public static float offsetY = 0;
	public static byte speed=40;
	public static String lastMessage = "";
	public static String appTag = "jjc_tjmj";

	/*聊天快捷语*/
	public static String[] chatPhrases = new String[] {
		"大家好,很高兴见到各位!",
		"快点出,我等到花儿都谢了!", 
		"怎么又断线了?网络太差了!!",
		"不要走,决战到天亮!", 
		"和你合作真是太愉快了。",
		"不要吵了,专心打牌。",
		"再见了,我会想念大家的。",
		"我们交个朋友吧,能告诉我联系方式吗?"
		};
	/**
	 * This list starts null; readers must check before use.
	 */
	public static List matchList;

	/** 0 Tianjin, 1 Tanggu, 2 Guadafeng: the game of the room the player sits in. */
	public static byte mode = 0;
	public static String gameName = "";
	public static int roomMinCoin = 0;
	/** The index of the next frame sent to the game server. */
	public static int sendIndex = 0;
	public static byte playMode = 1;
	public static byte chatMode = 1;
	public static byte flowerMode = 0;
	/** How far a selected hand tile is lifted, classic and match tables. */
	public static int bottomMargin = 20;
	public static int liftOffset = 20;
	public static short[][] seatData = new short[4][27];
	public static short[][] tileCounts = new short[4][27];
	public static short[][] presetValues = new short[4][27];
	public static String[] chatPhrasesAlt = chatPhrases;
	/** The remote's 1 key opens the chat popup at both tables (GameView, GameSurfaceView); no game key uses it. */
	public static final int chatKey = android.view.KeyEvent.KEYCODE_1;
	
	
	
}
