/*
 * A centred blue text row that, when tapped, calls cancel() on the hosting activity. The click
 * handler casts the view's context to QxAuthorizeActivity, so the row must be built with that
 * activity as its context.
 */
package com.sysato.game.sdk.account.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.sysato.game.sdk.account.QxAuthorizeActivity;
import com.sysato.game.sdk.account.util.DisplayUtil;
import com.sysato.game.sdk.utils.IdUtils;

/** The "use another account" row: picks none of the listed accounts. */
public class AddAccountItemView extends TextView {
    public AddAccountItemView(Context context) {
        super(context);
        // Converts 16 dp to pixels, so the padding keeps the same physical size on every screen
        // density.
        int pad = DisplayUtil.dpToPx(context, 16);
        setPadding(pad, pad, pad, pad);
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLUE);
        setTextSize(16);
        setText(IdUtils.getString(context, "account_use_another"));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((QxAuthorizeActivity) getContext()).cancel();
            }
        });
    }
}
