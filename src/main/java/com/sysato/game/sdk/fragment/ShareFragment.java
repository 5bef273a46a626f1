/*
 * onCreate reads listener_id, initialises the Facebook SDK, creates a CallbackManager and calls
 * showDialog. Subclasses override showDialog with another dialog registered on the same
 * callbackManager, with this fragment as callback. The dialog's activity result reaches
 * handleActivityResult, and callbackManager turns it into onSuccess, onCancel or onError. Each of
 * these forwards to the stored FacebookCallback if one is found, then finishes the activity.
 * onDestroy removes the stored listener.
 */
package com.sysato.game.sdk.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

/**
 * Action 5: shares the game's link with the Facebook share dialog, hands the outcome to the game's
 * FacebookCallback (stored under "listener_id") and closes the screen.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ShareFragment extends BaseFragment implements FacebookCallback {

	// -1 when the arguments lack "listener_id".
	private int listenerId;
	// Protected so subclasses register their own dialogs on it.
	protected CallbackManager callbackManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		listenerId = bundle.getInt("listener_id", -1);

		// Must come before the CallbackManager is created and any dialog is shown.
		FacebookSdk.sdkInitialize(getActivity());
		callbackManager = CallbackManager.Factory.create();
		// Runs in onCreate, before any view exists; this is the only place a dialog is shown.
		showDialog(bundle);
	}

	/** Shows the Facebook dialog whose outcome comes back to this fragment's callbacks. */
	protected void showDialog(Bundle bundle) {
		ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
				.setContentTitle(bundle.getString("content_title"))
				.setContentDescription(bundle.getString("content_description"));
		// The link and the image are optional and set only when present.
		String url = bundle.getString("content_url");
		if (url != null) {
			builder.setContentUrl(Uri.parse(url));
		}
		String imageUrl = bundle.getString("image_url");
		if (imageUrl != null) {
			builder.setImageUrl(Uri.parse(imageUrl));
		}

		ShareDialog shareDialog = new ShareDialog(getActivity());
		shareDialog.registerCallback(callbackManager, this);
		shareDialog.show(builder.build());
	}

	// Returns null when nothing is stored under the id or it has already been removed.
	private FacebookCallback getListener() {
		return (FacebookCallback) getObject(listenerId);
	}

	@Override
	public void onSuccess(Object result) {
		FacebookCallback listener = getListener();
		if (listener != null) {
			listener.onSuccess(result);
		}
		getActivity().finish();
	}

	@Override
	public void onCancel() {
		FacebookCallback listener = getListener();
		if (listener != null) {
			listener.onCancel();
		}
		getActivity().finish();
	}

	@Override
	public void onError(FacebookException error) {
		FacebookCallback listener = getListener();
		if (listener != null) {
			listener.onError(error);
		}
		getActivity().finish();
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns whether callbackManager recognised the request code.
		return callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		// Done before super, so the stored callback is not kept once the screen is gone.
		removeObject(listenerId);
		super.onDestroy();
	}
}
