package com.sysato.game.sdk.modules;

/**
 * The server's answer to login, register, Facebook login and token checks.
 */
public class ApiUserLogin {
	public String status;
	public String message;
	public Data data;

	public static class Data {
		public String token;
	}
}
