/*
 * Builds the account screen in code as a vertical white column. From top to bottom it shows a
 * right-aligned close icon, a row with the avatar beside two stacked name lines, the guest tip and
 * button, and the float switch. Every child is a public field, so the owner fills the texts,
 * replaces the avatar bitmap and wires the clicks; this view attaches no listeners itself.
 * FloatSwitch forwards check changes only after setChangedListener is called.
 */
package com.sysato.game.sdk.feedback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.sysato.game.sdk.SwitchChangedListener;
import com.sysato.game.sdk.utils.IdUtils;

/**
 * The account screen: the avatar (a tap changes it) beside the nickname and account, a guest tip
 * with its button while no user info has loaded, and the switch of the floating icon. densityDpi
 * scales the avatar (64 dp).
 */
public class AccountView extends LinearLayout {
    public ImageView avatarImage;
    public ImageView closeButton;
    public FloatSwitch floatSwitch;
    public TextView guestTip;
    public Button guestButton;
    public TextView nicknameText;
    public TextView accountText;

    public AccountView(Activity activity, float densityDpi) {
        super(activity);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // These padding values are raw pixels, unlike the avatar size, which is scaled by density.
        setPadding(45, 25, 45, 25);

        closeButton = new ImageView(activity);
        closeButton.setImageBitmap(IdUtils.getBitmap(activity, "sdk_close"));
        LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeParams.gravity = Gravity.RIGHT;
        addView(closeButton, closeParams);

        LinearLayout user = new LinearLayout(activity);
        user.setGravity(Gravity.CENTER_VERTICAL);
        avatarImage = new ImageView(activity);
        avatarImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Starts with the bundled default bitmap; the owner can replace it through the public
        // field.
        avatarImage.setImageBitmap(IdUtils.getBitmap(activity, "float_heard_default"));
        // Converts dp to px by hand: at densityDpi 480 the avatar is 64 * 480 / 160 = 192 px
        // square. The int cast truncates, so 213 dpi gives 85.2, which becomes 85 px.
        int avatarSize = (int) (64 * densityDpi / 160);
        user.addView(avatarImage, new LayoutParams(avatarSize, avatarSize));
        LinearLayout names = new LinearLayout(activity);
        names.setOrientation(VERTICAL);
        names.setPadding(30, 0, 0, 0);
        nicknameText = new TextView(activity);
        nicknameText.setTextColor(Color.BLACK);
        nicknameText.setTextSize(18);
        names.addView(nicknameText);
        accountText = new TextView(activity);
        accountText.setTextColor(Color.GRAY);
        names.addView(accountText);
        user.addView(names);
        addView(user);

        guestTip = new TextView(activity);
        guestTip.setText(IdUtils.getString(activity, "account_guest_tip"));
        guestTip.setTextColor(Color.GRAY);
        addView(guestTip);
        guestButton = FormViews.button(activity, "button_account_guest");
        addView(guestButton);

        floatSwitch = new FloatSwitch(activity);
        addView(floatSwitch);
    }

    /** The floating icon's switch; on at first, as the account screen opens from that icon. */
    public static class FloatSwitch extends Switch {

        public FloatSwitch(Context context) {
            super(context);
            setText(IdUtils.getString(context, "float_switch"));
            setTextColor(Color.BLACK);
            // Runs before any listener can be set, so this initial check is never reported.
            setChecked(true);
        }

        /**
         * The listener fires on every checked change, including setChecked calls from code, not
         * only user taps. Calling this again replaces the earlier listener.
         */
        public void setChangedListener(final SwitchChangedListener listener) {
            setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onChanged(isChecked);
                }
            });
        }
    }
}
