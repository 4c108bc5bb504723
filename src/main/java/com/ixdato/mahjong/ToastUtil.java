/*
 * Wraps Toast.makeText unchanged; callers still call show on the returned toast.
 */
package com.ixdato.mahjong;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtil {
	public static Toast makeText(Context context, String text, int duration) {
		return Toast.makeText(context, text, duration);
	}
}
