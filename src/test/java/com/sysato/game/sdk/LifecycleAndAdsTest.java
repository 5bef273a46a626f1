/*
 * Checks the lifecycle hooks and ad calls a game makes through SysatoUtils, against the server
 * that ServerTestSupport provides. createWithAds authorizes an app key, gets a tcad id from the
 * server, installs an ad config under that id and waits until onCreate has fetched it. splash then
 * starts QxSplashActivity the way the game would. Timing checks run on Robolectric's paused main
 * looper through idle, while the overlay permission, the camera result and the back key are driven
 * through Robolectric's shadows.
 */
package com.sysato.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bravovio.ad.AdConfigure;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.modules.ApiSitesResult;
import com.bravovio.util.PrefsUtils;
import com.jiangshi.afk.sysato.R;
import com.sysato.game.sdk.api.LoginApi;
import com.sysato.game.sdk.modules.ApiGetTcadResult;
import com.sysato.game.sdk.service.FloatWindowService;
import com.sysato.game.sdk.utils.IdUtils;
import com.sysato.game.sdk.utils.PhotoUtils;
import com.sysato.server.AdEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LifecycleAndAdsTest extends ServerTestSupport {
	/**
	 * Method names in call order, filled by the proxy below.
	 */
	private final List<String> heard = new ArrayList<>();
	/** Hears every AdListener call by its method's name. */
	private final AdListener listener = (AdListener) Proxy.newProxyInstance(AdListener.class.getClassLoader(),
			new Class<?>[] { AdListener.class }, (p, method, args) -> heard.add(method.getName()) ? null : null);

	/** The game authorizes its app key, the server sets its tcad id's ad config, onCreate fetches both. */
	private String createWithAds(Activity game, String config) throws Exception {
		SysatoUtils.authorization(game, "h3-key");
		// The tcad id comes from the server, so the config is installed under the same id the SDK
		// will ask for.
		String tcadId = ((ApiGetTcadResult) call(cb -> LoginApi.requestTcadId(game, cb))).data.tcadId;
		AdEndpoints.of(server).setSites(tcadId, config);
		// Captured before onCreate, so the await ends when the fetch has replaced this object.
		ApiSitesResult before = AdConfigure.getAdSites(null);
		SysatoUtils.onCreate(game);
		await(() -> AdConfigure.getAdSites(null) != before);
		return tcadId;
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static QxSplashActivity splash(Activity game) {
		SysatoUtils.showQxSplash(game, R.layout.webview_fullscreen);
		// showQxSplash only records the start intent, and building the activity from that intent
		// runs the splash.
		return Robolectric.buildActivity(QxSplashActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	@Test
	public void splashWaitsForTheAdOnCreateConfiguredElseThreeSeconds() throws Exception {
		Activity game = game();
		// An empty config has no splash vendor, so the screen is still up at 2900 ms and has
		// finished by 3000 ms.
		createWithAds(game, "{}");
		QxSplashActivity none = splash(game);
		idle(2900);
		assertFalse(none.isFinishing());
		idle(100);
		assertTrue(none.isFinishing());

		// A second createWithAds installs a splash entry with timeout 5. The screen is still up at
		// 4000 ms and has finished by 5000 ms.
		String tcadId = createWithAds(game, "{vendors:{splash:[{vendor:'starapp',key:'app1,1,splash',weight:1,timeout:5}]}}");
		QxSplashActivity shown = splash(game);
		idle(4000);
		assertFalse(shown.isFinishing());
		await(() -> !AdEndpoints.of(server).reports().isEmpty());
		JSONObject report = AdEndpoints.of(server).reports().get(0);
		// The show report carries this tcad id, which shows that the freshly fetched config is the
		// one in use.
		assertEquals(tcadId + " show", report.getString("tcad_id") + " " + report.getString("event"));
		idle(1000);
		assertTrue(shown.isFinishing());
	}

	@Test
	public void anInterstitialShowsOnceInitialized() throws Exception {
		try {
			// Showing before initAdInterstitial throws IllegalArgumentException.
			SysatoUtils.showAdInterstitial();
			fail();
		} catch (IllegalArgumentException expected) {
		}
		Activity game = game();
		createWithAds(game, "{vendors:{interstitial:[{vendor:'starapp',key:'app1',weight:1}]},intervals:{interstitial:60}}");
		SysatoUtils.initAdInterstitial(game, listener);
		// idle(0) lets the load finish, so onReceiveAd comes before the show.
		idle(0);
		assertTrue(SysatoUtils.showAdInterstitial());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(Arrays.asList("onReceiveAd", "onAdShow"), heard);
	}

	/** Float icons in the window manager. */
	private int icons() {
		int n = 0;
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			n += ((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY ? 1 : 0;
		}
		return n;
	}

	@Test
	public void resumeAndPauseReachTheTrackerAndTheFloatWindowOnceShown() throws Exception {
		logIn("hana", "secret");
		// The token this user is known by on the server, used below to read back the tracked
		// events.
		String token = PrefsUtils.getString(app, "user_token", null);
		Activity game = game();
		SysatoUtils.onResume(game);
		// Resume alone adds no icon before showFloatWindow has been called.
		assertEquals(0, icons());
		// 1500 ms of paused clock between resume and pause becomes one foreground event with a
		// duration of 1500.
		idle(1500);
		SysatoUtils.onPause(game);
		// Polls the server's event list for this token. Events arrive asynchronously, hence the
		// await.
		Callable<JSONArray> events = () -> ((JSONObject) call(cb -> LoginApi.request("event/list",
				LoginApi.params("token", token), null, JSONObject.class, 0, cb))).getJSONArray("data");
		await(() -> !events.call().isEmpty());
		JSONObject event = events.call().getJSONObject(0);
		assertEquals("foreground 1500", event.getString("event") + " " + event.getString("duration"));

		ShadowSettings.setCanDrawOverlays(true);
		SysatoUtils.showFloatWindow(game);
		// Robolectric records the service start without running it, so the test builds and starts
		// the service here.
		Robolectric.buildService(FloatWindowService.class, shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedService()).create().startCommand(0, 1);
		assertEquals(1, icons());
		// Pausing removes the icon, and resuming puts it back until dismissFloatWindow is called.
		SysatoUtils.onPause(game);
		assertEquals(0, icons());
		SysatoUtils.onResume(game);
		assertEquals(1, icons());
		SysatoUtils.dismissFloatWindow(game);
		assertEquals(0, icons());
	}

	/** The action of the last activity started for a result, or null. */
	private static String lastAsked(Activity screen) {
		// Peeks without consuming, so a null means nothing more was asked.
		ShadowActivity.IntentForResult last = shadowOf(screen).peekNextStartedActivityForResult();
		return last == null ? null : last.intent.getAction();
	}

	@Test
	public void screenAsksForTheOverlayAndHandsKeysAndResultsToItsFragment() throws Exception {
		logIn("kim", "secret");
		Activity game = game();
		// A null listener is accepted, and the screen still opens.
		SysatoUtils.changePassword(game, null);
		SysatoActivity screen = startedScreen(game);
		ShadowActivity shadow = shadowOf(screen);
		// Without the overlay permission, the screen asks for it at once.
		Intent ask = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
		// Cancelling shows an explanation dialog, and its positive button asks again.
		shadow.receiveResult(ask, Activity.RESULT_CANCELED, null);
		AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(explanation.isShowing());
		explanation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		ask = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
		// This time the permission is granted, so nothing further is asked.
		ShadowSettings.setCanDrawOverlays(true);
		shadow.receiveResult(ask, Activity.RESULT_OK, null);
		assertNull(lastAsked(screen));
		// The first back press is consumed and only shows the press-twice toast.
		assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(IdUtils.getString(app, "press_twice_exit"), ShadowToast.getTextOfLatestToast());

		// The float menu's account screen asks nothing now, and gets the camera's picture.
		SysatoActivity account = Robolectric.buildActivity(SysatoActivity.class,
				new Intent(app, SysatoActivity.class).putExtra("auto_action", 8)).setup().get();
		assertNull(lastAsked(account));
		PhotoUtils.takePhoto(account.fragment, false);
		// The camera's reply carries a bitmap in the "data" extra, which the fragment saves as
		// photo.jpg in the cache dir.
		shadowOf(account).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		assertTrue(new File(account.getCacheDir(), "photo.jpg").exists());
	}
}
