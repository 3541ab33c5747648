/*
 * Shows one saved baby-plan reminder taken from the launching Intent, lets the user edit its name,
 * title, content, time and repeat mode, and sends an edit or delete request to the server on a
 * worker thread. Each worker thread posts the server reply to the shared handler with a code: 1
 * for delete, 2 for edit, 3 for the member list. The handler runs on the main thread, where it
 * cancels or reschedules the AlarmManager alarm keyed by the plan's numeric id and then returns to
 * the plan list. Fields such as repeat1, repeat2, isopen, alertTime and btAlarmCalendar are shared
 * state: the radio, checkbox and picker callbacks write them, and update() and alert() read them.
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
import android.view.KeyEvent;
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
import com.valrerex.reveiver.dqq.AlarmReceiverZDY_dqq;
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

/**
 * isopen, radio, del and update each take the tapped View as their only argument, which is the
 * signature Android uses for click handlers named in a layout.
 */
public class ActivityBabyPlanZiDingYiCheck_dqq extends BaseActivity_dqq {

	/**
	 * 宝贝计划-自定义-编辑界面
	 */
	private RadioButton rb_zdy, rb_yes, rb_no, rb_ztxyc, rb_mt, rb_zyzzw;
	/**
	 * Monday to Sunday stand for the day numbers 1 to 7 in repeat2, both when the boxes are ticked
	 * from a saved plan and when repeat2 is rebuilt from them.
	 */
	private CheckBox cb_Monday, cb_Tuesday, cb_Wednesday, cb_Thursday, cb_Friday,
			cb_Saturday, cb_Sunday;
	private EditText et_name, et_title, et_content, et_start_time;
	private PickDialog pickDialog;

	private TextView tvTitle;
	private TextView tvAppname;
	private String id;

	/**
	 * The chosen repeat mode, as radio() sets it: 1 is a one-off with a full date, 2 every day, 3
	 * Monday to Friday, 4 custom weekdays. checkplan, update and alert all branch on this value.
	 */
	private int repeat1;
	/**
	 * Comma-separated day numbers for custom mode, e.g. "1,3,5". checkplan replaces the initial
	 * text with the saved value, and weekRepeat rebuilds it from the checkboxes.
	 */
	private String repeat2 = "目前无设置";

	private String name = "";
	private String title = "";
	private String content = "";
	private String startTime = "";

	/**
	 * weekRepeat sets these to mirror the ticked days; here they only serve to detect that no day
	 * is ticked.
	 */
	boolean repeat_1 = false, repeat_2 = false, repeat_3 = false,
			repeat_4 = false, repeat_5 = false, repeat_6 = false,
			repeat_7 = false;

	/**
	 * Scratch array filled with 0 or 1 by week(), index 0 for Monday through index 6 for Sunday.
	 * weekRepeat zeroes it again after reading it.
	 */
	int repeatArray[] = new int[7];

	/**
	 * Request code of the alarm PendingIntent. The cancel in the delete branch and the set in
	 * alert() must use the same code to reach the same alarm.
	 */
	private int alarm_id;

	private BabyInfo_dqq currentInfo;

	/**
	 * Holds today's date with the chosen hour and minute. alert() uses it as the base time and
	 * adds day offsets to it.
	 */
	private Calendar btAlarmCalendar = Calendar.getInstance();
	private String setDate;
	/**
	 * Epoch milliseconds of the one-off alarm, computed by UtilDqq.alarmTime from a full
	 * date-and-time string.
	 */
	private long alertTime;
	private String nowDate;

	private LinearLayout ll_zdy;
	// 是否开启提醒。1：开启；0：关闭
	private int isopen = 1;

	// 提醒类型 1：只提醒一次 2：每天提醒 3：每周一到周五提醒 4：自定义
	private int plantype = 4;
	/**
	 * Fixed day lists that alert() uses in place of repeat2 for mode 3 (this one) and mode 2 (the
	 * next one).
	 */
	private String monToFriAlarm = "1,2,3,4,5";
	private String everyday = "1,2,3,4,5,6,7";

	private LoggerDqq mLogger = LoggerDqq.getLogger();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView; Android throws if a window
		// feature is requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.babyplan_select_check_dqq);

		initView();

		// Must follow initView, since it writes into the views that initView looks up.
		checkplan();

		tvAppname = (TextView) findViewById(R.id.tvAppname);
		tvAppname.setText("返回");
		tvTitle = (TextView) findViewById(R.id.tvHeadtitle);
		tvTitle.setText("宝贝计划详情");
		// The back label reopens the plan list with FLAG_ACTIVITY_CLEAR_TOP, so an existing list
		// instance comes to the front and the activities above it are removed.
		tvAppname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ActivityBabyPlanZiDingYiCheck_dqq.this,
						ActivityBabyPlanZiDingYiDisplay_dqq.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Expects a BabyInfo_dqq under "babyInfo". If the extra is missing, getSerializableExtra
	 * returns null and reading _id throws.
	 */
	private void checkplan() {

		currentInfo = (BabyInfo_dqq) getIntent().getSerializableExtra(
				"babyInfo");

		id = currentInfo._id;

		alarm_id = UtilDqq.strToInt(id);

		repeat1 = currentInfo.repeat1;
		repeat2 = currentInfo.repeat2;

		et_start_time.setText(currentInfo.startTime);
		// In mode 1 the saved startTime already has a date. Other modes store only "HH:mm", so the
		// first 11 characters of the current "yyyy-MM-dd HH:mm" string (the date and the space)
		// are put in front of it.
		alertTime = UtilDqq.alarmTime(this, btAlarmCalendar, repeat1 == 1 ? currentInfo.startTime : UtilDqq.getNowStringDate().substring(0, 11) + currentInfo.startTime);
		et_title.setText(currentInfo.title);
		et_content.setText(currentInfo.content);
		et_name.setText(currentInfo.name);

		isopen = currentInfo.isopen;
		if (isopen == 1) {
			rb_yes.setChecked(true);
		} else {
			rb_no.setChecked(true);
		}

		// Custom mode shows the day panel and ticks one box per number in repeat2; for example
		// "2,5" ticks Tuesday and Friday.
		if (repeat1 == 4) {
			// Modes 2 to 4 get the time-only picker. Mode 1 instead gets the full date-time picker
			// installed below.
			dateDialog();
			rb_zdy.setChecked(true);
			ll_zdy.setVisibility(LinearLayout.VISIBLE);

			String setStr[] = repeat2.split(",");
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
			rb_ztxyc.setChecked(true);

			et_start_time.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						showDialog();
					}
					return true;
				}
			});
		}

		if (repeat1 == 2) {
			rb_mt.setChecked(true);
			dateDialog();
		}

		if (repeat1 == 3) {
			dateDialog();
			rb_zyzzw.setChecked(true);
		}
	}

	/**
	 * Looks up every view, starts the member-list fetch, and makes a tap on the name field open a
	 * pick list of members.
	 */
	private void initView() {

		et_name = (EditText) findViewById(R.id.et_name);
		et_start_time = (EditText) findViewById(R.id.et_start_time);
		TextView tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_start_time.setText("提醒时间：");
		rb_yes = (RadioButton) findViewById(R.id.rb_yes);
		rb_no = (RadioButton) findViewById(R.id.rb_no);
		rb_mt = (RadioButton) findViewById(R.id.rb_mt);
		rb_zdy = (RadioButton) findViewById(R.id.rb_zdy);
		rb_ztxyc = (RadioButton) findViewById(R.id.rb_ztxyc);
		rb_zyzzw = (RadioButton) findViewById(R.id.rb_zyzzw);
		cb_Monday = (CheckBox) findViewById(R.id.cb_Monday);
		cb_Tuesday = (CheckBox) findViewById(R.id.cb_Tuesday);
		cb_Wednesday = (CheckBox) findViewById(R.id.cb_Wednesday);
		cb_Thursday = (CheckBox) findViewById(R.id.cb_Thursday);
		cb_Friday = (CheckBox) findViewById(R.id.cb_Friday);
		cb_Saturday = (CheckBox) findViewById(R.id.cb_Saturday);
		cb_Sunday = (CheckBox) findViewById(R.id.cb_Sunday);
		ll_zdy = (LinearLayout) findViewById(R.id.ll_zidingyi);
		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);

		// The fetch runs in the background; nameList fills later, when the handler receives code
		// 3.
		analyzeBabyName();

		et_name.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					et_name.requestFocus();

					// Picking a member copies the alias into the name field. Picking the "其他"
					// entry clears the field and brings up the keyboard for free entry.
					pickDialog = new PickDialog(
							ActivityBabyPlanZiDingYiCheck_dqq.this,
							getString(R.string.title),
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
									String namePosition = nameList
											.get(position);
									if (!namePosition.equals("其他")) {
										et_name.setText(namePosition);
									} else {
										et_name.setText("");
										// After 300 ms the keyboard is shown on et_name, and the
										// timer is cancelled so its thread ends after this one
										// run.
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

					// The list is filled 300 ms after the dialog shows. It shows whatever nameList
					// holds at that moment, which is nothing if the member fetch has not yet
					// returned.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							pickDialog.initListViewData(nameList);
						}
					}, 300);

				}
				return true;
			}
		});
	}

	// 获取成员列表，用于姓名选择
	private void analyzeBabyName() {

		// The request runs off the main thread because Android forbids network access there. An
		// empty reply posts nothing, so nameList stays empty.
		new Thread(new Runnable() {

			@Override
			public void run() {
				JY_11dwApplication app = (JY_11dwApplication) getApplication();
				String name = app.getName();

				String url = "http://api.example:6112/getmymembers/"
						+ name + "/50/0";
				HttpClientUti httpClientUti = new HttpClientUti();
				String result = httpClientUti.Get(url, app);

				if (!TextUtils.isEmpty(result)) {
					handler.sendMessage(Message.obtain(handler, 3, result));
				}
			}
		}).start();
	}

	/**
	 * 1:开启
	 * 
	 * @param v
	 */
	public void isopen(View v) {
		// Acts only on the button that became checked, so the newly selected choice alone decides
		// isopen: 1 for rb_yes, 0 for rb_no.
		boolean is = ((RadioButton) v).isChecked();
		if (is) {
			switch (v.getId()) {
			case R.id.rb_yes:
				isopen = 1;
				break;
			case R.id.rb_no:
				isopen = 0;
				break;
			}
		}
	}

	// 在这里判断你选的是星期几
	public void week() {

		// Copies each checkbox into repeatArray as 1 or 0, Monday at index 0 through Sunday at
		// index 6.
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

	// 在这里判断你选的是星期几
	public void weekRepeat() {
		// Rebuilds repeat2 from the checkboxes. Monday and Wednesday give "1,3,"; Monday and
		// Sunday give "1,7", since Sunday adds no comma. String.split drops trailing empty parts,
		// so "1,3," still splits to ["1","3"].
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
			repeat2 += "7";
			repeat_7 = true;
		} else {
			repeat_7 = false;
		}
		// With no day ticked repeat2 is left empty, and update() rejects that in mode 4.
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
	 * radio() clears all four mode buttons and then re-checks the tapped one, so only one mode
	 * shows as selected.
	 */
	public void checkFalse() {
		rb_mt.setChecked(false);
		rb_ztxyc.setChecked(false);
		rb_zyzzw.setChecked(false);
		rb_zdy.setChecked(false);
	}

	public void uncheckWeekdays() {
		cb_Monday.setChecked(false);
		cb_Tuesday.setChecked(false);
		cb_Wednesday.setChecked(false);
		cb_Thursday.setChecked(false);
		cb_Friday.setChecked(false);
		cb_Saturday.setChecked(false);
		cb_Sunday.setChecked(false);
	}

	/**
	 * Modes 1 to 3 untick and lock the day checkboxes and hide the day panel. Mode 4 unlocks them
	 * and shows the panel. Each case also installs the matching time picker; a view keeps only one
	 * touch listener, so the last one installed wins.
	 */
	public void radio(View v) {
		boolean b = ((RadioButton) v).isChecked();
		if (b) {
			checkFalse();
			switch (v.getId()) {
			case R.id.rb_ztxyc: 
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
				ll_zdy.setVisibility(LinearLayout.GONE);
				
				et_start_time.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							showDialog();
						}
						return true;
					}
				});

				break;

			case R.id.rb_mt:
				dateDialog();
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
				ll_zdy.setVisibility(LinearLayout.GONE);
				break;

			case R.id.rb_zyzzw:
				dateDialog();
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
				ll_zdy.setVisibility(LinearLayout.GONE);
				break;

			case R.id.rb_zdy:
				dateDialog();
				rb_zdy.setChecked(true);
				cb_Monday.setClickable(true);
				cb_Tuesday.setClickable(true);
				cb_Wednesday.setClickable(true);
				cb_Thursday.setClickable(true);
				cb_Friday.setClickable(true);
				cb_Saturday.setClickable(true);
				cb_Sunday.setClickable(true);
				repeat1 = 4;
				ll_zdy.setVisibility(LinearLayout.VISIBLE);

				week();

				break;
			}
		}
	}

	/**
	 * Only the positive button leads to delNote; the negative button has no listener and just
	 * closes the dialog.
	 */
	public void del(View v) {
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
	 * Sends the plan id and the user name in a GET request; a non-empty reply is posted to the
	 * handler as code 1.
	 */
	protected void delNote() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				JY_11dwApplication app = (JY_11dwApplication) getApplication();
				String name = app.getName();

				String url = "http://api.example:6112/deleteplan/" + id
						+ "/" + name;
				HttpClientUti httpClientUti = new HttpClientUti();
				String result = httpClientUti.Get(url, app);

				if (!TextUtils.isEmpty(result)) {
					handler.sendMessage(Message.obtain(handler, 1, result));
				}
			}
		}).start();
	}

	/**
	 * Created on the main thread, so it is bound to the main Looper. The worker threads post their
	 * replies here so that views and the AlarmManager are touched only from the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				String val = (String) msg.obj;
				// A reply counts as a failure only if it contains "fail:"; any other non-empty
				// text counts as success.
				if (val.contains("fail:")) {
					Toast.makeText(ActivityBabyPlanZiDingYiCheck_dqq.this, "删除失败",
							Toast.LENGTH_SHORT).show();
				} else {
					mLogger.i(val);

					Intent intent2 = new Intent(
							ActivityBabyPlanZiDingYiCheck_dqq.this, AlarmReceiverZDY_dqq.class);
					// Same component and request code as in alert(). PendingIntent matching
					// ignores Intent extras, so this cancels the alarm alert() set even though
					// that Intent carried alarm_id.
					PendingIntent sender = PendingIntent.getBroadcast(
							ActivityBabyPlanZiDingYiCheck_dqq.this, alarm_id, intent2, 0);

					AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					am.cancel(sender);

					Intent intent = new Intent();
					intent.setClass(ActivityBabyPlanZiDingYiCheck_dqq.this,
							ActivityBabyPlanZiDingYiDisplay_dqq.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}

			if (msg.what == 2) {
				String val = (String) msg.obj;
				if (val.contains("fail:")) {
					Toast.makeText(ActivityBabyPlanZiDingYiCheck_dqq.this, "修改失败",
							Toast.LENGTH_SHORT).show();
				} else {
					// The alarm is rescheduled with the edited values before the list activity is
					// started.
					alert();

					Intent intent = new Intent();
					intent.setClass(ActivityBabyPlanZiDingYiCheck_dqq.this,
							ActivityBabyPlanZiDingYiDisplay_dqq.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}

			}

			// Adds the alias of each entry in "myMembers" to nameList, then "其他" last. A parse
			// error stops the loop, which can leave the list partly filled and without "其他".
			if (msg.what == 3) {
				String val = (String) msg.obj;
				if (!val.contains("fail:")) {
					try {
						JSONObject jsonobj = new JSONObject(val);
						JSONArray myMembers = jsonobj
								.getJSONArray("myMembers");
						for (int i = 0; i < myMembers.length(); i++) {
							JSONObject json = myMembers.getJSONObject(i);
							String membername = json.getString("alias");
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

	/**
	 * Runs weekRepeat first so repeat2 matches the checkboxes. It then checks, in order: name,
	 * title, days for mode 4, and the time. It stops at the first one that fails and shows a
	 * message for it.
	 */
	public void update(View v) {
		weekRepeat();
		name = et_name.getText().toString().trim();
		title = et_title.getText().toString().trim();
		content = et_content.getText().toString().trim();
		startTime = et_start_time.getText().toString().trim();

		if (TextUtils.isEmpty(name)) {
			Toast.makeText(ActivityBabyPlanZiDingYiCheck_dqq.this, "姓名不能为空！！",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(title)) {
			Toast.makeText(ActivityBabyPlanZiDingYiCheck_dqq.this, "标题不能为空！！",
					Toast.LENGTH_SHORT).show();
		} else if (repeat1 == 4 && TextUtils.isEmpty(repeat2)) {
			Toast.makeText(ActivityBabyPlanZiDingYiCheck_dqq.this, "星期不能为空！！",
					Toast.LENGTH_SHORT).show();
		} else {
			if (!TextUtils.isEmpty(startTime)) {
				// Mode 1 needs a full date, so a time-only value gets today's date in front. Other
				// modes need only the time, so "yyyy-MM-dd 08:30" becomes "08:30", and alertTime
				// is recomputed for today.
				if (repeat1 == 1 && startTime.indexOf(' ') < 0) {
					startTime = UtilDqq.getNowStringDate().substring(0, 11) + startTime;
				} else if (repeat1 != 1 && startTime.indexOf(' ') >= 0) {
					startTime = startTime.substring(startTime.indexOf(' ') + 1);
					alertTime = UtilDqq.alarmTime(this, btAlarmCalendar, UtilDqq.getNowStringDate().substring(0, 11) + startTime);
				}

				// The request body is built from fields read on the worker thread. If building the
				// JSON fails, params stays empty and the empty string is posted.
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
							jsonobj.put("repeat1", repeat1);
							jsonobj.put("repeat2", repeat2);
							jsonobj.put("startTime", startTime);
							jsonobj.put("title", title);
							jsonobj.put("content", content);
							jsonobj.put("myname", username);
							
							params = jsonobj.toString();
						} catch (Exception e) {
							mLogger.e(e.getStackTrace().toString());
						}

						HttpClientUti httpClientUti = new HttpClientUti();
						String result = httpClientUti.Post(params, url, app);
						
						if (!TextUtils.isEmpty(result)) {
							handler.sendMessage(Message.obtain(handler, 2, result));
						}
					}
				}).start();

			} else {

				Toast.makeText(ActivityBabyPlanZiDingYiCheck_dqq.this, "提醒时间不能为空！！",
						Toast.LENGTH_SHORT).show();

			}

		}
	}

	/**
	 * 闹钟提醒方法
	 */
	private void alert() {
		// Schedules the single alarm for this plan using request code alarm_id. Setting it again
		// with the same PendingIntent replaces the previous one. With isopen 0, it is
		// cancelled.
		Intent intent2 = new Intent(ActivityBabyPlanZiDingYiCheck_dqq.this,
				AlarmReceiverZDY_dqq.class);
		// Carries the plan id as text to AlarmReceiverZDY_dqq; the numeric alarm_id is used only
		// as the request code.
		intent2.putExtra("alarm_id", id);
		PendingIntent sender = PendingIntent.getBroadcast(
				ActivityBabyPlanZiDingYiCheck_dqq.this, alarm_id, intent2, 0);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		
		// 开启
		if (isopen == 1) {
			//不重复
			if (repeat1 == 1) {
				// A one-off alarm is set only when UtilDqq.differSetTimeAndNowTime accepts
				// alertTime; otherwise no alarm is set and the old one is still replaced only if
				// set.
				if (UtilDqq.differSetTimeAndNowTime(alertTime) == true) {
					am.set(AlarmManager.RTC_WAKEUP, alertTime, sender);
				}
			}
			// 每天提醒
			if (repeat1 == 2) {
				// Modes 2 to 4 use the same steps with different day lists. differDay 0 means
				// today. Any other value moves today's chosen time forward by
				// UtilDqq.getDifferMillis(differDay).
				int nowDay = UtilDqq.getNowWeek();
				String setStr[] = everyday.split(",");
				int dayOfNum[] = UtilDqq.getDayOfNum(setStr);
				int setDay = UtilDqq.getResultDifferDay(dayOfNum, nowDay);
				int differDay = UtilDqq.compareDayNowToNext(nowDay, setDay);
				if (differDay == 0) {
					// For today, btAlarmCalendar holds today's date with the chosen hour and
					// minute. If that check fails, the alarm moves to the next repeat day
					// instead.
					if (UtilDqq.differSetTimeAndNowTime(btAlarmCalendar
									.getTimeInMillis()) == true) {
						am.set(AlarmManager.RTC_WAKEUP,
								btAlarmCalendar.getTimeInMillis(), sender);
					} else {
						am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar
								.getTimeInMillis()
								+ UtilDqq.getDifferMillis(UtilDqq.getNextDifferDay(dayOfNum, nowDay)), sender);
					}
				} else {
					am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar
							.getTimeInMillis()
							+ UtilDqq.getDifferMillis(differDay), sender);
				}
			}

			// Mode 3 works on the fixed list "1,2,3,4,5" instead of the user's ticked days.
			if (repeat1 == 3) {
				int nowDay = UtilDqq.getNowWeek();
				String setStr[] = monToFriAlarm.split(",");
				int dayOfNum[] = UtilDqq.getDayOfNum(setStr);
				int setDay = UtilDqq.getResultDifferDay(dayOfNum, nowDay);
				int differDay = UtilDqq.compareDayNowToNext(nowDay, setDay);
				if (differDay == 0) {
					if (UtilDqq.differSetTimeAndNowTime(btAlarmCalendar
									.getTimeInMillis()) == true) {
						am.set(AlarmManager.RTC_WAKEUP,
								btAlarmCalendar.getTimeInMillis(), sender);
					} else {
						am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar
								.getTimeInMillis()
								+ UtilDqq.getDifferMillis(UtilDqq.getNextDifferDay(dayOfNum, nowDay)), sender);
					}
				} else {
					am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar
							.getTimeInMillis()
							+ UtilDqq.getDifferMillis(differDay), sender);
				}
			}

			// Custom mode uses the user's repeat2; update() makes sure it is not empty before this
			// point is reached.
			if (repeat1 == 4) {
				int nowDay = UtilDqq.getNowWeek();
				String setStr[] = repeat2.split(",");
				int dayOfNum[] = UtilDqq.getDayOfNum(setStr);
				int setDay = UtilDqq.getResultDifferDay(dayOfNum, nowDay);
				int differDay = UtilDqq.compareDayNowToNext(nowDay, setDay);
				if (differDay == 0) {
					if (UtilDqq.differSetTimeAndNowTime(btAlarmCalendar
									.getTimeInMillis()) == true) {
						am.set(AlarmManager.RTC_WAKEUP,
								btAlarmCalendar.getTimeInMillis(), sender);
					} else {
						am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar
								.getTimeInMillis()
								+ UtilDqq.getDifferMillis(UtilDqq.getNextDifferDay(dayOfNum, nowDay)), sender);
					}
				} else {
					am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar
							.getTimeInMillis()
							+ UtilDqq.getDifferMillis(differDay), sender);
				}
			}
		} else am.cancel(sender);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		finish();
	}

	// 按钮监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下了返回键
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// Unlike the back label, the back key just finishes this screen without starting the
			// list activity. Returning false means the key event is reported as not handled here.
			finish();
		}

		return false;
	}

	/**
	 * Opens a date-time picker starting at the current time. A choice is accepted only if it is
	 * later than now to the minute: with now at 08:30, picking 08:30 shows the error message,
	 * while 08:31 sets alertTime and the field.
	 */
	public void showDialog() {
		DateTimePickerDialog dialog = new DateTimePickerDialog(this,
				System.currentTimeMillis());

		dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
			public void OnDateTimeSet(AlertDialog dialog, long date) {
				// alertTime and btAlarmCalendar are updated only when the time passes the check
				// below.
				setDate = UtilDqq.getStringDate(date);

				// Both strings are parsed with this minute-level pattern, so seconds never affect
				// the comparison.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");
				nowDate = UtilDqq.getNowStringDate();

				try {
					Date d1 = formatter.parse(setDate);
					Date d2 = formatter.parse(nowDate);
					if (d1.getTime() <= d2.getTime()) {
						Toast.makeText(
								ActivityBabyPlanZiDingYiCheck_dqq.this,
								"设置日期不能小于当前日期", Toast.LENGTH_SHORT).show();
					} else {
						// 计算闹钟时间
						alertTime = UtilDqq.alarmTime(
								ActivityBabyPlanZiDingYiCheck_dqq.this, btAlarmCalendar,
								setDate);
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
	 * Installs a time-only picker on the start-time field. It is used for the repeating modes,
	 * where only the hour and minute matter.
	 */
	private void dateDialog() {
		et_start_time.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// The picker opens at the hour and minute held in btAlarmCalendar, in 24-hour
					// view because of the last argument.
					final int mHour = btAlarmCalendar.get(Calendar.HOUR_OF_DAY);
					final int mMinute = btAlarmCalendar.get(Calendar.MINUTE);
					btAlarmCalendar.get(Calendar.DAY_OF_WEEK);

					TimePickerDialog timePickerDialog = new TimePickerDialog(
							ActivityBabyPlanZiDingYiCheck_dqq.this,
							new TimePickerDialog.OnTimeSetListener() {

								@Override
								public void onTimeSet(TimePicker view,
										int hourOfDay, int minute) {
									// Resetting to the current time first keeps today's date.
									// Zeroing seconds and milliseconds then makes the alarm fire
									// at the exact chosen minute.
									btAlarmCalendar
											.setTimeInMillis(System
													.currentTimeMillis());
									btAlarmCalendar.set(
											Calendar.HOUR_OF_DAY, hourOfDay);
									btAlarmCalendar.set(Calendar.MINUTE, minute);
									btAlarmCalendar.set(Calendar.SECOND, 0);
									btAlarmCalendar.set(
											Calendar.MILLISECOND, 0);

									final String progressString = UtilDqq
											.format(hourOfDay) + ":"
											+ UtilDqq.format(minute);

									// The field gets only "HH:mm", so update() sends no date for
									// these modes.
									et_start_time.setText(progressString);

								}
							}, mHour, mMinute, true);
					timePickerDialog.show();
				}

				return true;
			}
		});
	}

	/**
	 * Filled on the main thread by the handler's code-3 branch and read by the name pick list.
	 */
	private ArrayList<String> nameList = new ArrayList<String>();
}
