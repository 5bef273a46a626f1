/*
 * Stacks three FormViews buttons vertically: change password, log out and close. Change password
 * hands off to SysatoUtils.changePassword and leaves this screen open. Log out finishes the
 * activity once SysatoUtils reports either outcome. Close finishes it at once.
 */
package com.sysato.game.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sysato.game.sdk.OnLogoutListener;
import com.sysato.game.sdk.SysatoUtils;
import com.sysato.game.sdk.feedback.FormViews;

/**
 * Action 11: change the password or log out, and a close button.
 */
public class SettingsFragment extends BaseFragment {

	public Button changePasswordButton;
	public Button logoutButton;
	public Button closeButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		// The order of these calls sets the order of the buttons on screen.
		changePasswordButton = addButton(layout, "settings_change_password");
		logoutButton = addButton(layout, "settings_logout");
		closeButton = addButton(layout, "settings_close");

		changePasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener means no result of the password change comes back here.
				SysatoUtils.changePassword(getActivity(), null);
			}
		});
		logoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Success and failure both close the screen, so the user leaves the settings
				// whatever the logout's result.
				SysatoUtils.logout(getActivity(), new OnLogoutListener() {
					@Override
					public void onLogoutSuccess() {
						getActivity().finish();
					}

					@Override
					public void onLogoutFailed() {
						getActivity().finish();
					}
				});
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		return layout;
	}

	/**
	 * Adds the button to the layout and returns it so the caller can attach its listener.
	 */
	private Button addButton(LinearLayout layout, String name) {
		Button button = FormViews.button(getActivity(), name);
		layout.addView(button);
		return button;
	}
}
