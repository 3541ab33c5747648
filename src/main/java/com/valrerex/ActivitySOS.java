/*
 * Runs an emergency screen driven by a saved SOS setting, a '|'-separated string whose parts 0 and
 * 1 are phone numbers and part 2 is message text. When the setting exists, a Timer ticks
 * handler_timer once a second through a five-step countdown. At zero, the screen texts both
 * numbers and requests a location fix. MyLocationListenner then texts the coordinates, a map link
 * and the battery level to both numbers and pushes the location to the server, for up to two
 * rounds per countdown. A double tap on the countdown pauses it and reveals a password panel, and
 * closewin closes the screen when the stored username or phone number is entered. Long-pressing
 * the screen dials the first number.
 */
package com.valrerex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.valrerex.Model.sospushmsgModel;
import com.valrerex.PrivateView.PopupWindowUti;
import com.valrerex.Utility.HttpClientUti;
import com.valrerex.Utility.JsonUtil;
import com.valrerex.Utility.StringCheck;
import com.valrerex.Utility.YLog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class ActivitySOS extends Activity {
	LocationClient mLocClient;
	/**
	 * Created at field initialisation, so it exists before onCreate registers it with the location
	 * client.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Text for the SMS sent at countdown zero, copied from sosarray[2] in onCreate.
	 */
	String msg = "";
	private String tag = "ActivitySOS";
	/**
	 * Empty until BatteryReceiver gets its first broadcast. It is appended to the location texts.
	 */
	private String battery = "";
	private String sosSet;
	private RelativeLayout rlroot;
	private LinearLayout llpassword;
	/**
	 * Parsed in onCreate and again by every startCountdown call, which also discards the text
	 * appended by pushsosmsg.
	 */
	private String[] sosarray ;
	private String mtel;
	private String username;
	private TimerTask task;
	TextView tv;
	double firClick;
	double secClick;
	/**
	 * Static, so it is shared by every instance of this activity. startCountdown resets it to 1,
	 * and each location round that sends raises it by one.
	 */
	public static int sendnum = 1;
	EditText etpassword;
	/**
	 * Tries to call the first number. If starting that call throws, it tries the second number.
	 * Further failures are swallowed. Returning false leaves the long press unconsumed.
	 */
	View.OnLongClickListener dia = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			try {
                    try {  
                    	Intent intentcall = new Intent(Intent.ACTION_CALL,
            					Uri.parse("tel:" + sosarray[0]));
                    	startActivity(intentcall);
                     } catch (Exception e) {           
                    	 
                    	 try {  
                         	Intent intentcall2 = new Intent(Intent.ACTION_CALL,
                 					Uri.parse("tel:" + sosarray[1]));
                         	startActivity(intentcall2);
                         
                          } catch (Exception ee) {  
                        	  
                          }    
                     }
			} catch (Exception ex) {				
				
			}
			return false;
		}
	};
	/**
	 * Counts ACTION_DOWN events since the last reset, so it holds 0, 1 or 2.
	 */
	int count = 0;
	private Timer timer = new Timer(); 
	/**
	 * Seconds left in the countdown, also used as the index into mycolor.
	 */
	private int txt = 5;

	/**
	 * Each tick either fires the SOS or shows and decrements txt. Trace from 5: the ticks show 5,
	 * 4, 3, 2 and 1, and the sixth tick finds 0, calls onLongClick and cancels the timer. With a 5
	 * ms delay and a 1000 ms period, that happens about 5 s after the start.
	 */
	Handler handler_timer = new Handler() {
		public void handleMessage(Message msg) {
			if (txt == 0) {
				onLongClick();
				timer.cancel();
				tv.setText(String.valueOf(txt));

			} else {
				tv.setText(String.valueOf(txt));
				tv.setTextColor(mycolor[txt]);
				txt--;
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * Indices 0 to 5 line up with txt. Index 5 is shown first, and index 0 is never applied
	 * because the zero branch does not set a colour.
	 */
	int[] mycolor = new int[] { Color.TRANSPARENT, 0xffff0001, 0xffff4703,
			0xffff8802, 0xffffca02, 0xfffff301 };

	/**
	 * A second press within 500 ms of the first toggles the countdown through stoptmer. A slower
	 * second press only resets the state, so the press after it counts as a first press again.
	 */
	private class onDoubleClick implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// 获取次数
				count++;
				if (count == 1) {
					// 首次获取系统时间
					firClick = System.currentTimeMillis();
				} else if (count == 2) {
					// 再次获取系统时间
					secClick = System.currentTimeMillis();
					// 判断两次的时间差是否小于500
					if (secClick - firClick < 500) {						
						stoptmer();						
					}
					// 双击事件后对数据进行还原处理
					count = 0;
					firClick = 0;
					secClick = 0;
				}
			}
			return true;
		}

	}
@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatService.setAppKey("YOUR_APP_KEY");
	    StatService.setAppChannel(this, "example_channel", true);
	    StatService.setSessionTimeOut(30);  
         StatService.setOn(this, 1);
         StatService.setLogSenderDelayed(10);//设置日志延迟的时间，单位为秒
         StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 1, false);
        StatService.setDebugOn(true);
		setContentView(R.layout.activity_sos);
		mtel = ConfigSettings.getCurrUserMtel(this);
		username = ConfigSettings.getCurrUserName(this);
		tv = (TextView) findViewById(R.id.tv);
		rlroot = (RelativeLayout)findViewById(R.id.rlroot);
		llpassword = (LinearLayout)findViewById(R.id.llpassword);
		etpassword = (EditText)findViewById(R.id.etpassword);
		llpassword.setVisibility(View.GONE);
		rlroot.setOnLongClickListener(dia);
		tv.setOnLongClickListener(dia);
		
		// sosSet is assigned inside the test so that onWindowFocusChanged can check it later.
		if (StringCheck.EmptyVal(sosSet = ConfigSettings.getSOSMtel(this))) {
			YLog.i(tag, "sosSet isnull");
		} else {
			YLog.i(tag, "sosmtel:" + sosSet);			
			// Index 2 is read right away, so the setting must have at least three parts here.
			sosarray = sosSet.split("\\|");
			View.OnTouchListener tvot = new onDoubleClick();
			tv.setOnTouchListener(tvot);
			msg = sosarray[2];			
			try {
				// 声明LocationClient类
				mLocClient = new LocationClient(getApplicationContext());
				mLocClient.registerLocationListener(myListener);
				LocationClientOption option = new LocationClientOption();
				option.setAddrType("all");
				option.setOpenGps(true);
				option.setCoorType("bd09ll");
				// Asks for periodic fixes every 150 s. The countdown's requestLocation call asks
				// for a fix on demand.
				option.setScanSpan(150000);
				option.setNeedDeviceDirect(true);
				option.disableCache(true);
				option.setPoiNumber(3);
				option.setIsNeedAddress(true);
				option.setPoiExtraInfo(true);
				mLocClient.setLocOption(option);
				mLocClient.start();
			} catch (Exception ex) {
			}
			startCountdown();
			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			BatteryReceiver batteryReceiver = new BatteryReceiver();
			registerReceiver(batteryReceiver, intentFilter);
		}
	}
@Override
public void onWindowFocusChanged(boolean hasFocus) {
	// Runs on every focus gain, so the prompt appears again each time the window regains focus
	// while no SOS setting exists.
	if(hasFocus){
		if(StringCheck.EmptyVal(sosSet)){
			final PopupWindowUti pop = new PopupWindowUti(this);
			 pop.Show("提示", "您还没有设置SOS，现在进行设置？", rlroot,null, null, new View.OnClickListener() {					
						@Override
						public void onClick(View v) {							
							pop.Dismiss();
							Intent intent = new Intent();
							intent.setClass(ActivitySOS.this, ActivitySOSSet.class);
							startActivity(intent);							
							finish();
						}
					}, new View.OnClickListener() {					
						@Override
						public void onClick(View v) {							
							pop.Dismiss();
							finish();
						}
					});
		}
	}
}
	// 发送SOS定位消息到服务器
	private void pushsosmsg(double lat,double lng,String sosmsg) {
		try {
			sospushmsgModel sospush = new sospushmsgModel();
			sospush.lat = lat;
			sospush.lng = lng;
			sospush.mtel = mtel;
			// Appends the address and battery text to sosarray[2] in place, so a second push in
			// the same countdown carries it twice. msg keeps its original text.
			sosarray[2] = sosarray[2]+sosmsg;
			sospush.sosmtel = sosarray;
			sospush.username = username;		
			final String json = JsonUtil.toJsonStr(sospush);
			new Thread() {

				@Override
				public void run() {
					JY_11dwApplication app = (JY_11dwApplication)ActivitySOS.this.getApplication();
					HttpClientUti client = new HttpClientUti(ActivitySOS.this);
					String url = "http://api.example:6111/pushsosmsg";
					// Unlike the reset screen, this uses Post with the application object. The
					// reply is not read.
					client.Post(json, url,app);

				}
			}.start();
		} catch (Exception ex) {

		}
	}

	/**
	 * Closes only on an exact match with the stored username or phone number; empty input does
	 * nothing.
	 */
	public void closewin(View v){
		String password = etpassword.getText().toString();
		if(StringCheck.HasVal(password)){
			if(password.equals(username) || password.equals(mtel)){
				finish();
			}
		}
	}
	/**
	 * The first double tap cancels the timer and shows the panel. The next double tap hides the
	 * panel and restarts the countdown from 5 with sendnum reset.
	 */
	private void stoptmer(){
		if(llpassword.getVisibility() == View.GONE){			
			timer.cancel();
			llpassword.setVisibility(View.VISIBLE);
		}else{
			llpassword.setVisibility(View.GONE);
			startCountdown();
		}
	}
	public void nextdo(View v){		
	}
	/**
	 * A new Timer is created each time because a cancelled java.util.Timer cannot schedule again.
	 */
	private void startCountdown(){
		txt = 5;
		sendnum = 1;
		sosarray = ConfigSettings.getSOSMtel(getApplicationContext()).split(
		 "\\|");
		task = new TimerTask() {

			@Override
			public void run() {

				Message message = new Message();
				message.what = 1;
				handler_timer.sendMessage(message);
			}
		};

		timer = new Timer();
		timer.schedule(task, 5, 1000);
	}
	/**
	 * Not a listener override; handler_timer calls it when the countdown reaches zero. Each number
	 * is texted in its own try block, so a failure on the first still lets the second go.
	 */
	public boolean onLongClick() {
		try {
			sendSMS(sosarray[0], msg);
		} catch (Exception ex) {

		}

		try {
			sendSMS(sosarray[1], msg);
		} catch (Exception ex) {

		}
		mLocClient.requestLocation();
		Toast.makeText(getApplicationContext(), "启动sos", 3000).show();
		return true;
	}

	private class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			String msg = "百度坐标"+location.getLatitude()+","+location.getLongitude()+"，精度:"+ location.getRadius()
					+ "地址："+location.getAddrStr() +","+battery;
			String msgmap = "[http://map.example/map/"+location.getLatitude()+"/"+location.getLongitude()+"]";
			YLog.i(tag, "txt:"+txt);
			
			// Fixes that arrive earlier are ignored. txt is decremented after each display, so txt
			// <= 1 holds from the tick that shows 2 onward. With sendnum starting at 1, two rounds
			// of four texts each (text plus map link to each number) go out, and then sendnum is
			// 3.
			if(sendnum<=2 && txt<=1){
				try {
					sendSMS(sosarray[0], msg);
					sendSMS(sosarray[0], msgmap);
					sendSMS(sosarray[1], msg);
					sendSMS(sosarray[1], msgmap);
					if(txt<=1){
						pushsosmsg(location.getLatitude(), location.getLongitude(), "地址："+location.getAddrStr() +","+battery);
					}
					sendnum +=1;
				} catch (Exception ex) {

				}	
				
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override	
	protected void onDestroy() {
		// 退出时销毁定位
		if (mLocClient != null && mLocClient.isStarted())
			mLocClient.stop();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key returns false without reaching super.onKeyDown. Other keys get the
			// default handling.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Prefixes a 5-character slice of a random UUID, for example "3f2a9" plus the content, so
	 * repeated sends of the same text differ. divideMessage splits long content into parts that
	 * are sent one by one. Any exception shows a toast that names the phone number.
	 */
	private void sendSMS(String phone, String content) {
		try {
			String id = UUID.randomUUID().toString();
			id= id.substring(0,5);
			content = id+content;
			SmsManager smsManager = SmsManager.getDefault();
			List<String> texts = smsManager.divideMessage(content);
			for (int i = 0; i < texts.size(); i++) {
				String text = texts.get(i);

				smsManager.sendTextMessage(phone, null, text, null, null);
			}		
		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(), "求助短信发送失败："+phone, Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Opens the default messaging app with phoneNum and content filled in, rather than sending
	 * directly.
	 */
	public void sendMessage(String phoneNum, String content) {
		Uri uri = Uri.parse("smsto://" + phoneNum); // 收信人
		Intent msgIntent = new Intent(Intent.ACTION_SENDTO, uri); // 系统Message应用的启动.发信
		msgIntent.putExtra("sms_body", content); // 信息内容
		startActivity(msgIntent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_so, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Uses integer arithmetic, for example level 45 with scale 50 gives "90%". Missing extras
	 * default to 0 and 100, which gives 0%. Because the battery broadcast is sticky, registering
	 * the receiver delivers the current level promptly.
	 */
	class BatteryReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())){
				int level = intent.getIntExtra("level", 0);        //获得当前电量  
				int scale = intent.getIntExtra("scale", 100);    //获得手机总电量  
				battery = "电量"+(level*100/scale)+"%"; 	
			}			
		}
		
	}
	@Override
	public void onResume() {
	 super.onResume();
	 // These StatService calls are paired with the one in onPause so the statistics library can
	 // track screen sessions.
	 StatService.onResume(this);
	}
	 
	@Override
	public void onPause() {
	 super.onPause();
	 StatService.onPause(this);
	}
}
