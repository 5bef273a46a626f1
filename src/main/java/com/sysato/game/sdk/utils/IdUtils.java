package com.sysato.game.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

/**
 * Looks the SDK's resources up by name in the running app's package, so the SDK needs no R of its
 * own at its call sites.
 */
public class IdUtils {
	public static int getStringId(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}

	public static String getString(Context context, String name) {
		return context.getString(getStringId(context, name));
	}

	private static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public static Bitmap getBitmap(Context context, String name) {
		return BitmapFactory.decodeResource(context.getResources(), getDrawableId(context, name));
	}

	public static Drawable getDrawable(Context context, String name) {
		return context.getResources().getDrawable(getDrawableId(context, name));
	}

	/** True when the manifest names a Facebook application id. */
	public static boolean isFacebookEnabled(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			return meta != null && meta.get("com.facebook.sdk.ApplicationId") != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static int generateViewId() {
		return View.generateViewId();
	}

	public static void log(String msg) {
		LogUtils.debug(msg);
	}
}
