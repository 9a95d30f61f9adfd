/*
 * Lists the user's video meetings and deletes one by id, mapping the whole JSON reply into an
 * entity with ParseText and passing it to the ResponseListener under the caller's tag.
 */
package com.tordavan.office.service;

import android.content.Context;

import com.tordavan.office.entity.VideoMettingDeleteEneity;
import com.tordavan.office.entity.VideoMettingEneity;
import com.tordavan.office.util.ParseText;

import org.json.JSONObject;

/**
 * 视频会议
 *
 */
public class VideoMeetingService extends VolleyService {

    public VideoMeetingService(Context context) {
        super(context);
    }

    // 获取视频会议列表
    public void getVideoMetting(Object tag) {
        onRequestPost("mobile/meeting/myVideoList.json", tag, buildCurrentLoginParams().build(), new ResponseHandler(tag) {
            @Override
            void onSuccessfulResponse(ResponseListener responseListener, Object tag, JSONObject response) {
                // The whole response is parsed, not a sub-object, and the result is passed on
                // without a null check, so the listener can receive null.
                VideoMettingEneity result = (VideoMettingEneity) ParseText.getInstance(VideoMettingEneity.class, response);
                responseListener.onResponseResult(tag, result);
            }
        });
    }

    public void deteleVideoMetting(Object tag, String id) {
        BaseHttpRequest.ParamsBuilder builder = buildCurrentLoginParams();
        // The meeting id is sent as "id"; the delete result is delivered the same way as the list,
        // also without a null check.
        builder.addParam("id", id);
        onRequestPost("mobile/meeting/delete.json", tag, builder.build(), new ResponseHandler(tag) {
            @Override
            void onSuccessfulResponse(ResponseListener responseListener, Object tag, JSONObject response) {
                VideoMettingDeleteEneity result = (VideoMettingDeleteEneity) ParseText.getInstance(VideoMettingDeleteEneity.class, response);
                responseListener.onResponseResult(tag, result);
            }
        });
    }
}
