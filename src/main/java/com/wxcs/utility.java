/*
 * Wraps one private shared-preferences store, named by PREFERENCES, with string and int getters
 * and savers that take the caller's Context. It is reached through one lazily created instance,
 * and Log forwards to Android's debug log.
 */
package com.wxcs;

import android.content.Context;
import android.content.SharedPreferences;

public class utility {
	public static int DEBUG_MODE = 2;
	static final String PREFERENCES = "wxcs";

	static utility _instance = null;
	public static utility Instance() {
		if (_instance == null) {
			_instance = new utility();
		}
		return _instance;
	}

	SharedPreferences preferences(Context ctx) {
		return ctx.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public String getPreferencesValue(Context ctx, String key, String defValue) {
		return preferences(ctx).getString(key, defValue);
	}

	public int getIntPreferencesValue(Context ctx, String key, int defValue) {
		return preferences(ctx).getInt(key, defValue);
	}

	public void SaveStringPreference(Context ctx, String key, String value) {
		// commit() writes the change to storage before returning, so a later get in the same run
		// reads the new value.
		preferences(ctx).edit().putString(key, value).commit();
	}

	public void SaveIntPreference(Context ctx, String key, int value) {
		preferences(ctx).edit().putInt(key, value).commit();
	}

	public static void Log(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
