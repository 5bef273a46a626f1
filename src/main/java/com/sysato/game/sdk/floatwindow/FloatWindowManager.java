/*
 * Puts an "SDK" overlay icon at the screen's top-left through the system WindowManager, and a tap
 * on it toggles a vertical menu of buttons 120 px lower. Each menu button closes the menu and
 * starts SysatoActivity in a new task, with the matching MENU_ACTIONS value as "auto_action".
 * getInstance shares one manager. The floatIcon and floatMenu fields are non-null exactly while
 * their view is attached, so a repeated show does nothing and a hide without a show does nothing.
 * All views use the application context, not the caller's.
 */
package com.sysato.game.sdk.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysato.game.sdk.SysatoActivity;
import com.sysato.game.sdk.utils.IdUtils;

/**
 * The float window: an overlay icon at the screen's edge whose tap opens a small menu of the SDK's
 * screens (account, feedback, profile, settings).
 */
public class FloatWindowManager {
	/**
	 * String resource names read through IdUtils. The nth name goes with the nth value of
	 * MENU_ACTIONS, so both arrays must stay the same length.
	 */
	private static final String[] MENU_NAMES = { "float_menu_account", "float_menu_feedback",
			"float_menu_profile", "float_menu_settings" };
	/**
	 * Paired by index with MENU_NAMES and sent to SysatoActivity as the "auto_action" extra.
	 */
	private static final int[] MENU_ACTIONS = { 8, 9, 10, 11 };

	/**
	 * Created on the first getInstance call; the context passed on later calls is ignored.
	 */
	private static FloatWindowManager sInstance;

	private final WindowManager windowManager;
	private TextView floatIcon;
	private LinearLayout floatMenu;

	private FloatWindowManager(Context context) {
		// Taken from the application context, so the shared instance keeps no reference to the
		// first caller's activity.
		windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	}

	public static FloatWindowManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new FloatWindowManager(context);
		}
		return sInstance;
	}

	/** Needs the overlay permission, which SysatoActivity asks for; without it nothing shows. */
	public void showFloatIcon(Context context) {
		// Skips when the icon is already attached, or when on API 23+ the overlay permission is
		// missing. Below 23 there is no runtime check.
		if (floatIcon != null || (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context))) {
			return;
		}
		final Context app = context.getApplicationContext();
		floatIcon = new TextView(app);
		floatIcon.setText("SDK");
		floatIcon.setTextColor(Color.WHITE);
		floatIcon.setBackgroundColor(Color.parseColor("#FF3F51B5"));
		floatIcon.setGravity(Gravity.CENTER);
		floatIcon.setPadding(20, 20, 20, 20);
		floatIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null floatMenu means the menu is hidden, so each tap flips between showing and
				// hiding it.
				if (floatMenu == null) {
					showFloatMenu(app);
				} else {
					hideFloatMenu(app);
				}
			}
		});
		// y of 0 puts the icon at the top-left corner.
		windowManager.addView(floatIcon, layoutParams(0));
	}

	public void hideFloatIcon(Context context) {
		if (floatIcon != null) {
			windowManager.removeView(floatIcon);
			floatIcon = null;
		}
	}

	public void showFloatMenu(Context context) {
		if (floatMenu != null) {
			return;
		}
		final Context app = context.getApplicationContext();
		floatMenu = new LinearLayout(app);
		floatMenu.setOrientation(LinearLayout.VERTICAL);
		floatMenu.setBackgroundColor(Color.WHITE);
		for (int i = 0; i < MENU_NAMES.length; i++) {
			// Copied into a final local so each button's listener captures its own action value.
			final int action = MENU_ACTIONS[i];
			Button entry = new Button(app);
			entry.setText(IdUtils.getString(app, MENU_NAMES[i]));
			entry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the menu before the activity starts, so it does not stay over the
					// new screen.
					hideFloatMenu(app);
					Intent intent = new Intent(app, SysatoActivity.class);
					// Needed because the activity is started from the application context rather
					// than from an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("auto_action", action);
					app.startActivity(intent);
				}
			});
			floatMenu.addView(entry);
		}
		// y of 120 places the menu that many pixels below the icon's top edge.
		windowManager.addView(floatMenu, layoutParams(120));
	}

	public void hideFloatMenu(Context context) {
		if (floatMenu != null) {
			windowManager.removeView(floatMenu);
			floatMenu = null;
		}
	}

	/**
	 * Both windows share these settings and differ only in y. Gravity LEFT|TOP makes x and y
	 * offsets from the top-left.
	 */
	private static WindowManager.LayoutParams layoutParams(int y) {
		// API 26+ only allows TYPE_APPLICATION_OVERLAY for app overlays; older versions use
		// TYPE_PHONE.
		@SuppressWarnings("deprecation")
		int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		// FLAG_NOT_FOCUSABLE sends key input to the game window underneath, and WRAP_CONTENT sizes
		// the window to its view.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.y = y;
		return params;
	}
}
