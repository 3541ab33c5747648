/*
 * Builds an about screen: a header titled in code, an app-name view that closes the screen when
 * tapped, and a list with one row per entry of anxin_feature. Each row is a one-entry map bound
 * through SimpleAdapter. Taps are dispatched by row position. Row 0 opens this app's store
 * listing, and rows 1 to 3 start one of three web-page activities, passing a "title" extra that
 * the target shows in its header.
 */
package com.valrerex.yy;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valrerex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityAboutAnxin_yy extends Activity {
	TextView tvAppname;
	TextView tvTitle;
	/**
	 * Order matters: an entry's index is the list position handled by the matching case below, so
	 * inserting or reordering here changes which screen each row opens.
	 */
	String anxin_feature[] = { "去评分", "功能介绍", "帮助与反馈", "条款和隐私政策" };// 导航内容
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.anxin_yy);
		tvAppname = (TextView) findViewById(R.id.tvAppname);
		tvTitle = (TextView) findViewById(R.id.tvHeadtitle);
		tvTitle.setText("关于安信");
		// The app-name view works as the back control for this screen.
		tvAppname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Builds one map per label under the key "information_name"; that key must match the
		// from-array given to SimpleAdapter, which copies the value into R.id.inf_text of each
		// row.
		List<Map<String, Object>> anxin_information_jugg = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < anxin_feature.length; i++) {
			Map<String, Object> listitem = new HashMap<String, Object>();
			listitem.put("information_name", anxin_feature[i]);
			anxin_information_jugg.add(listitem);
		}
		SimpleAdapter informationAdapter = new SimpleAdapter(this,
				anxin_information_jugg, R.layout.information_list_layout_yy,
				new String[] { "information_name" }, new int[] { R.id.inf_text });
		ListView about_information_list = (ListView) findViewById(R.id.anxin_yy_list);
		about_information_list.setAdapter(informationAdapter);
		about_information_list.setVerticalScrollBarEnabled(true);
		about_information_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Because the maps are added in array order, position equals the index into
				// anxin_feature; a fifth label would fall to default and do nothing.
				switch (position) {
				case 0:
					// A market: URI aimed at this app's own package id.
					Uri uri = Uri.parse("market://details?id=" + getPackageName());
					Intent intent_yy_0 = new Intent(Intent.ACTION_VIEW, uri);
					intent_yy_0.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// With nothing installed that handles market: URIs, startActivity throws
					// ActivityNotFoundException; catching it turns the tap into a no-op instead of
					// a crash.
					try {
						startActivity(intent_yy_0);
					} catch (ActivityNotFoundException e) {
						// 没有可处理的应用市场
					}
					break;
				case 1:
					Intent intent_yy_2 = new Intent();
					// The target activity reads this "title" extra into its header, so it is set
					// to the same text as the row label.
					intent_yy_2.putExtra("title", "功能介绍");
					intent_yy_2.setClass(ActivityAboutAnxin_yy.this, ActivityanxinFunctionIntroduce_yy.class);
					startActivity(intent_yy_2);
					break;
				case 2:
					Intent intent_yy_3 = new Intent();
					intent_yy_3.putExtra("title", "帮助与反馈");
					intent_yy_3.setClass(ActivityAboutAnxin_yy.this,ActivityWebHelp_yy.class);
					startActivity(intent_yy_3);
					break;
				case 3:
					Intent intent_yy_5 = new Intent();
					intent_yy_5.putExtra("title", "条款和隐私政策");
					intent_yy_5.setClass(ActivityAboutAnxin_yy.this,ActivityClause_yy.class);
					startActivity(intent_yy_5);
					break;
				default:
					break;
				}
			}

		});
	}
}
