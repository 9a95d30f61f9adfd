/*
 * Robolectric tests that drive the leave and official-trip screens, the people picker and the
 * approver's list against the in-memory server, then check both the toasts shown and the stored
 * records. Each test logs a user in, seeds requests with AttendanceKit and opens screens with the
 * helpers of AttendanceJobsTest. Date fields are answered by intercepting the picker's
 * start-for-result and sending back a millisecond value, so no calendar UI is driven. Records are
 * read back from the store to prove that a refused save left them unchanged and an accepted one
 * changed them.
 */
package com.tordavan.office.action;

import static com.tordavan.office.action.AttendanceJobsTest.open;
import static com.tordavan.office.action.AttendanceJobsTest.show;
import static com.tordavan.office.action.AttendanceJobsTest.page;
import static com.tordavan.office.action.AttendanceJobsTest.list;
import static com.tordavan.office.action.AttendanceKit.forResult;
import static com.tordavan.office.action.AttendanceKit.request;
import static com.tordavan.office.action.AttendanceKit.rows;
import static com.tordavan.office.action.AttendanceKit.row;
import static com.tordavan.office.action.AttendanceKit.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tordavan.office.R;
import com.tordavan.office.TestSupport;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The rules the attendance jobs rest on: date order and half days, approved requests, persons, paging. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceRulesTest {

    /**
     * Toast expected whenever the end date, or the end half-day on the same date, comes before the
     * begin.
     */
    private static final String DATE_ERROR = "结束时间不能早于开始时间";

    /** Answers the date picker that the field opens with the given day. */
    private static void date(Activity a, int field, String day) throws Exception {
        // The click must start the calendar picker for a result; the assertion below fails the
        // test otherwise.
        a.findViewById(field).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CalendarSelectorActivity.class.getName(), started.intent.getComponent().getClassName());
        // Parsed at local midnight in the default time zone, so 2017-05-03 comes back as that
        // midnight in milliseconds under the data key.
        long ms = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(day).getTime();
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.tordavan.office.KEY_DATA", ms));
        AttendanceJobsTest.settle();
    }

    /**
     * Sets the half-day choice as a tap on that button would, with no click event needed.
     */
    private static void check(Activity a, int radio) {
        ((RadioButton) a.findViewById(radio)).setChecked(true);
    }

    @Test
    public void leaveDatesKeepTheirOrderAndTheSameDayHalfDayRule() throws Exception {
        TestSupport.login("zhangsan");
        // 2017-05-01 is a Monday
        String id = request("1", "0", "2017-05-01", "2017-05-01", "上午", "下午");
        Activity a = show(LeaveShowActivity.class, AttendanceKit.withId(LeaveShowActivity.class, id));

        // An end before the begin is refused at once, and saving is refused too.
        date(a, R.id.mycheck_leave_end_time, "2017-04-28");
        assertEquals(DATE_ERROR, ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.mycheck_leave_modify).performClick();
        assertEquals(DATE_ERROR, ShadowToast.getTextOfLatestToast());

        date(a, R.id.mycheck_leave_end_time, "2017-05-01");
        // Same day with begin in the afternoon and end in the morning breaks the half-day order.
        check(a, R.id.mycheck_leave_begin_pm);
        check(a, R.id.mycheck_leave_end_am);
        // Cleared so that the next assertion proves the save click itself raised the toast.
        ShadowToast.reset();
        a.findViewById(R.id.mycheck_leave_modify).performClick();
        assertEquals(DATE_ERROR, ShadowToast.getTextOfLatestToast());
        // The refused save left the stored status untouched.
        assertEquals("0", stored(id).get("kqgcStatus").getAsString());

        // Monday afternoon to Wednesday morning is two days
        date(a, R.id.mycheck_leave_end_time, "2017-05-03");
        // Afternoon begin and morning end are now on different days, so the save goes through and
        // the screen finishes.
        a.findViewById(R.id.mycheck_leave_modify).performClick();
        // Waits up to 10000 ms for the screen to finish.
        TestSupport.waitFor(a::isFinishing, 10000);
        // Both the new end date and the kept afternoon begin reached the store.
        assertEquals("2017-05-03", stored(id).get("kqgcEndtime").getAsString());
        assertEquals("下午", stored(id).get("kqgcStartsd").getAsString());
    }

    @Test
    public void newLeaveWithoutDatesIsNotSent() {
        TestSupport.login("zhangsan");
        // Store size is taken before the screen opens, so any record sent by accept would show as
        // a difference.
        int before = TestSupport.server().data().getAsJsonArray("kqgc").size();
        NewLeaveActivity a = open(NewLeaveActivity.class, new Intent());
        // Accept with neither date chosen must toast the date error and keep the screen open.
        shadowOf(a).clickMenuItem(R.id.actionbar_item_accept);
        assertEquals(DATE_ERROR, ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals(before, TestSupport.server().data().getAsJsonArray("kqgc").size());
    }

    @Test
    public void officialRequestNeedsPersonsAndOrderedDates() throws Exception {
        TestSupport.login("zhangsan");
        // Kind "2" starts with both u1001 and u1002 as members.
        String id = request("2", "0", "2017-05-01", "2017-05-01", "上午", "下午");
        Activity a = show(OfficialShowActivity.class, AttendanceKit.withId(OfficialShowActivity.class, id));

        a.findViewById(R.id.mycheck_official_persons).performClick();
        // The first picking leaves nobody chosen, as the toast after the save shows.
        forResult(a, MultiplePeopleSelectorActivity.class, m -> {
            RecyclerView people = (RecyclerView) m.findViewById(R.id.turbo_recycler_view);
            // Waits until the picker has loaded its four rows before tapping.
            TestSupport.waitFor(() -> rows(people) == 4, 10000);
            row(people, 1).performClick();
            row(people, 3).performClick();
            shadowOf(m).clickMenuItem(R.id.actionbar_item_accept);
        });
        a.findViewById(R.id.mycheck_official_modify).performClick();
        assertEquals("请选择公出人员", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.mycheck_official_persons).performClick();
        // The second picking taps row 3 alone, which ends as u1001 in the store.
        forResult(a, MultiplePeopleSelectorActivity.class, m -> {
            RecyclerView people = (RecyclerView) m.findViewById(R.id.turbo_recycler_view);
            TestSupport.waitFor(() -> rows(people) == 4, 10000);
            row(people, 3).performClick();
            shadowOf(m).clickMenuItem(R.id.actionbar_item_accept);
        });
        // Same-day afternoon to morning is refused for trips as it is for leave.
        check(a, R.id.mycheck_official_begin_pm);
        check(a, R.id.mycheck_official_end_am);
        a.findViewById(R.id.mycheck_official_modify).performClick();
        assertEquals(DATE_ERROR, ShadowToast.getTextOfLatestToast());

        date(a, R.id.mycheck_official_end_time, "2017-05-03");
        // a begin picked after the end is refused as well
        date(a, R.id.mycheck_official_begin_time, "2017-05-04");
        ShadowToast.reset();
        a.findViewById(R.id.mycheck_official_modify).performClick();
        assertEquals(DATE_ERROR, ShadowToast.getTextOfLatestToast());
        // Moving the begin back to 2017-05-01 makes the range valid again.
        date(a, R.id.mycheck_official_begin_time, "2017-05-01");
        a.findViewById(R.id.mycheck_official_modify).performClick();
        // An accepted edit shows up as the stored status turning "3".
        TestSupport.waitFor(() -> "3".equals(stored(id).get("kqgcStatus").getAsString()), 10000);
        assertEquals("u1001", stored(id).get("kqgcUserid").getAsString());
    }

    @Test
    public void anApprovedRequestIsNotChanged() {
        TestSupport.login("zhangsan");
        String id = request("1", "0", "2017-05-02", "2017-05-02", "上午", "下午");
        Activity a = show(LeaveShowActivity.class, AttendanceKit.withId(LeaveShowActivity.class, id));
        // the approver decides while the owner has the form open
        stored(id).addProperty("kqgcStatus", "1");
        ShadowToast.reset();
        a.findViewById(R.id.mycheck_leave_modify).performClick();
        // Any toast counts, as long as the screen stays open and the record keeps its reason and
        // its approved status.
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null, 10000);
        assertFalse(a.isFinishing());
        assertEquals("测试" + id, stored(id).get("kqgcDirection").getAsString());
        assertEquals("1", stored(id).get("kqgcStatus").getAsString());
    }

    @Test
    public void theWaitingListPagesByTen() {
        // Twelve pending leaves for approver u1002, enough to pass one page of ten.
        for (int i = 0; i < 12; i++) {
            request("1", "0", "2017-06-01", "2017-06-01", "上午", "下午");
        }
        // Counts every record waiting on u1002 with status "0" or "3", seeded data included, so
        // the expected total doesn't depend on the rest of the store.
        int waiting = 0;
        for (JsonElement e : TestSupport.records("kqgc")) {
            JsonObject r = e.getAsJsonObject();
            String status = r.get("kqgcStatus").getAsString();
            if ("u1002".equals(r.get("kqgcShUserid").getAsString()) && ("0".equals(status) || "3".equals(status))) waiting++;
        }
        // An effectively final copy, so the lambda below can read it.
        int total = waiting;
        TestSupport.login("lisi");
        CheckManagerActivity manager = open(CheckManagerActivity.class, new Intent());
        RecyclerView list = list(page(manager, 1));
        // The first page holds ten rows.
        TestSupport.waitFor(() -> rows(list) == 10, 10000);
        // a load-more that can't reach the server is asked again by the next one
        TestSupport.serverOutOfReach();
        ShadowToast.reset();
        AttendanceKit.dragPastEnd(list);
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null, 10000);
        // Run between the two drags, so the second load-more goes to the server again.
        TestSupport.server();
        AttendanceKit.dragPastEnd(list);
        // The second page tops the list up to min(total, 20): 12 waiting gives 12 and 25 waiting
        // gives 20.
        TestSupport.waitFor(() -> rows(list) == Math.min(total, 20), 10000);
    }
}
