/*
 * An Android screen that shows one stored medication-reminder plan, lets the user edit or delete
 * it, and schedules or cancels the matching alarm broadcast. onCreate binds the widgets, starts a
 * background fetch of member names for the name picker, then fills the form from the plan object
 * passed in the launching intent. The radio handlers switch the repeat mode and swap the picker
 * attached to the time field. update and delNote send requests on worker threads and post the
 * responses to a main-thread Handler. On success it reschedules or cancels the alarm and returns
 * to the plan list screen. The alarm time is shared through btAlarmCalendar and alertTime, and the
 * repeat mode through repeat1 and repeat2.
 */
package com.valrerex;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.valrerex.Model.dqq.BabyInfo_dqq;
import com.valrerex.datedialog.DateTimePickerDialog;
import com.valrerex.datedialog.PickDialog;
import com.valrerex.datedialog.PickDialogListener;
import com.valrerex.reveiver.dqq.AlarmReceiverFY_dqq;
import com.valrerex.util.dqq.HttpClientUti;
import com.valrerex.util.dqq.UtilDqq;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form state lives in fields rather than in the views, so the handler, alert() and the worker
 * threads all read the same repeat1, repeat2, isopen, id and alarm times.
 */
public class ActivityBabyPlanFuYaoCheck_dqq extends BaseActivity_dqq {

	// 标题、姓名、服药时间、服药内容
	private EditText et_title, et_name, et_medicinal, et_start_time;
	// 返回
	private TextView tvAppname;
	// TITLE
	private TextView tvTitle;

	// 服药时间排序
	private RadioButton rb_mt, rb_zdy, rb_zyzzw, rb_ztxyc, rb_yes, rb_no;
	/**
	 * Panel holding the seven weekday boxes; checkplan and radio() show it only in custom-day mode
	 * (repeat1 == 4) and hide it for the other modes.
	 */
	private LinearLayout ll_zdy;
	// CheckBox(星期选择)
	private CheckBox cb_Monday, cb_Tuesday, cb_Wednesday, cb_Thursday,
			cb_Friday, cb_Saturday, cb_Sunday;
	// 输入数据
	private String name = "", title = "", medicinal = "", startTime = "";
	// 是否开启闹钟
	private int isopen = 1;
	// intent
	private Intent intent = new Intent();
	// 设置闹钟时间
	private Calendar btAlarmCalendar = Calendar.getInstance();
	// 目前时间
	private String nowDate;

	/**
	 * Fixed plan type sent with every edit request from this screen.
	 */
	private int plantype = 2;
	/**
	 * Weekday lists use 1 for Monday through 7 for Sunday, the same numbering checkplan uses when
	 * it ticks the boxes; alert() splits these lists for modes 3 and 2.
	 */
	private String monToFriAlarm = "1,2,3,4,5";
	private String everyday = "1,2,3,4,5,6,7";
	private PickDialog pickDialog;

	/**
	 * Choices for the name picker, filled on the main thread by message 3; "其他" is appended last
	 * when parsing succeeds.
	 */
	private ArrayList<String> nameList = new ArrayList<String>();


	// 服药次数排序(1:只提醒一次,2:每天都要提醒,3:周一到周五,4:自定义日期)
    private int repeat1;
    // 服药时间(周、提醒时间等)
    private String repeat2 = "目前无设置";

	// 接收intent数据
	private BabyInfo_dqq currentInfo;
	/**
	 * Server id of the plan; it is sent in the edit and delete requests, and its int form alarm_id
	 * is the PendingIntent request code.
	 */
	private String id;
	// 日期
	private String setDate;
	// 闹钟的时间
	private long alertTime;
	// 闹钟id
	private int alarm_id;

	/**
	 * Per-day flags set by weekRepeat, index 1 meaning Monday; they exist only to detect that no
	 * day was chosen.
	 */
	boolean repeat_1 = false;
	boolean repeat_2 = false;
	boolean repeat_3 = false;
	boolean repeat_4 = false;
	boolean repeat_5 = false;
	boolean repeat_6 = false;
	boolean repeat_7 = false;
	/**
	 * Scratch copy of the seven boxes filled by week(); weekRepeat zeroes it after building
	 * repeat2.
	 */
	int[] repeatArray = new int[7];
	/**
	 * Created on the main thread, so the handler runs there. Worker threads hand it raw response
	 * text, and a "fail:" substring marks failure. what 1 is a delete response, 2 an edit response
	 * and 3 the member list.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (((String) msg.obj).contains("fail:")) {
					Toast.makeText(ActivityBabyPlanFuYaoCheck_dqq.this, "删除失败",
							Toast.LENGTH_SHORT).show();
				} else {
					// This intent has the same receiver class and the same request code as the one
					// built in alert(). PendingIntent matching ignores extras, so cancel removes
					// the alarm that alert() set for this plan.
					Intent intent2 = new Intent(ActivityBabyPlanFuYaoCheck_dqq.this,
							AlarmReceiverFY_dqq.class);
					PendingIntent sender = PendingIntent.getBroadcast(
							ActivityBabyPlanFuYaoCheck_dqq.this, alarm_id, intent2, 0);
					AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
					am.cancel(sender);

					// Reuses the empty intent field. With CLEAR_TOP, an existing list screen on
					// the back stack is brought forward and the activities above it, this one
					// included, are removed.
					intent.setClass(ActivityBabyPlanFuYaoCheck_dqq.this,
							ActivityBabyPlanFuYaoDisplay_dqq.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
			if (msg.what == 2) {
				if (((String) msg.obj).contains("fail:")) {
					Toast.makeText(ActivityBabyPlanFuYaoCheck_dqq.this, "修改失败",
							Toast.LENGTH_SHORT).show();
				} else {
					// The alarm is rescheduled only after the server accepts the edit, using the
					// mode, days and times the form held when update() ran.
					alert();
					intent.setClass(ActivityBabyPlanFuYaoCheck_dqq.this,
							ActivityBabyPlanFuYaoDisplay_dqq.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
			
			// Builds the picker list from the "alias" of each entry in "myMembers". If parsing
			// throws partway through, the list keeps the names added so far and has no "其他" entry.
			if (msg.what == 3) {
				String val = (String) msg.obj;
				if (!val.contains("fail:")) {
					try {
						JSONObject obj = new JSONObject(val);
						JSONArray myMembers = obj.getJSONArray("myMembers");
						for (int i = 0; i < myMembers.length(); i++) {
							JSONObject object = myMembers.getJSONObject(i);
							String membername = object.getString("alias");
							nameList.add(membername);
						}
						nameList.add("其他");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_babyplan_fuyao_dqq);
		// initView must run before checkplan, because checkplan writes into the widgets that
		// initView looks up.
		initView();
		checkplan();

		tvAppname = (TextView) findViewById(R.id.tvAppname);
		tvAppname.setText("返回");
		tvTitle = (TextView) findViewById(R.id.tvHeadtitle);
		tvTitle.setText("服药计划详情");

		tvAppname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityBabyPlanFuYaoCheck_dqq.this,
						ActivityBabyPlanFuYaoDisplay_dqq.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

	// 取得主页面传来数据
	private void checkplan() {
		// The launching intent must carry the plan under "babyInfo"; every later line reads
		// currentInfo.
		currentInfo = (BabyInfo_dqq) getIntent().getSerializableExtra("babyInfo");

		id = currentInfo._id;
		// 服药ID
		alarm_id = UtilDqq.strToInt(id);
		// 服药次数排序
		repeat1 = currentInfo.repeat1;
		// 服药时间
		repeat2 = currentInfo.repeat2;
		et_start_time.setText(currentInfo.startTime);
		// A one-shot plan (repeat1 1) stores a full date-time. The other modes store only the
		// time, so the first 11 characters of the current date string are prepended. In the
		// yyyy-MM-dd HH:mm form used elsewhere on this screen, that is the date plus its trailing
		// space, which turns "08:30" into today at 08:30.
		alertTime = UtilDqq.alarmTime(this, btAlarmCalendar, repeat1 == 1 ? currentInfo.startTime : UtilDqq.getNowStringDate().substring(0, 11) + currentInfo.startTime);
		et_title.setText(currentInfo.title);
		et_medicinal.setText(currentInfo.content);
		et_name.setText(currentInfo.name);

		// 是否开启闹钟
		isopen = currentInfo.isopen;
		// Any value other than 1 shows the alarm as off.
		if (isopen == 1) {
			rb_yes.setChecked(true);
		} else {
			rb_no.setChecked(true);
		}

		// Custom-day mode: the time field gets the time-only picker, the weekday panel is shown,
		// and a box is ticked for each day number parsed from repeat2.
		if (repeat1 == 4) {
			dateDialog();
			rb_zdy.setChecked(true);
			ll_zdy.setVisibility(View.VISIBLE);
			String[] setStr = repeat2.split(",");
			// 分割完后把每一个set的值保存到数组
			int in[] = UtilDqq.getDayOfNum(setStr);

			for (int i = 0; i < in.length; i++) {
				if (in[i] == 1) {
					cb_Monday.setChecked(true);
				} else if (in[i] == 2) {
					cb_Tuesday.setChecked(true);
				} else if (in[i] == 3) {
					cb_Wednesday.setChecked(true);
				} else if (in[i] == 4) {
					cb_Thursday.setChecked(true);
				} else if (in[i] == 5) {
					cb_Friday.setChecked(true);
				} else if (in[i] == 6) {
					cb_Saturday.setChecked(true);
				} else if (in[i] == 7) {
					cb_Sunday.setChecked(true);
				}
			}

		} else if (repeat1 == 1) {
			// A one-shot plan needs a date as well as a time, so its field opens the date-time
			// picker. Returning true consumes every touch, which keeps the EditText from handling
			// it itself.
			rb_ztxyc.setChecked(true);
			et_start_time.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						showDialog();
					}

					return true;
				}
			});
		} else if (repeat1 == 2) {
			// Daily (2) and Monday-to-Friday (3) plans only pick a time of day.
			dateDialog();
			rb_mt.setChecked(true);
		} else if (repeat1 == 3) {
			dateDialog();
			rb_zyzzw.setChecked(true);
		}
	}

	private void initView() {
		et_name = (EditText) findViewById(R.id.et_fuyao_name);
		et_start_time = (EditText) findViewById(R.id.et_fuyao_start_time);

		rb_yes = (RadioButton) findViewById(R.id.rb_fuyao_yes);
		rb_no = (RadioButton) findViewById(R.id.rb_fuyao_no);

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
		
		// Fetched when the form is built, so the list can be ready before the name field is first
		// tapped.
		analyzeBabyName();

		et_name.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					et_name.requestFocus();
					// The dialog lists nameList. Picking a real name fills the field, while "其他"
					// clears it and opens the keyboard for free typing.
					pickDialog = new PickDialog(ActivityBabyPlanFuYaoCheck_dqq.this, getString(R.string.title),
							new PickDialogListener() {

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
									// The position indexes nameList directly, so the dialog must
									// show that same list in the same order.
									final String namePosition = nameList.get(position);
									if (!namePosition.equals("其他")) {
										et_name.setText(namePosition);
									} else if (namePosition.equals("其他")) {
										et_name.setText("");
										// The keyboard request is delayed 300 ms, presumably until
										// the picker dialog has gone, so the field can take input
										// focus.
										et_name.postDelayed(new Runnable() {

											@Override
											public void run() {
												InputMethodManager inputManager = (InputMethodManager) et_name
														.getContext()
														.getSystemService(
																Context.INPUT_METHOD_SERVICE);
												inputManager
														.showSoftInput(
																et_name, 0);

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
					// The list data is handed over 300 ms after show(). If the member fetch has
					// not returned by then, the list passed in is empty or partial.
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
	 * 分析联系人
	 */
	private void analyzeBabyName() {
		// Network work runs off the main thread. The user name comes from the application object
		// and is part of the request path.
		new Thread(new Runnable() {
			public void run() {
				JY_11dwApplication application = (JY_11dwApplication) getApplication();
				final String name = application.getName();
				String url = "http://planapi.example:6112/getmymembers/" + name
						+ "/50" + "/0";
				String result = new HttpClientUti().Get(url, application);
				// An empty response posts nothing, and nameList stays as it was.
				if (!TextUtils.isEmpty(result)) {
					handler.sendMessage(Message.obtain(handler,
							3, result));
				}
			}
		}).start();
	}

	// 开启闹钟
	public void isopen(View v) {

		// Sets isopen only for a button that is now checked: 1 for yes, 0 for no. alert() later
		// reads it to decide between scheduling and cancelling.
		boolean is = ((RadioButton) v).isChecked();
		if (is) {
			switch (v.getId()) {
			case R.id.rb_fuyao_yes:
				isopen = 1;
				break;
			case R.id.rb_fuyao_no:
				isopen = 0;
				break;
			}
		}
	}

	// 选择星期
	public void week() {
		// Copies the boxes into repeatArray, with index 0 for Monday through index 6 for Sunday, 1
		// for checked and 0 for unchecked.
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
	 * Serializes the checked days into repeat2. Monday, Wednesday and Sunday give "1,3,7", while
	 * Monday and Wednesday alone give "1,3,". The trailing comma is harmless because String.split
	 * drops trailing empty strings, so alert() sees ["1","3"].
	 */
	public void weekRepeat() {
		week();
		repeat2 = "";
		if (repeatArray[0] == 1) {
			repeat2 += "1,";
			repeat_1 = true;
		} else {
			repeat_1 = false;
		}
		if (repeatArray[1] == 1) {
			repeat2 += "2,";
			repeat_2 = true;
		} else {
			repeat_2 = false;
		}
		if (repeatArray[2] == 1) {
			repeat2 += "3,";
			repeat_3 = true;
		} else {
			repeat_3 = false;
		}
		if (repeatArray[3] == 1) {
			repeat2 += "4,";
			repeat_4 = true;
		} else {
			repeat_4 = false;
		}
		if (repeatArray[4] == 1) {
			repeat2 += "5,";
			repeat_5 = true;
		} else {
			repeat_5 = false;
		}
		if (repeatArray[5] == 1) {
			repeat2 += "6,";
			repeat_6 = true;
		} else {
			repeat_6 = false;
		}
		if (repeatArray[6] == 1) {
			// Sunday is always the last day written, so it takes no trailing comma.
			repeat2 += 7;
			repeat_7 = true;
		} else {
			repeat_7 = false;
		}
		// With no day checked, repeat2 ends as "", which update() rejects only in custom mode.
		if (repeat_7 == false && repeat_6 == false && repeat_5 == false
				&& repeat_4 == false && repeat_3 == false && repeat_2 == false
				&& repeat_1 == false) {
			repeat2 = "";
		}

		for (int i = 0; i < repeatArray.length; i++) {
			repeatArray[i] = 0;
		}
	}

	/**
	 * Clears all four frequency buttons so that radio() can re-check only the one clicked.
	 */
	public void checkFalse() {
		rb_mt.setChecked(false);
		rb_ztxyc.setChecked(false);
		rb_zyzzw.setChecked(false);
		rb_zdy.setChecked(false);
	}

	// 取消星期选择
	public void uncheckWeekdays() {
		cb_Monday.setChecked(false);
		cb_Tuesday.setChecked(false);
		cb_Wednesday.setChecked(false);
		cb_Thursday.setChecked(false);
		cb_Friday.setChecked(false);
		cb_Saturday.setChecked(false);
		cb_Sunday.setChecked(false);
	}

	// 单选
	public void radio(View v) {
		// Each mode sets repeat1 and attaches a matching picker to the time field. Modes 1 to 3
		// untick and lock the weekday boxes and hide their panel, and mode 4 unlocks and shows
		// them.
		boolean b = ((RadioButton) v).isChecked();
		if (b) {
			checkFalse();
			switch (v.getId()) {
			case R.id.rb_fuyao_ztxyc:
				rb_ztxyc.setChecked(true);
				repeat1 = 1;
				uncheckWeekdays();
				cb_Monday.setClickable(false);
				cb_Tuesday.setClickable(false);
				cb_Wednesday.setClickable(false);
				cb_Thursday.setClickable(false);
				cb_Friday.setClickable(false);
				cb_Saturday.setClickable(false);
				cb_Sunday.setClickable(false);
				ll_zdy.setVisibility(View.GONE);
				// This one-shot listener opens on ACTION_DOWN, unlike the ACTION_UP listener that
				// checkplan attaches.
				et_start_time.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							showDialog();
						}

						return true;
					}
				});

				break;
			case R.id.rb_fuyao_mt:
				rb_mt.setChecked(true);
				repeat1 = 2;
				uncheckWeekdays();
				cb_Monday.setClickable(false);
				cb_Tuesday.setClickable(false);
				cb_Wednesday.setClickable(false);
				cb_Thursday.setClickable(false);
				cb_Friday.setClickable(false);
				cb_Saturday.setClickable(false);
				cb_Sunday.setClickable(false);
				ll_zdy.setVisibility(View.GONE);
				dateDialog();
				break;
			case R.id.rb_fuyao_zyzzw:
				uncheckWeekdays();
				rb_zyzzw.setChecked(true);
				cb_Monday.setClickable(false);
				cb_Tuesday.setClickable(false);
				cb_Wednesday.setClickable(false);
				cb_Thursday.setClickable(false);
				cb_Friday.setClickable(false);
				cb_Saturday.setClickable(false);
				cb_Sunday.setClickable(false);
				repeat1 = 3;
				ll_zdy.setVisibility(View.GONE);
				dateDialog();
				break;
			case R.id.rb_fuyao_zdy:
				rb_zdy.setChecked(true);
				cb_Monday.setClickable(true);
				cb_Tuesday.setClickable(true);
				cb_Wednesday.setClickable(true);
				cb_Thursday.setClickable(true);
				cb_Friday.setClickable(true);
				cb_Saturday.setClickable(true);
				cb_Sunday.setClickable(true);
				repeat1 = 4;
				ll_zdy.setVisibility(View.VISIBLE);
				dateDialog();
				// Days are still read again by weekRepeat when update() runs, so the saved repeat2
				// reflects the boxes as they are at save time.
				week();
				break;
			}
		}
	}

	// 日期选择
	public void showDialog() {
		// The picker starts at the current time. A choice is accepted only if it is later than now
		// when compared to the minute, so a choice in the current minute is rejected with a toast.
		final DateTimePickerDialog dialog = new DateTimePickerDialog(this,
				System.currentTimeMillis());
		dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
			public void OnDateTimeSet(AlertDialog dialog, long date) {
				setDate = UtilDqq.getStringDate(date);
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");
				nowDate = UtilDqq.getNowStringDate();
				try {
					// Both strings are parsed with the same minute-precision pattern. A parse
					// failure is only logged, and the field and alertTime stay unchanged.
					Date d1 = formatter.parse(setDate);
					Date d2 = formatter.parse(nowDate);
					// 比较设置时间和当前时间
					if (d1.getTime() <= d2.getTime()) {
						Toast.makeText(ActivityBabyPlanFuYaoCheck_dqq.this,
								"设置日期不能小于当前日期", Toast.LENGTH_SHORT).show();
					} else {
						// 传给闹钟使用
						alertTime = UtilDqq.alarmTime(ActivityBabyPlanFuYaoCheck_dqq.this, btAlarmCalendar, setDate);
						et_start_time.setText(setDate);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		dialog.show();
	}

	// 时间选择
	private void dateDialog() {
		// A 24-hour time picker seeded from btAlarmCalendar. A choice sets btAlarmCalendar to
		// today at that hour and minute with seconds and milliseconds zeroed. alert() uses that
		// calendar for modes 2 to 4 instead of alertTime.
		et_start_time.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					int mHour = btAlarmCalendar.get(Calendar.HOUR_OF_DAY);
					int mMinute = btAlarmCalendar.get(Calendar.MINUTE);
					int mWeek = btAlarmCalendar.get(Calendar.DAY_OF_WEEK);
					// Launch Time Picker Dialog
					TimePickerDialog timePickerDialog = new TimePickerDialog(
							ActivityBabyPlanFuYaoCheck_dqq.this,
							new TimePickerDialog.OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker view,
										int hourOfDay, int minute) {

									// Resetting to now before setting the fields anchors the
									// chosen time to today's date.
									btAlarmCalendar
											.setTimeInMillis(System
													.currentTimeMillis());
									btAlarmCalendar.set(Calendar.HOUR_OF_DAY,
											hourOfDay);
									btAlarmCalendar.set(Calendar.MINUTE, minute);
									btAlarmCalendar
											.set(Calendar.SECOND, 0);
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

	// 更新
	public void update(View v) {
		// weekRepeat runs first so that the custom-day check below sees the current boxes.
		weekRepeat();
		name = et_name.getText().toString().trim();
		title = et_title.getText().toString().trim();
		medicinal = et_medicinal.getText().toString().trim();
		startTime = et_start_time.getText().toString().trim();
		// Fields are checked in a fixed order (title, name, days in custom mode, time, medicine),
		// and only the first failure is shown.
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
			// Normalizes startTime to the stored form of its mode. A one-shot plan given a bare
			// time gets today's date prefixed, so "08:30" becomes today at 08:30.
			if (repeat1 == 1 && startTime.indexOf(' ') < 0) {
				startTime = UtilDqq.getNowStringDate().substring(0, 11) + startTime;
			} else if (repeat1 != 1 && startTime.indexOf(' ') >= 0) {
				// A repeating plan keeps only the part after the space, so "yyyy-MM-dd 08:30"
				// becomes "08:30". alertTime is then recomputed for today at that time.
				startTime = startTime.substring(startTime.indexOf(' ') + 1);
				alertTime = UtilDqq.alarmTime(this, btAlarmCalendar, UtilDqq.getNowStringDate().substring(0, 11) + startTime);
			}
			// The request is built on a worker thread from the fields just read. Both username and
			// myname carry the logged-in user name.
			new Thread(new Runnable() {

				@Override
				public void run() {
					final String url = "http://planapi.example:6112/editplan";
					JY_11dwApplication application = (JY_11dwApplication) getApplication();
					final String username = application.getName();
					String params = "";
					JSONObject jsonobj = null;
					try {
						jsonobj = new JSONObject();
						jsonobj.put("_id", id);
						jsonobj.put("plantype", plantype);
						jsonobj.put("username", username);
						jsonobj.put("babyname", name);
						jsonobj.put("isopen", isopen);
						jsonobj.put("repeat1", repeat1);
						jsonobj.put("repeat2", repeat2);
						jsonobj.put("startTime", startTime);
						jsonobj.put("title", title);
						jsonobj.put("content", medicinal);
						jsonobj.put("myname", username);
						params = jsonobj.toString();
					} catch (Exception e) {

					}
					final String result = new HttpClientUti().Post(params, url,
							application);
					// Only a non-empty response reaches the handler, as message 2.
					if (!TextUtils.isEmpty(result)) {
						handler.sendMessage(Message.obtain(handler, 2,
								result));
					}
				}
			}).start();
		}
	}

	// 闹钟
	private void alert() {

		// Each plan has one PendingIntent, keyed by alarm_id and this receiver class.
		// AlarmManager.set with an equal PendingIntent replaces the earlier alarm, so rescheduling
		// never stacks alarms for the same plan.
		Intent intent = new Intent(this, AlarmReceiverFY_dqq.class);

		intent.putExtra("alarm_id", id);

		PendingIntent sender = PendingIntent.getBroadcast(this, alarm_id,
				intent, 0);

		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

		// When the alarm is off, the alarm set earlier for this plan is cancelled.
		if (isopen == 1) {
			// A one-shot plan fires at alertTime, the full date-time, rather than at
			// btAlarmCalendar.
			if (repeat1 == 1) {
				// 当设置时间大于当前时间就设置闹钟
				if (UtilDqq.differSetTimeAndNowTime(alertTime)) {
					am.set(AlarmManager.RTC_WAKEUP, alertTime, sender);
				}
			}

			// Modes 2, 3 and 4 follow the same steps and differ only in the weekday list: every
			// day, Monday to Friday, or repeat2. When the next matching day is today but the time
			// has passed, the next matching day's offset is added; otherwise differDay's offset is
			// added. Each call sets one non-repeating alarm.
			if (repeat1 == 2) {
				int differDay;
				// 得到现在的星期
				int nowDay = UtilDqq.getNowWeek();
				String[] setStr = everyday.split(",");
				// 分割完后把每一天set的值保存到数组
				int[] dayOfNum = UtilDqq.getDayOfNum(setStr);
				// 得到设置的从开始天数到最近第一次响闹钟的天数
				int setDay = UtilDqq.getResultDifferDay(dayOfNum, nowDay);
				differDay = UtilDqq.compareDayNowToNext(nowDay, setDay);

				// btAlarmCalendar holds today at the plan's time, or the time chosen in the picker.
				if (differDay == 0) {
					// 今天就提醒
					if (UtilDqq.differSetTimeAndNowTime(btAlarmCalendar
							.getTimeInMillis())) {
						am.set(AlarmManager.RTC_WAKEUP,
								btAlarmCalendar.getTimeInMillis(), sender);
					} else {
						// 时间比现在时间小,设置为下一个闹钟日
						am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar
								.getTimeInMillis() + UtilDqq.getDifferMillis(UtilDqq.getNextDifferDay(dayOfNum, nowDay)), sender);
					}

				} else {

					am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar
							.getTimeInMillis() + UtilDqq.getDifferMillis(differDay), sender);
				}
			}
			// 周一到周五
			if (repeat1 == 3) {
				int differDay;
				// 得到现在的星期
				int nowDay = UtilDqq.getNowWeek();
				String[] setStr = monToFriAlarm.split(",");
				int[] dayOfNum = UtilDqq.getDayOfNum(setStr);

				int setDay = UtilDqq.getResultDifferDay(dayOfNum, nowDay);
				differDay = UtilDqq.compareDayNowToNext(nowDay, setDay);

				if (differDay == 0) {
					if (UtilDqq.differSetTimeAndNowTime(btAlarmCalendar
							.getTimeInMillis())) {

						am.set(AlarmManager.RTC_WAKEUP,
								btAlarmCalendar.getTimeInMillis(), sender);
					} else {
						am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar
								.getTimeInMillis() + UtilDqq.getDifferMillis(UtilDqq.getNextDifferDay(dayOfNum, nowDay)), sender);
					}

				} else {
					am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar.getTimeInMillis() + UtilDqq.getDifferMillis(differDay), sender);
				}
			}

			if (repeat1 == 4) {
				int differDay;
				// 得到现在的星期
				int nowDay = UtilDqq.getNowWeek();
				// With repeat2 such as "1,3,", split yields ["1","3"], the days checked in the
				// form.
				String[] setStr = repeat2.split(",");
				int[] dayOfNum = UtilDqq.getDayOfNum(setStr);

				int setDay = UtilDqq.getResultDifferDay(dayOfNum, nowDay);
				differDay = UtilDqq.compareDayNowToNext(nowDay, setDay);
				if (differDay == 0) {
					if (UtilDqq.differSetTimeAndNowTime(btAlarmCalendar
							.getTimeInMillis())) {

						am.set(AlarmManager.RTC_WAKEUP,
								btAlarmCalendar.getTimeInMillis(), sender);
					} else {
						am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar
								.getTimeInMillis() + UtilDqq.getDifferMillis(UtilDqq.getNextDifferDay(dayOfNum, nowDay)), sender);
					}

				} else {

					am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar
							.getTimeInMillis() + UtilDqq.getDifferMillis(differDay), sender);
				}
			}
		} else am.cancel(sender);
	}

	// 删除提醒
	public void del(View v) {
		// Only the positive button starts the deletion. Passing null for the negative button just
		// dismisses the dialog.
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle("消息");
		adb.setMessage("是否要删除？");
		adb.setPositiveButton("删除", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				delNote();

			}
		});
		adb.setNegativeButton("取消", null);
		adb.show();
	}

	protected void delNote() {

		// The delete request carries the plan id and the logged-in user name. Only a non-empty
		// response reaches the handler, as message 1, which cancels the alarm on success.
		new Thread(new Runnable() {
			public void run() {
				JY_11dwApplication application = (JY_11dwApplication) getApplication();
				final String name = application.getName();
				String url = "http://planapi.example:6112/deleteplan/" + id + "/"
						+ name;
				final String result = new HttpClientUti().Get(url, application);
				if (!TextUtils.isEmpty(result)) {
					handler.sendMessage(Message.obtain(handler, 1,
							result));
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.finish();
	}
}
