/*
 * Static hub for choosing ads: it maps vendor ids to vendor names and vendor class names through
 * parallel arrays, keeps the default site config and per-key site configs, and holds the
 * generators registered for each vendor name. setAdSites stores a config and warms the
 * interstitial and mini-interstitial generators on a new thread. getRandomVendor filters the
 * config's items by generator support, exclusion list and option bits, then makes a weighted
 * random pick. checkInterval and setLastTime share preference keys that limit how often each ad
 * type may play. setApplicationContext should run first, because warming and availability checks
 * pass sApplication to generators.
 */
package com.bravovio.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.sysato.game.sdk.utils.LogUtils;
import com.bravovio.ad.annotations.PreCinemaSupport;
import com.bravovio.ad.modules.ApiSitesResult;
import com.bravovio.ad.vendors.AdQxun;
import com.bravovio.util.PrefsUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class AdConfigure {
    public static final String EXTRA_AD_STARTAPP_SPLASH_RES = "extra_ad_startapp_splash_res";
    public static final String EXTRA_IS_VIP = "is_vip";
    public static final String EXTRA_CAN_SKIP = "can_skip";
    public static final String EXTRA_CLOSE_BTN_ENABLE = "close_btn_enable";
    public static final String EXTRA_AUTO_SHOW = "auto_show";
    public static final String EXTRA_SKIP_STRING = "skip_string";
    public static final String EXTRA_AREA = "area";
    public static final String EXTRA_TAG = "tag";
    public static final String EXTRA_VIDEO_ID = "video_id";
    public static final String EXTRA_YEAR = "year";
    public static final String EXTRA_ORDER = "order";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_VAST_VENDOR = "vast_vendor";
    /**
     * Option bits are combined with OR: the low two bits filter by orientation and bits 0x30
     * filter by pre-cinema support, for example OPTION_LANDSCAPE_ONLY | OPTION_INTER_PRE_ONLY =
     * 0x11. A field with both bits of a mask set matches neither case and so applies no filter.
     */
    public static final int OPTION_ORIEN_MASK = 0x3;
    public static final int OPTION_LANDSCAPE_ONLY = 0x1;
    public static final int OPTION_PORTRAIT_ONLY = 0x2;
    public static final int OPTION_INTER_MASK = 0x30;
    public static final int OPTION_INTER_PRE_ONLY = 0x10;
    public static final int OPTION_INTER_UNPRE_ONLY = 0x20;

    public static final int AD_TYPE_BANNER = 1;
    public static final int AD_TYPE_INTERSTITIAL = 3;
    public static final int AD_TYPE_SPLASH = 4;
    public static final int AD_TYPE_NATIVE = 5;
    public static final int AD_TYPE_FIRST_FOCUS = 6;
    public static final int AD_TYPE_MINI_INTERSTITIAL = 7;

    /**
     * Vendor ids are indexes into VENDOR_NAMES, VENDOR_CLASS_NAMES and sSupportPreCinema, so all
     * three must stay in the same order; for example AD_VENDOR_GDT = 7 maps to "gdtmob".
     */
    public static final int AD_VENDOR_1KXUN = 0;
    public static final int AD_VENDOR_ADMOB = 1;
    public static final int AD_VENDOR_INMOBI = 2;
    public static final int AD_VENDOR_MMEDIA = 3;
    public static final int AD_VENDOR_DOMOB = 4;
    public static final int AD_VENDOR_BAIDU = 5;
    public static final int AD_VENDOR_MOBISAGE = 6;
    public static final int AD_VENDOR_GDT = 7;
    public static final int AD_VENDOR_VPON = 8;
    public static final int AD_VENDOR_PIXEL = 9;
    public static final int AD_VENDOR_PIXEL_PRE = 10;
    public static final int AD_VENDOR_VDOPIA = 11;
    public static final int AD_VENDOR_AD2ICTION = 12;
    public static final int AD_VENDOR_NOVO = 13;
    public static final int AD_VENDOR_WS = 14;
    public static final int AD_VENDOR_ADWO = 15;
    public static final int AD_VENDOR_SMAATO = 16;
    public static final int AD_VENDOR_MOBVISTA = 17;
    public static final int AD_VENDOR_YOUMI = 18;
    public static final int AD_VENDOR_YAHOO_PRE = 19;
    public static final int AD_VENDOR_ALIMAMA = 20;
    public static final int AD_VENDOR_PROVIDER = 21;
    public static final int AD_VENDOR_YAHOO = 22;
    public static final int AD_VENDOR_VUNGLE = 23;
    public static final int AD_VENDOR_BRIGHTROLL = 24;
    public static final int AD_VENDOR_ADSENSE_PRE = 25;
    public static final int AD_VENDOR_ADCOLONY = 26;
    public static final int AD_VENDOR_ADCOLONY_PRE = 27;
    public static final int AD_VENDOR_FACEBOOK = 28;
    public static final int AD_VENDOR_APPCOACH = 29;
    public static final int AD_VENDOR_APPCOACH_PRE = 30;
    public static final int AD_VENDOR_VAST = 31;
    public static final int AD_VENDOR_ADVIEW = 32;
    public static final int AD_VENDOR_STARTAPP = 33;
    public static final int AD_VENDOR_ADMOB_REWARD = 34;

    /**
     * Preference key suffixes; checkInterval and setLastTime put the site key in front of them
     * when one is given.
     */
    private static final String LAST_BANNER_TIME = "last_banner_time";
    private static final String LAST_INTERSTITIAL_TIME = "last_interstitial_time";
    private static final String LAST_SPLASH_TIME = "last_splash_time";
    private static final String LAST_MINI_INTERSTITIAL_TIME = "last_mini_interstitial_time";

    /**
     * These strings are compared with equals() against the vendor names in the site config and
     * against the keys in sRegisterGenerators, so the spelling here must match the config exactly.
     */
    private static final String[] VENDOR_NAMES = {
            "1kxun",
            "admob",
            "adinmobi",
            "mmedia",
            "duomeng",
            "baidu",
            "mobisage",
            "gdtmob",
            "vpon",
            "pixelmedia",
            "pixelmedia-pre",
            "vdopia",
            "ad2iction",
            "adnovo",
            "waystorm",
            "adwo",
            "smaato",
            "mobvista",
            "youmi",
            "yahoo-pre",
            "alimama",
            "provider",
            "yahoo",
            "vungle",
            "brightroll",
            "adsense-video",
            "adcolony",
            "adcolony-pre",
            "facebook",
            "appcoach",
            "appcoach-pre",
            "advast",
            "adview",
            "starapp",
            "admob-reward",
    };


    /**
     * Used only by the static initializer, which loads each class to read its PreCinemaSupport
     * annotation; a class that cannot be found counts as not supporting pre-cinema.
     */
    private static final String[] VENDOR_CLASS_NAMES = {
            "com.bravovio.ad.vendors.AdQxun",
            "com.bravovio.ad.vendors.AdMob",
            "com.bravovio.ad.vendors.AdInMobi",
            "com.bravovio.ad.vendors.MMedia",
            "com.bravovio.ad.vendors.Domob",
            "com.bravovio.ad.vendors.AdBaidu",
            "com.bravovio.ad.vendors.AdMobiSage",
            "com.bravovio.ad.vendors.AdGdt",
            "com.bravovio.ad.vendors.Vpon",
            "com.bravovio.ad.vendors.AdPixel",
            "com.bravovio.ad.vendors.AdPixelPre",
            "com.bravovio.ad.vendors.Vdopia",
            "com.bravovio.ad.vendors.Ad2iction",
            "com.bravovio.ad.vendors.AdNovo",
            "com.bravovio.ad.vendors.AdWs",
            "com.bravovio.ad.vendors.AdWo",
            "com.bravovio.ad.vendors.Smaato",
            "com.bravovio.ad.vendors.AdMobVista",
            "com.bravovio.ad.vendors.AdYoumi",
            "com.bravovio.ad.vendors.AdYahooPre",
            "com.bravovio.ad.vendors.Alimama",
            "com.bravovio.ad.vendors.Provider",
            "com.bravovio.ad.vendors.Yahoo",
            "com.bravovio.ad.vendors.Vungle",
            "com.bravovio.ad.vendors.AdBrightRoll",
            "com.bravovio.ad.vendors.AdSensePre",
            "com.bravovio.ad.vendors.AdColony",
            "com.bravovio.ad.vendors.AdColonyPre",
            "com.bravovio.ad.vendors.AdFacebook",
            "com.bravovio.ad.vendors.AdAppcoach",
            "com.bravovio.ad.vendors.AdAppcoachPre",
            "com.bravovio.ad.vendors.AdVast",
            "com.bravovio.ad.vendors.AdView",
            "com.bravovio.ad.vendors.AdStartApp",
            "com.bravovio.ad.vendors.AdMobReward",
    };

    @SuppressLint("StaticFieldLeak")
    private static Context sApplication;
    private static ApiSitesResult sSites;
    /**
     * Per-key configs, created lazily by setAdSites; a null key uses sSites instead.
     */
    private static HashMap<String, ApiSitesResult> sKeySites;
    /**
     * Keyed by vendor name string; a vendor without an entry here fails isVendorAvailable, except
     * "1kxun" and names ending in "-vast-pre".
     */
    private static HashMap<String, AdGenerator> sRegisterGenerators;
    /**
     * Filled once at class load and indexed by vendor id.
     */
    private static boolean[] sSupportPreCinema;

    private static Random sRandom;

    private static boolean sErrorTrack;


    static {
        // Runs the reflection pass once per class load, so adding a vendor needs a matching entry
        // in all three tables.
        int vendorCount = VENDOR_CLASS_NAMES.length;
        sRegisterGenerators = new HashMap<>();
        sSupportPreCinema = new boolean[vendorCount];
        for (int i = 0; i < vendorCount; i++) {
            Class vendor = getVendorClass(VENDOR_CLASS_NAMES[i]);
            sSupportPreCinema[i] = vendor != null && vendor.isAnnotationPresent(PreCinemaSupport.class);
        }
        sErrorTrack = false;
    }

    /**
     * Returns null instead of throwing when the class is not on the classpath.
     */
    private static Class getVendorClass(String vendor) {
        Class vendorClass = null;
        try {
            vendorClass = Class.forName(vendor);
        } catch (ClassNotFoundException ignored) {
        }
        return vendorClass;
    }

    public static void setApplicationContext(Context application) {
        sApplication = application;
    }

    /**
     * Null names or generators are ignored; registering the same name again replaces the earlier
     * generator.
     */
    public static void register(String vendor, AdGenerator generator) {
        LogUtils.log("0. register name = " + vendor + "generator = " + generator);
        if (vendor != null && generator != null) {
            sRegisterGenerators.put(vendor, generator);
        }
    }

    static int getVendor(ApiSitesResult.TCApiSitesResultVendorConfigItem vendor) {
        return vendor != null ? getVendor(vendor.vendor) : -1;
    }

    /**
     * Linear search that returns the first matching index, or -1 for a null, empty or unknown
     * name.
     */
    public static int getVendor(String vendor) {
        if (!TextUtils.isEmpty(vendor)) {
            int vendorCount = VENDOR_NAMES.length;
            for (int i = 0; i < vendorCount; i++) {
                if (VENDOR_NAMES[i].equals(vendor)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static String getVendorName(int vendorId) {
        String vendor = null;
        // An out-of-range id, including -1 from getVendor, yields null rather than an exception.
        if (vendorId >= 0 && vendorId < VENDOR_NAMES.length) {
            vendor = VENDOR_NAMES[vendorId];
        }
        return vendor;
    }

    /**
     * With a null item or an unregistered name, this falls back to the AdQxun generator, so
     * callers always get a generator from AdQxun or the map.
     */
    static AdGenerator getAdGenerator(ApiSitesResult.TCApiSitesResultVendorConfigItem vendor) {
        AdGenerator generator = null;
        if (vendor != null) {
            generator = sRegisterGenerators.get(vendor.vendor);
        }
        if (generator == null) {
            generator = AdQxun.getAdGenerator();
        }
        return generator;
    }

    static AdGenerator getAdGenerator(int vendorId) {
        // An invalid id gives a null name; register never stores a null key, so the lookup misses
        // and the AdQxun fallback is used.
        String vendor = getVendorName(vendorId);
        AdGenerator generator = sRegisterGenerators.get(vendor);
        if (generator == null) {
            generator = AdQxun.getAdGenerator();
        }
        return generator;
    }

    /**
     * A null key replaces the default config; any other key is stored in sKeySites. Each call with
     * a non-null config starts its own warming thread, and only the interstitial and
     * mini-interstitial lists are warmed.
     */
    public static void setAdSites(String key, final ApiSitesResult sites) {
        if (key == null) {
            sSites = sites;
        } else {
            if (sKeySites == null) {
                sKeySites = new HashMap<>();
            }
            sKeySites.put(key, sites);
        }

        if (sites != null && sites.vendors != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    initAdCache(AD_TYPE_INTERSTITIAL, sites.vendors.interstitial);
                    initAdCache(AD_TYPE_MINI_INTERSTITIAL, sites.vendors.miniInterstitial);
                }
            }).start();
        }
    }

    /**
     * Every listed item is warmed, including ones isVendorAvailable would reject; a null entry
     * is skipped. sApplication must be set before this runs, or a null context is passed.
     */
    private static void initAdCache(int type, ApiSitesResult.TCApiSitesResultVendorConfigItem[] vendors) {
        if (vendors != null) {
            for (ApiSitesResult.TCApiSitesResultVendorConfigItem vendor : vendors) {
                AdGenerator adGenerator = getAdGenerator(vendor);
                if (adGenerator != null && vendor != null) {
                    adGenerator.onVendorLoad(sApplication, type, vendor.key);
                }
            }
        }
    }

    public static ApiSitesResult getAdSites(String key) {
        // A null key reads the default config; an unknown key, or no keyed config at all, returns
        // null.
        if (key == null) {
            return sSites;
        } else {
            return sKeySites == null ? null : sKeySites.get(key);
        }
    }

    static ApiSitesResult.TCApiSitesResultVendorConfigItem getVendorItem(int type, int vendor) {
        return getVendorItem(sSites, type, vendor);
    }

    static ApiSitesResult.TCApiSitesResultVendorConfigItem getVendorItem(String key, int type, int vendor) {
        return getVendorItem(getAdSites(key), type, vendor);
    }

    private static ApiSitesResult.TCApiSitesResultVendorConfigItem getVendorItem(ApiSitesResult sites, int type, int vendor) {
        // A negative vendor id returns null at once. AD_TYPE_FIRST_FOCUS and other unlisted types
        // also return null, because this switch has no case for them.
        if (vendor >= 0 && sites != null && sites.vendors != null) {
            switch (type) {
                case AD_TYPE_BANNER:
                    return getVendorItem(sites.vendors.banner, vendor);
                case AD_TYPE_INTERSTITIAL:
                    return getVendorItem(sites.vendors.interstitial, vendor);
                case AD_TYPE_SPLASH:
                    return getVendorItem(sites.vendors.splash, vendor);
                case AD_TYPE_NATIVE:
                    return getVendorItem(sites.vendors.nativeAd, vendor);
                case AD_TYPE_MINI_INTERSTITIAL:
                    return getVendorItem(sites.vendors.miniInterstitial, vendor);
                default:
                    return null;
            }
        }
        return null;
    }

    /**
     * Returns the first item whose name maps to the id, so a duplicated vendor in a list resolves
     * to its earlier entry; null items map to -1 and never match, because the id here is at least
     * 0.
     */
    private static ApiSitesResult.TCApiSitesResultVendorConfigItem getVendorItem(ApiSitesResult.TCApiSitesResultVendorConfigItem[] vendors, int vendor) {
        if (vendors != null) {
            for (ApiSitesResult.TCApiSitesResultVendorConfigItem vendorItem : vendors) {
                int id = getVendor(vendorItem);
                if (id == vendor) {
                    return vendorItem;
                }
            }
        }
        return null;
    }

    static ApiSitesResult.TCApiSitesResultVendorConfigItem getRandomVendor(int type, List<String> exclude) {
        return getRandomVendor(sSites, type, exclude, 0);
    }

    static ApiSitesResult.TCApiSitesResultVendorConfigItem getRandomVendor(int type, List<String> exclude, int options) {
        return getRandomVendor(sSites, type, exclude, options);
    }

    static ApiSitesResult.TCApiSitesResultVendorConfigItem getRandomVendor(String key, int type, List<String> exclude) {
        return getRandomVendor(getAdSites(key), type, exclude, 0);
    }

    static ApiSitesResult.TCApiSitesResultVendorConfigItem getRandomVendor(String key, int type, List<String> exclude, int options) {
        return getRandomVendor(getAdSites(key), type, exclude, options);
    }

    private static ApiSitesResult.TCApiSitesResultVendorConfigItem getRandomVendor(ApiSitesResult sites, int type, List<String> exclude, int options) {
        // AD_TYPE_FIRST_FOCUS and unknown types fall through to null, like a missing config.
        if (sites != null && sites.vendors != null) {
            switch (type) {
                case AD_TYPE_BANNER:
                    return getRandomVendor(type, sites.vendors.banner, exclude, options);
                case AD_TYPE_INTERSTITIAL:
                    return getRandomVendor(type, sites.vendors.interstitial, exclude, options);
                case AD_TYPE_SPLASH:
                    return getRandomVendor(type, sites.vendors.splash, exclude, options);
                case AD_TYPE_NATIVE:
                    return getRandomVendor(type, sites.vendors.nativeAd, exclude, options);
                case AD_TYPE_MINI_INTERSTITIAL:
                    return getRandomVendor(type, sites.vendors.miniInterstitial, exclude, options);
                default:
                    break;
            }
        }
        return null;
    }

    // Picks an available vendor at random, weighted by each vendor's weight
    private static ApiSitesResult.TCApiSitesResultVendorConfigItem getRandomVendor(int type, ApiSitesResult.TCApiSitesResultVendorConfigItem[] vendors, List<String> exclude, int options) {
        // Worked example: available weights 3, 5 and 2 give sum 10, and nextInt returns 0 to 9. A
        // draw of 6 skips the first item (3 is not above 6, leaving 3) and picks the second (5 is
        // above 3). Each item's chance is its weight divided by the sum. The loop repeats the same
        // availability test so that it walks the same items that were summed.
        int sum = getWeightsSum(type, vendors, exclude, options);
        // A sum of 0, when nothing is available or every weight is 0, returns null without using
        // the random generator.
        if (sum > 0) {
            if (sRandom == null) {
                sRandom = new Random();
            }
            int random = sRandom.nextInt(sum);
            for (ApiSitesResult.TCApiSitesResultVendorConfigItem vendorItem : vendors) {
                if (isVendorAvailable(type, exclude, options, vendorItem)) {
                    if (vendorItem.weight > random) {
                        return vendorItem;
                    } else {
                        random -= vendorItem.weight;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Adds only the weights of items that pass isVendorAvailable with the same type, exclusions
     * and options; a null or empty list gives 0.
     */
    private static int getWeightsSum(int type, ApiSitesResult.TCApiSitesResultVendorConfigItem[] vendors, List<String> exclude, int options) {
        int sum = 0;
        if (vendors != null && vendors.length > 0) {
            for (ApiSitesResult.TCApiSitesResultVendorConfigItem vendor : vendors) {
                if (isVendorAvailable(type, exclude, options, vendor)) {
                    sum += vendor.weight;
                }
            }
        }
        return sum;
    }

    private static boolean isVendorAvailable(int type, List<String> exclude, int options, ApiSitesResult.TCApiSitesResultVendorConfigItem vendor) {
        boolean available;
        if (vendor == null) {
            available = false;
        } else {
            // The order of checks matters: generator support is tested first and skips the "1kxun"
            // vendor and any "-vast-pre" name. The exclusion list comes next, then the pre-cinema
            // bits and finally the orientation bits. Any failing check returns false at once.
            if (!VENDOR_NAMES[AD_VENDOR_1KXUN].equals(vendor.vendor) && !vendor.vendor.endsWith("-vast-pre")) {
                AdGenerator generator = sRegisterGenerators.get(vendor.vendor);
                if (generator == null || !generator.canLoadVendor(sApplication, type, vendor.key)) {
                    return false;
                }
            }
            if (isExclude(exclude, vendor.vendor)) {
                available = false;
            } else {
                // Pre-cinema only keeps vendors that isPreCinema accepts, and not-pre-cinema only
                // keeps the others; options 0 skips both filters.
                if ((options & OPTION_INTER_MASK) == OPTION_INTER_PRE_ONLY) {
                    if (!isPreCinema(vendor)) {
                        return false;
                    }
                } else if ((options & OPTION_INTER_MASK) == OPTION_INTER_UNPRE_ONLY) {
                    if (isPreCinema(vendor)) {
                        return false;
                    }
                }
                // Orientation filtering reads per-item flags from the config, not the vendor
                // class, so the same vendor may pass for one site and fail for another.
                if ((options & OPTION_ORIEN_MASK) == OPTION_LANDSCAPE_ONLY) {
                    if (!vendor.isLandscapeSupport) {
                        return false;
                    }
                } else if ((options & OPTION_ORIEN_MASK) == OPTION_PORTRAIT_ONLY) {
                    if (!vendor.isPortraitSupport) {
                        return false;
                    }
                }
                available = true;
            }
        }
        return available;
    }

    private static boolean isExclude(List<String> exclude, String vendor) {
        // A null list excludes nothing, and null entries in the list are skipped.
        if (exclude != null) {
            for (String item : exclude) {
                if (item != null && item.equals(vendor)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isPreCinema(ApiSitesResult.TCApiSitesResultVendorConfigItem vendor) {
        // Names ending in "-vast-pre" always count as pre-cinema. Other names need a known vendor
        // id whose class carries the PreCinemaSupport annotation, and an unknown name gives false.
        if (!vendor.vendor.endsWith("-vast-pre")) {
            int v = getVendor(vendor.vendor);
            return v >= 0 && sSupportPreCinema[v];
        }
        return true;
    }

    public static boolean checkInterval(Context context, String key, int type) {
        // Returns false when there is no config, no intervals, or a type without an interval
        // (native, first focus), so those types never pass this check.
        boolean canPlay = false;
        ApiSitesResult sites = getAdSites(key);
        if (sites != null && sites.intervals != null) {
            String lastTime;
            int interval;
            switch (type) {
                case AD_TYPE_BANNER:
                    interval = sites.intervals.banner;
                    lastTime = LAST_BANNER_TIME;
                    break;
                case AD_TYPE_INTERSTITIAL:
                    interval = sites.intervals.interstitial;
                    lastTime = LAST_INTERSTITIAL_TIME;
                    break;
                case AD_TYPE_SPLASH:
                    interval = sites.intervals.splash;
                    lastTime = LAST_SPLASH_TIME;
                    break;
                case AD_TYPE_MINI_INTERSTITIAL:
                    interval = sites.intervals.miniInterstitial;
                    lastTime = LAST_MINI_INTERSTITIAL_TIME;
                    break;
                default:
                    lastTime = null;
                    interval = -1;
                    break;
            }
            if (interval >= 0) {
                // Times are Unix seconds, and a missing entry reads as 0, so the first check
                // passes once now exceeds the interval. With key "home" the preference is
                // "homelast_banner_time". Example: interval 300 and last 1000; now 1300 gives
                // false and now 1301 gives true, because the test is a strict greater-than.
                int last = PrefsUtils.getInt(context, key != null ? key + lastTime : lastTime, 0);
                int now = (int) (System.currentTimeMillis() / 1000);
                canPlay = now - last > interval;
            }
        }
        return canPlay;
    }

    public static void setLastTime(Context context, String key, int type) {
        // Records the current time in Unix seconds under the same key that checkInterval reads;
        // types without a suffix (native, first focus) are not recorded.
        String lastTime = null;
        switch (type) {
            case AD_TYPE_BANNER:
                lastTime = LAST_BANNER_TIME;
                break;
            case AD_TYPE_INTERSTITIAL:
                lastTime = LAST_INTERSTITIAL_TIME;
                break;
            case AD_TYPE_SPLASH:
                lastTime = LAST_SPLASH_TIME;
                break;
            case AD_TYPE_MINI_INTERSTITIAL:
                lastTime = LAST_MINI_INTERSTITIAL_TIME;
                break;
        }
        if (lastTime != null) {
            PrefsUtils.putInt(context, key != null ? key + lastTime : lastTime, (int) (System.currentTimeMillis() / 1000));
        }
    }

    public static void setPriorBitrate(int bitrate) {
        // A global preference with no site key prefix; getPriorBitrate returns 700 until this has
        // been called.
        PrefsUtils.putInt("qx_cinema_prior_bitrate", bitrate);
    }

    public static int getPriorBitrate() {
        return PrefsUtils.getInt("qx_cinema_prior_bitrate", 700);
    }

    public static void setErrorTrackEnable(boolean enable) {
        // The static initializer starts this flag as false.
        sErrorTrack = enable;
    }

    public static boolean isErrorTrackEnable() {
        return sErrorTrack;
    }
}
