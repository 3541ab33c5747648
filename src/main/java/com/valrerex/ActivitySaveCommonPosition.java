/*
 * Saves a named position with latitude, longitude and description to the server for the current
 * user. onCreate fills the form from the intent extras "lat", "lng", "title" and "des". The shared
 * listener ocl posts the form as JSON on a worker thread. The reply comes back through handler as
 * what=100. A "succ:" reply sets isChange, and onDestroy then opens ActivityCommonPositionList
 * with "ch"=true.
 */
package com.valrerex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrerex.PrivateView.MyProcessDialog;
import com.valrerex.PrivateView.PopupWindowUti;
import com.valrerex.Utility.DatetimeUti;
import com.valrerex.Utility.HttpClientUti;
import com.valrerex.Utility.StringCheck;

import org.json.JSONObject;

public class ActivitySaveCommonPosition extends Activity {
	RelativeLayout rlRoot;
	Button btnCancel, btnSave, btnComplete;
	EditText etLat, etLng, etTitle, etDes;
	TextView tvAppname, tvHeadtitle;
	PopupWindowUti pop;
	MyProcessDialog dlg;
	JY_11dwApplication app;
	/**
	 * Set only by a successful save; onDestroy reads it to decide whether to reopen the list
	 * screen.
	 */
	private boolean isChange=false;
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Runs whenever this activity is destroyed after a successful save, not only through the
		// success popup.
		if(isChange)
		{
			Intent intent=new Intent();
			intent.setClass(this, ActivityCommonPositionList.class);
			intent.putExtra("ch", true);
			startActivity(intent);
			
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save_common_position);
		pop = new PopupWindowUti(this);
		dlg = new MyProcessDialog(this);
		Intent intent = getIntent();
		viewInit();
		try {
			// Missing coordinate extras default to 0, so the field shows "0.0".
			etLat.setText(String.valueOf(intent.getDoubleExtra("lat", 0)));
			etLng.setText(String.valueOf(intent.getDoubleExtra("lng", 0)));
			etTitle.setText(intent.getStringExtra("title"));
			etDes.setText(intent.getStringExtra("des"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private void viewInit() {
		app = (JY_11dwApplication) getApplication();

		tvAppname = (TextView) findViewById(R.id.tvAppname);
		tvHeadtitle = (TextView) findViewById(R.id.tvHeadtitle);
		tvHeadtitle.setText("保存位置信息");
		tvAppname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		rlRoot = (RelativeLayout) findViewById(R.id.rlRoot);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnSave = (Button) findViewById(R.id.btnSave);
		btnComplete = (Button) findViewById(R.id.btnComplete);
		btnComplete.setText("保存");
		etLng = (EditText) findViewById(R.id.etLng);
		etLat = (EditText) findViewById(R.id.etLat);
		etTitle = (EditText) findViewById(R.id.etTitle);
		etDes = (EditText) findViewById(R.id.etDes);
		// Both buttons trigger the same save.
		btnSave.setOnClickListener(ocl);
		btnComplete.setOnClickListener(ocl);

	}

	View.OnClickListener ocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the title is required; the other fields are sent as typed, even when empty.
			if (TextUtils.isEmpty(etTitle.getText())) {
				pop.Show("信息不完整", "请填写标题", rlRoot, null, null, null, null);
				return;
			}
			dlg.show("正在保存常用位置", true);
			Thread thread = new Thread() {
				@Override
				public void run() {
					app = (JY_11dwApplication) getApplication();
					String url = "http://api.example:6111/commonpositionadd";
					JSONObject json = new JSONObject();
					try {
						json.put("des", etDes.getText().toString());
						json.put("title", etTitle.getText().toString());
						json.put("username", app.getCurrentUsername());
						json.put("longitude", etLng.getText().toString());
						json.put("latitude", etLat.getText().toString());
						json.put("pic", "");
						json.put("datatime", DatetimeUti.DateToStr(null));
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					String jsonstr = json.toString();
					HttpClientUti hc = new HttpClientUti(
							ActivitySaveCommonPosition.this);
					String result = hc.Post(jsonstr, url, app);
					// A null or empty result becomes "", which contains no "succ:", so handler
					// treats it as a failure.
					handler.sendMessage(Message.obtain(handler, 100,
							StringCheck.HasVal(result) ? result : ""));
				}
			};
			thread.start();
		}
	};
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dlg.dismiss();
			if (msg.what == 100) {
				String result = (String) msg.obj;

				if (result.contains("succ:")) {
					isChange = true;
					pop.Show("成功", "保存位置成功!", rlRoot, null, null,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									pop.Dismiss();
									finish();
									// Also closes the screen held in ActivityCommonPositionsSet's
									// static field, so pressing OK after a save leaves both
									// screens.
									ActivityCommonPositionsSet.mActivityCommonPositions.finish();
								}

							}, null);
				} else {
					// On failure the popup only closes, and the form stays filled so the user can
					// try again.
					pop.Show("提示", "保存位置不成功!", rlRoot, null, null,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									pop.Dismiss();
								}
							}, null);
				}
			}
		}

	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_save_common_position, menu);
		// Returning true makes the inflated menu show.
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
