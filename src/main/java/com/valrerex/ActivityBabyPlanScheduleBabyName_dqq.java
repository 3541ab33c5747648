/*
 * Shows the signed-in user's baby names fetched on a worker thread, with a progress dialog up
 * until the reply arrives. In normal mode tapping a row opens the schedule screen for that name;
 * the top-right image turns on an edit mode that shows a bottom bar with select-all, delete, add
 * and cancel actions. isShow records whether edit mode is on and decides what a row tap does, and
 * it is kept in step with the adapter's own show flag. Delete removes checked rows from the
 * adapter and sends two delete requests per checked name. The tap and image listeners are attached
 * only once a reply has been parsed.
 */
package com.valrerex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerex.Model.dqq.BabyName_dqq;
import com.valrerex.adpter.dqq.BabyNameScheduleAdapter_dqq;
import com.valrerex.util.dqq.HttpClientUti;
import com.valrerex.util.dqq.LoggerDqq;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 宝贝课表管理
 */
public class ActivityBabyPlanScheduleBabyName_dqq extends BaseActivity_dqq implements View.OnClickListener  {
	private LoggerDqq mLogger = LoggerDqq.getLogger();
	private ListView lv_mamage;
	private TextView tvTitle;
	private TextView tv_schedule_Appname;
	private TextView tvSelectAll;
	private TextView tvDelete;
	private TextView tvAdd;
	private TextView tvCal;
	private LinearLayout llBottom;
	private ImageView tvRight;
	private String babyname;
	private ProgressDialog progressDialog;
	
	/**
	 * Backing data for the adapter; rows and this list share positions.
	 */
	private List<BabyName_dqq> list_alias = new ArrayList<BabyName_dqq>();
	
	private BabyNameScheduleAdapter_dqq babyManage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题栏
		setContentView(R.layout.activity_schedule_listname_dqq);
		
		initView();
		analyzeBabyName();
	}

	private void initView() {
		lv_mamage = (ListView) findViewById(R.id.lv_manage);
		tvTitle = (TextView) findViewById(R.id.tv_schedule_Headtitle);
		tvTitle.setText("课程人员");
		tv_schedule_Appname = (TextView) findViewById(R.id.tv_schedule_Appname);
		tv_schedule_Appname.setOnClickListener(this);
		llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
		tvRight = (ImageView) findViewById(R.id.tv_schedule_select);
		tvSelectAll = (TextView) findViewById(R.id.tvSelectAll);
		tvSelectAll.setOnClickListener(this);
		tvDelete = (TextView) findViewById(R.id.tvDelete);
		tvDelete.setOnClickListener(this);
		tvAdd = (TextView) findViewById(R.id.tvAdd);
		tvAdd.setOnClickListener(this);
		tvCal = (TextView) findViewById(R.id.tvCal);
		tvCal.setOnClickListener(this);
	}
	
	/**
	 * A field created while the activity is constructed on the main thread, so replies posted by
	 * the worker thread are handled on the UI thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
					String val = (String) msg.obj;
					// Closed before the reply is checked, so the dialog also goes away on failure.
					closeProgressDialog();
					// analyzeBabyName turns an empty result into "fail:", so this branch also
					// covers a missing reply; no adapter or listeners are set then.
					if (!val.contains("fail:")) {
						try {
							// The reply here is a bare array of objects, each with a babyname key.
							JSONArray myMembers =  new JSONArray(val);
				        	for (int i = 0; i < myMembers.length(); i++) {			        		
				        		String name = myMembers.getJSONObject(i).getString("babyname");
				        		BabyName_dqq babyName = new BabyName_dqq();
				        		babyName.setName(name);
				        		list_alias.add(babyName);
				        	}
						}catch (Exception e) {
							e.printStackTrace();
							// On a parse error the list is cleared, so the adapter shows no rows
							// instead of a partial list.
							list_alias.clear();
							Toast.makeText(ActivityBabyPlanScheduleBabyName_dqq.this, "加载失败", Toast.LENGTH_SHORT).show();
						}
				babyManage = new BabyNameScheduleAdapter_dqq(ActivityBabyPlanScheduleBabyName_dqq.this,list_alias);
				lv_mamage.setAdapter(babyManage);
				lv_mamage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View itemLayout,
							int position, long id) {
						// Outside edit mode a tap opens the schedule screen; the checkbox toggle
						// below runs in both modes when the row's tag is the adapter's ViewHolder.
						if(!isShow){
						babyname =  list_alias.get(position).getName();
						Intent intent = new Intent(ActivityBabyPlanScheduleBabyName_dqq.this, ActivityBabyPlanScheduleShow_dqq.class);
						intent.putExtra("name", babyname);
						startActivity(intent);
						}
						
						if (itemLayout.getTag() instanceof BabyNameScheduleAdapter_dqq.ViewHolder) {
							BabyNameScheduleAdapter_dqq.ViewHolder holder = (BabyNameScheduleAdapter_dqq.ViewHolder) itemLayout.getTag();
							holder.cbCheckBox.toggle();
						}
					}
				});
				// Acts only when edit mode is off: it flips the adapter's show flag, reveals the
				// bottom bar and marks edit mode on.
				tvRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(!isShow){
							isShow = babyManage.isShow();
							babyManage.setShow(!isShow);							
							llBottom.setVisibility(View.VISIBLE);
							isShow = true;
						}						
					}
				});
				
				}
						break;
				}
			}
	};
	
	/**
	 * Defaults to false, so the screen starts in normal mode.
	 */
	private boolean isShow ;
	
	/**
	 * 获取宝贝名
	 */
	private void analyzeBabyName() {
		// Shown before the thread starts; the handler closes it when any reply, including "fail:",
		// arrives.
		showProgressDialog();
		new Thread(new Runnable() {
			public void run() {
				JY_11dwApplication app = (JY_11dwApplication) getApplication(); 
				String name = app.getName();
				String url = "http://api.service.example:6112/getmybabys/"+Uri.encode(name);
				String result = new HttpClientUti().Get(url, app);
				if (!TextUtils.isEmpty(result)) {
					handler.sendMessage(Message.obtain(handler, 1,result));
				} else {
					// Posting "fail:" for an empty result makes sure the handler still runs and
					// closes the dialog.
					handler.sendMessage(Message.obtain(handler, 1, "fail:"));
				}
			}

		}).start();
	}
	
	@Override
	public void onClick(View v) {
		if(v==tv_schedule_Appname){
			finish();
		}
		// Flips the adapter's show flag; if edit mode was on, the bottom bar is hidden and isShow
		// goes back to false.
		if(v==tvCal){
			isShow = babyManage.isShow();
			babyManage.setShow(!isShow);
			if(isShow){
				llBottom.setVisibility(View.GONE);
				isShow = false;
			}
		}
		if(v==tvAdd){
			Intent intent = new Intent(this, ActivityBabyPlanManage_dqq.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			startActivity(intent);
		}
		if (v==tvSelectAll) {
			// The current label decides the action: while it reads the select-all text every row
			// is checked and the label switches; otherwise every row is cleared.
			if (tvSelectAll.getText().toString().trim().equals("全选")) {
				babyManage.configCheckMap(true);
				babyManage.notifyDataSetChanged();
				tvSelectAll.setText("全不选");
			} else {
				babyManage.configCheckMap(false);
				babyManage.notifyDataSetChanged();
				tvSelectAll.setText("全选");
			}
		}
		if (v == tvDelete) {
            Map<Integer, Boolean> map = babyManage.getCheckMap();
            // count is taken before any removal; position subtracts the rows removed so far,
            // because each remove shifts later rows down. Example: 3 rows with rows 0 and 1
            // checked: i=0 gives position 0 and removes it, then i=1 gives 1-(3-2)=0, the row that
            // moved into slot 0.
            int count = babyManage.getCount();
            for (int i = 0; i < count; i++) {
            	 int position = i-(count-babyManage.getCount());
                // The map may have no entry for a row, so null is checked before unboxing.
                if (map.get(i)!=null && map.get(i)) {
                	BabyName_dqq bean = (BabyName_dqq) babyManage.getItem(position);
                    if (bean.isCanRemove()) {
                        // Check-map keys stay the original indices i, so the key removed is i, not
                        // the shifted position.
                        babyManage.getCheckMap().remove(i);
                        babyManage.remove(position);
                        Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
                    } else {
                        map.put(position, false);
                    }
					// The server requests below run for every checked row, whether or not it was
					// removed locally.
					final String nameflag = bean.getName();
					mLogger.i("删除名："+nameflag);
					// Deletes the name and then its timetable in order on one thread; results are
					// only logged, so a failed server call does not restore the row.
					new Thread(new Runnable() {
						public void run() {
							JY_11dwApplication app = (JY_11dwApplication) getApplication(); 
							String name = app.getName();
							String url_name = "http://api.service.example:6112/deletemybaby/"+Uri.encode(name)+"/"+Uri.encode(nameflag);
							String result_name = new HttpClientUti().Get(url_name, app);
							mLogger.i("result_name:"+result_name);
							
							String url_schedule = "http://api.service.example:6112/deletetimetablebyname/"+Uri.encode(nameflag);
							String result_schedule = new HttpClientUti().Get(url_schedule, app);
							mLogger.i("result_schedule:"+result_schedule);
							
						}
					}).start();
                }
            }
            // One refresh after the loop redraws the list with all removals applied.
            babyManage.notifyDataSetChanged();
        }			
	}	
	
	public void submit(View v) {
		Intent intent = new Intent(this, ActivityBabyPlanManage_dqq.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		startActivity(intent);
	}
	
	/**
	 * 显示Dialog
	 */
	private void showProgressDialog() {
		// Created once and reused on later loads.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在加载...");
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.show();
	}
	
	/**
	 * 关闭Dialog
	 */
	private void closeProgressDialog() {
		// Does nothing if the dialog was never created.
		if (progressDialog != null)
			progressDialog.dismiss();
	}
}
