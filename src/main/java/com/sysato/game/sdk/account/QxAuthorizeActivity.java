/*
 * Shows a dimmed full-screen root with a centred white panel, places the account list fragment in
 * it and passes the listener id on. Both cancel and finish report completion and remove the
 * listener's registration.
 */
package com.sysato.game.sdk.account;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sysato.game.sdk.account.util.DisplayUtil;
import com.sysato.game.sdk.utils.IdUtils;

/**
 * Lists the accounts other games on the phone hold (AccountListFragment) for the listener
 * AccountManager.authorize registered under "extra_listener_id".
 */
public class QxAuthorizeActivity extends Activity {
    private int listenerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to 0 when the intent carries no id.
        listenerId = getIntent().getIntExtra("extra_listener_id", 0);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0x88000000);
        FrameLayout panel = new FrameLayout(this);
        // The panel needs an id so the fragment transaction can place the fragment in it.
        panel.setId(IdUtils.generateViewId());
        panel.setBackgroundColor(Color.WHITE);
        // The panel is 320 dp wide, and its height follows the list.
        root.addView(panel, new FrameLayout.LayoutParams(DisplayUtil.dpToPx(this, 320),
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        AccountListFragment fragment = new AccountListFragment();
        Bundle args = new Bundle();
        args.putInt("extra_listener_id", listenerId);
        fragment.setArguments(args);
        getFragmentManager().beginTransaction().replace(panel.getId(), fragment).commit();
    }

    /** No account was picked. */
    public void cancel() {
        // Reports onCancelled first; finish then adds onCompleted, so the listener hears both, in
        // that order.
        AccountHelper.notifyCancelled(listenerId);
        finish();
    }

    @Override
    public void finish() {
        // Runs on every call to finish, including the one from cancel, so completion is reported
        // before the registration is removed.
        AccountHelper.notifyCompleted(listenerId);
        AccountHelper.unregisterListener(listenerId);
        super.finish();
    }
}
