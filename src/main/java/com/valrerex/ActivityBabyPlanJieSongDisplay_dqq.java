/*
 * Loads the signed-in user's plans of type planType from the server on a worker thread, then
 * parses the JSON reply on the main thread into BabyInfo_dqq objects and four matching string
 * lists that feed BabyAdapter_dqq. infoList and the string lists are filled in the same order, so
 * a tapped row's position picks the BabyInfo_dqq that is passed to the detail screen. onCreate
 * must run initView before selectPlan, because the handler writes to lv_main. The back label
 * returns to the plan main screen, and submit opens the plan entry screen.
 */
package com.valrerex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerex.Model.dqq.BabyInfo_dqq;
import com.valrerex.adpter.dqq.BabyAdapter_dqq;
import com.valrerex.util.dqq.HttpClientUti;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ActivityBabyPlanJieSongDisplay_dqq extends BaseActivity_dqq{
	
	private ListView lv_main;
	private TextView tvAppname;
	private TextView tvTitle;
	private BabyAdapter_dqq adapterDqq;

	
	/**
	 * Matching lists: entry i of each describes the plan at infoList index i, and item clicks
	 * depend on that order. If repeat1 is outside 1 to 4, list_repeat gets no entry for that plan
	 * and ends up shorter than the others.
	 */
	private List<String> list_name = new ArrayList<String>();
	private List<String> list_title = new ArrayList<String>();
	private List<String> list_startTime = new ArrayList<String>();
	private List<String> list_repeat = new ArrayList<String>();
	private List<BabyInfo_dqq> infoList = new ArrayList<BabyInfo_dqq>();
	private String repeat;
	/**
	 * Sent as the last path segment of the plan request, so it chooses which kind of plan the
	 * server returns.
	 */
	protected String planType = "1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题栏  
		setContentView(R.layout.activity_babyplan_display_dqq);
		
		// initView has to run first so that lv_main is set before the reply handler uses it.
		initView();
		selectPlan();
	}
		
	private void selectPlan() {
		// Created on the main thread, so handleMessage runs there and may touch the ListView; the
		// worker thread only posts the raw response text.
		final Handler  handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
						String val = (String) msg.obj;
						// A reply containing "fail:" skips parsing and adapter setup entirely, so
						// the list stays empty and no message is shown.
						if (!val.contains("fail:")) {
							try {
							    JSONArray jsonArray = new JSONArray(val);
							    // getString throws if a key is missing, which jumps to the catch;
							    // plans parsed before the bad entry stay in the lists and later
							    // ones are dropped.
							    for(int i=0;i<jsonArray.length();i++){
							    	String id= jsonArray.getJSONObject(i).getString("_id");
							    	String isopen = jsonArray.getJSONObject(i).getString("isopen");
							    	String content = jsonArray.getJSONObject(i).getString("content");
					        		String babyname = jsonArray.getJSONObject(i).getString("babyname");
					        		String title = jsonArray.getJSONObject(i).getString("title");
					        		String startTime = jsonArray.getJSONObject(i).getString("startTime");
					        		String repeat1 = jsonArray.getJSONObject(i).getString("repeat1");
					        		String repeat2 = jsonArray.getJSONObject(i).getString("repeat2");
					        		BabyInfo_dqq info = new BabyInfo_dqq();
					        		info.setContent(content);
					        		info.setName(babyname);
					        		info.setStartTime(startTime);
					        		info.setTitle(title);
					        		// isopen and repeat1 arrive as strings; a non-numeric value
					        		// throws NumberFormatException, which the catch below also
					        		// handles.
					        		info.setIsopen(Integer.parseInt(isopen));
					        		info.setRepeat1(Integer.parseInt(repeat1));
					        		info.setRepeat2(repeat2);
					        		info.set_id(id);
					        		infoList.add(info);		        		
					        		list_name.add(info.getName());
					        		list_title.add(info.getTitle());
					        		list_startTime.add(info.getStartTime());
					        		// Turns the numeric repeat code into a label, e.g. repeat1 "2"
					        		// parses to 2 and adds the every-day label; only codes 1 to 4
					        		// add a label.
					        		int r =  info.getRepeat1();
					        		if(r==1){
					        			repeat = "只提醒一次";
					        			list_repeat.add(repeat);
					        		}else if(r==2){
					        			repeat = "每天";
					        			list_repeat.add(repeat);
					        		}else if(r==3){
					        			repeat="周一至周五";
					        			list_repeat.add(repeat);
					        		}else if(r==4){
					        			repeat="自定义" ;
					        			list_repeat.add(repeat);
					        		}
							    }
							}catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(ActivityBabyPlanJieSongDisplay_dqq.this, "计划数据解析失败", Toast.LENGTH_SHORT).show();
							}	
					// Runs after a parse failure as well, so the list shows whatever rows were
					// added before the error.
					adapterDqq = new BabyAdapter_dqq(ActivityBabyPlanJieSongDisplay_dqq.this,list_name,list_title,list_startTime,list_repeat);
					lv_main.setAdapter(adapterDqq);
					lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View v,int position, long id) {				
							// The position indexes infoList directly, which works because rows
							// were added in the same order as infoList.
							showNote(infoList.get(position));
						}
					});
				}
						break;
				}
			}
		};
		// The request runs off the main thread because Android does not allow network calls there;
		// a null or empty result posts nothing, so the list simply stays empty.
		new Thread(new Runnable() {
			public void run() {
				JY_11dwApplication app = (JY_11dwApplication) getApplication(); 
				String name = app.getName();
				// The user name is URI-encoded so that spaces or non-ASCII characters stay inside
				// one path segment.
				String url = "http://api.service.example:6112/getmyplans/"+Uri.encode(name)+"/"+planType;
				String result = new HttpClientUti().Get(url,app);
				if (!TextUtils.isEmpty(result)) {
					handler.sendMessage(Message.obtain(handler, 1,result));
				}
			}

		}).start();

	}
	
	/**
	 * 计划列表点击事件，打开计划详情页
	 * @param babyInfo 
	 */
	protected void showNote(BabyInfo_dqq babyInfo) {
		Intent intent = new Intent(ActivityBabyPlanJieSongDisplay_dqq.this,ActivityBabyPlanJieSongCheck_dqq.class);
		// putExtra with an object requires BabyInfo_dqq to be Serializable or Parcelable; the
		// detail screen reads it back under the key "babyInfo".
		intent.putExtra("babyInfo",babyInfo);
		startActivity(intent);
	}
	private void initView() {
		lv_main = (ListView) findViewById(R.id.lv_main);
		tvAppname = (TextView) findViewById(R.id.tv_Appname);
		tvAppname.setText("返回");
		tvTitle = (TextView) findViewById(R.id.tv_Headtitle);
		tvTitle.setText("接送计划列表");
		
		//返回按钮
		tvAppname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityBabyPlanJieSongDisplay_dqq.this,ActivityBabyPlanMain_dqq.class);
				// CLEAR_TOP removes any activities stacked above an existing main screen, and
				// finish also closes this list.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				startActivity(intent);
				finish();
			}
		});
	}
	
	/**
	 * The public (View) signature is the form Android requires for an onClick attribute set in a
	 * layout.
	 */
	public void submit(View v) {
		Intent intent = new Intent(this, ActivityBabyPlanJieSong_dqq.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		startActivity(intent);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.finish();
	}

}
