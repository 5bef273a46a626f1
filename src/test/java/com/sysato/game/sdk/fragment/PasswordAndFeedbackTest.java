/*
 * Drives the SDK's account screens against the test server from ServerTestSupport. These are the
 * password form, the feedback chat, the login view's register panel, the avatar upload and event
 * reporting. Most tests first log ann in, which leaves her token in preferences. A screen is then
 * opened either through SysatoUtils from a game activity or by starting SysatoActivity with an
 * auto_action extra, and its views are filled and clicked directly. Asynchronous answers are
 * polled for with await, and results are checked through toasts, the shared slot heard, the
 * activity's finishing state, or a second call to the server.
 */
package com.sysato.game.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.bravovio.util.PrefsUtils;
import com.sysato.game.sdk.OnModifyPasswordListener;
import com.sysato.game.sdk.ServerTestSupport;
import com.sysato.game.sdk.SysatoActivity;
import com.sysato.game.sdk.SysatoUtils;
import com.sysato.game.sdk.api.EventReporter;
import com.sysato.game.sdk.api.LoginApi;
import com.sysato.game.sdk.feedback.AccountView;
import com.sysato.game.sdk.feedback.ChatBubbleRight;
import com.sysato.game.sdk.feedback.ChangePasswordView;
import com.sysato.game.sdk.feedback.FeedbackView;
import com.sysato.game.sdk.feedback.LoginView;
import com.sysato.game.sdk.modules.ApiUserLogin;
import com.sysato.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class PasswordAndFeedbackTest extends ServerTestSupport {
	/**
	 * One-slot array so the anonymous listener can record the last outcome. It stays null until
	 * the password flow reports, which lets a test assert that nothing was reported yet.
	 */
	private final String[] heard = new String[1];
	/**
	 * Records success as the word "success" and a failure as its error code, so a single string
	 * comparison tells the two apart.
	 */
	private final OnModifyPasswordListener listener = new OnModifyPasswordListener() {
		public void onModifySuccess() { heard[0] = "success"; }
		public void onModifyFailed(String errorCode) { heard[0] = errorCode; }
	};

	/** Logs ann in; her token. */
	private String login() throws Exception {
		logIn("ann", "secret");
		// Reads back the token that logIn stored in preferences; the feedback, avatar and event
		// tests pass it straight to LoginApi or the server.
		return PrefsUtils.getString(app, "user_token", null);
	}

	/** The password screen, as the game opens it. */
	private ChangePasswordFragment passwordScreen() {
		Activity game = game();
		// Uses the same public entry a game uses and takes the fragment of the SysatoActivity it
		// started, so the screen reports to listener.
		SysatoUtils.changePassword(game, listener);
		return (ChangePasswordFragment) startedScreen(game).fragment;
	}

	/** A screen SysatoUtils has no call for, as the float menu opens it. */
	private BaseFragment screen(int action) {
		// auto_action picks the screen: 9 opens feedback and 8 the account screen in these tests.
		// setup runs the activity to resumed, so the fragment and its view already exist.
		return Robolectric.buildActivity(SysatoActivity.class,
				new Intent(app, SysatoActivity.class).putExtra("auto_action", action)).setup().get().fragment;
	}

	/**
	 * Sets all three fields before each click, so every call replaces the earlier values; an empty
	 * string leaves exactly one field missing.
	 */
	private static void fill(ChangePasswordView view, String old, String neu, String confirm) {
		view.oldPasswordEdit.setText(old);
		view.newPasswordEdit.setText(neu);
		view.confirmPasswordEdit.setText(confirm);
		view.submitButton.performClick();
	}

	@Test
	public void changePasswordRefusesIncompleteFormsAndAWrongOldPassword() throws Exception {
		login();
		ChangePasswordFragment fragment = passwordScreen();
		ChangePasswordView view = (ChangePasswordView) fragment.getView();
		// Each of these three forms fails a check on the device and is answered with a toast;
		// heard stays null, so none of them reached the listener.
		fill(view, "", "new", "new");
		assertEquals("Please enter your current password", ShadowToast.getTextOfLatestToast());
		fill(view, "secret", "", "");
		assertEquals("Please enter a new password", ShadowToast.getTextOfLatestToast());
		fill(view, "secret", "new", "other");
		assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());
		assertEquals(null, heard[0]);
		// Only a complete, matching form goes to the server: the wrong old password comes back as
		// error_code=1023, and the screen closes.
		fill(view, "wrong", "new", "new");
		await(() -> heard[0] != null);
		assertEquals("error_code=1023", heard[0]);
		assertTrue(fragment.getActivity().isFinishing());
	}

	@Test
	public void theRightOldPasswordChangesIt() throws Exception {
		login();
		ChangePasswordFragment fragment = passwordScreen();
		fill((ChangePasswordView) fragment.getView(), "secret", "better", "better");
		await(() -> heard[0] != null);
		assertEquals("success", heard[0]);
		// Logs in again through LoginApi with both passwords; only the new one succeeds, which
		// shows the server stored the change and did not just tell the listener.
		assertEquals("success", ((ApiUserLogin) call(cb -> LoginApi.login("ann", "better", cb))).status);
		assertEquals("error", ((ApiUserLogin) call(cb -> LoginApi.login("ann", "secret", cb))).status);
	}

	@Test
	public void twoBackPressesLeaveThePasswordScreen() throws Exception {
		login();
		ChangePasswordFragment fragment = passwordScreen();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed (true) and only warns; the second reports
		// error_code=1022 through the listener and finishes the activity.
		assertTrue(fragment.handleKeyEvent(back));
		assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(fragment.getActivity().isFinishing());
		fragment.handleKeyEvent(back);
		assertEquals("error_code=1022", heard[0]);
		assertTrue(fragment.getActivity().isFinishing());
	}

	@Test
	public void feedbackShowsTheHistoryAndPostsANewMessageWithItsType() throws Exception {
		String token = login();
		// Posts one message, of type 1, before the screen opens so there is history to load.
		call(cb -> LoginApi.postFeedback(1, token, "Earlier message", cb));
		BaseFragment fragment = screen(9);
		FeedbackView view = (FeedbackView) fragment.getView();
		// The history loads asynchronously, so the test waits for its single right-hand bubble.
		await(() -> view.contentLayout.getChildCount() == 1);
		assertEquals("Earlier message", ((ChatBubbleRight) view.contentLayout.getChildAt(0)).bubbleText.getText().toString());

		// An empty input is refused with a toast before anything is sent.
		view.submitButton.performClick();
		assertEquals("Please write your feedback", ShadowToast.getTextOfLatestToast());
		// The fourth type ("Beginner") is chosen: the grid counts clicked types from 1.
		view.typePanel.selectedType.getChildAt(3).performClick();
		view.inputText.setText("Second message");
		view.submitButton.performClick();
		await(() -> view.contentLayout.getChildCount() == 2);
		assertEquals("Second message", ((ChatBubbleRight) view.contentLayout.getChildAt(1)).bubbleText.getText().toString());
		assertEquals("Feedback sent", ShadowToast.getTextOfLatestToast());
		// Reads the stored list back from the server; index 1 is the message just sent, after the
		// earlier one, so its category and text are the ones the screen posted.
		JSONObject list = (JSONObject) call(cb -> LoginApi.request("feedback/list", LoginApi.params("token", token),
				null, JSONObject.class, 0, cb));
		assertEquals("4", list.getJSONArray("data").getJSONObject(1).getString("category"));
		assertEquals("Second message", list.getJSONArray("data").getJSONObject(1).getString("content"));
	}

	@Test
	public void answersThatComeAfterTheScreenClosedAreLeftAlone() throws Exception {
		login();
		CountDownLatch closed = new CountDownLatch(1);
		// Both endpoints block on closed, so neither answer can come back until the screens are
		// gone.
		GameServer.Endpoint late = (p, body) -> {
			closed.await();
			return GameServer.success(null);
		};
		server.endpoint("user/change_password", late);
		server.endpoint("feedback/post", late);
		Activity game = game();
		SysatoUtils.changePassword(game, listener);
		ActivityController<SysatoActivity> screen = Robolectric.buildActivity(SysatoActivity.class,
				Shadows.shadowOf(game).getNextStartedActivity()).setup();
		fill((ChangePasswordView) screen.get().fragment.getView(), "secret", "better", "better");
		// Cancelling the progress dialog counts as leaving: the listener hears error_code=1022 at
		// once, without waiting for the server.
		ShadowDialog.getLatestDialog().cancel();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals("error_code=1022", heard[0]);
		screen.pause().stop().destroy();

		screen = Robolectric.buildActivity(SysatoActivity.class,
				new Intent(app, SysatoActivity.class).putExtra("auto_action", 9)).setup();
		FeedbackView view = (FeedbackView) screen.get().fragment.getView();
		view.inputText.setText("Late message");
		view.submitButton.performClick();
		screen.pause().stop().destroy();
		// Releases both blocked answers only after both activities are destroyed; settle lets them
		// arrive.
		closed.countDown();
		settle();
		// heard is unchanged, so the late success from change_password was not passed to the
		// listener.
		assertEquals("error_code=1022", heard[0]);
	}

	@Test
	public void loginViewShowsAndHidesItsRegisterPanel() {
		// The login view is built in a plain Activity, with no SysatoActivity and no server.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LoginView view = new LoginView(activity);
		activity.setContentView(view);
		assertFalse(view.isRegisterPanelShown());
		view.showRegisterPanel();
		// While the register panel is shown, its register button is visible and the login button
		// is hidden.
		assertTrue(view.isRegisterPanelShown() && view.registerButton.isShown() && !view.loginButton.isShown());
		view.hideRegisterPanel();
		assertFalse(view.isRegisterPanelShown());
	}

	@Test
	public void aPickedAvatarIsCutToASquareAndUploaded() throws Exception {
		String token = login();
		AccountFragment fragment = (AccountFragment) screen(8);
		// A 300 by 200 PNG written to a temporary file is the picture returned from the picker.
		File picked = File.createTempFile("picked", ".png");
		FileOutputStream out = new FileOutputStream(picked);
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		((AccountView) fragment.getView()).avatarImage.performClick();
		((ViewGroup) fragment.floatPopup.getContentView()).getChildAt(1).performClick();
		ShadowActivity screen = Shadows.shadowOf(fragment.getActivity());
		// Clicking the avatar opens a popup whose second item starts a GET_CONTENT picker for a
		// result; the test answers that request with the file's URI.
		ShadowActivity.IntentForResult started = screen.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
		screen.receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The account screen hears the broadcast of the saved picture and uploads it.
		await(() -> !server.userByToken(token).iconUrl.isEmpty());
		Bitmap saved = BitmapFactory.decodeStream(new URL(server.userByToken(token).iconUrl).openStream());
		// The uploaded picture is 200 by 200: the 300 by 200 source cut to a square on its shorter
		// side.
		assertEquals(200, saved.getWidth());
		assertEquals(200, saved.getHeight());
	}

	@Test
	public void reportedEventsAreKeptForTheUser() throws Exception {
		String token = login();
		// The event reaches the server after report returns, so event/list is fetched again on
		// each poll until its data is not empty.
		EventReporter.report(app, EventReporter.FLOAT_CLOSED);
		JSONObject[] list = new JSONObject[1];
		await(() -> {
			list[0] = (JSONObject) call(cb -> LoginApi.request("event/list", LoginApi.params("token", token), null,
					JSONObject.class, 0, cb));
			return !list[0].getJSONArray("data").isEmpty();
		});
		assertEquals("float_closed", list[0].getJSONArray("data").getJSONObject(0).getString("event"));
	}
}
