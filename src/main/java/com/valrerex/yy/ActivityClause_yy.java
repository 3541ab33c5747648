/*
 * Shows a fixed terms page in a WebView. onCreate sets the header from the "title" extra, shows
 * MyProcessDialog and loads url. It then attaches a WebViewClient that hides the dialog when the
 * page finishes. On a load error the client stops and clears the view and posts message 404 to
 * handlerweb, which hides the dialog and shows a long toast.
 */
package com.valrerex.yy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerex.PrivateView.MyProcessDialog;
import com.valrerex.R;

public class ActivityClause_yy extends Activity {
	public WebView web;
	public MyProcessDialog myprogressdlg;
	public PopupWindow pop;
	TextView tvAppname;
	TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_yy);

		myprogressdlg = new MyProcessDialog(this);
		tvAppname = (TextView) findViewById(R.id.tvAppname);
		tvTitle = (TextView) findViewById(R.id.tvHeadtitle);
		Intent intent = getIntent();
		// The catch keeps a failure in setting the title from ending onCreate.
		try {
			tvTitle.setText(intent.getStringExtra("title"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		tvAppname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		View pre_window = this.getLayoutInflater().inflate(
				R.layout.pop_window_yy, null);
		// A PopupWindow of 150 by 150 pixels built from pop_window_yy and kept in pop.
		pop = new PopupWindow(pre_window, 150, 150);
		myprogressdlg.show("正在载入...", true);
		web = (WebView) findViewById(R.id.web_main);
		web.loadUrl(url);
		// Starts at 39 percent zoom; wide viewport plus overview mode lets the page lay out at its
		// own width and fit the screen.
		web.setInitialScale(39);
		web.getSettings().setJavaScriptEnabled(true);
		WebSettings settings = web.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		web.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				myprogressdlg.dismiss();

			}
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				view.stopLoading();
				view.clearView();
				// The what value 404 is the only code handlerweb reacts to; any other value is
				// ignored.
				handlerweb.sendMessage(Message.obtain(handlerweb, 404));
				myprogressdlg.dismiss();
			}
		});
	}
	/**
	 * Field initializers run when the activity is constructed, before onCreate, so url is already
	 * set when onCreate uses it.
	 */
	private String url = "http://app.vendor.example/abouts/serviceclause.html";

	/**
	 * Created with the no-argument constructor on the thread building the activity, so
	 * handleMessage runs there, where the dialog and Toast calls are made.
	 */
	Handler handlerweb = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 404) {
				myprogressdlg.dismiss();
				Toast.makeText(ActivityClause_yy.this, "获取数据失败", Toast.LENGTH_LONG).show();
			}
		}
	};

}
