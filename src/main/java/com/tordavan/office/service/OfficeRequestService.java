/*
 * Wraps the office app's server calls and the local caches behind them. Each public request method
 * builds form parameters or a JSON body, sends a GET or POST through the inherited Volley helpers,
 * and turns the JSON reply into entities, lists or messages. Those results go to the listener from
 * getResponseListener, along with the caller's tag. Login data saved by execLogin into static
 * LoginEntity storage is read back later by getContactListDatas, getUserInfo, validateLoginStatus,
 * getTeachersList and unBindingPush to build their parameters, so these depend on an earlier
 * successful login. Contacts and server configurations are kept in SQLite through ContactDao and
 * ServerConfigDao, and the methods that read them try the local rows before the network unless a
 * flag says otherwise.
 */
package com.tordavan.office.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordavan.office.R;
import com.tordavan.office.database.dao.ContactDao;
import com.tordavan.office.database.dao.ServerConfigDao;
import com.tordavan.office.entity.ContactUser;
import com.tordavan.office.entity.Contact;
import com.tordavan.office.entity.DayAttendance;
import com.tordavan.office.entity.FileEntity;
import com.tordavan.office.entity.GroupEntity;
import com.tordavan.office.entity.LoginEntity;
import com.tordavan.office.entity.ModuleEntity;
import com.tordavan.office.entity.ServerConfig;
import com.tordavan.office.entity.StringTriple;
import com.tordavan.office.entity.UnitEntry;
import com.tordavan.office.service.BaseHttpRequest.ParamsBuilder;
import com.tordavan.office.service.BaseHttpRequest.ResponseListener;
import com.tordavan.office.service.message.RequestMessage;
import com.tordavan.office.service.message.RequestMessage.MessageCode;
import com.tordavan.office.util.ParseText;
import com.dorrevex.library.hybrid.picture.UrlUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request methods here follow one pattern: build the parameters, call onRequestPost or
 * onRequestGet with the tag, and pass an anonymous ResponseHandler whose onSuccessfulResponse
 * reads the reply JSON and calls the listener. The tag travels unchanged from the call to the
 * callback, so callers can tell concurrent requests apart.
 */
public class OfficeRequestService extends VolleyService {
    // 本地联系人数据库访问
    final ContactDao contactDao;

    /**
     * The DAO is created once per service instance and shared by the contact methods, both for
     * network refreshes and for local searches.
     */
    public OfficeRequestService(Context context) {
        super(context);
        contactDao = new ContactDao(context);
    }

    /**
     * 绑定百度推送服务
     *
     * @param tag       请求时唯一标识
     * @param manager   SharedPreferences
     * @param username  用户Code
     */
    public void bindingBaiduPush(Object tag, final SharedPreferences manager, String username) {
        // The push client id is read from the SharedPreferences the caller passes in. When no id
        // is stored under this key, nothing is sent and the listener is never called.
        String cliendId = manager.getString("com.tordavan.office.push.key.CLIENTID", null);
        if (cliendId != null) {
            ParamsBuilder params = new BaseHttpRequest.ParamsBuilder();
            // 用户ID
            params.addParam("appAccount", username);
            // 推送用户ID
            params.addParam("userId", cliendId);
            // 设备标识
            params.addParam("devicetype", 3);
            // 客户端唯一标识
            params.addParam("appkey", "tordavan.mobile.office");
            // 从 meta-data 读取推送配置
            try {
                // Three push settings come from the application's meta-data. If the package lookup
                // throws NameNotFoundException, the catch is empty, so the request still goes out
                // without channelId, apikey and secretkey.
                Context context = getRequestContext();
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context
                        .getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = info.metaData;
                params.addParam("channelId", bundle.getString("PUSH_APPID"));
                params.addParam("apikey", bundle.getString("PUSH_APPKEY"));
                params.addParam("secretkey", bundle.getString("PUSH_MASTERSECRET"));
            } catch (PackageManager.NameNotFoundException e) {
            }
            // Request
            onRequestPost("common/baidu/binding.json", tag, params.build(), new ResponseHandler(tag) {
                @Override
                void onSuccessfulResponse(ResponseListener listener, Object tag, JSONObject resposneJSON) throws JSONException {
                    // The server's "message" text becomes the SUCCESSFUL RequestMessage. A reply
                    // without "message" throws JSONException, which is left to ResponseHandler.
                    listener.onResponseComplete(tag, new RequestMessage(resposneJSON.getString("message"), RequestMessage.MessageCode.SUCCESSFUL));
                }
            });
        }
    }

    /**
     * 平台服务器地址(升级检查、单位服务器列表), 以 "/" 结尾
     */
    private String getPlatformUrl() {
        // Both the update check and the server list build their URLs by appending a path straight
        // onto this value. The stored address, and the built-in default used when none is stored,
        // must therefore end with "/".
        return PreferenceManager.getDefaultSharedPreferences(getRequestContext())
                .getString("com.common.library.config.platformaddress", "http://203.0.113.10/");
    }

    /**
     * 检查APP更新内容
     *
     * @param tag | 请求时唯一标识
     */
    public void checkVersion(Object tag, int version) {
        // The absolute URL is built by string concatenation, with the int version appended as a
        // query value. The version is not escaped, but as an int it needs no encoding.
        String url = getPlatformUrl() + "mbappfiles.action?appbsm=tordavan.mobile.android.office&appversion="
                + version + "&apptype=android&imec=000000000000000";
        // Request
        onRequestGet(url, tag, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    ResponseListener listener = getResponseListener();
                    // A valid reply always reaches onResponseResult. The result is a filled
                    // StringTriple only when retcode is 100 and canupdate is 1; otherwise it is
                    // null. For example, retcode 100 with canupdate 0 delivers null, and so does
                    // retcode 200.
                    int recode = response.getInt("retcode");
                    StringTriple versionDetail = null;
                    if (recode == 100) {
                        int isUpdate = response.getInt("canupdate");
                        if (isUpdate == 1) {
                            JSONArray files = response.getJSONArray("files");
                            JSONObject copyInfo = response.getJSONObject("copyrightinfo");
                            versionDetail = new StringTriple();
                            versionDetail.third = files.getString(0);
                            versionDetail.second = copyInfo.getString("sjms");
                            versionDetail.first = copyInfo.getString("bbmc");
                        }
                    }
                    //Callback.
                    listener.onResponseResult(tag, versionDetail);
                } catch (JSONException e) {
                    // Any missing key or wrong type in the reply becomes a VolleyError with
                    // DATA_ERROR and the localized data_exception text. This error goes to the
                    // same listener that would have received the result.
                    getResponseListener().onResponseError(tag, new VolleyError(getRequestContext().getString(R.string.data_exception), VolleyError.ErrorCode.DATA_ERROR));
                }
            }
        });
    }


    /**
     * 系统入口登录请求服务
     *
     * @param tag      请求时唯一标识
     * @param username 用户Code
     * @param password 用户密码
     */
    public void execLogin(Object tag, String username, String password) {
        ParamsBuilder params = new BaseHttpRequest.ParamsBuilder();
        params.addParam("username", username);
        //判断是否为已加密的密码
        boolean encoded = password.length() == 32;
        // A password of exactly 32 characters is assumed to be a saved digest and is sent as it
        // is. Anything else is MD5-hashed and lowercased first, so a 32-character plain password
        // would be sent unhashed.
        if (!encoded) {
            //MD5转Lower Case.
            password = ParseText.encodeByMD5(password).toLowerCase();
        }
        params.addParam("password", password);
        // 客户端类型
        params.addParam("clientType", 3);
        // Request
        onRequestPost("mobile/user/login.json", tag, params.build(), new ResponseHandler(tag) {
            @Override
            void onSuccessfulResponse(ResponseListener listener, Object tag, JSONObject resposneJSON) {
                // The raw reply JSON is stored through UrlUtils before LoginEntity keeps its own
                // copy and is marked as logged in. The completion callback comes only after all
                // three steps, so listeners can read LoginEntity right away.
                UrlUtils.setUserInfo(getRequestContext(), resposneJSON.toString());
                // Save the JSON Object to global.
                LoginEntity.onSaveLogin(resposneJSON);
                // Set the login state.
                LoginEntity.setLoginState(true);
                //Callback.
                listener.onResponseComplete(tag, new RequestMessage(MessageCode.SUCCESSFUL));
            }
        });
    }

    /**
     * 获取用户角色类型
     *
     * @param tag      请求时唯一标识
     */
    public void getRoleType(Object tag) {

        ParamsBuilder params = buildCurrentLoginParams();
        onRequestPost("mobile/repair/getRoleType.json", tag, params.build(), new ResponseHandler(tag) {
            @Override
            void onSuccessfulResponse(ResponseListener listener, Object tag, JSONObject resposneJSON) {
                try {
                    // The role number is stored in LoginEntity and no listener callback is made. A
                    // missing or non-integer "roleStatus" is only printed, and the stored role
                    // stays unchanged.
                    LoginEntity.setUserRole(resposneJSON.getInt("roleStatus"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取应用选择列表
     *
     * @param tag 请求时唯一标识
     */
    public void getApplications(Object tag) {
        ParamsBuilder params = buildCurrentLoginParams();
        // Request
        onRequestPost("mobile/mobileBusiness/list.json", tag, params.build(), new ResponseHandler(tag) {
            @Override
            void onSuccessfulResponse(ResponseListener listener, Object tag, JSONObject resposneJSON) throws JSONException {
                // The raw list collects one ModuleEntity for each element of "mbList", in server
                // order. An empty array produces an empty list, which is still delivered.
                ArrayList responseResultArray = new ArrayList();
                //Parse the JSON Entity class.
                JSONArray mblist = resposneJSON.getJSONArray("mbList");
                int length = mblist.length();
                //Create a JsonObject
                JSONObject itemObject = null;
                for (int i = 0; i < length; i++) {
                    //Get item and parse to entity class.
                    itemObject = mblist.getJSONObject(i);
                    responseResultArray.add(ParseText.getInstance(ModuleEntity.class, itemObject));
                }
                //Callback.
                listener.onResponseResultArray(tag, responseResultArray);
            }
        });
    }

    /**
     * 获取联系人列表
     *
     * @param tag 请求时唯一标识
     */
    public void getContactListDatas(final Object tag, boolean onlySaved) {
        //获取返回集合
        final ArrayList responseResultArray = new ArrayList();
        //获取Listener
        final ResponseListener responseLis = getResponseListener();
        //获取当前登录用户信息
        LoginEntity loginResult = LoginEntity.getLoginResult();
        //获取当前登录用户Code
        final String userid = loginResult.userid;
        //获取SharedPreferences
        final SharedPreferences manager = PreferenceManager.getDefaultSharedPreferences(getRequestContext());
        //是否强制刷新
        boolean isForcedRefresh = manager.getBoolean("isForcedRefresh", true);
        //优先显示已保存的
        if (!onlySaved && !isForcedRefresh) {
            //query from database.
            responseResultArray.addAll(contactDao.queryByAll(userid, null));
            //存在已保存的，则直接返回，否则自动从网络获取
            if (!responseResultArray.isEmpty()) {
                // The local cache is used only when onlySaved is false and the "isForcedRefresh"
                // preference is false. That preference defaults to true, so the first run always
                // goes to the network. For example, with onlySaved false, the flag false and
                // stored rows found, the rows are returned here and no request is made. If no rows
                // are found, the method falls through to the network request.
                responseLis.onResponseResultArray(tag, responseResultArray);
                return;
            }
        }
        //构建Post参数
        ParamsBuilder params = buildLoginParams(loginResult);
        // Request
        onRequestPost("mobile/linkman/list.json", tag, params.build(), new ResponseHandler(tag) {
            // This callback reports through responseLis, captured when the call was made, rather
            // than through the listener argument. It also adds to the same responseResultArray,
            // which is still empty on this path.
            @Override
            void onSuccessfulResponse(ResponseListener listener, Object tag, JSONObject resposneJSON) throws JSONException {
                // The groups are parsed from "books". A missing key throws before the tables are
                // touched, so a malformed reply leaves the old cache in place.
                JSONArray array = resposneJSON.getJSONArray("books");
                //获取SQLDatabase
                SQLiteDatabase db = contactDao.getWritableDatabase();
                //Refresh the old data.
                contactDao.deleteAll(db, "t_contact_group");
                // Both contact tables are cleared before the new groups are inserted, so the cache
                // mirrors only the latest reply. If parsing fails partway through the loop, the
                // tables are left holding only the groups inserted so far.
                contactDao.deleteAll(db, "t_contact_friends");
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject object = array.getJSONObject(i);
                    // Each group is tagged with the logged-in userid before it is stored.
                    // queryByAll filters on this same userid, so cached contacts from one account
                    // are not returned for another.
                    GroupEntity groupEntity = (GroupEntity) ParseText.getInstance(GroupEntity.class, object);
                    groupEntity.setUserid(userid);
                    responseResultArray.add(groupEntity);
                    contactDao.insert(db, groupEntity, null);
                }
                // The database is closed before the flag is reset. Setting "isForcedRefresh" to
                // false afterwards lets the next call with onlySaved false use these rows.
                db.close();
                //更新强制刷新状态为FALSE
                manager.edit().putBoolean("isForcedRefresh", false).apply();
                //返回
                responseLis.onResponseResultArray(tag, responseResultArray);
            }
        });
    }

    /**
     * 从本地获取好友信息
     *
     * @param userId 联系人Code
     * @return 联系人数据
     */
    public Parcelable getContactFriendDatas(String userId) {
        // Looks up one stored friend row by user_id in t_contact_friends, reading only the local
        // database with no network call. The value is passed as a bound selection argument rather
        // than concatenated into the SQL.
        String[] whereArgs = {userId};
        // Create selection.
        return contactDao.queryBySelection("user_id=?", whereArgs, "t_contact_friends");
    }

    /**
     * 获取系统服务配置Urls
     *
     * @param tag        请求时唯一标识
     * @param onlySaved  为true时跳过本地数据库，直接从网络获取
     * @param lastchange 最后更新时间
     */
    public void getServerConfigUrls(final Object tag, boolean onlySaved, final String lastchange) {
        //Init ResultArray.
        final ArrayList resultArray = new ArrayList();
        //Init ServerConfigDao.
        final ServerConfigDao serverConfigDao = new ServerConfigDao(getRequestContext());
        //获取Listener
        final ResponseListener responseLis = getResponseListener();
        // When onlySaved is true, the stored rows are skipped and the list is always refreshed
        // from the platform. When it is false, any stored configuration is returned as is.
        if (!onlySaved) {
            resultArray.addAll(serverConfigDao.queryByAll());
            //If is not null,callback it .
            if (!resultArray.isEmpty()) {
                // Cached configurations are returned without checking lastchange. A non-empty
                // table therefore stops any update while onlySaved is false.
                responseLis.onResponseResultArray(tag, resultArray);
                return;
            }
        }
        //构建系统服务配置URL路径
        String configPath = getPlatformUrl() + "mbunitservers.action?appbsm=tordavan.mobile.android.office&lastchange=" + lastchange.replace(" ", "%20");

        // Only spaces in lastchange are encoded as %20. For example, "2020-01-01 08:00" is sent as
        // "2020-01-01%2008:00". Other reserved characters are passed through unencoded.
        onRequestGet(configPath, tag, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The list is processed and the callback made only when retcode is 100. For
                    // any other retcode no callback happens, neither a result nor an error.
                    int retcode = response.getInt("retcode");
                    if (retcode == 100) {
                        JSONArray serversArray = response.getJSONArray("servers");
                        //Get length
                        int length = serversArray.length();
                        //获取SQLiteDatabase
                        SQLiteDatabase db = serverConfigDao.getWritableDatabase();
                        //更新时，先删除
                        if (length > 0) {
                            // Old rows are deleted only when the reply has at least one server.
                            // With an empty "servers" array, the cache is kept but an empty list
                            // is still delivered to the listener.
                            serverConfigDao.deleteAll(db);
                        }
                        //Add datas to resultArray.
                        for (int i = 0; i < length; i++) {
                            JSONObject itemObject = serversArray.getJSONObject(i);
                            // Each server is both returned and inserted. The returned list is
                            // therefore in server order and matches what was stored, unless
                            // parsing fails partway through.
                            ServerConfig serverConfig = (ServerConfig) ParseText.getInstance(ServerConfig.class, itemObject);
                            resultArray.add(serverConfig);
                            //插入数据库中
                            serverConfigDao.insert(db, serverConfig);
                        }
                        // The database is closed before the callback, so listeners that query
                        // ServerConfigDao again open a new connection.
                        db.close();
                        //Callback.
                        responseLis.onResponseResultArray(tag, resultArray);
                    }
                } catch (JSONException e) {
                    responseLis.onResponseError(tag, new VolleyError(getRequestContext().getString(R.string.data_exception), VolleyError.ErrorCode.DATA_ERROR));
                }
            }
        });
    }

    /**
     * 获取联系人信息
     *
     * @param tag 请求时唯一标识
     */
    public void getUserInfo(final Object tag, String userid) {
        // Params
        ParamsBuilder params = new BaseHttpRequest.ParamsBuilder();
        // Without a saved login, the parameters stay empty but the request is still sent. In that
        // case the server alone decides how to reply.
        LoginEntity loginResult = LoginEntity.getLoginResult();
        if (loginResult != null) {
            params.addParam("userid", userid);
            params.addParam("clienttype", 3);
            params.addParam("code", loginResult.validateCode);
        }
        // Request
        onRequestPost("mobile/user/getuserinfo.json", tag, params.build(), new ResponseHandler(tag) {
            @Override
            void onSuccessfulResponse(ResponseListener listener, Object tag, JSONObject resposneJSON) throws JSONException {
                // Only the nested "member" object is parsed into a Contact. A reply without it
                // throws JSONException to the handler.
                resposneJSON = resposneJSON.getJSONObject("member");
                listener.onResponseResult(tag, ParseText.getInstance(Contact.class, resposneJSON));
            }
        });
    }

    /**
     * 获取按单位分组的教师列表
     *
     * @param url 请求地址
     * @param tag 请求时唯一标识
     */
    public void getTeachersList(Object tag, String url) {
        // Params
        ParamsBuilder params = buildLoginParams(LoginEntity.getLoginResult());
        // Request
        onRequestPost(url, tag, params.build(), new ResponseHandler(tag) {
            @Override
            void onSuccessfulResponse(ResponseListener listener, Object tag, JSONObject resposneJSON) throws JSONException {
                ArrayList responseResultArray = new ArrayList();
                // A missing or JSON-null "unitlist" delivers an empty list instead of an error.
                if (!resposneJSON.isNull("unitlist")) {
                    //Parse the JSON Entity class.
                    JSONArray unitList = resposneJSON.getJSONArray("unitlist");
                    int length = unitList.length();
                    //Create a JsonObject
                    JSONObject itemObject = null;
                    for (int i = 0; i < length; i++) {
                        //Get item and parse to entity class.
                        itemObject = unitList.getJSONObject(i);
                        //Judge if has a teacher list.
                        if (itemObject.getJSONArray("userlist").length() != 0) {
                            // Units whose "userlist" is empty are dropped. A unit with no
                            // "userlist" key at all throws and stops the whole parse.
                            responseResultArray.add(ParseText.getInstance(UnitEntry.class, itemObject));
                        }
                    }
                }
                //Callback, with an empty list when there is no unit list.
                listener.onResponseResultArray(tag, responseResultArray);
            }
        });
    }

    /**
     * 请求人员去向列表
     *
     * @param tag   请求时唯一标识
     * @param month 月份
     */
    public void getWheregoPeoples(Object tag, String month) {
        ParamsBuilder params = buildCurrentLoginParams();
        params.addParam("month", month);
        onRequestPost("mobile/kqgc/ryqxlist.json", tag, params.build(), new ResponseHandler(tag) {
            @Override
            void onSuccessfulResponse(ResponseListener listener, Object tag, JSONObject resposneJSON) throws JSONException {
                ArrayList responseResultArray = new ArrayList();
                //Parse the JSON Entity class.
                final JSONArray array = resposneJSON.getJSONArray("wheregodatas");
                int length = array.length();
                //Create a JsonObject
                JSONObject itemObject = null;
                DayAttendance wheregoEntity = null;

                //Create wherego entity.
                for (int i = 0; i < length; i++) {
                    //Get item and parse to entity class.
                    itemObject = array.getJSONObject(i);
                    // Elements that ParseText cannot turn into a DayAttendance come back as null
                    // and are skipped. The list therefore holds only the parsed days, in server
                    // order.
                    wheregoEntity = (DayAttendance) ParseText.getInstance(DayAttendance.class, itemObject);
                    if (wheregoEntity != null) {
                        responseResultArray.add(wheregoEntity);
                    }
                }
                //Callback.
                listener.onResponseResultArray(tag, responseResultArray);
            }
        });
    }

    /**
     * 搜索本地联系人
     *
     * @param keyword 关键词
     * @return 匹配到的联系人集合
     */
    public ArrayList<ContactUser> searchLocalContacts(String keyword) {
        // 转义单引号，避免关键词破坏SQL语句
        String escaped = keyword == null ? null : keyword.replace("'", "''");
        // Single quotes are doubled so that the keyword stays inside the SQL string literal. For
        // example, "O'Neil" becomes mobile LIKE '%O''Neil%'. The keyword matches anywhere in
        // either the mobile or the screen_name column.
        String selection = "mobile LIKE '%" + escaped + "%' OR screen_name LIKE '%" + escaped + "%'";
        return contactDao.queryByConditionAll(selection, null, "t_contact_friends");
    }

    /**
     * 搜索系统服务器
     *
     * @return ArrayList | 匹配到的服务器集合
     */
    public ArrayList<ServerConfig> searchServerPaths(String cityName) {
        // Searches only the locally stored server configurations, so it finds nothing until
        // getServerConfigUrls has saved some.
        final ServerConfigDao serverConfigDao = new ServerConfigDao(getRequestContext());
        return serverConfigDao.queryByKeyword(cityName);
    }

    /**
     * 发送反馈
     *
     * @param tag     请求时唯一标识
     * @param content 反馈内容
     */
    public void sendFeedback(Object tag, String content) {
        // Params
        ParamsBuilder params = buildCurrentLoginParams();
        // add content.
        params.addParam("content", content);
        // Request
        onRequestPost("mobile/suggestion/feedback.json", tag, params.build(), new ResponseHandler(tag) {
            @Override
            void onSuccessfulResponse(ResponseListener listener, Object tag, JSONObject resposneJSON) throws JSONException {
                listener.onResponseComplete(tag, new RequestMessage(resposneJSON.getString("message"), MessageCode.SUCCESSFUL));
            }
        });
    }

    /**
     * 修改密码
     *
     * @param tag             请求时唯一标识
     * @param currentPassword 当前密码
     * @param newPassword     新密码
     */
    public void modifyPassword(Object tag, String currentPassword, String newPassword) {
        // Params
        ParamsBuilder params = buildCurrentLoginParams();
        // add passwords.
        params.addParam("currentpassword", ParseText.encodeByMD5(currentPassword).toLowerCase());
        // Both passwords are always MD5-hashed and lowercased, without the 32-character rule used
        // by execLogin.
        params.addParam("newpassword", ParseText.encodeByMD5(newPassword).toLowerCase());
        // Request
        onRequestPost("mobile/user/updatepassword.json", tag, params.build(), new ResponseHandler(tag) {
            @Override
            void onSuccessfulResponse(ResponseListener listener, Object tag, JSONObject resposneJSON) throws JSONException {
                listener.onResponseComplete(tag, new RequestMessage(resposneJSON.getString("message"), MessageCode.SUCCESSFUL));
            }
        });
    }

    /**
     * 取消绑定
     *
     * @param tag 请求时唯一标识
     */
    public void unBindingPush(Object tag) {
        // Unlike bindingBaiduPush, the client id here comes from the default SharedPreferences,
        // and the account name comes from the saved login, not from a parameter.
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getRequestContext());
        String cliendId = p.getString("com.tordavan.office.push.key.CLIENTID", null);
        if (cliendId != null) {
            // Once a client id is found, the login result is read without a null check. This call
            // therefore assumes a saved login.
            LoginEntity loginResult = LoginEntity.getLoginResult();
            ParamsBuilder params = new BaseHttpRequest.ParamsBuilder();
            // 用户ID
            params.addParam("appAccount", loginResult.username);
            // 推送用户ID
            params.addParam("userId", cliendId);
            // 设备标识
            params.addParam("devicetype", 3);
            // 客户端唯一标识
            params.addParam("appkey", "tordavan.mobile.office");
            // 从 meta-data 读取推送配置
            try {
                Context context = getRequestContext();
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context
                        .getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = info.metaData;
                params.addParam("channelId", bundle.getString("PUSH_APPID"));
                params.addParam("apikey", bundle.getString("PUSH_APPKEY"));
                params.addParam("secretkey", bundle.getString("PUSH_MASTERSECRET"));
            } catch (PackageManager.NameNotFoundException e) {
            }
            // Request
            onRequestPost("common/baidu/deletebinding.json", tag, params.build(), new ResponseHandler(tag) {
                @Override
                void onSuccessfulResponse(ResponseListener listener, Object tag, JSONObject resposneJSON) throws JSONException {
                    listener.onResponseComplete(tag, new RequestMessage(resposneJSON.getString("message"), MessageCode.SUCCESSFUL));
                }
            });
        }
    }


    /**
     * Password recovery needs no login, so it posts a plain JSON body with the mobile number and
     * the app identifier instead of login parameters.
     */
    public void retrievePassword(Object tag, String mobile) {
        try {
            // The put calls use fixed non-null keys. If a JSONException does occur, it is only
            // printed and no request or callback follows.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobile", mobile);
            jsonObject.put("applyname", "tordavan.mobile.office");
            onRequestPost("mobile/user/findpassword.json", tag, jsonObject, new ResponseHandler(tag) {
                @Override
                void onSuccessfulResponse(ResponseListener listener, Object tag, JSONObject resposneJSON) throws JSONException {
                    listener.onResponseComplete(tag, new RequestMessage(resposneJSON.getString("message"), MessageCode.SUCCESSFUL));
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 验证登录状态。
     *
     * @param tag 请求时唯一标识
     */
    public void validateLoginStatus(Object tag) {
        // Params
        ParamsBuilder params = new BaseHttpRequest.ParamsBuilder();
        // Sends the same userid, clienttype and code fields as getUserInfo, but for the logged-in
        // user. The request is sent with empty parameters when no login is saved.
        LoginEntity loginResult = LoginEntity.getLoginResult();
        if (loginResult != null) {
            params.addParam("userid", loginResult.userid);
            params.addParam("clienttype", 3);
            params.addParam("code", loginResult.validateCode);
        }
        // Request
        onRequestPost("mobile/user/validate.json", tag, params.build(), new ResponseHandler(tag) {
            @Override
            void onSuccessfulResponse(ResponseListener listener, Object tag, JSONObject resposneJSON) throws JSONException {
                listener.onResponseComplete(tag, new RequestMessage(resposneJSON.getString("message"), MessageCode.SUCCESSFUL));
            }
        });
    }

    /**
     * 查询文件下载路径
     */
    public void getDownloadFileUrl(Object tag, String id) {
        // The file is identified by id on top of the current login parameters.
        ParamsBuilder params = buildCurrentLoginParams();
        params.addParam("id", id);
        onRequestPost("mobile/parent/getFilePath.json", tag, params.build(), new ResponseHandler(tag) {
            @Override
            void onSuccessfulResponse(ResponseListener listener, Object tag, JSONObject resposneJSON) throws JSONException {
                // The download details are read from the nested "data" object and delivered as one
                // FileEntity through onResponseResult.
                FileEntity fileEntity = (FileEntity) ParseText.getInstance(FileEntity.class, resposneJSON.getJSONObject("data"));
                listener.onResponseResult(tag, fileEntity);
            }
        });
    }
}
