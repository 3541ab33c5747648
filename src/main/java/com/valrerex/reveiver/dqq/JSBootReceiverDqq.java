/*
 * Reschedules the user's alarms after the device finishes booting. On the boot broadcast the
 * receiver calls goAsync. A worker thread then asks the plans server for the plan list of the name
 * held by the application object, passes the text to a Handler, and posts a task that finishes the
 * pending broadcast. The handler parses the JSON array and, for each open entry, registers a
 * PendingIntent for AlarmReceiverJS_dqq with AlarmManager according to the entry's repeat mode.
 * The fields are scratch state that each entry overwrites, so entries are handled one at a time on
 * the handler's thread.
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

public class JSBootReceiverDqq extends BroadcastReceiver {
    //接收启动广播   用来设置闹钟
    private Context context=null;
    private LoggerDqq mLogger=LoggerDqq.getLogger();
    /**
     * Reused for every entry and reset to the current time at the start of each loop pass, so the
     * repeating modes keep today's date and replace only the hour, minute, second and millisecond.
     */
    private Calendar btAlarmCalendar = Calendar.getInstance();
    /**
     * Fixed weekday list for repeat mode 3, split and passed to UtilDqq.getDayOfNum in the same
     * way as the user's repeat2 string.
     */
    private String monToFriAlarm="1,2,3,4,5";
    private int alarm_id;
    private String id;
    private String repeat2="",setData;
    private String everyday="1,2,3,4,5,6,7";
    private int repeat1=0,isopen=1;
    /**
     * nowDay is read once, when the receiver object is created, so every entry in one broadcast is
     * compared against the same weekday.
     */
    private int nowDay=UtilDqq.getNowWeek(),setDay=0;  //确定闹钟
    /**
     * Only the one-shot branch writes this, to compare the stored time with now and drop alarms
     * that have already passed.
     */
    long beginTime;    //闹钟设定时间的毫秒数
    // Keeps the boot broadcast alive until the plans are back and their alarms set.
    private PendingResult pendingResult;
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context=context;
        // Other actions are ignored, and goAsync is called only here, so a pending result exists
        // only for boot broadcasts.
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            // goAsync has to be called before onReceive returns; the task posted from the worker
            // thread later calls finish on it.
            pendingResult = goAsync();
            setAlarmTime(context);
        }

    }

    private void setAlarmTime(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JY_11dwApplication app = (JY_11dwApplication) context.getApplicationContext();
                String phone = app.getName();
                String urlString = "http://plans.example:6112/getmyplans/"
                        + phone + "/" + 1;
                // The HTTP request runs on the worker thread rather than in onReceive, which runs
                // on the main thread.
                String result = new HttpClientUti().Get(urlString,app);
                // A null or empty response sends no message, so no alarms are set, but the finish
                // task below is still posted.
                if (!TextUtils.isEmpty(result)) {
                    //拿取数据,ahandler 更新数据
                    handler.sendMessage(Message.obtain(handler, 1, result));
                }
                // This task is posted after the result message to the same handler, so the queue
                // runs handleMessage first and finishes the broadcast only after the alarms are
                // registered.
                handler.post(new Runnable() {
                    public void run() {
                        pendingResult.finish();
                    }
                });


            }
        }).start();
    }

    //接收服务器传递过来的结果
    Handler handler = new Handler() {
        // Only what == 1 is handled, and a response that contains fail: is skipped entirely.
        @Override
        public void handleMessage(Message msg) {
            Intent intent;
            if (msg.what == 1) {    //获取闹钟群
                String val = (String) msg.obj;
                if (!val.contains("fail:")) {
                    // A single try wraps the whole loop, so a missing key or a non-numeric field
                    // in one entry stops every entry after it, while earlier entries keep their
                    // alarms.
                    try {
                        JSONArray jsonArray = new JSONArray(val);  //将获取到的闹钟 分组
                        String[] data;
                        String[] setStr;
                        int[] dayOfNum;
                        for (int i = 0; i < jsonArray.length(); i++) { //分组
                            // Every field is read as a string; isopen and repeat1 must hold
                            // integer text, or parseInt throws.
                            id = jsonArray.getJSONObject(i).getString("_id");
                            isopen = Integer.parseInt(jsonArray.getJSONObject(i).getString("isopen"));
                            setData = jsonArray.getJSONObject(i).getString("startTime");
                            repeat1 = Integer.parseInt(jsonArray.getJSONObject(i).getString("repeat1"));
                            repeat2 = jsonArray.getJSONObject(i).getString("repeat2");
                            alarm_id = UtilDqq.strToInt(id);
                            btAlarmCalendar.setTimeInMillis(System.currentTimeMillis());
                            mLogger.i("setData是：" + setData);
                            intent = new Intent(context,AlarmReceiverJS_dqq.class);
                            intent.putExtra("alarm_id", id + "");
                            // alarm_id is the request code that keeps each entry's PendingIntent
                            // apart. Two ids that map to the same code would share one
                            // PendingIntent, because the extra is not part of intent matching, and
                            // the later set call would replace the earlier alarm.
                            PendingIntent sender = PendingIntent.getBroadcast(context,alarm_id,intent,0);
                            AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                            Date date=new Date();
                            // Entries whose isopen is not 1 get no alarm.
                            if (isopen == 1) {
                                if (repeat1 == 1) {  //只响一次
                                    // In this mode setData holds year-month-day hour:minute; an
                                    // entry whose time is not later than now is only logged.
                                    beginTime = UtilDqq.getLongTime(setData);
                                    if (beginTime>date.getTime()){
                                        data = setData.split(" ");
                                        String calStart = data[0]; //年月日
                                        String startTime = data[1];  //时分
                                        String[] date2 = calStart.split("-");
                                        String[] time = startTime.split(":");
                                        int myear = Integer.valueOf(date2[0]);
                                        // Calendar months count from zero, so a month field of 12
                                        // becomes 11.
                                        int mmonth = Integer.valueOf(date2[1])-1;
                                        int mday = Integer.valueOf(date2[2]);
                                        int mhour = Integer.valueOf(time[0]);
                                        int mminute = Integer.valueOf(time[1]);
                                        btAlarmCalendar.set(Calendar.YEAR, myear);
                                        btAlarmCalendar.set(Calendar.MONTH, mmonth);
                                        btAlarmCalendar.set(Calendar.DATE, mday);
                                        btAlarmCalendar.set(Calendar.HOUR_OF_DAY, mhour);
                                        btAlarmCalendar.set(Calendar.MINUTE, mminute);
                                        btAlarmCalendar.set(Calendar.SECOND, 0);
                                        btAlarmCalendar.set(Calendar.MILLISECOND, 0);
                                        // 0 is the value of AlarmManager.RTC_WAKEUP, the same
                                        // alarm type the repeating branches name explicitly.
                                        am.set(0,btAlarmCalendar.getTimeInMillis(),sender);
                                        mLogger.i("" + btAlarmCalendar.getTimeInMillis());
                                    }else {
                                        mLogger.i("当前只提醒一次闹铃已过期");
                                    }
                                } else if (repeat1 == 2) {   //每天提醒
                                    // In the repeating modes setData is only hour:minute, and the
                                    // date stays today's from the reset at the top of the loop.
                                    data = setData.split(":");
                                    int mhour = Integer.valueOf(data[0]);
                                    int mminute = Integer.valueOf(data[1]);
                                    btAlarmCalendar.set(Calendar.HOUR_OF_DAY, mhour);
                                    btAlarmCalendar.set(Calendar.MINUTE, mminute);
                                    btAlarmCalendar.set(Calendar.SECOND, 0);
                                    btAlarmCalendar.set(Calendar.MILLISECOND, 0);
                                        // Every weekday is eligible here, so this mode runs the
                                        // same day-selection steps as modes 3 and 4, using the
                                        // full list.
                                        setStr=everyday.split(",");
                                        dayOfNum=UtilDqq.getDayOfNum(setStr); //获取本周重复日期
                                        setDay=UtilDqq.getResultDifferDay(dayOfNum,nowDay);  //获取当天星期的下一个有效时间
                                        int differDay=UtilDqq.compareDayNowToNext(nowDay,setDay);
                                        // A differDay of 0 means today is a chosen day. If the
                                        // time has not yet passed, the alarm is set for today;
                                        // otherwise getDifferMillis of getNextDifferDay is added.
                                        // Any other differDay goes through getDifferMillis and is
                                        // added directly. For example, 07:00 today that has
                                        // already passed is set to 07:00 plus that offset. Only
                                        // this next occurrence is registered, with set rather than
                                        // a repeating call.
                                        if (differDay==0){
                                            if(UtilDqq.differSetTimeAndNowTime(btAlarmCalendar.getTimeInMillis())){
                                                //闹铃时间未过期
                                                am.set(android.app.AlarmManager.RTC_WAKEUP,btAlarmCalendar.getTimeInMillis(),sender);
                                            }else {  //闹铃时间过期,设定到下一个闹钟日
                                                am.set(android.app.AlarmManager.RTC_WAKEUP,btAlarmCalendar.getTimeInMillis()+UtilDqq.getDifferMillis(UtilDqq.getNextDifferDay(dayOfNum, nowDay)),sender);
                                            }
                                        }else {
                                            am.set(android.app.AlarmManager.RTC_WAKEUP,btAlarmCalendar.getTimeInMillis()+UtilDqq.getDifferMillis(differDay),sender);
                                        }
                                        mLogger.i("" + btAlarmCalendar.getTimeInMillis());
                                } else if (repeat1 == 3) {   //每周一到周五重复响
                                    data = setData.split(":");
                                    int mhour = Integer.valueOf(data[0]);
                                    int mminute = Integer.valueOf(data[1]);
                                    btAlarmCalendar.set(Calendar.HOUR_OF_DAY, mhour);
                                    btAlarmCalendar.set(Calendar.MINUTE, mminute);
                                    btAlarmCalendar.set(Calendar.SECOND, 0);
                                    btAlarmCalendar.set(Calendar.MILLISECOND, 0);
                                        // Same steps as the daily branch, using the fixed list 1
                                        // to 5.
                                        setStr=monToFriAlarm.split(",");
                                        dayOfNum=UtilDqq.getDayOfNum(setStr); //获取本周重复日期
                                        setDay=UtilDqq.getResultDifferDay(dayOfNum,nowDay);  //获取当天星期的下一个有效时间
                                        int differDay=UtilDqq.compareDayNowToNext(nowDay,setDay);
                                        if (differDay==0){
                                            if(UtilDqq.differSetTimeAndNowTime(btAlarmCalendar.getTimeInMillis())){
                                                //闹铃时间未过期
                                                am.set(android.app.AlarmManager.RTC_WAKEUP,btAlarmCalendar.getTimeInMillis(),sender);
                                            }else {  //闹铃时间过期,设定到下一个闹钟日
                                                am.set(android.app.AlarmManager.RTC_WAKEUP,btAlarmCalendar.getTimeInMillis()+UtilDqq.getDifferMillis(UtilDqq.getNextDifferDay(dayOfNum, nowDay)),sender);
                                            }
                                        }else {
                                            am.set(android.app.AlarmManager.RTC_WAKEUP,btAlarmCalendar.getTimeInMillis()+UtilDqq.getDifferMillis(differDay),sender);
                                        }
                                        mLogger.i("" + btAlarmCalendar.getTimeInMillis());
                                } else if (repeat1 == 4) {   //根据页面的复选框重复
                                    data = setData.split(":");
                                    int mhour = Integer.valueOf(data[0]);
                                    int mminute = Integer.valueOf(data[1]);
                                    btAlarmCalendar.set(Calendar.HOUR_OF_DAY, mhour);
                                    btAlarmCalendar.set(Calendar.MINUTE, mminute);
                                    btAlarmCalendar.set(Calendar.SECOND, 0);
                                    btAlarmCalendar.set(Calendar.MILLISECOND, 0);
                                        // repeat2 carries the chosen days as a comma-separated
                                        // list in the same form as everyday and monToFriAlarm.
                                        setStr=repeat2.split(",");
                                        dayOfNum=UtilDqq.getDayOfNum(setStr); //获取本周重复日期
                                        setDay=UtilDqq.getResultDifferDay(dayOfNum,nowDay);  //获取当天星期的下一个有效时间
                                        int differDay=UtilDqq.compareDayNowToNext(nowDay,setDay);
                                        if (differDay==0){
                                            if(UtilDqq.differSetTimeAndNowTime(btAlarmCalendar.getTimeInMillis())){
                                                //闹铃时间未过期
                                                am.set(android.app.AlarmManager.RTC_WAKEUP,btAlarmCalendar.getTimeInMillis(),sender);
                                            }else {  //闹铃时间过期,设定到下一个闹钟日
                                                am.set(android.app.AlarmManager.RTC_WAKEUP,btAlarmCalendar.getTimeInMillis()+UtilDqq.getDifferMillis(UtilDqq.getNextDifferDay(dayOfNum, nowDay)),sender);
                                            }
                                        }else {
                                            am.set(android.app.AlarmManager.RTC_WAKEUP,btAlarmCalendar.getTimeInMillis()+UtilDqq.getDifferMillis(differDay),sender);
                                        }
                                        mLogger.i("" + btAlarmCalendar.getTimeInMillis());
                                }
                            }
                        }

                    } catch (Exception e) {
                        // Failures are only printed; the broadcast is still finished by the task
                        // that the worker thread posted after this message.
                        e.printStackTrace();
                    }
                }
            }


        }
    };
}
