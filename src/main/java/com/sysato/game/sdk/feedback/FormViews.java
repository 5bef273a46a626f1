/*
 * Static factories for the form widgets. Each looks up its text by resource name through IdUtils
 * and returns a new, unattached view for the caller to add. edit gives single-line fields with
 * black text and grey hints, masked on request. title is 18 sp black text with 20 px of bottom
 * padding.
 */
package com.sysato.game.sdk.feedback;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sysato.game.sdk.utils.IdUtils;

/**
 * The fields and buttons the SDK's forms are built from, their texts read from string resources by
 * name; dark text, as the forms are light.
 */
public class FormViews {

    public static EditText edit(Context context, String hintName, boolean password) {
        EditText edit = new EditText(context);
        edit.setHint(IdUtils.getString(context, hintName));
        edit.setSingleLine(true);
        edit.setTextColor(Color.BLACK);
        edit.setHintTextColor(Color.GRAY);
        if (password) {
            // The text class combined with the password variation masks the typed characters; the
            // variation alone is not a complete input type.
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        return edit;
    }

    public static Button button(Context context, String textName) {
        Button button = new Button(context);
        button.setText(IdUtils.getString(context, textName));
        return button;
    }

    public static TextView title(Context context, String textName) {
        TextView title = new TextView(context);
        title.setText(IdUtils.getString(context, textName));
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        title.setPadding(0, 0, 0, 20);
        return title;
    }
}
