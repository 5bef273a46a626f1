/*
 * Builds a dialog in code with no title that the user cannot cancel: status text, a horizontal
 * progress bar out of 100, and a quit button. realStartDownload starts DownloaderService with this
 * dialog as the IDownloaderClient, and the download's callbacks update the bar. The caller's three
 * Runnables each run at one outcome. The dialog dismisses itself before continueGame and quitGame,
 * but stays open on failure.
 */
package com.velverel.lib;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloaderService;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.jiangshi.afk.sysato.R;

/**
 * The expansion files' download progress. When the download completes the dialog closes and runs
 * continueGame; when it fails it shows why and runs showDialog; its quit button runs quitGame.
 */
public class GpObbDialog extends Dialog implements IDownloaderClient {
	/**
	 * Kept for DownloaderService.startDownload.
	 */
	private Activity mActivity;
	private Runnable continueGame;
	private Runnable showDialog;
	private Runnable quitGame;
	public ProgressBar progressBar;
	public TextView statusText;
	public Button quitButton;

	public GpObbDialog(Activity activity, Runnable continueGame, Runnable showDialog, Runnable quitGame) {
		super(activity);
		this.mActivity = activity;
		this.continueGame = continueGame;
		this.showDialog = showDialog;
		this.quitGame = quitGame;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back and outside taps do not close it; only quit or a completed download does.
		setCancelable(false);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(40, 40, 40, 40);
		statusText = new TextView(activity);
		statusText.setText(R.string.obb_checking);
		layout.addView(statusText);
		progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		// A maximum of 100 lets onDownloadProgress pass a plain percentage.
		progressBar.setMax(100);
		layout.addView(progressBar);
		quitButton = new Button(activity);
		quitButton.setText(R.string.obb_quit);
		quitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				GpObbDialog.this.quitGame.run();
			}
		});
		layout.addView(quitButton);
		setContentView(layout);
	}

	/**
	 * Called after construction; switches the status from checking to downloading.
	 */
	public void realStartDownload() {
		statusText.setText(R.string.obb_downloading);
		DownloaderService.startDownload(mActivity, this);
	}

	@Override
	public void onDownloadProgress(long current, long total) {
		if (total > 0) {
			// Multiplied in long before dividing: 250 of 1000 gives 25000 / 1000 = 25. A total of
			// 0 or less is skipped, which avoids dividing by zero.
			progressBar.setProgress((int) (current * 100 / total));
		}
	}

	@Override
	public void onDownloadCompleted() {
		dismiss();
		continueGame.run();
	}

	@Override
	public void onDownloadFailed(String reason) {
		// The reason fills the placeholder of the obb_download_failed string.
		statusText.setText(getContext().getString(R.string.obb_download_failed, reason));
		// The dialog stays visible with the reason while showDialog runs.
		showDialog.run();
	}
}
