package com.sysato.game.sdk.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

/**
 * Action 6: invites Facebook friends with the game request dialog (the invite text as the message,
 * the invite code as the request's data), hands the outcome to the game's FacebookCallback (stored
 * under "listener_id") and closes the screen.
 */
public class InvitationFragment extends BaseFragment implements FacebookCallback<GameRequestDialog.Result> {

	private int listenerId;
	private CallbackManager callbackManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		listenerId = bundle.getInt("listener_id", -1);

		FacebookSdk.sdkInitialize(getActivity());
		callbackManager = CallbackManager.Factory.create();

		GameRequestContent content = new GameRequestContent.Builder()
				.setMessage(bundle.getString("invite_text"))
				.setData(bundle.getString("invite_code"))
				.build();

		GameRequestDialog requestDialog = new GameRequestDialog(getActivity());
		requestDialog.registerCallback(callbackManager, this);
		requestDialog.show(content);
	}

	@SuppressWarnings("unchecked")
	private FacebookCallback<GameRequestDialog.Result> getListener() {
		return (FacebookCallback<GameRequestDialog.Result>) getObject(listenerId);
	}

	@Override
	public void onSuccess(GameRequestDialog.Result result) {
		FacebookCallback<GameRequestDialog.Result> listener = getListener();
		if (listener != null) {
			listener.onSuccess(result);
		}
		getActivity().finish();
	}

	@Override
	public void onCancel() {
		FacebookCallback<GameRequestDialog.Result> listener = getListener();
		if (listener != null) {
			listener.onCancel();
		}
		getActivity().finish();
	}

	@Override
	public void onError(FacebookException error) {
		FacebookCallback<GameRequestDialog.Result> listener = getListener();
		if (listener != null) {
			listener.onError(error);
		}
		getActivity().finish();
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		removeObject(listenerId);
		super.onDestroy();
	}
}
