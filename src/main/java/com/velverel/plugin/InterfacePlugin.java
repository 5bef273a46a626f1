package com.velverel.plugin;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * What the game's engine bridge calls on a plugin: its settings, the commands the game sends (the
 * result comes back through PluginUtils.onPluginResultAsync with the command's request code), and
 * the game activity's results and lifecycle.
 */
public interface InterfacePlugin {
	enum ActivityLifeCycle {
		onCreate, onStart, onResume, onPause, onStop, onDestroy
	}

	void setDebugMode(boolean isDebugMode);

	int getPluginFunc();

	String getPluginInfo();

	void changeConfigs(JSONObject configs);

	void sendCommand(int requestCode, int cmd, JSONObject params);

	void onActivityResult(int requestCode, int resultCode, Intent extras);

	void onLifeCycle(ActivityLifeCycle evt, Bundle b);
}
