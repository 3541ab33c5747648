/*
 * Takes a person's name, which can be prefilled from the "name" intent extra, and sends it with
 * the current account to the add service. submit validates the name and posts JSON on a background
 * thread. The handler then runs on the UI thread: a "fail:" reply shows a duplicate-add toast, and
 * any other reply opens the schedule screen, finishes this one and hides the keyboard.
 */
package com.valrerex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerex.util.dqq.HttpClientUti;
import com.valrerex.util.dqq.LoggerDqq;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * @description 添加人员
 */
public class ActivityBabyPlanAddBabyName_dqq extends BaseActivity_dqq {

    private EditText et_babyname;
    private Button bt_complete;
    private LoggerDqq mLogger = LoggerDqq.getLogger();
    private TextView tvAppname, tvTitle;
    /**
     * Only what == 1 is handled. Any reply without "fail:" is treated as success.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                String result = (String) msg.obj;

                if (result.contains("fail:")) {
                    Toast.makeText(ActivityBabyPlanAddBabyName_dqq.this, "您已添加这个人员", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(ActivityBabyPlanAddBabyName_dqq.this,
                            ActivityBabyPlanScheduleBabyName_dqq.class);
                    // CLEAR_TOP: if the schedule screen is already in the task, the activities
                    // above it are removed instead of a second copy being stacked.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(intent);
                    finish();
                    // The keyboard is hidden through the decor view's window token. The step is
                    // skipped when peekDecorView returns null.
                    View view = getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_babyplan_babyname);
        iniView();
    }

    private void iniView() {
        et_babyname = (EditText) findViewById(R.id.et_babyname);

        tvAppname = (TextView) findViewById(R.id.tvAppname);
        tvAppname.setText("返回");
        tvTitle = (TextView) findViewById(R.id.tvHeadtitle);
        tvTitle.setText("添加人员");
        tvAppname.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityBabyPlanAddBabyName_dqq.this.finish();
            }
        });
        bt_complete = (Button) findViewById(R.id.btnComplete);
        bt_complete.setVisibility(View.VISIBLE);
        bt_complete.setText("完成");
        // A null or empty extra leaves the field blank. The value "其他" clears the field, focuses
        // it and opens the keyboard. Any other value is prefilled.
        String name = getIntent().getStringExtra("name");
        if (!TextUtils.isEmpty(name)) {
            if (!name.equals("其他")) {
                et_babyname.setText(name);
            } else {
                et_babyname.setText("");
                et_babyname.requestFocus();
                // The keyboard is shown from a Timer thread after 300 ms. The timer cancels itself
                // after its single run, so its thread ends.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) et_babyname.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(et_babyname, 0);
                        timer.cancel();
                    }
                }, 300);
            }
        }


    }

    public void submit(View v) {
        final String text = et_babyname.getText().toString().trim();
        // A name that is blank after trimming is rejected with a toast before any network call.
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(ActivityBabyPlanAddBabyName_dqq.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
        } else {
            // 提交服务器添加人员服务
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String url = "http://member-service.example:6112/addbaby";
                    JY_11dwApplication app = (JY_11dwApplication) getApplication();
                    // The account name from the application object is sent as "username", and
                    // alias is always the literal "alias".
                    String name = app.getName();// 用户帐号
                    JSONObject jsonObject;
                    String jsonStr = "";
                    try {
                        jsonObject = new JSONObject();
                        jsonObject.put("username", name);
                        jsonObject.put("babyname", text);
                        jsonObject.put("alias", "alias");
                        jsonStr = jsonObject.toString();
                    } catch (Exception e) {
                    }
                    String result = new HttpClientUti().Post(jsonStr, url, app);
                    // An empty or null reply sends no message, so the user gets no feedback and
                    // stays on this screen.
                    if (!TextUtils.isEmpty(result)) {
                        handler.sendMessage(Message.obtain(handler, 1, result));
                    }
                }
            }).start();


        }
    }

}
