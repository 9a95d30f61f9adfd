/*
 * Robolectric tests drive the weekly-plan screens against the test server from TestSupport. Each
 * test logs in first, opens the plan centre or the search, plan-page or comment activity, and then
 * checks titles, started intents, toasts and dialogs. Loads are asynchronous, so the helpers
 * settle, waitFor, titles and row advance the main looper until the expected state appears. Tests
 * that add records to the server's "weekplans" array remove them in a finally block, under a lock
 * on the server, so later tests still see the seeded data.
 */
package com.tordavan.office.action;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tordavan.office.R;
import com.tordavan.office.TestSupport;
import com.tordavan.office.action.fragment.DepartPlanFragment;
import com.tordavan.office.action.fragment.DisciplinePlanFragment;
import com.tordavan.office.action.fragment.MyPlanFragment;
import com.tordavan.office.action.fragment.OtherPlanFragment;
import com.tordavan.office.action.fragment.PlanManagerFragment;
import com.tordavan.office.action.fragment.PlanSummaryFragment;
import com.tordavan.office.action.fragment.PlanSummaryFragment2;
import com.tordavan.office.action.fragment.UnitPlanFragment;
import com.tordavan.office.database.dao.MessageDao;
import com.tordavan.office.entity.FileEntity;
import com.tordavan.office.entity.PushMessage;
import com.tordavan.office.entity.WeekPlan;
import com.tordavan.office.server.OfficeServer;
import com.tordavan.office.ui.AppResources;
import com.tordavan.office.util.AppUtils;
import com.tordavan.office.view.DrawerArrowBase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Weekly plans: the plan centre, its lists, search, a plan's page, comments and instructions. */
@RunWith(RobolectricTestRunner.class)
public class PlanSummaryTest {

    /**
     * One extra key carries two kinds of value: an int search type in the intent for
     * SearchPlanSummaryActivity, read with getIntExtra, and a String plan id in the intent for
     * PlanSummaryShowActivity, read with getStringExtra.
     */
    private static final String KEY_ID = "com.tordavan.office.KEY_ID";

    /**
     * The tests change this server's data only inside synchronized(server) blocks.
     * TestSupport.server() is called again after TestSupport.serverOutOfReach() in the tests that
     * simulate an outage.
     */
    private final OfficeServer server = TestSupport.server();

    @Before
    public void setUp() {
        // The tests treat u1001 as the logged-in user: a plan added with owner u1001 later appears
        // under my plans, and plans are shared with or reported to u1001 to reach the shared and
        // other lists.
        TestSupport.login("zhangsan");
    }

    /**
     * Use this when only the activity is needed; use centre when the test drives the lifecycle
     * through the controller.
     */
    private static PlanSummaryManagerActivity openCentre(boolean disciplineKey) {
        return centre(disciplineKey).get();
    }

    /** The plan centre as the Apps tab opens it (module 1658), the discipline key stored or not. */
    private static ActivityController<PlanSummaryManagerActivity> centre(boolean disciplineKey) {
        // The key is written before the activity is built, and with commit rather than apply, so
        // it is already stored when the centre builds its drawer: with the key the drawer has 8
        // entries, without it 7.
        if (disciplineKey) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("com.common.library.config.ip.primarykey", "8a8084b04591cc410145ca5ca50e0120").commit();
        }
        // setup() runs create, start and resume; settle then lets the drawer's opening slide
        // finish before any assertion on the drawer.
        return settle(Robolectric.buildActivity(PlanSummaryManagerActivity.class).setup());
    }

    /**
     * This overload returns the controller, so a lifecycle chain such as
     * pause().stop().restart().resume() or recreate() can be settled inline.
     */
    private static <T extends Activity> ActivityController<T> settle(ActivityController<T> controller) {
        settle(controller.get());
        return controller;
    }

    /** Runs the looper and draws the window, so that the drawer's slide finishes. */
    private static void settle(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Math.max keeps both sizes at least 1, because the decor view may not be measured yet,
        // and Bitmap.createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        // Twenty rounds of 50 ms advance simulated time by one second, and each round draws the
        // window so that work advanced by drawing also moves on.
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(new Canvas(bitmap));
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        // Every poll first advances the looper by 20 ms, so posted callbacks and delivered
        // responses run before the condition is checked again; 10000 is the limit passed to
        // TestSupport.waitFor.
        TestSupport.waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        }, 10000);
    }

    private static void pick(PlanSummaryManagerActivity activity, int position) {
        ListView menu = (ListView) activity.findViewById(R.id.plansummary_centerview_indicator);
        // The row view is built from the adapter with a null convertView rather than taken from
        // the ListView's children, so this works even if the menu has not laid out its rows; the
        // id passed equals the position.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        // Settling lets the drawer close completely, which the tests check right after a pick.
        settle(activity);
    }

    private static RecyclerView list(Fragment fragment) {
        // Works only once the fragment's view has been created; every plan list fragment here
        // keeps its RecyclerView under turbo_recycler_view.
        return (RecyclerView) fragment.getView().findViewById(R.id.turbo_recycler_view);
    }

    private static RecyclerView list(Activity activity, Class<? extends Fragment> type) {
        // The centre adds each list fragment under its class name as tag and hides the others,
        // which is why the check below requires it to be added and not hidden.
        Fragment fragment = ((PlanSummaryManagerActivity) activity).getSupportFragmentManager().findFragmentByTag(type.getName());
        assertTrue(type.getSimpleName() + " shown", fragment.isAdded() && !fragment.isHidden());
        return list(fragment);
    }

    /** Titles of the list's rows ("" for the search row), once the first page has come. */
    private static List<String> titles(RecyclerView list) {
        // This waits only for the first non-empty page. After a load-more or refresh, callers poll
        // rows() for the expected size instead, because titles() returns as soon as any row is
        // present.
        waitFor(() -> !rows(list).isEmpty());
        return rows(list);
    }

    private static List<String> rows(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // The adapter's data is read instead of the views, so rows scrolled off screen are still
        // counted.
        for (Object item : ((cc.solart.turbo.BaseTurboAdapter<?, ?>) list.getAdapter()).getData()) {
            WeekPlan plan = (WeekPlan) item;
            // An item whose serial is 1017 becomes an empty string, so callers can test
            // titles.get(0).isEmpty() to find the search row.
            titles.add(plan.serial == 1017 ? "" : plan.title);
        }
        return titles;
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position with no bound holder, so
        // the list scrolls there and the looper runs a layout pass first.
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Intent nextStarted(Activity activity) {
        // Idling first lets click handlers that post their startActivity run;
        // getNextStartedActivity removes the intent it returns, so consecutive calls see
        // consecutive starts.
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds a plan record in the unit dw01, with title "新计划" followed by the id, and appends it
     * to the server's weekplans. Newer addTime values appear before the seeded plans in the tests
     * below.
     */
    private JsonObject addPlan(String id, String owner, String level, String addTime) {
        JsonObject plan = new JsonObject();
        plan.addProperty("id", id);
        plan.addProperty("owner", owner);
        plan.addProperty("unitId", "dw01");
        plan.addProperty("level", level);
        plan.addProperty("title", "新计划" + id);
        plan.addProperty("addTime", addTime);
        plan.addProperty("addUsername", "张三");
        plan.addProperty("content", "<p>新</p>");
        // The same lock guards every change the tests make to the server's data.
        synchronized (server) {
            server.data().getAsJsonArray("weekplans").add(plan);
        }
        // The returned object is the one now held in the array, so fields a caller adds
        // afterwards, such as sharedWith, are seen by the server, and remove(plan) in a finally
        // block takes it out again.
        return plan;
    }

    @Test
    public void planCentreDrawerShowsItsEntriesAndTheToggleOpensAndClosesIt() {
        // Storing the key makes the discipline entry appear, giving 8 drawer entries with the
        // discipline entry at position 7.
        ActivityController<PlanSummaryManagerActivity> controller = centre(true);
        PlanSummaryManagerActivity activity = controller.get();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        View left = activity.findViewById(R.id.plansummary_left_drawer);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // the first start opens the drawer with the overview title
        assertTrue(drawer.isDrawerOpen(left));
        assertEquals("计划总结", toolbar.getTitle().toString());
        assertTrue(toolbar.getNavigationIcon() instanceof DrawerArrowBase);
        ListAdapter entries = ((ListView) activity.findViewById(R.id.plansummary_centerview_indicator)).getAdapter();
        assertEquals(8, entries.getCount());
        assertEquals("学科计划", ((TextView) entries.getView(7, null, null).findViewById(R.id.drawer_menu_item_name)).getText().toString());

        // Entry 1 switches to the department list, closes the drawer and sets the toolbar title to
        // that list's name.
        pick(activity, 1);
        assertFalse(drawer.isDrawerOpen(left));
        assertEquals("部门计划", toolbar.getTitle().toString());
        // back from a plan's page the title is still the list's
        settle(controller.pause().stop().restart().resume());
        assertEquals("部门计划", toolbar.getTitle().toString());
        assertEquals("打开菜单", toolbar.getNavigationContentDescription().toString());
        assertEquals("语文组第2周计划", titles(list(activity, DepartPlanFragment.class)).get(1));

        // The home button toggles the drawer. While it is open, the title and the navigation
        // description switch to the overview and close texts; closing restores the list's title
        // and the open text.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle(activity);
        assertTrue(drawer.isDrawerOpen(left));
        assertEquals("计划总结", toolbar.getTitle().toString());
        assertEquals("关闭菜单", toolbar.getNavigationContentDescription().toString());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle(activity);
        assertFalse(drawer.isDrawerOpen(left));
        assertEquals("部门计划", toolbar.getTitle().toString());
        // a rotation brings the centre back on my plans over the fragments that its manager restores
        PlanSummaryManagerActivity rotated = settle(controller.recreate()).get();
        assertEquals("第12周教学计划", titles(list(rotated, MyPlanFragment.class)).get(1));
        assertTrue(rotated.getSupportFragmentManager().findFragmentByTag(DepartPlanFragment.class.getName()).isHidden());
        rotated.finish();

        // a later start keeps the drawer shut; without the server's key there is no discipline entry
        PreferenceManager.getDefaultSharedPreferences(activity).edit().remove("com.common.library.config.ip.primarykey").commit();
        // The preference was removed just above, so this start builds the drawer without the
        // discipline entry, giving 7 entries.
        PlanSummaryManagerActivity second = openCentre(false);
        assertFalse(((DrawerLayout) second.findViewById(R.id.drawer_layout)).isDrawerOpen(second.findViewById(R.id.plansummary_left_drawer)));
        assertEquals(7, ((ListView) second.findViewById(R.id.plansummary_centerview_indicator)).getAdapter().getCount());
    }

    @Test
    public void eachEntryShowsItsListAndATapOpensThePlanOrTheSearch() {
        PlanSummaryManagerActivity activity = openCentre(true);
        assertEquals("第12周教学计划", titles(list(activity, MyPlanFragment.class)).get(1));
        // Columns: drawer position, list fragment, expected first plan title, and search type sent
        // to SearchPlanSummaryActivity, where 0 means the list has no search row. Entry 0 is
        // checked above and entry 5, the shared tabs, below.
        Object[][] entries = {
                {1, DepartPlanFragment.class, "语文组第2周计划", 2},
                {2, UnitPlanFragment.class, "学校第2周工作安排", 3},
                {3, OtherPlanFragment.class, "李四第2周教学计划", 4},
                {4, PlanSummaryFragment.class, "李四第1周工作总结", 0},
                {6, PlanSummaryFragment2.class, "李四第2周教学计划", 7},
                {7, DisciplinePlanFragment.class, "数学学科第2周计划", 8},
        };
        for (Object[] entry : entries) {
            pick(activity, (Integer) entry[0]);
            @SuppressWarnings("unchecked")
            RecyclerView list = list(activity, (Class<? extends Fragment>) entry[1]);
            List<String> titles = titles(list);
            int searchType = (Integer) entry[3];
            // the lists with a search row have it first
            assertEquals(entry[1] + " search row", searchType != 0, titles.get(0).isEmpty());
            // With a search row the first plan sits at index 1, otherwise at 0; the plan-summary
            // list (type 0) starts directly with a plan.
            assertEquals(entry[2], titles.get(searchType == 0 ? 0 : 1));
            if (searchType != 0) {
                // The search button lives inside the search row, which row() scrolls to and binds
                // before the click.
                row(list, 0).findViewById(R.id.plan_item_search).performClick();
                Intent search = nextStarted(activity);
                assertEquals(SearchPlanSummaryActivity.class.getName(), search.getComponent().getClassName());
                assertEquals(searchType, search.getIntExtra(KEY_ID, -1));
            }
        }

        // the shared entry holds two tabs: shared with me, my shared
        pick(activity, 5);
        Fragment manager = activity.getSupportFragmentManager().findFragmentByTag(PlanManagerFragment.class.getName());
        ViewPager pager = (ViewPager) manager.getView().findViewById(R.id.pager);
        com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter pages =
                (com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter) pager.getAdapter();
        // The shared tabs have no search row, so their first plan is at index 0.
        assertEquals("李四第2周教学计划", titles(list(pages.getPage(0))).get(0));
        RecyclerView mine = list(pages.getPage(1));
        assertEquals("第12周教学计划", titles(mine).get(0));

        // Tapping a plan row starts its page with the plan's id as a String extra.
        row(mine, 0).performClick();
        Intent show = nextStarted(activity);
        assertEquals(PlanSummaryShowActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("wp1012", show.getStringExtra(KEY_ID));
    }

    @Test
    public void sharedTabsRefreshFromTheMenuTheTabThatShows() {
        PlanSummaryManagerActivity activity = openCentre(false);
        pick(activity, 5);
        Fragment manager = activity.getSupportFragmentManager().findFragmentByTag(PlanManagerFragment.class.getName());
        com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter pages =
                (com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter)
                        ((ViewPager) manager.getView().findViewById(R.id.pager)).getAdapter();
        RecyclerView sharedWithMe = list(pages.getPage(0));
        // Before the change only one plan is shared with the user.
        assertEquals(1, titles(sharedWithMe).size());

        // The plan is owned by u1002 and shared with u1001, and its addTime is newer than the
        // seeded plans, so after the refresh it heads the list.
        JsonObject plan = addPlan("wp9001", "u1002", "personal", "2017-06-01 08:00:00");
        JsonArray with = new JsonArray();
        with.add("u1001");
        plan.add("sharedWith", with);
        try {
            // The refresh menu item reloads the tab that is showing, so the shared-with-me list
            // grows from 1 to 2 rows.
            shadowOf(activity).clickMenuItem(R.id.actionbar_item_refresh);
            waitFor(() -> rows(sharedWithMe).size() == 2);
            assertEquals("新计划wp9001", titles(sharedWithMe).get(0));
        } finally {
            synchronized (server) {
                server.data().getAsJsonArray("weekplans").remove(plan);
            }
        }
    }

    @Test
    public void myPlansLoadMoreUntilAShortPageAndPullToRefresh() {
        PlanSummaryManagerActivity activity = openCentre(false);
        RecyclerView list = list(activity, MyPlanFragment.class);
        // first page: the search row and ten plans
        assertEquals(11, titles(list).size());

        // Scrolling far past the end triggers a load-more; the second page holds two plans, so the
        // list grows from 11 rows to 13.
        list.scrollBy(0, 100000);
        waitFor(() -> rows(list).size() == 13);
        assertEquals("第1周教学计划", titles(list).get(12));
        // two plans make a short page: the end of the list asks for nothing more
        list.scrollBy(0, 100000);
        // Half a second of idle time gives any extra request the chance to land; the count stays
        // 13 because a page shorter than ten ends the list.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(13, list.getAdapter().getItemCount());

        JsonObject plan = addPlan("wp9002", "u1001", "personal", "2017-06-02 08:00:00");
        try {
            list.scrollToPosition(0);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            View pull = activity.findViewById(R.id.pull_to_refresh);
            long t = SystemClock.uptimeMillis();
            // Down at y 10, moves to 400 and 420, then up: the drag is long enough for the
            // pull-to-refresh view to start a refresh.
            float[] ys = {10, 400, 420, 420};
            int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
            for (int i = 0; i < ys.length; i++) {
                pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0));
            }
            waitFor(() -> "新计划wp9002".equals(rows(list).get(1)));
            // The refresh replaces the list with one first page, so the count is back to 11
            // (search row and ten plans) rather than 14.
            assertEquals(11, titles(list).size());
        } finally {
            synchronized (server) {
                server.data().getAsJsonArray("weekplans").remove(plan);
            }
        }
    }

    @Test
    public void aFailedLoadMoreIsAskedAgainAndAPullDuringALoadMoreStopsItsSpinner() {
        // ten more plans in each list, so that every list has a second page
        List<JsonObject> added = new ArrayList<>();
        JsonArray me = new JsonArray();
        me.add("u1001");
        JsonArray other = new JsonArray();
        other.add("u1002");
        // Each of the ten rounds uses a distinct day from 2017-02-10 to 2017-02-19, so the added
        // plans keep a fixed order.
        for (int i = 0; i < 10; i++) {
            String day = "2017-02-" + (10 + i) + " 08:00:00";
            for (String level : new String[]{"department", "unit", "discipline"}) {
                // The id uses the second letter of the level, for example wp8e0, wp8n0 and wp8i0
                // for department, unit and discipline in round 0, so the ids stay distinct.
                added.add(addPlan("wp8" + level.charAt(1) + i, "u1002", level, day));
            }
            // This plan is reported to, shared with and followed by the user, so it reaches the
            // lists that take plans from others; the next one is the user's own plan, shared with
            // u1002.
            JsonObject toMe = addPlan("wp8p" + i, "u1002", "personal", day);
            toMe.add("reportTo", me);
            toMe.add("sharedWith", me);
            toMe.add("attentionBy", me);
            JsonObject mine = addPlan("wp8m" + i, "u1001", "personal", day);
            mine.add("sharedWith", other);
            added.add(toMe);
            added.add(mine);
        }
        try {
            PlanSummaryManagerActivity activity = openCentre(true);
            // drawer entry, list (or shared tab) and the rows of its second page
            Object[][] entries = {
                    {0, MyPlanFragment.class, 10}, {1, DepartPlanFragment.class, 1}, {2, UnitPlanFragment.class, 1},
                    {3, OtherPlanFragment.class, 2}, {4, PlanSummaryFragment.class, 1},
                    {6, PlanSummaryFragment2.class, 1}, {7, DisciplinePlanFragment.class, 1},
                    {5, 0, 1}, {5, 1, 1},
            };
            for (Object[] entry : entries) {
                pick(activity, (Integer) entry[0]);
                RecyclerView list;
                // An Integer in the second column selects a tab of the shared entry's pager, which
                // is switched to before its list is read.
                if (entry[1] instanceof Integer) {
                    Fragment manager = activity.getSupportFragmentManager().findFragmentByTag(PlanManagerFragment.class.getName());
                    ViewPager pager = (ViewPager) manager.getView().findViewById(R.id.pager);
                    pager.setCurrentItem((Integer) entry[1]);
                    list = list(((com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter) pager.getAdapter()).getPage((Integer) entry[1]));
                } else {
                    @SuppressWarnings("unchecked")
                    Class<? extends Fragment> type = (Class<? extends Fragment>) entry[1];
                    list = list(activity, type);
                }
                // The size of the first page, against which the second page's rows are counted.
                int first = titles(list).size();
                // the server can't be reached: the load-more fails
                TestSupport.serverOutOfReach();
                // Toasts are reset so the wait below sees only the toast raised by the failed
                // load-more.
                ShadowToast.reset();
                AttendanceKit.dragPastEnd(list);
                waitFor(() -> ShadowToast.getLatestToast() != null);
                TestSupport.server();
                // the next load-more asks for the same page again; a pull while it runs sends nothing and stops
                synchronized (server) {
                    AttendanceKit.dragPastEnd(list);
                    shadowOf(getMainLooper()).idle();
                    list.scrollToPosition(0);
                    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
                    // The list's parent is the pull-to-refresh view that the spinner check casts
                    // to below.
                    View pull = (View) list.getParent();
                    long t = SystemClock.uptimeMillis();
                    float[] ys = {10, 400, 420, 420};
                    int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
                    for (int i = 0; i < ys.length; i++) {
                        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0));
                    }
                }
                int more = (Integer) entry[2];
                // The list grows by exactly one second page, which shows the failed page was
                // requested again rather than skipped or loaded twice.
                waitFor(() -> rows(list).size() == first + more);
                assertFalse(entry[1] + " spinner", ((com.yalantis.phoenix.PullToRefreshView) list.getParent()).isRefreshing());
            }
        } finally {
            // Every added plan is removed and the server made reachable again even when an
            // assertion failed, so later tests see the seeded data.
            synchronized (server) {
                for (JsonObject plan : added) server.data().getAsJsonArray("weekplans").remove(plan);
            }
            TestSupport.server();
        }
    }

    @Test
    public void searchFindsPlansOfTheListPagesByTheFooterAndAnEmptyKeywordSendsNothing() {
        // Search type 1 is passed as the int extra, the value the department list sends.
        SearchPlanSummaryActivity activity = Robolectric.buildActivity(SearchPlanSummaryActivity.class,
                new Intent().putExtra(KEY_ID, 1)).setup().get();
        ListView results = (ListView) activity.findViewById(R.id.search_resule_list);
        EditText input = (EditText) activity.findViewById(R.id.search_plan_input);

        // A search with empty input sends nothing: no dialog is shown, the results stay empty and
        // the empty-state text view stays visible.
        activity.findViewById(R.id.search_plan_start).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, results.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textview).getVisibility());

        input.setText("教学计划");
        activity.findViewById(R.id.search_plan_start).performClick();
        // ten plans and the footer
        waitFor(() -> results.getAdapter().getCount() == 11);
        TextView footer = (TextView) results.getAdapter().getView(10, null, results);
        assertEquals("点击加载更多", footer.getText().toString());
        // a failed page is asked for again, and for the keyword of the search that shows
        TestSupport.serverOutOfReach();
        // With the server out of reach, the footer's load fails and its label returns to the
        // load-more text.
        footer.performClick();
        waitFor(() -> "点击加载更多".equals(footer.getText().toString()));
        TestSupport.server();
        // The input changes before the footer is clicked, but the page requested still uses the
        // keyword of the search shown, so the results grow to 13 and the footer shows that there
        // are no more.
        input.setText("第1");
        footer.performClick();
        waitFor(() -> results.getAdapter().getCount() == 13);
        assertEquals("没有更多了", footer.getText().toString());
        // The progress dialog shown for the load has been dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        input.setText("第1");
        // A new search with the new keyword replaces the results rather than adding to them.
        activity.findViewById(R.id.search_plan_start).performClick();
        waitFor(() -> results.getAdapter().getCount() == 5);
        assertEquals("第12周教学计划", ((WeekPlan) results.getItemAtPosition(0)).title);
        // Tapping a result starts the plan's page with its id and finishes the search activity.
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        Intent show = nextStarted(activity);
        assertEquals(PlanSummaryShowActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("wp1012", show.getStringExtra(KEY_ID));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void planPageFromAMessageShowsThePlanMarksTheMessageReadAndDownloadsTheAttachment() throws Exception {
        PushMessage message = new PushMessage();
        message.id = "wp1012";
        message.type = 1273;
        message.title = "第12周教学计划";
        message.mobileClientUserId = "u1001";
        // The message is stored first so that the plan page finds it in the database when it
        // opens.
        MessageDao dao = new MessageDao(RuntimeEnvironment.getApplication());
        dao.insert(message);
        // createTargetIntent picks the target activity from the message, here the plan page, and
        // carries the message's id.
        Intent intent = AppUtils.createTargetIntent(RuntimeEnvironment.getApplication(), message);
        assertEquals(PlanSummaryShowActivity.class.getName(), intent.getComponent().getClassName());

        PlanSummaryShowActivity activity = Robolectric.buildActivity(PlanSummaryShowActivity.class, intent).setup().get();
        // The title is empty until the plan has loaded, so its length is polled.
        waitFor(() -> text(activity, R.id.plan_summary_show_title).length() > 0);
        assertEquals("第12周教学计划", text(activity, R.id.plan_summary_show_title));
        assertEquals("教师周计划", text(activity, R.id.plan_summary_show_type));
        assertEquals("第12周[1]", text(activity, R.id.plan_summary_show_rangestate));
        assertEquals("所属： 城关第一中学", text(activity, R.id.plan_summary_show_board));
        assertEquals("张三 发布于 05-12 08:00", text(activity, R.id.plan_summary_show_createinfo));
        WebView content = (WebView) activity.findViewById(R.id.plan_summary_show_content);
        assertTrue(shadowOf(content).getLastLoadData().data.contains("第12周：备课"));
        assertEquals(1, dao.queryByMessageId("wp1012").unread);

        // the plan header, the attachments' topic row, the file
        ListView panel = (ListView) activity.findViewById(R.id.plan_summary_show_corepanel);
        // The panel's rows are the plan header, the attachments' topic row and one file, so
        // position 2 is the file.
        assertEquals(3, panel.getAdapter().getCount());
        panel.performItemClick(panel.getAdapter().getView(2, null, panel), 2, 2);
        Intent download = null;
        // The last broadcast with the download action is kept, carrying the file to download.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.tordavan.action.ACTION_DOWNLOAD".equals(sent.getAction())) download = sent;
        }
        assertNotNull(download);
        FileEntity file = download.getParcelableExtra("com.tordavan.office.KEY_DATA");
        assertEquals("第12周课表.doc", file.name);
        // the receiver saves what the server serves at the file's path
        File saved = new File(AppResources.photosDir, file.name);
        // The wait accepts either the success or the failure toast, so a failed download shows up
        // as a mismatch on the next line rather than as a timeout.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).matches("(文件已保存到|下载失败)：.*"));
        assertEquals("文件已保存到：" + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        // The file's content is compared with its name, which is what the test server serves at
        // the file's path.
        assertEquals(file.name, new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void commentsListAndSendAndLeaderInstructionsShowInTheirTabs() {
        // a second leader note, from a terminal with no type
        JsonObject note = new JsonObject();
        note.addProperty("replayId", "wp1012-p2");
        note.addProperty("businessId", "wp1012");
        note.addProperty("content", "同意。");
        note.addProperty("userName", "李四");
        note.addProperty("addtime", "2017-05-17 09:00:00");
        synchronized (server) {
            // The note is added to the plan's ldpzList under the server lock, before the plan page
            // loads, so the page hands it over with the plan.
            TestSupport.record("weekplans", "id", "wp1012").getAsJsonArray("ldpzList").add(note);
        }
        PlanSummaryShowActivity show = Robolectric.buildActivity(PlanSummaryShowActivity.class,
                new Intent().putExtra(KEY_ID, "wp1012")).setup().get();
        waitFor(() -> text(show, R.id.plan_summary_show_title).length() > 0);
        show.findViewById(R.id.plan_summary_show_comment).performClick();
        Intent intent = nextStarted(show);
        assertEquals(PlanCommentManagerActivity.class.getName(), intent.getComponent().getClassName());

        // The comment activity is built from the intent the plan page started, so it gets whatever
        // the page passed along.
        PlanCommentManagerActivity activity = Robolectric.buildActivity(PlanCommentManagerActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter pages =
                (com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter) pager.getAdapter();
        View comments = pages.getPage(0).getView();
        ListView commentList = (ListView) comments.findViewById(R.id.plan_comments_list);
        waitFor(() -> commentList.getAdapter().getCount() > 0);
        int before = commentList.getAdapter().getCount();
        assertEquals("计划很详细。", ((TextView) commentList.getAdapter().getView(0, null, commentList)
                .findViewById(R.id.notify_show_comment_content)).getText().toString());

        // empty text is ignored
        View send = comments.findViewById(R.id.plan_comment_send);
        // The latest dialog is recorded so the empty send can be shown to open no new dialog.
        Dialog last = ShadowDialog.getLatestDialog();
        send.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertSame(last, ShadowDialog.getLatestDialog());
        assertEquals(before, commentList.getAdapter().getCount());
        ((EditText) comments.findViewById(R.id.plan_comment_input)).setText("已阅，同意。");
        send.performClick();
        // A successful send adds one row and clears the input.
        waitFor(() -> commentList.getAdapter().getCount() == before + 1);
        assertEquals("", ((EditText) comments.findViewById(R.id.plan_comment_input)).getText().toString());

        // leader instructions: the list the plan's page handed over
        ListView instructions = (ListView) pages.getPage(1).getView().findViewById(R.id.leadership_instruction_listdatas);
        assertEquals("请补充听课安排。", ((TextView) instructions.getAdapter().getView(0, null, instructions)
                .findViewById(R.id.instru_item_content)).getText().toString());
        // Row 1 is the note added above, and getCompoundDrawables()[0] is the left drawable, null
        // for a note with no type.
        TextView untyped = (TextView) instructions.getAdapter().getView(1, null, instructions).findViewById(R.id.instru_item_publishinfo);
        assertNull(untyped.getCompoundDrawables()[0]);

        // the next comment list has the reply sent
        PlanCommentManagerActivity again = Robolectric.buildActivity(PlanCommentManagerActivity.class, intent).setup().get();
        ListView again0 = (ListView) ((com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter)
                ((ViewPager) again.findViewById(R.id.pager)).getAdapter()).getPage(0).getView().findViewById(R.id.plan_comments_list);
        waitFor(() -> again0.getAdapter().getCount() == before + 1);
        assertEquals("已阅，同意。", ((com.tordavan.office.entity.Reply) again0.getAdapter().getItem(before)).content);
    }
}
