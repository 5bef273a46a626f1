// Stands in for the StartApp SDK's SplashConfig: the splash's theme and, for the user-defined
// theme, the host's own splash layout. The stand-in's splash shows nothing, so it keeps neither.
package com.startapp.android.publish.ads.splash;

public class SplashConfig {
    public enum Theme {
        USER_DEFINED
    }

    public SplashConfig setTheme(Theme theme) {
        return this;
    }

    public SplashConfig setCustomScreen(int layoutRes) {
        return this;
    }
}
