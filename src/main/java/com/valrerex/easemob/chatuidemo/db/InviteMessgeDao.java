/*
 * Stores friend requests in the invites table of chat.db. saveMessages replaces the whole table,
 * getMessagesList reads it back into an insertion-ordered map, and deleteMessage removes one
 * requester. Each method opens its own database and closes it before returning.
 */
package com.valrerex.easemob.chatuidemo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 本地保存的聊天好友申请
 */
public class InviteMessgeDao {
	private ChatDBHelper helper;

	public InviteMessgeDao(Context context) {
		helper = new ChatDBHelper(context);
	}

	// 用给定的申请(申请人 -> 申请理由)替换本地保存的全部申请
	public void saveMessages(Map<String, String> messages) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// The delete and the inserts share one transaction, so a failure part-way rolls back and
		// leaves the old rows.
		db.beginTransaction();
		try {
			db.delete(ChatDBHelper.INVITE_TABLE, null, null);
			for (Map.Entry<String, String> e : messages.entrySet()) {
				ContentValues cv = new ContentValues();
				cv.put("username", e.getKey());
				cv.put("reason", e.getValue());
				db.insert(ChatDBHelper.INVITE_TABLE, null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	// 申请人 -> 申请理由
	public Map<String, String> getMessagesList() {
		// LinkedHashMap keeps the rows in cursor order for display.
		Map<String, String> messages = new LinkedHashMap<String, String>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(ChatDBHelper.INVITE_TABLE, new String[] { "username", "reason" }, null, null, null, null, null);
		while (cursor.moveToNext())
			messages.put(cursor.getString(0), cursor.getString(1));
		cursor.close();
		db.close();
		return messages;
	}

	public void deleteMessage(String from) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(ChatDBHelper.INVITE_TABLE, "username=?", new String[] { from });
		db.close();
	}
}
