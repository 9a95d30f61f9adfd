/*
 * Drives the app's shell under Robolectric against the test server from TestSupport: each test
 * sets up login state, opens an activity, and follows the intents it starts to reach the next
 * screen. The static helpers open an activity and idle the main looper, poll for the next started
 * activity or a toast, search a view tree by type, and click list rows. ShellSettingsTest imports
 * these helpers. mainScreen logs in, opens AppDoorActivity and waits until a dialog exists, so
 * tests built on it begin with the update dialog already shown. Static state such as
 * JobServiceManager's instance outlives a test, which is why one test clears it by reflection.
 */
package com.tordavan.office.action;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tordavan.office.R;
import com.tordavan.office.TestSupport;
import com.tordavan.office.action.fragment.AppsFragment;
import com.tordavan.office.action.fragment.MessageFragment;
import com.tordavan.office.database.dao.MessageDao;
import com.tordavan.office.entity.LoginEntity;
import com.tordavan.office.entity.ModuleEntity;
import com.tordavan.office.entity.PushMessage;
import com.tordavan.office.entity.ServerConfig;
import com.tordavan.office.server.OfficeServer;
import com.tordavan.office.service.KeepLiveService;
import com.tordavan.office.ui.AppResources;
import com.tordavan.office.util.ParseText;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The shell's jobs from the app's start: splash, login and unit choice, the main screen, the Apps tab, update and download. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

    /**
     * The server comes from TestSupport.server(). Its baseUrl and data are compared with what the
     * screens store and show.
     */
    final OfficeServer server = TestSupport.server();
    /**
     * Robolectric's application for the running test. Broadcasts are sent through it, default
     * preferences are read from it, and starts made from an application context are read from its
     * shadow.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start, post-create, resume and visible. Idling the main looper
     * afterwards runs whatever those callbacks posted, so views and queued handlers are settled
     * before the caller asserts.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** Waits for the next screen the activity starts. */
    static Intent next(Activity activity) {
        // A one-slot array lets the lambda keep the intent it polls, because a lambda can only
        // capture effectively final locals.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call to next consumes one
        // start. Two calls in a row therefore see two different screens. The poll limit passed to
        // waitFor is 10000.
        TestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 10000);
        return next[0];
    }

    /**
     * Returns the text of the newest toast Robolectric recorded, so a check must come after the
     * action that shows it. Older toasts are not visible here.
     */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Polls until the newest toast equals text, for toasts that follow a background server call.
     * text.equals also handles a null toast, which is what is returned before any toast appears.
     */
    static void waitToast(String text) {
        TestSupport.waitFor(() -> text.equals(toast()), 10000);
    }

    /**
     * Depth-first, pre-order search that returns the first view that is an instance of type, the
     * root included, or null if there is none. For example, a GridView nested inside the Apps tab
     * is found after the subtrees of its earlier siblings have been searched.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void click(ListView list, int position) {
        // Builds the row view from the adapter and passes the position as both position and id.
        // The list's OnItemClickListener then receives the same row and index that a tap on that
        // row would give.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The main screen of a logged-in user, its update dialog (a newer version is stored) answered later. */
    static AppDoorActivity mainScreen(String username) {
        // Stores a live session for username so the main screen opens as logged in.
        TestSupport.login(username);
        AppDoorActivity door = open(AppDoorActivity.class, new Intent());
        // The update check finishes asynchronously. Waiting for a dialog lets later code fetch it
        // with ShadowDialog.getLatestDialog.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000);
        return door;
    }

    @Test
    public void freshInstallOpensTheLoginScreen() {
        // With no stored login, the splash sends the user to the login screen.
        SplashActivity splash = open(SplashActivity.class, new Intent());
        // Read directly instead of through next, because the splash has already started login by
        // the time setup and idling return.
        Intent login = shadowOf(splash).getNextStartedActivity();
        assertEquals(OfficeLoginActivity.class.getName(), login.getComponent().getClassName());
        // isFinishing shows that the splash called finish after starting login.
        assertTrue(splash.isFinishing());
        OfficeLoginActivity screen = open(OfficeLoginActivity.class, login);
        // On a fresh install no unit is chosen yet, so the unit field shows only its hint.
        assertEquals("点击选择单位", ((TextView) screen.findViewById(R.id.login_unit_name)).getHint().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.login_submit).getVisibility());
    }

    @Test
    public void storedLiveSessionOpensTheMainScreenWithFourTabs() throws Exception {
        TestSupport.login("zhangsan");
        SplashActivity splash = open(SplashActivity.class, new Intent());
        // next is used because the session is checked with the server before the main screen is
        // started, as deadSessionLogsOutAndOpensLogin shows.
        Intent main = next(splash);
        assertEquals(AppDoorActivity.class.getName(), main.getComponent().getClassName());
        // with the server out of reach the push binding is retried until the screen stops
        TestSupport.serverOutOfReach();
        // Snapshot of the threads alive before the screen opens. Any new thread named Timer-… that
        // appears afterwards is taken to be the screen's retry timer.
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        // Kept as a controller so the same activity can be recreated and then torn down.
        ActivityController<AppDoorActivity> controller = Robolectric.buildActivity(AppDoorActivity.class, main).setup();
        AppDoorActivity door = controller.get();
        // The navigation bar holds four tab views, and the message tab is the one added and shown
        // first.
        assertEquals(4, ((ViewGroup) door.findViewById(R.id.base_views_navigations)).getChildCount());
        assertTrue(door.getSupportFragmentManager().findFragmentByTag(MessageFragment.class.getName()).isAdded());

        // a rotation on the Apps tab: the screen stops, and so do its retries; it comes back on the
        // message tab over the tabs that its fragment manager restores
        Thread retries = null;
        // Keeps the last new thread whose name starts with Timer-. java.util.Timer names its
        // thread Timer- followed by a number.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (!before.contains(t) && t.getName().startsWith("Timer-")) retries = t;
        // Switches to Apps before the rotation, so the restored screen must show the message tab
        // over a selection that was Apps.
        door.findViewById(R.id.base_navigation_app).performClick();
        shadowOf(getMainLooper()).idle();
        door = controller.recreate().get();
        shadowOf(getMainLooper()).idle();
        // Waits up to 1000 ms for the timer thread to end once the old screen has stopped.
        retries.join(1000);
        assertFalse(retries.isAlive());
        // After recreation the message fragment is shown and the restored Apps fragment stays
        // hidden.
        assertFalse(door.getSupportFragmentManager().findFragmentByTag(MessageFragment.class.getName()).isHidden());
        assertTrue(door.getSupportFragmentManager().findFragmentByTag(AppsFragment.class.getName()).isHidden());
        // Runs the rest of the lifecycle so the recreated screen stops as well.
        controller.pause().stop().destroy();
    }

    @Test
    public void deadSessionLogsOutAndOpensLogin() throws Exception {
        // A saved login whose validate code the server does not recognize, with the logged-in flag
        // set: the splash checks it and finds the session dead.
        org.json.JSONObject stale = new org.json.JSONObject();
        stale.put("userid", "u1001").put("username", "zhangsan").put("validateCode", "no-such-session");
        LoginEntity.onSaveLogin(stale);
        LoginEntity.setLoginState(true);
        SplashActivity splash = open(SplashActivity.class, new Intent());
        assertEquals(OfficeLoginActivity.class.getName(), next(splash).getComponent().getClassName());
        // The session-timeout toast and the cleared login flag show that the splash logged out
        // before opening login.
        assertEquals(app.getString(R.string.login_session_timeout), toast());
        assertFalse(LoginEntity.getLoginState());
    }

    @Test
    public void loginWithTheUnitChosenFromTheServerListOpensTheMainScreen() {
        // Removing the stored server address makes the login screen start with no unit, so
        // choosing one must store it again.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("com.common.library.config.ipaddress").commit();
        OfficeLoginActivity login = open(OfficeLoginActivity.class, new Intent());
        login.findViewById(R.id.login_unit_name).performClick();
        // Clicking the unit field starts the server search for a result. The request is kept so
        // the result can later be handed back with receiveResult.
        Intent request = shadowOf(login).getNextStartedActivity();
        assertEquals(ServersSearchActivity.class.getName(), request.getComponent().getClassName());

        ServersSearchActivity search = open(ServersSearchActivity.class, request);
        ListView results = (ListView) search.findViewById(R.id.search_servers_results);
        search.findViewById(R.id.search_servers_submit).performClick();
        // An empty query is refused with a toast straight away, without any wait.
        assertEquals("请输入要搜索的单位名称", toast());
        ((EditText) search.findViewById(R.id.search_servers_input)).setText("第一");
        // Clicking inside the poll resends the search on every check until the result list holds
        // exactly one match.
        TestSupport.waitFor(() -> {
            search.findViewById(R.id.search_servers_submit).performClick();
            return results.getAdapter().getCount() == 1;
        }, 10000);
        // Choosing the row sets RESULT_OK and puts the chosen ServerConfig in the result under
        // KEY_DATA.
        click(results, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        ServerConfig chosen = shadowOf(search).getResultIntent().getParcelableExtra("com.tordavan.office.KEY_DATA");
        assertEquals("城关第一中学", chosen.serverName);

        // Robolectric does not pass results between activities built separately, so the search's
        // result intent is handed to the login screen by hand.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals("城关第一中学", ((TextView) login.findViewById(R.id.login_unit_name)).getText().toString());
        // Choosing a unit stores the server's base address and the unit key 1001 in default
        // preferences, and both are later read by login.
        assertEquals(server.baseUrl(), PreferenceManager.getDefaultSharedPreferences(app).getString("com.common.library.config.ipaddress", null));
        assertEquals("1001", PreferenceManager.getDefaultSharedPreferences(app).getString("com.common.library.config.ip.primarykey", null));

        ((EditText) login.findViewById(R.id.login_username_input)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.login_password_input)).setText(TestSupport.PASSWORD);
        login.findViewById(R.id.login_submit).performClick();
        // A successful login sets the logged-in flag and stores the server's screen name for the
        // user.
        assertEquals(AppDoorActivity.class.getName(), next(login).getComponent().getClassName());
        assertTrue(LoginEntity.getLoginState());
        assertEquals("张三", LoginEntity.getLoginResult().screenname);

        // next has already consumed the main-screen start, so this call returns the
        // retrieve-password start.
        login.findViewById(R.id.login_retrieve_password).performClick();
        assertEquals(RetrievePasswordActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void reloginBroadcastOpensLoginAndClosesTheOpenScreens() {
        AppDoorActivity door = mainScreen("zhangsan");
        // Login is started from the application context, so its intent is read from the
        // application's shadow rather than the activity's.
        app.sendBroadcast(new Intent("com.tordavan.office.ACTION_AGAIN_LOGIN"));
        shadowOf(getMainLooper()).idle();
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(OfficeLoginActivity.class.getName(), again.getComponent().getClassName());
        OfficeLoginActivity login = open(OfficeLoginActivity.class, again);
        assertTrue(door.isFinishing());
        // The main screen is finishing, and the login form is filled in with the last user name.
        assertEquals("zhangsan", ((EditText) login.findViewById(R.id.login_username_input)).getText().toString());
    }

    @Test
    public void mainScreenTabsBadgeBackPushRoleChatAndKeepAlive() throws Exception {
        // JobServiceManager keeps the first context it is given: a screen of an earlier test
        java.lang.reflect.Field manager = com.tordavan.office.service.JobServiceManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        // Setting the static field to null makes the next lookup build a new instance bound to
        // this test's screen.
        manager.set(null, null);
        AppDoorActivity door = mainScreen("zhangsan");
        ImageView badge = (ImageView) door.findViewById(R.id.base_navigation_message_count);
        // The transparent drawable means there are no unread messages.
        assertEquals(R.drawable.transparent, shadowOf(badge.getDrawable()).getCreatedFromResId());
        PushMessage message = new PushMessage();
        message.id = "shell-1";
        message.title = "会议通知";
        message.type = 0;
        message.mobileClientUserId = "u1001";
        // The message is inserted into the local database first, and its row id becomes seq, so
        // the broadcast refers to a stored row.
        message.seq = (int) new MessageDao(app).insert(message);
        app.sendBroadcast(new Intent("com.tordavan.sns.action.ACTION_UPDATE_MESSAGE").putExtra("com.tordavan.office.KEY_DATA", message));
        shadowOf(getMainLooper()).idle();
        // After the update broadcast the badge switches to the red count shape.
        assertEquals(R.drawable.shapecount_red, shadowOf(badge.getDrawable()).getCreatedFromResId());

        door.findViewById(R.id.base_navigation_app).performClick();
        shadowOf(getMainLooper()).idle();
        // Selecting a tab also sets the activity title to the tab's name.
        assertEquals("应用", door.getTitle().toString());
        assertTrue(door.getSupportFragmentManager().findFragmentByTag(AppsFragment.class.getName()).isVisible());
        assertTrue(door.getSupportFragmentManager().findFragmentByTag(MessageFragment.class.getName()).isHidden());

        // 推送绑定、角色、聊天登录、保活任务
        TestSupport.waitFor(() -> bound("zhangsan"), 15000);
        // The role comes from the server after login. Role 1 is the value this user's record
        // gives.
        TestSupport.waitFor(() -> LoginEntity.getUserRole() == 1, 10000);
        // The chat client id is the MD5 of the user id followed by the screen name, here u1001 and
        // 张三.
        TestSupport.waitFor(() -> BaseApplication.getAVIMClient() != null
                && BaseApplication.getAVIMClient().getClientId().equals(ParseText.encodeByMD5("u1001张三")), 10000);
        // The keep-alive job is looked up by its fixed id 1716 and must target KeepLiveService.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1716);
        assertEquals(KeepLiveService.class.getName(), job.getService().getClassName());

        // The first back press only shows the press-again hint and keeps the screen. A second
        // press finishes it.
        door.onBackPressed();
        assertEquals("再按一次退出程序", toast());
        assertFalse(door.isFinishing());
        door.onBackPressed();
        assertTrue(door.isFinishing());
    }

    /**
     * Returns true when a server push binding has appAccount equal to username and userId equal to
     * the client id saved in preferences. The has check skips bindings with no account, and an
     * unsaved client id is compared as the empty string.
     */
    private boolean bound(String username) {
        for (JsonElement e : TestSupport.records("pushBindings")) {
            JsonObject b = e.getAsJsonObject();
            if (b.has("appAccount") && b.get("appAccount").getAsString().equals(username)
                    && b.get("userId").getAsString().equals(PreferenceManager.getDefaultSharedPreferences(app)
                    .getString("com.tordavan.office.push.key.CLIENTID", ""))) return true;
        }
        return false;
    }

    @Test
    public void appsTabShowsTheModulesAndRoutesByModuleId() {
        AppDoorActivity door = mainScreen("zhangsan");
        door.findViewById(R.id.base_navigation_app).performClick();
        shadowOf(getMainLooper()).idle();
        // Fragments are found by their class name used as the tag.
        View tab = door.getSupportFragmentManager().findFragmentByTag(AppsFragment.class.getName()).getView();
        assertEquals("张三", ((TextView) tab.findViewById(R.id.screen_app_screenname)).getText().toString());
        assertEquals("城关第一中学", ((TextView) tab.findViewById(R.id.screen_app_unitname)).getText().toString());
        // The grid and its adapter exist only after the modules arrive from the server, so both
        // are polled. For this user the adapter then holds 8 modules.
        TestSupport.waitFor(() -> find(tab, GridView.class) != null && find(tab, GridView.class).getAdapter() != null, 10000);
        GridView grid = find(tab, GridView.class);
        assertEquals(8, grid.getAdapter().getCount());

        // Each pair maps a module id to the activity a click on that module must start.
        String[][] routes = {{"1650", NoticeListActivity.class.getName()}, {"1651", CheckManagerActivity.class.getName()},
                {"1658", PlanSummaryManagerActivity.class.getName()}, {"1100", NewsActivity.class.getName()},
                {"1672", VideoMettingActivity.class.getName()}, {"1648", NotificationSendWebActivity.class.getName()},
                {"1701", CustomizedActivity.class.getName()}};
        for (String[] route : routes) {
            // Looks the position up by module id, so the check does not depend on the order of the
            // grid.
            int position = position(grid, Integer.parseInt(route[0]));
            grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
            // next consumes each click's start, so every module in the loop is checked against its
            // own intent.
            Intent intent = next(door);
            assertEquals(route[1], intent.getComponent().getClassName());
            // Module 1648 gets the send page with the user's info in the query. Module 1701 gets
            // the calendar page and its title as extras.
            if (route[0].equals("1648")) {
                assertTrue(intent.getStringExtra("com.dorrevex.hybrid.KEY_TOOLBAR_URL").startsWith("web/notice/send.html?userinfo="));
            } else if (route[0].equals("1701")) {
                assertEquals("web/calendar/index.html", intent.getStringExtra("com.dorrevex.hybrid.KEY_TOOLBAR_URL"));
                assertEquals("校历查询", intent.getStringExtra("com.dorrevex.hybrid.KEY_TOOLBAR_TITLE"));
            }
        }
    }

    /**
     * Returns the index of the first adapter item whose ModuleEntity has the given moduleId, or
     * fails the test if there is none.
     */
    private static int position(GridView grid, int moduleId) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((ModuleEntity) grid.getAdapter().getItem(i)).moduleId == moduleId) return i;
        }
        throw new AssertionError("module " + moduleId);
    }

    @Test
    public void updateDialogOffersTheNewVersionAndItsDownloadIsSaved() throws Exception {
        mainScreen("zhangsan");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("修复已知问题，优化消息提醒。",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The download is saved in AppResources.photosDir under the version's name. Deleting it
        // first makes sure the content check reads this download.
        File apk = new File(AppResources.photosDir, "1.1.0.apk");
        apk.delete();
        // The positive button starts the download. The start toast is shown as soon as the looper
        // is idled, while the saved toast follows later.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("开始下载：1.1.0.apk", toast());
        waitToast("文件已保存到：" + apk.getAbsolutePath());
        // The test server serves the package name and the version as the file's body.
        assertEquals("tordavan.mobile.android.office 1.1.0", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }
}
