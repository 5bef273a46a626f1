package com.sysato.game.sdk.modules;

/**
 * The answer to a password change: "success" or an error status.
 */
public class ApiChangePassword {
	public String status;
}
