/*
 * Edits one weekday's timetable for a named schedule: seven lessons, each with a name, a start
 * time and an end time, plus morning and afternoon arrive and leave times. onCreate reads the day
 * index and name from the Intent and builds the form in initView. date() then fetches the stored
 * record on a worker thread, and the handler fills the fields from its JSON. Time fields are
 * filled only through TimePickerDialogs, whose callbacks store picks in startTimeN/endTimeN and
 * refuse a time earlier than the one before it in the chain. submit() reads the form and posts
 * either an add or, when the fetched record's name matches, an edit keyed by its _id. Handler
 * messages 1, 2 and 3 bring the fetch, add and edit replies back to the main thread, and a
 * successful save returns to the schedule display screen.
 */
package com.valrerex;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.valrerex.util.dqq.HttpClientUti;
import com.valrerex.util.dqq.LoggerDqq;
import com.valrerex.util.dqq.UtilDqq;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * All fields are touched on the main thread, apart from what the three worker threads read
 * (currIndex, name, id, the four school strings and the arrays captured in submit). Workers report
 * back only through handler.
 */
public class ActivityBabyPlanScheduleUpdate_dqq  extends BaseActivity_dqq{
	
	/**
	 * Acts as the back control; its click listener in initView returns to the display screen.
	 */
	private TextView tvAppname;//返回按钮
	private TextView tvTitle;//表头星期数
	private Button bt_complete;//完成
	/**
	 * Index i holds the course-name field of lesson i+1. initView fills the list in layout order,
	 * and getEditText_2 and the message 1 handler read it, so it must hold exactly seven entries
	 * before either runs.
	 */
	private ArrayList<EditText> et_2EditTexts = new ArrayList<EditText>();//课程名
	/**
	 * These are the same widgets as in et_2EditTexts, kept individually so dateSchedule can pass
	 * each one to UtilDqq.selectCourse.
	 */
	private EditText scheduleInsert_et1_2,scheduleInsert_et2_2,scheduleInsert_et3_2,scheduleInsert_et4_2,scheduleInsert_et5_2,scheduleInsert_et6_2,scheduleInsert_et7_2;//课程名
	/**
	 * Index i is lesson i+1's start-time field; read by getEditText_4 and filled by message 1.
	 */
	private ArrayList<EditText> et_4EditTexts = new ArrayList<EditText>();//上课时间
	/**
	 * These are the same widgets as in et_4EditTexts, held individually so each can get its own
	 * touch listener with its own preset time and comparison.
	 */
	private EditText scheduleInsert_et1_4,scheduleInsert_et2_4,scheduleInsert_et3_4,scheduleInsert_et4_4,scheduleInsert_et5_4,scheduleInsert_et6_4,scheduleInsert_et7_4;//上课时间
	/**
	 * Index i is lesson i+1's end-time field; read by getEditText_5 and filled by message 1.
	 */
	private ArrayList <EditText> et_5EditTexts = new ArrayList<EditText>();//下课时间
	private EditText scheduleInsert_et1_5,scheduleInsert_et2_5,scheduleInsert_et3_5,scheduleInsert_et4_5,scheduleInsert_et5_5,scheduleInsert_et6_5,scheduleInsert_et7_5;//下课时间
	/**
	 * The morning arrive and leave fields (am prefix) and the afternoon arrive and leave fields;
	 * each opens a picker on touch.
	 */
	private EditText et_goSchool,et_afterSchool,et_amgoSchool,et_amafterSchool;//上下学时间
	/**
	 * There is one Calendar per school-time field. Each is reset to a fixed hour and minute on
	 * every touch, so its dialog always opens at that preset rather than at the field's current
	 * text.
	 */
	private Calendar go=Calendar.getInstance();
	private Calendar after=Calendar.getInstance();
	private Calendar amgo=Calendar.getInstance();
	private Calendar amafter=Calendar.getInstance();
	int mHour;
	int mMinute;
	int mDay;
	int alarm=0;
	/**
	 * currIndex is the weekday index as a string, "1" to "7", and defaults to "1" when the Intent
	 * lacks it. id is the _id of the fetched record; only message 1 sets it, and the edit path
	 * sends it back.
	 */
	private String name,currIndex = "",id;
	/**
	 * All fourteen lesson-time listeners share this Calendar. Sharing works because each listener
	 * sets hour, minute, second and millisecond and reads them back at once, on the main thread.
	 */
	private Calendar mCalendar_et=Calendar.getInstance();
	/**
	 * course, attendcourse and finishcourse values are copies of the fetched record, written only
	 * by the message 1 handler before they go into the fields; submit reads the fields, not these.
	 */
	private String course1,course2,course3,course4,course5,course6,course7;
	private String attendcourse1,attendcourse2,attendcourse3,attendcourse4,attendcourse5,attendcourse6,attendcourse7;
	private String finishcourse1,finishcourse2,finishcourse3,finishcourse4,finishcourse5,finishcourse6,finishcourse7;
	/**
	 * These hold the four school times. The morning and afternoon arrival pickers write amgoShool
	 * and goShool, message 1 writes all four, and submit overwrites all four from the trimmed
	 * field text. The leave-time pickers compare against the arrival values.
	 */
	private String goShool,afterShool,amgoShool,amafterShool;
	/**
	 * startTimeN and endTimeN hold lesson N's picked start and end as format(hour):format(minute).
	 * Only the pickers write them, never the loaded record, and a refused pick sets the value back
	 * to null. The chain checks therefore compare only against times picked on this screen that
	 * passed their own check.
	 */
	private String startTime1,endTime1,startTime2,endTime2,startTime3,endTime3,startTime4,endTime4,startTime5,endTime5,startTime6,endTime6,startTime7,endTime7;
	/**
	 * Holds the name field of the fetched record, or keeps its initial value if no record was
	 * loaded. submit edits only when this equals name and otherwise adds.
	 */
	private String nameBark="";
	/**
	 * Guards the add path against a second tap while a request is pending. It is set before the
	 * thread starts and cleared on an empty reply or a fail: reply. It stays set on success
	 * because the activity finishes.
	 */
	private boolean adding = false;
	private TextView tv_Schedule_name;
	private LoggerDqq mLogger= LoggerDqq.getLogger();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.babyplan_schedule_insert_dqq);
		initView();
		Intent intent=getIntent();
		currIndex = intent.getStringExtra("currIndex");
		name = intent.getStringExtra("name");
		tv_Schedule_name.setText(name);
		// Indexes "1" to "7" map to the weekday labels in order, so "3" shows the third one. Any
		// other non-null value leaves tvTitle untouched while currIndex keeps that value for the
		// request.
		if(currIndex!=null){
			if(currIndex.equals("1")){
				tvTitle.setText("星期一");
			}else if(currIndex.equals("2")){
				tvTitle.setText("星期二");
			}else if(currIndex.equals("3")){
				tvTitle.setText("星期三");
			}else if(currIndex.equals("4")){
				tvTitle.setText("星期四");
			}else if(currIndex.equals("5")){
				tvTitle.setText("星期五");
			}else if(currIndex.equals("6")){
				tvTitle.setText("星期六");
			}else if(currIndex.equals("7")){
				tvTitle.setText("星期日");
			}
		}else{
			// With no extra, the screen acts on day "1", and that same value goes to the fetch,
			// the submit and the return Intent.
			currIndex = "1";
			tvTitle.setText("星期一");
		}
		date();
	}
	/**
	 * Binds every widget and attaches the listeners. The list additions and the individual field
	 * assignments look up the same ids, so both refer to the same EditText objects.
	 */
	private void initView() {
		tvAppname = (TextView)findViewById(R.id.tvAppname);
		tvAppname.setText("返回");
		tvTitle = (TextView)findViewById(R.id.tvHeadtitle);
		// Returns to ActivityBabyPlanScheduleShow_dqq with the day under key "date" and the name.
		// FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance of it, and
		// finish() removes this screen either way.
		tvAppname.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityBabyPlanScheduleUpdate_dqq.this,ActivityBabyPlanScheduleShow_dqq.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("date", currIndex);
				intent.putExtra("name",name);
				startActivity(intent);
				ActivityBabyPlanScheduleUpdate_dqq.this.finish();
			}
		});
		bt_complete = (Button)findViewById(R.id.btnComplete);
		// The complete button is made visible and labelled for this screen; submit(View) takes a
		// View the way a click handler does.
		bt_complete.setVisibility(View.VISIBLE);
		bt_complete.setText("完成");
		tv_Schedule_name=(TextView) findViewById(R.id.tv_Schedule_name);
		// Added in lesson order 1 to 7, so list index i is lesson i+1. The hint loop below and
		// every get(i) call rely on exactly seven entries.
		et_2EditTexts.add((EditText)findViewById(R.id.scheduleInsert_et1_2));
		et_2EditTexts.add((EditText)findViewById(R.id.scheduleInsert_et2_2));
		et_2EditTexts.add((EditText)findViewById(R.id.scheduleInsert_et3_2));
		et_2EditTexts.add((EditText)findViewById(R.id.scheduleInsert_et4_2));
		et_2EditTexts.add((EditText)findViewById(R.id.scheduleInsert_et5_2));
		et_2EditTexts.add((EditText)findViewById(R.id.scheduleInsert_et6_2));
		et_2EditTexts.add((EditText)findViewById(R.id.scheduleInsert_et7_2));
		et_4EditTexts.add((EditText)findViewById(R.id.scheduleInsert_et1_4));
		et_4EditTexts.add((EditText)findViewById(R.id.scheduleInsert_et2_4));
		et_4EditTexts.add((EditText)findViewById(R.id.scheduleInsert_et3_4));
		et_4EditTexts.add((EditText)findViewById(R.id.scheduleInsert_et4_4));
		et_4EditTexts.add((EditText)findViewById(R.id.scheduleInsert_et5_4));
		et_4EditTexts.add((EditText)findViewById(R.id.scheduleInsert_et6_4));
		et_4EditTexts.add((EditText)findViewById(R.id.scheduleInsert_et7_4));
		et_5EditTexts.add((EditText)findViewById(R.id.scheduleInsert_et1_5));
		et_5EditTexts.add((EditText)findViewById(R.id.scheduleInsert_et2_5));
		et_5EditTexts.add((EditText)findViewById(R.id.scheduleInsert_et3_5));
		et_5EditTexts.add((EditText)findViewById(R.id.scheduleInsert_et4_5));
		et_5EditTexts.add((EditText)findViewById(R.id.scheduleInsert_et5_5));
		et_5EditTexts.add((EditText)findViewById(R.id.scheduleInsert_et6_5));
		et_5EditTexts.add((EditText)findViewById(R.id.scheduleInsert_et7_5));
		//课程名
		this.scheduleInsert_et1_2 = (EditText)findViewById(R.id.scheduleInsert_et1_2);
		this.scheduleInsert_et2_2 = (EditText)findViewById(R.id.scheduleInsert_et2_2);
		this.scheduleInsert_et3_2 = (EditText)findViewById(R.id.scheduleInsert_et3_2);
		this.scheduleInsert_et4_2= (EditText)findViewById(R.id.scheduleInsert_et4_2);
		this.scheduleInsert_et5_2 = (EditText)findViewById(R.id.scheduleInsert_et5_2);
		this.scheduleInsert_et6_2 = (EditText)findViewById(R.id.scheduleInsert_et6_2);
		this.scheduleInsert_et7_2= (EditText)findViewById(R.id.scheduleInsert_et7_2);
		//上课时间
		this.scheduleInsert_et1_4= (EditText)findViewById(R.id.scheduleInsert_et1_4);
		// TYPE_NULL keeps the soft keyboard from opening, so times enter only through the picker
		// dialogs set up in time().
		this.scheduleInsert_et1_4.setInputType(InputType.TYPE_NULL);
		this.scheduleInsert_et2_4= (EditText)findViewById(R.id.scheduleInsert_et2_4);
		this.scheduleInsert_et2_4.setInputType(InputType.TYPE_NULL);
		this.scheduleInsert_et3_4= (EditText)findViewById(R.id.scheduleInsert_et3_4);
		this.scheduleInsert_et3_4.setInputType(InputType.TYPE_NULL);
		this.scheduleInsert_et4_4= (EditText)findViewById(R.id.scheduleInsert_et4_4);
		this.scheduleInsert_et4_4.setInputType(InputType.TYPE_NULL);
		this.scheduleInsert_et5_4 = (EditText)findViewById(R.id.scheduleInsert_et5_4);
		this.scheduleInsert_et5_4.setInputType(InputType.TYPE_NULL);
		this.scheduleInsert_et6_4= (EditText)findViewById(R.id.scheduleInsert_et6_4);
		this.scheduleInsert_et6_4.setInputType(InputType.TYPE_NULL);
		this.scheduleInsert_et7_4= (EditText)findViewById(R.id.scheduleInsert_et7_4);
		this.scheduleInsert_et7_4.setInputType(InputType.TYPE_NULL);
		//下课时间
		this.scheduleInsert_et1_5= (EditText)findViewById(R.id.scheduleInsert_et1_5);
		this.scheduleInsert_et1_5.setInputType(InputType.TYPE_NULL);
		this.scheduleInsert_et2_5= (EditText)findViewById(R.id.scheduleInsert_et2_5);
		this.scheduleInsert_et2_5.setInputType(InputType.TYPE_NULL);
		this.scheduleInsert_et3_5= (EditText)findViewById(R.id.scheduleInsert_et3_5);
		this.scheduleInsert_et3_5.setInputType(InputType.TYPE_NULL);
		this.scheduleInsert_et4_5= (EditText)findViewById(R.id.scheduleInsert_et4_5);
		this.scheduleInsert_et4_5.setInputType(InputType.TYPE_NULL);
		this.scheduleInsert_et5_5= (EditText)findViewById(R.id.scheduleInsert_et5_5);
		this.scheduleInsert_et5_5.setInputType(InputType.TYPE_NULL);
		this.scheduleInsert_et6_5= (EditText)findViewById(R.id.scheduleInsert_et6_5);
		this.scheduleInsert_et6_5.setInputType(InputType.TYPE_NULL);
		this.scheduleInsert_et7_5 = (EditText)findViewById(R.id.scheduleInsert_et7_5);
		this.scheduleInsert_et7_5.setInputType(InputType.TYPE_NULL);
		//上下学时间
		this.et_goSchool = (EditText)findViewById(R.id.et_goschool);
		this.et_afterSchool = (EditText)findViewById(R.id.et_afterschool);
		this.et_amgoSchool = (EditText)findViewById(R.id.et_am_goschool);
		this.et_amafterSchool = (EditText)findViewById(R.id.et_am_afterschool);
		
		// Loops to seven because each list was filled with exactly seven fields above.
		for(int i = 0;i < 7;i++){
			et_2EditTexts.get(i).setHint("课程名称");
		}
		// time() and dateSchedule() need the individual field references assigned above, so they
		// must run after them.
		time();
		dateSchedule();
	}
	/**
	 * Runs the request on a new thread and passes a non-empty reply to handler as message 1. An
	 * empty reply sends nothing, so the form stays blank, nameBark keeps its initial value, and a
	 * later submit takes the add path.
	 */
	private void date() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Day and name are encoded as separate path segments, so a name containing a slash
				// or a space stays one segment.
				String url ="http://api.schedule.example:6112/gettimetable/"+Uri.encode(currIndex)+"/"+ Uri.encode(name);
				// The application object is cast to JY_11dwApplication and handed to the HTTP
				// helper with each request.
				JY_11dwApplication oim = (JY_11dwApplication) getApplication();
				String result = new HttpClientUti().Get(url,oim);
				if (!TextUtils.isEmpty(result)) {
					handler.sendMessage(Message.obtain(handler, 1, result));
				}
			}
		}).start();
	}
	/**
	 * Reads every field on the main thread before any worker starts. Widgets are then not touched
	 * from another thread, and the worker sees a fixed snapshot even if the user keeps editing.
	 * The four school times are trimmed and stored in fields; the lesson values go into local
	 * arrays.
	 */
	public void submit(View v) { 
		this.amgoShool = this.et_amgoSchool.getText().toString().trim();
		this.amafterShool = this.et_amafterSchool.getText().toString().trim();
		this.goShool = this.et_goSchool.getText().toString().trim();
		this.afterShool = this.et_afterSchool.getText().toString().trim();
		// The arrays are final so the anonymous Runnables can capture them. Index i is lesson i+1,
		// matching the JSON keys course(i+1), attendcourse(i+1) and finishcourse(i+1).
		final String[] courses = new String[7];
		final String[] attends = new String[7];
		final String[] finishes = new String[7];
		for(int i = 0;i < 7;i++){
			courses[i] = getEditText_2(i);
			attends[i] = getEditText_4(i);
			finishes[i] = getEditText_5(i);
		}
		
		// Chooses the request. The edit path runs only when a record was loaded and its name
		// equals this screen's name. For example, a loaded record whose name matches the Intent's
		// name gives an edit with its _id. A failed or fail: fetch leaves nameBark unchanged, so a
		// non-empty name gives an add.
		if(!nameBark.equals(name)){
			// A second tap while an add is pending returns here without sending anything.
			if(adding){
				return;
			}
			adding = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					String url = "http://api.schedule.example:6112/addtimetable";
					String params = "";
					try {
						JSONObject jsonobj = new JSONObject();
						// The course fields are read on the main thread before the worker starts,
						// untrimmed. Empty fields are sent as "".
						jsonobj.put("week", currIndex);
						jsonobj.put("course1",courses[0]);
						jsonobj.put("course2",courses[1]);
						jsonobj.put("course3",courses[2]);
						jsonobj.put("course4",courses[3]);
						jsonobj.put("course5",courses[4]);
						jsonobj.put("course6",courses[5]);
						jsonobj.put("course7",courses[6]);
						jsonobj.put("attendcourse1",attends[0]);
						jsonobj.put("attendcourse2",attends[1]);
						jsonobj.put("attendcourse3",attends[2]);
						jsonobj.put("attendcourse4",attends[3]);
						jsonobj.put("attendcourse5",attends[4]);
						jsonobj.put("attendcourse6",attends[5]);
						jsonobj.put("attendcourse7",attends[6]);
						jsonobj.put("finishcourse1",finishes[0]);
						jsonobj.put("finishcourse2",finishes[1]);
						jsonobj.put("finishcourse3",finishes[2]);
						jsonobj.put("finishcourse4",finishes[3]);
						jsonobj.put("finishcourse5",finishes[4]);
						jsonobj.put("finishcourse6",finishes[5]);
						jsonobj.put("finishcourse7",finishes[6]);
						jsonobj.put("goshool",goShool);
						jsonobj.put("aftershool",afterShool);
						jsonobj.put("amgoshool",amgoShool);
						jsonobj.put("amaftershool",amafterShool);
						// The add body carries name so the new record is tied to this schedule; it
						// has no _id.
						jsonobj.put("name", name);
						params = jsonobj.toString();
					} catch (Exception e) {
						mLogger.e(e.getStackTrace().toString());
					}
					JY_11dwApplication oim = (JY_11dwApplication) getApplication();
					String result = new HttpClientUti().Post(params, url,oim);
					// A non-empty reply goes to message 2, which decides success by looking for
					// fail:. An empty reply counts as failure with no toast, and only the flag is
					// reset.
					if(!TextUtils.isEmpty(result)){
						handler.sendMessage(Message.obtain(handler, 2, result));
					}else{
						// The reset is posted to handler so adding is written on the main thread,
						// where submit reads it.
						handler.post(new Runnable() {
							@Override
							public void run() {
								adding = false;
							}
						});
					}
				}
			}).start();
			// Logged on the main thread right after the thread starts, before any reply arrives.
			mLogger.i("增加 id:");
		}else{
			mLogger.i("修改id:");
			// The edit body matches the add body, except that it carries _id from the fetched
			// record in place of name.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String url = "http://api.schedule.example:6112/edittimetable";
					String params = "";
					try {
						JSONObject jsonobj = new JSONObject();
						// id comes only from a message 1 reply; this branch is reached only after
						// that reply also set nameBark.
						jsonobj.put("_id", id);
						jsonobj.put("week", currIndex);
						jsonobj.put("course1",courses[0]);
						jsonobj.put("course2",courses[1]);
						jsonobj.put("course3",courses[2]);
						jsonobj.put("course4",courses[3]);
						jsonobj.put("course5",courses[4]);
						jsonobj.put("course6",courses[5]);
						jsonobj.put("course7",courses[6]);
						jsonobj.put("attendcourse1",attends[0]);
						jsonobj.put("attendcourse2",attends[1]);
						jsonobj.put("attendcourse3",attends[2]);
						jsonobj.put("attendcourse4",attends[3]);
						jsonobj.put("attendcourse5",attends[4]);
						jsonobj.put("attendcourse6",attends[5]);
						jsonobj.put("attendcourse7",attends[6]);
						jsonobj.put("finishcourse1",finishes[0]);
						jsonobj.put("finishcourse2",finishes[1]);
						jsonobj.put("finishcourse3",finishes[2]);
						jsonobj.put("finishcourse4",finishes[3]);
						jsonobj.put("finishcourse5",finishes[4]);
						jsonobj.put("finishcourse6",finishes[5]);
						jsonobj.put("finishcourse7",finishes[6]);
						jsonobj.put("goshool",goShool);
						jsonobj.put("aftershool",afterShool);
						jsonobj.put("amgoshool",amgoShool);
						jsonobj.put("amaftershool",amafterShool);
						params = jsonobj.toString();
					} catch (Exception e) {
						mLogger.e(e.getStackTrace().toString());
					}
					JY_11dwApplication oim = (JY_11dwApplication) getApplication();
					// Only a non-empty reply is reported, as message 3; an empty one leaves the
					// screen as it is with no message.
					String result = new HttpClientUti().Post(params, url,oim);
					if(!TextUtils.isEmpty(result)){
						handler.sendMessage(Message.obtain(handler, 3, result));
					}
				}
			}).start();
		}
	}
	/**
	 * getEditText_2, _4 and _5 return the raw text of lesson index+1's name, start or end field;
	 * index must be 0 to 6.
	 */
	private String getEditText_2(int index){
		EditText etEditText = et_2EditTexts.get(index);
		String text = etEditText.getText().toString();
		return text;
	}
	/**
	 * Start-time text of lesson index+1, as written by its picker or by message 1.
	 */
	private String getEditText_4(int index){
		EditText etEditText = et_4EditTexts.get(index);
		String text = etEditText.getText().toString();
		return text;
	}
	/**
	 * End-time text of lesson index+1, as written by its picker or by message 1.
	 */
	private String getEditText_5(int index){
		EditText etEditText = et_5EditTexts.get(index);
		String text = etEditText.getText().toString();
		return text;
	}
	@Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }
	/**
	 * On the first press of the back key (repeat count 0), returns to the display screen the same
	 * way as tvAppname, passing the day as "date" and the name. The method returns false for every
	 * key, so no key is reported as handled here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.setClass(ActivityBabyPlanScheduleUpdate_dqq.this,ActivityBabyPlanScheduleShow_dqq.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("date", currIndex);
			intent.putExtra("name",name);
			startActivity(intent);
			ActivityBabyPlanScheduleUpdate_dqq.this.finish();
		}
		return false;
	}
	/**
	 * Passes each of the seven course-name fields to UtilDqq.selectCourse, with this activity as
	 * the second argument.
	 */
	private void dateSchedule() {
		UtilDqq.selectCourse(scheduleInsert_et1_2, ActivityBabyPlanScheduleUpdate_dqq.this);
		UtilDqq.selectCourse(scheduleInsert_et2_2, ActivityBabyPlanScheduleUpdate_dqq.this);
		UtilDqq.selectCourse(scheduleInsert_et3_2, ActivityBabyPlanScheduleUpdate_dqq.this);
		UtilDqq.selectCourse(scheduleInsert_et4_2, ActivityBabyPlanScheduleUpdate_dqq.this);
		UtilDqq.selectCourse(scheduleInsert_et5_2, ActivityBabyPlanScheduleUpdate_dqq.this);
		UtilDqq.selectCourse(scheduleInsert_et6_2, ActivityBabyPlanScheduleUpdate_dqq.this);
		UtilDqq.selectCourse(scheduleInsert_et7_2, ActivityBabyPlanScheduleUpdate_dqq.this);
	}
	/**
	 * Attaches a touch listener to every time field. Each acts only on ACTION_UP, so one tap opens
	 * one dialog. It sets its Calendar to a fixed preset, opens a 24-hour TimePickerDialog there,
	 * and returns true so the EditText never handles the touch. Picks are written as
	 * UtilDqq.format(hour) + ":" + UtilDqq.format(minute).
	 */
	private void time() {
		//上下学时间点击EditText
		this.et_amgoSchool.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Morning arrival opens at 8:00. The Calendar is set and read back only to
					// produce that hour and minute. The local mHour and mMinute shadow the fields
					// of the same names.
					amgo.set(Calendar.HOUR_OF_DAY,8);
					amgo.set(Calendar.MINUTE,00);
					amgo.set(Calendar.SECOND,00);
					amgo.set(Calendar.MILLISECOND,00);  
					int mHour = amgo.get(Calendar.HOUR_OF_DAY);
					int mMinute = amgo.get(Calendar.MINUTE);
					TimePickerDialog timePickerDialog = new TimePickerDialog(ActivityBabyPlanScheduleUpdate_dqq.this,
							new OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker arg0,
													  int hourOfDay, int minute) {
									// Stored in amgoShool as well as shown, because the morning
									// leave picker compares against amgoShool.
									ActivityBabyPlanScheduleUpdate_dqq.this.amgoShool = new StringBuilder().append(UtilDqq.format(hourOfDay))
											.append(":").append(UtilDqq.format(minute)).toString();
									ActivityBabyPlanScheduleUpdate_dqq.this.et_amgoSchool.setText(ActivityBabyPlanScheduleUpdate_dqq.this.amgoShool);
								}
							}, mHour, mMinute, true);
					timePickerDialog.show();
				} 
				return true;
			}
		});
		this.et_amafterSchool.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Morning leave opens at 11:45.
					amafter.set(Calendar.HOUR_OF_DAY,11);
					amafter.set(Calendar.MINUTE,45);
					amafter.set(Calendar.SECOND,00);
					amafter.set(Calendar.MILLISECOND,00);  
					int mHour = amafter.get(Calendar.HOUR_OF_DAY);
					int mMinute = amafter.get(Calendar.MINUTE);
					TimePickerDialog timePickerDialog = new TimePickerDialog(ActivityBabyPlanScheduleUpdate_dqq.this,
							new OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker arg0,
													  int hourOfDay, int minute) {
									// The pick stays local: only the field text is set, and submit
									// reads that text later.
									String time = new StringBuilder().append(UtilDqq.format(hourOfDay))
											.append(":").append(UtilDqq.format(minute)).toString();
									// Both times get the same fixed date prefix, so the
									// getLongTime values differ only by time of day. A leave time
									// below amgoShool is refused and the field cleared; an equal
									// time is accepted. amgoShool may hold the picked arrival, the
									// loaded one, or what submit last read from the field.
									long l_start = UtilDqq.getLongTime("2015-1-1 "+ amgoShool);
									long l_end = UtilDqq.getLongTime("2015-1-1 "+ time);
									if(l_end < l_start){
										Toast.makeText(ActivityBabyPlanScheduleUpdate_dqq.this, "放学时间不能小于上学时间", Toast.LENGTH_SHORT).show();;
										ActivityBabyPlanScheduleUpdate_dqq.this.et_amafterSchool.setText("");
									}else{
										ActivityBabyPlanScheduleUpdate_dqq.this.et_amafterSchool.setText(time);
									}
								}
							}, mHour, mMinute, true);
					timePickerDialog.show();
				} 
				return true;
			}
		});
		this.et_goSchool.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Afternoon arrival opens at 14:00 and stores the pick in goShool for the
					// afternoon leave check.
					go.set(Calendar.HOUR_OF_DAY,14);
					go.set(Calendar.MINUTE,00);
					go.set(Calendar.SECOND,00);
					go.set(Calendar.MILLISECOND,00);  
					int mHour = go.get(Calendar.HOUR_OF_DAY);
					int mMinute = go.get(Calendar.MINUTE);
					TimePickerDialog timePickerDialog = new TimePickerDialog(ActivityBabyPlanScheduleUpdate_dqq.this,
							new OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker arg0,
													  int hourOfDay, int minute) {
									//取得时间用于比较
									ActivityBabyPlanScheduleUpdate_dqq.this.goShool = new StringBuilder().append(UtilDqq.format(hourOfDay))
											.append(":").append(UtilDqq.format(minute)).toString();
									ActivityBabyPlanScheduleUpdate_dqq.this.et_goSchool.setText(ActivityBabyPlanScheduleUpdate_dqq.this.goShool);
								}
							}, mHour, mMinute, true);
					timePickerDialog.show();
				} 
				return true;
			}
		});
		this.et_afterSchool.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Afternoon leave opens at 16:45.
					after.set(Calendar.HOUR_OF_DAY,16);
					after.set(Calendar.MINUTE,45);
					after.set(Calendar.SECOND,00);
					after.set(Calendar.MILLISECOND,00);  
					int mHour = after.get(Calendar.HOUR_OF_DAY);
					int mMinute = after.get(Calendar.MINUTE);
					TimePickerDialog timePickerDialog = new TimePickerDialog(ActivityBabyPlanScheduleUpdate_dqq.this,
							new OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker arg0,
													  int hourOfDay, int minute) {
									String time = new StringBuilder().append(UtilDqq.format(hourOfDay))
											.append(":").append(UtilDqq.format(minute)).toString();
									// Same rule as the morning pair, checked against goShool: an
									// earlier leave time shows the toast and clears the field.
									long l_start = UtilDqq.getLongTime("2015-1-1 "+ goShool);
									long l_end = UtilDqq.getLongTime("2015-1-1 "+ time);
									if(l_end < l_start){
										Toast.makeText(ActivityBabyPlanScheduleUpdate_dqq.this, "放学时间不能小于上学时间", Toast.LENGTH_SHORT).show();;
										ActivityBabyPlanScheduleUpdate_dqq.this.et_afterSchool.setText("");
									}else{
										ActivityBabyPlanScheduleUpdate_dqq.this.et_afterSchool.setText(time);
									}
								}
							}, mHour, mMinute, true);
					timePickerDialog.show();
				} 
				return true;
			}
		});
		
		//点击EditText
		//上课时间
		this.scheduleInsert_et1_4.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Lesson start pickers open at the hour :00 and end pickers at the same hour :45,
				// using hours 8, 9, 10, 11, 14, 15 and 16 for lessons 1 to 7. Lesson 1's start has
				// nothing earlier to compare with, so any pick is accepted and stored in
				// startTime1.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mCalendar_et.set(Calendar.HOUR_OF_DAY,8);
					mCalendar_et.set(Calendar.MINUTE,00);
					mCalendar_et.set(Calendar.SECOND,00);
					mCalendar_et.set(Calendar.MILLISECOND,00);  
					int mHour =mCalendar_et.get(Calendar.HOUR_OF_DAY);
					int mMinute = mCalendar_et.get(Calendar.MINUTE);
					TimePickerDialog timePickerDialog = new TimePickerDialog(ActivityBabyPlanScheduleUpdate_dqq.this,
							new OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker arg0,
													  int hourOfDay, int minute) {
									//取得时间用于比较
									startTime1 = new StringBuilder().append(UtilDqq.format(hourOfDay))
											.append(":").append(UtilDqq.format(minute)).toString();
									ActivityBabyPlanScheduleUpdate_dqq.this.scheduleInsert_et1_4.setText(startTime1);
								}
							}, mHour, mMinute, true);
					timePickerDialog.show();
				} 
				return true;
			}
		});
		// Lesson 1 end opens at 8:45 and is compared with startTime1 only when one was picked.
		this.scheduleInsert_et1_5.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mCalendar_et.set(Calendar.HOUR_OF_DAY,8);
					mCalendar_et.set(Calendar.MINUTE,45);
					mCalendar_et.set(Calendar.SECOND,00);
					mCalendar_et.set(Calendar.MILLISECOND,00);
					int mHour = mCalendar_et.get(Calendar.HOUR_OF_DAY);
					int mMinute = mCalendar_et.get(Calendar.MINUTE);
					TimePickerDialog timePickerDialog = new TimePickerDialog(ActivityBabyPlanScheduleUpdate_dqq.this, new OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker arg0, int hourOfDay,
											  int minute) {
							// endTime1 is stored before validation and reset when the field is
							// cleared for being too early.
							endTime1 = new StringBuilder().append(UtilDqq.format(hourOfDay))
									.append(":").append(UtilDqq.format(minute)).toString();
							if(TextUtils.isEmpty(startTime1)){//如果上一个没值则不比较
								scheduleInsert_et1_5.setText(endTime1);
							}else{
								// For example, with startTime1 picked, an end pick whose
								// getLongTime value is lower shows the toast, clears the field and
								// nulls endTime1. Lesson 2's start check is then skipped until a
								// valid end is picked.
								long l_start = UtilDqq.getLongTime("2015-1-1 "+startTime1);
								long l_end = UtilDqq.getLongTime("2015-1-1 "+endTime1);
								if(l_end < l_start){
									Toast.makeText(ActivityBabyPlanScheduleUpdate_dqq.this, "下课时间不能小于上课时间", Toast.LENGTH_SHORT).show();;
									scheduleInsert_et1_5.setText("");
									endTime1 = null;
								}else{
									scheduleInsert_et1_5.setText(endTime1);
								}
							}
						}
					}, mHour, mMinute, true);
					timePickerDialog.show();
				} 
				return true;
			}
		});
		// Lesson 2 start opens at 9:00 and must not be earlier than lesson 1's end. The check is
		// skipped while endTime1 is empty, including after a refused end pick. Each check runs
		// only when its own field is picked, so changing an earlier time later does not recheck
		// times already accepted after it.
		this.scheduleInsert_et2_4.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mCalendar_et.set(Calendar.HOUR_OF_DAY,9);
					mCalendar_et.set(Calendar.MINUTE,00);
					mCalendar_et.set(Calendar.SECOND,00);
					mCalendar_et.set(Calendar.MILLISECOND,00); 
					int mHour = mCalendar_et.get(Calendar.HOUR_OF_DAY);
					int mMinute = mCalendar_et.get(Calendar.MINUTE);;
					TimePickerDialog timePickerDialog = new TimePickerDialog(ActivityBabyPlanScheduleUpdate_dqq.this,
							new OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker arg0,
													  int hourOfDay, int minute) {
									startTime2 = new StringBuilder().append(UtilDqq.format(hourOfDay))
											.append(":").append(UtilDqq.format(minute)).toString();
									//比较时间
									if(TextUtils.isEmpty(endTime1)){
										scheduleInsert_et2_4.setText(startTime2);
									}else{
										long l_start = UtilDqq.getLongTime("2015-1-1 "+endTime1);
										long l_end = UtilDqq.getLongTime("2015-1-1 "+startTime2);
										// A start equal to the previous end passes, since only a
										// strictly smaller value is refused. A refused start nulls
										// startTime2, which also turns off lesson 2's own end
										// check.
										if(l_end < l_start){
											Toast.makeText(ActivityBabyPlanScheduleUpdate_dqq.this, "第二节下课时间不能小于第一节上课时间", Toast.LENGTH_SHORT).show();;
											scheduleInsert_et2_4.setText("");
											startTime2 = null;
										}else{
											scheduleInsert_et2_4.setText(startTime2);
										}
									}
								}
							}, mHour, mMinute, true);
					timePickerDialog.show();
				} 
				return true;
			}
		});
		// Lesson 2 end opens at 9:45 and follows the same rule as lesson 1's end, against
		// startTime2.
		this.scheduleInsert_et2_5.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mCalendar_et.set(Calendar.HOUR_OF_DAY,9);
					mCalendar_et.set(Calendar.MINUTE,45);
					mCalendar_et.set(Calendar.SECOND,00);
					mCalendar_et.set(Calendar.MILLISECOND,00); 
					int mHour = mCalendar_et.get(Calendar.HOUR_OF_DAY);
					int mMinute = mCalendar_et.get(Calendar.MINUTE);;
					TimePickerDialog timePickerDialog = new TimePickerDialog(ActivityBabyPlanScheduleUpdate_dqq.this, 
							new OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker arg0,
													  int hourOfDay, int minute) {
									endTime2 = new StringBuilder().append(UtilDqq.format(hourOfDay))
											.append(":").append(UtilDqq.format(minute)).toString();
									//比较时间
									if(TextUtils.isEmpty(startTime2)){
										scheduleInsert_et2_5.setText(endTime2);
									}else{
										long l_start = UtilDqq.getLongTime("2015-1-1 "+startTime2);
										long l_end = UtilDqq.getLongTime("2015-1-1 "+endTime2);
										if(l_end < l_start){
											Toast.makeText(ActivityBabyPlanScheduleUpdate_dqq.this, "下课时间不能小于上课时间", Toast.LENGTH_SHORT).show();;;
											scheduleInsert_et2_5.setText("");
											endTime2 = null;
										}else{
											scheduleInsert_et2_5.setText(endTime2);
										}
									}
								}
							}, mHour, mMinute, true);
					timePickerDialog.show();
				} 
				return true;
			}
		});
		// Lesson 3 start opens at 10:00 and is checked against endTime2 when that holds a value.
		this.scheduleInsert_et3_4.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mCalendar_et.set(Calendar.HOUR_OF_DAY,10);
					mCalendar_et.set(Calendar.MINUTE,00);
					mCalendar_et.set(Calendar.SECOND,00);
					mCalendar_et.set(Calendar.MILLISECOND,00);  
					int mHour =mCalendar_et.get(Calendar.HOUR_OF_DAY);
					int mMinute = mCalendar_et.get(Calendar.MINUTE);
					TimePickerDialog timePickerDialog = new TimePickerDialog(ActivityBabyPlanScheduleUpdate_dqq.this,
							new OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker arg0,
													  int hourOfDay, int minute) {

									startTime3 = new StringBuilder().append(UtilDqq.format(hourOfDay))
											.append(":").append(UtilDqq.format(minute)).toString();
									if(TextUtils.isEmpty(endTime2)){//如果上一个没值则不比较
										scheduleInsert_et3_4.setText(startTime3);
									}else{
										long l_start = UtilDqq.getLongTime("2015-1-1 "+endTime2);
										long l_end = UtilDqq.getLongTime("2015-1-1 "+startTime3);
										if(l_end < l_start){
											Toast.makeText(ActivityBabyPlanScheduleUpdate_dqq.this, "第三节下课时间不能小于第二节上课时间", Toast.LENGTH_SHORT).show();
											scheduleInsert_et3_4.setText("");
											startTime3 = null;
										}else{
											scheduleInsert_et3_4.setText(startTime3);
										}
									}
								}
							}, mHour, mMinute, true);
					timePickerDialog.show();
				} 
				return true;
			}
		});
		// Lesson 3 end opens at 10:45 and is checked against startTime3; a refusal nulls endTime3,
		// so lesson 4's start check is skipped.
		this.scheduleInsert_et3_5.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mCalendar_et.set(Calendar.HOUR_OF_DAY,10);
					mCalendar_et.set(Calendar.MINUTE,45);
					mCalendar_et.set(Calendar.SECOND,00);
					mCalendar_et.set(Calendar.MILLISECOND,00);  
					int mHour = mCalendar_et.get(Calendar.HOUR_OF_DAY);
					int mMinute = mCalendar_et.get(Calendar.MINUTE);
					TimePickerDialog timePickerDialog = new TimePickerDialog(ActivityBabyPlanScheduleUpdate_dqq.this, 
							new OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker arg0,
													  int hourOfDay, int minute) {
									endTime3 = new StringBuilder().append(UtilDqq.format(hourOfDay))
											.append(":").append(UtilDqq.format(minute)).toString();
									if(TextUtils.isEmpty(startTime3)){
										scheduleInsert_et3_5.setText(endTime3);
									}else{
										long l_start = UtilDqq.getLongTime("2015-1-1 "+startTime3);
										long l_end = UtilDqq.getLongTime("2015-1-1 "+endTime3);
										if(l_end < l_start){
											Toast.makeText(ActivityBabyPlanScheduleUpdate_dqq.this, "下课时间不能小于上课时间", Toast.LENGTH_SHORT).show();;;
											scheduleInsert_et3_5.setText("");
											endTime3 = null;
										}else{
											scheduleInsert_et3_5.setText(endTime3);
										}
									}
								}
							}, mHour, mMinute, true);
					timePickerDialog.show();
				} 
				return true;
			}
		});
		// Lesson 4 start opens at 11:00 and is checked against endTime3.
		this.scheduleInsert_et4_4.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mCalendar_et.set(Calendar.HOUR_OF_DAY,11);
					mCalendar_et.set(Calendar.MINUTE,00);
					mCalendar_et.set(Calendar.SECOND,00);
					mCalendar_et.set(Calendar.MILLISECOND,00);  
					int mHour = mCalendar_et.get(Calendar.HOUR_OF_DAY);
					int mMinute = mCalendar_et.get(Calendar.MINUTE);
					TimePickerDialog timePickerDialog = new TimePickerDialog(ActivityBabyPlanScheduleUpdate_dqq.this,
							new OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker arg0,
													  int hourOfDay, int minute) {
									startTime4 = new StringBuilder().append(UtilDqq.format(hourOfDay))
											.append(":").append(UtilDqq.format(minute)).toString();
									if(TextUtils.isEmpty(endTime3)){
										scheduleInsert_et4_4.setText(startTime4);
									}else{
										long l_start = UtilDqq.getLongTime("2015-1-1 "+endTime3);
										long l_end = UtilDqq.getLongTime("2015-1-1 "+startTime4);
										if(l_end < l_start){
											Toast.makeText(ActivityBabyPlanScheduleUpdate_dqq.this, "第四节下课时间不能小于第三节上课时间", Toast.LENGTH_SHORT).show();
											scheduleInsert_et4_4.setText("");
											startTime4 = null;
										}else{
											scheduleInsert_et4_4.setText(startTime4);
										}
									}
								}
							}, mHour, mMinute, true);
					timePickerDialog.show();
				} 
				return true;
			}
		});
		// Lesson 4 end opens at 11:45 and is checked against startTime4.
		this.scheduleInsert_et4_5.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mCalendar_et.set(Calendar.HOUR_OF_DAY,11);
					mCalendar_et.set(Calendar.MINUTE,45);
					mCalendar_et.set(Calendar.SECOND,00);
					mCalendar_et.set(Calendar.MILLISECOND,00);  
					int mHour = mCalendar_et.get(Calendar.HOUR_OF_DAY);
					int mMinute = mCalendar_et.get(Calendar.MINUTE);
					TimePickerDialog timePickerDialog = new TimePickerDialog(ActivityBabyPlanScheduleUpdate_dqq.this,
							new OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker arg0,
													  int hourOfDay, int minute) {
									endTime4 = new StringBuilder().append(UtilDqq.format(hourOfDay))
											.append(":").append(UtilDqq.format(minute)).toString();
									if(TextUtils.isEmpty(startTime4)){
										scheduleInsert_et4_5.setText(endTime4);
									}else{
										long l_start = UtilDqq.getLongTime("2015-1-1 "+startTime4);
										long l_end = UtilDqq.getLongTime("2015-1-1 "+endTime4);
										if(l_end < l_start){
											Toast.makeText(ActivityBabyPlanScheduleUpdate_dqq.this, "下课时间不能小于上课时间", Toast.LENGTH_SHORT).show();;;
											scheduleInsert_et4_5.setText("");
											endTime4 = null;
										}else{
											scheduleInsert_et4_5.setText(endTime4);
										}
									}
								}
							}, mHour, mMinute, true);
					timePickerDialog.show();
				} 
				return true;
			}
		});
		// Lesson 5 start opens at 14:00 and is checked against endTime4.
		this.scheduleInsert_et5_4.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mCalendar_et.set(Calendar.HOUR_OF_DAY,14);
					mCalendar_et.set(Calendar.MINUTE,00);
					mCalendar_et.set(Calendar.SECOND,00);
					mCalendar_et.set(Calendar.MILLISECOND,00); 
					int mHour = mCalendar_et.get(Calendar.HOUR_OF_DAY);
					int mMinute = mCalendar_et.get(Calendar.MINUTE);
					TimePickerDialog timePickerDialog = new TimePickerDialog(ActivityBabyPlanScheduleUpdate_dqq.this,
							new OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker arg0,
													  int hourOfDay, int minute) {
									startTime5 = new StringBuilder().append(UtilDqq.format(hourOfDay))
											.append(":").append(UtilDqq.format(minute)).toString();
									if(TextUtils.isEmpty(endTime4)){
										scheduleInsert_et5_4.setText(startTime5);
									}else{
										long l_start = UtilDqq.getLongTime("2015-1-1 "+endTime4);
										long l_end = UtilDqq.getLongTime("2015-1-1 "+startTime5);
										if(l_end < l_start){
											Toast.makeText(ActivityBabyPlanScheduleUpdate_dqq.this, "第五节下课时间不能小于第四节上课时间", Toast.LENGTH_SHORT).show();
											scheduleInsert_et5_4.setText("");
											startTime5 = null;
										}else{
											scheduleInsert_et5_4.setText(startTime5);
										}
									}
								}
							}, mHour, mMinute, true);
					timePickerDialog.show();
				} 
				return true;
			}
		});
		// Lesson 5 end opens at 14:45 and is checked against startTime5.
		this.scheduleInsert_et5_5.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mCalendar_et.set(Calendar.HOUR_OF_DAY,14);
					mCalendar_et.set(Calendar.MINUTE,45);
					mCalendar_et.set(Calendar.SECOND,00);
					mCalendar_et.set(Calendar.MILLISECOND,00);   
					int mHour = mCalendar_et.get(Calendar.HOUR_OF_DAY);
					int mMinute = mCalendar_et.get(Calendar.MINUTE);
					TimePickerDialog timePickerDialog = new TimePickerDialog(ActivityBabyPlanScheduleUpdate_dqq.this, 
							new OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker arg0,
													  int hourOfDay, int minute) {
									endTime5 = new StringBuilder().append(UtilDqq.format(hourOfDay))
											.append(":").append(UtilDqq.format(minute)).toString();
									if(TextUtils.isEmpty(startTime5)){
										scheduleInsert_et5_5.setText(endTime5);
									}else{
										long l_start = UtilDqq.getLongTime("2015-1-1 "+startTime5);
										long l_end = UtilDqq.getLongTime("2015-1-1 "+endTime5);
										if(l_end < l_start){
											Toast.makeText(ActivityBabyPlanScheduleUpdate_dqq.this, "下课时间不能小于上课时间", Toast.LENGTH_SHORT).show();;;
											scheduleInsert_et5_5.setText("");
											endTime5 = null;
										}else{
											scheduleInsert_et5_5.setText(endTime5);
										}
									}
								}
							}, mHour, mMinute, true);
					timePickerDialog.show();
				} 
				return true;
			}
		});
		// Lesson 6 start opens at 15:00 and is checked against endTime5.
		this.scheduleInsert_et6_4.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mCalendar_et.set(Calendar.HOUR_OF_DAY,15);
					mCalendar_et.set(Calendar.MINUTE,00);
					mCalendar_et.set(Calendar.SECOND,00);
					mCalendar_et.set(Calendar.MILLISECOND,00);  
					int mHour = mCalendar_et.get(Calendar.HOUR_OF_DAY);
					int mMinute = mCalendar_et.get(Calendar.MINUTE);
					TimePickerDialog timePickerDialog = new TimePickerDialog(ActivityBabyPlanScheduleUpdate_dqq.this,
							new OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker arg0,
													  int hourOfDay, int minute) {
									startTime6 = new StringBuilder().append(UtilDqq.format(hourOfDay))
											.append(":").append(UtilDqq.format(minute)).toString();
									if(TextUtils.isEmpty(endTime5)){
										scheduleInsert_et6_4.setText(startTime6);
									}else{
										long l_start = UtilDqq.getLongTime("2015-1-1 "+endTime5);
										long l_end = UtilDqq.getLongTime("2015-1-1 "+startTime6);
										if(l_end < l_start){
											Toast.makeText(ActivityBabyPlanScheduleUpdate_dqq.this, "第六节下课时间不能小于第五节上课时间", Toast.LENGTH_SHORT).show();
											scheduleInsert_et6_4.setText("");
											startTime6 = null;
										}else{
											scheduleInsert_et6_4.setText(startTime6);
										}
									}
								}
							}, mHour, mMinute, true);
					timePickerDialog.show();
				} 
				return true;
			}
		});
		// Lesson 6 end opens at 15:45 and is checked against startTime6.
		this.scheduleInsert_et6_5.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mCalendar_et.set(Calendar.HOUR_OF_DAY,15);
					mCalendar_et.set(Calendar.MINUTE,45);
					mCalendar_et.set(Calendar.SECOND,00);
					mCalendar_et.set(Calendar.MILLISECOND,00);  
					int mHour = mCalendar_et.get(Calendar.HOUR_OF_DAY);
					int mMinute = mCalendar_et.get(Calendar.MINUTE);
					TimePickerDialog timePickerDialog = new TimePickerDialog(ActivityBabyPlanScheduleUpdate_dqq.this, 
							new OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker arg0,
													  int hourOfDay, int minute) {
									endTime6 = new StringBuilder().append(UtilDqq.format(hourOfDay))
											.append(":").append(UtilDqq.format(minute)).toString();
									if(TextUtils.isEmpty(startTime6)){
										scheduleInsert_et6_5.setText(endTime6);
									}else{
										long l_start = UtilDqq.getLongTime("2015-1-1 "+startTime6);
										long l_end = UtilDqq.getLongTime("2015-1-1 "+endTime6);
										if(l_end < l_start){
											Toast.makeText(ActivityBabyPlanScheduleUpdate_dqq.this, "下课时间不能小于上课时间", Toast.LENGTH_SHORT).show();;;
											scheduleInsert_et6_5.setText("");
											endTime6 = null;
										}else{
											scheduleInsert_et6_5.setText(endTime6);
										}
									}
								}
							}, mHour, mMinute, true);
					timePickerDialog.show();
				} 
				return true;
			}
		});
		// Lesson 7 start opens at 16:00 and is checked against endTime6.
		this.scheduleInsert_et7_4.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mCalendar_et.set(Calendar.HOUR_OF_DAY,16);
					mCalendar_et.set(Calendar.MINUTE,00);
					mCalendar_et.set(Calendar.SECOND,00);
					mCalendar_et.set(Calendar.MILLISECOND,00);  
					int mHour = mCalendar_et.get(Calendar.HOUR_OF_DAY);
					int mMinute = mCalendar_et.get(Calendar.MINUTE);
					TimePickerDialog timePickerDialog = new TimePickerDialog(ActivityBabyPlanScheduleUpdate_dqq.this,
							new OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker arg0,
													  int hourOfDay, int minute) {
									startTime7 = new StringBuilder().append(UtilDqq.format(hourOfDay))
											.append(":").append(UtilDqq.format(minute)).toString();
									if(TextUtils.isEmpty(endTime6)){
										scheduleInsert_et7_4.setText(startTime7);
									}else{
										long l_start = UtilDqq.getLongTime("2015-1-1 "+endTime6);
										long l_end = UtilDqq.getLongTime("2015-1-1 "+startTime7);
										if(l_end < l_start){
											Toast.makeText(ActivityBabyPlanScheduleUpdate_dqq.this, "第七节下课时间不能小于第六节上课时间", Toast.LENGTH_SHORT).show();
											scheduleInsert_et7_4.setText("");
											startTime7 = null;
										}else{
											scheduleInsert_et7_4.setText(startTime7);
										}
									}
								}
							}, mHour, mMinute, true);
					timePickerDialog.show();
				}
				return true;
			}
		});
		// Lesson 7 end opens at 16:45 and is checked against startTime7. It is last in the chain,
		// so nothing is compared against endTime7.
		this.scheduleInsert_et7_5.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mCalendar_et.set(Calendar.HOUR_OF_DAY,16);
					mCalendar_et.set(Calendar.MINUTE,45);
					mCalendar_et.set(Calendar.SECOND,00);
					mCalendar_et.set(Calendar.MILLISECOND,00);
					int mHour = mCalendar_et.get(Calendar.HOUR_OF_DAY);
					int mMinute = mCalendar_et.get(Calendar.MINUTE);
					TimePickerDialog timePickerDialog = new TimePickerDialog(ActivityBabyPlanScheduleUpdate_dqq.this, 
							new OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker arg0,
													  int hourOfDay, int minute) {
									endTime7 = new StringBuilder().append(UtilDqq.format(hourOfDay))
											.append(":").append(UtilDqq.format(minute)).toString();
									if(TextUtils.isEmpty(startTime7)){
										scheduleInsert_et7_5.setText(endTime7);
									}else{
										long l_start = UtilDqq.getLongTime("2015-1-1 "+startTime7);
										long l_end = UtilDqq.getLongTime("2015-1-1 "+endTime7);
										if(l_end < l_start){;
											Toast.makeText(ActivityBabyPlanScheduleUpdate_dqq.this, "下课时间不能小于上课时间", Toast.LENGTH_SHORT).show();;;
											scheduleInsert_et7_5.setText("");
											endTime7 = null;
										}else{
											scheduleInsert_et7_5.setText(endTime7);
										}
									}
								}
							}, mHour, mMinute, true);
					timePickerDialog.show();
				}
				return true;
			}
		});
	}
	/**
	 * Created while the activity is constructed on the main thread, so the no-argument Handler
	 * attaches to the main looper. Every message and posted Runnable from the workers runs there,
	 * where touching widgets is allowed. msg.what 1 is the fetch reply, 2 the add reply and 3 the
	 * edit reply; msg.obj is the non-empty reply string.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				String val = (String) msg.obj;
				// A reply containing fail: is ignored, leaving the form blank and nameBark
				// unchanged.
				if(!val.contains("fail:")){
					try {
						// All values are read before any field is set, and getString throws when a
						// key is missing, so a record lacking any key fills no field; the catch
						// only prints the trace. Values read before the throw, such as id, keep
						// what they were given.
						JSONObject jsonObject = new JSONObject(val);
						id=jsonObject.getString("_id");
						course1=jsonObject.getString("course1");
						course2=jsonObject.getString("course2");
						course3=jsonObject.getString("course3");
						course4=jsonObject.getString("course4");
						course5=jsonObject.getString("course5");
						course6=jsonObject.getString("course6");
						course7=jsonObject.getString("course7");
						
						attendcourse1=jsonObject.getString("attendcourse1");
						attendcourse2=jsonObject.getString("attendcourse2");
						attendcourse3=jsonObject.getString("attendcourse3");
						attendcourse4=jsonObject.getString("attendcourse4");
						attendcourse5=jsonObject.getString("attendcourse5");
						attendcourse6=jsonObject.getString("attendcourse6");
						attendcourse7=jsonObject.getString("attendcourse7");
						
						finishcourse1=jsonObject.getString("finishcourse1");
						finishcourse2=jsonObject.getString("finishcourse2");
						finishcourse3=jsonObject.getString("finishcourse3");
						finishcourse4=jsonObject.getString("finishcourse4");
						finishcourse5=jsonObject.getString("finishcourse5");
						finishcourse6=jsonObject.getString("finishcourse6");
						finishcourse7=jsonObject.getString("finishcourse7");
						
						goShool=jsonObject.getString("goshool");
						afterShool=jsonObject.getString("aftershool");
						amgoShool=jsonObject.getString("amgoshool");
						amafterShool=jsonObject.getString("amaftershool");
						// nameBark is what later steers submit to the edit path.
						nameBark = jsonObject.getString("name");
						// Setting the text does not touch startTimeN/endTimeN, so loaded lesson
						// times are not part of later chain checks.
						et_2EditTexts.get(0).setText(course1);
						et_2EditTexts.get(1).setText(course2);
						et_2EditTexts.get(2).setText(course3);
						et_2EditTexts.get(3).setText(course4);
						et_2EditTexts.get(4).setText(course5);
						et_2EditTexts.get(5).setText(course6);
						et_2EditTexts.get(6).setText(course7);
						
						et_4EditTexts.get(0).setText(attendcourse1);
						et_4EditTexts.get(1).setText(attendcourse2);
						et_4EditTexts.get(2).setText(attendcourse3);
						et_4EditTexts.get(3).setText(attendcourse4);
						et_4EditTexts.get(4).setText(attendcourse5);
						et_4EditTexts.get(5).setText(attendcourse6);
						et_4EditTexts.get(6).setText(attendcourse7);
						
						et_5EditTexts.get(0).setText(finishcourse1);
						et_5EditTexts.get(1).setText(finishcourse2);
						et_5EditTexts.get(2).setText(finishcourse3);
						et_5EditTexts.get(3).setText(finishcourse4);
						et_5EditTexts.get(4).setText(finishcourse5);
						et_5EditTexts.get(5).setText(finishcourse6);
						et_5EditTexts.get(6).setText(finishcourse7);
						
						// The school strings read above also remain in the fields, so the
						// leave-time checks compare against the loaded arrivals until a new
						// arrival is picked.
						et_goSchool.setText(goShool);
						et_afterSchool.setText(afterShool);
						et_amgoSchool.setText(amgoShool);
						et_amafterSchool.setText(amafterShool);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if(msg.what==2){
				String val = (String) msg.obj;
				// On fail: the flag is cleared so another add can be tried. On success the flag
				// stays set, because the screen finishes after starting the display screen for the
				// same day and name.
				if(val.contains("fail:")){
					Toast.makeText(ActivityBabyPlanScheduleUpdate_dqq.this, "添加失败", Toast.LENGTH_SHORT).show();
					adding = false;
				}else{
					Intent intent = new Intent(ActivityBabyPlanScheduleUpdate_dqq.this,ActivityBabyPlanScheduleShow_dqq.class);
					intent.putExtra("date", currIndex);
					intent.putExtra("name",name);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					ActivityBabyPlanScheduleUpdate_dqq.this.finish();
				}
			}
			// Edit reply: fail: only shows a toast and keeps the screen, so the user can retry;
			// success returns to the display screen in the same way as the add path.
			if(msg.what==3){
				String val = (String) msg.obj;
				if(val.contains("fail:")){
					Toast.makeText(ActivityBabyPlanScheduleUpdate_dqq.this, "修改失败", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(ActivityBabyPlanScheduleUpdate_dqq.this,ActivityBabyPlanScheduleShow_dqq.class);
					intent.putExtra("date", currIndex);
					intent.putExtra("name",name);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					ActivityBabyPlanScheduleUpdate_dqq.this.finish();
				}
			}
		}
	};
}
