/*
 * Stores ServerConfig objects as rows of t_server_config and reads them back. deleteAll and insert
 * work on a database handle that the caller passes in, so the caller decides when it is opened,
 * closed or grouped with other writes. The two queries open their own readable database and close
 * it before they return. Both queries use readServer to turn each cursor row into an object.
 */
package com.tordavan.office.database.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tordavan.office.database.OfficeDbHelper;
import com.tordavan.office.entity.ServerConfig;

import java.util.ArrayList;

public class ServerConfigDao extends OfficeDbHelper {

    private static final String TABLE_NAME = "t_server_config";

    public ServerConfigDao(Context context) {
        super(context);
    }

    public void deleteAll(SQLiteDatabase db) {
        db.delete(TABLE_NAME, null, null);
    }

    public void insert(SQLiteDatabase db, ServerConfig serverConfig) {
        if (serverConfig == null) return;

        // The inherited values holder is reused across calls, so it is cleared first; otherwise a
        // column set by an earlier insert would carry over into this row.
        values.clear();
        values.put("ser_id", serverConfig.code);
        values.put("ser_name", serverConfig.serverName);
        values.put("ser_ipaddress", serverConfig.serverAddress);
        values.put("openfire_address", serverConfig.openfireAddress);
        values.put("user_syncaddress", serverConfig.userAsyAddress);
        values.put("server_code", serverConfig.unitCode);
        values.put("lastchange", serverConfig.lastChange);
        db.insert(TABLE_NAME, null, values);
    }

    public ArrayList<ServerConfig> queryByAll() {
        ArrayList<ServerConfig> result = new ArrayList<ServerConfig>();
        SQLiteDatabase db = this.getReadableDatabase();
        // There is no selection, so every row comes back; an empty table gives an empty list, not
        // null.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            ServerConfig s = this.readServer(cursor);
            result.add(s);
        }
        cursor.close();
        db.close();
        return result;
    }

    public ArrayList<ServerConfig> queryByKeyword(String keyword) {
        ArrayList<ServerConfig> orgArray = new ArrayList<ServerConfig>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The keyword is bound as an argument and wrapped for a substring match, so "main" becomes
        // "%main%" and matches any ser_name containing it. String concatenation turns a null
        // keyword into "%null%". A % or _ inside the keyword still acts as a wildcard.
        Cursor cursor = db.query(TABLE_NAME, null, "ser_name LIKE ?", new String[]{"%" + keyword + "%"}, null, null, null);
        while (cursor.moveToNext()) {
            ServerConfig s = this.readServer(cursor);
            orgArray.add(s);
        }
        cursor.close();
        db.close();
        return orgArray;
    }

    /**
     * Columns are read by name, so their order in the table does not matter, but each name must
     * match the one insert writes for the same field.
     */
    private ServerConfig readServer(Cursor cursor) {
        ServerConfig s = new ServerConfig();

        s.code = cursor.getString(cursor.getColumnIndex("ser_id"));
        s.lastChange = cursor.getString(cursor.getColumnIndex("lastchange"));
        s.openfireAddress = cursor.getString(cursor.getColumnIndex("openfire_address"));
        s.unitCode = cursor.getString(cursor.getColumnIndex("server_code"));
        s.serverAddress = cursor.getString(cursor.getColumnIndex("ser_ipaddress"));
        s.serverName = cursor.getString(cursor.getColumnIndex("ser_name"));
        s.userAsyAddress = cursor.getString(cursor.getColumnIndex("user_syncaddress"));
        return s;
    }

}
