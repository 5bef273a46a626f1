package com.bravovio.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.sysato.game.sdk.utils.IdUtils;

/**
 * The SDK's session state: the game's app key, the logged-in account and the token the server
 * issued, kept in PrefsUtils so that init reloads them, and the server's base URL.
 */
public class Config {
	private static final String KEY_APP_KEY = "app_key";
	private static final String KEY_ACCOUNT_ID = "account_id";
	private static final String KEY_USER_TOKEN = "user_token";
	private static final String KEY_GAME_USER_ID = "game_user_id";
	private static final String KEY_SERVER_URL = "server_url";

	public static String appKey;
	public static String accountId;
	public static String serverKey;
	public static String accessToken;
	public static String userName;
	public static String nickName;
	public static String gameUserId;
	public static String serverUrl;
	public static boolean networkAvailable;

	public static void init(Context context) {
		appKey = PrefsUtils.getString(context, KEY_APP_KEY, null);
		accountId = PrefsUtils.getString(context, KEY_ACCOUNT_ID, null);
		serverKey = PrefsUtils.getString(context, KEY_USER_TOKEN, null);
		gameUserId = PrefsUtils.getString(context, KEY_GAME_USER_ID, null);
		serverUrl = getServerUrl(context);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		networkAvailable = info != null && info.isConnected();
	}

	/** The pref "server_url" when set, else the string resource of that name. */
	public static String getServerUrl(Context context) {
		String url = PrefsUtils.getString(context, KEY_SERVER_URL, null);
		if (TextUtils.isEmpty(url)) {
			url = IdUtils.getString(context, KEY_SERVER_URL);
		}
		return url.endsWith("/") ? url : url + "/";
	}

	public static void setAccountId(String id) {
		accountId = id;
	}

	/** The logged-in user: kept in memory and saved, so that a later init still finds it. */
	public static void setUserId(String id) {
		setAccountId(id);
		PrefsUtils.putString(KEY_ACCOUNT_ID, id);
	}

	public static void saveAccount(Context context, String id) {
		PrefsUtils.putString(context, KEY_ACCOUNT_ID, id);
	}

	public static void setAccessToken(String token) {
		accessToken = token;
	}

	public static void setUserName(String name) {
		userName = name;
	}

	public static void setNickName(String name) {
		nickName = name;
	}

	public static void setGameUserId(Context context, String id) {
		gameUserId = id;
		PrefsUtils.putString(context, KEY_GAME_USER_ID, id);
	}
}
