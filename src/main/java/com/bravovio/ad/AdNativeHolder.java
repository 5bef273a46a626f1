package com.bravovio.ad;

import android.view.View;

/**
 * A native ad's content, which the host draws itself, and the host's view that shows it.
 */
public class AdNativeHolder {

    public static class AdNativeInfo {
        public int position;
        public String imageUrl;
        public String title;
        public String description;
        public float rating;
    }

    public static class AdNativeView {
        public View contentView;
    }
}
