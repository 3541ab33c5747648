/*
 * Runs a two-step password reset screen. The first step posts the lowercased username and the
 * phone number to a check endpoint on a background thread. The second step compares the two
 * password entries, then posts the phone number, the new password and the check code. Worker
 * threads never touch views: they pass the raw reply, or an empty string on an exception, to
 * handle with a code (1 or 2 for replies, 14 or 24 for failures). handle runs on the main thread
 * and turns each code into a layout switch or a popup.
 */
package com.valrerex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrerex.PrivateView.MyProcessDialog;
import com.valrerex.PrivateView.PopupWindowUti;
import com.valrerex.Utility.HttpClientUti;
import com.valrerex.Utility.StringCheck;

import org.json.JSONObject;

public class ActivityRetrievepw extends Activity{
	JY_11dwApplication app ;
	RelativeLayout rlRoot;
	private TextView tvAppname,tvHeadtitle;
	PopupWindowUti pop ;
	private EditText et_username,et_mtel,et_checkcode,et_password,et_password_re;
	MyProcessDialog dlg;
	/**
	 * Assigned only in checkusernamemtel, so it is null until the first check; the handler and
	 * popup listeners that use it only run after a check has started.
	 */
	Button btntv1;

	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		 app = (JY_11dwApplication)new JY_11dwApplication();
		 setContentView(R.layout.activity_retrieve1);
		 initView();
		 pop = new PopupWindowUti(this);
		 dlg = new MyProcessDialog(this);
	 }
	/**
	 * Used as a layout click target; the no-argument overload further down does the same thing for
	 * callers without a view.
	 */
	public void canceldo(View v){
		finish();
	}
	private void initView() {
		rlRoot = (RelativeLayout)findViewById(R.id.rlRoot);
		tvAppname = (TextView) findViewById(R.id.tvAppname);
		tvAppname.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvHeadtitle = (TextView) findViewById(R.id.tvHeadtitle);
		tvHeadtitle.setText("重设安信密码");
		
        et_username= (EditText)findViewById(R.id.et_username);
        et_mtel= (EditText)findViewById(R.id.et_mtel);
        et_checkcode= (EditText)findViewById(R.id.et_checkcode);
        
        et_password = (EditText)findViewById(R.id.et_password);
        et_password_re = (EditText)findViewById(R.id.et_password_re);
    }
	
	/**
	 * Only the value 1 has an effect: it hides the first-step panel and shows the second-step
	 * panel. Any other value leaves both panels unchanged.
	 */
	private void steplayout(int i){
		LinearLayout ll_rv1 = (LinearLayout)findViewById(R.id.ll_rv1);
        LinearLayout ll_rv2 = (LinearLayout)findViewById(R.id.ll_rv2);
        
		switch (i) {
		case 1:
			ll_rv1.setVisibility(View.GONE);
			ll_rv2.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}
	public void reone(View v){
		checkusernamemtel();
	}
	public void rethree(View v){
		retrievepassword();		
	}
	public void canceldo(){
		finish();
	}
	 private void checkusernamemtel(){
		 btntv1 = (Button)findViewById(R.id.btntv1);
		 // The username is lowercased before sending, while the phone number is sent exactly as
		 // typed.
		 final String username = et_username.getText().toString().toLowerCase();
		 final String mtel = et_mtel.getText().toString();
		 // When either field is empty, nothing happens: no dialog, no request and no message.
		 if(StringCheck.HasVal(username) && StringCheck.HasVal(mtel)){
			 dlg.show("正在验证帐号...", true);
			 // The button stays disabled after a success, because the screen moves on to the
			 // second panel. It is re-enabled only by the confirm button of a failure popup or by
			 // case 14.
			 btntv1.setEnabled(false);
			 if(StringCheck.HasVal(mtel)){
				 new Thread(){

						@Override
						public void run() {
							String url = "http://api.example:6111/retrievepasswordcheck";							
							try {
								JSONObject jsonobj = new JSONObject();
								jsonobj.put("username", username);
								jsonobj.put("mtel", mtel);
								String json = jsonobj.toString();
								HttpClientUti client = new HttpClientUti(ActivityRetrievepw.this);
								String re = client.PostNotoken(json, url);
								handle.sendMessage(Message.obtain(handle, 1,re));
							} catch (Exception ex) {
								// Any exception, whether from building the JSON or from the
								// request, becomes code 14 with an empty payload.
								handle.sendMessage(Message.obtain(handle, 14,""));
								ex.printStackTrace();
								return;								
							}
							
						}
					}.start();
			 }
		 }
		 
	 }
	 
	private void retrievepassword(){
		 final String mtel = et_mtel.getText().toString();
		 // username is only checked for a value. The request body carries mtel, password and
		 // checkcode, not a username.
		 final String username = mtel;
		 final String password;
		 final String passwordre;
		 final String checkcode;
		 password = et_password.getText().toString();
		 passwordre= et_password_re.getText().toString();	
		 
		 // The comparison is exact, so two empty password fields count as matching and go on to
		 // the request.
		 if(!password.equals(passwordre)){
			 pop.Show("不一致", "两次输入的密码不一致",rlRoot,null, null, null, null);
		 }else{
			 checkcode = et_checkcode.getText().toString();
			 dlg.show("正在重设密码...", true);
			 if(StringCheck.HasVal(username) && StringCheck.HasVal(mtel)){
				 new Thread(){

						@Override
						public void run() {
							String url = "http://api.example:6111/retrievepassword";							
							try {
								JSONObject jsonobj = new JSONObject();
								jsonobj.put("mtel", mtel);
								jsonobj.put("password", password);
								jsonobj.put("checkcode", checkcode);
								String json = jsonobj.toString();
								HttpClientUti client = new HttpClientUti(ActivityRetrievepw.this);
								String re = client.PostNotoken(json, url);
								handle.sendMessage(Message.obtain(handle, 2,re));
							} catch (Exception ex) {
								handle.sendMessage(Message.obtain(handle, 24,""));
								ex.printStackTrace();
								return;								
							}
							
						}
					}.start();
			 }
		 }
		 

	 }
	
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there. Every
	 * message dismisses the progress dialog first. Replies are matched by substring: "succ:"
	 * anywhere counts as success. For example, "fail:too quickly" shows the rate-limit popup,
	 * while any other "fail:" reply shows the account-or-phone popup. A reply with neither marker
	 * shows nothing.
	 */
	Handler handle = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		dlg.dismiss();
    		switch (msg.what) {
			case 1:
				String val = msg.obj.toString();				
				if(StringCheck.HasVal(val)){
					if(val.contains("succ:")){						
						steplayout(1);
					}else if(val.contains("fail:")){
						
						if(val.contains("fail:too quickly")){
							pop.Show("抱歉", "您的操作太频繁，请稍后再试!", rlRoot,null, null, new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {										
									btntv1.setEnabled(true);
									pop.Dismiss();
								}
							}, null);
						}else{
							pop.Show("提示", "帐号或手机号有误，无法查到相关信息。请重新填写。", rlRoot,null, null, new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {									
									btntv1.setEnabled(true);
									pop.Dismiss();
								}
							}, null);
						}
					}
				}else{
					pop.Show("提示", "帐号或手机号有误，无法查到相关信息。请重新填写。", rlRoot,null, null, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {								
							btntv1.setEnabled(true);
							pop.Dismiss();
						}
					}, null);
					
				}
				break;  
			// Both buttons of the success popup dismiss it and close the screen. Any non-empty
			// reply without "succ:" shows the check-code hint instead.
			case 2:
				String valcheckcode = msg.obj.toString();
				if(StringCheck.HasVal(valcheckcode)){
					if(valcheckcode.contains("succ:")){
						pop.Show("成功", "重设密码成功",rlRoot, null, null, new View.OnClickListener() {								
							@Override
							public void onClick(View v) {
								pop.Dismiss();
								finish();
							}
							}, new View.OnClickListener() {								
							@Override
							public void onClick(View v) {
								pop.Dismiss();
								finish();
							}
						});
					}else{
						pop.Show("提示", "重设密码失败,请确认验证码是否正确",rlRoot,null, null, null, null);
					}
				}else{
					pop.Show("提示", "重设密码失败", rlRoot,null, null, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {							
							pop.Dismiss();
						}
					}, null);
				}
				
				break;
			// Code 24 comes from an exception during the reset request. Code 14 comes from an
			// exception during the check, and only that case re-enables the check button directly.
			case 24:
				pop.Show("提示", "重设密码失败", rlRoot, null, null, null, null);
				break;
			case 14:
				btntv1.setEnabled(true);
				pop.Show("提示", "验证帐号失败", rlRoot, null, null, null, null);
				break;
			}
    	}
    };
}
