/*
 * Static helpers that give a string's MD5 as lowercase hex and the display width and height in
 * pixels from a Context's resources.
 */
package com.valrerex.Utility;

import android.content.Context;

import java.security.MessageDigest;

public class BaseTools {
	// 32位小写md5
	public static String md5(String val) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(val.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			// Checked exceptions, such as a missing algorithm or charset, are rethrown as
			// unchecked.
			throw new RuntimeException(e);
		}
	}

	public static int getWindowWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getWindowHeigh(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
