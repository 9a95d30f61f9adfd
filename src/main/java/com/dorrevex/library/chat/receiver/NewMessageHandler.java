/*
 * Turns each typed IM message into an app-local broadcast. The broadcast carries the message as an
 * extra, so receivers in the same package can pick it up without holding the IM client.
 */
package com.dorrevex.library.chat.receiver;

import android.content.Context;
import android.content.Intent;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessageHandler;

/**
 * 处理接收消息的类
 */
public class NewMessageHandler extends AVIMTypedMessageHandler<AVIMTypedMessage> {

    private final Context context;

    public NewMessageHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onMessage(AVIMTypedMessage message, AVIMConversation conversation,
                          AVIMClient client) {

        // Receivers must register for exactly this action string, and read the message back under
        // the extra key set below.
        Intent newMessageIntent = new Intent("com.tordavan.library.chat.CHAT_ACTION_RECEIVER_NEW_MESSAGE");
        newMessageIntent.putExtra("com.tordavan.library.chat.KEY_EXTRA_DATA", message);
        // Limiting the broadcast to this app's package keeps other apps from receiving chat
        // messages.
        newMessageIntent.setPackage(context.getPackageName());

        context.sendBroadcast(newMessageIntent);
    }
}
