package com.sysato.game.sdk.utils;

import android.util.Log;

/**
 * The SDK's log lines, at info (log), verbose (print) and debug (debug) level.
 */
public class LogUtils {
	private static final String TAG = "SysatoSDK";

	public static void log(String msg) {
		Log.i(TAG, msg);
	}

	public static void print(String msg) {
		Log.v(TAG, msg);
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}
}
