package com.sysato.game.sdk.account.model;

/**
 * The server's answer to an account authorization: data is the account and a fresh login token
 * for it; errorCode -1001 means the account is no longer valid.
 */
public class ApiUsersAuthorizationResult {
    public String status;
    public String message;
    public int errorCode;
    public AccountInfo data;

    public static class AccountInfo {
        public int id;
        public String nickname;
        public String imageUrl;
        public String token;
    }
}
