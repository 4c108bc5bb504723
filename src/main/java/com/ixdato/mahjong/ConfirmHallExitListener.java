package com.ixdato.mahjong;

import android.content.DialogInterface;

/**
 * BACK at the table between rounds: back to the hall.
 */
final class ConfirmHallExitListener implements DialogInterface.OnClickListener {
	final PhoneMajiongActivity activity;

	ConfirmHallExitListener(PhoneMajiongActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.onGameExit();
		activity.showHallAfterDelay();
	}
}
