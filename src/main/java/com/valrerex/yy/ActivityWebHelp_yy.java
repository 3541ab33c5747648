/*
 * Shows a help page in a WebView using the same header, dialog and 404-message pattern as the
 * terms screen. Here the WebViewClient is attached before loadUrl. Links tapped in the page reopen
 * in the same view. On an error the client also logs the code and clears the cache and history.
 * The dialog is dismissed when the page finishes or when handlerweb handles message 404.
 */
package com.valrerex.yy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerex.PrivateView.MyProcessDialog;
import com.valrerex.R;

public class ActivityWebHelp_yy extends Activity {
	public WebView web;
	public MyProcessDialog myprogressdlg;
	TextView tvAppname;
	TextView tvTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_yy);

		myprogressdlg=new MyProcessDialog(this);
		tvAppname=(TextView)findViewById(R.id.tvAppname);
		tvTitle=(TextView)findViewById(R.id.tvHeadtitle);
		Intent intent=getIntent();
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
		myprogressdlg.show("正在载入...", true);
		web = (WebView) findViewById(R.id.web_main);
		web.setInitialScale(39);
		web.getSettings().setJavaScriptEnabled(true);
		WebSettings settings = web.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// Scrollbars are drawn over the content inside the padding instead of taking extra width.
		web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		web.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				myprogressdlg.dismiss();
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Logs the WebView error code under a fixed tag.
				Log.i("webwebwebwebwebwebwebweb", "errorCode"+errorCode);
				// Only posted here, so handlerweb's dismiss and toast run after this callback and
				// the clearing calls below have returned.
				handlerweb.sendMessage(Message.obtain(handlerweb, 404, null));
				view.stopLoading();
				// clearCache(true) also deletes disk-cached files, and clearHistory drops back and
				// forward entries so the failed page can't be returned to.
				view.clearCache(true);
				view.clearHistory();
				view.clearView();
			}
			// Loading the url in this view and returning true keeps link navigation inside the
			// WebView.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
			   view.loadUrl(url);
			   return true;
			  }
		});
		web.loadUrl(url);
	}

	/**
	 * Protected, so subclasses and classes in this package can read or reassign it before onCreate
	 * loads it.
	 */
	protected String url = "http://app.vendor.example/abouts/helper.html";

	Handler handlerweb = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 404) {
				myprogressdlg.dismiss();
				Toast.makeText(ActivityWebHelp_yy.this, "获取数据失败", Toast.LENGTH_LONG).show();
			}
		}
	};

}
