package com.bravovio.payment;

import android.app.Activity;
import android.os.Bundle;

import com.bravovio.util.Config;
import com.bravovio.web.ResponseCallback;
import com.sysato.game.sdk.api.LoginApi;
import com.sysato.game.sdk.feedback.LoadingDialog;
import com.sysato.game.sdk.modules.ApiPaymentOrder;
import com.sysato.game.sdk.modules.ApiPaymentProducts;
import com.sysato.game.sdk.utils.IdUtils;
import com.sysato.game.sdk.utils.PaymentStatusChecker;
import com.velverel.lib.WebViewDialog;

/**
 * Pays for one item on the web: fetches the products when they are not cached, asks the server for
 * an order (with the user's token, the app key and the game user id), opens the order's pay page
 * in a WebViewDialog, and when the page goes to the order's return address hands the order to
 * PaymentStatusChecker, which reports to the callback. Closing the page reports failure.
 */
public class WebPayment implements WebViewDialog.WebViewDialogDelegate {

	/** The products the server last answered; PaymentStatusChecker reads the paid item's details here. */
	public static ApiPaymentProducts cachedProducts;

	private final Activity activity;
	private final int itemId;
	private final PaymentCallback callback;
	private LoadingDialog loading;
	private ApiPaymentOrder.Data order;

	public WebPayment(Activity activity, int itemId, PaymentCallback callback) {
		this.activity = activity;
		this.itemId = itemId;
		this.callback = callback;
	}

	/**
	 * Asks the server for the products. A list is cached and handed to cb; cb gets null when the
	 * server could not be reached or answered no list.
	 */
	public static void loadProducts(final ResponseCallback cb) {
		LoginApi.request("payment/products", LoginApi.params(), null, ApiPaymentProducts.class, 0,
				new ResponseCallback() {
					@Override
					public String onResponse(int what, Bundle headers, Object result) {
						ApiPaymentProducts answer = (ApiPaymentProducts) result;
						if (answer != null && answer.products != null) {
							cachedProducts = answer;
						} else {
							answer = null;
						}
						return cb.onResponse(what, headers, answer);
					}
				});
	}

	public void pay() {
		loading = new LoadingDialog(activity);
		loading.setLoadingText(IdUtils.getString(activity, "connect_server"));
		loading.setCancelable(false);
		loading.show();
		if (cachedProducts != null) {
			createOrder();
		} else {
			loadProducts(new ResponseCallback() {
				@Override
				public String onResponse(int what, Bundle headers, Object result) {
					if (result == null) {
						fail(IdUtils.getString(activity, "pay_failed"));
					} else {
						createOrder();
					}
					return null;
				}
			});
		}
	}

	private void createOrder() {
		LoginApi.request("payment/order", LoginApi.params("token", Config.serverKey, "app_key", Config.appKey,
				"game_user_id", Config.gameUserId, "item_id", String.valueOf(itemId)), null,
				ApiPaymentOrder.class, 0, new ResponseCallback() {
					@Override
					public String onResponse(int what, Bundle headers, Object result) {
						ApiPaymentOrder answer = (ApiPaymentOrder) result;
						if (answer == null || answer.data == null) {
							fail(answer != null && answer.message != null ? answer.message
									: IdUtils.getString(activity, "pay_failed"));
						} else {
							order = answer.data;
							loading.dismiss();
							new WebViewDialog(activity, order.payUrl, WebPayment.this, true).show();
						}
						return null;
					}
				});
	}

	@Override
	public boolean checkRedirectUrl(String url) {
		if (order == null || !url.startsWith(order.returnUrl)) {
			return false;
		}
		PaymentStatusChecker.getInstance().startPayment(activity, order.orderId, itemId, order.description,
				callback);
		return true;
	}

	@Override
	public void closeWebView() {
		fail(IdUtils.getString(activity, "pay_cancelled"));
	}

	private void fail(String message) {
		loading.dismiss();
		callback.onPayFailure(message);
		activity.finish();
	}
}
