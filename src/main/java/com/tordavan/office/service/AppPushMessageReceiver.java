/*
 * Receives push-service broadcasts and switches on the bundle's int "action". One case decodes a
 * byte payload into a JSON PushMessage, and the other stores the client id in default shared
 * preferences. A parsed message is inserted or updated in the local message table by its id, then
 * broadcast to the app. It is shown as a notification only when the app is not running and the
 * push setting is on. The database seq serves as the notification id and the PendingIntent request
 * code, so storing must happen before notifying.
 */
package com.tordavan.office.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.tordavan.office.R;
import com.tordavan.office.database.dao.MessageDao;
import com.tordavan.office.entity.PushMessage;
import com.tordavan.office.util.NotificationHelper;
import com.tordavan.office.util.ParseText;
import com.tordavan.office.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPushMessageReceiver extends BaseReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Any other action value is ignored.
		switch(bundle.getInt("action")){
		case 10001:
			byte[] payload = bundle.getByteArray("payload");
			if(payload != null){
				// Decodes with the platform default charset.
				String data = new String(payload);
				handleMessagePayload(context, data);
			}
			break;
		case 10002:
			String cid = bundle.getString("clientid");
			saveClientId(context, cid);
			break;
		}
	}
	
	private void handleMessagePayload(Context context, String data){
		try {
			JSONObject jsonObject = new JSONObject(data);
			// If the result is not a PushMessage, nothing is stored, broadcast or shown.
			Object object = ParseText.getInstance(PushMessage.class, jsonObject);
			if(object instanceof PushMessage){
				PushMessage message = (PushMessage) object;
				// Push messages are stored with unread 0, the same value the chat receiver gives
				// to messages from another client.
				message.unread = 0;
				MessageDao manager = new MessageDao(context);
				// A row with the same message id is overwritten and keeps its seq. Otherwise the
				// new row id becomes seq; for example, insert returning 12 gives seq 12.
				PushMessage dbMessage = manager.queryByMessageId(message.id);
				if(dbMessage != null){
					message.seq = dbMessage.seq;
					manager.update(dbMessage.seq, message);
				}else {
					message.seq = (int) manager.insert(message);
				}
				broadcastUpdate(context, message);
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
				// An absent preference counts as true, so notifications are on by default.
				if(!AppUtils.getAppIsRuning(context) && preferences.getBoolean("com.dorrevex.push.key.SETTINGS_SHOW_PUSH", true)){
					showNotification(context, message);
				}
			}
		} catch (JSONException e) {
			// Malformed JSON is only logged, and the message is dropped.
			e.printStackTrace();
		}
	}
	
	private void broadcastUpdate(Context context, PushMessage message){
		Intent broadcastIntent = new Intent("com.tordavan.sns.action.ACTION_UPDATE_MESSAGE");
		broadcastIntent.putExtra("com.tordavan.office.KEY_DATA", message);
		context.sendBroadcast(broadcastIntent);
	}
	
	private void showNotification(Context context, PushMessage message){
		Intent intent = AppUtils.createTargetIntent(context, message);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("com.tordavan.office.KEY_ACTION_NOTICE_CLICK", true);
		// Each message's seq is its request code, so every notification keeps its own extras.
		PendingIntent pi = PendingIntent.getActivity(context, message.seq, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		String title = message.title;
		String content = message.content;
		// The notification id equals seq, so an updated message replaces its earlier notification.
		NotificationHelper helper = new NotificationHelper(context, message.seq);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Sound, vibrate and light each read their own preference.
		helper.notify_normail_moreline(pi, R.drawable.actionbar_icon, "您有一条新通知", title, content, preferences.getBoolean("com.dorrevex.push.key.SETTINGS_SHOW_SOUND", true),
				preferences.getBoolean("com.dorrevex.push.key.SETTINGS_SHOW_VIBRATE", true), 
				preferences.getBoolean("com.dorrevex.push.key.SETTINGS_SHOW_LIGHT", true));
	}
	
	private void saveClientId(Context context, String cid){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("com.tordavan.office.push.key.CLIENTID", cid);
		// apply writes in the background without blocking the receiver.
		editor.apply();
	}

}
