/*
 * Public entry point: a lazily created singleton that holds the ordered AccountSource list, which
 * depends on the Android version. init initializes each source, and addAccount writes the account
 * to each one. hasAccounts and authorize read the merged list through AccountHelper's cache.
 * authorize opens QxAuthorizeActivity only when some account exists and otherwise reports
 * cancellation at once.
 */
package com.sysato.game.sdk.account;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.sysato.game.sdk.account.listener.AccountListener;

import java.util.List;

public class AccountManager {
    private static AccountManager instance;
    private AccountSource[] sources;
    private AccountManager(){
        // Below Android M three sources are used, and from M on LegacyAccountSource is left out.
        // Order matters, because loadAccounts takes the first source that returns an account.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            sources = new AccountSource[]{
                    new PrimaryAccountSource(),
                    new LegacyAccountSource(),
                    new FallbackAccountSource(),
            };
        }else{
            sources = new AccountSource[]{
                    new PrimaryAccountSource(),
                    new FallbackAccountSource()
            };
        }
    }


    private List<Account> getAccounts(Context context){
        return AccountHelper.loadAccounts(context,sources);
    }

    private void persistAccount(Context context, Account account){
        for (int i=0;i<sources.length;i++){
            sources[i].storeAccount(context,account);
        }
    }

    private void initSources(Context context){
        for (int i=0;i<sources.length;i++){
            sources[i].initialize(context);
        }
    }

    private static AccountManager getInstance(){
        // Creates the instance on first use; the inner check stops a second creation when two
        // threads pass the outer check.
        if (instance == null){
            synchronized (AccountManager.class){
                if (instance == null){
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    public static void authorize(Context context, AccountListener listener){
        if (hasAccounts(context)){
            // The listener is registered only when the activity will start, and its id travels in
            // the intent so the fragment can find it.
            int listenerId = AccountHelper.registerListener(listener);
            Intent intent = new Intent(context, QxAuthorizeActivity.class);
            intent.putExtra("extra_listener_id",listenerId);
            context.startActivity(intent);
        }else{
            // Called at once on the caller's thread, and no listener is registered.
            listener.onCancelled();
        }
    }

    public static boolean hasAccounts(Context context){
        List<Account> accounts = getInstance().getAccounts(context);
        // The first call scans installed packages; later calls return the cached list until
        // clearCache.
        return accounts != null && accounts.size() != 0;
    }

    public static void init(Context context){
        getInstance().initSources(context);
    }

    public static void addAccount(Context context, String id,
                                String nickname,
                                String imageUrl,
                                String token){
        // Priority is set inside storeAccount, and an account with an empty token is stored by no
        // source.
        getInstance().persistAccount(context,new Account(id,nickname,imageUrl,token));
    }

}
