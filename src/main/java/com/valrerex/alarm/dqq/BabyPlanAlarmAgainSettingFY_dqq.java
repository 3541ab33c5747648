/*
 * Runs when a medicine-plan alarm fires: it wakes and unlocks the screen, plays the default alarm
 * ringtone once, and fetches the plan named by the "alarm_id" extra on a background thread. The
 * response goes to a main-thread Handler, which parses it and schedules the next alarm through
 * AlarmManager when the plan is still on. It then shows a non-cancelable dialog whose buttons both
 * stop the sound and finish. The wake lock, keyguard lock and player acquired in onCreate are
 * given back in onDestroy.
 */
package com.valrerex.alarm.dqq;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.app.PendingIntent;
import android.content.Context;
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
import android.view.Window;

import com.valrerex.BaseActivity_dqq;
import com.valrerex.JY_11dwApplication;
import com.valrerex.reveiver.dqq.AlarmReceiverFY_dqq;
import com.valrerex.util.dqq.HttpClientUti;
import com.valrerex.util.dqq.UtilDqq;

import org.json.JSONObject;

/**
 * 服药计划闹铃时间到
 * 
 */

public class BabyPlanAlarmAgainSettingFY_dqq extends BaseActivity_dqq {

	/**
	 * Static reference to the showing instance; onDestroy clears it only if it still points here,
	 * so destroying an older instance cannot null out a newer one.
	 */
	public static BabyPlanAlarmAgainSettingFY_dqq context = null;
	private PowerManager.WakeLock mWakelock;
	private KeyguardLock mKeyguardLock;
	private MediaPlayer player = new MediaPlayer();
	
	private String alarm_id;
	private int id;
	
	//服务器返回数据
	private int repeat1=0;
	private String repeat2="";
	private String monToFriAlarm = "1,2,3,4,5";
	private String everyday = "1,2,3,4,5,6,7";
	private int isopen=1; //是否继续设置下次闹铃
	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// 闹钟响起时亮屏
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakelock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK,
				"AlertDialog");
		mWakelock.acquire();

		// 点亮屏幕后，大部分手机会进入手机锁屏界面
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// 屏幕锁的标签
		KeyguardLock kl = km.newKeyguardLock("AlertDialog");
		// 禁用显示键盘锁定
		kl.disableKeyguard();
		mKeyguardLock = kl;

		context = this;
		// 播放铃声
		try {

			Uri localUri = RingtoneManager.getActualDefaultRingtoneUri(context,
					RingtoneManager.TYPE_ALARM);
			if (player != null && localUri != null) {
				player.setDataSource(context, localUri);
				player.prepare();
				player.setLooping(false);
				player.start();
			}
		} catch (Exception e) {
			// A failure while preparing the ringtone is only printed, so the activity still goes
			// on to fetch the plan and show the dialog.
			e.printStackTrace();
		}
		
		alarm_id = getIntent().getStringExtra("alarm_id");
		// The numeric id becomes the PendingIntent request code later on. With flags 0 an equal
		// PendingIntent is reused, and AlarmManager.set with it replaces any alarm already pending
		// under that id.
		id = UtilDqq.strToInt(alarm_id);
		
		
		// 网络请求闹铃信息
		new Thread(new Runnable() {
			@Override
			public void run() {
				JY_11dwApplication mApp = (JY_11dwApplication) getApplication();
				String name = mApp.getName();
				String url = "http://plan-api.example:6112/getmyplan/" + name+"/"+alarm_id;
				HttpClientUti util = new HttpClientUti();
				String strJson = util.Get(url,mApp);
				// An empty response sends no message, so no next alarm is set and no dialog
				// appears; the activity stays open without one.
				if (!TextUtils.isEmpty(strJson)) {
					handler.sendMessage(Message.obtain(handler, 1, strJson));
				}
			}
		}).start();
		
	}
	
	@Override
	protected void onDestroy() {
		if (mWakelock != null && mWakelock.isHeld()) {
			mWakelock.release();
		}
		if (mKeyguardLock != null) {
			mKeyguardLock.reenableKeyguard();
		}
		player.release();
		super.onDestroy();
		if (context == this) {
			context = null;
		}
	}

	/**
	 * Created on the main thread along with the activity, so handleMessage runs there and may show
	 * the dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				String val = (String) msg.obj;
				if (!val.contains("fail:")) {
					JSONObject jsonObject;
					// Fields are read in order, so a failure partway leaves the later ones at
					// their defaults. For example, if "title" is missing, repeat1 stays 0, no
					// branch below matches and nothing is scheduled, even though isopen still
					// defaults to 1.
					try {
						jsonObject = new JSONObject(val);
						title = jsonObject.getString("title");
						repeat1 = Integer.parseInt(jsonObject.getString("repeat1")); // repeat1    2：每天   3：周一到周五   4：周几
						repeat2 = jsonObject.getString("repeat2");  // repeat1 == 4时
						isopen = Integer.parseInt(jsonObject.getString("isopen")); 
					} catch (Exception e) {
						e.printStackTrace();
					}
					//判断isopen，是否设置下次闹铃
					if(isopen == 1){
						Intent alarmIntent = new Intent(BabyPlanAlarmAgainSettingFY_dqq.this, AlarmReceiverFY_dqq.class);
						alarmIntent.putExtra("alarm_id", alarm_id);
						PendingIntent sender = PendingIntent.getBroadcast(
								BabyPlanAlarmAgainSettingFY_dqq.this, id, alarmIntent, 0);
						AlarmManager am;
						am = (AlarmManager) getSystemService(ALARM_SERVICE);
						//根据重复闹铃类型，确定下次时间
						int[] dayOfNum;
						int resultDay; //获取最近一天
						int nowDay = UtilDqq.getNowWeek();
						int differDay; //当前显示日期与下一个闹铃日期差值
						String[] setStr;
						
						//重复闹铃类型，2每天
						if(repeat1 == 2){
							// Each repeat type turns its day list into numbers and asks UtilDqq
							// for the nearest matching day and its distance from today. A distance
							// of 0 is passed as 7 instead.
							setStr = everyday.split(",");
							dayOfNum = UtilDqq.getDayOfNum(setStr);
							resultDay = UtilDqq.getResultDifferDay1(dayOfNum, nowDay);
							differDay = UtilDqq.compareDayNowToNext(nowDay, resultDay);
							if(differDay == 0){
								am.set(AlarmManager.RTC_WAKEUP, UtilDqq.getNowTimeMinuties()+ UtilDqq.getDifferMillis(7), sender);
							}else{
								am.set(AlarmManager.RTC_WAKEUP, UtilDqq.getNowTimeMinuties()+ UtilDqq.getDifferMillis(differDay), sender);
							}
							
							
						}
						//3周一到周五
						if(repeat1 == 3){
							setStr = monToFriAlarm.split(",");
							dayOfNum = UtilDqq.getDayOfNum(setStr);
							resultDay = UtilDqq.getResultDifferDay1(dayOfNum, nowDay);
							differDay = UtilDqq.compareDayNowToNext(nowDay, resultDay);
							if(differDay == 0){
								am.set(AlarmManager.RTC_WAKEUP, UtilDqq.getNowTimeMinuties()+ UtilDqq.getDifferMillis(7), sender);
							}else{
								am.set(AlarmManager.RTC_WAKEUP, UtilDqq.getNowTimeMinuties()+ UtilDqq.getDifferMillis(differDay), sender);
							}
						}
						//4周几
						if(repeat1 == 4){
							// repeat2 is the server's comma-separated day list, handled the same
							// way as the fixed lists used for types 2 and 3.
							setStr = repeat2.split(",");
							dayOfNum = UtilDqq.getDayOfNum(setStr);	
							resultDay = UtilDqq.getResultDifferDay1(dayOfNum, nowDay);
							differDay = UtilDqq.compareDayNowToNext(nowDay, resultDay);
							if(differDay == 0){
								am.set(AlarmManager.RTC_WAKEUP, UtilDqq.getNowTimeMinuties()+ UtilDqq.getDifferMillis(7), sender);
							}else{
								am.set(AlarmManager.RTC_WAKEUP, UtilDqq.getNowTimeMinuties()+ UtilDqq.getDifferMillis(differDay), sender);
							}
							
						}
					}
					
					//弹框确定取消
					AlertDialog.Builder adb = new AlertDialog.Builder(BabyPlanAlarmAgainSettingFY_dqq.this);
					adb.setTitle("服药计划闹铃");
					adb.setMessage(title+"计划时间开始!!!");
					adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 关闭闹铃
							player.stop();
							finish();
						}
					});
					adb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							player.stop();
							finish();
						}
					});
					
					// Back or an outside tap cannot dismiss the dialog, so it closes only through
					// a button that also stops the sound and finishes.
					adb.setCancelable(false);
					adb.show();
				}
			}
		};
	};

}
