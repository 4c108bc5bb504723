package com.ixdato.mahjong;

import android.content.DialogInterface;

/**
 * BACK at the table during a round (coins are deducted): back to the hall.
 */
final class ConfirmRoomExitListener implements DialogInterface.OnClickListener {
	final PhoneMajiongActivity activity;

	ConfirmRoomExitListener(PhoneMajiongActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.onGameExit();
		activity.showHallAfterDelay();
	}
}
