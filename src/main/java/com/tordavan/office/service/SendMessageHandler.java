/*
 * Handles the reply to the remind-unread-users request. On code 1 it reports a SUCCESSFUL
 * RequestMessage through onResponseComplete and reads nothing else from the body.
 */
package com.tordavan.office.service;

import com.tordavan.office.service.message.RequestMessage;

import org.json.JSONObject;

class SendMessageHandler extends VolleyService.ResponseHandler {
  SendMessageHandler(NoticeService service, Object requestTag) {
    service.super(requestTag);
  }

  @Override
  void onSuccessfulResponse(BaseHttpRequest.ResponseListener responseListener, Object requestTag, JSONObject response)  {
    responseListener.onResponseComplete(requestTag, new RequestMessage(RequestMessage.MessageCode.SUCCESSFUL));
  }
}
