package com.vivo.security.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's own settings store, a private SharedPreferences file of the app.
 */
public class SettingSp {
	private static final String FILE_NAME = "jvq_security_settings";
	private final SharedPreferences preferences;

	private SettingSp(Context context) {
		// Holding the application context keeps a short-lived caller, such as an activity, from
		// being retained.
		preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The platform keeps one SharedPreferences per file, so each wrapper reads and writes the same
	 * store.
	 */
	public static SettingSp getInstance(Context context) {
		return new SettingSp(context);
	}

	public void putString(String key, String value) {
		// commit writes synchronously, so the value is stored when putString returns; its success
		// result is ignored.
		preferences.edit().putString(key, value).commit();
	}

	public String getString(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public void remove(String key) {
		preferences.edit().remove(key).commit();
	}
}
