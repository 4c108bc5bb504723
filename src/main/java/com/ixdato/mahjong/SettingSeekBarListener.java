/*
 * Forwards volume bar moves to the hall's sound manager; touch start and stop do nothing.
 */
package com.ixdato.mahjong;

import android.widget.SeekBar;

/**
 * Settings: the volume bar sets the music stream volume (0..100, as SoundManager.getVolume).
 */
final class SettingSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final PhoneMajiongActivity activity;

	SettingSeekBarListener(PhoneMajiongActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Applies the value even when code moves the bar (fromUser false); a move is dropped while
		// no sound manager exists.
		if (activity.soundManager != null) {
			activity.soundManager.setVolume(progress);
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
