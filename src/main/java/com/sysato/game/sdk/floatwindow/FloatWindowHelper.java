package com.sysato.game.sdk.floatwindow;

import android.content.Context;
import android.content.Intent;

import com.sysato.game.sdk.service.FloatWindowService;

/**
 * Starts and stops the float window, and hides its icon while the game is in the background.
 */
public class FloatWindowHelper {
	private static Context appContext;
	private static boolean shown;

	public static void show(Context context) {
		appContext = context.getApplicationContext();
		shown = true;
		appContext.startService(new Intent(appContext, FloatWindowService.class));
	}

	public static void dismiss(Context context) {
		Context app = context.getApplicationContext();
		shown = false;
		app.stopService(new Intent(app, FloatWindowService.class));
		FloatWindowManager manager = FloatWindowManager.getInstance(app);
		manager.hideFloatIcon(app);
		manager.hideFloatMenu(app);
	}

	/** The game came to the front: the icon comes back if the window was shown. */
	public static void resume() {
		if (shown) {
			FloatWindowManager.getInstance(appContext).showFloatIcon(appContext);
		}
	}

	/** The game went to the background: the icon and its menu hide. */
	public static void pause() {
		if (shown) {
			FloatWindowManager manager = FloatWindowManager.getInstance(appContext);
			manager.hideFloatIcon(appContext);
			manager.hideFloatMenu(appContext);
		}
	}
}
