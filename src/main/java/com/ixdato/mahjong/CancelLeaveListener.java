package com.ixdato.mahjong;

import android.content.DialogInterface;

/**
 * The cancel or back button of the hall's confirmation dialogs: it only closes the dialog.
 */
final class CancelLeaveListener implements DialogInterface.OnClickListener {
	final PhoneMajiongActivity activity;

	CancelLeaveListener(PhoneMajiongActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
