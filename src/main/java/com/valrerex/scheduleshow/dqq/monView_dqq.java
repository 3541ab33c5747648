/*
 * Fetches one user's timetable and shows it in a grid. The views are bound first. A background
 * thread then shows the user name from the application object and requests the timetable over
 * HTTP. A non-empty reply reaches a main-thread Handler as message code 1. The handler parses it
 * as a JSON object, stores 25 string values in fields and copies them into the views. The layout
 * and JSON keys are the same as in friView_dqq; only the request path differs.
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

public class monView_dqq extends BaseActivity_dqq {
    /**
     * Set to the user name by a runnable posted to the main-thread handler.
     */
    private TextView tv_Schedule_name;
    /**
     * Receives courseN for row N, rows 1 to 7.
     */
    private TextView tv_quarter1_2, tv_quarter2_2, tv_quarter3_2, tv_quarter4_2, tv_quarter5_2, tv_quarter6_2, tv_quarter7_2;
    /**
     * Receives attendcourseN for row N.
     */
    private TextView tv_quarter1_4, tv_quarter2_4, tv_quarter3_4, tv_quarter4_4, tv_quarter5_4, tv_quarter6_4, tv_quarter7_4;
    /**
     * Receives finishcourseN for row N.
     */
    private TextView tv_quarter1_5, tv_quarter2_5, tv_quarter3_5, tv_quarter4_5, tv_quarter5_5, tv_quarter6_5, tv_quarter7_5;
    /**
     * Four single views filled from the "goshool", "aftershool", "amgoshool" and "amaftershool"
     * keys.
     */
    private TextView tv_goShool,tv_afterShool,tv_amgoShool,tv_amafterShool;
    private LoggerDqq mLogger = LoggerDqq.getLogger();
    /**
     * Hold the values of the last reply that parsed fully; assigned only on the main thread.
     */
    private String course1,course2,course3,course4,course5,course6,course7,attendcourse1,attendcourse2,
            attendcourse3,attendcourse4,attendcourse5,attendcourse6,attendcourse7,finishcourse1,
            finishcourse2,finishcourse3,finishcourse4,finishcourse5,finishcourse6,finishcourse7,
            goShool,afterShool,amgoShool,amafterShool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same layout as friView_dqq, so both pages share one set of view ids.
        setContentView(R.layout.item_schedule_show_page_dqq);
        initView();
        // Runs after initView, because the handler and the posted name update read the view
        // fields.
        selectDate();

    }


    private void selectDate() {
        //声明Handler对象
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Code 1 is the only one sent, by the worker thread below.
                if (msg.what == 1) {
                    String val = (String) msg.obj;
                    // Any reply containing the text "fail:" is skipped without changing the views.
                    if (!val.contains("fail:")) {
                        // 成功后拿到数据处理
                        try {
                            // Fields may be assigned before a missing key throws, but setText
                            // starts only after all 25 reads succeed. A partial reply therefore
                            // updates no view.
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
                            goShool = jsonObject.getString("goshool");
                            afterShool = jsonObject.getString("aftershool");
                            amgoShool = jsonObject.getString("amgoshool");
                            amafterShool = jsonObject.getString("amaftershool");

                            // Row 1 shows course1 in column _2 and attendcourse1 in column _4;
                            // rows 2 to 7 follow the same pattern.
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

                            // The finishcourse values fill column _5, one per row.
                            tv_quarter1_5.setText(finishcourse1);
                            tv_quarter2_5.setText(finishcourse2);
                            tv_quarter3_5.setText(finishcourse3);
                            tv_quarter4_5.setText(finishcourse4);
                            tv_quarter5_5.setText(finishcourse5);
                            tv_quarter6_5.setText(finishcourse6);
                            tv_quarter7_5.setText(finishcourse7);

                            // The four extra values go last and are not tied to any row.
                            tv_goShool.setText(goShool);
                            tv_afterShool.setText(afterShool);
                            tv_amgoShool.setText(amgoShool);
                            tv_amafterShool.setText(amafterShool);
                        } catch (Exception e) {
                            // Errors are only printed; nothing on screen signals the failure.
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        //通过多线程来进行网络请求数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getApplication must return a JY_11dwApplication for this cast to succeed.
                JY_11dwApplication app = (JY_11dwApplication) getApplication();
                final String name = app.getUser_2();
                // The name update is queued ahead of the reply message, so it is always shown
                // first.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        tv_Schedule_name.setText(name);
                    }
                });
                // Uses path segment 1, unlike the 5 in friView_dqq; the user name is appended as
                // is.
                final String url = "http://api.example:6112/gettimetable/1/" + name;

                // Returns synchronously on this worker thread; its result becomes the message
                // object.
                String result = new HttpClientUti().Get(url, app);
                // TextUtils.isEmpty covers both null and "", so neither sends a message.
                if (!TextUtils.isEmpty(result)) {
                    // Message.obtain takes a Message from the pool with what set to 1 and obj set
                    // to the reply.
                    handler.sendMessage(Message.obtain(handler, 1, result));
                }

            }
        }).start();
    }


    private void initView() {
        // A missing id returns null here and shows up later as a NullPointerException in setText.
        tv_Schedule_name = (TextView) findViewById(R.id.tv_Schedule_name);

        // Course column fields, rows 1 to 7.
        tv_quarter1_2 = (TextView) findViewById(R.id.show_tv1_2);
        tv_quarter2_2 = (TextView) findViewById(R.id.show_tv2_2);
        tv_quarter3_2 = (TextView) findViewById(R.id.show_tv3_2);
        tv_quarter4_2 = (TextView) findViewById(R.id.show_tv4_2);
        tv_quarter5_2 = (TextView) findViewById(R.id.show_tv5_2);
        tv_quarter6_2 = (TextView) findViewById(R.id.show_tv6_2);
        tv_quarter7_2 = (TextView) findViewById(R.id.show_tv7_2);

        // Attend column fields, rows 1 to 7.
        tv_quarter1_4 = (TextView) findViewById(R.id.show_tv1_4);
        tv_quarter2_4 = (TextView) findViewById(R.id.show_tv2_4);
        tv_quarter3_4 = (TextView) findViewById(R.id.show_tv3_4);
        tv_quarter4_4 = (TextView) findViewById(R.id.show_tv4_4);
        tv_quarter5_4 = (TextView) findViewById(R.id.show_tv5_4);
        tv_quarter6_4 = (TextView) findViewById(R.id.show_tv6_4);
        tv_quarter7_4 = (TextView) findViewById(R.id.show_tv7_4);

        // Finish column fields, rows 1 to 7.
        tv_quarter1_5 = (TextView) findViewById(R.id.show_tv1_5);
        tv_quarter2_5 = (TextView) findViewById(R.id.show_tv2_5);
        tv_quarter3_5 = (TextView) findViewById(R.id.show_tv3_5);
        tv_quarter4_5 = (TextView) findViewById(R.id.show_tv4_5);
        tv_quarter5_5 = (TextView) findViewById(R.id.show_tv5_5);
        tv_quarter6_5 = (TextView) findViewById(R.id.show_tv6_5);
        tv_quarter7_5 = (TextView) findViewById(R.id.show_tv7_5);

        // The ids use "school" while the fields use "Shool"; both spellings must stay as they are.
        tv_goShool = (TextView) findViewById(R.id.tv_goschool);
        tv_afterShool = (TextView) findViewById(R.id.tv_afterschool);
        tv_amgoShool = (TextView) findViewById(R.id.tv_am_goschool);
        tv_amafterShool = (TextView) findViewById(R.id.tv_am_afterschool);
    }
}
