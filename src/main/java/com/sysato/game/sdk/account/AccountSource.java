/*
 * Base for the places where account JSON is kept. Subclasses only read and write raw strings,
 * while loadAccount and storeAccount handle encryption, parsing and priority around them.
 */
package com.sysato.game.sdk.account;

import android.content.Context;
import android.text.TextUtils;

import com.sysato.game.sdk.account.util.AppConfig;

abstract class AccountSource {
    //加密存储数据
    protected abstract void initialize(Context context);
    protected abstract String readAccountJson(Context context, String pkg);
    protected abstract void writeAccountJson(Context context, String json);

    /**
     * A decryption failure or empty data returns null, which makes loadAccounts try the next
     * source.
     */
    final Account loadAccount(Context context,String pkg){
        String sJson = readAccountJson(context,pkg);
        sJson = AccountHelper.decryptString(sJson);
        if (!TextUtils.isEmpty(sJson)){
            return Account.fromJson(sJson);
        }else{
            return null;
        }
    }

    final void storeAccount(Context context,Account account){
        if (!TextUtils.isEmpty(account.token)){
            // The configured priority is used only when it is between 1 and 9; otherwise the
            // account keeps its own value, 0 for a new Account. The account object is changed in
            // place.
            int priority = AppConfig.getInt(context,"com.bravovio.account.priority");
            if (priority > 0 && priority < 10){
                account.priority = priority;
            }
            // Subclasses receive only the encrypted hex text, never the plain JSON.
            writeAccountJson(context, AccountHelper.encryptString(Account.toJson(account)));
        }
    }
}
