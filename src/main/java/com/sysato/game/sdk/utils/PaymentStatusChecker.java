/*
 * Polls one order's payment status until the server reports it paid or failed, or it has been
 * pending too long. startPayment stores the activity, order and start time and sends the first
 * query. Each pending reply schedules another query 1.5 seconds later through a main-looper
 * Handler. Once 30 seconds have passed, a timeout dialog appears instead, and its button reports
 * failure. The shared instance holds a single order, so a new startPayment replaces the one being
 * polled.
 */
package com.sysato.game.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sysato.game.sdk.PayItem;
import com.sysato.game.sdk.api.LoginApi;
import com.sysato.game.sdk.modules.ApiCheckDataReset;
import com.sysato.game.sdk.modules.ApiPaymentProducts;
import com.sysato.game.sdk.store.PayItemStore;
import com.bravovio.payment.PaymentCallback;
import com.bravovio.payment.WebPayment;
import com.bravovio.web.ResponseCallback;

public class PaymentStatusChecker {

    private final static String TAG = PaymentStatusChecker.class.getSimpleName();
    private static PaymentStatusChecker sInstance = null;

    private final int POLL_INTERVAL_MS = 1500;
    private final int INITIAL_STATE = 0;
    private final int DEFAULT_STATE = 1;

    /**
     * Status strings are compared with equals; a reply carrying any other value schedules nothing,
     * so polling ends without a callback.
     */
    private String mSuccessStatus = "1";
    private String mFailedStatus = "-1";
    private String mPendingStatus = "0";

    private Handler mHandler;
    private Activity mActivity;
    private PayOrder mOrder;
    private String mOrderId;

    /**
     * Zero means no timeout is armed; isTimedOut clears it after firing once.
     */
    private long mStartTime = 0L;
    private long mLastCheckTime;

    private class PayOrder {
        int itemId;
        String orderId;
        String description;
        PaymentCallback callback;

        public PayOrder(int item, String orderId, String description, PaymentCallback callback) {
            this.itemId = item;
            this.orderId = orderId;
            this.description = description;
            this.callback = callback;
        }
    }

    public PaymentStatusChecker() {
        // Message INITIAL_STATE triggers a query, so a delayed send repeats the poll.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case INITIAL_STATE:
                        queryPayStatus();
                        break;
                }
            }
        };
    }

    public static PaymentStatusChecker getInstance() {
        if (sInstance == null) {
            sInstance = new PaymentStatusChecker();
        }
        return sInstance;
    }

    /**
     * Resets the timeout clock and replaces the previous order before the first query.
     */
    public void startPayment(Activity activity, String orderId, int item, String description,
            PaymentCallback callback) {
        this.mOrderId = orderId;
        this.mActivity = activity;
        mStartTime = System.currentTimeMillis();
        mOrder = new PayOrder(item, mOrderId, description, callback);
        queryPayStatus();
    }

    /**
     * Only the timeout branch checks mActivity, so after detach a timeout shows no dialog.
     */
    public void detach() {
        mActivity = null;
    }

    // Polls the order status until it is paid, failed or timed out
    private void queryPayStatus() {
        if (mOrder != null) {
            LoginApi.checkOrderStatus(mOrder.orderId, new ResponseCallback() {
                @Override
                public String onResponse(int what, Bundle headers, Object result) {
                    // Only a successful ApiCheckDataReset reply is acted on; any other result
                    // schedules no further query.
                    if (result != null && result instanceof ApiCheckDataReset) {
                        ApiCheckDataReset orderStatus = (ApiCheckDataReset) result;
                        if (orderStatus.isSuccess()) {
                            if (orderStatus.status.equals(mSuccessStatus)) {
                                // The item is filled from the cached product whose id matches and
                                // saved before the callback. Without a match the callback gets an
                                // item carrying only its id.
                                PayItem item = new PayItem();
                                item.item_id = mOrder.itemId;
                                ApiPaymentProducts.ProductItem[] products =
                                        WebPayment.cachedProducts.products;
                                int length = products.length;
                                for (int i = 0; i < length; ++i) {
                                    ApiPaymentProducts.ProductItem p = products[i];
                                    if (p.id == item.item_id) {
                                        item.name = p.name;
                                        item.amount = p.amount;
                                        item.currencyCode = p.currencyCode;
                                        item.price = p.price;
                                        PayItemStore.save(mActivity.getApplicationContext(), item);
                                    }
                                }
                                mOrder.callback.onItemPaid(item);
                                mActivity.finish();
                            }
                            else if (orderStatus.status.equals(mFailedStatus)) {
                                mOrder.callback.onPayFailure("pay status:" + mFailedStatus);
                                mActivity.finish();
                            }
                            else if (orderStatus.status.equals(mPendingStatus)) {
                                // Checked only on pending replies, so a paid or failed reply never
                                // shows the timeout dialog.
                                if (isTimedOut()) {
                                    if (mActivity != null) showErrorDialog("pay_timeout");
                                }
                                else {
                                    mHandler.sendEmptyMessageDelayed(INITIAL_STATE, POLL_INTERVAL_MS);
                                }
                            }
                        }
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Started at 0 ms, a pending reply at 31000 ms exceeds 30000, so this returns true and zeroes
     * mStartTime; every later call returns false until startPayment runs again.
     */
    private boolean isTimedOut() {
        mLastCheckTime = System.currentTimeMillis();
        if (mStartTime != 0 && (mLastCheckTime - mStartTime) > 30 * 1000) {
            mStartTime = 0;
            return true;
        }
        return false;
    }

    private void showErrorDialog(String failedString) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(IdUtils.getStringId(mActivity, failedString));
        builder.create();
        setOkButton(builder);
        builder.show();
    }

    /**
     * The button ends the payment the same way a failed status does: a failure callback, then
     * finishing the activity.
     */
    private void setOkButton(AlertDialog.Builder builder) {
        builder.setPositiveButton(IdUtils.getStringId(mActivity, "positive"),
                new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mOrder.callback.onPayFailure("pay status:" + mFailedStatus);
                        mActivity.finish();
                    }
                });
    }
}
