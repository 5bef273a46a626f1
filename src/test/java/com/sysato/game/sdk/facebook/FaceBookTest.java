/*
 * Checks the FaceBook wrapper against the Facebook SDK's current access token. auth reports an
 * error with nobody signed in. With a user, it reports auth and then success with the profile, and
 * saves it so a new FaceBook over the same activity reads it back. logout clears that, and setUid
 * alone marks the user as bound. uploadFriends joins the token's friend ids with commas and stays
 * silent when there are none.
 */
package com.sysato.game.sdk.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class FaceBookTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> events = new ArrayList<>();
	/**
	 * The user from the last success report, read by the assertions.
	 */
	private UserInfo received;

	private final OnLoginListener listener = new OnLoginListener() {
		@Override
		public void onAuthSuccess() {
			events.add("auth");
		}

		@Override
		public void onSuccess(Object userInfo) {
			events.add("success");
			received = (UserInfo) userInfo;
		}

		@Override
		public void onCancel() {
			events.add("cancel");
		}

		@Override
		public void onError(int errCode, String errMsg) {
			events.add("error " + errCode + " " + errMsg);
		}
	};

	@After
	public void signOut() {
		// The current access token is shared by the whole process, so it is cleared for the next
		// test.
		AccessToken.setCurrentAccessToken(null);
	}

	private void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void authWithNobodySignedInReportsTheError() {
		new FaceBook(activity).auth(activity, listener);
		// The error arrives only after the main looper runs.
		idle();
		assertEquals(1, events.size());
		assertEquals("error -1 No Facebook user is signed in on this device.", events.get(0));
	}

	@Test
	public void authWithCurrentUserReportsProfileAndKeepsItForLaterAndLogoutClearsIt() {
		// The expiry date of 5000000 ms is what getExpireAt returns below.
		AccessToken.setCurrentAccessToken(new AccessToken("tok-1", "1001", "Ann", new Date(5000000L)));
		FaceBook facebook = new FaceBook(activity);
		facebook.auth(activity, listener);
		// auth is reported at once, and success only after the looper runs.
		assertEquals("auth", events.get(0));
		idle();
		assertEquals(2, events.size());
		assertEquals("success", events.get(1));
		assertEquals("1001", received.mUid);
		assertEquals("Ann", received.mUserName);
		// The picture URL is built from the user id, at 200 by 200.
		assertEquals("https://graph.facebook.com/1001/picture?width=200&height=200", received.mProfileUrl);
		assertEquals("tok-1", received.mAccessToken);

		// A new instance finds token, expiry and user, so auth must have saved them.
		FaceBook later = new FaceBook(activity);
		assertEquals("tok-1", later.getToken());
		assertEquals(5000000L, later.getExpireAt());
		assertEquals("1001", later.getUserInfo().mUid);
		assertEquals("Ann", later.getUserInfo().mUserName);
		assertTrue(later.isBind(activity));

		later.logout(activity);
		assertFalse(later.isLogin());
		// After logout a new instance finds no token, a zero expiry and no user.
		FaceBook afterLogout = new FaceBook(activity);
		assertNull(afterLogout.getToken());
		assertEquals(0, afterLogout.getExpireAt());
		assertNull(afterLogout.getUserInfo());
		assertFalse(afterLogout.isBind(activity));

		// setUid alone is enough for isBind to be true again.
		afterLogout.setUid(activity, "1001");
		assertTrue(afterLogout.isBind(activity));
	}

	@Test
	public void uploadFriendsJoinsTheIdsAndSaysNothingWithoutFriends() {
		final List<String> uploads = new ArrayList<>();
		OnUploadListener upload = new OnUploadListener() {
			@Override
			public void onLoadDataSuccess(String friendIds) {
				uploads.add(friendIds);
			}
		};
		FaceBook facebook = new FaceBook(activity);
		// The trailing strings are this token's friend ids; the second token has none.
		AccessToken.setCurrentAccessToken(new AccessToken("tok-2", "7", "Bo", new Date(), "11", "22", "33"));
		facebook.uploadFriends(activity, upload);
		AccessToken.setCurrentAccessToken(new AccessToken("tok-3", "8", "Cy", new Date()));
		facebook.uploadFriends(activity, upload);
		idle();
		// Only one upload arrives, so the call with no friends reported nothing.
		assertEquals(1, uploads.size());
		assertEquals("11,22,33", uploads.get(0));
	}
}
