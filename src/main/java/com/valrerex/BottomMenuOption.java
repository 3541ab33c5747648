/*
 * Wires three bottom menu buttons with default icons and labels, then restyles the current one.
 * CurrentBtn must be stored before the initBtn calls, because initBtn skips the click listener for
 * it. The current icon is set last so it replaces that button's default.
 */
package com.valrerex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.valrerex.PrivateView.BtnImgLeftTxtRight;

/**
 * 底部三项菜单(定位、发现、成员)。当前项换上img_resourceID图标并以蓝字标出;
 * 点击其它项进入对应界面并关闭本界面。
 */
public class BottomMenuOption {
	private final Activity sorceActivity;
	private BtnImgLeftTxtRight CurrentBtn;

	public BottomMenuOption(Activity sorceActivity, BtnImgLeftTxtRight btnlocation, BtnImgLeftTxtRight btnfind,
			BtnImgLeftTxtRight btnMember, BtnImgLeftTxtRight CurrentBtn, int img_resourceID) {
		this.sorceActivity = sorceActivity;
		this.CurrentBtn = CurrentBtn;
		initBtn(btnlocation, R.drawable.weizhis, "定位", ActivityLocation.class);
		initBtn(btnfind, R.drawable.faxians, "发现", ActivityForFind.class);
		initBtn(btnMember, R.drawable.chengyuans, "成员", ActivityMembers.class);
		CurrentBtn.setImgResource(img_resourceID);
		CurrentBtn.setTextColor(0xFF189CFB);
	}

	private void initBtn(BtnImgLeftTxtRight btn, int img_resourceID, String text, final Class<?> target) {
		btn.setImgResource(img_resourceID);
		btn.setText(text);
		if (btn == CurrentBtn)
			return;
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sorceActivity.startActivity(new Intent(sorceActivity, target));
				// Finishing after the start replaces this screen rather than stacking another menu
				// screen on top of it.
				sorceActivity.finish();
			}
		});
	}
}
