/*
 * Shows a loading dialog the user cannot cancel, starts WebPayment.loadProducts and returns no
 * view, so the callback does all the work. When the answer comes it dismisses the dialog and finds
 * the OnQueryListener by listenerId. A null result becomes onQueryFailed; otherwise each
 * ProductItem is copied field by field into a PayItem, in the same order. The activity then
 * finishes whether or not a listener was found.
 */
package com.sysato.game.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravovio.payment.WebPayment;
import com.bravovio.web.ResponseCallback;
import com.sysato.game.sdk.OnQueryListener;
import com.sysato.game.sdk.PayItem;
import com.sysato.game.sdk.modules.ApiPaymentProducts;
import com.sysato.game.sdk.utils.IdUtils;

/**
 * Asks the server for the products (kept in WebPayment.cachedProducts), hands them to the
 * OnQueryListener stored under listener_id as PayItems, and finishes.
 */
public class QueryFragment extends BaseFragment {

	/**
	 * Stays 0 when there are no arguments, and is -1 when the key is missing.
	 */
	private int listenerId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final Activity activity = getActivity();
		Bundle bundle = getArguments();
		if (bundle != null) {
			listenerId = bundle.getInt("listener_id", -1);
		}

		// Not cancelable, so the screen stays until the server answers.
		showLoading(IdUtils.getString(activity, "connect_server"), false, null);
		WebPayment.loadProducts(new ResponseCallback() {
			@Override
			public String onResponse(int what, Bundle headers, Object result) {
				dismissLoading();
				OnQueryListener listener = (OnQueryListener) getObject(listenerId);
				if (listener != null) {
					if (result == null) {
						listener.onQueryFailed(IdUtils.getString(activity, "query_failed"));
					} else {
						ApiPaymentProducts.ProductItem[] products = ((ApiPaymentProducts) result).products;
						// Same length and order as the server's products array.
						PayItem[] items = new PayItem[products.length];
						for (int i = 0; i < products.length; i++) {
							items[i] = new PayItem();
							items[i].item_id = products[i].id;
							items[i].name = products[i].name;
							items[i].price = products[i].price;
							items[i].currencyCode = products[i].currencyCode;
							items[i].amount = products[i].amount;
						}
						listener.onQuerySuccess(items);
					}
				}
				// Runs in every case, including when no listener is stored.
				activity.finish();
				return null;
			}
		});
		// No view: the loading dialog is all the user sees.
		return null;
	}
}
