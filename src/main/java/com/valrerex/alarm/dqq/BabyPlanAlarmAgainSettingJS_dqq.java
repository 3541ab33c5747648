/*
 * Alarm screen for a pick-up plan. It wakes and unlocks the device, plays the default alarm tone
 * once and fetches the plan record for the alarm_id extra on a worker thread. When the reply
 * arrives on the main thread through handler, it reads the title and repeat settings. If the plan
 * is open, it books the next occurrence with AlarmManager, aimed at AlarmReceiverJS_dqq. It then
 * shows a dialog whose buttons stop and release the player and finish. onDestroy here restores
 * only the wake lock, keyguard and static reference, because the player is freed by the dialog
 * buttons.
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
import android.view.Window;

import com.valrerex.BaseActivity_dqq;
import com.valrerex.JY_11dwApplication;
import com.valrerex.reveiver.dqq.AlarmReceiverJS_dqq;
import com.valrerex.util.dqq.HttpClientUti;
import com.valrerex.util.dqq.LoggerDqq;
import com.valrerex.util.dqq.UtilDqq;

import org.json.JSONObject;

/**
 * 接送计划闹铃
 */
public class BabyPlanAlarmAgainSettingJS_dqq extends BaseActivity_dqq {
	private MediaPlayer player = new MediaPlayer();
	private PowerManager.WakeLock mWakelock;
	private KeyguardManager.KeyguardLock mKeyguardLock;
	/**上下文对象**/
	public static BabyPlanAlarmAgainSettingJS_dqq context = null;
	private String alarm_id;
	/**
	 * The numeric form of alarm_id, used as the PendingIntent request code so each plan gets its
	 * own pending alarm.
	 */
	private int id;
	/**
	 * Repeat mode from the server. 2 uses everyday, 3 uses monToFriAlarm, and 4 uses the server's
	 * own day list in repeat2. Any other value, including the default 0, schedules nothing.
	 */
	private int repeat1 = 0;
	private String repeat2 = "";
	private String monToFriAlarm = "1,2,3,4,5";
	private String everyday = "1,2,3,4,5,6,7";
	/**
	 * Defaults to 1, so if parsing fails before isopen is read the rescheduling block is still
	 * entered. repeat1 then remains 0, so no alarm is set.
	 */
	private int isopen = 1;
	private String title = "";
	private LoggerDqq mLogger = LoggerDqq.getLogger();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//获取电源管理器对象
        PowerManager pm=(PowerManager) this.getSystemService(POWER_SERVICE);
        this.mWakelock=pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.FULL_WAKE_LOCK, "AlertDialog");
        //点亮屏幕
        this.mWakelock.acquire();
        //得到键盘锁管理器
        KeyguardManager km= (KeyguardManager) this.getSystemService(KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock kl=km.newKeyguardLock("AlertDialog");
        kl.disableKeyguard();
        // Stored so onDestroy can call reenableKeyguard on the same lock that was disabled here.
        mKeyguardLock = kl;
        
		context = this;
		try {
			Uri alert = RingtoneManager.getActualDefaultRingtoneUri(
					context, RingtoneManager.TYPE_ALARM);
			// A missing default alarm tone leaves the screen silent. Playback failures are caught
			// so the fetch and dialog still follow.
			if (player != null && alert != null) {
				player.setDataSource(context, alert);
				player.prepare();
				player.setLooping(false);
				player.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		alarm_id = getIntent().getStringExtra("alarm_id");
		// Converted once here because both the PendingIntent and the later rescheduling need the
		// numeric id.
		id = UtilDqq.strToInt(alarm_id);
		mLogger.i(alarm_id);
		new Thread(new Runnable() {
			@Override
			public void run() {
				JY_11dwApplication app = (JY_11dwApplication)getApplication();
				String account = app.getName();
				String http = "http://plan-api.example:6112/getmyplan/" + account
						+ "/" + alarm_id;
				String result = new HttpClientUti().Get(http, app);
				// A null or empty reply posts nothing, so no rescheduling and no dialog happen.
				if (!TextUtils.isEmpty(result)) {
					handler.sendMessage(Message
							.obtain(handler, 1, result));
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
		// The field is only cleared when it still refers to this instance, so a newer alarm screen
		// keeps its reference.
		if (context == this) {
			context = null;
		}
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				String result = (String) msg.obj;
				// A reply containing fail: is logged and nothing else happens: no new alarm and no
				// dialog.
				if (result.contains("fail:")) {
					mLogger.i(result);
				} else {
					mLogger.i(result);
					// 下面是对JSON解析
					try {
						JSONObject jsonObject = new JSONObject(result);
						title = jsonObject.getString("title");
						// The fields are read in order, so an exception part way through keeps
						// values already parsed. For example, a bad repeat1 leaves it 0 and isopen
						// at its default 1.
						repeat1 = Integer.parseInt(jsonObject.getString("repeat1"));
						repeat2 = jsonObject.getString("repeat2");
						isopen = Integer.parseInt(jsonObject.getString("isopen"));
						mLogger.i("title"+title);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					//重设 闹钟
					if (isopen == 1){
						// The same receiver and alarm_id extra are reused, so the next firing
						// starts this flow again for the same plan.
						Intent intent = new Intent(BabyPlanAlarmAgainSettingJS_dqq.this, AlarmReceiverJS_dqq.class);
						intent.putExtra("alarm_id", alarm_id);
						// Flags of 0 together with request code id give a PendingIntent tied to
						// this plan. Setting it again with AlarmManager replaces an earlier
						// pending alarm that uses the same PendingIntent.
						PendingIntent sender = PendingIntent.getBroadcast(
								BabyPlanAlarmAgainSettingJS_dqq.this, id, intent, 0);
						AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
						int nowDay = UtilDqq.getNowWeek();
						int setDay,differDay;
						//闹钟重复指示
						if (repeat1 == 2){
							String[] setStr = everyday.split(",");
							int[] dayOfNum =UtilDqq.getDayOfNum(setStr);
							setDay = UtilDqq.getResultDifferDay1(dayOfNum, nowDay);
							// differDay is the gap in days from today to setDay as worked out by
							// UtilDqq. The three branches below differ only in which day list they
							// feed in.
							differDay = UtilDqq.compareDayNowToNext(nowDay,setDay);
							// A gap of 0 is replaced by 7 before calling getDifferMillis, so the
							// offset added to the current time is never computed from 0 days.
							if (differDay == 0){
								am.set(AlarmManager.RTC_WAKEUP,
										UtilDqq.getNowTimeMinuties()+UtilDqq.getDifferMillis(7), sender);
							}else{
								am.set(AlarmManager.RTC_WAKEUP,
										UtilDqq.getNowTimeMinuties()+UtilDqq.getDifferMillis(differDay), sender);
							}
						}
						if (repeat1 == 3){
							String[] setStr = monToFriAlarm.split(",");
							int[] dayOfNum =UtilDqq.getDayOfNum(setStr);
							setDay = UtilDqq.getResultDifferDay1(dayOfNum, nowDay);
							differDay = UtilDqq.compareDayNowToNext(nowDay,setDay);
							if (differDay == 0){
								am.set(AlarmManager.RTC_WAKEUP,
										UtilDqq.getNowTimeMinuties()+UtilDqq.getDifferMillis(7), sender);
							}else{
								am.set(AlarmManager.RTC_WAKEUP,
										UtilDqq.getNowTimeMinuties()+UtilDqq.getDifferMillis(differDay), sender);
							}
						}
						if (repeat1 == 4){
							// The custom day list comes straight from the server's repeat2, which
							// stays empty if it was not parsed.
							String[] setStr = repeat2.split(",");
							int[] dayOfNum =UtilDqq.getDayOfNum(setStr);
							setDay = UtilDqq.getResultDifferDay1(dayOfNum, nowDay);
							differDay = UtilDqq.compareDayNowToNext(nowDay,setDay);
							if (differDay == 0){
								am.set(AlarmManager.RTC_WAKEUP,
										UtilDqq.getNowTimeMinuties()+UtilDqq.getDifferMillis(7), sender);
							}else{
								am.set(AlarmManager.RTC_WAKEUP,
										UtilDqq.getNowTimeMinuties()+UtilDqq.getDifferMillis(differDay), sender);
							}
						}
					}
					
					// The dialog is shown whether or not an alarm was rescheduled, using whatever
					// title was parsed.
					AlertDialog.Builder adb = new AlertDialog.Builder(BabyPlanAlarmAgainSettingJS_dqq.this);
					adb.setTitle("接送计划闹铃");
					adb.setMessage(title+"计划时间开始!!!");
					adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							player.stop();
							// The player is released here rather than in onDestroy, so each button
							// both stops and frees it before finish.
							player.release();
							BabyPlanAlarmAgainSettingJS_dqq.this.finish();
						}
					});
					adb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							player.stop();
							player.release();
							BabyPlanAlarmAgainSettingJS_dqq.this.finish();
						}
					});
					// With cancelling turned off, the back key cannot dismiss the dialog, so the
					// tone only stops through a button.
					adb.setCancelable(false);
					adb.show();
				}
			}
		}
	};
}
