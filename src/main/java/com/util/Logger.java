package com.util;

import android.util.Log;

/**
 * The one log helper that every part of the app writes through.
 */
public final class Logger {
	private static final String TAG = "mahjong";

	private Logger() {
	}

	public static void log(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void error(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
