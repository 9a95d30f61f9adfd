/*
 * Saves PushMessage objects as rows in t_message and reads them back. Each public method opens the
 * helper's database, runs one statement and closes it. Writers fill the inherited values buffer
 * after clearing it. cursorToMessage is the single mapper from a row to an object, used by every
 * query. A negative type marks a message whose attachment is a ChatContact; insert and update
 * store it in chat_user_info as gson JSON, and the mapper parses it back.
 */
package com.tordavan.office.database.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.tordavan.office.database.OfficeDbHelper;
import com.tordavan.office.entity.PushMessage;
import com.dorrevex.library.chat.model.ChatContact;

import java.util.ArrayList;

/**
 * 
 * @function：消息储存或读取动作接口类实现
 *
 */
public class MessageDao extends OfficeDbHelper {

	/**
	 * Used both ways: toJson when writing chat_user_info and fromJson when reading it.
	 */
	private final Gson gson = new Gson();
	
	public MessageDao(Context context) {
		super(context);
	}
	
	/**
	 * @param cursor
	 * @return
	 */
	private PushMessage cursorToMessage(Cursor cursor){
		PushMessage item = new PushMessage();
	    item.mobileClientAppKey = cursor.getString(cursor.getColumnIndex("appkey"));
		item.content = cursor.getString(cursor.getColumnIndex("content"));
		item.id = cursor.getString(cursor.getColumnIndex("messaage_id"));
		// seq takes the autoincrement _id. This is the rowId that delete, update and updateState
		// expect.
		item.seq = cursor.getInt(cursor.getColumnIndex("_id"));
		item.produceType = cursor.getInt(cursor.getColumnIndex("producetype"));
		// publish_date is declared VARCHAR, so the long written by insert is stored as text;
		// getLong parses it back into a number.
		item.publishDate = cursor.getLong(cursor.getColumnIndex("publish_date"));
		item.unread = cursor.getInt(cursor.getColumnIndex("is_read"));
		item.source = cursor.getString(cursor.getColumnIndex("source"));
		item.title = cursor.getString(cursor.getColumnIndex("title"));
		item.type = cursor.getInt(cursor.getColumnIndex("type"));
		item.mobileClientUserId = cursor.getString(cursor.getColumnIndex("user_id"));
		// Only negative types read chat_user_info; other rows keep the attachment's default. If
		// the stored JSON is null, gson returns null.
		if(item.type < 0){
			String json = cursor.getString(cursor.getColumnIndex("chat_user_info"));
			item.attachment = gson.fromJson(json, ChatContact.class);
		}
		return item;
	}
	
	
	/**
	 * @param rowId
	 * @return
	 */
	public void delete(int rowId) {
		SQLiteDatabase db = getWritableDatabase();
		// rowId is matched against _id (the message's seq), not against messaage_id.
		db.delete("t_message", "_id=?", new String[]{ String.valueOf(rowId) });
		db.close();
	}
	
	
	/**
	 * @param message
	 * @return
	 */
	public long insert(PushMessage message) {
		long id = 0;
		SQLiteDatabase db = getWritableDatabase();
		values.clear();
		
		values.put("messaage_id", message.id);
		values.put("title", message.title);
		values.put("content", message.content);
		values.put("type", message.type);
		values.put("producetype", message.produceType);
		values.put("is_read", message.unread);
		values.put("publish_date", message.publishDate);
		values.put("source", message.source);
		values.put("user_id", message.mobileClientUserId);
		values.put("appkey", message.mobileClientAppKey);
		if(message.type < 0){
			// 私聊消息
			values.put("chat_user_info", gson.toJson(message.attachment));
		}
		// SQLiteDatabase.insert returns the new _id, or -1 if the insert fails, so the initial 0
		// is always replaced.
		id = db.insert("t_message", null, values);
		
		db.close();
		
		return id;
	}
	
	
	/**
	 * @param messageId 消息编号
	 * @return
	 */
	public PushMessage queryByMessageId(String messageId) {
		PushMessage message = null;
		SQLiteDatabase db = getReadableDatabase();
		String selection = "messaage_id=?";
		String[] selectionArgs = {messageId}; 
		Cursor cursor = db.query("t_message", null, selection , selectionArgs, null, null, null);
		// Only the first row with this message id is mapped; null is returned when none match.
		if (cursor.moveToNext()) {
			message = cursorToMessage(cursor);
		}
		cursor.close();
		db.close();
		return message;
	}
	
	
	/**
	 * @param u_id 用户 Id
	 * @return
	 */
	public ArrayList<PushMessage> queryByUserMessages(String u_id) {
		ArrayList<PushMessage> infos = new ArrayList<PushMessage>();
		SQLiteDatabase db = getReadableDatabase();
		String selection = "user_id=?";
		String[] selectionArgs = {u_id}; 
		// Because the column holds text, the sort compares strings. It matches numeric order only
		// while all timestamps have the same number of digits.
		String orderBy = "publish_date DESC";
		Cursor cursor = db.query("t_message", null, selection, selectionArgs, null, null, orderBy);
		while (cursor.moveToNext()) {
			PushMessage item = cursorToMessage(cursor);
			infos.add(item);
		}
		cursor.close();
		db.close();
		return infos;
	}
	
	
	/**
	 * @param user_id
	 * @param state
	 * @return
	 */
	public boolean queryMessageState(String user_id,int state) {
		int count = 0;
		SQLiteDatabase db = getReadableDatabase();
		String selection = "user_id=? AND is_read=?";
		String[] selectionArgs = {user_id,String.valueOf(state)}; 
		Cursor cursor = db.query("t_message", null, selection, selectionArgs, null, null, null);
		// Any matching row sets count to 1. The result is true when at least one row of this user
		// has is_read equal to state, and false for zero rows. is_read holds the value of
		// PushMessage.unread.
		while (cursor.moveToNext()) {
			count = 1;
		}
		cursor.close();
		db.close();
		return (count == 1) ? true : false;
	}
	
	
	/**
	 * @param keyword 关键字
	 * @return
	 */
	public ArrayList<PushMessage> searchMessages(String keyword) {
		ArrayList<PushMessage> entitys = new ArrayList<PushMessage>();
		SQLiteDatabase db = getReadableDatabase();
		String selection = "title LIKE ? OR content LIKE ?";
		// For keyword "plan" both arguments become "%plan%", matched against title or content for
		// every user. A % or _ inside the keyword also acts as a wildcard, and a null keyword
		// becomes "%null%".
		String[] selectionArgs = {"%"+keyword+"%","%"+keyword+"%"}; 
		Cursor cursor = db.query("t_message", null, selection, selectionArgs, null, null, null);
		while (cursor.moveToNext()) {
			PushMessage item = cursorToMessage(cursor);
			entitys.add(item);
		}
		cursor.close();
		db.close();
		return entitys;
	}
	
	
	/**
	 * @param rowId
	 * @param message
	 * @return
	 */
	public void update(int rowId, PushMessage message) {
		SQLiteDatabase db = getWritableDatabase();
		values.clear();
		
		values.put("messaage_id", message.id);
		values.put("title", message.title);
		values.put("content", message.content);
		values.put("type", message.type);
		values.put("producetype", message.produceType);
		values.put("is_read", message.unread);
		values.put("publish_date", message.publishDate);
		values.put("source", message.source);
		values.put("user_id", message.mobileClientUserId);
		values.put("appkey", message.mobileClientAppKey);
		// For non-negative types chat_user_info is left out of values, so the update leaves that
		// column as it was.
		if(message.type < 0){
			// 私聊消息
			values.put("chat_user_info", gson.toJson(message.attachment));
		}
		
		String[] whereArgs = {String.valueOf(rowId)}; 
		db.update("t_message", values, "_id=?", whereArgs);
		db.close();
	}
	
	
	/**
	 * @param rowId
	 * @param state
	 * @return
	 */
	public void updateState(int rowId,int state) {
		SQLiteDatabase db = getWritableDatabase();
		values.clear();
		// Only is_read changes; every other column of the row keeps its value.
		values.put("is_read", state);
		String[] whereArgs = {String.valueOf(rowId)};
		db.update("t_message", values, "_id=?", whereArgs);
		db.close();
	}
	
}
