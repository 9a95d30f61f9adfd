/*
 * Opens web-backed modules from the Apps tab and checks the pages they load, their menus and how
 * navigation behaves. fromAppsTab logs in as zhangsan, opens the main screen, switches to Apps,
 * waits for the module grid, clicks the module with the given id and returns the intent that click
 * starts. Each test then opens that intent itself. Loaded addresses are read from Robolectric's
 * WebView shadow and menus from the activity shadow's options menu. The image browser is opened
 * directly with a list of paths.
 */
package com.tordavan.office.action;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.alexvasilkov.gestures.views.GestureImageView;
import com.dorrevex.library.hybrid.actions.HybridFormActivity;
import com.tordavan.office.R;
import com.tordavan.office.TestSupport;
import com.tordavan.office.action.fragment.AppsFragment;
import com.tordavan.office.entity.LoginEntity;
import com.tordavan.office.entity.ModuleEntity;
import com.tordavan.office.server.OfficeServer;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Issue 10: web modules, the repair menu, module 1648, image browsing, the photo picker. */
@RunWith(RobolectricTestRunner.class)
public class WebModulesTest {

    final OfficeServer server = TestSupport.server();

    /**
     * Builds and sets up the activity, then idles the main looper so posted work has run.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** The intent the Apps tab of 张三's main screen starts for the module. */
    static Intent fromAppsTab(int moduleId) {
        TestSupport.login("zhangsan");
        AppDoorActivity door = open(AppDoorActivity.class, new Intent());
        door.findViewById(R.id.base_navigation_app).performClick();
        shadowOf(getMainLooper()).idle();
        // A one-slot array lets the lambda keep the grid it finds.
        GridView[] grid = new GridView[1];
        // The grid and its adapter appear only after the modules arrive from the server, so both
        // are polled.
        TestSupport.waitFor(() -> (grid[0] = grid(door.getSupportFragmentManager()
                .findFragmentByTag(AppsFragment.class.getName()).getView())) != null
                && grid[0].getAdapter() != null, 10000);
        for (int i = 0; i < grid[0].getAdapter().getCount(); i++) {
            if (((ModuleEntity) grid[0].getAdapter().getItem(i)).moduleId == moduleId) {
                // Passes null as the view and the index as both position and id.
                grid[0].performItemClick(null, i, i);
                Intent[] next = new Intent[1];
                TestSupport.waitFor(() -> (next[0] = shadowOf(door).getNextStartedActivity()) != null, 10000);
                return next[0];
            }
        }
        throw new AssertionError("module " + moduleId);
    }

    /**
     * Depth-first search for the first GridView, the root included. The loop condition checks
     * instanceof, so a leaf view ends the loop before any cast is made.
     */
    static GridView grid(View root) {
        if (root instanceof GridView) return (GridView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            GridView found = grid(((ViewGroup) root).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    static WebView web(Activity activity, int id) {
        return (WebView) activity.findViewById(id);
    }

    @Test
    public void webModuleLoadsItsAddressStepsBackThroughHistoryAndRefreshes() {
        Intent intent = fromAppsTab(1701);
        // The 1701 intent turns the option menu off, so the page has no module menu.
        assertFalse(intent.getBooleanExtra(CustomizedActivity.KEY_OPTIONMENU, true));
        CustomizedActivity page = open(CustomizedActivity.class, intent);
        WebView web = web(page, R.id.customized_show_content);
        assertEquals("校历查询", page.getSupportActionBar().getTitle().toString());
        // The relative address from the extra is joined to the server's base URL.
        assertEquals(server.baseUrl() + "web/calendar/index.html", shadowOf(web).getLastLoadedUrl());
        assertNotNull(shadowOf(page).getOptionsMenu().findItem(R.id.actionbar_item_refresh));
        page.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_item_refresh));
        // The refresh item reloads the WebView exactly once.
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // 同一服务器的链接留在本页历史中，Up先后退，无历史时才关闭
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + "web/calendar/2.html"));
        shadowOf(web).setCanGoBack(true);
        page.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // With history, Up steps back one page and keeps the screen open. Without history it
        // finishes the screen.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(web).setCanGoBack(false);
        page.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(page.isFinishing());

        // An absolute address is loaded unchanged, not joined to the server base.
        intent.putExtra("com.dorrevex.hybrid.KEY_TOOLBAR_URL", "https://portal.example/calendar.html");
        CustomizedActivity absolute = open(CustomizedActivity.class, intent);
        assertEquals("https://portal.example/calendar.html", shadowOf(web(absolute, R.id.customized_show_content)).getLastLoadedUrl());
    }

    /**
     * Lists the menu's item ids in menu order, so comparisons check both the items and their
     * order.
     */
    static List<Integer> items(Menu menu) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) ids.add(menu.getItem(i).getItemId());
        return ids;
    }

    @Test
    public void repairModuleMenuFollowsTheRoleAndOpensItsPages() {
        Intent intent = fromAppsTab(1655);
        // The role arrives from the server. Waiting for role 1 before opening makes the menu
        // reflect it.
        TestSupport.waitFor(() -> LoginEntity.getUserRole() == 1, 10000);
        assertTrue(intent.getBooleanExtra(CustomizedActivity.KEY_OPTIONMENU, false));
        CustomizedActivity repair = open(CustomizedActivity.class, intent);
        Menu menu = shadowOf(repair).getOptionsMenu();
        // Role 1 gets the manager, maintain and add items in this order.
        assertEquals(Arrays.asList(R.id.actionbar_item_manager, R.id.actionbar_item_maintain, R.id.actionbar_item_add), items(menu));

        LoginEntity user = LoginEntity.getLoginResult();
        // Every repair page is given userid, the session's validate code and username as query
        // parameters, in this order.
        String query = "?userid=u1001&code=" + user.validateCode + "&username=zhangsan";
        String[][] pages = {{"mobile/repair/repairSlList.action", "受理列表"}, {"mobile/repair/repairWxList.action", "维修列表"}};
        int[] ids = {R.id.actionbar_item_manager, R.id.actionbar_item_maintain};
        // The manager and maintain items each open CustomizedActivity with their own title and
        // address.
        for (int i = 0; i < ids.length; i++) {
            repair.onOptionsItemSelected(menu.findItem(ids[i]));
            CustomizedActivity page = open(CustomizedActivity.class, shadowOf(repair).getNextStartedActivity());
            assertEquals(pages[i][1], page.getSupportActionBar().getTitle().toString());
            assertEquals(server.baseUrl() + pages[i][0] + query, shadowOf(web(page, R.id.customized_show_content)).getLastLoadedUrl());
        }
        // The add item opens HybridFormActivity on the add/edit page with the same query.
        repair.onOptionsItemSelected(menu.findItem(R.id.actionbar_item_add));
        HybridFormActivity form = open(HybridFormActivity.class, shadowOf(repair).getNextStartedActivity());
        assertEquals("我要报修", form.getSupportActionBar().getTitle().toString());
        assertEquals(server.baseUrl() + "mobile/repair/repairAddEdit.action" + query,
                shadowOf(web(form, com.dorrevex.library.hybrid.R.id.webview)).getLastLoadedUrl());

        // 角色：3 维修人员无受理，0/2 只能报修
        int[][] roles = {{3, R.id.actionbar_item_maintain, R.id.actionbar_item_add}, {0, R.id.actionbar_item_add}, {2, R.id.actionbar_item_add}};
        for (int[] role : roles) {
            // The role is changed before each new screen is built from the same intent, so its
            // menu follows the new role.
            LoginEntity.setUserRole(role[0]);
            List<Integer> expected = new ArrayList<>();
            // role[0] is the role, and the remaining entries are the expected item ids in order.
            for (int i = 1; i < role.length; i++) expected.add(role[i]);
            assertEquals(expected, items(shadowOf(open(CustomizedActivity.class, intent)).getOptionsMenu()));
        }
    }

    @Test
    public void module1648ShowsItsPageWithTheUserInfo() throws Exception {
        Intent intent = fromAppsTab(1648);
        NotificationSendWebActivity page = open(NotificationSendWebActivity.class, intent);
        assertEquals("发送通知", page.getSupportActionBar().getTitle().toString());
        String url = shadowOf(web(page, com.dorrevex.library.hybrid.R.id.webview)).getLastLoadedUrl();
        String prefix = server.baseUrl() + "web/notice/send.html?userinfo=";
        assertTrue(url, url.startsWith(prefix));
        // The userinfo parameter is URL-encoded JSON, and decoding it gives the logged-in user's
        // userid u1001.
        assertEquals("u1001", new JSONObject(URLDecoder.decode(url.substring(prefix.length()), "UTF-8")).getString("userid"));
    }

    @Test
    public void imageBrowserPagesThroughTheGivenImages() {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "http://127.0.0.1/b.png"));
        ImageBrowseActivity browse = open(ImageBrowseActivity.class, new Intent().putStringArrayListExtra("com.tordavan.office.KEY_IMAGE_PATHS", paths));
        ViewPager pager = (ViewPager) browse.findViewById(R.id.paintings_view_pager);
        // Two paths give two pages, and the first page shown is a gesture image view.
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(pager.getChildAt(0) instanceof GestureImageView);
        // Without the paths extra, no adapter is set on the pager.
        assertNull(((ViewPager) open(ImageBrowseActivity.class, new Intent()).findViewById(R.id.paintings_view_pager)).getAdapter());
    }
}
