/*
 * Home menu list with four plan rows built from the parallel TEXTS and IMAGES arrays, all of Type
 * 1, followed by one Type 2 bottom row, all handed to BabyPlanMainAdapter_dqq. A tap starts
 * TARGETS[position], so the list rows and the TARGETS entries must stay in the same order.
 */
package com.valrerex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valrerex.adpter.dqq.BabyPlanMainAdapter_dqq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 宝贝计划首页
 */
public class ActivityBabyPlanMain_dqq extends BaseActivity_dqq {

	private static final String[] TEXTS = {"接送计划", "服药计划", "活动计划", "自定义计划"};
	private static final int[] IMAGES = {R.drawable.mainicon_member_location, R.drawable.naoling,
			R.drawable.mainicon_sign, R.drawable.main_baobeibg};
	/**
	 * Indexed by list position: entries 0–3 match the four plan rows and entry 4 is the bottom
	 * row, so TARGETS holds one more entry than TEXTS.
	 */
	private static final Class<?>[] TARGETS = {ActivityBabyPlanJieSongDisplay_dqq.class, ActivityBabyPlanFuYaoDisplay_dqq.class,
			ActivityBabyPlanCalendar_dqq.class, ActivityBabyPlanZiDingYiDisplay_dqq.class, ActivityBabyPlanScheduleBabyName_dqq.class};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_babyplan_main_dqq);
		findViewById(R.id.tvAppname).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < TEXTS.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Type tells plan rows (1) from the bottom row (2). The bottom map carries no text or
			// image.
			map.put("Type", 1);
			map.put("text", TEXTS[i]);
			map.put("image", IMAGES[i]);
			list.add(map);
		}
		// 底部一行（item_babyplan_main_bottom_dqq）进入课程表
		Map<String, Object> bottom = new HashMap<String, Object>();
		bottom.put("Type", 2);
		list.add(bottom);
		ListView lv = (ListView) findViewById(R.id.lv_babyplan_main);
		lv.setAdapter(new BabyPlanMainAdapter_dqq(this, list));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(ActivityBabyPlanMain_dqq.this, TARGETS[position]));
			}
		});
	}
}
