/*
 * Sends the weekly-plan POST requests and pairs each one with a handler that parses the reply.
 * List requests take their endpoint from a list-type code. Both the list and detail requests read
 * the login entity once and pass that same snapshot to the parameters and to the handler, so the
 * user id stamped on parsed plans matches the credentials sent.
 */
package com.tordavan.office.service;

import android.content.Context;

import com.tordavan.office.entity.LoginEntity;

public class PlanService extends VolleyService{

  public PlanService(Context context) {
    super(context);
  }
  /**
   * 回复单条我的处理列表
   *
   * @param target
   *            请求标记
   * @param weekId
   *            相关周计划Id
   * @param content
   *            回复内容
   */
  public void replyPlan(Object target, String weekId, String content) {
    ParamsBuilder params = buildCurrentLoginParams();
    params.addParam("content", content);
    params.addParam("id", weekId);
    onRequestPost(
        "mobile/weekplan/reply.json", target, params.build(), new PlanReplyHandler(this, target));
  }

  /**
   * 获取计划列表
   *
   * @param target
   *            请求标记
   * @param page
   *            页数
   * @param listType
   *            列表类型
   */
  public void getPlanSummaryList(Object target, int page, int listType){
    // An empty keyword makes the request an unfiltered list, and it lets PlanSummaryListHandler
    // insert its first-page placeholder.
    searchPlanByKeyword(target,page,listType,"");
  }

  public void searchPlanByKeyword(Object target, int page, int listType,String keyword) {
    // 按列表类型选择接口，未知类型使用我的列表
    String url = "mobile/weekplan/mylist.json";
    // Types 1 through 5, 7, 8, 61 and 62 each pick an endpoint. Any other value, such as 6 or 0,
    // keeps the mylist.json default.
    switch (listType) {
      case 1:
        url = "mobile/weekplan/mylist.json";
        break;
      case 2:
        url = "mobile/weekplan/bmlist.json";
        break;
      case 3:
        url = "mobile/weekplan/unitlist.json";
        break;
      case 4:
        url = "mobile/weekplan/qtrlist.json";
        break;
      case 5:
        url = "mobile/weekplan/renderlist.json";
        break;
      case 7:
        url = "mobile/weekplan/attentionlist.json";
        break;
      case 8:
        url = "mobile/weekplan/xklist.json";
        break;
      case 61:
        url = "mobile/weekplan/sharelist.json";
        break;
      case 62:
        url = "mobile/weekplan/mysharelist.json";
        break;
    }
    // The login is read once here, so the parameters and the handler's stamped user id come from
    // the same object.
    LoginEntity loginResult = LoginEntity.getLoginResult();
    ParamsBuilder params = buildLoginParams(loginResult);
    // Unlike buildPageParams, page is sent as given, so 0 stays 0; pagesize is fixed at 10.
    params.addParam("page", page);
    params.addParam("pagesize", 10);
    params.addParam("keyword", keyword);
    onRequestPost(url, target, params.build(),
        new PlanSummaryListHandler(this, target, keyword, listType, page, loginResult));
  }

  /**
   * 获取周计划的回复列表
   *
   * @param target
   *            请求标记
   * @param id
   *            消息id
   */
  public void getPlanSummaryInstructions(Object target, String id) {
    ParamsBuilder params = buildCurrentLoginParams();
    // Plan-related requests send the plan id as "businessId" here and in getPlanReplyList, but as
    // "id" in replyPlan and getPlanSummaryShow.
    params.addParam("businessId", id);
    onRequestPost(
        "mobile/weekplan/getReplayPsList.json", target, params.build(), new PlanSummaryInstructionsHandler(this, target));
  }

  public void getPlanSummaryShow(Object target, String id) {
    LoginEntity loginResult = LoginEntity.getLoginResult();
    ParamsBuilder params = buildLoginParams(loginResult);
    params.addParam("id", id);
    onRequestPost(
        "mobile/weekplan/getbyid.json", target, params.build(), new PlanSummaryShowHandler(this, target, loginResult));
  }

  /**
   * 查看我的计划回复列表
   *
   * @param target
   *            请求标记
   * @param id
   *            消息id
   */
  public void getPlanReplyList(Object target, String id) {
    ParamsBuilder params = buildCurrentLoginParams();
    params.addParam("businessId", id);
    onRequestPost(
        "mobile/weekplan/getReplayList.json", target, params.build(), new PlanReplyListHandler(this, target));
  }
}
