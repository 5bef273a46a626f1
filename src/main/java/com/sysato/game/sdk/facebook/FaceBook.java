/*
 * Wraps the Facebook SDK login flow and keeps the signed-in user's token, expiry and profile in
 * memory and, through AccountKeeper, in storage. The constructor initializes the SDK and restores
 * saved values. auth either reuses the SDK's current access token or starts a login whose result
 * arrives through onActivityResult and LoginListener. Both paths then run an asynchronous Graph
 * "me" request, and GetUserProfileListener saves the profile with saveLoginInfo before reporting
 * to the caller's OnLoginListener. The host activity must forward its onActivityResult calls here,
 * or a fresh login never reports back. uploadFriends fetches the friend list and hands the caller
 * the friend ids joined by commas.
 */
package com.sysato.game.sdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceBook {
    public static final String FACEBOOK_PROFILE_URL_FORMAT = "https://graph.facebook.com/%s/picture?width=200&height=200";
    /**
     * Restored from AccountKeeper in the constructor, replaced by saveLoginInfo or setToken, and
     * set to null by logout.
     */
    private String token;
    /**
     * Epoch milliseconds taken from the access token's expiry Date; 0 after logout.
     */
    private long expireAt;
    /**
     * Stays null until a saved profile is restored or a Graph profile request succeeds; logout
     * sets it back to null.
     */
    private UserInfo userInfo;
    /**
     * Created in initSdk; login results reach LoginListener only when onActivityResult passes them
     * to it.
     */
    private CallbackManager callbackManager;

    /**
     * The saved profile is read only when AccountKeeper reports a login, so userInfo can stay null
     * while token and expireAt are still restored.
     */
    public FaceBook(Activity activity) {
        initSdk(activity);
        this.token = AccountKeeper.readAccessToken(activity);
        this.expireAt = AccountKeeper.readExpireAt(activity);
        if (AccountKeeper.isLogin(activity)) {
            this.userInfo = AccountKeeper.readUserInfo(activity);
        }
    }

    /**
     * Runs first in the constructor because the SDK must be initialized before the CallbackManager
     * or any other SDK call is used.
     */
    private void initSdk(Activity activity) {
        FacebookSdk.sdkInitialize(activity);
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Expects a current AccessToken, since it runs only after a Graph request made with that token
     * has returned data. It reuses the existing UserInfo object, so a caller that already holds
     * getUserInfo() sees the new values. Fields missing from the JSON become null.
     */
    private void saveLoginInfo(Context context, JSONObject object) {
        this.token = AccessToken.getCurrentAccessToken().getToken();
        this.expireAt = AccessToken.getCurrentAccessToken().getExpires().getTime();
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        userInfo.mUid = getJsonString(object, "id");
        userInfo.mUserName = getJsonString(object, "name");
        userInfo.mProfileUrl = String.format(FACEBOOK_PROFILE_URL_FORMAT, userInfo.mUid);
        userInfo.mBirthday = getJsonString(object, "birthday");
        userInfo.mGender = getJsonString(object, "gender");
        userInfo.mAccessToken = token;
        // The expiry is saved by its own call because this method does not fill the mExpireAt
        // field of UserInfo.
        AccountKeeper.keepUserInfo(context, userInfo);
        AccountKeeper.keepExpireAt(context, expireAt);
    }

    /**
     * Returns null instead of throwing when the field is absent or cannot be read as a string.
     */
    private String getJsonString(JSONObject object, String field) {
        String value = null;
        try {
            value = object.getString(field);
        } catch (JSONException e) {
        }
        return value;
    }

    /**
     * Does not block; the reply goes to GetUserProfileListener, which saves the profile and then
     * calls onSuccess or onError.
     */
    public void getUserProfile(final Context context, final OnLoginListener listener) {
        GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                new GetUserProfileListener(context, listener)).executeAsync();
    }

    /**
     * Checks only the SDK's current token, not the cached token field or the saved account data.
     */
    public boolean isLogin() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    /**
     * Clears the login in three places: the SDK session, the fields here, and the saved data in
     * AccountKeeper.
     */
    public void logout(Context context) {
        LoginManager.getInstance().logOut();
        token = null;
        userInfo = null;
        expireAt = 0;
        AccountKeeper.clear(context);
    }

    /**
     * Changes only the in-memory value; nothing here writes it to storage.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(Context context, String uid) {
        AccountKeeper.setUid(context, uid);
    }

    /**
     * True once a uid has been saved, for example through setUid; logout clears it through
     * AccountKeeper.clear.
     */
    public boolean isBind(Context context) {
        return AccountKeeper.readUid(context) != null;
    }

    /**
     * 登录Facebook
     */
    public void auth(Activity activity, final OnLoginListener listener) {
        // With no activity the method returns at once and the listener is never called.
        if (activity == null) {
            return;
        }
        // When already logged in, onAuthSuccess fires right away and onSuccess follows later, once
        // the profile request completes.
        if (isLogin()) {
            if (listener != null) {
                listener.onAuthSuccess();
            }
            getUserProfile(activity, listener);
        } else {
            // The callback is registered again before each login, so the result goes to a
            // LoginListener holding this call's listener.
            LoginManager.getInstance().registerCallback(callbackManager, new LoginListener(activity, listener));
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends"));
        }
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * The friend ids are gathered and joined by GetFriendsListener when the asynchronous request
     * completes.
     */
    public void uploadFriends(Activity activity, OnUploadListener listener) {
        GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(),
                new GetFriendsListener(listener)).executeAsync();
    }

    private class LoginListener implements FacebookCallback<LoginResult> {
        private OnLoginListener listener;
        private Context context;

        public LoginListener(Context context, OnLoginListener listener) {
            this.listener = listener;
            this.context = context;
        }

        @Override
        public void onSuccess(LoginResult loginResult) {
            if (listener != null) {
                listener.onAuthSuccess();
            }
            // A successful login is followed by the same profile fetch that auth runs for an
            // existing token.
            getUserProfile(context, listener);
        }

        @Override
        public void onCancel() {
            if (listener != null) {
                listener.onCancel();
            }
        }

        @Override
        public void onError(FacebookException error) {
            if (listener != null) {
                // Errors from the login flow and from the profile request both use code -1.
                listener.onError(-1, error.getMessage());
            }
        }
    }

    private class GetUserProfileListener implements GraphRequest.GraphJSONObjectCallback {
        private OnLoginListener listener;
        private Context context;

        private GetUserProfileListener(Context context, OnLoginListener listener) {
            this.listener = listener;
            this.context = context;
        }

        @Override
        public void onCompleted(JSONObject object, GraphResponse response) {
            // A null object means the request failed, so the message is taken from the response's
            // error.
            if (object == null) {
                if (listener != null) {
                    listener.onError(-1, response.getError().getErrorMessage());
                }
            } else {
                saveLoginInfo(context, object);
                if (listener != null && userInfo != null) {
                    listener.onSuccess(userInfo);
                }
            }
        }
    }

    private class GetFriendsListener implements GraphRequest.GraphJSONArrayCallback {
        private OnUploadListener listener;

        private GetFriendsListener(OnUploadListener listener) {
            this.listener = listener;
        }

        @Override
        public void onCompleted(JSONArray array, GraphResponse response) {
            // A null array produces no callback, and so does an empty list. Ids 11 and 22 build
            // ",11,22", and substring(1) strips the leading comma to give "11,22". If a
            // JSONException occurs, the loop stops and keeps the ids read so far.
            if (array != null) {
                int size = array.length();
                StringBuilder toUploadBuilder = new StringBuilder();
                for (int i = 0; i < size; i++) {
                    try {
                        JSONObject friend = array.getJSONObject(i);
                        toUploadBuilder.append(",").append(friend.getString("id"));
                    } catch (JSONException e) {
                        break;
                    }
                }
                if (listener != null && toUploadBuilder.length() > 0) {
                    listener.onLoadDataSuccess(toUploadBuilder.substring(1));
                }
            }

        }
    }

    /**
     * Must be called from the host activity's onActivityResult so the CallbackManager can finish a
     * login started by auth.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public String getToken() {
        return token;
    }

    public long getExpireAt() {
        return expireAt;
    }
}
