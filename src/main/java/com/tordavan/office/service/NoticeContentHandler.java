/*
 * Turns a successful notice-detail reply into one Article parsed from its "advice" object and
 * returns it through onResponseResult with the request tag.
 */
package com.tordavan.office.service;

import com.tordavan.office.entity.Article;
import com.tordavan.office.util.ParseText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取公告内容
 *
 */
class NoticeContentHandler extends VolleyService.ResponseHandler {

  NoticeContentHandler(NoticeService service, Object requestTag) {
    service.super(requestTag);
  }

  @Override
  void onSuccessfulResponse(BaseHttpRequest.ResponseListener responseListener, Object requestTag, JSONObject response)
      throws JSONException {
    // Same parsing as AdminNoticeContentHandler, but it is used for the getbyid.json request
    // instead of getmybyid.json.
    Article article = (Article) ParseText.getInstance(Article.class, response.getJSONObject("advice"));
    responseListener.onResponseResult(requestTag, article);
  }

}
