package com.bravovio.util;

import android.util.Base64;

/**
 * Base64 through the platform's codec; flags are android.util.Base64's.
 */
public class Base64Utils {

	public static String encodeToString(byte[] input, int flags) {
		return Base64.encodeToString(input, flags);
	}

	public static byte[] decode(String str, int flags) {
		return Base64.decode(str, flags);
	}
}
