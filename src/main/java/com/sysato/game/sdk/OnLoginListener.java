package com.sysato.game.sdk;

/**
 * 登录回调
 */

public interface OnLoginListener {

    /**
     * 登录成功回调
     */
    void onLoginSuccess(UserInfo userInfo, long tokenExpire, String token);

    /**
     * 登录失败回调
     */
    void onLoginFailed(String errorCode);
}
