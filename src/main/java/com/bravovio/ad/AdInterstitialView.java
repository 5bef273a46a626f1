/*
 * Interstitial ad container that starts hidden, chooses an ad vendor through AdConfigure, asks
 * that vendor's AdGenerator for an AdVendor wrapper and places the wrapper's view centered inside
 * itself. The builder-style setters must run before loadAd(), which builds the wrapper only when
 * forced or when AdConfigure's interval check passes, then posts mLoadAdView. The view is added
 * only when an activity, a wrapper and window attachment are all present, so onAttachedToWindow()
 * repeats the same step. show() makes the container visible and records the show time. A failed
 * vendor is recorded, and when no fixed vendor was set a posted retry picks another one.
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

/**
 * 插播广告
 */
public class AdInterstitialView extends AdAbsView {

    /**
     * Sent to the wrapper as EXTRA_VIDEO_ID; -1 is the default when setVideoId is never called.
     */
    private int mVideoId = -1; // 视频ID
    /**
     * The orientation and preload flags below become option bits in initViewWrapper; a pair that
     * is both true or both false adds no bit.
     */
    private boolean mSupportLandscape = true; // 是否支持横屏
    private boolean mSupportPortrait = true; // 是否支持竖屏
    private boolean mSupportUnPre = true; // 是否支持未预载
    private boolean mSupportPre = false; // 是否支持预载
    private boolean mAutoShow = false; // 是否自动展示
    private boolean mCloseBtnEnable = true; // 是否可以展示关闭按钮
    /**
     * When AdConfigure.getVendor maps this name to a value >= 0, that vendor is used directly, and
     * a failure then triggers no retry.
     */
    private String mAdVendor;
    private boolean mForceShow;
    /**
     * Set before loadAdView runs in onAttachedToWindow and cleared on detach, so the ad view is
     * only added while attached.
     */
    private boolean mIsAttached;

    public AdInterstitialView(Context context) {
        this(context, null);
    }

    public AdInterstitialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Kept hidden until show() succeeds.
        setVisibility(GONE);
    }

    /*
     * 设置广告类型
     */
    @Override
    protected int getAdViewType() {
        return AdConfigure.AD_TYPE_INTERSTITIAL;
    }

    /**
     * 设置TCAd广告商供应商
     */
    public AdInterstitialView setAdVendor(String vendor) {
        mAdVendor = vendor;
        return this;
    }

    /**
     * 设置强制显示
     *
     * @param forceShow true=强制显示
     */
    public AdInterstitialView setForceShow(boolean forceShow) {
        mForceShow = forceShow;
        return this;
    }

    /**
     * 设置是否支持预载
     */
    public AdInterstitialView setSupportPre(boolean supportPre) {
        mSupportPre = supportPre;
        return this;
    }

    /**
     * 设置是否支持未预载
     */
    public AdInterstitialView setSupportUnPre(boolean supportUnPre) {
        mSupportUnPre = supportUnPre;
        return this;
    }

    /**
     * 设置是否支持横屏
     */
    public AdInterstitialView setSupportLandscape(boolean supportLandscape) {
        mSupportLandscape = supportLandscape;
        return this;
    }

    /**
     * 设置是否支持竖屏
     */
    public AdInterstitialView setSupportPortrait(boolean supportPortrait) {
        mSupportPortrait = supportPortrait;
        return this;
    }

    /**
     * 设置播放的视频ID
     */
    public AdInterstitialView setVideoId(int videoId) {
        mVideoId = videoId;
        return this;
    }

    /**
     * 设置自动显示
     *
     * @param autoShow true=自动显示
     */
    public AdInterstitialView setAutoShow(boolean autoShow) {
        mAutoShow = autoShow;
        return this;
    }

    /**
     * 设置是否显示关闭按钮
     *
     * @param closeBtnEnable true=显示关闭按钮
     */
    public AdInterstitialView setCloseBtnEnable(boolean closeBtnEnable) {
        mCloseBtnEnable = closeBtnEnable;
        return this;
    }

    /**
     * 加载广告
     */
    public void loadAd() {
        // If the check fails and mForceShow is false, no wrapper is built here, and the posted
        // loadAdView adds a view only if an earlier wrapper exists.
        if (mForceShow || AdConfigure.checkInterval(mLastActivity, mTcadKey, AdConfigure.AD_TYPE_INTERSTITIAL)) {
            initViewWrapper();
        }
        // Runs loadAdView from the view's message queue rather than inline; if the view is not yet
        // attached, onAttachedToWindow calls loadAdView itself.
        post(mLoadAdView);
    }

    private void initViewWrapper() {
        int vendor = AdConfigure.getVendor(mAdVendor);
        if (vendor >= 0) {
            mLastAdVendor = AdConfigure.getVendorItem(mTcadKey, AdConfigure.AD_TYPE_INTERSTITIAL, vendor);
        } else {
            // Example: portrait true and landscape false gives OPTION_PORTRAIT_ONLY; the defaults
            // (pre false, unpre true) give OPTION_INTER_UNPRE_ONLY, while pre and unpre both true
            // add no preload bit.
            int adParams = 0;
            if (mSupportPortrait && !mSupportLandscape) {
                adParams |= AdConfigure.OPTION_PORTRAIT_ONLY; // 仅竖屏
            } else if (!mSupportPortrait && mSupportLandscape) {
                adParams |= AdConfigure.OPTION_LANDSCAPE_ONLY; // 仅横屏
            }
            if (mSupportPre && !mSupportUnPre) {
                adParams |= AdConfigure.OPTION_INTER_PRE_ONLY; // 仅预载
            } else if (!mSupportPre && mSupportUnPre) {
                adParams |= AdConfigure.OPTION_INTER_UNPRE_ONLY; // 仅未预载
            }
            // Passes the failed-vendor list built up in onReceiveAdFailed along with the computed
            // option bits.
            mLastAdVendor = AdConfigure.getRandomVendor(mTcadKey, AdConfigure.AD_TYPE_INTERSTITIAL, mFailedVendors, adParams);
        }
        if (mLastAdVendor != null) {
            LogUtils.log("AdInterstitial init " + mLastAdVendor.vendor);
            Bundle extra = new Bundle();
            extra.putInt(AdConfigure.EXTRA_VIDEO_ID, mVideoId);
            extra.putBoolean(AdConfigure.EXTRA_AUTO_SHOW, mAutoShow);
            extra.putBoolean(AdConfigure.EXTRA_CLOSE_BTN_ENABLE, mCloseBtnEnable);
            AdGenerator generator = AdConfigure.getAdGenerator(mLastAdVendor);
            // This view is both the container and the listener, so vendor callbacks such as
            // onReceiveAdFailed return here.
            mAdViewWrapper = generator.createAdViewWrapper(AdConfigure.AD_TYPE_INTERSTITIAL, mLastAdVendor.key, extra, mLastActivity, this, this);
        } else {
            LogUtils.log("AdInterstitial no available ad vendor");
        }
    }

    /**
     * 显示广告
     */
    public boolean show() {
        boolean show = false;
        // Visibility and the last-show time change only when the wrapper reports a successful
        // show; the time is stored under the same key and type that loadAd passes to
        // checkInterval.
        if (mAdViewWrapper != null && mAdViewWrapper.show()) {
            setVisibility(VISIBLE);
            AdConfigure.setLastTime(mLastActivity, mTcadKey, AdConfigure.AD_TYPE_INTERSTITIAL);
            show = true;
        }
        return show;
    }

    /**
     * 关闭插屏广告
     */
    @Override
    public void close() {
        if (mAdViewWrapper != null) {
            mAdViewWrapper.close();
        }
    }

    /*
     * view作为当前页面的子视图，需要监听生命周期，并做相应处理
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mIsAttached = true;
        loadAdView();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Release comes first, then the activity is cleared, so a retry already posted by
        // mReceiveAdFailed finds no activity and does nothing.
        release();
        mLastActivity = null;
        mIsAttached = false;
        super.onDetachedFromWindow();
    }

    @Override
    public boolean performClick() {
        // Clicks go to the vendor's own view when one exists.
        if (mAdViewWrapper != null && mAdViewWrapper.mAdView != null) {
            return mAdViewWrapper.mAdView.performClick();
        }
        return super.performClick();
    }

    private void loadAdView() {
        if (mLastActivity != null && mAdViewWrapper != null && mIsAttached) {
            // Clears any earlier vendor view so only one ad view is a child at a time.
            removeAllViews();
            if (mAdViewWrapper.getAdView() != null) {
                View adView = mAdViewWrapper.getAdView();
                ViewGroup.LayoutParams lp = adView.getLayoutParams();
                FrameLayout.LayoutParams params;
                // Reuses the ad view's FrameLayout params when present, otherwise uses
                // wrap_content; gravity is always forced to center.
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

    /*
     * 一个子广告接口回调
     */
    @Override
    public void onReceiveAdFailed(int vendor, int reason) {
        super.onReceiveAdFailed(vendor, reason);
        // 记录失败的广告商
        addFailedVendor(mLastAdVendor);
        // 如果没有指定sdk
        if (AdConfigure.getVendor(mAdVendor) < 0) {
            // Retries only when no fixed vendor was set; the failed vendor is recorded first so
            // the next random pick is given the updated list.
            post(mReceiveAdFailed);
        }
    }

    private Runnable mReceiveAdFailed = new Runnable() {
        @Override
        public void run() {
            // Drops the failed wrapper before a new vendor is chosen and its view is added.
            release();
            if (mLastActivity != null) {
                initViewWrapper();
                loadAdView();
            }
        }
    };

    private Runnable mLoadAdView = new Runnable() {
        @Override
        public void run() {
            loadAdView();
        }
    };

}
