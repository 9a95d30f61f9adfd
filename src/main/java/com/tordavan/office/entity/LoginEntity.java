/*
 * Models the logged-in user as returned by login and keeps it in the app's default
 * SharedPreferences, next to a login flag and a role number. onSaveLogin serializes the parsed
 * object, Base64-encodes the bytes and puts a fixed text prefix in front before storing the
 * string. getLoginResult strips that prefix, decodes and deserializes, so both methods must use
 * the same prefix and key. The flag and the role are stored under their own keys, separately from
 * the saved user.
 */
package com.tordavan.office.entity;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.google.gson.annotations.SerializedName;
import com.tordavan.office.action.BaseApplication;
import com.tordavan.office.util.ParseText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONObject;

public class LoginEntity implements Serializable {

    /**
     * A fixed stream version lets saved data still load after compatible field changes. Changing
     * this number makes logins that are already stored fail to deserialize, and getLoginResult
     * then returns null.
     */
    private static final long serialVersionUID = 3192094492377694241L;

    /**
     * 用户id标识
     */
    @SerializedName("userid")
    public String userid;

    /**
     * 用户姓名
     */
    @SerializedName("username")
    public String username;

    /**
     * 用户密码
     */
    @SerializedName("password")
    public String password;

    /**
     * 别名
     */
    @SerializedName("screenname")
    public String screenname;

    /**
     * 用户头像
     */
    @SerializedName("photo")
    public String avatar;

    /**
     * 机构id标识
     */
    @SerializedName("unitId")
    public String unitId;

	/**
	 * 机构名字
	 */
	@SerializedName("unitName")
	public String unitName;

    @SerializedName("validateCode")
    public String validateCode;

    private final static String LOGIN_RESULT_DATA = "com.tordavan.office.LOGIN_RESULT_DATA";
    private final static String LOGIN_STATE = "com.tordavan.office.LOGIN_STATE";
    private final static String USER_ROLE = "com.tordavan.office.USER_ROLE";

    public static LoginEntity getLoginResult() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
        String jsonKey = preferences.getString(LOGIN_RESULT_DATA, null);
        // Nothing has been saved yet, so there is no user to restore.
        if (jsonKey == null) return null;

        // Skips the five-character prefix that onSaveLogin adds; the stored value must start with
        // that prefix for the remaining text to be valid Base64.
        byte[] data = Base64.decode(jsonKey.substring("estdc".length()), Base64.DEFAULT);
        LoginEntity result = null;
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        ObjectInputStream in;
        try {
            in = new ObjectInputStream(bis);
            result = (LoginEntity) in.readObject();
            in.close();
            bis.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean getLoginState() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
        // Returns false, and getUserRole returns 0, when the key has never been written.
        return preferences.getBoolean(LOGIN_STATE, false);
    }

    public static int getUserRole() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
        return preferences.getInt(USER_ROLE, 0);
    }

    public static void onSaveLogin(JSONObject result) {
        LoginEntity data = (LoginEntity) ParseText.getInstance(LoginEntity.class, result);

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(data);
            out.flush();
            out.close();
            byte[] dataBuf = bos.toByteArray();
            bos.close();
            // The same DEFAULT flag is used here and in getLoginResult, so the encoded text
            // decodes back to the same bytes.
            String jsonKey = Base64.encodeToString(dataBuf, Base64.DEFAULT);
            StringBuilder builder = new StringBuilder(jsonKey);
            builder.insert(0, "estdc");
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
            // apply() updates the in-memory preferences at once, so later reads in this process
            // see the new value, while the write to disk happens later.
            preferences.edit().putString(LOGIN_RESULT_DATA, builder.toString()).apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void setLoginState(boolean loginState) {
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance()).edit().putBoolean(LOGIN_STATE, loginState).apply();
    }

    public static void setUserRole(int userRole) {
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance()).edit().putInt(USER_ROLE, userRole).apply();
    }
}
