/*
 * Stores chat contacts in the contacts table of chat.db. saveContactList replaces all rows in one
 * transaction, getContactList reads them into a map keyed by username, and deleteContact removes
 * one. Each method opens and closes the database itself.
 */
package com.valrerex.easemob.chatuidemo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrerex.easemob.chatuidemo.domain.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地保存的聊天好友
 */
public class UserDao {
	private ChatDBHelper helper;

	public UserDao(Context context) {
		helper = new ChatDBHelper(context);
	}

	public Map<String, User> getContactList() {
		// HashMap, so the returned order does not follow the table order.
		Map<String, User> users = new HashMap<String, User>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(ChatDBHelper.CONTACT_TABLE, new String[] { "username" }, null, null, null, null, null);
		while (cursor.moveToNext())
			users.put(cursor.getString(0), new User(cursor.getString(0)));
		cursor.close();
		db.close();
		return users;
	}

	// 用给定的好友替换本地保存的全部好友
	public void saveContactList(List<User> users) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(ChatDBHelper.CONTACT_TABLE, null, null);
			for (User user : users) {
				ContentValues cv = new ContentValues();
				cv.put("username", user.getUsername());
				// A repeated username fails its insert on the primary key without ending the
				// transaction, so the name is stored once.
				db.insert(ChatDBHelper.CONTACT_TABLE, null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	public void deleteContact(String username) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(ChatDBHelper.CONTACT_TABLE, "username=?", new String[] { username });
		db.close();
	}
}
