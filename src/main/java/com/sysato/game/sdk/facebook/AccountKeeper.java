/*
 * Stores one Facebook account in a private SharedPreferences file. keepUserInfo and keepExpireAt
 * write separately, setUid overwrites only the uid, and readUserInfo rebuilds a UserInfo from
 * whichever keys are present. Writes use apply, so they reach disk asynchronously but are visible
 * at once to reads in the same process. clear wipes every key, which also makes isLogin false.
 */
package com.sysato.game.sdk.facebook;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Facebook token, expiry (epoch milliseconds) and user info in SharedPreferences under
 * the UserInfo.FIELD_* keys, so a FaceBook built later restores them.
 */
public class AccountKeeper {
    private static final String PREFS_NAME = "sysato_facebook_account";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String readAccessToken(Context context) {
        return prefs(context).getString(UserInfo.FIELD_TOKEN, null);
    }

    public static long readExpireAt(Context context) {
        // Returns 0 when no expiry was kept, which callers cannot tell apart from an expiry kept
        // as 0.
        return prefs(context).getLong(UserInfo.FIELD_EXPIRE_AT, 0);
    }

    /** A kept token counts as a login. */
    public static boolean isLogin(Context context) {
        // Only the token's presence is checked; the expiry is not compared with the current time.
        return readAccessToken(context) != null;
    }

    public static UserInfo readUserInfo(Context context) {
        SharedPreferences prefs = prefs(context);
        UserInfo userInfo = new UserInfo(prefs.getString(UserInfo.FIELD_TOKEN, null),
                prefs.getString(UserInfo.FIELD_UID, null),
                prefs.getString(UserInfo.FIELD_USERNAME, null),
                prefs.getString(UserInfo.FIELD_PROFILE_URL, null),
                prefs.getString(UserInfo.FIELD_GENDER, null),
                prefs.getString(UserInfo.FIELD_BIRTHDAY, null));
        // The expiry is stored as a long but UserInfo holds it as a string, so it is copied only
        // when the key exists. Otherwise mExpireAt keeps whatever the constructor set.
        if (prefs.contains(UserInfo.FIELD_EXPIRE_AT)) {
            userInfo.mExpireAt = String.valueOf(prefs.getLong(UserInfo.FIELD_EXPIRE_AT, 0));
        }
        return userInfo;
    }

    public static void keepUserInfo(Context context, UserInfo userInfo) {
        // The expiry is not written here; it goes through keepExpireAt. A token saved without it
        // reads back through readExpireAt as 0.
        prefs(context).edit()
                .putString(UserInfo.FIELD_TOKEN, userInfo.mAccessToken)
                .putString(UserInfo.FIELD_UID, userInfo.mUid)
                .putString(UserInfo.FIELD_USERNAME, userInfo.mUserName)
                .putString(UserInfo.FIELD_PROFILE_URL, userInfo.mProfileUrl)
                .putString(UserInfo.FIELD_GENDER, userInfo.mGender)
                .putString(UserInfo.FIELD_BIRTHDAY, userInfo.mBirthday)
                .apply();
    }

    public static void keepExpireAt(Context context, long expireAt) {
        prefs(context).edit().putLong(UserInfo.FIELD_EXPIRE_AT, expireAt).apply();
    }

    public static void clear(Context context) {
        // Removes every key in this file, including the token, uid and expiry.
        prefs(context).edit().clear().apply();
    }

    public static void setUid(Context context, String uid) {
        prefs(context).edit().putString(UserInfo.FIELD_UID, uid).apply();
    }

    public static String readUid(Context context) {
        return prefs(context).getString(UserInfo.FIELD_UID, null);
    }
}
