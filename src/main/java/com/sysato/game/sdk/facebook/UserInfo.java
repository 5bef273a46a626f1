/*
 * Mutable holder for a Facebook user's token, id, name, picture URL, gender, birthday and expiry,
 * with one FIELD_ constant per field giving a key name for it.
 */
package com.sysato.game.sdk.facebook;

/**
 * 用户信息数据结构
 */
public class UserInfo {
    //用户授权的唯一票据，用于调用Facebook图谱接口
    public String mAccessToken;
    //用户UID
    public String mUid;
    //用户名称
    public String mUserName;
    //用户头像
    public String mProfileUrl;
    //性别
    public String mGender;
    //生日
    public String mBirthday;
    //token过期时间
    public String mExpireAt;

    /**
     * There is one key for each of the seven data fields, including mExpireAt.
     */
    public final static String FIELD_TOKEN = "facebook_access_token";
    public final static String FIELD_UID = "facebook_uid";
    public final static String FIELD_USERNAME = "facebook_nickname";
    public final static String FIELD_PROFILE_URL = "facebook_profile_url";
    public final static String FIELD_GENDER = "facebook_gender";
    public final static String FIELD_BIRTHDAY = "facebook_birthday";
    public final static String FIELD_EXPIRE_AT = "facebook_expire_at";

    /**
     * mExpireAt is not a parameter, so it stays null after this constructor.
     */
    public UserInfo(String token, String uid, String userName, String profileUrl, String gender, String birthday) {
        mAccessToken = token;
        mUid = uid;
        mUserName = userName;
        mProfileUrl = profileUrl;
        mGender = gender;
        mBirthday = birthday;
    }

    /**
     * Leaves every field null; saveLoginInfo uses this constructor and fills the fields itself.
     */
    public UserInfo() {

    }

}
