// Stands in for the StartApp SDK's Banner: a blank placeholder strip. Its load answers on the main
// looper, after the constructor returns, through the listener set by then; a click on it is
// reported as the banner's click.
package com.startapp.android.publish.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class Banner extends View {
    private BannerListener listener;

    public Banner(Activity activity) {
        super(activity);
        setBackgroundColor(Color.LTGRAY);
        setMinimumHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(Banner.this);
                }
            }
        });
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onReceiveAd(Banner.this);
                }
            }
        });
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }
}
