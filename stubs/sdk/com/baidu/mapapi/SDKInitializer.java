// Stand-in for the Baidu map SDK's initializer: keeps the application context and the Geocoder the searches use.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Geocoder;

public class SDKInitializer {
	private static Context context;
	private static Geocoder geocoder;

	public static void initialize(Context ctx) {
		context = ctx.getApplicationContext();
		geocoder = new Geocoder(context);
	}

	public static Context getContext() {
		return context;
	}

	public static Geocoder getGeocoder() {
		return geocoder;
	}
}
