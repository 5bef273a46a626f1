/*
 * Wraps the game server's HTTP endpoints. Each public method builds its fields with params and
 * hands them to request, which runs a POST on a shared thread pool and posts the parsed answer and
 * the response headers back through a main-looper Handler. Several calls read the stored token or
 * app key from PrefsUtils, so those prefs must be written first or the field is simply missing.
 * Only the three-argument getUserProfile and request itself pass a caller-chosen what; every other
 * call passes 0, so callers must tell concurrent answers apart another way.
 */
package com.sysato.game.sdk.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.bravovio.util.Config;
import com.bravovio.util.PrefsUtils;
import com.bravovio.web.ResponseCallback;
import com.sysato.game.sdk.modules.ApiAccountsUploadIconResult;
import com.sysato.game.sdk.modules.ApiChangePassword;
import com.sysato.game.sdk.modules.ApiCheckDataReset;
import com.sysato.game.sdk.modules.ApiGameFeedback;
import com.sysato.game.sdk.modules.ApiGetTcadResult;
import com.sysato.game.sdk.modules.ApiUserInfo;
import com.sysato.game.sdk.modules.ApiUserLogin;
import com.sysato.game.sdk.modules.GetUserProfileResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The game server's API. Each call posts form fields to a path under Config's server URL off the
 * main thread, parses the JSON answer into a module class, and hands it to the callback on the
 * main thread: null when the server could not be reached or answered nonsense.
 */
public class LoginApi {
	/**
	 * A cached pool creates threads as needed and reuses idle ones, so several requests can be in
	 * flight at once and answers may come back in any order.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	/**
	 * Bound to the main looper so that callbacks run on the UI thread, where they may touch views.
	 */
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static void login(String user, String password, ResponseCallback cb) {
		request("user/login", params("account", user, "password", password), null, ApiUserLogin.class, 0, cb);
	}

	public static void register(String account, String nickname, String password, ResponseCallback cb) {
		request("user/register", params("account", account, "nickname", nickname, "password", password),
				null, ApiUserLogin.class, 0, cb);
	}

	public static void facebookLogin(String uid, String name, String profileUrl, String accessToken,
			String expireAt, ResponseCallback cb) {
		request("user/facebook_login", params("uid", uid, "name", name, "profile_url", profileUrl,
				"access_token", accessToken, "expire_at", expireAt), null, ApiUserLogin.class, 0, cb);
	}

	public static void checkToken(String token, ResponseCallback cb) {
		request("user/check_token", params("token", token), null, ApiUserLogin.class, 0, cb);
	}

	public static void getUserProfile(Context context, ResponseCallback cb) {
		getUserProfile(context, cb, 0);
	}

	/** Asks for the profile of the user whose token is stored; what comes back as the callback's first argument. */
	public static void getUserProfile(Context context, ResponseCallback cb, int what) {
		// A missing token comes back as null, which params drops, so the request then goes out
		// with no token field at all.
		String token = PrefsUtils.getString(context, "user_token", null);
		request("user/profile", params("token", token), null, GetUserProfileResult.class, what, cb);
	}

	public static void getUserInfo(String token, ResponseCallback cb) {
		request("user/info", params("token", token), null, ApiUserInfo.class, 0, cb);
	}

	public static void uploadIcon(String token, File file, ResponseCallback cb) {
		request("user/upload_icon", params("token", token), file, ApiAccountsUploadIconResult.class, 0, cb);
	}

	public static void changePassword(String token, String oldPassword, String newPassword, ResponseCallback cb) {
		request("user/change_password", params("token", token, "old_password", oldPassword,
				"new_password", newPassword), null, ApiChangePassword.class, 0, cb);
	}

	public static void getFeedback(Context context, int feedbackId, int page, String token, ResponseCallback cb) {
		request("feedback/list", params("feedback_id", String.valueOf(feedbackId), "page", String.valueOf(page),
				"token", token), null, ApiGameFeedback.class, 0, cb);
	}

	public static void postFeedback(int type, String token, String message, ResponseCallback cb) {
		request("feedback/post", params("type", String.valueOf(type), "token", token, "message", message),
				null, ApiGameFeedback.class, 0, cb);
	}

	public static void checkOrderStatus(String orderId, ResponseCallback cb) {
		request("order/status", params("order_id", orderId), null, ApiCheckDataReset.class, 0, cb);
	}

	/** The ad statistics id for the game's app key (the pref "app_key"). */
	public static void requestTcadId(Context context, ResponseCallback cb) {
		// With no app key stored, the field is left out of the form rather than sent empty.
		String appKey = PrefsUtils.getString(context, "app_key", null);
		request("tcad", params("app_key", appKey), null, ApiGetTcadResult.class, 0, cb);
	}

	/** Field names and values, in pairs; a null value is left out. */
	public static Map<String, String> params(String... pairs) {
		// LinkedHashMap keeps insertion order, so the encoded form lists the fields in argument
		// order.
		Map<String, String> map = new LinkedHashMap<String, String>();
		// The test i + 1 < pairs.length stops before an unpaired trailing name, so an odd count
		// drops the last name. For ("a","1","b",null) the map holds only a=1.
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			if (pairs[i + 1] != null) {
				map.put(pairs[i], pairs[i + 1]);
			}
		}
		return map;
	}

	/**
	 * Posts to path: the fields as a form, or, with a file, the file as the body and the fields in
	 * the query. The answer is parsed into type.
	 */
	public static void request(final String path, final Map<String, String> fields, final File file,
			final Class<?> type, final int what, final ResponseCallback cb) {
		// Read on the calling thread, so a later change to Config.serverUrl does not affect a
		// request already queued. base + path is plain concatenation, so the base must end with
		// its own slash.
		final String base = Config.serverUrl;
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Object result = null;
				Bundle headers = new Bundle();
				try {
					String form = encode(fields);
					// With a file, the fields travel in the query string, e.g. base +
					// "user/upload_icon?token=abc", because the body carries the raw file bytes.
					URL url = new URL(base + path + (file != null ? "?" + form : ""));
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// Allows 10 s to connect and 15 s per read. A timeout throws, which ends as a
					// null result.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(15000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", file != null ? "application/octet-stream"
							: "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					if (file != null) {
						InputStream in = new FileInputStream(file);
						copy(in, out);
						in.close();
					} else {
						out.write(form.getBytes("UTF-8"));
					}
					out.close();
					// Only the first value of each header is kept. The null key, which
					// HttpURLConnection uses for the status line, is skipped.
					for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
						if (header.getKey() != null && !header.getValue().isEmpty()) {
							headers.putString(header.getKey(), header.getValue().get(0));
						}
					}
					// Any status other than 200 leaves result null, the same as a network failure,
					// while the headers already collected are still delivered.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						InputStream in = conn.getInputStream();
						copy(in, body);
						in.close();
						// fastjson maps the body onto the requested module class. A body that does
						// not parse throws and becomes a null answer below.
						result = JSON.parseObject(body.toString("UTF-8"), type);
					}
					conn.disconnect();
				} catch (Exception e) {
					result = null;
				}
				final Object answer = result;
				final Bundle answerHeaders = headers;
				// Posted even when result is null, so a non-null cb hears back once per request.
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (cb != null) {
							cb.onResponse(what, answerHeaders, answer);
						}
					}
				});
			}
		});
	}

	private static String encode(Map<String, String> fields) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Keys and values are URL-encoded as UTF-8, so a value "a b&c" is sent as "a+b%26c".
			sb.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(field.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buf = new byte[8192];
		int n;
		// read returns -1 at the end of the stream, which ends the loop.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}
}
