/*
 * Checks WebViewDialog with this test class as its delegate. A closable dialog shows its top bar
 * and a non-closable one hides it. The page URL is loaded on show, and the dialog closes only when
 * a page starts whose URL the delegate accepts.
 */
package com.velverel.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.*;

import com.jiangshi.afk.sysato.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class WebViewDialogTest implements WebViewDialog.WebViewDialogDelegate {
	private static final String PAGE = "http://127.0.0.1/pay/page";
	private static final String RETURN = "http://127.0.0.1/pay/return";

	@Test
	public void opensHidesBarWhenNotClosableClosesOnAcceptedRedirect() {
		// The last argument true makes the dialog closable, which shows the bar with id relayout.
		WebViewDialog closable = new WebViewDialog(Robolectric.setupActivity(android.app.Activity.class), PAGE, this, true);
		closable.show();
		assertEquals(View.VISIBLE, closable.findViewById(R.id.relayout).getVisibility());

		WebViewDialog dialog = new WebViewDialog(closable.getContext(), PAGE, this, false);
		dialog.show();
		WebView webView = dialog.findViewById(R.id.webview);
		assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
		assertEquals(View.GONE, dialog.findViewById(R.id.relayout).getVisibility());
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// PAGE + "2" is refused by checkRedirectUrl, so the dialog stays open; only RETURN closes
		// it.
		client.onPageStarted(webView, PAGE + "2", null);
		assertTrue(dialog.isShowing());
		client.onPageStarted(webView, RETURN, null);
		assertFalse(dialog.isShowing());
	}

	/**
	 * Left empty: the assertions use only the dialog's own showing state.
	 */
	public void closeWebView() {
	}

	/**
	 * Accepts exactly the return URL and nothing else.
	 */
	public boolean checkRedirectUrl(String url) {
		return url.equals(RETURN);
	}
}
