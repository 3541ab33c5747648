/*
 * Loads the timetable for the current user from the server and fills a seven-row grid of text
 * views with it. onCreate binds the views in initView, then selectDate spawns a worker thread.
 * That thread reads the user name from the application object, posts it to the title view, and
 * performs an HTTP GET. A non-empty reply is handed to a main-thread Handler, which parses it as
 * JSON, stores the values in string fields and writes them into the views.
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

public class sunView_dqq extends BaseActivity_dqq {

	/**
	 * Rows 1 to 7 map to show_tv1_2 through show_tv7_2; this _2 group receives courseN.
	 */
	private TextView tv_quarter1_2, tv_quarter2_2, tv_quarter3_2, tv_quarter4_2,
			tv_quarter5_2, tv_quarter6_2, tv_quarter7_2;
	/**
	 * The _4 group receives attendcourseN for row N.
	 */
	private TextView tv_quarter1_4, tv_quarter2_4, tv_quarter3_4, tv_quarter4_4,
			tv_quarter5_4, tv_quarter6_4, tv_quarter7_4;
	/**
	 * The _5 group receives finishcourseN for row N.
	 */
	private TextView tv_quarter1_5, tv_quarter2_5, tv_quarter3_5, tv_quarter4_5,
			tv_quarter5_5, tv_quarter6_5, tv_quarter7_5;
	private TextView tv_goShool, tv_afterShool, tv_amgoShool, tv_amafterShool;
	/**
	 * Set only in handleMessage on the main thread, and copied into the views right after parsing.
	 */
	private String course1, course2, course3, course4, course5, course6, course7;
	private String attendcourse1, attendcourse2, attendcourse3, attendcourse4,
			attendcourse5, attendcourse6, attendcourse7;
	private String finishcourse1, finishcourse2, finishcourse3, finishcourse4,
			finishcourse5, finishcourse6, finishcourse7;
	private String goShool, afterShool, amgoShool, amafterShool;
	private TextView tv_Schedule_name;
	private LoggerDqq mLogger = LoggerDqq.getLogger();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are bound before selectDate runs, since both the handler and the posted name
		// runnable dereference these fields.
		setContentView(R.layout.item_schedule_show_page_dqq);
		initView();
		selectDate();
	}

	/**
	 * 查询数据
	 */
	private void selectDate() {
		// A Handler built with no argument uses the creating thread's looper, here the main one
		// because selectDate runs from onCreate, so its callbacks may change views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The worker thread is the only sender, always using what 1 with the response
				// string as obj.
				if (msg.what == 1) {
					String strResponse = (String) msg.obj;
					// Any reply containing "fail:" at any position is dropped without touching the
					// grid.
					if (!strResponse.contains("fail:")) {
						try {
							// A missing key makes getString throw, which skips every later read
							// and all setText calls. Fields read before the failure keep their new
							// values, while the views stay unchanged.
							JSONObject jsonObject = new JSONObject(strResponse);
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

							goShool = jsonObject.getString("goshool");
							afterShool = jsonObject.getString("aftershool");
							amgoShool = jsonObject.getString("amgoshool");
							amafterShool = jsonObject.getString("amaftershool");

							// For row N, courseN goes to the _2 view and attendcourseN to the _4
							// view; for example, course5 goes to show_tv5_2.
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
							// Errors are printed only, and nothing on screen signals them.
							e.printStackTrace();
						}
					}
				}
			}
		};

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs on the worker thread, so it only reads data and does network work; views
				// are reached through the handler.
				JY_11dwApplication mApp = (JY_11dwApplication) getApplication();
				final String name = mApp.getUser_2();
				
				// The name is posted to the main thread before the GET, so it appears whether or
				// not the request succeeds.
				handler.post(new Runnable() {
					@Override
					public void run() {
						tv_Schedule_name.setText(name);
					}
				});
				// The path is gettimetable/7/ plus the unencoded user name, so the name "ab"
				// yields a path ending gettimetable/7/ab.
				String userset = "http://api.example:6112/gettimetable/7/" + name;

				HttpClientUti clientUti = new HttpClientUti();
				String strResponse = clientUti.Get(userset, mApp);
				// A null or "" reply fails this check, so nothing is sent and the grid keeps its
				// layout text.
				if (!TextUtils.isEmpty(strResponse)) {
					handler.sendMessage(Message.obtain(handler, 1, strResponse));
				}
			}
		}).start();
	}

	/**
	 * Binds each view once by id. An id missing from item_schedule_show_page_dqq leaves its field
	 * null, and the later setText on it throws.
	 */
	private void initView() {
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
