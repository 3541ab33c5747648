/*
 * Alarm screen for the start of an activity plan. It turns the screen on, lifts the keyguard and
 * plays the default alarm tone once. It then requests the plan named by the alarm_id extra on a
 * worker thread. The reply reaches handler on the main thread, which parses the title and shows a
 * dialog that cannot be cancelled. Finishing through either button leads to onDestroy, which
 * undoes the wake lock and keyguard change, frees the player and clears the static reference.
 */
package com.valrerex.alarm.dqq;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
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
import com.valrerex.util.dqq.HttpClientUti;
import com.valrerex.util.dqq.LoggerDqq;

import org.json.JSONObject;

public class BabyPlanAlarmAgainSettingHDStartAlarm_dqq extends BaseActivity_dqq {
	/**
	 * Set in onCreate and cleared in onDestroy only while it still refers to the instance being
	 * destroyed.
	 */
	public static BabyPlanAlarmAgainSettingHDStartAlarm_dqq context = null;
	private MediaPlayer player = new MediaPlayer();
	private PowerManager.WakeLock mWakelock;
	private KeyguardManager.KeyguardLock kl;
	private String alarm_id;
	private LoggerDqq mLogger = LoggerDqq.getLogger();
	private String title = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);  
			// 获取电源管理器对象
			PowerManager pm = (PowerManager) this
					.getSystemService(POWER_SERVICE);
			// Screen wake lock is acquired here and released in onDestroy.
			this.mWakelock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.FULL_WAKE_LOCK, "AlertDialog");
			// 点亮屏幕
			this.mWakelock.acquire();
			// 得到键盘锁管理器
			KeyguardManager km = (KeyguardManager) this
					.getSystemService(KEYGUARD_SERVICE);
			kl = km.newKeyguardLock("AlertDialog");
			// Paired with reenableKeyguard in onDestroy through the kl field.
			kl.disableKeyguard();
			
			context = this;
			try {
				Uri alert = RingtoneManager
						.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
				// A null alarm tone URI skips playback. Exceptions from setDataSource or prepare
				// are printed and swallowed, so the rest of onCreate still runs.
				if (player != null && alert != null) {
					player.setDataSource(context, alert);
					player.prepare();
					player.setLooping(false);
					player.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The id is read under the key alarm_id and appended to the request path after the
			// account name.
			alarm_id = getIntent().getStringExtra("alarm_id");
			mLogger.i(alarm_id);
			new Thread(new Runnable() {
				@Override
				public void run() {
					JY_11dwApplication app = (JY_11dwApplication)getApplication();
					String account = app.getName();
					String http = "http://plan-api.example:6112/getmyplan/" + account
							+ "/" + alarm_id;
					String result = new HttpClientUti().Get(http, app);
					// Only a non-empty reply is forwarded, as message what 1 with the string as
					// obj.
					if (!TextUtils.isEmpty(result)) {
						handler.sendMessage(Message.obtain(handler, 1, result));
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
		if (kl != null) {
			kl.reenableKeyguard();
		}
		if (player != null) {
			player.release();
		}
		if (context == this) {
			context = null;
		}
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				String result = (String) msg.obj;
				// Replies containing fail: are dropped here without logging, so no dialog is shown
				// for them.
				if (!result.contains("fail:")) {
					// 下面是对JSON解析
					try {
						JSONObject jsonObject = new JSONObject(result);
						// If the reply is not valid JSON or lacks title, the exception is printed
						// and title keeps its previous value, empty by default.
						title = jsonObject.getString("title");
						mLogger.i("title"+title);
					} catch (Exception e) {
						e.printStackTrace();
					}
					AlertDialog.Builder adb = new AlertDialog.Builder(BabyPlanAlarmAgainSettingHDStartAlarm_dqq.this);
					adb.setTitle("活动计划闹铃");
					adb.setMessage(title+"计划时间开始!!!");
					adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Stopping here only halts the tone. The player itself is released
							// later in onDestroy, after finish.
							player.stop();
							BabyPlanAlarmAgainSettingHDStartAlarm_dqq.this.finish();
						}
					});
					adb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							player.stop();
							BabyPlanAlarmAgainSettingHDStartAlarm_dqq.this.finish();
						}
					});
					adb.setCancelable(false);
					adb.show();
				}
			}
		}
	};

}
