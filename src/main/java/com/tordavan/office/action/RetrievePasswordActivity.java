/*
 * Requests password recovery for a phone number. Clicking submit validates the field, then sends
 * the number through OfficeRequestService under a fixed tag and shows the server's message or
 * error as a toast. onCreate creates the service and setupViews binds the field and the button.
 * The response listener is attached on each submit, just before the request is sent.
 */
package com.tordavan.office.action;

import android.content.Intent;
import android.os.Bundle;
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

///<summary>
///
///密码找回界面
///</summary>
public class RetrievePasswordActivity extends BaseActivity implements View.OnClickListener {

    private FormEditText phoneInput;
    private OfficeRequestService dataService;

    /**
     * Marks this screen's request, so the pending check and the callbacks can tell it apart from
     * other requests sent by the same service.
     */
    private final String requestTag = "teacher.tag.network.TAG_RETRIEVE_PWD";

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retrieve_phone_submit:
                // 找回密码
                if (phoneInput.testValidity()) {
                    CharSequence phone = phoneInput.getText();
                    // A new request is sent only when the service reports the tagged one finished,
                    // so repeated taps while one is pending do nothing.
                    if (dataService.isFinishedRequest(requestTag)) {
                        dataService.setOnResponseResultListener(new BaseHttpRequest.DefaultResponseListener() {
                            @Override
                            public void onResponseComplete(Object tag, RequestMessage requestMessage) {
                                if (tag.equals(requestTag)) {
                                    AppResources.showToast(RetrievePasswordActivity.this.getApplicationContext(), requestMessage.getMessage());
                                }
                            }

                            @Override
                            public void onResponseError(Object tag, VolleyError volleyError) {
                                if (tag.equals(requestTag)) {
                                    AppResources.showToast(RetrievePasswordActivity.this.getApplicationContext(), volleyError.getMessage());
                                }
                                // Checked whatever the tag, so a session timeout on any request
                                // broadcasts the re-login action.
                                if (volleyError.getErrorCode() == VolleyError.ErrorCode.SESSION_TIMEOUT) {
                                    RetrievePasswordActivity.this.sendBroadcast(new Intent("com.tordavan.office.ACTION_AGAIN_LOGIN"));
                                }
                            }
                        });
                        dataService.retrievePassword(requestTag, phone.toString());
                    }


                }

                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_retrieve_pwd_layout);
        ActivityStack.addActivity(this);

        // Created after super.onCreate. onClick relies on it being set before the first submit.
        dataService = new OfficeRequestService(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }

    @Override
    protected void setupViews() {
        phoneInput = (FormEditText) findViewById(R.id.retrieve_phone_input);
        FancyButton submit = (FancyButton) findViewById(R.id.retrieve_phone_submit);
        submit.setOnClickListener(this);
    }
}
