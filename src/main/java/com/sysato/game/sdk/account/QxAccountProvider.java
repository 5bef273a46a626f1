package com.sysato.game.sdk.account;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.Nullable;

public class QxAccountProvider extends ContentProvider{

    private AccountDbHelper dbHelper;
    /**
     * Static and built once, from the package name of the first context passed to matchUri.
     */
    private static UriMatcher uriMatcher;

    @Override
    public boolean onCreate() {
        dbHelper = new AccountDbHelper(getContext());
        return true;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = matchUri(getContext(), uri);
        switch (match){
            case 100:
                // Projection, selection and sort order pass through unchanged, with no grouping.
                return dbHelper.getReadableDatabase().query("account",projection,selection,selectionArgs,null,null,sortOrder);
            default:
                throw new IllegalArgumentException("Unknown URI:"+uri);
        }
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = matchUri(getContext(),uri);
        switch(match){
            case 100:
                long rowId = dbHelper.getWritableDatabase().insert("account",null,values);
                // SQLite insert returns -1 on failure; any rowId of 0 or less is treated as
                // failure and throws SQLException.
                if (rowId>0){
                    // The URI appends SQLite's rowid, not the text _id column.
                    return ContentUris.withAppendedId(getContentUri(getContext().getPackageName()),rowId);
                }
                throw new SQLException("Failed to insert row into "+uri);
            default:
                throw new IllegalArgumentException("Unknown URI:"+uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        switch (matchUri(getContext(),uri)){
            case 100:
                return dbHelper.getWritableDatabase().update("account",values,selection,selectionArgs);
            default:
                throw new IllegalArgumentException("Unknown URI:"+uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        switch (matchUri(getContext(),uri)){
            case 100:
                return dbHelper.getWritableDatabase().delete("account",selection,selectionArgs);
            default:
                throw  new IllegalArgumentException("Unknown URI:"+uri);
        }
    }

    private static int matchUri(Context context,Uri uri){
        if (uriMatcher == null){
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            // Code 100 marks the account path, and every method switches on it.
            uriMatcher.addURI(authority(context.getPackageName()),"account",100);
        }
        return uriMatcher.match(uri);
    }

    private static String authority(String pkg){
        return pkg+".qxaccountcontentprovider";
    }

    public static Uri getContentUri(String pkg){
       return Uri.parse("content://"+authority(pkg)).buildUpon().appendPath("account").build();
    }

    private static class AccountDbHelper extends SQLiteOpenHelper {
        AccountDbHelper(Context context) {
            // Raising the version number from 1 runs onUpgrade, which discards all rows.
            super(context, "account.db", null, 1);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE account( _id TEXT PRIMARY KEY, "+"name TEXT NOT NULL );");
            // initialize with an empty value
            db.execSQL("INSERT INTO account (_id, name) VALUES (1, '');");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // No data is migrated: the table is dropped and rebuilt with only its initial row.
            db.execSQL("DROP TABLE IF EXISTS account");
            onCreate(db);
        }
    }
}
