/*
 * Re-creates start and end alarms for plans after boot. onReceive keeps the broadcast open with
 * goAsync, a worker thread fetches the plan list, and handler parses the JSON array on its looper
 * before the posted finish ends the broadcast. For each enabled entry it joins calStart with
 * startTime and calEnd with endTime into two date-time strings. Each time still in the future gets
 * an RTC_WAKEUP alarm: the start time goes to AlarmReceiverHDStartAlarm_dqq and the end time to
 * AlarmReceiverHDEndAlarm_dqq.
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

/**
 * 闹钟管理类，当开机的时候，需要从服务器端获取闹钟数据，做具体闹钟设置
 */
public class HDBootReceiverDqq extends BroadcastReceiver {
	private Context context = null;
	private LoggerDqq mLogger = LoggerDqq.getLogger();
	private String calStart;
	private String calEnd;
	private long mBeginTime;
	private long mEndTime;
	private String id;
	private String startTime;
	private String endTime;
	/**
	 * Set to 3 here and never reassigned in this class, so the type check in handleMessage always
	 * passes.
	 */
	private int type = 3;
	/**
	 * Two calendars are kept so that the end-alarm step can compare against the last start time
	 * written to the first one.
	 */
	private Calendar btAlarmCalendar1 = Calendar.getInstance();
	private Calendar btAlarmCalendar2 = Calendar.getInstance();
	private String setStartCal;
	private String setEndCal;
	private int isopen = 1;
	private int alarm_id;

	// Keeps the boot broadcast alive until the plans are back and their alarms set.
	private PendingResult pendingResult;
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		String act = intent.getAction();
		// Every delivered action is logged before filtering for boot-completed.
		mLogger.i(act);
		if (act.equals(Intent.ACTION_BOOT_COMPLETED)) {
			pendingResult = goAsync();
			setAlarmTime(context);
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				String val = (String) msg.obj;
				// A reply containing "fail:" skips parsing. The check sits inside the try, so a
				// parse error on any entry stops all later entries.
				boolean result = val.contains("fail:");
				try {
					if (!result) {
						JSONArray jsonArray = new JSONArray(val);
						for (int i = 0; i < jsonArray.length(); i++) {
							id = jsonArray.getJSONObject(i).getString("_id");
							isopen = Integer.parseInt(jsonArray.getJSONObject(i).getString("isopen"));
							startTime = jsonArray.getJSONObject(i).getString("startTime");
							endTime = jsonArray.getJSONObject(i).getString("endTime");
							calStart = jsonArray.getJSONObject(i).getString("calStart");
							calEnd = jsonArray.getJSONObject(i).getString("calEnd");
							alarm_id = UtilDqq.strToInt(id);
							Date mDate = new Date();
							// The split on a single space below relies on this join; calStart must
							// be year-month-day with hyphens, and startTime must be hour:minute.
							setStartCal = calStart + " " + startTime;
							setEndCal = calEnd + " " + endTime;
							mLogger.i("日期：" + setStartCal + " - " + setEndCal);
							if (type == 3) {
								if (isopen == 1) {
									// 开始时间闹钟
									// 计算当前时间与设置的时间差，如果当前时间大于设置时间，不执行设置闹钟操作
									mBeginTime = UtilDqq.getLongTime(setStartCal);
									// A start time at or before now is only logged; the end alarm
									// is still evaluated on its own.
									if (mBeginTime > mDate.getTime()) {
										String[] temp = setStartCal.split(" ");
										// These locals shadow the fields of the same name inside
										// this block.
										String calStart = temp[0];
										String startTime = temp[1];
										String[] cal1 = calStart.split("-");
										String[] time1 = startTime.split(":");
										int myear1 = Integer.valueOf(cal1[0]);// 获取闹钟的年
										// Calendar months are zero-based, so a month field of "12"
										// becomes 11.
										int mmonth1 = Integer.valueOf(cal1[1]) - 1;// 获取闹钟的月
										int mday1 = Integer.valueOf(cal1[2]);// 获取闹钟的日
										int mhour1 = Integer.valueOf(time1[0]);// 获取闹钟的时
										int mminute1 = Integer.valueOf(time1[1]);// 获取闹钟的分
										btAlarmCalendar1.set(Calendar.YEAR, myear1);
										btAlarmCalendar1.set(Calendar.MONTH, mmonth1);
										btAlarmCalendar1.set(Calendar.DAY_OF_MONTH, mday1);
										btAlarmCalendar1.set(Calendar.HOUR_OF_DAY, mhour1);
										btAlarmCalendar1.set(Calendar.MINUTE, mminute1);
										btAlarmCalendar1.set(Calendar.SECOND, 0);
										btAlarmCalendar1.set(Calendar.MILLISECOND, 0);
										Intent intent1 = new Intent(context, AlarmReceiverHDStartAlarm_dqq.class);
										intent1.putExtra("alarm_id", id + "");
										// Both alarms use the same request code derived from _id,
										// but their intents name different receiver classes, so
										// the two PendingIntents stay distinct and neither
										// replaces the other.
										PendingIntent sender1=PendingIntent.getBroadcast(HDBootReceiverDqq.this.context, alarm_id,intent1, 0);
										AlarmManager am1 = (AlarmManager) HDBootReceiverDqq.this.context
												.getSystemService(Context.ALARM_SERVICE);
										am1.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar1.getTimeInMillis(),
												sender1);
										mLogger.i(new StringBuilder().append(btAlarmCalendar1.getTimeInMillis())
												.toString());
									} else {
										mLogger.i("当前开始闹钟已过期");
									}

									// 结束时间闹钟
									mEndTime = UtilDqq.getLongTime(setEndCal);
									if (mEndTime > mDate.getTime()) {
										String[] temp = setEndCal.split(" ");
										String calEnd = temp[0];
										String endTime = temp[1];
										String[] cal2 = calEnd.split("-");
										String[] time2 = endTime.split(":");
										int myear2 = Integer.valueOf(cal2[0]);// 获取闹钟的年
										int mmonth2 = Integer.valueOf(cal2[1]) - 1;// 获取闹钟的月
										int mday2 = Integer.valueOf(cal2[2]);// 获取闹钟的日
										int mhour2 = Integer.valueOf(time2[0]);// 获取闹钟的时
										int mminute2 = Integer.valueOf(time2[1]);// 获取闹钟的分
										btAlarmCalendar2.set(Calendar.YEAR, myear2);
										btAlarmCalendar2.set(Calendar.MONTH, mmonth2);
										btAlarmCalendar2.set(Calendar.DAY_OF_MONTH, mday2);
										btAlarmCalendar2.set(Calendar.HOUR_OF_DAY, mhour2);
										btAlarmCalendar2.set(Calendar.MINUTE, mminute2);
										btAlarmCalendar2.set(Calendar.SECOND, 0);
										btAlarmCalendar2.set(Calendar.MILLISECOND, 0);
										Intent intent2 = new Intent(context, AlarmReceiverHDEndAlarm_dqq.class);
										// The end receiver gets the id under the key "alarm_id2",
										// not "alarm_id".
										intent2.putExtra("alarm_id2", id + "");
										PendingIntent sender2=PendingIntent.getBroadcast(HDBootReceiverDqq.this.context, alarm_id,intent2, 0);			
										AlarmManager am2 = (AlarmManager) HDBootReceiverDqq.this.context
												.getSystemService(Context.ALARM_SERVICE);
										// When the end time equals the time held in the first
										// calendar, any pending end alarm for this entry is
										// cancelled instead of set, so a plan whose start and end
										// match raises only the start alarm.
										if (btAlarmCalendar2.getTimeInMillis() == btAlarmCalendar1.getTimeInMillis()) {
											am2.cancel(sender2);
										} else {
											am2.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar2.getTimeInMillis(),
													sender2);
										}
										mLogger.i(new StringBuilder().append(btAlarmCalendar2.getTimeInMillis())
												.toString());
									} else {
										mLogger.i("当前开始闹钟已过期");
									}
								}
							}
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
	};

	/**
	 * 获取所有闹钟
	 * 
	 * @param context
	 */
	private void setAlarmTime(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JY_11dwApplication application = (JY_11dwApplication) context.getApplicationContext();
				String name = application.getName();
				// Same request as the other boot receiver except that the trailing path segment is
				// 3.
				String url = "http://plans.example:6112/getmyplans/" + name + "/3";
				String result = new HttpClientUti().Get(url, application);
				if (!TextUtils.isEmpty(result)) {
					handler.sendMessage(Message.obtain(handler, 1, result));
				}
				// Runs after the queued message, so finish follows alarm setup; it is posted even
				// when the reply is empty.
				handler.post(new Runnable() {
					public void run() {
						pendingResult.finish();
					}
				});
			}
		}).start();
	}
}
