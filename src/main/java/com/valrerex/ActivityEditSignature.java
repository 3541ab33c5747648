/*
 * Lets the signed-in user edit a one-line signature. The text box is prefilled from the launching
 * intent, and the complete button posts the current username and the typed text as JSON from a
 * worker thread. The worker passes the raw reply to a Handler with what code 100, which closes the
 * progress dialog and picks a popup by whether the reply contains "fail:" or "succ:". On success,
 * the popup's listener finishes this screen and opens ActivityMyCenter with the new signature and
 * type 2. Cancel also opens ActivityMyCenter, but with no extras.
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
 * 修改签名
 */
public class ActivityEditSignature extends Activity {

	Button btnok,btncancel;
	EditText eteditval;
	TextView tvAppname,tvHeadtitle,tveditname;
	ImageView ivMoreOperate;
	MyProcessDialog dlg;
	String editfield,editval,membername,url;
	PopupWindowUti pop;//通用弹出框
	RelativeLayout rlRoot;			//父容器
	JY_11dwApplication app;
	int requestCodeSETALIAS = 101; //设置别名
	/**
	 * Must run after setContentView, because findViewById only finds views in the inflated layout;
	 * the prefilled text it sets stays, since onCreate only adds a hint.
	 */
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
		Intent intent_sig = getIntent();
		// When the "singature" extra is absent, getStringExtra returns null and setText(null)
		// leaves the box empty.
		if (intent_sig!= null) {
			String sig = intent_sig.getStringExtra("singature");
			eteditval.setText(sig);
		}
		btnok = (Button) findViewById(R.id.btnComplete);
		btnok.setText("完成");
		btncancel = (Button) findViewById(R.id.btncancel);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same layout is inflated by ActivityEditUniqueinfo, so these view ids must exist in
		// it for both screens.
		setContentView(R.layout.activity_edit_member_info);
		initView();
		dlg = new MyProcessDialog(this);
		pop = new PopupWindowUti(this);
		app = (JY_11dwApplication) getApplication();
		url = "http://api.example:6111/updatesignature";
		Intent intent = getIntent();
		String editname = intent.getStringExtra("editname");
		editfield = intent.getStringExtra("field");
		eteditval.setHint("设置您想说的一句话");
		membername = intent.getStringExtra("membername");
		tvHeadtitle.setText(editname);
		tveditname.setText("修改"+editname);
		btncancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				Intent intent_cancel = new Intent(ActivityEditSignature.this,ActivityMyCenter.class);
				startActivity(intent_cancel);;
			}
		});
		btnok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Kept in a field so the worker thread can read it; unlike the unique-info screen,
				// the text is not trimmed before checking or sending.
				editval = eteditval.getText().toString();
				if (!StringCheck.HasVal(editval))
					pop.Show("抱歉", "请先输入关系名称", rlRoot, null, null, null, null);
				else{
					dlg.show("正在提交关系修改...", true);
					// The post runs off the UI thread because Android forbids network calls on the
					// main thread; the result comes back through handler because views may only be
					// changed on the UI thread.
					new Thread(){
						public void run() {
							JSONObject jobj = new JSONObject();
							try {
								jobj.put("username", app.getCurrentUsername());	//用户名
								jobj.put("signature", editval);		//签名
								String postdataString = jobj.toString();
								HttpClientUti httpclient = new HttpClientUti(ActivityEditSignature.this);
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
	 * Built in a field initializer on the UI thread, so handleMessage runs on the main looper; the
	 * dialog is dismissed for every message before the reply is checked.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			dlg.dismiss();
			if(msg.what == 100){
				String val = (String) msg.obj;
				if (!StringCheck.HasVal(val))
					;
				else if (val.contains("fail:")) {
					pop.Show("抱歉", "修改失败", rlRoot, null, null, null, null);
				} else if (val.contains("succ:")) {
					pop.Show("恭喜你", "修改关系成功", rlRoot, null, null, 
							new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									finish();
									pop.Dismiss();
									Intent intent_cancel = new Intent();
									intent_cancel.putExtra("signature", eteditval.getText().toString());
									intent_cancel.putExtra("type", 2);
									intent_cancel.setClass(ActivityEditSignature.this, ActivityMyCenter.class);
									startActivity(intent_cancel);
								}
							}, null);
				}
			}
		}
	};
}
