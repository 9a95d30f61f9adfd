/*
 * Fetches one weekly plan's detail. It parses the "weekWork" object into a WeekPlan, stamps it
 * with the user id from the login snapshot taken when the request was built, and returns it
 * through onResponseResult.
 */
package com.tordavan.office.service;

import com.tordavan.office.entity.LoginEntity;
import com.tordavan.office.entity.WeekPlan;
import com.tordavan.office.util.ParseText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据ID获取 计划详情信息
 *
 */
class PlanSummaryShowHandler extends VolleyService.ResponseHandler {
  /**
   * This is the same login object whose credentials were sent with the request.
   */
  final LoginEntity loginEntity;
  PlanSummaryShowHandler(PlanService service, Object requestTag, LoginEntity loginEntity) {
    service.super(requestTag);
    this.loginEntity = loginEntity;
  }

  @SuppressWarnings("unchecked")
  @Override
  void onSuccessfulResponse(BaseHttpRequest.ResponseListener responseListener, Object requestTag, JSONObject response)
      throws JSONException {
    // The thrown JSONException falls into VolleyService.ResponseHandler.onResponse's catch, so the
    // listener gets a DATA_ERROR instead of silence.
    Object object = ParseText.getInstance(WeekPlan.class, response.getJSONObject("weekWork"));
    // If parsing fails, the handler reports a data error.
    if(object == null) throw new JSONException("weekWork");
    WeekPlan entity = (WeekPlan) object;
    entity.remark = loginEntity.userid;
    responseListener.onResponseResult(requestTag, entity);
  }
}
