/*
 * Carries the platform and game account ids handed to OnLoginListener on login.
 */
package com.sysato.game.sdk;

public class UserInfo {
    public String sysaToId;    // 平台的UID， unique
    public String gameId;       // 游戏账号id

    public UserInfo(String sysaToId, String gameId) {
        this.sysaToId = sysaToId;
        this.gameId = gameId;
    }
}
