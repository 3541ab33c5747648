/*
 * Activity raised when a custom plan alarm fires: it turns the screen on, sets the keyguard aside
 * and plays the default ringtone, then fetches the plan's details on a background thread. The
 * response is passed to the main thread through the handler. If the plan is still open, the
 * handler re-arms the same broadcast for its next day under the plan's repeat mode, then shows a
 * dialog whose buttons stop the sound and close the activity. onDestroy releases the wake lock,
 * keyguard lock and player taken in onCreate.
 */
package com.valrerex.alarm.dqq;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.valrerex.BaseActivity_dqq;
import com.valrerex.JY_11dwApplication;
import com.valrerex.reveiver.dqq.AlarmReceiverZDY_dqq;
import com.valrerex.util.dqq.HttpClientUti;
import com.valrerex.util.dqq.UtilDqq;

import org.json.JSONObject;

public class BabyPlanAlarmAgainSettingZDY_dqq extends BaseActivity_dqq{
	private MediaPlayer player=new MediaPlayer();
	private PowerManager.WakeLock mWakelock;
	private KeyguardManager.KeyguardLock mKeyguardLock;
	/**
	 * Points at the running instance; onDestroy clears it only when it still points to this one,
	 * so a newer instance's reference survives an older one closing.
	 */
	public static BabyPlanAlarmAgainSettingZDY_dqq context = null;
	private int id;
	private String alarm_id;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
	    // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock switch the screen on; the lock is held
	    // until onDestroy.
	    mWakelock = ((PowerManager)getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "AlertDialog");
        mWakelock.acquire();
        mKeyguardLock = ((KeyguardManager)getSystemService(KEYGUARD_SERVICE)).newKeyguardLock("AlertDialog");
        // Lets the alarm screen show over the lock screen; reenableKeyguard in onDestroy undoes
        // it.
        mKeyguardLock.disableKeyguard(); 
		context = this;
		Uri localUri = null;
		try
		{
			// With no default URI, localUri is null and playback is skipped; a failure in
			// setDataSource or prepare is caught, so the activity continues without sound.
			localUri = RingtoneManager.getActualDefaultRingtoneUri(context, 4);
			if(player != null && localUri != null)
			{
				player.setDataSource(context, localUri);
				player.prepare();
				player.setLooping(false);
				player.start();
			}
			
		}
		catch (Exception localException)
		{
			localException.printStackTrace();
		}
		alarm_id = getIntent().getStringExtra("alarm_id");
		// Used in the handler as the PendingIntent request code, so the re-armed broadcast is
		// keyed per alarm_id.
		id=UtilDqq.strToInt(alarm_id);
		Log.i("alerm", alarm_id);
		// The network call runs off the main thread; a non-empty reply is posted as a what=1
		// message carrying the string, and an empty or null reply posts nothing, so no dialog
		// appears.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				JY_11dwApplication mapc = (JY_11dwApplication) getApplication();
				String name=mapc.getName();
				String httpUrl = "http://service.example:6112/getmyplan/" + name + "/"
						+ alarm_id;
				String returnString = new HttpClientUti().Get(httpUrl, mapc);
				if (!TextUtils.isEmpty(returnString)) {
					handler.sendMessage(Message
							.obtain(handler, 1, returnString));
				} 
			}
		}).start();
		
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWakelock != null && mWakelock.isHeld()) {
			mWakelock.release();
		}
		if (mKeyguardLock != null) {
			mKeyguardLock.reenableKeyguard();
		}
		player.release();
		if (context == this) {
			context = null;
		}
	}
	/**
	 * These defaults stay in effect when the reply lacks a field or fails to parse; repeat1 of 0
	 * matches no repeat branch, so nothing is re-armed.
	 */
	private int repeat1=0;
	private String repeat2="";
	/**
	 * Same comma-separated day format as the server's repeat2, parsed by UtilDqq.getDayOfNum.
	 */
	private String monToFriAlarm="1,2,3,4,5";
	private String everyday="1,2,3,4,5,6,7";
	private int isopen=1;
	private String title="";
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				String msgobj=(String) msg.obj;
				// A reply containing "fail:" is dropped entirely: no re-arm and no dialog.
				if (!msgobj.contains("fail:")) {
					try {
						JSONObject jsonObject=new JSONObject(msgobj);
						title=jsonObject.getString("title");
						// Fields are read one at a time, so an exception partway keeps the fields
						// already read and leaves the rest at their earlier values.
						repeat1=Integer.parseInt(jsonObject.getString("repeat1"));
						repeat2=jsonObject.getString("repeat2");
						isopen=Integer.parseInt(jsonObject.getString("isopen"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// repeat1 2 uses the every-day list, 3 the weekday list and 4 the server's
					// repeat2; any other value schedules nothing.
					if (isopen==1) {
						Intent intent = new Intent(BabyPlanAlarmAgainSettingZDY_dqq.this, AlarmReceiverZDY_dqq.class);
						intent.putExtra("alarm_id", alarm_id);
						PendingIntent sender = PendingIntent.getBroadcast(BabyPlanAlarmAgainSettingZDY_dqq.this, id, intent, 0);
						AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
						int nowDay=UtilDqq.getNowWeek();
						int setDay=0;
						int differDay=0;
						//每天重复
						if (repeat1==2) {
							String[] setStr=everyday.split(",");
							int[] dayOfNum=UtilDqq.getDayOfNum(setStr);
							// Trigger time is UtilDqq.getNowTimeMinuties() plus
							// UtilDqq.getDifferMillis(n), with n = differDay, or 7 when differDay
							// is 0, so a same-day result is pushed a full week ahead instead of
							// firing again now.
							setDay=UtilDqq.getResultDifferDay1(dayOfNum, nowDay);
							differDay=UtilDqq.compareDayNowToNext(nowDay, setDay);
							if (differDay==0) {
								am.set(AlarmManager.RTC_WAKEUP,UtilDqq.getNowTimeMinuties()+ UtilDqq.getDifferMillis(7), sender);
							}else {
								am.set(AlarmManager.RTC_WAKEUP,UtilDqq.getNowTimeMinuties()+ UtilDqq.getDifferMillis(differDay), sender);
							}
						}
						//每工作日
						if (repeat1==3) {
							String[] setStr=monToFriAlarm.split(",");
							int[] dayOfNum=UtilDqq.getDayOfNum(setStr);
							setDay=UtilDqq.getResultDifferDay1(dayOfNum, nowDay);
							differDay=UtilDqq.compareDayNowToNext(nowDay, setDay);
							if (differDay==0) {
								am.set(AlarmManager.RTC_WAKEUP,UtilDqq.getNowTimeMinuties()+ UtilDqq.getDifferMillis(7), sender);
							}else {
								am.set(AlarmManager.RTC_WAKEUP,UtilDqq.getNowTimeMinuties()+ UtilDqq.getDifferMillis(differDay), sender);
							}
						}
						//自定义
						if (repeat1==4) {
							String[] setStr=repeat2.split(",");
							int[] dayOfNum=UtilDqq.getDayOfNum(setStr);
							setDay=UtilDqq.getResultDifferDay1(dayOfNum, nowDay);
							differDay=UtilDqq.compareDayNowToNext(nowDay, setDay);
							if (differDay==0) {
								am.set(AlarmManager.RTC_WAKEUP,UtilDqq.getNowTimeMinuties()+ UtilDqq.getDifferMillis(7), sender);
							}else {
								am.set(AlarmManager.RTC_WAKEUP,UtilDqq.getNowTimeMinuties()+ UtilDqq.getDifferMillis(differDay), sender);
							}
						}
					}
			
			
					// Shown for every reply that isn't a failure, whether or not isopen is 1.
					AlertDialog.Builder adb = new AlertDialog.Builder(BabyPlanAlarmAgainSettingZDY_dqq.this);
					adb.setTitle("自定义计划闹铃");
					adb.setMessage(title+"计划时间开始!!!");
					adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							BabyPlanAlarmAgainSettingZDY_dqq.this.player.stop();
							BabyPlanAlarmAgainSettingZDY_dqq.this.finish();
						}
					});

					adb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							BabyPlanAlarmAgainSettingZDY_dqq.this.player.stop();
							BabyPlanAlarmAgainSettingZDY_dqq.this.finish();
						}
					});
					// Not cancelable, so the back key can't dismiss it; both buttons stop the
					// player and finish the activity.
					adb.setCancelable(false);
					adb.show();
				}
				
			}
			
		};
	};

}
