/*
 * Fills the profile screen in two steps. The stored login result supplies the screen name, user
 * name and unit, and then a server request by userid returns a Contact that fills the mobile,
 * email and QQ fields. The text views are looked up in setupViews and must exist before onCreate
 * writes to them. Responses with a tag other than requestTag are ignored.
 */
package com.tordavan.office.action;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.tordavan.office.R;
import com.tordavan.office.entity.Contact;
import com.tordavan.office.entity.LoginEntity;
import com.tordavan.office.service.BaseHttpRequest;
import com.tordavan.office.service.OfficeRequestService;
import com.tordavan.office.ui.AppResources;
import com.tordavan.office.util.ActivityStack;

/**
 * 个人信息：登录保存的信息，以及服务器上的联系方式
 */
public class UserinfoShowActivity extends BaseActivity {

    private final String requestTag = "teacher.tag.network.TAG_USERINFO_SHOW";
    private OfficeRequestService userService;

    private TextView screenNameView, userNameView, unitNameView, mobileView, emailView, qqView;

    private BaseHttpRequest.DefaultResponseListener responseCallback = new BaseHttpRequest.DefaultResponseListener<Contact>() {
        @Override
        public void onResponseError(Object tag, VolleyError error) {
            if (tag.equals(requestTag)) {
                dismissProgressDialog();
                AppResources.showToast(getApplicationContext(), error.getMessage());
                // A session timeout also broadcasts the re-login action after the toast.
                if (error.getErrorCode() == VolleyError.ErrorCode.SESSION_TIMEOUT)
                    sendBroadcast(new Intent("com.tordavan.office.ACTION_AGAIN_LOGIN"));
            }
        }

        @Override
        public void onResponseResult(Object tag, Contact contact) {
            if (tag.equals(requestTag)) {
                dismissProgressDialog();
                // A null contact shows a failure toast, and the fields keep what was set from the
                // login data.
                if (contact == null) {
                    AppResources.TastyToast(getApplicationContext(), R.string.getuserinfo_fail_message, 3);
                } else {
                    // contact.name replaces the screen name that was shown from the login result.
                    screenNameView.setText(contact.name);
                    mobileView.setText(contact.mobile);
                    emailView.setText(contact.email);
                    qqView.setText(contact.qq);
                }
            }
        }
    };

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_userinfo_show_layout);
        ActivityStack.addActivity(this);
        userService = new OfficeRequestService(this);
        userService.setOnResponseResultListener(responseCallback);
        LoginEntity loginUser = LoginEntity.getLoginResult();
        // Without a login result, no field is filled, no progress dialog is shown and no request
        // is sent.
        if (loginUser != null) {
            screenNameView.setText(loginUser.screenname);
            userNameView.setText(loginUser.username);
            unitNameView.setText(loginUser.unitName);
            // The dialog is shown before sending, so that either callback for this tag can dismiss
            // it.
            showProgressDialog();
            userService.getUserInfo(requestTag, loginUser.userid);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }

    @Override
    protected void setupViews() {
        screenNameView = (TextView) findViewById(R.id.userinfo_screenname);
        userNameView = (TextView) findViewById(R.id.userinfo_username);
        unitNameView = (TextView) findViewById(R.id.userinfo_unitname);
        mobileView = (TextView) findViewById(R.id.userinfo_mobile);
        emailView = (TextView) findViewById(R.id.userinfo_email);
        qqView = (TextView) findViewById(R.id.userinfo_qq);
    }
}
