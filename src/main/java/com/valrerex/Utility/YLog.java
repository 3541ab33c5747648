/*
 * Static wrappers over android.util.Log, controlled by two global switches: canlog turns all
 * output off, and canlogtag limits output to one tag unless it is "all". A null tag is replaced
 * with a fixed default before the filter runs. With canlogtag set to "x", only calls tagged "x"
 * print.
 */
package com.valrerex.Utility;

import android.util.Log;

public class YLog {
	public static boolean canlog = true;//是否开启日志
	//canlog 是不是可以输出
	//canlogtag 要输出的Log的tag，为all时输出所有TAG
	public static String canlogtag = "all";//要输出的Log的TAG,设"all"时为所有TAG输出
	
	/**
	 * 
	 * @param tag 标签
	 * @param msg 日志消息
	 */
	public static void i(String tag,String msg)
	{
		if(canlog)
		{
			if(tag==null)
				tag="jylocation tag";
			if("all".equals(canlogtag))
				Log.i(tag,msg);
			else if(tag.equals(canlogtag))
				Log.i(tag,msg);
		}
	}
	public static void e(String tag,String msg)
	{
		if(canlog)
		{
			if(tag==null)
				tag="jylocation tag";
			if("all".equals(canlogtag))
				Log.e(tag,msg);
			else if(tag.equals(canlogtag))
				Log.e(tag,msg);
		}
	}
	public static void d(String tag,String msg)
	{
		if(canlog)
		{
			if(tag==null)
				tag="jylocation tag";
			if("all".equals(canlogtag))
				Log.d(tag,msg);
			else if(tag.equals(canlogtag))
				Log.d(tag,msg);
		}
	}
}
