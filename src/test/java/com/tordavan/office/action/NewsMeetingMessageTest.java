/*
 * Robolectric tests for the news list and article page, a locally stored push message, and the
 * video meeting list, run against the OfficeServer that TestSupport provides. Each test logs in or
 * seeds data, then opens an activity through NoticeTest.open. It waits for background loads with
 * TestSupport.waitFor and checks both the views and the server's JSON records. The helpers open,
 * nextStarted and count come from NoticeTest, so the main looper is idled after each launch and
 * before each started intent is read.
 */
package com.tordavan.office.action;

import static android.os.Looper.getMainLooper;
import static com.tordavan.office.action.NoticeTest.count;
import static com.tordavan.office.action.NoticeTest.nextStarted;
import static com.tordavan.office.action.NoticeTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tordavan.office.R;
import com.tordavan.office.TestSupport;
import com.tordavan.office.database.dao.MessageDao;
import com.tordavan.office.entity.PushMessage;
import com.tordavan.office.entity.VideoMettingEneity;
import com.tordavan.office.server.OfficeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** News, a stored message and the video meetings. */
@RunWith(RobolectricTestRunner.class)
public class NewsMeetingMessageTest {

    /**
     * Taken once per test instance; the meeting test holds this object's monitor while it adds a
     * record to the server's data.
     */
    private final OfficeServer server = TestSupport.server();

    @Test
    public void newsListOpensAnItemWhoseCommentShowsAfterSending() {
        TestSupport.login("zhangsan");
        NewsActivity list = open(NewsActivity.class, new Intent());
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.turbo_recycler_view);
        // The list counts as ready only when both rows are loaded and position 0 has been laid
        // out, because the next lines read that view holder directly.
        TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 2
                && rows.findViewHolderForAdapterPosition(0) != null, 10000);
        TextView first = (TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.news_item_title);
        assertEquals("第二小学开展读书月活动", first.getText().toString());
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tap only queues the launch; nextStarted idles the looper and returns the intent,
        // whose KEY_ID extra must carry the tapped row's id, n2.
        Intent intent = nextStarted(list);
        assertEquals("n2", intent.getStringExtra("com.tordavan.office.KEY_ID"));

        NewsShowActivity activity = open(NewsShowActivity.class, intent);
        TextView comments = (TextView) activity.findViewById(R.id.notice_show_comments);
        // The comment label is filled only after the article has loaded, so a non-empty label
        // marks the end of that load.
        TestSupport.waitFor(() -> comments.getText().length() > 0, 10000);
        assertEquals("编辑：王五 2016-12-08 15:00:00发布",
                ((TextView) activity.findViewById(R.id.news_show_auther)).getText().toString());
        assertEquals(1, ((android.widget.LinearLayout) activity.findViewById(R.id.notice_show_file_panel)).getChildCount());
        // Strips every non-digit, so a label such as 评论（3） gives 3; the label after sending must
        // show this plus one.
        int before = Integer.parseInt(comments.getText().toString().replaceAll("\\D", ""));

        ((EditText) activity.findViewById(R.id.news_comment_input)).setText("很有意义的活动");
        activity.findViewById(R.id.news_comment_send).performClick();
        // Polls until the label shows the raised count in the same bracketed form, for example
        // 评论（4） when the count was 3.
        TestSupport.waitFor(() -> comments.getText().toString().equals("评论（" + (before + 1) + "）"), 10000);
        // Checks the server side as well: the test passes if any reply in the n2 record's replys
        // array has the sent text.
        boolean stored = false;
        for (JsonElement e : news("n2").getAsJsonArray("replys")) {
            stored |= e.getAsJsonObject().get("content").getAsString().equals("很有意义的活动");
        }
        assertTrue(stored);
    }

    /**
     * Looks up a news record in the server data by id and fails the test, naming the id, when none
     * exists.
     */
    private JsonObject news(String id) {
        JsonObject news = TestSupport.record("news", "id", id);
        if (news == null) throw new AssertionError(id);
        return news;
    }

    @Test
    public void storedMessageShowsAndIsMarkedRead() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        MessageDao dao = new MessageDao(context);
        PushMessage message = new PushMessage();
        message.id = "msg-121";
        message.title = "系统消息";
        message.content = "今晚系统维护。";
        message.source = "办公室";
        message.type = 121;
        // Calendar months count from zero, so 11 is December, and the date label must read 12-12
        // 09:05.
        message.publishDate = new java.util.GregorianCalendar(2016, 11, 12, 9, 5).getTimeInMillis();
        // The value that insert returns is kept as seq before the intent is built from this
        // message.
        message.seq = (int) dao.insert(message);

        Intent intent = com.tordavan.office.util.AppUtils.createTargetIntent(context, message);
        MessageShowActivity activity = open(MessageShowActivity.class, intent);

        assertEquals("系统消息", ((TextView) activity.findViewById(R.id.message_show_title)).getText().toString());
        assertEquals("12-12 09:05", ((TextView) activity.findViewById(R.id.message_show_publish_date)).getText().toString());
        assertEquals("今晚系统维护。", ((TextView) activity.findViewById(R.id.message_show_content)).getText().toString());
        // The row is read again from the DAO by message id; after display its unread field is
        // expected to be 1.
        assertEquals(1, dao.queryByMessageId("msg-121").unread);
    }

    @Test
    public void meetingsListCopyAndDeleteOwnMeeting() {
        TestSupport.login("zhangsan");
        JsonObject own = new JsonObject();
        // Key and value pairs for a meeting whose adder is u1001, copied into the JSON record one
        // property at a time.
        for (String[] kv : new String[][]{{"id", "m9"}, {"meetingNum", "860099999"}, {"name", "临时视频会"},
                {"startTime", "2016-12-30 08:00"}, {"endTime", "2016-12-30 09:00"}, {"addUserid", "u1001"},
                {"addUsername", "张三"}, {"participantId", "u1002"}}) {
            own.addProperty(kv[0], kv[1]);
        }
        // The record goes into the server's meetings array while the server's monitor is held, so
        // code that locks the same object never sees the array mid-change.
        synchronized (server) {
            server.data().getAsJsonArray("meetings").add(own);
        }

        VideoMettingActivity activity = open(VideoMettingActivity.class, new Intent());
        ListView list = (ListView) activity.findViewById(R.id.video_metting_list);
        // count returns -1 until the list has an adapter, so this waits for at least one loaded
        // row.
        TestSupport.waitFor(() -> count(activity, R.id.video_metting_list) > 0, 10000);
        int total = list.getCount();
        int own9 = -1;
        for (int i = 0; i < total; i++) {
            VideoMettingEneity.Data meeting = (VideoMettingEneity.Data) list.getItemAtPosition(i);
            // Each row is built fresh, with no recycled view, so every visibility check depends
            // only on that meeting.
            View row = list.getAdapter().getView(i, null, list);
            // The delete button must be visible for meetings whose adder is u1001 and gone for
            // every other meeting.
            assertEquals(meeting.addUserid.equals("u1001") ? View.VISIBLE : View.GONE, row.findViewById(R.id.delete).getVisibility());
            if (meeting.id.equals("m9")) own9 = i;
        }
        assertTrue(own9 >= 0);
        View row = list.getAdapter().getView(own9, null, list);
        assertEquals("会 议 号：860099999", ((TextView) row.findViewById(R.id.metting_id)).getText().toString());

        // Copy must put the bare number on the clipboard, without the label prefix, and confirm it
        // with a toast.
        row.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("860099999", clipboard.getText().toString());
        assertEquals("会议号已复制到剪贴板", ShadowToast.getTextOfLatestToast());

        row.findViewById(R.id.delete).performClick();
        // The confirmation dialog appears only after the looper runs, so the looper is idled
        // before the latest dialog is read.
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, the list must lose exactly one row, and no record with id m9 may
        // remain on the server.
        TestSupport.waitFor(() -> list.getCount() == total - 1, 10000);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        for (JsonElement e : TestSupport.records("meetings")) {
            assertTrue(!e.getAsJsonObject().get("id").getAsString().equals("m9"));
        }
    }
}
