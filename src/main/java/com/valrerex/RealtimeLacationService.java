/*
 * Background service that runs a location client with a scan span of at least 60 seconds and posts
 * each fix as JSON from a new thread. Start commands and fixes re-check canRun, which needs the
 * service flag in ConfigSettings and a logged-in user; when it fails, the service stops itself.
 * The latest fix is stored in the static currentLatLng and in ConfigSettings even when no upload
 * follows.
 */
package com.valrerex;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.valrerex.Model.UserLactionModel;
import com.valrerex.Utility.HttpClientUti;
import com.valrerex.Utility.JsonUtil;
import com.valrerex.Utility.StringCheck;
import com.valrerex.Utility.YLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 后台定位上传服务: 按间隔取位置并上传到 userlaloReceive
 */
public class RealtimeLacationService extends Service {
	private static final String tag = "RealtimeLacationService";
	public static LatLng currentLatLng;
	private LocationClient mLocClient;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			// A sticky restart delivers a null intent. Using an empty one makes every extra fall
			// back to its default, so the stored interval applies.
			intent = new Intent();
		}
		if ("stop".equals(intent.getStringExtra("servicecommand")) || intent.getIntExtra("canlocation", 1) == 0 || !canRun()) {
			YLog.i(tag, "stop");
			stopSelf();
			return START_NOT_STICKY;
		}
		//上传间隔至少60秒
		int interval = Math.max(intent.getIntExtra("interval", ConfigSettings.getUploadInterval(this)), 60000);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(interval);
		// One client is kept across start commands. Later commands only push new options to it and
		// start it if it is stopped.
		if (mLocClient == null) {
			mLocClient = new LocationClient(getApplicationContext());
			mLocClient.registerLocationListener(listener);
		}
		mLocClient.setLocOption(option);
		if (!mLocClient.isStarted()) {
			mLocClient.start();
		}
		// START_STICKY lets the system recreate the service after it is killed, which is what
		// produces the null intent handled above.
		return START_STICKY;
	}

	private boolean canRun() {
		return ConfigSettings.getLOCATION_SERVICE_CANRUN(this)
				&& StringCheck.HasVal(((JY_11dwApplication) getApplication()).getCurrentUsername());
	}

	@Override
	public void onDestroy() {
		if (mLocClient != null) {
			mLocClient.stop();
		}
		super.onDestroy();
	}

	private BDLocationListener listener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
			ConfigSettings.setCurrentLatLng(RealtimeLacationService.this, location.getLatitude() + "," + location.getLongitude());
			if (!canRun()) {
				stopSelf();
				return;
			}
			final JY_11dwApplication app = (JY_11dwApplication) getApplication();
			UserLactionModel ull = new UserLactionModel();
			ull.username = app.getCurrentUsername();
			ull.latitude = location.getLatitude();
			ull.longitude = location.getLongitude();
			ull.speed = location.getSpeed();
			ull.altitude = location.getAltitude();
			ull.accuracy = location.getRadius();
			ull.direction = location.getDirection();
			ull.loctype = location.getLocType();
			//服务端时间为UTC,读取时加8小时
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			ull.datatime = sdf.format(new Date());
			final String json = JsonUtil.toJsonStr(ull);
			// Each fix starts its own upload thread. Failures are only logged, and the fix is not
			// retried.
			new Thread() {
				public void run() {
					try {
						String result = new HttpClientUti(RealtimeLacationService.this).Post(json,
								ConfigSettings.BASE_SERVER_URL + ConfigSettings.POST_LALO_RECEIVER_URL, app);
						YLog.i(tag, "userlaloReceive:" + result);
					} catch (Exception e) {
						YLog.e(tag, "upload fail:" + e.getMessage());
					}
				}
			}.start();
		}

		@Override
		public void onReceivePoi(BDLocation location) {
		}
	};
}
