/*
 * Builds a five-tab bottom navigation bar by inflating a layout of BtnImageUpTextDown children,
 * labelling each tab and giving it a normal and a pressed image through setClickResult. Each tab's
 * click listener starts its target activity with an explicit intent from the hosting context. It
 * then finishes the host unless the host is exempt, so switching tabs replaces screens instead of
 * stacking them. The host screen calls setCurrentBtn with a label to show its own tab in the
 * pressed style.
 */
package com.valrerex.PrivateView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valrerex.ActivityForFind;
import com.valrerex.ActivityHome;
import com.valrerex.ActivityMemberList;
import com.valrerex.ActivityMyCenter;
import com.valrerex.R;
import com.valrerex.easemob.chatuidemo.activity.MainActivity;

public class BottomMenuView extends LinearLayout {
	/**
	 * The hosting context is used to start activities and, cast to Activity, to finish the current
	 * screen. A host that a listener does not exempt must therefore be an Activity.
	 */
	private Context mContext;
	private BtnImageUpTextDown btn_home;
	private BtnImageUpTextDown btn_msg;
	private BtnImageUpTextDown btn_member;
	private BtnImageUpTextDown btn_mycenter;
	private BtnImageUpTextDown btn_found;

	public BottomMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot true places the inflated children inside this LinearLayout, which is why
		// findViewById on this view finds the five buttons below.
		LayoutInflater.from(context).inflate(R.layout.bottom_menu5, this, true);
		mContext = context;
		btn_home = (BtnImageUpTextDown) findViewById(R.id.btn_home);
		btn_msg = (BtnImageUpTextDown) findViewById(R.id.btn_msg);
		btn_member = (BtnImageUpTextDown) findViewById(R.id.btn_member);
		btn_mycenter = (BtnImageUpTextDown) findViewById(R.id.btn_mycenter);
		btn_found = (BtnImageUpTextDown) findViewById(R.id.btn_found);

		btn_home.setText("首页");
		btn_msg.setText("消息");
		btn_found.setText("发现");
		btn_member.setText("成员");
		btn_mycenter.setText("我的");

		// The false argument puts every tab in its normal image and colour first; setCurrentBtn
		// later switches one of them to the pressed pair.
		btn_home.setClickResult(R.drawable.bottommenu_index,
				R.drawable.bottommenu_index_btn, 0xFF666666, 0xFF189CFB, false);
		btn_msg.setClickResult(R.drawable.bottommenu_information,
				R.drawable.bottommenu_information_btn, 0xFF666666, 0xFF189CFB,
				false);
		btn_found.setClickResult(R.drawable.bottommenu_find,
				R.drawable.bottommenu_find_btn, 0xFF666666, 0xFF189CFB, false);
		btn_member.setClickResult(R.drawable.bottommenu_member,
				R.drawable.bottommenu_member_btn, 0xFF666666, 0xFF189CFB, false);
		btn_mycenter.setClickResult(R.drawable.bottommenu_my,
				R.drawable.bottommenu_my_btn, 0xFF666666, 0xFF189CFB, false);
		btn_mycenter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(mContext, ActivityMyCenter.class);
				mContext.startActivity(intent);
				// ActivityHome is never finished by any tab, so it stays under the other screens;
				// ActivityMyCenter is kept only when it reopens itself.
				if (mContext.getClass() != ActivityMyCenter.class
						&& mContext.getClass() != ActivityHome.class) {
					((Activity) mContext).finish();
				}
			}
		});
		btn_home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(mContext, ActivityHome.class);
				mContext.startActivity(intent);
				// The home tab finishes every host except ActivityHome, so the stack drops back to
				// the single home screen.
				if (mContext.getClass() != ActivityHome.class) {
					((Activity) mContext).finish();
				}
			}
		});
		btn_msg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// The message tab opens MainActivity, and the keep-alive check tests for
				// MainActivity. A host of type MainActivity is therefore kept when it
				// reopens itself.
				intent.setClass(mContext, MainActivity.class);
				mContext.startActivity(intent);
				if (mContext.getClass() != MainActivity.class
						&& mContext.getClass() != ActivityHome.class) {
					((Activity) mContext).finish();
				}
			}
		});
		btn_found.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(mContext, ActivityForFind.class);
				mContext.startActivity(intent);
				// This check tests for ActivityForFind, so ActivityForFind is kept
				// when this tab is clicked from it.
				if (mContext.getClass() != ActivityForFind.class
						&& mContext.getClass() != ActivityHome.class) {
					((Activity) mContext).finish();
				}
			}
		});
		btn_member.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(mContext, ActivityMemberList.class);
				mContext.startActivity(intent);
				if (mContext.getClass() != ActivityMemberList.class
						&& mContext.getClass() != ActivityHome.class) {
					((Activity) mContext).finish();
				}
			}
		});

	}

	/**
	 * Matches the exact labels set in the constructor. An unknown label changes nothing and a null
	 * label throws NullPointerException. Tabs already highlighted are not reset, so one call per
	 * screen is expected.
	 */
	public void setCurrentBtn(String btntxt) {
		if (btntxt.equals("首页"))
			btn_home.setCurrentbtn();
		if (btntxt.equals("消息"))
			btn_msg.setCurrentbtn();
		if (btntxt.equals("成员"))
			btn_member.setCurrentbtn();
		if (btntxt.equals("我的"))
			btn_mycenter.setCurrentbtn();
		if (btntxt.equals("发现"))
			btn_found.setCurrentbtn();
	}
}
