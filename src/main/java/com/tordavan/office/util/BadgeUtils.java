package com.tordavan.office.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标角标
 */
public class BadgeUtils {

    /**
     * 以通用的角标广播把数目交给桌面，0清除角标
     */
    public static void setBadgerNum(Context context, int count) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // If the package has no launch intent, the class name extra is sent as an empty string.
        ComponentName launcher = launchIntent == null ? null : launchIntent.getComponent();
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcher == null ? "" : launcher.getClassName());
        // Nothing here confirms that a launcher handled the broadcast.
        context.sendBroadcast(intent);
    }
}
