package com.tordavan.office.action;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.VolleyError;
import com.tordavan.office.R;
import com.tordavan.office.service.AttendanceService;
import com.tordavan.office.service.BaseHttpRequest;
import com.tordavan.office.service.message.RequestMessage;
import com.tordavan.office.ui.AppResources;

import java.util.HashMap;

/**
 * 审核界面共用的菜单: 通过或不通过, 经 AttendanceService.submitCheck 提交
 */
class CheckDecision {

    private final String submitTag = "teacher.tag.network.TAG_SUBMIT_CHECK";
    private final BaseActivity activity;
    private final AttendanceService submitService;

    private BaseHttpRequest.DefaultResponseListener submitListener = new BaseHttpRequest.DefaultResponseListener() {
        @Override
        public void onResponseComplete(Object tag, RequestMessage message) {
            activity.dismissProgressDialog();
            if (message.getCode() == RequestMessage.MessageCode.SUCCESSFUL) {
                AppResources.showToast(activity.getApplicationContext(), R.string.submit_check_successful);
                activity.finish();
            }
        }

        @Override
        public void onResponseError(Object tag, VolleyError error) {
            activity.dismissProgressDialog();
            AppResources.showToast(activity.getApplicationContext(), error.getMessage());
            if (error.getErrorCode() == VolleyError.ErrorCode.SESSION_TIMEOUT)
                activity.sendBroadcast(new Intent("com.tordavan.office.ACTION_AGAIN_LOGIN"));
        }
    };

    CheckDecision(BaseActivity activity) {
        this.activity = activity;
        submitService = new AttendanceService(activity);
        submitService.setOnResponseResultListener(submitListener);
    }

    void onCreateOptionsMenu(Menu menu) {
        activity.getMenuInflater().inflate(R.menu.check_decision_actionbars, menu);
    }

    void onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionbar_item_agree:
                submitCheck("1");
                break;
            case R.id.actionbar_item_reject:
                submitCheck("2");
                break;
        }
    }

    // 提交审核结果: 1 通过, 2 不通过
    private void submitCheck(String status) {
        if (submitService.isFinishedRequest(submitTag)) {
            HashMap<String, Object> args = new HashMap<>();
            args.put("kqgcId", activity.getIntent().getStringExtra("com.tordavan.office.KEY_ID"));
            args.put("kqgcStatus", status);
            activity.setProgressMessage(activity.getString(R.string.submit_check_progress));
            activity.showProgressDialog();
            submitService.submitCheck(submitTag, args);
        }
    }
}
