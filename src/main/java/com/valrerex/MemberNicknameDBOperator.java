/*
 * Keeps one process-wide object over a writable SQLite database opened through DBHelper_nickname,
 * and reads and writes the memberalias table, whose rows pair a membername with an alias. Queries
 * turn each row into a memberaliasModel.memberalias; writes use bound arguments, and clearData and
 * updateData swallow errors through ExecSQL.
 */
package com.valrerex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valrerex.Model.memberaliasModel;
import com.valrerex.Utility.YLog;
import com.valrerex.db.dqq.DBHelper_nickname;

import java.util.ArrayList;
import java.util.List;

public class MemberNicknameDBOperator {
    private static MemberNicknameDBOperator instance;
    private static DBHelper_nickname helper;
    private static SQLiteDatabase db;
    private static Context mContext;
    private String TAG="MemberNicknameDBOperator";
    private MemberNicknameDBOperator(Context context)
    {
    	helper=new DBHelper_nickname(context);
    	db = helper.getWritableDatabase();
    	mContext=context;
    }
    /**
     * The first caller's context opens the database; later calls return that instance whatever
     * context they pass.
     */
    public static MemberNicknameDBOperator getInstance(Context context)
    {
    	if(instance!=null)
    	{
    		return instance;
    	}

    	instance=new MemberNicknameDBOperator(context);
    	return instance;
    }    
    /**
     * All rows go in one transaction: if any execSQL throws, endTransaction rolls back the whole
     * batch and the exception propagates. The positional VALUES(?,?) relies on the table's column
     * order being membername, then alias.
     */
    public void add(List<memberaliasModel.memberalias> listRoom)
    {

        db.beginTransaction();	//手动设置开始事务  
        try
        {  
            for (memberaliasModel.memberalias info : listRoom) 
            {  
            	YLog.i(TAG, "info.alias:"+info.alias);
            	db.execSQL("INSERT INTO memberalias VALUES(?,?)", new Object[]{info.membername, info.alias});
            }  
             
            db.setTransactionSuccessful();	//设置事务 成功 
        }  
        finally  
        {  
            db.endTransaction();    //处理完成  
        } 

    }    
    public void add(String membername,String alias)
    {
    	ContentValues cv = new ContentValues();  
    	cv.put("membername", membername);
    	cv.put("alias", alias);
        db.insert("memberalias", null, cv);
        
        Log.i(TAG, membername+"/"+alias);
    }

    public void delData(String membername)
    {
    	String []where = {membername};  
    	db.delete("memberalias", "membername=?", where);
        Log.i(TAG, "delete data by "+membername);
    }
    public void clearData()
    {
        String sql = "DELETE FROM memberalias";
        ExecSQL(sql);
        Log.i(TAG, "clear data");
    }
    /**
     * String.valueOf turns a null name into the text "null", so the query searches for that
     * literal rather than failing.
     */
    public ArrayList<memberaliasModel.memberalias> searchData(String name)
    {
    	String sql = "SELECT * FROM memberalias WHERE membername = ?";
    	return ExecSQLForMemberInfo(sql, String.valueOf(name));
    }
    public ArrayList<memberaliasModel.memberalias> searchAllData()
    {
    	String sql = "SELECT * FROM memberalias";
    	return ExecSQLForMemberInfo(sql);
    }
    /**
     * raw is spliced into the SQL text as a column name, so it must be an existing column such as
     * alias; only the value and the membername are bound. Errors are logged, not thrown.
     */
    public void updateData(String raw,String rawValue,String whereName)
    {
        String sql = "UPDATE memberalias SET " + raw + " = ? WHERE membername = ?";
        ExecSQL(sql, rawValue, whereName);
        Log.i(TAG, sql);
    }

	/**
	 * Returns an empty list when no row matches; columns are read by name, so extra table columns
	 * are ignored.
	 */
	private ArrayList<memberaliasModel.memberalias> ExecSQLForMemberInfo(String sql, String... args) {
		ArrayList<memberaliasModel.memberalias> list = new ArrayList<memberaliasModel.memberalias>();
    	Cursor c = ExecSQLForCursor(sql, args);
    	while(c.moveToNext())
    	{
    		memberaliasModel.memberalias info = new memberaliasModel.memberalias();
    		info.membername = c.getString(c.getColumnIndex("membername"));
    		info.alias = c.getString(c.getColumnIndex("alias"));
    		YLog.i(TAG, "searchData:"+info.alias);
    		list.add(info);
    	}
    	c.close();
    	return list;
	}
	
    private void ExecSQL(String sql, Object... bindArgs)  
    {  
        try  
        {  
            db.execSQL(sql, bindArgs);  
            Log.i("execSql: ", sql);
        }  
        catch (Exception e)  
        {  
            Log.e("ExecSQL Exception", e.getMessage());  
            e.printStackTrace();
        }  
    }
    private Cursor ExecSQLForCursor(String sql, String... args) {
    	Cursor c = db.rawQuery(sql, args);
    	return c;
	}
    /**
     * Call only when done: the singleton stays in place holding the closed database.
     */
    public void closeDB()
    {
    	db.close();
    }
}
