package com.ixdato.mahjong;

/**
 * Told by TableRenderer how the shuffle, the dice and the deal go on.
 */
public interface TableListener {
	/** The wall cursor: how many tiles the deal has taken from the wall. */
	void setSpeed(short cursor);

	/** The shuffle ended: roll the dice. */
	void startDiceRoll();

	void onDiceRollEnd();

	void onDealEnd();
}
