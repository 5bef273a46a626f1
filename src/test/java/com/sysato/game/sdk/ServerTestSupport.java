package com.sysato.game.sdk;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.bravovio.util.Config;
import com.bravovio.util.PrefsUtils;
import com.sysato.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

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
}
