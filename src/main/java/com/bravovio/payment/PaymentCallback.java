package com.bravovio.payment;

import com.sysato.game.sdk.PayItem;

/**
 * How a web payment ends: the paid item, or why it failed.
 */
public interface PaymentCallback {
	void onItemPaid(PayItem item);

	void onPayFailure(String message);
}
