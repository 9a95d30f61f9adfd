/*
 * Stand-in for com.igexin.sdk.PushManager (Getui push SDK, legacy broadcast API). In-process: the
 * device's client id is made once and kept in the app's private preferences; whenever the push
 * service starts (initialize, or turnOnPush after turnOffPush) it is handed to the app's push
 * receiver the way the SDK does: an explicit broadcast to the app's own package, action
 * "com.igexin.sdk.action.<PUSH_APPID>" (PUSH_APPID from the manifest meta-data), extras
 * "action" = 10002 (GET_CLIENTID) and "clientid".
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.UUID;

public class PushManager {

    private static final int GET_CLIENTID = 10002;
    private static final String PREFS = "com.igexin.sdk.standin";

    private static PushManager instance;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context) {
        startService(context);
    }

    public void turnOnPush(Context context) {
        // 已在运行时不再重复启动
        if (!prefs(context).getBoolean("push.on", false)) {
            startService(context);
        }
    }

    public void turnOffPush(Context context) {
        prefs(context).edit().putBoolean("push.on", false).apply();
    }

    private void startService(Context context) {
        SharedPreferences prefs = prefs(context);
        String clientId = prefs.getString("clientid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
        prefs.edit().putString("clientid", clientId).putBoolean("push.on", true).apply();

        Intent intent = new Intent("com.igexin.sdk.action." + appId(context));
        intent.setPackage(context.getPackageName());
        intent.putExtra("action", GET_CLIENTID);
        intent.putExtra("clientid", clientId);
        context.sendBroadcast(intent);
    }

    private static String appId(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString("PUSH_APPID");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
