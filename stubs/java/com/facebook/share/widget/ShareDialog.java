// Stands in for the Facebook SDK's share.widget.ShareDialog. The stand-in has no share screen: a
// share posts the link for the user a test's or a try's own AccessToken.setCurrentAccessToken made
// current and reports the post's id, else it reports an error. The outcome goes to the registered
// callback on the main thread, after the call returns, as a share screen's would. The posts are
// kept in memory, by id (getPost).
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.HashMap;
import java.util.Map;

public class ShareDialog {
    private static final Map<String, ShareLinkContent> posts = new HashMap<String, ShareLinkContent>();

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(final ShareLinkContent content) {
        final FacebookCallback<Sharer.Result> callback = this.callback;
        final AccessToken current = AccessToken.getCurrentAccessToken();
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (current == null) {
                    callback.onError(new FacebookException("No Facebook user is signed in on this device."));
                    return;
                }
                String postId;
                synchronized (posts) {
                    postId = String.valueOf(posts.size() + 1);
                    posts.put(postId, content);
                }
                callback.onSuccess(new Sharer.Result(postId));
            }
        });
    }

    /** The content of a post a share made, or null. */
    public static ShareLinkContent getPost(String postId) {
        synchronized (posts) {
            return posts.get(postId);
        }
    }
}
