/*
 * Builds the list of weekly plans for one page of results. The query's keyword, list type, page
 * and login snapshot are stored when the request is made. On success they decide whether a
 * placeholder goes first, and each plan parsed from "weekWork" is stamped with the login's user id
 * before the whole list is delivered.
 */
package com.tordavan.office.service;

import android.text.TextUtils;

import com.tordavan.office.entity.LoginEntity;
import com.tordavan.office.entity.WeekPlan;
import com.tordavan.office.util.ParseText;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取我的/我部门计划列表
 *
 */
class PlanSummaryListHandler extends VolleyService.ResponseHandler {
  /**
   * These fields copy the request's inputs, so the response can be read with the same query that
   * produced it.
   */
  final String keyword;
  final int listType;
  final int page;
  final LoginEntity loginEntity;

  PlanSummaryListHandler(PlanService service, Object requestTag, String keyword, int listType, int page, LoginEntity loginEntity) {
    service.super(requestTag);
    this.keyword = keyword;
    this.listType = listType;
    this.page = page;
    this.loginEntity = loginEntity;

  }
  @SuppressWarnings("unchecked")
  @Override
  void onSuccessfulResponse(BaseHttpRequest.ResponseListener responseListener, Object requestTag, JSONObject response)
      throws JSONException {
    ArrayList<WeekPlan> data = new ArrayList<WeekPlan>();

    // The placeholder is added only for an unfiltered first page of list types other than 5, 61
    // and 62. For example, keyword "" with type 2 and page 1 gets it; page 2, type 61, or keyword
    // "x" does not. An empty keyword means null or "".
    if (TextUtils.isEmpty(keyword)
        && listType != 5
        && listType != 61
        && listType != 62
        && page <= 1) {
      WeekPlan entity = new WeekPlan();
      entity.serial = 1017;// 无关键字的首页插入的占位项
      data.add(entity);
    }

    // The placeholder goes in before parsing, so it is always at index 0 and comes ahead of real
    // plans, even when the array is empty.
    JSONArray array = response.getJSONArray("weekWork");
    int length = array.length();
    //解析json得到计划
    for(int i = 0; i<length;i++){
      Object o = ParseText.getInstance(WeekPlan.class, array.getJSONObject(i));
      if(o == null)continue;
      WeekPlan entity = (WeekPlan) o;
      //记录当前登录用户id
      entity.remark = loginEntity.userid;
      data.add(entity);
    }
    responseListener.onResponseResultArray(requestTag, data);
  }
}
