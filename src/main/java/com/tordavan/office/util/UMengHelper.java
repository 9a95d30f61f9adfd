/*
 * Starts MobclickAgent analytics with a fixed app key and channel in the normal scenario, turns on
 * its uncaught-exception capture and debug mode, and switches off its automatic activity duration
 * tracking.
 */
package com.tordavan.office.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UMengHelper {
    static public void initUMeng(Context context) {
        com.umeng.analytics.MobclickAgent.startWithConfigure(
                new MobclickAgent.UMAnalyticsConfig(context, "YOUR_UMENG_APP_KEY", "zzjyxx", com.umeng.analytics.MobclickAgent.EScenarioType.E_UM_NORMAL, true
                ));
      MobclickAgent.setCatchUncaughtExceptions(true);
      MobclickAgent.setDebugMode(true);

        MobclickAgent.openActivityDurationTrack(false);
    }
}
