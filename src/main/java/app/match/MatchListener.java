package app.match;

/**
 * What DayMatchMain asks of the activity that hosts it (PhoneMajiongActivity). The names are the
 * activity's own: its showHall() shows the lobby hall, so the match hall is shown by onShowAd1().
 * Calls made on the message thread post to the activity's UI handler.
 */
public interface MatchListener {
	/** Shows the match grid in the hall (after login / the match list). */
	void onShowAd1();

	/** Shows the main grid instead of the match grid (a match starts). */
	void onShowAd2();

	/** Binds the refreshed match grid adapter and its click listener. */
	void onShowAd3();

	/** Plays a game sound id. */
	void onCommand(short id);

	/** Pauses or resumes the music. */
	void onPausedChanged(boolean paused);

	/** Stops the hall music before the match table is set as content. */
	void onFinish();

	/** The match table is on screen. */
	void playGameMusic();

	/** Back to the hall after leaving or finishing a match. */
	void showHallAfterDelay();

	/** Reconnection failed: back to the login. */
	void finishAll();

	/** The match detail popup is open; nothing to do by default. */
	default void onMatchDetailShown() {
	}
}
