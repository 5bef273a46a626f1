/*
 * Shows a form that changes the account password and reports the outcome to an
 * OnModifyPasswordListener that BaseFragment holds under the integer from the "listener_id"
 * argument. Submit, or Done on the confirm field, runs submitChangePassword, which checks the
 * fields locally, shows a loading dialog and calls LoginApi.changePassword. The response callback
 * then notifies the listener and finishes the activity. Leaving early reports a failure string and
 * finishes. That happens on a second back press within one second, on the on-screen back button,
 * or when the loading dialog is cancelled.
 */
package com.sysato.game.sdk.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.sysato.game.sdk.OnModifyPasswordListener;
import com.sysato.game.sdk.api.LoginApi;
import com.sysato.game.sdk.feedback.ChangePasswordView;
import com.sysato.game.sdk.modules.ApiChangePassword;
import com.sysato.game.sdk.utils.ErrorCodes;
import com.sysato.game.sdk.utils.IdUtils;
import com.bravovio.util.Config;
import com.bravovio.web.ResponseCallback;

public class ChangePasswordFragment extends BaseFragment {
	
	private ChangePasswordView passwordView;
	
	/**
	 * Defaults to -1 when the argument lacks "listener_id"; every caller of getListener checks for
	 * a null listener before use.
	 */
	private int listenerId;

	/**
	 * True while a first back press waits for a second one; resetExitRunnable clears it after 1000
	 * ms.
	 */
	private boolean exitPending = false;
	
	/**
	 * Read from Config when the view is created and passed unchanged to LoginApi.changePassword.
	 */
	private String serverKey;
	
	/**
	 * Bound to the main looper, so resetExitRunnable changes exitPending on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		passwordView = new ChangePasswordView(getActivity());
		
		Bundle bundle = getArguments();
		
		// Without arguments the activity is finished and the view is returned with no listeners
		// attached.
		if(bundle != null){
			serverKey = Config.serverKey;
			listenerId = bundle.getInt("listener_id",
					-1);
			
			passwordView.confirmPasswordEdit
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							boolean handled = false;

							if (actionId == EditorInfo.IME_ACTION_DONE) {
								submitChangePassword();

								handled = true;
							}

							return handled;
						}
					});

			passwordView.submitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submitChangePassword();
				}
			});
			
			passwordView.backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Setting the flag first makes the on-screen back button exit on one tap
					// instead of asking for a second press.
					exitPending = true;
					handleBackPress();
				}
			});
			
			return passwordView;
		}else{
			getActivity().finish();
		}
		
		return passwordView;
	}
	
	@Override
	public void onDestroyView() {
		removeObject(listenerId);
		super.onDestroyView();
	}
	
	@Override
	public boolean handleKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// The hardware back key is always consumed here and never reaches the base class.
				handleBackPress();
				return true;
			default:
				break;
			}
		}
		return super.handleKeyEvent(event);
	}
	
	private void handleBackPress() {
		// For example, a press at 0 ms followed by another at 600 ms exits; if the second comes
		// after 1000 ms, the reset has run and the toast shows again.
		if (exitPending) {
			OnModifyPasswordListener listener = getListener(listenerId);
			if (listener != null) {
				listener.onModifyFailed(ErrorCodes.ERROR_CODE_KEY + "=1022");
			}
			
			getActivity().finish();
		} else {
			exitPending = true;

			Toast.makeText(getActivity(),
					IdUtils.getString(getActivity(), "press_twice_exit"),
					Toast.LENGTH_SHORT).show();
			handler.postDelayed(resetExitRunnable, 1000);
		}
	}
	
	private Runnable resetExitRunnable = new Runnable() {
		@Override
		public void run() {
			exitPending = false;
		}
	};
	
	private OnModifyPasswordListener getListener(int listenerId) {
		return (OnModifyPasswordListener) getObject(listenerId);
	}

	/**
	 * Cancelling the loading dialog mid-request gives the same failure report as a back-press exit
	 * and closes the screen.
	 */
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			OnModifyPasswordListener listener = getListener(listenerId);
			if (listener != null) {
				listener.onModifyFailed(ErrorCodes.ERROR_CODE_KEY + "=1022");
			}

			getActivity().finish();
		}

	};
	
	public void submitChangePassword() {
		String oldPassword = passwordView.oldPasswordEdit.getText()
				.toString();
		// Checks run in the order old, new, confirm, then equality; the first one that fails shows
		// its toast and returns before any request is sent.
		if (TextUtils.isEmpty(oldPassword)) {
			Toast.makeText(getActivity(),
					IdUtils.getString(getActivity(), "no_original_password"),
					Toast.LENGTH_SHORT).show();
			return;
		}

		String newPassword = passwordView.newPasswordEdit.getText()
				.toString();
		if (TextUtils.isEmpty(newPassword)) {
			Toast.makeText(getActivity(),
					IdUtils.getString(getActivity(), "no_new_password"),
					Toast.LENGTH_SHORT).show();
			return;
		}

		String rePassword = passwordView.confirmPasswordEdit.getText()
				.toString();
		if (TextUtils.isEmpty(rePassword)) {
			Toast.makeText(getActivity(),
					IdUtils.getString(getActivity(), "no_sure_password"),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (!newPassword.equals(rePassword)) {
			Toast.makeText(getActivity(),
					IdUtils.getString(getActivity(), "password_not_equal"),
					Toast.LENGTH_SHORT).show();
			return;
		}

		showLoading(IdUtils.getString(getActivity(), "connect_server"), true,
				cancelListener);

		// rePassword is sent, and the check above guarantees it equals newPassword.
		LoginApi.changePassword(serverKey, oldPassword, rePassword, new ResponseCallback() {

			@Override
			public String onResponse(int what, Bundle headers, Object result) {
				dismissLoading();

				// Any other result only closes the dialog. The form stays open and the listener
				// hears nothing. A screen already closed (the dialog cancelled) takes no answer.
				if (result != null && result instanceof ApiChangePassword && getActivity() != null) {
					ApiChangePassword changeResult = (ApiChangePassword) result;

					OnModifyPasswordListener listener = getListener(listenerId);

					// Any status other than "success" reports the "=1023" failure string; both
					// branches finish the activity.
					if (changeResult.status.equals("success")) {
						if (listener != null) {
							listener.onModifySuccess();
						}
						getActivity().finish();
					} else {
						if (listener != null) {
							listener.onModifyFailed(ErrorCodes.ERROR_CODE_KEY
									+ "=1023");
						}
						getActivity().finish();
					}
				}

				return null;
			}
		});
	}
}
