package com.ixdato.mahjong;

import android.view.View;

/**
 * Settings: the music switch, the same as the hall's music button.
 */
final class BgMusicClickListener implements View.OnClickListener {
	final PhoneMajiongActivity activity;

	BgMusicClickListener(PhoneMajiongActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.onClick(activity.musicButton);
	}
}
