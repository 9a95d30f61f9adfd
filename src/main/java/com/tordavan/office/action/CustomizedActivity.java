/*
 * Hosts one web page in a ProgressWebView, with the title and URL taken from intent extras. A URL
 * without an http or https scheme is prefixed with the base address stored in the default shared
 * preferences. Back, whether the key or the home arrow, steps through the web history and closes
 * the screen only when there is none left. When KEY_OPTIONMENU is set, a repair menu filtered by
 * user role opens further instances of this screen or a hybrid form, each with the login
 * credentials appended to the URL.
 */
package com.tordavan.office.action;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.tordavan.office.R;
import com.tordavan.office.entity.LoginEntity;
import com.tordavan.office.util.ActivityStack;
import com.dorrevex.library.hybrid.actions.HybridFormActivity;
import com.dorrevex.library.hybrid.views.ProgressWebView;

public class CustomizedActivity extends BaseActivity {

    private ProgressWebView mWebView;
    /**
     * A boolean extra: true shows the repair menu, and false or absent shows only refresh.
     */
    public static final String KEY_OPTIONMENU = "com.tordavan.office.KEY_OPTIONMENU";

    private void goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    private void openNewPage(int titleres, String url) {
        Intent intent = new Intent(this, CustomizedActivity.class);
        intent.putExtra("com.dorrevex.hybrid.KEY_TOOLBAR_TITLE", getResources().getString(titleres));
        LoginEntity loginUser = LoginEntity.getLoginResult();
        // The query is appended with "?", so url is expected to carry no query yet. For example,
        // "mobile/repair/repairSlList.action" becomes
        // "mobile/repair/repairSlList.action?userid=…&code=…&username=…", with each value escaped
        // by Uri.encode.
        String newurl = url + "?userid=" + Uri.encode(loginUser.userid) + "&code=" + Uri.encode(loginUser.validateCode) + "&username=" + Uri.encode(loginUser.username);
        // The URL is passed on as a relative path; the new instance's onCreate adds the base
        // address.
        intent.putExtra("com.dorrevex.hybrid.KEY_TOOLBAR_URL", newurl);
        startActivity(intent);
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_customized_layout);
        ActivityStack.addActivity(this);
        String toolbartitle = getIntent().getStringExtra("com.dorrevex.hybrid.KEY_TOOLBAR_TITLE");
        String toolbarurl = getIntent().getStringExtra("com.dorrevex.hybrid.KEY_TOOLBAR_URL");
        // Without a URL extra the title stays unchanged and the web view loads nothing.
        if (toolbarurl != null) {
            getSupportActionBar().setTitle(toolbartitle);
            // A relative path such as "mobile/a.action" is joined to the stored base address. The
            // default address is used when the preference has never been set.
            if (!toolbarurl.startsWith("http://") && !toolbarurl.startsWith("https://")) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                String ipaddress = preferences.getString("com.common.library.config.ipaddress", "http://portal.example/");
                toolbarurl = ipaddress.concat(toolbarurl);
            }
            mWebView.loadUrl(toolbarurl);
            mWebView.setWebViewClientUrl(toolbarurl);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean createRepair = getIntent().getBooleanExtra(CustomizedActivity.KEY_OPTIONMENU, false);
        if (createRepair) {
            getMenuInflater().inflate(R.menu.menu_repair_actions, menu);
            // Roles 0 and 2 lose both the manager and maintain items, role 3 loses only manager,
            // and any other role keeps the whole menu.
            switch (LoginEntity.getUserRole()) {
                case 2:
                case 0:
                    menu.removeItem(R.id.actionbar_item_manager);
                    menu.removeItem(R.id.actionbar_item_maintain);
                    break;
                case 3:
                    menu.removeItem(R.id.actionbar_item_manager);
                    break;
            }
        } else {
            getMenuInflater().inflate(R.menu.only_refresh_actions, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here: it goes one step back in the web history if possible,
        // otherwise goBack finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else
                goBack();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Returning true here skips the base class's handling of the home item.
                goBack();
                return true;
            case R.id.actionbar_item_refresh:
                mWebView.reload();
                break;
            case R.id.actionbar_item_manager:
                openNewPage(R.string.actionbar_item_accept_repair, "mobile/repair/repairSlList.action");
                break;
            case R.id.actionbar_item_maintain:
                openNewPage(R.string.actionbar_item_service_repair, "mobile/repair/repairWxList.action");
                break;
            case R.id.actionbar_item_add:
                Intent addintent = new Intent(this, HybridFormActivity.class);
                addintent.putExtra("com.dorrevex.hybrid.KEY_TOOLBAR_TITLE", getResources().getString(R.string.actionbar_item_add_repair));
                LoginEntity loginUser = LoginEntity.getLoginResult();
                // The form screen receives the same credential query as openNewPage builds, on a
                // relative path.
                String url = "mobile/repair/repairAddEdit.action?userid=" + Uri.encode(loginUser.userid) + "&code=" + Uri.encode(loginUser.validateCode) + "&username=" + Uri.encode(loginUser.username);
                addintent.putExtra("com.dorrevex.hybrid.KEY_TOOLBAR_URL", url);
                startActivity(addintent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void setupViews() {
        mWebView = (ProgressWebView) findViewById(R.id.customized_show_content);
    }
}
