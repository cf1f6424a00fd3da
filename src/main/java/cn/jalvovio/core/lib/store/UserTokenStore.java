/*
 * Keeps the app id and secret and the user's open id and access token in static fields, and also
 * writes them to a SharedPreferences the caller passes in. Each getter returns the in-memory field
 * when it is set, and otherwise reads the key from the private SP_NAME file through the core app
 * context. A getter called before any save in this process can therefore still find values stored
 * earlier in that file.
 */
package cn.jalvovio.core.lib.store;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jalvovio.core.lib.MiaoCoreApp;

/**
 * 功能：保存应用凭证和用户 token（SharedPreferences "MIAO_HEAL_SP"）
 */
public class UserTokenStore {
    private static final String SP_NAME = "MIAO_HEAL_SP";
    private static final String KEY_APP_ID = "open_appid";
    private static final String KEY_APP_SECRET = "open_appsecret";
    private static final String KEY_OPEN_ID = "open_id";
    private static final String KEY_ACCESS_TOKEN = "access_token";

    private static String openAppId;
    private static String openAppSecret;
    private static String openId;
    private static String accessToken;

    /**
     * The fields are set even when preferences is null, so in that case the values last only for
     * this process; apply writes in the background.
     */
    public static void saveAppInfo(SharedPreferences preferences, String appId, String appSecret) {
        openAppId = appId;
        openAppSecret = appSecret;
        if (preferences != null) {
            preferences.edit().putString(KEY_APP_ID, appId).putString(KEY_APP_SECRET, appSecret).apply();
        }
    }

    public static void saveUserToken(SharedPreferences preferences, String openId, String accessToken) {
        UserTokenStore.openId = openId;
        UserTokenStore.accessToken = accessToken;
        if (preferences != null) {
            preferences.edit().putString(KEY_OPEN_ID, openId).putString(KEY_ACCESS_TOKEN, accessToken).apply();
        }
    }

    public static String getOpenAppId() {
        return openAppId != null ? openAppId : read(KEY_APP_ID);
    }

    public static String getOpenAppSecret() {
        return openAppSecret != null ? openAppSecret : read(KEY_APP_SECRET);
    }

    public static String getAccessToken() {
        return accessToken != null ? accessToken : read(KEY_ACCESS_TOKEN);
    }

    public static String getOpenId() {
        return openId != null ? openId : read(KEY_OPEN_ID);
    }

    /**
     * Returns null when no context exists yet or the key was never stored, which is how every
     * getter can return null.
     */
    private static String read(String key) {
        Context context = MiaoCoreApp.getContext();
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, null);
    }
}
