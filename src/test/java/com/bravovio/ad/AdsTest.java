/*
 * Drives the ad layer end to end against the loopback server that ServerTestSupport supplies.
 * serveSites installs a site config for tcad id "tcad7" and waits until the SDK has fetched it.
 * The splash, interstitial and house-ad tests then run views on Robolectric's paused main looper,
 * advance it with idle, and check what the shared listener heard and what reports reached the
 * server. Other tests call AdConfigure directly, with configs parsed from JSON, to check weighted
 * vendor picking, option filters and the per-type show interval. Every callback is recorded as
 * "<callback> <vendor number>" so whole sequences can be compared as lists.
 */
package com.bravovio.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravovio.ad.modules.ApiSitesResult;
import com.bravovio.ad.vendors.AdQxun;
import com.bravovio.util.PrefsUtils;
import com.jiangshi.afk.sysato.R;
import com.sysato.game.sdk.ServerTestSupport;
import com.sysato.server.AdEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest extends ServerTestSupport {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Shared by every callback of the listener below, so its order is the order the ad code called
	 * them.
	 */
	private final List<String> events = new ArrayList<>();
	private final AdListener listener = new AdListener() {
		public void onReceiveAd(int vendor) { events.add("receive " + vendor); }
		public void onReceiveAdFailed(int vendor, int reason) { events.add("failed " + vendor); }
		public void onAdShow(int vendor) { events.add("show " + vendor); }
		public void onAdDismiss(int vendor) { events.add("dismiss " + vendor); }
		public void onAdClick(int vendor) { events.add("click " + vendor); }
		public void onAdAction(String action) { events.add("action " + action); }
	};

	/** The server's config for tcad7, fetched as the SDK does once it knows its tcad id. */
	private void serveSites(String config) throws Exception {
		AdEndpoints.of(server).setSites("tcad7", config);
		// Captured before the fetch. The await below compares by identity, so it ends only once
		// the fetch has replaced this object, even when an earlier call already set one.
		final ApiSitesResult before = AdConfigure.getAdSites(null);
		AdStatistics.init(activity);
		// Setting the tcad id is what starts the fetch of its config from the server.
		AdStatistics.setTcadId(activity, "tcad7");
		await(() -> AdConfigure.getAdSites(null) != before);
	}

	private static void idle(long millis) {
		// Runs the main-looper tasks that fall due within this span of the paused clock, so
		// delayed timeouts fire at a known point.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void splashLoadsTheConfiguredStartAppAdAndTheServerGetsTheShowReport() throws Exception {
		// The only splash entry is starapp with a timeout of 3. Its show arrives within the first
		// second, and its dismiss arrives once the second idle brings the clock to 3000 ms.
		serveSites("{vendors:{splash:[{vendor:'starapp',key:'app1,1,splash',weight:1,timeout:3}]}}");
		AdSplashView splash = new AdSplashView(activity).setStartAppSplashRes(R.layout.webview_fullscreen);
		splash.setListener(listener);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(splash);
		idle(1000);
		assertEquals(Arrays.asList("show 33"), events);
		idle(2000);
		assertEquals(Arrays.asList("show 33", "dismiss 33"), events);
		// Reports are posted asynchronously, so the test waits for the first one before reading
		// its fields.
		await(() -> !AdEndpoints.of(server).reports().isEmpty());
		JSONObject report = AdEndpoints.of(server).reports().get(0);
		assertEquals("tcad7 show starapp 4", report.getString("tcad_id") + " " + report.getString("event")
				+ " " + report.getString("vendor") + " " + report.getString("type"));
	}

	@Test
	public void interstitialShowsOnceReadyThenTheIntervalHoldsTheNextBack() throws Exception {
		// vungle has weight 0, so starapp is the vendor loaded and received.
		serveSites("{vendors:{interstitial:[{vendor:'vungle',key:'vg',weight:0},{vendor:'starapp',key:'app1',weight:1}]},"
				+ "intervals:{interstitial:60}}");
		InterstitialManager manager = new InterstitialManager(activity, listener);
		idle(0);
		assertEquals(Arrays.asList("receive 33"), events);
		assertTrue(manager.tryShow());
		// Dismissing the dialog closes the ad, and idle(0) then delivers the dismiss callback.
		ShadowDialog.getLatestDialog().dismiss();
		idle(0);
		assertEquals(Arrays.asList("receive 33", "show 33", "dismiss 33"), events);
		// Held so the test can tell whether a later tryShow replaces the interstitial.
		AdInterstitialView reloaded = manager.interstitial;
		// The 60-second interval has just started, so tryShow refuses. The check after idle shows
		// that it also starts a new load in a fresh interstitial.
		assertFalse(manager.tryShow());
		idle(0);
		assertNotSame(reloaded, manager.interstitial);
	}

	@Test
	public void aLoadStillUnderWayWhenTryShowReloadsIsReleasedAndHeardNoMore() throws Exception {
		serveSites("{vendors:{interstitial:[{vendor:'starapp',key:'app1',weight:1}]},intervals:{interstitial:60}}");
		InterstitialManager manager = new InterstitialManager(activity, listener);
		// Called before the first load completes, tryShow returns false and reloads. Only one
		// receive is heard, so the released first load's result never reaches the listener.
		assertFalse(manager.tryShow());
		idle(0);
		assertEquals(Arrays.asList("receive 33"), events);
	}

	@Test
	public void releasingAnOlderVungleAdLeavesTheNewerOneHearingTheSdk() throws Exception {
		AdGenerator vungle = AdConfigure.getAdGenerator(AdConfigure.AD_VENDOR_VUNGLE);
		// Two wrappers for the same vendor, type and key. Releasing the older one must not cut the
		// newer one off from the vendor SDK's callbacks. containsAll is used because the older
		// wrapper may also have reported events before its release.
		AdVendor older = vungle.createAdViewWrapper(3, "vg", new Bundle(), activity, null, listener);
		AdVendor newer = vungle.createAdViewWrapper(3, "vg", new Bundle(), activity, null, listener);
		await(newer::isAvailable);
		older.release();
		assertTrue(newer.show());
		ShadowDialog.getLatestDialog().dismiss();
		idle(0);
		assertTrue(events.toString(), events.containsAll(Arrays.asList("show 23", "dismiss 23")));
	}

	@Test
	public void aNullEntryInAnInterstitialListIsSkippedWhenTheVendorsAreWarmed() throws Exception {
		List<Throwable> crashes = new ArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Vendor warming runs off the test thread, so its crashes are caught by a temporary
		// default handler. The sleep gives it 300 ms, and the handler is restored before asserting
		// so that a failure does not leave it installed.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		AdConfigure.setAdSites("nulls", JSON.parseObject("{vendors:{interstitial:[null,{vendor:'starapp',key:'a'}]}}",
				ApiSitesResult.class));
		Thread.sleep(300);
		Thread.setDefaultUncaughtExceptionHandler(before);
		assertEquals("[]", crashes.toString());
	}

	/** The house ad's image, served on loopback; its URL. */
	private String serveHouseImage() {
		// A 4x4 PNG, encoded once and served from memory on every request.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		server.endpoint("house.png", (p, body) -> png.toByteArray());
		return server.baseUrl() + "house.png";
	}

	private String reportedEvents() {
		// Flattens every report to "event type;" so a test can look for one pair by substring,
		// such as "show 4;".
		String events = "";
		for (JSONObject report : AdEndpoints.of(server).reports()) {
			events += report.getString("event") + " " + report.getString("type") + ";";
		}
		return events;
	}

	@Test
	public void aHouseAdShowsTheImageAtItsKeyAndHandsTheKeyOnWhenClicked() throws Exception {
		String url = serveHouseImage();
		// On the first pass the key is a served image, so the house ad is received and shown, and
		// a click hands its key URL on as an action. On the second pass the image is missing, so
		// only failed is heard and the click adds nothing, which gives the five events asserted
		// below.
		for (String image : Arrays.asList("house.png", "missing.png")) {
			// Count taken before this pass, so the await waits for this pass's first event.
			int heard = events.size();
			serveSites("{vendors:{splash:[{vendor:'1kxun',key:'" + server.baseUrl() + image + "',weight:1}]}}");
			AdSplashView splash = new AdSplashView(activity);
			splash.setListener(listener);
			((ViewGroup) activity.findViewById(android.R.id.content)).addView(splash);
			await(() -> events.size() > heard);
			splash.click();
		}
		assertEquals(Arrays.asList("receive 0", "show 0", "click 0", "action " + url, "failed 0"), events);
		await(() -> reportedEvents().contains("show 4;"));
	}

	@Test
	public void aHouseInterstitialShowsInAWindowOfItsOwnAndClosingItLoadsTheNext() throws Exception {
		serveSites("{vendors:{interstitial:[{vendor:'1kxun',key:'" + serveHouseImage() + "',weight:1}]},"
				+ "intervals:{interstitial:60}}");
		InterstitialManager manager = new InterstitialManager(activity, listener);
		await(() -> !events.isEmpty());
		assertTrue(manager.tryShow());
		Dialog window = ShadowDialog.getLatestDialog();
		assertTrue(window.isShowing());
		// The image view is the first child of the dialog's content, and a non-null drawable shows
		// that the served PNG was loaded into it.
		ImageView image = (ImageView) ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull(image.getDrawable());
		// Back closes the window, and idle(0) delivers the dismiss.
		window.onBackPressed();
		idle(0);
		assertFalse(window.isShowing());
		assertEquals(Arrays.asList("receive 0", "show 0", "dismiss 0"), events);
		// Refused by the 60-second interval that started at the show.
		assertFalse(manager.tryShow());
		await(() -> reportedEvents().contains("show 3;"));
	}

	private static ApiSitesResult.TCApiSitesResultVendorConfigItem pick(int type, List<String> exclude, int options) {
		// Always reads site id "rules", which the next test installs.
		return AdConfigure.getRandomVendor("rules", type, exclude, options);
	}

	@Test
	public void vendorsArePickedByWeightSkippingExcludedUnregisteredAndFilteredOnes() {
		// In the banner list, the assertions let only starapp (weight 3) and vungle (weight 1)
		// through. admob, with weight 50, and 1kxun, with weight 0, never come out.
		AdConfigure.setAdSites("rules", JSON.parseObject("{vendors:{banner:["
				+ "{vendor:'starapp',key:'a',weight:3,isPortraitSupport:true},"
				+ "{vendor:'vungle',key:'b',weight:1,isLandscapeSupport:true},"
				+ "{vendor:'admob',key:'c',weight:50},{vendor:'1kxun',key:'d',weight:0}],"
				+ "interstitial:[{vendor:'x-vast-pre',key:'e',weight:1},{vendor:'vungle',key:'f',weight:1}]}}",
				ApiSitesResult.class));
		int starapp = 0;
		for (int i = 0; i < 400; i++) {
			String vendor = pick(1, null, 0).vendor;
			assertTrue(vendor, vendor.equals("starapp") || vendor.equals("vungle"));
			starapp += vendor.equals("starapp") ? 1 : 0;
		}
		// Weights of 3 to 1 give an expected 300 starapp picks out of 400, and 250 to 350 allows
		// for random spread.
		assertTrue(String.valueOf(starapp), starapp > 250 && starapp < 350);
		// The exclude list may hold null, and excluding starapp leaves vungle.
		assertEquals("vungle", pick(1, Arrays.asList(null, "starapp"), 0).vendor);
		// Only vungle sets isLandscapeSupport and only starapp sets isPortraitSupport, so each
		// option leaves one entry. Portrait-only combined with excluding starapp leaves none,
		// hence the null.
		assertEquals("vungle", pick(1, null, AdConfigure.OPTION_LANDSCAPE_ONLY).vendor);
		assertEquals("starapp", pick(1, null, AdConfigure.OPTION_PORTRAIT_ONLY).vendor);
		assertNull(pick(1, Arrays.asList("starapp"), AdConfigure.OPTION_PORTRAIT_ONLY));
		// Type 3 picks from the interstitial list. The pre option keeps x-vast-pre, and the un-pre
		// option keeps vungle.
		assertEquals("x-vast-pre", pick(3, null, AdConfigure.OPTION_INTER_PRE_ONLY).vendor);
		assertEquals("vungle", pick(3, null, AdConfigure.OPTION_INTER_UNPRE_ONLY).vendor);
		// No splash list is configured, so nothing is picked.
		assertNull(pick(AdConfigure.AD_TYPE_SPLASH, null, 0));
		ApiSitesResult.TCApiSitesResultVendorConfigItem vastPre = pick(3, null, AdConfigure.OPTION_INTER_PRE_ONLY);
		// The x-vast-pre item and the admob vendor both resolve to AdQxun's generator, while
		// starapp's item does not.
		assertSame(AdQxun.getAdGenerator(), AdConfigure.getAdGenerator(vastPre));
		assertSame(AdQxun.getAdGenerator(), AdConfigure.getAdGenerator(AdConfigure.AD_VENDOR_ADMOB));
		assertNotSame(AdQxun.getAdGenerator(), AdConfigure.getAdGenerator(pick(1, null, AdConfigure.OPTION_PORTRAIT_ONLY)));
	}

	@Test
	public void checkIntervalHoldsAdsBackUntilTheConfiguredSecondsHavePassed() {
		// Site "iv" configures only an interstitial interval, of 60 seconds.
		AdConfigure.setAdSites("iv", JSON.parseObject("{intervals:{interstitial:60}}", ApiSitesResult.class));
		// No last time is saved yet, so the ad may show.
		assertTrue(AdConfigure.checkInterval(app, "iv", AdConfigure.AD_TYPE_INTERSTITIAL));
		AdConfigure.setLastTime(app, "iv", AdConfigure.AD_TYPE_INTERSTITIAL);
		assertFalse(AdConfigure.checkInterval(app, "iv", AdConfigure.AD_TYPE_INTERSTITIAL));
		// Banner has no saved time and is allowed.
		assertTrue(AdConfigure.checkInterval(app, "iv", AdConfigure.AD_TYPE_BANNER));
		// Writes the saved time directly, in seconds, as 61 seconds ago. That is past the
		// 60-second interval, so the check passes again.
		PrefsUtils.putInt(app, "ivlast_interstitial_time", (int) (System.currentTimeMillis() / 1000) - 61);
		assertTrue(AdConfigure.checkInterval(app, "iv", AdConfigure.AD_TYPE_INTERSTITIAL));
		// Native, and an unknown site id, both give false.
		assertFalse(AdConfigure.checkInterval(app, "iv", AdConfigure.AD_TYPE_NATIVE));
		assertFalse(AdConfigure.checkInterval(app, "none", AdConfigure.AD_TYPE_INTERSTITIAL));
	}
}
