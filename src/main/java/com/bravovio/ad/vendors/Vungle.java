/*
 * Wraps the Vungle SDK as an interstitial-only AdVendor whose factory registers itself when the
 * class loads. A single static VunglePub is shared by every instance: the first instance
 * initializes it and starts a three-second timer that reports failure unless a playable ad shows
 * up or show is called first. Later instances report at once whether an ad is playable. Each
 * instance adds itself as an SDK event listener and removes itself on release, and SDK events
 * become onAdShow, onAdClick, onAdDismiss and onReceiveAd on its AdListener.
 */
package com.bravovio.ad.vendors;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.sysato.game.sdk.utils.LogUtils;
import com.bravovio.ad.AdConfigure;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdGenerator;
import com.bravovio.ad.AdVendor;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class Vungle extends AdVendor implements EventListener {
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds the first instance waits for a playable ad before reporting failure.
     */
    private static final int INIT_TIMEOUT = 3000;
    private Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) {
                mListener.onReceiveAdFailed(mVendor, 0);
            }
        }
    };

    /**
     * Shared by all instances; once set, init never runs again, so a later instance's key is not
     * passed to the SDK.
     */
    private static VunglePub sVunglePub;

    private static class VungleFactory extends AdGenerator {
        @Override
        public AdVendor createAdViewWrapper(int type, String key, Bundle param, Activity activity, ViewGroup adContainer, AdListener listener) {
            switch (type) {
                case AdConfigure.AD_TYPE_INTERSTITIAL:
                    return new Vungle(key, activity, listener);
                default:
                    break;
            }
            return null;
        }
    }

    static {
        AdConfigure.register(AdConfigure.getVendorName(AdConfigure.AD_VENDOR_VUNGLE), new VungleFactory());
    }

    private Vungle(String key, Activity activity, AdListener listener) {
        super(AdConfigure.AD_VENDOR_VUNGLE, listener);
        LogUtils.log("Vungle key = " + key);
        if (sVunglePub == null) {
            sVunglePub = VunglePub.getInstance();
            sVunglePub.init(activity, key);
            if (!sVunglePub.isAdPlayable()) {
                // The timeout is started only if no ad is playable right after init;
                // onAdPlayableChanged(true) or show cancels it.
                mHandler.postDelayed(mTimeout, INIT_TIMEOUT);
            }
        } else {
            // Reused SDK: availability is reported synchronously from the constructor, with no
            // timeout.
            if (sVunglePub.isAdPlayable()) {
                if (mListener != null) {
                    mListener.onReceiveAd(mVendor);
                }
            } else {
                if (mListener != null) {
                    mListener.onReceiveAdFailed(mVendor, 0);
                }
            }
        }
        // Registered on both paths, so the SDK may call several live instances until each one is
        // released.
        sVunglePub.setEventListeners(this);
    }

    @Override
    public boolean show() {
        if (sVunglePub.isAdPlayable()) {
            // Cancels the pending failure so it can't fire after playback has begun.
            mHandler.removeCallbacks(mTimeout);
            sVunglePub.playAd();
            return true;
        }
        return false;
    }

    @Override
    public boolean isAvailable() {
        return sVunglePub.isAdPlayable();
    }

    @Override
    public void release() {
        // Only this instance stops listening; a newer one sharing the SDK goes on hearing it.
        sVunglePub.removeEventListeners(this);
        super.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The SDK resumes after the base class, and on pause it is paused before the base class.
        sVunglePub.onResume();
    }

    @Override
    public void onPause() {
        sVunglePub.onPause();
        super.onPause();
    }

    /**
     * vungle事件响应
     */
    @Override
    public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
    }

    @Override
    public void onAdStart() {
        if (mListener != null) {
            mListener.onAdShow(mVendor);
        }
    }

    @Override
    public void onAdUnavailable(String reason) {

    }

    @Override
    public void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked) {
        // A call-to-action click is reported before the dismiss.
        if (wasCallToActionClicked && mListener != null) {
            mListener.onAdClick(mVendor);
        }
        if (mListener != null) {
            mListener.onAdDismiss(mVendor);
        }
    }

    @Override
    public void onAdPlayableChanged(boolean isAdPlayable) {
        // Only a change to playable is acted on; a change to not playable sends nothing.
        if (isAdPlayable) {
            if (mListener != null) {
                mListener.onReceiveAd(mVendor);
            }
            // Cancels the init timeout so a late failure can't follow the receive event.
            mHandler.removeCallbacks(mTimeout);
        }
    }
}
