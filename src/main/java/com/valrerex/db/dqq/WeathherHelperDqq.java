/*
 * Builds a three-level place hierarchy in SQLite: Province, City and County tables, each with an
 * autoincrement id, linked upward through the province_id and city_id integer columns. The caller
 * supplies the file name, factory and version, and the tables are made only when the database file
 * is first created.
 */
package com.valrerex.db.dqq;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WeathherHelperDqq extends SQLiteOpenHelper {

    /**
     * Province表建表语句
     */
    public static final String CREATE_PROVINCE = "create table Province ("
            +"id integer primary key autoincrement,"
            +"name text)";

    /**
     * CITY表建表语句
     */
    public static final String CREATE_CITY = "create table City ("
            +"id integer primary key autoincrement,"
            +"name text,"
            +"province_id integer)";

    /**
     * County表建表语句
     */
    public static final String CREATE_COUNTY = "create table County ("
            +"id integer primary key autoincrement,"
            +"code text,"
            +"name text,"
            +"city_id integer)";

    public WeathherHelperDqq(Context context, String name,
                         SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(CREATE_PROVINCE);
        db.execSQL(CREATE_CITY);
        // County is the only level that also stores a code text column.
        db.execSQL(CREATE_COUNTY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
