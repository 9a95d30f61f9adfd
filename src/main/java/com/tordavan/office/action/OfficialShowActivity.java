/*
 * Loads one outing request by the KEY_ID extra, together with the check-type list and the waymark
 * list, and puts the matching fragment into mycheck_leave_container once all three have arrived.
 * loadData clears the three result fields and sends the three requests through one
 * AttendanceService. responseCallback stores each result under its tag and calls showRequest,
 * which does nothing while any field is still null. For any tag, an error dismisses the progress
 * dialog and shows a toast, and a session timeout broadcasts the re-login action.
 */
package com.tordavan.office.action;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.VolleyError;
import com.tordavan.office.R;
import com.tordavan.office.action.fragment.OfficialCheckFragment;
import com.tordavan.office.action.fragment.OfficialShowFragment;
import com.tordavan.office.entity.AttendanceRequest;
import com.tordavan.office.service.AttendanceService;
import com.tordavan.office.service.BaseHttpRequest;
import com.tordavan.office.ui.AppResources;
import com.tordavan.office.util.ActivityStack;

import java.util.ArrayList;

/**
 * 公出申请详情: 按 KEY_ID 加载, 审核通过的只读显示, 否则显示可修改的表单
 */
public class OfficialShowActivity extends BaseActivity {

    private AttendanceService checkService;
    /**
     * These tags route each response in responseCallback to its field, and they name the requests
     * for cancelRequest and isFinishedRequest.
     */
    private final String officialTag = "teacher.tag.network.TAG_OFFICIAL_SHOW";
    private final String typesTag = "teacher.tag.network.TAG_TYPES";
    private final String waymarksTag = "teacher.tag.network.TAG_WAYMARKS";

    // 三个请求的结果, 都到达后才显示
    private AttendanceRequest request;
    private ArrayList<Object> types;
    private ArrayList<Object> ways;

    private BaseHttpRequest.DefaultResponseListener responseCallback = new BaseHttpRequest.DefaultResponseListener<Object>() {
        @Override
        public void onResponseError(Object tag, VolleyError error) {
            dismissProgressDialog();
            AppResources.showToast(getApplicationContext(), error.getMessage());
            if (error.getErrorCode() == VolleyError.ErrorCode.SESSION_TIMEOUT)
                sendBroadcast(new Intent("com.tordavan.office.ACTION_AGAIN_LOGIN"));
            // On a server error, the KEY_ID from the intent goes to updateDelMessage as well as to
            // the error toast.
            if (error.getErrorCode() == VolleyError.ErrorCode.SERVER_ERROR) {
                updateDelMessage(getIntent().getStringExtra("com.tordavan.office.KEY_ID"));
            }
        }

        @Override
        public void onResponseResult(Object tag, Object data) {
            // Only the detail request arrives as a single object; the two lists come through
            // onResponseResultArray.
            if (tag.equals(officialTag)) {
                request = (AttendanceRequest) data;
                showRequest();
            }
        }

        @Override
        public void onResponseResultArray(Object tag, ArrayList<Object> data) {
            if (tag.equals(typesTag)) {
                types = data;
            }
            if (tag.equals(waymarksTag)) {
                ways = data;
            }
            // This call is made for every array response, so an unknown tag also reaches
            // showRequest, which returns while any field is null.
            showRequest();
        }
    };

    private void showRequest() {
        if (request == null || types == null || ways == null) {
            return;
        }
        dismissProgressDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.tordavan.office.KEY_DATA", request);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // status must parse as an integer. The value 1 selects OfficialShowFragment, which gets
        // only KEY_DATA; any other value selects OfficialCheckFragment, which also gets the types,
        // the ways and IS_UNCHECK.
        if (Integer.parseInt(request.status) == 1) {
            transaction.replace(R.id.mycheck_leave_container, OfficialShowFragment.newInstance(bundle));
        } else {
            // 类型以 String[] 传给表单
            bundle.putStringArray("com.tordavan.office.KEY_TYPE", types.toArray(new String[types.size()]));
            // The raw cast lets the Object list be stored as a Parcelable list, so its elements
            // must be Parcelable when the bundle is parcelled.
            bundle.putParcelableArrayList("check.listWays", (ArrayList) ways);
            // This is false when the extra is absent; UnCheckOfficialShowActivity sets it to true
            // before onCreate.
            bundle.putBoolean("IS_UNCHECK", getIntent().getBooleanExtra("IS_UNCHECK", false));
            transaction.replace(R.id.mycheck_leave_container, OfficialCheckFragment.newInstance(bundle));
        }
        // Results arrive asynchronously, possibly after the state is saved, and this commit does
        // not throw in that case.
        transaction.commitAllowingStateLoss();
    }

    private void loadData() {
        showProgressDialog();
        // Clearing all three fields makes a refresh wait for three fresh results instead of
        // showing stale lists with a new request.
        request = null;
        types = null;
        ways = null;
        String id = getIntent().getStringExtra("com.tordavan.office.KEY_ID");
        checkService.getCheckTypes(typesTag, 2);
        checkService.getWayMarks(waymarksTag);
        checkService.getCheckShow(officialTag, id);
        updateMessage(id);
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_leave_show_layout);
        ActivityStack.addActivity(this);
        checkService = new AttendanceService(this);
        checkService.setOnResponseResultListener(responseCallback);
        // The listener is registered before loadData so the first responses reach
        // responseCallback.
        loadData();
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
        // Only the detail request is cancelled, so request stays null and showRequest shows
        // nothing until a refresh.
        checkService.cancelRequest(officialTag);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionbar_item_refresh:
                // This stops a second load from starting while the detail request is still
                // running.
                if (checkService.isFinishedRequest(officialTag)) {
                    setProgressMessage(getResources().getString(R.string.dialog_loading_message));
                    loadData();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setupViews() {

    }
}
