/*
 * Keeps a static list of activities that register and unregister themselves, so finishActivitys
 * can finish them all at once.
 */
package com.tordavan.office.util;

import android.app.Activity;

import java.util.ArrayList;

/**
 * @function：记录已打开的界面, 退出登录时一并关闭
 */
public class ActivityStack {

    private static final ArrayList<Activity> activities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishActivitys() {
        // Loops over a copy, so any removal made while activities finish cannot disturb the loop.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        // Cleared afterwards so no finished activity stays referenced.
        activities.clear();
    }
}
