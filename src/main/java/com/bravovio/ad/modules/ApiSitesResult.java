package com.bravovio.ad.modules;

/**
 * The server's ad sites config for one tcad id: the vendors each ad type may use and, per type,
 * the least number of seconds between two shows.
 */
public class ApiSitesResult {
    public Vendors vendors;
    public Intervals intervals;

    public static class Vendors {
        public TCApiSitesResultVendorConfigItem[] banner;
        public TCApiSitesResultVendorConfigItem[] interstitial;
        public TCApiSitesResultVendorConfigItem[] splash;
        public TCApiSitesResultVendorConfigItem[] nativeAd;
        public TCApiSitesResultVendorConfigItem[] miniInterstitial;
    }

    public static class Intervals {
        public int banner;
        public int interstitial;
        public int splash;
        public int miniInterstitial;
    }

    /**
     * One vendor of one ad type: its name, its key (the vendor's app or unit id), its weight in
     * the random pick and its timeout in seconds.
     */
    public static class TCApiSitesResultVendorConfigItem {
        public String vendor;
        public String key;
        public int weight;
        public int timeout;
        public boolean isLandscapeSupport;
        public boolean isPortraitSupport;
    }
}
