package com.ixdato.mahjong;

import android.content.DialogInterface;

/**
 * 系统提示: 确认 closes the tip.
 */
final class SystemTipConfirmListener implements DialogInterface.OnClickListener {
	final PhoneMajiongActivity activity;

	SystemTipConfirmListener(PhoneMajiongActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
