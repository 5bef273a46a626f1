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
import java.util.function.Function;

public class ShareDialog {
    private static final Map<String, ShareLinkContent> posts = new HashMap<String, ShareLinkContent>();

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        if (callback != null) {
            send(callback, posts, content, new Function<String, Sharer.Result>() {
                public Sharer.Result apply(String postId) {
                    return new Sharer.Result(postId);
                }
            });
        }
    }

    /**
     * Answers on the main thread after the call returns, as a dialog's screen would: an error with
     * nobody current, else the content kept in sent under a new id and that id's result.
     */
    static <C, R> void send(final FacebookCallback<R> callback, final Map<String, C> sent, final C content,
            final Function<String, R> result) {
        final AccessToken current = AccessToken.getCurrentAccessToken();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (current == null) {
                    callback.onError(new FacebookException("No Facebook user is signed in on this device."));
                    return;
                }
                String id;
                synchronized (sent) {
                    id = String.valueOf(sent.size() + 1);
                    sent.put(id, content);
                }
                callback.onSuccess(result.apply(id));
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
