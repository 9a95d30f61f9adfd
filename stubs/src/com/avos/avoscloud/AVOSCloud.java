/*
 * Stand-in for com.avos.avoscloud.AVOSCloud (LeanCloud Android SDK entry point). In-process:
 * initialize records the application and its app id and key; the cloud-function and chat
 * stand-ins sign with them and refuse to work before it has run.
 */
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {

    static Context applicationContext;
    static String applicationId;
    static String clientKey;

    public static void initialize(Context context, String appId, String appKey) {
        applicationContext = context.getApplicationContext();
        applicationId = appId;
        clientKey = appKey;
    }
}
