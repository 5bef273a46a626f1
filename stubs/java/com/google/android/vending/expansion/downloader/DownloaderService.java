// Stands in for the Google Play APK expansion downloader's download service. The download is
// Google Play's own service, which is not available here, so every download fails saying so.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class DownloaderService {
	public static final String NOT_AVAILABLE = "Google Play's expansion file download is not available here";

	/** Starts downloading the app's expansion files; the result comes to the client on the main thread. */
	public static void startDownload(Context context, final IDownloaderClient client) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				client.onDownloadFailed(NOT_AVAILABLE);
			}
		});
	}
}
