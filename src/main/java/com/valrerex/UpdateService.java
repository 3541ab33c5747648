/*
 * Downloads an update package from ConfigSettings.updateUrl on a background thread. On an HTTP 200
 * reply it saves the package as client.apk in a jylocation folder on external storage and opens
 * the package installer on it. Errors are passed to YLog.e, and the service stops itself after the
 * attempt whether it worked or not.
 */
package com.valrerex;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.valrerex.Utility.YLog;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载新版本安装包并打开安装
 */
public class UpdateService extends Service {
	private static final String tag = "UpdateService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The network call runs off the main thread, so onStartCommand returns at once.
		new Thread() {
			public void run() {
				File apk = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "jylocation", "client.apk");
				try {
					// Creates the jylocation folder first, because FileOutputStream cannot create
					// a file whose parent folder is missing.
					apk.getParentFile().mkdirs();
					HttpResponse res = new DefaultHttpClient().execute(new HttpGet(ConfigSettings.updateUrl));
					// Any status other than 200 skips the install and logs nothing.
					if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						FileOutputStream out = new FileOutputStream(apk);
						try {
							res.getEntity().writeTo(out);
						} finally {
							out.close();
						}
						Intent install = new Intent(Intent.ACTION_VIEW);
						install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
						// NEW_TASK is required because the activity is started from a Service
						// context rather than an Activity.
						install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(install);
					}
				} catch (Exception e) {
					YLog.e(tag, "download fail:" + e.getMessage());
				}
				stopSelf();
			}
		}.start();
		// If the process is killed, the system does not restart the service to retry the download.
		return START_NOT_STICKY;
	}
}
