/*
 * Confirms leaving the program: closes the dialog, then asks the UI handler to quit.
 */
package com.ixdato.mahjong;

import android.content.DialogInterface;

/**
 * BACK in the hall, 确认退出游戏: quits the program (ControlHandler 201).
 */
final class ConfirmGameExitListener implements DialogInterface.OnClickListener {
	final PhoneMajiongActivity activity;

	ConfirmGameExitListener(PhoneMajiongActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The message is queued, so message 201 is handled on the handler's thread after this
		// click returns.
		PhoneMajiongActivity.uiHandler.sendEmptyMessage(201);
	}
}
