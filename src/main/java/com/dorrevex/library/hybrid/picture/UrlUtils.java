package com.dorrevex.library.hybrid.picture;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 网页端使用的登录信息和服务器地址
 */
public class UrlUtils {

    private static final String KEY_USER_INFO = "com.dorrevex.hybrid.KEY_USER_INFO";

    /**
     * 保存登录返回的用户信息(JSON)
     */
    public static void setUserInfo(Context context, String userInfo) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_USER_INFO, userInfo).apply();
    }

    /**
     * 用户信息，已编码，可直接拼在地址的参数中
     */
    public static String getCurrentUserInfo(Context context) {
        String userInfo = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_USER_INFO, "");
        try {
            return URLEncoder.encode(userInfo, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return userInfo;
        }
    }

    /**
     * 当前用户id，未登录时为""
     */
    public static String getCurrentUserId(Context context) {
        String userInfo = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_USER_INFO, "{}");
        try {
            return new JSONObject(userInfo).optString("userid");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * 服务器地址(以"/"结尾)，相对地址拼在其后
     */
    public static String getBaseRequestUrl(WebView webView) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(webView.getContext());
        return preferences.getString("com.common.library.config.ipaddress", "http://office.example/");
    }
}
