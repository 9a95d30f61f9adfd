/*
 * Base for Volley JSON requests. Subclasses supply the RequestQueue, and callers send GET or POST
 * through onRequest, which resolves relative paths against a base address kept in shared
 * preferences. Each tag is marked unfinished when sent and finished when the queue reports the
 * request done, so isFinishedRequest can tell whether a tag is still in flight. On failure,
 * onRequest passes a user-facing message to the registered ResponseListener. On success, the
 * caller's own Volley listener receives the response. ParamsBuilder turns key/value pairs into a
 * JSON body.
 */
package com.tordavan.office.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tordavan.office.service.message.RequestMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseHttpRequest {
	private final Context context;
	/**
	 * Maps each tag to whether its request has finished; a tag that is not present counts as
	 * finished.
	 */
	private final HashMap<Object, Boolean> requestStates = new HashMap<Object, Boolean>();
	/**
	 * Static, and reset by every constructor, so getBaseRequestUrl works only after an instance
	 * exists.
	 */
	private static SharedPreferences sharedPreferences;
	private ResponseListener responseListener;

	public BaseHttpRequest(Context context){
		this.context = context;
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public interface ResponseListener<T> {
		void onResponseComplete(Object tag, RequestMessage message);
		void onResponseResultArray(Object tag, ArrayList<T> result);
		void onResponseResult(Object tag, T result);
		void onResponseError(Object tag, VolleyError error);
	}

	private <T> void executeRequest(Request<T> request, Object tag) {
		request.setTag(tag);
		// Gives a 3000 ms timeout and no retries, because retry rethrows at once, so the first
		// failure goes straight to the error listener.
		request.setRetryPolicy(new RetryPolicy() {

			@Override
			public int getCurrentTimeout() {
				return 3000;
			}
			
			@Override
			public int getCurrentRetryCount() {
				return 0;
			}
			
			@Override
			public void retry(VolleyError error) throws VolleyError {
				throw error;
			}
		});
		RequestQueue queue = getRequestQueue();
		// Without a queue the request is never sent, and its tag stays marked unfinished.
		if(queue != null){
			// Registers the listener once: a queue keeps every added copy.
			queue.removeRequestFinishedListener(requestFinishedListener);
			queue.addRequestFinishedListener(requestFinishedListener);
			queue.add(request);
		}
	}

	final RequestQueue.RequestFinishedListener requestFinishedListener = new RequestQueue.RequestFinishedListener() {
		/**
		 * 当网络请求结束之后，该方法即被调用
		 */
		@Override
		public void onRequestFinished(Request request) {
			Object tag = request.getTag();
			// Marks the tag finished regardless of success or failure.
			requestStates.put(tag, true);
		}
	};

	public void setOnResponseResultListener(ResponseListener responseListener){
		this.responseListener = responseListener;
	}
	
	protected ResponseListener getResponseListener(){
		return responseListener;
	}

	protected void addRequestTag(Object tag){
		requestStates.put(tag, false);
	}

	public abstract RequestQueue getRequestQueue();
	
	public static String getBaseRequestUrl(){
		// Falls back to the built-in address when no base is stored.
		return sharedPreferences.getString("com.common.library.config.ipaddress", 
				"http://office.example/");
	}

	public String getRequestUrl(String path){
		if(path.startsWith("http://") || path.startsWith("https://"))
			return path;
		else return getBaseRequestUrl().concat(path);
	}
	
	public void cancelRequest(Object tag){
		RequestQueue queue = getRequestQueue();
		if(queue != null){
			queue.cancelAll(tag);
		}
	}

	public Context getRequestContext(){
		return context;
	}

	public void onRequest(int method, String requestUrl, final Object tag, JSONObject params, Response.Listener<JSONObject> listener){
		String httpRequestUrl = getRequestUrl(requestUrl);
		Log.i("myHttpRequestUrl----",httpRequestUrl);
		addRequestTag(tag);
		executeRequest(new JsonObjectRequest(method, httpRequestUrl, params, listener, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if(responseListener != null){
							// Later checks overwrite earlier ones, so for errors matching several
							// types the last match sets the text.
							String message;
							if(error instanceof TimeoutError){
								message = "请求超时，请稍后再重试！";
							}else message = "发生网络错误，请稍后再重试！";
							if(error instanceof NoConnectionError)
								message = "服务器发生网络异常，请联系客服！";
							if(error instanceof NetworkError)
								message = "服务器发生网络异常，请联系客服！";
							if(error instanceof ParseError)
								message = "解析数据发生异常，请联系客服！";
							if(error instanceof ServerError)
								message = "服务器发生异常，请联系客服！";
							// Listeners get a new VolleyError holding only the message, not the
							// original error.
							responseListener.onResponseError(tag, new VolleyError(message));
						}
					}
				}
				),tag);
	}

	public boolean isFinishedRequest(Object tag){
		// True when the tag was never sent or its request has finished.
		return !requestStates.containsKey(tag) || requestStates.get(tag);
	}

	public void onRequestGet(String requestUrl, final Object tag, Response.Listener<JSONObject> listener){
		onRequest(Request.Method.GET, requestUrl, tag, null, listener);
	}

	public void onRequestPost(String requestUrl, final Object tag, JSONObject params, Response.Listener<JSONObject> listener){
		onRequest(Request.Method.POST, requestUrl, tag, params, listener);
	}

	public class ParamsBuilder{
		private HashMap<String, Object> params = new HashMap<String, Object>();
		public ParamsBuilder() {
		}
		
		public ParamsBuilder addParam(String key, Object value){
			// The first value for a key wins, and later adds with that key are ignored.
			if(!params.containsKey(key)){
				params.put(key, value);
			}
			return this;
		}
		
		public JSONObject build(){
			JSONObject jsonObject = new JSONObject();
			try {
				for(Map.Entry<String, Object> entry : params.entrySet()){
					jsonObject.put(entry.getKey(), entry.getValue());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}
	}

	/**
	 * No-op listener, so callers override only the callbacks they need.
	 */
	public static class DefaultResponseListener<Result> implements ResponseListener<Result>{
		@Override
		public void onResponseError(Object tag, VolleyError error) {}
		@Override
		public void onResponseResult(Object tag, Result result) {}
		@Override
		public void onResponseResultArray(Object tag, ArrayList<Result> result) {
		}
		@Override
		public void onResponseComplete(Object tag, RequestMessage message) {
		}
	}
}
