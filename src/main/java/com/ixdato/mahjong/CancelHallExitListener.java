package com.ixdato.mahjong;

import android.content.DialogInterface;

/**
 * BACK at the table between rounds: 取消 stays.
 */
final class CancelHallExitListener implements DialogInterface.OnClickListener {
	final PhoneMajiongActivity activity;

	CancelHallExitListener(PhoneMajiongActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
