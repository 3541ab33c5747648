/*
 * Checks for and stops Android services by class name, using the system ActivityManager and
 * explicit intents. The methods are static and keep no state.
 */
package com.valrerex.Utility;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class ServiceUtils {
	/**
	 * 判断服务是不是在开
	 * @param context 上下文
	 * @param serivdename 服务的类名
	 * @return true:开启  false:未开启
	 */
	public static boolean isServiceRun(
    		Context context ,
    		String serivdename) {
                boolean re = false ;
                
                // 进程的管理者,活动的管理者
	            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE) ;
	           
	            // 获取正在运行的service列表
	            List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(200);
	            // 遍历集合 
	            for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServices) {
	            	
	            	
	            	// 得到service的类名
	            	String classNmae = runningServiceInfo.service.getClassName();
	            	
	            	if (classNmae.equals(serivdename)) {
	            		re = true;
	            		Log.i("getservicepackagename", serivdename+
								" 的packname:"+runningServiceInfo.service.getPackageName());
	            		// Stops at the first match; the package name is only logged.
	            		break ;
	            	}
	            }
		
		return re ;
	}
	
	/**
	 * Targets the service by package and class name through an explicit intent. A true result
	 * means only that the stopService call returned without throwing, not that the service was
	 * running.
	 */
	public static boolean stopService(
			Context context,
			String packname,
			String servicename)
	{
		boolean z = false;
		try
		{
			Intent inte = new Intent();
			ComponentName com1 = new ComponentName(packname,servicename);
			inte.setComponent(com1);
			context.stopService(inte);
			z = true;
		}
		catch(Exception ex)
		{
			
		}
		
		return z;
	}
	
	public static boolean startService(Context context,String servicename)
	{
		
		return false;
	}
}
