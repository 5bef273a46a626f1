package com.bravovio.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Keeps one interstitial ready and builds a fresh one after each dismissal or failed availability
 * check.
 */
public class InterstitialManager {
    public static final String TAG = InterstitialManager.class.getCanonicalName();
    AdInterstitialView interstitial;
    private AdListener listener;
    private final Context context;
    /**
     * Views are created and loaded on the main thread, whatever thread calls this class.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public InterstitialManager(Context context, AdListener listener) {
        this.context = context;
        this.listener = listener;
        // Loading starts as soon as the manager is built.
        loadInterstitial();
    }

    private void loadInterstitial() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (interstitial != null) {
                    interstitial.release();
                    interstitial = null;
                }
                // Preloaded and non-preloaded vendors are both allowed, so no preload bit is set.
                // Auto show is off, so showing happens only through tryShow.
                interstitial = new AdInterstitialView(context)
                        .setSupportPre(true)
                        .setAutoShow(false);
                interstitial.setListener(new AdListener() {
                    @Override
                    public void onAdShow(int adsType) {
                        if (listener != null)
                            listener.onAdShow(adsType);
                    }

                    @Override
                    public void onAdDismiss(int adsType) {
                        if (listener != null)
                            listener.onAdDismiss(adsType);
                        // Replaces the dismissed view so the next tryShow has a new ad.
                        loadInterstitial();
                    }

                    @Override
                    public void onAdClick(int adsType) {
                        if (listener != null)
                            listener.onAdClick(adsType);
                    }

                    @Override
                    public void onAdAction(String s) {
                        if (listener != null)
                            listener.onAdAction(s);
                    }

                    @Override
                    public void onReceiveAd(int adsType) {
                        if (listener != null)
                            listener.onReceiveAd(adsType);
                    }

                    @Override
                    public void onReceiveAdFailed(int adsType, int errorCode) {
                        if (listener != null)
                            listener.onReceiveAdFailed(adsType, errorCode);
                    }
                });
                interstitial.loadAd();
            }
        });
    }

    public boolean tryShow() {
        boolean show = false;
        if (interstitial != null && interstitial.isAvailable() && interstitial.show()) {
            show = true;
        } else {
            // Nothing available or shown: the current view is replaced by a new load.
            loadInterstitial();
        }
        return show;
    }
}
