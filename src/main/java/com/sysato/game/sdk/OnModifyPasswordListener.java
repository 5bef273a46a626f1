package com.sysato.game.sdk;

/**
 * 修改密码回调
 */
public interface OnModifyPasswordListener {

    /**
     * 修改密码成功回调
     */
    void onModifySuccess();

    /**
     * 修改密码失败回调, errorCode reads ErrorCodes.ERROR_CODE_KEY + "=" + code
     */
    void onModifyFailed(String errorCode);
}
