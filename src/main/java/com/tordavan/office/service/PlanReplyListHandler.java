/*
 * Parses the "replayList" array of a successful reply-list response into Reply objects, keeping
 * array order. It delivers them together through onResponseResultArray.
 */
package com.tordavan.office.service;

import com.tordavan.office.entity.Reply;
import com.tordavan.office.util.ParseText;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PlanReplyListHandler extends VolleyService.ResponseHandler {

  PlanReplyListHandler(PlanService service, Object requestTag){
    service.super(requestTag);
  }

  @SuppressWarnings({ "unchecked" })
  @Override
  void onSuccessfulResponse(BaseHttpRequest.ResponseListener responseListener, Object requestTag, JSONObject response)
      throws JSONException {
    ArrayList<Reply> data = new ArrayList<>();
    JSONArray array = response.getJSONArray("replayList");
    int length = array.length();
    for(int i = 0;i<length;i++){
      Object obj = ParseText.getInstance(Reply.class, array.getJSONObject(i));
      // Elements that parse to null are skipped, so the list can be shorter than the array. For
      // example, 3 elements with 1 null give 2 replies.
      if(obj == null)continue;
      data.add((Reply) obj);
    }
    responseListener.onResponseResultArray(requestTag, data);
  }
}
