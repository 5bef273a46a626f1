/*
 * Replacement for the outside permission library (com.fastaccess.permission), which can't be had
 * here, with what SysatoActivity calls: the overlay permission, asked through the system's
 * "draw over other apps" settings screen and checked with Settings.canDrawOverlays.
 */
package com.fastaccess.permission.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.fastaccess.permission.base.callback.OnPermissionCallback;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
	public static final int OVERLAY_PERMISSION_REQUEST_CODE = 2;
	private static final String OVERLAY = "android.permission.SYSTEM_ALERT_WINDOW";

	private final Activity activity;
	private final OnPermissionCallback callback;
	private boolean explained;

	private PermissionHelper(Activity activity) {
		this.activity = activity;
		this.callback = (OnPermissionCallback) activity;
	}

	/** The activity must implement OnPermissionCallback. */
	public static PermissionHelper getInstance(Activity activity) {
		return new PermissionHelper(activity);
	}

	public void request(String permission) {
		if (Build.VERSION.SDK_INT < 23 || !OVERLAY.equals(permission)) {
			callback.onNoPermissionNeeded();
		} else if (Settings.canDrawOverlays(activity)) {
			callback.onPermissionPreGranted(permission);
		} else {
			activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + activity.getPackageName())), OVERLAY_PERMISSION_REQUEST_CODE);
		}
	}

	/** Asks again after the activity explained why; a second refusal is final. */
	public void requestAfterExplanation(String permission) {
		explained = true;
		request(permission);
	}

	public void requestAfterExplanation(String[] permissions) {
		for (String permission : permissions) {
			requestAfterExplanation(permission);
		}
	}

	/** Called with every activity result: answers the overlay request when it is that one. */
	public void onActivityForResult(int requestCode) {
		if (requestCode != OVERLAY_PERMISSION_REQUEST_CODE) {
			return;
		}
		if (Settings.canDrawOverlays(activity)) {
			callback.onPermissionGranted(new String[] { OVERLAY });
		} else if (explained) {
			callback.onPermissionReallyDeclined(OVERLAY);
		} else {
			callback.onPermissionNeedExplanation(OVERLAY);
		}
	}

	/** Those of the permissions not granted yet. */
	public static String[] declinedPermissions(Context context, String[] permissions) {
		List<String> declined = new ArrayList<String>();
		for (String permission : permissions) {
			boolean granted = !OVERLAY.equals(permission) || Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
			if (!granted) {
				declined.add(permission);
			}
		}
		return declined.toArray(new String[declined.size()]);
	}
}
