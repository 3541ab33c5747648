/*
 * Reuses the pickup plan list for medication plans. planType is set to "2" before the inherited
 * onCreate runs, and the header title is changed after it. Tapping a plan opens the check screen
 * with that record as a serializable extra, and submit opens the new-plan screen.
 */
package com.valrerex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrerex.Model.dqq.BabyInfo_dqq;

/**
 * 服药计划列表：与接送计划列表相同，计划类型为2
 */
public class ActivityBabyPlanFuYaoDisplay_dqq extends ActivityBabyPlanJieSongDisplay_dqq {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		planType = "2";
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.tv_Headtitle)).setText("服药计划列表");
	}

	@Override
	protected void showNote(BabyInfo_dqq babyInfo) {
		Intent intent = new Intent(this, ActivityBabyPlanFuYaoCheck_dqq.class);
		intent.putExtra("babyInfo", babyInfo);
		startActivity(intent);
	}

	@Override
	public void submit(View v) {
		startActivity(new Intent(this, ActivityBabyPlanFuYao_dqq.class));
	}
}
