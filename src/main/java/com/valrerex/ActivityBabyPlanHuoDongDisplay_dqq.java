/*
 * Shows a list of the current user's activity plans fetched from a server. A background thread
 * sends an HTTP GET and posts the reply to a handler on this activity. The handler parses the
 * reply as a JSON array into BabyInfo_dqq objects plus parallel string lists, then binds them to
 * the list view. Tapping a row opens a detail screen for that plan. The back label returns to the
 * calendar screen, and submit opens the plan-creation screen seeded with today's date.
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
import com.valrerex.adpter.dqq.BabyPlanHDAdapter_dqq;
import com.valrerex.util.dqq.HttpClientUti;
import com.valrerex.util.dqq.LoggerDqq;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class ActivityBabyPlanHuoDongDisplay_dqq extends BaseActivity_dqq {
	private ListView lv_main; // 列表显示控件
	private BabyPlanHDAdapter_dqq adapterDqq; // 日程适配器
	private TextView tvAppname;
	private TextView tvTitle;
	/**
	 * These six lists and infoList are appended in the same loop, so index i in each refers to the
	 * same plan; the adapter reads the string lists while row clicks index infoList.
	 */
	private List<String> list_name = new ArrayList<String>(); // 名字
	private List<String> list_title = new ArrayList<String>(); // 计划名字
	private List<String> list_startTime = new ArrayList<String>(); // 开始时间
	private List<String> list_endTime = new ArrayList<String>(); // 结束时间
	private List<String> list_calStart = new ArrayList<String>(); // 日历开始时间
	private List<String> list_calEnd = new ArrayList<String>(); // 日历结束时间
	private List<BabyInfo_dqq> infoList = new ArrayList<BabyInfo_dqq>();
	private LoggerDqq mLogger = LoggerDqq.getLogger();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_babyplan_display_dqq);
		initView();
		selectPlan();

	}

	private void selectPlan() {
		// The thread started below hands its result here as a message with what == 1; parsing and
		// all view updates happen in this handler.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					final String val = (String) msg.obj;
					// A reply containing "fail:" is treated as an error, so no adapter is set and
					// the list stays blank.
					if (!val.contains("fail:")) {
						try {
							JSONArray jsonArray = new JSONArray(val);
							// Each element must carry all seven keys; getString throws on a
							// missing one, the catch ends the loop, and plans added before that
							// point remain in the lists.
							for (int i = 0; i < jsonArray.length(); i++) {
								String id = jsonArray.getJSONObject(i).getString("_id");// id
								String babyname = jsonArray.getJSONObject(i).getString("babyname");// 名字
								String title = jsonArray.getJSONObject(i).getString("title");// 计划名字
								String startTime = jsonArray.getJSONObject(i).getString("startTime");// 开始时间
								String endTime = jsonArray.getJSONObject(i).getString("endTime");// 结束时间
								String calStart = jsonArray.getJSONObject(i).getString("calStart");// 日历开始时间
								String calEnd = jsonArray.getJSONObject(i).getString("calEnd");// 日历结束时间
								BabyInfo_dqq info = new BabyInfo_dqq();
								info.setName(babyname);
								info.setStartTime(startTime);
								info.setTitle(title);
								info.setEndTime(endTime);
								info.setCalStart(calStart);
								info.setCalEnd(calEnd);
								info.set_id(id);
								infoList.add(info);
								list_calStart.add(info.getCalStart());
								list_calEnd.add(info.getCalEnd());
								list_name.add(info.getName());
								list_title.add(info.getTitle());
								list_startTime.add(info.getStartTime());
								list_endTime.add(info.getEndTime());
								
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// The adapter is built after the loop from whatever was collected, so an
						// empty array gives an empty list.
						adapterDqq = new BabyPlanHDAdapter_dqq(ActivityBabyPlanHuoDongDisplay_dqq.this, list_name, list_title, list_startTime, list_endTime, list_calStart, list_calEnd);
						lv_main.setAdapter(adapterDqq);
						lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// position lines up with infoList because the adapter lists were
								// filled in the same order.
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
				JY_11dwApplication app = (JY_11dwApplication) ActivityBabyPlanHuoDongDisplay_dqq.this.getApplication();
				String name = app.getName();
				// The path is the stored user name followed by 3, e.g. name "amy" gives
				// .../getmyplans/amy/3.
				String url = "http://api.example:6112/getmyplans/" + name + "/3";
				HttpClientUti hUti = new HttpClientUti();
				String result = hUti.Get(url, app);
				// A null or empty result sends no message, so nothing is shown.
				if (!TextUtils.isEmpty(result)) {
					handler.sendMessage(Message.obtain(handler, 1, result));
				}
			}
		}).start();
	}

	private void showNote(BabyInfo_dqq note) {
		Intent intent = new Intent(ActivityBabyPlanHuoDongDisplay_dqq.this, ActivityBabyPlanHuoDongCheck_dqq.class);
		// This compiles only because BabyInfo_dqq is Serializable or Parcelable, the types
		// putExtra accepts for objects.
		intent.putExtra("note", note);// 传递参数
		startActivity(intent);
	}

	private void initView() {
		lv_main = (ListView) findViewById(R.id.lv_main);
		tvAppname = (TextView) findViewById(R.id.tv_Appname);
		tvAppname.setText("返回");
		tvTitle = (TextView) findViewById(R.id.tv_Headtitle);
		tvTitle.setText("活动计划列表");

		tvAppname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityBabyPlanHuoDongDisplay_dqq.this, ActivityBabyPlanCalendar_dqq.class);
				// If the calendar screen is already in the back stack, the activities above it are
				// cleared; finish then also removes this screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				ActivityBabyPlanHuoDongDisplay_dqq.this.finish();
			}
		});

	}

	// 新增点击事件
	private ArrayList<String> scheduleNowDate;// 获取这天的日程

	public void submit(View v) {
		Intent intent = new Intent(this, ActivityBabyPlanHuoDong_dqq.class);
		// Produces a year-month-day string such as four-digit year, two-digit month and two-digit
		// day joined by hyphens.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String nowdate = formatter.format(new Date());
		scheduleNowDate = new ArrayList<String>();
		scheduleNowDate.add(nowdate);
		// The creation screen receives a one-element list holding only today's date under the key
		// "scheduleDate".
		intent.putStringArrayListExtra("scheduleDate", scheduleNowDate);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

}
