/*
 * Collects a child pickup plan (name, title, content, start time, enabled flag, repeat mode and
 * weekdays), posts it as JSON to the plan server, and on success schedules a single AlarmManager
 * broadcast to AlarmReceiverJS_dqq. When the screen is built, analyzeBabyName fetches member
 * aliases on a worker thread, and handler message 2 turns them into nameList, which the name
 * picker shows. radio() sets repeat1 and installs the start-time picker that fits the mode; those
 * pickers write btAlarmCalendar or alertTime, which alert() later reads. submit validates the
 * fields and posts on a worker thread; handler message 1 stores the returned _id, calls alert()
 * and opens the display screen.
 */
package com.valrerex;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.valrerex.datedialog.DateTimePickerDialog;
import com.valrerex.datedialog.PickDialog;
import com.valrerex.datedialog.PickDialogListener;
import com.valrerex.reveiver.dqq.AlarmReceiverJS_dqq;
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

public class ActivityBabyPlanJieSong_dqq extends BaseActivity_dqq {
	private EditText et_name, et_title, et_start_time,et_content;
	private RadioButton rb_mt, rb_zdy, rb_ztxyc, rb_zyzzw;
	private LinearLayout ll_zdy,ll_plan_bottom;
	private Button bt_complete;
	private TextView tvAppname, tvTitle, tv_start_time;

	/**
	 * repeat2 holds the chosen weekday numbers joined by commas, 1 for Monday through 7 for
	 * Sunday, built by weekRepeat; setDate and nowDate are "yyyy-MM-dd HH:mm" strings used only by
	 * showDialog.
	 */
	private String name = "", title = "", content = "", startTime = "",
			repeat2 = "", setDate = "", nowDate = "";// 宝贝姓名、标题，内容，开始时间，一周闹钟设置哪几天
	/**
	 * Fixed weekday lists in the same 1–7 numbering as repeat2; alert() uses monToFriAlarm for
	 * mode 3 and everyday for mode 2.
	 */
	private String monToFriAlarm = "1,2,3,4,5",
			everyday = "1,2,3,4,5,6,7";
	private CheckBox cb_Monday, cb_Tuesday, cb_Wednesday, cb_Thursday,
			cb_Friday, cb_Saturday, cb_Sunday;
	
	/**
	 * repeat1 codes: 1 one-shot date and time, 2 uses everyday, 3 uses monToFriAlarm, 4 uses the
	 * custom repeat2; the default 3 matches rb_zyzzw being checked in initView. isopen is 1 or 0
	 * from isopen(); plantype is sent unchanged.
	 */
	private int repeat1 = 3, isopen = 1, plantype = 1;

	/**
	 * Mirror the repeatArray entries after weekRepeat and are read only to detect that no day is
	 * set.
	 */
	boolean repeat_1 = false, repeat_2 = false, repeat_3 = false,
			repeat_4 = false, repeat_5 = false, repeat_6 = false,
			repeat_7 = false;
	/**
	 * Scratch array, index 0 for Monday through 6 for Sunday; week() fills it and weekRepeat
	 * zeroes it again.
	 */
	int[] repeatArray = new int[7];
	/**
	 * Holds the picked time of day on today's date; alert() adds whole-day offsets to it, and
	 * showDialog also passes it to UtilDqq.alarmTime.
	 */
	private Calendar btAlarmCalendar = Calendar.getInstance();
	/**
	 * Epoch milliseconds for one-shot mode, set only when showDialog accepts a date; it stays 0
	 * until then.
	 */
	public long alertTime = 0;
	
	private LoggerDqq mLogger = LoggerDqq.getLogger();
	private PickDialog pickDialog;
	/**
	 * Filled asynchronously by handler message 2, with "其他" appended last; the name picker indexes
	 * into it by position.
	 */
	private ArrayList<String> nameList = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.babyplan_select_check_dqq);
		initView();
		// Installs the time-only picker that fits the default mode 3.
		dateDialog();
	}

	private void initView() {
		et_name = (EditText) findViewById(R.id.et_name);
		et_start_time = (EditText) findViewById(R.id.et_start_time);
		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);
		rb_mt = (RadioButton) findViewById(R.id.rb_mt);
		rb_zdy = (RadioButton) findViewById(R.id.rb_zdy);
		rb_ztxyc = (RadioButton) findViewById(R.id.rb_ztxyc);
		rb_zyzzw = (RadioButton) findViewById(R.id.rb_zyzzw);
		rb_zyzzw.setChecked(true);

		cb_Monday = (CheckBox) findViewById(R.id.cb_Monday);
		cb_Tuesday = (CheckBox) findViewById(R.id.cb_Tuesday);
		cb_Wednesday = (CheckBox) findViewById(R.id.cb_Wednesday);
		cb_Thursday = (CheckBox) findViewById(R.id.cb_Thursday);
		cb_Friday = (CheckBox) findViewById(R.id.cb_Friday);
		cb_Saturday = (CheckBox) findViewById(R.id.cb_Saturday);
		cb_Sunday = (CheckBox) findViewById(R.id.cb_Sunday);
		
		ll_zdy = (LinearLayout) findViewById(R.id.ll_zidingyi);
		ll_plan_bottom = (LinearLayout) findViewById(R.id.ll_plan_bottom);
		ll_plan_bottom.setVisibility(View.GONE);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_start_time.setText("接送时间:");
		tvAppname = (TextView) findViewById(R.id.tvAppname);
		tvAppname.setText("返回");
		tvTitle = (TextView) findViewById(R.id.tvHeadtitle);
		tvTitle.setText("接送计划");
		tvAppname
		.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			ActivityBabyPlanJieSong_dqq.this.finish();
			}
		});
		bt_complete = (Button) findViewById(R.id.btnComplete);
		bt_complete.setVisibility(View.VISIBLE);
		bt_complete.setText("完成");
		// Starts the member fetch early; if the user opens the picker before the reply arrives,
		// the list shown is empty.
		analyzeBabyName();
		et_name.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Only ACTION_UP opens the picker, and returning true consumes every touch, so
				// tapping never gives the field the keyboard by itself.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					et_name.requestFocus();
					pickDialog = new PickDialog(ActivityBabyPlanJieSong_dqq.this, getString(R.string.title), new PickDialogListener() {

						@Override
						public void onRightBtnClick() {
							
						}
						
						@Override
						public void onListItemLongClick(int position, String string) {
							
						}

						@Override
						public void onListItemClick(int position, String string) {
							// The position maps to nameList in the same order that was handed to
							// initListViewData.
							String namePosition = nameList.get(position);
							if (!namePosition.equals("其他")) {
								et_name.setText(namePosition);
							}else {
								et_name.setText("");
								// Waits 300 ms after the "其他" choice before requesting the soft
								// keyboard, and the timer cancels itself after its one run.
								final Timer timer = new Timer();
								timer.schedule(new TimerTask() {
									public void run() {
										InputMethodManager inputManager = 
												(InputMethodManager) et_name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
										inputManager.showSoftInput(et_name, 0);
										timer.cancel();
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
					// Posted to the UI thread and delivered 300 ms after show(), so the list is
					// filled after the dialog is already showing.
					new Handler().postDelayed(new Runnable(){
						public void run() {
							pickDialog.initListViewData(nameList);
						}
					}, 300);
				}
				return true;
			}
		});
	}
	
	/**
	 * 获取绑定宝贝名称
	 */
	private void analyzeBabyName() {
		// The HTTP Get runs off the main thread; a non-empty reply goes to handler as message 2 on
		// the UI thread, and an empty one is dropped, leaving nameList empty.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JY_11dwApplication app = (JY_11dwApplication) getApplication();
				String name = app.getName();
				String url = "http://plans.example:6112/getmymembers/" + name + "/50/0";
				String result = new HttpClientUti().Get(url, app);
				if(!TextUtils.isEmpty(result)){
					handler.sendMessage(Message.obtain(handler, 2, result));
				}
			}
		}).start();
	}
	
	/**
	 * 是否启用
	 * 
	 * @param v
	 */
	public void isopen(View v) {
		// Acts only when the button becomes checked; R.id.rb_yes gives 1 and R.id.rb_no gives 0,
		// and other ids leave isopen unchanged.
		boolean is = ((RadioButton) v).isChecked();
		if (is)
			switch (v.getId()) {
			case R.id.rb_yes:
				isopen = 1;
				break;
			case R.id.rb_no:
				isopen = 0;
				break;
			}
	}

	/**
	 * 按哪天重复
	 */
	public void week() {
		// Copies each weekday checkbox into repeatArray as 1 or 0, Monday at index 0.
		if (cb_Monday.isChecked())
			repeatArray[0] = 1;
		else
			repeatArray[0] = 0;

		if (cb_Tuesday.isChecked())
			repeatArray[1] = 1;
		else
			repeatArray[1] = 0;

		if (cb_Wednesday.isChecked())
			repeatArray[2] = 1;
		else
			repeatArray[2] = 0;

		if (cb_Thursday.isChecked())
			repeatArray[3] = 1;
		else
			repeatArray[3] = 0;

		if (cb_Friday.isChecked())
			repeatArray[4] = 1;
		else
			repeatArray[4] = 0;

		if (cb_Saturday.isChecked())
			repeatArray[5] = 1;
		else
			repeatArray[5] = 0;

		if (cb_Sunday.isChecked())
			repeatArray[6] = 1;
		else
			repeatArray[6] = 0;
	}

	/**
	 * 周循环
	 */
	public void weekRepeat() {
		// Builds repeat2 from the checkboxes: Monday and Wednesday give "1,3,", Sunday alone gives
		// "7", Monday and Sunday give "1,7"; a trailing comma remains whenever Sunday is
		// unchecked.
		week();
		repeat2 = "";
		if (repeatArray[0] == 1) {
			repeat2 = repeat2 + "1,";
			repeat_1 = true;
		} else {
			repeat_1 = false;
		}

		if (repeatArray[1] == 1) {
			repeat2 = repeat2 + "2,";
			repeat_2 = true;
		} else {
			repeat_2 = false;
		}

		if (repeatArray[2] == 1) {
			repeat2 = repeat2 + "3,";
			repeat_3 = true;
		} else {
			repeat_3 = false;
		}

		if (repeatArray[3] == 1) {
			repeat2 = repeat2 + "4,";
			repeat_4 = true;
		} else {
			repeat_4 = false;
		}

		if (repeatArray[4] == 1) {
			repeat2 = repeat2 + "5,";
			repeat_5 = true;
		} else {
			repeat_5 = false;
		}

		if (repeatArray[5] == 1) {
			repeat2 = repeat2 + "6,";
			repeat_6 = true;
		} else {
			repeat_6 = false;
		}

		if (repeatArray[6] == 1) {
			repeat2 = repeat2 + "7";
			repeat_7 = true;
		} else {
			repeat_7 = false;
		}
		// With no day checked, repeat2 ends empty, which submit rejects only in mode 4.
		if (!repeat_7 && !repeat_6 && !repeat_5 && !repeat_4 && !repeat_3
				&& !repeat_2 && !repeat_1)
			repeat2 = "";
		// Clears the scratch array so the next call starts from zeros.
		for (int i = 0; i < repeatArray.length; i++) {
			repeatArray[i] = 0;
		}
	}

	/**
	 * 将全部的单选按钮设为不选中
	 */
	public void checkFalse() {
		// Used by radio() so that only the clicked button ends up checked.
		rb_mt.setChecked(false);
		rb_ztxyc.setChecked(false);
		rb_zyzzw.setChecked(false);
		rb_zdy.setChecked(false);

	}

	/**
	 * 选择重复周期
	 * 
	 * @param v
	 */
	public void radio(View v) {
		// Ignores uncheck events. Each case clears et_start_time because mode 1 fills it with a
		// date and time while the other modes fill it with a time only.
		boolean b = ((RadioButton) v).isChecked();
		if (b) {
			checkFalse();
			switch (v.getId()) {
			case R.id.rb_ztxyc:
				rb_ztxyc.setChecked(true);
				repeat1 = 1;
				ll_zdy.setVisibility(View.GONE);// 自定义布局隐藏
				et_start_time.setText("");
				// Mode 1 replaces the field's touch listener with the date-time picker; the other
				// modes reinstall the time-only one through dateDialog.
				et_start_time.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							showDialog();
						}
						return true;
					}
				});
				break;
			case R.id.rb_mt:
				rb_mt.setChecked(true);
				repeat1 = 2;
				ll_zdy.setVisibility(View.GONE);// 自定义布局隐藏
				et_start_time.setText("");
				dateDialog();
				break;
			case R.id.rb_zyzzw:
				rb_zyzzw.setChecked(true);
				repeat1 = 3;
				ll_zdy.setVisibility(View.GONE);// 自定义布局隐藏
				et_start_time.setText("");
				dateDialog();
				break;
			case R.id.rb_zdy:
				rb_zdy.setChecked(true);
				repeat1 = 4;

				ll_zdy.setVisibility(View.VISIBLE);// 自定义布局显示
				et_start_time.setText("");
				dateDialog();
				// Fills repeatArray from the current boxes; submit recomputes it anyway through
				// weekRepeat.
				week();
				break;
			}
		}
	}
	/**
	 * 完成添加计划事件
	 * 
	 * @param v
	 */
	public void submit(View v) {
		// Runs first so repeat2 reflects the boxes at submit time. Checks go in order name,
		// weekdays (mode 4 only), title, start time; the first failure shows a toast and nothing
		// is sent. Content may be empty.
		weekRepeat();
		name = et_name.getText().toString().trim();
		title = et_title.getText().toString().trim();
		startTime = et_start_time.getText().toString().trim();
		content = et_content.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(ActivityBabyPlanJieSong_dqq.this, "姓名不能为空！！", Toast.LENGTH_SHORT)
					.show();
		} else if (repeat1 == 4 && TextUtils.isEmpty(repeat2)) {
			Toast.makeText(ActivityBabyPlanJieSong_dqq.this, "星期不能为空！！",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(title)) {
			Toast.makeText(ActivityBabyPlanJieSong_dqq.this, "标题不能为空！！", Toast.LENGTH_SHORT)
					.show();
		} else if (TextUtils.isEmpty(startTime)) {
			Toast.makeText(ActivityBabyPlanJieSong_dqq.this, "开始时间不能为空！！",
					Toast.LENGTH_SHORT).show();
		}else {
			// The worker thread reads the fields assigned just above and posts them; a non-empty
			// reply becomes handler message 1.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String url = "http://plans.example:6112/addplan";
					JY_11dwApplication app = (JY_11dwApplication) getApplication();
					String username = app.getName();
					String params = "";
					try {
						JSONObject jsonobj = new JSONObject();
						jsonobj.put("plantype", plantype);
						jsonobj.put("username", username);
						jsonobj.put("babyname", name);
						jsonobj.put("isopen", isopen);
						jsonobj.put("repeat1", repeat1);
						jsonobj.put("repeat2", repeat2);
						jsonobj.put("startTime", startTime);
						jsonobj.put("title", title);
						jsonobj.put("content", content);
						jsonobj.put("myname", username);
						params = jsonobj.toString();
					} catch (Exception e) {
						// If building the JSON throws, params stays empty and is still posted.
						mLogger.e(e.getStackTrace().toString());
					}
					String result = new HttpClientUti().Post(params, url, app);
					if(!TextUtils.isEmpty(result)){
						handler.sendMessage(Message.obtain(handler, 1, result));
					}
				}
			}).start();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}
	
	/**
	 * Runs on the thread that builds the activity, so the worker threads report back through it.
	 * Any reply containing "fail:" is ignored for both message kinds.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {//添加计划
				String val = (String) msg.obj;
				if(!val.contains("fail:")){
					try {
						JSONObject jsonObject = new JSONObject(val);
						// The _id string becomes alarm_id through UtilDqq.strToInt and serves as
						// the PendingIntent request code. If parsing throws, id and alarm_id keep
						// their earlier values, and alert() still runs.
						String userid = jsonObject.getString("_id");
						id =userid;
						alarm_id = UtilDqq.strToInt(id);
						mLogger.i("转型：" + alarm_id);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					alert();
					Intent intent = new Intent(ActivityBabyPlanJieSong_dqq.this,ActivityBabyPlanJieSongDisplay_dqq.class);
					// FLAG_ACTIVITY_CLEAR_TOP reuses an existing display screen in the task and
					// drops the activities above it; this screen then finishes itself.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					ActivityBabyPlanJieSong_dqq.this.finish();
				}
			}
			if (msg.what == 2) {//绑定宝贝信息
				String val = (String) msg.obj;
				if(!val.contains("fail:")){
					try {
						JSONObject jsonObject = new JSONObject(val);
						JSONArray myMembers = jsonObject.getJSONArray("myMembers");
						for (int i = 0; i < myMembers.length(); i++) {
							// Each member's alias is added in array order, then "其他" is added for
							// free entry; a parse error stops the loop and leaves the names
							// already added.
							String membername = myMembers.getJSONObject(i).getString("alias");
							nameList.add(membername);
						}
						nameList.add("其他");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	};
	
	// 设置闹铃提醒
	private int alarm_id;
	private String id;
	/**
	 * Schedules one alarm only while isopen is 1; AlarmManager.set fires once, so it registers
	 * only the next occurrence. Modes 2–4 follow the same steps with different day lists: take
	 * today's weekday, turn the list into ints, choose a target day, and get its distance from
	 * today. A distance of 0 uses today's calendar time when UtilDqq.differSetTimeAndNowTime
	 * accepts it, or otherwise adds the offset to the next listed day; any other distance adds
	 * that many days.
	 */
	private void alert() {

		Intent intent = new Intent(ActivityBabyPlanJieSong_dqq.this,
				AlarmReceiverJS_dqq.class);
		intent.putExtra("alarm_id", id);
		PendingIntent sender = PendingIntent.getBroadcast(
				ActivityBabyPlanJieSong_dqq.this, alarm_id, intent, 0);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		if (isopen == 1) {

			if (repeat1 == 1) {
				// Mode 1 sets alertTime only when UtilDqq.differSetTimeAndNowTime returns true for
				// it.
				boolean differTimeFlag = UtilDqq.differSetTimeAndNowTime(alertTime);
				if (differTimeFlag) {
					am.set(AlarmManager.RTC_WAKEUP, alertTime, sender);
				}
			}
			if (repeat1 == 2) {
				int nowDay = UtilDqq.getNowWeek();
				String[] setStr = everyday.split(",");
				int[] dayOfNum = UtilDqq.getDayOfNum(setStr);
				int setDay = UtilDqq.getResultDifferDay(dayOfNum,nowDay);
				int differDay = UtilDqq.compareDayNowToNext(nowDay, setDay);
				if (differDay == 0) {
					boolean differTimeFlag = UtilDqq.differSetTimeAndNowTime(btAlarmCalendar.getTimeInMillis());
					if (differTimeFlag) {
						am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar.getTimeInMillis(), sender);
					} else {
						am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar.getTimeInMillis() + UtilDqq.getDifferMillis(UtilDqq.getNextDifferDay(dayOfNum, nowDay)),sender);
					}
				} else {
					am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar.getTimeInMillis() + UtilDqq.getDifferMillis(differDay),sender);
				}
			}
			if (repeat1 == 3) {
				int nowDay = UtilDqq.getNowWeek();
				String[] setStr = monToFriAlarm.split(",");
				int[] dayOfNum = UtilDqq.getDayOfNum(setStr);
				int setDay = UtilDqq.getResultDifferDay(dayOfNum,nowDay);
				int differDay = UtilDqq.compareDayNowToNext(nowDay, setDay);
				if (differDay == 0) {
					boolean differTimeFlag = UtilDqq.differSetTimeAndNowTime(btAlarmCalendar.getTimeInMillis());
					if (differTimeFlag) {
						am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar.getTimeInMillis(), sender);
					} else {
						am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar.getTimeInMillis() + UtilDqq.getDifferMillis(UtilDqq.getNextDifferDay(dayOfNum, nowDay)),sender);
					}
				} else {
					am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar.getTimeInMillis() + UtilDqq.getDifferMillis(differDay),sender);
				}
			}
			if (repeat1 == 4) {
				int nowDay = UtilDqq.getNowWeek();
				// A trailing comma such as "1,3," is harmless here, because String.split drops
				// trailing empty strings and yields ["1","3"].
				String[] setStr = repeat2.split(",");
				int[] dayOfNum = UtilDqq.getDayOfNum(setStr);
				int setDay = UtilDqq.getResultDifferDay(dayOfNum,nowDay);
				int differDay = UtilDqq.compareDayNowToNext(nowDay, setDay);
				if (differDay == 0) {
					boolean differTimeFlag = UtilDqq.differSetTimeAndNowTime(btAlarmCalendar.getTimeInMillis());
					if (differTimeFlag) {
						am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar.getTimeInMillis(), sender);
					} else {
						am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar.getTimeInMillis() + UtilDqq.getDifferMillis(UtilDqq.getNextDifferDay(dayOfNum, nowDay)),sender);
					}
				} else {
					am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar.getTimeInMillis() + UtilDqq.getDifferMillis(differDay),sender);
				}
			}
		}
	}

	/**
	 * Opens a date-time picker starting at the current time; an accepted choice sets alertTime and
	 * shows the value in et_start_time.
	 */
	public void showDialog() {
		DateTimePickerDialog dialog = new DateTimePickerDialog(
				ActivityBabyPlanJieSong_dqq.this, System.currentTimeMillis());
		dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
			@Override
			public void OnDateTimeSet(AlertDialog dialog, long date) {
				setDate = UtilDqq.getStringDate(date);

				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");
				nowDate = UtilDqq.getNowStringDate();
				Date d1, d2;
				try {
					d1 = formatter.parse(setDate);
					d2 = formatter.parse(nowDate);
					// Both values are parsed at minute precision, so a time equal to the current
					// minute is rejected like a past one, and the field keeps its old text.
					if (d1.getTime() <= d2.getTime()) {
						Toast.makeText(ActivityBabyPlanJieSong_dqq.this,
								"设置日期不能小于当前日期", Toast.LENGTH_SHORT).show();
					} else {
						alertTime = UtilDqq.alarmTime(ActivityBabyPlanJieSong_dqq.this, btAlarmCalendar, setDate);
						et_start_time.setText(setDate);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		dialog.show();

	}

	/**
	 * Time-only picker for modes 2–4; it opens on the hour and minute stored in btAlarmCalendar,
	 * which is the current time until a time has been picked.
	 */
	private void dateDialog() {
		et_start_time.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					int mHour = btAlarmCalendar.get(Calendar.HOUR_OF_DAY);
					int mMinute = btAlarmCalendar.get(Calendar.MINUTE);
					btAlarmCalendar.get(Calendar.DAY_OF_WEEK);
					TimePickerDialog timePickerDialog = new TimePickerDialog(
							ActivityBabyPlanJieSong_dqq.this,
							new TimePickerDialog.OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker view,
										int hourOfDay, int minute) {
									// Resets to now and then sets the picked hour and minute with
									// zero seconds and milliseconds, so the calendar is always
									// today at that time even if the time has passed; alert() adds
									// day offsets from there.
									btAlarmCalendar
											.setTimeInMillis(System
													.currentTimeMillis());
									btAlarmCalendar.set(Calendar.HOUR_OF_DAY,
											hourOfDay);
									btAlarmCalendar.set(Calendar.MINUTE,
											minute);
									btAlarmCalendar.set(Calendar.SECOND, 0);
									btAlarmCalendar.set(Calendar.MILLISECOND, 0);
									String start = UtilDqq.format(hourOfDay)
											+ ":" + UtilDqq.format(minute);
									et_start_time.setText(start);
								}
							}, mHour, mMinute, true);
					timePickerDialog.show();

				}
				return true;
			}
		});
	}
}
