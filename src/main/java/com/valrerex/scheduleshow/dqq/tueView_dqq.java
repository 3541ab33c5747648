/*
 * Shows one timetable screen for the logged-in user. It runs the same flow as its sibling screen:
 * bind the views, fetch the user name on a worker thread, post it as the title, GET the timetable,
 * and let a main-thread Handler parse the JSON into seven course rows and four school times. Here
 * the fixed request path segment is "2". The order in onCreate matters because the handler writes
 * into view fields that only initView assigns.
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

/**
 * 需要请求课程表
 * ************************************************
 * 请求方式：GET
 * ************************ 返回参数示例********************
 * String course1,course2,course3,course4,course5,course6,course7;分别代表7节课的课程
 * String attendcourse1,attendcourse2,attendcourse3,attendcourse4,attendcourse5,attendcourse6,attendcourse7;
 * 7节课出席
 * String finishcourse1,finishcourse2,finishcourse3,finishcourse4,finishcourse5,finishcourse6,finishcourse7;
 * String goShool,afterShool,amgoShool,amafterShool;
 */
public class tueView_dqq extends BaseActivity_dqq {

    private LoggerDqq mLogger = LoggerDqq.getLogger();

    /**
     * Row N of the grid uses tv_quarterN_2 for the course, tv_quarterN_4 for attendance and
     * tv_quarterN_5 for the finish value, for N from 1 to 7.
     */
    private TextView tv_quarter1_2, tv_quarter2_2, tv_quarter3_2, tv_quarter4_2,
            tv_quarter5_2, tv_quarter6_2, tv_quarter7_2, tv_quarter1_4, tv_quarter2_4,
            tv_quarter3_4, tv_quarter4_4, tv_quarter5_4, tv_quarter6_4, tv_quarter7_4,
            tv_quarter1_5, tv_quarter2_5, tv_quarter3_5, tv_quarter4_5, tv_quarter5_5,
            tv_quarter6_5, tv_quarter7_5, tv_goShool, tv_afterShool, tv_amgoShool,
            tv_amafterShool;
    /**
     * These strings hold the parsed response. They are assigned only on the main thread inside
     * handleMessage and used immediately as view text.
     */
    private String course1, course2, course3, course4, course5, course6, course7;
    private String attendcourse1, attendcourse2, attendcourse3, attendcourse4, attendcourse5,
            attendcourse6, attendcourse7;
    private String finishcourse1, finishcourse2, finishcourse3, finishcourse4, finishcourse5,
            finishcourse6, finishcourse7;
    private String goShool, afterShool, amgoShool, amafterShool;

    /**
     * Title view that receives the user name from the worker through handler.post.
     */
    private TextView tv_Schedule_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViewById in initView returns views from this layout, so setContentView has to come
        // first.
        setContentView(R.layout.item_schedule_show_page_dqq);
        initView();
        selectDate();
    }

    private void selectDate() {
        // The handler is created on the main thread in onCreate and is bound to its Looper.
        // Anything sent or posted to it from the worker thread therefore runs on the UI thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // The cast holds because the worker sends only the String response as obj
                        // with what == 1.
                        String result = (String) msg.obj;

                        // This is a plain substring test: "fail:" at any position skips parsing
                        // and leaves the views as laid out.
                        if (!result.contains("fail:")) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // getString throws JSONException for a missing key and turns
                                // non-string values into text, so a numeric course value such as 5
                                // is shown as "5".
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

                                // The views are filled only after parsing has fully succeeded, so
                                // a partial response changes no view, even though some fields were
                                // already set.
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
                                // Errors only reach the stack trace; no retry is made.
                                e.printStackTrace();
                            }
                        }
                        break;
                    default:
                        break;
                }

            }
        };

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                JY_11dwApplication app = (JY_11dwApplication) getApplication();
                // The user name comes from the application object and must be final to be captured
                // by the runnable below.
                final String hName = app.getUser_2();

                // This setText is posted to the main thread through the handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        tv_Schedule_name.setText(hName);
                    }
                });
                // The name goes unencoded into the path after the fixed segment "2".
                String url = "http://schedule-api.example:6112/gettimetable/2/" + hName;

                // Called off the main thread because it blocks on network I/O.
                String result = new HttpClientUti().Get(url, app);

                // TextUtils.isEmpty treats both null and "" as empty, and in either case no
                // message is sent.
                if (!TextUtils.isEmpty(result)) {
                    // This hands the raw response to handleMessage on the main thread as what 1.
                    handler.sendMessage(Message.obtain(handler, 1, result));
                }
            }
        };
        // The worker runs once per onCreate, and its only output goes through the handler.
        new Thread(runnable).start();

    }

    /**
     * Looks up every view used by the handler and the title runnable. Adding a grid cell means
     * adding a field, a lookup here and a setText in handleMessage.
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
