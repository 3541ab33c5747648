/*
 * Lets the current user load, edit and save two SOS phone numbers and an SOS text message, and put
 * a launcher shortcut to ActivitySOS on the home screen. onCreate reads the username and then
 * starts getSOS, which fetches the saved settings on a worker thread. setsos validates the fields
 * and posts them on another thread. Both threads reply through handler: what=1 carries the loaded
 * settings and what=2 the save result. A successful save, or createsortcut, stores the settings
 * locally as one "tel1|tel2|msg" string. Pipes in the message become "/" so the message cannot add
 * an extra separator.
 */
package com.valrerex;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerex.Model.getSosModel;
import com.valrerex.PrivateView.MyProcessDialog;
import com.valrerex.PrivateView.PopupWindowUti;
import com.valrerex.Utility.HttpClientUti;
import com.valrerex.Utility.JsonUtil;
import com.valrerex.Utility.StringCheck;
import com.valrerex.Utility.YLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySOSSet  extends Activity{
	private String tag="ActivitySOSSet";
	private MyProcessDialog dlg;
	private TextView tvHeadtitle,tvAppname;
	private Button btnSet,btnCancel,btncreateico;
	private RelativeLayout rlRoot;
	private EditText etsostel1,etsostel2,etsosmsg;
	private PopupWindowUti pop;
	String sostel1,sostel2,sosmsg;
	
	private String username;
	/**
	 * Title used to install, delete and look up the shortcut; isExit finds an existing shortcut
	 * only by matching this exact title.
	 */
	private String mSortcutName="安信SOS";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sosset);
		initView();
		// Must be set before getSOS below, because both the fetch URL and the posted JSON include
		// it.
		this.username=((JY_11dwApplication)getApplication()).getCurrentUsername();
		pop=new PopupWindowUti(this);
		// Created before getSOS starts, since handler dismisses it on every reply.
		dlg=new MyProcessDialog(ActivitySOSSet.this);
		getSOS();
		
	}
	private void initView()
	{
		rlRoot=(RelativeLayout)findViewById(R.id.rlRoot);
		etsostel1=(EditText)findViewById(R.id.etsostel1);
		etsostel2=(EditText)findViewById(R.id.etsostel2);
		btnSet=(Button)findViewById(R.id.btnSet);
		btnCancel=(Button)findViewById(R.id.btnCancel);
		btncreateico=(Button)findViewById(R.id.btncreateico);
		tvAppname=(TextView)findViewById(R.id.tvAppname);
		tvHeadtitle=(TextView)findViewById(R.id.tvHeadtitle);
		etsosmsg=(EditText)findViewById(R.id.etsosmsg);
		tvHeadtitle=(TextView)findViewById(R.id.tvHeadtitle);
		tvHeadtitle.setText("SOS设置");
		tvAppname=(TextView)findViewById(R.id.tvAppname);
		tvAppname.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ActivitySOSSet.this.finish();
				
			}
			
		});
		
	}
	public void createsortcut(View v)
	{
		sostel1=etsostel1.getText().toString();
		sostel2=etsostel2.getText().toString();
		// Only the message is checked and cleaned here; e.g. numbers "110", "120" and message
		// "help|me" are stored as "110|120|help/me".
		sosmsg=etsosmsg.getText().toString().replace("|", "/");
		if(StringCheck.EmptyVal(sosmsg))
		{
			pop.Show("提示", "请填写求助短信",rlRoot , null, null, null, null);
			return ;
		}
	   ConfigSettings.setSOSMtel(this, sostel1+"|"+sostel2+"|"+sosmsg);
	   
	 createShortcut(ActivitySOS.class, R.drawable.sos, this.mSortcutName);
	  
	}
	/**
	 * Created on the UI thread, so handleMessage runs there and may touch views; the worker
	 * threads only post messages to it.
	 */
	Handler handler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			dlg.dismiss();
			if(msg.what==1)
			{
				String str=(String)msg.obj;
				// A "fail:" reply leaves the fields empty and the shortcut button hidden.
				if(str.contains("fail:"))
				{
					etsostel1.setFocusable(true);
					return ;
				}
				try{
				 // Any parse error, or a sosmtel array shorter than two, is caught and printed,
				 // and the fields keep whatever was already set.
				 getSosModel model=JsonUtil.fromJson(str, getSosModel.class);
			      if(model !=null)
			      {
			    	  
					     etsostel1.setText(model.sosmtel[0]);
					     etsostel2.setText(model.sosmtel[1]);
					     etsosmsg.setText(model.sosmsg);
					     // The shortcut button becomes visible only once settings exist, either
					     // loaded from the server or just saved.
					     btncreateico.setVisibility(View.VISIBLE);
			      }
				}catch(Exception ex)
				{
					ex.printStackTrace();
				}

			}
			if(msg.what==2)
			{
				String ru=(String)msg.obj;
				// "fail:" comes either from the server or from setsos's thread when the post
				// returned nothing.
				if(ru.contains("fail:"))
				{
					pop.Show("提示", "设置sos失败!",rlRoot , null, null, null, null);
				}
				if(ru.contains("succ:"))
				{
					// Uses the values setsos captured, with pipes already replaced, so the local
					// copy matches what was posted.
					ConfigSettings.setSOSMtel(ActivitySOSSet.this, sostel1+"|"+sostel2+"|"+sosmsg);				
					pop.Show("提示", "设置成功!",rlRoot , null, null, new View.OnClickListener(){

						@Override
						public void onClick(View v) {
		                finish();
							
						}
						
					}, null);
					btncreateico.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	private void getSOS()
	{
		final String url="http://api.example:6111/getsosmtel/"+username;
		final JY_11dwApplication app=(JY_11dwApplication)getApplication();
		Thread thread=new Thread()
		{
			public void run()
			{
		      HttpClientUti hc=new HttpClientUti(ActivitySOSSet.this);
		      String ru= hc.Get(url, app);
		      // An empty reply sends no message, so the form simply stays blank.
		      if(StringCheck.HasVal(ru))
		      {
		    	  handler.sendMessage(Message.obtain(handler, 1, ru));
		      }
			}
		};
		thread.start();
	}
	
	public void exitConfig(View v){ 
		finish();
	}
	/**
	 * 添加快捷方式
	 * 
	 * */
	private void createShortcut(Class<?> activityName,int resourceId,String shortCutName) {
		// Any shortcut with the same title is removed first, so installing does not leave a second
		// icon.
		if(isExit()){
			delShortcut();
		}
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortCutName);
		shortcut.putExtra("duplicate", false); // 不允许重复创建

		Intent mainIntent = new Intent();
		mainIntent.setAction(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// The shortcut launches the given activity as a MAIN/LAUNCHER intent.
		mainIntent.setClass(this, activityName);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mainIntent);
		// 快捷方式的图标
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(
				getApplicationContext(), resourceId);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		// The launcher handles the broadcast and reports no result, so the toast is shown either
		// way.
		sendBroadcast(shortcut);
		
		Toast.makeText(this, "已经为您创建快捷方式", 1500).show();
	}
	/**
	 * 删除快捷方式
	 * */
	public void delShortcut() {
		try {
			Parcelable icon = Intent.ShortcutIconResource
					.fromContext(getApplicationContext(), R.drawable.sos);
			Intent intent = new Intent();
			// The uninstall request carries the same name, icon and target as the install request
			// so the launcher can match the shortcut.
			intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, mSortcutName);
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

			Intent mIntent = new Intent();
			mIntent.setAction(Intent.ACTION_MAIN);
			mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			mIntent.setComponent(new ComponentName(this, ActivitySOS.class));

			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mIntent);
			sendBroadcast(intent);
		} catch (Exception ex) {
			YLog.i(tag, ex.getStackTrace().toString());
		}
	}

	/**
	 * 判断是否已经存在快捷方式
	 * 
	 * */
	private boolean isExit() {
		try {
			boolean isInstallShortcut = false;
			Uri CONTENT_URI;
			// The launcher's favorites provider authority depends on the SDK level: below 8 it is
			// launcher, otherwise launcher2. Any failure returns false, and then no delete is
			// sent.
			if (Build.VERSION.SDK_INT < 8)
				CONTENT_URI = Uri
						.parse("content://com.android.launcher.settings/favorites");
			else
				CONTENT_URI = Uri
						.parse("content://com.android.launcher2.settings/favorites");

			String strSelection = "title=?";
			String[] STRINGS = new String[1];
			STRINGS[0] = mSortcutName;

			Cursor cursor = getContentResolver().query(CONTENT_URI, null, strSelection, STRINGS, null);
			
			// One row whose title matches is enough to count the shortcut as present.
			if (cursor.moveToNext()) {
				isInstallShortcut = true;
				cursor.close();
				return isInstallShortcut;
			}
			cursor.close();
			return isInstallShortcut;
		} catch (Exception ex) {
			YLog.i(tag, ex.getStackTrace().toString());
			return false;
		}
	}
	
	
	/**
	 * Checks the fields in order: number 1, number 2, message. The first empty one shows a prompt
	 * whose OK button focuses that field, and the method stops there.
	 */
	public void setsos(View v)
	{
		sostel1=etsostel1.getText().toString();
		sostel2=etsostel2.getText().toString();
		sosmsg=etsosmsg.getText().toString();
		if(StringCheck.EmptyVal(sostel1) )
		{
			pop.Show("提示", "请填写求助号码1",rlRoot , null, null, new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					etsostel1.setFocusable(true);
					pop.Dismiss();
					
				}
				
			}, null);
			return ;
		}
		if(StringCheck.EmptyVal(sostel2) )
		{
			pop.Show("提示", "请填写求助号码2",rlRoot , null, null, new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					etsostel2.setFocusable(true);
					pop.Dismiss();
					
				}
				
			}, null);return ;
		}
		if(StringCheck.EmptyVal(sosmsg)  )
		{
			pop.Show("提示", "请填写求助短信",rlRoot , null, null, new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					etsosmsg.setFocusable(true);
					pop.Dismiss();
					
				}
				
			}, null);
			return ;
		}
		JSONObject jsonobj=new JSONObject();
		try {
			// Done after validation; the cleaned sosmsg is also what the success branch of handler
			// stores.
			sosmsg=sosmsg.replace("|", "/");
			jsonobj.put("sosmtel1", sostel1);
			jsonobj.put("sosmtel2", sostel2);
			jsonobj.put("sosmsg", sosmsg);
			jsonobj.put("username", username);
			final String json=jsonobj.toString();
			// Shown before the thread starts; handler's dismiss closes it.
			dlg.show("在提交...", true);
			Thread thread=new Thread()
			{
				public void run()
				{
					JY_11dwApplication app=(JY_11dwApplication)getApplication();
					HttpClientUti hc=new HttpClientUti(ActivitySOSSet.this);
					String ru=hc.Post(json, "http://api.example:6111/setsosmtel", app);
					// An empty reply is turned into "fail:" so handler always receives a what=2
					// message and the dialog closes.
					if(StringCheck.HasVal(ru))
					{
						handler.sendMessage(Message.obtain(handler, 2, ru));
					}
					else
					{
						handler.sendMessage(Message.obtain(handler, 2, "fail:"));
					}
				}
			};
			thread.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}


	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without doing anything.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
