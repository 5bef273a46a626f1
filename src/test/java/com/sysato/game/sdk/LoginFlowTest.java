/*
 * Drives the login screen that SysatoUtils.login opens, against the server that ServerTestSupport
 * provides. It covers empty fields, a wrong password, and password, saved-token, registration and
 * Facebook logins, some of them also with no listener, plus logout. recorder collects the
 * callbacks, and openLogin starts the screen and lets its first checks settle. The assertLogged
 * helpers compare what was reported and saved with the server's profile for the saved token.
 */
package com.sysato.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.bravovio.util.Config;
import com.bravovio.util.PrefsUtils;
import com.facebook.AccessToken;
import com.sysato.game.sdk.api.LoginApi;
import com.sysato.game.sdk.feedback.LoginView;
import com.sysato.game.sdk.fragment.LoginFragment3;
import com.sysato.game.sdk.modules.ApiUserLogin;
import com.sysato.game.sdk.modules.GetUserProfileResult;
import com.sysato.game.sdk.utils.IdUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest extends ServerTestSupport {
	/**
	 * Each success as user, expiry and token, in callback order.
	 */
	private final List<Object[]> successes = new ArrayList<Object[]>();
	private final List<String> failures = new ArrayList<String>();
	/**
	 * The screen opened by the latest openLogin, which the assertion helpers read.
	 */
	private SysatoActivity screen;

	@After
	public void signOutOfFacebook() {
		// The Facebook SDK's current token is global, so it is cleared after each test to keep it
		// from reaching the next one.
		AccessToken.setCurrentAccessToken(null);
	}

	private final OnLoginListener recorder = new OnLoginListener() {
		public void onLoginSuccess(UserInfo user, long expire, String token) {
			successes.add(new Object[] {user, expire, token});
		}

		public void onLoginFailed(String error) {
			failures.add(error);
		}
	};

	private LoginView openLogin() throws Exception {
		return openLogin(recorder);
	}

	/** The game's SysatoUtils.login, its screen started and its first checks settled. */
	private LoginView openLogin(OnLoginListener listener) throws Exception {
		Activity game = game();
		SysatoUtils.login(game, listener);
		// Peeking leaves the intent in place for startedScreen to build from.
		assertEquals(SysatoActivity.class.getName(),
				Shadows.shadowOf(game).peekNextStartedActivity().getComponent().getClassName());
		screen = startedScreen(game);
		// Settling lets a saved-token login finish before the view is returned.
		settle();
		return (LoginView) screen.fragment.getView();
	}

	/** One onLoginSuccess, for the server's profile of that token; the screen closed. */
	private void assertLoggedInOnceAs(String account) throws Exception {
		await(() -> !successes.isEmpty());
		// Settling again gives a second success time to arrive, so the size check catches a
		// duplicate.
		settle();
		assertEquals(1, successes.size());
		String token = PrefsUtils.getString(app, "user_token", null);
		GetUserProfileResult p = (GetUserProfileResult) call(cb -> LoginApi.getUserProfile(app, cb));
		UserInfo user = (UserInfo) successes.get(0)[0];
		// The user's sysaToId is the profile id, the expiry is the profile's extra, and the token
		// is the one saved in preferences.
		assertEquals(p.profile.id, user.sysaToId);
		assertEquals(account, user.gameId);
		assertEquals(p.extra, successes.get(0)[1]);
		assertEquals(token, successes.get(0)[2]);
		// Config holds static copies, so init reloads the saved account id.
		Config.init(app);
		assertEquals(p.profile.id, Config.accountId);
		assertTrue(screen.isFinishing());
	}

	private static void type(EditText edit, String text) {
		edit.setText(text);
	}

	@Test
	public void loginScreenRefusesEmptyFieldsAndReportsTheServersMessage() throws Exception {
		call(cb -> LoginApi.register("ann@example.com", "Ann", "secret", cb));
		LoginView view = openLogin();
		assertTrue(screen.fragment instanceof LoginFragment3);
		// An empty account, and then an empty password, are each refused with a toast before any
		// request is made.
		view.loginButton.performClick();
		assertEquals(IdUtils.getString(app, "no_login_account"), ShadowToast.getTextOfLatestToast());
		type(view.loginAccountEdit, "ann@example.com");
		view.loginButton.performClick();
		assertEquals(IdUtils.getString(app, "no_password"), ShadowToast.getTextOfLatestToast());
		type(view.loginPasswordEdit, "wrong");
		view.loginButton.performClick();
		await(() -> !failures.isEmpty());
		// A wrong password reports the server's message to the listener.
		assertEquals("wrong account or password", failures.get(0));
		assertTrue(successes.isEmpty());
	}

	@Test
	public void passwordLoginReportsTheUserOnceAndItsTokenLogsInAtOnceNextTime() throws Exception {
		call(cb -> LoginApi.register("ann@example.com", "Ann", "secret", cb));
		LoginView view = openLogin();
		type(view.loginAccountEdit, "ann@example.com");
		type(view.loginPasswordEdit, "secret");
		view.loginButton.performClick();
		assertLoggedInOnceAs("ann@example.com");

		successes.clear();
		// Reopening with the saved token logs in without any typing.
		openLogin();
		assertLoggedInOnceAs("ann@example.com");
	}

	@Test
	public void registeringLogsTheNewUserInOnce() throws Exception {
		LoginView view = openLogin();
		view.registerEntryButton.performClick();
		type(view.registerAccountEdit, "bob@example.com");
		type(view.registerPasswordEdit, "pw");
		type(view.registerConfirmPasswordEdit, "pw");
		type(view.registerNicknameEdit, "Bob");
		view.registerButton.performClick();
		assertLoggedInOnceAs("bob@example.com");
	}

	@Test
	public void facebookLoginOfTheCurrentUserLogsInOnce() throws Exception {
		AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "77", "Fay",
				new Date(System.currentTimeMillis() + 3600000)));
		LoginView view = openLogin();
		assertEquals(View.VISIBLE, view.facebookButton.getVisibility());
		view.facebookButton.performClick();
		// Facebook user id 77 becomes the account "fb:77".
		assertLoggedInOnceAs("fb:77");
	}

	/** The screen closed, the token saved, the user handed on and kept for other games. */
	private void assertLoggedInWithoutListener() throws Exception {
		await(() -> screen.isFinishing());
		GetUserProfileResult p = (GetUserProfileResult) call(cb -> LoginApi.getUserProfile(app, cb));
		Config.init(app);
		assertEquals(p.profile.id, Config.accountId);
		// A file named for the package, in .qxaccount under external storage. It is deleted so the
		// next check sees a fresh one.
		File kept = new File(new File(Environment.getExternalStorageDirectory(), ".qxaccount"),
				app.getPackageName());
		assertTrue(kept.length() > 0);
		kept.delete();
	}

	@Test
	public void registerAndFacebookLogInWhenTheGamePassesNoListener() throws Exception {
		LoginView view = openLogin(null);
		view.registerEntryButton.performClick();
		type(view.registerAccountEdit, "bob@example.com");
		type(view.registerPasswordEdit, "pw");
		type(view.registerConfirmPasswordEdit, "pw");
		view.registerButton.performClick();
		assertLoggedInWithoutListener();

		// The saved token is cleared so that the next screen does not log in with it before the
		// Facebook button is pressed.
		PrefsUtils.putString(app, "user_token", null);
		AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "77", "Fay",
				new Date(System.currentTimeMillis() + 3600000)));
		openLogin(null).facebookButton.performClick();
		assertLoggedInWithoutListener();
	}

	@Test
	public void withNoListenerARefusedTokenAndAWrongPasswordLeaveTheScreenOpen() throws Exception {
		String token = ((ApiUserLogin) call(cb -> LoginApi.register("ann@example.com", "Ann", "secret", cb))).data.token;
		// The server refuses this token, so the screen clears it from preferences and waits for
		// typing.
		server.expireToken(token);
		PrefsUtils.putString(app, "user_token", token);
		LoginView view = openLogin(null);
		await(() -> PrefsUtils.getString(app, "user_token", null) == null);
		type(view.loginAccountEdit, "ann@example.com");
		type(view.loginPasswordEdit, "wrong");
		view.loginButton.performClick();
		// With no listener and a wrong password, the screen stays open.
		settle();
		assertTrue(!screen.isFinishing());
	}

	@Test
	public void logoutClearsTheUserThenFails() throws Exception {
		logIn("ann@example.com", "secret");
		final int[] answers = new int[2];
		OnLogoutListener listener = new OnLogoutListener() {
			public void onLogoutSuccess() {
				answers[0]++;
			}

			public void onLogoutFailed() {
				answers[1]++;
			}
		};
		// The first logout clears the account id and the token. The second finds nobody and fails,
		// which gives one success and one failure.
		SysatoUtils.logout(game(), listener);
		Config.init(app);
		assertNull(Config.accountId);
		assertNull(SysatoUtils.getToken(app));
		SysatoUtils.logout(game(), listener);
		assertEquals(1, answers[0]);
		assertEquals(1, answers[1]);
	}
}
