/*
 * Gives the game its SDK calls as static methods. An account screen is opened by storing the
 * caller's listener in the target fragment class, which returns an int id. SysatoActivity is then
 * started with that id, an action code and the call's data as extras. Login, password change,
 * query and pay first run Config.init, and the last three fail the listener at once when no
 * account id is saved. Logout, the token helpers and authorization work on Config and preferences
 * directly, and the lifecycle methods forward to LifecycleHelper, ActivityTracker and
 * FloatWindowHelper.
 */
package com.sysato.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookCallback;
import com.sysato.game.sdk.account.AccountManager;
import com.sysato.game.sdk.api.LoginApi;
import com.sysato.game.sdk.facebook.FaceBook;
import com.sysato.game.sdk.floatwindow.FloatWindowHelper;
import com.sysato.game.sdk.fragment.ChangePasswordFragment;
import com.sysato.game.sdk.fragment.LoginFragment3;
import com.sysato.game.sdk.fragment.PayFragment;
import com.sysato.game.sdk.fragment.QueryFragment;
import com.sysato.game.sdk.fragment.ShareFragment;
import com.sysato.game.sdk.lifecycle.LifecycleHelper;
import com.sysato.game.sdk.modules.ApiGetTcadResult;
import com.sysato.game.sdk.utils.ErrorCodes;
import com.sysato.game.sdk.utils.IdUtils;
import com.sysato.game.sdk.utils.LogUtils;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdStatistics;
import com.bravovio.ad.InterstitialManager;
import com.bravovio.tracking.ActivityTracker;
import com.bravovio.util.Config;
import com.bravovio.util.PrefsUtils;
import com.bravovio.web.ResponseCallback;

/**
 * Static entry points for the game. Most calls register the listener with a fragment class and
 * launch SysatoActivity with only its int "listener_id" and an "auto_action" code.
 */
public class SysatoUtils {
	private static String tag = SysatoUtils.class.getSimpleName();

	/**
	 * Set by initAdInterstitial and used by every later showAdInterstitial call; it stays null
	 * until then.
	 */
	private static InterstitialManager interstitialAd;
	
	/**
	 * 功能：登陆
	 * activity ：调用此方法的activity
	 * listener :  登陆结果的回调
	 */
	public static void login(Activity activity,  OnLoginListener listener) {
		startLogin(activity, true, listener);
	}
	
	/**
	 * The listener reaches the activity as an int id because an interface callback cannot be put
	 * in an intent extra; login always passes true for autoLogin.
	 */
	private static void startLogin(Activity activity, boolean autoLogin, OnLoginListener listener){
		Config.init(activity);
		int id = LoginFragment3.storeObject(listener);
		Intent intent = new Intent(activity, SysatoActivity.class);
		
		// Action 1 selects LoginFragment3 in SysatoActivity.
		intent.putExtra("auto_action", 1);
		intent.putExtra("listener_id", id);
		intent.putExtra("auto_login", autoLogin);

		activity.startActivity(intent);
}

	
	/*
	 * 作用：登出，清除账号信息
	 * activity ：调用此方法的activity
	 * logoutListener :登出结果回调
	 */
	public static void logout(Activity activity, OnLogoutListener logoutListener) {
		Config.init(activity);
		// Logout fails only when no account id is saved. Otherwise it clears the Config fields,
		// the saved account and user_token, signs out of Facebook and re-initializes
		// AccountManager, then reports success without checking any of those steps.
		if(TextUtils.isEmpty(Config.accountId)){
			if(null != logoutListener){
				logoutListener.onLogoutFailed();
			}		
		}else{
			Config.setAccountId(null);
			Config.setAccessToken(null);	
			Config.setUserName(null);
			Config.setNickName(null);

			Config.saveAccount(activity, null);
			PrefsUtils.putString(activity.getApplicationContext(), "user_token", null);
			
			FaceBook facebook = new FaceBook(activity);
			facebook.logout(activity.getApplicationContext());
			
			AccountManager.init(activity);
			if(null != logoutListener){
				logoutListener.onLogoutSuccess();
			}	
		}
	}
	
	
	/**
	 * 作用：修改密码
	 * activity ：调用此方法的activity
	 * pwdListener :修改密码结果回调
	 */
	public static void changePassword(Activity activity, OnModifyPasswordListener pwdListener) {
		Config.init(activity);
		if(TextUtils.isEmpty(Config.accountId)){
			if(null != pwdListener){
				// The failure string is the error-code key joined to 1004 with '=', the same form
				// query uses when no account id is saved.
				pwdListener.onModifyFailed(ErrorCodes.ERROR_CODE_KEY + "=1004");
			}	
		}else{
			int listenerId = ChangePasswordFragment.storeObject(pwdListener);
			
			Intent intent = new Intent(activity, SysatoActivity.class);
			intent.putExtra("auto_action", 4);
			intent.putExtra("listener_id", listenerId);
			
			activity.startActivity(intent);
		}
	}
	
	
	/**
	 * 作用：查询
	 * activity ：调用此方法的activity
	 * queryListener :查询结果回调
	 */	
	public static void query(Activity activity, OnQueryListener queryListener) {
		Config.init(activity);
		if(TextUtils.isEmpty(Config.accountId)){
			if(null != queryListener){
				queryListener.onQueryFailed(ErrorCodes.ERROR_CODE_KEY + "=1004");
			}	
		}else{
			int listenerId = QueryFragment.storeObject(queryListener);
			
			Intent intent = new Intent(activity, SysatoActivity.class);
			intent.putExtra("auto_action", 2);
			intent.putExtra("listener_id", listenerId);
			
			activity.startActivity(intent);
		}
	}
	
	
	/**
	 * 作用：购买
	 * activity ：调用此方法的activity
	 * payItemId :购买条目的id
	 * gameUserOtherData: 游戏自定义信息
	 * gameUserId: 游戏用户id
	 * payListener: 购买回调
	 */	
	public static void pay(Activity activity, int payItemId, String gameUserOtherData, String gameUserId, OnPayListener payListener) {
		Config.init(activity);
		if(TextUtils.isEmpty(Config.accountId)){
			if(null != payListener){
				payListener.onPayFailed(payItemId, gameUserOtherData, IdUtils.getString(activity, "account_null"));
			}
		} else{
			// An empty gameUserId leaves any value saved earlier in place instead of clearing it.
			if(!TextUtils.isEmpty(gameUserId)){
				Config.setGameUserId(activity, gameUserId);
			}
		
			int listenerId = PayFragment.storeObject(payListener);
			
			Intent intent = new Intent(activity, SysatoActivity.class);
			// Action 3 selects PayFragment, which gets pay_item_id and extra_data through its
			// arguments.
			intent.putExtra("auto_action", 3);
			intent.putExtra("listener_id", listenerId);
			intent.putExtra("pay_item_id", payItemId);
			intent.putExtra("extra_data", gameUserOtherData);
			
			activity.startActivity(intent);
		} 
		
	}

	
	/**
	 * 作用：分享到 facebook
	 * activity ：调用此方法的activity
	 * shareTitle: 分享标题
	 * shareDescription: 分享描述
	 * shareUrl: 分享链接（应用在应用商店里的链接）
	 * shareImageUrl: 分享图片地址
	 * shareResultListener: 分享结果回调
	 */
	public static void share(Activity activity, String shareTitle, String shareDescription, String shareUrl, String shareImageUrl,
			FacebookCallback shareResultListener) {
		// No Config.init or account check here: share and invitation open their screens even when
		// no one is logged in.
		int listenerId = ShareFragment.storeObject(shareResultListener);
		
		Intent intent = new Intent(activity, SysatoActivity.class);
		intent.putExtra("auto_action", 5);
		intent.putExtra("listener_id", listenerId);
		intent.putExtra("content_title", shareTitle);
		intent.putExtra("content_description", shareDescription);
		intent.putExtra("content_url", shareUrl);
		intent.putExtra("image_url", shareImageUrl);
		
		activity.startActivity(intent);	
	}
	
	
	/**
	 * 作用：邀请 facebook 好友
	 * activity ：调用此方法的activity
	 * inviteText: 邀请好友描述
	 * inviteCode: 邀请码
	 * inviteResultListener: 邀请结果回调
	 */
	public static void invitation(Activity activity, String inviteText, String inviteCode, FacebookCallback inviteResultListener){
		int listenerId = ShareFragment.storeObject(inviteResultListener);
		
		Intent intent = new Intent(activity, SysatoActivity.class);
		intent.putExtra("auto_action", 6);
		intent.putExtra("listener_id", listenerId);
		intent.putExtra("invite_text", inviteText);
		intent.putExtra("invite_code", inviteCode);
		
		activity.startActivity(intent);
	}

	
	/**
	 * 功能：授权
	 * activity ：调用此方法的activity
	 * appKey : 游戏 appKey
	 */
	public static void authorization(Activity activity, String appKey) {
		// Only stored; nothing in this class reads app_key back.
		PrefsUtils.putString(activity.getApplicationContext(), "app_key", appKey);
	}
	
	
	/**
	 * 作用：显示浮窗
	 * context : 上下文
	 */
	public static void showFloatWindow(Context context){
		// The float window is shown only when an account id is set. Config.init is not called
		// here, so the check sees whatever value an earlier onCreate, login or logout left.
		if(!TextUtils.isEmpty(Config.accountId)){
			FloatWindowHelper.show(context);
		}
	}
	
	
	/**
	 * 作用：隐藏浮窗
	 * context : 上下文
	 */	
	public static void dismissFloatWindow(Context context){
		FloatWindowHelper.dismiss(context);
	}
	
	
	public static void showQxSplash(Activity activity, int layoutId){
		QxSplashActivity.start(activity, layoutId);
	}
	
	
	public static void initAdInterstitial(Activity activity, AdListener listener){
		interstitialAd = new InterstitialManager(activity, listener);
	}
	
	
	/**
	 * Throws until initAdInterstitial has run; after that it returns whatever tryShow reports.
	 */
	public static boolean showAdInterstitial(){
		if(interstitialAd == null){
			throw new IllegalArgumentException("must call SysatoUtils#initAdInterstitial first");
		}
		
		return interstitialAd.tryShow();
	}
	
	public static void onCreate(final Activity activity){
		Config.init(activity);

		LifecycleHelper.onCreate();
		
		// The tcad id request is asynchronous. On a "success" status with a non-null id, ad
		// statistics are initialized and given that id. A result that is not an ApiGetTcadResult
		// logs a failure, while a non-success status or a missing id is ignored without a log.
		LoginApi.requestTcadId(activity, new ResponseCallback() {
			@Override
			public String onResponse(int what, Bundle headers, Object result) {
				if(null != result && result instanceof ApiGetTcadResult){
					ApiGetTcadResult tcadResult = (ApiGetTcadResult)result;
					if("success".equals(tcadResult.status)){
						if(null != tcadResult.data && null != tcadResult.data.tcadId){
							String tcadId = tcadResult.data.tcadId;
							LogUtils.debug("1. tcadId =" + tcadId);
							
							AdStatistics.init(activity);
							AdStatistics.setTcadId(activity, tcadId);
						}
					}
				}else{
					LogUtils.debug("获取tcadId 失败");
				}
				return null;
			}
		});		
	}
	
	public static void onDestroy(Activity activity){
		LifecycleHelper.onDestroy();
	}
	
	public static void onStart(Activity activity){
		LifecycleHelper.onStart();
	}
	
	public static void onStop(Activity activity){
		LifecycleHelper.onStop();
	}
	
	/**
	 * Forwards in the same order as onPause: lifecycle helper, activity tracker, then float
	 * window.
	 */
	public static void onResume(Activity activity){
		LifecycleHelper.onResume();
		
		ActivityTracker.onResume(activity);
		
		FloatWindowHelper.resume();
	}
	
	public static void onPause(Activity activity){
		LifecycleHelper.onPause();
		
		ActivityTracker.onPause(activity);
		
		FloatWindowHelper.pause();
	}
	
	/**
	 * 是否授权
	 * @param context
	 * @return
     */
	public static Boolean isAuth(Context context){
		// True when any non-empty token is stored under user_token; the expiry that login reports
		// is not checked here.
		return !TextUtils.isEmpty(getToken(context));
	}

	/***
	 * 清除token
     */
	public static void clearToken(){
		PrefsUtils.putString("user_token", null);
	}
	/***
	 * 获取token
	 * @param context
     */
	public static String getToken(Context context){
		// Reads the same user_token key that setToken writes and logout clears; returns null when
		// nothing is stored.
		return PrefsUtils.getString(context, "user_token", null);
	}
	/***
	 * 保存token
	 * @param context
     * @param token
     */
	public static void setToken(Context context, String token){
		PrefsUtils.putString(context, "user_token", token);
	}
}
