package com.ixdato.mahjong;

import android.content.DialogInterface;

/**
 * BACK at the table during a round: 取消 stays.
 */
final class CancelRoomExitListener implements DialogInterface.OnClickListener {
	final PhoneMajiongActivity activity;

	CancelRoomExitListener(PhoneMajiongActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
