package com.sysato.game.sdk.account;

import android.text.TextUtils;

import com.bravovio.web.ResponseCallback;
import com.sysato.game.sdk.account.model.ApiUsersAuthorizationResult;
import com.sysato.game.sdk.api.LoginApi;

import java.util.List;

class ApiClient {
    /** Asks the server to log in with the first of the tokens that is still valid. */
    static void authorize(List<String> tokens, ResponseCallback cb) {
        LoginApi.request("user/authorize", LoginApi.params("tokens", TextUtils.join(",", tokens)), null,
                ApiUsersAuthorizationResult.class, 0, cb);
    }
}
