/*
 * Lists the receive records for one notice whose id comes from the KEY_ID intent extra. On every
 * onStart it registers a response listener on NoticeService and requests the monitoring list, so
 * coming back to the screen reloads it. A successful array result puts a new MonitoringAdapter on
 * the list view; an error shows a toast and, on a session timeout, broadcasts the re-login action.
 */
package com.tordavan.office.action;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.tordavan.office.R;
import com.tordavan.office.adapter.MonitoringAdapter;
import com.tordavan.office.entity.ReceiveRecord;
import com.tordavan.office.service.BaseHttpRequest;
import com.tordavan.office.service.NoticeService;
import com.tordavan.office.ui.AppResources;
import com.tordavan.office.util.ActivityStack;

import java.util.ArrayList;

/**
 * 监控
 */
public class MonitoringActivity extends BaseActivity {

    private final String requestTag = "teacher.tag.network.TAG_EXCEL_LOGIN";
    private ListView listView;
    private NoticeService notifyService;

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_monitoring_list_layout);
        ActivityStack.addActivity(this);

        notifyService = new NoticeService(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        final String noticeId = getIntent().getStringExtra("com.tordavan.office.KEY_ID");
        // The listener is registered again before each request, and its tag checks drop responses
        // carrying any other tag.
        notifyService.setOnResponseResultListener(
                new BaseHttpRequest.DefaultResponseListener<ReceiveRecord>() {
                    @Override
                    public void onResponseError(Object tag, VolleyError volleyError) {
                        if (tag.equals(requestTag)) {
                            AppResources.showToast(getApplicationContext(), volleyError.getMessage());
                            if (volleyError.getErrorCode() == VolleyError.ErrorCode.SESSION_TIMEOUT) {
                                sendBroadcast(new Intent("com.tordavan.office.ACTION_AGAIN_LOGIN"));
                            }
                        }
                    }

                    @Override
                    public void onResponseResultArray(Object tag, ArrayList<ReceiveRecord> records) {
                        if (tag.equals(requestTag)) {
                            // Each result builds a fresh adapter rather than updating the previous
                            // one, so the list shows just the latest records.
                            MonitoringAdapter adapter = new MonitoringAdapter(MonitoringActivity.this, records);
                            listView.setAdapter(adapter);
                        }
                    }
                });
        notifyService.getMonitoringList(requestTag, noticeId);
    }

    @Override
    protected void setupViews() {
        // listView is only assigned here and is read later inside the response callback.
        listView = (ListView) findViewById(R.id.monitoring_listdatas);
    }
}
