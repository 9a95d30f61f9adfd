/*
 * Static helpers for an office app: guide flags and a running flag kept in shared preferences,
 * version lookups, recursive folder size and deletion, a host string taken from the saved server
 * address, and the mapping from a push message to the intent that opens it. Guide flags go through
 * a preferences field filled once at class load, while the running flag lives in a separate
 * private file. Only getFolderSize needs an instance, because its running total is a field.
 */
package com.tordavan.office.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.tordavan.office.action.BaseApplication;
import com.tordavan.office.action.LeaveShowActivity;
import com.tordavan.office.action.MessageShowActivity;
import com.tordavan.office.action.NewsShowActivity;
import com.tordavan.office.action.NoticeShowActivity;
import com.tordavan.office.action.OfficialShowActivity;
import com.tordavan.office.action.PlanSummaryShowActivity;
import com.tordavan.office.action.UnCheckLeaveShowActivity;
import com.tordavan.office.action.UnCheckOfficialShowActivity;
import com.tordavan.office.database.dao.MessageDao;
import com.tordavan.office.entity.PushMessage;
import com.dorrevex.library.chat.actions.ChatRoomActivity;

import java.io.File;

public class AppUtils {
  /**
   * Running byte total for getFolderSize; nothing resets it, which is why getFolderSize returns a
   * difference rather than this value.
   */
  private long folderSize = 0L;
  /**
   * Resolved once when the class loads, from BaseApplication.getInstance(); the guide flags are
   * stored in these default preferences.
   */
  private static SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());

  public static void saveGuideState(String k, boolean v) {
    // apply() writes to disk in the background, but getGuideState sees the new value at once.
    prefs.edit().putBoolean(k, v).apply();
  }

  public static boolean getGuideState(String k) {
    // A key that was never saved reads as false.
    return prefs.getBoolean(k, false);
  }

  public static File getExternalCacheDir(String appKey){
    final String cacheDir = "/Android/data/" + appKey + "/cache/";
    // Only builds the path under the external storage root, e.g. appKey "a.b" gives
    // <root>/Android/data/a.b/cache/; no directory is created here.
    return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
  }

  public static int getCurrentVersionCode(Context context) {
    // Stays 0 if the package lookup throws, since the exception is only printed.
    int versionCode = 0;
    PackageManager pm = context.getPackageManager();
    try {
      PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
      versionCode = pi.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return versionCode;
  }

  /**
   * Unlike getCurrentVersionCode, a failed lookup reaches the caller instead of being replaced by
   * a default.
   */
  public static String getCurrentVersionName(Context context)
          throws PackageManager.NameNotFoundException {
    PackageManager pm = context.getPackageManager();
    PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
    return pi.versionName;
  }

  public static void setAppIsRuning(Context context, boolean isRuning) {
    // Kept in the private DC_APP_CONFIG file, apart from the default preferences used by the guide
    // flags.
    SharedPreferences reference =
            context.getSharedPreferences("DC_APP_CONFIG", Context.MODE_PRIVATE);
    reference.edit().putBoolean("app.config.isruning", isRuning).apply();
  }

  /**
   * 获取app运行状态
   */
  public static boolean getAppIsRuning(Context context) {
    SharedPreferences reference =
            context.getSharedPreferences("DC_APP_CONFIG", Context.MODE_PRIVATE);
    // Reads false until setAppIsRuning has stored a value.
    return reference.getBoolean("app.config.isruning", false);
  }

  // Accumulates into the instance field across recursive calls; returns only what this call added
  public long getFolderSize(File file) {
    long start = folderSize;
    // A plain file rather than a directory adds nothing, so the result is 0.
    if (file.isDirectory()) {
      for (File f : file.listFiles()) {
        if (f.isFile()) {
          folderSize += f.length();
        } else if (f.isDirectory()) {
          // The nested call adds into the same field, so its return value is not needed here.
          getFolderSize(f);
        }
      }
    }
    return folderSize - start;
  }

  /**
   * Files are removed at every depth; directories, nested ones included, are removed only when
   * deleteDir is true, so false leaves the empty folder tree in place. A non-directory argument is
   * left alone.
   */
  public static void deleteFolder(File file, boolean deleteDir) {
    if (file.isDirectory()) {
      //遍历
      for (File f : file.listFiles()) {
        if (f.isDirectory()) {
          //递归
          deleteFolder(f, deleteDir);
        } else {
          f.delete();
        }
      }
      //是否删除自身目录
      if (deleteDir) {
        file.delete();
      }
    }
  }

  public static String getCurrentAppKey(Context context) {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    String url = sp.getString("com.common.library.config.ipaddress", "http://127.0.0.1/");
    if (url.contains("http://")) {
      // An address without a slash after the host keeps everything after the scheme.
      int end = url.lastIndexOf("/");
      url = url.substring(7, end > 6 ? end : url.length());
    } else {
      url = "localhost:80";
    }
    return url;
  }

  public static Intent createTargetIntent(Context context,
                                          com.tordavan.office.entity.PushMessage message) {
    Intent intent = new Intent();
    // Negative types open a chat conversation; zero and positive types select a detail screen.
    int type = message.type;
    if (type < 0) {
      // Marks the stored copy with state 1 and announces it by broadcast before opening the chat;
      // a stored row for message.id must exist, because its fields are read directly.
      MessageDao dao = new MessageDao(context);
      PushMessage msg = dao.queryByMessageId(message.id);
      dao.updateState(msg.seq, 1);
      msg.unread = 1;
      Intent updateIntent = new Intent("com.tordavan.sns.action.ACTION_UPDATE_MESSAGE");
      updateIntent.putExtra("com.tordavan.office.KEY_DATA", msg);
      context.sendBroadcast(updateIntent);
      intent.setClass(context, ChatRoomActivity.class);
      intent.putExtra("com.tordavan.library.chat.key.CONVERSATION_ID", message.id);
      intent.putExtra("com.tordavan.library.chat.key.IS_NEW_CONVERSATION", false);
      intent.putExtra("com.tordavan.library.chat.key.CHAT_USER", message.attachment);
    } else {
      // Every non-chat intent carries id and type, which lets a screen shared by several types,
      // such as PlanSummaryShowActivity for 127 and 1271 to 1278, see which one arrived.
      intent.putExtra("com.tordavan.office.KEY_ID", message.id);
      intent.putExtra("com.tordavan.office.KEY_TYPE", type);
      switch (type) {
        case 0:
        case 121:
          intent.setClass(context, MessageShowActivity.class);
          break;

        case 122:
          intent.setClass(context, NoticeShowActivity.class);
          break;
        case 123:
          intent.setClass(context, NewsShowActivity.class);
          break;
        case 127:
        case 1271:
        case 1272:
        case 1273:
        case 1274:
        case 1275:
        case 1276:
        case 1277:
        case 1278:
          intent.setClass(context, PlanSummaryShowActivity.class);
          break;
        case 1241:
          intent.setClass(context, UnCheckLeaveShowActivity.class);
          break;
        case 1242:
          intent.setClass(context, UnCheckOfficialShowActivity.class);
          break;
        case 12411:
          intent.setClass(context, LeaveShowActivity.class);
          break;
        case 12421:
          intent.setClass(context, OfficialShowActivity.class);
          break;
        // Any other type returns an intent that has the extras but no target class.
        default:
          break;
      }
    }
    return intent;
  }
}
