/*
 * Tests PluginApkObb, which shows a download dialog for APK expansion files and reports results
 * through PluginUtils. setUp gives PluginUtils a fresh activity and a listener that records each
 * result as "requestCode,code,message", so one list string shows what was reported and in what
 * order. The tests send commands, create expansion files of chosen sizes where Helpers expects
 * them, and read configuration back by reflection.
 */
package com.velverel.plugin;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Looper;

import com.google.android.vending.expansion.downloader.DownloaderService;
import com.google.android.vending.expansion.downloader.Helpers;
import com.velverel.lib.GpObbDialog;
import com.velverel.support.MD5;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginApkObbTest {
	private Activity activity;
	private final List<String> results = new ArrayList<>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The plugin reaches the activity and the listener through the PluginUtils singleton, so
		// both are set again before each test.
		PluginUtils.getInstance().setMainActivity(activity);
		PluginUtils.getInstance().setOnPluginResultListener(new PluginUtils.OnPluginResultListener() {
			@Override
			public void onPluginResult(int requestCode, int code, String message) {
				results.add(requestCode + "," + code + "," + message);
			}
		});
	}

	private void idle() {
		// Runs whatever has been posted to the main looper, such as the dialog's status updates.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void command5ShowsDialogFailedDownloadReportsCode4AndQuitSendsNothing() throws Exception {
		PluginApkObb plugin = new PluginApkObb();
		// Command 4 shows no dialog; command 5 does, and its request code 7 comes back in the
		// result.
		plugin.sendCommand(3, 4, new JSONObject());
		assertNull(ShadowDialog.getLatestDialog());

		plugin.sendCommand(7, 5, new JSONObject());
		GpObbDialog dialog = (GpObbDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Waits up to about five seconds for the download to fail here; the failure is reported as
		// code 4 with an empty message.
		for (int i = 0; i < 500 && results.isEmpty(); i++) {
			idle();
			Thread.sleep(10);
		}
		assertEquals("[7,4,]", results.toString());
		assertTrue(dialog.statusText.getText().toString().contains(DownloaderService.NOT_AVAILABLE));

		// Quitting closes the dialog and adds no second result.
		dialog.quitButton.performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertEquals(1, results.size());
	}

	private File obb(boolean main, long size) throws Exception {
		// Builds the file name for version 6 of the main or patch file under the path Helpers
		// saves to; setLength gives the file its size without any written content.
		File file = new File(Helpers.generateSaveFileName(activity,
				Helpers.getExpansionAPKFileName(activity, main, 6)));
		file.getParentFile().mkdirs();
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			raf.setLength(size);
		}
		return file;
	}

	@Test
	public void fileIsOkOnlyWithRightSizesAndDigests() throws Exception {
		PluginApkObb plugin = new PluginApkObb();
		// With no files, fileIsOk is false; with a main file of the wrong size, the files are
		// neither delivered nor ok.
		assertFalse(plugin.fileIsOk());
		obb(true, 100);
		obb(false, 3186550L);
		assertFalse(plugin.expansionFilesDelivered());
		assertFalse(plugin.fileIsOk());
		// With sizes 90925027 and 3186550 the files count as delivered, yet fileIsOk stays false
		// for files made only by setLength.
		obb(true, 90925027L);
		assertTrue(plugin.expansionFilesDelivered());
		assertFalse(plugin.fileIsOk());

		// Checks MD5.checkMD5Sum on its own, with the same MD5 of "abc" that
		// MessageDigestUtilsTest uses.
		File abc = new File(activity.getCacheDir(), "abc");
		try (FileOutputStream out = new FileOutputStream(abc)) {
			out.write("abc".getBytes("UTF-8"));
		}
		assertTrue(MD5.checkMD5Sum(abc.getPath(), "900150983cd24fb0d6963f7d28e17f72"));
	}

	@Test
	public void configsAndInfoAnswerAsWritten() throws Exception {
		PluginApkObb plugin = new PluginApkObb();
		assertEquals(0x20, plugin.getPluginFunc());
		assertTrue(plugin.getPluginInfo().startsWith("Brief:Android PluginSysato Plugin;"));
		// loadType is private, so it is read by reflection.
		java.lang.reflect.Field loadType = PluginApkObb.class.getDeclaredField("loadType");
		loadType.setAccessible(true);
		plugin.changeConfigs(new JSONObject("{\"loadType\":\"obb\"}"));
		// A config without loadType leaves the value set by the earlier call.
		plugin.changeConfigs(new JSONObject("{\"other\":1}"));
		assertEquals("obb", loadType.get(plugin));
	}
}
