package com.ixdato.mahjong;

import android.content.DialogInterface;

/**
 * The confirm button of the leave, exit and coin-lack dialogs: the game is left and the hall shown.
 */
final class ConfirmLeaveListener implements DialogInterface.OnClickListener {
	final PhoneMajiongActivity activity;

	ConfirmLeaveListener(PhoneMajiongActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.onGameExit();
		activity.showHallAfterDelay();
	}
}
