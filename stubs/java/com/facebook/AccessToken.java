// Stands in for the Facebook SDK's AccessToken. The stand-in signs nobody in by itself: only a
// test's or a try's own setCurrentAccessToken makes a user current. The token carries that user's
// id, name and friends' ids, which GraphRequest's "me" and "my friends" requests answer.
package com.facebook;

import java.util.Date;

public class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final Date expires;
    final String userId;
    final String userName;
    final String[] friendIds;

    public AccessToken(String token, String userId, String userName, Date expires, String... friendIds) {
        this.token = token;
        this.userId = userId;
        this.userName = userName;
        this.expires = expires;
        this.friendIds = friendIds;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /** Null signs the current user out. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public Date getExpires() {
        return expires;
    }
}
