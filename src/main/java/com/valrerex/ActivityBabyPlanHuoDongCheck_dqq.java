/*
 * Shows one saved activity plan and lets the user edit it, delete it, or turn its start and end
 * alarms on or off. onCreate builds the views, starts a member-name download, then reads the plan
 * passed as the "note" extra and fetches its details. Each server call runs on its own thread and
 * posts the response string to handler with a code: 1 loads the plan, 2 deletes it, 3 saves edits,
 * 4 loads names. The date pickers, update() and alert() share the calStart/startTime/alarmStart
 * fields, so alert() relies on update() having set them first.
 */
package com.valrerex;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerex.Model.dqq.BabyInfo_dqq;
import com.valrerex.datedialog.DateTimePickerDialog;
import com.valrerex.datedialog.PickDialog;
import com.valrerex.datedialog.PickDialogListener;
import com.valrerex.reveiver.dqq.AlarmReceiverHDEndAlarm_dqq;
import com.valrerex.reveiver.dqq.AlarmReceiverHDStartAlarm_dqq;
import com.valrerex.util.dqq.HttpClientUti;
import com.valrerex.util.dqq.LoggerDqq;
import com.valrerex.util.dqq.UtilDqq;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityBabyPlanHuoDongCheck_dqq extends BaseActivity_dqq {
	private EditText et_name,et_start_time,et_end_time,et_title,et_content;
	private RadioButton rb_yes,rb_no;
	private TextView tvAppname,tvTitle;
	/**
	 * Plan key taken from the note's _id; it goes into the server URLs and into the alarm extras.
	 */
	private String id;
	/**
	 * 1 means alarms are on and 0 means off. It is set from the loaded plan or from a radio
	 * button, and alert() reads it.
	 */
	private int isopen;
	private String name = "";
	private String title = "";
	private String content = "";
	private String startTime = "";
	private String endTime = "";
	/**
	 * Date part of each picked or entered time; startTime and endTime hold the matching time part
	 * once update() or a picker has split the text.
	 */
	private String calStart = "";
	private String calEnd = "";
	/**
	 * Epoch milliseconds for the start and end alarms, filled by the pickers and recomputed in
	 * update().
	 */
	private long alarmStart,alarmEnd;
	private Calendar btAlarmCalendar1 = Calendar.getInstance();
	private Calendar btAlarmCalendar2 = Calendar.getInstance();
	private BabyInfo_dqq currentNote = null;
	private String startYear = "" ;
	private String startMonth = "" ;
	private String startDay = "" ;
	private String endYear = "" ;
	private String endMonth = "" ;
	private String endDay = "" ;
	/**
	 * Request code shared by the start and end PendingIntents. They stay separate because each
	 * targets a different receiver class.
	 */
	private int alarm_id;
	private String setStartDate = "";
	private String setEndDate = "";
	private long l_toEnd,l_startTo;
	/**
	 * Sent unchanged as "plantype" in every edit request.
	 */
	private int plantype = 3;
	private PickDialog pickDialog;
	/**
	 * Choices for the name picker, filled by handler case 4 and ending with the "其他" entry.
	 */
	private ArrayList<String> nameList = new ArrayList<>();
	private LoggerDqq mLogger = LoggerDqq.getLogger();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_babyplan_huodong_dqq);
		initView();
		// Runs after initView, because the plan response handled in case 1 writes into the views
		// created there.
		checkplan();
	}

	private void initView(){
		rb_yes = (RadioButton)findViewById(R.id.rb_activity_yes);
		rb_no = (RadioButton)findViewById(R.id.rb_activity_no);
		et_name = (EditText)findViewById(R.id.et_huo_name);
		et_start_time = (EditText)findViewById(R.id.et_huo_start_time);
		et_end_time = (EditText)findViewById(R.id.et_huo_end_time);
		et_title = (EditText)findViewById(R.id.et_huo_title);
		et_content = (EditText)findViewById(R.id.et_huo_content);
		
		tvAppname = (TextView)findViewById(R.id.tvAppname);
		tvAppname.setText("返回");
		tvTitle = (TextView)findViewById(R.id.tvHeadtitle);
		tvTitle.setText("活动计划详情");
		tvAppname.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityBabyPlanHuoDongCheck_dqq.this,ActivityBabyPlanCalendar_dqq.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ActivityBabyPlanHuoDongCheck_dqq.this.startActivity(intent);
				ActivityBabyPlanHuoDongCheck_dqq.this.finish();
			}
		});
		// Returning true consumes every touch, so the field never takes focus or opens the
		// keyboard; the picker opens only on finger-up.
		et_start_time.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if (event.getAction()== MotionEvent.ACTION_UP) {
					showDialog();
				}
				return true;
			}
		});
		et_end_time.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if (event.getAction()== MotionEvent.ACTION_UP) {
					showDialog2();
				}
				return true;
			}
		});
		analyzeBabyName();
		et_name.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						if (arg1.getAction()==MotionEvent.ACTION_UP) {
							et_name.requestFocus();// 获得焦点
							pickDialog = new PickDialog(ActivityBabyPlanHuoDongCheck_dqq.this,
									getString(R.string.title),
									new PickDialogListener() {
										@Override
										public void onRightBtnClick() {
										}
										@Override
										public void onListItemClick(int position, String string) {
											// position indexes nameList directly, because that
											// same list is what the dialog was given to display.
											String namePosition = nameList.get(position);
											// Any member name is copied in as is. "其他" clears the
											// field and opens the keyboard after 300 ms so a name
											// can be typed.
											if (!namePosition.equals("其他")) {
												et_name.setText(namePosition);
											} else {
												et_name.setText("");
												//清空输入框，并显示键盘
												final Timer timer = new Timer();
												// One-shot timer that cancels itself after its
												// single run.
												timer.schedule(
														new TimerTask() {
															public void run() {
																InputMethodManager inputManager = (InputMethodManager) et_name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
																inputManager.showSoftInput(
																		et_name,
																		0);
																timer.cancel();
															}

														},
														300);
											}
										}
										@Override
										public void onListItemLongClick(
												int position, String string) {
										}
										@Override
										public void onLeftBtnClick() {
										}
										@Override
										public void onCancel() {
										}
									}
							);
							pickDialog.show();// 创建并开启对话框
							// This Handler is created inside the touch callback, so the delayed
							// list fill runs on the UI thread.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									// 设置数据到列表(在开启之后才有效)
									pickDialog.initListViewData(nameList);
								}
							}, 300);
						}
						return true;
					}
				});
	}
	/**
	 * Fetches the logged-in user's members on a background thread and posts the raw response as
	 * message 4. An empty response posts nothing, so nameList stays empty and the picker shows no
	 * rows.
	 */
	private void analyzeBabyName() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final JY_11dwApplication app = (JY_11dwApplication) getApplication();
				final String name = app.getName();
				String url = "http://api.example:6112/getmymembers/"
						+ name + "/50/0";
				HttpClientUti uti = new HttpClientUti();
				String result = uti.Get(url, app);
				if (!TextUtils.isEmpty(result)) {
					handler.sendMessage(Message.obtain(handler, 4, result));
				}
			}
		}).start();
	}

	/**
	 * Needs the "note" extra to be a BabyInfo_dqq. The plan request starts before alarm_id is
	 * derived, but alarm_id is only used later by alert() and delete handling.
	 */
	private void checkplan(){
		currentNote = (BabyInfo_dqq)getIntent().getSerializableExtra("note");	
		id = currentNote._id;
		selectPlan();
		alarm_id = UtilDqq.strToInt(id);
		mLogger.i("变形："+alarm_id);
	}
	/**
	 * Requests the full plan for id on a background thread; a non-empty reply goes to handler case
	 * 1.
	 */
	private void selectPlan(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				JY_11dwApplication app = (JY_11dwApplication) getApplication();
				String name = app.getName();
				String url = "http://api.example:6112/getmyplan/"+name+"/"+id;
				HttpClientUti uti = new HttpClientUti();
				String result = uti.Get(url, app);
				if (!TextUtils.isEmpty(result)) {
					handler.sendMessage(Message.obtain(handler, 1, result));
				}
			}
		}).start();
	}
	
	/**
	 * Only the button that ends up checked changes isopen, so a click that leaves a button
	 * unchecked has no effect.
	 */
	public void isopen(View v){
		boolean is = ((RadioButton) v).isChecked();  
		if (is) {
			switch (v.getId()) {
			case R.id.rb_activity_yes:
				isopen = 1;
				break;
			case R.id.rb_activity_no:
				isopen = 0;
				break;
			}
		}
	}
	/**
	 * Asks for confirmation first; only the positive button starts the delete request.
	 */
	public void del(View v){
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle("消息");
		adb.setMessage("是否要删除？");
		adb.setPositiveButton("删除", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				delNote();
			}
		});
		adb.setNegativeButton("取消", null);
		adb.show();
	}
	/**
	 * This URL puts the plan id before the user name, the reverse of the getmyplan URL.
	 */
	protected void delNote() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JY_11dwApplication app = (JY_11dwApplication) getApplication();
				String name = app.getName();
				String url = "http://api.example:6112/deleteplan/"+id+"/"+name;
				HttpClientUti uti = new HttpClientUti();
				String result = uti.Get(url, app);
				if (!TextUtils.isEmpty(result)) {
					handler.sendMessage(Message.obtain(handler, 2, result));
				}
			}
		}).start();			
	}
	/**
	 * Checks name, title, start and end in that order; the first empty one shows a toast and
	 * nothing is sent.
	 */
	public void update(View v){
		name = et_name.getText().toString().trim();
		title = et_title.getText().toString().trim();
		content = et_content.getText().toString().trim();
		startTime = et_start_time.getText().toString().trim();
		endTime = et_end_time.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "姓名不能为空！！", Toast.LENGTH_SHORT).show();
		}
		else if (TextUtils.isEmpty(title)) {
			Toast.makeText(this, "标题不能为空！！", Toast.LENGTH_SHORT).show();
		}
		else if (TextUtils.isEmpty(startTime)) {
			Toast.makeText(this, "开始时间不能为空！！", Toast.LENGTH_SHORT).show();
		}
		else if (TextUtils.isEmpty(endTime)) {
			Toast.makeText(this, "结束时间不能为空！！", Toast.LENGTH_SHORT).show();
		}
		else{
			// The alarm times are taken from the full "date time" text before that text is split
			// below.
			alarmStart = UtilDqq.getLongTime(startTime);
			alarmEnd = UtilDqq.getLongTime(endTime);
			// The time fields are filled only by the pickers or the loaded plan, both in
			// "yyyy-MM-dd HH:mm" form, so splitting on the space gives the date in calStart and
			// the time in startTime.
			if (startTime!=null) {
				String[] mStart = startTime.split(" ");
				calStart = mStart[0];
				startTime = mStart[1];
			}
			if (endTime!=null) {
				String[] mEnd = endTime.split(" ");
				calEnd = mEnd[0];
				endTime = mEnd[1];
			}
			// The JSON is built on the worker thread from fields already set above, so those
			// fields must not change before it runs.
			new Thread(new Runnable() {			
				@Override
				public void run() {
				String url = "http://api.example:6112/editplan";
				JY_11dwApplication app = (JY_11dwApplication) getApplication();
				String username = app.getName();
				String params = "";
				try {
					JSONObject jsonobj = new JSONObject();
					jsonobj.put("_id", id);
					jsonobj.put("plantype", plantype);
					jsonobj.put("username", username);
					jsonobj.put("babyname", name);
					jsonobj.put("isopen", isopen);
					jsonobj.put("calStart", calStart);
					jsonobj.put("calEnd", calEnd);
					jsonobj.put("startTime", startTime);
					jsonobj.put("endTime", endTime);
					jsonobj.put("title", title);
					jsonobj.put("content", content);
					jsonobj.put("myname", username);
					params = jsonobj.toString();
				} catch (Exception e) {
					mLogger.e(e.getStackTrace().toString());
				}
								
				HttpClientUti uti = new HttpClientUti();
				String result = uti.Post(params, url, app);
				if (!TextUtils.isEmpty(result)) {
					handler.sendMessage(Message.obtain(handler, 3, result));
				}
				}
			}).start();		
		}
	}
	/**
	 * Applies isopen to both alarms. When on, each alarm is set only if
	 * UtilDqq.differSetTimeAndNowTime accepts its time; when off, both are cancelled.
	 */
	private void alert() {
		Intent intent1 = new Intent(ActivityBabyPlanHuoDongCheck_dqq.this,AlarmReceiverHDStartAlarm_dqq.class);
		intent1.putExtra("alarm_id", id);
		PendingIntent sender1 = PendingIntent.getBroadcast(
				ActivityBabyPlanHuoDongCheck_dqq.this, alarm_id, intent1, 0);
		AlarmManager am1 = (AlarmManager) getSystemService(ALARM_SERVICE);
		if (isopen == 1) {
			if (UtilDqq.differSetTimeAndNowTime(alarmStart)) {
				am1.set(AlarmManager.RTC_WAKEUP, alarmStart, sender1);
			}
		} else am1.cancel(sender1);
		
		Intent intent2 = new Intent(ActivityBabyPlanHuoDongCheck_dqq.this,AlarmReceiverHDEndAlarm_dqq.class);
		intent2.putExtra("alarm_id2", id);
		PendingIntent sender2 = PendingIntent.getBroadcast(
				ActivityBabyPlanHuoDongCheck_dqq.this, alarm_id, intent2, 0);
		AlarmManager am2 = (AlarmManager) getSystemService(ALARM_SERVICE);
		if (isopen == 1) {
			if (UtilDqq.differSetTimeAndNowTime(alarmEnd) && UtilDqq.differSetTimeAndNowTime(alarmEnd)) {
				// When start equals end, the end alarm is cancelled so only the start alarm fires.
				if (alarmStart == alarmEnd) {
					am2.cancel(sender2);
				}
				else
				{
					am2.set(AlarmManager.RTC_WAKEUP, alarmEnd, sender2);
				}
				
			}
		} else am2.cancel(sender2);
		
	}
	/**
	 * Runs on the thread that created the activity, the UI thread, so each case can update views
	 * and show toasts. Each case checks msg.what and then the "fail:" marker in the body.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				String val = (String) msg.obj;
				// A failed load is ignored, so the fields stay empty.
				if (val.contains("fail:")) {
				}
				else{
					try {
						JSONObject jsonObject = new JSONObject(val);
						// The server sends isopen as a string, so it is parsed; a non-numeric
						// value lands in the catch and the views are left unfilled.
						isopen = Integer.parseInt(jsonObject.getString("isopen"));
						String content = jsonObject.getString("content");
						String name = jsonObject.getString("babyname");
						String title = jsonObject.getString("title");
						String startTime = jsonObject.getString("startTime");
						String endTime = jsonObject.getString("endTime");
						String calStart = jsonObject.getString("calStart");
						String calEnd = jsonObject.getString("calEnd");
						et_name.setText(name);
						et_content.setText(content);
						// The fields are rebuilt as date + space + time, which is the form
						// update() later splits.
						et_end_time.setText(calEnd+" "+endTime);
						et_start_time.setText(calStart+" "+startTime);
						et_title.setText(title);
						if (isopen == 1) {
							rb_yes.setChecked(true);
						}
						else {
							rb_no.setChecked(true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (msg.what == 2) {
				String val = (String) msg.obj;
				if (val.contains("fail:")) {
					Toast.makeText(ActivityBabyPlanHuoDongCheck_dqq.this, "删除失败", Toast.LENGTH_SHORT).show();
				}
				else{
					// Cancelling needs a PendingIntent with the same receiver class and request
					// code as the one set in alert(). Extras are not compared, so they are left
					// out here.
					Intent intent1 = new Intent(ActivityBabyPlanHuoDongCheck_dqq.this,AlarmReceiverHDStartAlarm_dqq.class);
					PendingIntent sender1 = PendingIntent.getBroadcast(
							ActivityBabyPlanHuoDongCheck_dqq.this, alarm_id, intent1, 0);
					AlarmManager am1 = (AlarmManager) getSystemService(ALARM_SERVICE);
					am1.cancel(sender1);
					
					Intent intent2 = new Intent(ActivityBabyPlanHuoDongCheck_dqq.this,AlarmReceiverHDEndAlarm_dqq.class);
					PendingIntent sender2 = PendingIntent.getBroadcast(
							ActivityBabyPlanHuoDongCheck_dqq.this, alarm_id, intent2, 0);
					AlarmManager am2 = (AlarmManager) getSystemService(ALARM_SERVICE);
					am2.cancel(sender2);
					Intent intent = new Intent();
					intent.setClass(ActivityBabyPlanHuoDongCheck_dqq.this,ActivityBabyPlanCalendar_dqq.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// FLAG_ACTIVITY_CLEAR_TOP brings back an existing calendar screen and removes
					// the activities above it, this one included.
					startActivity(intent);
				}
			}
			if (msg.what == 3) {
				String val = (String) msg.obj;
				if (val.contains("fail:")) {
					Toast.makeText(ActivityBabyPlanHuoDongCheck_dqq.this, "修改失败", Toast.LENGTH_SHORT).show();
				}
				else{
					// alert() must run before leaving the screen, because it uses the alarm times
					// and isopen set by update().
					alert();
					Intent intent = new Intent();
					intent.setClass(ActivityBabyPlanHuoDongCheck_dqq.this,ActivityBabyPlanCalendar_dqq.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
			if (msg.what == 4) {
				String val = (String) msg.obj;
				if (val.contains("fail:")) {
				}
				else{
					try {
						JSONObject jsonObject = new JSONObject(val);
						
						// Each member contributes its "alias" in server order.
						JSONArray myMembers = jsonObject.getJSONArray("myMembers");
						for (int i = 0; i < myMembers.length(); i++) {
							String membername = myMembers.getJSONObject(i).getString("alias");
							nameList.add(membername);
						}
						// "其他" is always appended last, even when there are no members.
						nameList.add("其他");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	/**
	 * The picker opens at the current time. The chosen start is kept only if it is later than now,
	 * and any previously chosen end is cleared.
	 */
	public void showDialog(){
		DateTimePickerDialog dialog = new DateTimePickerDialog(ActivityBabyPlanHuoDongCheck_dqq.this, System.currentTimeMillis());
		dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {				
			@Override
			public void OnDateTimeSet(AlertDialog dialog, long date) {	                
				setStartDate = UtilDqq.getStringDate(date);//时间选择器选择的时间
				String[] temp = setStartDate.split(" ");
				calStart = temp[0];
				startTime = temp[1];
				String[] date2 = calStart.split("-");
				String[] time = startTime.split(":");
				startYear = date2[0];
				int myear = Integer.valueOf(startYear);
				startMonth = date2[1];
				// Calendar.MONTH is zero-based, so "05" becomes 4.
				int mmonth = Integer.valueOf(startMonth)-1;
				startDay = date2[2];
				int mday = Integer.valueOf(startDay);
				int mhour = Integer.valueOf(time[0]);
				int mminute = Integer.valueOf(time[1]);
				btAlarmCalendar1.set(Calendar.YEAR, myear);
				btAlarmCalendar1.set(Calendar.MONTH, mmonth);
				btAlarmCalendar1.set(Calendar.DAY_OF_MONTH, mday);
				btAlarmCalendar1.set(Calendar.HOUR_OF_DAY, mhour);
				btAlarmCalendar1.set(Calendar.MINUTE, mminute);
				btAlarmCalendar1.set(Calendar.SECOND, 0);
				btAlarmCalendar1.set(Calendar.MILLISECOND, 0);
				// alarmStart is updated even when the check below rejects the time; only the text
				// field is cleared.
				alarmStart = btAlarmCalendar1.getTimeInMillis();//将此时间转成毫秒数
				SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String nowDate = UtilDqq.getNowStringDate();
				try {
					Date d1 = formatter.parse(setStartDate);
					Date d2 = formatter.parse(nowDate);
					// Both times are parsed at minute precision, so a start in the current minute
					// counts as not later than now and is rejected.
					if (d1.getTime() <= d2.getTime()) {
						Toast.makeText(ActivityBabyPlanHuoDongCheck_dqq.this, "设置时间不能小于当前时间", Toast.LENGTH_SHORT).show();
						et_start_time.setText("");
					}
					else{
						et_start_time.setText(setStartDate);
						// The end time is cleared so it must be picked again and checked against
						// the new start.
						et_end_time.setText("");
					}
				} catch (Exception e) {
					e.printStackTrace();
			}
			}
		});			
		dialog.show();
	}
	/**
	 * Same parsing as showDialog for the end time. The end is checked against whatever start text
	 * the field holds now.
	 */
	public void showDialog2(){
		
		DateTimePickerDialog dialog = new DateTimePickerDialog(ActivityBabyPlanHuoDongCheck_dqq.this, System.currentTimeMillis());
		dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {				
			@Override
			public void OnDateTimeSet(AlertDialog dialog, long date) {	                
				setEndDate = UtilDqq.getStringDate(date);//时间选择器选择的时间
				String[] temp = setEndDate.split(" ");
				calEnd = temp[0];
				endTime = temp[1];
				String[] date2 = calEnd.split("-");
				String[] time = endTime.split(":");
				endYear = date2[0];
				int myear = Integer.valueOf(endYear);
				endMonth = date2[1];
				int mmonth = Integer.valueOf(endMonth)-1;
				endDay = date2[2];
				int mday = Integer.valueOf(endDay);
				int mhour = Integer.valueOf(time[0]);
				int mminute = Integer.valueOf(time[1]);
				btAlarmCalendar2.set(Calendar.YEAR, myear);
				btAlarmCalendar2.set(Calendar.MONTH, mmonth);
				btAlarmCalendar2.set(Calendar.DAY_OF_MONTH, mday);
				btAlarmCalendar2.set(Calendar.HOUR_OF_DAY, mhour);
				btAlarmCalendar2.set(Calendar.MINUTE, mminute);
				btAlarmCalendar2.set(Calendar.SECOND, 0);
				btAlarmCalendar2.set(Calendar.MILLISECOND, 0);
				alarmEnd = btAlarmCalendar2.getTimeInMillis();//将此时间转成毫秒数
				l_toEnd = UtilDqq.getLongTime(setEndDate);
				setStartDate = et_start_time.getText().toString().trim();
				l_startTo = UtilDqq.getLongTime(setStartDate);
				// Uses strict less-than, so an end equal to the start is accepted; alert() then
				// drops the end alarm.
				if (l_toEnd < l_startTo) {
					et_end_time.setText("");
					Toast.makeText(ActivityBabyPlanHuoDongCheck_dqq.this, "结束时间不能小于开始时间", Toast.LENGTH_SHORT).show();
				}
				else {
					et_end_time.setText(setEndDate);
				}					
			}
		});			
		dialog.show();
	}
}
