/*
 * A process-wide singleton for the account, serialised whole by Gson into one SharedPreferences
 * entry. getInstance loads it lazily once, and after that every reader shares the same object.
 * Setters change it only in memory, except setAutoLogin and setDebugLogin, which also persist.
 * Other changes reach disk only through storeUserInfo. cleanUserInfo swaps the singleton for a
 * fresh object.
 */
package com.tencent.qcloud.tuikit.timcommon.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.tencent.qcloud.tuikit.timcommon.TIMCommonService;

/**
 * The logged-in account. It is kept in SharedPreferences by storeUserInfo and read back when the
 * process first asks for it.
 */
public class UserInfo {
    /**
     * One private preferences file with a single key holding the whole account as JSON.
     */
    private static final String SP_NAME = "sp_user_info";
    private static final String KEY_USER = "user";
    /**
     * Null until the first getInstance call; cleanUserInfo replaces it.
     */
    private static UserInfo sUserInfo;

    private String phone;
    private String userId;
    private String userSig;
    private String token;
    private boolean autoLogin;
    private boolean debugLogin;
    private String avatar;
    private String name;
    private String slogan;
    private int gender;
    private int authentication;
    private String idCard;
    private String realName;
    private boolean alipayBind;
    private String birthday;
    private String customId;
    private int setPswd;

    /**
     * Synchronized so two threads cannot each create an instance. With no stored JSON, the account
     * starts blank: null strings, zero numbers and false flags.
     */
    public static synchronized UserInfo getInstance() {
        if (sUserInfo == null) {
            String json = getPreferences().getString(KEY_USER, null);
            sUserInfo = json == null ? new UserInfo() : new Gson().fromJson(json, UserInfo.class);
        }
        return sUserInfo;
    }

    /**
     * Needs the application context from ServiceInitializer, which DemoApplication initialises
     * before it first calls getInstance.
     */
    private static SharedPreferences getPreferences() {
        return TIMCommonService.getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void storeUserInfo() {
        // Gson writes every field, including userSig and token. apply saves in the background, so
        // the call returns before the write reaches disk.
        getPreferences().edit().putString(KEY_USER, new Gson().toJson(this)).apply();
    }

    /**
     * Forgets the account but keeps the phone number for the login screen.
     */
    public void cleanUserInfo() {
        // A fresh object with only the phone copied, so the login screen can still show the
        // number.
        UserInfo empty = new UserInfo();
        empty.phone = phone;
        // Locks the same monitor as getInstance, so the swap cannot interleave with a lazy load.
        synchronized (UserInfo.class) {
            sUserInfo = empty;
        }
        // Overwrites the stored JSON, so the next process start also sees only the phone. Callers
        // that kept the old instance still see its old values.
        empty.storeUserInfo();
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserSig() {
        return userSig;
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
        // Saved at once, unlike most of the setters here.
        storeUserInfo();
    }

    public void setDebugLogin(boolean debugLogin) {
        this.debugLogin = debugLogin;
        // Also saved at once; there is no getter for this flag here.
        storeUserInfo();
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getAuthentication() {
        return authentication;
    }

    public void setAuthentication(int authentication) {
        this.authentication = authentication;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public boolean isAlipayBind() {
        return alipayBind;
    }

    public void setAlipayBind(boolean alipayBind) {
        this.alipayBind = alipayBind;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public int getSetPswd() {
        return setPswd;
    }

    public void setSetPswd(int setPswd) {
        this.setPswd = setPswd;
    }
}
