package com.velverel.plugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * What the game hands the plugins: its activity, and the listener its engine bridge registers to
 * hear the plugins' results.
 */
public class PluginUtils {
	public interface OnPluginResultListener {
		void onPluginResult(int requestCode, int code, String message);
	}

	private static final PluginUtils sInstance = new PluginUtils();

	private Activity mainActivity;
	private OnPluginResultListener resultListener;

	public static PluginUtils getInstance() {
		return sInstance;
	}

	public void setMainActivity(Activity activity) {
		mainActivity = activity;
	}

	public Activity getMainActivity() {
		return mainActivity;
	}

	public void setOnPluginResultListener(OnPluginResultListener listener) {
		resultListener = listener;
	}

	/** Delivers a plugin's result for a request code to the listener, on the main thread. */
	public static void onPluginResultAsync(final int requestCode, final int code, final String message) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				OnPluginResultListener listener = sInstance.resultListener;
				if (listener != null) {
					listener.onPluginResult(requestCode, code, message);
				}
			}
		});
	}
}
