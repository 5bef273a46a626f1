/*
 * Records the most recent lifecycle callback as one of seven int constants in the public static
 * state field. Each method simply overwrites it, so no order is checked and the latest call wins.
 */
package com.sysato.game.sdk.lifecycle;

/**
 * Keeps the game's lifecycle state, as the game hands it on through SysatoUtils.
 */
public class LifecycleHelper {
	/**
	 * The value until onCreate is first called.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_CREATED = 1;
	public static final int STATE_STARTED = 2;
	public static final int STATE_RESUMED = 3;
	public static final int STATE_PAUSED = 4;
	public static final int STATE_STOPPED = 5;
	public static final int STATE_DESTROYED = 6;

	/**
	 * Static and shared across the process; other code can read or write it directly.
	 */
	public static int state = STATE_NONE;

	public static void onCreate() {
		state = STATE_CREATED;
	}

	public static void onStart() {
		state = STATE_STARTED;
	}

	public static void onResume() {
		state = STATE_RESUMED;
	}

	public static void onPause() {
		state = STATE_PAUSED;
	}

	public static void onStop() {
		state = STATE_STOPPED;
	}

	public static void onDestroy() {
		state = STATE_DESTROYED;
	}
}
