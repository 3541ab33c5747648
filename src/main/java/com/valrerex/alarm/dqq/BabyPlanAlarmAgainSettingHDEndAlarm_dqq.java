/*
 * Alarm screen for the end of an activity plan. It wakes and unlocks the device, plays the default
 * alarm tone once, then fetches the plan record on a background thread and shows a dialog with the
 * plan title. The worker thread passes the server reply to handler, which was created on the main
 * thread, so the dialog is built on the UI thread. Either dialog button stops the tone and
 * finishes the activity, and onDestroy then releases the wake lock, restores the keyguard and
 * frees the player.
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

public class BabyPlanAlarmAgainSettingHDEndAlarm_dqq extends BaseActivity_dqq {
	private MediaPlayer player = new MediaPlayer();
	private PowerManager.WakeLock mWakelock;
	private KeyguardManager.KeyguardLock mKeyguardLock;
	/**上下文对象**/
	public static BabyPlanAlarmAgainSettingHDEndAlarm_dqq context = null;
	/**
	 * Starts empty, so if the reply has no readable title the dialog shows only the fixed suffix.
	 */
	private String title = "";
	private String alarm_id;
	private LoggerDqq mLogger = LoggerDqq.getLogger();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//获取电源管理器对象
        PowerManager pm=(PowerManager) this.getSystemService(POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time; the lock is released in
        // onDestroy.
        this.mWakelock=pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.FULL_WAKE_LOCK, "AlertDialog");
        //点亮屏幕
        this.mWakelock.acquire();
        //得到键盘锁管理器
        KeyguardManager km= (KeyguardManager) this.getSystemService(KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock kl=km.newKeyguardLock("AlertDialog");
        mKeyguardLock = kl;
        // The lock object is kept in mKeyguardLock because onDestroy needs the same instance to
        // re-enable the keyguard.
        kl.disableKeyguard();
        
        context = this;
		try {
			Uri alert = RingtoneManager
					.getActualDefaultRingtoneUri(context,
							RingtoneManager.TYPE_ALARM);
			// With no default alarm tone set, alert is null and the screen stays silent. Any
			// playback error is caught, so the fetch and the dialog still go ahead.
			if (player != null && alert != null) {
				player.setDataSource(context, alert);
				player.prepare();
				player.setLooping(false);
				player.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The id is read under the key alarm_id2 and becomes the last segment of the request path.
		alarm_id = getIntent().getStringExtra("alarm_id2");
		mLogger.i(alarm_id);
		new Thread(new Runnable() {
			@Override
			public void run() {
				JY_11dwApplication app = (JY_11dwApplication)getApplication();
				String account = app.getName();
				String http = "http://plan-api.example:6112/getmyplan/" + account
						+ "/" + alarm_id;
				String result = new HttpClientUti().Get(http, app);
				// A null or empty reply sends no message, so no dialog appears.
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
		if (mKeyguardLock != null) {
			mKeyguardLock.reenableKeyguard();
		}
		if (player != null) {
			player.release();
		}
		// The field is cleared only if it still points at this instance, so an older instance
		// being destroyed cannot wipe a newer one's reference.
		if (context == this) {
			context = null;
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				String result = (String) msg.obj;
				// A reply containing fail: is only logged, and no dialog is shown for it.
				if (result.contains("fail:")) {
					mLogger.i(result);
				} else {
					mLogger.i(result);
					// 下面是对JSON解析
					try {
						JSONObject jsonObject = new JSONObject(result);
						title = jsonObject.getString("title");
						mLogger.i("title"+title);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The dialog is built even when parsing threw, using whatever title holds at
					// that point.
					AlertDialog.Builder adb = new AlertDialog.Builder(BabyPlanAlarmAgainSettingHDEndAlarm_dqq.this);
					adb.setTitle("活动计划闹铃");
					adb.setMessage(title+"计划时间结束!!!");
					adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							player.stop();
							BabyPlanAlarmAgainSettingHDEndAlarm_dqq.this.finish();
						}
					});
					adb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							player.stop();
							BabyPlanAlarmAgainSettingHDEndAlarm_dqq.this.finish();
						}
					});
					// Because the dialog cannot be cancelled, the user can only leave through the
					// two buttons, and both stop the tone before finishing.
					adb.setCancelable(false);
					adb.show();
				}
			}
		}
	};
}
