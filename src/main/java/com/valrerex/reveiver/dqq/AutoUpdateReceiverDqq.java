/*
 * Starts AutoUpdateServiceDqq on every broadcast it receives, ignoring the intent's action and
 * extras.
 */
package com.valrerex.reveiver.dqq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valrerex.service.dqq.AutoUpdateServiceDqq;

//自动更新广播
public class AutoUpdateReceiverDqq extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Intent i=new Intent(context,AutoUpdateServiceDqq.class);
		
		// Starting a running service delivers another start command rather than a second instance.
		context.startService(i);
	}

}
