// Stands in for the Vungle SDK's VunglePub, as a plain ad service that serves a blank placeholder
// video ad, with no network. init caches an ad: on the main looper the ad turns playable and the
// listeners hear onAdPlayableChanged(true). playAd opens a blank full-screen window and reports
// onAdStart; closing it (the user's back key) reports onAdEnd and caches the next ad, as the SDK
// does for the rest of the process.
package com.vungle.publisher;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VunglePub {
    private static VunglePub instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<EventListener>();
    private Context context;
    private boolean playable;

    private VunglePub() {
    }

    public static synchronized VunglePub getInstance() {
        if (instance == null) {
            instance = new VunglePub();
        }
        return instance;
    }

    public void init(Context context, String appId) {
        this.context = context;
        cacheAd();
    }

    private void cacheAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                playable = true;
                for (EventListener listener : new ArrayList<EventListener>(listeners)) {
                    listener.onAdPlayableChanged(true);
                }
            }
        });
    }

    public boolean isAdPlayable() {
        return playable;
    }

    public void setEventListeners(EventListener... eventListeners) {
        listeners.clear();
        listeners.addAll(Arrays.asList(eventListeners));
    }

    public void removeEventListeners(EventListener... eventListeners) {
        listeners.removeAll(Arrays.asList(eventListeners));
    }

    public void playAd() {
        playable = false;
        Dialog video = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        video.setContentView(new View(context));
        video.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                for (EventListener listener : new ArrayList<EventListener>(listeners)) {
                    listener.onAdEnd(true, false);
                }
                cacheAd();
            }
        });
        video.show();
        for (EventListener listener : new ArrayList<EventListener>(listeners)) {
            listener.onAdStart();
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
