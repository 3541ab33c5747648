// Stand-in for the Getui push SDK's PushManager: hands the app a client id (made once per install) through the
// broadcast "com.igexin.sdk.action.<PUSH_APPID>" that the app's push receiver listens for.
package com.igexin.sdk;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

public class PushManager {
	private static PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		Context app = context.getApplicationContext();
		SharedPreferences sp = app.getSharedPreferences("igexin_sdk", Context.MODE_PRIVATE);
		String cid = sp.getString("clientid", null);
		if (cid == null) {
			cid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("clientid", cid).commit();
		}
		try {
			String appId = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString("PUSH_APPID");
			Intent intent = new Intent("com.igexin.sdk.action." + appId);
			intent.setPackage(app.getPackageName());
			intent.putExtra("action", 10002);
			intent.putExtra("clientid", cid);
			app.sendBroadcast(intent);
		} catch (PackageManager.NameNotFoundException e) {
			Log.w("PushManager", "initialize: " + e);
		}
	}

	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		return true;
	}
}
