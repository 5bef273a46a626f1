// Stands in for the Google Play APK expansion downloader's client side: what a download reports
// to the screen that started it, on the main thread.
package com.google.android.vending.expansion.downloader;

public interface IDownloaderClient {
	void onDownloadProgress(long current, long total);

	void onDownloadCompleted();

	void onDownloadFailed(String reason);
}
