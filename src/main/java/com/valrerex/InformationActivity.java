/*
 * Help web screen with its url field set in an instance initializer and a title extra added before
 * the inherited onCreate runs.
 */
package com.valrerex;

import android.os.Bundle;

import com.valrerex.yy.ActivityWebHelp_yy;

/**
 * 安全资讯: 与帮助页同一个网页界面, 换标题和网址
 */
public class InformationActivity extends ActivityWebHelp_yy {
	{
		url = "http://app.vendor.example/abouts/news.html";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("title", "安全资讯");
		super.onCreate(savedInstanceState);
	}
}
