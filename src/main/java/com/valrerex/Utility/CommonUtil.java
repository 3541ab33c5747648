/*
 * Chooses the storage root, which always ends with "/". It uses external storage when mounted and
 * otherwise the app's internal files folder. It also passes screen-width requests on to BaseTools.
 */
package com.valrerex.Utility;

import android.content.Context;
import android.os.Environment;

import com.valrerex.JY_11dwApplication;

public class CommonUtil {
	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// 存储根目录,以"/"结尾
	public static String getRootFilePath() {
		if (hasSDCard())
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		// Used when external storage is not mounted; it relies on JY_11dwApplication.getInstance()
		// already being set.
		return JY_11dwApplication.getInstance().getFilesDir().getAbsolutePath() + "/";
	}

	public static int getScreenWidth(Context context) {
		return BaseTools.getWindowWidth(context);
	}
}
