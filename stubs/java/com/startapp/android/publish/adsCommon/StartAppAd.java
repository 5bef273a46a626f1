// Stands in for the StartApp SDK's StartAppAd, as a plain ad service that serves blank placeholder
// ads, with no network. A load answers on the main looper through the given listener and makes the
// ad ready; showing it opens a blank full-screen window and reports it displayed; closing that
// window (close(), or the user's back key) reports it hidden, after a rewarded video's completion.
// Each loaded ad shows once. The splash shows nothing and reports splashHidden after SPLASH_MILLIS.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.ads.splash.SplashHideListener;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.startapp.android.publish.common.model.AdPreferences;

public class StartAppAd extends Ad {
    public enum AdMode {
        FULLPAGE, OFFERWALL, REWARDED_VIDEO, VIDEO
    }

    private static final long SPLASH_MILLIS = 2000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdMode mode;
    private boolean ready;
    private VideoListener videoListener;
    private Dialog showing;

    public StartAppAd(Context context) {
        this.context = context;
    }

    /** The SDK's own splash at app start: the stand-in has none. */
    public static void disableSplash() {
    }

    /** The SDK's own interstitials between activities: the stand-in has none. */
    public static void disableAutoInterstitial() {
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config,
            AdPreferences preferences, final SplashHideListener listener) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.splashHidden();
            }
        }, SPLASH_MILLIS);
    }

    public void loadAd(AdMode mode, final AdEventListener listener) {
        this.mode = mode;
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onReceiveAd(StartAppAd.this);
            }
        });
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd(final AdDisplayListener listener) {
        ready = false;
        showing = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        showing.setContentView(new View(context));
        showing.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showing = null;
                if (mode == AdMode.REWARDED_VIDEO && videoListener != null) {
                    videoListener.onVideoCompleted();
                }
                listener.adHidden(StartAppAd.this);
            }
        });
        showing.show();
        listener.adDisplayed(this);
    }

    public void close() {
        if (showing != null) {
            showing.dismiss();
        }
    }
}
