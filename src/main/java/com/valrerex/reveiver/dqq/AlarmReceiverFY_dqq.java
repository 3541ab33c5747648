/*
 * Turns an alarm broadcast into an activity launch, passing the "alarm_id" extra on to
 * BabyPlanAlarmAgainSettingFY_dqq.
 */
package com.valrerex.reveiver.dqq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valrerex.alarm.dqq.BabyPlanAlarmAgainSettingFY_dqq;

public class AlarmReceiverFY_dqq extends BroadcastReceiver {
	
	

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String alarm_id=intent.getExtras().getString("alarm_id");
		
		Intent alaramIntent = new Intent(context,BabyPlanAlarmAgainSettingFY_dqq.class);
		// A receiver's context is not an activity, so startActivity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		alaramIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		alaramIntent.putExtra("alarm_id", alarm_id);
		
		context.startActivity(alaramIntent);
	}

}
