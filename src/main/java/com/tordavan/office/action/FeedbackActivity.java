/*
 * Sends free-text feedback typed by the user through OfficeRequestService. A submit tap is
 * rejected if the text is blank, and ignored while an earlier submission with the same tag is
 * still in flight. Otherwise it installs a completion listener and sends the text. The screen
 * closes only when the server reports success.
 */
package com.tordavan.office.action;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.tordavan.office.R;
import com.tordavan.office.service.BaseHttpRequest;
import com.tordavan.office.service.OfficeRequestService;
import com.tordavan.office.service.message.RequestMessage;
import com.tordavan.office.ui.AppResources;
import com.tordavan.office.util.ActivityStack;

import mehdi.sakout.fancybuttons.FancyButton;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private OfficeRequestService feedbackService;
    private EditText contentEdit;
    private final String requestTag = "teacher.tag.network.TAG_SUBMIT_FEEDBACK";

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_feedback_submit:
                String content = contentEdit.getText().toString();
                // Text that is empty or only whitespace gets a toast and is never sent.
                if (content.trim().equals("")) {
                    AppResources.showToast(this, R.string.feecback_empty_message);
                } else {
                    // A second tap while the request is pending does nothing, which prevents
                    // duplicate submissions.
                    if (feedbackService.isFinishedRequest(requestTag)) {
                        // The listener is replaced on every submit. Only a successful code acts:
                        // it shows a toast and closes the screen. Any other result leaves the
                        // screen open with the typed text intact.
                        feedbackService.setOnResponseResultListener(new BaseHttpRequest.DefaultResponseListener() {
                            @Override
                            public void onResponseComplete(Object tag, final RequestMessage message) {
                                if (tag.equals(requestTag)) {
                                    if (message.getCode() == RequestMessage.MessageCode.SUCCESSFUL) {
                                        AppResources.showToast(getApplicationContext(), R.string.feecback_send_message);
                                        finish();
                                    }
                                }
                            }
                        });
                        feedbackService.sendFeedback(requestTag, content);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_feedback_layout);
        ActivityStack.addActivity(this);
        feedbackService = new OfficeRequestService(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }

    @Override
    protected void setupViews() {
        contentEdit = (EditText) findViewById(R.id.settings_feedback_content);
        FancyButton submitView = (FancyButton) findViewById(R.id.settings_feedback_submit);
        submitView.setOnClickListener(this);
    }
}
