/*
 * Wraps one writable SQLite connection to memberaliasdb.db and runs insert, delete, query and
 * update calls against a baby table that the constructor creates if it is absent. Queries go
 * through a private raw-query path that walks the cursor, copies each row into a BabyInfo, and
 * then closes the cursor. Every method shares the db field opened in the constructor, and closeDB
 * releases it.
 */
package com.valrerex.db.dqq;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrerex.util.dqq.BabyInfo;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
    private SQLiteDatabase db;				//专门用于操作SqlLite数据库的类
    private DBHelper helper;

    public DBManager(Context context) {		//构造时需要获得上下文
        helper = new DBHelper(context);
        //因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, 0, mFactory);
        //所以要确保context已初始化,我们可以把实例化DBManager的步骤放在Activity的onCreate里
        db = helper.getWritableDatabase();
        // The helper makes only the memberalias table, so the baby table is made here.
        db.execSQL("CREATE TABLE IF NOT EXISTS baby(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, content TEXT, repeat TEXT, startTime TEXT, endTime TEXT)");
    }

    /**
     * add baby infos in one transaction
     * @param persons
     */
    public void add(List<BabyInfo> persons) {
        // All inserts commit together: if any row throws, the exception is printed,
        // setTransactionSuccessful is skipped, and endTransaction rolls back every row from this
        // call.
        db.beginTransaction();	//批量提交
        try {
            for (BabyInfo p : persons) {
                // The null in the _id position lets AUTOINCREMENT assign the id, and the five
                // values bind in table column order.
                db.execSQL("INSERT INTO baby VALUES(null,?,?,?,?,?)", new Object[]{
                        p.title, p.content, p.repeat,p.startTime,p.endTime});
            }
            db.setTransactionSuccessful();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
    /**
     * add a single row
     */
    public void add(int _id, String title, String content, String repeat, String startTime, String endTime) {
        // The _id parameter is never put into the values, so the database always assigns the id
        // itself.
        ContentValues cv=new ContentValues();
        cv.put("title", title);
        cv.put("content",content);
        cv.put("repeat",repeat);
        cv.put("startTime",startTime);
        cv.put("endTime",endTime);
        db.insert("baby",null,cv);
    }

    /**
     * delete rows by title
     * @param title
     */
    public void delData(String title) {
        String whereClause="title=?";//删除的条件
        String[] whereArgs={title};//删除的条件参数
        // Removes every row whose title matches, not just the first one.
        db.delete("baby",whereClause,whereArgs);//执行删除
    }

    /**
     * delete all rows
     *
     */
    public void clearData() {
        String sql = "DELETE FROM baby";
        // Goes through ExecSQL, so a failure is printed rather than thrown.
        ExecSQL(sql);
    }

    /**
     * query rows by title, return list
     * @return List<BabyInfo>
     */
    public List<BabyInfo> searchData(String title) {
        String sql="SELECT * FROM baby WHERE title = ?";

        // String.valueOf turns a null title into the text "null", so a null argument matches rows
        // titled "null".
        return ExecSQLForBabyInfo(sql, new String[]{String.valueOf(title)});
    }

    public List<BabyInfo> searchAllData() {
        String sql="SELECT * FROM baby";

        return ExecSQLForBabyInfo(sql, null);
    }

    /**
     * set one column of the rows with the given title
     */
    public void updateData(String raw, String rawValue,String whereTitle) {
        // Only the value and the title are bound; raw is pasted in as the column name, so it must
        // be one of the baby table's columns.
        String sql="UPDATE baby SET " + raw +" = ? WHERE title = ?";
        ExecSQL(sql, String.valueOf(rawValue), String.valueOf(whereTitle));
    }

    private List<BabyInfo> ExecSQLForBabyInfo(String sql, String[] selectionArgs) {
        List<BabyInfo> list = new ArrayList<BabyInfo>();
        Cursor c = ExecSQLForCursor(sql, selectionArgs);
        // moveToNext starts before the first row, so an empty result skips the loop and returns an
        // empty list.
        while(c.moveToNext()) {
            BabyInfo info=new BabyInfo();
            info._id = c.getInt(c.getColumnIndex("_id"));
            info.title = c.getString(c.getColumnIndex("title"));
            info.content = c.getString(c.getColumnIndex("content"));
            info.repeat=c.getString(c.getColumnIndex("repeat"));
            info.startTime=c.getString(c.getColumnIndex("startTime"));
            info.endTime=c.getString(c.getColumnIndex("endTime"));
            list.add(info);
        }
        c.close();

        return list;
    }

    /**
     * Returns an open cursor; the caller owns it and must close it, as ExecSQLForBabyInfo does.
     */
    private Cursor ExecSQLForCursor(String sql, String[] selectionArgs) {
        Cursor c = db.rawQuery(sql, selectionArgs);
        return c;
    }

    /**
     * execute sql, errors are only printed
     */
    private void ExecSQL(String sql, Object... bindArgs) {
        try {
            db.execSQL(sql, bindArgs);
        } catch 	( Exception e) {
            e.printStackTrace();
        }
    }

    public void closeDB() {
        db.close();
    }
}
