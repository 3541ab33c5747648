/*
 * Reschedules plan alarms after the device finishes booting. onReceive acts only on the
 * boot-completed broadcast: it calls goAsync and starts a worker thread that downloads the plan
 * list for the application's user name. The reply goes to handler as message 1, which parses a
 * JSON array and sets one RTC_WAKEUP alarm per enabled entry, each aimed at AlarmReceiverFY_dqq.
 * The worker then posts pendingResult.finish() to the same handler, so the broadcast ends only
 * after the parsing message has been handled. Per-entry values are kept in fields that each loop
 * iteration overwrites.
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
public class FYBootReceiverDqq extends BroadcastReceiver {
	private Context context = null;
	private LoggerDqq mLogger = LoggerDqq.getLogger();
	/**
	 * One calendar is shared by every entry of a response. It is reset to the current time before
	 * each entry, so the repeating modes keep today's date and overwrite only hour and minute.
	 */
	private Calendar btAlarmCalendar = Calendar.getInstance();
	// 开始时间
	private long beginTime;
	private String id;
	private int alarm_id;
	/**
	 * These are comma lists of weekday numbers passed to UtilDqq.getDayOfNum for mode 3 and mode
	 * 2; mode 4 takes its list from the entry's repeat2 instead.
	 */
	private String monToFriAlarm = "1,2,3,4,5";
	private String repeat2 = "";
	private String everyday = "1,2,3,4,5,6,7";
	private int repeat1 = 0;
	private String setData;
	private int isopen = 1;
	/**
	 * Read once when the receiver object is created and used as the reference weekday for every
	 * repeating entry.
	 */
	private int nowDay = UtilDqq.getNowWeek();
	private int setDay = 0;

	// Keeps the boot broadcast alive until the plans are back and their alarms set.
	private PendingResult pendingResult;
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			// goAsync is only valid while onReceive is running, so it is taken here before the
			// worker thread starts.
			pendingResult = goAsync();
			setAlarmTime(context);
		}
	}

	/**
	 * Created during field initialization, so it is bound to the looper of the thread that
	 * constructs the receiver; handleMessage and the posted finish both run there, in queue order.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				String val = (String) msg.obj;
				// A reply containing "fail:" anywhere is ignored as a whole, and no alarm is
				// touched.
				boolean result = val.contains("fail:");
				if (!result) {
					// The try surrounds the whole loop, so a missing key or an unparsable number
					// stops all later entries, while alarms already set remain.
					try {
						JSONArray jsonArray = new JSONArray(val);
						for (int i = 0; i < jsonArray.length(); i++) {
							id = jsonArray.getJSONObject(i).getString("_id");
							isopen = Integer.parseInt(jsonArray.getJSONObject(i).getString("isopen"));
							setData = jsonArray.getJSONObject(i).getString("startTime");
							repeat1 = Integer.parseInt(jsonArray.getJSONObject(i).getString("repeat1"));
							repeat2 = jsonArray.getJSONObject(i).getString("repeat2");
							alarm_id = UtilDqq.strToInt(id);
							btAlarmCalendar.setTimeInMillis(System.currentTimeMillis());
							Date mDate = new Date();
							mLogger.i("setData是：" + setData);
							Intent intent = new Intent(context, AlarmReceiverFY_dqq.class);
							intent.putExtra("alarm_id", id);
							// The request code comes from the entry's _id through
							// UtilDqq.strToInt; together with the target class it identifies the
							// PendingIntent, so setting an alarm for the same entry again replaces
							// the earlier one.
							PendingIntent sender =PendingIntent.getBroadcast(FYBootReceiverDqq.this.context, alarm_id,intent, 0);
							AlarmManager am = (AlarmManager) FYBootReceiverDqq.this.context
									.getSystemService(Context.ALARM_SERVICE);
							// Entries whose isopen is anything other than 1 are skipped, and any
							// alarm they already have is left as it is.
							if (isopen == 1) {
								// 提醒按钮：
								// 1、只提醒一次 2、每天都提醒3、周一到周五都提醒4、按提醒日期提醒
								if (repeat1 == 1) {

									// 获取开始时间
									beginTime = UtilDqq.getLongTime(setData);
									// One-shot entries whose time is already past are only logged.
									if (beginTime > mDate.getTime()) {
										// In mode 1, setData must hold a date and a time separated
										// by one space, with the date as hyphen-separated year,
										// month and day and the time as hour:minute; seconds and
										// milliseconds are forced to zero.
										String[] temp = setData.split(" ");
										String calStart = temp[0];
										String startTime = temp[1];

										String[] date = calStart.split("-");
										String[] time = startTime.split(":");
										int myear = Integer.valueOf(date[0]);// 获取闹钟的年
										// Calendar months are zero-based, so a month field of "03"
										// becomes 2.
										int mmonth = Integer.valueOf(date[1]) - 1;// 获取闹钟的月
										int mday = Integer.valueOf(date[2]);// 获取闹钟的日
										int mhour = Integer.valueOf(time[0]);// 获取闹钟的时
										int mminute = Integer.valueOf(time[1]);// 获取闹钟的分
										btAlarmCalendar.set(Calendar.YEAR, myear);
										btAlarmCalendar.set(Calendar.MONTH, mmonth);
										btAlarmCalendar.set(Calendar.DAY_OF_MONTH, mday);
										btAlarmCalendar.set(Calendar.HOUR_OF_DAY, mhour);
										btAlarmCalendar.set(Calendar.MINUTE, mminute);
										btAlarmCalendar.set(Calendar.SECOND, 0);
										btAlarmCalendar.set(Calendar.MILLISECOND, 0);

										am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar.getTimeInMillis(), sender);
										mLogger.i(new StringBuilder().append(btAlarmCalendar.getTimeInMillis()).toString());
									} else {
										mLogger.i("当前只提醒一次闹钟已过期");
									}
								} else if (repeat1 == 2) {

									// In the repeating modes, setData holds only hour:minute; for
									// example "07:30" gives hour 7 and minute 30, and the date
									// stays today from the reset above.
									String[] time = setData.split(":");
									int mhour = Integer.valueOf(time[0]);// 获取闹钟的时
									int mminute = Integer.valueOf(time[1]);// 获取闹钟的分
									btAlarmCalendar.set(Calendar.HOUR_OF_DAY, mhour);
									btAlarmCalendar.set(Calendar.MINUTE, mminute);
									btAlarmCalendar.set(Calendar.SECOND, 0);
									btAlarmCalendar.set(Calendar.MILLISECOND, 0);
										String[] setStr = everyday.split(",");
										int[] dayOfNum = UtilDqq.getDayOfNum(setStr);
										// setDay is the weekday picked from the list relative to
										// nowDay, and differDay is its distance from today as
										// returned by compareDayNowToNext; a value of 0 means the
										// picked day is today.
										setDay = UtilDqq.getResultDifferDay(dayOfNum, nowDay);
										int differDay = UtilDqq.compareDayNowToNext(nowDay, setDay);
										if (differDay == 0) {
											// When today is an alarm day, the alarm fires today if
											// differSetTimeAndNowTime accepts today's time;
											// otherwise it is moved forward by the day count from
											// getNextDifferDay, converted to milliseconds by
											// getDifferMillis.
											if (UtilDqq.differSetTimeAndNowTime(btAlarmCalendar.getTimeInMillis())) {
												am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar.getTimeInMillis(),
														sender);
											} else {
												am.set(AlarmManager.RTC_WAKEUP, (btAlarmCalendar.getTimeInMillis()
														+ UtilDqq.getDifferMillis(UtilDqq.getNextDifferDay(dayOfNum, nowDay))), sender);
											}

										} else {
											// On any other day the time of day is kept and moved
											// differDay days ahead; for example, differDay 2 adds
											// getDifferMillis(2) to today's hour and minute.
											am.set(AlarmManager.RTC_WAKEUP,
													(btAlarmCalendar.getTimeInMillis() + UtilDqq.getDifferMillis(differDay)),
													sender);
										}

										mLogger.i(new StringBuilder().append(btAlarmCalendar.getTimeInMillis()).toString());
								} else if (repeat1 == 3) {
									String[] time = setData.split(":");
									int mhour = Integer.valueOf(time[0]);// 获取闹钟的时
									int mminute = Integer.valueOf(time[1]);// 获取闹钟的分
									btAlarmCalendar.set(Calendar.HOUR_OF_DAY, mhour);
									btAlarmCalendar.set(Calendar.MINUTE, mminute);
									btAlarmCalendar.set(Calendar.SECOND, 0);
									btAlarmCalendar.set(Calendar.MILLISECOND, 0);
										
										// Mode 3 differs from mode 2 only in the weekday list it
										// uses.
										String[] setStr = monToFriAlarm.split(",");
										int[] dayOfNum = UtilDqq.getDayOfNum(setStr);
										setDay = UtilDqq.getResultDifferDay(dayOfNum, nowDay);
										int differDay = UtilDqq.compareDayNowToNext(nowDay, setDay);
										if (differDay == 0) {
											if (UtilDqq.differSetTimeAndNowTime(btAlarmCalendar.getTimeInMillis())) {
												am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar.getTimeInMillis(),
														sender);
											} else {
												am.set(AlarmManager.RTC_WAKEUP, (btAlarmCalendar.getTimeInMillis()
														+ UtilDqq.getDifferMillis(UtilDqq.getNextDifferDay(dayOfNum, nowDay))), sender);
											}

										} else {
											am.set(AlarmManager.RTC_WAKEUP,
													(btAlarmCalendar.getTimeInMillis() + UtilDqq.getDifferMillis(differDay)),
													sender);
										}

										mLogger.i(new StringBuilder().append(btAlarmCalendar.getTimeInMillis()).toString());
								} else if (repeat1 == 4) {
									String[] time = setData.split(":");
									int mhour = Integer.valueOf(time[0]);// 获取闹钟的时
									int mminute = Integer.valueOf(time[1]);// 获取闹钟的分
									btAlarmCalendar.set(Calendar.HOUR_OF_DAY, mhour);
									btAlarmCalendar.set(Calendar.MINUTE, mminute);
									btAlarmCalendar.set(Calendar.SECOND, 0);
									btAlarmCalendar.set(Calendar.MILLISECOND, 0);
										// Mode 4 uses the weekday list sent with the entry itself.
										String[] setStr = repeat2.split(",");
										int[] dayOfNum = UtilDqq.getDayOfNum(setStr);
										setDay = UtilDqq.getResultDifferDay(dayOfNum, nowDay);
										int differDay = UtilDqq.compareDayNowToNext(nowDay, setDay);
										if (differDay == 0) {
											if (UtilDqq.differSetTimeAndNowTime(btAlarmCalendar.getTimeInMillis())) {
												am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar.getTimeInMillis(),
														sender);
											} else {
												am.set(AlarmManager.RTC_WAKEUP, (btAlarmCalendar.getTimeInMillis()
														+ UtilDqq.getDifferMillis(UtilDqq.getNextDifferDay(dayOfNum, nowDay))), sender);
											}

										} else {
											am.set(AlarmManager.RTC_WAKEUP,
													(btAlarmCalendar.getTimeInMillis() + UtilDqq.getDifferMillis(differDay)),
													sender);
										}

										mLogger.i(new StringBuilder().append(btAlarmCalendar.getTimeInMillis()).toString());
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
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
		// The HTTP request runs on a new thread, which keeps network work off the receiver's
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JY_11dwApplication application = (JY_11dwApplication) context.getApplicationContext();
				String name = application.getName();
				// The path is built from the application's stored user name and ends in 2, where
				// the other boot receiver asks for 3.
				String url = "http://plans.example:6112/getmyplans/" + name + "/2";
				String result = new HttpClientUti().Get(url, application);
				// An empty or null reply sends no message, so no alarm changes.
				if (!TextUtils.isEmpty(result)) {
					handler.sendMessage(Message.obtain(handler, 1, result));
				}
				// Posted after the message on the same handler queue, so finish runs after
				// handleMessage has set the alarms; it is reached whether or not a reply arrived.
				handler.post(new Runnable() {
					public void run() {
						pendingResult.finish();
					}
				});
			}
		}).start();
	}
}
