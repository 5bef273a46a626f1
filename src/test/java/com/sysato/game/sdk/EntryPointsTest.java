/*
 * Checks SysatoUtils calls that a game makes directly, against the server that ServerTestSupport
 * provides. It covers account calls with nobody logged in, keeping and clearing the app key and
 * token, the float window service with its menu of screens, and the settings screen's password and
 * logout buttons. overlays reads Robolectric's window manager to find the float icon and its menu.
 */
package com.sysato.game.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bravovio.util.Config;
import com.sysato.game.sdk.feedback.AccountView;
import com.sysato.game.sdk.fragment.AccountFragment;
import com.sysato.game.sdk.fragment.ChangePasswordFragment;
import com.sysato.game.sdk.fragment.FeedbackFragment;
import com.sysato.game.sdk.fragment.ProfileFragment;
import com.sysato.game.sdk.fragment.SettingsFragment;
import com.sysato.game.sdk.service.FloatWindowService;
import com.sysato.game.sdk.utils.IdUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** The game's calls of SysatoUtils that the screen tests (fragment/) don't make. */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest extends ServerTestSupport {

	/** The overlay windows: the float icon, then its menu when open. */
	private List<View> overlays() {
		List<View> views = new ArrayList<View>();
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			// Only overlay-type views count, so other windows the screens add are skipped.
			if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
				views.add(view);
			}
		}
		return views;
	}

	@Test
	public void withNobodyLoggedInTheAccountCallsFailAndOpenNothing() {
		Activity game = game();
		// One slot per listener, so a single assertion checks all three messages together.
		final String[] heard = new String[3];
		SysatoUtils.changePassword(game, new OnModifyPasswordListener() {
			public void onModifySuccess() { }
			public void onModifyFailed(String errorCode) { heard[0] = errorCode; }
		});
		SysatoUtils.query(game, new OnQueryListener() {
			public void onQuerySuccess(PayItem[] items) { }
			public void onQueryFailed(String message) { heard[1] = message; }
		});
		SysatoUtils.pay(game, 2, "lvl", "g1", new OnPayListener() {
			public void onPaySuccess(int itemId, String extraData, PayItem item) { }
			public void onPayFailed(int itemId, String extraData, String message) { heard[2] = itemId + " " + extraData + " " + message; }
		});
		SysatoUtils.showFloatWindow(game);
		// Change password and query fail with the same error string. Pay gets back its item id and
		// extra data, along with the account_null text.
		assertArrayEquals(new String[] { "error_code=1004", "error_code=1004",
				"2 lvl " + IdUtils.getString(app, "account_null") }, heard);
		// Nothing was started: no screen for the game and no float window service.
		assertNull(shadowOf(game).getNextStartedActivity());
		assertNull(shadowOf((Application) app).getNextStartedService());
	}

	@Test
	public void theAppKeyAndTheTokenAreKeptAndCleared() {
		SysatoUtils.authorization(game(), "key-1");
		// An app key alone does not count as authorized; a token is also needed.
		assertFalse(SysatoUtils.isAuth(app));
		SysatoUtils.setToken(app, "tok");
		// Config holds static copies, so init reloads them from preferences before they are read.
		Config.init(app);
		assertEquals("key-1", Config.appKey);
		assertEquals("tok", Config.serverKey);
		assertEquals("tok", SysatoUtils.getToken(app));
		assertTrue(SysatoUtils.isAuth(app));
		// clearToken takes no context, and afterwards both getToken and isAuth see that the token
		// is gone.
		SysatoUtils.clearToken();
		assertNull(SysatoUtils.getToken(app));
		assertFalse(SysatoUtils.isAuth(app));
	}

	@Test
	public void theFloatMenuOpensTheAccountFeedbackProfileAndSettingsScreensUntilDismissed() throws Exception {
		logIn("ann@example.com", "secret");
		ShadowSettings.setCanDrawOverlays(true); // so the screens don't start the permission's screen first
		Activity game = game();
		SysatoUtils.showFloatWindow(game);
		// showFloatWindow only starts the service. Robolectric records the intent without running
		// it, so the test builds and starts the service itself.
		Intent service = shadowOf((Application) app).getNextStartedService();
		assertEquals(FloatWindowService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(FloatWindowService.class, service).create().startCommand(0, 1);
		// Only the float icon is shown until it is clicked.
		assertEquals(1, overlays().size());

		Class<?>[] screens = { AccountFragment.class, FeedbackFragment.class, ProfileFragment.class, SettingsFragment.class };
		SysatoActivity[] opened = new SysatoActivity[4];
		// Each round clicks the icon, which opens the menu as a second overlay, then clicks the
		// menu's i-th item. The menu closes and a screen hosting the i-th fragment starts, in the
		// order given by screens.
		for (int i = 0; i < 4; i++) {
			overlays().get(0).performClick();
			((ViewGroup) overlays().get(1)).getChildAt(i).performClick();
			assertEquals(1, overlays().size());
			opened[i] = startedScreen(game);
			assertEquals(screens[i], opened[i].fragment.getClass());
		}
		AccountView account = (AccountView) opened[0].fragment.getView();
		// The nickname arrives from the server after the screen opens, so it is awaited, while the
		// account text is already set.
		await(() -> "Nick".equals(account.nicknameText.getText().toString()));
		assertEquals("ann@example.com", account.accountText.getText().toString());

		// Dismissing removes the icon and stops the service started above.
		SysatoUtils.dismissFloatWindow(game);
		assertEquals(0, overlays().size());
		assertEquals(service.getComponent(), shadowOf((Application) app).getNextStoppedService().getComponent());
	}

	@Test
	public void settingsOpenThePasswordScreenAndLogOut() throws Exception {
		logIn("ann@example.com", "secret");
		ShadowSettings.setCanDrawOverlays(true);
		SysatoActivity screen = Robolectric.buildActivity(SysatoActivity.class,
				new Intent(app, SysatoActivity.class).putExtra("auto_action", 11)).setup().get();
		SettingsFragment settings = (SettingsFragment) screen.fragment;
		settings.changePasswordButton.performClick();
		// The password button starts another screen, which hosts ChangePasswordFragment.
		assertTrue(startedScreen(screen).fragment instanceof ChangePasswordFragment);

		// Logout closes the screen and clears the saved account id and the authorization.
		settings.logoutButton.performClick();
		assertTrue(screen.isFinishing());
		Config.init(app);
		assertNull(Config.accountId);
		assertFalse(SysatoUtils.isAuth(app));
	}
}
