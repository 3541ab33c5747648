// Stand-in for the Baidu mobstat SDK's StatService: usage telemetry, which does nothing here.
package com.baidu.mobstat;

import android.content.Context;

/**
 * All bodies are empty; Baidu's StatService records and uploads app sessions.
 */
public class StatService {
	public static void setAppKey(String key) {
	}

	public static void setAppChannel(Context context, String channel, boolean withManifest) {
	}

	public static void setSessionTimeOut(int seconds) {
	}

	public static void setOn(Context context, int flags) {
	}

	public static void setLogSenderDelayed(int seconds) {
	}

	public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval, boolean onlyWifi) {
	}

	public static void setDebugOn(boolean on) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
