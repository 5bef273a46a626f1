/*
 * Runs the SDK login screen with four ways in: password login, account registration, Facebook
 * login and an automatic login. Each of them ends in a profile request whose result reaches the
 * OnLoginListener stored under "listener_id". After a successful login or registration stores a
 * token, LoginApi.getUserProfile answers through profileCallback. That callback posts message 100
 * or 101 to the main-looper handler, which runs finishLogin or reports failure. pendingAction
 * records which request is in flight, and the response callbacks drop answers that no longer match
 * it, as after the loading dialog is cancelled. The saved account and token live in preferences
 * under "user_account" and "user_token".
 */
package com.sysato.game.sdk.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.sysato.game.sdk.OnLoginListener;
import com.sysato.game.sdk.SysatoUtils;
import com.sysato.game.sdk.UserInfo;
import com.sysato.game.sdk.account.AccountManager;
import com.sysato.game.sdk.account.listener.AccountListener;
import com.sysato.game.sdk.api.LoginApi;
import com.sysato.game.sdk.facebook.FaceBook;
import com.sysato.game.sdk.feedback.LoginView;
import com.sysato.game.sdk.modules.ApiUserLogin;
import com.sysato.game.sdk.modules.GetUserProfileResult;
import com.sysato.game.sdk.utils.ErrorCodes;
import com.sysato.game.sdk.utils.IdUtils;
import com.bravovio.util.Config;
import com.bravovio.util.PrefsUtils;
import com.bravovio.web.ResponseCallback;

public class LoginFragment3 extends BaseFragment {
	private static final String TAG = LoginFragment3.class.getSimpleName();

	private LoginView loginView;

	private int listenerId;

	private boolean loginMode;

	private FaceBook facebook;

	// 0 none, 1 password login, 2 register, 3 Facebook, 4 profile request failed
	private int pendingAction;

	/**
	 * True while a first back press waits for a second; resetExitRunnable clears it after 1000 ms.
	 */
	private boolean exitPending;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no arguments, or no "auto_login" key, the screen tries to log in automatically.
		boolean autoLogin = true;

		Bundle args = getArguments();
		if (args != null) {
			listenerId = args.getInt("listener_id", -1);
			autoLogin = args.getBoolean("auto_login", true);
		}

		loginView = new LoginView(getActivity());

		loginView.loginPasswordEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;

						if (actionId == EditorInfo.IME_ACTION_DONE) {
							// loginMode is set true below before any editor action can fire and is
							// not assigned elsewhere in this class, so Done on the password field
							// runs loginWithPassword.
							if (loginMode) {
								loginWithPassword();
							} else {
								registerAccount();
							}
							handled = true;
						}

						return handled;
					}
				});

		loginView.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting the flag first makes the on-screen back button exit at once, unless the
				// register panel is open, in which case it only hides the panel.
				exitPending = true;
				handleBackPress();
			}
		});

		loginMode = true;

		loginView.loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginWithPassword();
			}
		});

		loginView.registerEntryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// handleBackPress hides this panel first, before any exit handling.
				loginView.showRegisterPanel();
			}
		});

		final Context context = getActivity();

		// Visibility alone gates Facebook login; the click listener below is attached in both
		// cases.
		if (IdUtils.isFacebookEnabled(context)) {
			loginView.facebookButton.setVisibility(View.VISIBLE);
		} else {
			loginView.facebookButton.setVisibility(View.GONE);
		}

		loginView.facebookButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginWithFacebook();
			}
		}
		);

		loginView.registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				registerAccount();
			}
		});

		// Runs last so that loginView and every listener exist before an automatic login can
		// start.
		prefillAndAutoLogin(autoLogin);

		return loginView;
	}

	/**
	 * Every message first dismisses the loading dialog. 100 carries a profile to finishLogin, 101
	 * marks a failed profile request, and 102 starts the saved-token check.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			dismissLoading();

			super.handleMessage(msg);

			switch (msg.what) {
			case 100:
				GetUserProfileResult result = (GetUserProfileResult) msg.obj;
				finishLogin(result);
				break;
			case 101:
				// Records the failed profile request as action 4 and writes null over the saved
				// token before reporting failure with the "=1024" string.
				pendingAction = 4;
				saveToken(null);

				OnLoginListener listener = getLoginListener(listenerId);
				if (listener != null) {
					listener.onLoginFailed(ErrorCodes.ERROR_CODE_KEY + "=1024");
				}
				break;
			case 102:
				// Sent by prefillAndAutoLogin when no token was saved.
				checkSavedToken();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only dismisses the loading dialog; posted when checkSavedToken finds a token.
	 */
	private Runnable autoLoginRunnable = new Runnable() {
		@Override
		public void run() {
			dismissLoading();
		}
	};
	
	/**
	 * onPreExecute shows a loading dialog on the UI thread, then doInBackground reads
	 * "user_token". If the token is empty, AccountManager.authorize starts from the background
	 * thread; otherwise autoLoginRunnable is posted to dismiss the dialog. On the path from
	 * prefillAndAutoLogin, null was just written, so authorization always starts there.
	 */
	private void checkSavedToken() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				Context context = getActivity();
				showLoading(IdUtils.getString(context, "account_authorization_loading"), false, null);
			}

			@Override
			protected Void doInBackground(Void... params) {
				String token = PrefsUtils.getString(getActivity(), "user_token", null);
				if (TextUtils.isEmpty(token)) {
					startAccountLogin();
				} else {
					handler.post(autoLoginRunnable);
				}
				
				return null;
			}
		}.execute();
	}

	/**
	 * A null result, or a profile result whose profile is null, sends 101; a result with a profile
	 * sends 100 with it as obj. A non-null result of any other type sends nothing, so finishLogin
	 * and the failure report both run through handler on the main looper.
	 */
	private ResponseCallback profileCallback = new ResponseCallback() {
		@Override
		public String onResponse(int what, Bundle headers, Object result) {
			if (result == null) {
				handler.sendEmptyMessage(101);
			} else if (result instanceof GetUserProfileResult) {
				GetUserProfileResult profileResult = (GetUserProfileResult) result;
				if (profileResult.profile == null) {
					handler.sendEmptyMessage(101);
				} else {
					Message msg = new Message();
					msg.what = 100;
					msg.obj = profileResult;
					handler.sendMessage(msg);
				}
			}
			
			return null;
		}
	};
	
	/**
	 * onCompleted and onCancelled only dismiss the loading dialog; onAuthorized continues the
	 * login with a profile request.
	 */
	private AccountListener accountListener = new AccountListener() {
		
		@Override
		public void onCompleted() {
			dismissLoading();
		}
		
		@Override
		public void onCancelled() {
			dismissLoading();
		}
		
		@Override
		public void onAuthorized(int id, String nickname, String imageUrl, String token) {
			dismissLoading();
			
			// The token is stored before the profile request. finishLogin later reads it back with
			// SysatoUtils.getToken for addAccount.
			SysatoUtils.setToken(getActivity(), token);
			
			// A new loading dialog, with cancelListener, covers the profile request that follows
			// authorization.
			showLoading(IdUtils.getString(getActivity(), "connect_server"), false, cancelListener);
			LoginApi.getUserProfile(getActivity(), profileCallback);
		}
	};
	
	@Override
	public void onDestroyView() {
		removeObject(listenerId);
		super.onDestroyView();
	}

	private void startAccountLogin() {
		AccountManager.authorize(getActivity(), accountListener);
	}

	@Override
	public boolean handleKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				handleBackPress();
				return true;
			default:
				break;
			}
		}
		return super.handleKeyEvent(event);
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		// facebook is created lazily by loginWithFacebook; until then, results go only to the base
		// class.
		if (facebook != null) {
			facebook.onActivityResult(getActivity(), requestCode, resultCode,
					data);
		}

		return super.handleActivityResult(requestCode, resultCode, data);
	}

	private void handleBackPress() {
		// The register panel is closed first, so leaving it takes one press and leaving the screen
		// takes two more.
		if (loginView.isRegisterPanelShown()) {
			loginView.hideRegisterPanel();
		} else if (exitPending) {
			// Drops the pending reset before leaving, so it does not fire after the exit.
			handler.removeCallbacks(resetExitRunnable);

			OnLoginListener listener = getLoginListener(listenerId);
			if (listener != null) {
				// A null message marks an exit chosen by the user rather than an error.
				listener.onLoginFailed(null);
			}
			getActivity().finish();
		} else {
			exitPending = true;

			Toast.makeText(getActivity(),
					IdUtils.getString(getActivity(), "press_twice_exit"),
					Toast.LENGTH_SHORT).show();
			handler.postDelayed(resetExitRunnable, 1000);
		}
	}

	private Runnable resetExitRunnable = new Runnable() {
		@Override
		public void run() {
			exitPending = false;
		}
	};

	private void loginWithPassword() {
		String userid = loginView.loginAccountEdit.getText().toString();
		if (TextUtils.isEmpty(userid)) {
			Toast.makeText(getActivity(),
					IdUtils.getString(getActivity(), "no_login_account"),
					Toast.LENGTH_SHORT).show();
			return;
		}

		final String password = loginView.loginPasswordEdit.getText().toString();
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(getActivity(),
					IdUtils.getString(getActivity(), "no_password"), Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// The account is saved before the request, so it is prefilled next time even if this login
		// fails.
		saveAccount(userid);

		// Ties the response to this request; cancelListener sets 0 and the callback below then
		// ignores the answer.
		pendingAction = 1;
		showLoading(IdUtils.getString(getActivity(), "connect_server"), true,
				cancelListener);

		LoginApi.login(userid, password, new ResponseCallback() {

			@Override
			public String onResponse(int what, Bundle headers, Object result) {
				String msg = null;

				dismissLoading();

				if (pendingAction == 1) {
					if (result != null && result instanceof ApiUserLogin) {
						ApiUserLogin userResult = (ApiUserLogin) result;
						// On success the token moves on to the profile request. Otherwise the
						// listener gets the server message, or "login_error" when that is empty,
						// and a missing or foreign result gives "account_network_error". In both
						// failure cases the screen stays open.
						if ("success".equals(userResult.status)) {
							handleLoginToken(userResult.data.token);
						} else {
							msg = userResult.message;
							if (TextUtils.isEmpty(msg)) {
								msg = IdUtils.getString(getActivity(), "login_error");
							}

							OnLoginListener listener = getLoginListener(listenerId);
							if (listener != null) {
								listener.onLoginFailed(msg);
							}
						}
					} else {
						OnLoginListener listener = getLoginListener(listenerId);
						if (listener != null) {
							listener.onLoginFailed(IdUtils.getString(getActivity(),
									"account_network_error"));
						}
					}
				}

				return msg;
			}
		});
	}
	
	/**
	 * Runs on the main looper from message 100. It sets the user id in Config, passes UserInfo
	 * plus both extra fields to the listener, and records the account with nickname, email and the
	 * token from SysatoUtils.getToken. The activity is finished only while the fragment is still
	 * attached.
	 */
	private void finishLogin(GetUserProfileResult result) {
		GetUserProfileResult.UserProfile profile = result.profile;
		Config.setUserId(profile.id);

		UserInfo userInfo = new UserInfo(profile.id, profile.name);

		OnLoginListener listener = getLoginListener(listenerId);
		if (listener != null) {
			listener.onLoginSuccess(userInfo,
					result.extra, profile.extra);
		}
		
		AccountManager.addAccount(context, profile.id, profile.nickname, profile.email, SysatoUtils.getToken(context));
		
		if (getActivity() != null) {
			getActivity().finish();
		}
	}
	
	/**
	 * Saves the token to "user_token" and then requests the profile with 10000, as registration
	 * and Facebook login also do.
	 */
	private void handleLoginToken(String token) {
		saveToken(token);

		if (getActivity() != null) {
			LoginApi.getUserProfile(getActivity(), profileCallback, 10000);
		}
	}

	private void registerAccount() {
		String account = loginView.registerAccountEdit.getText().toString();
		if (TextUtils.isEmpty(account)) {
			Toast.makeText(getActivity(),
					IdUtils.getString(getActivity(), "no_register_account"),
					Toast.LENGTH_SHORT).show();
			return;
		}

		final String password = loginView.registerPasswordEdit.getText().toString();
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(getActivity(),
					IdUtils.getString(getActivity(), "no_password"), Toast.LENGTH_SHORT)
					.show();
			return;
		}

		String confirmPassword = loginView.registerConfirmPasswordEdit.getText()
				.toString();
		// Only equality is checked for the confirm field; for example, password "a" with an empty
		// confirm fails here with "password_not_equal".
		if (!password.equals(confirmPassword)) {
			Toast.makeText(getActivity(),
					IdUtils.getString(getActivity(), "password_not_equal"),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Saved after the local checks pass but before the server answers.
		saveAccount(account);

		// The nickname is not checked and may be sent empty.
		String nickname = loginView.registerNicknameEdit.getText()
				.toString();

		pendingAction = 2;
		showLoading(IdUtils.getString(getActivity(), "connect_server"), true,
				cancelListener);

		LoginApi.register(account, nickname, password, new ResponseCallback() {

			@Override
			public String onResponse(int what, Bundle headers, Object result) {
				String msg = null;

				dismissLoading();

				// Drops a response that arrives after a cancel or after another action has
				// started.
				if (pendingAction != 2) {
					return null;
				}

				// Registration failures show a toast and keep the screen open; the listener is not
				// told.
				if (result != null && result instanceof ApiUserLogin) {
					ApiUserLogin userResult = (ApiUserLogin) result;
					if ("success".equals(userResult.status)) {
						saveToken(userResult.data.token);

						if (getActivity() != null) {
							LoginApi.getUserProfile(getActivity(), profileCallback, 10000);
						}

					} else {
						msg = userResult.message;
						if (TextUtils.isEmpty(msg)) {
							msg = IdUtils.getString(getActivity(),
									"register_error");
						}

						Toast.makeText(getActivity(), msg,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					String error = IdUtils.getString(getActivity(), "register_error");
					Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT)
							.show();
				}

				return msg;
			}
		});
	}

	private void loginWithFacebook() {
		// Set before authorization so that the response check below matches. onCancel resets it to
		// 0, while onError leaves it at 3.
		pendingAction = 3;

		if (facebook == null) {
			facebook = new FaceBook(getActivity());
		}

		facebook.auth(getActivity(),
				new com.sysato.game.sdk.facebook.OnLoginListener() {
					@Override
					public void onError(int errCode, String errMsg) {
						String msg = errMsg;
						if (TextUtils.isEmpty(msg)) {
							msg = IdUtils.getString(getActivity(), "login_error");
						}
						Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(Object userInfo) {
						// Only a Facebook UserInfo is sent on to LoginApi.facebookLogin; any other
						// value just shows "login_error".
						if (userInfo != null
								&& userInfo instanceof com.sysato.game.sdk.facebook.UserInfo) {
							com.sysato.game.sdk.facebook.UserInfo userProfile = (com.sysato.game.sdk.facebook.UserInfo) userInfo;

							LoginApi.facebookLogin(userProfile.mUid,
									userProfile.mUserName,
									userProfile.mProfileUrl,
									userProfile.mAccessToken,
									userProfile.mExpireAt,
									new ResponseCallback() {
										@Override
										public String onResponse(int what,
												Bundle headers, Object result) {
											String msg = null;

											dismissLoading();

											if (pendingAction != 3) {
												return null;
											}

											if (result != null
													&& result instanceof ApiUserLogin) {
												ApiUserLogin userResult = (ApiUserLogin) result;
												if ("success"
														.equals(userResult.status)) {
													saveToken(userResult.data.token);

													if (getActivity() != null) {
														LoginApi.getUserProfile(getActivity(), profileCallback, 10000);
													}

												} else {
													msg = userResult.message;
													if (TextUtils.isEmpty(msg)) {
														msg = IdUtils
																.getString(getActivity(),
																		"login_error");
													}

													Toast.makeText(
															getActivity(),
															msg,
															Toast.LENGTH_SHORT)
															.show();
												}
											} else {
												String error = IdUtils.getString(getActivity(),
														"login_error");
												Toast.makeText(getActivity(),
														error, Toast.LENGTH_SHORT)
														.show();
											}

											return msg;
										}
									});
						} else {
							String msg = IdUtils.getString(getActivity(), "login_error");
							Toast.makeText(getActivity(), msg,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onCancel() {
						pendingAction = 0;
					}

					@Override
					public void onAuthSuccess() {
						// This dialog stays up until the facebookLogin response dismisses it or
						// the user cancels it.
						showLoading(
								IdUtils.getString(getActivity(), "connect_server"),
								true, cancelListener);
					}
				});
	}

	private void saveAccount(String account) {
		PrefsUtils.putString(getActivity(), "user_account", account);
	}

	private void saveToken(String token) {
		PrefsUtils.putString(getActivity(), "user_token", token);
	}
	
	/**
	 * Always prefills the saved account. With autoLogin and a saved token, it hides the form and
	 * requests the profile at once. With autoLogin and no token, it writes null and sends 102,
	 * which leads through checkSavedToken to AccountManager.authorize. With autoLogin false, only
	 * the prefill happens.
	 */
	private void prefillAndAutoLogin(boolean autoLogin) {
		// Put saved account
		String account = PrefsUtils.getString(getActivity(), "user_account", null);
		if (account != null) {
			loginView.loginAccountEdit.setText(account);
		}
		
		if (autoLogin) {
			String token = PrefsUtils.getString(getActivity(), "user_token", null);
			if (token != null) {
				// The form is hidden so that only the loading dialog shows during the automatic
				// profile request.
				loginView.setVisibility(View.INVISIBLE);
				showLoading(IdUtils.getString(getActivity(), "connect_server"), false, cancelListener);
				LoginApi.getUserProfile(getActivity(), profileCallback, 10001);
	
			} else {
				PrefsUtils.putString(getActivity(), "user_token", null);
				handler.sendEmptyMessage(102);
			}
		}
	}
	
	private OnLoginListener getLoginListener(int listenerId) {
		return (OnLoginListener) getObject(listenerId);
	}
	
	/**
	 * Setting pendingAction to 0 makes the password, register and Facebook callbacks ignore late
	 * answers. The listener then gets a null failure and the activity finishes.
	 */
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			pendingAction = 0;

			OnLoginListener listener = getLoginListener(listenerId);
			if (listener != null) {
				listener.onLoginFailed(null);
			}

			getActivity().finish();
		}

	};
}
