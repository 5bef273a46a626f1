/*
 * Handles one command that makes sure the game's expansion files are present and valid, then
 * reports their paths. sendCommand records the request code and calls doLoad, which shows a
 * GpObbDialog and checks the files on a worker thread by size and MD5. If they pass, the dialog is
 * dismissed and result 0 is sent with a JSON object mapping each file type to its path; otherwise
 * the dialog's download is started. The dialog's runnables feed afterLoad with 1, 2 or 3. The
 * constructor stores each new instance in a static field that getInstance returns.
 */
package com.velverel.plugin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.velverel.lib.GpObbDialog;
import com.velverel.support.MD5;
import com.facebook.CallbackManager;
import com.facebook.login.LoginFragment;
import com.facebook.share.widget.ShareDialog;
import com.google.android.vending.expansion.downloader.Helpers;
import com.sysato.game.sdk.PayItem;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginApkObb implements InterfacePlugin {
	private static final String LOG_TAG = "SocialFacebook";
	protected static boolean bDebug = false;
	/**
	 * LogE always logs; LogD logs only when bDebug is set through setDebugMode.
	 */
	protected static void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}

	protected static void LogD(String msg) {
		if (bDebug)
			Log.d(LOG_TAG, msg);
	}

	private static final String PayFunc= "alipay";
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_AUTH_FLAG = 2;

	public String name;
	public String price;
	public int item_id;
	
	private int clientId;
	private PayItem [] mItems;
	private int curRequestCode;
	
	private ProgressDialog mSpinner;

	private Bundle requestInfos = null;
	LoginFragment uiHelper;
    ShareDialog shareDialog;
	private boolean m_loginInited = false;
	private boolean m_shareInited = false;
	private CallbackManager callbackManager;
	private boolean m_bNeedPublish;
	private boolean inited = false;
	private boolean isGetFriends;

	private Activity mContext = null;

	private static  PluginApkObb mPluginApk;



	public PluginApkObb() {
		mContext = PluginUtils.getInstance().getMainActivity();
		curRequestCode = -1;
		loadType = null;
		mPluginApk = this;
	}

	public void setDebugMode(boolean isDebugMode) {
		bDebug = isDebugMode;
	}

	public int getPluginFunc() {
		return 0x20;
	}

	public String getPluginInfo() {
		return "Brief:Android PluginSysato Plugin; PluginVersion:0.1; SDK Version:1.0; Platform:Android; Programmer:jdoe";
	}
	private String loadType;
	/**
	 * loadType is only replaced when the key is present, so it otherwise stays null from the
	 * constructor.
	 */
	public void changeConfigs(JSONObject configs) {
		if (configs.has("loadType")){
			loadType = configs.optString("loadType");
		}
	}

	/**
	 * Because the constructor also assigns mPluginApk, this returns the most recently constructed
	 * instance, not necessarily the first.
	 */
	public static PluginApkObb getInstance(){
		if( mPluginApk == null){
			mPluginApk = new PluginApkObb();
		}
		return mPluginApk;
	}

	public static class XAPKFile {
		public final boolean mIsMain;
		public final int mFileVersion;
		public final long mFileSize;
		public final String mFileType;
		public final String mFileMd5;
		XAPKFile(boolean isMain, int fileVersion, long fileSize,String type,String md5){
			mIsMain = isMain;
			mFileVersion = fileVersion;
			mFileSize = fileSize;
			mFileType = type;
			mFileMd5 = md5;
		}
	}

	/**
	 * Each entry drives the existence check, the MD5 check and afterLoad's output, where mFileType
	 * becomes the JSON key.
	 */
	private static final XAPKFile[] xAPKS = {
			new XAPKFile(
					true, // true signifies a main file
					6, // the version of the APK that the file was uploaded
						// against
					90925027L, // the length of the file in bytes
					"main",
					"c35fea280eae7bf3384ba4c0ce06d6fa"
			),
			new XAPKFile(
					false, // false signifies a patch file
					6, // the version of the APK that the patch file was
						// uploaded against
					3186550L, // the length of the patch file in bytes
					"patch",
					"fc8aa7334621ab9ff30ddeac79b7a0c0"
			)
	};

	public static XAPKFile[] getXapks(){
		return xAPKS;
	}

	/**
	 * Returns false at the first file that is missing or not of the expected size.
	 */
	public boolean expansionFilesDelivered() {
			for (XAPKFile xf : xAPKS) {
				String fileName = Helpers.getExpansionAPKFileName(mContext, xf.mIsMain, xf.mFileVersion);
				boolean isMissing = !Helpers.doesFileExist(mContext, fileName, xf.mFileSize, false);
				if (isMissing){
					return  false;
				}
			}
		return true;
	}

	/**
	 * The checksum is computed for every file even after one fails, since check is evaluated
	 * before being combined.
	 */
	public boolean checkMd5(){
		boolean result = true;
		for (XAPKFile xf : xAPKS){
			String fileName = Helpers.getExpansionAPKFileName(mContext, xf.mIsMain, xf.mFileVersion);
			String path = Helpers.generateSaveFileName(mContext,fileName);
			boolean check = MD5.checkMD5Sum(path,xf.mFileMd5);
			result = result && check;
		}
		return result;
	}

	public boolean fileIsOk(){
		 // The && short-circuits, so checksums are only computed once every file exists with its
		 // size.
		 return (expansionFilesDelivered() && checkMd5());
	}

	/**
	 * Result 1 reports code 0 with the paths, 2 reports code 4 with an empty string, and any other
	 * value, including 3, reports nothing.
	 */
	private void afterLoad(int result){
		if (result == 1) {
			//下载成功
			JSONObject params = new JSONObject();
			for(XAPKFile xf : getXapks()){
				String fileName = Helpers.getExpansionAPKFileName( mContext , xf.mIsMain, xf.mFileVersion );
				String path = Helpers.generateSaveFileName(mContext,fileName);
				try {
					params.put(xf.mFileType,path);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			// 成功 result 为 0
			PluginUtils.onPluginResultAsync(curRequestCode,0,params.toString());
		}else if (result == 2) {
			PluginUtils.onPluginResultAsync(curRequestCode,4,"");
		}
	}

	private GpObbDialog mDialog;
	private Runnable continueGame;
	private Runnable showDialog;
	private Runnable quitGame;
	private void doLoad(){
		continueGame = new Runnable() {
			@Override
			public void run() {
				afterLoad(1);
			}
		};
		showDialog = new Runnable() {
			@Override
			public void run() {
				afterLoad(2);
			}
		};
		quitGame = new Runnable() {
			@Override
			public void run() {
				afterLoad(3);
			}
		};

		// If doLoad runs on the UI thread this executes at once, otherwise it is queued first, so
		// mDialog is set before the worker's later UI posts run.
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mDialog = new GpObbDialog(mContext,continueGame,showDialog,quitGame);
				mDialog.show();
			}
		});

		new Thread(new Runnable() {
			@Override
			public void run() {
				if (fileIsOk()){
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mDialog.dismiss();
						}
					});

					// afterLoad runs on the worker thread here, while the dismiss is queued to the
					// UI thread.
					afterLoad(1);

				}else {
					//开始下载流程
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mDialog.realStartDownload();
						}


					});
				}
			}
		}).start();
	}
	/**
	 * Only cmd 5 is handled; every other command is ignored without a result.
	 */
	public void sendCommand(int requestCode, int cmd, JSONObject params) {
        Log.e("SysatoSdk", "SysatoSdkSendCommand");
		switch (cmd) {
			case 5:
   				this.curRequestCode = requestCode;
				doLoad();
				break;
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent extras) {

	}

	public void onLifeCycle(InterfacePlugin.ActivityLifeCycle evt, Bundle b) {
	}

}
