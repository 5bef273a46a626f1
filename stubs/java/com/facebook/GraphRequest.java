// Stands in for the Facebook SDK's GraphRequest: the "me" request answers the token's user id and
// name, the "my friends" request its friends' ids (see AccessToken). Without a token the request
// fails. Answers come on the main thread, after the call returns, as a network answer would.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback meCallback;
    private final GraphJSONArrayCallback friendsCallback;

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback meCallback,
            GraphJSONArrayCallback friendsCallback) {
        this.accessToken = accessToken;
        this.meCallback = meCallback;
        this.friendsCallback = friendsCallback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, null, callback);
    }

    /**
     * Unlike the SDK's executeAsync, which returns a GraphRequestAsyncTask, this returns nothing,
     * so a caller cannot hold on to the request to wait on it or cancel it.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
    }

    private void execute() {
        if (accessToken == null) {
            GraphResponse failed = new GraphResponse(
                    new FacebookRequestError("An access token is required to request this resource."));
            if (meCallback != null) {
                meCallback.onCompleted(null, failed);
            } else if (friendsCallback != null) {
                friendsCallback.onCompleted(null, failed);
            }
            return;
        }
        GraphResponse ok = new GraphResponse(null);
        try {
            if (meCallback != null) {
                JSONObject me = new JSONObject();
                me.put("id", accessToken.userId);
                me.put("name", accessToken.userName);
                meCallback.onCompleted(me, ok);
            } else if (friendsCallback != null) {
                JSONArray friends = new JSONArray();
                for (String friendId : accessToken.friendIds) {
                    friends.put(new JSONObject().put("id", friendId));
                }
                friendsCallback.onCompleted(friends, ok);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
