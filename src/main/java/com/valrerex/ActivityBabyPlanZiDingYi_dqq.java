/*
 * Screen for creating a custom reminder plan for a chosen member, with validation, a server upload
 * and a local alarm. A background request fills a pick list for the name field, and the
 * repeat-mode radio buttons decide whether the time field opens a full date-time picker or a
 * time-of-day picker. Submitting rebuilds the weekday string, checks the fields, and posts them as
 * JSON on a worker thread. The reply comes back through the handler on the main thread, which
 * reads the returned id and schedules an AlarmManager broadcast from btAlarmCalendar. The handler
 * uses message code 1 for the submit reply and 2 for the member list.
 */
package com.valrerex;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import com.valrerex.datedialog.DateTimePickerDialog.OnDateTimeSetListener;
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

public class ActivityBabyPlanZiDingYi_dqq extends BaseActivity_dqq {
	private TextView tvAppname,tvTitle;
	private EditText et_name,et_title,et_content,et_start_time;
	private CheckBox cb_Monday,cb_Tuesday,cb_Wednesday,cb_Thursday,cb_Friday,cb_Saturday,cb_Sunday;
	private RadioButton rb_mt,rb_zdy,rb_ztxyc,rb_zyzzw;
	private Button bt_complete;
	private LinearLayout ll_zdy,ll_plan_bottom;
	private String name="",title="",content="",startTime="";
	/**
	 * Repeat mode sent to the server and read by alert(): 1 is a single date-time alarm, 2 every
	 * day, 3 Monday to Friday, 4 the custom weekdays in repeat2. The default of 3 matches
	 * rb_zyzzw, which initView checks at start.
	 */
	private int repeat1 = 3;
	/**
	 * Comma-separated weekday numbers from 1 (Monday) to 7 (Sunday), rebuilt by weekRepeat() on
	 * each submit; empty when no box is checked.
	 */
	private String repeat2 = "";
	/**
	 * 1 lets alert() schedule the alarm and 0 skips it; toggled by isopen(View).
	 */
	private int isopen = 1;
	private int plantype = 4;
	boolean repeat_1=false;
	boolean repeat_2=false;
	boolean repeat_3=false;
	boolean repeat_4=false;
	boolean repeat_5=false;
	boolean repeat_6=false;
	boolean repeat_7=false;
	/**
	 * Scratch copy of the seven weekday boxes, index 0 for Monday through 6 for Sunday, filled by
	 * week().
	 */
	int[] repeatArray = new int[7];
	/**
	 * Reminder time shared by the pickers and alert(); it starts at the current time, so the first
	 * time picker opens on now.
	 */
	private Calendar btAlarmCalendar = Calendar.getInstance();
	private PickDialog pickDialog;
	private LoggerDqq mLogger = LoggerDqq.getLogger();
	/**
	 * Member aliases from the server, with "其他" appended last; the name pick dialog indexes into
	 * this list.
	 */
	private ArrayList<String> nameList = new ArrayList<String>();
	/**
	 * Fixed day lists that alert() uses for modes 3 and 2, in the same format as repeat2.
	 */
	private String monToFriAlarm = "1,2,3,4,5";
	private String everyday = "1,2,3,4,5,6,7";
	/**
	 * Server "_id" of the saved plan; id is its integer form and serves as the PendingIntent
	 * request code, so different plans get different pending intents.
	 */
	private String alarm_id;
	private int id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.babyplan_select_check_dqq);
		initView();
		tvAppname = (TextView) findViewById(R.id.tvAppname);
		tvAppname.setText("返回");
		tvTitle = (TextView) findViewById(R.id.tvHeadtitle);
		tvTitle.setText("自定义计划");
		// The back label opens the plan display screen with CLEAR_TOP and closes this one.
		tvAppname.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ActivityBabyPlanZiDingYi_dqq.this,ActivityBabyPlanZiDingYiDisplay_dqq.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		bt_complete = (Button) findViewById(R.id.btnComplete);
		bt_complete.setVisibility(View.VISIBLE);
		bt_complete.setText("完成");
		// Installs the time-of-day picker on the time field, matching the default repeat mode 3.
		dateDialog();
	}
	private void initView(){
		et_name = (EditText) findViewById(R.id.et_name);
		et_start_time = (EditText) findViewById(R.id.et_start_time);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_start_time.setText("提醒时间：");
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
		// The bottom block of the shared layout is hidden on this screen.
		ll_plan_bottom.setVisibility(View.GONE);
		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);
		analyzeBabyName();
		// Returning true consumes every touch, so the field never gets its normal focus handling;
		// focus is requested by hand and the name comes from the dialog.
		et_name.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP){
					et_name.requestFocus();
					pickDialog = new PickDialog(ActivityBabyPlanZiDingYi_dqq.this, getString(R.string.title),new PickDialogListener() {
						@Override
						public void onRightBtnClick() {
						}
						
						@Override
						public void onListItemLongClick(int position,String string) {

						}
						
						@Override
						public void onListItemClick(int position,String string) {
							// The position indexes nameList. Because "其他" is always last, choosing
							// it clears the field and opens the keyboard for free typing instead.
							String namePosition=nameList.get(position);
							if(!namePosition.equals("其他")){
								et_name.setText(namePosition);								
							}else{
								et_name.setText("");
								// Shows the soft keyboard after 300 ms; the timer cancels itself
								// after its single run so its thread ends.
								final Timer timer = new Timer();
								timer.schedule(new TimerTask()  
								{  
								  @Override  
								  public void run()  
								  {  
								    InputMethodManager inputManager =
								      (InputMethodManager) et_name.getContext().
								      getSystemService(Context.INPUT_METHOD_SERVICE);  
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
					// The list is handed over 300 ms after the dialog shows. If the member fetch
					// has not returned by then, the dialog gets whatever nameList holds at that
					// moment.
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
	/**
	 * 分析宝宝姓名
	 */
	private void analyzeBabyName(){
		
		// The network call runs off the main thread; a non-empty reply goes to the handler as
		// message 2, and an empty reply is dropped with no message.
		new Thread(new Runnable(){

			@Override
			public void run() {
				JY_11dwApplication app=(JY_11dwApplication)getApplication();
				String name=app.getName();
				String url="http://api.example:6112/getmymembers/"+name+"/50/0";
				String result= new HttpClientUti().Get(url, app);
				if(!TextUtils.isEmpty(result)){
					handler.sendMessage(Message.obtain(handler,2,result));
				}
				
			}
			
		}).start();
		
	}
	/**
	 * Click handler for the on/off radio buttons; it acts only when the tapped button ends up
	 * checked.
	 */
	public void isopen(View v){
		boolean is=((RadioButton)v).isChecked();
		if(is){
			switch (v.getId()) {
			case R.id.rb_yes:
				isopen = 1;
				break;
			case R.id.rb_no:
				isopen = 0;
				break;
			default:
				break;
			}
		}
		
	}
	/**
	 * Copies each weekday checkbox into repeatArray as 1 or 0.
	 */
	public void week(){
		
		if(cb_Monday.isChecked()){
			repeatArray[0] = 1;
		}else{
			repeatArray[0] = 0;
		}
		if(cb_Tuesday.isChecked()){
			repeatArray[1] = 1;
		}else{
			repeatArray[1] = 0;
		}
		if(cb_Wednesday.isChecked()){
			repeatArray[2] = 1;
		}else{
			repeatArray[2] = 0;
		}
		if(cb_Thursday.isChecked()){
			repeatArray[3] = 1;
		}else{
			repeatArray[3] = 0;
		}
		if(cb_Friday.isChecked()){
			repeatArray[4] = 1;
		}else{
			repeatArray[4] = 0;
		}
		if(cb_Saturday.isChecked()){
			repeatArray[5] = 1;
		}else{
			repeatArray[5] = 0;
		}
		if(cb_Sunday.isChecked()){
			repeatArray[6] = 1;
		}else{
			repeatArray[6] = 0;
		}
	}
	/**
	 * Builds repeat2 from the boxes. Monday and Wednesday give "1,3,", and Monday with Sunday
	 * gives "1,7", since only Sunday's entry has no comma. The array is zeroed afterwards.
	 */
	public void weekRepeat(){
		week();
		repeat2 = "";
		if(repeatArray[0]==1){
			repeat2+="1,";
			repeat_1=true;
		}else{
			repeat_1=false;
		}
		if(repeatArray[1]==1){
			repeat2+="2,";
			repeat_2=true;
		}else{
			repeat_2=false;
		}
		if(repeatArray[2]==1){
			repeat2+="3,";
			repeat_3=true;
		}else{
			repeat_3=false;
		}
		if(repeatArray[3]==1){
			repeat2+="4,";
			repeat_4=true;
		}else{
			repeat_4=false;
		}
		if(repeatArray[4]==1){
			repeat2+="5,";
			repeat_5=true;
		}else{
			repeat_5=false;
		}
		if(repeatArray[5]==1){
			repeat2+="6,";
			repeat_6=true;
		}else{
			repeat_6=false;
		}
		if(repeatArray[6]==1){
			repeat2+="7";
			repeat_7=true;
		}else{
			repeat_7=false;
		}
		// With no day checked the string stays empty, which submit() rejects in mode 4.
		if(repeat_7==false&&repeat_6==false&&repeat_5==false&&repeat_4==false
				&&repeat_3==false&&repeat_2==false&&repeat_1==false){
			repeat2 = "";
		}
		for(int i=0;i<repeatArray.length;i++){
			repeatArray[i]=0;
		}
	}
	/**
	 * Unchecks all four repeat options; radio() then re-checks only the tapped one, so exactly one
	 * stays checked.
	 */
	public void checkFalse(){
		rb_mt.setChecked(false);
		rb_ztxyc.setChecked(false);
		rb_zyzzw.setChecked(false);
		rb_zdy.setChecked(false);
	}
	/**
	 * Maps the tapped repeat option to repeat1 and swaps the time field's touch handler. Mode 1
	 * gets the date-time picker and the other modes get the time-of-day picker; only mode 4 shows
	 * the weekday row.
	 */
	public void radio(View v){
		boolean b=((RadioButton)v).isChecked();
		if(b){
			checkFalse();
			switch (v.getId()) {
			case R.id.rb_ztxyc:
				rb_ztxyc.setChecked(true);
				repeat1 = 1;
				ll_zdy.setVisibility(View.GONE);
				et_start_time.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP){
							showDialog();
						}
						return true;
					}
					
				});
				break;
			case R.id.rb_mt:
				rb_mt.setChecked(true);
				repeat1 = 2;
				ll_zdy.setVisibility(View.GONE);
				dateDialog();
				break;
			case R.id.rb_zyzzw:
				rb_zyzzw.setChecked(true);
				repeat1 = 3;
				ll_zdy.setVisibility(View.GONE);
				dateDialog();
				break;
			case R.id.rb_zdy:
				rb_zdy.setChecked(true);
				repeat1 = 4;
				ll_zdy.setVisibility(View.VISIBLE);
				dateDialog();
				// Refreshes repeatArray only; repeat2 is rebuilt at submit time.
				week();
				break;
			default:
				break;
			}
		}
	}
	private String setDate;
	private String nowDate;
	private long alertTime;
	TextView tv_start_time;
	/**
	 * 日期弹框
	 */
	public void showDialog(){
		// The date-time dialog opens at the current time.
		DateTimePickerDialog dialog = new DateTimePickerDialog(ActivityBabyPlanZiDingYi_dqq.this,System.currentTimeMillis());
		
		dialog.setOnDateTimeSetListener(new OnDateTimeSetListener() {

			@Override
			public void OnDateTimeSet(AlertDialog dialog, long date) {
				setDate = UtilDqq.getStringDate(date);
				// Both strings are parsed with the same minute-precision pattern. With the clock
				// at 10:30, picking 10:30 shows the toast and 10:31 is accepted. A parse failure
				// lands in the catch and leaves the field unchanged.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				nowDate = UtilDqq.getNowStringDate();
				try {
					Date d1 = formatter.parse(setDate);
					Date d2 = formatter.parse(nowDate);
					if (d1.getTime() <= d2.getTime()) {
						Toast.makeText(ActivityBabyPlanZiDingYi_dqq.this, "设置日期不能小于当前日期", Toast.LENGTH_SHORT).show();
					}else{	
						alertTime = UtilDqq.alarmTime(ActivityBabyPlanZiDingYi_dqq.this,btAlarmCalendar, setDate);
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
	 * 日期弹框
	 */
	private void dateDialog() {
		et_start_time.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP){
					// The picker opens on the calendar's last chosen hour and minute, or on now
					// before any choice.
					final int mHour = btAlarmCalendar.get(Calendar.HOUR_OF_DAY);
					final int mMinute = btAlarmCalendar.get(Calendar.MINUTE);
					final int day = btAlarmCalendar.get(Calendar.DAY_OF_WEEK);
					TimePickerDialog timePickerDialog = new TimePickerDialog(ActivityBabyPlanZiDingYi_dqq.this, new OnTimeSetListener() {

						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							// 把时间毫秒数转换成日历的形式
							btAlarmCalendar.setTimeInMillis(System.currentTimeMillis());
							// 对日历中的小时赋值
							btAlarmCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
							// 对日历中的分钟赋值
							btAlarmCalendar.set(Calendar.MINUTE, minute);
							// Seconds and milliseconds are zeroed so the alarm fires at the start
							// of the chosen minute.
							btAlarmCalendar.set(Calendar.SECOND, 0);
							btAlarmCalendar.set(Calendar.MILLISECOND, 0);
							String start = UtilDqq.format(hourOfDay)+":"+UtilDqq.format(minute);
							et_start_time.setText(start);
						}
					}, mHour, mMinute, true);
					timePickerDialog.show();
				}
				return true;
			}
		});
	}
	/**
	 * 提交
	 * @param v
	 */
	public void submit(View v){
		// weekRepeat() runs first so repeat2 matches the boxes as they are now.
		weekRepeat();
		name = et_name.getText().toString().trim();
		title = et_title.getText().toString().trim();
		startTime = et_start_time.getText().toString().trim();
		content = et_content.getText().toString().trim();
		// Checks run in order (name, title, weekdays in mode 4 only, then time); the first failure
		// shows a toast and stops. Content may be empty.
		if(TextUtils.isEmpty(name)){
			Toast.makeText(this, "姓名不能为空！！", Toast.LENGTH_SHORT).show();
			return;
		}
		if(TextUtils.isEmpty(title)){
			Toast.makeText(this, "标题不能为空！！", Toast.LENGTH_SHORT).show();
			return;
		}
		if(repeat1==4){
			if(TextUtils.isEmpty(repeat2)){
				Toast.makeText(this, "星期不能为空！！", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if(TextUtils.isEmpty(startTime)){
			Toast.makeText(this, "时间不能为空！！", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The worker reads fields written on the main thread before start(); Thread.start
		// guarantees it sees those writes.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url = "http://api.example:6112/addplan";
				JY_11dwApplication app=(JY_11dwApplication)getApplication();
				String username=app.getName();
				String params="";
				try{
				JSONObject jsonobj=new JSONObject();
				jsonobj.put("plantype", plantype);
				jsonobj.put("username", username);
				jsonobj.put("babyname", name);
				jsonobj.put("isopen", isopen);
				jsonobj.put("repeat1", repeat1);
				jsonobj.put("repeat2", repeat2);
				jsonobj.put("startTime",startTime);
				jsonobj.put("title", title);
				jsonobj.put("content", content);
				jsonobj.put("myname", username);
				params=jsonobj.toString();
				}catch(Exception e){
					mLogger.e(e.getStackTrace().toString());
				}
				String result= new HttpClientUti().Post(params, url, app);
				if(!TextUtils.isEmpty(result)){
					// A non-empty reply goes to the handler as message 1.
					handler.sendMessage(Message.obtain(handler,1,result));					
				}
				
			}
		}).start();

	}
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views and nameList.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==1){
				String val=(String) msg.obj;
				// Any reply containing "fail:" is ignored for both message types.
				if(!val.contains("fail:")){
					try {
						JSONObject jsonObject =new JSONObject(val);
						alarm_id = jsonObject.getString("_id");
						id = UtilDqq.strToInt(alarm_id);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// alert() runs after alarm_id and id are read, because id becomes the
					// PendingIntent request code.
					alert();
					Intent intent=new Intent(ActivityBabyPlanZiDingYi_dqq.this,ActivityBabyPlanZiDingYiDisplay_dqq.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
			if(msg.what==2){
				String val=(String) msg.obj;
				if(!val.contains("fail:")){
					try {
						JSONObject jsonObject=new JSONObject(val);
						// Each entry of "myMembers" contributes its "alias"; "其他" is appended
						// after the loop.
						JSONArray myMembers=jsonObject.getJSONArray("myMembers");
						for(int i=0;i<myMembers.length();i++){
							String membername=myMembers.getJSONObject(i).getString("alias");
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
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		 
		this.finish();
		this.finish();
	}
	private void alert(){
		// The broadcast carries alarm_id to AlarmReceiverZDY_dqq. Nothing is scheduled unless
		// isopen is 1.
		Intent intent = new Intent(this,AlarmReceiverZDY_dqq.class);
		intent.putExtra("alarm_id", alarm_id+"");
		PendingIntent sender = PendingIntent.getBroadcast(this,
		    id, intent, 0);
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
	if(isopen==1){
		if(repeat1==1){
			// Mode 1 sets one alarm at the calendar time, and only when
			// UtilDqq.differSetTimeAndNowTime accepts that time.
			if(UtilDqq.differSetTimeAndNowTime(btAlarmCalendar.getTimeInMillis())){
				am.set(AlarmManager.RTC_WAKEUP,
					    btAlarmCalendar.getTimeInMillis(), sender);
			}
		}
		if(repeat1==2){//每天
			// The repeating modes share these steps. Today's weekday is matched against the day
			// list to get a day offset, and getDifferMillis turns that offset into milliseconds
			// added to today's chosen time. Each am.set call is a single alarm, not a repeating
			// one.
			int nowDay = UtilDqq.getNowWeek();
			String[] setStr = everyday.split(",");
			int[] dayOfNum = UtilDqq.getDayOfNum(setStr);
			int setDay = UtilDqq.getResultDifferDay(dayOfNum, nowDay);
			int differDay = UtilDqq.compareDayNowToNext(nowDay, setDay);
			// A differDay of 0 means today is one of the chosen days. If today's time has already
			// passed, the alarm moves to the next repeat day. Otherwise it fires today.
			if(differDay==0){
				if(UtilDqq.differSetTimeAndNowTime(btAlarmCalendar.getTimeInMillis())){
					am.set(AlarmManager.RTC_WAKEUP,
						    btAlarmCalendar.getTimeInMillis(), sender);
				}else{
					am.set(AlarmManager.RTC_WAKEUP,
						    btAlarmCalendar.getTimeInMillis()+UtilDqq.getDifferMillis(UtilDqq.getNextDifferDay(dayOfNum, nowDay)), sender);
				}
				
			}else{
				am.set(AlarmManager.RTC_WAKEUP,
					    btAlarmCalendar.getTimeInMillis()+UtilDqq.getDifferMillis(differDay), sender);
			}
		}
		// Same steps as mode 2, but over the fixed Monday-to-Friday list.
		if(repeat1==3){//周一至周五
			int nowDay = UtilDqq.getNowWeek();
			String[] setStr = monToFriAlarm.split(",");
			int[] dayOfNum = UtilDqq.getDayOfNum(setStr);
			int setDay = UtilDqq.getResultDifferDay(dayOfNum, nowDay);
			int differDay = UtilDqq.compareDayNowToNext(nowDay, setDay);
			if(differDay==0){
				if(UtilDqq.differSetTimeAndNowTime(btAlarmCalendar.getTimeInMillis())){
					am.set(AlarmManager.RTC_WAKEUP,
						    btAlarmCalendar.getTimeInMillis(), sender);
				}else{
					am.set(AlarmManager.RTC_WAKEUP,
						    btAlarmCalendar.getTimeInMillis()+UtilDqq.getDifferMillis(UtilDqq.getNextDifferDay(dayOfNum, nowDay)), sender);
				}
				
			}else{
				am.set(AlarmManager.RTC_WAKEUP,
					    btAlarmCalendar.getTimeInMillis()+UtilDqq.getDifferMillis(differDay), sender);
			}
		}
		if(repeat1==4){//自定义
			int nowDay = UtilDqq.getNowWeek();
			// repeat2 may end with a comma, for example "1,3,". String.split drops trailing empty
			// strings, so this yields ["1","3"].
			String[] setStr = repeat2.split(",");
			int[] dayOfNum = UtilDqq.getDayOfNum(setStr);
			int setDay = UtilDqq.getResultDifferDay(dayOfNum, nowDay);
			int differDay = UtilDqq.compareDayNowToNext(nowDay, setDay);
			if(differDay==0){
				if(UtilDqq.differSetTimeAndNowTime(btAlarmCalendar.getTimeInMillis())){
					am.set(AlarmManager.RTC_WAKEUP,
						    btAlarmCalendar.getTimeInMillis(), sender);
				}else{
					am.set(AlarmManager.RTC_WAKEUP,
						    btAlarmCalendar.getTimeInMillis()+UtilDqq.getDifferMillis(UtilDqq.getNextDifferDay(dayOfNum, nowDay)), sender);
				}
				
			}else{
				am.set(AlarmManager.RTC_WAKEUP,
					    btAlarmCalendar.getTimeInMillis()+UtilDqq.getDifferMillis(differDay), sender);
			}
		}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen only on its first press event; auto-repeat events from
		// a held key are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}
}
