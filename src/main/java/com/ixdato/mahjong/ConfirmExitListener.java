package com.ixdato.mahjong;

import android.content.DialogInterface;

/**
 * Leave the table during a round (coins are deducted): back to the hall.
 */
final class ConfirmExitListener implements DialogInterface.OnClickListener {
	final PhoneMajiongActivity activity;

	ConfirmExitListener(PhoneMajiongActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.onGameExit();
		activity.showHallAfterDelay();
	}
}
