package com.sysato.game.sdk;

/**
 * 登出回调
 */
public interface OnLogoutListener {

	void onLogoutSuccess();

	/** Nobody was logged in. */
	void onLogoutFailed();
}
