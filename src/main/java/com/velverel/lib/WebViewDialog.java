/*
 * Shows a full-screen translucent dialog whose WebView loads one URL, with a separate progress
 * dialog shown while each page loads. onCreate builds that spinner and the key handling, then
 * setUpWebView inflates the layout, derives a scheme-and-host prefix from the URL and installs the
 * WebViewClient. The client dismisses the dialog when the delegate accepts a page URL as a
 * redirect, on load errors, and on SSL errors for pages neither on https nor under that prefix; in
 * the error cases it also calls delegate.closeWebView. When closable, the buttons and back key
 * step back through history or close; otherwise the button bar is hidden.
 */
package com.velverel.lib;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.jiangshi.afk.sysato.R;

public class WebViewDialog extends Dialog {

    private WebView mWebView;
    private ProgressDialog mSpinner;


    private boolean closable;
    private String requestUrl;
    private WebViewDialogDelegate delegate;

    public interface WebViewDialogDelegate {
        void closeWebView();
        boolean checkRedirectUrl(String url);
    }

    /**
     * The dialog only stores its arguments here; the WebView and spinner are created in onCreate,
     * so nothing loads until the dialog is shown.
     */
    public WebViewDialog(Context context, String url, final WebViewDialogDelegate _delegate, boolean _isClosable) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.requestUrl = url;
        this.delegate = _delegate;
        this.closable = _isClosable;
    }

    /**
     * mSpinner is only assigned in onCreate, so this expects the dialog to have been created; the
     * WebView is destroyed and nulled before dismissing, so later onBack calls do nothing.
     */
    private void onClose() {
        try {
            this.mSpinner.dismiss();

            if (mWebView != null) {
                mWebView.stopLoading();
                mWebView.destroy();
                mWebView = null;
            }
        } catch (Exception e) {
        }

        dismiss();
        if (delegate != null) {
            delegate.closeWebView();
        }
    }

    /**
     * The back action first walks the WebView history and closes the dialog only when there is no
     * earlier page.
     */
    private void onBack() {
        if (mWebView != null) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                onClose();
            }
        }
    }


    private class CSWebViewClient extends WebViewClient {
        private boolean isIgnoreUrl;
        private String domainUrl;

        private WebViewDialogDelegate clientDelegate;

        /**
         * domainUrl is the prefix computed in setUpWebView and is fixed for the life of this
         * client.
         */
        private CSWebViewClient(WebViewDialogDelegate _delegate, String _domainUrl) {
            this.domainUrl = _domainUrl;
            this.clientDelegate = _delegate;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (clientDelegate != null) {
                clientDelegate.closeWebView();
            }
            WebViewDialog.this.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A URL accepted by the delegate stops loading and dismisses the dialog without
            // calling closeWebView, unlike the error paths.
            if (clientDelegate != null && clientDelegate.checkRedirectUrl(url)) {
                view.stopLoading();
                WebViewDialog.this.dismiss();
            } else {
                // isIgnoreUrl is recomputed for every page start and is what onReceivedSslError
                // later consults for that page.
                this.isIgnoreUrl = url.startsWith("https:");
                if (!this.isIgnoreUrl) {
                    this.isIgnoreUrl = url.startsWith(this.domainUrl);
                }
                super.onPageStarted(view, url, favicon);
                mSpinner.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (mSpinner.isShowing()) {
                mSpinner.dismiss();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Both branches cancel the SSL request; the flag only decides whether the dialog is
            // also closed and the delegate told.
            if (!this.isIgnoreUrl) {
                handler.cancel();
                if (clientDelegate != null) {
                    clientDelegate.closeWebView();
                }
                WebViewDialog.this.dismiss();
            } else {
                handler.cancel();
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView() {

        setContentView(R.layout.webview_fullscreen);
        mWebView = (WebView) findViewById(R.id.webview);
        Button btnBack = (Button) findViewById(R.id.back);
        Button btnClose = (Button) findViewById(R.id.close);
        mWebView.setScrollContainer(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Strip path segments until only the scheme and host remain
        String domainUrl = this.requestUrl;
        // The cut-off of 10 keeps the scheme's double slash; e.g. with slashes at indices 6, 7, 19
        // and 24 the string is cut at 24, then at 19, then stops because the last slash is at 7.
        while (true) {
            int pos = domainUrl.lastIndexOf('/');
            if (pos > 10) {
                domainUrl = domainUrl.substring(0, pos);
            } else {
                break;
            }
        }
        // Loading starts only after the client is installed, so the first page's start already
        // goes through the redirect and spinner logic.
        mWebView.setWebViewClient(new CSWebViewClient(this.delegate, domainUrl) );
        mWebView.loadUrl(this.requestUrl);
        if (this.closable) {
            btnBack.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    onBack();
                }
            });
            btnClose.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    onClose();
                }
            });
        } else {
            this.findViewById(R.id.relayout).setVisibility(View.GONE);

            // Returning true for ACTION_MOVE consumes drags, so a non-closable page cannot be
            // scrolled by touch while taps still reach it.
            mWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.performClick();
                    }
                    return (event.getAction() == MotionEvent.ACTION_MOVE);
                }
            });
        }
        mWebView.setVisibility(View.VISIBLE);
    }

    /**
     * The spinner must exist before setUpWebView starts loading, because onPageStarted shows it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSpinner = new ProgressDialog(getContext());

        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage("Loading...");
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        if (this.closable) {
            // The same listener is put on the spinner so the back key still works while the
            // spinner dialog has focus.
            DialogInterface.OnKeyListener closeListener = new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        onBack();
                        return true;
                    }
                    return false;
                }
            };
            mSpinner.setOnKeyListener(closeListener);
            setOnKeyListener(closeListener);
        } else {
            mSpinner.setCancelable(false);
            setCancelable(false);
        }


        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setUpWebView();
    }

    public void setTitle(String title) {
        TextView titleView = (TextView) findViewById(com.facebook.R.id.title);
        titleView.setText(title);
    }

}
