package com.sysato.game.sdk.account.listener;

/**
 * Hears how AccountManager.authorize ends: an account another game holds was picked and the
 * server turned it into a login, or none was picked; onCompleted when the account list closes.
 */
public interface AccountListener {
    void onAuthorized(int id, String nickname, String imageUrl, String token);

    void onCancelled();

    void onCompleted();
}
