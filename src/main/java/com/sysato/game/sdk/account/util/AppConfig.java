/*
 * Reads numeric settings that the app declares as meta-data in its manifest.
 */
package com.sysato.game.sdk.account.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppConfig {
    /** An int meta-data value from the app's manifest, 0 when absent. */
    public static int getInt(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // A value stored under another type also gives the default 0, so such a value looks
            // the same as a missing one.
            return info.metaData == null ? 0 : info.metaData.getInt(name, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
