package com.tordavan.office.action;

import android.content.Intent;
import android.os.Bundle;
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
 * 审核公出申请: 显示申请(不带申请人的修改、删除按钮), 由菜单提交通过或不通过
 */
public class UnCheckOfficialShowActivity extends OfficialShowActivity {

    private final String submitTag = "teacher.tag.network.TAG_SUBMIT_CHECK";
    private AttendanceService submitService;

    private BaseHttpRequest.DefaultResponseListener submitListener = new BaseHttpRequest.DefaultResponseListener() {
        @Override
        public void onResponseComplete(Object tag, RequestMessage message) {
            dismissProgressDialog();
            if (message.getCode() == RequestMessage.MessageCode.SUCCESSFUL) {
                AppResources.showToast(getApplicationContext(), R.string.submit_check_successful);
                finish();
            }
        }

        @Override
        public void onResponseError(Object tag, VolleyError error) {
            dismissProgressDialog();
            AppResources.showToast(getApplicationContext(), error.getMessage());
            if (error.getErrorCode() == VolleyError.ErrorCode.SESSION_TIMEOUT)
                sendBroadcast(new Intent("com.tordavan.office.ACTION_AGAIN_LOGIN"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 推送打开时没有此参数, 审核界面总是隐藏申请人的按钮
        getIntent().putExtra("IS_UNCHECK", true);
        super.onCreate(savedInstanceState);
        submitService = new AttendanceService(this);
        submitService.setOnResponseResultListener(submitListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.check_decision_actionbars, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionbar_item_agree:
                submitCheck("1");
                break;
            case R.id.actionbar_item_reject:
                submitCheck("2");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // 提交审核结果: 1 通过, 2 不通过
    private void submitCheck(String status) {
        if (submitService.isFinishedRequest(submitTag)) {
            HashMap<String, Object> args = new HashMap<>();
            args.put("kqgcId", getIntent().getStringExtra("com.tordavan.office.KEY_ID"));
            args.put("kqgcStatus", status);
            setProgressMessage(getString(R.string.submit_check_progress));
            showProgressDialog();
            submitService.submitCheck(submitTag, args);
        }
    }
}
