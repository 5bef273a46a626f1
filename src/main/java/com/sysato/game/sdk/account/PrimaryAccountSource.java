package com.sysato.game.sdk.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Each game's QxAccountProvider: row _id 1, column name. Another package's row is read through
 * its provider; this app writes and resets its own.
 */
class PrimaryAccountSource extends AccountSource {
    @Override
    protected void initialize(Context context) {
        writeAccountJson(context, "");
    }

    @Override
    protected String readAccountJson(Context context, String pkg) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(QxAccountProvider.getContentUri(pkg),
                    new String[]{"name"}, "_id=?", new String[]{"1"}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // the package has no provider, or does not let us read it
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    protected void writeAccountJson(Context context, String json) {
        ContentValues values = new ContentValues();
        values.put("name", json);
        try {
            context.getContentResolver().update(QxAccountProvider.getContentUri(context.getPackageName()),
                    values, "_id=?", new String[]{"1"});
        } catch (Exception e) {
            // no provider answers for this package: the other sources still keep the account
        }
    }
}
