package com.sysato.game.sdk.modules;

/**
 * The logged-in user's profile: extra is the token's expiry (ms since the epoch), profile.extra
 * the token itself.
 */
public class GetUserProfileResult {
	public long extra;
	public UserProfile profile;

	public static class UserProfile {
		public String id;
		public String name;
		public String nickname;
		public String email;
		public String extra;
	}
}
