/*
 * Stores the login result as JSON, plus the last user name and password, in the net_cache
 * preferences file, which BaseDto also uses for its fallback fingerprint. Every call looks the
 * file up through the application context, and writes use apply(). HttpUtils reads getLoginData on
 * each request to get the token header, so a stored login takes effect on the next call.
 */
package com.elnorex.phonelocation.net.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elnorex.phonelocation.MyApplication;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;

/**
 * 登录数据和账号密码保存在SharedPreferences
 */
public class CacheUtils {
    static final String SP_NAME = "net_cache";
    private static final String KEY_LOGIN_DATA = "login_data";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_PASSWORD = "password";

    private static SharedPreferences sp() {
        return MyApplication.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 未登录时返回空的LoginVO，不返回null
     */
    public static LoginVO getLoginData() {
        // A missing or unparseable value falls back to an empty LoginVO, so callers such as
        // HttpUtils can call getToken() without a null check.
        String json = sp().getString(KEY_LOGIN_DATA, null);
        LoginVO loginVO = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                loginVO = HttpUtils.GSON.fromJson(json, LoginVO.class);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return loginVO == null ? new LoginVO() : loginVO;
    }

    public static void setLoginData(LoginVO loginVO) {
        // Passing null removes the stored login, because putString with null acts as remove.
        sp().edit().putString(KEY_LOGIN_DATA, loginVO == null ? null : HttpUtils.GSON.toJson(loginVO)).apply();
    }

    public static UserPassword getUserPassword() {
        SharedPreferences sp = sp();
        // Returns empty strings, not null, when nothing was saved.
        return new UserPassword(sp.getString(KEY_USER_NAME, ""), sp.getString(KEY_PASSWORD, ""));
    }

    public static void setUserNamePassword(String userName, String password) {
        sp().edit().putString(KEY_USER_NAME, userName).putString(KEY_PASSWORD, password).apply();
    }

    public static class UserPassword {
        private final String userName;
        private final String password;

        UserPassword(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        public String getUserName() {
            return userName;
        }

        public String getPassword() {
            return password;
        }
    }
}
