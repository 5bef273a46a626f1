/*
 * Loads the house ad image off the main thread and reports the result back on the main thread,
 * where mLoaded decides whether show and clicks do anything. The constructor picks how the ad is
 * shown, once: for ad type 3 a full-screen Dialog holds the image and its dismissal tells the
 * listener; otherwise the image becomes mAdView and shows itself as soon as it loads. close undoes
 * whichever of the two was picked.
 */
package com.bravovio.ad.vendors;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravovio.ad.AdConfigure;
import com.bravovio.ad.AdGenerator;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdVendor;
import com.sysato.game.sdk.utils.ImageLoader;

/**
 * The house vendor "1kxun", and the generator AdConfigure falls back to. The ad is the image whose
 * URL is the item's key; a click on the loaded image hands that key on as the ad's action. An
 * interstitial (ad type 3) shows it full-screen in a window of its own; in a slot (the splash) it
 * shows as soon as it is loaded.
 */
public class AdQxun extends AdVendor {
    /**
     * One shared generator; every call builds a new ad from the type, key, activity and listener,
     * and extraParams and the container are not passed on.
     */
    private static final AdGenerator sGenerator = new AdGenerator() {
        @Override
        public AdVendor createAdViewWrapper(int adType, String vendorKey, Bundle extraParams, Activity activity, ViewGroup adContainer, AdListener listener) {
            return new AdQxun(adType, vendorKey, activity, listener);
        }
    };

    /**
     * Tied to the main looper because the bitmap loads on a pool thread, while the view updates
     * and listener calls must run here.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mKey;
    /**
     * Set on the main thread only once a bitmap has arrived; until then show returns false and
     * clicks are ignored.
     */
    private boolean mLoaded;
    /**
     * Non-null only for ad type 3; show and close test it to choose between the window and the
     * view.
     */
    private Dialog mWindow;

    public static AdGenerator getAdGenerator() {
        return sGenerator;
    }

    private AdQxun(int adType, final String key, Activity activity, AdListener listener) {
        super(AdConfigure.AD_VENDOR_1KXUN, listener);
        mKey = key;
        final ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before the image has loaded, or after release has cleared the listener,
                // does nothing.
                if (mLoaded && mListener != null) {
                    mListener.onAdClick(mVendor);
                    mListener.onAdAction(mKey);
                }
            }
        });
        if (adType == 3) {
            mWindow = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            mWindow.setContentView(image);
            mWindow.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Calls the parent's close, so the dismissal only reports onAdDismiss instead
                    // of running this class's close, which dismisses the window.
                    AdQxun.super.close();
                }
            });
        } else {
            mAdView = image;
        }
        final ImageLoader loader = ImageLoader.getInstance(activity);
        ImageLoader.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // An empty key skips the load; both that and a failed load give null, which
                // becomes onReceiveAdFailed with reason 0.
                final Bitmap bitmap = TextUtils.isEmpty(key) ? null : loader.loadBitmap(key, 0, 0);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            image.setImageBitmap(bitmap);
                            mLoaded = true;
                        }
                        if (mListener != null) {
                            if (bitmap != null) {
                                mListener.onReceiveAd(mVendor);
                                // Only an ad in a slot shows itself on load; an interstitial waits
                                // for the caller to call show.
                                if (mWindow == null) {
                                    show();
                                }
                            } else {
                                mListener.onReceiveAdFailed(mVendor, 0);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean isAvailable() {
        return mLoaded;
    }

    @Override
    public boolean show() {
        if (!mLoaded) {
            return false;
        }
        if (mWindow != null) {
            mWindow.show();
        } else {
            // A slot ad only becomes visible; this class never adds the view to a container.
            mAdView.setVisibility(View.VISIBLE);
        }
        if (mListener != null) {
            mListener.onAdShow(mVendor);
        }
        return true;
    }

    @Override
    public void close() {
        if (mWindow != null) {
            // its dismiss listener reports the dismissal
            mWindow.dismiss();
            return;
        }
        // Without a window, mAdView was set to the image in the constructor, so it is not null
        // here.
        mAdView.setVisibility(View.GONE);
        super.close();
    }
}
