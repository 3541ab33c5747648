/*
 * Lists membership applications addressed to the current user. Each onStart shows a dialog and
 * fetches on a background thread. A non-empty response without "fail:" is parsed into dataList and
 * signalled as message 100; any other response is signalled as 104. The handler builds a
 * MembersApplyAdapter from dataList, with rlRoot for its popups, or shows a toast. When this
 * screen is destroyed, it starts ActivityMemberList with reload set to true.
 */
package com.valrerex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.valrerex.Model.applyMember;
import com.valrerex.PrivateView.MyProcessDialog;
import com.valrerex.PrivateView.PopupWindowUti;
import com.valrerex.Utility.HttpClientUti;
import com.valrerex.Utility.JsonUtil;
import com.valrerex.Utility.StringCheck;

import java.util.ArrayList;
import java.util.List;

public class ActivityMemberApplys extends Activity {
	TextView tvAppname,tvHeadtitle;
	ImageView ivMoreOperate;
	ListView lvMembersApply;
	RelativeLayout rlRoot;
	/**
	 * Replaced wholesale by the parse result on the worker thread, then read by the handler once
	 * message 100 arrives.
	 */
	List<applyMember> dataList=new ArrayList<applyMember>();
	MembersApplyAdapter applyadapter;
	MyProcessDialog dlg;
	PopupWindowUti pop;
	/**
	 * The dialog is dismissed first, for every message. Message 100 means data was parsed, and 104
	 * means no usable response.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			dlg.dismiss();
			if (msg.what==100) {
				// A parse that yields null or an empty list shows the "no applications" toast
				// instead of an adapter.
				if (dataList !=null &&dataList.size()>0) {
					//设置listview
					applyadapter=new MembersApplyAdapter(ActivityMemberApplys.this,dataList,rlRoot);
					applyadapter.setListView(lvMembersApply);
					lvMembersApply.setAdapter(applyadapter);
				}else {
					Toast.makeText(ActivityMemberApplys.this, "没有成员申请", Toast.LENGTH_LONG).show();
				}
			}
			if (msg.what==104) {
				Toast.makeText(ActivityMemberApplys.this, "未获取到数据", Toast.LENGTH_LONG).show();
			}
		};
	};
	private void initView() {
		lvMembersApply=(ListView) findViewById(R.id.lvMembersApply);
		rlRoot=(RelativeLayout) findViewById(R.id.rlRoot);
		tvAppname=(TextView) findViewById(R.id.tvAppname);
		tvAppname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		tvHeadtitle=(TextView) findViewById(R.id.tvHeadtitle);
		tvHeadtitle.setText("审核成员申请");
	
		ivMoreOperate=(ImageView) findViewById(R.id.ivMoreOperate);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_apply_to_me);
		pop=new PopupWindowUti(this);
		dlg=new MyProcessDialog(this);
		initView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.view_apply_to_me, menu);
		return true;
	}
	
	/**
	 * Fires on every destruction, including the back key or the title tap. It opens the member
	 * list with reload=true so that screen refreshes after applications are handled.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Intent intent=new Intent();
		intent.setClass(this, ActivityMemberList.class);
		intent.putExtra("reload", true);
		startActivity(intent);
	}
	@Override
	protected void onStart() {
		super.onStart();
		//初始化
		dlg=new MyProcessDialog(this);
		dlg.show("正在获取数据...", true);
		new Thread(){
			public void run() {
				JY_11dwApplication app=(JY_11dwApplication) getApplication();
				String url="http://api.locator.example:6111/getbeapply/"+app.getCurrentUsername();
				String re=new HttpClientUti(ActivityMemberApplys.this).Get(url, app);
				if (StringCheck.HasVal(re)) {
					// A response containing "fail:" is treated as a server-side failure and is not
					// parsed.
					if (!re.contains("fail:")  ) {
						// A TypeToken is needed so that Gson can build a List of applyMember
						// rather than untyped maps.
						dataList=(List<applyMember>) JsonUtil.fromJson(re, new TypeToken <List<applyMember>>(){}.getType());
						Log.i("new thread ", String.valueOf(dataList == null ? 0 : dataList.size()));
						handler.sendMessage(Message.obtain(handler,100));
					}else {
						handler.sendMessage(Message.obtain(handler,104));
					}
				}else {
					handler.sendMessage(Message.obtain(handler,104));
				}
			};
		}.start();
	}
}
