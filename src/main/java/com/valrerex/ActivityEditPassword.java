/*
 * Changes the signed-in user's password. The save button shows a progress dialog and starts a
 * worker thread that reads the three fields, checks that the old and new passwords are filled and
 * that the new one equals its repeat, and posts message 2 with an error text if a check fails.
 * Otherwise it sends MD5 digests of the old and new passwords with the username as a JSON POST and
 * posts message 1 with the reply. The handler dismisses the dialog for each message, shows the
 * matching popup, and finishes the activity once the success popup is acknowledged.
 */
package com.valrerex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrerex.PrivateView.MyProcessDialog;
import com.valrerex.PrivateView.PopupWindowUti;
import com.valrerex.Utility.BaseTools;
import com.valrerex.Utility.HttpClientUti;
import com.valrerex.Utility.StringCheck;

import org.json.JSONObject;

public class ActivityEditPassword extends Activity {
	private EditText et_oldpassword,et_password, et_password_re;
	private Button btnSave,btnCancel;
	TextView tvAppname;
	// 显示标题
	TextView tvHeadtitle;
	// 等待进度框
	MyProcessDialog myprocess;
	private RelativeLayout rlRoot;
	PopupWindowUti pop;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_password);
		et_oldpassword = (EditText)findViewById(R.id.et_oldpassword);
		et_password = (EditText) findViewById(R.id.et_password);
		et_password_re = (EditText) findViewById(R.id.et_password_re);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		rlRoot=(RelativeLayout) findViewById(R.id.rlRoot);
		myprocess = new MyProcessDialog(this);
		pop = new PopupWindowUti(this);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is shown before validation runs, so each validation failure still
				// posts a what 2 message, and the handler dismisses the dialog on it.
				myprocess.show("正在提交...", true);
				new Thread() {
					public void run() {
						String url = "http://api.example:6111/edituserpassword";

						JSONObject jsonobj = new JSONObject();
						String oldpassword=et_oldpassword.getText().toString();
						String newpassword = et_password.getText().toString();
						String passwordre = et_password_re.getText().toString();
						String username=((JY_11dwApplication)getApplication()).getCurrentUsername();
						// Checks run in order and only the first failure is reported; for example,
						// old password filled, new abc and repeat abd posts the mismatch text. An
						// empty repeat is caught only through the mismatch check.
						if(StringCheck.EmptyVal(oldpassword))
						{
							handler.sendMessage(Message.obtain(handler, 2, "请填写原密码"));
						}
						else if(StringCheck.EmptyVal(newpassword))
						{
							handler.sendMessage(Message.obtain(handler, 2, "请填写新密码"));
						}
						else if(newpassword.equals(passwordre)==false)
						{
							handler.sendMessage(Message.obtain(handler, 2, "两次填写的密码不一致"));
						}
						else
						{
							try {
								// Both passwords go out as BaseTools.md5 digests, while the
								// username is sent as is.
								jsonobj.put("password", BaseTools.md5(oldpassword));
								jsonobj.put("newpassword", BaseTools.md5(newpassword));
								jsonobj.put("username", username);
								String json = jsonobj.toString();
								JY_11dwApplication app = (JY_11dwApplication) getApplication();
								HttpClientUti httpClient = new HttpClientUti(
										ActivityEditPassword.this);
								String result = httpClient.Post(json, url, app);
								handler.sendMessage(Message.obtain(handler, 1,
										result));
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				}.start();

			}
		});

		tvAppname = (TextView) findViewById(R.id.tvAppname);
		tvAppname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		tvHeadtitle = (TextView) findViewById(R.id.tvHeadtitle);
		tvHeadtitle.setText("修改密码");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_edit_password, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action; other items go to the superclass.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// Handler与后台通讯
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			myprocess.dismiss();
			// what 1 carries the raw server reply, what 2 carries a ready error text, and other
			// codes only dismiss the dialog.
			switch (msg.what) {
			case 1:
				String val = (String) msg.obj;

				if (!StringCheck.HasVal(val)) {

					pop.Show("提示", "修改密码失败", rlRoot, null, null, null, null);

				} else {
					// succ: is tested before fail:, so a reply with neither marker shows nothing.
					if (val.contains("succ:")) {

						pop.Show("成功",
								"修改密码成功", rlRoot, null, null,
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										pop.Dismiss();
										finish();
									}
								}, null);

					}

					else if (val.contains("fail:")) {
						// A failure reply that mentions nouser is reported as a likely wrong old
						// password.
						if (val.contains("nouser"))
							pop.Show("提示", "修改密码失败,可能是原密码不正确", rlRoot, null, null,
									null, null);
						else
							pop.Show("提示", "修改密码失败", rlRoot, null, null, null,
									null);

					}

				}

				break;
			case 2:
				pop.Show("错误", (String) msg.obj, rlRoot, null, null, null, null);
				break;
			default:
				break;
			}

		}

	};
}
