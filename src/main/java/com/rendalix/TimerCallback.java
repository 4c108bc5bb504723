package com.rendalix;

/**
 * What ActionController's owner (the classic desk) does for the keys it cannot handle itself.
 */
public interface TimerCallback {
	/** The button with this id was chosen. */
	void handleButtonKey(short id);

	/** OK on the hand: discard the lifted tile. */
	void onCenterKey();

	/** OK on a chi option. */
	void confirmChi();

	/** OK on a gang candidate. */
	void confirmGang();
}
