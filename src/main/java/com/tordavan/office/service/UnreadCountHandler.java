/*
 * Reads the unread counts from a successful reply and returns them as a two-element int array:
 * [notreadnotice, notreadoffice].
 */
package com.tordavan.office.service;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取未读公告数量Handler
 *
 */
class UnreadCountHandler extends VolleyService.ResponseHandler {
  UnreadCountHandler(NoticeService service, Object requestTag){
    service.super(requestTag);
  }

  @Override
  void onSuccessfulResponse(BaseHttpRequest.ResponseListener responseListener, Object requestTag, JSONObject response)
      throws JSONException {
    int noticeCount = response.getInt("notreadnotice");
    int officeCount = response.getInt("notreadoffice");
      // Order matters to callers: index 0 is the notice count and index 1 is the office count. For
      // example, 3 and 5 arrive as {3, 5}.
      responseListener.onResponseResult(requestTag, new int[]{ noticeCount, officeCount });
  }
}
