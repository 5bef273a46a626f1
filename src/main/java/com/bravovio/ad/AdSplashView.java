/*
 * Splash ad container that, once attached, picks a vendor (the AD_VENDOR_1KXUN item for VIP users,
 * a random one otherwise), builds its AdVendor wrapper through the vendor's AdGenerator and adds
 * the ad view centered. Attaching also schedules a timeout that closes the wrapper; detaching
 * cancels it and releases the view. The timeout defaults to 10 seconds but follows the chosen
 * vendor's configured value when that value is positive.
 */
package com.bravovio.ad;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sysato.game.sdk.utils.LogUtils;
import com.bravovio.ad.modules.ApiSitesResult;

/**
 * 开屏广告
 */
public class AdSplashView extends AdAbsView {

    public AdSplashView(Context context) {
        this(context, null);
    }

    public AdSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /*
     * 设置广告类型
     */
    @Override
    protected int getAdViewType() {
        return AdConfigure.AD_TYPE_SPLASH;
    }

    /**
     * Milliseconds.
     */
    private static final int SPLASH_SHOW_TIMEOUT = 10000;
    private boolean mIsVip;
    private int mStartAppSplashRes;
    /**
     * loadAdView may replace this before onAttachedToWindow passes it to postDelayed.
     */
    private int mTimeoutInterval = SPLASH_SHOW_TIMEOUT; // 显示超时，默认10秒

    /**
     * 设置是否VIP用户
     *
     * @param isVip true=VIP用户
     */
    public AdSplashView setIsVip(boolean isVip) {
        mIsVip = isVip;
        return this;
    }

    /**
     * 设置startapp开屏资源id
     */
    public AdSplashView setStartAppSplashRes(int startAppSplashRes) {
        mStartAppSplashRes = startAppSplashRes;
        return this;
    }

    /*
     * view作为当前页面的子视图，需要监听生命周期，并做相应处理
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadAdView();
        // Posted after loadAdView so a vendor timeout is used; example: item.timeout 5 gives 5000
        // ms.
        postDelayed(mTimeout, mTimeoutInterval);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled before release so the timeout cannot close a wrapper after detach.
        removeCallbacks(mTimeout);
        release();
        mLastActivity = null;
        super.onDetachedFromWindow();
    }

    private void loadAdView() {
        if (mLastActivity != null) {
            removeAllViews();
            ApiSitesResult.TCApiSitesResultVendorConfigItem item;
            // VIP users get the house vendor's item instead of a random vendor.
            if (mIsVip) {
                item = AdConfigure.getVendorItem(AdConfigure.AD_TYPE_SPLASH, AdConfigure.AD_VENDOR_1KXUN);
            } else {
                // No failed-vendor list is passed, and failures below trigger no retry.
                item = AdConfigure.getRandomVendor(AdConfigure.AD_TYPE_SPLASH, null);
            }
            if (item == null) {
                LogUtils.print("AdSplash no available ad vendor");
            } else {
                LogUtils.print("AdSplash load " + item.vendor);
                // A zero or negative timeout keeps the current interval.
                if (item.timeout > 0) {
                    mTimeoutInterval = item.timeout * 1000;
                }
                Bundle extra = new Bundle();
                // The VIP flag is put in the extras only when true.
                if (mIsVip) {
                    extra.putBoolean(AdConfigure.EXTRA_IS_VIP, mIsVip);
                }
                extra.putInt(AdConfigure.EXTRA_AD_STARTAPP_SPLASH_RES, mStartAppSplashRes);
                AdGenerator generator = AdConfigure.getAdGenerator(item);
                mAdViewWrapper = generator.createAdViewWrapper(AdConfigure.AD_TYPE_SPLASH, item.key, extra, mLastActivity, this, this);
                // With no wrapper or no ad view nothing is added, but the timeout is still
                // scheduled.
                if (mAdViewWrapper != null && mAdViewWrapper.getAdView() != null) {
                    View adView = mAdViewWrapper.getAdView();
                    ViewGroup.LayoutParams lp = adView.getLayoutParams();
                    FrameLayout.LayoutParams params;
                    if (lp != null && lp instanceof FrameLayout.LayoutParams) {
                        params = (FrameLayout.LayoutParams) lp;
                    } else {
                        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                    }
                    params.gravity = Gravity.CENTER;
                    addView(adView, params);
                }

            }
        }
    }

    /*
     * 一个子广告接口回调
     */
    @Override
    public void onReceiveAd(int vendor) {
        LogUtils.print("AdSplash onReceiveAd " + AdConfigure.getVendorName(vendor));
        super.onReceiveAd(vendor);
    }

    @Override
    public void onReceiveAdFailed(int vendor, int reason) {
        LogUtils.print("AdSplash onReceiveAdFailed " + AdConfigure.getVendorName(vendor));
        // Only logs and delegates; unlike the interstitial, no other vendor is tried.
        super.onReceiveAdFailed(vendor, reason);
    }

    /*
     * 超时后关闭广告
     */
    private Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            if (mAdViewWrapper != null) {
                mAdViewWrapper.close();
            }
        }
    };
}
