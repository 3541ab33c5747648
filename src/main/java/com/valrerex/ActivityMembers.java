/*
 * Acts as the members hub screen: onCreate sets the layout, then wires the header, login panel and
 * bottom bar, then fills a navigation list. The header and bottom views are handed to
 * HeadMenuOption and BottomMenuOption. A mask view is shown only while the login panel is open,
 * and tapping it closes the panel. The list has three fixed entries, each holding a prepared
 * intent that is started when its row is tapped.
 */
package com.valrerex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrerex.Model.MemuNaviModel;
import com.valrerex.PrivateView.BtnImgLeftTxtRight;
import com.valrerex.PrivateView.LoginView;
import com.valrerex.PrivateView.LoginView.onStatusListener;
import com.valrerex.PrivateView.MyProcessDialog;

import java.util.ArrayList;

public class ActivityMembers extends Activity {

	String tag="MainActivityMembers";
	RelativeLayout rlRoot;
	TextView tvTitle;
	Button btnLogin;
	Button btnReg;
	EditText etUserName;
	EditText etPassword;
	ListView lvmemunavi;
	BtnImgLeftTxtRight btnMenber;
	BtnImgLeftTxtRight btnFind;
	BtnImgLeftTxtRight button_targetlocation;
	JY_11dwApplication app;
	ImageView btnMoreopt;
	LoginView mLoginView;
	ImageView btn_head_search;
	ImageView applog;
	ImageView btn_addmember;
	NaviAdapter naviadapter;
	MyProcessDialog progressdialog;
	View view_mask;
	ArrayList<MemuNaviModel> datalist = new ArrayList<MemuNaviModel>();
	
	private void mainViewInit(){
		
		app=(JY_11dwApplication)getApplication();
		rlRoot = (RelativeLayout) findViewById(R.id.rl_main_members);
		etUserName = (EditText) findViewById(R.id.etUserName);
		etPassword = (EditText) findViewById(R.id.etPassword);
		btnMoreopt = (ImageView)findViewById(R.id.btnMoreopt);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		btn_addmember = (ImageView)findViewById(R.id.btn_addmember);
		btn_head_search = (ImageView)findViewById(R.id.btn_head_search);
		
		mLoginView = (LoginView)findViewById(R.id.mLoginView);
		view_mask = findViewById(R.id.view_mask);
		applog = (ImageView)findViewById(R.id.applog);
		btnReg = (Button) findViewById(R.id.btnReg);
		
		// The header views, login fields and root layout go to HeadMenuOption; the instance is not
		// kept, and nothing here refers to it later.
		new HeadMenuOption(this,applog,btn_head_search,btn_addmember,btnMoreopt,
				(JY_11dwApplication)getApplication(),tvTitle,mLoginView,btnLogin,
				btnReg,etUserName,etPassword,rlRoot);
        mLoginView.setEnabled(true);
        
        // A tap on the mask only closes the login panel if it is currently shown; otherwise it
        // does nothing.
        view_mask.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if( mLoginView.isShow()){
					mLoginView.dismiss();
				}				
			}
		}); 
        // Keeps the mask in step with the login panel: visible on show, gone on dismiss, so it
        // only takes taps while the panel is open.
        mLoginView.setOnStatusListener(new onStatusListener() {
			
			@Override
			public void onShow() {
				view_mask.setVisibility(View.VISIBLE);				
			}
			
			@Override
			public void onDismiss() {
				view_mask.setVisibility(View.GONE);		
			}
		});
        btnMenber = (BtnImgLeftTxtRight)findViewById(R.id.btnMember);
        btnFind = (BtnImgLeftTxtRight)findViewById(R.id.btnFind);
        button_targetlocation = (BtnImgLeftTxtRight)findViewById(R.id.button_targetlocation);        
		// btnMenber fills two argument positions, along with a drawable id; like the header
		// helper, this instance is not stored.
		new BottomMenuOption(this,button_targetlocation,btnFind,btnMenber,btnMenber,R.drawable.chengyuans);	
        
		
	}
	
	/**
	 * Entry order in datalist is the row order, and the click handler maps a row position back
	 * into datalist, so entries must be added here before the adapter is bound.
	 */
	private void initMenu(){
		lvmemunavi = (ListView)findViewById(R.id.lvmemunavi);
		datalist.add(new MemuNaviModel("成员列表",R.drawable.chengyuanliebiao_1,new Intent(this,ActivityMemberList.class),null));
		datalist.add(new MemuNaviModel("成员审核",R.drawable.renyuanshenhe,new Intent(this,ActivityMemberApplys.class),null));
		datalist.add(new MemuNaviModel("添加成员",R.drawable.chengyuantianjia_1,new Intent(this,ActivityAddMember.class),null));
		
		naviadapter = new NaviAdapter(this,datalist);
		naviadapter.setListView(lvmemunavi);
		lvmemunavi.setAdapter(naviadapter);
		lvmemunavi.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Each intent is built once in initMenu and reused on every tap of its row.
				Intent tmpintent = datalist.get(arg2).intent;
				startActivity(tmpintent);
				
			}
			
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_activity_members);
		
		// Must follow setContentView, since every findViewById in both init methods needs the
		// inflated layout.
		mainViewInit();
		initMenu();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_activity_members, menu);
		return true;
	}
}
