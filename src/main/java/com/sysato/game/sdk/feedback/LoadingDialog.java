package com.sysato.game.sdk.feedback;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dialog with a spinner and a line of text, shown while the SDK waits for the server.
 */
public class LoadingDialog extends Dialog {
	private TextView loadingText;

	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(40, 40, 40, 40);
		layout.addView(new ProgressBar(context));
		loadingText = new TextView(context);
		loadingText.setPadding(30, 0, 0, 0);
		layout.addView(loadingText);
		setContentView(layout);
	}

	public void setLoadingText(String text) {
		loadingText.setText(text);
	}
}
