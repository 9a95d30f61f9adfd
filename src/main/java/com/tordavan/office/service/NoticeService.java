/*
 * Sends the notice-related POST requests. Each method starts from the current login parameters, or
 * from the paging parameters built on them, then adds its own fields. It pairs the endpoint with a
 * dedicated ResponseHandler, which parses the successful reply for the listener. The same
 * requestTag goes to both onRequestPost and the handler, so callers can match each callback to its
 * request.
 */
package com.tordavan.office.service;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class NoticeService extends VolleyService {

  public NoticeService(Context context) {
    super(context);
  }

  /**
   * 获取未读公告、审批数量
   * @param requestTag 请求标记
   */
  public void getUnreadCount(Object requestTag) {
    ParamsBuilder params = buildCurrentLoginParams();
    onRequestPost(
        "mobile/advice/notreadcount.json", requestTag, params.build(), new UnreadCountHandler(this, requestTag));
  }

  /**
   * 获取公告列表
   * @param requestTag 请求标记
   * @param page 页码
   */
  public void getNoticeLists(Object requestTag, int page){
    // buildPageParams turns page 0 into 1 and fixes pagesize at 10, so page 0 and page 1 request
    // the same data.
    ParamsBuilder params = buildPageParams(page);
    onRequestPost(
        "mobile/advice/listAll.json", requestTag, params.build(), new ArticleListHandler(this, requestTag));
  }

  /**
   * 获取我的公告列表
   * @param requestTag 请求标记
   * @param page 页码
   */
  public void getAllMyNotifyDatas(Object requestTag, int page){
    ParamsBuilder params = buildPageParams(page);
    onRequestPost(
        "mobile/advice/mylist.json", requestTag, params.build(), new MyArticleListHandler(this, requestTag));
  }

  /**
   * 回复通知
   *
   * @param requestTag 请求标记
   * @param content    公告或审批内容
   * @param stringId    公告或审批id
   */
  public void replyNotice(Object requestTag, String stringId, String content, String replyId) {
    ParamsBuilder params = buildCurrentLoginParams();
    params.addParam("content", content);
    // The replyid is sent only when it has visible text: null, "" and "   " all omit it, while " 7
    // " is sent as given, untrimmed.
    if (replyId != null && !replyId.trim().equals("")) {
      params.addParam("replyid", replyId);
    }
    params.addParam("id",stringId);
    onRequestPost("mobile/advice/reply.json", requestTag, params.build(), new ReplyNoticeHandler(this, requestTag));
  }

  /**
   * 获取公告内容
   *
   * @param requestTag 请求标记
   * @param stringId    公告或审批Id
   */
  public void getNoticeContent(Object requestTag, String stringId) {
    ParamsBuilder params = buildCurrentLoginParams();
    params.addParam("id",stringId);
    onRequestPost(
        "mobile/advice/getbyid.json", requestTag, params.build(), new NoticeContentHandler(this, requestTag));
  }

  /**
   * 查看我发布的公告内容
   *
   * @param requestTag 请求标记
   * @param stringId    公告文章Id
   */
  public void getAdminNoticeContent(Object requestTag, String stringId) {
    ParamsBuilder params = buildCurrentLoginParams();
    params.addParam("id",stringId);
    // Differs from getNoticeContent only in the endpoint; both send the id and parse an "advice"
    // Article.
    onRequestPost(
        "mobile/advice/getmybyid.json", requestTag, params.build(), new AdminNoticeContentHandler(this, requestTag));
  }

  /**
   * 获取当前单位全部人员
   *
   * @param requestTag 请求标记
   * @param dataType    分类
   */
  public void getUnitPersons(Object requestTag, int dataType, String articleId) {
    ParamsBuilder params = buildCurrentLoginParams();
    params.addParam("id",articleId);
    // dataType is added as an int, unlike the string ids used by the other requests.
    params.addParam("datatype",dataType);
    onRequestPost(
        "mobile/advice/receives.json", requestTag, params.build(), new UnitPersonsHandler(this, requestTag));
  }
  /**
   * 获取已查看的人员列表数据
   */
  public void getMonitoringList(Object requestTag, String stringId){
    ParamsBuilder params = buildCurrentLoginParams();
    params.addParam("id",stringId);
    onRequestPost(
        "mobile/advice/getmonitoringsbyid.json", requestTag, params.build(), new MonitoringListHandler(this, requestTag));
  }

  /**
   * 提醒未读人员
   */
  public void sendMessage(Object requestTag,String noticeId,ArrayList<String> ids,String replyTime){
    try{
      ParamsBuilder params = buildCurrentLoginParams();
      params.addParam("id", noticeId);
      // The reply time travels in the "content" field; the server's meaning for it is not visible
      // here.
      params.addParam("content", replyTime);
      // Gson serializes the id list to JSON text, which is parsed back into a JSONArray. For
      // example, ["a","b"] becomes the array "a","b" and is sent as "users".
      JSONArray jsonArray = new JSONArray(new Gson().toJson(ids));
      params.addParam("users", jsonArray);
      onRequestPost("mobile/advice/remind.json", requestTag, params.build(), new SendMessageHandler(this, requestTag));
    }catch (JSONException je){
      // If building the array throws JSONException, the request is never sent, and the listener
      // gets no callback for this tag.
      je.printStackTrace();
    }
  }
}
