/*
 * Performs a silent login from a saved token and has no view of its own. onCreateView shows a
 * loading dialog, then either verifies the stored user_token or reports failure. A verified token
 * leads to a profile fetch, and the outcome goes to the OnLoginListener stored in BaseFragment's
 * cache under the listener_id argument. Failures are reported as ErrorCodes.ERROR_CODE_KEY
 * followed by "=" and a numeric code.
 */
package com.sysato.game.sdk.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysato.game.sdk.OnLoginListener;
import com.sysato.game.sdk.UserInfo;
import com.sysato.game.sdk.api.LoginApi;
import com.sysato.game.sdk.modules.ApiUserLogin;
import com.sysato.game.sdk.modules.GetUserProfileResult;
import com.sysato.game.sdk.utils.ErrorCodes;
import com.sysato.game.sdk.utils.IdUtils;
import com.bravovio.util.Config;
import com.bravovio.util.PrefsUtils;
import com.bravovio.web.ResponseCallback;

public class LoginFragment2 extends BaseFragment {

	/**
	 * This is the key into BaseFragment's object cache. It is -1 when the argument is missing from
	 * the bundle and 0 when there are no arguments at all.
	 */
	private int listenerId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Bundle bundle = getArguments();
		if (bundle != null) {
			listenerId = bundle.getInt("listener_id", -1);
		}

		// Shown before any request; failLogin or the token-check callback closes it through
		// dismissLoading.
		showLoading(IdUtils.getString(getActivity(), "connect_server"), false,
				cancelListener);

		String token = getSavedToken();

		if (!TextUtils.isEmpty(token)) {
			loginWithToken();
		} else {
			failLogin();
		}

		// Returning null gives the fragment no view, so only dialogs and the listener report the
		// outcome.
		return null;
	}

	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface arg0) {
			// Leaving STATE_VERIFY_TOKEN makes a late token-check reply match neither branch, so
			// it is ignored; the listener then receives code 1001.
			loginState = STATE_START_DIALOG;
			OnLoginListener listener = getLoginListener(listenerId);
			if (listener != null) {
				listener.onLoginFailed(ErrorCodes.ERROR_CODE_KEY + "=1001");
			}
			getActivity().finish();
		}
	};

	// -----------------------login with token-------------------

	private void failLogin() {
		// Sends code 1003 when no app key is configured and 1004 otherwise; in both cases the
		// activity is closed.
		loginState = STATE_TOKEN_DIALOG;
		dismissLoading();
		OnLoginListener listener = getLoginListener(listenerId);
		if (TextUtils.isEmpty(Config.appKey)) {
			if (listener != null) {
				listener.onLoginFailed(ErrorCodes.ERROR_CODE_KEY + "=1003");
			}
		} else if (listener != null) {
			// No saved token: nobody is logged in.
			listener.onLoginFailed(ErrorCodes.ERROR_CODE_KEY + "=1004");
		}
		getActivity().finish();
	}

	private void loginWithToken() {
		String savedToken = getSavedToken();
		if (savedToken != null) {
			verifyToken(savedToken);
		} else {
			PrefsUtils.putString(getActivity(), "user_token",
					null);
		}
	}

	private void verifyToken(final String token) {
		loginState = STATE_VERIFY_TOKEN;
		LoginApi.checkToken(token, new ResponseCallback() {
			@Override
			public String onResponse(int what, Bundle headers, Object result) {
				dismissLoading();
				// The reply is handled only while the state is still verifying. A success fetches
				// the profile; any other reply, including null, opens a dialog that cannot be
				// cancelled and asks the user to retry or give up the token.
				if (loginState == STATE_VERIFY_TOKEN && result instanceof ApiUserLogin
						&& "success".equals(((ApiUserLogin) result).status)) {
					// A valid token logs its user in, with the profile the token gives.
					LoginApi.getUserProfile(getActivity(), profileCallback);
				} else if (loginState == STATE_VERIFY_TOKEN) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
							AlertDialog.THEME_HOLO_LIGHT);
					builder.setMessage(IdUtils.getString(getActivity(),
							"token_error"));
					builder.setPositiveButton(
							IdUtils.getString(getActivity(), "token_recheck"),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Retry reads the token from preferences again rather than
									// reusing the captured one, and verifyToken re-arms the state.
									String token = PrefsUtils
											.getString(getActivity(),
													"user_token", null);
									verifyToken(token);
								}
							});
					builder.setNegativeButton(
							IdUtils.getString(getActivity(), "token_login"),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Clears the saved token so the next attempt takes the
									// no-token path, then closes without notifying the listener.
									PrefsUtils.putString(getActivity(), "user_token",null);
									getActivity().finish();
								}
							});
					builder.setCancelable(false);
					builder.create().show();
				}
				return null;
			}
		});
	}

	private ResponseCallback profileCallback = new ResponseCallback() {
		@Override
		public String onResponse(int what, Bundle headers, Object result) {
			OnLoginListener listener = getLoginListener(listenerId);
			// A null result or missing profile reports code 1024. On success the user id is stored
			// in Config before the listener hears of it.
			GetUserProfileResult profile = (GetUserProfileResult) result;
			if (profile != null && profile.profile != null) {
				Config.setUserId(profile.profile.id);
				if (listener != null) {
					listener.onLoginSuccess(new UserInfo(profile.profile.id, profile.profile.name),
							profile.extra, profile.profile.extra);
				}
			} else if (listener != null) {
				listener.onLoginFailed(ErrorCodes.ERROR_CODE_KEY + "=1024");
			}
			// Guarded because the reply can arrive after the fragment has detached.
			if (getActivity() != null) {
				getActivity().finish();
			}
			return null;
		}
	};

	private String getSavedToken() {
		return PrefsUtils.getString(getActivity(), "user_token", null);
	}

	private OnLoginListener getLoginListener(int id) {
		return (OnLoginListener) getObject(id);
	}

	// ----------------------------- token end ---------------

	private static final int STATE_START_DIALOG = 0;
	private static final int STATE_TOKEN_DIALOG = 1;
	private static final int STATE_VERIFY_TOKEN = 2;

	/**
	 * Starts at 0, which is STATE_START_DIALOG. verifyToken sets STATE_VERIFY_TOKEN, and its
	 * callback acts only while that value holds.
	 */
	private int loginState;

}
