/*
 * Robolectric tests that drive the attendance screens through their real activities and fragments
 * while the TestSupport server answers their requests. Each test logs a seeded user in, seeds or
 * reads server records through AttendanceKit and TestSupport, opens screens with open or show, and
 * waits with TestSupport.waitFor, which drains the main looper between checks. The static helpers
 * wrap the repeated steps: settling, laying out the pager so a page's fragment can be fetched,
 * finding rows by their text, picking dialog items, and completing the date and approver
 * selectors. Several checks look rows up by description text rather than by position.
 */
package com.tordavan.office.action;

import static com.tordavan.office.action.AttendanceKit.forResult;
import static com.tordavan.office.action.AttendanceKit.request;
import static com.tordavan.office.action.AttendanceKit.row;
import static com.tordavan.office.action.AttendanceKit.rows;
import static com.tordavan.office.action.AttendanceKit.stored;
import static com.tordavan.office.action.AttendanceKit.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.tordavan.office.R;
import com.tordavan.office.TestSupport;
import com.tordavan.office.action.fragment.LeaveDetailFragment;
import com.tordavan.office.action.fragment.LeaveEditFragment;
import com.tordavan.office.action.fragment.LeaveListFragment;
import com.tordavan.office.action.fragment.OfficialCheckFragment;
import com.tordavan.office.action.fragment.OfficialShowFragment;
import com.tordavan.office.action.fragment.UncheckListFragment;
import com.tordavan.office.action.fragment.WhereGoFragment;
import com.tordavan.office.service.BaseHttpRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The attendance jobs, each from its screen as the app opens it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceJobsTest {

    /**
     * Lets about 400 ms of wall time pass while waitFor keeps draining the main looper, so posted
     * callbacks and replies from other threads get handled. The condition turns true after 400 ms
     * and waitFor checks it before the deadline, so the 5000 ms timeout is never hit.
     */
    static void settle() {
        long until = System.currentTimeMillis() + 400;
        TestSupport.waitFor(() -> System.currentTimeMillis() > until, 5000);
    }

    /**
     * setup runs the activity through its whole lifecycle up to visible. The settle then gives its
     * first requests time to answer before the caller inspects it.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Opens a request screen and waits for the request to show. */
    static <T extends Activity> T show(Class<T> type, Intent intent) {
        // shown stays null until the screen adds a fragment to its container. The second settle
        // lets work posted by that new fragment run before the caller reads its views.
        T activity = open(type, intent);
        TestSupport.waitFor(() -> shown(activity) != null, 10000);
        settle();
        return activity;
    }

    /**
     * Gives the pager a fixed 1080 by 1800 px measure and layout, switches to the requested
     * position and settles. The adapter can then return the fragment it built for that page. A
     * call for a later position leaves that page as the current item.
     */
    static Fragment page(CheckManagerActivity manager, int position) {
        ViewPager pager = (ViewPager) manager.findViewById(R.id.pager);
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1800);
        pager.setCurrentItem(position);
        settle();
        return ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(position);
    }

    /**
     * getView is null until the fragment's view exists; page settles before returning for that
     * reason. The pages used here keep their rows under the same RecyclerView id.
     */
    static RecyclerView list(Fragment f) {
        return (RecyclerView) f.getView().findViewById(R.id.turbo_recycler_view);
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if root
     * has no view with that id.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Each request screen under test holds its fragment in this container; null means no fragment
     * has been added yet.
     */
    static Fragment shown(Activity a) {
        return ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager()
                .findFragmentById(R.id.mycheck_leave_container);
    }

    /**
     * Scans rows 0 to rows(list) - 1, skips rows without a description view, and compares the
     * description text exactly. Returns false when the list is empty or no row matches.
     */
    static boolean listed(RecyclerView list, String description) {
        for (int i = 0; i < rows(list); i++) {
            View r = row(list, i);
            if (r.findViewById(R.id.mycheck_item_description) != null
                    && description.equals(text(r, R.id.mycheck_item_description))) return true;
        }
        return false;
    }

    /** Picks an item of the single-choice dialog that the click opened. */
    static void pick(View clicked, int item) {
        // The click must open a dialog first. getLatestAlertDialog returns the most recent one, so
        // if the click opened none, an older dialog would receive the click. item is a zero-based
        // index.
        clicked.performClick();
        settle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        settle();
    }

    /** The choice dialog of the page, once it shows (other dialogs may show after it). */
    static android.app.AlertDialog choices(Fragment page) {
        // On each waitFor pass, looks up the dialog fragment tagged spinner.dialog among the
        // page's child fragments. The result goes into a one-slot array because the lambda cannot
        // assign a local. Returns only once that dialog exists and is showing.
        android.app.AlertDialog[] shown = new android.app.AlertDialog[1];
        TestSupport.waitFor(() -> {
            DialogFragment f = (DialogFragment) page.getChildFragmentManager().findFragmentByTag("spinner.dialog");
            shown[0] = f == null ? null : (android.app.AlertDialog) f.getDialog();
            return shown[0] != null && shown[0].isShowing();
        }, 10000);
        return shown[0];
    }

    /**
     * The begin date is confirmed with the action bar accept item and the end date with the
     * on-screen accept button, so both accept paths of CalendarSelectorActivity run. Neither
     * lambda picks a day, so each field keeps the date the selector opens on; the leave test
     * expects that date to be today.
     */
    static void pickDates(Activity a, int begin, int end) {
        a.findViewById(begin).performClick();
        forResult(a, CalendarSelectorActivity.class, c -> shadowOf(c).clickMenuItem(R.id.actionbar_item_accept));
        a.findViewById(end).performClick();
        forResult(a, CalendarSelectorActivity.class, c -> c.findViewById(R.id.base_calendar_accept).performClick());
    }

    /**
     * Waits until the selector lists more than one row. It checks that row 0 is the 审核人 header and
     * row 1 is 李四, selects that person and accepts. A change in the seeded approvers fails these
     * assertions.
     */
    static void pickApprover(Activity a, int field) {
        a.findViewById(field).performClick();
        forResult(a, NoticePeopleSelectorActivity.class, n -> {
            RecyclerView people = (RecyclerView) n.findViewById(R.id.turbo_recycler_view);
            TestSupport.waitFor(() -> rows(people) > 1, 10000);
            assertEquals("审核人", text(row(people, 0), R.id.people_header_letter));
            assertEquals("李四", text(row(people, 1), R.id.people_item_name));
            row(people, 1).performClick();
            shadowOf(n).clickMenuItem(R.id.actionbar_item_accept);
        });
    }

    /**
     * Logs in as lisi and checks the type of each of the three pages. It then seeds a request,
     * gives it a later kqgcSqsj value and expects the refresh item to reload the page on screen,
     * so that the request's description, 测试 plus its id, reaches the first row.
     */
    @Test
    public void managerShowsThreeTabsAndRefreshesTheOneShown() {
        TestSupport.login("lisi");
        CheckManagerActivity manager = open(CheckManagerActivity.class, new Intent());
        ViewPager pager = (ViewPager) manager.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(page(manager, 0) instanceof LeaveListFragment);
        assertTrue(page(manager, 2) instanceof WhereGoFragment);
        // Page 1 is fetched last so that it is still the current item when the refresh menu item
        // is clicked.
        Fragment uncheck = page(manager, 1);
        assertTrue(uncheck instanceof UncheckListFragment);
        RecyclerView list = list(uncheck);
        TestSupport.waitFor(() -> rows(list) > 0, 10000);

        // request returns the new record's id. The test relies on stored(id) giving the server's
        // own record, so the property added here shows up in the next reply.
        String id = request("1", "0", today(), today(), "上午", "下午");
        stored(id).addProperty("kqgcSqsj", "2095-01-01 00:00");
        shadowOf(manager).clickMenuItem(R.id.actionbar_item_refresh);
        TestSupport.waitFor(() -> text(row(list, 0), R.id.mycheck_item_description).equals("测试" + id), 10000);
    }

    @Test
    public void myRequestsPageOpenAndStartNewOnes() {
        // The list first loads ten rows. Dragging past the end loads more, up to the smaller of
        // zhangsan's record count and 20: 14 records give 14 rows, and 35 give 20. The first ten
        // rows are then searched for one official and one leave entry, and each must open its own
        // screen.
        TestSupport.login("zhangsan");
        CheckManagerActivity manager = open(CheckManagerActivity.class, new Intent());
        RecyclerView list = list(page(manager, 0));
        TestSupport.waitFor(() -> rows(list) == 10, 10000);
        // total counts zhangsan's records by their kqgcAddUserid, so the expected row count
        // follows whatever the store holds at this point.
        int total = AttendanceKit.count("kqgcAddUserid", "u1001");
        AttendanceKit.dragPastEnd(list);
        TestSupport.waitFor(() -> rows(list) == Math.min(total, 20), 10000);
        assertTrue(text(row(list, 0), R.id.mycheck_item_proposers).startsWith("张三"));

        // Each index stays -1 if no row among the first ten carries that suffix.
        int official = -1, leave = -1;
        for (int i = 0; i < 10; i++) {
            String who = text(row(list, i), R.id.mycheck_item_proposers);
            if (who.endsWith("（公出）") && official < 0) official = i;
            if (who.endsWith("（请假）") && leave < 0) leave = i;
        }
        // getNextStartedActivity removes the intent it returns, so every click has to be checked
        // before the next one.
        row(list, leave).performClick();
        assertEquals(LeaveShowActivity.class.getName(),
                shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
        row(list, official).performClick();
        Intent started = shadowOf(manager).getNextStartedActivity();
        assertEquals(OfficialShowActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.hasExtra("com.tordavan.office.KEY_ID"));

        shadowOf(manager).clickMenuItem(R.id.actionbar_menu_item_addleave);
        assertEquals(NewLeaveActivity.class.getName(),
                shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
        shadowOf(manager).clickMenuItem(R.id.actionbar_menu_item_addofficial);
        assertEquals(NewOfficialActivity.class.getName(),
                shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Fills a leave form through the UI: the leave type at index 1, both dates from the calendar,
     * an afternoon end, a description and the approver, then accepts. The activity finishing
     * counts as a successful save. The same description must then appear on zhangsan's own page
     * and, after logging in as lisi, on lisi's waiting page.
     */
    @Test
    public void newLeaveRequestGoesToMyRequestsAndTheApprover() {
        TestSupport.login("zhangsan");
        NewLeaveActivity a = open(NewLeaveActivity.class, new Intent());
        // The way container fills only after a reply. The test waits for a first child and settles
        // before it requires exactly two.
        TestSupport.waitFor(() -> ((LinearLayout) a.findViewById(R.id.mycheck_leave_way_container)).getChildCount() > 0, 10000);
        settle();
        assertEquals(2, ((LinearLayout) a.findViewById(R.id.mycheck_leave_way_container)).getChildCount());
        pick(a.findViewById(R.id.mycheck_leave_type_select), 1);
        assertEquals("病假", text(a.getWindow().getDecorView(), R.id.mycheck_leave_type_select));
        pickDates(a, R.id.mycheck_leave_begin_time, R.id.mycheck_leave_end_time);
        assertEquals(today(), text(a.getWindow().getDecorView(), R.id.mycheck_leave_end_time));
        ((RadioButton) a.findViewById(R.id.mycheck_leave_end_pm)).setChecked(true);
        ((EditText) a.findViewById(R.id.mycheck_leave_description)).setText("回家探亲");
        pickApprover(a, R.id.mycheck_leave_notify_person);

        shadowOf(a).clickMenuItem(R.id.actionbar_item_accept);
        TestSupport.waitFor(a::isFinishing, 10000);

        // A fresh manager screen is opened so its first page loads again and includes the saved
        // request.
        CheckManagerActivity manager = open(CheckManagerActivity.class, new Intent());
        RecyclerView mine = list(page(manager, 0));
        TestSupport.waitFor(() -> listed(mine, "回家探亲"), 10000);
        // After lisi logs in, a new manager screen is built so its pages load for lisi instead of
        // reusing the screen opened for zhangsan.
        TestSupport.login("lisi");
        manager = open(CheckManagerActivity.class, new Intent());
        RecyclerView waiting = list(page(manager, 1));
        TestSupport.waitFor(() -> listed(waiting, "回家探亲"), 10000);
    }

    @Test
    public void newOfficialRequestNeedsItsPersons() {
        // Accepting before any persons are chosen must only show a toast and keep the form open.
        // After two people are chosen, the save must finish the screen. The stored record is then
        // checked field by field.
        TestSupport.login("zhangsan");
        NewOfficialActivity a = open(NewOfficialActivity.class, new Intent());
        TestSupport.waitFor(() -> ((LinearLayout) a.findViewById(R.id.mycheck_official_way_container)).getChildCount() > 0, 10000);
        settle();
        pick(a.findViewById(R.id.mycheck_official_type_select), 1);
        pick(a.findViewById(R.id.mycheck_official_way), 2);
        assertEquals("飞机", text(a.getWindow().getDecorView(), R.id.mycheck_official_way));
        pickDates(a, R.id.mycheck_official_begin_time, R.id.mycheck_official_end_time);
        ((EditText) a.findViewById(R.id.mycheck_official_description)).setText("外出学习");
        pickApprover(a, R.id.mycheck_official_notify_person);

        shadowOf(a).clickMenuItem(R.id.actionbar_item_accept);
        assertEquals("请选择公出人员", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        a.findViewById(R.id.mycheck_official_persons).performClick();
        forResult(a, MultiplePeopleSelectorActivity.class, m -> {
            RecyclerView people = (RecyclerView) m.findViewById(R.id.turbo_recycler_view);
            // Rows 1 and 3 are the two people, each below its letter header at rows 0 and 2, so
            // clicking both selects two.
            TestSupport.waitFor(() -> rows(people) == 4, 10000);
            // letter headers before their people, sorted by pinyin
            assertEquals("L", text(row(people, 0), R.id.people_header_letter));
            assertEquals("李四", text(row(people, 1), R.id.people_item_name));
            assertEquals("Z", text(row(people, 2), R.id.people_header_letter));
            row(people, 1).performClick();
            row(people, 3).performClick();
            shadowOf(m).clickMenuItem(R.id.actionbar_item_accept);
        });
        assertEquals("已选择2人", text(a.getWindow().getDecorView(), R.id.mycheck_official_persons));
        shadowOf(a).clickMenuItem(R.id.actionbar_item_accept);
        TestSupport.waitFor(a::isFinishing, 10000);

        // Finds the new record by its kqgcDirection in a copy of the kqgc array. If several match,
        // the last one wins; if none matches, added stays null.
        JsonObject added = null;
        for (com.google.gson.JsonElement e : TestSupport.records("kqgc")) {
            if ("外出学习".equals(e.getAsJsonObject().get("kqgcDirection").getAsString())) added = e.getAsJsonObject();
        }
        // The type picked at index 1 is stored as 培训, kqgcShUserid holds the approver chosen in
        // pickApprover, and uList holds the two chosen persons.
        assertEquals("2", added.get("kqgcLx").getAsString());
        assertEquals("培训", added.get("kqgcType").getAsString());
        assertEquals("u1002", added.get("kqgcShUserid").getAsString());
        assertEquals(2, added.getAsJsonArray("uList").size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void leaveRequestShowsApprovedOnesAndEditsOrDeletesTheOthers() throws Exception {
        // A record the test names approved must show the read-only detail fragment with no modify
        // button. A pending one must show the edit fragment. Saving an edit must set kqgcStatus to
        // 3. The test then rebuilds the screen with the leave types reply held back until the
        // other replies are handled, and finally deletes the record through the confirm dialog.
        TestSupport.login("zhangsan");
        String approved = request("1", "1", "2017-05-02", "2017-05-02", "上午", "下午");
        LeaveShowActivity a = show(LeaveShowActivity.class, AttendanceKit.withId(LeaveShowActivity.class, approved));
        assertTrue(shown(a) instanceof LeaveDetailFragment);
        assertEquals("张三（事假1天）", text(shown(a).getView(), R.id.mycheck_leave_proposer));
        assertEquals("2017-05-02\t上午", text(shown(a).getView(), R.id.mycheck_leave_begin_time));
        assertNull(a.findViewById(R.id.mycheck_leave_modify));

        String pending = request("1", "0", "2017-05-02", "2017-05-02", "上午", "下午");
        a = show(LeaveShowActivity.class, AttendanceKit.withId(LeaveShowActivity.class, pending));
        assertTrue(shown(a) instanceof LeaveEditFragment);
        assertEquals("李四", text(shown(a).getView(), R.id.mycheck_leave_notify_person));
        ((EditText) a.findViewById(R.id.mycheck_leave_description)).setText("改为外出");
        a.findViewById(R.id.mycheck_leave_modify).performClick();
        TestSupport.waitFor(a::isFinishing, 10000);
        assertEquals("改为外出", stored(pending).get("kqgcDirection").getAsString());
        assertEquals("3", stored(pending).get("kqgcStatus").getAsString());

        // the leave types reply arrives after the other two: the form still gets the types
        org.robolectric.android.controller.ActivityController<LeaveShowActivity> controller =
                Robolectric.buildActivity(LeaveShowActivity.class, AttendanceKit.withId(LeaveShowActivity.class, pending)).create();
        // Only create has run, so the listener can be swapped before the main looper delivers any
        // reply to the activity.
        a = controller.get();
        // responseCallback and checkService are private fields read by name, so renaming either
        // one breaks this test.
        java.lang.reflect.Field field = LeaveShowActivity.class.getDeclaredField("responseCallback");
        field.setAccessible(true);
        BaseHttpRequest.ResponseListener<Object> callback = (BaseHttpRequest.ResponseListener<Object>) field.get(a);
        field = LeaveShowActivity.class.getDeclaredField("checkService");
        field.setAccessible(true);
        java.util.List<java.util.ArrayList<Object>> types = new java.util.ArrayList<>();
        ((BaseHttpRequest) field.get(a)).setOnResponseResultListener(new BaseHttpRequest.DefaultResponseListener<Object>() {
            @Override
            public void onResponseResult(Object tag, Object data) {
                callback.onResponseResult(tag, data);
            }

            @Override
            public void onResponseResultArray(Object tag, java.util.ArrayList<Object> data) {
                // Replies tagged teacher.tag.network.TAG_TYPES are held in types. Every other
                // array or single reply goes straight to the activity's own callback, so those are
                // handled first.
                if ("teacher.tag.network.TAG_TYPES".equals(tag)) types.add(data); else callback.onResponseResultArray(tag, data);
            }
        });
        controller.start().resume().visible();
        // Waits for the held types reply and settles so the other replies are processed. The types
        // are then delivered last, by hand, on the main thread.
        TestSupport.waitFor(() -> types.size() == 1, 10000);
        settle();
        callback.onResponseResultArray("teacher.tag.network.TAG_TYPES", types.get(0));
        // The copy exists because the lambda needs an effectively final variable; deleting below
        // is copied for the same reason.
        LeaveShowActivity typesLast = a;
        TestSupport.waitFor(() -> shown(typesLast) != null, 10000);
        pick(a.findViewById(R.id.mycheck_leave_type_select), 0);
        // assertEquals compares as objects, so this passes only if the first held entry equals the
        // text the field shows.
        assertEquals(types.get(0).get(0), text(shown(a).getView(), R.id.mycheck_leave_type_select));

        // The delete click opens a confirm dialog. Its positive button sends the delete, and once
        // the screen finishes, stored returns null for the removed record.
        a.findViewById(R.id.mycheck_leave_delete).performClick();
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LeaveShowActivity deleting = a;
        TestSupport.waitFor(deleting::isFinishing, 10000);
        assertNull(stored(pending));
    }

    @Test
    public void officialRequestShowsApprovedOnesAndEditsTheOthers() {
        // A record the test names approved must show OfficialShowFragment with both persons
        // listed. The other must show OfficialCheckFragment with its two persons preselected. That
        // record then gets a new type and loses one person, and after saving, the stored type,
        // person count and status are checked.
        TestSupport.login("zhangsan");
        String approved = request("2", "1", "2017-05-02", "2017-05-03", "上午", "下午");
        OfficialShowActivity a = show(OfficialShowActivity.class, AttendanceKit.withId(OfficialShowActivity.class, approved));
        assertTrue(shown(a) instanceof OfficialShowFragment);
        assertEquals("共2人公出：张三,李四", text(shown(a).getView(), R.id.mycheck_official_peoples));

        String pending = request("2", "2", "2017-05-02", "2017-05-03", "上午", "下午");
        a = show(OfficialShowActivity.class, AttendanceKit.withId(OfficialShowActivity.class, pending));
        assertTrue(shown(a) instanceof OfficialCheckFragment);
        assertEquals("已选择2人", text(shown(a).getView(), R.id.mycheck_official_persons));
        pick(a.findViewById(R.id.mycheck_official_type_select), 2);
        a.findViewById(R.id.mycheck_official_persons).performClick();
        forResult(a, MultiplePeopleSelectorActivity.class, m -> {
            RecyclerView people = (RecyclerView) m.findViewById(R.id.turbo_recycler_view);
            TestSupport.waitFor(() -> rows(people) == 4, 10000);
            // The selector opens with the request's two people selected. Clicking row 1 leaves
            // one, as the summary text below shows.
            assertEquals(2, ((com.tordavan.office.adapter.PeopleListAdapter) people.getAdapter()).getSelectedUserIds().size());
            row(people, 1).performClick();
            shadowOf(m).clickMenuItem(R.id.actionbar_item_accept);
        });
        assertEquals("已选择1人", text(shown(a).getView(), R.id.mycheck_official_persons));
        a.findViewById(R.id.mycheck_official_modify).performClick();
        // The test waits on the stored type instead of the screen finishing, then reads the other
        // fields once the save has reached the server.
        TestSupport.waitFor(() -> "会议".equals(stored(pending).get("kqgcType").getAsString()), 10000);
        assertEquals(1, stored(pending).getAsJsonArray("uList").size());
        assertEquals("3", stored(pending).get("kqgcStatus").getAsString());
    }

    @Test
    public void approverDecidesAndTheRequestLeavesTheWaitingList() {
        // The later kqgcSqsj value is expected to place this leave in the first row of lisi's
        // waiting list. Each click on that row opens the choice dialog. Item 1 must start a view
        // without the owner's buttons, and item 0 must start the approval screen. Agreeing must
        // set kqgcStatus to 1, and after a refresh the first row must show another request.
        String leave = request("1", "0", "2017-05-02", "2017-05-02", "上午", "下午");
        stored(leave).addProperty("kqgcSqsj", "2096-01-01 00:00");
        TestSupport.login("lisi");
        CheckManagerActivity manager = open(CheckManagerActivity.class, new Intent());
        Fragment uncheck = page(manager, 1);
        RecyclerView waiting = list(uncheck);
        TestSupport.waitFor(() -> text(row(waiting, 0), R.id.mycheck_item_description).equals("测试" + leave), 10000);

        // "view" shows the request without the owner's buttons
        row(waiting, 0).performClick();
        // choices waits for the page's own dialog instead of taking the latest one.
        shadowOf(choices(uncheck)).clickOnItem(1);
        Intent view = shadowOf(manager).getNextStartedActivity();
        assertEquals(LeaveShowActivity.class.getName(), view.getComponent().getClassName());
        // getNextStartedActivity only records the intent, so show builds that activity here.
        Activity viewing = show(LeaveShowActivity.class, view);
        assertNotEquals(View.VISIBLE, viewing.findViewById(R.id.mycheck_leave_modify).getVisibility());

        row(waiting, 0).performClick();
        shadowOf(choices(uncheck)).clickOnItem(0);
        Intent approve = shadowOf(manager).getNextStartedActivity();
        assertEquals(UnCheckLeaveShowActivity.class.getName(), approve.getComponent().getClassName());
        UnCheckLeaveShowActivity deciding = show(UnCheckLeaveShowActivity.class, approve);
        assertTrue(shown(deciding) instanceof LeaveEditFragment);
        assertNotEquals(View.VISIBLE, deciding.findViewById(R.id.mycheck_leave_delete).getVisibility());
        shadowOf(deciding).clickMenuItem(R.id.actionbar_item_agree);
        TestSupport.waitFor(deciding::isFinishing, 10000);
        assertEquals("1", stored(leave).get("kqgcStatus").getAsString());

        shadowOf(manager).clickMenuItem(R.id.actionbar_item_refresh);
        TestSupport.waitFor(() -> !text(row(waiting, 0), R.id.mycheck_item_description).equals("测试" + leave), 10000);

        // a push of type 1242 opens the official approval screen with the id alone
        String official = request("2", "0", "2017-05-02", "2017-05-02", "上午", "下午");
        UnCheckOfficialShowActivity rejecting = show(UnCheckOfficialShowActivity.class,
                AttendanceKit.withId(UnCheckOfficialShowActivity.class, official));
        assertNotEquals(View.VISIBLE, rejecting.findViewById(R.id.mycheck_official_modify).getVisibility());
        // Rejecting must finish the screen and store status 2, where agreeing above stored 1.
        shadowOf(rejecting).clickMenuItem(R.id.actionbar_item_reject);
        TestSupport.waitFor(rejecting::isFinishing, 10000);
        assertEquals("2", stored(official).get("kqgcStatus").getAsString());

        // the owner now sees the approved leave read-only
        TestSupport.login("zhangsan");
        // The owner's screen opens on the detail fragment, which is read-only, once the status is
        // 1.
        Activity owner = show(LeaveShowActivity.class, AttendanceKit.withId(LeaveShowActivity.class, leave));
        assertTrue(shown(owner) instanceof LeaveDetailFragment);
    }

    /** The person shown on the whereabouts day (MM-dd) for the request with that id, or null. */
    static View whereabouts(RecyclerView days, String day, String id) {
        // Skips rows that have no wherego_month view or that show another day. In the matching
        // day's peoples_container it returns the first child whose cause text is 测试 plus the id.
        for (int i = 0; i < rows(days); i++) {
            View r = row(days, i);
            if (r.findViewById(R.id.wherego_month) == null || !day.equals(text(r, R.id.wherego_month))) continue;
            LinearLayout people = (LinearLayout) r.findViewById(R.id.peoples_container);
            for (int k = 0; k < people.getChildCount(); k++) {
                if (("测试" + id).equals(text(people.getChildAt(k), R.id.people_wherego_item_cause))) return people.getChildAt(k);
            }
        }
        return null;
    }

    @Test
    public void whereaboutsShowTheMonthPicked() throws Exception {
        // Seeds a request for today and expects zhangsan's whereabouts page to show it on today's
        // row. The fragment's month is then forced to 12, the picker is opened and cancelled, and
        // the page is refreshed; a second request for today must still appear. Last, the first
        // month in the picker is chosen and the first row must become 01-15 of this year.
        String id = request("1", "1", today(), today(), "上午", "下午");
        TestSupport.login("zhangsan");
        CheckManagerActivity manager = open(CheckManagerActivity.class, new Intent());
        Fragment whereGo = page(manager, 2);
        RecyclerView days = list(whereGo);
        // today() is treated as a yyyy-MM-dd string, so substring(5) is the MM-dd that day rows
        // show and substring(0, 4) is the year.
        String day = today().substring(5);
        TestSupport.waitFor(() -> rows(days) > 0 && row(days, 0).findViewById(R.id.wherego_month) != null, 10000);
        assertEquals("张三（事假1天）", text(whereabouts(days, day, id), R.id.people_wherego_item_people_name));

        // as in December, the month list runs into next January: opened, cancelled and refreshed, the page stays in this year
        java.lang.reflect.Field month = whereGo.getClass().getDeclaredField("month");
        month.setAccessible(true);
        // The private month field is written by reflection, so renaming it or changing its type
        // breaks this line.
        month.setInt(whereGo, 12);
        whereGo.getView().findViewById(R.id.date_selector).performClick();
        settle();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        String later = request("1", "1", today(), today(), "上午", "下午");
        shadowOf(manager).clickMenuItem(R.id.actionbar_item_refresh);
        TestSupport.waitFor(() -> whereabouts(days, day, later) != null, 10000);

        String year = today().substring(0, 4);
        request("1", "1", year + "-01-15", year + "-01-15", "上午", "下午");
        View selector = whereGo.getView().findViewById(R.id.date_selector);
        // Integer.parseInt drops a leading zero, so a month part of 03 is expected as 3月.
        assertEquals(Integer.parseInt(year) + "年" + Integer.parseInt(today().substring(5, 7)) + "月",
                ((TextView) selector).getText().toString());
        // Item 0 of the month dialog is expected to be January of this year. Choosing it reloads
        // the days, so the first row becomes 01-15, the day seeded just above.
        pick(selector, 0);
        assertEquals(year + "年1月", ((TextView) selector).getText().toString());
        TestSupport.waitFor(() -> row(days, 0).findViewById(R.id.wherego_month) != null
                && "01-15".equals(text(row(days, 0), R.id.wherego_month)), 10000);
    }
}
