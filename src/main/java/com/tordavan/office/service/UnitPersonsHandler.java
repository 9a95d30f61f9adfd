/*
 * Parses the "receives" array of a successful unit-members reply into Receiver objects, keeping
 * array order. It hands the list to onResponseResultArray with the request tag.
 */
package com.tordavan.office.service;

import com.tordavan.office.entity.Receiver;
import com.tordavan.office.util.ParseText;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取全员列表分类
 *
 */
class UnitPersonsHandler extends VolleyService.ResponseHandler {

  UnitPersonsHandler(NoticeService service, Object requestTag) {
    service.super(requestTag);
  }

  @Override
  void onSuccessfulResponse(BaseHttpRequest.ResponseListener responseListener, Object requestTag, JSONObject response)
      throws JSONException {
    // A missing key or non-object element throws JSONException, so the caller gets a data error
    // and no list.
    JSONArray array = response.getJSONArray("receives");
    int size = array.length();
    ArrayList<Receiver> dataArray = new ArrayList<Receiver>();
    for (int i = 0; i < size; i++) {
      JSONObject object = array.getJSONObject(i);
      Receiver entity = (Receiver) ParseText.getInstance(Receiver.class, object);
      dataArray.add(entity);
    }
    responseListener.onResponseResultArray(requestTag, dataArray);
  }

}
