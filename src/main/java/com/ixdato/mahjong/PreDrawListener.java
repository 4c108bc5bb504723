package com.ixdato.mahjong;

import android.view.ViewTreeObserver;

/**
 * Starts the login wait animation once its view is about to be drawn.
 */
final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	final PhoneMajiongActivity activity;

	PreDrawListener(PhoneMajiongActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreDraw() {
		activity.waitAnimation.start();
		return true;
	}
}
