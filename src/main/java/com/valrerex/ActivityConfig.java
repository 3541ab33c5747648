/*
 * A settings screen that opens the location, about and password screens, runs a version check, and
 * logs the user out. Logout goes through a confirm popup, clears the stored user name in the
 * application and in ConfigSettings, and sends a stop command to the location service. It then
 * calls the application's logout with a callback that posts message 101 on success or 102 on error
 * to handler. Both messages lead to exitAnsin, which finishes this screen, opens the login screen
 * and closes the personal-center and home screens.
 */
package com.valrerex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.valrerex.PrivateView.PopupWindowUti;
import com.valrerex.Utility.VersionManagerUtil;
import com.valrerex.Utility.YLog;
import com.valrerex.yy.ActivityAboutAnxin_yy;

public class ActivityConfig extends Activity {
	String tag = "ActivityConfig";

	PopupWindowUti pop;

	RelativeLayout rlRoot;

	public void LocationSet(View v) {
		Intent intent = new Intent();
		intent.setClass(this, ActivityLoctaionconfig.class);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config);

		// Must exist before initView, because the logout button's listener uses it.
		pop = new PopupWindowUti(this);

		// Assigned before initView, since the confirm action calls app.
		app = (JY_11dwApplication) getApplication();

		initView();
	}

	/*******************
	 * 查看应用
	 * */
	public void viewAbout(View v) {
		Intent intent = new Intent();
		intent.setClass(this, ActivityAboutAnxin_yy.class);
		startActivity(intent);
	}
	
	/*******************
	 * 查看版本
	 * */
	public void viewVersion(View v) {
		// Anchored on rlRoot, which initView sets, so this works only after onCreate.
		VersionManagerUtil ver = new VersionManagerUtil(this,rlRoot,true);
		ver.versionCheck();
	}

	/*******************
	 * 修改密码
	 * */
	public void editPassword(View v) {
		Intent intent = new Intent();
		intent.setClass(this, ActivityEditPassword.class);
		startActivity(intent);
	}

	TextView tvAppname;
	Button btnLogout;

	private void initView() {

		rlRoot = (RelativeLayout) findViewById(R.id.rlRoot);

		tvAppname = (TextView) findViewById(R.id.tvAppname);
		tvAppname.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnLogout = (Button) findViewById(R.id.btnLogout);
		btnLogout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.Show("提示", "您真的要退出安信吗?", rlRoot, null, null,
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								pop.Dismiss();
								// 清空当前用户名
								app.setCurrentUsername(null);
								ConfigSettings.setCurrUserName(
										getApplicationContext(), null);

								Intent intentser = new Intent();
								// The service receives an empty user name, the "stop" command and
								// the loginout flag through app.startLocationService.
								intentser.putExtra("username", "");
								intentser.putExtra("servicecommand", "stop");
								intentser.putExtra("loginout", true);

								YLog.i(tag, tag + " username:"
										+ ConfigSettings
												.getCurrUserName(getApplicationContext()));

								app.startLocationService(intentser);

								hxlogout();
							}
						}, null);
			}
		});
	}

	void hxlogout() {
		// The user cannot dismiss it by touching outside; each callback branch dismisses it before
		// posting its message.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正在退出登陆..");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		JY_11dwApplication.getInstance().logout(new EMCallBack() {
			@Override
			public void onSuccess() {
				// The work is moved onto the UI thread before touching the dialog.
				runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						handler.sendMessage(Message.obtain(handler, 101));
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						handler.sendMessage(Message.obtain(handler, 102));
					}
				});
			}
		});
	}

	/**
	 * 101 means logout succeeded. 102 means it failed, which only adds a toast and then takes the
	 * same exit path.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 101) {
				exitAnsin();
			}
			if (msg.what == 102) {
				Toast.makeText(getApplicationContext(), "退出时出现错误！",
						Toast.LENGTH_LONG).show();
				exitAnsin();
			}
		}
	};

	JY_11dwApplication app;

	private void exitAnsin() {

		// finish only marks the activity to close, so the steps below still run.
		finish();
		try {
			Intent intentlogout = new Intent();
			intentlogout.setClass(getApplicationContext(),
					ActivityUserLogin.class);
			startActivity(intentlogout);
			// 退出个人中心
			ActivityMyCenter.mycenter.finish();
			// 退出首页
			if (ActivityHome.instance != null)
				ActivityHome.instance.finish();
		} catch (Exception e) {
			// If starting login or finishing a screen throws, the whole process is killed.
			System.exit(0);
		}

		YLog.i(tag, "setOnClickListener");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_config, menu);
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
}
