/*
 * Edits one unique account value chosen by the "type" extra: mtel, username, email, or any other
 * value such as nickname, which gets only a non-empty check. The complete button trims the input
 * and validates it for its type. If valid, it posts username, newval and type as JSON to
 * changeuniqueinfo from a worker thread, and the reply reaches the Handler as what code 100.
 * Validation popups use popokclick, which closes the popup and hides view_mask, which some
 * failures show. On success, the popup listener updates the stored username or nickname and opens
 * ActivityMyCenter with newval and a numeric type code.
 */
package com.valrerex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrerex.PrivateView.MyProcessDialog;
import com.valrerex.PrivateView.PopupWindowUti;
import com.valrerex.Utility.HttpClientUti;
import com.valrerex.Utility.StringCheck;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改手机号、邮箱、用户名等唯一信息
 */
public class ActivityEditUniqueinfo extends Activity {

	Button btnok,btncancel,btnComplete;
	EditText eteditval;
	TextView tvAppname,tvHeadtitle,tveditname;
	ImageView ivMoreOperate;
	MyProcessDialog dlg;
	String editfield,editval,membername,url,editname="";
	PopupWindowUti pop;//通用弹出框
	RelativeLayout rlRoot;			//父容器
	JY_11dwApplication app;
	View view_mask;
	int requestCodeSETALIAS = 101; //设置别名
	/**
	 * The default is replaced in onCreate by the "type" extra, and the click handler calls
	 * type.equals, so the launcher must supply that extra.
	 */
	private String type="mtel";
	private void initView(){
		rlRoot = (RelativeLayout) findViewById(R.id.rlRoot);
		tvAppname = (TextView) findViewById(R.id.tvAppname);
		tvAppname.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();//返回
			}
		});
		tvHeadtitle = (TextView) findViewById(R.id.tvHeadtitle);	//获取页面标题
		ivMoreOperate = (ImageView) findViewById(R.id.ivMoreOperate);
		tveditname = (TextView) findViewById(R.id.tveditname);		//修改
		eteditval = (EditText) findViewById(R.id.eteditval);
		// Any text set here is replaced in onCreate by the "oldval" extra.
		Intent intent_sig = getIntent();
		if (intent_sig!=null) {
			String sig = intent_sig.getStringExtra("singature");
			eteditval.setText(sig);
		}
		btnok = (Button) findViewById(R.id.btnok);
		btnComplete = (Button) findViewById(R.id.btnComplete);
		btnComplete.setText("完成");
		btncancel = (Button) findViewById(R.id.btncancel);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_member_info);
		initView();
		dlg = new MyProcessDialog(this);
		pop = new PopupWindowUti(this);
		app = (JY_11dwApplication) getApplication();
		url = "http://api.example:6111/updatesignature";
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		editname = intent.getStringExtra("editname");
		editfield = intent.getStringExtra("field");
		eteditval.setText(intent.getStringExtra("oldval"));
		membername = intent.getStringExtra("membername");
		tvHeadtitle.setText(editname);
		tveditname.setText("修改"+editname);
		view_mask = findViewById(R.id.view_mask);
		btncancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				Intent intent_cancel = new Intent(ActivityEditUniqueinfo.this,ActivityMyCenter.class);
				startActivity(intent_cancel);;
			}
		});
		// Of the three buttons, only btnComplete stays shown.
		btnok.setVisibility(View.GONE);
		btncancel.setVisibility(View.GONE);
		btnComplete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Trimmed, so surrounding spaces neither count toward the 11-digit length nor
				// reach the server.
				editval = eteditval.getText().toString().trim();
				// The phone checks run in order, and each failure returns early. A valid number
				// such as "13812345678" passes all three, skips the username and email branches,
				// and is submitted by the final generic branch.
				if (type.equals("mtel")) {
					if (!StringCheck.isMobileNum(editval)) {
						pop.Show(null, "手机号为纯数字", rlRoot, null, null, popokclick, popokclick);
						return;
					}
					else if(!editval.substring(0,1).equals("1")){
						pop.Show(null, "手机号应该1开头", rlRoot, null, null, popokclick, popokclick);
						return;
					}
					else if (editval.length() != 11) {
						pop.Show(null, "请填写正确的手机号码如：13812345678",rlRoot, null, null, popokclick, popokclick);
						// Only the length failure shows view_mask; the other two phone failures
						// leave it as it is.
						view_mask.setVisibility(View.VISIBLE);
						return;
					}
				}
				
				// A plain if rather than else if, which is harmless because a phone value either
				// returned above or does not match "username".
				if (type.equals("username")) {
					// The format check runs first, so the empty-value check after it only sees
					// values that passed isPromiseAccount.
					if (!StringCheck.isPromiseAccount(editval)) {
						pop.Show(null, "您的用户名不合法,必须是字母开头的5-16个字符",rlRoot, null, null, popokclick, popokclick);
						view_mask.setVisibility(View.VISIBLE);
					}
					else if (!StringCheck.HasVal(editval))
						pop.Show("抱歉", "请输入新的"+editname, rlRoot, null, null, null, null);
					else{
						dlg.show("正在提交"+editname+"修改...", true);
						new Thread(){
							public void run() {
								JSONObject jobj = new JSONObject();
								try {
									jobj.put("username", app.getCurrentUsername());	//用户名
									jobj.put("newval", editval);		//新值
									jobj.put("type", type);		//修改类型
									String postdataString = jobj.toString();
									// Each submit branch posts to this local url rather than the
									// url field set in onCreate.
									String url = "http://api.example:6111/changeuniqueinfo";
									HttpClientUti httpclient = new HttpClientUti(ActivityEditUniqueinfo.this);
									String res = httpclient.Post(postdataString, url, app);
									handler.sendMessage(Message.obtain(handler, 100, res));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}
						}.start();
					}
					
				}
				
				else if (type.equals("email")) {
					if (!StringCheck.isEmail(editval)) {
						pop.Show(null, "请填写正确的电子邮件地址如yourname@aaa.com",rlRoot, null, null, popokclick, popokclick);
						view_mask.setVisibility(View.VISIBLE);
					}
					else if (!StringCheck.HasVal(editval))
						pop.Show("抱歉", "请输入新的"+editname, rlRoot, null, null, null, null);
					else{
						dlg.show("正在提交"+editname+"修改...", true);
						new Thread(){
							public void run() {
								JSONObject jobj = new JSONObject();
								try {
									jobj.put("username", app.getCurrentUsername());	//用户名
									jobj.put("newval", editval);		//新值
									jobj.put("type", type);		//修改类型
									String postdataString = jobj.toString();
									String url = "http://api.example:6111/changeuniqueinfo";
									HttpClientUti httpclient = new HttpClientUti(ActivityEditUniqueinfo.this);
									String res = httpclient.Post(postdataString, url, app);
									handler.sendMessage(Message.obtain(handler, 100, res));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}
						}.start();
					}
				}
				
				else if (!StringCheck.HasVal(editval))
					pop.Show("抱歉", "请输入新的"+editname, rlRoot, null, null, null, null);
				else{
					dlg.show("正在提交"+editname+"修改...", true);
					new Thread(){
						public void run() {
							JSONObject jobj = new JSONObject();
							try {
								jobj.put("username", app.getCurrentUsername());	//用户名
								jobj.put("newval", editval);		//新值
								jobj.put("type", type);		//修改类型
								String postdataString = jobj.toString();
								String url = "http://api.example:6111/changeuniqueinfo";
								HttpClientUti httpclient = new HttpClientUti(ActivityEditUniqueinfo.this);
								String res = httpclient.Post(postdataString, url, app);
								handler.sendMessage(Message.obtain(handler, 100, res));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
					}.start();
				}
			}
		});
	}
	/**
	 * Runs on the UI thread. A failure reply hints at duplicate information, since these values
	 * must be unique.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			dlg.dismiss();
			if(msg.what == 100){
				String val = (String) msg.obj;
				if (!StringCheck.HasVal(val))
					;
				else if (val.contains("fail:")) {
					pop.Show("抱歉", "修改"+editname+"失败,可能纯在重复信息", rlRoot, null, null, null, null);
				} else if (val.contains("succ:")) {
					pop.Show("恭喜你", "修改"+editname+"成功", rlRoot, null, null, 
							new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									finish();
									pop.Dismiss();
									Intent intent_cancel = new Intent();
									intent_cancel.putExtra("newval", eteditval.getText().toString());
									// The codes are mtel 100, email 101, username 102 and nickname
									// 103; any other type keeps the default 100.
									int i=100;
									if (type.equals("mtel")) 
										i=100;
									if (type.equals("email")) 
										i=101;
									if (type.equals("username")) {
										i=102;
										// Later requests send app.getCurrentUsername(), so the
										// app-wide name must follow the rename or they would use
										// the old name.
										app.setCurrentUsername(eteditval.getText().toString());
									}
									if (type.equals("nickname")){
										i=103;
										ConfigSettings.setCurrNickName(ActivityEditUniqueinfo.this, eteditval.getText().toString());//设置昵称
									}
									intent_cancel.putExtra("type", i);
									intent_cancel.setClass(ActivityEditUniqueinfo.this, ActivityMyCenter.class);
									startActivity(intent_cancel);
								}
							}, null);
				}
			}
		}
	};
	/**
	 * Passed as both listener arguments to the validation popups; it hides view_mask even when
	 * that failure never showed it.
	 */
	private View.OnClickListener popokclick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			pop.Dismiss();
			view_mask.setVisibility(View.GONE);
		}
	};
}
