/*
 * Builds the list of people who have viewed a notice. Each element of the "monitorings" array in a
 * successful reply is parsed into a ReceiveRecord, in order, and the finished list goes to the
 * listener in one onResponseResultArray call.
 */
package com.tordavan.office.service;

import com.tordavan.office.entity.ReceiveRecord;
import com.tordavan.office.util.ParseText;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取已查看人员列表
 *
 */
class MonitoringListHandler extends VolleyService.ResponseHandler{

  MonitoringListHandler(NoticeService service, Object requestTag) {
    service.super(requestTag);
  }

  @Override
  void onSuccessfulResponse(BaseHttpRequest.ResponseListener responseListener, Object requestTag, JSONObject response)
      throws JSONException {
    JSONArray array = response.getJSONArray("monitorings");
    int size = array.length();
    ArrayList<ReceiveRecord> dataArray = new ArrayList<>();
    for (int i = 0; i < size; i++) {
      JSONObject object = array.getJSONObject(i);
      ReceiveRecord currentData = (ReceiveRecord) ParseText.getInstance(ReceiveRecord.class, object);
      dataArray.add(currentData);
    }
    // Delivered only after every element parsed; a JSONException from any element aborts the loop,
    // and no partial list is sent.
    responseListener.onResponseResultArray(requestTag, dataArray);
  }

}
