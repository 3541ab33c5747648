/*
 * Shows a splash screen for two seconds, then opens the login screen when no username is stored,
 * or ActivityForFind otherwise. Leaving the splash finishes it, and back kills the process.
 */
package com.valrerex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.valrerex.Utility.YLog;

public class ActivityLoading_yy extends Activity {
	final String tag = "ActivityLoading_yy";
	private String TAG = "ActivityLoading";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadinglayout_yy);
		SharedPreferences settings = getSharedPreferences(
				"anxin_settings", 0);
		SharedPreferences.Editor editor = settings.edit();
		// Resets the "once" flag in "anxin_settings" on each launch.
		editor.putBoolean("once", false);
		editor.commit();

		Handler handler = new Handler(); // 创建一个空Handler
		// postDelayed runs startThread's run() on the main thread after 2000 ms; no new thread is
		// started.
		handler.postDelayed(new startThread(), 2000);
		this.overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Finishing on pause drops the splash from the back stack once the next screen covers it.
		finish();
	}

	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
		if (KeyCode == KeyEvent.KEYCODE_BACK) {
			// Back ends the whole process rather than just this screen. Every key returns false.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		return false;
	}

	class startThread extends Thread {

		@Override
		public void run() {
			// Skips navigation if the splash was already finished during the delay.
			if (ActivityLoading_yy.this.isFinishing()) {
				return;
			}
			Intent intent = new Intent();
			JY_11dwApplication app = (JY_11dwApplication) ActivityLoading_yy.this.getApplication();
			Class<?> cls = null;
			if (app.getCurrentUsername().equals("")) {
				YLog.i(tag, "go to ActivityUserLogin");
				cls = com.valrerex.ActivityUserLogin.class;
				
			} else {
				cls = com.valrerex.ActivityForFind.class;
			}
			intent.setClass(ActivityLoading_yy.this, cls);
			startActivity(intent);
		
			
		}

	}

	/**
	 * Opens the fixed web address in whichever app handles VIEW for that URI.
	 */
	public void viewZWWL(View v) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse("http://app.vendor.example");
		intent.setData(content_url);
		startActivity(intent);
		Log.e(TAG, "start onResume~~~");
	}
}
