/*
 * Shows the signed-in user's custom baby plans in a list and opens a detail screen for the plan
 * that is tapped. onCreate builds the header and then calls selectPlan, which fetches the plans
 * over HTTP on a worker thread and hands the reply to a main-thread Handler. The Handler parses
 * the JSON array into BabyInfo_dqq objects and fills the per-column string lists that
 * BabyAdapter_dqq displays. A tap on a row passes the matching BabyInfo_dqq to showNote.
 */
package com.valrerex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrerex.Model.dqq.BabyInfo_dqq;
import com.valrerex.adpter.dqq.BabyAdapter_dqq;
import com.valrerex.util.dqq.HttpClientUti;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ActivityBabyPlanZiDingYiDisplay_dqq extends BaseActivity_dqq {
	private ListView lv_main;
	private BabyAdapter_dqq adapterDqq;
	/**
	 * The four string lists and infoList get one entry each per loop pass, so the same index
	 * points to the same plan in all of them.
	 */
	private List<String> list_name = new ArrayList<String>();
	private List<String> list_title = new ArrayList<String>();
	private List<String> list_startTime = new ArrayList<String>();
	private List<String> list_repeat = new ArrayList<String>();
	private List<BabyInfo_dqq> infoList = new ArrayList<BabyInfo_dqq>();
	/**
	 * Holds only the label last chosen in the parse loop and is added to list_repeat right away;
	 * nothing else reads it.
	 */
	private String repeat;
	private TextView tvAppname;
	private TextView tvTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_babyplan_display_dqq);
		initView();
		selectPlan();
	}

	private void selectPlan() {
		
		// Created while onCreate runs on the main thread, so handleMessage also runs there and may
		// touch lv_main.
		final Handler hd=new Handler(){
			public void handleMessage(Message msg){
				
				if(msg.what==1){
					String val = (String) msg.obj;
					// A reply containing "fail:" skips parsing, and no adapter is set, so the list
					// stays empty.
					if (!val.contains("fail:")) {
						try {
							// isopen and repeat1 must be integer text; otherwise parseInt throws,
							// the catch below ends the loop, and plans parsed before that point
							// stay in the lists.
							JSONArray jsonArray=new JSONArray(val);
							for(int i=0;i<jsonArray.length();i++){
								String id = jsonArray.getJSONObject(i).getString("_id");
								String isopen = jsonArray.getJSONObject(i).getString("isopen");
								String content = jsonArray.getJSONObject(i).getString("content");
								String babyname = jsonArray.getJSONObject(i).getString("babyname");
								String title = jsonArray.getJSONObject(i).getString("title");
								String startTime = jsonArray.getJSONObject(i).getString("startTime");
								String repeat1 = jsonArray.getJSONObject(i).getString("repeat1");
								String repeat2 = jsonArray.getJSONObject(i).getString("repeat2");
								BabyInfo_dqq info=new  BabyInfo_dqq();
								info.setContent(content);
								info.setName(babyname);
								info.setStartTime(startTime);
								info.setTitle(title);
								info.setIsopen(Integer.parseInt(isopen));
								info.setRepeat1(Integer.parseInt(repeat1));
								info.setRepeat2(repeat2);
								info.set_id(id);
								infoList.add(info);
								list_name.add(info.getName());
								list_title.add(info.getTitle());
								list_startTime.add(info.getStartTime());
								// repeat1 values 1 to 4 each pick one of four fixed labels; for
								// example, "3" parses to 3 and selects the third label.
								int repeatType=info.getRepeat1();
								if(repeatType==1){
									repeat="只提醒一次";
									list_repeat.add(repeat);
								}else if(repeatType==2){
									repeat="每天";
									list_repeat.add(repeat);
								}else if(repeatType==3){
									repeat="周一至周五";
									list_repeat.add(repeat);
								}else if(repeatType==4){
									repeat="自定义";
									list_repeat.add(repeat);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Reached after a parse exception too, so the adapter shows whatever
						// entries were added before it.
						adapterDqq = new BabyAdapter_dqq(
								ActivityBabyPlanZiDingYiDisplay_dqq.this,
								list_name, list_title, list_startTime,list_repeat);
						lv_main.setAdapter(adapterDqq);
						lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0, View v,
									int position, long id) {
								// The row position indexes infoList directly because rows come
								// from lists filled in the same order.
								showNote(infoList.get(position));
							}
						});
					}
				}
			}
		};
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				JY_11dwApplication app = (JY_11dwApplication) getApplication();
				String name=app.getName();
				// The path uses the application's stored name followed by the fixed segment "4".
				final String url="http://api.example:6112/getmyplans/"+name+"/4";
				String result=new HttpClientUti().Get(url, app);
				// A null or empty result sends no message, so the list is never filled.
				if (!TextUtils.isEmpty(result)) {
					hd.sendMessage(Message.obtain(hd, 1, result));
				}
			}
		}).start();
	}
	protected void showNote(BabyInfo_dqq babyInfo_dqq) {
		Intent intent=new Intent(this,ActivityBabyPlanZiDingYiCheck_dqq.class);
		// Sends the whole plan object as an extra, so BabyInfo_dqq must be Serializable or
		// Parcelable for this putExtra call to compile.
		intent.putExtra("babyInfo", babyInfo_dqq);
		startActivity(intent);
	}
	private void initView() {
		
		lv_main=(ListView) findViewById(R.id.lv_main);
		tvAppname = (TextView)findViewById(R.id.tv_Appname);
		tvAppname.setText("返回");
		tvTitle = (TextView)findViewById(R.id.tv_Headtitle);
		tvTitle.setText("自定义计划列表");
		tvAppname.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ActivityBabyPlanZiDingYiDisplay_dqq.this, ActivityBabyPlanMain_dqq.class);
				// CLEAR_TOP removes activities above ActivityBabyPlanMain_dqq if it is already in
				// the task, and finish then closes this screen as well.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}
	/**
	 * Public with a single View parameter, which is the form Android needs for a click handler
	 * named in a layout.
	 */
	public void submit(View v){
		Intent intent=new Intent(this, ActivityBabyPlanZiDingYi_dqq.class);
		startActivity(intent);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}
	

}
