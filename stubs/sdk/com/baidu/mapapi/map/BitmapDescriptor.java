// Stand-in for the Baidu map SDK's BitmapDescriptor: a marker image (a resource is decoded when first read).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.mapapi.SDKInitializer;

public class BitmapDescriptor {
	private Bitmap bitmap;
	private int resId;

	BitmapDescriptor(Bitmap bitmap, int resId) {
		this.bitmap = bitmap;
		this.resId = resId;
	}

	public Bitmap getBitmap() {
		if (bitmap == null && resId != 0) {
			bitmap = BitmapFactory.decodeResource(SDKInitializer.getContext().getResources(), resId);
		}
		return bitmap;
	}
}
