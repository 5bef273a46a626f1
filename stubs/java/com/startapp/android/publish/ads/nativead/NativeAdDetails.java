// Stands in for the StartApp SDK's NativeAdDetails: one blank placeholder native ad, with no image,
// an empty title and description and no rating. Impressions and clicks go nowhere.
package com.startapp.android.publish.ads.nativead;

import android.content.Context;

public class NativeAdDetails {
    public String getImageUrl() {
        return null;
    }

    public String getTitle() {
        return "";
    }

    public String getDescription() {
        return "";
    }

    public float getRating() {
        return 0f;
    }

    public void sendImpression(Context context) {
    }

    public void sendClick(Context context) {
    }
}
