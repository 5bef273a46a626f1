/*
 * Runs QxAccountProvider through the app's ContentResolver: rows keyed by _id with a name column
 * are inserted, read, updated and deleted, and a URI with an extra path segment is refused.
 */
package com.sysato.game.sdk.account;

import static org.junit.Assert.*;

import android.content.*;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class QxAccountProviderTest {
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	private final Uri uri = QxAccountProvider.getContentUri("com.jiangshi.afk.sysato");

	@Test
	public void insertsQueriesUpdatesDeletesAndRefusesUnknownUri() {
		QxAccountProvider provider = Robolectric.setupContentProvider(QxAccountProvider.class,
				uri.getAuthority());
		// An id never inserted still gives a row, with an empty name, while a deleted id gives
		// none.
		assertEquals("", name("1"));
		ContentValues values = new ContentValues();
		values.put("_id", "2");
		values.put("name", "{}");
		// The inserted row's URI is the content URI with one more segment.
		assertTrue(resolver.insert(uri, values).toString().startsWith(uri + "/"));
		assertEquals("{}", name("2"));
		values.put("name", "new");
		assertEquals(1, resolver.update(uri, values, "_id=?", new String[]{"2"}));
		assertEquals("new", name("2"));
		assertEquals(1, resolver.delete(uri, "_id=?", new String[]{"2"}));
		assertNull(name("2"));
		try {
			provider.query(Uri.withAppendedPath(uri, "x"), null, null, null, null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	private String name(String id) {
		Cursor cursor = resolver.query(uri, new String[]{"name"}, "_id=?", new String[]{id}, null);
		// Null when no row matches.
		String name = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return name;
	}
}
