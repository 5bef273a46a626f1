/*
 * Tests product queries and payments made through SysatoUtils, as a game would, against the test
 * server. pay and query call SysatoUtils from a game activity and keep the started SysatoActivity
 * in activity, so each test can check that it finished. A pay page is a WebViewDialog. returnFrom
 * sets the order's status on the server and then feeds the dialog the return URL, after which the
 * SDK checks the order and calls payListener. reports collects one array per callback.
 */
package com.sysato.game.sdk.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.bravovio.payment.WebPayment;
import com.bravovio.util.PrefsUtils;
import com.jiangshi.afk.sysato.R;
import com.sysato.game.sdk.OnPayListener;
import com.sysato.game.sdk.OnQueryListener;
import com.sysato.game.sdk.PayItem;
import com.sysato.game.sdk.ServerTestSupport;
import com.sysato.game.sdk.SysatoUtils;
import com.sysato.game.sdk.utils.IdUtils;
import com.velverel.lib.WebViewDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Query and pay as a game would, through SysatoUtils and SysatoActivity. */
@RunWith(RobolectricTestRunner.class)
// Instrumented, so that PaymentStatusChecker's System.currentTimeMillis follows Robolectric's clock.
@org.robolectric.annotation.Config(instrumentedPackages = "com.sysato.game.sdk.utils.PaymentStatusChecker")
public class PaymentTest extends ServerTestSupport {
	/**
	 * Each entry is {itemId, extraData, PayItem} on success or {itemId, extraData, message} on
	 * failure, in call order.
	 */
	private final List<Object[]> reports = new ArrayList<Object[]>();
	private Activity activity;

	private final OnPayListener payListener = new OnPayListener() {
		public void onPaySuccess(int itemId, String extraData, PayItem item) {
			reports.add(new Object[] { itemId, extraData, item });
		}

		public void onPayFailed(int itemId, String extraData, String message) {
			reports.add(new Object[] { itemId, extraData, message });
		}
	};

	@Before
	public void forgetProducts() {
		// cachedProducts is static and is filled by a query, so it is cleared before each test to
		// make every test fetch the products itself.
		WebPayment.cachedProducts = null;
	}

	private void pay(int itemId, String extra) {
		Activity game = game();
		SysatoUtils.pay(game, itemId, extra, null, payListener);
		activity = startedScreen(game);
	}

	private void query(OnQueryListener listener) {
		Activity game = game();
		SysatoUtils.query(game, listener);
		activity = startedScreen(game);
	}

	private WebViewDialog openPayPage(int itemId, String extra) throws Exception {
		pay(itemId, extra);
		// The pay page opens only after an answer from the server, so the test waits until the
		// latest dialog is a WebViewDialog that is showing.
		await(() -> ShadowDialog.getLatestDialog() instanceof WebViewDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		return (WebViewDialog) ShadowDialog.getLatestDialog();
	}

	/** The test marks the order (status "1", "-1", or null: pending), then the pay page returns. */
	private void returnFrom(Dialog dialog, String status) {
		WebView page = (WebView) dialog.findViewById(R.id.webview);
		// The order id comes from the URL the dialog loaded, which must be the server's
		// payment/page.
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.startsWith(server.baseUrl() + "payment/page?"));
		String orderId = Uri.parse(url).getQueryParameter("order_id");
		// A null status leaves the order as the server made it, which is pending.
		if (status != null) {
			server.setOrderStatus(orderId, status);
		}
		// Starting the return URL ends the payment for the dialog, which must close right away.
		shadowOf(page).getWebViewClient().onPageStarted(page,
				server.baseUrl() + "payment/return?order_id=" + orderId, null);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void queryHandsEveryProductAsAPayItemAndFailsWithAMessageWithoutTheServer() throws Exception {
		final List<Object> answers = new ArrayList<Object>();
		OnQueryListener listener = new OnQueryListener() {
			public void onQuerySuccess(PayItem[] items) {
				answers.add(items);
			}

			public void onQueryFailed(String message) {
				answers.add(message);
			}
		};
		logIn("payer@example.com", "secret");
		query(listener);
		await(() -> answers.size() == 1);
		PayItem[] items = (PayItem[]) answers.get(0);
		// The server offers three products. items[1] is item 2, with name, price, currency and
		// amount copied into the PayItem, giving "2 330 Gems 4.99 USD 4.99".
		assertEquals(3, items.length);
		assertEquals("2 330 Gems 4.99 USD 4.99", items[1].item_id + " " + items[1].name + " "
				+ items[1].price + " " + items[1].currencyCode + " " + items[1].amount);
		assertEquals(3, WebPayment.cachedProducts.products.length);
		assertTrue(activity.isFinishing());

		// With the server stopped, the query fails with the query_failed resource string and the
		// screen still finishes.
		server.stop();
		query(listener);
		await(() -> answers.size() == 2);
		assertEquals(IdUtils.getString(app, "query_failed"), answers.get(1));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void ordersMarkedPaidOrFailedReachTheGameAndPaidItemsAreKept() throws Exception {
		logIn("payer@example.com", "secret");
		returnFrom(openPayPage(2, "lvl=7"), "1");
		await(() -> reports.size() == 1);
		assertEquals(2, reports.get(0)[0]);
		assertEquals("lvl=7", reports.get(0)[1]);
		PayItem item = (PayItem) reports.get(0)[2];
		assertEquals("330 Gems 4.99 USD 4.99", item.name + " " + item.price + " " + item.currencyCode + " " + item.amount);
		assertTrue(activity.isFinishing());
		// A paid item is also kept as JSON under paid_items in preferences.
		List<PayItem> kept = JSON.parseArray(PrefsUtils.getString(app, "paid_items", "[]"), PayItem.class);
		assertEquals(1, kept.size());
		assertEquals("2 330 Gems", kept.get(0).item_id + " " + kept.get(0).name);

		// A status of -1 reaches the game as the message "pay status:-1".
		returnFrom(openPayPage(3, "x"), "-1");
		await(() -> reports.size() == 2);
		assertArrayEquals(new Object[] { 3, "x", "pay status:-1" }, reports.get(1));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aPendingOrderEndsAfterTheTimeoutInADialogWhoseOkReportsFailure() throws Exception {
		logIn("payer@example.com", "secret");
		long start = SystemClock.uptimeMillis();
		returnFrom(openPayPage(1, "e"), null);
		await(() -> {
			// Each poll advances the main looper by 1500 ms of simulated time. The pending order
			// is checked until the timeout dialog appears, which the test sees as more than 30000
			// ms of uptime.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
			return ShadowAlertDialog.getLatestAlertDialog() != null;
		});
		assertTrue(SystemClock.uptimeMillis() - start > 30000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(IdUtils.getString(app, "pay_timeout"), shadowOf(dialog).getMessage().toString());
		// Nothing is reported until the dialog is answered; its OK button then reports the failure
		// as "pay status:-1".
		assertTrue(reports.isEmpty());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new Object[] { 1, "e", "pay status:-1" }, reports.get(0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void closingThePayPageOrARefusedOrderReportsFailure() throws Exception {
		logIn("payer@example.com", "secret");
		// Closing the pay page reports pay_cancelled at once, with no wait.
		openPayPage(1, "e").findViewById(R.id.close).performClick();
		assertArrayEquals(new Object[] { 1, "e", IdUtils.getString(app, "pay_cancelled") }, reports.get(0));
		assertTrue(activity.isFinishing());

		// Item 99 is not among the products, so the message "no such item" reaches the game as a
		// failure.
		pay(99, "e");
		await(() -> reports.size() == 2);
		assertArrayEquals(new Object[] { 99, "e", "no such item" }, reports.get(1));
		assertTrue(activity.isFinishing());
	}
}
