/*
 * File helpers that write a Bitmap to a path as JPEG at quality 90 and reduce a path to its file
 * name without the extension.
 */
package com.valrerex.Utility;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {
	// 保存为jpg,目录不存在时创建
	public static boolean saveBitmapFile(Bitmap bitmap, String path) {
		try {
			File file = new File(path);
			// Creates any missing parent folders; a path with no parent gives null here, which
			// ends in the catch and returns false.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			boolean re = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return re;
		} catch (Exception e) {
			YLog.e("FileUtils", "saveBitmapFile:" + e.getMessage());
			return false;
		}
	}

	// 不含扩展名的文件名
	public static String getFileName(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		// The dot > 0 test keeps dotfiles whole: ".nomedia" stays ".nomedia", while "/a/b.jpg"
		// gives "b".
		return dot > 0 ? name.substring(0, dot) : name;
	}
}
