package com.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saved values in SharedPreferences files ("uInfo": user name -> password and "lastname";
 * "record": "music", "sound").
 */
public class PrefsStore {
	private final Context context;

	public PrefsStore(Context context) {
		this.context = context;
	}

	/** Stores a String or a Boolean under key in the given file. */
	public void putValue(String key, Object value, String file) {
		SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			editor.putString(key, String.valueOf(value));
		}
		editor.commit();
	}

	public String getString(String key, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
	}

	public boolean getBoolean(String key, boolean def, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, def);
	}
}
