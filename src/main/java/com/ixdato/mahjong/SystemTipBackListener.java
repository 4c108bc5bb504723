package com.ixdato.mahjong;

import android.content.DialogInterface;

/**
 * 系统提示: 返回 closes the tip.
 */
final class SystemTipBackListener implements DialogInterface.OnClickListener {
	final PhoneMajiongActivity activity;

	SystemTipBackListener(PhoneMajiongActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
