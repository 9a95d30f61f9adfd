/*
 * Lists the user's video meetings. setupViews attaches a VideoMeetingAdapter and an empty-state
 * text to the list view. getData asks VideoMeetingService for the list under one tag, and the
 * result's data is fed into the adapter. A request is sent only when none with the same tag is
 * still running. The pending request is cancelled in onDestroy.
 */
package com.tordavan.office.action;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.tordavan.office.R;
import com.tordavan.office.adapter.VideoMeetingAdapter;
import com.tordavan.office.entity.VideoMettingEneity;
import com.tordavan.office.service.BaseHttpRequest;
import com.tordavan.office.service.VideoMeetingService;
import com.tordavan.office.ui.AppResources;
import com.tordavan.office.util.ActivityStack;

/**
 * 视频会议：我的会议列表，复制会议号、删除自己发起的会议
 */
public class VideoMettingActivity extends BaseActivity {

    private final String requestTag = "teacher.tag.network.TAG_VIDEO_MEETING_LIST";
    private VideoMeetingService meetingService;
    private VideoMeetingAdapter meetingAdapter;

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_video_metting_layout);
        ActivityStack.addActivity(this);
        meetingService = new VideoMeetingService(this);
        meetingService.setOnResponseResultListener(responseListener);
        getData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.only_refresh_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The outstanding list request is cancelled before the activity leaves the stack.
        meetingService.cancelRequest(requestTag);
        ActivityStack.removeActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionbar_item_refresh:
                // A refresh goes through the same finished-request guard, so tapping it during a
                // load does nothing.
                getData();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 加载（或删除会议后重新加载）会议列表
     */
    public void getData() {
        // This guard prevents overlapping list requests and stacked progress dialogs.
        if (meetingService.isFinishedRequest(requestTag)) {
            showProgressDialog();
            meetingService.getVideoMetting(requestTag);
        }
    }

    /**
     * Field initializers run when the object is constructed, before onCreate, so this listener is
     * non-null when it is registered even though it is declared further down.
     */
    private BaseHttpRequest.DefaultResponseListener responseListener = new BaseHttpRequest.DefaultResponseListener<VideoMettingEneity>() {
        @Override
        public void onResponseError(Object tag, VolleyError error) {
            if (tag.equals(requestTag)) {
                dismissProgressDialog();
                AppResources.showToast(getApplicationContext(), error.getMessage());
                if (error.getErrorCode() == VolleyError.ErrorCode.SESSION_TIMEOUT) {
                    sendBroadcast(new Intent("com.tordavan.office.ACTION_AGAIN_LOGIN"));
                }
            }
        }

        @Override
        public void onResponseResult(Object tag, VideoMettingEneity result) {
            if (tag.equals(requestTag)) {
                dismissProgressDialog();
                // A null result only dismisses the dialog and leaves the previous list on screen.
                if (result != null) {
                    meetingAdapter.setData(result.data);
                }
            }
        }
    };

    @Override
    protected void setupViews() {
        ListView listView = (ListView) findViewById(R.id.video_metting_list);
        TextView emptyView = (TextView) findViewById(R.id.textview);
        emptyView.setText(R.string.empty_video_metting_message);
        // The list view shows this text in place of the list whenever the adapter reports zero
        // items.
        listView.setEmptyView(emptyView);
        meetingAdapter = new VideoMeetingAdapter(this, R.layout.video_metting_item_layout);
        listView.setAdapter(meetingAdapter);
    }
}
