/*
 * Lets the user switch location reporting on or off and set the upload interval. The checkbox
 * stores the flag in ConfigSettings and restarts the location service through the application with
 * a canlocation extra of 1 or 0. The set button validates the interval in seconds, stores it in
 * milliseconds on the application, restarts the service and posts the settings as JSON on a
 * background thread. The handler shows the server's answer as message 1. At creation, the checkbox
 * text color reflects which of two services is running.
 */
package com.valrerex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrerex.PrivateView.MyProcessDialog;
import com.valrerex.PrivateView.PopupWindowUti;
import com.valrerex.Utility.HttpClientUti;
import com.valrerex.Utility.ServiceUtils;
import com.valrerex.Utility.StringCheck;
import com.valrerex.Utility.YLog;

import java.util.UUID;

import org.json.JSONObject;

public class ActivityLoctaionconfig extends Activity {
	TextView tvlocServer,tvAppname,tvHeadtitle;
	EditText etInterval;
	Button btnCancel,btnIntervalset,btnSet;
	CheckBox cbcanlocation;
	RelativeLayout rlRoot;
	PopupWindowUti pop;
	MyProcessDialog mydlg;
	/**
	 * Set to true by any edit to the interval field or any checkbox change.
	 */
	boolean setchange=false;
	/**
	 * The progress dialog is closed for any message. Message 1 carries the server's response
	 * string, or a value without content.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			mydlg.dismiss();
			switch (msg.what) {
				case 1:
				pop=new PopupWindowUti(ActivityLoctaionconfig.this);
				String val =(String)msg.obj;
				if (StringCheck.HasVal(val)) {
					// The two markers are tested independently. A response with content but
					// neither marker shows no popup, and the dialog simply closes.
					if (val.contains("succ:")) {
						pop.Show("成功", "设置成功", rlRoot, null, null, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								pop.Dismiss();
								finish();
							}
						}, null);
					}
					if (val.contains("fail:")) {
						pop.Show("提示", "设置失败", rlRoot, null, null, null, null);
					}
				}else {
					pop.Show("提示", "设置失败,无返回数据", rlRoot, null, null, null, null);
				}
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Takes a View, the signature a layout onClick attribute needs. It finishes the activity only
	 * after the user confirms in the popup.
	 */
	public void exitConfig(View v) {
		pop.Show("提示", "如果您已经改变配置，取消将不能保存配置，真的要取消吗？", rlRoot, null, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locationconfig);
		pop=new PopupWindowUti(this);
		mydlg=new MyProcessDialog(this);
		rlRoot=(RelativeLayout) findViewById(R.id.rlRoot);
		
		tvAppname=(TextView) findViewById(R.id.tvAppname);
		tvAppname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityLoctaionconfig.this.finish();
			}
		});
		
		tvHeadtitle=(TextView) findViewById(R.id.tvHeadtitle);
		tvHeadtitle.setText("定位设置");
		
		tvlocServer=(TextView) findViewById(R.id.tvlocServer);
		
		//设置定位间隔
		etInterval=(EditText) findViewById(R.id.etLocationfrequency);
		etInterval.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setchange=true;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		btnCancel=(Button) findViewById(R.id.btnCancel);
		
		cbcanlocation = (CheckBox) findViewById(R.id.cbcanlocation);
		// The checkbox is set from the stored flag before its listener is attached, so this
		// initial state does not restart the service.
		cbcanlocation.setChecked(ConfigSettings
				.getLOCATION_SERVICE_CANRUN(this));
		
		cbcanlocation
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						setchange=true;
						JY_11dwApplication app=(JY_11dwApplication) getApplication();
						// Writes the flag before starting the service, so the service sees the new
						// value along with the extra (1 = on, 0 = off).
						if (isChecked) {
							ConfigSettings.setLOCATION_SERVICE_CANRUN(
									ActivityLoctaionconfig.this, true);
							Intent intent = new Intent();
							intent.putExtra("canlocation", 1);
							app.startLocationService(intent);
						} else {
							ConfigSettings.setLOCATION_SERVICE_CANRUN(
									ActivityLoctaionconfig.this, false);
							Intent intent = new Intent();
							intent.putExtra("canlocation", 0);
							app.startLocationService(intent);
						}
					}
				});
		// The stored value is in milliseconds and the field shows seconds; for example, 300000
		// becomes 300.
		int _interval=ConfigSettings.getUploadInterval(this)/1000;
		YLog.i("ActivityLocationConfig", "_interval"+_interval);
		etInterval.setText(String.valueOf(_interval));
		btnIntervalset=(Button) findViewById(R.id.btnSet);
		btnIntervalset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				String val= etInterval.getText().toString();
				// An empty field does nothing. Non-numeric text throws NumberFormatException,
				// which the outer catch only prints.
				if (StringCheck.HasVal(val)) {
					try {
						// Values below 60 are rejected, so 60 itself is accepted.
						if (Integer.parseInt(val)<60) {
							pop.Show("提示", "设置的定位间隔必须大于60秒", rlRoot, null, null, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									pop.Dismiss();
								}
							}, null);
						}else if (Integer.parseInt(val)>Integer.MAX_VALUE/1000) {
							pop.Show("提示", "设置的定位间隔过大", rlRoot, null, null, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									pop.Dismiss();
								}
							}, null);
						}else {
							JY_11dwApplication app=(JY_11dwApplication) getApplication();
							// Stored in milliseconds, so an input of 90 becomes 90000. The service
							// is then restarted with an empty intent.
							app.setUploadLocationInterval(Integer.parseInt(val)*1000);
							Intent intent=new Intent();
							app.startLocationService(intent);
							// The body repeats the current on/off flag and the interval in
							// milliseconds, and carries a new random UUID token for each
							// submission.
							JSONObject json = new JSONObject(); 
					        try {
								json.put("username", app.getCurrentUsername());
								json.put("canlocation", ConfigSettings.getLOCATION_SERVICE_CANRUN(getApplicationContext())?1:0);
								json.put("locationfrequency", Integer.parseInt(val)*1000);
								json.put("token", UUID.randomUUID().toString());
								final String jsonstr=json.toString();
								mydlg.show("正在提交...", false);
								new Thread(){
									public void run() {
										JY_11dwApplication app=(JY_11dwApplication) getApplication();
										// The POST runs off the UI thread, and its result returns
										// to handler as message 1.
										String result=new HttpClientUti(ActivityLoctaionconfig.this).Post(jsonstr, "http://api.locator.example:6111/edituserlocationset", app);
										handler.sendMessage(Message.obtain(handler, 1,result));
									};
								}.start();
							} catch (Exception e) {
								
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				
			}
		});
		//检测服务
		Boolean serverstate1 = true;
		Boolean serverstate2 = true;
		// Each service is checked by class name; the two results choose one of four distinct text
		// colors, one for each combination.
		if (!ServiceUtils.isServiceRun(this,"com.baidu.location.f")) {
			serverstate1 = false;
		}
		if (!ServiceUtils.isServiceRun(this,
				"com.valrerex.RealtimeLacationService")) {
			serverstate2 = false;
		}
		if (serverstate1 && serverstate2) {
			cbcanlocation.setTextColor(0xFF0000FF);
		} else if (!serverstate1 && !serverstate2) {
			cbcanlocation.setTextColor(0xFFFF0000);
		} else if (!serverstate1 && serverstate2) {
			cbcanlocation.setTextColor(0xFF00FF00);
		} else if (serverstate1 && !serverstate2) {
			cbcanlocation.setTextColor(0xFFFF00FF);
		}
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
