package com.ixdato.mahjong;

import android.content.DialogInterface;

/**
 * Leave the table (from the desk): 取消 stays.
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
