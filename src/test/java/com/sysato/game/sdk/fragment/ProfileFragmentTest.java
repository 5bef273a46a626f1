/*
 * Opens the profile screen (auto_action 10) against the test server. It checks that the screen
 * shows the logged-in user, or an error when the token has expired or the server is down, and that
 * the error screen's last view closes it. text flattens a view tree into lines so whole labels can
 * be matched.
 */
package com.sysato.game.sdk.fragment;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravovio.util.PrefsUtils;
import com.sysato.game.sdk.ServerTestSupport;
import com.sysato.game.sdk.SysatoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest extends ServerTestSupport {

	/**
	 * Walks the tree depth first: a TextView gives its text plus a newline, a ViewGroup gives its
	 * children's texts in order, and any other view gives "". For example, a layout holding "ID:
	 * 5" and "Nickname: Nick" gives "ID: 5\nNickname: Nick\n".
	 */
	private static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			sb.append(text(((ViewGroup) view).getChildAt(i)));
		}
		return sb.toString();
	}

	/** Opens the screen in SysatoActivity (action 10, as the float menu does); waits for the line. */
	private ViewGroup open(String line) throws Exception {
		SysatoActivity screen = Robolectric.buildActivity(SysatoActivity.class,
				new Intent(app, SysatoActivity.class).putExtra("auto_action", 10)).setup().get();
		// The profile loads asynchronously, so open waits for a given line rather than for a fixed
		// time.
		await(() -> text(screen.fragment.getView()).contains(line));
		return (ViewGroup) screen.fragment.getView();
	}

	@Test
	public void showsTheLoggedInUserElseSaysWhyAndCloses() throws Exception {
		String id = logIn("ann@example.com", "secret");
		String shown = text(open("Nickname: Nick"));
		assertTrue(shown.contains("ID: " + id + "\n"));
		assertTrue(shown.contains("Account: ann@example.com\nNickname: Nick\nEmail: ann@example.com\n"));

		// An expired token gives "Please log in first", and a stopped server gives the network
		// error.
		server.expireToken(PrefsUtils.getString(app, "user_token", null));
		open("Please log in first");
		server.stop();
		ViewGroup screen = open("Network error, please try again");
		// On the error screen, the last child is the button that finishes the activity.
		screen.getChildAt(screen.getChildCount() - 1).performClick();
		assertTrue(((Activity) screen.getContext()).isFinishing());
	}
}
