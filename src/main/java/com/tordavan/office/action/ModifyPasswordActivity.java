/*
 * Lets the user change their password through OfficeRequestService. The submit button validates
 * the three form fields, checks that the new password and its confirmation match, and, when no
 * request with this screen's tag is still running, shows a progress dialog and sends the old and
 * new passwords. The response listener hides the dialog and toasts either the server message or a
 * generic failure, and on a session timeout it broadcasts the re-login action. Cancelling the
 * progress dialog cancels the pending request by the same tag.
 */
package com.tordavan.office.action;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.andreabaccega.widget.FormEditText;
import com.android.volley.VolleyError;
import com.tordavan.office.R;
import com.tordavan.office.service.BaseHttpRequest;
import com.tordavan.office.service.OfficeRequestService;
import com.tordavan.office.service.message.RequestMessage;
import com.tordavan.office.ui.AppResources;
import com.tordavan.office.util.ActivityStack;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * @ClassName: ModifyPasswordActivity
 * @Description: 修改密码
 */
public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Identifies this screen's request, so the listener ignores responses with other tags and a
     * still-running submit can be detected.
     */
    private final String requestTag = "teacher.tag.network.TAG_MODIFY_PASSWORD";
    private OfficeRequestService passwordService;

    private FormEditText currentPasswordInput;
    private FormEditText newPasswordInput;
    private FormEditText confirmPasswordInput;

    private BaseHttpRequest.DefaultResponseListener responseListener = new BaseHttpRequest.DefaultResponseListener() {
        @Override
        public void onResponseError(Object tag, VolleyError volleyError) {
            if (tag.equals(requestTag)) {
                dismissProgressDialog();
                AppResources.showToast(getApplicationContext(), volleyError.getMessage());
                // The error toast is shown first in every case; only a timed-out session also
                // sends the re-login broadcast.
                if (volleyError.getErrorCode() == VolleyError.ErrorCode.SESSION_TIMEOUT) {
                    sendBroadcast(new Intent("com.tordavan.office.ACTION_AGAIN_LOGIN"));
                }
            }
        }

        @Override
        public void onResponseComplete(Object tag, RequestMessage requestMessage) {
            if (tag.equals(requestTag)) {
                dismissProgressDialog();
                // A null result means no message came back, so a fixed failure string takes the
                // place of the server text.
                if (requestMessage == null) {
                    AppResources.showToast(getApplicationContext(), R.string.form_modify_password_fail);
                } else {
                    AppResources.showToast(getApplicationContext(), requestMessage.getMessage());
                }
            }
        }
    };

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_modify_submit:
                // The && chain stops at the first invalid field, so later fields are not checked
                // or flagged until the earlier ones pass.
                if (currentPasswordInput.testValidity() && newPasswordInput.testValidity() &&
                        confirmPasswordInput.testValidity()) {
                    if (!TextUtils.equals(newPasswordInput.getText(), confirmPasswordInput.getText())) {
                        AppResources.showToast(this, R.string.validate_twice_disaffinity_message);
                        // This break leaves the whole switch, so nothing is sent while the two
                        // entries differ.
                        break;
                    } else if(passwordService.isFinishedRequest(requestTag)) {
                        showProgressDialog();
                        String oldPassword = currentPasswordInput.getText().toString();
                        String newPassword = newPasswordInput.getText().toString();
                        passwordService.modifyPassword(requestTag, oldPassword, newPassword);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_modify_password_layout);
        ActivityStack.addActivity(this);
        // The listener is set right after the service is created, before any click can send a
        // request.
        passwordService = new OfficeRequestService(this);
        passwordService.setOnResponseResultListener(responseListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }

    @Override
    public void onDialogCancel(DialogInterface dialog) {
        passwordService.cancelRequest(requestTag);
    }

    @Override
    protected void setupViews() {
        currentPasswordInput = (FormEditText) findViewById(R.id.settings_current_password);
        newPasswordInput = (FormEditText) findViewById(R.id.settings_new_password);
        confirmPasswordInput = (FormEditText) findViewById(R.id.settings_confirm_password);

        FancyButton button = (FancyButton) findViewById(R.id.settings_modify_submit);
        button.setOnClickListener(this);

        setProgressMessage(getResources().getString(R.string.submit_modify_progress));
    }
}
