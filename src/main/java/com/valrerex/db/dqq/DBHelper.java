/*
 * Opens the memberaliasdb.db SQLite file at version 1, and when that file is first created, builds
 * one table that maps a member name to an alias.
 */
package com.valrerex.db.dqq;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    private static final int DB_VERSION = 1; //数据库版本
    public static final String DB_NAME = "memberaliasdb.db"; //数据库名称
    public static final String DB_TABLE_NAME = "memberalias"; //数据表名称

    public DBHelper(Context context) {
        super(context, DB_NAME, null,DB_VERSION);
    }

    /**
     * membername is the primary key, so each member holds at most one alias row.
     */
    public static final String CREATE_MALIAS_TABLE = "create table " + DB_TABLE_NAME + "(membername text primary key ,alias text)";

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_MALIAS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
