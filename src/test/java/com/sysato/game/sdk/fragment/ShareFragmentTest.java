/*
 * Shares a link and sends a game invitation through SysatoUtils, then checks what reaches the
 * game's FacebookCallback. Without a current AccessToken each call reports a FacebookException.
 * With one, it reports a result whose id looks up the content the dialog received. The started
 * screen is already finishing when startedScreen returns, and the callback has already run, so
 * results can be read at once.
 */
package com.sysato.game.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.sysato.game.sdk.ServerTestSupport;
import com.sysato.game.sdk.SysatoUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareFragmentTest extends ServerTestSupport {
	/**
	 * Collects successes, the word "cancel" and errors in call order, so index 0 is the call made
	 * without a user and index 1 the one made with a user.
	 */
	private final List<Object> results = new ArrayList<>();
	private final FacebookCallback<Object> listener = new FacebookCallback<Object>() {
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
		// The current access token is static state, so it is cleared after each test and the next
		// one starts signed out.
		AccessToken.setCurrentAccessToken(null);
	}

	private Activity share() {
		Activity game = game();
		// Title, description, link and image are compared field by field with the post after a
		// signed-in share.
		SysatoUtils.share(game, "Play", "Fun", "https://example.com/game", "https://example.com/i.png", listener);
		return startedScreen(game);
	}

	private Activity invite() {
		Activity game = game();
		SysatoUtils.invitation(game, "Join", "C7", listener);
		return startedScreen(game);
	}

	@Test
	public void shareReachesTheGameWithOrWithoutAUserAndClosesEitherWay() {
		assertTrue(share().isFinishing());
		assertTrue(results.get(0) instanceof FacebookException);

		// Any current token is enough for the share to go through here; its user and date are not
		// checked.
		AccessToken.setCurrentAccessToken(new AccessToken("tok", "1001", "Ann", new Date()));
		assertTrue(share().isFinishing());
		// The post id from the result looks up the ShareLinkContent that was posted, so the test
		// checks what was sent and not just that the share succeeded.
		ShareLinkContent post = ShareDialog.getPost(((Sharer.Result) results.get(1)).getPostId());
		assertEquals("Play", post.getContentTitle());
		assertEquals("Fun", post.getContentDescription());
		assertEquals("https://example.com/game", post.getContentUrl().toString());
		assertEquals("https://example.com/i.png", post.getImageUrl().toString());
	}

	@Test
	public void inviteSendsTheTextAndCodeWithAUserElseErrsAndClosesEitherWay() {
		assertTrue(invite().isFinishing());
		assertTrue(results.get(0) instanceof FacebookException);

		AccessToken.setCurrentAccessToken(new AccessToken("tok", "1001", "Ann", new Date()));
		assertTrue(invite().isFinishing());
		// The request id likewise finds the GameRequestContent: its message and data are the text
		// and code passed to invitation.
		GameRequestContent request = GameRequestDialog.getRequest(
				((GameRequestDialog.Result) results.get(1)).getRequestId());
		assertEquals("Join", request.getMessage());
		assertEquals("C7", request.getData());
	}
}
