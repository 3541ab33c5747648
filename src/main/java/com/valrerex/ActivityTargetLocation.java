/*
 * Shows location records for one user as lines of text in tvUserLocation, with the user taken from
 * the launching intent's "username" extra. onCreate fetches the current location once and again on
 * each btnCurdata click, while btnHisdata fetches a history list. Each fetch runs
 * HttpClientUti.Get on a new thread and posts the response string to handlerGetUserLocation, which
 * dispatches on what: 100 for a current location, 200 for history and 1 for the Bundle-based path
 * from getUserLocationInfo. The count field numbers the lines and is shared by all three paths.
 */
package com.valrerex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.valrerex.Model.UserLactionModel;
import com.valrerex.Utility.DatetimeUti;
import com.valrerex.Utility.HttpClientUti;
import com.valrerex.Utility.JsonUtil;
import com.valrerex.Utility.YLog;

import java.net.URI;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * 移动目标位置
 */
public class ActivityTargetLocation extends Activity {

	/**
	 * Static, so the value set by onCreate is shared by every instance of this activity.
	 */
	static String username="demo_user";
	//获取单个用户当前位置
	private TextView tvUserLocation;
	Button btnCurdata;
	Button btnHisdata;
	private String tag="TargetLocation";
	private String userLocationJson="";
	
	/**
	 * Line-number prefix: what 100 and 200 reset it to 0 before writing, and each written line
	 * increments it.
	 */
	private int count=1;//记录轨迹数
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_target_location);
		viewInit();
		 // If the intent carries no extras, getExtras() returns null and the exception lands in
		 // the catch. In that case neither button listener is set.
		 try {
			 //获取用户信息
			 Intent intent = getIntent();
			 username=intent.getExtras().getString("username");
			 
			 YLog.i(tag + " getPublicTimeline username :", username);
			 //url设置
			 final String url="http://api.example:6111/getuserlalocurrent/"+username;
			 //获取当前数据
				getUserLocationInfoByThread(url);
				Toast.makeText(this, "getUserLocationInfoByThread", Toast.LENGTH_LONG).show();
				//获取当前数据
				btnCurdata.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
					    getUserLocationInfoByThread(url);
					}

				});
				//获取历史数据
				btnHisdata.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Built on each click from the static username, with "/1/20" appended.
						String hisUrl="http://api.example:6111/getuserlalohistory/"+username+"/1/20";
						getUserLocationHisByThread(hisUrl);
					}

				});
		 } catch (Exception e) {
			 YLog.i(tag + " getPublicTimeline ERROR :", e.getMessage());
			 e.printStackTrace();
		 }
	}
	
	/**
	 * 初始化视图控件
	 */
	private void viewInit(){
	   tvUserLocation=(TextView)findViewById(R.id.tvUserLocation);//当前单个位置信息
	   btnCurdata=(Button)findViewById(R.id.btnCurdata);
	   btnHisdata=(Button)findViewById(R.id.btnHisdata);
	}
	
	/**
	 * Executes a GET on the application's HttpClient and returns the response body as a string.
	 * Any exception, such as a bad URI or an I/O failure, is printed and null is returned.
	 */
	private String getHttpContent(String url){
		 String con=null;
		  String text=(String) tvUserLocation.getText();
	     try {
			JY_11dwApplication app=(JY_11dwApplication) getApplication() ;
			HttpClient client=app.getHttpClient();
			HttpGet get=new HttpGet();
	
		     get.setURI(new URI(url));
	      HttpResponse response=client.execute(get);
	   
	      con=EntityUtils.toString(response.getEntity());

		} catch (Exception e) {
			e.printStackTrace();
		}
	     return con;
	}
	
	//获取用户信息
		private void getUserLocationInfo(final String url) {
			 // Runs getHttpContent off the main thread and sends the body back in a Bundle under
			 // "value" with what 1.
			 Runnable runable = new Runnable() {

		            @Override
		            public void run() {
		                Message msg = Message.obtain();
		                Bundle data = new Bundle();
		                String value=getHttpContent(url);
		                data.putString("value", value);
		                msg.setData(data);
		                msg.what = 1;
		                handlerGetUserLocation.sendMessage(msg);
		            }
		        };

		        Thread thread = new Thread(runable);
		        thread.start();
		}
		
		/**
		 * Created on the main thread, so every branch updates tvUserLocation there.
		 */
		Handler handlerGetUserLocation=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Prepends the new record to the existing text, so the newest line is on top and
				// numbering continues from the current count.
				if(msg.what==1){
					 String val = msg.getData().getString("value");
					 UserLactionModel newUserLocation=JsonUtil.fromJson(val, UserLactionModel.class);
		         String oldtext=tvUserLocation.getText().toString();
				     tvUserLocation.setText(String.valueOf(count)+"_"+newUserLocation.username + " lat:" +String.valueOf(newUserLocation.latitude) + " lng:" + String.valueOf(newUserLocation.longitude)+"\r\n"+oldtext);
				     count++;
				     Log.i(tag, "请求结果:"+val);
	              
				}
				// The view is cleared and count reset before parsing, so a failed parse or a
				// missing datatime leaves it empty. A value with "T" between date and time becomes
				// space-separated before DatetimeUti.dateAdd8Hour_String formats it, and the
				// single line shown is prefixed "0_".
				if(msg.what==100){
					tvUserLocation.setText("");
					count=0;
					  String val = (String)msg.obj; 
	                 UserLactionModel newUserLocation=JsonUtil.fromJson(val, UserLactionModel.class);
	                 if(newUserLocation==null||newUserLocation.datatime==null) return;
			         String oldtext=tvUserLocation.getText().toString();
			         String laloDate=newUserLocation.datatime.replace("T", " ");
			         String datetimeStr=DatetimeUti.dateAdd8Hour_String( laloDate);
					 tvUserLocation.setText( String.valueOf(count)+"_"+newUserLocation.username + " lat:" +String.valueOf(newUserLocation.latitude) + " lng:" + String.valueOf(newUserLocation.longitude)+" datatime:"+datetimeStr+"\r\n"+oldtext);
					 count++;
				}
				// A TypeToken carries the List<UserLactionModel> element type to the parser, since
				// a plain class literal cannot express it. A null parse returns and keeps the old
				// text. Otherwise each record is appended after a line break, so three records
				// read "0_…", "1_…" and "2_…" in server order.
				if(msg.what==200){
					 String val = (String)msg.obj; 
					java.lang.reflect.Type type = new TypeToken<List<UserLactionModel>>(){}.getType();
					 List<UserLactionModel> newUserLocations= JsonUtil.fromJson(val, type);
					 if(newUserLocations==null) return;
	                Log.i(tag, "newUserLocations len:"+newUserLocations.size());
				     count=0;
					 tvUserLocation.setText("");
					  for (UserLactionModel ull : newUserLocations) {
						  String oldtext=tvUserLocation.getText().toString();
					         String laloDate=ull.datatime.replace("T", " ");
					         String datetimeStr=DatetimeUti.dateAdd8Hour_String( laloDate);//特别处理时间
						 tvUserLocation.setText(oldtext+"\r\n"+String.valueOf(count)+"_"+ull.username + " lat:" +String.valueOf(ull.latitude) + " lng:" + String.valueOf(ull.longitude)+" datatime:"+datetimeStr);
					     count++;
						}
				}

			 
			}
			
		};
		
		/**
		 * 通过线程获取定位数据
		 */
		private void getUserLocationInfoByThread(final String url){

			// The network call runs on this thread; only the result string crosses to the handler,
			// as msg.obj with what 100.
			new Thread() {
				@Override
				public void run() {
					String result = new HttpClientUti(ActivityTargetLocation.this)
							.Get(url, (JY_11dwApplication) getApplication() );
					handlerGetUserLocation.sendMessage(Message.obtain(handlerGetUserLocation, 100, result));
				}
			}.start();

		}
		/**根据线程获取历史轨迹
		 * 
		 * @param url
		 */
		private void getUserLocationHisByThread(final String url){

			new Thread() {
				@Override
				public void run() {
					//获取历史轨迹
					Log.i("getUserLocationHisByThread", "url"+url);
					 // The Get result is passed directly as msg.obj with what 200, so history
					 // parsing happens entirely in the handler.
					 handlerGetUserLocation.sendMessage(Message.obtain(handlerGetUserLocation, 200,
							 new HttpClientUti(ActivityTargetLocation.this).Get(url, (JY_11dwApplication) getApplication() )
							
							 ));
					
				}
			}.start();

		}
	/**
	 * Returning true lets the inflated target_location menu be displayed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.target_location, menu);
		return true;
	}

}
