/*
 * Keeps the account JSON as a system setting named after the package, so reading another game's
 * account only needs its package name.
 */
package com.sysato.game.sdk.account;

import android.content.Context;
import android.provider.Settings;

/** Settings.System, key = package name (used below SDK 23). */
class LegacyAccountSource extends AccountSource {
    @Override
    protected void initialize(Context context) {
        // The reset stores an empty string, so a later read gives an empty string rather than
        // null.
        writeAccountJson(context, "");
    }

    @Override
    protected String readAccountJson(Context context, String pkg) {
        return Settings.System.getString(context.getContentResolver(), pkg);
    }

    @Override
    protected void writeAccountJson(Context context, String json) {
        Settings.System.putString(context.getContentResolver(), context.getPackageName(), json);
    }
}
