/*
 * Stores contact groups and their members in t_contact_group and t_contact_friends, and reads them
 * back as GroupEntity and ContactUser objects. Rows are linked through the group id, which is
 * saved as u_id in the group table and as g_id in each friend row. insert writes through a
 * database the caller supplies and leaves it open. queryByAll and queryByConditionAll open the
 * helper's database and close it at the end. queryBySelection reads only the first matching row
 * and builds either a group with its members or a single friend, depending on the table name.
 */
package com.tordavan.office.database.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcelable;

import com.tordavan.office.database.OfficeDbHelper;
import com.tordavan.office.entity.ContactUser;
import com.tordavan.office.entity.GroupEntity;

import java.util.ArrayList;
import java.util.List;

public class ContactDao extends OfficeDbHelper {

	public ContactDao(Context context) {
		super(context);
	}

	/**
	 * @param db
	 * @param tablename
	 */
	public void deleteAll(SQLiteDatabase db, String tablename) {
		// A null where clause deletes every row. The table name goes into the statement as given,
		// so it must name an existing table or SQLite throws.
		db.delete(tablename, null, null);
	}

	/**
	 * @param db
	 * @param info
	 */
	public void insert(SQLiteDatabase db, GroupEntity info, String userId) {
		// A null group writes nothing, not even friend rows.
		if (null != info) {

			values.clear();
			values.put("user_id", info.getUserid());
			values.put("u_id", info.getGroupId());
			values.put("name", info.getGroupName());
			values.put("member_count", info.getMemberCount());
			db.insert("t_contact_group", null, values);

			// getListFriends must not be null. An empty list writes the group row alone. Each
			// friend row gets the member's user id in both u_id and user_id, and the group id in
			// g_id.
			List<ContactUser> items = info.getListFriends();
			for (ContactUser item : items) {
				values.clear();
				values.put("u_id", item.getUserid());
				values.put("g_id", info.getGroupId());
				values.put("user_id", item.getUserid());
				values.put("screen_name", item.getScreenName());
				values.put("mobile", item.getMobile());
				values.put("email", item.getEmail());
				values.put("portraitUrl", item.getPortraitUrl());
				values.put("qq", item.getQq());
				db.insert("t_contact_friends", null, values);
			}

		}
	}

	/**
	 * @param u_id
	 * @param tablename
	 * @return
	 */
	public ArrayList<GroupEntity> queryByAll(String u_id, String tablename) {
		ArrayList<GroupEntity> entitys = new ArrayList<GroupEntity>();
		SQLiteDatabase db = getReadableDatabase();
		// The u_id argument is matched against the user_id column (the owner), not against the
		// group's u_id column.
		Cursor cursor = db.query("t_contact_group", null, "user_id=?", new String[] { u_id }, null, null, null);
		while (cursor.moveToNext()) {
			GroupEntity info = new GroupEntity();

			info.setGroupId(cursor.getString(cursor.getColumnIndex("u_id")));
			info.setGroupName(cursor.getString(cursor.getColumnIndex("name")));
			info.setMemberCount(cursor.getInt(cursor.getColumnIndex("member_count")));
			ArrayList<ContactUser> listEntitys = new ArrayList<ContactUser>();
			// Runs one extra query per group. A group with no friend rows gets an empty list, not
			// null.
			Cursor cursor1 = db.query("t_contact_friends", null, "g_id=?", new String[] { info.getGroupId() }, null, null, null);
			while (cursor1.moveToNext()) {
				ContactUser item = new ContactUser();
				item.setEmail(cursor1.getString(cursor1.getColumnIndex("email")));
				item.setGroupid(cursor1.getString(cursor1.getColumnIndex("g_id")));
				item.setMobile(cursor1.getString(cursor1.getColumnIndex("mobile")));
				item.setPortraitUrl(cursor1.getString(cursor1.getColumnIndex("portraitUrl")));
				item.setQq(cursor1.getString(cursor1.getColumnIndex("qq")));
				item.setScreenName(cursor1.getString(cursor1.getColumnIndex("screen_name")));
				item.setUserid(cursor1.getString(cursor1.getColumnIndex("user_id")));

				listEntitys.add(item);
			}
			// The inner cursor is closed for each group before the next group's query opens a new
			// one.
			cursor1.close();
			info.setListFriends(listEntitys);

			entitys.add(info);
		}
		cursor.close();
		// Closes the helper's shared database; the next getReadableDatabase or getWritableDatabase
		// call reopens it.
		db.close();
		return entitys;
	}

	/**
	 * @param sel
	 * @param selection_Args
	 * @param tablename
	 * @return
	 */
	public ArrayList<ContactUser> queryByConditionAll(String sel, String[] selection_Args, String tablename) {
		ArrayList<ContactUser> entitys = new ArrayList<ContactUser>();
		SQLiteDatabase db = getReadableDatabase();
		// sel and selection_Args go straight to query, so a null sel returns every row. Each row
		// is read with the friend columns, so tablename must be t_contact_friends or a table with
		// the same column names.
		Cursor cursor = db.query(tablename, null, sel, selection_Args, null, null, null);
		while (cursor.moveToNext()) {
			ContactUser item = new ContactUser();
			item.setEmail(cursor.getString(cursor.getColumnIndex("email")));
			item.setGroupid(cursor.getString(cursor.getColumnIndex("g_id")));
			item.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
			item.setPortraitUrl(cursor.getString(cursor.getColumnIndex("portraitUrl")));
			item.setQq(cursor.getString(cursor.getColumnIndex("qq")));
			item.setScreenName(cursor.getString(cursor.getColumnIndex("screen_name")));
			item.setUserid(cursor.getString(cursor.getColumnIndex("user_id")));

			entitys.add(item);
		}
		cursor.close();
		db.close();
		return entitys;
	}
	

	/**
	 * @param db
	 * @param sel
	 * @param selection_Args
	 * @param tablename
	 * @return
	 */
	public Parcelable queryBySelection(SQLiteDatabase db, String sel, String[] selection_Args, String tablename) {
		Parcelable info = null;
		// A database the caller has already closed is swapped for the helper's readable one, so a
		// handle kept across a close still works.
		if (!db.isOpen()) {
			db = getReadableDatabase();
		}
		Cursor cursor = db.query(tablename, null, sel, selection_Args, null, null, null);
		// moveToNext runs once, so only the first matching row is used and any further matches are
		// ignored.
		if (cursor.moveToNext()) {
			// The table name decides the result type: a GroupEntity with its friends loaded, or a
			// single ContactUser.
			if (tablename.equals("t_contact_group")) {
				GroupEntity info1 = new GroupEntity();
				info1.setGroupId(cursor.getString(cursor.getColumnIndex("u_id")));
				info1.setGroupName(cursor.getString(cursor.getColumnIndex("name")));
				info1.setMemberCount(cursor.getInt(cursor.getColumnIndex("member_count")));
				info1.setUserid(cursor.getString(cursor.getColumnIndex("user_id")));

				ArrayList<ContactUser> listEntitys = new ArrayList<ContactUser>();
				// Loads members the same way as queryByAll. Here the group's user id is set as
				// well.
				Cursor cursor1 = db.query("t_contact_friends", null, "g_id=?", new String[] { info1.getGroupId() }, null, null, null);
				while (cursor1.moveToNext()) {
					ContactUser item = new ContactUser();
					item.setEmail(cursor1.getString(cursor1.getColumnIndex("email")));
					item.setGroupid(cursor1.getString(cursor1.getColumnIndex("g_id")));
					item.setMobile(cursor1.getString(cursor1.getColumnIndex("mobile")));
					item.setPortraitUrl(cursor1.getString(cursor1.getColumnIndex("portraitUrl")));
					item.setQq(cursor1.getString(cursor1.getColumnIndex("qq")));
					item.setScreenName(cursor1.getString(cursor1.getColumnIndex("screen_name")));
					item.setUserid(cursor1.getString(cursor1.getColumnIndex("user_id")));

					listEntitys.add(item);
				}
				cursor1.close();
				info1.setListFriends(listEntitys);

				info = info1;
			} else if (tablename.equals("t_contact_friends")) {
				ContactUser item = new ContactUser();
				item.setEmail(cursor.getString(cursor.getColumnIndex("email")));
				item.setGroupid(cursor.getString(cursor.getColumnIndex("g_id")));
				item.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
				item.setPortraitUrl(cursor.getString(cursor.getColumnIndex("portraitUrl")));
				item.setQq(cursor.getString(cursor.getColumnIndex("qq")));
				item.setScreenName(cursor.getString(cursor.getColumnIndex("screen_name")));
				item.setUserid(cursor.getString(cursor.getColumnIndex("user_id")));
				info = item;
			}
		}

		cursor.close();
		// Null when no row matches or tablename is neither contact table. The db is not closed
		// here.
		return info;
	}

	/**
	 * @param sel
	 * @param selection_Args
	 * @param tablename
	 * @return
	 */
	public Parcelable queryBySelection(String sel, String[] selection_Args, String tablename) {
		// Opens the database through the helper and leaves it open after the query.
		return queryBySelection(getReadableDatabase(), sel, selection_Args, tablename);
	}
}
