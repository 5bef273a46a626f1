package com.sysato.game.sdk.modules;

/**
 * The answer to an avatar upload, with the new avatar's URL.
 */
public class ApiAccountsUploadIconResult {
	public String status;
	public Data data;

	public static class Data {
		public String iconUrl;
	}
}
