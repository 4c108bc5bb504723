/*
 * Dismisses the activity's promotion popup when its close view is clicked.
 */
package com.ixdato.mahjong;

import android.view.View;

/**
 * Closes the promotion popup.
 */
final class CloseClickListener implements View.OnClickListener {
	final PhoneMajiongActivity activity;

	CloseClickListener(PhoneMajiongActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.extendPopup.dismiss();
	}
}
