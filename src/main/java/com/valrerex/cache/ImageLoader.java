/*
 * Loads bitmaps into ImageViews from a memory cache first, then a file cache, then a download
 * through ossutils. Display calls record the URL each view last asked for and show a memory hit at
 * once; misses go to a five-thread pool where PhotosLoader fetches and caches the bitmap, then
 * BitmapDisplayer posts it to the UI thread. imageViewReused compares the view's latest URL with
 * the task's at each step, so a view rebound to another URL never gets a stale image. The first
 * fetch in the process clears the file cache, guarded by a flag on the application object.
 */
package com.valrerex.cache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.valrerex.JY_11dwApplication;
import com.valrerex.Utility.YLog;
import com.valrerex.oss.ossutils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	
    //两级缓存：内存+文件系统
    private MemoryCache memoryCache= new MemoryCache();
    private AbstractFileCache fileCache;
    /**
     * Weak keys let views be collected; the map is synchronized because workers read it while the
     * UI thread writes it.
     */
    private Map<ImageView, String> imageViews=Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private ExecutorService executorService; 
    private String tag = "ImagetLoader";
    public ImageLoader(Context context){
    	mContext = context;
    	fileCache=new FileCache(context);
        executorService=Executors.newFixedThreadPool(5);
    }
    //删除文件
    public void deleteFile(String url)
    {
    	// Clears the whole memory cache, not only this URL's entry, then removes just this URL's
    	// file.
    	memoryCache.clear();
    	fileCache.delFile(url);
    }
    
    private Context mContext;
    public void DisplayImage(String url, ImageView imageView,boolean isLoadOnlyFromCache){
        // Recorded before the cache lookup so any task still running for this view's previous URL
        // is discarded.
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);

        if(bitmap!=null){
            YLog.i("DisplayImage", "MemoryCache:缓存里有图片:" + url);
            imageView.setImageBitmap(bitmap);
        }
        else if(!isLoadOnlyFromCache)
        {
        	YLog.i("DisplayImage", "MemoryCache:缓存里没有图片"+url);
            queueNetPhoto(url, imageView,100);
        }
    }
    public void DisplayImageSetSize(String url, ImageView imageView,boolean isLoadOnlyFromCache,int REQUIRED_SIZE){
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);

        // A memory hit is used only below size 500; the cache is keyed by URL alone, so a bitmap
        // decoded for a smaller request would be too coarse, and larger requests decode again from
        // file or network.
        if(bitmap!=null && REQUIRED_SIZE<500){
            YLog.i("DisplayImage", "MemoryCache:缓存里有图片:" + url);
            imageView.setImageBitmap(bitmap);
        }
        else if(!isLoadOnlyFromCache)
        {
        	YLog.i("DisplayImage", "MemoryCache:缓存里没有图片"+url);
            queueNetPhoto(url, imageView,REQUIRED_SIZE);
        }
    }
    public void DisplayImage(String url, ImageView imageView,boolean isLoadOnlyFromCache,int REQUIRED_SIZE){
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);

        if(bitmap!=null){
            YLog.i("DisplayImage", "缓存里有图片");
            imageView.setImageBitmap(bitmap);
        }
        else if(!isLoadOnlyFromCache)
        {
            YLog.i("DisplayImage", "缓存里没有图片");
            queueNetPhoto(url, imageView,REQUIRED_SIZE);
        }
    }
    private void queueNetPhoto(String url, ImageView imageView,int REQUIRED_SIZE)
    {
    	YLog.i("queuePhoto", "queueNetPhoto");
        PhotoToLoad p=new PhotoToLoad(url, imageView, REQUIRED_SIZE);
        
        executorService.submit(new PhotosLoader(p));
    }
    private Bitmap getNetBitmap(String url,int REQUIRED_SIZE) 
    {
    	JY_11dwApplication app = (JY_11dwApplication)mContext.getApplicationContext();
        File f=fileCache.getFile(url);
        String filepath = fileCache.getSavePath(url);
        try{
        	YLog.i(tag, "getNetBitmap: try read file");
            //先从文件缓存中查找是否有
        	
        	boolean firstRun;
        	// Locking on the application object lets only one worker see imageCachePre false; that
        	// worker clears the file cache and goes straight to download, while later workers read
        	// the file cache normally.
        	synchronized (app)
        	{
        		firstRun = !app.imageCachePre;
        		if(firstRun)
        		{
        			app.imageCachePre = true;
        			fileCache.clear();
        		}
        	}
        	if(firstRun)
        	{
        		f=fileCache.getFile(url);
        		YLog.i("getBitmap","清理了sd缓存文件");
        	}
        	else if(f!=null && f.exists())
        	{
	            // A null decode falls through to the download below.
	            Bitmap b = decodeFile(f,REQUIRED_SIZE);
	            if(b!=null){
	                return b;
	            }
        	}
        	
        }catch (Exception e) {
        	YLog.i(tag,"getNetBitmap readfile fail:"+ e.getStackTrace());
			e.printStackTrace();
		}
        //从网络上取图片
        Bitmap bitmap=null;

        try {
        	YLog.i("", "getNetBitmap:startloadimage开始下载图片:"+url);
            try{
            	Bitmap bitmagnet=null;
            	YLog.i(tag,"getNetBitmap fielpath:"+f.getPath().toString());

            	f.getParentFile().exists();
            	
            	ossutils oss = new ossutils(mContext);
            	// On success the downloaded file is reopened and decoded at REQUIRED_SIZE;
            	// otherwise the result is null.
            	boolean loadfilesucc = oss.loadImage(filepath,url);
            	if(loadfilesucc)
            	{
                     f=fileCache.getFile(url);
                     bitmap = decodeFile(f,REQUIRED_SIZE);
                     if(bitmap==null)
                     {
                    	 bitmap = bitmagnet;
                     }
            	}
            	else
            	{
            		YLog.i(tag, "filenull");
            		bitmap =null;
            	}
            
            } catch (Exception e1) {
            	YLog.i(tag,"getNetBitmap下载流转文件file出错");
			}
        } catch (Exception ex){
        	YLog.e(tag, "getNetBitmap getBitmap catch Exception:"+ ex.getMessage());
            ex.printStackTrace();
            bitmap =null;
        }
        return bitmap;
    }

    //解码文件
    private Bitmap decodeFile(File imgf,int REQUIRED_SIZE) 
    {
    	try {
    		YLog.i("", "decodeFile");
    		
    		BitmapFactory.Options o = new BitmapFactory.Options();
			// First pass reads only the image dimensions, no pixels.
			o.inJustDecodeBounds = true;
			FileInputStream boundsIn = new FileInputStream(imgf);
			try {
				BitmapFactory.decodeStream(boundsIn,null, o);
			} finally {
				closeQuietly(boundsIn);
			}
			int width_tmp = o.outWidth;
			int height_tmp = o.outHeight;
			int scale = 1;

			// Halves while both halves stay at or above REQUIRED_SIZE; e.g. 1600x1200 with 100
			// goes 800x600, 400x300, 200x150, then stops because 150/2 is under 100, giving scale
			// 8.
			while (true) 
			{
				if (width_tmp / 2 < REQUIRED_SIZE
						|| height_tmp / 2 < REQUIRED_SIZE) 
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			// A fresh stream is opened because the bounds pass consumed the first.
			FileInputStream decodeIn = new FileInputStream(imgf);
			Bitmap bitmap1;
			try {
				bitmap1 = BitmapFactory.decodeStream(decodeIn,null, o2);
			} finally {
				closeQuietly(decodeIn);
			}
			if(bitmap1 == null)
			{
				YLog.e(tag,"getNetBitmap decodeFile  bmp isnull");
				
			}
			// Null when the file isn't a decodable image; a missing file also yields null through
			// the catch below.
			return bitmap1;
    		
    	} catch (FileNotFoundException e) 
    	{
    		YLog.e(tag,"getNetBitmap decodeFile fail  " + e.getMessage());
    		e.printStackTrace();
    	}

        return null;
    }
    
    private static void closeQuietly(InputStream in)
    {
        try {
            in.close();
        } catch (Exception e) {
        }
    }
    
    private class PhotoToLoad
    {
        public String url;
        public ImageView imageView;
        public int REQUIRED_SIZE = 100;
        public PhotoToLoad(String u, ImageView i, int REQUIRED_SIZE)
        {
            url=u; 
            imageView=i;
            this.REQUIRED_SIZE = REQUIRED_SIZE;
        }
    }
    
    class PhotosLoader implements Runnable 
    {
        PhotoToLoad photoToLoad;
        PhotosLoader(PhotoToLoad photoToLoad)
        {
            this.photoToLoad=photoToLoad;
        }
        @Override
        public void run() {
        	YLog.i("PhotosLoader", "PhotosLoader run");
            // Checked before fetching to skip work for a view already rebound.
            if(imageViewReused(photoToLoad))
                return;
            Bitmap bmp=getNetBitmap(photoToLoad.url,photoToLoad.REQUIRED_SIZE);
            
            

        	YLog.i("PhotosLoader.run", "MemoryCache.put保存图片到缓存");
        	if(bmp == null)
        	{
        		YLog.i("PhotosLoader.run", "getNetBitmap get bmp is null");
            	return;
        	}
        	
        	
        	memoryCache.put(photoToLoad.url, bmp);

            // Checked after caching, so the bitmap stays cached for later even when this view no
            // longer wants it.
            if(imageViewReused(photoToLoad))
            	return;
            BitmapDisplayer bd=new BitmapDisplayer(bmp, photoToLoad);
            // The view's context must be an Activity, or this cast throws.
            Activity a=(Activity)photoToLoad.imageView.getContext();
            a.runOnUiThread(bd);
            
        }
    }
    /** 
     * 防止图片错位 
     */  
    boolean imageViewReused(PhotoToLoad photoToLoad){
        // True when no URL is recorded for the view or a different one is.
        String tag=imageViews.get(photoToLoad.imageView);
        if(tag==null || !tag.equals(photoToLoad.url)){
        	YLog.i(tag, "imageViewReused");
            return true;
        }
        return false;
    }
    class BitmapDisplayer implements Runnable
    {
        Bitmap bitmap;
        PhotoToLoad photoToLoad;
        public BitmapDisplayer(Bitmap b, PhotoToLoad p){bitmap=b;photoToLoad=p;}
        public void run()
        {
            // Checked again on the UI thread because the view may have been rebound between
            // posting and running.
            if(imageViewReused(photoToLoad))
                return;
            if(bitmap!=null)
                photoToLoad.imageView.setImageBitmap(bitmap);
        }
    }

    public void clearCache() {
        memoryCache.clear();
        fileCache.clear();

    }

    
    //复制流
    public static void CopyStream(InputStream is, OutputStream os)
    {
    	// Copies in 1024-byte chunks until read returns -1; errors are logged and swallowed, and
    	// neither stream is closed or flushed here, so the caller owns both.
    	final int buffer_size = 1024;
    	YLog.i("CopyStream", "CopyStream");
    	try
        {
            byte[] bytes=new byte[buffer_size];
            while(true)
            {
              int count=is.read(bytes, 0, buffer_size);
              if(count==-1)
                  break;
              os.write(bytes, 0, count);
            }
        }
        catch(Exception ex){
        	Log.e("", "CopyStream catch Exception...");
        }
    }
}
