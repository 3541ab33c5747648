/*
 * Date helpers built around the pattern yyyy-MM-dd HH:mm:ss. They format and parse with one shared
 * formatter, produce a Chinese month-day form and a yyyyMMdd path segment, and shift times by
 * seconds, including fixed +8, -8 and +16 hour shifts. They also turn the gap between two dates
 * into elapsed time. Several methods treat a null date as now.
 */
package com.valrerex.Utility;

import android.util.Log;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatetimeUti {
	/**
	 * This formatter is shared by DateToStr and strToDateLong, so formatting and parsing always
	 * use the same pattern.
	 */
	static SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static String DateToStr(Date _date){
		Date date;
		if(_date==null)
			 date = new Date();
		else
			date = _date;
		String str= dateformat.format( date);
		return str;
	}
	/**
	 * Removes the date's own year text from yyyy年MM月dd日, which leaves MM月dd日 for any year.
	 */
	public static String DateToChineseStr(Date _date){
		if(_date==null)
			 _date = new Date();
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy年MM月dd日");

		String str1= dateformat.format( _date);
		SimpleDateFormat criformat = new SimpleDateFormat("yyyy年");
		String curyearstr = criformat.format(_date);
		 Date d=new Date();
		 return str1.replace(curyearstr, "");
	}
	public static String DayToFilePath(Date date){
		SimpleDateFormat _dateformat = new SimpleDateFormat("yyyyMMdd");
		if(date == null)
			 date = new Date();
		return _dateformat.format(date);
	}
	/**
	 * Parsing starts at position 0 through a ParsePosition, so input that does not match returns
	 * null instead of throwing.
	 */
	public static Date strToDateLong(String strDate) {
	    ParsePosition pos = new ParsePosition(0);
	    Date strtodate = dateformat.parse(strDate, pos);
	    return strtodate;
	}
	public static String getNowDatetime(){
		Date now = new Date();
		return DateToStr(now);
	}
	
	/**
	 * Shifts by whole seconds.
	 */
	public static Date dateAdd(Date date,int second){
		 Calendar cal = Calendar.getInstance();
		 cal.setTime(date);
		 cal.add(Calendar.SECOND, second);
		 return cal.getTime();
	}
	public static int getMillisecondForMinute(int minute){
		return minute*60*1000;
	}

	/**
	 * Adds 8 hours to a parsed string; subtractDate8Hour_Date does the same with -8.
	 */
	public static Date dateAdd8Hour_Date(String date){
		Date re = strToDateLong(date);
		int second = 8 * 60 * 60 ;
		re = dateAdd(re,second);
		return re;
	}
	public static Date subtractDate8Hour_Date(String date){
		Date re = strToDateLong(date);
		int second = -8 * 60 * 60 ;
		re = dateAdd(re,second);
		return re;
	}
	public static String dateAdd8Hour_String(String date){	
		Log.i("DatatimeUti",date);
		Date re = strToDateLong(date);
		int second = 8 * 60 * 60 ;
		re = dateAdd(re,second);	
		Log.i("DatatimeUti",re.toString());
		return DateToStr(re);		
	}
	public static String dateAdd16Hour_String(String date){	
		Log.i("DatatimeUti",date);
		Date re = strToDateLong(date);
		int second = 16 * 60 * 60 ;
		re = dateAdd(re,second);	
		Log.i("DatatimeUti",re.toString());
		return DateToStr(re);		
	}
	/**
	 * Splits the gap into days, hours, minutes and seconds by integer division. A gap above
	 * exactly two days returns date formatted by DateToStr. For example, 1 day 2 h 3 min 4 s gives
	 * 1天2小时3分4秒, and anything under a minute gives only seconds. Negative gaps come out as 0秒.
	 */
	public static String dateSubtract(Date now ,Date date){

		SimpleDateFormat format =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long l = now.getTime() - date.getTime();
		Log.i("dateSubtract","l:"+ String.valueOf(l) );
		long day = l / (24 * 60 * 60 * 1000);
		long hour = (l / (60 * 60 * 1000) - day * 24);
		long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);
		long s = (l / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
		String s1="";
		if(day >2 || (day ==2 && (hour>0 || min>0 || s>0 ) )){
			s1 = DateToStr(date);
		}else if(day>0){
			s1 = day + "天"+hour+"小时"+min+"分"+s+"秒";
		} else if(day ==0 && hour>0){
			s1 = hour + "小时"+min+"分"+s+"秒";
		} else if(day ==0 && hour ==0 && min > 0){
			s1 = min+"分"+s+"秒";
		}
		else{
			s1 = (s >0 ? s:0 )+"秒";
		}
		return s1;
	}
	/**
	 * The parts add back to exactly l / 1000, so the result is the whole-second gap truncated
	 * toward zero; for example, 90,500 ms gives 90.
	 */
	public static long dateSubtractSecond(Date now ,Date date){

		SimpleDateFormat format =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long l = now.getTime() - date.getTime();
		
		long day = l / (24 * 60 * 60 * 1000);
		long hour = (l / (60 * 60 * 1000) - day * 24);
		long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);
		long s = (l / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
		return day*24*3600+ hour*3600+min*60+s;
	}

}
