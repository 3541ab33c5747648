/*
 * Reschedules plan reminder alarms after the device finishes booting. onReceive keeps the
 * broadcast open with goAsync and starts a worker thread that requests the user's plan list over
 * HTTP. A non-empty reply goes to the handler, whose handleMessage parses a JSON array and sets
 * one RTC_WAKEUP alarm per open plan, aimed at AlarmReceiverZDY_dqq. The per-plan fields and the
 * shared calendar are overwritten on each loop pass. The worker posts the finish call only after
 * queuing the reply, so on the handler's queue the parsing runs before the broadcast is released.
 */
package com.valrerex.reveiver.dqq;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.valrerex.JY_11dwApplication;
import com.valrerex.util.dqq.HttpClientUti;
import com.valrerex.util.dqq.LoggerDqq;
import com.valrerex.util.dqq.UtilDqq;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;

public class ZDYBootReceiverDqq extends BroadcastReceiver {
	private Context context = null;
	LoggerDqq mLogger=LoggerDqq.getLogger();		
	/**
	 * Reused for every plan. handleMessage resets it to the current time before each plan, so a
	 * field a branch leaves unset, such as the date for repeat types 2 to 4, stays at today.
	 */
	private Calendar btAlarmCalendar=Calendar.getInstance();  
	private String monToFriAlarm="1,2,3,4,5";//周一到周五
	private int alarm_id;
	private String id;
	private int repeat1; //吃药只提醒一次：1 每天：2  每周一到每周五：3 
	private String repeat2=""; //每周几 1,2,3格式...
	private String setData;
	/**
	 * Only plans whose isopen parses to 1 get an alarm; any other value skips the plan.
	 */
	private int isopen=1;
	/**
	 * Read once when the receiver object is built, then used as the starting weekday for every
	 * repeating plan in this run.
	 */
	private int nowDay=UtilDqq.getNowWeek();//今天是星期几
	private String everyday="1,2,3,4,5,6,7";//每天
	private int setDay=0;
	
	/**
	 * Start of a once-only plan in milliseconds, compared with the current time to skip plans
	 * already past.
	 */
	long beginTime;
	// Keeps the boot broadcast alive until the plans are back and their alarms set.
	private PendingResult pendingResult;
	@Override
	public void onReceive(Context context, Intent intent) {
	  this.context = context;
	  // Only the boot broadcast triggers rescheduling; any other action returns at once and the
	  // broadcast ends normally.
	  if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED"))
	  {
		  // goAsync has to be called inside onReceive. The result it returns is finished later
		  // from the handler, once the alarms are set.
		  pendingResult = goAsync();
		  setAlarmTime(context);
	  }
	}
	/**
	    * 设置定时器的时间
	    * 
	    * @param context
	    */
	   private void setAlarmTime(final Context context) {
	   	new Thread(new Runnable(){
				@Override
				public void run() {
		            // The cast needs the application object to be JY_11dwApplication; its user
		            // name becomes part of the request path.
		            JY_11dwApplication app = (JY_11dwApplication) context.getApplicationContext();
		            String name=app.getName();
		            String url = "http://plans.example:6112/getmyplans/" + name + "/4";
		            String result=new HttpClientUti().Get(url,app);
		            // An empty reply sends no message, so no alarm is set, but the finish call
		            // below still runs.
		            if(!TextUtils.isEmpty(result)){
		            	handler.sendMessage(Message.obtain(handler, 1, result));
		            }	            
		            // Posted after the message on the same handler queue, so it runs only after
		            // handleMessage has processed the reply.
		            handler.post(new Runnable() {
		            	public void run() {
		            		pendingResult.finish();
		            	}
		            });
		        }
	   	}).start();
	   }	

	    /**
	     * Built with the no-argument constructor, so it is bound to the looper of the thread that
	     * creates the receiver. That moves the parsing and alarm setting off the worker thread.
	     */
	    Handler handler = new Handler() { 
	        @Override 
	        public void handleMessage(Message msg) { 
	    	    // Only what 1 is handled; any other message does nothing.
	    	    switch(msg.what){
			       case 1 :
			    	    String val=(String)msg.obj;
			    	    // A reply containing fail: is treated as an error and no plan is read.
			    	    if(!val.contains("fail:")){
			    	    	 // One try covers the whole loop, so a malformed plan or a non-numeric
			    	    	 // isopen or repeat1 also stops every plan after it.
			    	    	 try {
			    	    		 JSONArray jsonArray=new JSONArray(val);
			    	    		 for(int i=0;i<jsonArray.length();i++){
			    	    			 id=jsonArray.getJSONObject(i).getString("_id");
			    	    			 isopen=Integer.parseInt(jsonArray.getJSONObject(i).getString("isopen"));
			    	    			 setData=jsonArray.getJSONObject(i).getString("startTime");	
			    	    			 repeat1=Integer.parseInt(jsonArray.getJSONObject(i).getString("repeat1"));
			    	    			 repeat2=jsonArray.getJSONObject(i).getString("repeat2");	
			    	    			 // The numeric id becomes the PendingIntent request code.
			    	    			 // Android matches PendingIntents by request code and intent,
			    	    			 // not by extras, so plans with the same code share one
			    	    			 // PendingIntent and the later set replaces the earlier alarm.
			    	    			 alarm_id=UtilDqq.strToInt(id);
			    	    			 mLogger.i("setData是："+setData);
			    	    			 //每条计划都从当前日期开始计算
			    	    			 btAlarmCalendar.setTimeInMillis(System.currentTimeMillis());
			    	    			
		    	    	        	 Intent intent = new Intent(context, AlarmReceiverZDY_dqq.class);
		    	    	       	     intent.putExtra("alarm_id", id);
			  	    	    	     PendingIntent sender =
			  	    	    	     PendingIntent.getBroadcast(context,alarm_id, intent,
			  	    	    	        0);					  
			  	    	    	     final AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);	
			  	    	    	     Date date = new Date();
			  	    	    	     if(isopen==1){
						    	    		// Once-only plan: setData holds a full date and time,
						    	    		// and a time already past is only logged.
						    	    		if(repeat1==1){
						    	    			beginTime=UtilDqq.getLongTime(setData);
						    	    			  if(beginTime>date.getTime()){	    		    		  
							    		  				// setData is split on the space, then on - and :. A
							    		  				// time part 08:30 gives hour 8 and minute 30, and a
							    		  				// month part 03 becomes 2, because Calendar months
							    		  				// count from 0.
							    		  				String[] temp=setData.split(" ");
							    		  				String calStart=temp[0];
							    		  				String startTime=temp[1];
				    		  	    		    		String[] date2 = calStart.split("-");
				    		  	    		    		String[] time=startTime.split(":");
				    		  	    		    		String startYear=date2[0];
				    		  	    		    		int myear=Integer.valueOf(startYear);
				    		  	    		    		String startMonth=date2[1];
				    		  	    		    	    int mmonth=Integer.valueOf(startMonth)-1; //Calendar的月份从0开始
				    		  	    		    		String startDay=date2[2];
				    		  	    		            int mday=Integer.valueOf(startDay); 
				    		  	    		    		int mhour=Integer.valueOf(time[0]);
				    		  	    		    		int mminute=Integer.valueOf(time[1]);
			    	    	    	    		        btAlarmCalendar.set(Calendar.YEAR, myear);
			    	    	    	    	            btAlarmCalendar.set(Calendar.MONTH, mmonth);
			    	    	    	    	            btAlarmCalendar.set(Calendar.DAY_OF_MONTH, mday);
			    	    	    	    	            btAlarmCalendar.set(Calendar.HOUR_OF_DAY, mhour);
			    	    	    	    	            btAlarmCalendar.set(Calendar.MINUTE, mminute);    	    	    	
			    	    	    	    	        	btAlarmCalendar.set(Calendar.SECOND, 0);
			    	    	    	    	        	btAlarmCalendar.set(Calendar.MILLISECOND, 0);
							    	    			// RTC_WAKEUP fires at wall-clock time and wakes the
							    	    			// device if it is asleep.
							    	    			am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar.getTimeInMillis(), sender);
							    	    			mLogger.i(btAlarmCalendar.getTimeInMillis()+"");
						    		    		 }else{
						    		    			 mLogger.i("当前只提醒一次闹钟已过期");
						    		    		 }
						    	    		}else if(repeat1==2){
		    		    		    			 // Daily plan: setData holds only hour:minute, and
		    		    		    			 // the calendar keeps today's date from the reset
		    		    		    			 // above.
		    		    		    			 String[] time=setData.split(":");
				    		  	    	    		 int mhour=Integer.valueOf(time[0]);
				    		  	    	    		 int mminute=Integer.valueOf(time[1]);	    		  	    	    		 
				    		  	    	    	     btAlarmCalendar.set(Calendar.HOUR_OF_DAY, mhour);
			    	    	    	    	     	 btAlarmCalendar.set(Calendar.MINUTE, mminute);
			    	    	    	    	    	 btAlarmCalendar.set(Calendar.SECOND, 0);
			    	    	    	    	    	 btAlarmCalendar.set(Calendar.MILLISECOND, 0);
				    	    	    	    	    	 // The daily set is all seven weekdays. The same
				    	    	    	    	    	 // three helper calls as in the other repeating
				    	    	    	    	    	 // branches turn this set and nowDay into setDay and
				    	    	    	    	    	 // then differDay.
				    	    	    	    	    	 String[] setStr=everyday.split(",");
				    	    	    	    	     	 int[] dayOfNum=UtilDqq.getDayOfNum(setStr);
				    	    	    	    	     	 setDay=UtilDqq.getResultDifferDay(dayOfNum,nowDay);
				    	    	    	    	     	 int differDay=UtilDqq.compareDayNowToNext(nowDay,setDay);	
				    	    	    	    	     	 // A differDay of zero takes the same-day path, where
				    	    	    	    	     	 // the time check chooses between today's time and
				    	    	    	    	     	 // the offset from getNextDifferDay.
				    	    	    	    	     	 if(differDay==0){
				    	    	    	    	     		 if(UtilDqq.differSetTimeAndNowTime(btAlarmCalendar.getTimeInMillis())){
				    	    	    	    	     			am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar.getTimeInMillis(), sender);		    	    	    	    	     				 
				    	    	    	    	     		 }else{
			    	    	    	    	     				// The plan falls on today but the time check failed,
			    	    	    	    	     				// so schedule the same time on the next repeat day.
			    	    	    	    	     				am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar.getTimeInMillis()+UtilDqq.getDifferMillis(UtilDqq.getNextDifferDay(dayOfNum, nowDay)), sender);//下一个闹钟日		    	    	    	    	     				 
					    	    	    	    	     	 }
				    	    	    	    	     		 }else{
				    	    	    	    	     			// Otherwise the alarm is today's time of day plus
				    	    	    	    	     			// the offset getDifferMillis returns for differDay,
				    	    	    	    	     			// so the hour and minute stay as set.
				    	    	    	    	     			am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar.getTimeInMillis()+UtilDqq.getDifferMillis(differDay), sender);		    	    	    	    	     				 
					    	    	    	    	     	 }			    	    	    	    	     	 
			    	    	    	    	    	     mLogger.i(btAlarmCalendar.getTimeInMillis()+"");
		    	    	    	    	     
		    	    	    	        }else if(repeat1==3){
		    	    	    	        	// Weekday plan: same steps as the daily branch, but
		    	    	    	        	// the day set is monToFriAlarm, days 1 to 5.
		    	    	    	        	String[] time=setData.split(":");
			    		  	    	    	int mhour=Integer.valueOf(time[0]);
			    		  	    	    	int mminute=Integer.valueOf(time[1]);	    		  	    	    		 
			    		  	    	    	btAlarmCalendar.set(Calendar.HOUR_OF_DAY, mhour);
		    	    	    	    	    btAlarmCalendar.set(Calendar.MINUTE, mminute);
		    	    	    	    	    btAlarmCalendar.set(Calendar.SECOND, 0);
		    	    	    	    	    btAlarmCalendar.set(Calendar.MILLISECOND, 0);	
			    	    	    	    	    String[] setStr=monToFriAlarm.split(",");
			    	    	    	     	    int[] dayOfNum=UtilDqq.getDayOfNum(setStr);
			    	    	    	    	    setDay=UtilDqq.getResultDifferDay(dayOfNum,nowDay);
			    	    	    	    	    int differDay=UtilDqq.compareDayNowToNext(nowDay,setDay);			    	    	    	    	     	
			    	    	    	    	    if(differDay==0){
			    	    	    	    	    	if(UtilDqq.differSetTimeAndNowTime(btAlarmCalendar.getTimeInMillis())){
			    	    	    	    	    		am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar.getTimeInMillis(), sender);
			    	    	    	    	    	}else{
		    	    	    	    	    			am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar.getTimeInMillis()+UtilDqq.getDifferMillis(UtilDqq.getNextDifferDay(dayOfNum, nowDay)), sender); //下一个闹钟日	 		    	    	    	    	     				 
				    	    	    	    	     }		    	    	    	    	     				 
			    	    	    	    	    }else{
			    	    	    	    	    	am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar.getTimeInMillis()+UtilDqq.getDifferMillis(differDay), sender);  	 		    	    	    	    	     				 
				    	    	    	    	}   
				    	    	    	    	mLogger.i(btAlarmCalendar.getTimeInMillis()+"");
		    	    	        }else if(repeat1==4){
		    	    	        	// Custom plan: the day set comes from repeat2, a
		    	    	        	// comma-separated list of weekday numbers that is parsed like
		    	    	        	// the fixed sets.
		    	    	        	String[] time=setData.split(":");
	    		  	    	    	int mhour=Integer.valueOf(time[0]);
	    		  	    	    	int mminute=Integer.valueOf(time[1]);	    		  	    	    		 
	    		  	    	    	btAlarmCalendar.set(Calendar.HOUR_OF_DAY, mhour);
    	    	    	    	    btAlarmCalendar.set(Calendar.MINUTE, mminute);
    	    	    	    	    btAlarmCalendar.set(Calendar.SECOND, 0);
    	    	    	    	    btAlarmCalendar.set(Calendar.MILLISECOND, 0);		    	    	    	
		    		    			   String[] setStr=repeat2.split(",");
		    		    			   int[] dayOfNum=UtilDqq.getDayOfNum(setStr);
		    		    			   setDay=UtilDqq.getResultDifferDay(dayOfNum,nowDay);
		    		    			   int differDay=UtilDqq.compareDayNowToNext(nowDay,setDay);
		    		    			   if(differDay==0){
		    		    				   if(UtilDqq.differSetTimeAndNowTime(btAlarmCalendar.getTimeInMillis())){	
		    		    					   am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar.getTimeInMillis(), sender);
		    		    				   }else{
		    		    					   am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar.getTimeInMillis()+UtilDqq.getDifferMillis(UtilDqq.getNextDifferDay(dayOfNum, nowDay)), sender);//下一个闹钟日 
		    		    				   }
		    		    			   }else{
		    		    				   am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar.getTimeInMillis()+UtilDqq.getDifferMillis(differDay), sender);
		    		    			   }		    		    			
		    		    			   mLogger.i(btAlarmCalendar.getTimeInMillis()+"");
		    	    	        }		    	    			
			    		    }
			    	         }	
	    	    		 	
		    	    	 }catch(Exception e){
		    	    		 // The exception is only printed. Alarms set before the failure stay
		    	    		 // scheduled, and the queued finish runnable still releases the
		    	    		 // broadcast.
		    	    		 e.printStackTrace();
		    	    	 }
			    	    }
			       break;
	    	    		
			       }
	        } 
	    }; 
	 }
