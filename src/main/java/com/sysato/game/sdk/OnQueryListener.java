package com.sysato.game.sdk;

/**
 * 查询回调
 */
public interface OnQueryListener {

    /**
     * 查询成功回调: every item the game sells
     */
    void onQuerySuccess(PayItem[] items);

    /**
     * 查询失败回调
     */
    void onQueryFailed(String message);
}
