/*
 * Shows a full-width popup at the bottom with three buttons that share one click listener. The
 * listener tells them apart by comparing the clicked view with the take and pick buttons, and
 * treats any other view as cancel. Taps made before setOnOptionListener is called do nothing.
 */
package com.sysato.game.sdk.feedback;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * The avatar's options at the bottom of the screen: take a photo, pick one, or cancel. Each tap goes
 * to the OnOptionListener; the listener dismisses the popup.
 */
public class PhotoPopup extends PopupWindow {
    private OnOptionListener optionListener;

    public interface OnOptionListener {
        void onTakePhoto();

        void onPickPhoto();

        void onCancel();
    }

    public PhotoPopup(Activity activity) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(45, 25, 45, 25);
        final Button takeButton = FormViews.button(activity, "button_photo_take");
        final Button pickButton = FormViews.button(activity, "button_photo_pick");
        Button cancelButton = FormViews.button(activity, "button_photo_cancel");
        View.OnClickListener clicks = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap is ignored and the popup stays open, since nothing in
                // this class dismisses it.
                if (optionListener == null) {
                    return;
                }
                if (v == takeButton) {
                    optionListener.onTakePhoto();
                } else if (v == pickButton) {
                    optionListener.onPickPhoto();
                } else {
                    optionListener.onCancel();
                }
            }
        };
        for (Button button : new Button[]{takeButton, pickButton, cancelButton}) {
            button.setOnClickListener(clicks);
            layout.addView(button);
        }
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, with outside touches enabled and a transparent background drawable, so a
        // touch outside the popup or the back key dismisses it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnOptionListener(OnOptionListener listener) {
        optionListener = listener;
    }

    public void show(View anchor) {
        // Placed at the bottom of the anchor's window with no offset; the anchor only supplies the
        // window.
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
