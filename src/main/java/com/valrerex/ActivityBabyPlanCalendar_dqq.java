/*
 * Month calendar grid: the first seven cells are weekday headers, then blank cells up to the
 * month's first weekday, then the day numbers. showMonth rebuilds the days list that the adapter
 * wraps and refreshes it. Tapping a day cell starts the activity-plan screen with a one-element
 * scheduleDate list built from the shown month and that day.
 */
package com.valrerex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.valrerex.util.dqq.NumberHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * 活动计划日历：点击某天新增当天的活动计划
 */
public class ActivityBabyPlanCalendar_dqq extends BaseActivity_dqq {

	private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
	/**
	 * After each showMonth call this points at day 1 of the shown month, so its yyyy-MM prefix and
	 * weekday match the grid on screen.
	 */
	private Calendar month = Calendar.getInstance();
	private ArrayList<String> days = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private TextView tvMonth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_babyplan_calendar_dqq);
		findViewById(R.id.tvAppname).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvMonth = (TextView) findViewById(R.id.tv_calendar_month);
		GridView gv = (GridView) findViewById(R.id.gv_calendar);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, days);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0–6 are the weekday headers and blank cells hold "", so both are
				// ignored and parseInt only ever sees day numbers.
				if (position < WEEK.length || days.get(position).length() == 0) {
					return;
				}
				ArrayList<String> scheduleDate = new ArrayList<String>();
				scheduleDate.add(new SimpleDateFormat("yyyy-MM-").format(month.getTime())
						+ NumberHelper.LeftPad_Tow_Zero(Integer.parseInt(days.get(position))));
				Intent intent = new Intent(ActivityBabyPlanCalendar_dqq.this, ActivityBabyPlanHuoDong_dqq.class);
				intent.putStringArrayListExtra("scheduleDate", scheduleDate);
				startActivity(intent);
			}
		});
		showMonth(0);
	}

	private void showMonth(int add) {
		// Setting day 1 before adding months keeps DAY_OF_WEEK on the 1st and stops a date like
		// the 31st from being clamped into a shorter month.
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.add(Calendar.MONTH, add);
		tvMonth.setText(new SimpleDateFormat("yyyy年MM月").format(month.getTime()));
		days.clear();
		days.addAll(Arrays.asList(WEEK));
		// Calendar.SUNDAY is 1, so a month starting on Wednesday (4) gets three blanks and its 1st
		// sits under "三".
		for (int i = Calendar.SUNDAY; i < month.get(Calendar.DAY_OF_WEEK); i++) {
			days.add("");
		}
		for (int d = 1; d <= month.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
			days.add(String.valueOf(d));
		}
		adapter.notifyDataSetChanged();
	}

	public void lastMonth(View v) {
		showMonth(-1);
	}

	public void nextMonth(View v) {
		showMonth(1);
	}

	public void list(View v) {
		startActivity(new Intent(this, ActivityBabyPlanHuoDongDisplay_dqq.class));
	}
}
