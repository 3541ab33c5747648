/*
 * SQLiteOpenHelper for chat.db with two tables: contacts keyed by username, and invites keyed by
 * username with a reason. onUpgrade does nothing, so raising the version keeps the existing
 * tables.
 */
package com.valrerex.easemob.chatuidemo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 聊天好友和好友申请的本地数据库
 */
public class ChatDBHelper extends SQLiteOpenHelper {
	private static final int DB_VERSION = 1;
	public static final String DB_NAME = "chat.db";
	public static final String CONTACT_TABLE = "contacts";
	public static final String INVITE_TABLE = "invites";

	public ChatDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The username primary key makes a second insert of the same name fail rather than add a
		// duplicate row.
		db.execSQL("create table " + CONTACT_TABLE + "(username text primary key)");
		db.execSQL("create table " + INVITE_TABLE + "(username text primary key, reason text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
