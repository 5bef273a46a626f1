package com.sysato.game.sdk;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.bravovio.util.Config;
import com.bravovio.util.PrefsUtils;
import com.bravovio.web.ResponseCallback;
import com.sysato.game.sdk.api.LoginApi;
import com.sysato.game.sdk.modules.ApiUserLogin;
import com.sysato.game.sdk.modules.GetUserProfileResult;
import com.sysato.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;
import java.util.function.Consumer;

/** Starts the stand-in game server on a free loopback port and points the SDK's setting at it. */
public abstract class ServerTestSupport {
	protected GameServer server;
	protected Context app;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new GameServer();
		server.start(0);
		PrefsUtils.putString(app, "server_url", server.baseUrl());
		Config.init(app);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Lets answers still under way arrive, so that a late or second report would show. */
	public static void settle() throws Exception {
		for (int i = 0; i < 40; i++) {
			Thread.sleep(10);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Makes the call and waits for its callback; the answer, or null. */
	public static Object call(Consumer<ResponseCallback> request) throws Exception {
		final Object[] answer = new Object[1];
		final boolean[] done = new boolean[1];
		request.accept(new ResponseCallback() {
			@Override
			public String onResponse(int what, Bundle headers, Object result) {
				answer[0] = result;
				done[0] = true;
				return null;
			}
		});
		await(() -> done[0]);
		return answer[0];
	}

	/** Registers the account on the server and leaves it logged in as the SDK keeps it; its user id. */
	protected String logIn(String account, String password) throws Exception {
		ApiUserLogin reg = (ApiUserLogin) call(cb -> LoginApi.register(account, "Nick", password, cb));
		PrefsUtils.putString(app, "user_token", reg.data.token);
		String id = ((GetUserProfileResult) call(cb -> LoginApi.getUserProfile(app, cb))).profile.id;
		Config.setUserId(id);
		return id;
	}

	/** A plain activity standing in for the game. */
	protected static Activity game() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The SDK screen the game's last SysatoUtils call started, created and shown. */
	protected static SysatoActivity startedScreen(Activity game) {
		return Robolectric.buildActivity(SysatoActivity.class,
				Shadows.shadowOf(game).getNextStartedActivity()).setup().get();
	}
}
