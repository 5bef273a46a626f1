// Stands in for the StartApp SDK's VideoListener: told when a rewarded video has played to its end.
package com.startapp.android.publish.adsCommon;

public interface VideoListener {
    void onVideoCompleted();
}
