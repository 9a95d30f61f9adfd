/*
 * Base for the service classes. It supplies a lazily created Volley queue and builders for login
 * and paging parameters. Its inner ResponseHandler receives every JSON reply and routes it by the
 * "code" field: successes go to each subclass's onSuccessfulResponse, and session timeouts, server
 * messages, unknown codes and parse failures become listener errors or completions. Handlers must
 * be created with a service as their enclosing instance.
 */
package com.tordavan.office.service;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.tordavan.office.R;
import com.tordavan.office.entity.LoginEntity;
import com.tordavan.office.service.message.RequestMessage;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VolleyService extends BaseHttpRequest {
  public Context context;
  public RequestQueue requestQueue;

  public VolleyService(Context context) {
    super(context);
    this.context = context;
  }

  @Override
  public RequestQueue getRequestQueue() {
    // The queue is created on the first call and then reused for this service instance.
    if (requestQueue == null) {
      requestQueue = Volley.newRequestQueue(context);
    }
    return requestQueue;
  }

  protected ParamsBuilder buildPageParams(int page) {
    ParamsBuilder params = buildCurrentLoginParams();
    // A page of 0 is sent as 1, and any other value, including negatives, is sent unchanged.
    params.addParam("page", page == 0 ? 1 : page);
    params.addParam("pagesize", 10);
    return params;
  }

  protected ParamsBuilder buildLoginParams(LoginEntity loginEntity) {
    ParamsBuilder params = new ParamsBuilder();

    // A null login gives an empty builder, so requests go out without credentials.
    if(loginEntity != null) {
      params.addParam("userid", loginEntity.userid);
      params.addParam("username", loginEntity.username);
      params.addParam("unitid", loginEntity.unitId);
      // The username is sent twice, under both "username" and "userAccount"; clienttype is always
      // 3.
      params.addParam("userAccount", loginEntity.username);
      params.addParam("truename", loginEntity.screenname);
      params.addParam("clienttype", 3);
      params.addParam("code", loginEntity.validateCode);
    }
    return params;
  }

  protected ParamsBuilder buildCurrentLoginParams() {
    LoginEntity loginEntity = LoginEntity.getLoginResult();
    return buildLoginParams(loginEntity);
  }


  /**
   * This is an inner class, so each handler holds its service and can reach getResponseListener
   * and getRequestContext. The tag stored here is the one passed into every callback.
   */
  abstract class ResponseHandler implements Response.Listener<JSONObject> {
    private final Object requestTag;

    ResponseHandler(Object requestTag) {
      this.requestTag = requestTag;
    }

    @Override
    public void onResponse(JSONObject response) {
      ResponseListener responseListener = getResponseListener();
      try {
        Log.i("myResponseResult",response.toString());
        // A missing or non-integer "code" throws JSONException and is reported as a data error.
        int resultCode = response.getInt("code");
        switch (resultCode) {
          case -1:
            onLogoutResult(responseListener, requestTag);
            break;
          case -400:
          case -2:
            // The server's own message becomes the error text; if "message" is absent, the
            // data-error path runs instead.
            String message = response.getString("message");
            VolleyError error = new VolleyError(message, VolleyError.ErrorCode.SERVER_ERROR);
            responseListener.onResponseError(requestTag, error);
            break;
          case 1:
            onSuccessfulResponse(responseListener, requestTag, response);
            break;
          default:
            // Codes other than 1, -1, -2 and -400 are not errors: the listener gets
            // onResponseComplete with UNKNOWN.
            onResponseCodeUnknown(responseListener, requestTag);
            break;
        }
      } catch (JSONException e) {
        // This also catches JSONException thrown from any subclass's onSuccessfulResponse, so
        // parse failures in handlers all end here.
        String message = getRequestContext().getResources().getString(R.string.data_exception);
        VolleyError error = new VolleyError(message, VolleyError.ErrorCode.DATA_ERROR);
        responseListener.onResponseError(requestTag, error);
      }
    }

    private void onLogoutResult(ResponseListener responseListener, Object requestTag) {
      String message = getRequestContext().getResources().getString(R.string.login_session_timeout);
      VolleyError error = new VolleyError(message,
          VolleyError.ErrorCode.SESSION_TIMEOUT);
      responseListener.onResponseError(requestTag, error);
    }

    private void onResponseCodeUnknown(ResponseListener responseListener, Object requestTag) {
      RequestMessage message = new RequestMessage(RequestMessage.MessageCode.UNKNOWN);
      responseListener.onResponseComplete(requestTag, message);
    }

    /**
     * Called only for code 1; implementations report their result through the listener and may
     * throw JSONException to signal bad data.
     */
    abstract void onSuccessfulResponse(ResponseListener responseListener, Object requestTag, JSONObject response)
        throws JSONException;
  }
}
