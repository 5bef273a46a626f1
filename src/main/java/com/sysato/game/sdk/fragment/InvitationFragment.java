package com.sysato.game.sdk.fragment;

import android.os.Bundle;

import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

/**
 * Action 6: invites Facebook friends with the game request dialog (the invite text as the message,
 * the invite code as the request's data); the outcome goes to the game as ShareFragment's does.
 */
public class InvitationFragment extends ShareFragment {

	@Override
	@SuppressWarnings("unchecked")
	protected void showDialog(Bundle bundle) {
		GameRequestContent content = new GameRequestContent.Builder()
				.setMessage(bundle.getString("invite_text"))
				.setData(bundle.getString("invite_code"))
				.build();

		GameRequestDialog requestDialog = new GameRequestDialog(getActivity());
		requestDialog.registerCallback(callbackManager, this);
		requestDialog.show(content);
	}
}
