package com.sysato.game.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravovio.payment.PaymentCallback;
import com.bravovio.payment.WebPayment;
import com.sysato.game.sdk.OnPayListener;
import com.sysato.game.sdk.PayItem;

/**
 * Pays for the item pay_item_id with a WebPayment and reports to the OnPayListener stored under
 * listener_id, echoing the item id and the game's extra_data. The payment finishes the activity.
 */
public class PayFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		final int listenerId = bundle.getInt("listener_id", -1);
		final int itemId = bundle.getInt("pay_item_id", -1);
		final String extraData = bundle.getString("extra_data");

		new WebPayment(getActivity(), itemId, new PaymentCallback() {
			@Override
			public void onItemPaid(PayItem item) {
				OnPayListener listener = (OnPayListener) getObject(listenerId);
				if (listener != null) {
					listener.onPaySuccess(itemId, extraData, item);
				}
			}

			@Override
			public void onPayFailure(String message) {
				OnPayListener listener = (OnPayListener) getObject(listenerId);
				if (listener != null) {
					listener.onPayFailed(itemId, extraData, message);
				}
			}
		}).pay();
		return null;
	}
}
