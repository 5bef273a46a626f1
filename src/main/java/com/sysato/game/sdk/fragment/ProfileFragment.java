/*
 * Builds a white vertical form in code: a title, an empty message line, four empty profile lines
 * and a close button. It then shows a cancelable loading dialog and asks LoginApi for the profile.
 * When the answer arrives, profileCallback fills either the message line or the four profile
 * lines. Cancelling the loading dialog or pressing close finishes the activity.
 */
package com.sysato.game.sdk.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravovio.web.ResponseCallback;
import com.sysato.game.sdk.api.LoginApi;
import com.sysato.game.sdk.feedback.FormViews;
import com.sysato.game.sdk.modules.GetUserProfileResult;
import com.sysato.game.sdk.utils.IdUtils;

/**
 * Action 10: the logged-in user's profile (id, name, nickname, email) as the server holds it for
 * the stored "user_token", with a close button. Says so when the server can't be reached.
 */
public class ProfileFragment extends BaseFragment {

	/**
	 * Gets the network-error or no-account text, and stays empty when a profile arrives.
	 */
	private TextView messageText;
	/**
	 * This and the next three lines get "label: value" only when a profile arrives, and stay empty
	 * otherwise.
	 */
	private TextView idText;
	private TextView nameText;
	private TextView nicknameText;
	private TextView emailText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Activity activity = getActivity();
		// Converts 16 dp to pixels; at density 2.0 that is 32 px, and the cast truncates any
		// fraction.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				activity.getResources().getDisplayMetrics());

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		layout.setPadding(padding, padding, padding, padding);

		layout.addView(FormViews.title(activity, "profile_title"));
		messageText = addText(layout, "");
		idText = addText(layout, "");
		nameText = addText(layout, "");
		nicknameText = addText(layout, "");
		emailText = addText(layout, "");

		Button closeButton = FormViews.button(activity, "profile_close");
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		layout.addView(closeButton);

		// true makes the dialog cancelable, so backing out of the wait closes the whole screen
		// through cancelListener.
		showLoading(IdUtils.getString(activity, "connect_server"), true, cancelListener);
		// Started only after the text views exist, because the callback writes into them.
		LoginApi.getUserProfile(activity, profileCallback);

		return layout;
	}

	/**
	 * The 8 px padding is raw pixels, not dp.
	 */
	private TextView addText(LinearLayout layout, String text) {
		TextView textView = new TextView(layout.getContext());
		textView.setTextColor(Color.BLACK);
		textView.setPadding(0, 8, 0, 8);
		textView.setText(text);
		layout.addView(textView);
		return textView;
	}

	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			getActivity().finish();
		}
	};

	private ResponseCallback profileCallback = new ResponseCallback() {
		@Override
		public String onResponse(int what, Bundle headers, Object result) {
			// Dismissed before the isAdded check, so the dialog goes away even when the fragment
			// is already detached.
			dismissLoading();
			// A detached fragment may have no activity and its views are no longer shown, so
			// nothing is written.
			if (!isAdded()) {
				return null;
			}
			Activity activity = getActivity();
			// The cast only runs on a non-null result, so a null result gives a null profile.
			GetUserProfileResult.UserProfile profile = result == null ? null
					: ((GetUserProfileResult) result).profile;
			// Three cases: no answer, an answer without a profile, or a profile.
			if (result == null) {
				// Null means the server could not be reached or answered nonsense.
				messageText.setText(IdUtils.getString(activity, "account_network_error"));
			} else if (profile == null) {
				// The server refused the stored token: nobody is logged in.
				messageText.setText(IdUtils.getString(activity, "account_null"));
			} else {
				// The label comes from the profile_id string resource. A null field prints as
				// "null" through string concatenation.
				idText.setText(IdUtils.getString(activity, "profile_id") + ": " + profile.id);
				nameText.setText(IdUtils.getString(activity, "profile_name") + ": " + profile.name);
				nicknameText.setText(IdUtils.getString(activity, "profile_nickname") + ": " + profile.nickname);
				emailText.setText(IdUtils.getString(activity, "profile_email") + ": " + profile.email);
			}
			return null;
		}
	};
}
