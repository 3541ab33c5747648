/*
 * Base class for file caches: subclasses map a URL to a save path and name the cache folder, and
 * shared code gets, deletes or clears files through those. The Context argument is not used here.
 */
package com.valrerex.cache;

import android.content.Context;

import java.io.File;

public abstract class AbstractFileCache {
	public AbstractFileCache(Context context) {
	}

	public abstract String getSavePath(String url);

	public abstract String getCacheDir();

	public File getFile(String url) {
		return new File(getSavePath(url));
	}

	public void delFile(String url) {
		getFile(url).delete();
	}

	// 删除缓存目录下的所有文件
	public void clear() {
		// listFiles returns null when the folder is missing or unreadable, and clear then does
		// nothing. Only direct children are deleted, and a folder that has content is not removed.
		File[] files = new File(getCacheDir()).listFiles();
		if (files == null)
			return;
		for (File f : files)
			f.delete();
	}
}
