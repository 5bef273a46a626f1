/*
 * Shows a feedback chat screen: it fetches the message history, lets the user pick a type and send
 * a message, and draws each entry as a left or right bubble. Every result goes through one
 * broadcast action. The fetch callback and a successful post both broadcast get_feedback_finish
 * with a serialized ApiGameFeedback; the receiver turns it into a handler message, and the handler
 * renders it. A separate update_feedback broadcast thanks the user and fetches again. The receiver
 * is registered in onCreateView and unregistered in onDestroy.
 */
package com.sysato.game.sdk.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sysato.game.sdk.api.LoginApi;
import com.sysato.game.sdk.feedback.ChatBubbleLeft;
import com.sysato.game.sdk.feedback.ChatBubbleRight;
import com.sysato.game.sdk.feedback.FeedbackTypeGrid;
import com.sysato.game.sdk.feedback.FeedbackView;
import com.sysato.game.sdk.modules.ApiGameFeedback;
import com.sysato.game.sdk.utils.IdUtils;
import com.bravovio.util.Config;
import com.bravovio.util.PrefsUtils;
import com.bravovio.web.ResponseCallback;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FeedbackFragment extends BaseFragment {

	private final static int NOTIFY_FEEDBACK_DOWNLOAD_SUCCESS = 4; // 拉取历史聊天记录成功
	private final static int NOTIFY_FEEDBACK_DOWNLOAD_FAILED = 5; // 拉取历史聊天记录失败
	/**
	 * Codes 4 and 5 carry the fetch outcome from the receiver; code 1 comes from the
	 * update_feedback broadcast.
	 */
	private final static int NOTIFY_UPDATE_FEEDBACK = 1;

	private Context appContext; // 大范围Context 保持整个过程

	private FeedbackView feedbackView;
	private LinearLayout contentLayout;
	private TextView backButton;
	private TextView submitButton;
	private ApiGameFeedback.Data pendingItem;
	private ApiGameFeedback feedback;
	private String userToken;
	private ImageView closeButton;
	/**
	 * These are type values in ApiGameFeedback.Data: -1 draws a staff bubble on the left and 0 a
	 * user bubble on the right. renderFeedback skips any other value.
	 */
	private int staffMessageType = -1;
	private int userMessageType = 0;
	/**
	 * On success the stored feedback is replaced with msg.obj before rendering. On failure the
	 * previously stored feedback, possibly null, is rendered again.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NOTIFY_UPDATE_FEEDBACK:
				Toast.makeText(
						getActivity(),
						IdUtils.getString(getActivity(),
								"thank_for_feedback"),
						Toast.LENGTH_SHORT).show();
				loadFeedback();
				break;
			case NOTIFY_FEEDBACK_DOWNLOAD_SUCCESS:
				feedback = (ApiGameFeedback) msg.obj;
				renderFeedback(getActivity().getApplicationContext());
				break;
			case NOTIFY_FEEDBACK_DOWNLOAD_FAILED:
				renderFeedback(getActivity().getApplicationContext());
				break;
			}
		}
	};

	BroadcastReceiver feedbackReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.sysato.game.sdk.intent.action.update_feedback".equals(action)) {
				handler.sendEmptyMessage(NOTIFY_UPDATE_FEEDBACK);
			} else if ("com.sysato.game.sdk.intent.action.get_feedback_finish".equals(action)) {
				final Bundle bundle = intent.getExtras();
				// Only intents that carry extras are forwarded; the success flag picks the message
				// code, and the payload is attached in both cases.
				if (bundle != null) {
					Message msg = null;
					if (bundle.getBoolean("success", false)) {
						msg = handler
								.obtainMessage(NOTIFY_FEEDBACK_DOWNLOAD_SUCCESS);
					} else {
						msg = handler
								.obtainMessage(NOTIFY_FEEDBACK_DOWNLOAD_FAILED);
					}
					msg.obj = bundle.getSerializable("feedback_result");
					handler.sendMessage(msg);
				}
			}
		}
	};

	public View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			feedbackView.goBack();
		}
	};

	public View.OnClickListener submitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			submitFeedback();
		}
	};

	public View.OnClickListener closeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			handleClose();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// FeedbackView gets the application context, not the activity.
		feedbackView = new FeedbackView(getActivity()
				.getApplicationContext());

		contentLayout = feedbackView.contentLayout;

		backButton = feedbackView.backButton;
		backButton.setOnClickListener(backListener);

		submitButton = feedbackView.submitButton;
		submitButton.setOnClickListener(submitListener);

		closeButton = feedbackView.closeButton;
		closeButton.setOnClickListener(closeListener);

		appContext = getActivity().getApplicationContext();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sysato.game.sdk.intent.action.update_feedback");
		filter.addAction("com.sysato.game.sdk.intent.action.get_feedback_finish");
		// Android 13 and later accept the not-exported flag directly; older versions guard the
		// receiver with a package-scoped permission instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(feedbackReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			// Only senders holding this app's signature permission (this app) reach it.
			getActivity().registerReceiver(feedbackReceiver, filter,
					getActivity().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}

		loadFeedback();

		return feedbackView;
	}

	/**
	 * 加载反馈信息
	 */
	private void loadFeedback() {
		userToken = PrefsUtils.getString(getActivity(), "user_token", null); // 从偏好中获取user_token

		PrefsUtils.getInt(getActivity(), "last_feedback_page", 0); // 获取最后一页的页数
		// Falls back to 0 when no feedback id has been stored.
		int currentFeedBackId = PrefsUtils.getInt(getActivity(), "current_feedback_id",0); // 获取当前反馈的ID
		LoginApi.getFeedback(appContext, currentFeedBackId,
				0, userToken, new ResponseCallback() {

					@Override
					public String onResponse(int what, Bundle headers, Object result) {

						// The reply is not rendered here. It is rebroadcast so that rendering goes
						// through feedbackReceiver and the handler, and success only records
						// whether any result arrived.
						Intent intent = new Intent(
								"com.sysato.game.sdk.intent.action.get_feedback_finish");
						Bundle bundle = new Bundle();
						bundle.putBoolean("success", result != null);
						bundle.putSerializable("feedback_result",
								(ApiGameFeedback) result);
						intent.putExtras(bundle);
						appContext.sendBroadcast(intent);

						return null;
					}
				});
	}

	/**
	 * Appends one bubble per item, in array order, without removing the bubbles already shown. For
	 * example, data with types 0, -1 and 2 adds a right bubble, then a left bubble, and skips the
	 * third item.
	 */
	private void renderFeedback(Context context) {
		if (feedback != null && feedback.data != null) {
			for (int i = 0; i < feedback.data.length; i++) {
				ApiGameFeedback.Data bean = feedback.data[i];
				if (bean.type == userMessageType) {
					ChatBubbleRight right = new ChatBubbleRight(context);
					right.bubbleText.setTextColor(Color.BLACK);
					right.timeText.setText(bean.time);
					right.bubbleText.setText(bean.content);
					right.bubbleText.setAutoLinkMask(Linkify.WEB_URLS);
					contentLayout.addView(right);
				} else if (bean.type == staffMessageType) {
					ChatBubbleLeft left = new ChatBubbleLeft(context);
					left.bubbleText.setTextColor(Color.BLACK);
					left.timeText.setText(bean.time);
					left.bubbleText.setAutoLinkMask(Linkify.WEB_URLS);
					left.bubbleText.setText(bean.content);
					contentLayout.addView(left);
				}
			}
		}

	}

	/**
	 * Checks run in order. Empty text shows a no_feedback toast, a missing type selection returns
	 * silently, and no network shows a no_network toast. Only then is the text posted with the
	 * grid's selectedIndex and a freshly read token.
	 */
	private void submitFeedback() {
		pendingItem = new ApiGameFeedback.Data();
		if (feedbackView.inputText.getText() != null) {
			pendingItem.content = feedbackView.inputText.getText()
					.toString();
		} else {
			pendingItem.content = null;
		}
		if (pendingItem.content == null || pendingItem.content.length() <= 0) {
			Toast.makeText(getActivity(),
					IdUtils.getString(getActivity(), "no_feedback"),
					Toast.LENGTH_SHORT).show();
			return;
		}

		FeedbackTypeGrid grid = feedbackView.typePanel.selectedType;
		if (null == grid) {
			return;
		}

		if (Config.networkAvailable) {
			userToken = PrefsUtils.getString(getActivity(), "user_token", null);
			postFeedback(grid.selectedIndex, userToken, feedbackView.inputText
					.getText().toString());
		} else {
			Toast.makeText(getActivity(), IdUtils.getString(getActivity(),"no_network"), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * msg is final so the callback can copy it into the item it builds locally.
	 */
	private void postFeedback(int typeIndex, String token, final String msg) {
		LoginApi.postFeedback(typeIndex, token, msg,
				new ResponseCallback() {
					@Override
					public String onResponse(int what, Bundle headers, Object result) {
						// A screen already closed takes no answer.
						if (result != null && result instanceof ApiGameFeedback && getActivity() != null) {
							ApiGameFeedback feedback = (ApiGameFeedback) result;
							if ("success".equals(feedback.status)) {
								// The server reply is used only for its status. A one-item
								// feedback is built locally from the typed text, user type 0 and
								// the current time, then broadcast so the receiver appends it like
								// fetched history.
								feedback = new ApiGameFeedback();
								feedback.data = new ApiGameFeedback.Data[1]; // 构建反馈信息类(ApiGameFeedback)的实例
								feedback.data[0] = new ApiGameFeedback.Data();
								feedback.data[0].content = msg; // 返回前设置好内容
								feedback.data[0].type = userMessageType; // 反馈信息来自用户,设为0
								feedback.data[0].time = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss")
										.format(new Date());

								Intent intent = new Intent(
										"com.sysato.game.sdk.intent.action.get_feedback_finish");
								Bundle bundle = new Bundle();
								bundle.putBoolean("success",
										feedback.data != null);
								bundle.putSerializable("feedback_result", feedback);
								intent.putExtras(bundle);
								getActivity().sendBroadcast(intent);
								feedbackView.inputText.setText(""); // 发送成功后清除输入框的内容
								Toast.makeText(
										getActivity(),
										IdUtils.getString(
												getActivity(),
												"feedback_msg_success"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(
										getActivity(),
										IdUtils.getString(
												getActivity(),
												"feedback_msg_failed"),
										Toast.LENGTH_SHORT).show();

							}
							// The view returns to its home page whether the post succeeded or not.
							feedbackView.showHomePage();
						}
						return null;
					}
				});

	}

	/**
	 * Close acts as a two-step back: from a sub-page it returns home, and from the home page it
	 * finishes the activity.
	 */
	private void handleClose() {
		if (feedbackView.isHomePage()) {
			getActivity().finish();
		} else {
			feedbackView.showHomePage();
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters from the same activity that registered the receiver in onCreateView, so the
		// fragment must still be attached here.
		getActivity().unregisterReceiver(feedbackReceiver);
		super.onDestroy();
	}

}
