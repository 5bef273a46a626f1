/*
 * Runs each LoginApi call against the local game server and checks what the server answers. Tests
 * register a fixed account and store its token under "user_token", where calls given only the app
 * context find it. Later calls in a test depend on that stored token and on changes the earlier
 * calls made on the server. The last test opens the token check screen and follows its listener
 * reports and its dialog.
 */
package com.sysato.game.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.bravovio.util.Config;
import com.bravovio.util.PrefsUtils;
import com.bravovio.web.ResponseCallback;
import com.sysato.game.sdk.OnLoginListener;
import com.sysato.game.sdk.ServerTestSupport;
import com.sysato.game.sdk.SysatoActivity;
import com.sysato.game.sdk.UserInfo;
import com.sysato.game.sdk.fragment.BaseFragment;
import com.sysato.game.sdk.fragment.LoginFragment2;
import com.sysato.game.sdk.modules.ApiAccountsUploadIconResult;
import com.sysato.game.sdk.modules.ApiChangePassword;
import com.sysato.game.sdk.modules.ApiCheckDataReset;
import com.sysato.game.sdk.modules.ApiGameFeedback;
import com.sysato.game.sdk.modules.ApiGetTcadResult;
import com.sysato.game.sdk.modules.ApiUserInfo;
import com.sysato.game.sdk.modules.ApiUserLogin;
import com.sysato.game.sdk.modules.GetUserProfileResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginApiTest extends ServerTestSupport {

	/**
	 * Profile calls take only the app context, so the token must be in prefs under this key before
	 * they run.
	 */
	private String registerAndStoreToken() throws Exception {
		ApiUserLogin reg = (ApiUserLogin) call(cb -> LoginApi.register("ann@example.com", "Ann", "secret", cb));
		assertEquals("success", reg.status);
		PrefsUtils.putString(app, "user_token", reg.data.token);
		return reg.data.token;
	}

	@Test
	public void registerThenLoginGivesATokenAndAWrongPasswordIsRefused() throws Exception {
		registerAndStoreToken();
		ApiUserLogin ok = (ApiUserLogin) call(cb -> LoginApi.login("ann@example.com", "secret", cb));
		assertEquals("success", ok.status);
		assertNotNull(ok.data.token);
		ApiUserLogin bad = (ApiUserLogin) call(cb -> LoginApi.login("ann@example.com", "wrong", cb));
		assertEquals("error", bad.status);
		assertTrue(bad.message.length() > 0);
		// A second registration of the same account is refused even with other details.
		ApiUserLogin again = (ApiUserLogin) call(cb -> LoginApi.register("ann@example.com", "A", "x", cb));
		assertEquals("error", again.status);
	}

	@Test
	public void profileOfTheStoredTokenAndWhatItsWhatIsAnsweredWith() throws Exception {
		String token = registerAndStoreToken();
		final int[] what = new int[1];
		// The extra argument 10000 comes back as the callback's what; the wrapper records it and
		// forwards the answer to call's own callback.
		GetUserProfileResult profile = (GetUserProfileResult) call(cb -> LoginApi.getUserProfile(app,
				(w, h, r) -> { what[0] = w; return cb.onResponse(w, h, r); }, 10000));
		assertEquals(10000, what[0]);
		assertNotNull(profile.profile.id);
		assertEquals("ann@example.com", profile.profile.name);
		assertEquals("Ann", profile.profile.nickname);
		assertEquals("ann@example.com", profile.profile.email);
		// The profile's extra carries the token, while the result's own extra is a time later than
		// now.
		assertEquals(token, profile.profile.extra);
		assertTrue(profile.extra > System.currentTimeMillis());
		server.expireToken(token);
		// A refused token still answers a result, but its profile is null.
		assertNull(((GetUserProfileResult) call(cb -> LoginApi.getUserProfile(app, cb))).profile);
	}

	@Test
	public void accountCallsAnswerWhatTheServerHolds() throws Exception {
		String token = registerAndStoreToken();
		ApiUserInfo info = (ApiUserInfo) call(cb -> LoginApi.getUserInfo(token, cb));
		assertEquals("Ann", info.data.nickname);
		assertEquals("ann@example.com", info.data.account);
		assertEquals("", info.data.iconUrl);

		// Any bytes will do; the URL the upload returns is what getUserInfo reports afterwards.
		File pic = File.createTempFile("icon", ".png");
		FileOutputStream out = new FileOutputStream(pic);
		out.write(new byte[] {1, 2, 3});
		out.close();
		ApiAccountsUploadIconResult icon = (ApiAccountsUploadIconResult) call(cb -> LoginApi.uploadIcon(token, pic, cb));
		assertEquals("success", icon.status);
		assertEquals(icon.data.iconUrl, ((ApiUserInfo) call(cb -> LoginApi.getUserInfo(token, cb))).data.iconUrl);

		// A wrong old password is refused; after the change, login works only with the new
		// password.
		assertEquals("error", ((ApiChangePassword) call(cb -> LoginApi.changePassword(token, "nope", "new", cb))).status);
		assertEquals("success", ((ApiChangePassword) call(cb -> LoginApi.changePassword(token, "secret", "new", cb))).status);
		assertEquals("success", ((ApiUserLogin) call(cb -> LoginApi.login("ann@example.com", "new", cb))).status);

		assertEquals("success", ((ApiGameFeedback) call(cb -> LoginApi.postFeedback(2, token, "Hello", cb))).status);
		// The one feedback posted above comes back with its content and a type of 0.
		ApiGameFeedback list = (ApiGameFeedback) call(cb -> LoginApi.getFeedback(app, 0, 0, token, cb));
		assertEquals(1, list.data.length);
		assertEquals("Hello", list.data[0].content);
		assertEquals(0, list.data[0].type);

		// requestTcadId reads this key; asking twice with the same key gives the same id.
		PrefsUtils.putString(app, "app_key", "game-key");
		String tcad = ((ApiGetTcadResult) call(cb -> LoginApi.requestTcadId(app, cb))).data.tcadId;
		assertEquals(tcad, ((ApiGetTcadResult) call(cb -> LoginApi.requestTcadId(app, cb))).data.tcadId);

		// An order the server does not know is not a success; once set, its status comes back as
		// set.
		assertTrue(!((ApiCheckDataReset) call(cb -> LoginApi.checkOrderStatus("o1", cb))).isSuccess());
		server.setOrderStatus("o1", "1");
		assertEquals("1", ((ApiCheckDataReset) call(cb -> LoginApi.checkOrderStatus("o1", cb))).status);
	}

	@Test
	public void anUnreachableServerAnswersNull() throws Exception {
		// With the server down, the callback still fires, with a null result; restarting keeps the
		// stop after the test valid.
		server.stop();
		assertNull(call(cb -> LoginApi.login("ann@example.com", "secret", cb)));
		server.start(0);
	}

	/** The token check screen (action 7) as a game starts it; what its listener hears goes to heard. */
	private SysatoActivity tokenCheck(final List<String> heard) {
		// The listener is kept by BaseFragment.storeObject, and the id it returns travels in the
		// intent so the screen can find it.
		Intent intent = new Intent(app, SysatoActivity.class);
		intent.putExtra("auto_action", 7);
		intent.putExtra("listener_id", BaseFragment.storeObject(new OnLoginListener() {
			public void onLoginSuccess(UserInfo user, long expire, String token) { heard.add(user.sysaToId + " " + token); }
			public void onLoginFailed(String error) { heard.add(error); }
		}));
		SysatoActivity activity = Robolectric.buildActivity(SysatoActivity.class, intent).setup().get();
		assertTrue(activity.fragment instanceof LoginFragment2);
		return activity;
	}

	@Test
	public void tokenCheckScreenLogsInAValidTokenFailsWithoutOneAndOffersLogInForARefusedOne() throws Exception {
		List<String> heard = new ArrayList<String>();
		PrefsUtils.putString(app, "app_key", "game-key");
		// Config is read again so the app key set just above is seen.
		Config.init(app);
		// With no token stored, the screen finishes at once and the listener hears the error
		// string.
		assertTrue(tokenCheck(heard).isFinishing());
		assertEquals("[error_code=1004]", heard.toString());

		String token = registerAndStoreToken();
		SysatoActivity activity = tokenCheck(heard);
		// A valid token is reported as the user's server id and the token itself.
		await(() -> heard.size() == 2);
		assertEquals(server.userByToken(token).id + " " + token, heard.get(1));
		assertTrue(activity.isFinishing());

		// A refused token opens a dialog; its negative button clears the stored token and finishes
		// the screen without a third report.
		server.expireToken(token);
		activity = tokenCheck(heard);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the click's queued work before the prefs are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(PrefsUtils.getString(app, "user_token", null));
		assertTrue(activity.isFinishing());
		assertEquals(2, heard.size());
	}
}
