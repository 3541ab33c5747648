package com.valrerex.reveiver.dqq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valrerex.alarm.dqq.BabyPlanAlarmAgainSettingZDY_dqq;
import com.valrerex.util.dqq.LoggerDqq;

/**
 * Logs the "alarm_id" extra of an alarm broadcast and starts BabyPlanAlarmAgainSettingZDY_dqq with
 * the same id.
 */
public class AlarmReceiverZDY_dqq extends BroadcastReceiver {
	
	
	private LoggerDqq mLogger = LoggerDqq.getLogger();	

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String alarm_id=intent.getExtras().getString("alarm_id");

		Intent alaramIntent = new Intent(context,BabyPlanAlarmAgainSettingZDY_dqq.class);
		
		alaramIntent.putExtra("alarm_id", alarm_id);
		
		mLogger.i(alarm_id);
		
		// Without FLAG_ACTIVITY_NEW_TASK, startActivity from a receiver context fails.
		alaramIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(alaramIntent);
	}

}
