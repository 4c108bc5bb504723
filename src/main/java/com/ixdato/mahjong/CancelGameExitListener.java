package com.ixdato.mahjong;

import android.content.DialogInterface;

/**
 * BACK in the hall, 确认退出游戏: 取消 stays.
 */
final class CancelGameExitListener implements DialogInterface.OnClickListener {
	final PhoneMajiongActivity activity;

	CancelGameExitListener(PhoneMajiongActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
