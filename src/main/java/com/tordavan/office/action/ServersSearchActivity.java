/*
 * Shows server configurations the user can search and pick from, returning the chosen ServerConfig
 * to the caller as the activity result. Each onStart begins a remote load through
 * OfficeRequestService, passing a last-change value from the default SharedPreferences, or a fixed
 * early time stamp once refresh was requested. Search runs through searchServerPaths, and its
 * result replaces the contents of servers, the same list the adapter was built on, so
 * notifyDataSetChanged redraws it. Picking a row sets RESULT_OK with the config under the data key
 * and finishes.
 */
package com.tordavan.office.action;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.tordavan.office.R;
import com.tordavan.office.adapter.ServerAdapter;
import com.tordavan.office.entity.ServerConfig;
import com.tordavan.office.service.BaseHttpRequest;
import com.tordavan.office.service.OfficeRequestService;
import com.tordavan.office.ui.AppResources;
import com.tordavan.office.util.ActivityStack;

import java.util.ArrayList;

/**
 * 服务器列表
 */
public class ServersSearchActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private EditText searchInput;
    private ServerAdapter resultsAdapter;

    private OfficeRequestService serverService;

    private SharedPreferences preferences;

    /**
     * Shared with resultsAdapter, which receives it in setupViews, so it is changed in place with
     * clear and addAll and never reassigned.
     */
    private ArrayList<ServerConfig> servers = new ArrayList<ServerConfig>();

    /**
     * Set only by the refresh action and never reset, so every later load on this screen also uses
     * the fixed time stamp.
     */
    private boolean refreshing = false;

    private final String searchTag = ServersSearchActivity.class.getName();

    private void loadServers() {
        setProgressMessage(getResources().getString(R.string.search_servers_progress_message));
        showProgressDialog();
        // Falls back to "0" when nothing is stored under that key.
        String lastChange = preferences.getString("com.common.library.config.session.code", "0");
        // A refresh replaces the stored value with a fixed early time stamp and also passes the
        // refreshing flag to the request.
        if (refreshing)
            lastChange = "1970-01-01 12:00:00";
        serverService.getServerConfigUrls(searchTag, refreshing, lastChange);
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_servers_submit:
                CharSequence key = searchInput.getText();
                // Empty input stops with a toast; text that is only spaces passes this check and
                // reaches the search as an empty string after trim.
                if (TextUtils.isEmpty(key)) {
                    AppResources.showToast(this, "请输入要搜索的单位名称");
                    return;
                }
                if (!servers.isEmpty()) {
                    servers.clear();
                }
                ArrayList<ServerConfig> results = serverService.searchServerPaths(key.toString().trim());
                servers.addAll(results);
                resultsAdapter.notifyDataSetChanged();
                break;
        }
    }

    private BaseHttpRequest.DefaultResponseListener responseListener = new BaseHttpRequest.DefaultResponseListener() {
        @Override
        public void onResponseError(Object tag, VolleyError error) {
            // Only a load under searchTag closes the progress dialog, but a session timeout
            // broadcasts the re-login action for any tag.
            if (tag.equals(searchTag)) {
                dismissProgressDialog();
            }
            if (error.getErrorCode() == VolleyError.ErrorCode.SESSION_TIMEOUT) {
                // 会话过期,通知应用重新登录
                Intent sessionLost = new Intent("com.tordavan.office.ACTION_AGAIN_LOGIN");
                sendBroadcast(sessionLost);
            }
        }

        @Override
        public void onResponseResultArray(Object tag, ArrayList response) {
            // A finished load dismisses the dialog and empties the list, clearing any search
            // results shown before it.
            if (tag.equals(searchTag)) {
                dismissProgressDialog();
                servers.clear();
                resultsAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_servers_search_layout);
        ActivityStack.addActivity(this);
        serverService = new OfficeRequestService(this);
        serverService.setOnResponseResultListener(responseListener);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.only_refresh_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }

    @Override
    public void onDialogCancel(DialogInterface dialog) {
        // 进度对话框取消时取消加载请求
        serverService.cancelRequest(searchTag);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Object obj = parent.getItemAtPosition(position);
        // Rows whose item is not a ServerConfig are ignored, and the screen stays open.
        if (obj instanceof ServerConfig) {
            ServerConfig hostInfo = (ServerConfig) obj;
            Intent data = new Intent();
            data.putExtra("com.tordavan.office.KEY_DATA", hostInfo);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionbar_item_refresh:
                // A refresh is ignored while a load under searchTag is still pending.
                if (serverService.isFinishedRequest(searchTag)) {
                    refreshing = true;
                    loadServers();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, including on return from another screen, so
        // the progress dialog and load repeat then.
        loadServers();
    }

    @Override
    public void setupViews() {
        searchInput = (EditText) findViewById(R.id.search_servers_input);
        ListView resultsView = (ListView) findViewById(R.id.search_servers_results);
        resultsView.setOnItemClickListener(this);
        // The adapter is bound to servers itself, so later changes to that list appear after
        // notifyDataSetChanged.
        resultsAdapter = new ServerAdapter(this, servers);
        resultsView.setAdapter(resultsAdapter);
    }

}
