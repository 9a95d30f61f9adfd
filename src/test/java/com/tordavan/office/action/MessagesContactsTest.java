/*
 * Robolectric tests of the message tab, message search, the contacts tab and its search, and the
 * contact card, run against the in-memory server, the local message store and a chat client.
 * Messages are seeded straight into the DAO with store; the main screen is then opened and its
 * list is read back through titles, which skips header rows. Started screens are found with next,
 * which looks at the activity's own starts and then at the application's. Chat arrives by opening
 * a second client as u1002 and sending a real message, so the tests wait on callbacks and list
 * changes with timeouts rather than idling once.
 */
package com.tordavan.office.action;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.dorrevex.library.chat.actions.ChatRoomActivity;
import com.dorrevex.library.chat.model.ChatContact;
import com.dorrevex.library.chat.utils.ChatMessageUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tordavan.office.R;
import com.tordavan.office.TestSupport;
import com.tordavan.office.action.fragment.ContactsGroupFragment;
import com.tordavan.office.action.fragment.MessageFragment;
import com.tordavan.office.database.dao.MessageDao;
import com.tordavan.office.entity.PushMessage;
import com.tordavan.office.server.OfficeServer;
import com.tordavan.office.util.AppUtils;
import com.tordavan.office.util.ParseText;
import com.tordavan.office.view.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 9, jobs 2-5: message centre, message search, contacts and contact search, contact card. */
@RunWith(RobolectricTestRunner.class)
public class MessagesContactsTest {

    final OfficeServer server = TestSupport.server();
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Seeds and checks the local message rows that the message tab and message search read.
     */
    final MessageDao dao = new MessageDao(app);

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs the activity up to resumed, and idling the main looper lets posted work such
        // as list fills finish before assertions.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Falls back to the application's starts, which catch activities started through the
        // application context rather than the activity.
        return intent == null ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() : intent;
    }

    /**
     * Fills only the fields the tests check; user decides whose list the row lands in, as m3 of
     * u1002 shows.
     */
    PushMessage store(String id, String title, String content, int type, long date, int unread, String user) {
        PushMessage message = new PushMessage();
        message.id = id;
        message.title = title;
        message.content = content;
        message.type = type;
        message.publishDate = date;
        message.unread = unread;
        message.mobileClientUserId = user;
        // seq takes the id the DAO insert returns, narrowed to int.
        message.seq = (int) dao.insert(message);
        return message;
    }

    /** The main screen of 张三, with its message tab (the one it opens on). */
    AppDoorActivity mainScreen() {
        TestSupport.login("zhangsan");
        return open(AppDoorActivity.class, new Intent());
    }

    static SwipeMenuListView messageList(AppDoorActivity door) {
        // The tab's fragment is tagged with its class name.
        View tab = door.getSupportFragmentManager().findFragmentByTag(MessageFragment.class.getName()).getView();
        return (SwipeMenuListView) tab.findViewById(R.id.screen_message_listdatas);
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Starting at the header count skips the search header, so with one header list position 1
        // holds the first message.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            titles.add(((PushMessage) list.getItemAtPosition(i)).title);
        }
        return titles;
    }

    /**
     * Every broadcast sent so far stays recorded, so the loop keeps the count of the last badge
     * update, or -1 if there was none.
     */
    int badge() {
        int count = -1;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(broadcast.getAction())) {
                count = broadcast.getIntExtra("badge_count", -1);
            }
        }
        return count;
    }

    static List<String> titlesOf(List<PushMessage> messages) {
        List<String> titles = new ArrayList<>();
        for (PushMessage message : messages) titles.add(message.title);
        return titles;
    }

    static View row(ListView list, int position) {
        shadowOf(getMainLooper()).idle();
        // Child indexes count from the first visible row, so position minus that gives the child;
        // positions off screen give null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * All events of one gesture share the down time, and each event is recycled after dispatch.
     */
    static void touch(ListView list, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(getMainLooper()).idle();
    }

    /** 李四's chat client writes to 张三 in a new conversation; returns its id. */
    String peerWrites(String text) {
        // Both client ids are MD5 of user id followed by name, the same form the app's client is
        // opened with in the contact-card test.
        String me = ParseText.encodeByMD5("u1001张三"), peerId = ParseText.encodeByMD5("u1002李四");
        AVIMClient peer = AVIMClient.getInstance(peerId);
        // One-element arrays let the anonymous callbacks hand values back to this method.
        final String[] id = new String[1];
        final boolean[] sent = new boolean[1];
        // The open result is ignored; only the conversation and send callbacks are waited on.
        peer.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
            }
        });
        peer.createConversation(Arrays.asList(peerId, me), new HashMap<String, Object>(), new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation conversation, AVIMException e) {
                id[0] = conversation.getConversationId();
            }
        });
        // Waits up to 5000 ms for the conversation to be created.
        TestSupport.waitFor(() -> id[0] != null, 5000);
        ChatContact contact = new ChatContact();
        // incoming is the recipient u1001 and outgoing the sender u1002, sent as JSON under the
        // chat-user attribute key.
        contact.incomingUserId = "u1001";
        contact.incomingName = "张三";
        contact.outgoingUserId = "u1002";
        contact.outgoingName = "李四";
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("com.tordavan.library.chat.key.CHAT_USER", new Gson().toJson(contact));
        AVIMTextMessage message = new AVIMTextMessage();
        // Sent encoded; the tab is expected to show the decoded text.
        message.setText(ChatMessageUtils.contentBase64Encode(text));
        message.setAttrs(attrs);
        peer.getConversation(id[0]).sendMessage(message, 1, new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
                // True only on success; a failed send leaves the wait below to time out.
                sent[0] = e == null;
            }
        });
        TestSupport.waitFor(() -> sent[0], 5000);
        return id[0];
    }

    @Test
    public void messageCentreShowsStoredAndLiveRowsNewestFirstAndOpensTheirScreens() {
        store("m1", "周会通知", "周五下午开会", 0, 1000L, 0, "u1001");
        // Of u1001's rows, m2 (3000) lists before m1 (1000), and m3 of u1002 never shows.
        store("m2", "新闻：运动会", "运动会开幕", 123, 3000L, 1, "u1001");
        store("m3", "李四的消息", "不是你的", 0, 5000L, 0, "u1002");
        AppDoorActivity door = mainScreen();
        SwipeMenuListView list = messageList(door);
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(Arrays.asList("新闻：运动会", "周会通知"), titles(list));
        // The badge counts rows whose unread is 0: here only m1, so 1.
        assertEquals(1, badge());

        // 聊天消息到达：存一行并实时显示在最前
        TestSupport.waitFor(() -> BaseApplication.getAVIMClient() != null, 10000);
        // With the app marked as not running and vibrate and light switched off, the incoming chat
        // must raise a notification whose defaults are sound alone.
        AppUtils.setAppIsRuning(app, false);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("com.dorrevex.push.key.SETTINGS_SHOW_VIBRATE", false)
                .putBoolean("com.dorrevex.push.key.SETTINGS_SHOW_LIGHT", false).commit();
        String conversation = peerWrites("下午有空吗");
        // A third title means the chat row was both stored and shown live.
        TestSupport.waitFor(() -> titles(list).size() == 3, 10000);
        // Position 1 is the first row after the header, so the newest message.
        PushMessage chat = (PushMessage) list.getItemAtPosition(1);
        assertEquals("李四", chat.title);
        assertEquals("下午有空吗", chat.content);
        assertEquals(conversation, chat.id);
        // m1 plus the new chat row, both counted with unread 0.
        assertEquals(2, badge());
        // 通知：声音、震动、呼吸灯各按其设置
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the conversation id's hashCode.
        assertEquals(Notification.DEFAULT_SOUND, shadowOf(notifications).getNotification(conversation.hashCode()).defaults);

        // The row's type icon opens the card of the sender, u1002.
        row(list, 1).findViewById(R.id.message_item_typeicon).performClick();
        Intent card = next(door);
        assertEquals(ContactUserShowActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("u1002", card.getStringExtra("com.tordavan.office.KEY_ID"));
        // A click on the chat row itself opens the chat room for that conversation.
        list.performItemClick(row(list, 1), 1, 1);
        Intent room = next(door);
        assertEquals(ChatRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(conversation, room.getStringExtra("com.tordavan.library.chat.key.CONVERSATION_ID"));
        // Row 3 is m1, which opens the message screen.
        list.performItemClick(row(list, 3), 3, 3);
        Intent show = next(door);
        assertEquals(MessageShowActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("m1", show.getStringExtra("com.tordavan.office.KEY_ID"));
        // The header's search box opens message search.
        row(list, 0).findViewById(R.id.message_item_search_input).performClick();
        assertEquals(MessageSearchActivity.class.getName(), next(door).getComponent().getClassName());

        // 删除广播：提示并移除该行
        door.updateDelMessage("m2");
        shadowOf(getMainLooper()).idle();
        // A delete broadcast toasts that the message is gone, drops the row and removes it from
        // the DAO.
        assertEquals(app.getString(R.string.message_data_notfound), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("李四", "周会通知"), titles(list));
        assertNull(dao.queryByMessageId("m2"));
    }

    @Test
    public void swipeDeletesOnlyTheSwipedRowAfterALiveUpdateAndTheBadgeCountsUnread() {
        store("a", "甲", "", 0, 3000L, 0, "u1001");
        store("b", "乙", "", 0, 2000L, 1, "u1001");
        PushMessage c = store("c", "丙", "", 0, 1000L, 0, "u1001");
        AppDoorActivity door = mainScreen();
        SwipeMenuListView list = messageList(door);
        // a and c have unread 0, so the badge is 2.
        assertEquals(2, badge());
        // Republished with the latest date through the update broadcast, c moves to the top: c, a,
        // b.
        c.publishDate = 9000L;
        app.sendBroadcast(new Intent("com.tordavan.sns.action.ACTION_UPDATE_MESSAGE").putExtra("com.tordavan.office.KEY_DATA", c));
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("丙", "甲", "乙"), titles(list));

        // 向左滑开第二行(甲)，点删除
        View rowA = row(list, 2);
        float y = rowA.getTop() + rowA.getHeight() / 2f;
        int right = list.getWidth();
        long down = SystemClock.uptimeMillis();
        // Down near the right edge, six moves of 40 px leftwards from right-40 to right-240, then
        // up there, swipes the row open.
        touch(list, down, MotionEvent.ACTION_DOWN, right - 10, y);
        for (int x = right - 40; x >= right - 240; x -= 40) touch(list, down, MotionEvent.ACTION_MOVE, x, y);
        touch(list, down, MotionEvent.ACTION_UP, right - 240, y);
        assertTrue(rowA.getScrollX() > 0);
        // A separate tap one second later lands at right-5, on the revealed delete button.
        long tap = down + 1000;
        touch(list, tap, MotionEvent.ACTION_DOWN, right - 5, y);
        touch(list, tap, MotionEvent.ACTION_UP, right - 5, y);

        // Only a goes, both from the list and from the DAO; the stored titles are sorted because
        // the DAO's order isn't part of the check.
        assertEquals(Arrays.asList("丙", "乙"), titles(list));
        List<String> stored = titlesOf(dao.queryByUserMessages("u1001"));
        Collections.sort(stored);
        assertEquals(Arrays.asList("丙", "乙"), stored);
        // Only c is left with unread 0.
        assertEquals(1, badge());
    }

    @Test
    public void messageSearchMatchesTitlesAndContentsAsTyped() {
        store("s1", "教研会议", "三楼会议室", 0, 1000L, 0, "u1001");
        store("s2", "放假安排", "国庆放假七天", 0, 2000L, 0, "u1001");
        MessageSearchActivity search = open(MessageSearchActivity.class, new Intent());
        EditText input = (EditText) search.findViewById(R.id.search_message_input);
        ListView results = (ListView) search.findViewById(R.id.search_message_results);
        // Each setText filters at once, as the assertion that follows directly shows.
        input.setText("会议");
        assertEquals(Collections.singletonList("教研会议"), titles(results));
        // Spaces around the term still match, so the query is trimmed.
        input.setText(" 放假 ");
        assertEquals(Collections.singletonList("放假安排"), titles(results));
        // A term found only in the content still finds the row.
        input.setText("七天");
        assertEquals(Collections.singletonList("放假安排"), titles(results));
        // Results have no header, so position 0 is the first match.
        results.performItemClick(null, 0, 0);
        assertEquals(MessageShowActivity.class.getName(), next(search).getComponent().getClassName());
        // The search button closes the screen.
        search.findViewById(R.id.search_message_btn).performClick();
        assertTrue(search.isFinishing());
    }

    static ExpandableListView contactList(AppDoorActivity door) {
        // Switches the main screen to the contacts tab.
        door.findViewById(R.id.base_navigation_profile).performClick();
        shadowOf(getMainLooper()).idle();
        View tab = door.getSupportFragmentManager().findFragmentByTag(ContactsGroupFragment.class.getName()).getView();
        ExpandableListView list = (ExpandableListView) tab.findViewById(R.id.contacts_group_listdatas);
        // Waits for three groups: the search header at 0 and two departments.
        TestSupport.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 3, 10000);
        return list;
    }

    static String groupName(ExpandableListView list, int group) {
        // Builds a fresh group view from the adapter, so the name can be read whether or not that
        // group is on screen.
        View view = list.getExpandableListAdapter().getGroupView(group, false, null, list);
        return ((TextView) view.findViewById(R.id.contacts_group_item_name)).getText().toString();
    }

    @Test
    public void contactsAreLoadedCachedRefreshedSearchedAndOpenTheCard() {
        AppDoorActivity door = mainScreen();
        ExpandableListView list = contactList(door);
        assertEquals("校长办公室", groupName(list, 1));
        assertEquals("教务处", groupName(list, 2));
        // The group must be expanded, or its child has no flat list position to click.
        list.expandGroup(2);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0)), 0);
        Intent card = next(door);
        assertEquals(ContactUserShowActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("u1002", card.getStringExtra("com.tordavan.office.KEY_ID"));

        // 再次打开取本地缓存；菜单刷新取服务器
        JsonObject g2 = find("linkman", "id", "g2");
        // Renamed on the server only, then restored in finally so the original name comes back
        // even if an assertion fails.
        g2.addProperty("name", "教科室");
        try {
            checkCacheRefreshAndSearch();
        } finally {
            g2.addProperty("name", "教务处");
        }
    }

    JsonObject find(String key, String field, String value) {
        JsonObject found = TestSupport.record(key, field, value);
        if (found == null) throw new AssertionError(value);
        return found;
    }

    void checkCacheRefreshAndSearch() {
        AppDoorActivity again = open(AppDoorActivity.class, new Intent());
        ExpandableListView cached = contactList(again);
        // A second main screen still shows the old name, so it reads a local cache.
        assertEquals("教务处", groupName(cached, 2));
        again.getSupportFragmentManager().findFragmentByTag(ContactsGroupFragment.class.getName())
                .onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_item_refresh));
        TestSupport.waitFor(() -> "教科室".equals(groupName(cached, 2)), 10000);

        // The search entry sits in the header view of group 0.
        cached.getExpandableListAdapter().getGroupView(0, false, null, cached)
                .findViewById(R.id.contacts_group_item_header_search).performClick();
        Intent searchIntent = next(again);
        assertEquals(SearchContactsActivity.class.getName(), searchIntent.getComponent().getClassName());
        SearchContactsActivity search = open(SearchContactsActivity.class, searchIntent);
        EditText input = (EditText) search.findViewById(R.id.search_contacts_input);
        ListView results = (ListView) search.findViewById(R.id.search_contacts_results);
        // A shared phone-number prefix matches two contacts, and one character of a name matches
        // one.
        input.setText("1380000000");
        assertEquals(2, results.getCount());
        input.setText("李");
        assertEquals(1, results.getCount());
        results.performItemClick(null, 0, 0);
        // Picking a result starts the card for u1002 and closes the search.
        Intent found = next(search);
        assertEquals("u1002", found.getStringExtra("com.tordavan.office.KEY_ID"));
        assertTrue(search.isFinishing());
        SearchContactsActivity cancelled = open(SearchContactsActivity.class, searchIntent);
        cancelled.findViewById(R.id.search_contacts_btn).performClick();
        assertTrue(cancelled.isFinishing());
    }

    ContactUserShowActivity card(String userid) {
        ContactUserShowActivity card = open(ContactUserShowActivity.class,
                new Intent(app, ContactUserShowActivity.class).putExtra("com.tordavan.office.KEY_ID", userid));
        // A non-empty name means the contact has loaded.
        TestSupport.waitFor(() -> ((TextView) card.findViewById(R.id.contact_personal_name)).length() > 0, 10000);
        return card;
    }

    Intent chat(ContactUserShowActivity card) {
        View button = card.findViewById(R.id.contact_personal_chat);
        final Intent[] room = new Intent[1];
        // Clicks again until a start is recorded, because a click before the card is ready starts
        // nothing, as the missing card shows.
        TestSupport.waitFor(() -> {
            button.performClick();
            shadowOf(getMainLooper()).idle();
            return (room[0] = shadowOf(card).getNextStartedActivity()) != null;
        }, 10000);
        return room[0];
    }

    @Test
    public void contactCardChatsInOneConversationDialsTheMobileAndRefusesSelfChat() {
        TestSupport.login("zhangsan");
        // Opens the app's chat client as u1001, which the chat button needs.
        ChatMessageUtils.openChatClient(ParseText.encodeByMD5("u1001张三"));
        TestSupport.waitFor(() -> BaseApplication.getAVIMClient() != null, 5000);
        ContactUserShowActivity wangwu = card("u2001");
        assertEquals("王五", ((TextView) wangwu.findViewById(R.id.contact_personal_name)).getText().toString());
        assertEquals("wangwu@school.example", ((TextView) wangwu.findViewById(R.id.contact_personal_email)).getText().toString());
        Intent first = chat(wangwu);
        assertEquals(ChatRoomActivity.class.getName(), first.getComponent().getClassName());
        // The first chat with a contact opens a new conversation.
        assertTrue(first.getBooleanExtra("com.tordavan.library.chat.key.IS_NEW_CONVERSATION", false));
        Intent second = chat(card("u2001"));
        // A second card for the same contact reuses that conversation's id.
        assertFalse(second.getBooleanExtra("com.tordavan.library.chat.key.IS_NEW_CONVERSATION", true));
        assertEquals(first.getStringExtra("com.tordavan.library.chat.key.CONVERSATION_ID"),
                second.getStringExtra("com.tordavan.library.chat.key.CONVERSATION_ID"));

        JsonObject lisi = find("users", "userid", "u1002");
        // Changed only while the card loads and restored right after; the call dialog must still
        // offer the mobile number 13800000002 from that text.
        lisi.addProperty("mobile", "办公 0931-8123456 手机 13800000002 分机 12");
        ContactUserShowActivity card;
        try {
            card = card("u1002");
        } finally {
            lisi.addProperty("mobile", "13800000002");
        }
        card.findViewById(R.id.contact_personal_call).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定拨打 13800000002 吗？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming dials that number with ACTION_DIAL, and nothing is called directly.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent dial = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());

        // a card whose contact did not load: call and chat do nothing
        ContactUserShowActivity missing = open(ContactUserShowActivity.class,
                new Intent(app, ContactUserShowActivity.class).putExtra("com.tordavan.office.KEY_ID", "u9999"));
        // An unknown id toasts that the user does not exist.
        TestSupport.waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()), 10000);
        missing.findViewById(R.id.contact_personal_call).performClick();
        missing.findViewById(R.id.contact_personal_chat).performClick();
        // Neither a call nor a chat was started from the card that failed to load.
        assertNull(shadowOf(missing).getNextStartedActivity());

        ContactUserShowActivity self = card("u1001");
        self.findViewById(R.id.contact_personal_chat).performClick();
        // A chat with yourself is refused with a custom-view toast, and no room opens.
        assertEquals(app.getString(R.string.chat_sendme_error), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertNull(shadowOf(self).getNextStartedActivity());
    }
}
