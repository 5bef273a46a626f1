/*
 * Holds one shared account record and converts it to and from the stored JSON form with the keys
 * nickname, id, token, image_url and priority. Only those five fields are written or read. The
 * list fields and the app details are filled in later, while accounts from several packages are
 * merged by id, and they are never serialized. Ordering through compareTo puts higher priority
 * first.
 */
package com.sysato.game.sdk.account;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//账号存储规范
//KEY值为包名，内容为json串，如下
//｛nickname:"",id:"",token:"",image_url:"",priority:1｝
class Account implements Comparable{
    public Account(){

    }
    public Account(String id,String nickname,String imageUrl,String token){
        this.id = id;
        this.nickname = nickname;
        this.imageUrl = imageUrl;
        this.token = token;
    }
    public String id;
    public String nickname;
    public String imageUrl;
    public String token;
    public int priority;//账号的优先级，越大越靠前

    public List<String> tokens = new ArrayList<>();
    public List<String> extraValues = new ArrayList<>();
    public String appName;
    public List<String> appNames = new ArrayList<>();//用于聚合相同id的多个账号
    public String packageName;//当前包对应的包名
    public List<String> packageNames = new ArrayList<>();
    public Drawable appIcon;
    public List<Drawable> icons = new ArrayList<>();

    @Override
    public String toString() {
        // The text leaves out packageName, packageNames, tokens, extraValues and the icons.
        return "QxAccount{" +
                "nickname='" + nickname + '\'' +
                ", id=" + id +
                ", image_url='" + imageUrl + '\'' +
                ", token='" + token + '\'' +
                ", priority=" + priority +
                ", appName='" + appName + '\'' +
                ", appNames=" + appNames +
                '}';
    }

    /**
     * Returns null when the text is not valid JSON; a missing key becomes an empty string, and a
     * missing priority becomes 0.
     */
    public static Account fromJson(String json){
        JSONObject object;
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
        Account account = new Account();
        account.nickname = object.optString("nickname");
        account.id = object.optString("id");
        account.imageUrl = object.optString("image_url");
        account.token = object.optString("token");
        account.priority = object.optInt("priority");
        return account;
    }

    /**
     * A JSONException from put is swallowed, so the output can lack later keys; org.json drops a
     * key whose value is null rather than writing it.
     */
    public static String toJson(Account account){
        JSONObject object = new JSONObject();
        try {
            object.put("nickname",account.nickname);
            object.put("id",account.id);
            object.put("image_url",account.imageUrl);
            object.put("token",account.token);
            object.put("priority",account.priority);
        } catch (JSONException e) {
        }
        return object.toString();

    }

    public int comparePriority(Account account){
        // Subtracting gives descending order: this priority 5 against another of 2 returns 2 - 5 =
        // -3, so the account with 5 sorts first.
        return account.priority - priority;
    }

    @Override
    public int compareTo(Object o) {
        // Any object that is not an Account throws ClassCastException.
        return comparePriority((Account) o);
    }
}
