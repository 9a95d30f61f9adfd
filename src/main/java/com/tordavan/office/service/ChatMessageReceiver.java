/*
 * Handles chat broadcasts that carry a typed instant message. It builds a short summary text and
 * reads the chat contact from the message attributes. For a received message it swaps the
 * contact's incoming and outgoing sides and may post a notification that opens the chat room. Both
 * received and sent messages are saved as a PushMessage with one row per conversation id, so the
 * stored text is the latest of each conversation. Every save is broadcast with the same update
 * action the push receiver uses.
 */
package com.tordavan.office.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.google.gson.Gson;
import com.tordavan.office.R;
import com.tordavan.office.action.AppDoorActivity;
import com.tordavan.office.action.BaseApplication;
import com.tordavan.office.database.dao.MessageDao;
import com.tordavan.office.entity.PushMessage;
import com.tordavan.office.util.NotificationHelper;
import com.tordavan.office.util.ParseText;
import com.tordavan.office.util.AppUtils;
import com.dorrevex.library.chat.actions.ChatRoomActivity;
import com.dorrevex.library.chat.model.ChatContact;
import com.dorrevex.library.chat.utils.ChatMessageUtils;

import java.util.ArrayList;
import java.util.Map;

public class ChatMessageReceiver extends BaseReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		AVIMTypedMessage typedMessage = intent.getParcelableExtra("com.tordavan.library.chat.KEY_EXTRA_DATA");
		ChatContact chatContact = null;
		String content = "";
		// Each case casts to the class matching its type code. Any other type leaves chatContact
		// null, so nothing is saved or shown.
		switch(typedMessage.getMessageType()){
		case -1:
			AVIMTextMessage textMessage = (AVIMTextMessage) typedMessage;
			chatContact = parseChatUser(textMessage.getAttrs());
			// The text body is decoded through ChatMessageUtils before use as the summary.
			content = ChatMessageUtils.contentBase64Decode(textMessage.getText());
			break;
		case -2:
			AVIMImageMessage imageMessage = (AVIMImageMessage) typedMessage;
			chatContact = parseChatUser(imageMessage.getAttrs());
			// A message whose sender is this client gets "sent" wording, and any other gets
			// "received" wording.
			if(imageMessage.getFrom().equals(BaseApplication.getAVIMClient().getClientId()))
				content = "发送一张图片";
			else content = "发来一张图片";
			break;
		case -3:
			AVIMAudioMessage audioMessage = (AVIMAudioMessage) typedMessage;
			chatContact = parseChatUser(audioMessage.getAttrs());
			if(audioMessage.getFrom().equals(BaseApplication.getAVIMClient().getClientId()))
				content = "发送一条语音";
			else content = "发来一条语音";
			break;
		case -5:
			AVIMLocationMessage locationMessage = (AVIMLocationMessage) typedMessage;
			chatContact = parseChatUser(locationMessage.getAttrs());
			if(locationMessage.getFrom().equals(BaseApplication.getAVIMClient().getClientId())){
				content = "发送一个位置信息";
			}else {
				content = "发来一个位置信息";
			}
			break;
		}
		
		String action = intent.getAction();
		if(action.equals("com.tordavan.library.chat.CHAT_ACTION_RECEIVER_NEW_MESSAGE") && chatContact != null){
			// Mirrors the contact, so each outgoing field moves to the incoming side and back; the
			// notification title and saved row then carry the other party's name.
			final ChatContact incomingUser = new ChatContact();
			incomingUser.incomingUserId = chatContact.outgoingUserId;
			incomingUser.incomingName = chatContact.outgoingName;
			incomingUser.conversationInfo = chatContact.conversationInfo;
			incomingUser.incomingDetail = chatContact.outgoingDetail;
			incomingUser.outgoingDetail = chatContact.incomingDetail;
			incomingUser.outgoingUserId = chatContact.incomingUserId;
			incomingUser.outgoingName = chatContact.incomingName;
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			// Notifies only when no chat room is open, the app is not running and chat
			// notifications are on (on by default). The message is saved in every case.
			if(!ChatMessageUtils.getChatRoomIsOpening(context) && !AppUtils.getAppIsRuning(context) && preferences.getBoolean("com.dorrevex.push.key.SETTINGS_SHOW_CHAT", true)){
				Intent chatIntent = new Intent(context, ChatRoomActivity.class);
				chatIntent.putExtra("com.tordavan.library.chat.key.CONVERSATION_ID", typedMessage.getConversationId());
				chatIntent.putExtra("com.tordavan.library.chat.key.IS_NEW_CONVERSATION", false);
				chatIntent.putExtra("com.tordavan.library.chat.key.CHAT_USER", incomingUser);
				chatIntent.putExtra("com.tordavan.library.chat.key.KEY_NOTIFY_CLICK", true);
				chatIntent.putExtra("com.tordavan.library.chat.key.KEY_NEW_ACTIVITY_NAME", AppDoorActivity.class.getName());
				chatIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// One request code per conversation, so FLAG_UPDATE_CURRENT only refreshes the extras
				// of that conversation's notification.
				PendingIntent pi = PendingIntent.getActivity(context, typedMessage.getConversationId().hashCode(), chatIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				final String title = incomingUser.incomingName;
				final String text = content;
				// Uses the same hash as the request code, so a newer message in a conversation
				// replaces that conversation's notification.
				final int notificationId = typedMessage.getConversationId().hashCode();
				ArrayList<String> textList = new ArrayList<String>();
				textList.add(text);
				NotificationHelper helper = new NotificationHelper(context, notificationId);
				helper.notify_mailbox(pi, R.drawable.actionbar_icon, R.drawable.icon_message,
						textList, "您收到一跳新消息", title, text, preferences.getBoolean("com.dorrevex.push.key.SETTINGS_SHOW_SOUND", true),
						preferences.getBoolean("com.dorrevex.push.key.SETTINGS_SHOW_VIBRATE", true), 
						preferences.getBoolean("com.dorrevex.push.key.SETTINGS_SHOW_LIGHT", true));
			}
			saveChatMessage(context, typedMessage, incomingUser, content);
		}
		if(action.equals("com.tordavan.library.chat.CHAT_ACTION_SEND_NEW_MESSAGE") && chatContact != null){
			saveChatMessage(context, typedMessage, chatContact, content);
		}
	}
	
	private ChatContact parseChatUser(Map<String, Object> attrs){
		// Two attribute keys are accepted and checked in order. With neither present it returns
		// null, and the message is dropped.
		if(attrs.containsKey("com.tordavan.library.chat.key.CHAT_USER")){
			String json = attrs.get("com.tordavan.library.chat.key.CHAT_USER").toString();
			return new Gson().fromJson(json, ChatContact.class);
		}else if(attrs.containsKey("com.dorrevex.library.chat.key.CHAT_USER")){
			String json = attrs.get("com.dorrevex.library.chat.key.CHAT_USER").toString();
			return new Gson().fromJson(json, ChatContact.class);
		}
		return null;
	}
	
	private void saveChatMessage(Context context,AVIMTypedMessage typedMessage, ChatContact chatContact, String content){
		PushMessage pushMessage = new PushMessage();
		pushMessage.mobileClientUserId = chatContact.outgoingUserId;
		pushMessage.type = typedMessage.getMessageType();
		pushMessage.title = chatContact.incomingName;
		// Depends on BaseHttpRequest's static preferences, which are set only after some
		// BaseHttpRequest has been constructed.
		pushMessage.mobileClientAppKey = ParseText.encodeByMD5(BaseHttpRequest.getBaseRequestUrl());
		pushMessage.content = content;
		pushMessage.id = typedMessage.getConversationId();//整个字段维持的为数据库数据唯一性
		pushMessage.publishDate = typedMessage.getTimestamp();
		// Set to 1 when this client sent the message, otherwise 0.
		pushMessage.unread = typedMessage.getFrom().equals(BaseApplication.getAVIMClient().getClientId()) ? 1 : 0;
		pushMessage.source = "手机客户端";
		pushMessage.attachment = chatContact;
		MessageDao manager = new MessageDao(context);
		PushMessage dbMessage = manager.queryByMessageId(typedMessage.getConversationId());
		if(dbMessage != null){
			// An existing conversation row is overwritten and keeps its seq; a new one takes the
			// inserted row id.
			manager.update(dbMessage.seq, pushMessage);
			pushMessage.seq = dbMessage.seq;
		}else {
			pushMessage.seq = (int) manager.insert(pushMessage);
		}
		Intent broadcastIntent = new Intent("com.tordavan.sns.action.ACTION_UPDATE_MESSAGE");
		broadcastIntent.putExtra("com.tordavan.office.KEY_DATA", pushMessage);
		context.sendBroadcast(broadcastIntent);
	}

}
