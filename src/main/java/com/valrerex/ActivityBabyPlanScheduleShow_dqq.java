/*
 * Week timetable host: an ActivityGroup that embeds one day activity at a time below a row of day
 * buttons tagged "1" to "7". The person name from the launch intent is stored in the application
 * before any day page starts. The selected tag is kept in currIndex so that update can open the
 * editor for that day and that person.
 */
package com.valrerex;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valrerex.scheduleshow.dqq.friView_dqq;
import com.valrerex.scheduleshow.dqq.monView_dqq;
import com.valrerex.scheduleshow.dqq.satView_dqq;
import com.valrerex.scheduleshow.dqq.sunView_dqq;
import com.valrerex.scheduleshow.dqq.thuView_dqq;
import com.valrerex.scheduleshow.dqq.tueView_dqq;
import com.valrerex.scheduleshow.dqq.wedView_dqq;
import com.valrerex.util.dqq.UtilDqq;

/**
 * 一周课程表：周一…周日按钮（tag "1"…"7"）选中某天，把当天课程页面放在按钮下方，编辑修改选中的那天
 */
public class ActivityBabyPlanScheduleShow_dqq extends ActivityGroup {

	private static final Class<?>[] DAYS = {monView_dqq.class, tueView_dqq.class, wedView_dqq.class, thuView_dqq.class,
			friView_dqq.class, satView_dqq.class, sunView_dqq.class};
	private String name, currIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_babyplan_schedule_show_dqq);
		findViewById(R.id.tvAppname).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		name = getIntent().getStringExtra("name");
		// 各天页面通过getUser_2()取要显示的人员
		((JY_11dwApplication) getApplication()).setUser_2(name);
		String date = getIntent().getStringExtra("date");
		// The date extra must be one of the tag strings. Without it, the tag comes from
		// UtilDqq.getNowWeek().
		day(findViewById(R.id.ll_schedule_week).findViewWithTag(date != null ? date : String.valueOf(UtilDqq.getNowWeek())));
	}

	public void day(View v) {
		currIndex = (String) v.getTag();
		((TextView) findViewById(R.id.tvHeadtitle)).setText(((Button) v).getText());
		ViewGroup page = (ViewGroup) findViewById(R.id.fl_schedule_day);
		page.removeAllViews();
		// Tag "1" maps to DAYS[0] (Monday) and "7" to DAYS[6]. The tag is also the local activity
		// id. The old page view is removed first so only one day shows at a time.
		page.addView(getLocalActivityManager().startActivity(currIndex, new Intent(this, DAYS[Integer.parseInt(currIndex) - 1]))
				.getDecorView());
	}

	public void update(View v) {
		Intent intent = new Intent(this, ActivityBabyPlanScheduleUpdate_dqq.class);
		intent.putExtra("currIndex", currIndex);
		intent.putExtra("name", name);
		startActivity(intent);
	}
}
