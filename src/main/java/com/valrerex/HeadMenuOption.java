/*
 * Wires up the header buttons of an activity and runs the login flow. A click on the login button
 * posts the entered credentials on a background thread. The reply comes back through the handler
 * as message 100 on success or 104 on failure. On success the handler stores the user's settings,
 * logs into chat, starts the location service and shows a popup that leads to the find screen.
 * When the server sends no location settings, a default set is posted and its reply returns as
 * message 1. The constructor also sends a user with no current username to the login screen.
 */
package com.valrerex;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.valrerex.Model.UserInfo;
import com.valrerex.PrivateView.LoginView;
import com.valrerex.PrivateView.MyProcessDialog;
import com.valrerex.PrivateView.PopupWindowUti;
import com.valrerex.Utility.HttpClientUti;
import com.valrerex.Utility.JsonUtil;
import com.valrerex.Utility.StringCheck;
import com.valrerex.Utility.YLog;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadMenuOption {
	private String tag="HeadMenuOption";

	private Activity sourceActivity;
	private EditText etUserName,etPassword;
	private TextView tvTitle;
	private JY_11dwApplication jyapp;
	private RelativeLayout rlRoot;
	private LoginView mLoginView;
	private PopupWindowUti pop;
	private MyProcessDialog progressdialog; 

	/**
	 * Created on the constructing thread, so the worker threads below hand their replies back to
	 * it. The progress dialog is dismissed first for every message, including the location-set
	 * reply 1.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			progressdialog.dismiss();
			if(msg.what==1){
				String val=(String)msg.obj;
				if(StringCheck.HasVal(val)){
					// Only a reply containing succ: is logged; any other reply to the location-set
					// post is ignored.
					if(val.contains("succ:")){
						//用于配置初次注册后的终端追踪感应间隔
						YLog.i("HeadMunuOption","初始化定位配置成功net set locationset succ");
					}
				}
			}
			
			if(msg.what==100){
				if(mLoginView!=null&&mLoginView.isShow()){
					mLoginView.dismiss();
				}
				
				YLog.i("headmenuoption", "userlogin");
				// The success body is the server's JSON, parsed into the user profile whose fields
				// are read below.
				final UserInfo userinfo=JsonUtil.fromJson(msg.obj.toString(), UserInfo.class);
				ConfigSettings.setTerminaltype(sourceActivity, userinfo.terminaltype);
				if(StringCheck.HasVal(userinfo.usertoken)){
					//保存用户的服务usertoken
					jyapp.setToken(userinfo.usertoken);
				}
				// Defaults used when the server sends no location config: location on (1) and an
				// interval of 5*60*1000 = 300000 ms. These are the same values setLocationset
				// posts back.
				int _canlocation=1;
				int _locationfrequency=5*60*1000;
				try{
					// When the config is absent the defaults stay in force and the server is asked
					// to store them; that reply arrives later as message 1.
					if(userinfo.TerminalLocationConfig!=null){
						YLog.i("HeadMenuoption","userinfo.TerminalLocationConfig!=null");
						_canlocation=userinfo.TerminalLocationConfig.canlocation;
						_locationfrequency=userinfo.TerminalLocationConfig.locationfrequency;
					}else{
						//系统中的用户未配置,进行配置修改
						setLocationset(userinfo.username);
					}
				}catch (Exception ex){
					ex.printStackTrace();
				}
				YLog.i("HeadMenuoption","_canlocation "+_canlocation+" _locationfrequency"+_locationfrequency);
				// Any canlocation other than 0 enables the service; 0 disables it and also adds
				// servicecommand stop to the service intent below.
				ConfigSettings.setLOCATION_SERVICE_CANRUN(sourceActivity, _canlocation==0?false:true);
				ConfigSettings.setUploadInterval(sourceActivity,_locationfrequency);
				jyapp.setCurrentUsername(userinfo.username);
				jyapp.setSex(String.valueOf(userinfo.sex));
				Intent intent=new Intent();
				intent.putExtra("username", userinfo.username);
				intent.putExtra("interval", _locationfrequency);
				intent.putExtra("terminaltype",userinfo.terminaltype);
				if(_canlocation==0){
					intent.putExtra("servicecommand", "stop");
				}
				//保存用户的mtel
				ConfigSettings.setCurrUserMtel(sourceActivity,userinfo.mtel);
				
				//登录聊天
				EMChatManager.getInstance().login(userinfo.username, etPassword.getText().toString(), new EMCallBack(){
					// Chat login is asynchronous and its outcome is only logged, so it does not
					// hold back starting the location service or showing the popup.
					public void onSuccess() {
						YLog.i(tag, "chat login succ");
					}
					public void onProgress(int progress, String status) {
					}
					public void onError(int code, String message) {
						YLog.i(tag, "chat login fail:"+message);
					}
				});
				jyapp.startLocationService(intent);	
				try{
					// Builds first|second|message from the first two SOS numbers and the SOS text,
					// e.g. a|b|help. With fewer than two numbers or a null list, the exception is
					// caught and nothing is saved.
					String sosmtel=userinfo.sosmtel.get(0)+"|"+userinfo.sosmtel.get(1)+"|"+userinfo.sosmsg;
					YLog.i(tag, "sosmtel:"+sosmtel);
					ConfigSettings.setSOSMtel(sourceActivity, sosmtel);
				}catch (Exception ex){
					YLog.i(tag, " "+ex.getStackTrace());
				}
				// The confirm click opens the find screen with the new username and closes the
				// popup. It finishes the source only when the source is the login screen.
				pop.Show("恭喜你哦","登录成功!",rlRoot, null, null, new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						Intent intent=new Intent(sourceActivity,ActivityForFind.class);
						intent.putExtra("newusername", userinfo.username);
						sourceActivity.startActivity(intent);
						Log.i("HeadMenuOption", "startActivity ActivityForFind");
						pop.Dismiss();
						if(sourceActivity instanceof ActivityUserLogin){
							sourceActivity.finish();
						}
					}
					
				},null);
			}
			
			// Failure reply: a body containing noexists means wrong credentials, while an empty or
			// any other failing body gets the generic message.
			if(msg.what==104){
				tvTitle.setText("请重新输入");
				tvTitle.setTextColor(0xAAFF0000);
				String val=(String)msg.obj;
				if(StringCheck.HasVal(val)){
					if(val.contains("noexists")){
						pop.Show("抱歉","登录失败!用户名或密码不正确",rlRoot,null,null,null,null);
						return;
					}
				}
				pop.Show("抱歉","登录失败!",rlRoot,null,null,null,null);
			}
		}
	}; 

	/**
	 * The login view is kept both as a field, which is dismissed after a successful login, and as
	 * a final local, which the more-options button toggles.
	 */
	public HeadMenuOption(Activity _sorceActivity,ImageView applog,ImageView btn_head_search,ImageView btn_addmember,ImageView btnMoreopt,JY_11dwApplication app,TextView _tvTitle,LoginView _mLoginView,Button btnLogin,Button btnReg,EditText _etUserName,EditText _etPassword,RelativeLayout rlRoot){
		sourceActivity=_sorceActivity;
		
		final LoginView loginview=_mLoginView;
		etUserName=_etUserName;
		etPassword=_etPassword;
		tvTitle=_tvTitle;
		jyapp=app;
		mLoginView=_mLoginView;
		pop=new PopupWindowUti(sourceActivity);
		
		progressdialog=new MyProcessDialog(_sorceActivity);
		this.rlRoot=rlRoot;
		//注册
		btnReg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(sourceActivity, ActivityUserReg.class);
				sourceActivity.startActivity(intent);
			} 
		});
		// Runs after the register handler is attached and may finish the activity; the remaining
		// handlers are still attached afterwards.
		checkLogin();
		
		//查询
		btn_head_search.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(sourceActivity, ActivitySearchMember.class);
				sourceActivity.startActivity(intent);
				
			}
			
		});
		
		btnLogin.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				final String username=etUserName.getText().toString();
				final String password=etPassword.getText().toString();
				// Both fields must be non-empty; otherwise the title shows a prompt and no request
				// is sent.
				if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)){
					progressdialog.show("正在提交...", true);
					
					// The network call runs off the UI thread and passes its result back only
					// through the handler, so views are touched on the handler's thread.
					new Thread(){
						public void run(){
							String url="http://api.example:6111/userloginnew";
						    JSONObject jsonobj=new JSONObject();
							try {
								jsonobj.put("username",username);
								jsonobj.put("password", password);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							String json=jsonobj.toString();
							HttpClientUti htu=new HttpClientUti(sourceActivity);
							String result=htu.Post(json, url,jyapp );
							YLog.i("login", "login response received");
							// A non-empty body without the text fail goes to 100, a body
							// containing fail goes to 104, and an empty one goes to 104 with an
							// empty string.
							if ((!TextUtils.isEmpty(result))){
								if(!result.contains("fail")){
									handler.sendMessage(Message.obtain(handler, 100,result));
								}else{
									handler.sendMessage(Message.obtain(handler, 104,result));
								}
							}else{
								handler.sendMessage(Message.obtain(handler, 104,""));
							}
						}
					}.start();
				}else{
					tvTitle.setText("请填定用户名和密码");
					tvTitle.setTextColor(0xAAFF0000);
				}
			}
		});
		
		applog.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(sourceActivity, ActivityForFind.class);
				sourceActivity.startActivity(intent);
				// Finishes the current screen unless it is the find screen itself. The match uses
				// the activity's string form, which by default holds its class name.
				if(!sourceActivity.toString().contains("ActivityForFind")){
					sourceActivity.finish();
				}
			} 
		});
		
		//添加成员
		btn_addmember.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				// domain is fixed at 0, so only the first case runs: it opens the add-member
				// screen and finishes the current one unless that is the find screen.
				int domain=0;
				switch(domain){
				case 0:
					intent.setClass(sourceActivity, ActivityAddMember.class);
					sourceActivity.startActivity(intent);
					if(!sourceActivity.toString().contains("ActivityForFind")){
						sourceActivity.finish();
					}
					break;
				case 1:
					intent.setClass(sourceActivity, ActivityCommonPositionsSet.class);
					sourceActivity.startActivity(intent);
					break;
				case 2:
					break;
				default:
					intent.setClass(sourceActivity, ActivityAddMember.class);
					sourceActivity.startActivity(intent);
					if(!sourceActivity.toString().contains("ActivityForFind")){
						sourceActivity.finish();
					}
					break;
				}
			}
		});
		
		btnMoreopt.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// With no current username the login view is toggled open or closed; with one, the
				// personal center opens.
				if(TextUtils.isEmpty(((JY_11dwApplication)sourceActivity.getApplication()).getCurrentUsername())){
					tvTitle.setText("请登录");
					tvTitle.setTextColor(0xFF333333);
					if (loginview.isShow()) {
						loginview.dismiss();
					} else {
						loginview.show();
					}
				}else{
					Intent intent=new Intent();
					intent.setClass(sourceActivity, ActivityMyCenter.class);
					sourceActivity.startActivity(intent);
					if(!sourceActivity.toString().contains("ActivityForFind")){
						sourceActivity.finish();
					}
				}	
			}
		});
	}
	
	
	//once login is false, then start to login
	private void checkLogin(){
		// Redirects only when no username is set and the activity is not already the login screen,
		// so the login screen never reopens itself.
		if(TextUtils.isEmpty(jyapp.getCurrentUsername())&&!(sourceActivity instanceof ActivityUserLogin)){				
			YLog.i(tag, "checkLogin() from "+sourceActivity.toString());
			//yes,login
			Intent intent=new Intent();
			intent.setClass(sourceActivity.getApplicationContext(), ActivityUserLogin.class);
			sourceActivity.startActivity(intent);
			// The calling activity is finished, so going back after the redirect does not return
			// to it.
			sourceActivity.finish();
		}
	}

	
	/**
	 * Posts default location settings for the user: canlocation 1, frequency 300000 sent as a
	 * string, and a fresh random UUID as the token. Any error while building the JSON is dropped
	 * silently.
	 */
	private void setLocationset(String username){
		JSONObject json;
		try{
			
			json=new JSONObject();
			json.put("username",username);
			int _canlocation=1;
			json.put("canlocation", _canlocation);
			String _locationfrequency=String.valueOf(5*60*1000);//默认5分钟
			json.put("locationfrequency", _locationfrequency);
			json.put("token", UUID.randomUUID().toString());
			final String jsonstr=json.toString();
			new Thread(){
				public void run(){
					HttpClientUti htu=new HttpClientUti(sourceActivity);
					String result=htu.Post(jsonstr, "http://api.example:6111/edituserlocationset",jyapp );
					// The raw reply returns as message 1, which also dismisses the progress
					// dialog.
					handler.sendMessage(Message.obtain(handler, 1, result));
				}
			}.start();
		}catch (Exception ex){
			
		}
	}
	
	
}
