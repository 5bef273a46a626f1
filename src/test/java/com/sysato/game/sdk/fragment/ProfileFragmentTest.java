package com.sysato.game.sdk.fragment;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravovio.util.PrefsUtils;
import com.bravovio.web.ResponseCallback;
import com.sysato.game.sdk.ServerTestSupport;
import com.sysato.game.sdk.api.LoginApi;
import com.sysato.game.sdk.modules.ApiUserLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest extends ServerTestSupport {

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

	/** Opens the screen as SysatoActivity would; waits for the line. */
	private ViewGroup open(String line) throws Exception {
		ProfileFragment fragment = new ProfileFragment();
		Bundle args = new Bundle();
		args.putInt("auto_action", 10);
		fragment.setArguments(args);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		await(() -> text(fragment.getView()).contains(line));
		return (ViewGroup) fragment.getView();
	}

	@Test
	public void showsTheLoggedInUserElseSaysWhyAndCloses() throws Exception {
		final ApiUserLogin[] reg = new ApiUserLogin[1];
		LoginApi.register("ann@example.com", "Ann", "secret", new ResponseCallback() {
			public String onResponse(int what, Bundle headers, Object result) {
				reg[0] = (ApiUserLogin) result;
				return null;
			}
		});
		await(() -> reg[0] != null);
		PrefsUtils.putString(app, "user_token", reg[0].data.token);
		String shown = text(open("Nickname: Ann"));
		assertTrue(shown.contains("ID: " + server.userByToken(reg[0].data.token).id + "\n"));
		assertTrue(shown.contains("Account: ann@example.com\nNickname: Ann\nEmail: ann@example.com\n"));

		server.expireToken(reg[0].data.token);
		open("Please log in first");
		server.stop();
		ViewGroup screen = open("Network error, please try again");
		screen.getChildAt(screen.getChildCount() - 1).performClick();
		assertTrue(((Activity) screen.getContext()).isFinishing());
	}
}
