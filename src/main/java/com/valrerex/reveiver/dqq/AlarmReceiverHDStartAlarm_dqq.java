/*
 * Turns an alarm broadcast into a launch of BabyPlanAlarmAgainSettingHDStartAlarm_dqq, forwarding
 * the "alarm_id" extra unchanged.
 */
package com.valrerex.reveiver.dqq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valrerex.alarm.dqq.BabyPlanAlarmAgainSettingHDStartAlarm_dqq;

public class AlarmReceiverHDStartAlarm_dqq extends BroadcastReceiver {
	
	

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// getExtras() returns null when the broadcast has no extras, so callers must always attach
		// one.
		String alarm_id=intent.getExtras().getString("alarm_id");
		
		Intent alaramIntent = new Intent(context,BabyPlanAlarmAgainSettingHDStartAlarm_dqq.class);
		alaramIntent.putExtra("alarm_id", alarm_id);
		alaramIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(alaramIntent);
	}

}
