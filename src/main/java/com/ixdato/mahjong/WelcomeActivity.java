package com.ixdato.mahjong;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The launcher: shows the splash, then LaunchLoginRunnable opens the login screen.
 */
public class WelcomeActivity extends Activity {
	/** How long the splash stays, in ms. */
	static final long SPLASH_MILLIS = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		new Handler(Looper.getMainLooper()).postDelayed(new LaunchLoginRunnable(this), SPLASH_MILLIS);
	}
}
