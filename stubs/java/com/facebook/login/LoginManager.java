// Stands in for the Facebook SDK's login.LoginManager. The stand-in has no login screen and signs
// nobody in by itself: a login succeeds only for the user a test's or a try's own
// AccessToken.setCurrentAccessToken made current, else it reports an error. The outcome goes to the
// registered callback on the main thread, after the call returns, as a login screen's would.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> callback = this.callback;
        final AccessToken current = AccessToken.getCurrentAccessToken();
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (current == null) {
                    callback.onError(new FacebookException("No Facebook user is signed in on this device."));
                } else {
                    callback.onSuccess(new LoginResult(current));
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
