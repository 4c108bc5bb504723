package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics SDK: it records nothing and sends nothing.
 */
public final class MobclickAgent {
	private MobclickAgent() {
	}

	public static void onEvent(Context context, String event) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}
}
