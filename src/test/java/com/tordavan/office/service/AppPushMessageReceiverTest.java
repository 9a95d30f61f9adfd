/*
 * Checks, under Robolectric, that a push payload broadcast to the app is stored through
 * MessageDao, announced again to in-app listeners and shown as a notification only while the app
 * is marked as not running. The push helper wraps a JSON payload into the push action broadcast
 * and idles the main looper, so the receiver has finished before any assertion runs. Default
 * preferences turn vibrate and light off first, so the notification's defaults can be checked as
 * sound only. Three pushes run in order: two while the app is not running, to check that each
 * notification keeps its own tap intent, then one while it is running.
 */
package com.tordavan.office.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;

import com.tordavan.office.action.NoticeShowActivity;
import com.tordavan.office.database.dao.MessageDao;
import com.tordavan.office.entity.PushMessage;
import com.tordavan.office.util.AppUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push receiver on the Getui stand-in's broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class AppPushMessageReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void push(String json) {
        Intent intent = new Intent("com.igexin.sdk.action.office").setPackage(app.getPackageName());
        // Action code 10001 is the only one this test sends, and the payload goes as UTF-8 bytes
        // so the Chinese text survives the round trip.
        intent.putExtra("action", 10001);
        intent.putExtra("payload", json.getBytes(StandardCharsets.UTF_8));
        app.sendBroadcast(intent);
        // Robolectric delivers broadcasts on the main looper, so idling it runs this broadcast and
        // the announcement it causes before push returns.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void messageIsStoredAnnouncedAndNotifiedOnlyWhileTheAppIsNotRunning() {
        final List<PushMessage> announced = new ArrayList<>();
        // Collects each PushMessage announced with the update action; its size at the end shows
        // that all three pushes were announced, whether or not the app was running.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced.add((PushMessage) intent.getParcelableExtra("com.tordavan.office.KEY_DATA"));
            }
        }, new IntentFilter("com.tordavan.sns.action.ACTION_UPDATE_MESSAGE"));
        // commit writes synchronously, so the receiver sees these values when it builds the
        // notification.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("com.dorrevex.push.key.SETTINGS_SHOW_VIBRATE", false)
                .putBoolean("com.dorrevex.push.key.SETTINGS_SHOW_LIGHT", false).commit();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The not-running state is the case in which a notification must be posted.
        AppUtils.setAppIsRuning(app, false);
        push("{\"id\":\"p-122\",\"title\":\"开会通知\",\"content\":\"周一开会\",\"type\":122,\"publishdate\":1481500000000}");

        // Looking the message up by its payload id proves it was persisted; its seq is then used
        // as the notification id.
        PushMessage stored = new MessageDao(app).queryByMessageId("p-122");
        assertEquals("开会通知", stored.title);
        assertEquals(0, stored.unread);
        assertEquals("p-122", announced.get(0).id);
        Notification notification = shadowOf(manager).getNotification(stored.seq);
        assertEquals("开会通知", notification.extras.getString(Notification.EXTRA_TITLE));
        // sound on, vibrate and light switched off
        assertEquals(Notification.DEFAULT_SOUND, notification.defaults);
        // getSavedIntent returns the Intent inside the PendingIntent, so the tap target is checked
        // without firing it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NoticeShowActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("p-122", tap.getStringExtra("com.tordavan.office.KEY_ID"));
        assertTrue(tap.getBooleanExtra("com.tordavan.office.KEY_ACTION_NOTICE_CLICK", false));
        // a second notice waits beside the first: each opens its own
        push("{\"id\":\"p-124\",\"title\":\"放假通知\",\"content\":\"元旦放假\",\"type\":122,\"publishdate\":1481500000000}");
        // The first notification is checked again after the second is posted, because pending
        // intents that share one identity would both carry p-124.
        int second = new MessageDao(app).queryByMessageId("p-124").seq;
        assertEquals("p-124", shadowOf(shadowOf(manager).getNotification(second).contentIntent).getSavedIntent().getStringExtra("com.tordavan.office.KEY_ID"));
        assertEquals("p-122", shadowOf(shadowOf(manager).getNotification(stored.seq).contentIntent).getSavedIntent().getStringExtra("com.tordavan.office.KEY_ID"));

        // While the app is running, the message is still stored and announced, but no notification
        // may appear.
        AppUtils.setAppIsRuning(app, true);
        push("{\"id\":\"p-123\",\"title\":\"新鲜事\",\"content\":\"读书月\",\"type\":123,\"publishdate\":1481500000000}");
        PushMessage running = new MessageDao(app).queryByMessageId("p-123");
        assertNotNull(running);
        assertEquals(3, announced.size());
        // No notification was posted under this message's seq, so the lookup gives null.
        assertNull(shadowOf(manager).getNotification(running.seq));
    }
}
