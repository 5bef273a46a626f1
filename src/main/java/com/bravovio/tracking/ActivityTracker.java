package com.bravovio.tracking;

import android.app.Activity;
import android.os.SystemClock;

import com.alibaba.fastjson.JSONObject;
import com.bravovio.util.PrefsUtils;
import com.sysato.game.sdk.api.LoginApi;

/**
 * Times each stretch the game's activity is in front, and reports it to the server's event
 * endpoint with the stored user token when the activity pauses.
 */
public class ActivityTracker {
	public static final String FOREGROUND = "foreground";

	private static long resumedAt;

	public static void onResume(Activity activity) {
		resumedAt = SystemClock.elapsedRealtime();
	}

	public static void onPause(Activity activity) {
		if (resumedAt == 0) {
			return;
		}
		long duration = SystemClock.elapsedRealtime() - resumedAt;
		resumedAt = 0;
		String token = PrefsUtils.getString(activity, "user_token", null);
		LoginApi.request("event/report", LoginApi.params("token", token, "event", FOREGROUND,
				"activity", activity.getClass().getName(), "duration", String.valueOf(duration)), null,
				JSONObject.class, 0, null);
	}
}
