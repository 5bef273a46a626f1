package com.sysato.game.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sysato.game.sdk.floatwindow.FloatWindowHelper;
import com.sysato.game.sdk.floatwindow.FloatWindowManager;

/**
 * Shows the float icon while it runs.
 */
public class FloatWindowService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		FloatWindowManager.getInstance(this).showFloatIcon(this);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Also when the account screen stops it: the icon must not come back when the game resumes.
		FloatWindowHelper.dismiss(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
