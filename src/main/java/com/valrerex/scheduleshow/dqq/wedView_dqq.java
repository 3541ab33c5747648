/*
 * Shows a schedule page: after binding its views, it fetches the current user's timetable on a
 * worker thread and fills the page on the main thread. The view lookups must run before
 * `selectDate`, because both the handler and the posted name update write into those views. The
 * worker reads the user name from the application object and shows it right away. It then sends a
 * GET request and, if the reply is not empty, hands the reply string to a `Handler` as message 1.
 * The handler parses the reply as JSON into the string fields and copies each one into its
 * `TextView`.
 */
package com.valrerex.scheduleshow.dqq;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.valrerex.BaseActivity_dqq;
import com.valrerex.JY_11dwApplication;
import com.valrerex.R;
import com.valrerex.util.dqq.HttpClientUti;
import com.valrerex.util.dqq.LoggerDqq;

import org.json.JSONObject;

public class wedView_dqq extends BaseActivity_dqq{
	/**
	 * 班级课程课时
	 */
	private TextView tv_quarter1_2;
	private TextView tv_quarter2_2;
	private TextView tv_quarter3_2;
	private TextView tv_quarter4_2;
	private TextView tv_quarter5_2;
	private TextView tv_quarter6_2;
	private TextView tv_quarter7_2;
	/**
	 * Hold the last parsed values; they are written only inside the handler, so they stay null
	 * until one reply has been parsed.
	 */
	private String course1;
	private String course2;
	private String course3;
	private String course4;
	private String course5;
	private String course6;
	private String course7;

	/**
	 * 儿童出席课时
	 */
	private TextView tv_quarter1_4;
	private TextView tv_quarter2_4;
	private TextView tv_quarter3_4;
	private TextView tv_quarter4_4;
	private TextView tv_quarter5_4;
	private TextView tv_quarter6_4;
	private TextView tv_quarter7_4;
	private String attendcourse1;
	private String attendcourse2;
	private String attendcourse3;
	private String attendcourse4;
	private String attendcourse5;
	private String attendcourse6;
	private String attendcourse7;

	/**
	 * 完成课程课时
	 */
	private TextView tv_quarter1_5;
	private TextView tv_quarter2_5;
	private TextView tv_quarter3_5;
	private TextView tv_quarter4_5;
	private TextView tv_quarter5_5;
	private TextView tv_quarter6_5;
	private TextView tv_quarter7_5;
	private String finishcourse1;
	private String finishcourse2;
	private String finishcourse3;
	private String finishcourse4;
	private String finishcourse5;
	private String finishcourse6;
	private String finishcourse7;
	/**
	 * 上下学的值
	 */
	private TextView tv_afterShool;
	private TextView tv_goShool;
	private String amgoShool;
	private String amafterShool;
	private TextView tv_amgoShool;
	private TextView tv_amafterShool;
	private LoggerDqq mLogger = LoggerDqq.getLogger();
	private String goShool;
	private String afterShool;
	
	private TextView  tv_Schedule_name;

 
	/**
	 * `initView` has to come before `selectDate`, otherwise the handler and the posted runnable
	 * would call `setText` on null views.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_schedule_show_page_dqq);
		initView();
		selectDate();
	}

	/**
	 * 请求url链接
	 */
	private void selectDate() {
		// A no-argument `Handler` binds to the looper of the thread that creates it, here the UI
		// thread in `onCreate`, so `handleMessage` and the posted runnables may touch views.
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				// 1 is the only `what` the worker below sends; any other code falls through to
				// `default` and does nothing.
				case 1:
					String val = (String) msg.obj;
					// A reply containing "fail:" is ignored, so the views keep whatever text they
					// already had.
					if(! val.contains("fail:")){
						try {
							// `getString` throws if a key is missing, and all reads come before
							// any `setText`. If only "course5" is absent, course1 to course4 are
							// stored, but the catch skips every view update and the screen stays
							// unchanged.
							JSONObject jsonObject = new JSONObject(val);
							course1 = jsonObject.getString("course1");
							course2 = jsonObject.getString("course2");
							course3 = jsonObject.getString("course3");
							course4 = jsonObject.getString("course4");
							course5 = jsonObject.getString("course5");
							course6 = jsonObject.getString("course6");
							course7 = jsonObject.getString("course7");
							
							attendcourse1 = jsonObject.getString("attendcourse1");
							attendcourse2 = jsonObject.getString("attendcourse2");
							attendcourse3 = jsonObject.getString("attendcourse3");
							attendcourse4 = jsonObject.getString("attendcourse4");
							attendcourse5 = jsonObject.getString("attendcourse5");
							attendcourse6 = jsonObject.getString("attendcourse6");
							attendcourse7 = jsonObject.getString("attendcourse7");
							
							finishcourse1 = jsonObject.getString("finishcourse1");
							finishcourse2 = jsonObject.getString("finishcourse2");
							finishcourse3 = jsonObject.getString("finishcourse3");
							finishcourse4 = jsonObject.getString("finishcourse4");
							finishcourse5 = jsonObject.getString("finishcourse5");
							finishcourse6 = jsonObject.getString("finishcourse6");
							finishcourse7 = jsonObject.getString("finishcourse7");
	
							// These keys must match the server's spelling exactly, for example
							// "goshool" and not "goschool".
							goShool = jsonObject.getString("goshool");
							afterShool = jsonObject.getString("aftershool");
	
							amgoShool = jsonObject.getString("amgoshool");
							amafterShool = jsonObject.getString("amaftershool");
							// In each row n from 1 to 7, column `_2` gets `course`n and column
							// `_4` gets `attendcourse`n; column `_5` gets `finishcourse`n just
							// below.
							tv_quarter1_2.setText(course1);
							tv_quarter1_4.setText(attendcourse1);
							
							tv_quarter2_2.setText(course2);
							tv_quarter2_4.setText(attendcourse2);
							
							tv_quarter3_2.setText(course3);
							tv_quarter3_4.setText(attendcourse3);
							
							tv_quarter4_2.setText(course4);
							tv_quarter4_4.setText(attendcourse4);
							
							tv_quarter5_2.setText(course5);
							tv_quarter5_4.setText(attendcourse5);
							
							tv_quarter6_2.setText(course6);
							tv_quarter6_4.setText(attendcourse6);
							
							tv_quarter7_2.setText(course7);
							tv_quarter7_4.setText(attendcourse7);
							
							tv_quarter1_5.setText(finishcourse1);
							tv_quarter2_5.setText(finishcourse2);
							tv_quarter3_5.setText(finishcourse3);
							tv_quarter4_5.setText(finishcourse4);
							tv_quarter5_5.setText(finishcourse5);
							tv_quarter6_5.setText(finishcourse6);
							tv_quarter7_5.setText(finishcourse7);
							
							tv_goShool.setText(goShool);
							tv_afterShool.setText(afterShool);
							
							tv_amgoShool.setText(amgoShool);
							tv_amafterShool.setText(amafterShool);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
				}
			};
		};

		// The request runs off the main thread because Android forbids network calls on the UI
		// thread.
		new Thread(new Runnable() {
			
			
			public void run() {
				JY_11dwApplication j_11dwApplication = (JY_11dwApplication) getApplication();
				final String name = j_11dwApplication.getUser_2();
				// `run()` executes on the worker thread, so the name label is updated by posting
				// to the UI-thread handler instead of calling `setText` directly.
				handler.post(new Runnable() {
					@Override
					public void run() {
						tv_Schedule_name.setText(name);
					}
				});
				// The user name is appended to the path unencoded.
				String mUrl = "http://api.schedule.example:6112/gettimetable/3/" + name;
				HttpClientUti client = new HttpClientUti();//新建客户端
				String msg = client.Get(mUrl,j_11dwApplication);//发送请求
				// A null or empty result sends no message, so the page then shows only the user
				// name.
				if (!TextUtils.isEmpty(msg)) {
					handler.sendMessage(Message.obtain(handler, 1,msg));
				}
			}
		}).start();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		// Each field is tied to a layout id, where `show_tvN_M` is row N, column M; a wrong id
		// leaves the field null and `setText` would throw later.
		tv_Schedule_name = (TextView) findViewById(R.id.tv_Schedule_name);
		tv_quarter1_2 = (TextView) findViewById(R.id.show_tv1_2);
		tv_quarter2_2 = (TextView) findViewById(R.id.show_tv2_2);
		tv_quarter3_2 = (TextView) findViewById(R.id.show_tv3_2);
		tv_quarter4_2 = (TextView) findViewById(R.id.show_tv4_2);
		tv_quarter5_2 = (TextView) findViewById(R.id.show_tv5_2);
		tv_quarter6_2 = (TextView) findViewById(R.id.show_tv6_2);
		tv_quarter7_2 = (TextView) findViewById(R.id.show_tv7_2);

		tv_quarter1_4 = (TextView) findViewById(R.id.show_tv1_4);
		tv_quarter2_4 = (TextView) findViewById(R.id.show_tv2_4);
		tv_quarter3_4 = (TextView) findViewById(R.id.show_tv3_4);
		tv_quarter4_4 = (TextView) findViewById(R.id.show_tv4_4);
		tv_quarter5_4 = (TextView) findViewById(R.id.show_tv5_4);
		tv_quarter6_4 = (TextView) findViewById(R.id.show_tv6_4);
		tv_quarter7_4 = (TextView) findViewById(R.id.show_tv7_4);

		tv_quarter1_5 = (TextView) findViewById(R.id.show_tv1_5);
		tv_quarter2_5 = (TextView) findViewById(R.id.show_tv2_5);
		tv_quarter3_5 = (TextView) findViewById(R.id.show_tv3_5);
		tv_quarter4_5 = (TextView) findViewById(R.id.show_tv4_5);
		tv_quarter5_5 = (TextView) findViewById(R.id.show_tv5_5);
		tv_quarter6_5 = (TextView) findViewById(R.id.show_tv6_5);
		tv_quarter7_5 = (TextView) findViewById(R.id.show_tv7_5);

		tv_goShool = (TextView) findViewById(R.id.tv_goschool);
		tv_afterShool = (TextView) findViewById(R.id.tv_afterschool);

		tv_amgoShool = (TextView) findViewById(R.id.tv_am_goschool);
		tv_amafterShool = (TextView) findViewById(R.id.tv_am_afterschool);
	}
}
