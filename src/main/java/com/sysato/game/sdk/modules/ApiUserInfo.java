package com.sysato.game.sdk.modules;

/**
 * What the account screen shows: nickname, account name and avatar URL.
 */
public class ApiUserInfo {
	public String status;
	public Data data;

	public static class Data {
		public String nickname;
		public String account;
		public String iconUrl;
	}
}
