package com.bravovio.ad;

/**
 * What an ad slot hears from its vendor. Every int argument is a vendor id (an index into
 * AdConfigure's vendor names); onAdAction carries the action of a clicked house ad (its key).
 */
public interface AdListener {
    void onReceiveAd(int vendor);

    void onReceiveAdFailed(int vendor, int reason);

    void onAdShow(int vendor);

    void onAdDismiss(int vendor);

    void onAdClick(int vendor);

    void onAdAction(String action);
}
