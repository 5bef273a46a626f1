/*
 * Registers a player through LoginApi, starts ExampleGameActivity under Robolectric, fills in and
 * submits the login screen it opens, then waits for the activity's success line. logged scans
 * Robolectric's captured log for the activity's tag.
 */
package com.sysato.game.example;

import static org.junit.Assert.assertTrue;

import com.sysato.game.sdk.ServerTestSupport;
import com.sysato.game.sdk.SysatoActivity;
import com.sysato.game.sdk.api.LoginApi;
import com.sysato.game.sdk.feedback.LoginView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the example game against the stand-in game server: it opens the SDK's login screen, a
 * registered player logs in there, and the game logs who logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameTest extends ServerTestSupport {

	private static boolean logged(String start) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ExampleGameActivity.TAG)) {
			// Matches by prefix, since the rest of the message holds the id and the expiry.
			if (item.msg.startsWith(start)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aRegisteredPlayerLogsInOnTheScreenTheExampleOpens() throws Exception {
		call(cb -> LoginApi.register("player1", "Player One", "secret1", cb));
		ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
		SysatoActivity screen = startedScreen(game);
		LoginView login = (LoginView) screen.fragment.getView();
		login.loginAccountEdit.setText("player1");
		login.loginPasswordEdit.setText("secret1");
		login.loginButton.performClick();
		await(() -> logged("logged in as player1 ("));
		// A successful login closes the SDK screen.
		assertTrue(screen.isFinishing());
		// Echoes the game's log lines to standard output for whoever runs the test.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ExampleGameActivity.TAG)) {
			System.out.println(ExampleGameActivity.TAG + ": " + item.msg);
		}
	}
}
