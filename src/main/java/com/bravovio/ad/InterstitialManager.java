/*
 * Keeps one interstitial ad loaded for showing on demand, doing all view work on the main thread.
 * The constructor starts the first load; each load releases the previous view, builds a new one
 * with preload support, forwards its callbacks to the caller's listener and calls loadAd(). A
 * dismiss starts a new load, and tryShow() either shows the current ad or starts a new load when
 * nothing can be shown.
 */
package com.bravovio.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialManager {
    public static final String TAG = InterstitialManager.class.getCanonicalName();
    AdInterstitialView interstitial;
    private AdListener listener;
    private final Context context;
    /**
     * Bound to the main looper so views are created and loaded on the main thread even when the
     * constructor or tryShow is called from another thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public InterstitialManager(Context context, AdListener listener) {
        this.context = context;
        this.listener = listener;
        // The load is posted, so interstitial stays null until it runs; a tryShow before then
        // starts another load.
        loadInterstitial();
    }

    private void loadInterstitial() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Releases the previous view before it is replaced.
                if (interstitial != null) {
                    interstitial.release();
                    interstitial = null;
                }
                // setSupportPre(true) together with the default supportUnPre of true means neither
                // preload-only bit is set.
                interstitial = new AdInterstitialView(context)
                        .setSupportPre(true)
                        .setAutoShow(false);
                interstitial.setListener(new AdListener() {
                    @Override
                    public void onAdShow(int vendor) {
                        if (listener != null)
                            listener.onAdShow(vendor);
                    }

                    @Override
                    public void onAdDismiss(int vendor) {
                        if (listener != null)
                            listener.onAdDismiss(vendor);
                        // Starts a new load after each dismiss so the next tryShow has a fresh ad.
                        loadInterstitial();
                    }

                    @Override
                    public void onAdClick(int vendor) {
                        if (listener != null)
                            listener.onAdClick(vendor);
                    }

                    @Override
                    public void onAdAction(String action) {
                        if (listener != null)
                            listener.onAdAction(action);
                    }

                    @Override
                    public void onReceiveAd(int vendor) {
                        if (listener != null)
                            listener.onReceiveAd(vendor);
                    }

                    @Override
                    public void onReceiveAdFailed(int vendor, int reason) {
                        if (listener != null)
                            listener.onReceiveAdFailed(vendor, reason);
                    }
                });
                interstitial.loadAd();
            }
        });
    }

    public boolean tryShow() {
        boolean show = false;
        // show() is reached only when the view exists and reports itself available.
        if (interstitial != null && interstitial.isAvailable() && interstitial.show()) {
            show = true;
        } else {
            // Nothing available or shown: the current view is replaced by a new load.
            loadInterstitial();
        }
        return show;
    }
}
