// Stands in for the Facebook SDK's share.widget.GameRequestDialog. The stand-in has no request
// screen: a request is sent for the user a test's or a try's own AccessToken.setCurrentAccessToken
// made current and its id reported, else it reports an error. The outcome goes to the registered
// callback on the main thread, after the call returns, as a request screen's would. The requests
// are kept in memory, by id (getRequest).
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class GameRequestDialog {
    private static final Map<String, GameRequestContent> requests = new HashMap<String, GameRequestContent>();

    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(GameRequestContent content) {
        if (callback != null) {
            ShareDialog.send(callback, requests, content, new Function<String, Result>() {
                public Result apply(String requestId) {
                    return new Result(requestId);
                }
            });
        }
    }

    /** The content of a request that was sent, or null. */
    public static GameRequestContent getRequest(String requestId) {
        synchronized (requests) {
            return requests.get(requestId);
        }
    }

    public static class Result {
        private final String requestId;

        Result(String requestId) {
            this.requestId = requestId;
        }

        public String getRequestId() {
            return requestId;
        }
    }
}
