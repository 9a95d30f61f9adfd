/*
 * Creates and upgrades the SQLite database that the DAO subclasses share, with four tables: server
 * config, messages, contact groups and contact friends. onCreate passes one reused LinkedHashMap
 * through the four table methods. Each of those clears the map, fills it with column names and SQL
 * types, then calls createTable, which turns the map into a CREATE TABLE statement with an
 * autoincrement _id column in front. Subclasses inherit the protected values field as a shared
 * buffer for rows they write.
 */
package com.tordavan.office.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * 
 * @function：数据库帮助类
 *
 */
public abstract class OfficeDbHelper extends SQLiteOpenHelper {

	
	/**
	 * Passed to SQLiteOpenHelper as the schema version; raising it makes onUpgrade run once on
	 * databases created with a lower value.
	 */
	private static final int DB_VERSION = 20161107;
	
	/**
	 * Shared by every write in a subclass instance, so each writer clears it first; otherwise keys
	 * from the previous row would be written again.
	 */
	protected final ContentValues values = new ContentValues();
	
	public OfficeDbHelper(Context context) {
		// Every subclass opens this same database name, so ContactDao and MessageDao read and
		// write the same set of tables.
		super(context, "dorrevex_office_db", null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// LinkedHashMap keeps insertion order, so columns are created in the order the table
		// methods put them. Each table method clears the map before filling it.
		LinkedHashMap<String,String> tableFields = new LinkedHashMap<String,String>();
		// 服务器配置表
		createServerConfigTable(db, tableFields);
		
		// 消息表
		createMessageTable(db, tableFields);
		
		// 联系人分组表
		createContactGroupTable(db, tableFields);
		
		// 联系人表
		createContactFriendsTable(db, tableFields);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the listed tables are dropped. onCreate uses CREATE TABLE IF NOT EXISTS, so any
		// table left out of this list keeps its existing columns and rows.
		if (newVersion > oldVersion) {
			db.execSQL("DROP TABLE IF EXISTS t_session");
	        db.execSQL("DROP TABLE IF EXISTS t_message");
	        db.execSQL("DROP TABLE IF EXISTS t_notify");
	        db.execSQL("DROP TABLE IF EXISTS t_check_people");
	        db.execSQL("DROP TABLE IF EXISTS t_task_people");
	        onCreate(db);
     	}
	}
	
	
	/**
	 * @创建数据表
	 * @param db
	 * @param name
	 * @param fields
	 */
	private void createTable(SQLiteDatabase db,
			                 String name,
			                 LinkedHashMap<String,String> fields){
		
		// For the group table this builds "CREATE TABLE IF NOT EXISTS t_contact_group( _id INTEGER
		// PRIMARY KEY AUTOINCREMENT, u_id VARCHAR(100), name VARCHAR(100), member_count INTEGER,
		// user_id VARCHAR(100));".
		StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(name);
        sb.append("( ");

        sb.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");

        Iterator<String> itor = fields.keySet().iterator();
        // next() is called before hasNext(), so fields must hold at least one entry; an empty map
        // throws NoSuchElementException. The comma goes only between entries, never after the last
        // one.
        for (String fname = null; ; ) {
            fname = itor.next();

            sb.append(fname).append(" ").append(fields.get(fname));

            if (itor.hasNext()) {
                sb.append(", ");
            } else {
                break;
            }
        }

        sb.append(");");

        db.execSQL(sb.toString());
	}
	
	/**
	 * @创建服务器配置表
	 * @param db
	 * @param fields
	 */
	private void createServerConfigTable(SQLiteDatabase db,
			                LinkedHashMap<String,String> fields){

    	fields.clear();
    	
		// 服务器编号
		fields.put("ser_id", "VARCHAR(100)");
		// 服务器名称 
		fields.put("ser_name", "VARCHAR(100)");
		// 服务器地址
		fields.put("ser_ipaddress", "VARCHAR(100)");
		// Openfire服务器地址
		fields.put("openfire_address", "VARCHAR(100)");
		// 用户信息同步地址
		fields.put("user_syncaddress", "VARCHAR(100)");
		// 代码
		fields.put("server_code", "VARCHAR(100)");
		// 更新时间
		fields.put("lastchange", "VARCHAR(100)");
		
		// 创建服务器配置表
		createTable(db, "t_server_config", fields);
		
    }
	
	/** 
	 * @创建消息表
	 * @param db
	 * @param fields
	 */
	private void createMessageTable(SQLiteDatabase db, LinkedHashMap<String, String> fields){
		
		fields.clear();
		
		// 消息编号
		fields.put("messaage_id", "VARCHAR(100)");
		
		// 消息标题
		fields.put("title", "VARCHAR(100)");
		
		// 消息内容
		fields.put("content", "VARCHAR(300)");
		
		// 消息类型
		fields.put("type", "INTEGER");
		
		// 消息生产類型
		fields.put("producetype", "INTEGER");
		
		// 消息发布时间
		fields.put("publish_date", "VARCHAR(30)");
		
		// 消息来源
		fields.put("source", "VARCHAR(100)");
		
		// 是否已读
		fields.put("is_read", "INTEGER");
		
		// 当前登录用户 Id
		fields.put("user_id", "VARCHAR(100)");
		
		// 私聊消息缓存用户信息
		fields.put("chat_user_info", "TEXT");
		
		// 应用 key
		fields.put("appkey", "VARCHAR(100)");
		
		// 建消息表
		createTable(db, "t_message", fields);
	}
	
	/**
	 * @创建联系人分组表
	 * @param db
	 * @param fields
	 */
	private void createContactGroupTable(SQLiteDatabase db, LinkedHashMap<String,String> fields){
		
		fields.clear();
		
		// 分组Id 
		fields.put("u_id", "VARCHAR(100)");
		
		// 分组名
		fields.put("name", "VARCHAR(100)");
		
		// 成员数
		fields.put("member_count", "INTEGER");
		
		// 当前登录用户 Id
		fields.put("user_id", "VARCHAR(100)");
		
		// 创建联系人分组表
		createTable(db, "t_contact_group", fields);
	}
	
	/**
	 * @创建联系人好友表
	 * @param db
	 * @param fields
	 */
	private void createContactFriendsTable(SQLiteDatabase db, LinkedHashMap<String,String> fields){
		
		fields.clear();
		
		// 组成员Id
		fields.put("u_id", "VARCHAR(100)");
		
		// 组Id
		fields.put("g_id", "VARCHAR(100)");
		
		// 组成员用户 Id
		fields.put("user_id", "VARCHAR(100)");
		
		// 组成员名称
		fields.put("screen_name", "VARCHAR(100)");
		
		// 手机号码
		fields.put("mobile", "VARCHAR(12)");
		
		// E-mail
		fields.put("email", "VARCHAR(50)");
		
		// 头像Url地址
		fields.put("portraitUrl", "VARCHAR(100)");
		
		// QQ
		fields.put("qq", "VARCHAR(15)");
		
		// 创建联系人好友表
		createTable(db, "t_contact_friends", fields);
	}
	
}
