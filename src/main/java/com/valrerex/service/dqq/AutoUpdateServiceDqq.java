/*
 * Runs a background weather refresh each time the service is started and arranges the next start.
 * Every start begins a thread that builds two signed addresses, one for "forecast_v" and one for
 * "index_v", and sends both. Each response goes to `WeatherManager`. The service also sets a
 * wakeup alarm eight hours ahead that broadcasts to `AutoUpdateReceiverDqq`.
 */
package com.valrerex.service.dqq;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.valrerex.reveiver.dqq.AutoUpdateReceiverDqq;
import com.valrerex.util.dqq.HttpCallbackListenerDqq;
import com.valrerex.util.dqq.HttpUtilDqq;
import com.valrerex.util.dqq.WeatherKeyUtil;
import com.valrerex.util.dqq.WeatherManager;

public class AutoUpdateServiceDqq extends Service {
	private  static final String AVAILABLE_APPID="YOUR_APPID_PREFIX";
	private static final String PRIVATE_Key = "YOUR_PRIVATE_KEY";
	private static final String APPID = "YOUR_APPID";

	private String weatherAPIAddress = "http://open.weather.com.cn/data/?";
	/**
	 * Returning null means clients cannot bind; the service is used only through `startService`.
	 */
	public IBinder onBind(Intent intent) {
		return null;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {

		// The HTTP work runs on its own thread because `onStartCommand` is called on the main
		// thread.
		new Thread(new Runnable() {
			public void run() {
				updateWeather();
			}
		}).start();
		AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// 8 × 60 × 60 × 1000 = 28,800,000 ms, which fits easily in an `int`.
		int anHour = 8 * 60 * 60 * 1000; // 这是8小时的毫秒数
		// `elapsedRealtime` counts time since boot, including deep sleep. That matches
		// `ELAPSED_REALTIME_WAKEUP`, which wakes the device when the alarm fires.
		long triggerAtTime = SystemClock.elapsedRealtime() + anHour;
		Intent i = new Intent(this, AutoUpdateReceiverDqq.class);
		// The same intent with request code 0 yields the same `PendingIntent`, so each `set`
		// replaces the pending alarm instead of adding another one.
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);
		manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pi);
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 更新天气
	 */
	private void updateWeather() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// If no "weather_code" was saved, an empty area id goes into both addresses.
		String weatherCode = preferences.getString("weather_code", "");
		String indexAddress = getFullAddress(weatherCode, "index_v");
		String ForecastAddress = getFullAddress(weatherCode,
				"forecast_v");
		// The two requests are issued one after the other, and each result goes to its own
		// `WeatherManager` handler.
		HttpUtilDqq.sendHttpRequest(ForecastAddress,
				new HttpCallbackListenerDqq() {
					public void onFinish(String response) {
						WeatherManager.handleWeather(
								AutoUpdateServiceDqq.this, response);
					}

					public void onError(Exception e) {
						e.printStackTrace();
					}
				});
		HttpUtilDqq.sendHttpRequest(indexAddress,
				new HttpCallbackListenerDqq() {
					public void onFinish(String response) {
						WeatherManager.handleWeatherIndex(
								AutoUpdateServiceDqq.this, response);
					}

					public void onError(Exception e) {
						e.printStackTrace();
					}
				});
	}

	/**
	 * 拼接带签名的天气接口地址
	 * 
	 * @param code 地区码
	 * @param Type 数据类型
	 * @return 完整请求地址
	 */
	private String getFullAddress(String code, String Type) {
		String date = WeatherManager.getDate();
		String address = weatherAPIAddress + 
				"areaid=" + code + 
				"&type=" + Type
				+"&date=" + date 
				+ "&appid=" + APPID;
		String Key=PRIVATE_Key;
		// The key is computed over the address that carries `APPID`. The final address below sends
		// `AVAILABLE_APPID` together with that key.
		String appStr = WeatherKeyUtil.standardURLEncoder(address,
				Key);

		// The same date value as above is reused here so the key matches the sent date.
		String fulladdress = weatherAPIAddress 
				+ "areaid=" + code 
				+ "&type=" + Type
				+ "&date="+ date
				+ "&appid=" + AVAILABLE_APPID 
				+"&key="+ appStr;
		return fulladdress;
	}
}
