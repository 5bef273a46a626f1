/*
 * Keeps the account JSON as a UTF-8 file in a hidden folder on external storage. Reads take any
 * package's file by name, while writes and the reset always go to this app's own file.
 */
package com.sysato.game.sdk.account;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** A file named after the package in a folder on external storage that every game shares. */
class FallbackAccountSource extends AccountSource {
    /**
     * The .qxaccount folder sits at the root of external storage and holds one file per package
     * name.
     */
    private static File file(String pkg) {
        return new File(new File(Environment.getExternalStorageDirectory(), ".qxaccount"), pkg);
    }

    @Override
    protected void initialize(Context context) {
        // The reset writes an empty file instead of deleting it, so a later read gets an empty
        // string rather than null.
        writeAccountJson(context, "");
    }

    @Override
    protected String readAccountJson(Context context, String pkg) {
        File file = file(pkg);
        // A missing file, or a path that is not a plain file, reads as null.
        if (!file.isFile()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // Copies the file in 1 KB chunks until read reports the end.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void writeAccountJson(Context context, String json) {
        File file = file(context.getPackageName());
        // Creates the folder on the first write; if it can't be made, opening the file throws the
        // IOException caught below.
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(json.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            // external storage is not writable: the other sources still keep the account
        }
    }
}
