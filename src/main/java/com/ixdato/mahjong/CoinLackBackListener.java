package com.ixdato.mahjong;

import android.content.DialogInterface;

/**
 * Too few coins for the room: back to the hall.
 */
final class CoinLackBackListener implements DialogInterface.OnClickListener {
	final PhoneMajiongActivity activity;

	CoinLackBackListener(PhoneMajiongActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.onGameExit();
		activity.showHallAfterDelay();
	}
}
