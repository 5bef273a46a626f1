/*
 * Builds the change-password form as a vertical column: a title, three masked password fields,
 * then the submit and back buttons. Fields and buttons are public, so the owner reads the texts
 * and attaches the click and editor-action listeners. This view performs no checks itself, such as
 * whether the new and confirmed passwords match.
 */
package com.sysato.game.sdk.feedback;

import android.app.Activity;
import android.graphics.Color;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The change-password form: current, new and confirmed password, a submit and a back button. The
 * confirmation's IME action is "done", which ChangePasswordFragment takes as submit.
 */
public class ChangePasswordView extends LinearLayout {
    public EditText oldPasswordEdit;
    public EditText newPasswordEdit;
    public EditText confirmPasswordEdit;
    public Button submitButton;
    public Button backButton;

    public ChangePasswordView(Activity activity) {
        super(activity);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        setPadding(45, 25, 45, 25);
        addView(FormViews.title(activity, "change_password_title"));
        oldPasswordEdit = FormViews.edit(activity, "old_password_hint", true);
        addView(oldPasswordEdit);
        newPasswordEdit = FormViews.edit(activity, "new_password_hint", true);
        addView(newPasswordEdit);
        confirmPasswordEdit = FormViews.edit(activity, "confirm_password_hint", true);
        // Only the last field is given the done action, so the keyboard shows a done key there
        // alone.
        confirmPasswordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        addView(confirmPasswordEdit);
        submitButton = FormViews.button(activity, "button_submit");
        addView(submitButton);
        backButton = FormViews.button(activity, "button_back");
        addView(backButton);
    }
}
