/*
 * Builds the account screen: when the view is created it registers a receiver for finished photo
 * picks, fetches the saved user's profile to fill the nickname, account and avatar, and wires up
 * the avatar, close button and float switch. Tapping the avatar opens a popup whose options hand
 * off to PhotoUtils. A later broadcast carrying the picture path starts an upload, and a
 * successful reply posts the new icon URL through uiHandler to redraw the avatar. Turning the
 * switch off stops the float window service and either cancels or arms a shared timer that reports
 * a closed-float event three seconds later.
 */
package com.sysato.game.sdk.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sysato.game.sdk.SysatoUtils;
import com.sysato.game.sdk.SwitchChangedListener;
import com.sysato.game.sdk.api.EventReporter;
import com.sysato.game.sdk.api.LoginApi;
import com.sysato.game.sdk.feedback.AccountView;
import com.sysato.game.sdk.feedback.PhotoPopup;
import com.sysato.game.sdk.floatwindow.FloatWindowManager;
import com.sysato.game.sdk.modules.ApiAccountsUploadIconResult;
import com.sysato.game.sdk.modules.ApiUserInfo;
import com.sysato.game.sdk.modules.BitmapHolder;
import com.sysato.game.sdk.service.FloatWindowService;
import com.sysato.game.sdk.utils.IdUtils;
import com.sysato.game.sdk.utils.ImageLoader;
import com.sysato.game.sdk.utils.PhotoUtils;
import com.bravovio.util.PrefsUtils;
import com.bravovio.web.ResponseCallback;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class AccountFragment extends BaseFragment {
	private String TAG = AccountFragment.class.getSimpleName();
	/**
	 * Built in onCreateView; the network callbacks and uiHandler write into its avatar and texts,
	 * so they rely on onCreateView having run.
	 */
	private AccountView floatView;
	private Context appContext;
	/**
	 * Holds the popup opened most recently so popupListener can dismiss it; each avatar tap
	 * replaces it.
	 */
	PhotoPopup floatPopup;
	private View pendingView;
	/**
	 * Static, so one pending report is shared by every instance of this fragment; null means
	 * nothing is scheduled, and RefreshTask clears it after firing.
	 */
	private static Timer refreshTimer; // 刷新用的timer

	/**
	 * Created at construction with no Looper argument, so it handles messages on the constructing
	 * thread's Looper. Message 1 loads the avatar from the bundle's pic_url, and message 2 sets
	 * the bitmap held in its serializable pic. The avatar-updated event is reported for each
	 * message, before the switch.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			String picUrl = msg.getData().getString("pic_url");
			EventReporter.report(appContext,EventReporter.AVATAR_UPDATED);
			switch (msg.what) {
			case 1:
				if (!picUrl.isEmpty()) {	
					ImageLoader.getInstance(appContext).displayImage(
							picUrl,
							floatView.avatarImage);
				}
				break;
			case 2:
				BitmapHolder pic = (BitmapHolder) msg.getData().getSerializable("pic");
				floatView.avatarImage
						.setImageBitmap(pic.bitmap);
				break;
			}
		};
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		appContext = getActivity().getApplicationContext();
		registerPhotoReceiver();
		// The request is asynchronous; its callback writes into floatView, which is assigned a few
		// lines below.
		loadUserInfo(appContext);

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		float densityDpi = dm.densityDpi;

		floatView = new AccountView(getActivity(), densityDpi);

		floatView.avatarImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pendingView = v; // 保持引用
				showPopup(v);
			}
		});

		floatView.closeButton
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finishActivity();
					}
				});
		floatView.floatSwitch
				.setChangedListener(new SwitchChangedListener() {

					@Override
					public void onChanged(boolean isChecked) {
						// Turning the switch on shows the float window and drops any pending
						// closed-float report.
						if (isChecked) {
							SysatoUtils.showFloatWindow(getActivity()); 
							Toast.makeText(
									getActivity(),
									IdUtils.getString(getActivity(), "show_float"),
									Toast.LENGTH_SHORT).show();
							// 打开之后 就不再进行刷新了
							cancelRefresh();
						} else {
							FloatWindowManager floatManager = FloatWindowManager
									.getInstance(appContext);
							floatManager.hideFloatIcon(getActivity());
							floatManager.hideFloatMenu(getActivity());
							Intent intentStop = new Intent(getActivity(),
									FloatWindowService.class);
							getActivity().stopService(intentStop);
							Toast.makeText(
									getActivity(),
									IdUtils.getString(getActivity(),
											"shut_down_float"),
									Toast.LENGTH_SHORT).show();
							// A pending report is cancelled rather than re-armed; only when none
							// is pending is a new three-second report scheduled.
							if (refreshTimer != null) {
								cancelRefresh();
							} else {
								scheduleRefresh();
							}
						}
					}
				});

		return floatView;
	}

	/**
	 * Reuses the shared timer or creates one, then queues one RefreshTask 3000 ms out. A cancelled
	 * Timer throws IllegalStateException on schedule, so cancelRefresh also nulls the field,
	 * making the next call build a fresh timer.
	 */
	public void scheduleRefresh() {
		if (refreshTimer == null) {
			refreshTimer = new Timer();
		}
		refreshTimer.schedule(new RefreshTask(), 3000); // 3000毫秒后执行刷新操作
	}

	public void cancelRefresh() {
		// One read: the timer's own task may set the field to null meanwhile.
		Timer timer = refreshTimer;
		if (timer != null) {
			timer.cancel();
			refreshTimer = null;
		}
	}

	/**
	 * 加载用户信息
	 */
	private void loadUserInfo(final Context context) {
		// With no saved token nothing is requested and the default view stays as built.
		String userToken = PrefsUtils.getString(getActivity().getApplicationContext(), "user_token", null);
		if (null != userToken) {
			LoginApi.getUserInfo(userToken, new ResponseCallback() {
				@Override
				public String onResponse(int what, Bundle headers, Object result) {
					// Only a success status updates the screen. Any other reply or type is
					// ignored, and the guest tip and button are hidden only once a real profile is
					// shown.
					if (result != null && result instanceof ApiUserInfo) {
						ApiUserInfo userInfo = (ApiUserInfo) result;
						if ("success".equals(userInfo.status)) {
							showUserInfo(context, userInfo);
							floatView.guestTip
									.setVisibility(View.GONE);
							floatView.guestButton
									.setVisibility(View.GONE);
						}
					}
					return null;
				}
			});
		}
	}

	/**
	 * Fills in the nickname and account, then picks the avatar source: an empty iconUrl shows the
	 * bundled default bitmap, otherwise ImageLoader fetches the URL into the same ImageView.
	 */
	private void showUserInfo(Context context, ApiUserInfo userInfo) {
		floatView.nicknameText.setText(userInfo.data.nickname);
		floatView.accountText
				.setText(userInfo.data.account);

		if (userInfo.data.iconUrl.isEmpty()) {
			//加载默认头像
			floatView.avatarImage
					.setImageBitmap(IdUtils
							.getBitmap(context, "float_heard_default"));
		} else {
			// 改变默认头像
			ImageLoader.getInstance(context).displayImage(
					userInfo.data.iconUrl,
					floatView.avatarImage);
		}

	}

	/**
	 * Builds a fresh popup anchored to the tapped view on every call; its options call back into
	 * popupListener.
	 */
	private void showPopup(View anchor) {
		floatPopup = new PhotoPopup(
				getActivity());
		floatPopup.setAnimationStyle(android.R.style.Animation_InputMethod);
		floatPopup.setOnOptionListener(popupListener);
		floatPopup.show(anchor);
	}

	// 来自于PopupWindow的回调
	PhotoPopup.OnOptionListener popupListener = new PhotoPopup.OnOptionListener() {

		// Both photo options pass this fragment to PhotoUtils, which also receives the activity
		// result in handleActivityResult, and then close the popup.
		@Override
		public void onTakePhoto() {
			PhotoUtils.takePhoto(AccountFragment.this, true);
			// 关闭popup
			floatPopup.dismiss();
		}

		@Override
		public void onPickPhoto() {
			PhotoUtils.pickPhoto(AccountFragment.this, true);
			// 关闭popup
			floatPopup.dismiss();
		}

		@Override
		public void onCancel() {
			floatPopup.dismiss();
		}

	};

	private void finishActivity() {
		getActivity().finish();
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		// PhotoUtils sees every result first. The return value is still BaseFragment's, which is
		// false in the base class.
		PhotoUtils.onActivityResult(this, requestCode, resultCode, data);
		return super.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Turns the picture path from the broadcast into an upload; other actions are ignored.
	 */
	private BroadcastReceiver photoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.sysato.game.sdk.intent.action.get_photo_finish".equals(action)) {
				String picUrl = intent.getStringExtra("pic_url");
				uploadIcon(picUrl);
			}
		}
	};

	private void registerPhotoReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sysato.game.sdk.intent.action.get_photo_finish");
		// Android 13 and later accept the not-exported flag directly; older versions guard the
		// receiver with a package-scoped permission instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(photoReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			// Only senders holding this app's signature permission (this app) reach it.
			getActivity().registerReceiver(photoReceiver, filter,
					getActivity().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	private void unregisterPhotoReceiver() {
		getActivity().unregisterReceiver(photoReceiver);
	}

	/**
	 * 对获取的图片进行上传
	 * 
	 * @param path
	 */
	private void uploadIcon(String path) {
		File picFile = new File(path);
		// The token is read again at upload time rather than reused from loadUserInfo.
		String userToken = PrefsUtils.getString(getActivity(), "user_token", null);
		LoginApi.uploadIcon(userToken, picFile,
				new ResponseCallback() {
					@Override
					public String onResponse(int what, Bundle headers, Object result) {
						// On success the new URL reaches uiHandler as message 1 with a pic_url
						// extra. A failed status shows a toast, and a reply of any other type does
						// nothing.
						if (result != null
								&& result instanceof ApiAccountsUploadIconResult) {
							ApiAccountsUploadIconResult iconObject = (ApiAccountsUploadIconResult) result;
							if ("success".equals(iconObject.status)) {
								// 更新UI显示
								Message msg = new Message();
								msg.what = 1;
								//设置message的内容
								Bundle data = new Bundle();
								data.putString("pic_url", iconObject.data.iconUrl);
								msg.setData(data);
								uiHandler.sendMessage(msg);
							} else {
								// 变更图标失败的提示message
								if (null != appContext) {
									Toast.makeText(appContext, IdUtils.getString(appContext, "up_load_photo_failed"), Toast.LENGTH_SHORT).show();
								}
							}
						}
						return null;
					}
				});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView. Unregistering a receiver that is not
		// registered throws IllegalArgumentException, so the two calls must stay matched.
		unregisterPhotoReceiver();
	}

	/**
	 * Fires once, three seconds after scheduling. It reports the closed-float event and clears the
	 * shared field only while the fragment is attached, so a detached fragment leaves the field
	 * set.
	 */
	class RefreshTask extends TimerTask {

		@Override
		public void run() {
			if (getActivity() != null) {
				EventReporter
						.report(getActivity().getApplicationContext(),
								EventReporter.FLOAT_CLOSED);
				refreshTimer = null;
			}
		}
	}

}
