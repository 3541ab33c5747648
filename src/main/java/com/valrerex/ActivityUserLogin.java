/*
 * Login screen that fills the user name from a mtel extra and hands its title, buttons, input
 * fields and root layout to HeadMenuOption. A separate button opens password retrieval.
 */
package com.valrerex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 登录页: 登录、注册与头部登录面板共用 HeadMenuOption 的处理(头部按钮不显示)
 */
public class ActivityUserLogin extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		EditText etUserName = (EditText) findViewById(R.id.etUserName);
		//注册成功后带入手机号
		etUserName.setText(getIntent().getStringExtra("mtel"));
		// The four ImageViews are new and attached to no layout. The null argument fills the slot
		// between tvTitle and btnLogin.
		new HeadMenuOption(this, new ImageView(this), new ImageView(this), new ImageView(this), new ImageView(this),
				(JY_11dwApplication) getApplication(), (TextView) findViewById(R.id.tvTitle), null,
				(Button) findViewById(R.id.btnLogin), (Button) findViewById(R.id.btnReg), etUserName,
				(EditText) findViewById(R.id.etPassword), (RelativeLayout) findViewById(R.id.rlRoot));
		//找回密码
		findViewById(R.id.btnRetrievepw).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityUserLogin.this, ActivityRetrievepw.class));
			}
		});
	}
}
