package com.tordavan.office.action;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.tordavan.office.R;
import com.tordavan.office.entity.LoginEntity;
import com.tordavan.office.entity.ServerConfig;
import com.tordavan.office.service.BaseHttpRequest;
import com.tordavan.office.service.OfficeRequestService;
import com.tordavan.office.service.message.RequestMessage;
import com.tordavan.office.ui.AppResources;
import com.tordavan.office.util.ActivityStack;
import com.tordavan.office.util.RegexValidator;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * 系统登录界面：选择单位服务器，输入用户名和密码后登录
 */
public class OfficeLoginActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_SERVER = 0x101;

    private final String requestTag = "teacher.tag.network.TAG_LOGIN";

    private OfficeRequestService loginService;
    private SharedPreferences preferences;

    private TextView unitNameView;
    private EditText usernameInput;
    private EditText passwordInput;

    private BaseHttpRequest.DefaultResponseListener responseListener = new BaseHttpRequest.DefaultResponseListener() {
        @Override
        public void onResponseError(Object tag, VolleyError error) {
            if (tag.equals(requestTag)) {
                dismissProgressDialog();
                // 用户名或密码错误时显示服务器返回的原因
                AppResources.showToast(getApplicationContext(), error.getMessage());
            }
        }

        @Override
        public void onResponseComplete(Object tag, RequestMessage message) {
            if (tag.equals(requestTag)) {
                dismissProgressDialog();
                if (message.getCode() == RequestMessage.MessageCode.SUCCESSFUL) {
                    // 登录信息已由execLogin保存，进入主界面
                    startActivity(new Intent(OfficeLoginActivity.this, AppDoorActivity.class));
                    finish();
                } else {
                    AppResources.showToast(getApplicationContext(), R.string.login_fail_message);
                }
            }
        }
    };

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_unit_name:
                startActivityForResult(new Intent(this, ServersSearchActivity.class), REQUEST_SERVER);
                break;
            case R.id.login_retrieve_password:
                startActivity(new Intent(this, RetrievePasswordActivity.class));
                break;
            case R.id.login_submit:
                String username = usernameInput.getText().toString().trim();
                String password = passwordInput.getText().toString();
                // 未选择单位时，服务器地址还没有设置
                if (!preferences.contains("com.common.library.config.ipaddress")) {
                    AppResources.showToast(this, R.string.login_unit_empty_message);
                } else if (!RegexValidator.isValidUserName(username)) {
                    AppResources.showToast(this, R.string.login_username_invalid_message);
                } else if (!RegexValidator.isValidPwd(password)) {
                    AppResources.showToast(this, R.string.login_password_invalid_message);
                } else if (loginService.isFinishedRequest(requestTag)) {
                    showProgressDialog();
                    loginService.execLogin(requestTag, username, password);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SERVER && resultCode == RESULT_OK) {
            ServerConfig server = data.getParcelableExtra("com.tordavan.office.KEY_DATA");
            // 请求地址直接拼接在服务器地址后面，所以地址以"/"结尾
            String address = server.serverAddress.endsWith("/") ? server.serverAddress : server.serverAddress.concat("/");
            preferences.edit().putString("com.common.library.config.ipaddress", address)
                    .putString("com.common.library.config.ip.primarykey", server.code).apply();
            unitNameView.setText(server.serverName);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_office_login_layout);
        // 会话过期重新登录时，关闭之前打开的界面
        if (getIntent().getBooleanExtra("TAG_AGAIN_ACTION", false)) {
            LoginEntity.setLoginState(false);
            ActivityStack.finishActivitys();
        }
        ActivityStack.addActivity(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        loginService = new OfficeRequestService(this);
        loginService.setOnResponseResultListener(responseListener);
        setProgressMessage(getString(R.string.login_progress_message));
        // 上次登录的用户和单位
        LoginEntity lastLogin = LoginEntity.getLoginResult();
        if (lastLogin != null) {
            usernameInput.setText(lastLogin.username);
            unitNameView.setText(lastLogin.unitName);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }

    @Override
    public void onDialogCancel(DialogInterface dialog) {
        loginService.cancelRequest(requestTag);
    }

    @Override
    protected void setupViews() {
        unitNameView = (TextView) findViewById(R.id.login_unit_name);
        unitNameView.setOnClickListener(this);
        usernameInput = (EditText) findViewById(R.id.login_username_input);
        passwordInput = (EditText) findViewById(R.id.login_password_input);
        FancyButton submit = (FancyButton) findViewById(R.id.login_submit);
        submit.setOnClickListener(this);
        findViewById(R.id.login_retrieve_password).setOnClickListener(this);
    }
}
