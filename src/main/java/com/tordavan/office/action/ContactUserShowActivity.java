/*
 * Shows one contact, fetched by the id in the intent's KEY_ID extra, and lets the user chat with
 * or phone that person. Each resume or refresh sends a request, and the reply fills the three text
 * views. The reply also stores the contact back into the intent as KEY_DATA, and the click handler
 * reads it from there. After a successful load it asks the chat library for an existing
 * conversation between the logged-in client and the contact. conversationId holds the answer:
 * "PREPARE" while nothing is known, then a real id, or "COMPLETE" when no conversation exists and
 * one must be created on tap.
 */
package com.tordavan.office.action;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.tordavan.office.R;
import com.tordavan.office.entity.LoginEntity;
import com.tordavan.office.entity.Contact;
import com.tordavan.office.service.BaseHttpRequest;
import com.tordavan.office.service.OfficeRequestService;
import com.tordavan.office.ui.AppResources;
import com.tordavan.office.util.ActivityStack;
import com.tordavan.office.util.ParseText;
import com.dorrevex.library.chat.actions.ChatRoomActivity;
import com.dorrevex.library.chat.model.ChatContact;
import com.dorrevex.library.chat.utils.ChatMessageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import mehdi.sakout.fancybuttons.FancyButton;

public class ContactUserShowActivity extends BaseActivity implements View.OnClickListener {

    private OfficeRequestService userService;
    /**
     * Replies are matched against this tag, and the same tag is used to cancel the request or
     * check whether it is still running.
     */
    private final String requestTag = "teacher.tag.network.TAG_CONTACT_USER_SHOW";

    private TextView nameView, mobileView, emailView;
    /**
     * Holds at most two ids, the logged-in IM client id and the contact's hashed chat id. It is
     * reused as the member list when a new conversation is created.
     */
    private List<String> chatMembers = new ArrayList<String>();
    /**
     * A tap on chat is ignored while this is "PREPARE". A tap creates a conversation on
     * "COMPLETE". Any other value is treated as an existing conversation id.
     */
    private String conversationId = "PREPARE";

    private BaseHttpRequest.DefaultResponseListener responseCallback = new BaseHttpRequest.DefaultResponseListener<Contact>() {
        @Override
        public void onResponseError(Object tag, VolleyError error) {
            // The listener may receive replies for other tags, so only this screen's request is
            // handled.
            if (tag.equals(requestTag)) {
                dismissProgressDialog();
                AppResources.showToast(getApplicationContext(), error.getMessage());
                // On a session timeout, a broadcast asks the app to log in again, in addition to
                // the toast.
                if (error.getErrorCode() == VolleyError.ErrorCode.SESSION_TIMEOUT)
                    sendBroadcast(new Intent("com.tordavan.office.ACTION_AGAIN_LOGIN"));
            }
        }

        @Override
        public void onResponseResult(Object tag, Contact contact) {
            if (tag.equals(requestTag)) {
                dismissProgressDialog();
                if (contact == null) {
                    AppResources.TastyToast(getApplicationContext(), R.string.getuserinfo_fail_message, 3);
                } else {
                    // onClick reads the contact from this extra. Each successful load overwrites
                    // it, so the buttons always act on the last contact loaded.
                    getIntent().putExtra("com.tordavan.office.KEY_DATA", contact);
                    nameView.setText(contact.name);
                    mobileView.setText(contact.mobile);
                    emailView.setText(contact.email);
                    // the conversation is looked up for exactly the two members of this load
                    chatMembers.clear();
                    // With no IM client, only the contact's id goes into the list. The size check
                    // below then skips the query and leaves conversationId as it was.
                    AVIMClient avimClient = BaseApplication.getAVIMClient();
                    if (avimClient != null) {
                        String clientId = avimClient.getClientId();
                        chatMembers.add(clientId);
                    }
                    // The contact's chat id is the MD5 of userId followed by name. For example,
                    // userId "42" and name "Ann" hash the string "42Ann".
                    String md5Id = ParseText.encodeByMD5(contact.userId.concat(contact.name));
                    chatMembers.add(md5Id);
                    if (chatMembers.size() == 2) {
                        ChatMessageUtils.queryConversationByMembers(chatMembers, new ChatMessageUtils.ConversationInfoCallback() {
                            @Override
                            public void onConversationInfo(AVIMConversation imConversation) {
                                // A null result means no conversation yet. "COMPLETE" tells
                                // onClick to create one rather than open one.
                                if (imConversation != null) {
                                    conversationId = imConversation.getConversationId();
                                } else {
                                    conversationId = "COMPLETE";
                                }
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * Called from onResume and from the refresh item. The reply arrives later in responseCallback,
     * which dismisses the dialog shown here.
     */
    private void loadUserInfo() {
        showProgressDialog();
        String userId = getIntent().getStringExtra("com.tordavan.office.KEY_ID");
        userService.getUserInfo(requestTag, userId);
    }

    /**
     * isNew tells the chat room whether the conversation was just created. The incoming side is
     * the shown contact and the outgoing side is the logged-in user.
     */
    private void startChatRoom(String conversationId, boolean isNew, Contact contact) {
        Intent intent = new Intent(getApplicationContext(), ChatRoomActivity.class);
        intent.putExtra("com.tordavan.library.chat.key.CONVERSATION_ID", conversationId);
        intent.putExtra("com.tordavan.library.chat.key.IS_NEW_CONVERSATION", isNew);
        ChatContact chatData = new ChatContact();
        // A null avatar is replaced with an empty string for both sides, so the chat screen never
        // receives null.
        chatData.incomingAvatar = (contact.headImg==null) ? "" : contact.headImg;
        chatData.incomingUserId = contact.userId;
        chatData.incomingName = contact.name;
        chatData.tel = contact.mobile;
        LoginEntity loginUser = LoginEntity.getLoginResult();
        chatData.outgoingAvatar = (loginUser.avatar==null) ? "" : loginUser.avatar;
        chatData.outgoingName = loginUser.screenname;
        chatData.outgoingUserId = loginUser.userid;
        intent.putExtra("com.tordavan.library.chat.key.CHAT_USER", chatData);
        startActivity(intent);
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // This extra holds the contact only after a load has succeeded; before that a tap does
        // nothing.
        final Contact contact = getIntent().getParcelableExtra("com.tordavan.office.KEY_DATA");
        if (contact == null) return;
        switch (v.getId()) {
            case R.id.contact_personal_chat:
                // Checks run in order: the IM client must exist, the contact must not be the user
                // themself, and only then is the conversation state consulted.
                if (BaseApplication.getAVIMClient() == null) {
                    AppResources.TastyToast(this, R.string.chat_openservice_error, 2);
                } else if (contact.userId.equals(LoginEntity.getLoginResult().userid)) {
                    AppResources.TastyToast(this, R.string.chat_sendme_error, 2);
                } else {
                    // The member query has not answered yet, so the tap is dropped and the user
                    // must tap again later.
                    if (conversationId.equals("PREPARE")) return;
                    if (conversationId.equals("COMPLETE")) {
                        Map<String, Object> attributes = new HashMap<String, Object>();
                        attributes.put("type", 1111);
                        // Creates the conversation from the same two-member list the query used,
                        // then opens the room with isNew set to true.
                        BaseApplication.getAVIMClient().createConversation(chatMembers, attributes, new AVIMConversationCreatedCallback() {
                            @Override
                            public void done(AVIMConversation imConversation, AVIMException e) {
                                if (imConversation != null) {
                                    // startActivity
                                    startChatRoom(imConversation.getConversationId(), true, contact);
                                } else {
                                    AppResources.showToast(getApplicationContext(), R.string.chat_createchat_error);
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // startActivity
                        startChatRoom(conversationId, false, contact);
                    }
                }
                break;
            case R.id.contact_personal_call:
                // Scans each run of digits in the mobile field and stops at the first run that is
                // exactly 11 digits long. For "0571-8888 13800000000" it stops at "13800000000".
                // If no run has 11 digits, the last run is kept, so "ext 12" gives "12". Only a
                // field with no digits at all leaves null.
                String mobileNumber = contact.mobile, phoneNumber = null;
                for (ChatMessageUtils.GroupItem item : ChatMessageUtils.analysisTextPattern(Pattern.compile("\\d+"), mobileNumber)) {
                    phoneNumber = mobileNumber.substring(item.beginIndex, item.endIndex);
                    if (phoneNumber != null && phoneNumber.length() == 11) break;
                }
                if (phoneNumber == null) {
                    AppResources.showToast(this, R.string.message_call_notmobile);
                } else {
                    // A final copy is needed because the dialog's listener captures it.
                    final String dialPhone = phoneNumber;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.label_call_phone_title);
                    builder.setMessage(getResources().getString(R.string.label_call_phone_message, phoneNumber));
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_DIAL);
                            // ACTION_DIAL opens the dialer with the number filled in; the user
                            // still places the call.
                            intent.setData(Uri.parse("tel:".concat(dialPhone)));
                            startActivity(intent);
                        }
                    });
                    builder.create().show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_contacts_personal_show_layout);
        ActivityStack.addActivity(this);
        userService = new OfficeRequestService(this);
        userService.setOnResponseResultListener(responseCallback);

        // Only the progress message is set and the dialog shown here; the request itself is sent
        // from onResume.
        setProgressMessage(getResources().getString(R.string.loader_getuserinfo_progress));
        showProgressDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.only_refresh_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }

    @Override
    public void onDialogCancel(DialogInterface dialog) {
        // Cancelling the progress dialog also abandons the pending user request.
        userService.cancelRequest(requestTag);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.actionbar_item_refresh:
                // A refresh is ignored while a request with this tag is still running, so requests
                // never overlap.
                if (userService.isFinishedRequest(requestTag)) {
                    loadUserInfo();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The contact is reloaded every time the screen returns to the foreground, including right
        // after onCreate.
        loadUserInfo();
    }

    @Override
    protected void setupViews() {
        nameView = (TextView) findViewById(R.id.contact_personal_name);
        mobileView = (TextView) findViewById(R.id.contact_personal_mobile);
        emailView = (TextView) findViewById(R.id.contact_personal_email);
        FancyButton chatButton = (FancyButton) findViewById(R.id.contact_personal_chat);
        chatButton.setOnClickListener(this);
        FancyButton callButton = (FancyButton) findViewById(R.id.contact_personal_call);
        callButton.setOnClickListener(this);
    }
}
