// Stands in for the StartApp SDK's SplashHideListener: told when the splash has gone.
package com.startapp.android.publish.ads.splash;

public interface SplashHideListener {
    void splashHidden();
}
