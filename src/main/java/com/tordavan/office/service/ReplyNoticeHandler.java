/*
 * Handles a successful notice reply. It ignores the response body and reports a SUCCESSFUL
 * RequestMessage through onResponseComplete.
 */
package com.tordavan.office.service;

import com.tordavan.office.service.message.RequestMessage;

import org.json.JSONObject;

/**
 * 发布公告回复
 *
 */
class ReplyNoticeHandler extends VolleyService.ResponseHandler {

  ReplyNoticeHandler(NoticeService service, Object requestTag) {
    service.super(requestTag);
  }

  @Override
  public void onSuccessfulResponse(
      BaseHttpRequest.ResponseListener responseListener, Object requestTag, JSONObject response) {
    // This runs only when the base handler saw code 1, so other codes never reach this success
    // message.
    responseListener.onResponseComplete(requestTag, new RequestMessage(RequestMessage.MessageCode.SUCCESSFUL));
  }
}
