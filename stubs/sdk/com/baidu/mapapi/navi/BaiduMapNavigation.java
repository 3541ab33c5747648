// Stand-in for the Baidu map SDK's BaiduMapNavigation: hands the route to any map app through a VIEW intent.
package com.baidu.mapapi.navi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

public class BaiduMapNavigation {
	private static String point(LatLng ll, String name) {
		return ll.latitude + "," + ll.longitude + "(" + Uri.encode(name) + ")";
	}

	public static void openBaiduMapNavi(NaviPara para, Context context) throws BaiduMapAppNotSupportNaviException {
		LatLng end = para.endPoint;
		Uri uri = Uri.parse("geo:" + end.latitude + "," + end.longitude + "?saddr=" + point(para.startPoint, para.startName)
				+ "&daddr=" + point(end, para.endName));
		try {
			// Any app that handles geo: URIs may open this, while the SDK launches only the Baidu
			// Maps app.
			context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			throw new BaiduMapAppNotSupportNaviException(e.toString());
		}
	}

	public static void getLatestBaiduMapApp(Context context) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=map")));
		} catch (ActivityNotFoundException e) {
		}
	}
}
