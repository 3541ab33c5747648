/*
 * Opens an image URL with HttpURLConnection and decodes the response body into a Bitmap on the
 * calling thread.
 */
package com.valrerex.Utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageService {
	// 从网络地址载入图片
	public static Bitmap BMP_getImage(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoInput(true);
		conn.connect();
		InputStream is = conn.getInputStream();
		// decodeStream returns null when the bytes are not an image; IO errors are passed on to
		// the caller.
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		is.close();
		return bitmap;
	}
}
