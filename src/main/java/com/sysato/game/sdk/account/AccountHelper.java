/*
 * Gathers accounts that other installed apps have shared, caches the merged list, remembers which
 * id and token pairs have been dropped, and routes authorization results to listeners registered
 * by integer id. loadAccounts asks each AccountSource in turn for every non-system package. It
 * skips accounts already marked in preferences, attaches the app label and icon, and merges
 * accounts that share an id. removeAccount writes the id and its tokens into that preference
 * filter and drops the account from the cache, so later scans skip it too. Stored account JSON is
 * AES-encrypted with a key derived by PBKDF2 from a fixed password, then hex-encoded.
 */
package com.sysato.game.sdk.account;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.sysato.game.sdk.account.listener.AccountListener;
import com.sysato.game.sdk.account.model.ApiUsersAuthorizationResult;
import com.bravovio.util.PrefsUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

class AccountHelper {
    /**
     * Preference key for a JSON map from account id to the list of tokens filtered out for that
     * id.
     */
    private static String prefKey = "preference_filter_key";
    private static int nextListenerId = 0;
    /**
     * Listeners keyed by the ids from registerListener; ids start at 1 and only rise, so id 0
     * never finds a listener.
     */
    private static final SparseArray<AccountListener> listeners = new SparseArray<>();
    static int registerListener(AccountListener listener){
        int id;
        // The lock makes the increment and the append one step, so two callers cannot receive the
        // same id.
        synchronized (listeners) {
            id = ++nextListenerId;
            listeners.append(id,listener);
        }
        return id;
    }
    static void unregisterListener(int id){
       listeners.delete(id);
    }

    /**
     * Does nothing when the id was never registered or has been removed.
     */
    static void notifyAuthorized(int id, ApiUsersAuthorizationResult.AccountInfo info){
        AccountListener listener = listeners.get(id);
        if (listener != null){
            listener.onAuthorized(info.id,info.nickname,info.imageUrl,info.token);
        }
    }

    static void notifyCancelled(int id){
        AccountListener listener = listeners.get(id);
        if (listener!=null){
            listener.onCancelled();
        }
    }

    static void notifyCompleted(int id){
        AccountListener listener = listeners.get(id);
        if (listener!=null){
            listener.onCompleted();
        }
    }

    /**
     * Shared by all callers; null until the first loadAccounts and again after clearCache.
     */
    private static List<Account> accounts;

    static List<Account> getCachedAccounts(){
        return accounts;
    }

    /**
     * The full scan runs only while the cache is null; later calls return the same list object,
     * whatever sources are passed.
     */
    static List<Account> loadAccounts(Context context,AccountSource[] sources){
        if (accounts == null){
            PackageManager pm = context.getPackageManager();
            Map<String,Account> map = new HashMap<String,Account>();
            List<String> pkgs = getInstalledPackageNames(context);
            for (int i=0;i<pkgs.size();i++){
                Account account = null;
                String pkg = pkgs.get(i);
                // The first source that returns an account wins, and later sources are not asked
                // about that package.
                for (AccountSource source:sources){
                    account = source.loadAccount(context,pkg);
                    if (account != null){
                        break;
                    }
                }
                // Skips an account whose token is already recorded under its id, so removed
                // accounts stay hidden on rescans.
                if (account == null || isAuthorized(context,account)){
                    continue;
                }

                // If the lookup fails, packageName, appName and appIcon stay null; when such an
                // account merges into an existing one, nulls are appended to that one's lists.
                PackageInfo pi = getPackageInfoOrNull(context,pkg);
                if (pi != null){
                    account.packageName = pi.packageName;
                    account.packageNames.add(account.packageName);
                    account.appName = pi.applicationInfo.loadLabel(pm).toString();
                    account.appNames.add(account.appName);
                    account.appIcon = pi.applicationInfo.loadIcon(pm);
                    account.icons.add(account.appIcon);
                }

                // Accounts sharing an id collapse into the first one seen. Two packages holding id
                // "42" give one entry with two packageNames, appNames, icons and tokens, and it
                // keeps the first account's nickname, image and priority.
                Account old = map.get(account.id);
                if (old != null){
                    old.packageNames.add(account.packageName);
                    old.appNames.add(account.appName);
                    old.icons.add(account.appIcon);
                    old.tokens.add(account.token);
                }else{
                    account.tokens.add(account.token);
                    map.put(account.id,account);
                }
            }
            // HashMap order is arbitrary, so the sort by priority is what fixes the display order;
            // accounts with equal priority have no set order.
            accounts = new ArrayList<Account>(map.values());
            Collections.sort(accounts);
        }
        return accounts;
    }

    private static PackageInfo getPackageInfoOrNull(Context context,String pkg){
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(pkg,0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * Records every token of the account in the filter, replacing any earlier list for that id,
     * and then removes each cached entry with the same id; a null account is ignored.
     */
    static void removeAccount(Context context,Account account){
        if (account != null){
            saveAccount(context,account);
            //从缓存列表中删除
            if (accounts != null){
                ListIterator<Account> iterator = accounts.listIterator();
                while(iterator.hasNext()){
                    Account a = iterator.next();
                    if (a.id.equals(account.id)){
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Empty or null input gives null; otherwise the result is uppercase hex, two characters for
     * each encrypted byte.
     */
    static String encryptString(String sString){
        if (TextUtils.isEmpty(sString)){
            return  null;
        }
        String password = "PASSWORD_PLACEHOLDER";
        char[] password_char = password.toCharArray();

        byte[] aes_key = deriveKey(password_char);

        byte[] encrypted = aesEncrypt(aes_key,sString.getBytes());

        return toHex(encrypted);
    }

    /**
     * Cipher.getInstance("AES") uses the provider's default mode and padding, and aesDecrypt must
     * use the same transformation string for the round trip to work; failures return null.
     */
    private static byte[] aesEncrypt(byte[] key, byte[] message){
        byte[] res = null;
        SecretKeySpec skeySpec = new SecretKeySpec(key,"AES");
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE,skeySpec);
            res = cipher.doFinal(message);
        } catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException e) {
            res = null;
        }
        return res;
    }

    private static String toHex(byte[] bs){
        if(bs == null){
            return  null;
        }
        final String hStr = "0123456789ABCDEF";
        StringBuilder sh = new StringBuilder(bs.length * 2);
        for (byte b: bs) {
            // Each byte splits into its high and low nibbles: 0x3F becomes "3F". Masking after the
            // shift stops a negative byte such as 0xA5 from sign-extending, so it gives "A5".
            sh.append(hStr.charAt((b >> 4) & 0x0f)).append(hStr.charAt(b & 0x0f));
        }
        return sh.toString();
    }

    /**
     * Reverses encryptString. Empty input, a failed key derivation or a failed decryption each
     * return null, and loadAccount treats any of these as no account.
     */
    static String decryptString(String encrypt){
        if (TextUtils.isEmpty(encrypt)){
            return null;
        }
        String password = "PASSWORD_PLACEHOLDER";
        char[] c_password = password.toCharArray();

        byte[] aes_key = deriveKey(c_password);
        if (aes_key == null){
            return null;
        }

        byte[] bytes = aesDecrypt(aes_key,hexToBytes(encrypt));
        if (bytes == null){
            return null;
        }else{
            // Decodes with the platform default charset, the same charset that getBytes used in
            // encryptString.
            return new String(bytes);
        }
    }

    private static byte[] aesDecrypt(byte[] key,byte[] encrypt){
        byte[] res = null;
        SecretKeySpec skeySpec = new SecretKeySpec(key,"AES");
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE,skeySpec);
            res = cipher.doFinal(encrypt);
        } catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException e) {
            res = null;
        }
        return res;
    }

    /**
     * Expects an even-length hex string; a trailing odd character is ignored, and a non-hex pair
     * throws NumberFormatException. For example, "A5" parses to 165, which casts to the byte -91.
     */
    private static byte[] hexToBytes(String s){
        int len = s.length()/2;
        byte[] bytes = new byte[len];
        for (int i=0;i<len;i++){
            int b = Integer.valueOf(s.substring(i*2,i*2+2),16);
            bytes[i] = (byte)b;
        }
        return bytes;
    }

    private static final byte[] salt = { (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
                                        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00 };

    /**
     * 根据密码生成密钥
     */
    private static  byte[] deriveKey(char[] password){
        byte[] encoded = null;
        SecretKeyFactory factory;
        try {
            factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            // 1024 PBKDF2 iterations with a 128-bit output give a 16-byte AES-128 key. The same
            // password and salt always give the same key, so text encrypted by one app with this
            // code can be decrypted by another.
            KeySpec keySpec = new PBEKeySpec(password,salt,1024,128);
            SecretKey key = factory.generateSecret(keySpec);
            encoded = key.getEncoded();
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            encoded = null;
        }
        return encoded;
    }

    /**
     * Makes the next loadAccounts rescan the packages and reread the filter.
     */
    public  static void clearCache(){
        accounts = null;
    }

    private static List<String> getInstalledPackageNames(Context context){
        String thisPackage = context.getPackageName();
        List<String> pkgs = new ArrayList<String>();
        // GET_UNINSTALLED_PACKAGES also lists apps that were uninstalled but kept their data.
        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (int i=0;i<packages.size();i++){
            ApplicationInfo info = packages.get(i);
            //无需读取本应用以及系统应用
            if (!thisPackage.equals(info.packageName) && (info.flags & ApplicationInfo.FLAG_SYSTEM)<=0){
                pkgs.add(info.packageName);
            }
        }
        return pkgs;
    }

    /**
     * Reads, updates and rewrites the whole filter map; an empty preference starts a new map.
     */
    private static void saveAccount(Context context,Account account){
        String filter = PrefsUtils.getString(context,prefKey,"");
        HashMap<String,List<String>> map = parseJson(filter);
        if (map == null){
            map = new HashMap<String,List<String>>();
        }
        map.put(account.id,account.tokens);

        filter = toJson(map);
        PrefsUtils.putString(context,prefKey,filter);

    }

    /**
     * True only when this exact token was recorded for this id, so a new token for a removed id
     * shows up again.
     */
    private static boolean isAuthorized(Context context,Account account){
        String filter = PrefsUtils.getString(context,prefKey,"");
        HashMap<String,List<String>> map = parseJson(filter);
        if (map != null){
            List<String> tokens = map.get(account.id);
            if (tokens != null && tokens.contains(account.token)){
                return true;
            }
        }
        return false;
    }

    public static String getAppName(Context context){
        // Reads the label by its resource id, so this works only when the app label is a string
        // resource.
        return context.getString(context.getApplicationInfo().labelRes);
    }


    private static String toJson(HashMap<String,List<String>> map){
        return JSON.toJSONString(map);
    }

    private static HashMap<String,List<String>> parseJson(String json){
        if (TextUtils.isEmpty(json)){
            return null;
        }else{
            // fastjson fills a raw HashMap whose values are fastjson arrays; these implement List,
            // which is what lets isAuthorized call get and contains on them.
            return JSON.parseObject(json,HashMap.class);
        }
    }
}
