/*
 * Fetches the signed-in user's member list on a worker thread, reads each member's alias from the
 * myMembers array in the JSON reply, adds one fixed extra entry at the end and shows the names in
 * a list. Tapping a row opens the add-name screen with that name as an extra, while submit opens
 * the same screen with no name. The back label returns to the schedule name screen and closes this
 * one.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerex.adpter.dqq.BabyManageAdapter_dqq;
import com.valrerex.util.dqq.HttpClientUti;
import com.valrerex.util.dqq.LoggerDqq;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择成员列表
 */
public class ActivityBabyPlanManage_dqq extends BaseActivity_dqq {

	private LoggerDqq mLogger = LoggerDqq.getLogger();
	private ListView lv_mamage;
	private Button bt_complete;
	private TextView tvTitle;
	private TextView tvAppname;
	
	/**
	 * Row names in display order; a row position indexes this list directly.
	 */
	private List<String> list_name = new ArrayList<String>();
	
	private BabyManageAdapter_dqq babyManage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题栏
		setContentView(R.layout.activity_babyplan_manage_dqq);
		
		initView();
		
		// Runs after initView so that lv_mamage exists before the reply handler sets its adapter.
		analyzeBabyName();
	}

	/**
	 * 获取成员名
	 */
	private void analyzeBabyName() {
		// Built on the main thread in onCreate, so the adapter and list are updated there once the
		// worker thread posts the reply.
		final Handler  handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
						String val = (String) msg.obj;
						// A reply containing "fail:" sets no adapter and adds no entries, not even
						// the fixed one.
						if (!val.contains("fail:")) {
							try {
								//返回一个对象，该对象包含数组 myMembers
								JSONArray myMembers =  new JSONObject(val).getJSONArray("myMembers");
					        	for (int i = 0; i < myMembers.length(); i++) {			        		
					        		String membername = myMembers.getJSONObject(i).getString("alias");
					        		list_name.add(membername);
					        	}
					        	// The fixed option always comes after the members, e.g. two
					        	// aliases give three rows, with the fixed entry last.
					        	list_name.add("其他");
							}catch (Exception e) {
								e.printStackTrace();
								// On a parse error, aliases read so far are kept and the fixed
								// entry is still added, e.g. if the second member has no alias the
								// rows are the first alias, then the fixed entry.
								list_name.add("其他");
								Toast.makeText(ActivityBabyPlanManage_dqq.this, "获取成员列表失败", Toast.LENGTH_SHORT).show();
							}
					babyManage = new BabyManageAdapter_dqq(ActivityBabyPlanManage_dqq.this,list_name);
					lv_mamage.setAdapter(babyManage);
					lv_mamage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View v,
								int position, long id) {
							// Any row, including the fixed last one, passes its text as the "name"
							// extra.
							String name =  list_name.get(position);
							
							Intent intent = new Intent(ActivityBabyPlanManage_dqq.this, ActivityBabyPlanAddBabyName_dqq.class);
							intent.putExtra("name", name);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
							startActivity(intent);
						}
					});
				}
						break;
				}
			}
		};
		new Thread(new Runnable() {
			public void run() {
				JY_11dwApplication app = (JY_11dwApplication) getApplication(); 
				String name = app.getName();
				String url = "http://api.service.example:6112/getmymembers/"+Uri.encode(name)+"/50/0";
				String result = new HttpClientUti().Get(url, app);
				// A null or empty result posts nothing, so the list stays blank without a toast.
				if (!TextUtils.isEmpty(result)) {
					handler.sendMessage(Message.obtain(handler, 1,result));
				}
			}

		}).start();
	}
	

	
	private void initView() {
		lv_mamage = (ListView) findViewById(R.id.lv_manage);
		tvTitle = (TextView) findViewById(R.id.tvHeadtitle);
		tvTitle.setText("选择成员列表");
		tvAppname = (TextView) findViewById(R.id.tvAppname);
		tvAppname.setText("返回");
		tvAppname.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityBabyPlanManage_dqq.this, ActivityBabyPlanScheduleBabyName_dqq.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				startActivity(intent);
				finish();
				
			}
		});
		// The button starts out hidden or unlabelled in the layout and is shown here labelled as
		// an add action.
		bt_complete = (Button) findViewById(R.id.btnComplete);
		bt_complete.setVisibility(View.VISIBLE);
		bt_complete.setText("新增");
	}
	
	/**
	 * Unlike a row tap, this opens the add-name screen with no "name" extra.
	 */
	public void submit(View view){
		Intent intent = new Intent(ActivityBabyPlanManage_dqq.this, ActivityBabyPlanAddBabyName_dqq.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		startActivity(intent);
	}
}
