/*
 * Parses the "advices" array of a successful "my notices" reply into Article objects, in array
 * order, and passes the list to the listener under the request tag.
 */
package com.tordavan.office.service;

import com.tordavan.office.entity.Article;
import com.tordavan.office.util.ParseText;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Created by NoticeService.getAllMyNotifyDatas; its parsing matches ArticleListHandler, and only
 * the request that creates it differs.
 */
class MyArticleListHandler extends VolleyService.ResponseHandler {
  MyArticleListHandler(NoticeService service, Object requestTag){
    service.super(requestTag);
  }

  @Override
  void onSuccessfulResponse(BaseHttpRequest.ResponseListener responseListener, Object requestTag, JSONObject response)
      throws JSONException {
    ArrayList<Article> data = new ArrayList<Article>();
    JSONArray array = response.getJSONArray("advices");
    int length = array.length();
    for(int i = 0;i<length; i++){
      Article article = (Article) ParseText.getInstance(Article.class, array.getJSONObject(i));
      data.add(article);
    }
    responseListener.onResponseResultArray(requestTag, data);
  }
}
