/*
 * Stores the SDK's values in one private preferences file. Every method goes through prefs, which
 * refreshes the saved application context whenever a Context is passed.
 */
package com.bravovio.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file for the whole SDK. The forms without a Context use the application
 * context kept from the last call that passed one.
 */
public class PrefsUtils {
	private static final String PREFS_NAME = "sysato_sdk_prefs";

	private static Context appContext;

	/**
	 * With a null context this depends on appContext from an earlier call; if no call has passed
	 * one yet, appContext is null and this throws NullPointerException.
	 */
	private static SharedPreferences prefs(Context context) {
		if (context != null) {
			appContext = context.getApplicationContext();
		}
		return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void putString(Context context, String key, String value) {
		// apply writes to disk in the background, but a read right after already sees the new
		// value in memory.
		prefs(context).edit().putString(key, value).apply();
	}

	public static String getString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}

	public static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void putString(String key, String value) {
		putString(null, key, value);
	}

	public static void putInt(String key, int value) {
		putInt(null, key, value);
	}

	public static int getInt(String key, int defValue) {
		return getInt(null, key, defValue);
	}
}
