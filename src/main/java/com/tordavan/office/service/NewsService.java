/*
 * Fetches the paged news list and single news items, and posts replies, each through onRequestPost
 * with an anonymous ResponseHandler. The JSON reply is mapped by ParseText into Notice or Reply
 * entities and handed to the ResponseListener under the caller's tag.
 */
package com.tordavan.office.service;

import android.content.Context;

import com.tordavan.office.entity.Notice;
import com.tordavan.office.entity.Reply;
import com.tordavan.office.util.ParseText;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新鲜事
 *
 */
public class NewsService extends VolleyService {

    public NewsService(Context context) {
        super(context);
    }

    public void getNewsList(Object tag, int startIndex) {
        onRequestPost("mobile/news/list.json", tag, buildPageParams(startIndex).build(), new ResponseHandler(tag) {
            @Override
            void onSuccessfulResponse(ResponseListener responseListener, Object tag, JSONObject response) throws JSONException {
                ArrayList<Notice> list = new ArrayList<Notice>();
                // getJSONArray throws JSONException if "news" is missing or not an array. Elements
                // ParseText cannot map are skipped, so the list may be shorter than the array or
                // empty.
                JSONArray array = response.getJSONArray("news");
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject object = array.getJSONObject(i);
                    Object resultNews = ParseText.getInstance(Notice.class, object);
                    if (resultNews == null) {
                        continue;
                    }
                    Notice notice = (Notice) resultNews;
                    list.add(notice);
                }
                responseListener.onResponseResultArray(tag, list);
            }
        });
    }

    public void getNewsContent(Object tag, String id) {
        BaseHttpRequest.ParamsBuilder builder = buildCurrentLoginParams();
        // The news id is sent as "id"; paging parameters are not used here.
        builder.addParam("id", id);
        onRequestPost("mobile/news/getbyid.json", tag, builder.build(), new ResponseHandler(tag) {
            @Override
            void onSuccessfulResponse(ResponseListener responseListener, Object tag, JSONObject response) throws JSONException {
                // The detail reply reuses the "news" key, but as a single object rather than the
                // array the list reply has.
                JSONObject result = response.getJSONObject("news");
                Object resultNews = ParseText.getInstance(Notice.class, result);
                // A null parse result means no callback is made for this tag.
                if (resultNews != null) {
                    Notice notice = (Notice) resultNews;
                    responseListener.onResponseResult(tag, notice);
                }
            }
        });
    }

    //新鲜事回复
    public void replyNews(Object tag, String id, String content) {
        BaseHttpRequest.ParamsBuilder builder = buildCurrentLoginParams();
        // The reply text and the target news id are sent together with the current login
        // parameters.
        builder.addParam("content", content);
        builder.addParam("id", id);
        onRequestPost("mobile/news/reply.json", tag, builder.build(), new ResponseHandler(tag) {
            @Override
            void onSuccessfulResponse(ResponseListener responseListener, Object tag, JSONObject response) throws JSONException {
                // The created reply is read from "adviceReply". It reaches the listener only when
                // ParseText maps it.
                JSONObject result = response.getJSONObject("adviceReply");
                Object resultReply = ParseText.getInstance(Reply.class, result);
                if (resultReply != null) {
                    Reply reply = (Reply) resultReply;
                    responseListener.onResponseResult(tag, reply);
                }
            }
        });
    }
}
