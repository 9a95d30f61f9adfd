/*
 * Stand-in for com.baidu.mapapi.SDKInitializer (Baidu map SDK). There is no map engine to load:
 * it only keeps the application context, which the map SDK's context-free factories
 * (BitmapDescriptorFactory.fromResource, GeoCoder.newInstance) work with.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context applicationContext;

    public static void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return applicationContext;
    }
}
