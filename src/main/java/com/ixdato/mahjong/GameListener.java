package com.ixdato.mahjong;

/**
 * What the classic-room table (GameView) and the hall's screens ask of the hall activity
 * (PhoneMajiongActivity implements it).
 */
public interface GameListener {
	/** The own coins changed. */
	void onTick(long coin);

	/** A line for the chat log. */
	void onNotice(String text);

	/** Play the sound with this id. */
	void onCommand(short soundId);

	/** The table was hidden (true) or shown again (false). */
	void onPausedChanged(boolean paused);

	/** A 272-byte frame to send to the game server. */
	void onFrame(byte[] data);

	/** A round is starting (the banker is known). */
	void onRoundEnd();

	/** The player asked to leave the table. */
	void onStateChange();

	void onFinish();

	/** Back from the results screen to the hall. */
	void onReset();

	/**
	 * Sends the token-only frame 868. Nothing calls it: the chosen phrase goes out as cmd 19
	 * (ControlHandler case 400), and no code says when 868 is due or reads an answer to it (README,
	 * "Chat at the tables").
	 */
	void sendChat();

	/** The table's chat key (GameView): show the chat popup over the table. */
	void openChat();

	void finishAll();

	/** The table was left (not enough coins). */
	void onGameExit();

	void playGameMusic();

	void showHallAfterDelay();

	void onShowAd1();

	void onShowAd2();

	void onShowAd3();
}
