package com.ixdato.mahjong;

import android.content.DialogInterface;

/**
 * Leave the table between rounds: back to the hall.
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
