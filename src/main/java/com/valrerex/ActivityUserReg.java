/*
 * Runs a phone-number registration screen. onCreate sets up StatService analytics and the dialog
 * helpers, then initView wires the views. The register button first requires the clause checkbox.
 * It then reads the phone and both password fields, generates a user name and e-mail, and checks
 * them in a fixed order, showing the first failure in a PopupWindowUti popup. When every check
 * passes, a background thread posts a JSON body to Url and passes the raw reply to handler as
 * message 100 (non-empty) or 444 (empty). handler runs on the main thread and turns the reply text
 * into a popup; on success it offers to open ActivityUserLogin.
 */
package com.valrerex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.valrerex.PrivateView.MyProcessDialog;
import com.valrerex.PrivateView.PopupWindowUti;
import com.valrerex.Utility.BaseTools;
import com.valrerex.Utility.DatetimeUti;
import com.valrerex.Utility.HttpClientUti;
import com.valrerex.Utility.StringCheck;
import com.valrerex.Utility.YLog;
import com.valrerex.Utility.mathutils;
import com.valrerex.yy.ActivityClause_yy;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUserReg extends Activity {
	
	String TAG = "ActivityUserReg";
	RadioButton rbEq;
	RadioButton rbMtel;
	RelativeLayout rlRoot;
	TextView tvHeadtitle;
	TextView tvAPPNAME;
	ImageView ivMoreOperate;

	EditText et_mtel;
	EditText et_password;
	EditText et_password_re;
	EditText et_username;
	EditText et_email;
	
	Button btnReg;
	Button btnCancel;
	
	TextView tvClauseView;
	
	/**
	 * Shared by validation errors and server replies; popokclick dismisses it.
	 */
	PopupWindowUti pop;
	JY_11dwApplication app;
	 /**
	  * Shown just before the network thread starts and dismissed first thing in handler, whatever
	  * message arrives.
	  */
	 MyProcessDialog processdlg;
/**
 * Endpoint the registration JSON is posted to from the background thread.
 */
String Url = "http://api.example:6111/userregnew";

	View.OnClickListener pop_regsucc_okclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_reg);
		// Analytics is configured here, before the lifecycle reaches onResume and calls
		// StatService.onResume.
		StatService.setAppKey("YOUR_BAIDU_APP_KEY");
		StatService.setAppChannel(this, "examplechannel", true);
		StatService.setSessionTimeOut(30);
		StatService.setOn(this, 1);
		StatService.setLogSenderDelayed(10);
		StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 1, false);
		StatService.setDebugOn(true);
		processdlg = new MyProcessDialog(this);
		pop = new PopupWindowUti(this);
		app = (JY_11dwApplication) getApplication();
		// Must follow setContentView, since every findViewById in initView looks up views in
		// activity_user_reg.
		initView();
	}
	
	private void initView() {
		rlRoot = (RelativeLayout) findViewById(R.id.rlRoot);
		tvHeadtitle= (TextView)findViewById(R.id.tvHeadtitle);
		tvHeadtitle.setText("用户注册");
		tvAPPNAME = (TextView)findViewById(R.id.tvAppname);
		ivMoreOperate = (ImageView) findViewById(R.id.ivMoreOperate);

		et_mtel = (EditText) findViewById(R.id.et_mtel);
		et_password = (EditText) findViewById(R.id.et_password);
		et_password_re=(EditText) findViewById(R.id.et_password_re);
		et_username = (EditText) findViewById(R.id.et_username);
		et_email = (EditText) findViewById(R.id.et_email);
		
		btnReg = (Button) findViewById(R.id.btnReg);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		// Overlay made visible with most validation popups and hidden again by popokclick.
		view_mask = findViewById(R.id.view_mask);
		tvClauseView = (TextView) findViewById(R.id.tvClauseView);
		tvClauseView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClauseView(v);
				
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		tvAPPNAME.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			finish();
			}});
		
		btnReg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checkbox is looked up on each click, and no field is read until it is
				// checked.
				CheckBox cbClause = (CheckBox)findViewById(R.id.cbClause);
				if (!cbClause.isChecked()) {
					pop.Show("提示", "您必须勾选同意《条款与隐私政策》,才能继续注册", rlRoot, null, null, null, null);
				} else {
					Log.i( "btnReg.setOnClickListener ", "come here" +et_mtel.getText().toString().trim());	
					
					String _mtel = et_mtel.getText().toString().trim();
					String _password = et_password.getText().toString().trim();
					String _password_re = et_password_re.getText().toString().trim();
					// user name and e-mail are generated, not taken from the input fields
					String _username = mathutils.getRandomUsername();
					String _email = new StringBuilder(String.valueOf(_username)).append("@users.example").toString();
					// Sent as terminaltype; this screen always sends 0.
					int Terminaltype = 0;
					Log.i( "btnReg.setOnClickListener ",  String.format("values:%s,%s,%s",_mtel,_username,_email) );
					
					  // Checks stop at the first failure. _username and _email are generated, so
					  // their branches fail only if mathutils.getRandomUsername yields a value
					  // that fails these checks.
					  if(!StringCheck.HasVal(_username))
					{
					pop.Show(null, "请填写用户名", rlRoot, null, null, popokclick, popokclick);
					view_mask.setVisibility(View.VISIBLE);
					}
					else if (!StringCheck.HasVal(_mtel)) {
						Log.i("no mtel", "mtel is nul or empty");
						 pop.Show(null, "请填写手机号码",
								 rlRoot, null, null, popokclick, popokclick);
						 
								view_mask.setVisibility(View.VISIBLE);
					} else if (!StringCheck.isMobileNum(_mtel)) {
						pop.Show(null, "手机号为纯数字", rlRoot, null, null, popokclick, popokclick);
					}else if(!_mtel.substring(0, 1).equals("1"))
					{
						pop.Show(null, "手机号应该1开头", rlRoot, null, null, popokclick, popokclick);

					} 
					else if (_mtel.length() != 11) {
						pop.Show(null, "请填写正确的手机号码如：13900000000", rlRoot, null, null, popokclick, popokclick);
						view_mask.setVisibility(View.VISIBLE);
					} 
					else if (!StringCheck.HasVal(_password)) {
						pop.Show(null, "请填写密码", rlRoot, null, null,
								popokclick, popokclick);
						view_mask.setVisibility(View.VISIBLE);
						
		
					}
					else if (!StringCheck.HasVal(_password_re)) {
						pop.Show(null, "请填确认用户密码", rlRoot, null, null,
								popokclick, popokclick);
						view_mask.setVisibility(View.VISIBLE);
						
		
					}else if (!_password.equals( _password_re)) {
						pop.Show(null, "您两次填写的密码不一致", rlRoot, null, null,
								popokclick, popokclick);
						view_mask.setVisibility(View.VISIBLE);
						
		
					}
					else if (!StringCheck.HasVal(_email)) {
						pop.Show(null, "请填写电子邮件", rlRoot, null, null,
								popokclick, popokclick);
						view_mask.setVisibility(View.VISIBLE);
						
		
					}	else if (!StringCheck.isEmail(_email)) {
						pop.Show(null, "请填写正确的电子邮件地址如yourname@aaa.com", rlRoot, null, null,
								popokclick, popokclick);
						view_mask.setVisibility(View.VISIBLE);
						
		
					}
					 else {
						

						// Only handler dismisses this dialog, so it stays up until the worker
						// thread sends a message.
						processdlg.show("正在提交数据...", true);
						// The network call runs off the main thread. The captured locals are never
						// reassigned, which lets the anonymous Thread read them.
						new Thread() {
							@Override
							public void run() {

								JSONObject jsonobj = new JSONObject();
								String json = "";
								try {
									// Computed by DatetimeUti.dateAdd from the current time and
									// sent as a string in the overdate field.
									Date overdate = DatetimeUti.dateAdd(new Date(),2592000);
									Log.i("postreguser", "overdate.hours:" +String.valueOf(overdate.getHours()));
									String stroverdate = DatetimeUti.DateToStr(overdate);

 
									jsonobj.put("username", _username);
									jsonobj.put("mtel", _mtel);
									jsonobj.put("email", _email);
									
									// Only the BaseTools.md5 result goes into the body, and the
									// log line records just that hashing happened.
									String password = BaseTools.md5(_password);
									YLog.i(TAG, "regpassword hashed");
									jsonobj.put("password", password);
									jsonobj.put("terminaltype", Terminaltype);
									jsonobj.put("overdate", stroverdate);
									json = jsonobj.toString();

								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								// json keeps its initial literal only if building the object
								// threw, and in that case no request is made.
								if (json != "") {
								String result =	new HttpClientUti(ActivityUserReg.this).Post(json, Url, app);
								// The reply text is interpreted only later, on the main thread,
								// inside handler.
								if (!TextUtils.isEmpty(result))
								{
									handler.sendMessage(Message.obtain(handler, 100, result));
								}
								else
								{
									handler.sendMessage(Message.obtain(handler, 444, result));
								}
								
								}

							}
						}.start();

					}
				}
			}
		});

	}

	/**
	 * Called from the tvClauseView listener. It opens ActivityClause_yy without finishing this
	 * screen, so Back returns to the filled-in form.
	 */
	public void ClauseView(View v)
	{
		Intent intent = new Intent();
		intent.setClass(this, ActivityClause_yy.class);
		startActivity(intent);
		
		Log.i("ActivityUserReg.ClauseView","ClauseView complete");
	}
	/**
	 * Shared close action for error popups: it dismisses pop and hides view_mask, undoing what a
	 * validation failure showed.
	 */
	private View.OnClickListener popokclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			pop.Dismiss();
			view_mask.setVisibility(View.GONE);

		}
	};
	View view_mask;
	/**
	 * Created while the activity is constructed on the main thread, so worker messages are handled
	 * there and may update views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			processdlg.dismiss();
			if (msg.what == 100) {
				String re = (String) msg.obj;
				if (!TextUtils.isEmpty(re)) {
					// Tests run in the order fail:, succ:, error:, so a reply containing both
					// fail: and succ: counts as a failure. Any other non-empty reply only closes
					// the progress dialog.
					if (re.contains("fail:")) {
						// Inside a failure, the word exists selects the duplicate-phone message;
						// any other failure gets the general duplicate-information message.
						if (re.contains("exists")) {
							pop.Show("出错了", "注册失败,手机号码重复", rlRoot, null, null, popokclick, popokclick);
						}else 
						{
							pop.Show("出错了", "注册失败,信息重复", rlRoot, null, null, popokclick, popokclick);
						}
					} else if (re.contains("succ:")) {
						// Both popup actions open ActivityUserLogin with the entered phone number
						// under mtel, and this activity is left on the stack.
						pop.Show("恭喜你", "注册成功,请登录!", rlRoot, null, null, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(ActivityUserReg.this, ActivityUserLogin.class);
								intent.putExtra("mtel", et_mtel.getText().toString());
								startActivity(intent);
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.putExtra("mtel", et_mtel.getText().toString());
								intent.setClass(ActivityUserReg.this, ActivityUserLogin.class);
								startActivity(intent);
								
							}
						});
						
					} else if (re.contains("error:")) {
						// Passes no listeners, unlike the other reply branches.
						pop.Show("提示", "注册失败，请联系客服", rlRoot, null, null, null, null);
						
					}
				}
			} else if (msg.what == 444) {
				pop.Show("出错了", "注册失败,请检查网络后重试", rlRoot, null, null, popokclick, popokclick);
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.user_reg, menu);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with StatService.onPause below, so the analytics session spans the time this
		// screen is in the foreground.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
}
