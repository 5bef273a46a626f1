package com.sysato.game.sdk;

/**
 * 购买回调: the item id and the game's extra data come back as the game passed them to pay.
 */
public interface OnPayListener {

    /**
     * 购买成功回调: item holds the paid item's details
     */
    void onPaySuccess(int itemId, String extraData, PayItem item);

    /**
     * 购买失败回调
     */
    void onPayFailed(int itemId, String extraData, String message);
}
