/*
 * Parses the "advices" array of a successful notice-list reply into Article objects, keeping array
 * order. It delivers the whole list in one onResponseResultArray call with the request tag.
 */
package com.tordavan.office.service;

import com.tordavan.office.entity.Article;
import com.tordavan.office.util.ParseText;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取公告列表
 *
 */
class ArticleListHandler extends VolleyService.ResponseHandler {
  ArticleListHandler(NoticeService service, Object requestTag){
    service.super(requestTag);

  }

  @SuppressWarnings("unchecked")
  @Override
  void onSuccessfulResponse(BaseHttpRequest.ResponseListener responseListener, Object requestTag, JSONObject response)
      throws JSONException {
    ArrayList<Article> data = new ArrayList<Article>();
    JSONArray array = response.getJSONArray("advices");
    int length  = array.length();
    // An empty array still produces a callback, with an empty list; a missing "advices" key
    // instead ends in the base handler's data-error path.
    for(int i = 0;i<length; i++){
      Article article = (Article) ParseText.getInstance(Article.class, array.getJSONObject(i));
      data.add(article);
    }
    responseListener.onResponseResultArray(requestTag, data);
  }
}
