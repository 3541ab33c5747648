/*
 * Checks for an app update and offers to install it. versionCheck fetches version data with
 * HttpClientUti.get on a new background thread and hands the reply to the handler as message 0.
 * The handler parses the reply into VersionInfo, compares its versioncode with the installed
 * versionCode, and shows a popup on rlRoot. Confirming the update starts UpdateService and closes
 * the popup. strongCheck decides whether an up-to-date result is also reported.
 */
package com.valrerex.Utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.valrerex.Model.VersionInfo;
import com.valrerex.PrivateView.PopupWindowUti;
import com.valrerex.UpdateService;

public class VersionManagerUtil {
	private final String versionurl = "http://app.versions.example/d/version.aspx";
	private Context context;
	private RelativeLayout rlRoot;
	private boolean strongCheck=false;
	/**
	 * strongCheck is unboxed into a boolean, so it must not be null.
	 */
	public VersionManagerUtil(Context context,RelativeLayout rlRoot,Boolean strongCheck)
	{
		this.context=context;
		this.rlRoot=rlRoot;
		this.strongCheck=strongCheck;
	}
	public void versionCheck()
	{
		new Thread(){
			public void run()
			{
				String re = new HttpClientUti(context).get(versionurl);
				handler.sendMessage(Message.obtain( handler,0,re));
			}
		}.start();
	}
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that constructs this object, normally the main thread. That binding lets handleMessage build
	 * popups.
	 */
	Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                	// If any step throws, for example a non-numeric versioncode or a missing
                	// description, the outer catch swallows it and no popup appears.
                	try{
                		
                		final String webclient_String = (String)msg.obj;
                		YLog.i("asdfddddddddddasdf", webclient_String);
                		VersionInfo _ver = JsonUtil.fromJson(webclient_String,VersionInfo.class);
                		// Splits the description on "|" into lines, so "Fix login|Faster sync"
                		// becomes "Fix login\r\nFaster sync\r\n".
                		String[] _dess = _ver.des.split("\\|");
                		String des = "";
                		for(String d : _dess)
                		{
                			des += d+"\r\n";
                		}
                		final int web_version = Integer.parseInt(_ver.versioncode);
                		PackageManager myPackage = context.getPackageManager();
            			try {
        					final PackageInfo myInfo = myPackage.getPackageInfo(context.getPackageName(), 0);
        					int location_version = myInfo.versionCode;
        					final PopupWindowUti pop = new PopupWindowUti(context);
        					// For example, a remote "12" against an installed 11 takes the update
        					// branch. An equal or lower remote version shows a popup only when
        					// strongCheck is set.
        					if(web_version<=location_version)
        					{
        						if(strongCheck)
        						{
        							pop.Show("无需更新", "\r\n感谢使用安信，您已经是最新版本"+myInfo.versionName,
        									rlRoot,null, null, null, null);
        						}
        					}else if(web_version>location_version)
        					{
        						pop.Show("发现新版本", des+"\r\n您当前版本是"+myInfo.versionName+"\r\n最新版本是："+_ver.versionname+"\r\n是否现在更新？",
        								rlRoot, null, null,
        								new View.OnClickListener(){

											@Override
											public void onClick(View v) {
												// Starts UpdateService from the stored context, then
												// closes the popup.
												Intent inten = new Intent(context,UpdateService.class);
												context.startService(inten);
												pop.Dismiss();
											}
        									
        								}
        								, null);
        					}
        				} catch (PackageManager.NameNotFoundException e) {
        					e.printStackTrace();
        				}
                		
                	}catch (Exception ex)
                	{
                		ex.printStackTrace();
                	}
                }
                break;

                default:
                    break;
            }

        }
    };
}
