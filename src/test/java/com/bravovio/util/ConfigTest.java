/*
 * Checks that Config.init reloads its static fields from saved preferences and resources, and that
 * PrefsUtils calls made without a context use the same store as calls made with one.
 */
package com.bravovio.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void initReloadsSessionServerUrlIsPrefElseResourceAndPrefsKeepContext() {
		PrefsUtils.putString(context, "app_key", "key");
		PrefsUtils.putString(context, "user_token", "token");
		Config.setUserId("42");
		// Cleared so that "42" can only come back through init, from what setUserId saved.
		Config.accountId = null;
		Config.init(context);
		assertEquals("key", Config.appKey);
		assertEquals("42", Config.accountId);
		assertEquals("token", Config.serverKey);
		assertEquals(context.getString(com.jiangshi.afk.sysato.R.string.server_url), Config.serverUrl);
		PrefsUtils.putString(context, "server_url", "http://127.0.0.1:5000");
		Config.init(context);
		// A saved server_url overrides the resource, and a trailing slash is added.
		assertEquals("http://127.0.0.1:5000/", Config.serverUrl);

		// setUserId saved without a context, as these do: into the file the context names
		PrefsUtils.putInt("count", 3);
		assertEquals(3, PrefsUtils.getInt("count", 0));
		assertEquals(3, PrefsUtils.getInt(context, "count", 0));
	}
}
