/*
 * Stores and reads typed values in one preferences file opened in multi-process mode. All setters
 * share the single editor created in the constructor. Each setter commits synchronously, so the
 * value is written to disk before the call returns.
 */
package com.valrerex.Utility;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class SharedPreferencesUti {
	
	private String DataDomain="jy11dw";
	private SharedPreferences preference;
	private Context context;
	SharedPreferences.Editor editor; 
	
	public SharedPreferencesUti(Context context)
	{
		this.context=context;
		this.preference=context.getSharedPreferences(DataDomain,
				Context.MODE_MULTI_PROCESS);
		this.editor=preference.edit();
	}
	public void setString(String key,String value) throws Exception
	{
		editor.putString(key, value).commit(); 
	}
	public String getString(String key) throws Exception
	{
		return preference.getString(key, "");
	}
	public void setInt(String key,int value)
	{
		editor.putInt(key, value).commit(); 
	}
	public int getInt(String key) throws Exception
	{
		// A missing key returns -1, so a stored -1 cannot be told apart from an absent key;
		// strings default to "" and floats to 0f in the same way.
		return preference.getInt(key, -1);
	}
	public void setFloat(String key,Float value)
	{
		editor.putFloat(key, value).commit(); 
	}
	public float getFloat(String key) throws Exception
	{
		return preference.getFloat(key, 0f);
	}
	/**
	 * 获得SharedPreferences中的name和age
	 */
	public Map<String, String> getPreferences() {
		// Reopens the same file by name and reads the "name" string and the "age" int, giving ""
		// and "0" when they are absent.
		Map<String, String> maps = new HashMap<String, String>();
		SharedPreferences preference = context.getSharedPreferences(DataDomain, Context.MODE_PRIVATE);
		maps.put("name", preference.getString("name", ""));
		maps.put("age",  String.valueOf(preference.getInt("age", 0)));
		return maps;
	}

}
