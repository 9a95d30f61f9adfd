/*
 * Handles the reply to posting a weekly-plan reply. It parses the "adviceReply" object into a
 * Reply and passes it to the listener with the request tag.
 */
package com.tordavan.office.service;

import com.tordavan.office.entity.Reply;
import com.tordavan.office.util.ParseText;

import org.json.JSONException;
import org.json.JSONObject;

class PlanReplyHandler extends VolleyService.ResponseHandler {

  PlanReplyHandler(PlanService service, Object requestTag){
    service.super(requestTag);
  }
  @SuppressWarnings("unchecked")
  @Override
  void onSuccessfulResponse(BaseHttpRequest.ResponseListener responseListener, Object requestTag, JSONObject response)
      throws JSONException {
    Object obj = ParseText.getInstance(Reply.class, response.getJSONObject("adviceReply"));
    // When parsing gives null, the method returns without any listener call, so the caller hears
    // nothing for this request.
    if(obj == null) return;
    Reply currentData = (Reply) obj;
    responseListener.onResponseResult(requestTag, currentData);
  }

}
