/*
 * Replacement for the outside permission library's callback (com.fastaccess.permission), which
 * can't be had here: the answers PermissionHelper gives its activity.
 */
package com.fastaccess.permission.base.callback;

public interface OnPermissionCallback {

	void onPermissionGranted(String[] permissionName);

	void onPermissionDeclined(String[] permissionName);

	void onPermissionPreGranted(String permissionsName);

	void onPermissionNeedExplanation(String permissionName);

	void onPermissionReallyDeclined(String permissionName);

	void onNoPermissionNeeded();
}
