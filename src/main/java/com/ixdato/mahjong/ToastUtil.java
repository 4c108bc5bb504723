package com.ixdato.mahjong;

import android.content.Context;
import android.widget.Toast;

/** The one toast helper the hall, the match and the shop show their messages with. */
public final class ToastUtil {
	private ToastUtil() {
	}

	public static Toast makeText(Context context, String text, int duration) {
		return Toast.makeText(context, text, duration);
	}
}
