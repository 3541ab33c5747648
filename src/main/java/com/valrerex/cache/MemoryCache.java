/*
 * Bitmap cache in an access-ordered LinkedHashMap with a running byte total. Each put adds the
 * bitmap's bytes; once the total passes the limit, entries are evicted from the least recently
 * accessed end until it fits again. The limit defaults to a tenth of the maximum heap.
 */
package com.valrerex.cache;

import android.graphics.Bitmap;
import android.util.Log;

import com.valrerex.Utility.YLog;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {
    private static final String TAG = "MemoryCache";
    /**
     * The third argument set to true orders by access, so every get moves the entry to the
     * most-recent end.
     */
    private Map<String, Bitmap> cache=Collections.synchronizedMap(
            new LinkedHashMap<String, Bitmap>(10,1.5f,true));//Last argument true for LRU ordering
    /**
     * Sum of getSizeInBytes over all entries; every put, eviction and clear must keep it in step.
     */
    private long size=0;//current allocated size
    private long limit=1000000;//max memory in bytes
    private String tag="MemoryCache";
    public MemoryCache(){
        //use 10% of available heap size
    	YLog.i(tag, "MemoryCache create!");
        // E.g. a 256 MB max heap gives a limit of about 25.6 MB.
        setLimit(Runtime.getRuntime().maxMemory()/10);
    }

    public void setLimit(long new_limit){
        limit=new_limit;
        Log.i(TAG, "MemoryCache will use up to "+limit/1024./1024.+"MB");
    }

    //给一个String的key，返回value位图
    public Bitmap get(String id){//ru->reutrn
        YLog.i(tag, "MemoryCache getid:"+id);
    	Bitmap ru;
        try{
        	// 判断是否含有某个key
            if(!cache.containsKey(id))
            {
            	YLog.e(tag, "MemoryCache get fail nocontainsKey:"+id);
                return null;
            }
            else
            {    
            	YLog.e(tag, "MemoryCache get  exists containsKey will return:"+id);
            	// This get also counts as an access and moves the entry to the most-recent end.
            	ru = cache.get(id);
            	if(ru== null)
            	{
            		YLog.e(tag, "MemoryCache get fail ru is null:"+id);
            	}
                return ru;
            }
            
        }catch(Exception ex){
        	YLog.e(tag, "MemoryCache get fail containsKey:"+id + " ex:" + ex.getMessage());
        	ex.printStackTrace();
        }
        return null;

        
    }
   
    //return true,OK save succ. return false, save fail
    public synchronized boolean put(String id, Bitmap bitmap){
        try
        {
        	// Replacing a key first subtracts the old bitmap's bytes so each key is counted once.
        	if(cache.containsKey(id))
        		size-=getSizeInBytes(cache.get(id));
        	if(bitmap == null)
        	{
        		YLog.i(tag, "MemoryCache put fail bitmap is null:"+id);
        		return false;
        	}
        	cache.put(id, bitmap);
        	YLog.i(tag, "MemoryCache put OK containsKey:"+id + " bitmap size:"+getSizeInBytes(bitmap));
        	size+=getSizeInBytes(bitmap);
            checkSize();
        }
        catch(Throwable th)
        {
        	th.printStackTrace();
        	return false;
        }
        return true;
    }

    private void checkSize() {
        Log.i(TAG,"MemoryCache cache size="+size+" length="+cache.size());
        // Iterating a synchronizedMap's view requires holding the map's lock. E.g. limit 10 MB,
        // size 12 MB, entries of 3, 4 and 5 MB oldest first: removing 3 MB gives 9 MB and stops.
        if(size>limit) synchronized(cache){
            //least recently accessed item will be the first one iterated
            Iterator<Map.Entry<String, Bitmap>> iter=cache.entrySet().iterator();
            while(iter.hasNext()){
                Map.Entry<String, Bitmap> entry=iter.next();
                size-=getSizeInBytes(entry.getValue());
                iter.remove();
                if(size<=limit)break;
            }
            YLog.i(TAG,"MemoryCache Clean cache. New size "+cache.size());
        }
    }

    //删除所有缓存
    public synchronized void clear() {
    	YLog.i(tag, "MemoryCache clear!");
        cache.clear();
        size=0;
    }

    long getSizeInBytes(Bitmap bitmap) {
        if(bitmap==null)
            return 0;
        // E.g. a 200x150 ARGB_8888 bitmap has 800 row bytes, giving 120,000 bytes.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
