/*
 * Names each cached file by BaseTools.md5 of its URL, appended with no separator to
 * FileManager.getSaveFilePath(), which must therefore end with one.
 */
package com.valrerex.cache;

import android.content.Context;

import com.valrerex.Utility.BaseTools;
import com.valrerex.Utility.FileManager;
import com.valrerex.Utility.YLog;

public class FileCache  extends AbstractFileCache{

    public FileCache(Context context) {
		super(context);
	}

	public String getSavePath(String url)
    {
    	String fillname = BaseTools.md5(url);
    	YLog.i("getSavePath","getsavepath:"+getCacheDir()+fillname);
        return getCacheDir() + fillname;
    	
    }
    public String getCacheDir(){
        return FileManager.getSaveFilePath();
    }
}
