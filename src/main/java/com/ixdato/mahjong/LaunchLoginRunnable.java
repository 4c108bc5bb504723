/*
 * Opens the login screen from the welcome activity and then finishes the welcome activity, so Back
 * does not return to it.
 */
package com.ixdato.mahjong;

import android.content.Intent;

final class LaunchLoginRunnable implements Runnable {
	final WelcomeActivity activity;

	LaunchLoginRunnable(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		com.util.Logger.log("开始启动遥控界面1");
		Intent i = new Intent(activity, LoginActivity.class);
		activity.startActivity(i);
		com.util.Logger.log("开始启动遥控界面2");
		activity.finish();
	}
}
