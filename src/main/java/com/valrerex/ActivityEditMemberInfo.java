/*
 * Lets the user change a member's alias. It reads the label, field name and member name from the
 * launching Intent. On the done button it sends a JSON POST with the current username, member name
 * and typed alias on a worker thread. The worker hands the server reply to the handler as message
 * 100, which closes the progress dialog and shows a popup. On a reply containing succ: it deletes
 * the member's local alias data, and once the popup button is pressed it closes this screen and
 * opens ActivityMemberOption with the new alias and type 1.
 */
package com.valrerex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrerex.PrivateView.MyProcessDialog;
import com.valrerex.PrivateView.PopupWindowUti;
import com.valrerex.Utility.HttpClientUti;
import com.valrerex.Utility.StringCheck;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEditMemberInfo extends Activity {
	RelativeLayout rlRoot;
	TextView tvAppname;
	TextView tvHeadtitle;
	ImageView ivMoreOperate;
	Button btnComplete;
	Button btnok;
	Button btncancel;
	TextView tveditname;
	EditText eteditval;
	String editfield;
	String editval;
	JY_11dwApplication app;
	MyProcessDialog dlg;
	PopupWindowUti pop;
	String url;
	String membername;
	int requestCodeSETALIAS = 101;

	// Handler与后台通讯
	Handler handler = new Handler() {
		// The handler is created with the activity on the main thread, so this runs there and may
		// touch views; the progress dialog is dismissed first for every message, whatever its
		// code.
		@Override
		public void handleMessage(Message msg) {
			dlg.dismiss();
			if (msg.what == 100) {
				String val = (String) msg.obj;

				if (StringCheck.HasVal(val)) {
					// fail: is tested before succ:, so a reply holding both shows the failure
					// popup; a reply that HasVal rejects, or one with neither marker, only closes
					// the dialog.
					if (val.contains("fail:")) {
						pop.Show("抱歉", "修改失败", rlRoot, null, null, null, null);
					} else if (val.contains("succ:")) {
						// 修改成功后要删除原来的数据库
						MemberAliasDBOperator op = MemberAliasDBOperator
								.getInstance(ActivityEditMemberInfo.this);
						op.delData(membername);
						pop.Show("恭喜你", "修改成功", rlRoot, null, null,
								new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										finish();
										pop.Dismiss();
										// 转到成员设置页
										Intent intent = new Intent();
										// The alias is read back from the edit box when the popup
										// button is pressed, not from editval, so it reflects the
										// box's text at that moment.
										intent.putExtra("alias", eteditval
												.getText().toString());
										intent.putExtra("type", 1);
										intent.setClass(ActivityEditMemberInfo.this, ActivityMemberOption.class);
										startActivity(intent);
									}
								}, null);
					}
				}
			}

		}

	};

	// 初始化组件
	private void initView() {
		rlRoot = (RelativeLayout) findViewById(R.id.rlRoot);
		// 顶部
		tvAppname = (TextView) findViewById(R.id.tvAppname);
		tvAppname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		tvHeadtitle = (TextView) findViewById(R.id.tvHeadtitle);
		ivMoreOperate = (ImageView) findViewById(R.id.ivMoreOperate);
		// 内容区域
		tveditname = (TextView) findViewById(R.id.tveditname);
		eteditval = (EditText) findViewById(R.id.eteditval);
		// btnok is bound to the view with id btnComplete, so that button submits; the btnComplete
		// field is never assigned in this class.
		btnok = (Button) findViewById(R.id.btnComplete);
		btnok.setText("完成");
		btncancel = (Button) findViewById(R.id.btncancel);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_member_info);
		// 初始化组件
		initView();
		dlg = new MyProcessDialog(this);
		pop = new PopupWindowUti(this);
		// 全局数据
		app = (JY_11dwApplication) getApplication();
		// 赋值
		url = "http://api.example:6111/chmymemberalias";

		// 获取传递过来的字段值
		Intent intent = getIntent();
		String editname = intent.getStringExtra("editname");
		editfield = intent.getStringExtra("field");
		membername = intent.getStringExtra("membername");

		// 为标题赋值
		tvHeadtitle.setText(editname);
		// 为内容名称赋值
		tveditname.setText("修改" + editname);

		btncancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();
				// Cancel starts ActivityMemberOption with no extras, unlike the success path,
				// which passes alias and type.
				startActivity(new Intent(ActivityEditMemberInfo.this,
						ActivityMemberOption.class));
			}
		});
		btnok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// editval is captured on the UI thread before the worker starts, and the worker
				// reads this field, so it sends the value from this click.
				editval = eteditval.getText().toString();
				if (StringCheck.HasVal(editval) == false) {
					pop.Show("抱歉", "请先输入要修改的值", rlRoot, null, null, null,
							null);
				} else {
					dlg.show("正在提交修改...", true);
					new Thread() {
						public void run() {
							// Only the field value alias builds and sends a request; for any other
							// value the thread posts no message.
							if (editfield.equals("alias")) {
								String result = "";
								// json参数
								JSONObject jobj = new JSONObject();
								try {
									jobj.put("username", app.getCurrentUsername());
									jobj.put("membername", membername);
									jobj.put("alias", editval);
								} catch (JSONException e) {
									e.printStackTrace();
								}

								// 最后参数
								String json = jobj.toString();
								// 建立连接
								HttpClientUti httpClient = new HttpClientUti(ActivityEditMemberInfo.this);
								// Post blocks this worker thread; its result string goes to the
								// handler as what 100.
								result = httpClient.Post(json, url, app);

								// 交给Handler处理
								handler.sendMessage(Message.obtain(handler, 100,
										result));
							}
						}

					}.start();

				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_edit_member_info, menu);
		return true;
	}

}
