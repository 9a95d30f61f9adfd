/*
 * Runs the chat screen for one conversation, which it looks up from an id passed in the launching
 * Intent, with the contact passed alongside. Outgoing text, voice, image and location messages are
 * added to the list before the server answers, sent through the conversation, and broadcast inside
 * the app once they succeed. Incoming messages arrive as a broadcast that needs a permission; the
 * receiver appends them and either scrolls down or raises an unread banner. Older history loads 20
 * messages at a time, anchored on the oldest loaded message, from a header view that onStart
 * creates. The loadingHistory and unreadCount fields are shared by several listeners and
 * callbacks, and receivers registered in onCreate are released in onDestroy.
 */
package com.dorrevex.library.chat.actions;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.solart.turbo.TurboRecyclerView;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.callback.AVIMSingleMessageQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.baidu.mapapi.search.core.PoiInfo;
import com.google.gson.Gson;
import com.sdsmdg.tastytoast.TastyToast;
import com.wang.avi.AVLoadingIndicatorView;
import com.dorrevex.library.chat.R;
import com.dorrevex.library.chat.adapter.ChatMessageAdapter;
import com.dorrevex.library.chat.model.ChatContact;
import com.dorrevex.library.chat.receiver.BaseChatReceiver;
import com.dorrevex.library.chat.utils.AudioRecorderImpl;
import com.dorrevex.library.chat.utils.ChatMessageUtils;
import com.dorrevex.library.chat.utils.ChatUtils;
import com.dorrevex.library.chat.utils.VoiceUtils;
import com.dorrevex.library.chat.views.HorizontalGridView;
import com.dorrevex.library.chat.views.ImageBrowseFragment;
import com.dorrevex.library.hybrid.picture.PhotoPicker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import permissions.dispatcher.PermissionRequest;

/**
 * Every listener below is a field, so it is built before onCreate runs, but it only touches views
 * after initViews has assigned them.
 */
public class ChatRoomActivity extends AppCompatActivity {
    /**
     * The message list: it is scrolled, watched for touches and queried for visible positions
     * through layoutManager.
     */
    private TurboRecyclerView           recyclerView;
    private LinearLayoutManager         layoutManager;

    /**
     * The unread banner: it appears when messages arrive while the reader is far from the bottom,
     * and is hidden by scrolling near the end or by tapping the alert.
     */
    private CardView                    newMessagePanel;
    private TextView                    newMessageAlert;
    private EditText                    inputText;
    private LinearLayout                voiceContainer;
    private KPSwitchPanelLinearLayout   multifunctionPanel;

    /**
     * These two header views are assigned only inside the onStart last-message callback, so they
     * stay null until a conversation with at least one message has answered.
     */
    private TextView                    historyMessageText;
    private AVLoadingIndicatorView      historyProgress;
    private ChatMessageAdapter          adapter;

    /**
     * Assigned in onCreate from ChatClient; every send, history query and last-message lookup goes
     * through it.
     */
    private AVIMConversation            conversation;

    //由外界启动聊天界面时，传递的联系人信息
    private ChatContact                 chatUser;

    /**
     * Both receivers are created and registered in registerReceivers and unregistered in
     * onDestroy, so each registration is paired with one removal.
     */
    private PermissionReceiver          permissionReceiver;

    private NewMessageReceiver          newMessageReceiver;

    /**
     * Fires when the history header is tapped; the header's tag is set in onStart to the last
     * message and then moved to the oldest message of each full page.
     */
    private View.OnClickListener        historyClickListener    = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag(R.id.chat_data_tag);
            // The tag must be an AVIMMessage anchor. After the last page the header's listener is
            // removed, so this no longer fires. Like the scroll path, it holds off another query
            // until this one answers.
            if (tag instanceof AVIMMessage) {
                AVIMMessage message = (AVIMMessage) tag;
                loadingHistory = false;
                showHistoryLoading(message);
            }
        }
    };

    /**
     * Shared by the message list and the voice button; it returns false so both views still handle
     * the event themselves, for scrolling and for the press.
     */
    private View.OnTouchListener touchListener          = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Lifting a finger on the message list closes any open panel or keyboard, so tapping
            // the conversation dismisses input.
            if (v.getId() == R.id.chat_tally_book && event.getAction() == MotionEvent.ACTION_UP) {
                KPSwitchConflictUtil.hidePanelAndKeyboard(multifunctionPanel);
            }
            // Only the press of a gesture on the voice button asks for the permission.
            if (v.getId() == R.id.chat_input_voice && event.getAction() == MotionEvent.ACTION_DOWN) {
                ChatPermissions.requestAudioPermission(ChatRoomActivity.this);
            }
            return false;
        }
    };

    //录音完成回调，构建AVIMAudioMessage，通过该message发送语音。
    private VoiceUtils.RecordEndCallback    recordListener  = new VoiceUtils.RecordEndCallback() {
        // Called with the finished recording file from VoiceUtils, wired up in initViews.
        @Override
        public void recordEnd(File audioFile) {
            try {
                // The uploaded file is named after the local file, and the message text carries
                // the absolute local path of the recording.
                AVFile file = AVFile.withAbsoluteLocalPath(audioFile.getName(), audioFile.getAbsolutePath());
                AVIMAudioMessage audioMessage = new AVIMAudioMessage(file);
                audioMessage.setText(audioFile.getAbsolutePath());
                // Every outgoing message type in this class carries the contact, serialized to
                // JSON with Gson, under the same attribute key.
                Map<String, Object> attrs = new HashMap<String, Object>();
                attrs.put("com.tordavan.library.chat.key.CHAT_USER", new Gson().toJson(chatUser));
                audioMessage.setAttrs(attrs);
                sendMessage(audioMessage);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    //图片压缩完成回调，构建AVIMImageMessage对象，通过该message发送图片。
    private PhotoPicker.CompressCallback    photoCompressListener   = new PhotoPicker.CompressCallback() {
        // Each compressed file becomes its own image message and is sent in turn; a file that
        // throws is logged and skipped, and the rest are still sent.
        @Override
        public void onCompletedCompressPhoto(List<File> files) {
            for (File file : files) {
                try {
                    AVIMImageMessage imageMessage = new AVIMImageMessage(file.getAbsolutePath());
                    Map<String, Object> attrs = new HashMap<String, Object>();
                    attrs.put("com.tordavan.library.chat.key.CHAT_USER", new Gson().toJson(chatUser));
                    imageMessage.setAttrs(attrs);
                    sendMessage(imageMessage);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onCompressFailure(Throwable error) {
            // Compression failure sends nothing and only shows a toast.
            String message = getResources().getString(R.string.chat_message_image_error);
            TastyToast.makeText(ChatRoomActivity.this, message, TastyToast.LENGTH_LONG, 3);
        }
    };

    //图片点击事件，获取标签中的图片路径，启动图片显示器。
    private View.OnClickListener        imageClickListener      = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The adapter puts the image path in the view's tag; without a tag the click is
            // ignored.
            Object tag = v.getTag(R.id.chat_data_tag);
            if (tag != null) {
                String path = tag.toString();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Any viewer already shown under the same tag is removed in the same transaction,
                // so at most one image viewer is open at a time.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("image.single.dialog");
                if (fragment != null) {
                    transaction.remove(fragment);
                }
                ImageBrowseFragment imageBrowse = ImageBrowseFragment.newInstance(path);
                imageBrowse.show(transaction, "image.single.dialog");
            }
        }
    };

    //位置消息点击事件，构建Intent
    private View.OnClickListener        locationClickListener   = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag(R.id.chat_data_tag);
            // Only views tagged with a location message react; the address text and both
            // coordinates are passed as extras to the map screen.
            if (tag instanceof AVIMLocationMessage) {
                AVIMLocationMessage location = (AVIMLocationMessage) tag;
                Intent intent = new Intent(ChatRoomActivity.this, ChatLocationShowActivity.class);
                intent.putExtra("local.address",location.getText());
                intent.putExtra("local.latitude",location.getLocation().getLatitude());
                intent.putExtra("local.longitude",location.getLocation().getLongitude());
                ChatRoomActivity.this.startActivity(intent);
            }
        }
    };

    //发送消息事件监听器
    private View.OnClickListener        sendClickListener       = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Empty input shows a toast and sends nothing; text made only of spaces is not empty
            // and is sent.
            CharSequence value = inputText.getText();
            if (!TextUtils.isEmpty(value)) {
                final AVIMTextMessage message = new AVIMTextMessage();
                // The text is passed through ChatMessageUtils.contentBase64Encode before it
                // becomes the message body.
                message.setText(ChatMessageUtils.contentBase64Encode(value.toString()));
                Map<String, Object> attrs = new HashMap<String, Object>();
                attrs.put("com.tordavan.library.chat.key.CHAT_USER", new Gson().toJson(chatUser));
                message.setAttrs(attrs);
                sendMessage(message);
            } else {
                String message = getResources().getString(R.string.chat_message_empty_error);
                TastyToast.makeText(ChatRoomActivity.this, message, TastyToast.LENGTH_LONG, 2);
            }
        }
    };

    /**
     * Both positions are updated in onScrolled and read when the scroll state changes.
     */
    private int firstVisiblePosition  = 0;
    private int lastVisiblePosition   = 0;
    /**
     * True means a history query may start; it is set false just before a query and back to true
     * in that query's callback.
     */
    private boolean loadingHistory    = true;
    //滚动状态监听：滚动到顶部时加载历史消息，滚动到底部时隐藏新消息提示。
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // Loads history when the first fully visible item is position 0 or 1 (the header or
            // the first message), a header exists and no query is pending. The first data message,
            // not adapter position 0, is the anchor. findFirstCompletelyVisibleItemPosition
            // returns -1 when no item is fully visible, which also passes the check.
            if (firstVisiblePosition < 2 && adapter.getHeaderViewCount() > 0 && loadingHistory) {
                loadingHistory = false;
                AVIMMessage message = adapter.getData().get(0);
                showHistoryLoading(message);
            }

            // Within 6 items of the end the banner is dismissed and the count reset; with 30 items
            // and the last visible at 25 the gap is 5, so it hides.
            if (layoutManager.getItemCount() - lastVisiblePosition <= 6) {
                if (newMessagePanel.isShown()) {
                    unreadCount = 0;
                    newMessagePanel.setAnimation(AnimationUtils.loadAnimation(ChatRoomActivity.this, android.R.anim.fade_out));
                    newMessagePanel.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Completely visible, not partly visible, positions are stored, so a half-shown top
            // header does not count as reached.
            firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
        }
    };

    /**
     * Incremented by NewMessageReceiver for each message that raises the banner, and reset
     * whenever the banner is dismissed.
     */
    private int unreadCount  = 0;
    //滚动到底部
    private View.OnClickListener    scrollToBottomListener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The count is cleared before the jump so the next banner starts again from one.
            unreadCount = 0;
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
            newMessagePanel.setAnimation(AnimationUtils.loadAnimation(ChatRoomActivity.this, android.R.anim.fade_out));
            newMessagePanel.setVisibility(View.GONE);
        }
    };

    //键盘监听，上滑
    private KeyboardUtil.OnKeyboardShowingListener keyboardListener = new KeyboardUtil.OnKeyboardShowingListener() {
        @Override
        public void onKeyboardShowing(boolean isShowing) {
            if (isShowing) {
                // Keeps the newest messages in view when the keyboard rises.
                recyclerView.smoothScrollToPosition(adapter.getItemCount());
            }
        }
    };

    //功能面板框监听，当功能面板框显示时，滚动聊天记录，上滑
    KPSwitchConflictUtil.SwitchClickListener    switchListener   = new KPSwitchConflictUtil.SwitchClickListener() {
        @Override
        public void onClickSwitch(boolean switchToPanel) {
            // Same as the keyboard case, but for a sub-panel of the multifunction panel.
            if (switchToPanel) {
                recyclerView.smoothScrollToPosition(adapter.getItemCount());
            }
        }
    };

    /**
     * 加载更多历史聊天记录，显示历史聊天记录加载进度条
     *
     * @param firstMessage：当前界面中的最上方的一条消息，以此Message查询第一屏之前的消息内容。
     */
    private void showHistoryLoading(AVIMMessage firstMessage) {
        // historyMessageText and historyProgress must already exist, which holds because both
        // callers need the header to have been added first.
        historyMessageText.setVisibility(View.GONE);
        historyProgress.setVisibility(View.VISIBLE);
        // The query is anchored on both the message id and its timestamp.
        loadHistoryMessages(firstMessage.getMessageId(), firstMessage.getTimestamp());
    }

    /**
     * 发送聊天消息，发送成功后广播该消息。
     */
    private void sendMessage(final AVIMTypedMessage message) {
        // The message is cleared from the input and shown before the server confirms it. On
        // failure it stays in the list with its state, no broadcast is sent and the user is told.
        inputText.setText("");
        adapter.add(message);
        // The new item is the last one, so the list scrolls to it before the server replies.
        recyclerView.smoothScrollToPosition(adapter.getItemCount());
        /**
         * 发送聊天消息，需要对话对象
         */
        conversation.sendMessage(message, 1, new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
                if (e == null) {
                    // The list is redrawn in both branches so the item can show its new send
                    // state.
                    adapter.notifyDataSetChanged();
                    Intent intent = new Intent("com.tordavan.library.chat.CHAT_ACTION_SEND_NEW_MESSAGE");
                    // Restricting the broadcast to this package keeps the sent message inside the
                    // app.
                    intent.setPackage(getPackageName());
                    // The message goes in as a Parcelable under the same key that
                    // NewMessageReceiver reads with getParcelableExtra.
                    intent.putExtra("com.tordavan.library.chat.KEY_EXTRA_DATA", message);
                    sendBroadcast(intent);
                } else {
                    adapter.notifyDataSetChanged();
                    String error = getResources().getString(R.string.chat_message_send_error);
                    TastyToast.makeText(ChatRoomActivity.this, error, TastyToast.LENGTH_LONG, 3);
                }
            }
        });
    }

    /**
     * 载入历史消息记录，载入数量 = 20
     *
     * @param messageId：消息唯一标识，作为查询开始条件
     * @param timestamp：消息创建时间
     */
    private void loadHistoryMessages(String messageId, long timestamp) {
        // Asks for up to 20 messages before the anchor; the callback always swaps the progress
        // view back for the header text.
        conversation.queryMessages(messageId, timestamp, 20, new AVIMMessagesQueryCallback() {
            @Override
            public void done(List<AVIMMessage> list, AVIMException e) {
                historyProgress.setVisibility(View.GONE);
                historyMessageText.setVisibility(View.VISIBLE);
                if (list != null) {
                    // Adds the page to the adapter with false for the flag; onStart passes true
                    // when it adds the first message.
                    adapter.updateList(recyclerView, list, false);
                    // A short page means nothing older remains: with 7 results the header shows
                    // the empty text and its click is removed, while with 20 the first message of
                    // the page becomes the next anchor.
                    if (list.size() < 20) {
                        historyMessageText.setText(R.string.chat_message_history_empty);
                        historyMessageText.setOnClickListener(null);
                    } else {
                        historyMessageText.setTag(R.id.chat_data_tag, list.get(0));
                    }
                } else {
                    // On a null list the empty text is shown, but the click listener and the
                    // previous tag remain, so tapping runs the same query again.
                    historyMessageText.setText(R.string.chat_message_history_empty);
                }
                // Re-armed in every outcome, so a later scroll near the top or a header tap can
                // start another query.
                loadingHistory = true;
            }
        });
    }

    /**
     * 1. 初始化界面
     * 2. 设置RecyclerView LinearLayoutManager
     * 3. 聊天内容 Adapter
     * 4. 标题栏显示 说话对象
     */
    private void initViews() {
        // The toolbar becomes the action bar so the Up arrow reaches onOptionsItemSelected.
        Toolbar toolbar = (Toolbar) findViewById(R.id.chat_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The title is formatted with the contact's incomingName only when a contact was
            // passed; otherwise the default title stays.
            if (chatUser != null) {
                String title = getResources().getString(R.string.chat_format_chat_title, chatUser.incomingName);
                actionBar.setTitle(title);
            }
        }

        recyclerView = (TurboRecyclerView) findViewById(R.id.chat_tally_book);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The library's own load-more is turned off; history comes only from the header and the
        // scroll listener.
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setOnTouchListener(touchListener);
        recyclerView.addOnScrollListener(scrollListener);
        adapter = new ChatMessageAdapter(this);
        // Image and location items in the adapter route their taps to the two listeners defined
        // above.
        adapter.setOnImageClickListener(imageClickListener);
        adapter.setLocationClickListener(locationClickListener);
        recyclerView.setAdapter(adapter);

        newMessagePanel = (CardView) findViewById(R.id.chat_new_message_panel);
        newMessageAlert = (TextView) findViewById(R.id.chat_new_message_alert);
        // Tapping the alert text, not the whole card, jumps to the bottom.
        newMessageAlert.setOnClickListener(scrollToBottomListener);

        inputText = (EditText) findViewById(R.id.chat_input_text);

        AppCompatTextView sendButton = (AppCompatTextView) findViewById(R.id.chat_input_send);
        /**
         * 发送消息
         */
        sendButton.setOnClickListener(sendClickListener);

        ImageButton voiceInputButton = (ImageButton) findViewById(R.id.chat_input_voice);
        // The voice button uses the shared touch listener, so its press asks for the audio
        // permission.
        voiceInputButton.setOnTouchListener(touchListener);

        ImageButton emotionButton = (ImageButton) findViewById(R.id.chat_input_emotion);
        ImageButton functionButton = (ImageButton) findViewById(R.id.chat_input_plus);
        /**
         * 切换功能按钮，切换为 发送按钮
         */
        ChatUtils.onSwitchFunctionButton(inputText, functionButton, sendButton);
        // The voice, emoji and function containers all live inside this one panel.
        multifunctionPanel = (KPSwitchPanelLinearLayout) findViewById(R.id.chat_multifunction_panel);
        /**
         * 语音面板初始化
         */
        voiceContainer = (LinearLayout) multifunctionPanel.findViewById(R.id.chat_voice_container);
        // The recorder is given the recording implementation and the callback that turns a
        // finished file into an audio message.
        VoiceUtils voiceUtils = new VoiceUtils(voiceContainer);
        voiceUtils.setAudioRecord(new AudioRecorderImpl(this));
        voiceUtils.setRecordListener(recordListener);
        HorizontalGridView emoticonsContainer = (HorizontalGridView) multifunctionPanel.findViewById(R.id.chat_emotion_container);
        /**
         * 表情面板设置
         */
        ChatUtils.setupSmileys(this, emoticonsContainer, inputText);
        // The function grid is filled by ChatUtils; the permission broadcasts that
        // PermissionReceiver handles use actions named for photos, location and phone calls.
        HorizontalGridView functionsContainer = (HorizontalGridView) multifunctionPanel.findViewById(R.id.chat_multifunction_container);
        /**
         * 功能item设置，点击事件
         */
        ChatUtils.setupFunctions(this, functionsContainer);
        //不忽略推荐的面板高度
        multifunctionPanel.setIgnoreRecommendHeight(false);
        //检测键盘状态改变
        KeyboardUtil.attach(this, multifunctionPanel, keyboardListener);
        //触发器注册，listener为回调。二者协同进行 输入框和面板的状态切换。
        KPSwitchConflictUtil.attach(multifunctionPanel, inputText, switchListener,
                new KPSwitchConflictUtil.SubPanelAndTrigger(voiceContainer, voiceInputButton),
                new KPSwitchConflictUtil.SubPanelAndTrigger(emoticonsContainer, emotionButton),
                new KPSwitchConflictUtil.SubPanelAndTrigger(functionsContainer, functionButton));
    }

    /**
     * 注册广播，权限广播，接收 申请权限的动作、申请参数。
     * 注册新消息广播接收器，接收新消息数据。
     */
    private void registerReceivers() {
        // The filter lists the three actions that PermissionReceiver switches on.
        permissionReceiver = new PermissionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tordavan.library.chat.CHAT_ACTION_PERMISSION_REGISTER_PHOTO");
        filter.addAction("com.tordavan.library.chat.CHAT_ACTION_PERMISSION_REGISTER_LOCATION");
        filter.addAction("com.tordavan.library.chat.CHAT_ACTION_PERMISSION_REGISTER_CALLPHONE");
        // Only senders holding the app's signature permission reach these receivers.
        registerReceiver(permissionReceiver, filter, getPackageName() + ".permission.CHAT_BROADCAST", null);

        // New messages need the same broadcast permission as the permission actions.
        newMessageReceiver = new NewMessageReceiver();
        IntentFilter messageFilter = new IntentFilter();
        messageFilter.addAction("com.tordavan.library.chat.CHAT_ACTION_RECEIVER_NEW_MESSAGE");
        registerReceiver(newMessageReceiver, messageFilter, getPackageName() + ".permission.CHAT_BROADCAST", null);
    }

    /**
     * 消息化推送跳转到指定Activity，通过反射实现。
     */
    private void exitChat() {
        // Only a launch from a notification click can redirect. The named class is loaded by
        // reflection and started before this screen finishes; a missing name or an unknown class
        // still finishes the screen.
        boolean isFromNotifyClick = getIntent().getBooleanExtra("com.tordavan.library.chat.key.KEY_NOTIFY_CLICK", false);
        if (isFromNotifyClick) {
            String newActivity = getIntent().getStringExtra("com.tordavan.library.chat.key.KEY_NEW_ACTIVITY_NAME");
            if (newActivity != null) {
                try {
                    Class<?> cls = Class.forName(newActivity);
                    Intent intent = new Intent(ChatRoomActivity.this, cls);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached on every path, so leaving always closes this screen.
        finish();
    }

    //显示语音面板
    void showVoicePanel() {
        // Opens only the voice sub-panel of the multifunction panel.
        KPSwitchConflictUtil.showPanel(voiceContainer);
    }

    /**
     * Each rationale hook here proceeds at once, so the system permission dialog appears with no
     * explanation first.
     */
    void onAudioRationale(PermissionRequest request) {
        request.proceed();
    }

    void onAudioPermissionDenied() {
        // Closes the voice panel and keyboard so the user cannot keep using the recorder without
        // the permission.
        KPSwitchConflictUtil.hidePanelAndKeyboard(voiceContainer);
        String message = getResources().getString(R.string.chat_audio_permission_message);
        TastyToast.makeText(this, message, TastyToast.LENGTH_LONG, 3);
    }

    void onPhotoRationale(PermissionRequest request) {
        request.proceed();
    }

    void openPhotoSelector() {
        // Compressed photos come back to photoCompressListener, which sends one image message per
        // file.
        ChatUtils.showPhotoSelector(this, photoCompressListener);
    }

    void onLocationRationale(PermissionRequest request) {
        request.proceed();
    }

    void onCameraPermissionDenied() {
        String message = getResources().getString(R.string.chat_camera_filepicker_permission_message);
        TastyToast.makeText(this, message, TastyToast.LENGTH_LONG, 3);
    }

    void onCallPhoneRationale(PermissionRequest request) {
        request.proceed();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key release acts. An open panel is closed and the event consumed; otherwise
        // exitChat runs and the event still goes on to super.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (multifunctionPanel.getVisibility() == View.VISIBLE) {
                    KPSwitchConflictUtil.hidePanelAndKeyboard(multifunctionPanel);
                    return true;
                } else {
                    exitChat();
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    void openLocationPicker() {
        Intent intent = new Intent(ChatRoomActivity.this, ChatLocationActivity.class);
        // Request code 15 is the value onActivityResult matches for a returned location.
        startActivityForResult(intent, 15);
    }

    void onLocationPermissionDenied() {
        String message = getResources().getString(R.string.chat_location_permission_message);
        TastyToast.makeText(this, message, TastyToast.LENGTH_LONG, 3);
    }

    void callPhone() {
        // With no contact there is no number to dial, so a toast is shown instead of the dialog.
        if (chatUser != null) {
            ChatUtils.showCallPhoneDialog(this, chatUser.tel);
        } else {
            String message = getResources().getString(R.string.chat_message_tel_error);
            TastyToast.makeText(this, message, TastyToast.LENGTH_LONG, 6);
        }
    }

    void onCallPhonePermissionDenied() {
        String message = getResources().getString(R.string.chat_callphone_permission_message);
        TastyToast.makeText(this, message, TastyToast.LENGTH_LONG, 3);
    }

    /**
     * 处理从地图选择的位置，发送位置信息
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 15:
                // Only an OK result is read, and it expects a PoiInfo under the location key.
                if (resultCode == RESULT_OK) {
                    PoiInfo poiInfo = data.getParcelableExtra("com.tordavan.library.chat.KEY_CHAT_LOCATION_POIINFO");
                    AVIMLocationMessage locationMessage = new AVIMLocationMessage();
                    locationMessage.setLocation(new AVGeoPoint(poiInfo.location.latitude, poiInfo.location.longitude));
                    // The text joins name and address with a plus sign: a name of "Park" and an
                    // address of "1 Road" give "Park+1 Road".
                    locationMessage.setText(poiInfo.name.concat("+".concat(poiInfo.address)));
                    Map<String, Object> attrs = new HashMap<>();
                    attrs.put("com.tordavan.library.chat.key.CHAT_USER", new Gson().toJson(chatUser));
                    locationMessage.setAttrs(attrs);
                    sendMessage(locationMessage);
                }
                break;
        }
        // Every request code, handled or not, is passed to super.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The contact is read before initViews because the title is built from it.
        setContentView(R.layout.activity_chat_room_layout);
        //由外界启动聊天界面时传递的用户信息
        chatUser = getIntent().getParcelableExtra("com.tordavan.library.chat.key.CHAT_USER");
        initViews();
        //获取外界启动本界面查询聊天会话id
        String conversationId = getIntent().getStringExtra("com.tordavan.library.chat.key.CONVERSATION_ID");
        //从聊天客户端获取对话对象
        conversation = ChatClient.getAVIMClient().getConversation(conversationId);
        // Receivers are registered after the conversation is set, since NewMessageReceiver
        // compares incoming ids against it.
        registerReceivers();
        //取消该会话的通知
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The launching Intent must carry the conversation id; the notification is cancelled by
        // that id's hashCode, so it only matches one posted under the same number.
        manager.cancel(conversationId.hashCode());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers registered in onCreate are removed here.
        unregisterReceiver(permissionReceiver);
        unregisterReceiver(newMessageReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow leaves the same way as the back key, so notification redirects also apply.
        if (item.getItemId() == android.R.id.home) {
            exitChat();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded, with the activity, to ChatPermissions.
        ChatPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 标记聊天界面已打开
        ChatMessageUtils.setChatRoomIsOpening(this, true);
        //若是新建的会话
        boolean isNewConversation = getIntent().getBooleanExtra("com.tordavan.library.chat.key.IS_NEW_CONVERSATION", false);
        // The last message is fetched only for an existing conversation and only while the list is
        // empty, so returning to the screen does not load it again.
        if (!isNewConversation && adapter.getData().isEmpty()) {
            /**
             * 禁用消息查询缓存。
             */
            AVIMClient.setMessageQueryCacheEnable(false);
            /**
             * 查询本次聊天会话的最后一条消息。用于聊天会话最新交流信息。
             */
            conversation.getLastMessage(new AVIMSingleMessageQueryCallback() {
                @Override
                public void done(AVIMMessage avimMessage, AVIMException e) {
                    // A conversation with no messages gets no header, and history paging never
                    // starts.
                    if (avimMessage != null) {
                        // The header is inflated and added only once, even if this callback runs
                        // on several starts.
                        if (adapter.getHeaderViewCount() == 0) {
                            View headerView = getLayoutInflater().inflate(R.layout.activity_chat_item_header,
                                    (ViewGroup) recyclerView.getParent(), false);
                            historyMessageText = (TextView) headerView.findViewById(R.id.chat_item_history_message);
                            historyProgress = (AVLoadingIndicatorView) headerView.findViewById(R.id.chat_item_history_message_progress);
                            headerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                            adapter.addHeaderView(headerView);
                        }
                        List<AVIMMessage> messages = new ArrayList<>();
                        messages.add(avimMessage);
                        adapter.updateList(recyclerView, messages, true);
                        // The last message becomes the first history anchor, and the header
                        // becomes clickable.
                        historyMessageText.setTag(R.id.chat_data_tag, avimMessage);
                        historyMessageText.setOnClickListener(historyClickListener);
                    }
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        //聊天界面已经停止，停止语音播放并标记聊天界面已关闭
        adapter.stopVoicePlaying();
        ChatMessageUtils.setChatRoomIsOpening(this, false);
    }

    /**
     * 权限广播，运行时注册。
     * 接收 申请权限的动作。
     */
    class PermissionReceiver extends BaseChatReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action triggers its permission request, which the runtime result then routes
            // through ChatPermissions.
            switch (intent.getAction()) {
                case "com.tordavan.library.chat.CHAT_ACTION_PERMISSION_REGISTER_PHOTO":
                    ChatPermissions.requestCameraPermission(ChatRoomActivity.this);
                    break;
                case "com.tordavan.library.chat.CHAT_ACTION_PERMISSION_REGISTER_LOCATION":
                    ChatPermissions.requestLocationPermission(ChatRoomActivity.this);
                    break;
                case "com.tordavan.library.chat.CHAT_ACTION_PERMISSION_REGISTER_CALLPHONE":
                    // A call needs a contact with a non-empty number; otherwise a toast is shown
                    // and no permission is requested.
                    if (chatUser == null || TextUtils.isEmpty(chatUser.tel)) {
                        TastyToast.makeText(context, getResources().getString(R.string.chat_message_tel_empty),
                                TastyToast.LENGTH_LONG, 4);
                        break;
                    }
                    ChatPermissions.requestCallPermission(ChatRoomActivity.this);
                    break;
            }
        }
    }

    /**
     * 接收来自服务端的新消息
     */
    private class NewMessageReceiver extends BaseChatReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits delivery to this action; the check repeats it.
            if (intent.getAction().equals("com.tordavan.library.chat.CHAT_ACTION_RECEIVER_NEW_MESSAGE")) {
                AVIMTypedMessage message = intent.getParcelableExtra("com.tordavan.library.chat.KEY_EXTRA_DATA");
                // Messages from other conversations are dropped here without any notice.
                if (message.getConversationId().equals(conversation.getConversationId())) {
                    adapter.add(message);
                    int itemCount = adapter.getItemCount();
                    // itemCount is taken after the add. If more than 6 items lie beyond the
                    // last fully visible one, the user is reading older messages, so the unread
                    // banner is shown instead of jumping. Example: 40 items with the last visible
                    // at 30 gives 10, so the unread count goes up. 35 items with the last visible
                    // at 30 gives 5, so the list scrolls.
                    if (itemCount - layoutManager.findLastCompletelyVisibleItemPosition() > 6) {
                        unreadCount ++;
                        // The fade-in plays only when the banner appears; later messages only
                        // update the count text.
                        if (!newMessagePanel.isShown()) {
                            newMessagePanel.setAnimation(AnimationUtils.loadAnimation(ChatRoomActivity.this, android.R.anim.fade_in));
                            newMessagePanel.setVisibility(View.VISIBLE);
                        }
                        // The count is formatted into the alert text and styled by
                        // ChatMessageUtils before display.
                        String content = getResources().getString(R.string.chat_format_new_message_alert, unreadCount);
                        newMessageAlert.setText(ChatMessageUtils.setDigitalContentStyle(content, 13));
                    } else {
                        recyclerView.smoothScrollToPosition(itemCount);
                    }
                }
            }
        }
    }
}
