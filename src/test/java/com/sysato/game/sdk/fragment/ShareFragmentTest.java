package com.sysato.game.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareFragmentTest {
	private final List<Object> results = new ArrayList<>();
	private final FacebookCallback<Object> game = new FacebookCallback<Object>() {
		public void onSuccess(Object result) {
			results.add(result);
		}

		public void onCancel() {
			results.add("cancel");
		}

		public void onError(FacebookException error) {
			results.add(error);
		}
	};

	@After
	public void signOut() {
		AccessToken.setCurrentAccessToken(null);
	}

	/** Opens the screen as SysatoActivity would. */
	private Activity open(BaseFragment fragment, int action, String... extras) {
		Bundle args = new Bundle();
		args.putInt("auto_action", action);
		args.putInt("listener_id", BaseFragment.storeObject(game));
		for (int i = 0; i < extras.length; i += 2) {
			args.putString(extras[i], extras[i + 1]);
		}
		fragment.setArguments(args);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.getFragmentManager().beginTransaction().add(fragment, "PayFragment").commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void shareReachesTheGameWithOrWithoutAUserAndClosesEitherWay() {
		String[] link = {"content_title", "Play", "content_description", "Fun", "content_url",
				"https://example.com/game", "image_url", "https://example.com/i.png"};
		assertTrue(open(new ShareFragment(), 5, link).isFinishing());
		assertTrue(results.get(0) instanceof FacebookException);

		AccessToken.setCurrentAccessToken(new AccessToken("tok", "1001", "Ann", new Date()));
		assertTrue(open(new ShareFragment(), 5, link).isFinishing());
		ShareLinkContent post = ShareDialog.getPost(((Sharer.Result) results.get(1)).getPostId());
		assertEquals("Play", post.getContentTitle());
		assertEquals("Fun", post.getContentDescription());
		assertEquals("https://example.com/game", post.getContentUrl().toString());
		assertEquals("https://example.com/i.png", post.getImageUrl().toString());
	}

	@Test
	public void inviteSendsTheTextAndCodeWithAUserElseErrsAndClosesEitherWay() {
		assertTrue(open(new InvitationFragment(), 6, "invite_text", "Join", "invite_code", "C7").isFinishing());
		assertTrue(results.get(0) instanceof FacebookException);

		AccessToken.setCurrentAccessToken(new AccessToken("tok", "1001", "Ann", new Date()));
		assertTrue(open(new InvitationFragment(), 6, "invite_text", "Join", "invite_code", "C7").isFinishing());
		GameRequestContent request = GameRequestDialog.getRequest(
				((GameRequestDialog.Result) results.get(1)).getRequestId());
		assertEquals("Join", request.getMessage());
		assertEquals("C7", request.getData());
	}
}
