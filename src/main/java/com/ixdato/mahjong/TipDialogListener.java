package com.ixdato.mahjong;

import android.content.DialogInterface;

/**
 * The tip dialog of showMessage: type 1 (login, reconnect or timeout failure) leaves the hall for
 * the login screen; any other type only closes the tip.
 */
final class TipDialogListener implements DialogInterface.OnClickListener {
	final PhoneMajiongActivity activity;
	final byte type;

	TipDialogListener(PhoneMajiongActivity activity, byte type) {
		this.activity = activity;
		this.type = type;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (1 == type) {
			activity.releaseResources();
		}
	}
}
