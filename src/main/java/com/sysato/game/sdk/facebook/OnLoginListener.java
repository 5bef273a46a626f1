package com.sysato.game.sdk.facebook;

/**
 * Outcome of FaceBook.auth: onAuthSuccess once signed in, then onSuccess with the UserInfo after
 * the profile request; onCancel or onError(code, message) otherwise.
 */
public interface OnLoginListener {
    void onAuthSuccess();

    void onSuccess(Object userInfo);

    void onCancel();

    void onError(int errCode, String errMsg);
}
