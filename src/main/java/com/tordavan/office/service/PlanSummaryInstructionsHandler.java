/*
 * Parses the "replayList" array of a successful response into ReplyEntity objects and returns the
 * list through onResponseResultArray. It reads the same key as PlanReplyListHandler, but into a
 * different entity type, and it is used for the getReplayPsList.json request.
 */
package com.tordavan.office.service;

import com.tordavan.office.entity.ReplyEntity;
import com.tordavan.office.util.ParseText;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PlanSummaryInstructionsHandler extends VolleyService.ResponseHandler {

  PlanSummaryInstructionsHandler(PlanService service, Object requestTag){
    service.super(requestTag);
  }
  @SuppressWarnings({ "unchecked" })
  @Override
  void onSuccessfulResponse(BaseHttpRequest.ResponseListener responseListener, Object requestTag, JSONObject response)
      throws JSONException {
    ArrayList<ReplyEntity> data = new ArrayList<ReplyEntity>();
    JSONArray array = response.getJSONArray("replayList");
    int size = array.length();
    for (int i=0;i<size;i++){
      Object object = ParseText.getInstance(ReplyEntity.class, array.getJSONObject(i));
      // Null parse results are dropped, so the list holds only elements that parsed.
      if(object == null) continue;
      data.add((ReplyEntity) object);
    }
    responseListener.onResponseResultArray(requestTag, data);
  }
}
