/*
 * Builds the login screen in code: a back button above two panels in one vertical layout. The
 * login panel starts shown, and showRegisterPanel and hideRegisterPanel swap the two by
 * visibility. isRegisterPanelShown lets the owner decide whether back returns to login or leaves
 * the screen. All fields and buttons are public; the owner attaches every listener and reads every
 * text, as this view wires none.
 */
package com.sysato.game.sdk.feedback;

import android.app.Activity;
import android.graphics.Color;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The login screen: a login panel (account, password, login, "create an account", Facebook) and a
 * register panel (account, password, confirmation, nickname, register) that takes its place while
 * shown. The back button stays above both.
 */
public class LoginView extends LinearLayout {
    public EditText loginAccountEdit;
    public EditText loginPasswordEdit;
    public Button loginButton;
    public Button registerEntryButton;
    public Button facebookButton;
    public Button backButton;
    public EditText registerAccountEdit;
    public EditText registerPasswordEdit;
    public EditText registerConfirmPasswordEdit;
    public EditText registerNicknameEdit;
    public Button registerButton;
    private LinearLayout loginPanel;
    private LinearLayout registerPanel;

    public LoginView(Activity activity) {
        super(activity);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        setPadding(45, 25, 45, 25);
        // Added first and outside both panels, so it stays at the top whichever panel is up.
        backButton = FormViews.button(activity, "button_back");
        addView(backButton);

        loginPanel = new LinearLayout(activity);
        loginPanel.setOrientation(VERTICAL);
        loginPanel.addView(FormViews.title(activity, "login_title"));
        loginAccountEdit = FormViews.edit(activity, "account_hint", false);
        loginPanel.addView(loginAccountEdit);
        loginPasswordEdit = FormViews.edit(activity, "password_hint", true);
        // The done action lets the owner start a login from the keyboard; the register panel's
        // fields keep the default action.
        loginPasswordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        loginPanel.addView(loginPasswordEdit);
        loginButton = FormViews.button(activity, "button_login");
        loginPanel.addView(loginButton);
        registerEntryButton = FormViews.button(activity, "button_register_entry");
        loginPanel.addView(registerEntryButton);
        facebookButton = FormViews.button(activity, "button_facebook_login");
        loginPanel.addView(facebookButton);
        addView(loginPanel);

        registerPanel = new LinearLayout(activity);
        registerPanel.setOrientation(VERTICAL);
        registerPanel.addView(FormViews.title(activity, "register_title"));
        registerAccountEdit = FormViews.edit(activity, "account_hint", false);
        registerPanel.addView(registerAccountEdit);
        registerPasswordEdit = FormViews.edit(activity, "password_hint", true);
        registerPanel.addView(registerPasswordEdit);
        registerConfirmPasswordEdit = FormViews.edit(activity, "confirm_password_hint", true);
        registerPanel.addView(registerConfirmPasswordEdit);
        registerNicknameEdit = FormViews.edit(activity, "nickname_hint", false);
        registerPanel.addView(registerNicknameEdit);
        registerButton = FormViews.button(activity, "button_register");
        registerPanel.addView(registerButton);
        // Hidden at first, so a new LoginView shows the login panel.
        registerPanel.setVisibility(GONE);
        addView(registerPanel);
    }

    public void showRegisterPanel() {
        // GONE rather than INVISIBLE, so the hidden panel takes no space and the visible one sits
        // directly under the back button.
        loginPanel.setVisibility(GONE);
        registerPanel.setVisibility(VISIBLE);
    }

    public void hideRegisterPanel() {
        registerPanel.setVisibility(GONE);
        loginPanel.setVisibility(VISIBLE);
    }

    public boolean isRegisterPanelShown() {
        return registerPanel.getVisibility() == VISIBLE;
    }
}
