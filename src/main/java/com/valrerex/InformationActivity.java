package com.valrerex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerex.PrivateView.MyProcessDialog;

/**
 * 安全资讯
 */
public class InformationActivity extends Activity {
	private String url = "http://app.vendor.example/abouts/news.html";
	private MyProcessDialog myprogressdlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_yy);
		myprogressdlg = new MyProcessDialog(this);
		((TextView) findViewById(R.id.tvHeadtitle)).setText("安全资讯");
		findViewById(R.id.tvAppname).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		myprogressdlg.show("正在载入...", true);
		WebView web = (WebView) findViewById(R.id.web_main);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				myprogressdlg.dismiss();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				myprogressdlg.dismiss();
				Toast.makeText(InformationActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
			}
		});
		web.loadUrl(url);
	}
}
