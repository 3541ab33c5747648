/*
 * Runs an Android form for adding an activity plan, with a baby name, start and end date-times, a
 * title, content and an alarm on/off choice. On creation both time fields are filled from the
 * first "scheduleDate" intent extra plus the current time, and a background thread fetches member
 * aliases that the shared handler appends to nameList for the name picker. submit parses the
 * fields into alarm times, checks the required ones and posts the plan as JSON on a background
 * thread. The handler then reads the returned "_id", schedules the start and end broadcasts
 * through alert(), and returns to the calendar screen.
 */
package com.valrerex;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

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

public class ActivityBabyPlanHuoDong_dqq extends BaseActivity_dqq {

	private TextView tvAppname, tvTitle;
	private Button bt_complete;
	private EditText et_name, et_start_time, et_end_time, et_title, et_content; 

	private String name = "", title = "", content = "",
			startTime = "", endTime = "";
	/**
	 * Set by isopen(View) from the radio buttons, posted as the "isopen" field, and checked by
	 * alert() before either alarm is scheduled.
	 */
	private int isopen = 1;//0不开启闹钟，1开启闹钟
	/**
	 * Posted unchanged as "plantype" with every plan from submit.
	 */
	private int plantype = 3;

	/**
	 * Rebuilt in submit from the start field, with seconds and milliseconds zeroed so alarmStart
	 * falls on a whole minute.
	 */
	private Calendar btAlarmCalendar1 = Calendar.getInstance();// 闹钟关于时间的对象
	private Calendar btAlarmCalendar2 = Calendar.getInstance();// 闹钟关于时间的对象
	/**
	 * Filled only from the intent extra; getScheduleDate reads index 0 and keeps the previous list
	 * when the extra is absent.
	 */
	private ArrayList<String> scheduleDate = null;//日历里的时间
	private String setStartDate = "";
	private String setEndDate = "";
	
	/**
	 * The date part of each field, text before the space, split on "-" in submit and posted as
	 * "calStart" and "calEnd".
	 */
	private String calStart = "";
	private String calEnd = "";

	private PickDialog pickDialog;
	private LoggerDqq mLogger = LoggerDqq.getLogger();
	/**
	 * Holds aliases in server order with "其他" last, so a picker position indexes straight into
	 * this list.
	 */
	private ArrayList<String> nameList = new ArrayList<String>();
	/**
	 * Epoch milliseconds set in submit and read by alert(); l_startTo and l_toEnd are used only by
	 * showDialog2.
	 */
	private long alarmStart;//闹钟第1次响的时间
	private long alarmEnd;
	private long l_startTo,l_toEnd;
	/**
	 * Server "_id" of the saved plan, passed as a string extra to both receivers; alarm_id holds
	 * its int form.
	 */
	private String id;
	private LinearLayout ll_bottom;//当前页面底部的区域
	/**
	 * Created with the activity on the main thread, so handleMessage runs there; what 1 carries
	 * the addplan reply and what 2 the member list, and any reply containing "fail:" is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				String val = (String) msg.obj;
				if (!val.contains("fail:")) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(val);
						id = jsonObject.getString("_id");
					
						// The numeric id becomes the PendingIntent request code in alert(). If
						// parsing throws, no alarm is scheduled and the user stays on this
						// screen.
						alarm_id = UtilDqq.strToInt(id);
						
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}

					// Must follow the parse above, because alert() reads id and alarm_id for the
					// extras and request codes.
					alert();//调用闹钟
					
					Intent intent = new Intent(ActivityBabyPlanHuoDong_dqq.this,
							ActivityBabyPlanCalendar_dqq.class);
					// 清除目标activity之上的activity
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();

				}
			}
			
			if (msg.what == 2) {
				String val = (String) msg.obj;
				if (!val.contains("fail:")) {
					JSONObject jsonobject;
					try {
						jsonobject = new JSONObject(val);
						// For example, {"myMembers":[{"alias":"A"},{"alias":"B"}]} leaves nameList
						// as A, B, 其他.
						JSONArray myMembers = jsonobject
								.getJSONArray("myMembers");
						for (int i = 0; i < myMembers.length(); i++) {
							String membername = myMembers.getJSONObject(i)
									.getString("alias");
							nameList.add(membername);
						}
						// Selecting this last entry clears the name field and opens the keyboard
						// for free text instead of copying it.
						nameList.add("其他");

							
					} catch (Exception e) {
						// A parse failure partway through keeps the aliases already added but
						// omits the final "其他" entry.
						e.printStackTrace();
					}

				}
			}
		}
	};

	/**
	 * Request code for both PendingIntents in alert(); the broadcasts stay distinct because their
	 * receiver classes differ.
	 */
	private int alarm_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, which is why it sits above the layout call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_babyplan_huodong_dqq);

		initView();
		tvAppname = (TextView) findViewById(R.id.tvAppname);
		tvAppname.setText("返回");
		tvTitle = (TextView) findViewById(R.id.tvHeadtitle);
		tvTitle.setText("活动计划");

		tvAppname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityBabyPlanHuoDong_dqq.this.finish();
			}
		});
		bt_complete = (Button) findViewById(R.id.btnComplete);
		bt_complete.setVisibility(View.VISIBLE);
		bt_complete.setText("完成");
		
	}

	private void initView() {

		et_name = (EditText) findViewById(R.id.et_huo_name);
		et_start_time = (EditText) findViewById(R.id.et_huo_start_time);
		et_end_time = (EditText) findViewById(R.id.et_huo_end_time);
		et_title = (EditText) findViewById(R.id.et_huo_title);
		et_content = (EditText) findViewById(R.id.et_huo_content);

		// Both time strings are overwritten in submit, so these initial values only matter if
		// submit never parses a field.
		calStart = getScheduleDate();
		startTime = UtilDqq.getNowStringTime();
		endTime = UtilDqq.getNowStringTime();
		
		// Returning true consumes every touch so the field never takes focus or shows a keyboard;
		// the picker opens on ACTION_UP only.
		et_start_time.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent mEvent) {
				switch (mEvent.getAction()) {
				case MotionEvent.ACTION_UP:

					showDialog();
					break;

				}
				return true;
			}

		});
		
		et_end_time.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent mEvent) {
				switch (mEvent.getAction()) {
				case MotionEvent.ACTION_UP:

					showDialog2();
					break;

				}
				return true;
			}

		});
		
		calEnd = getScheduleDate();
		// Each getScheduleDate call rereads the intent; the prefilled text is a date, a space,
		// then hours:minutes, the shape submit splits.
		if (getScheduleDate() != null) {
			et_start_time.setText(getScheduleDate()+ " " + UtilDqq.getNowStringTime());
			et_end_time.setText(getScheduleDate()+ " " + UtilDqq.getNowStringTime());
		}
		ll_bottom = (LinearLayout) findViewById(R.id.ll_activity_bottom);
		ll_bottom.setVisibility(View.GONE);
			
		// The fetch runs in the background, so opening the picker before the reply shows an empty
		// or partial list.
		analyzeBabyName();
		et_name.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent mEvent) {
				switch (mEvent.getAction()) {
				case MotionEvent.ACTION_UP:
					et_name.requestFocus();
					// A new dialog is built on each tap, with only the list-item callback acting.
					pickDialog = new PickDialog(ActivityBabyPlanHuoDong_dqq.this,
							getString(R.string.title), new PickDialogListener() {

								@Override
								public void onRightBtnClick() {

								}

								@Override
								public void onListItemLongClick(int position,
										String string) {

								}

								@Override
								public void onListItemClick(int position,
										String string) {
									String namePosition = nameList.get(position);
									if (!namePosition.equals("其他")) {
									
									et_name.setText(namePosition);
									}else {
										et_name.setText("");
										// The task cancels its own timer on the first run, so it
										// fires once, 300 ms after the field is cleared.
										final Timer timer = new Timer();
										timer.schedule(new TimerTask() {
											public void run() {
												timer.cancel();
												InputMethodManager inputManager = (InputMethodManager)et_name.getContext().getSystemService(INPUT_METHOD_SERVICE); 
										        inputManager.showSoftInput(et_name, 0);
																							}
										}, 300);
										
									}
								}

								@Override
								public void onLeftBtnClick() {

								}

								@Override
								public void onCancel() {

								}
							});
					pickDialog.show();

					// Loads whatever nameList holds 300 ms after the dialog is shown, not when the
					// member reply arrives.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							pickDialog.initListViewData(nameList);
						}
					}, 300);

					break;
				}
				return true;
			}

		});
	}

	/**
	 * Requests members for the logged-in application name on a worker thread; an empty result
	 * sends no message, leaving nameList empty.
	 */
	private void analyzeBabyName() {
		new Thread(new Runnable() {
			@Override
			public void run() {

				JY_11dwApplication app = (JY_11dwApplication) getApplication();
				String name = app.getName();
				String url = "http://api.babyplan.example:6112/getmymembers/" + name
						+ "/50/0";
				String result = new HttpClientUti().Get(url, app);
				if (!TextUtils.isEmpty(result)) {
					handler.sendMessage(Message.obtain(handler, 2, result));

				}
			}
		}).start();
	}

	/**
	 * Returns the first date string of the list passed in by the launching screen.
	 */
	public String getScheduleDate() {
		Intent intent = this.getIntent();
		if (intent.getStringArrayListExtra("scheduleDate") != null) {
			scheduleDate = intent.getStringArrayListExtra("scheduleDate");
		}
		String scheduleDateStr = scheduleDate.get(0);
		return scheduleDateStr;
	}
	/**
	 * Handles a radio button click; an event for a button that is not checked leaves isopen
	 * unchanged.
	 */
	public void isopen(View v){
    	boolean checked = ((RadioButton) v).isChecked();
    	if (checked) {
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
	 * Splits each time field on the space, then on "-" and ":"; a month of 5 becomes Calendar
	 * index 4, since Calendar months count from zero.
	 */
	public void submit(View v) {
		name = et_name.getText().toString().trim();
		title = et_title.getText().toString().trim();
		startTime = et_start_time.getText().toString().trim();
		// From here startTime holds only the time part, which is what the required-field check
		// below and the posted "startTime" use.
		if (!TextUtils.isEmpty(startTime)) {
			String [] mStart = startTime.split(" ");
			calStart = mStart[0];
			startTime = mStart[1];
			String[] date2 = calStart.split("-");
			String [ ] time = startTime.split(":");
			
			int myear =Integer.valueOf(date2[0]);
			int mmonth =Integer.valueOf(date2[1]) - 1;
			int mday = Integer.valueOf(date2[2]);
			int mhour = Integer.valueOf(time[0]);
			int mminute = Integer.valueOf(time[1]);
			
			btAlarmCalendar1.set(Calendar.YEAR, myear);
			btAlarmCalendar1.set(Calendar.MONTH, mmonth);
			btAlarmCalendar1.set(Calendar.DAY_OF_MONTH, mday);
			btAlarmCalendar1.set(Calendar.HOUR_OF_DAY, mhour);
			btAlarmCalendar1.set(Calendar.MINUTE, mminute);
			btAlarmCalendar1.set(Calendar.SECOND, 0);
			btAlarmCalendar1.set(Calendar.MILLISECOND, 0);
			alarmStart = btAlarmCalendar1.getTimeInMillis();
		}
		
		endTime = et_end_time.getText().toString().trim();
		if (!TextUtils.isEmpty(endTime)) {
			String [] mEnd = endTime.split(" ");
			calEnd = mEnd[0];
			endTime = mEnd[1];
			String[] date2 = calEnd.split("-");
			String [ ] time = endTime.split(":");
			
			int myear =Integer.valueOf(date2[0]);
			int mmonth =Integer.valueOf(date2[1]) - 1;
			int mday = Integer.valueOf(date2[2]);
			int mhour = Integer.valueOf(time[0]);
			int mminute = Integer.valueOf(time[1]);
			
			btAlarmCalendar2.set(Calendar.YEAR, myear);
			btAlarmCalendar2.set(Calendar.MONTH, mmonth);
			btAlarmCalendar2.set(Calendar.DAY_OF_MONTH, mday);
			btAlarmCalendar2.set(Calendar.HOUR_OF_DAY, mhour);
			btAlarmCalendar2.set(Calendar.MINUTE, mminute);
			btAlarmCalendar2.set(Calendar.SECOND, 0);
			btAlarmCalendar2.set(Calendar.MILLISECOND, 0);
			alarmEnd = btAlarmCalendar2.getTimeInMillis();
		}
		
		content = et_content.getText().toString().trim();
		// Only the first failing check is shown; content may be left empty.
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "姓名不能为空！！", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(title)) {
			Toast.makeText(this, "标题不能为空！！", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(startTime)) {
			Toast.makeText(this, "开始时间不能为空！！", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(endTime)) {
			Toast.makeText(this, "结束时间不能为空！！", Toast.LENGTH_SHORT).show();
		}else {
			
			// The post runs off the main thread, and its non-empty reply returns through the
			// handler as what 1.
			new Thread(new Runnable() {
				@Override
				public void run() {

					String url = "http://api.babyplan.example:6112/addplan";
					JSONObject jsonobj;
					JY_11dwApplication app = (JY_11dwApplication) getApplication();
					String username = app.getName();
					String params = "";
					try {
						jsonobj = new JSONObject();
						jsonobj.put("plantype", plantype);
						jsonobj.put("babyname", name);
						jsonobj.put("isopen", isopen);
						jsonobj.put("startTime", startTime);
						jsonobj.put("endTime", endTime);
						jsonobj.put("calStart", calStart);
						jsonobj.put("calEnd", calEnd);
						jsonobj.put("title", title);
						jsonobj.put("content", content);
						// The application name is posted as both "username" and "myname".
						jsonobj.put("username", username);
						jsonobj.put("myname", username);

						params = jsonobj.toString();
					} catch (Exception e) {
						mLogger.e(e.getStackTrace().toString());
					}
					String result = new HttpClientUti().Post(params, url, app);
					if (!TextUtils.isEmpty(result)) {
						handler.sendMessage(Message.obtain(handler, 1, result));

					}
				}
			}).start();

		}

	}
	/**
	 * 根据开始和结束时间设置闹钟
	 */
	private void alert() {
		Intent intent1 = new Intent(ActivityBabyPlanHuoDong_dqq.this, AlarmReceiverHDStartAlarm_dqq.class);
		intent1.putExtra("alarm_id", id);
		// Flags 0 means a matching existing PendingIntent is reused rather than replaced.
		PendingIntent sender1 = PendingIntent.getBroadcast(
				ActivityBabyPlanHuoDong_dqq.this, alarm_id, intent1,
				0);

		// 创建闹钟管理对象
		AlarmManager am1 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		if (isopen == 1) {
			//对设置时间和现在的时间进行比较，大于现在时间才有效
			if (UtilDqq.differSetTimeAndNowTime(alarmStart)) {
				am1.set(AlarmManager.RTC_WAKEUP, alarmStart, sender1);
			}
			

		}
		
		Intent intent2 = new Intent(ActivityBabyPlanHuoDong_dqq.this, AlarmReceiverHDEndAlarm_dqq.class);
		intent2.putExtra("alarm_id2",id);
		PendingIntent sender2 = PendingIntent.getBroadcast(
				ActivityBabyPlanHuoDong_dqq.this, alarm_id, intent2,
				0);

		// 创建闹钟管理对象
		AlarmManager am2 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		if (isopen == 1) {
			//对设置时间和现在的时间进行比较，大于现在时间才有效
			if (UtilDqq.differSetTimeAndNowTime(alarmEnd)) {
				// Equal start and end times, which showDialog2 allows, schedule no end alarm and
				// cancel any pending one with the same intent.
				if (alarmStart == alarmEnd) {
					//设置闹钟第一次响和第二次响相同的时间不响
					am2.cancel(sender2);
				}else {
					am2.set(AlarmManager.RTC_WAKEUP, alarmEnd, sender2);
				}
				
			}
		}
		

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			//监听后退键和重写后退键
			if (keyCode == KeyEvent.KEYCODE_BACK &&
					event.getRepeatCount() == 0) {
				// Back goes to the calendar with CLEAR_TOP instead of the default back navigation;
				// only the first press of a repeat counts.
				Intent intent = new Intent(ActivityBabyPlanHuoDong_dqq.this, ActivityBabyPlanCalendar_dqq.class);
		        // 清除目标activity之上的activity
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivity(intent);
				finish();
				return false;
			}
			return false;
		}
		@SuppressWarnings("deprecation")
		public void showDialog(){
		    // The picker opens at the current time regardless of what the field already holds.
		    DateTimePickerDialog dialog = new DateTimePickerDialog(this, System.currentTimeMillis());
		    dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
		        //    回调
		        @Override
		        public void OnDateTimeSet(AlertDialog dialog, long date) {
		        	    //根据选择的时间设置到editext上
		            setStartDate =UtilDqq.getStringDate(date);//把毫秒值转为特定的固定格式的字符串
		            // Both values are parsed at minute precision, so a picked time in the current
		            // minute counts as equal to now and is rejected.
		            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		            String nowDate = UtilDqq.getNowStringDate();
		            try {
						Date d1 = formatter.parse(setStartDate);
						Date d2 = formatter.parse(nowDate);
						if (d1.getTime() <= d2.getTime()) {
							Toast.makeText(ActivityBabyPlanHuoDong_dqq.this, "设置时间不能小于当前时间", Toast.LENGTH_SHORT).show();
							et_start_time.setText("");
						}else {
							et_start_time.setText(setStartDate);
							// A new valid start always clears the end field, forcing the end to be
							// picked again against it.
							et_end_time.setText("");//开始时间有效时清空结束时间
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
		        	
		        }
		    });
		    dialog.show();
		}
		
		@SuppressWarnings("deprecation")
		public void showDialog2(){
		    DateTimePickerDialog dialog = new DateTimePickerDialog(this, System.currentTimeMillis());
		    dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
		        //    回调
		        @Override
		        public void OnDateTimeSet(AlertDialog dialog, long date) {
		            setEndDate =UtilDqq.getStringDate(date);//把毫秒值转为特定的固定格式的字符串
		            //把选择的时间转换为毫秒
		            l_toEnd = UtilDqq.getLongTime(setEndDate);
		            //获取第1个选择的时间,并转换为毫秒
		            setStartDate = et_start_time.getText().toString().trim();
		            l_startTo = UtilDqq.getLongTime(setStartDate);
		        	if (l_toEnd < l_startTo) {
						et_end_time.setText("");
						Toast.makeText(ActivityBabyPlanHuoDong_dqq.this, "结束时间不能小于开始时间", Toast.LENGTH_SHORT).show();
					} else {
						et_end_time.setText(setEndDate);
					}
		        	
		        }
		    });
		    dialog.show();
		}

	}
