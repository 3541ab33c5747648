/*
 * Builds the signed-in home screen: a grid of image tiles that each open one feature activity, a
 * web header loaded from a fixed URL, and a location service configured from a server. onCreate
 * first sends users with no username to the login screen and stops. Otherwise it inflates the
 * layout, wires the tiles in viewinit and starts the header. A background HEAD probe and the
 * WebView error callback both post to handlerweb, which blanks the header. A second thread fetches
 * the location settings and posts them to handler, which stores them and restarts the location
 * service on the main thread.
 */
package com.valrerex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.igexin.sdk.PushManager;
import com.valrerex.Model.userTerminalLocationConfigModel;
import com.valrerex.PrivateView.BottomMenuView;
import com.valrerex.PrivateView.BtnImgTextIn;
import com.valrerex.Utility.HttpClientUti;
import com.valrerex.Utility.JsonUtil;
import com.valrerex.Utility.Log4jFactory;
import com.valrerex.Utility.StringCheck;
import com.valrerex.Utility.VersionManagerUtil;
import com.valrerex.Utility.YLog;

import java.io.IOException;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

public class ActivityHome extends BaseActivity {
	private WebView HeaderWebview;
	private ProgressDialog progressDialog;
	JY_11dwApplication app;
	/**
	 * The same URL is loaded into the header and probed by getRespStatus, so the blank fallback
	 * depends on this URL's HEAD status.
	 */
	private String headerurl = "http://app.locator.example/appheader";
	/**
	 * Set only after the login check passes, so it stays unset (or keeps an older instance) when
	 * onCreate redirects to login.
	 */
	public static ActivityHome instance;
	/**
	 * Only what == 404 blanks the header; the probe thread posts what 0 on success, which falls
	 * through and does nothing. Created on the main thread, so loadUrl runs on the UI thread.
	 */
	Handler handlerweb = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 404) {
				HeaderWebview.loadUrl("about:blank");
			}
		}
	};
	LinearLayout rlFuncions;
	RelativeLayout rlRoot;
	Button btnsearch;
	int w = 0;
	int h = 0;
	private BtnImgTextIn bitmyms, bitdeingwei, bitfind,bitchengyuan, bitsos,
			bittianqi, bitbaobei, bitcommonposition, bitqiandao,bitzixin;
	
	ImageView ivmymsg;
	String tag = "ActivityHome";
	private BottomMenuView bottomMenu;
	/**
	 * Posted to rlRoot in onCreate, so the version check runs on the main thread after the current
	 * setup work has finished.
	 */
	private Runnable mRunnableVersion = new Runnable() {
		@Override
		public void run() {
			VersionManagerUtil ver = new VersionManagerUtil(ActivityHome.this,rlRoot,false);
			ver.versionCheck();
		}
	};
	/**
	 * Binds each BtnImgTextIn tile to its label, icon and background, then gives every tile a
	 * click action that starts one activity. This activity is not finished, so back returns to the
	 * home screen.
	 */
	private void viewinit(Activity activity) {
		
		// ****bottom menu*********************************/
				rlFuncions = (LinearLayout) findViewById(R.id.rlFuncions);
				rlRoot = (RelativeLayout) findViewById(R.id.rlRoot);
				bottomMenu = (BottomMenuView) findViewById(R.id.bottomMenu);
				
				bottomMenu.setCurrentBtn("\u9996\u9875");
				bitmyms = (BtnImgTextIn) findViewById(R.id.bitmyms);
				bitchengyuan = (BtnImgTextIn) findViewById(R.id.bitchengyuan);
				bitdeingwei =  (BtnImgTextIn) findViewById(R.id.bitdeingwei);
		
				bitmyms.setText("\u6d88\u606f");
				bitmyms.setDes("\u4e0e\u4eb2\u7231\u7684\u5bb6\u4eba\u4ea4\u6d41");
		
				bitchengyuan.setText("\u62cd\u7167\u4e58\u8f66");
				bitchengyuan.setSubViewLayout(1, this);
		
				bitdeingwei.setText("\u5b9a\u4f4d");
				bitdeingwei.setDes("\u6700\u5173\u5fc3\u7684TA\u5728\u54ea\u513f");

		
				bitmyms.setImgResource(R.drawable.mainicon_message);
		
				bitchengyuan.setImgResource(R.drawable.mainicon_carcamera);
		
				bitdeingwei.setImgResource(R.drawable.mainicon_member_location);
		
				bitmyms.setItemBackground(R.drawable.main_violet);
		
				bitchengyuan.setItemBackground(R.drawable.main_changyongbg);
		
				bitdeingwei.setItemBackground(R.drawable.main_red);
		
				bitfind = (BtnImgTextIn) findViewById(R.id.bitfind);
				bitbaobei = (BtnImgTextIn) findViewById(R.id.bitbaobei);
				bitqiandao = (BtnImgTextIn) findViewById(R.id.bitqiandao);
		
				bitfind.setText("\u6211\u7684\u4f4d\u7f6e");
				bitfind.setSubViewLayout(1, this);
		
				bitbaobei.setText("\u5bb6\u4eba\u5708");
				bitbaobei.setSubViewLayout(1, this);
		
				bitqiandao.setText("\u7b7e\u5230");
				bitqiandao.setSubViewLayout(1, this);
		
				bitfind.setImgResource(R.drawable.mainicon_my_location);
				bitbaobei.setImgResource(R.drawable.mainicon_fengxiangtubiaodd);
				bitqiandao.setImgResource(R.drawable.mainicon_sign);
		
				bitfind.setItemBackground(R.drawable.main_baobeibg);
				bitbaobei.setItemBackground(R.drawable.main_changyongbg);
				bitqiandao.setItemBackground(R.drawable.main_zixunbg);
		
				
				bitcommonposition = (BtnImgTextIn) findViewById(R.id.bitnormalposition);
				bitsos = (BtnImgTextIn) findViewById(R.id.bitsos);
				bittianqi = (BtnImgTextIn) findViewById(R.id.bittianqi);

				bitcommonposition.setText("\u5e38\u7528\u4f4d\u7f6e");
				bitcommonposition.setSubViewLayout(1, this);

				bitsos.setText("SOS\u6c42\u6551");
				bitsos.setTextColor(Color.RED);
				bitsos.setSubViewLayout(1, this);

				bittianqi.setText("\u5929\u6c14");
				bittianqi.setSubViewLayout(1, this);
				
				bitcommonposition.setItemBackground(R.drawable.main_baobeibg);
				bitsos.setItemBackground(R.drawable.main_zhangbenbg);
				bittianqi.setItemBackground(R.drawable.main_zhangbenbg);

				bitcommonposition.setImgResource(R.drawable.mainicon_location);
				bitsos.setImgResource(R.drawable.mainicon_sos);
				bittianqi.setImgResource(R.drawable.mainicon_weather);
				
				bitzixin = (BtnImgTextIn) findViewById(R.id.bitzixin);
				
				bitzixin.setText("\u8ba1\u5212\u63d0\u9192");
				bitzixin.setSubViewLayout(1, this);
				bitzixin.setItemBackground(R.drawable.main_zixunbg);
				bitzixin.setImgResource(R.drawable.mainicon_information);
				
				// ********* 我的消息点击事件*************************************
				bitmyms.setOnclickDo(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						YLog.i(tag,"bitmyms setOnClickListener");
						Intent intent = new Intent();
						intent.setClass(ActivityHome.this,
								com.valrerex.easemob.chatuidemo.activity.MainActivity.class);
						startActivity(intent);

					}
				});
				// ****跳转家庭成员列表界面****
				bitdeingwei.setOnclickDo(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(ActivityHome.this,
								ActivityTargetList.class);
						startActivity(intent);
					}
				});

				// ******我的位置 ********************************/
				bitfind.setOnclickDo(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(ActivityHome.this, MainActivity.class);
						startActivity(intent);
					}
				});
				bitcommonposition.setOnclickDo(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(ActivityHome.this,
								ActivityCommonPositionList.class);
						startActivity(intent);
					}
				});
				// The only tile that passes an extra: "sharetype" set to 2 for ActivityShareimg.
				bitchengyuan.setOnclickDo(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("sharetype", 2);
						intent.setClass(ActivityHome.this,
								ActivityShareimg.class);
						startActivity(intent);
					}
				});
				// ********************SOS**********
				bitsos.setOnclickDo(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent();
						intent.setClass(ActivityHome.this, ActivitySOS.class);
						startActivity(intent);
					}
				});
				bitqiandao.setOnclickDo(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(ActivityHome.this, SignActivityDqq.class);
						startActivity(intent);
					}
				});
				
				
				bitzixin.setOnclickDo(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(ActivityHome.this, ActivityBabyPlanMain_dqq.class);
						startActivity(intent);
					}
				});
				
				
				bittianqi.setOnclickDo(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(ActivityHome.this, WeatherActivityDqq.class);
						startActivity(intent);
					}
				});
				bitbaobei.setOnclickDo(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(ActivityHome.this, ActivityShareList.class);
						startActivity(intent);
					}
				});

	}

	/**
	 * Builds a 300 ms scale about the view's center: action 0 shrinks from 100% to 96% and action
	 * 1 grows from 96% back to 100%. fillAfter keeps the end size. Any other action returns null.
	 */
	private ScaleAnimation animation(int action) {
		ScaleAnimation animation = null;

		if (action == 0) {
			animation = new ScaleAnimation(1.0f, 0.96f, 1.0f, 0.96f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.5f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(300);// 设置动画持续时间
			animation.setFillAfter(true);// 动画终止时停留在最后一帧，不然会回到没有执行过渡动画的状态
		} else if (action == 1) {
			animation = new ScaleAnimation(0.96f, 1.0f, 0.96f, 1.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.5f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(300);// 设置动画持续时间
			animation.setFillAfter(true);// 动画终止时停留在最后一帧，不然会回到没有执行过渡动画的状态
		}

		return animation;
	}
	/**
	 * Used only to log an empty username in getLocationConfig.
	 */
	Log4jFactory mLoger = new Log4jFactory(true);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 百度统计
		StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY");
		StatService.setAppChannel(this, "defaultchannel", true);//Channel渠道名称
		StatService.setSessionTimeOut(30);//Session过期时间
		StatService.setOn(this, 1);//开启自动异常捕获功能
		StatService.setLogSenderDelayed(10);//日志发送延时时间
		StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 1, false);// 枚举方式，设置日志发送策略以APP_START方式，每一次启动发一次，数据发送策略以非WIFI方式
		StatService.setDebugOn(true);//调试模式
		
		app = (JY_11dwApplication)getApplication();

		// Checked before setContentView, so a user who is not signed in goes to login without the
		// layout being inflated. The return skips all later setup: the WebView, push, the location
		// service and the alias cleanup.
		if (StringCheck.EmptyVal(app.getCurrentUsername())) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), ActivityUserLogin.class);
			startActivity(intent);
			finish();
			return;
		}

		

		setContentView(R.layout.activity_home);
		instance = this;
		progressDialog = new ProgressDialog(this);
		
		viewinit(this);
		
		
		// The banner drawable stays visible behind the transparent WebView, so it shows while
		// loading and after the header is blanked.
		HeaderWebview = (WebView) findViewById(R.id.rlHeaders);
		HeaderWebview.setBackgroundColor(0);
		HeaderWebview.setBackgroundResource(R.drawable.hometop_banners);

		HeaderWebview.loadUrl(headerurl);
		// An initial scale of 39 means 39 percent zoom. Wide viewport and overview mode then fit
		// the page width into the small header.
		HeaderWebview.setInitialScale(39);
		HeaderWebview.getSettings().setJavaScriptEnabled(true);
		WebSettings settings = HeaderWebview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		HeaderWebview.setWebViewClient(new myWebviewclient());
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

		};
		HeaderWebview.setWebChromeClient(wvcc);
		// 头部页面不可用时改为空白页
		new Thread(new Runnable() {
			@Override
			public void run() {

				Message msg = new Message();
				if (getRespStatus(headerurl) != 200) {
					msg.what = 404;
				}
				handlerweb.sendMessage(msg);
			}
		}).start();
		
		
		
		String mUsername = app.getCurrentUsername();
		// ********* 获取定位配置start *****///////
		if (StringCheck.HasVal(mUsername)) {
			// Starts a background fetch; its result reaches handler only after onCreate returns,
			// because both share the main looper.
			getLocationConfig();// 联网获取定位配置
		} else {
			Intent intent = new Intent();
			intent.setClass(this, ActivityUserLogin.class);
			startActivity(intent);
		}
		PushManager.getInstance().initialize(getApplicationContext());
		rlRoot.post(mRunnableVersion);
		// ********* 获取定位配置End *****/
		YLog.i(tag,"onCreate startLocationService username: "+mUsername);
		// Starts the service with an empty intent first. The configured restart with interval and
		// canlocation extras comes later from handler message 1001.
		app.startLocationService(new Intent());

		// Any failure while clearing the alias data is ignored, so it cannot abort startup.
		try {
			MemberAliasDBOperator.getInstance(this).clearData();
		} catch (Exception e) {
		}
	}

	/**
	 * Sends a HEAD request and returns its status code, or -1 when an IOException occurs. The
	 * finally block shuts down the connection manager on every path, including after the early
	 * return, so each call uses a new client.
	 */
	private int getRespStatus(String urlToConnect) {
		int status = -1;
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpHead httpRequest = new HttpHead(urlToConnect);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			status = httpResponse.getStatusLine().getStatusCode();
			return status;
		} catch (IOException e) {
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return status;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	/**
	 * Fetches the location settings for the current user on a new thread. An empty username only
	 * logs and sends no request.
	 */
	private void getLocationConfig() {
		String username = app.getCurrentUsername();
		if (StringCheck.EmptyVal(username)) {
			mLoger.info("用户名空");
		} else {
			new Thread() {
				@Override
				public void run() {
					// The random UUID path segment makes each request URL different.
					String url = "http://api.locator.example:6111/"
							+ "getuserlocationset" + "/" + username + "/"
							+ UUID.randomUUID().toString();
					try {
						String result = new HttpClientUti(ActivityHome.this)
								.Get(url, app);
						// Posts the raw response as message 1001. If Get throws, the exception is
						// only printed and no message is sent, so the stored settings are left
						// unchanged.
						handler.sendMessage(Message.obtain(handler, 1001,
								result));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
	/**
	 * Handles only message 1001. Empty results and results containing "fail:" anywhere are
	 * skipped. Otherwise the JSON is parsed into the config model and applied only if both the
	 * model and its TerminalLocationConfig are non-null.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1001) {
				String ru = (String) msg.obj;
				YLog.i("ActivityForFind.getTerminalLocationConfig",
						"getTerminalLocationConfig:" + ru);
				if (StringCheck.HasVal(ru)) {
					if (!ru.contains("fail:")) {
						try {
							userTerminalLocationConfigModel tcfg = JsonUtil
									.fromJson(
											ru,
											userTerminalLocationConfigModel.class);
							if (tcfg != null
									&& tcfg.TerminalLocationConfig != null) {
								// canlocation 0 maps to false; any other value, for example 1 or
								// 2, maps to true.
								ConfigSettings.setLOCATION_SERVICE_CANRUN(
										ActivityHome.this,
										tcfg.TerminalLocationConfig.canlocation == 0 ? false
												: true);
								ConfigSettings
										.setUploadInterval(
												getApplicationContext(),
												tcfg.TerminalLocationConfig.locationfrequency);
								// Restarts the service with the same values just stored, passed as
								// extras "interval" and "canlocation".
								Intent intent = new Intent();
								intent.putExtra("interval",
										tcfg.TerminalLocationConfig.locationfrequency);
								intent.putExtra("canlocation",
										tcfg.TerminalLocationConfig.canlocation);
								 app.startLocationService(intent);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} else {
						YLog.e("ActivityForFind.getuserlocationset",
								"getuserlocationset:fail");
					}
				}
			}
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed without doing anything.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back sends the task to the background instead of finishing. With false, the move only
		// happens if this activity is the task root. The key is consumed either way because flag
		// stays true.
		if (keyCode == event.KEYCODE_BACK) {
			moveTaskToBack(false);

		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with StatService.onPause so the analytics library can time each visible session.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * Handles the header page: blocks navigation inside the header and turns load errors into a
	 * blank page.
	 */
	class myWebviewclient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true cancels every link navigation, so taps never leave the header page.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			YLog.e("onReceivedError", "onReceivedError:" + errorCode);
			// Stops the failing load, then goes through handlerweb so the blank page is loaded on
			// the main thread.
			HeaderWebview.stopLoading();
			handlerweb.sendMessage(Message.obtain(handlerweb, 404));
		}
	}
}
