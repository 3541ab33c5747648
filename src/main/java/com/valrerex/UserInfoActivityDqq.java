/*
 * Edits a user's profile. The fields are prefilled from Intent extras, and sex and relationship
 * state are held as int codes chosen through radio buttons. Profession comes from a list dialog
 * and the birthday from a date picker. submit checks that every field is filled, then posts the
 * values as JSON from a worker thread. The main-thread Handler reports the reply and, on success,
 * opens ActivityMyCenter and closes this screen.
 */
package com.valrerex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerex.Utility.HttpClientUti;

import java.util.Calendar;

import org.json.JSONObject;

public class UserInfoActivityDqq extends Activity {
	private TextView tvAppname,tvHeadtitle;
	private EditText et_birthday,et_profession,et_signature, et_residence;
	private RadioButton rb_boy, rb_girl,rb_secrecy,rb_danshen,rb_lianai,rb_yihun;
	private Button btnComplete;
	/**
	 * 0 means nothing chosen; rb sets 1 for rb_boy and 2 for rb_girl, and submit refuses 0.
	 */
	private int rb_xingbei = 0;// 选中的项
	/**
	 * -1 means nothing chosen. The codes 0, 1, 2 and 8 belong to rb_danshen, rb_lianai, rb_yihun
	 * and rb_secrecy.
	 */
	private int rb_qinggan = -1;// 选中的项
	/**
	 * Filled from the "username" extra and used only in the header title; submit sends the
	 * application's current username instead.
	 */
	private String curusername="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_dqq);

		intView();

	}

	private void intView() {
		tvAppname=(TextView) findViewById(R.id.tvAppname);
		tvHeadtitle=(TextView) findViewById(R.id.tvHeadtitle);

		tvAppname.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_birthday = (EditText) findViewById(R.id.tv_birthday);
		et_profession = (EditText) findViewById(R.id.et_profession);
		et_signature = (EditText) findViewById(R.id.et_signature);
		rb_boy = (RadioButton) findViewById(R.id.rb_boy);
		rb_girl = (RadioButton) findViewById(R.id.rb_girl);
		rb_secrecy= (RadioButton) findViewById(R.id.rb_secrecy);
		rb_danshen= (RadioButton) findViewById(R.id.rb_danshen);
		rb_lianai= (RadioButton) findViewById(R.id.rb_lianai);
		rb_yihun= (RadioButton) findViewById(R.id.rb_yihun);
		et_residence = (EditText) findViewById(R.id.tv_residence);
		btnComplete = (Button) findViewById(R.id.btnComplete);
		btnComplete.setText("完成");
		btnComplete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				submit(v);
			}
		});

		// 传值过来
		Intent intent = getIntent();

		if (intent != null) {
			curusername = intent.getStringExtra("username");

			et_birthday.setText(intent.getStringExtra("birthday"));
			et_profession.setText(intent.getStringExtra("profession"));
			et_signature.setText(intent.getStringExtra("signature"));
			et_residence.setText(intent.getStringExtra("residence"));

			int sex = 0;
			// Only 1 and 2 check a button. Any other nonzero value is still copied into rb_xingbei
			// below, so a sex extra of 3 leaves both buttons unchecked yet passes submit's check.
			if (intent.getIntExtra("sex", 0) != 0) {
				sex = intent.getIntExtra("sex", 0);
				if (sex == 1) {
					rb_boy.setChecked(true);
				}
				if (sex == 2) {
					rb_girl.setChecked(true);
				}
			}
			rb_xingbei = sex;

			// The hasExtra test separates a missing extra from the valid code 0; without it the
			// default 0 would check rb_danshen.
			if (intent.hasExtra("affectiveState")) {
				rb_qinggan = intent.getIntExtra("affectiveState", 0);
				switch (rb_qinggan) {
				case 0:
					rb_danshen.setChecked(true);
					break;
				case 1:
					rb_lianai.setChecked(true);
					break;
				case 2:
					rb_yihun.setChecked(true);
					break;
				case 8:
					rb_secrecy.setChecked(true);
					break;
				default:
					break;
				}
			}
			tvHeadtitle.setText("编辑"+curusername);
		}
		/**
		 * 点击职业输入框弹出职业选择列表
		 */
		et_profession.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// The dialog opens only on ACTION_DOWN. Returning true for every event keeps the
				// EditText's own touch handling from running, so the list is how the field gets
				// filled.
				if(arg1.getAction()==MotionEvent.ACTION_DOWN){
				Dialog dialog = new AlertDialog.Builder(UserInfoActivityDqq.this)
						.setTitle("选择您的职业")
						.setItems(R.array.profession, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Indexes the same string array that filled the dialog, so the
								// tapped row's text lands in the field.
								et_profession.setText(getResources().getStringArray(
										R.array.profession)[arg1]);
							}
						}).create();
				dialog.show();
				}
				return true;
			}


		});
	}

	/**
	 * 重置状态
	 */
	public void select() {
		// Clears all four relationship buttons so that rbQing can then check only the tapped one.
		rb_secrecy.setChecked(false);
		rb_danshen.setChecked(false);
		rb_lianai.setChecked(false);
		rb_yihun.setChecked(false);
	}

	// 选择
	public void rbQing(View v) {
		// Acts only when the tapped button ends up checked.
		boolean b = ((RadioButton) v).isChecked();
		if (b) {
			select();// 先全部取消选中
			switch (v.getId()) {
			case R.id.rb_danshen:
				rb_danshen.setChecked(true);
				rb_qinggan = 0;
				break;
			case R.id.rb_lianai:
				rb_lianai.setChecked(true);
				rb_qinggan = 1;
				break;
			case R.id.rb_yihun:
				rb_yihun.setChecked(true);
				rb_qinggan = 2;
				break;
			case R.id.rb_secrecy:
				rb_secrecy.setChecked(true);
				rb_qinggan = 8;
				break;
			default:
				break;
			}
		}
	}

	// 选择
	public void rb(View v) {
		boolean b = ((RadioButton) v).isChecked();
		if (b) {
			switch (v.getId()) {
			case R.id.rb_boy:
				rb_xingbei = 1;
				break;
			case R.id.rb_girl:
				rb_xingbei = 2;
				break;
			default:
				break;
			}
		}
	}

	public void calender(View v) {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);// 月份从0开始
		int day = c.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
										  int monthOfYear, int dayOfMonth) {
						// 参数有三个，依次为 年，月（从零开始），日
						et_birthday.setText(new StringBuilder().append(year)
								.append("-").append((monthOfYear + 1)).append("-").append(dayOfMonth));// 月份+1后显示

					}
				}, year, month, day);
		datePickerDialog.show();
	}

	// 提交用户信息
	public void submit(View v) {

		final JY_11dwApplication app = (JY_11dwApplication) getApplication();
		final String username = app.getCurrentUsername();
		final String birthday = et_birthday.getText().toString().trim();
		final String profession = et_profession.getText().toString().trim();
		final String signature = et_signature.getText().toString().trim();
		final String residence = et_residence.getText().toString().trim();

		// Each text field must be non-empty after trimming, and both codes must have been chosen.
		if (TextUtils.isEmpty(birthday)
				|| TextUtils.isEmpty(profession)
				|| TextUtils.isEmpty(signature)
				|| TextUtils.isEmpty(residence)
				|| rb_qinggan == -1|| rb_xingbei == 0) {
			Toast.makeText(this, "您还没有完善信息", Toast.LENGTH_SHORT).show();
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {

				String string1 = "http://userapi.example:6112/perfectuserinfo";
				String stringData = "";
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("username", username);
					// The date gets a midnight time appended, for example "1990-3-5 00:00:00".
					jsonObject.put("birthday", birthday + " 00:00:00");
					jsonObject.put("sex", rb_xingbei);// 发送的是int类型0，1，2
					jsonObject.put("affectiveState", rb_qinggan);
					jsonObject.put("residence", residence);
					jsonObject.put("signature", signature);
					jsonObject.put("profession", profession);
					// If building the JSON throws, stringData stays empty and the post below is
					// still sent.
					stringData = jsonObject.toString();
				} catch (Exception e) {
					e.getStackTrace().toString();
				}
				// The post runs on this worker thread. Its reply is forwarded only when non-empty,
				// so an empty or null reply shows nothing to the user.
				String result = new HttpClientUti(UserInfoActivityDqq.this).Post(stringData,
						string1, app);
				if (!TextUtils.isEmpty(result)) {
					// Passes the reply string to the main thread as message what 1.
					handler.sendMessage(Message.obtain(handler, 1, result));
				}

			}
		}).start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String jo = (String) msg.obj;
				// Any reply containing "fail:" counts as a failure. Every other reply counts as
				// success, which opens ActivityMyCenter with type 1 and finishes this screen.
				if (jo.contains("fail:")) {
					Toast.makeText(UserInfoActivityDqq.this, "提交保存失败!",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(UserInfoActivityDqq.this, "提交成功!",
							Toast.LENGTH_LONG).show();

					Intent intent = new Intent();
					intent.putExtra("type", 1);
					intent.setClass(UserInfoActivityDqq.this,
							ActivityMyCenter.class);
					startActivity(intent);
					finish();
				}
				break;
			default:
				break;
			}
		}
	};
}
