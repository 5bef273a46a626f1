package com.sysato.game.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.sysato.game.sdk.OnLoginListener;
import com.sysato.game.sdk.SysatoUtils;
import com.sysato.game.sdk.UserInfo;

/**
 * An example game: it does the host's part (hands its lifecycle to the SDK, authorizes its app
 * key, and asks the player to log in) and logs what comes back.
 */
public class ExampleGameActivity extends Activity {
	static final String TAG = "ExampleGame";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysatoUtils.authorization(this, "example-app-key");
		SysatoUtils.onCreate(this);
		SysatoUtils.login(this, new OnLoginListener() {
			@Override
			public void onLoginSuccess(UserInfo userInfo, long tokenExpire, String token) {
				Log.i(TAG, "logged in as " + userInfo.gameId + " (" + userInfo.sysaToId + "), token expires " + tokenExpire);
			}

			@Override
			public void onLoginFailed(String errorCode) {
				Log.i(TAG, "login failed: " + errorCode);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		SysatoUtils.onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SysatoUtils.onResume(this);
	}

	@Override
	protected void onPause() {
		SysatoUtils.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		SysatoUtils.onStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		SysatoUtils.onDestroy(this);
		super.onDestroy();
	}
}
