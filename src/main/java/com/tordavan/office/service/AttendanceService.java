/*
 * Sends POST requests to the mobile/kqgc endpoints through the inherited onRequestPost, each with
 * parameters from the inherited builders and an anonymous ResponseHandler that turns the JSON
 * reply into entities or strings. Results go to the ResponseListener under the caller's tag, so
 * one listener can tell concurrent calls apart. List calls parse each array element with ParseText
 * and drop elements it returns null for. Write calls (submit approval, create, update, delete)
 * report the server's "message" text as a successful RequestMessage through onResponseComplete.
 * Both people lists mix marker entries with state 1 among real users with state 0, and the service
 * keeps no state between calls.
 */
package com.tordavan.office.service;

import android.content.Context;
import android.text.TextUtils;

import com.tordavan.office.entity.AttendanceRequest;
import com.tordavan.office.entity.CheckableItem;
import com.tordavan.office.entity.LoginEntity;
import com.tordavan.office.entity.UserInfo;
import com.tordavan.office.service.message.RequestMessage;
import com.tordavan.office.util.ParseText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤
 *
 */
public class AttendanceService extends VolleyService {

    public AttendanceService(Context context) {
        super(context);
    }

    // get my check list
    public void getMyCheckList(Object tag, boolean isRequest, int startIndex) {
        // isRequest true fetches list.json and false fetches dshlist.json; both are paged from
        // startIndex by buildPageParams.
        String url = isRequest ? "mobile/kqgc/list.json" :
                "mobile/kqgc/dshlist.json";
        onRequestPost(url, tag, buildPageParams(startIndex).build(), new ResponseHandler(tag) {
            @Override
            void onSuccessfulResponse(ResponseListener responseListener, Object tag, JSONObject response) throws JSONException {
                ArrayList<AttendanceRequest> list = new ArrayList<AttendanceRequest>();
                // getJSONArray throws JSONException when "kList" is missing or not an array, so
                // the listener is not called from this method in that case.
                JSONArray array = response.getJSONArray("kList");
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject object = array.getJSONObject(i);
                    Object resultKQ = ParseText.getInstance(AttendanceRequest.class, object);
                    // Elements ParseText cannot map are skipped, so the delivered list can be
                    // shorter than the JSON array; an empty array still delivers an empty list.
                    if (resultKQ == null) {
                        continue;
                    }
                    AttendanceRequest request = (AttendanceRequest) resultKQ;
                    list.add(request);
                }
                responseListener.onResponseResultArray(tag, list);
            }
        });
    }

    // get 同行人物 and 通知人物
    public void getNoticePeopleList(Object tag, boolean isNotice) {
        // Defaults to the getShUsername endpoint; isNotice swaps in getShDatarange, and both
        // replies are read from the same "userList" key.
        String url = "mobile/kqgc/getShUsername.json";
        if (isNotice) {
            url = "mobile/kqgc/getShDatarange.json";
        }
        onRequestPost(url, tag, buildCurrentLoginParams().build(), new ResponseHandler(tag) {
            @Override
            void onSuccessfulResponse(ResponseListener responseListener, Object tag, JSONObject response) throws JSONException {
                ArrayList<Object> list = new ArrayList<>();
                // A bare marker entry with state 1 and no other fields set is always placed at
                // index 0, even when "userList" is empty. Three users in the reply therefore give
                // a list of four.
                UserInfo help = new UserInfo();
                help.state = 1;
                list.add(help);
                JSONArray array = response.getJSONArray("userList");
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject object = array.getJSONObject(i);
                    Object resultUserInfo = ParseText.getInstance(UserInfo.class, object);
                    if (resultUserInfo == null) {
                        continue;
                    }
                    UserInfo user = (UserInfo) resultUserInfo;
                    // state is forced to 0 after parsing, overriding any value ParseText set, so
                    // state alone separates the marker from real users.
                    user.state = 0;
                    list.add(user);
                }
                responseListener.onResponseResultArray(tag, list);
            }
        });
    }

    // get 同行人物 and 通知人物
    public void getOfficialPeopleList(Object tag) {
        onRequestPost("mobile/kqgc/selectGcry.json", tag, buildCurrentLoginParams().build(), new ResponseHandler(tag) {
            @Override
            void onSuccessfulResponse(ResponseListener responseListener, Object tag, JSONObject response) throws JSONException {
                // The current login is read once per reply; its userid is copied into each user's
                // remark below.
                LoginEntity loginEntity = LoginEntity.getLoginResult();
                ArrayList<UserInfo> listUser = new ArrayList<UserInfo>();
                ArrayList<String> helpItem = new ArrayList<String>();
                JSONArray userList = response.getJSONArray("userList");
                int length = userList.length();
                for (int i = 0; i < length; i++) {
                    JSONObject object = userList.getJSONObject(i);
                    Object resultUser = ParseText.getInstance(UserInfo.class, object);
                    if (resultUser == null) {
                        continue;
                    }
                    UserInfo user = (UserInfo) resultUser;
                    // The first character of userJianPin, uppercased, is collected once per
                    // distinct letter, in order of first appearance. For "zhang", "Zhao", "li" the
                    // letters are Z then L. Users with a null or empty userJianPin add no letter
                    // but are still listed.
                    String name = user.userJianPin;
                    if (!TextUtils.isEmpty(name)) {
                        name = name.substring(0, 1);
                        name = name.toUpperCase();
                        if (!helpItem.contains(name)) {
                            helpItem.add(name);
                        }
                    }
                    user.remark = loginEntity.userid;
                    user.state = 0;
                    listUser.add(user);
                }
                // Each collected letter becomes a header entry with state 1 and only userJianPin
                // set. Headers are appended after all users, and the sort below moves them into
                // place.
                for (String item : helpItem) {
                    UserInfo user = new UserInfo();
                    user.userJianPin = item;
                    user.state = 1;
                    listUser.add(user);
                }
                // Keys are compared uppercased, so a header "Z" sorts before "ZHANG" because a
                // shorter prefix compares lower. Collections.sort is stable: users with equal keys
                // keep response order, and a user whose userJianPin is exactly "z" ties with
                // header "Z" and stays ahead of it because headers were added later.
                Collections.sort(listUser, new Comparator<UserInfo>() {
                    @Override
                    public int compare(UserInfo user1, UserInfo user2) {
                        // A null user compares as equal to everything; the list holds none. A null
                        // userJianPin sorts as an empty one, ahead of every header.
                        int result = 0;
                        if (user1 != null && user2 != null) {
                            String pin1 = user1.userJianPin, pin2 = user2.userJianPin;
                            pin1 = pin1 == null ? "" : pin1.toUpperCase();
                            pin2 = pin2 == null ? "" : pin2.toUpperCase();
                            result = pin1.compareTo(pin2);
                        }
                        return result;
                    }
                });
                responseListener.onResponseResultArray(tag, listUser);
            }
        });
    }

    // get 考勤方式
    public void getCheckTypes(Object tag, final int type) {
        BaseHttpRequest.ParamsBuilder builder = buildCurrentLoginParams();
        // The caller's type is sent as kqgcType and decides which set of options the server
        // returns.
        builder.addParam("kqgcType", type);
        onRequestPost("mobile/kqgc/kqgcType.json", tag, builder.build(),
                new ResponseHandler(tag) {
                    @Override
                    void onSuccessfulResponse(ResponseListener responseListener, Object tag, JSONObject response) throws JSONException {
                        JSONArray array = response.getJSONArray("pList");
                        int length = array.length();
                        ArrayList<Object> list = new ArrayList<>();
                        for (int i = 0; i < length; i++) {
                            JSONObject item = array.getJSONObject(i);
                            // getString throws JSONException if any item lacks "name", so one bad
                            // item fails the whole reply instead of being skipped. The names are
                            // delivered as a list of strings.
                            list.add(item.getString("name"));
                        }
                        responseListener.onResponseResultArray(tag, list);
                    }
                });
    }

    // get 交通方式
    public void getVehicles(Object tag) {
        onRequestPost("mobile/kqgc/kqgcJtfs.json", tag, buildCurrentLoginParams().build(), new ResponseHandler(tag) {
            @Override
            void onSuccessfulResponse(ResponseListener responseListener, Object tag, JSONObject response) throws JSONException {
                JSONArray array = response.getJSONArray("pList");
                int length = array.length();
                // The array is sized to the reply and every slot is filled. It goes through
                // onResponseResult as a single String[] object, not through the array callback the
                // other list calls use.
                String[] items = new String[length];
                for (int i = 0; i < length; i++) {
                    JSONObject item = array.getJSONObject(i);
                    items[i] = item.getString("name");
                }
                responseListener.onResponseResult(tag, items);
            }
        });
    }

    // get 提醒方式
    public void getWayMarks(Object tag) {
        onRequestPost("mobile/kqgc/getTxfs.json", tag, buildCurrentLoginParams().build(), new ResponseHandler(tag) {
            @Override
            void onSuccessfulResponse(ResponseListener responseListener, Object tag, JSONObject response) throws JSONException {
                ArrayList<CheckableItem> list = new ArrayList<CheckableItem>();
                JSONArray array = response.getJSONArray("pList");
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject object = array.getJSONObject(i);
                    // Items ParseText cannot map are dropped, as in the other parsed lists.
                    Object result = ParseText.getInstance(CheckableItem.class, object);
                    if (result == null) {
                        continue;
                    }
                    list.add((CheckableItem) result);
                }
                responseListener.onResponseResultArray(tag, list);
            }
        });
    }

    // 提交审批信息
    public void submitCheck(Object tag, HashMap<String, Object> args) {
        // Every key must be a String, or the cast below throws ClassCastException. Keys are added
        // after the login parameters, in HashMap iteration order, which is unspecified.
        Object[] keys = args.keySet().toArray();
        BaseHttpRequest.ParamsBuilder builder = buildCurrentLoginParams();
        for (Object key : keys) {
            String k = (String) key;
            builder.addParam(k, args.get(k));
        }
        onRequestPost("mobile/kqgc/sh.json", tag, builder.build(), new ResponseHandler(tag) {
            @Override
            void onSuccessfulResponse(ResponseListener responseListener, Object tag, JSONObject response) throws JSONException {
                // getString throws JSONException if the reply has no "message", in which case no
                // completion is reported from here.
                RequestMessage message = new RequestMessage(response.getString("message"), RequestMessage.MessageCode.SUCCESSFUL);
                responseListener.onResponseComplete(tag, message);
            }
        });
    }

    // 新建申请
    public void newCheck(Object tag, HashMap<String, Object> args) {
        // The login is fetched once so the login parameters and kqgcAddUserid come from the same
        // user.
        LoginEntity loginEntity = LoginEntity.getLoginResult();
        BaseHttpRequest.ParamsBuilder builder = buildLoginParams(loginEntity);
        Object[] keys = args.keySet().toArray();
        for (Object key : keys) {
            String k = (String) key;
            builder.addParam(k, args.get(k));
        }
        // kqgcAddUserid is added after the caller's arguments here, while modifyCheck adds it
        // before them.
        builder.addParam("kqgcAddUserid", loginEntity.userid);
        onRequestPost("mobile/kqgc/addKq.json", tag, builder.build(), new ResponseHandler(tag) {
            @Override
            void onSuccessfulResponse(ResponseListener responseListener, Object tag, JSONObject response) throws JSONException {
                RequestMessage message = new RequestMessage(response.getString("message"), RequestMessage.MessageCode.SUCCESSFUL);
                responseListener.onResponseComplete(tag, message);
            }
        });
    }

    // modify 申请
    public void modifyCheck(Object tag, HashMap<String, Object> args) {
        LoginEntity loginEntity = LoginEntity.getLoginResult();
        BaseHttpRequest.ParamsBuilder builder = buildLoginParams(loginEntity);
        // Added before the caller's arguments, the reverse of newCheck's order.
        builder.addParam("kqgcAddUserid", loginEntity.userid);
        Object[] keys = args.keySet().toArray();
        for (Object key : keys) {
            String k = (String) key;
            builder.addParam(k, args.get(k));
        }
        onRequestPost("mobile/kqgc/updateKq.json", tag, builder.build(), new ResponseHandler(tag) {
            @Override
            void onSuccessfulResponse(ResponseListener responseListener, Object tag, JSONObject response) throws JSONException {
                RequestMessage message = new RequestMessage(response.getString("message"), RequestMessage.MessageCode.SUCCESSFUL);
                responseListener.onResponseComplete(tag, message);
            }
        });
    }

    // 根据ID获取记录
    public void getCheckShow(Object tag, String id) {
        BaseHttpRequest.ParamsBuilder builder = buildCurrentLoginParams();
        // The record id is sent as kqgcId, the same key deleteCheck uses.
        builder.addParam("kqgcId", id);
        onRequestPost("mobile/kqgc/getById.json", tag, builder.build(), new ResponseHandler(tag) {
            @Override
            void onSuccessfulResponse(ResponseListener responseListener, Object tag, JSONObject response) throws JSONException {
                JSONObject item = response.getJSONObject("kqgcInfo");
                Object result = ParseText.getInstance(AttendanceRequest.class, item);
                // If ParseText returns null, no callback is made at all, so the listener hears
                // nothing for this tag.
                if (result != null) {
                    AttendanceRequest request = (AttendanceRequest) result;
                    responseListener.onResponseResult(tag, request);
                }
            }
        });
    }

    // delete check
    public void deleteCheck(Object tag, String id) {
        BaseHttpRequest.ParamsBuilder builder = buildCurrentLoginParams();
        builder.addParam("kqgcId", id);
        onRequestPost("mobile/kqgc/deleteKq.json", tag, builder.build(), new ResponseHandler(tag) {
            @Override
            void onSuccessfulResponse(ResponseListener responseListener, Object tag, JSONObject response) throws JSONException {
                // Deletion is reported with the server's "message" text, as in the other write
                // calls.
                RequestMessage message = new RequestMessage(response.getString("message"), RequestMessage.MessageCode.SUCCESSFUL);
                responseListener.onResponseComplete(tag, message);
            }
        });
    }

}
