/*
 * Builds one horizontal row in code: a 40 dp square avatar on the left and, in a padded column to
 * its right, the name text above the c view. The fields are public so that whoever fills the row
 * can set the avatar, the text and c after construction.
 */
package com.sysato.game.sdk.account.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b.a.a.c;
import com.sysato.game.sdk.account.util.DisplayUtil;
import com.sysato.game.sdk.feedback.AvatarImageView;

/** One account in the list: its avatar, its id and nickname, and the icons of the games holding it. */
public class AccountItemView extends LinearLayout {
    public AvatarImageView avatarView;
    public TextView nameView;
    public c iconList;

    public AccountItemView(Context context) {
        super(context);
        // The same 12 dp is both the row's padding and the gap between the avatar and the column.
        int pad = DisplayUtil.dpToPx(context, 12);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(pad, pad, pad, pad);

        avatarView = new AvatarImageView(context);
        // Centre-crop fills the square without stretching images that are not square.
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int size = DisplayUtil.dpToPx(context, 40);
        addView(avatarView, new LayoutParams(size, size));

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(VERTICAL);
        column.setPadding(pad, 0, 0, 0);
        nameView = new TextView(context);
        nameView.setTextColor(Color.BLACK);
        nameView.setTextSize(16);
        column.addView(nameView);
        iconList = new c(context);
        column.addView(iconList);
        addView(column);
    }
}
