/*
 * Shows one leave request, fetched by the KEY_ID extra, together with two lists it needs: check
 * types and way marks. loadData fires all three requests at once and clears earlier results first.
 * Array replies are parked as intent extras and the request itself in a field. showRequest waits
 * until all three are present, then shows a read-only detail fragment for status 1 or an edit
 * fragment for statuses 0, 2 and 3.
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
import com.tordavan.office.action.fragment.LeaveDetailFragment;
import com.tordavan.office.action.fragment.LeaveEditFragment;
import com.tordavan.office.entity.AttendanceRequest;
import com.tordavan.office.service.AttendanceService;
import com.tordavan.office.service.BaseHttpRequest;
import com.tordavan.office.ui.AppResources;
import com.tordavan.office.util.ActivityStack;

import java.util.ArrayList;

public class LeaveShowActivity extends BaseActivity {

    private AttendanceService checkService;
    private final String leaveTag = "teacher.tag.network.TAG_LEAVE_SHOW";
    private final String typesTag = "teacher.tag.network.TAG_TYPES";
    private final String waymarksTag = "teacher.tag.network.TAG_WAYMARKS";
    /**
     * Stays null until the show reply arrives; showRequest uses that to know the request is still
     * missing.
     */
    private AttendanceRequest request;

    private BaseHttpRequest.DefaultResponseListener responseCallback = new BaseHttpRequest.DefaultResponseListener<Object>() {
        @Override
        public void onResponseError(Object tag, VolleyError error) {
            // Errors are not filtered by tag, so a failure of any of the three requests dismisses
            // the dialog and shows its message.
            dismissProgressDialog();
            AppResources.showToast(getApplicationContext(), error.getMessage());
            if (error.getErrorCode() == VolleyError.ErrorCode.SESSION_TIMEOUT)
                sendBroadcast(new Intent("com.tordavan.office.ACTION_AGAIN_LOGIN"));
            // On a server error, updateDelMessage is called with the same id the screen was opened
            // with.
            if (error.getErrorCode() == VolleyError.ErrorCode.SERVER_ERROR) {
                String id = getIntent().getStringExtra("com.tordavan.office.KEY_ID");
                updateDelMessage(id);
            }
        }

        @Override
        public void onResponseResult(Object tag, Object data) {
            // A null result is ignored and showRequest is not called, so the screen keeps waiting.
            if (tag.equals(leaveTag) && data != null) {
                request = (AttendanceRequest) data;
                showRequest();
            }
        }

        @Override
        public void onResponseResultArray(Object tag, ArrayList<Object> data) {
            // Each list is stored under its own extra. showRequest runs after every array reply
            // and returns until all three pieces are present, so the replies can arrive in any
            // order.
            if (tag.equals(typesTag)) {
                getIntent().putExtra("check.types", data);
            }
            if (tag.equals(waymarksTag)) {
                getIntent().putExtra("check.listWays", data);
            }
            showRequest();
        }
    };

    /** Builds the fragment once all three replies are in. */
    private void showRequest() {
        if (request == null || !getIntent().hasExtra("check.types") || !getIntent().hasExtra("check.listWays")) {
            return;
        }
        dismissProgressDialog();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Values other than 0 to 3 add no fragment, although the dialog has already been
        // dismissed.
        switch (Integer.parseInt(request.status)) {
            case 1:
                Bundle detail_bundle = new Bundle();
                detail_bundle.putParcelable("com.tordavan.office.KEY_DATA", request);
                transaction.replace(R.id.mycheck_leave_container, LeaveDetailFragment.newInstance(detail_bundle));
                // commitAllowingStateLoss lets a reply that arrives after the activity saved its
                // state still replace the fragment.
                transaction.commitAllowingStateLoss();
                break;
            case 0:
            case 2:
            case 3:
                Bundle bundle = new Bundle();
                bundle.putParcelable("com.tordavan.office.KEY_DATA", request);
                bundle.putStringArrayList("com.tordavan.office.KEY_TYPE", getIntent().getStringArrayListExtra("check.types"));
                bundle.putParcelableArrayList("check.listWays", getIntent().getParcelableArrayListExtra("check.listWays"));
                // IS_UNCHECK is forwarded from the launching intent and defaults to false when
                // absent.
                bundle.putBoolean("IS_UNCHECK", getIntent().getBooleanExtra("IS_UNCHECK", false));
                transaction.replace(R.id.mycheck_leave_container, LeaveEditFragment.newInstance(bundle));
                transaction.commitAllowingStateLoss();
                break;
        }
    }

    private void loadData() {
        showProgressDialog();
        // Results are cleared before new requests go out, so a refresh never shows a mix of old
        // and new data.
        request = null;
        getIntent().removeExtra("check.types");
        getIntent().removeExtra("check.listWays");
        String id = getIntent().getStringExtra("com.tordavan.office.KEY_ID");
        checkService.getCheckTypes(typesTag, 1);
        checkService.getWayMarks(waymarksTag);
        checkService.getCheckShow(leaveTag, id);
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
        // Only the leave request is cancelled; the two list requests keep running.
        checkService.cancelRequest(leaveTag);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionbar_item_refresh:
                // A refresh is allowed once the leave request has finished, even if a list request
                // is still pending.
                if (checkService.isFinishedRequest(leaveTag)) {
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
