package com.sysato.game.sdk.utils;

/**
 * A failure reported to the game reads ERROR_CODE_KEY + "=" + code, e.g. "error_code=1004".
 */
public class ErrorCodes {
	public static final String ERROR_CODE_KEY = "error_code";
}
