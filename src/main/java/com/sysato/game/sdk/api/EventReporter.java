package com.sysato.game.sdk.api;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.bravovio.util.PrefsUtils;

/**
 * Tells the game's server what the user did on the SDK's screens: the event is posted with the
 * stored user token (pref "user_token") to the server's event endpoint, which keeps it for that
 * user. Nobody waits for the answer.
 */
public class EventReporter {
	public static final String AVATAR_UPDATED = "avatar_updated";
	public static final String FLOAT_CLOSED = "float_closed";

	public static void report(Context context, String event) {
		String token = PrefsUtils.getString(context, "user_token", null);
		LoginApi.request("event/report", LoginApi.params("token", token, "event", event), null,
				JSONObject.class, 0, null);
	}
}
