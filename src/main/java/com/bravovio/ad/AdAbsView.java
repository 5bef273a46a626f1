/*
 * Base FrameLayout for ad views: it passes lifecycle and user calls on to a vendor object in
 * mAdViewWrapper, relays each ad event to an optional listener, and reports statistics. Show and
 * receive successes are reported at most once per view instance, guarded by two flags that nothing
 * here resets. Receive failures and clicks are reported every time they occur. Subclasses supply
 * getAdViewType() and assign mAdViewWrapper. release() clears the wrapper, after which the
 * forwarding methods do nothing.
 */
package com.bravovio.ad;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bravovio.ad.modules.ApiSitesResult;

import java.util.ArrayList;

public abstract class AdAbsView extends FrameLayout implements AdListener {
    private String mPosition;

    /**
     * Set on the first show and the first successful receive, and never cleared, not even by
     * release(); a reused view therefore reports these statistics only once.
     */
    private boolean mHasShowed = false;
    private boolean mHasReceived = false;

    private AdListener mListener;
    protected String mTcadKey;
    /**
     * Null until a subclass assigns it and again after release(); each forwarding method checks
     * for null, so calls made before loading are silently dropped.
     */
    protected AdVendor mAdViewWrapper;

    protected Activity mLastActivity;
    protected ApiSitesResult.TCApiSitesResultVendorConfigItem mLastAdVendor;
    /**
     * Holds vendor name strings, not config items. It is created lazily, so it stays null until
     * the first addFailedVendor call with a non-null vendor.
     */
    protected ArrayList<String> mFailedVendors;


    public AdAbsView(Context context) {
        this(context, null);
    }

    public AdAbsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdAbsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only an Activity context is remembered; a view inflated with any other Context leaves
        // mLastActivity null.
        if (context instanceof Activity) {
            mLastActivity = (Activity) context;
        }
    }

    protected abstract int getAdViewType();

    public void setAdKey(String key) {
        mTcadKey = key;
    }

    public void setPosition(String position) {
        mPosition = position;
    }

    public void onResume() {
        if (mAdViewWrapper != null) {
            mAdViewWrapper.onResume();
        }
    }

    public void onPause() {
        if (mAdViewWrapper != null) {
            mAdViewWrapper.onPause();
        }
    }

    public void onStop() {
        if (mAdViewWrapper != null) {
            mAdViewWrapper.onStop();
        }
    }

    public void onStart() {
        if (mAdViewWrapper != null) {
            mAdViewWrapper.onStart();
        }
    }

    public void click() {
        if (mAdViewWrapper != null) {
            mAdViewWrapper.click();
        }
    }

    public void close() {
        if (mAdViewWrapper != null) {
            mAdViewWrapper.close();
        }
    }

    public boolean isAvailable() {
        // False while no wrapper is set, without asking any vendor.
        return mAdViewWrapper != null && mAdViewWrapper.isAvailable();
    }

    public void setListener(AdListener listener) {
        mListener = listener;
    }

    @Override
    public void onAdShow(int vendor) {
        if (mListener != null) {
            mListener.onAdShow(vendor);
        }
        // The listener hears every show, but the statistics call is made only the first time;
        // getVendorName returns null for an id outside the table.
        if (!mHasShowed) {
            mHasShowed = true;
            AdStatistics.reportShow(mTcadKey, AdConfigure.getVendorName(vendor), getAdViewType(), mPosition);
        }
    }

    @Override
    public void onAdDismiss(int vendor) {
        if (mListener != null) {
            mListener.onAdDismiss(vendor);
        }
    }

    @Override
    public void onReceiveAd(int vendor) {
        if (mListener != null) {
            mListener.onReceiveAd(vendor);
        }
        // A success is reported once per instance, while the failure path below reports every
        // attempt with the success flag false.
        if (!mHasReceived) {
            mHasReceived = true;
            AdStatistics.reportReceive(mTcadKey, AdConfigure.getVendorName(vendor), getAdViewType(), mPosition, true);
        }
    }

    @Override
    public void onReceiveAdFailed(int vendor, int reason) {
        if (mListener != null) {
            mListener.onReceiveAdFailed(vendor, reason);
        }
        AdStatistics.reportReceive(mTcadKey, AdConfigure.getVendorName(vendor), getAdViewType(), mPosition, false);
    }

    @Override
    public void onAdClick(int vendor) {
        if (mListener != null) {
            mListener.onAdClick(vendor);
        }
        AdStatistics.reportClick(mTcadKey, AdConfigure.getVendorName(vendor), getAdViewType(), mPosition);
    }

    @Override
    public void onAdAction(String action) {
        if (mListener != null) {
            mListener.onAdAction(action);
        }
    }

    /**
     * Leaves mFailedVendors and the once-only flags untouched, so a later load still sees earlier
     * failures.
     */
    protected void release() {
        if (mAdViewWrapper != null) {
            mAdViewWrapper.release();
            mAdViewWrapper = null;
        }
        mLastAdVendor = null;
    }

    protected void addFailedVendor(ApiSitesResult.TCApiSitesResultVendorConfigItem vendor) {
        // A null vendor is ignored; a vendor that fails twice is appended twice, because the list
        // does not check for duplicates.
        if (vendor != null) {
            if (mFailedVendors == null) {
                mFailedVendors = new ArrayList<>();
            }
            mFailedVendors.add(vendor.vendor);
        }
    }
}
