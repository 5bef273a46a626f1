/*
 * Shows a full-screen splash ad in a transparent container and closes itself when the ad flow
 * ends. One finish task on a main-thread handler is the only exit path. It is scheduled three
 * seconds after creation as a fallback, cancelled when an ad arrives or is shown, and posted at
 * once when loading fails or the ad is dismissed.
 */
package com.sysato.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.FrameLayout;

import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdSplashView;
import com.bravovio.ad.AdStatistics;

public class QxSplashActivity extends Activity {

	private AdSplashView splashView;
	
	/**
	 * Bound to the main looper, so finishRunnable always runs on the UI thread, where finish() is
	 * called.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	
	private Runnable finishRunnable = new Runnable() {
		
		@Override
		public void run() {
			finish();
		}
	};
	
	private FrameLayout container;

	/**
	 * The layout id travels as an extra; onCreate reads it back and keeps 0 when no extras arrive.
	 */
	public static void start(Context context, int customSplashLayoutId){
		Intent intent = new Intent(context, QxSplashActivity.class);
		intent.putExtra("custom_splash_layout_id", customSplashLayoutId);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AdStatistics.init(this);

		int customLayoutId = 0;

		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			customLayoutId = bundle.getInt("custom_splash_layout_id");
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		container = new FrameLayout(this);
		// setBackground needs API 16 or newer.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
			container.setBackground(new ColorDrawable(Color.TRANSPARENT));
		}
		
		setContentView(container);
		
		splashView = new AdSplashView(this).setStartAppSplashRes(customLayoutId);
		
		container.addView(splashView);
		
		splashView.setListener(new AdListener() {
			@Override
			public void onReceiveAd(int vendor) {
				// Receiving or showing an ad only cancels the fallback, so the splash then stays
				// up until onAdDismiss or onReceiveAdFailed posts the finish.
				handler.removeCallbacks(finishRunnable);
			}
			
			@Override
			public void onReceiveAdFailed(int vendor, int reason) {
				// Removing before posting keeps at most one finish queued, so the three-second
				// fallback cannot fire again after this one.
				handler.removeCallbacks(finishRunnable);
				handler.post(finishRunnable);
			}
			
			@Override
			public void onAdShow(int vendor) {
				handler.removeCallbacks(finishRunnable);
			}
			
			@Override
			public void onAdDismiss(int vendor) {
				handler.removeCallbacks(finishRunnable);
				handler.post(finishRunnable);
			}
			
			@Override
			public void onAdClick(int vendor) {
				
			}

			@Override
			public void onAdAction(String action) {
				
			}
		});
		
		// Close the splash screen if no ad arrives within three seconds
		handler.postDelayed(finishRunnable, 3000);
	}
}
