/*
 * Lists video meetings with labeled rows showing the name, start and end times, initiator and
 * meeting number. Each row also has a copy action, and a delete button appears only on meetings
 * the current user created. Delete asks for confirmation and then calls VideoMeetingService. The
 * service reports back to responseListener, which shows the result message and, on code "1", asks
 * the hosting VideoMettingActivity to reload its data.
 */
package com.tordavan.office.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.tordavan.office.R;
import com.tordavan.office.action.VideoMettingActivity;
import com.tordavan.office.adapter.base.CommonAdapter;
import com.tordavan.office.adapter.base.CommonViewHolder;
import com.tordavan.office.ui.AppResources;
import com.tordavan.office.entity.VideoMettingDeleteEneity;
import com.tordavan.office.entity.VideoMettingEneity;
import com.tordavan.office.service.BaseHttpRequest;
import com.tordavan.office.service.VideoMeetingService;
import com.dorrevex.library.hybrid.picture.UrlUtils;

public class VideoMeetingAdapter extends CommonAdapter {

    /**
     * Holds this class's name, which onResponseError compares with the tag of an error.
     */
    private final String tag = VideoMeetingAdapter.class.getName();


    private VideoMeetingService meetingService;


    public VideoMeetingAdapter(Context context, int layoutId) {
        super(context, layoutId);

        meetingService = new VideoMeetingService(context);
        // Field initializers run before the constructor body, so responseListener already exists
        // when it is registered here.
        meetingService.setOnResponseResultListener(responseListener);
    }

    @Override
    protected void convert(CommonViewHolder holder, Object item, int position) {
        final VideoMettingEneity.Data meeting = (VideoMettingEneity.Data) item;
        holder.setText(R.id.name, "会议名称：" + meeting.name);
        holder.setText(R.id.time_start, "开始时间：" + meeting.startTime);
        holder.setText(R.id.time_end, "结束时间：" + meeting.endTime);
        holder.setText(R.id.people, "发 起 人：" + meeting.addUsername);
        holder.setText(R.id.metting_id, "会 议 号：" + meeting.meetingNum);

        Button deleteButton = (Button) holder.getView(R.id.delete);

        // The delete button is shown only when the current user's id equals the meeting's creator
        // id; it is hidden for everyone else.
        if (UrlUtils.getCurrentUserId(context).equals(meeting.addUserid)) {
            deleteButton.setVisibility(View.VISIBLE);
            // Setting the listener on each bind makes a reused button delete the meeting its row
            // now shows.
            deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("确定要删除这条会议吗？");
                    builder.setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setPositiveButton(R.string.confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The result of the delete arrives later at responseListener,
                                    // not here.
                                    meetingService.deteleVideoMetting(context, meeting.id);
                                }
                            });
                    // The dialog cannot be cancelled, so only the two buttons close it.
                    builder.setCancelable(false);
                    builder.create().show();
                }
            });
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        TextView copy = (TextView) holder.getView(R.id.copy);
        copy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager
                        = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Appending "" turns the meeting number into a string for the clipboard, whatever
                // its type.
                clipboardManager.setText(meeting.meetingNum + "");
                AppResources.showToast(context, "会议号已复制到剪贴板");
            }

        });
    }


    public BaseHttpRequest.DefaultResponseListener responseListener = new BaseHttpRequest.DefaultResponseListener<VideoMettingDeleteEneity>() {

        @Override
        public void onResponseError(Object tag, VolleyError error) {

            // An error is shown only when its tag equals this adapter's class name; other errors
            // are ignored.
            if (tag.equals(VideoMeetingAdapter.this.tag)) {
                AppResources.showToast(context, error.getMessage());
            }
        }

        @Override
        public void onResponseResult(Object requestTag, VideoMettingDeleteEneity result) {
            AppResources.showToast(context, result.message);
            // On code "1" the context is cast to VideoMettingActivity to reload the list. The
            // adapter must therefore be built with that activity as its context.
            if (result.code.equals("1")) {
                ((VideoMettingActivity) context).getData();
            }
        }
    };
}
