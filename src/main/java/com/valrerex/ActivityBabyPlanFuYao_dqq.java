/*
 * Screen for creating a medication plan: the user picks a family member name, a title, a medicine,
 * a repeat mode and a time, then the plan is posted to the server and a local alarm is scheduled
 * from the server's reply. Both network calls run on background threads and pass their responses
 * to the main-thread handler: what 1 for the member list, what 2 for the saved plan. The repeat
 * mode in repeat1 decides which picker fills the time field and which branch of alert() computes
 * the trigger time. btAlarmCalendar holds the chosen hour and minute and is shared by the pickers
 * and alert(). submit() must succeed before alert() runs, because alert() needs the id returned by
 * the server.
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
import android.view.KeyEvent;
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
import com.valrerex.reveiver.dqq.AlarmReceiverFY_dqq;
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

/*
 * 用药计划
 */
public class ActivityBabyPlanFuYao_dqq extends BaseActivity_dqq {

	private Button bt_complete;
	/**
	 * Server id of the saved plan, taken from the "_id" field of the save response and passed to
	 * the alarm receiver as an extra.
	 */
	private String alarm_id;
	/**
	 * Integer form of alarm_id, used as the PendingIntent request code in alert().
	 */
	private int id;
	private PickDialog pickDialog;

	private TextView tvAppname;
	private TextView tvTitle;
	private EditText et_name, et_title, et_medicinal, et_start_time;
	/**
	 * Form values read in submit(); setDate and nowDate are the minute-precision strings compared
	 * in showDialog().
	 */
	private String name = "", title = "", medicinal = "", startTime = "",
			repeat2 = "", setDate = "", nowDate = "";
	private RadioButton rb_mt, rb_zdy, rb_ztxyc, rb_zyzzw;
	private LinearLayout ll_zdy, ll_fuyao;

	/**
	 * repeat1 encodes the repeat mode: 1 one time, 2 every day, 3 Monday to Friday, 4 custom
	 * weekdays. It starts at 3 to match the radio button checked in initView. isopen is 1 for an
	 * enabled plan and 0 for a disabled one, and plantype is sent unchanged with every plan.
	 */
	private int repeat1 = 3, isopen = 1, plantype = 2;
	private String username;
	private CheckBox cb_Monday, cb_Tuesday, cb_Wednesday, cb_Thursday,
			cb_Friday, cb_Saturday, cb_Sunday;
	boolean repeat_1 = false, repeat_2 = false, repeat_3 = false,
			repeat_4 = false, repeat_5 = false, repeat_6 = false,
			repeat_7 = false;
	/**
	 * Indexes 0 to 6 stand for Monday to Sunday, the order in which week() reads the checkboxes;
	 * weekRepeat() zeroes the array after use.
	 */
	int[] repeatArray = new int[7];// 定义一个长度为7的数组，1：选中，0：未选中
	// 闹钟时间 与闹钟id
	private Calendar btAlarmCalendar = Calendar.getInstance();
	/**
	 * Trigger time in milliseconds for the one-time mode, set only when showDialog accepts a date;
	 * the repeating modes ignore it and use btAlarmCalendar instead.
	 */
	private long alertTime;
	/**
	 * These fixed day lists feed the same next-day computation in alert() that custom mode feeds
	 * with repeat2.
	 */
	private String monToFriAlarm = "1,2,3,4,5";// 工作日
	private String everyday = "1,2,3,4,5,6,7";// 每天

	/**
	 * Member aliases from the server with "其他" appended last; positions in the name picker index
	 * straight into this list.
	 */
	private ArrayList<String> nameList = new ArrayList<String>();
	private LoggerDqq mLogger = LoggerDqq.getLogger();

	/**
	 * Created as a field on the main thread, so its messages run there and may touch views; the
	 * worker threads only post raw response strings to it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				String val = (String) msg.obj;
				// A response containing "fail:" is ignored, which leaves nameList empty.
				if (!val.contains("fail:")) {
					try {
						JSONObject jsonObject = new JSONObject(val);
						JSONArray myMembers = jsonObject
								.getJSONArray("myMembers");
						for (int i = 0; i < myMembers.length(); i++) {
							JSONObject membersObj = myMembers.getJSONObject(i);
							String membername = membersObj.getString("alias");
							nameList.add(membername);
						}
						// Appended after the members so it is always the last entry; choosing it
						// clears the name field for free typing.
						nameList.add("其他");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (msg.what == 2) {
				String val = (String) msg.obj;
				if (!val.contains("fail:")) {
					try {
						JSONObject jsonObject = new JSONObject(val);
						// The new plan's id must be set before alert(), which uses it for the
						// PendingIntent request code and the receiver extra.
						alarm_id = jsonObject.getString("_id");
						id = UtilDqq.strToInt(alarm_id);
						alert();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Navigation to the plan list runs even when parsing or scheduling throws, as
					// long as the response had no "fail:". CLEAR_TOP closes any activities above
					// an existing instance of the display screen, and finish() drops this form.
					Intent intent = new Intent(ActivityBabyPlanFuYao_dqq.this,
							ActivityBabyPlanFuYaoDisplay_dqq.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window features requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		setContentView(R.layout.activity_babyplan_fuyao_dqq);

		initView();
		// Installs the time-only picker on the start-time field, matching the default
		// Monday-to-Friday mode.
		dateDialog();
	}

	/*
	 * 初始化
	 */
	private void initView() {
		et_name = (EditText) findViewById(R.id.et_fuyao_name);
		et_start_time = (EditText) findViewById(R.id.et_fuyao_start_time);

		rb_mt = (RadioButton) findViewById(R.id.rb_fuyao_mt);
		rb_zdy = (RadioButton) findViewById(R.id.rb_fuyao_zdy);
		rb_ztxyc = (RadioButton) findViewById(R.id.rb_fuyao_ztxyc);
		rb_zyzzw = (RadioButton) findViewById(R.id.rb_fuyao_zyzzw);

		cb_Monday = (CheckBox) findViewById(R.id.cb_fuyao_Monday);
		cb_Tuesday = (CheckBox) findViewById(R.id.cb_fuyao_Tuesday);
		cb_Wednesday = (CheckBox) findViewById(R.id.cb_fuyao_Wednesday);
		cb_Thursday = (CheckBox) findViewById(R.id.cb_fuyao_Thursday);
		cb_Friday = (CheckBox) findViewById(R.id.cb_fuyao_Friday);
		cb_Saturday = (CheckBox) findViewById(R.id.cb_fuyao_Saturday);
		cb_Sunday = (CheckBox) findViewById(R.id.cb_fuyao_Sunday);

		ll_zdy = (LinearLayout) findViewById(R.id.ll_zidingyi);
		et_title = (EditText) findViewById(R.id.et_fuyao_title);
		et_medicinal = (EditText) findViewById(R.id.et_fuyao_medicinal);
		ll_fuyao = (LinearLayout) findViewById(R.id.ll_fuyao);

		ll_fuyao.setVisibility(View.GONE);
		// Checking this button directly does not go through radio(), which is fine because repeat1
		// already starts at 3, the value this button sets.
		rb_zyzzw.setChecked(true);

		tvAppname = (TextView) findViewById(R.id.tvAppname);// 返回
		tvAppname.setText("返回");
		tvTitle = (TextView) findViewById(R.id.tvHeadtitle);
		tvTitle.setText("服药计划");
		tvAppname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt_complete = (Button) findViewById(R.id.btnComplete);
		bt_complete.setVisibility(View.VISIBLE);
		bt_complete.setText("完成");

		// 获取亲友昵称
		analyzeBabyName();

		// Touches on the name field open a picker of member names instead of the keyboard;
		// returning true consumes the event, so the EditText does not react on its own.
		et_name.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					et_name.requestFocus();
					pickDialog = new PickDialog(
							ActivityBabyPlanFuYao_dqq.this,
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
									// position indexes nameList directly, which lines up because
									// the same list was handed to the dialog.
									String namePosition = nameList
											.get(position);
									if (!namePosition.equals("其他")) {
										et_name.setText(namePosition);
									} else {
										et_name.setText("");
										// The keyboard is raised 300 ms later through a one-shot
										// Timer that cancels itself after running.
										final Timer timer = new Timer();
										timer.schedule(new TimerTask() {
											public void run() {
												InputMethodManager inputManager = (InputMethodManager) et_name
														.getContext()
														.getSystemService(
																Context.INPUT_METHOD_SERVICE);
												inputManager.showSoftInput(
														et_name, 0);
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
					// The list is filled 300 ms after show(); if the member request has not
					// returned yet, nameList is still empty at that point.
					new Handler().postDelayed(new Runnable() {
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
	 * 获取宝贝昵称
	 */
	private void analyzeBabyName() {
		// Runs the GET off the main thread. Only a non-empty response reaches the handler as what
		// 1, so on an empty reply nameList is never filled.
		new Thread(new Runnable() {

			@Override
			public void run() {
				JY_11dwApplication app = (JY_11dwApplication) getApplication();

				String name = app.getName();
				String url = "http://api.example:6112" + "/getmymembers/" + name
						+ "/50/0";

				HttpClientUti client = new HttpClientUti();

				String val = client.Get(url, app);
				if (!TextUtils.isEmpty(val)) {
					handler.sendMessage(Message.obtain(handler, 1, val));
				}
			}
		}).start();

	}

	/*
	 * 启用、关闭
	 */
	public void isopen(View v) {
		// Only the button that became checked changes isopen; any other id leaves it untouched.
		boolean is = ((RadioButton) v).isChecked();

		if (is) {
			switch (v.getId()) {
			case R.id.rb_fuyao_yes:
				isopen = 1;
				break;
			case R.id.rb_fuyao_no:
				isopen = 0;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 星期勾选
	 */
	public void week() {
		// Copies the seven checkboxes into repeatArray, Monday at index 0 through Sunday at index
		// 6.
		if (cb_Monday.isChecked()) {
			repeatArray[0] = 1;
		} else {
			repeatArray[0] = 0;
		}

		if (cb_Tuesday.isChecked()) {
			repeatArray[1] = 1;
		} else {
			repeatArray[1] = 0;
		}
		if (cb_Wednesday.isChecked()) {
			repeatArray[2] = 1;
		} else {
			repeatArray[2] = 0;
		}
		if (cb_Thursday.isChecked()) {
			repeatArray[3] = 1;
		} else {
			repeatArray[3] = 0;
		}
		if (cb_Friday.isChecked()) {
			repeatArray[4] = 1;
		} else {
			repeatArray[4] = 0;
		}
		if (cb_Saturday.isChecked()) {
			repeatArray[5] = 1;
		} else {
			repeatArray[5] = 0;
		}
		if (cb_Sunday.isChecked()) {
			repeatArray[6] = 1;
		} else {
			repeatArray[6] = 0;
		}
	}

	/**
	 * 拼接自定义重复的星期
	 */
	public void weekRepeat() {
		// Reads the checkboxes afresh, then appends each selected day number with a comma.
		// Example: Monday, Wednesday and Sunday give "1,3,7". Monday and Wednesday alone give
		// "1,3,", because only Sunday is appended without a comma.
		week();
		repeat2 = "";
		if (repeatArray[0] == 1) { // 选中的星期拼入repeat2
			repeat2 = repeat2 + "1,";
			repeat_1 = true;
		} else {
			repeat_1 = false;
		}
		;
		if (repeatArray[1] == 1) {
			repeat2 = repeat2 + "2,";
			repeat_2 = true;
		} else {
			repeat_2 = false;
		}
		;
		if (repeatArray[2] == 1) {
			repeat2 = repeat2 + "3,";
			repeat_3 = true;
		} else {
			repeat_3 = false;
		}
		;
		if (repeatArray[3] == 1) {
			repeat2 = repeat2 + "4,";
			repeat_4 = true;
		} else {
			repeat_4 = false;
		}
		;
		if (repeatArray[4] == 1) {
			repeat2 = repeat2 + "5,";
			repeat_5 = true;
		} else {
			repeat_5 = false;
		}
		;
		if (repeatArray[5] == 1) {
			repeat2 = repeat2 + "6,";
			repeat_6 = true;
		} else {
			repeat_6 = false;
		}
		;
		if (repeatArray[6] == 1) {
			repeat2 = repeat2 + "7";
			repeat_7 = true;
		} else {
			repeat_7 = false;
		}
		;

		if ((!repeat_7 && !repeat_6 && !repeat_5 && !repeat_4 && !repeat_3
				&& !repeat_2 && !repeat_1)) {
			repeat2 = "";
		}
		// repeatArray is zeroed so the next call starts from the checkboxes again; the repeat_N
		// flags keep the last result.
		for (int i = 0; i < repeatArray.length; i++) {
			repeatArray[i] = 0;
		}
	}

	/**
	 * Clears all four repeat buttons so radio() can check just the tapped one, keeping exactly one
	 * mode selected.
	 */
	public void checkFalse() {
		rb_mt.setChecked(false);
		rb_ztxyc.setChecked(false);
		rb_zyzzw.setChecked(false);
		rb_zdy.setChecked(false);
	}

	/**
	 * RadioGroup单选
	 */
	public void radio(View v) {
		// Acts only when the tapped button is checked. Each case sets repeat1 and installs the
		// matching touch listener on the start-time field, replacing the previous one.
		boolean b = ((RadioButton) v).isChecked();
		if (b) {
			checkFalse();
			switch (v.getId()) {
			// One-time mode uses the date-and-time dialog, since its alarm needs a full date in
			// alertTime rather than just an hour and minute.
			case R.id.rb_fuyao_ztxyc:
				rb_ztxyc.setChecked(true);
				repeat1 = 1;
				ll_zdy.setVisibility(View.GONE);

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
			case R.id.rb_fuyao_mt:
				rb_mt.setChecked(true);
				repeat1 = 2;
				ll_zdy.setVisibility(View.GONE);
				dateDialog();
				break;
			case R.id.rb_fuyao_zyzzw:
				rb_zyzzw.setChecked(true);
				repeat1 = 3;
				ll_zdy.setVisibility(View.GONE);
				dateDialog();
				break;
			// Custom mode shows the weekday checkboxes. The days are read again in submit(), so
			// this week() call only refreshes repeatArray.
			case R.id.rb_fuyao_zdy:
				rb_zdy.setChecked(true);
				repeat1 = 4;
				ll_zdy.setVisibility(View.VISIBLE);
				dateDialog();
				week();
				break;
			default:
				break;
			}
		}
	}

	/*
	 * 保存计划
	 */
	public void submit(View v) {
		// weekRepeat runs for every mode, so repeat2 is sent even when repeat1 is not 4; only
		// custom mode requires it to be non-empty.
		weekRepeat();
		name = et_name.getText().toString().trim();
		title = et_title.getText().toString().trim();
		startTime = et_start_time.getText().toString().trim();
		medicinal = et_medicinal.getText().toString().trim();
		// Checks run in this order and only the first failing field is reported; nothing is sent
		// until all pass.
		if (TextUtils.isEmpty(title)) {
			Toast.makeText(this, "标题不能为空！！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "姓名不能为空！！", Toast.LENGTH_SHORT).show();
		} else if (repeat1 == 4 && TextUtils.isEmpty(repeat2)) {
			Toast.makeText(this, "星期不能为空！！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(startTime)) {
			Toast.makeText(this, "服药时间不能为空！！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(medicinal)) {
			Toast.makeText(this, "药品名称不能为空！！", Toast.LENGTH_SHORT).show();
		} else {

			// The POST runs off the main thread. A non-empty reply goes to the handler as what 2,
			// which schedules the alarm and leaves the screen; an empty reply leaves the form open
			// with no message.
			new Thread(new Runnable() {

				@Override
				public void run() {
					String url = "http://api.example:6112" + "/addplan";
					String params = "";

					// 取得Application
					JY_11dwApplication app = (JY_11dwApplication) getApplication();
					// The same application user name is sent both as username and as myname.
					username = app.getName();
					try {
						JSONObject jsonobj = new JSONObject();
						jsonobj.put("plantype", plantype);
						jsonobj.put("babyname", name);
						jsonobj.put("isopen", isopen);
						jsonobj.put("repeat1", repeat1);
						jsonobj.put("repeat2", repeat2);
						jsonobj.put("startTime", startTime);
						jsonobj.put("title", title);
						jsonobj.put("username", username);
						jsonobj.put("content", medicinal);
						jsonobj.put("myname", username);
						params = jsonobj.toString();
					} catch (Exception e) {
					}

					HttpClientUti uti = new HttpClientUti();
					String val = uti.Post(params, url, app);

					if (!TextUtils.isEmpty(val)) {
						handler.sendMessage(Message.obtain(handler, 2, val));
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
	 * 设置闹钟
	 */
	private void alert() {
		// The receiver gets the plan id as a string extra, and the request code id separates this
		// plan's PendingIntent from those created with other ids.
		Intent intent = new Intent(ActivityBabyPlanFuYao_dqq.this,
				AlarmReceiverFY_dqq.class);
		intent.putExtra("alarm_id", alarm_id + "");
		PendingIntent sender = PendingIntent.getBroadcast(
				ActivityBabyPlanFuYao_dqq.this, id, intent, 0);
		AlarmManager am;
		am = (AlarmManager) getSystemService(ALARM_SERVICE);

		// Disabled plans are saved without an alarm. Each branch calls set once, so only the next
		// occurrence is scheduled here. The one-time mode fires at alertTime, and only if
		// UtilDqq.differSetTimeAndNowTime accepts it.
		if (isopen == 1) { // 启用
			// 单次
			if (repeat1 == 1 && UtilDqq.differSetTimeAndNowTime(alertTime)) { // 只有一次
				am.set(AlarmManager.RTC_WAKEUP, alertTime, sender);
			}
			// 每天
			if (repeat1 == 2) {// 每天
				// Every-day mode runs the same next-day computation as the weekday and custom
				// branches, fed with all seven days.
				int nowDay = UtilDqq.getNowWeek(); // 获取现在的星期
				// 获取闹钟在一个星期地那些天，比较哪天与当前一天的距离
				String[] setStr = everyday.split(","); // 原闹钟的一个星期星期的的值
				int[] dayOfNum = UtilDqq.getDayOfNum(setStr); // String型转int型
				int setDay = UtilDqq.getResultDifferDay(dayOfNum, nowDay); // 获取下一个闹钟的星期
				int differDay = UtilDqq.compareDayNowToNext(nowDay, setDay); // 比较当前日期与设置日期之间相差多少天
				// When today is a scheduled day but the chosen time has already passed, the alarm
				// moves to the next scheduled day. For example, weekday mode on Monday 09:00 with a
				// time of 08:00 fires on Tuesday at 08:00.
				if (differDay == 0) { // 闹钟星期就是今天
					// 走这个如果设置时间比当前时间晚 可以直接设置以下时间
					if (UtilDqq.differSetTimeAndNowTime(btAlarmCalendar
							.getTimeInMillis())) {
						am.set(AlarmManager.RTC_WAKEUP,
								btAlarmCalendar.getTimeInMillis(), sender);
					} else { // 走这个如果设置时间比当前时间早 要加到下一个闹钟日
						am.set(AlarmManager.RTC_WAKEUP,
								btAlarmCalendar.getTimeInMillis()
										+ UtilDqq.getDifferMillis(UtilDqq.getNextDifferDay(dayOfNum, nowDay)), sender);
					}
				} else { // 闹钟星期不是今天，加上相差的天数
					// differDay is not zero, so the offset is added to today's chosen time.
					// Example: a chosen time of today 08:00 with differDay 2 gives 08:00 plus
					// UtilDqq.getDifferMillis(2).
					am.set(AlarmManager.RTC_WAKEUP,
							btAlarmCalendar.getTimeInMillis()
									+ UtilDqq.getDifferMillis(differDay), sender);
				}

			}
			// 每周一至周五
			if (repeat1 == 3) {
				// Same computation, fed with days 1 to 5 from monToFriAlarm.
				int nowDay = UtilDqq.getNowWeek(); // 获取现在的星期
				// 获取闹钟在一个星期地那些天，比较哪天与当前一天的距离
				String[] setStr = monToFriAlarm.split(","); // 原闹钟的一个星期星期的的值
				int[] dayOfNum = UtilDqq.getDayOfNum(setStr); // String型转int型
				int setDay = UtilDqq.getResultDifferDay(dayOfNum, nowDay); // 获取下一个闹钟的星期
				int differDay = UtilDqq.compareDayNowToNext(nowDay, setDay); // 比较当前日期与设置日期之间相差多少天
				if (differDay == 0) { // 闹钟星期就是今天
					// 走这个如果设置时间比当前时间晚 可以直接设置以下时间
					if (UtilDqq.differSetTimeAndNowTime(btAlarmCalendar
							.getTimeInMillis())) {
						am.set(AlarmManager.RTC_WAKEUP,
								btAlarmCalendar.getTimeInMillis(), sender);
					} else { // 走这个如果设置时间比当前时间早 要加到下一个闹钟日
						am.set(AlarmManager.RTC_WAKEUP,
								btAlarmCalendar.getTimeInMillis()
										+ UtilDqq.getDifferMillis(UtilDqq.getNextDifferDay(dayOfNum, nowDay)), sender);
					}
				} else { // 闹钟星期不是今天，加上相差的天数
					am.set(AlarmManager.RTC_WAKEUP,
							btAlarmCalendar.getTimeInMillis()
									+ UtilDqq.getDifferMillis(differDay), sender);
				}
			}
			// 自定义
			if (repeat1 == 4) {

				int nowDay = UtilDqq.getNowWeek(); // 获取现在的星期

				// 获取闹钟在一个星期地那些天，比较哪天与当前一天的距离
				String[] setStr = repeat2.split(","); // 原闹钟的一个星期星期的的值
				// repeat2 comes from weekRepeat, and String.split drops trailing empty strings, so
				// "1,3," yields only "1" and "3". submit() has already ensured repeat2 is
				// non-empty in this mode.
				int[] dayOfNum = UtilDqq.getDayOfNum(setStr); // String型转int型
				int setDay = UtilDqq.getResultDifferDay(dayOfNum, nowDay); // 获取下一个闹钟的星期
				int differDay = UtilDqq.compareDayNowToNext(nowDay, setDay); // 比较当前日期与设置日期之间相差多少天
				if (differDay == 0) { // 闹钟星期就是今天
					// 走这个如果设置时间比当前时间晚 可以直接设置以下时间
					if (UtilDqq.differSetTimeAndNowTime(btAlarmCalendar
							.getTimeInMillis())) {
						am.set(AlarmManager.RTC_WAKEUP,
								btAlarmCalendar.getTimeInMillis(), sender);
					} else { // 走这个如果设置时间比当前时间早 要加到下一个闹钟日
						am.set(AlarmManager.RTC_WAKEUP,
								btAlarmCalendar.getTimeInMillis()
										+ UtilDqq.getDifferMillis(UtilDqq.getNextDifferDay(dayOfNum, nowDay)), sender);
					}
				} else { // 闹钟星期不是今天，加上相差的天数
					am.set(AlarmManager.RTC_WAKEUP,
							btAlarmCalendar.getTimeInMillis()
									+ UtilDqq.getDifferMillis(differDay), sender);
				}
			}
		}
	}

	/**
	 * 点击back键回到上一页面
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, not key repeats, finishes the screen. The method returns
		// false for every key, so it reports no key as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

	/**
	 * 设置日期和时间
	 */
	public void showDialog() {
		// Opens at the current time; the chosen date is accepted only if it is later than now at
		// minute precision.
		DateTimePickerDialog dialog = new DateTimePickerDialog(this,
				System.currentTimeMillis());
		dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
			@Override
			public void OnDateTimeSet(AlertDialog dialog, long date) {

				// 闹钟时间字符
				setDate = UtilDqq.getStringDate(date);
				// 比较当前时间与设置的时间
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");
				nowDate = UtilDqq.getNowStringDate();
				try {
					Date d1 = formatter.parse(setDate);
					Date d2 = formatter.parse(nowDate);
					// Both values are parsed with the same pattern, so seconds are dropped. At
					// 10:30:45, picking 10:30 is rejected and 10:31 is accepted. A string that
					// does not match the pattern throws and is only logged.
					if (d1.getTime() <= d2.getTime()) {
						Toast.makeText(ActivityBabyPlanFuYao_dqq.this,
								"设置日期不能小于当前日期", Toast.LENGTH_SHORT).show();
					} else {
						// 输出long型的闹钟时间
						alertTime = UtilDqq.alarmTime(ActivityBabyPlanFuYao_dqq.this, btAlarmCalendar, setDate);
						// A rejected pick leaves both this field and alertTime unchanged.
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
	 * 选择时间闹钟time picker
	 */
	private void dateDialog() {
		// Replaces the field's touch listener with a 24-hour time picker. It opens at the hour and
		// minute in btAlarmCalendar, which after the first pick is the last chosen time.
		et_start_time.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					int mHour = btAlarmCalendar.get(Calendar.HOUR_OF_DAY);
					int mMinute = btAlarmCalendar.get(Calendar.MINUTE);
					btAlarmCalendar.get(Calendar.DAY_OF_WEEK);

					// 闹钟显示格式为00:00
					TimePickerDialog timePickerDialog = new TimePickerDialog(
							ActivityBabyPlanFuYao_dqq.this,
							new TimePickerDialog.OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker view,
										int hourOfDay, int minute) {
									// Resets the calendar to now before setting the hour and
									// minute, so the stored time is always on today's date with
									// zero seconds; alert() adds the day offset to it.
									btAlarmCalendar.setTimeInMillis(System
											.currentTimeMillis());
									btAlarmCalendar.set(Calendar.HOUR_OF_DAY,
											hourOfDay);
									btAlarmCalendar.set(Calendar.MINUTE, minute);
									btAlarmCalendar.set(Calendar.SECOND, 0);
									btAlarmCalendar.set(Calendar.MILLISECOND, 0);

									// 将时间写到输入框上
									String start = UtilDqq.format(hourOfDay)
											+ ":" + UtilDqq.format(minute);
									// The field holds only the time, which submit() sends as
									// startTime.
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
