/*
 * Robolectric tests for the notice screens: the paged list, a notice read and answered by a
 * recipient, the publisher's view with monitoring and comments, reused rows, and sending
 * reminders. The static helpers open, nextStarted and count are shared with
 * NewsMeetingMessageTest. open builds an activity through setup and idles the main looper, and
 * nextStarted idles again before it reads the queued intent. Paging is checked through ids,
 * loadMore and loadMoreAfterAFailure, which read the turbo adapter's data instead of the laid-out
 * rows. Tests that change server data directly do so while holding the server object's monitor.
 */
package com.tordavan.office.action;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tordavan.office.R;
import com.tordavan.office.TestSupport;
import com.tordavan.office.database.dao.MessageDao;
import com.tordavan.office.entity.FileEntity;
import com.tordavan.office.entity.PushMessage;
import com.tordavan.office.entity.Receiver;
import com.tordavan.office.server.OfficeServer;
import com.tordavan.office.ui.AppResources;
import com.tordavan.office.util.AppUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Notices: the list, a notice as recipient and as publisher, monitoring, comments, reminders. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    /**
     * A fresh server handle per test; reusedRowsShowTheirOwnFileIconAndDates locks on it while
     * editing a09.
     */
    private final OfficeServer server = TestSupport.server();

    /**
     * Runs the activity through setup, which covers create, start, resume and becoming visible. It
     * then drains the main looper so that work the activity posted during startup has run before
     * the test reads any views.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * Idles first, because a click can post its startActivity call instead of running it at once.
     * The assertion makes the test fail when nothing was launched, instead of returning null.
     */
    static Intent nextStarted(Activity activity) {
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /**
     * Returns -1 while the ListView has no adapter yet. This lets waitFor conditions such as count
     * == 2 keep polling, rather than throwing, until the adapter is set.
     */
    static int count(Activity activity, int listId) {
        ListAdapter adapter = ((ListView) activity.findViewById(listId)).getAdapter();
        return adapter == null ? -1 : adapter.getCount();
    }

    /**
     * Reads the ids from the adapter's backing data, not from views, so rows that are off screen
     * still count. The casts fail if the list holds another adapter or item type.
     */
    private static List<String> ids(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        for (Object item : ((cc.solart.turbo.BaseTurboAdapter<?, ?>) list.getAdapter()).getData()) {
            ids.add(((com.tordavan.office.entity.Article) item).id);
        }
        return ids;
    }

    /**
     * Looks up a notice record in the server data and fails with its id when there is none.
     */
    private JsonObject advice(String id) {
        JsonObject advice = TestSupport.record("advices", "id", id);
        if (advice == null) throw new AssertionError(id);
        return advice;
    }

    /** Scrolls to the end of the list, which asks for the next page, and waits until it came. */
    private static void loadMore(RecyclerView list, int expected) {
        // A scroll far beyond any content reaches the last row, which the comment above ties to
        // the request for the next page. The wait is for an exact size, so a duplicated page would
        // also time out.
        list.scrollBy(0, 100000);
        TestSupport.waitFor(() -> ids(list).size() == expected, 10000);
        shadowOf(getMainLooper()).idle();
    }

    /** A load-more that fails (the server out of reach), then loadMore: the failed page comes once. */
    private static void loadMoreAfterAFailure(RecyclerView list, int expected) {
        // Records the toast count before scrolling, so that any new toast shows the failed load
        // was reported.
        TestSupport.serverOutOfReach();
        int toasts = ShadowToast.shownToastCount();
        list.scrollBy(0, 100000);
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts, 10000);
        // loadMore then expects the page to arrive, so the server has to be reachable again after
        // this call.
        TestSupport.server();
        // Going back to the top means the next scroll in loadMore reaches the end anew and asks
        // for the page again.
        list.scrollToPosition(0);
        shadowOf(getMainLooper()).idle();
        loadMore(list, expected);
    }

    private static void tapRow(RecyclerView list, int position) {
        // A view holder exists only for rows that are laid out, so the row is scrolled into view
        // and awaited before it is clicked.
        list.scrollToPosition(position);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 10000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void noticeListPagesAndATapOpensTheNotice() {
        TestSupport.login("zhangsan");
        NoticeListActivity activity = open(NoticeListActivity.class, new Intent());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.turbo_recycler_view);
        // The first page holds 10 notices, newest first, so a12 leads; after a failed load-more
        // and a retry there are 12, ending with a01.
        TestSupport.waitFor(() -> ids(list).size() == 10, 10000);
        assertEquals("a12", ids(list).get(0));

        loadMoreAfterAFailure(list, 12);
        assertEquals("a01", ids(list).get(11));

        tapRow(list, 0);
        Intent intent = nextStarted(activity);
        assertEquals(NoticeShowActivity.class.getName(), intent.getComponent().getClassName());
        // KEY_ID carries the tapped notice's id to NoticeShowActivity.
        assertEquals("a12", intent.getStringExtra("com.tordavan.office.KEY_ID"));

        shadowOf(activity).clickMenuItem(R.id.actionbar_item_mypublish);
        assertEquals(MyPublishNoticeActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void recipientReadsTheNoticeAndReplies() {
        // Logging in as zhangsan sets the reader whose read is later recorded under u1001 in a10's
        // reads.
        TestSupport.login("zhangsan");
        // opened from the stored push message of the notice (type 122)
        MessageDao dao = new MessageDao(RuntimeEnvironment.getApplication());
        PushMessage message = new PushMessage();
        message.id = "a10";
        message.type = 122;
        message.seq = (int) dao.insert(message);
        // The intent comes from createTargetIntent for a type 122 message with id a10, so the
        // activity is reached the way a push message would reach it.
        Intent intent = AppUtils.createTargetIntent(RuntimeEnvironment.getApplication(), message);
        NoticeShowActivity activity = open(NoticeShowActivity.class, intent);
        TextView title = (TextView) activity.findViewById(R.id.notice_show_title);
        TestSupport.waitFor(() -> title.getText().length() > 0, 10000);
        assertEquals("通知10：寒假安排", title.getText().toString());
        // Opening the notice must register the read on the server and update the stored message's
        // unread field.
        assertTrue("read", advice("a10").getAsJsonObject("reads").has("u1001"));
        assertEquals(1, dao.queryByMessageId("a10").unread);

        LinearLayout replies = (LinearLayout) activity.findViewById(R.id.notify_show_replyContainer);
        // The new reply is expected as one extra child at index before, the old count, and the
        // input must be cleared after sending.
        int before = replies.getChildCount();
        ((EditText) activity.findViewById(R.id.notice_reply_input)).setText("收到，按时安排。");
        activity.findViewById(R.id.notice_reply_send).performClick();
        TestSupport.waitFor(() -> replies.getChildCount() == before + 1, 10000);
        TextView content = (TextView) replies.getChildAt(before).findViewById(R.id.notify_show_comment_content);
        assertEquals("收到，按时安排。", content.getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.notice_reply_input)).getText().toString());
    }

    @Test
    public void myPublishedNoticesLoadTheSecondPageOnLoadMore() {
        TestSupport.login("lisi");
        MyPublishNoticeActivity activity = open(MyPublishNoticeActivity.class, new Intent());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.turbo_recycler_view);
        TestSupport.waitFor(() -> ids(list).size() == 10, 10000);

        loadMoreAfterAFailure(list, 12);
        // A page that failed and was then retried must be added once: 12 ids with no duplicates.
        assertEquals("no page twice", 12, new HashSet<>(ids(list)).size());

        tapRow(list, 0);
        Intent intent = nextStarted(activity);
        // In the publisher's own list, a tap opens the admin view instead of the reader view.
        assertEquals(ShowAdminActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("a12", intent.getStringExtra("com.tordavan.office.KEY_ID"));
    }

    @Test
    public void publisherSeesBodyDateAttachmentsRepliesMonitoringAndComments() {
        TestSupport.login("lisi");
        ShowAdminActivity activity = open(ShowAdminActivity.class, new Intent().putExtra("com.tordavan.office.KEY_ID", "a12"));
        TextView date = (TextView) activity.findViewById(R.id.notice_show_pdate);
        TestSupport.waitFor(() -> date.getText().length() > 0, 10000);
        // The record's publish time is shown in the long date form, so a non-empty label marks the
        // end of the load.
        assertEquals("2016年12月12日 08:30", date.getText().toString());
        // The HTML handed to the WebView must contain no script text.
        assertFalse(shadowOf((android.webkit.WebView) activity.findViewById(R.id.notice_show_content))
                .getLastLoadData().data.contains("script"));
        // the notice header, the attachment count row, then the files
        ListView list = (ListView) activity.findViewById(R.id.notify_show_admin_corepanel);
        // Position 2 is the first file, after the notice header at 0 and the attachment count row
        // at 1.
        assertEquals("工作部署.doc", ((FileEntity) list.getItemAtPosition(2)).name);
        assertTrue(((LinearLayout) activity.findViewById(R.id.notify_show_replyContainer)).getChildCount() > 1);

        shadowOf(activity).clickMenuItem(R.id.actionbar_item_monitoring);
        MonitoringActivity monitoring = open(MonitoringActivity.class, nextStarted(activity));
        TestSupport.waitFor(() -> count(monitoring, R.id.monitoring_listdatas) == 2, 10000);
        ListView rows = (ListView) monitoring.findViewById(R.id.monitoring_listdatas);
        // Row 1 of the two monitoring rows, built fresh; it shows unit and name together and the
        // reply time in month-day form.
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("城关第二小学 王五", ((TextView) row.findViewById(R.id.monitoring_item_unitname)).getText().toString());
        assertEquals("回复时间：12-12 09:15", ((TextView) row.findViewById(R.id.monitoring_item_reply_date)).getText().toString());

        activity.findViewById(R.id.notify_show_comment).performClick();
        NoticeCommentManagerActivity comments = open(NoticeCommentManagerActivity.class, nextStarted(activity));
        assertEquals(2, count(comments, R.id.common_comments_list));
        // the reply attachments tab: the count row, then every reply's files
        ListView attachs = (ListView) comments.findViewById(R.id.common_attach_list);
        // Three rows: the count row at 0, then the two reply files. The count row's topic text
        // must state the total of 2.
        assertEquals(3, attachs.getCount());
        assertEquals("回执.xls", ((FileEntity) attachs.getItemAtPosition(1)).name);
        assertEquals("签到表.doc", ((FileEntity) attachs.getItemAtPosition(2)).name);
        TextView topic = (TextView) attachs.getAdapter().getView(0, null, attachs).findViewById(R.id.notify_show_comment_topic);
        assertEquals("附件（共2个）", topic.getText().toString());
    }

    @Test
    public void reusedRowsShowTheirOwnFileIconAndDates() {
        // a09 carries a picture and a document; 张三 has read it, 王五 not
        synchronized (server) {
            // Edits a09 in place under the server's monitor before any activity loads it: two
            // files, a read by u1001 and a reply with an unknown fromType.
            JsonObject a09 = advice("a09");
            JsonArray files = new JsonArray();
            for (String name : new String[]{"照片.jpg", "说明.doc"}) {
                JsonObject file = new JsonObject();
                file.addProperty("id", name);
                file.addProperty("name", name);
                file.addProperty("path", "upload/advice/" + name);
                file.addProperty("size", 1024);
                files.add(file);
            }
            a09.add("attacheds", files);
            JsonObject read = new JsonObject();
            read.addProperty("time", "2016-12-09 10:00:00");
            read.addProperty("source", "web");
            a09.getAsJsonObject("reads").add("u1001", read);
            // a reply sent from a terminal the app has no icon for
            JsonObject reply = new JsonObject();
            reply.addProperty("id", "a09-r1");
            reply.addProperty("content", "收到。");
            reply.addProperty("truename", "张三");
            reply.addProperty("time", "2016-12-09 10:05:00");
            reply.addProperty("fromType", "wechat");
            reply.addProperty("userid", "u1001");
            reply.add("attacheds", new JsonArray());
            a09.getAsJsonArray("replys").add(reply);
        }
        TestSupport.login("lisi");
        ShowAdminActivity activity = open(ShowAdminActivity.class, new Intent().putExtra("com.tordavan.office.KEY_ID", "a09"));
        ListView list = (ListView) activity.findViewById(R.id.notify_show_admin_corepanel);
        // Four rows, header, count row and two files, show that the attachments are loaded.
        TestSupport.waitFor(() -> list.getCount() >= 4, 10000);
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.notify_show_replyContainer)).getChildCount());
        // the picture's row is reused for the document before its thumbnail came
        View row = list.getAdapter().getView(2, null, list);
        ImageView icon = (ImageView) row.findViewById(R.id.common_attach_item_type);
        // The image request for the picture's thumbnail is kept in the icon's tag. Reusing the row
        // for position 3 before that request ends checks that a late thumbnail cannot overwrite
        // the document icon.
        Request thumbnail = (Request) icon.getTag();
        list.getAdapter().getView(3, row, list);
        // Waits for the old request to finish in any way, so a late image result would already be
        // applied before the icon is checked.
        TestSupport.waitFor(() -> thumbnail.isComplete() || thumbnail.isFailed() || thumbnail.isCancelled(), 10000);
        // The drawable must come from the icon resource mapped to .doc in
        // AppResources.officeFileIcons.
        assertEquals((int) AppResources.officeFileIcons.get(".doc"), shadowOf(icon.getDrawable()).getCreatedFromResId());

        shadowOf(activity).clickMenuItem(R.id.actionbar_item_monitoring);
        MonitoringActivity monitoring = open(MonitoringActivity.class, nextStarted(activity));
        TestSupport.waitFor(() -> count(monitoring, R.id.monitoring_listdatas) == 2, 10000);
        ListView rows = (ListView) monitoring.findViewById(R.id.monitoring_listdatas);
        View read = rows.getAdapter().getView(0, null, rows);
        // The read time 2016-12-09 10:00:00 is shown as 12-09 10:00.
        assertEquals("12-09 10:00", ((TextView) read.findViewById(R.id.monitoring_item_redate)).getText().toString());
        // Passing the read row as the convert view checks that an unread recipient clears the date
        // left over from the previous row.
        View unread = rows.getAdapter().getView(1, read, rows);
        assertEquals("", ((TextView) unread.findViewById(R.id.monitoring_item_redate)).getText().toString());
    }

    @Test
    public void remindingRefusesEmptyTextAndNoRecipientThenSends() {
        TestSupport.login("lisi");
        ShowAdminActivity admin = open(ShowAdminActivity.class, new Intent().putExtra("com.tordavan.office.KEY_ID", "a11"));
        TestSupport.waitFor(() -> ((TextView) admin.findViewById(R.id.notice_show_title)).getText().length() > 0, 10000);
        // The remind-unreplied button is hidden for this notice; the remind-unread button opens
        // the send screen.
        assertEquals(View.GONE, admin.findViewById(R.id.notify_show_admin_unreply_sendmsg).getVisibility());
        admin.findViewById(R.id.notify_show_admin_unread_sendmsg).performClick();
        SendMessageActivity activity = open(SendMessageActivity.class, nextStarted(admin));
        assertEquals(activity.getString(R.string.send_message_select_unit),
                ((TextView) activity.findViewById(R.id.abc_send_message_select)).getText().toString());

        // Sending with empty text gives the no-input toast; with text but no receiver, the
        // no-person toast comes next. These checks run in that order.
        shadowOf(activity).clickMenuItem(R.id.actionbar_item_send);
        assertEquals(activity.getString(R.string.send_message_notinput_msg), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.abc_send_message_text)).setText("请尽快查看通知");
        shadowOf(activity).clickMenuItem(R.id.actionbar_item_send);
        assertEquals(activity.getString(R.string.send_message_unselect_person_msg), ShadowToast.getTextOfLatestToast());
        // Baseline count of stored reminders, 0 when the array is absent, so the new reminder is
        // found at that index after sending.
        int reminds = advice("a11").has("reminds") ? advice("a11").getAsJsonArray("reminds").size() : 0;

        activity.findViewById(R.id.abc_send_message_select).performClick();
        // The selector is a fragment dialog, so the wait is for the tag selector.dialog before the
        // latest dialog is read.
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("selector.dialog") != null, 10000);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // the first one chosen, then the choice inverted: the second one
        ListView choices = (ListView) dialog.findViewById(R.id.selector_list);
        // Ticking the first of the two receivers and then inverting leaves only the second, which
        // must be the single name in the panel.
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        dialog.findViewById(R.id.selector_invert).performClick();
        dialog.findViewById(R.id.selector_submit).performClick();
        shadowOf(getMainLooper()).idle();
        LinearLayout selected = (LinearLayout) activity.findViewById(R.id.abc_send_message_selected_panel);
        assertEquals(1, selected.getChildCount());
        assertEquals(((Receiver) choices.getItemAtPosition(1)).getReceivername(),
                ((TextView) selected.getChildAt(0).findViewById(R.id.message_person_name)).getText().toString());

        activity.findViewById(R.id.abc_send_message_select).performClick();
        shadowOf(getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
        // Select all gives two receivers; reopening and submitting without a tick empties the
        // panel, and select all restores both.
        dialog.findViewById(R.id.selector_all).performClick();
        dialog.findViewById(R.id.selector_submit).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, selected.getChildCount());
        // chosen again with nobody ticked: no receiver rows stay, then all once more
        activity.findViewById(R.id.abc_send_message_select).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.selector_submit).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, selected.getChildCount());
        activity.findViewById(R.id.abc_send_message_select).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.selector_all).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.selector_submit).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, selected.getChildCount());

        shadowOf(activity).clickMenuItem(R.id.actionbar_item_send);
        // A successful send finishes the activity. The server's new reminder must hold the text
        // and exactly the users dw01 and dw02, and a success toast is shown.
        TestSupport.waitFor(activity::isFinishing, 10000);
        JsonObject remind = advice("a11").getAsJsonArray("reminds").get(reminds).getAsJsonObject();
        assertEquals("请尽快查看通知", remind.get("content").getAsString());
        Set<String> users = new HashSet<>();
        for (JsonElement e : remind.getAsJsonArray("users")) users.add(e.getAsString());
        assertEquals(new HashSet<>(java.util.Arrays.asList("dw01", "dw02")), users);
        assertEquals(activity.getString(R.string.send_message_success_message), ShadowToast.getTextOfLatestToast());
    }
}
