/*
 * Turns a successful reply for a notice the user published into one Article parsed from the
 * response's "advice" object, and hands it to the listener with the original request tag.
 */
package com.tordavan.office.service;

import com.tordavan.office.entity.Article;
import com.tordavan.office.util.ParseText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取管理公告内容
 *
 */
class AdminNoticeContentHandler extends VolleyService.ResponseHandler {

  AdminNoticeContentHandler(NoticeService service, Object requestTag) {
    // ResponseHandler is an inner class of VolleyService, so this qualified super call makes the
    // given service the handler's enclosing instance.
    service.super(requestTag);
  }

  @Override
  void onSuccessfulResponse(BaseHttpRequest.ResponseListener responseListener, Object requestTag, JSONObject response)
      throws JSONException {
    // A missing "advice" key throws JSONException, which VolleyService.ResponseHandler.onResponse
    // reports as a data error.
    Article currentData = (Article) ParseText.getInstance(Article.class, response.getJSONObject("advice"));
    responseListener.onResponseResult(requestTag, currentData);
  }

}
