/*
 * Adapts the StartApp SDK to the AdVendor contract for banner, interstitial, splash and native
 * ads, and the constructor picks the load path from the ad type and the comma-separated key. A
 * static initializer registers a factory under the StartApp vendor name so AdConfigure can build
 * instances. Banner, full-screen and native SDK callbacks all forward to the shared AdListener
 * with this vendor's id, and every failure carries code 0. The splash path races a main-thread
 * timeout against the SDK's hide callback, and isSplashLoaded makes sure only the first of them
 * reports an event.
 */
package com.bravovio.ad.vendors;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.ads.splash.SplashHideListener;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.VideoListener;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.startapp.android.publish.common.model.AdPreferences;
import com.bravovio.ad.AdConfigure;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdGenerator;
import com.bravovio.ad.AdNativeHolder;
import com.bravovio.ad.AdVendor;

import java.util.ArrayList;

public class AdStartApp extends AdVendor implements BannerListener, AdDisplayListener, AdEventListener {

    private static final String TAG = "qx_ad";
    /**
     * Main-looper handler, so the splash timeout and the dismiss task always run on the UI thread,
     * whatever thread the SDK calls back on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by whichever splash path finishes first; once true, a later splashHidden call sends no
     * second event.
     */
    private boolean isSplashLoaded = false;
    /**
     * Splash timeout task: if it fires before the splash is hidden, the splash is reported as
     * shown rather than dismissed, and the ad is then closed.
     */
    private Runnable mAdShowRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(this);
            isSplashLoaded = true;
            if (mListener != null) {
                mListener.onAdShow(mVendor);
            }
            mStartAppAd.close();
        }
    };
    private Activity mActivity;
    private StartAppAd mStartAppAd;
    private StartAppNativeAd startAppNativeAd;
    private NativeAdDetails mNativeAdDetails;
    private AdNativeHolder.AdNativeInfo mNativeInfo;
    /**
     * Slot index copied into the native info; the constructor sets it to DEFAULT_NATIVE_POS.
     */
    private int mAdNativePos;
    private static final int DEFAULT_NATIVE_POS = 3;

    /**
     * Any type other than the four listed yields null, so the caller has to handle a missing
     * vendor.
     */
    private static class AdStartAppFactory extends AdGenerator {

        @Override
        public AdVendor createAdViewWrapper(int type, String key, Bundle param, Activity activity, ViewGroup adContainer, AdListener listener) {
            if (type == AdConfigure.AD_TYPE_BANNER || type == AdConfigure.AD_TYPE_INTERSTITIAL
                    || type == AdConfigure.AD_TYPE_SPLASH || type == AdConfigure.AD_TYPE_NATIVE) {
                return new AdStartApp(key, activity, adContainer, listener, type, param);
            }
            return null;
        }
    }

    static {
        // Runs on class load, so the class must be loaded before AdConfigure can find a StartApp
        // factory.
        AdConfigure.register(AdConfigure.getVendorName(AdConfigure.AD_VENDOR_STARTAPP), new AdStartAppFactory());
    }

    private AdStartApp(String key, Activity activity, ViewGroup container, AdListener listener, int adMode, Bundle param) {
        super(AdConfigure.AD_VENDOR_STARTAPP, listener);
        mActivity = activity;
        // Field 0 is the SDK app id; field 1, if used, is the interstitial kind or the splash wait
        // in seconds, as in "app,3,x".
        String[] keys = key.split(",");
        StartAppSDK.init(activity, keys[0], false);
        // Turns off the SDK's own splash and automatic interstitials, so ads only appear through
        // the calls in this class.
        StartAppAd.disableSplash();
        StartAppAd.disableAutoInterstitial();
        if (mStartAppAd == null) {
            mStartAppAd = new StartAppAd(activity);
        }
        if (adMode == AdConfigure.AD_TYPE_BANNER) {
            mAdView = new Banner(activity);
            ((Banner) mAdView).setBannerListener(this);
        } else if (adMode == AdConfigure.AD_TYPE_INTERSTITIAL) {
            // Defaults to 1, the full-page kind.
            int types = 1;
            // Field 1 is read only when the key has at least three fields: "app,3" keeps 1, while
            // "app,3,x" gives 3; a non-numeric field also keeps 1.
            if (keys.length > 2) {
                try {
                    types = Integer.parseInt(keys[1]);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "AdStartApp NumberFormatException check key  = " + key);
                }
            }

            // 1 loads full page, 2 offerwall, 3 rewarded video and 4 video; any other number falls
            // back to full page.
            if (types == 1) {
                mStartAppAd.loadAd(StartAppAd.AdMode.FULLPAGE, this);
            } else if (types == 2) {
                mStartAppAd.loadAd(StartAppAd.AdMode.OFFERWALL, this);
            } else if (types == 3) {
                mStartAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, this);
                // Completing the video reports a dismiss, and adHidden reports one too, so the
                // listener may get onAdDismiss twice for a rewarded ad.
                mStartAppAd.setVideoListener(new VideoListener() {
                    @Override
                    public void onVideoCompleted() {
                        if (mListener != null) {
                            mListener.onAdDismiss(mVendor);
                        }
                    }
                });
            } else if (types == 4) {
                mStartAppAd.loadAd(StartAppAd.AdMode.VIDEO, this);
            } else {
                mStartAppAd.loadAd(StartAppAd.AdMode.FULLPAGE, this);
            }
        } else if (adMode == AdConfigure.AD_TYPE_SPLASH) {
            SplashConfig splashConfig = new SplashConfig().setTheme(SplashConfig.Theme.USER_DEFINED);
            // param must hold a positive layout resource under this key, or the constructor throws
            // before any splash is shown.
            int layoutRes = param.getInt(AdConfigure.EXTRA_AD_STARTAPP_SPLASH_RES);
            if (layoutRes > 0) {
                splashConfig.setCustomScreen(layoutRes);
            } else {
                throw new IllegalArgumentException("AdStartApp you must provide a splash layout res!");
            }

            // On hide, the timeout is cancelled and the dismiss is posted to the main thread; the
            // flag is set inside that task.
            StartAppAd.showSplash(activity, null, splashConfig, new AdPreferences(), new SplashHideListener() {
                @Override
                public void splashHidden() {
                    if (!isSplashLoaded) {
                        mHandler.removeCallbacks(mAdShowRunnable);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                isSplashLoaded = true;
                                if (mListener != null) {
                                    mListener.onAdDismiss(mVendor);
                                }
                                mStartAppAd.close();
                            }
                        });
                    }
                }
            });
            // Default wait is 8 seconds; the key "app,5,x" gives 5 × 1000 = 5000 ms, and "app,5"
            // keeps 8000.
            int loadingTime = 8000;
            if (keys.length > 2) {
                try {
                    loadingTime = Integer.parseInt(keys[1]) * 1000;
                } catch (NumberFormatException e) {
                    Log.e(TAG, "NumberFormatException check key  = " + key);
                }
            }
            // Timer starts after showSplash returns, so the wait counts from when the splash was
            // requested.
            mHandler.postDelayed(mAdShowRunnable, loadingTime);
        } else if (adMode == AdConfigure.AD_TYPE_NATIVE) {
            mAdNativePos = DEFAULT_NATIVE_POS;
            if (startAppNativeAd == null) {
                startAppNativeAd = new StartAppNativeAd(activity);
            }
            // Requests a single ad and has the SDK download its bitmaps itself.
            NativeAdPreferences nativeAdPreferences = new NativeAdPreferences()
                    .setAdsNumber(1)
                    .setAutoBitmapDownload(true)
                    .setPrimaryImageSize(3);
            startAppNativeAd.loadAd(nativeAdPreferences, new AdEventListener() {
                @Override
                public void onReceiveAd(Ad ad) {
                    // Only the first ad is used; an empty or null list fires no listener callback
                    // at all.
                    ArrayList<NativeAdDetails> nativeAds = startAppNativeAd.getNativeAds();
                    if (nativeAds != null && nativeAds.size() > 0) {
                        mNativeAdDetails = nativeAds.get(0);
                        // The impression is reported as soon as the data arrives, before any view
                        // shows it.
                        mNativeAdDetails.sendImpression(mActivity);
                        mNativeInfo = new AdNativeHolder.AdNativeInfo();
                        mNativeInfo.position = mAdNativePos;
                        mNativeInfo.imageUrl = mNativeAdDetails.getImageUrl();
                        mNativeInfo.title = mNativeAdDetails.getTitle();
                        mNativeInfo.description = mNativeAdDetails.getDescription();
                        mNativeInfo.rating = mNativeAdDetails.getRating();
                        if (mListener != null) {
                            mListener.onReceiveAd(mVendor);
                        }
                    }
                }

                @Override
                public void onFailedToReceiveAd(Ad ad) {
                    if (mListener != null) {
                        mListener.onReceiveAdFailed(mVendor, 0);
                    }
                }
            });
        }
    }

    @Override
    public AdNativeHolder.AdNativeInfo getAdNativeInfo() {
        // Null until a native load succeeds, and for every non-native type.
        return mNativeInfo;
    }

    @Override
    public void parseAdNativeView(AdNativeHolder.AdNativeView holder) {
        if (holder != null) {
            // A click is forwarded only to the SDK; mListener is not told of native clicks.
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mNativeAdDetails != null) {
                        mNativeAdDetails.sendClick(mActivity);
                    }
                }
            });
        }
    }

    @Override
    public boolean show() {
        // isReady gates the call; returning false tells the caller nothing was shown.
        if (mStartAppAd != null && mStartAppAd.isReady()) {
            mStartAppAd.showAd(this);
            return true;
        }
        return false;
    }

    @Override
    public boolean isAvailable() {
        return mStartAppAd != null && mStartAppAd.isReady();
    }

    @Override
    public void release() {
        // Cancels a pending splash timeout so it can't report a show or close the ad after
        // release.
        mHandler.removeCallbacks(mAdShowRunnable);
        super.release();
    }

    /**
     * BannerListener
     */
    @Override
    public void onReceiveAd(View banner) {
        // Banner load callbacks map straight to the listener's receive and failure events.
        if (mListener != null) {
            mListener.onReceiveAd(mVendor);
        }
    }

    @Override
    public void onFailedToReceiveAd(View banner) {
        if (mListener != null) {
            mListener.onReceiveAdFailed(mVendor, 0);
        }
    }

    @Override
    public void onClick(View banner) {
        if (mListener != null) {
            mListener.onAdClick(mVendor);
        }
    }

    /**
     * AdEventListener
     */
    @Override
    public void onReceiveAd(Ad ad) {
        if (mListener != null) {
            mListener.onReceiveAd(mVendor);
        }
    }

    @Override
    public void onFailedToReceiveAd(Ad ad) {
        if (mListener != null) {
            mListener.onReceiveAdFailed(mVendor, 0);
        }
    }

    /**
     * AdDisplayListener
     */
    @Override
    public void adHidden(Ad ad) {
        if (mListener != null) {
            mListener.onAdDismiss(mVendor);
        }
    }

    @Override
    public void adDisplayed(Ad ad) {
        if (mListener != null) {
            mListener.onAdShow(mVendor);
        }
    }

    @Override
    public void adClicked(Ad ad) {
        if (mListener != null) {
            mListener.onAdClick(mVendor);
        }
    }

    @Override
    public void adNotDisplayed(Ad ad) {
        // A display failure is reported as a load failure with code 0.
        if (mListener != null) {
            mListener.onReceiveAdFailed(mVendor, 0);
        }
    }

}
