/*
 * Reads and writes the memberalias table, whose rows pair a member name with an alias. One lazily
 * created instance shares static DBHelper and SQLiteDatabase handles, opened writable in the
 * constructor. getInstance returns that instance, and closeDB closes the database and clears it,
 * so the next getInstance reopens it. Queries go through ExecSQLForMemberInfo, which turns each
 * row into a memberalias object. Writes use execSQL, insertOrThrow or delete directly.
 */
package com.valrerex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valrerex.Model.memberaliasModel;
import com.valrerex.Utility.YLog;
import com.valrerex.db.dqq.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class MemberAliasDBOperator {
	
	private String TAG = "MemberAliasDBOperator";
	
	/**
	 * Static, so every caller shares one connection until closeDB runs.
	 */
	private static DBHelper helper;
	private static SQLiteDatabase db;
	private  static Context mContext;
	private static MemberAliasDBOperator instance;
	
	
	private MemberAliasDBOperator(Context context)
	{
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
		mContext =context;
	}
	
	/**
	 * Once an instance exists, later calls ignore their context and return the same object.
	 */
	public static MemberAliasDBOperator getInstance(Context context)
	{
		if(instance!=null)
			return instance;
		else
			instance =  new MemberAliasDBOperator(context);
			return instance;
	}
	
	/**
	 * All inserts run in one transaction. setTransactionSuccessful is reached only if no insert
	 * throws; otherwise endTransaction in finally rolls back, so none of the rows are kept.
	 * VALUES(?,?) relies on the table's column order being membername then alias. An empty list
	 * commits nothing.
	 */
	public void add(List<memberaliasModel.memberalias> con)
	{
		db.beginTransaction();
    	try {
    		for (memberaliasModel.memberalias info : con)
    		{
    			YLog.i(TAG, "info.alias:" + info.alias);
    			db.execSQL("INSERT INTO memberalias VALUES(?,?)", new Object[]{info.membername,info.alias});
    		}
    		db.setTransactionSuccessful();
    	} finally {
    		db.endTransaction();
    	}
	}
	
	/**
	 * db.insertOrThrow throws an SQLException on failure, so a lost row reaches the caller.
	 */
	public void add(String membername,String alias)
	{
		ContentValues cv =new ContentValues();
		cv.put("membername", membername);  
		cv.put("alias", alias);
		
		db.insertOrThrow("memberalias", null, cv);   
		
		Log.i(TAG, membername + "/" + alias);
	}
	
	 
	/**
	 * Removes every row with this member name; no matching row means nothing is deleted.
	 */
	public void delData(String membername) {
		String[] args = { membername };
		db.delete("memberalias", "membername=?", args);
		Log.i(TAG,"delete data by "+membername );
	}
	
	
	/**
	 * Goes through the one-argument ExecSQL, so a failure is thrown to the caller.
	 */
	public void clearData()
	{
		String sqlSearch="DELETE FROM memberalias";
		ExecSQL(sqlSearch);
		Log.i(TAG,"clear data" );
	}
	
	public ArrayList<memberaliasModel.memberalias> searchData(String name)
	{
		String sqlSearch="SELECT * FROM memberalias WHERE membername =?";
		// String.valueOf turns a null name into the text "null", so a null search matches only
		// rows stored with that literal name.
		return ExecSQLForMemberInfo(sqlSearch, new String[]{String.valueOf(name)});
	}
	
	public ArrayList<memberaliasModel.memberalias> searchAllData()
	{
		String sqlSearch="SELECT * FROM memberalias";
		return ExecSQLForMemberInfo(sqlSearch, null);
	}
	
	/**
	 * The column name is joined into the SQL while the value and the member name are bound. For
	 * example, updateData("alias","Bob","tom") runs UPDATE memberalias SET alias = ? WHERE
	 * membername =? with Bob and tom. A failure is logged inside ExecSQL and not thrown to the
	 * caller.
	 */
	public void updateData(String raw,String rawValue,String whereName)
	{
		String sqlupdate="UPDATE memberalias SET "+raw+" = ? WHERE membername =?";
		ExecSQL(sqlupdate, new Object[]{String.valueOf(rawValue), String.valueOf(whereName)});
		Log.i(TAG,sqlupdate);
	}
	
	
	/**
	 * Reads columns by name, so the column order in the table does not matter here. The cursor is
	 * closed before returning, and no rows give an empty list.
	 */
	private ArrayList<memberaliasModel.memberalias> ExecSQLForMemberInfo(String SQL, String[] args)
	{
		ArrayList<memberaliasModel.memberalias> list=new ArrayList<memberaliasModel.memberalias>();
		Cursor c=ExecSQLForCursor(SQL, args);
    	while(c.moveToNext()){
    		memberaliasModel.memberalias info=new memberaliasModel.memberalias();
    		info.membername=c.getString(c.getColumnIndex("membername"));
    		info.alias=c.getString(c.getColumnIndex("alias"));
    		YLog.i(TAG, "searchData:" + info.alias);
    		list.add(info);
    	}
    	c.close();
    	return list;
	}
	
	/**
	 * Errors are logged and passed on to the caller.
	 */
	private void ExecSQL(String SQL)
	{
		 try
         {
			 db.execSQL(SQL);
			 Log.i("execSql: ",SQL);
         }
         catch(Exception ee)
         {
                 Log.e("ExecSQL Exception", ee.getMessage());
                 throw ee;
         }
	}
	
	// 带参数绑定的执行
	private void ExecSQL(String SQL, Object[] args)
	{
		 try
         {
			 db.execSQL(SQL, args);
			 Log.i("execSql: ",SQL);
         }
         catch(Exception ee)
         {
                 Log.e("ExecSQL Exception", ee.getMessage());
                 ee.printStackTrace();
         }
	}
    
	/**
	 * The caller owns the returned cursor and must close it.
	 */
	private Cursor ExecSQLForCursor(String SQL, String[] args)
	{
		Cursor c=db.rawQuery(SQL, args);
		return c;
	}					
	
	/**
	 * Closes the shared static database and drops the singleton, so a later getInstance call
	 * opens a fresh database.
	 */
	public void closeDB()
	{
		db.close();
		instance = null;
	}
}
