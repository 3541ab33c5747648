/*
 * Shows one saved pickup plan that arrives as the "babyInfo" intent extra, lets the user edit it
 * or delete it, and keeps a local alarm in step with the server copy. The repeat mode (repeat1: 1
 * once, 2 every day, 3 Monday to Friday, 4 custom days in repeat2), the on/off flag and the alarm
 * time held in btAlarmCalendar and alertTime are fields shared by the UI handlers, update() and
 * alert(). Network calls run on plain threads and report back through the handler by message code:
 * 1 delete, 2 edit, 3 member names. The alarm is rescheduled in alert() only after the server
 * accepts an edit, and cancelled only after it accepts a delete.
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

public class ActivityBabyPlanJieSongCheck_dqq extends BaseActivity_dqq {

	private EditText et_name;
	private EditText et_title;
	private EditText et_content;
	private EditText et_start_time;
	private RadioButton rb_yes;
	private RadioButton rb_no;
	private RadioButton rb_mt;//每天
	private RadioButton rb_zdy;//自定义
	private RadioButton rb_ztxyc;//只响一次
	private RadioButton rb_zyzzw;//周一至周五
	private CheckBox cb_Monday;
	private CheckBox cb_Tuesday;
	private CheckBox cb_Wednesday;
	private CheckBox cb_Thursday;
	private CheckBox cb_Friday;
	private CheckBox cb_Saturday;
	private CheckBox cb_Sunday;
	private LinearLayout ll_zdy;
	/**
	 * Plan read from the intent in checkplan(); it seeds every field below and its _id names the
	 * plan on the server.
	 */
	private BabyInfo_dqq currentInfo;
	private PickDialog pickDialog;
	private  String id;
	/**
	 * Integer form of id, used as the PendingIntent request code in both alert() and the delete
	 * handler, so cancel() matches the alarm that set() registered.
	 */
	private  int alarm_id;
	/**
	 * Repeat mode, set by checkplan() and radio(), then read by update() for validation and by
	 * alert() to pick the scheduling branch.
	 */
	private  int repeat1;
	/**
	 * Comma list of day numbers 1 (Monday) to 7 (Sunday) for mode 4, rebuilt from the checkboxes
	 * by weekRepeat() before every save.
	 */
	private  String repeat2="";
	private  String name = "";
	private  String title = "";
	private  String content = "";
	private  String startTime = "";

	/**
	 * Fixed day lists for modes 3 and 2; alert() splits them into day numbers just like repeat2.
	 */
	private String monToFriAlarm = "1,2,3,4,5";
	private String everyday = "1,2,3,4,5,6,7";
	private String nowDate;
	/**
	 * Carries the chosen alarm time of day; the time picker resets it to today at that hour and
	 * minute, and alert() adds day offsets to its millis in modes 2 to 4.
	 */
	private Calendar btAlarmCalendar = Calendar.getInstance();
	private String setDate;
	/**
	 * Absolute alarm time used only by the one-shot branch of alert(); set in checkplan(),
	 * showDialog() and, for repeating modes, update().
	 */
	private long alertTime;
	/**
	 * Mirror which days weekRepeat() added; they are only read to detect that no day is checked.
	 */
	boolean repeat_1=false;
	boolean repeat_2=false;
	boolean repeat_3=false;
	boolean repeat_4=false;
	boolean repeat_5=false;
	boolean repeat_6=false;
	boolean repeat_7=false;
	/**
	 * Scratch array filled by week(), index 0 for Monday through 6 for Sunday, 1 when checked and
	 * 0 otherwise.
	 */
	int repeatArray[] = new int[7];
	/**
	 * 1 schedules the alarm in alert(), 0 cancels it; also sent to the server.
	 */
	private int isopen = 1;
	private int plantype = 1;
	private TextView tvAppname;
	private TextView tvTitle;
	private LoggerDqq mLogger = LoggerDqq.getLogger();
	/**
	 * Member aliases filled by handler message 3, with "其他" added last; the name picker shows this
	 * list and indexes it by position.
	 */
	private ArrayList<String> nameList = new ArrayList<String>();
	  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
 	   super.onCreate(savedInstanceState);
 	   requestWindowFeature(Window.FEATURE_NO_TITLE);
 	   setContentView(R.layout.babyplan_select_check_dqq);
 	   // initView() has to run before checkplan(), which writes the plan's values into the views
 	   // it looks up.
 	   initView();
	   checkplan();
	   tvAppname =(TextView) findViewById(R.id.tvAppname);
	   tvAppname.setText("返回");
	   tvTitle = (TextView) findViewById(R.id.tvHeadtitle);
	   tvTitle.setText("接送计划详情");
	   tvAppname.setOnClickListener(new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ActivityBabyPlanJieSongCheck_dqq.this,ActivityBabyPlanJieSongDisplay_dqq.class);
		    // CLEAR_TOP brings an existing list screen back and drops activities above it instead
		    // of stacking a new copy.
		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(intent);
			finish();
		}  
	   }); 
    }
  
    private void checkplan() {
		// The extra must be present; without it currentInfo is null and the next line throws.
		currentInfo = (BabyInfo_dqq) getIntent().getSerializableExtra("babyInfo");
	     id = currentInfo._id;//获取id
	     alarm_id = UtilDqq.strToInt(id);
		repeat1 = currentInfo.repeat1;
		repeat2 = currentInfo.repeat2;
		et_start_time.setText(currentInfo.startTime);
		// Once-mode plans store a full "yyyy-MM-dd HH:mm" start time, the others only "HH:mm", so
		// the first 11 characters of today's date string (date plus space) are prefixed; "07:30"
		// becomes today's date followed by " 07:30".
		alertTime = UtilDqq.alarmTime(this, btAlarmCalendar, repeat1 == 1 ? currentInfo.startTime : UtilDqq.getNowStringDate().substring(0, 11) + currentInfo.startTime);
		et_title.setText(currentInfo.title);
		et_content.setText(currentInfo.content);
		et_name.setText(currentInfo.name);
		isopen = currentInfo.isopen;
		if(isopen == 1){
			rb_yes.setChecked(true);
		}else{ 
			rb_no.setChecked(true);
			}
		   // Custom mode restores the day checkboxes from repeat2 and shows the custom panel;
		   // dateDialog() makes the time field open a time-only picker.
		   if(repeat1 ==4){
			   dateDialog();
				rb_zdy.setChecked(true);
				ll_zdy.setVisibility(View.VISIBLE);
				String[] setStr = repeat2.split(",");				
				// Each parsed number ticks one box, 1 for Monday up to 7 for Sunday; a number
				// outside 1 to 7 ticks nothing.
				int[] in =UtilDqq.getDayOfNum(setStr); 
				for(int i =0;i<in.length;i++){
					if(in[i]==1){
						cb_Monday.setChecked(true);
					}else if(in[i]==2){
						cb_Tuesday.setChecked(true);
					}else if(in[i]==3){
						cb_Wednesday.setChecked(true);
					}else if(in[i]==4){
						cb_Thursday.setChecked(true);
					}else if(in[i]==5){
						cb_Friday.setChecked(true);
					}else if(in[i]==6){
						cb_Saturday.setChecked(true);
					}else if(in[i]==7){
						cb_Sunday.setChecked(true);
					}		
				}
			}	
			if(repeat1 ==1){
				rb_ztxyc.setChecked(true);//只响一次
				// Once mode needs a date as well as a time, so the field opens the date-time
				// picker; returning true consumes the touch so the EditText's own touch handling
				// does not run.
				et_start_time.setOnTouchListener(new View.OnTouchListener() {		
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						if(arg1.getAction()==MotionEvent.ACTION_UP){
							showDialog();
						}					
						return true;
					}
				});
			}
			if(repeat1 ==2){
				dateDialog();
				rb_mt.setChecked(true);//每天
			}
			if(repeat1 ==3){
				dateDialog();
				rb_zyzzw.setChecked(true);//周一至周五
			} 
	}
	
	private void initView() {
        et_name = (EditText) findViewById(R.id.et_name);
		et_start_time = (EditText) findViewById(R.id.et_start_time);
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
		// Starts the member-name fetch; nameList stays empty until handler message 3 arrives, so a
		// picker opened earlier has no rows.
		analyzeBabyName();
		et_name.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP){
					et_name.requestFocus();
					
					// Tapping the name field opens a list picker over nameList instead of typing
					// directly.
					pickDialog = new PickDialog(ActivityBabyPlanJieSongCheck_dqq.this,getString(R.string.title),
							new PickDialogListener() {
								@Override
								public void onRightBtnClick() {
									
								}
								
								@Override
								public void onListItemLongClick(int position, String string) {
									
								}
								
								@Override
								public void onListItemClick(int position, String string) {
										// Position indexes nameList; choosing the last entry,
										// "其他", clears the field and raises the keyboard so the
										// user types a name.
										String namePosition = nameList.get(position);
										if(!namePosition.equals("其他")){
											  et_name.setText(namePosition);
										    }else{
										    	et_name.setText(""); 
										    	// The keyboard is shown after 300 ms on a Timer
										    	// thread, and the timer cancels itself after its
										    	// single run.
										    	final Timer timer = new Timer();
										    	timer.schedule(new TimerTask() {
										    	@Override
										    	public void run() { 
										    		InputMethodManager inputManager = (InputMethodManager) et_name
											    	.getContext().getSystemService(
												    	INPUT_METHOD_SERVICE);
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
					// List rows are loaded 300 ms after show(), on the main thread through a
					// Handler.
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
	
	private void analyzeBabyName() {
		// Fetches up to 50 members of the logged-in user off the main thread; an empty result
		// sends no message.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JY_11dwApplication app = (JY_11dwApplication) getApplication();// 获取公共变量
				String name = app.getName();
				String url = "http://service.example:6112/getmymembers/" + name + "/50/0";
				String result = new HttpClientUti().Get(url, app);

				if (!TextUtils.isEmpty(result)) {
					handler.sendMessage(Message.obtain(handler,
							3, result));
				}
			}
		}).start();
	}	

	public void isopen(View v){
		// Acts only when the clicked RadioButton is now checked, setting the flag that update()
		// sends and alert() tests.
		boolean is =((RadioButton)v).isChecked();
		 if(is){ 
			 switch(v.getId()){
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
	 * Copies the seven checkbox states into repeatArray without touching repeat2.
	 */
	public void week(){
		if(cb_Monday.isChecked()){
			repeatArray[0]=1;
		}else{
			repeatArray[0]=0;
		}
		if(cb_Tuesday.isChecked()){
			repeatArray[1]=1;
		}else{
			repeatArray[1]=0;
		}
		if(cb_Wednesday.isChecked()){
			repeatArray[2]=1;
		}else{
			repeatArray[2]=0;
		}
		if(cb_Thursday.isChecked()){
			repeatArray[3]=1;
		}else{
			repeatArray[3]=0;
		}
		if(cb_Friday.isChecked()){
			repeatArray[4]=1;
		}else{
			repeatArray[4]=0;
		}
		if(cb_Saturday.isChecked()){
			repeatArray[5]=1;
		}else{
			repeatArray[5]=0;
		}
		if(cb_Sunday.isChecked()){
			repeatArray[6]=1;
		}else{
			repeatArray[6]=0;
		}	
	}
	//根据勾选的星期生成重复日期
		public void weekRepeat(){
		 // Reads the boxes first, then appends each checked day; days 1 to 6 add a trailing comma
		 // and 7 does not, so Monday and Wednesday give "1,3," while Saturday and Sunday give
		 // "6,7".
		 week();
		 repeat2 = "";
	       if(repeatArray[0]==1){	    	   
	    		   repeat2 = repeat2+"1,";
	    		   repeat_1=true;
	    	   }else{
	    		   repeat_1=false;
	    	   }
	       if(repeatArray[1]==1){
	    		   repeat2 = repeat2+"2,";
	    		   repeat_2=true;
	    	   }else{
	    		   repeat_2=false;
	    	   }
	       if(repeatArray[2]==1){
	    		   repeat2 = repeat2+"3,";
	    		   repeat_3=true;
	    	   }else{
	    		   repeat_3=false;
	    	   }
	       if(repeatArray[3]==1){
	    		   repeat2 = repeat2+"4,";
	    		   repeat_4=true;
	    	   }else{
	    		   repeat_4=false;
	    	   }
	       if(repeatArray[4]==1){
	    		   repeat2 = repeat2+"5,";
	    		   repeat_5=true;
	    	   }else{
	    		   repeat_5=false;
	    	   }
	       if(repeatArray[5]==1){
	    		   repeat2 = repeat2+"6,";
	    		   repeat_6=true;
	    	   }else{
	    		   repeat_6=false;
	    	   }
	       if(repeatArray[6]==1){
	    		   repeat2 = repeat2+"7";
	    		   repeat_7=true;
	    	   }
	           else{
	        	   repeat_7=false;
	    	   }
		     // No day checked leaves repeat2 empty, which update() rejects in mode 4.
		     if(!(repeat_7||repeat_6||repeat_5||repeat_4||repeat_3||repeat_2||repeat_1)){
	    		 repeat2 ="";
	    	 }   
	   // Leaves repeatArray all zero after each call.
	   for(int i=0;i<repeatArray.length;i++){
		    repeatArray[i]=0;  
	   } 	
	 }
		
	public void checkFalse(){
		// Clears all four mode buttons so that only the one checked in radio() below stays
		// selected.
		rb_mt.setChecked(false);
		rb_ztxyc.setChecked(false);
		rb_zyzzw.setChecked(false);
		rb_zdy.setChecked(false);
	}
	
	public void uncheckWeekdays(){
		cb_Monday.setChecked(false);
		cb_Tuesday.setChecked(false);
		cb_Wednesday.setChecked(false);
		cb_Thursday.setChecked(false);
		cb_Friday.setChecked(false);
		cb_Saturday.setChecked(false);
		cb_Sunday.setChecked(false);
	}
	/**
	 * Switches repeat mode: modes 1 to 3 clear and lock the weekday boxes and hide the custom
	 * panel, mode 4 unlocks and shows them, and each mode replaces the time field's touch listener
	 * with the matching picker.
	 */
	public void radio(View v){
		boolean b = ((RadioButton)v).isChecked();
		 if(b){ 
			 checkFalse();
			 switch(v.getId()){
			 case R.id.rb_ztxyc://只响一次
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
				 // Once mode opens the date-time picker on ACTION_DOWN, where checkplan() reacts
				 // to ACTION_UP.
				 et_start_time.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View arg0, MotionEvent arg1) {
							if(arg1.getAction()==MotionEvent.ACTION_DOWN){
								showDialog();
							}					
							return true;
						}
					}); 
					 break;
			 case R.id.rb_mt:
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
			 case R.id.rb_zyzzw:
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
			 case R.id.rb_zdy:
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
				 // Fills repeatArray from the current boxes; update() rebuilds repeat2 through
				 // weekRepeat() in any case.
				 week(); //添星期到数组中
				   break;
				default:
					 break;
			 }
		 }
	}
	
    public void del(View v) {
		// Deletion runs only from the positive button; the null negative listener just dismisses
		// the dialog.
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle("消息");
		adb.setMessage("是否要删除？");
		adb.setPositiveButton("删除", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface paramDialogInterface,
					int paramInt) {
			  delNote();
			}
		});

		adb.setNegativeButton("取消", null);
		adb.show(); 

	}
	
	protected void delNote() {
       // Deletes the plan on the server by id and user name off the main thread; a non-empty reply
       // goes to the handler as message 1.
       new Thread(new Runnable() {       
        @Override
		public void run() {
        	JY_11dwApplication app = (JY_11dwApplication) getApplication();// 获取公共变量
        	String name = app.getName();
		    String url = "http://service.example:6112/deleteplan/"+id+"/"+name;		   
		    String result = new HttpClientUti().Get(url,app);
		    if (!TextUtils.isEmpty(result)) {
		     handler.sendMessage(Message.obtain(handler,1,result));
		    }
		    }
		}).start();	
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread and may touch views; a reply containing "fail:" is ignored without a message to
	 * the user.
	 */
	Handler handler = new Handler(){			
		@Override
		public void handleMessage(Message msg){              	
	        if(msg.what==1){	        	
	            	String val = (String) msg.obj;
	            	if(!val.contains("fail:")){ 
	            		// Same receiver class and request code as in alert(), so this
	            		// PendingIntent matches the scheduled one and cancel() removes it; extras
	            		// play no part in the match.
	            		Intent intent = new Intent(ActivityBabyPlanJieSongCheck_dqq.this,AlarmReceiverJS_dqq.class);
	        			PendingIntent sender = PendingIntent.getBroadcast(ActivityBabyPlanJieSongCheck_dqq.this, alarm_id,intent, 0);			
	        			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);			
	        			am.cancel(sender); // 取消alert
	        			Intent intent2 = new Intent();
        				intent2.setClass(ActivityBabyPlanJieSongCheck_dqq.this, ActivityBabyPlanJieSongDisplay_dqq.class);
        				intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        				startActivity(intent2); 	        			
	            	}
	        }
	        if(msg.what==2){	  
            	String val = (String) msg.obj;
	            if(!val.contains("fail:")){ 
	            	// The alarm is rescheduled only after the server accepts the edit, using the
	            	// values update() stored in the fields.
	            	alert();  
	            	Intent intent = new Intent();
    			    intent.setClass(ActivityBabyPlanJieSongCheck_dqq.this, ActivityBabyPlanJieSongDisplay_dqq.class);
    			    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			    startActivity(intent);     		        
                }
            }
	        if(msg.what==3){	            	
            	String val = (String) msg.obj;         	  
        		if(!val.contains("fail:")){
        			try {   
        				// Expects an object whose "myMembers" array holds objects with an "alias";
        				// if parsing fails partway, the aliases added so far stay and "其他" is not
        				// appended.
        				JSONObject jsonObj =new JSONObject(val);
        				JSONArray  myMembers = jsonObj.getJSONArray("myMembers");
        				for(int i = 0;i<myMembers.length();i++){
        					JSONObject jsonObject = myMembers.getJSONObject(i);
        					String membername = jsonObject.getString("alias");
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
	
	
	public void update(View v){
		// Rebuilds repeat2 from the checkboxes first so the weekday check below sees the current
		// selection.
		weekRepeat();
	     name = et_name.getText().toString().trim();
	     title = et_title.getText().toString().trim();
	     content = et_content.getText().toString().trim();
	     startTime = et_start_time.getText().toString().trim();
		// Checks name, title, custom weekdays (mode 4 only) and start time in that order; the
		// first empty one shows a toast and nothing is saved.
		if(TextUtils.isEmpty(name)){
			Toast.makeText(this, "姓名不能为空！！", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(title)){
			Toast.makeText(this, "标题不能为空！！", Toast.LENGTH_SHORT).show();
		}else if((repeat1 ==4)&&(TextUtils.isEmpty(repeat2))){
			Toast.makeText(this, "星期不能为空！！", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(startTime)){
			Toast.makeText(this, "接送时间不能为空！！", Toast.LENGTH_SHORT).show();
		}else{
			// Normalises the start time to the mode's stored form: once mode needs a date, so a
			// bare time gets today's date prefixed; other modes keep only the time, so "yyyy-MM-dd
			// 07:30" becomes "07:30" and alertTime is recomputed for today.
			if (repeat1 == 1 && startTime.indexOf(' ') < 0) {
				startTime = UtilDqq.getNowStringDate().substring(0, 11) + startTime;
			} else if (repeat1 != 1 && startTime.indexOf(' ') >= 0) {
				startTime = startTime.substring(startTime.indexOf(' ') + 1);
				alertTime = UtilDqq.alarmTime(this, btAlarmCalendar, UtilDqq.getNowStringDate().substring(0, 11) + startTime);
			}
			
		 // The thread reads the activity fields when it runs, posts them as JSON and hands a
		 // non-empty reply to the handler as message 2.
		 new Thread(new Runnable() { 
		  String params;
		  @Override
		  public void run() {    	    
		   String url="http://service.example:6112/editplan";
		   JY_11dwApplication app = (JY_11dwApplication) getApplication();// 获取公共变量
       	   String username = app.getName();
		   params ="";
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
		    // The logged-in user name is sent both as username and as myname.
		    jsonobj.put("myname", username); 
		    params = jsonobj.toString(); 
		   } catch (Exception e) {
		   mLogger.e(e.getStackTrace().toString());
		   } 
		   String result = new HttpClientUti().Post(params, url,app);	   
		   if (!TextUtils.isEmpty(result)) {
		    handler.sendMessage(Message.obtain(handler,2,result));
		   }
		  }
		 }).start();
	  }
 }
	 
	 private void alert() {
		// The extra carries the plan id as text; the request code ties this alarm to the plan.
		Intent intent = new Intent(this, AlarmReceiverJS_dqq.class);	
		intent.putExtra("alarm_id",""+id);
		PendingIntent sender = PendingIntent.getBroadcast(this, alarm_id, intent, 0);	
	    AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);	
	    // When the plan is switched off the existing alarm is cancelled instead of set.
	    if(isopen == 1){	
		if (repeat1==1) {// 只响一次
			// A one-shot alarm is set only when differSetTimeAndNowTime accepts alertTime;
			// otherwise nothing is scheduled.
			if (UtilDqq.differSetTimeAndNowTime(alertTime)) {// 比较设置的时间与当前时间
				am.set(AlarmManager.RTC_WAKEUP, alertTime, sender);
			}
		} 
		    // Modes 2 to 4 share one method: find the listed day nearest to today, get the day
		    // offset, and add it to the time held in btAlarmCalendar; each set() registers a
		    // single alarm.
		    if (repeat1==2) {// 每天的星期减去当前的星期获得间隔天数
			int nowDay = UtilDqq.getNowWeek();
			String[] setStr = everyday.split(",");
			int[] dayOfNum = UtilDqq.getDayOfNum(setStr);// 得到重复的星期
			int setDay = UtilDqq.getResultDifferDay(dayOfNum, nowDay);// 得到赋值设置时间中与当前时间最近的day
			int differDay = UtilDqq.compareDayNowToNext(nowDay, setDay);// 计算出近期的天数
			// Offset 0 means today is a listed day: fire today if that time is still accepted,
			// otherwise jump to the next listed day.
			if (differDay == 0) { // 天数为0，当前星期为在应响的提醒星期中
				if (UtilDqq.differSetTimeAndNowTime(btAlarmCalendar.getTimeInMillis())) {
					am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar.getTimeInMillis(), sender);
				} else {
					am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar.getTimeInMillis()
								+ UtilDqq.getDifferMillis(UtilDqq.getNextDifferDay(dayOfNum, nowDay)), sender);
				}
			} else {
				am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar.getTimeInMillis()+ UtilDqq.getDifferMillis(differDay), sender);
			}
	      } 
		  if (repeat1==3) { // 周一至周五
			int nowDay = UtilDqq.getNowWeek();
			String[] setStr = monToFriAlarm.split(",");
			int[] dayOfNum = UtilDqq.getDayOfNum(setStr);// 得到重复的星期
			int setDay = UtilDqq.getResultDifferDay(dayOfNum, nowDay);// 得到赋值设置时间中与当前时间最近的day
			int differDay = UtilDqq.compareDayNowToNext(nowDay, setDay);// 计算出近期的天数
			if (differDay == 0) { // 天数为0，当前星期为在应响的提醒星期中
				if (UtilDqq.differSetTimeAndNowTime(btAlarmCalendar.getTimeInMillis())) {
					am.set(AlarmManager.RTC_WAKEUP,btAlarmCalendar.getTimeInMillis(), sender);
				} else {
					am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar.getTimeInMillis()
							+ UtilDqq.getDifferMillis(UtilDqq.getNextDifferDay(dayOfNum, nowDay)), sender);
				}
			} else {
				am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar.getTimeInMillis()+ UtilDqq.getDifferMillis(differDay), sender);
			}
		}
		 
		
		if (repeat1==4) {
			int nowDay = UtilDqq.getNowWeek();
			// String.split drops trailing empty strings, so "1,3," yields only "1" and "3".
			String[] setStr = repeat2.split(",");
			int[] dayOfNum = UtilDqq.getDayOfNum(setStr);// 得到重复的星期
			int setDay = UtilDqq.getResultDifferDay(dayOfNum, nowDay);// 得到赋值设置时间中与当前时间最近的day
			int differDay = UtilDqq.compareDayNowToNext(nowDay, setDay);// 计算出近期的天数
			if (differDay == 0) { // 天数为0，当前星期为在应响的提醒星期中
				if (UtilDqq.differSetTimeAndNowTime(btAlarmCalendar.getTimeInMillis())) {
					am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar.getTimeInMillis(), sender);
				} else {
					am.set(AlarmManager.RTC_WAKEUP,btAlarmCalendar.getTimeInMillis() + UtilDqq.getDifferMillis(UtilDqq.getNextDifferDay(dayOfNum, nowDay)),sender);
				}
			} else {
				am.set(AlarmManager.RTC_WAKEUP, btAlarmCalendar.getTimeInMillis()+ UtilDqq.getDifferMillis(differDay), sender);
			}
		}
	    } else am.cancel(sender);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}
	public void showDialog() {
		// The picker opens at the current time; a chosen moment is compared with now at minute
		// precision.
		DateTimePickerDialog dialog = new DateTimePickerDialog(
				ActivityBabyPlanJieSongCheck_dqq.this,
				System.currentTimeMillis());
		dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
			@Override
			public void OnDateTimeSet(AlertDialog dialog, long date) {
				setDate = UtilDqq.getStringDate(date);
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				nowDate = UtilDqq.getNowStringDate();
				try {
					// 比较
					Date d1 = (Date) formatter.parse(setDate);
					Date d2 = (Date) formatter.parse(nowDate);
					// A moment equal to or earlier than now is rejected with a toast and the field
					// keeps its old value.
					if (d1.getTime() <= d2.getTime()) {
						Toast.makeText(
								ActivityBabyPlanJieSongCheck_dqq.this,
								"设置日期不能小于当前日期", Toast.LENGTH_SHORT).show();
					} else {
						// On success the field shows the full date-time, which update() keeps as
						// is in once mode.
						alertTime = UtilDqq.alarmTime(
								ActivityBabyPlanJieSongCheck_dqq.this,
								btAlarmCalendar, setDate); // 赋值btAlarmCalendar并得到time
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
	 * Time-only picker for the repeating modes, opened at the hour and minute now held in
	 * btAlarmCalendar.
	 */
	private void dateDialog() {
		 et_start_time.setOnTouchListener(new View.OnTouchListener() {					
		  @Override
		  public boolean onTouch(View arg0, MotionEvent arg1) {
			 if (arg1.getAction() == MotionEvent.ACTION_UP) {
				int mHour = btAlarmCalendar.get(Calendar.HOUR_OF_DAY);
				int mMinute = btAlarmCalendar.get(Calendar.MINUTE);
				btAlarmCalendar.get(Calendar.DAY_OF_WEEK);
				TimePickerDialog timePickerDialog = new TimePickerDialog(ActivityBabyPlanJieSongCheck_dqq.this,new TimePickerDialog.OnTimeSetListener() {
									@Override
									public void onTimeSet(TimePicker view,int hourOfDay, int minute) {
										// Resets the calendar to now before setting the time, so
										// it holds today at the chosen hour and minute with zero
										// seconds; alert() works from this value for modes 2 to 4.
										btAlarmCalendar.setTimeInMillis(System.currentTimeMillis());
										btAlarmCalendar.set(Calendar.HOUR_OF_DAY,hourOfDay);
										btAlarmCalendar.set(Calendar.MINUTE,minute);
										btAlarmCalendar.set(Calendar.SECOND, 0);
										btAlarmCalendar.set(Calendar.MILLISECOND, 0);
										// The field gets only the hour and minute joined by a
										// colon, the form update() stores for repeating modes.
										String start =  UtilDqq.format(hourOfDay)+ ":" + UtilDqq.format(minute);
										et_start_time.setText(start);
								}
								}, mHour, mMinute,true);
				timePickerDialog.show();
			   }
		 	 return true;
		  }
		 });
		}

}
