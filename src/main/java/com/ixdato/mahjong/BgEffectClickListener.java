/*
 * Switches the sound effects on the activity's sound manager and shows the new state on the
 * settings checkbox.
 */
package com.ixdato.mahjong;

import android.view.View;

/**
 * Settings: the sound effects switch.
 */
final class BgEffectClickListener implements View.OnClickListener {
	final PhoneMajiongActivity activity;

	BgEffectClickListener(PhoneMajiongActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// The flipped value goes to the manager before the shared flag is flipped, so the two end
		// up agreeing.
		activity.soundManager.setEffectEnabled(!com.game.GlobalFlags.effectsOn);
		com.game.GlobalFlags.effectsOn = !com.game.GlobalFlags.effectsOn;
		if (com.game.GlobalFlags.effectsOn)
			activity.bgEffectCheckbox.setBackgroundResource(R.drawable.setting_gmusic_press);
		else
			activity.bgEffectCheckbox.setBackgroundResource(R.drawable.setting_gmusic_normal);
	}
}
