package com.bravovio.ad;

import android.view.View;

/**
 * One loaded ad of one vendor, made by that vendor's AdGenerator. It reports what happens to the
 * ad through mListener, tagged with mVendor. mAdView is the ad's own view for vendors that draw in
 * the slot's container, null for those that show in a window of their own.
 */
public abstract class AdVendor {
    protected int mVendor;
    protected AdListener mListener;
    protected View mAdView;

    public AdVendor(int vendor, AdListener listener) {
        mVendor = vendor;
        mListener = listener;
    }

    public View getAdView() {
        return mAdView;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onStart() {
    }

    public void click() {
        if (mAdView != null) {
            mAdView.performClick();
        }
    }

    /**
     * Closes the ad: the listener hears it dismissed.
     */
    public void close() {
        if (mListener != null) {
            mListener.onAdDismiss(mVendor);
        }
    }

    public abstract boolean isAvailable();

    /**
     * Shows a loaded ad; false when there is none to show.
     */
    public abstract boolean show();

    /**
     * After this the listener hears nothing more from this ad.
     */
    public void release() {
        mListener = null;
    }

    /**
     * Only native ads have this; null for the others.
     */
    public AdNativeHolder.AdNativeInfo getAdNativeInfo() {
        return null;
    }

    public void parseAdNativeView(AdNativeHolder.AdNativeView holder) {
    }
}
