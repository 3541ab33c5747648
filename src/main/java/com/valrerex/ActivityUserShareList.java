/*
 * Shows one user's shared posts in a pull-to-refresh list, with a header holding that user's name
 * and portrait and a footer that loads the next page. initdatalist fetches a page on a worker
 * thread and posts the raw response to the handler, which parses it on the main thread, replaces
 * or extends dataList according to pageindex, and rebinds a new adapter. A location client
 * delivers the device position; each fix is stored in mylatlng and pushed into the current
 * adapter, and the handler hands it to every adapter it builds. onCreate must run initView before
 * initListView, because initListView uses headerview, tv_username and lv set up there.
 */
package com.valrerex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.valrerex.Model.ShareModel;
import com.valrerex.Model.sharesModel;
import com.valrerex.PrivateView.ImagePreview;
import com.valrerex.PrivateView.MyProcessDialog;
import com.valrerex.PrivateView.PopupWindowUti;
import com.valrerex.PrivateView.RTPullListView;
import com.valrerex.Utility.HttpClientUti;
import com.valrerex.Utility.JsonUtil;
import com.valrerex.Utility.StringCheck;
import com.valrerex.Utility.YLog;
import com.valrerex.cache.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityUserShareList extends Activity{
	
	RTPullListView lv;
	String tag="ActivityShareList";
	/**
	 * Holds every share loaded so far: page 0 replaces it with the parsed list, and later pages
	 * are appended to it.
	 */
	private List<ShareModel> dataList = new ArrayList<ShareModel>();
	private ProgressBar moreProgressBar;
	TextView tvAppname,tvHeadtitle,tv_username;
	ImageView ivWrite,ivPhoto,iv_userportrait;
	
	/**
	 * pageindex is zero-based. A refresh resets it to 0 and a footer click adds 1. pagesize goes
	 * into the request URL, so each page asks for 20 items.
	 */
	int pageindex=0,pagesize=20;

	View headerview;
	PopupWindowUti pop;
	UserSharesListAdapter shareadp;
	RelativeLayout rlRoot;
	ImagePreview imagePreview;
	
	ImageLoader imageLoader ;
	
	MyProcessDialog processdlg;
	
	/**
	 * Stays null until the first location callback, so the adapter gets no position before that.
	 */
	LatLng mylatlng=null;
	String myAddress=null;
	public LocationClient mLocClient;

	/**
	 * These are the message codes that initdatalist sends and the handler tests.
	 */
	private static final int GETSHARESUCC  = 1;
	private static final int GETSHAREFAIL=4;
	/**
	 * SHAREIMGRESULT is the request code for the image-share screen and is matched in
	 * onActivityResult.
	 */
	final int SHAREIMGRESULT=5001,SHARETXTRESULT=5002;
	Date getLatlngtime=new Date();
	
	/**
	 * Both progress indicators are hidden first, so every response, whether it succeeded or
	 * failed, ends the loading state.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			processdlg.dismiss();
			moreProgressBar.setVisibility(View.GONE);
			
			if(msg.what==GETSHARESUCC){
				
				String sdata=msg.obj.toString();
				
				// Failures come inside the response body with a "fail:" prefix.
				// "fail:userlogouted" opens the login screen and closes this one.
				if(sdata.contains("fail:")){
					YLog.e(tag, "get shares fail");
					if(sdata.contains("fail:userlogouted")){
						Intent intent=new Intent();
						intent.setClass(ActivityUserShareList.this,ActivityUserLogin.class);
						startActivity(intent);
						finish();
					}
					lv.onRefreshComplete();
					return ;
				}
				try{
					sharesModel ssm=JsonUtil.fromJson(sdata, sharesModel.class);
					// For example, with pageindex 2 the parsed 20 items are appended to the 40
					// already held, giving 60. With page 0 the list object itself is swapped for
					// the parsed one.
					if(pageindex>0) dataList.addAll(ssm.share); else dataList=ssm.share;
					shareadp=new UserSharesListAdapter(ActivityUserShareList.this, dataList,imagePreview,rlRoot,lv);
					// getLatlngtime is set when the field is created, so in practice only mylatlng
					// decides whether the adapter gets a position.
					if(mylatlng!=null&&getLatlngtime!=null){
						shareadp.setMyLatlng(mylatlng, getLatlngtime);
					}
					shareadp.setListView(lv);
					lv.setAdapter(shareadp);
					shareadp.notifyDataSetChanged();				
					lv.onRefreshComplete();
					YLog.i(tag, "refreshshare");
				}catch (Exception ex) {
					YLog.e(tag, "handler.1:"+ex.getStackTrace().toString());
					ex.printStackTrace();
					lv.onRefreshComplete();
					Toast.makeText(ActivityUserShareList.this,"载入分享失败", Toast.LENGTH_LONG).show();
				}
			}
			// This code is sent when the response has no value. The dialogs were already dismissed
			// above, so only the toast remains to show.
			if(msg.what==GETSHAREFAIL){
				Toast.makeText(ActivityUserShareList.this,"载入分享失败", Toast.LENGTH_LONG).show();
			}
			
		}
	};
	/**
	 * Filled from the "username" extra in onCreate. It is used for the title, the request URL and
	 * the portrait path.
	 */
	private String username="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must be read before initView, which compares it with the signed-in user and shows
		// it as the title.
		username=getIntent().getStringExtra("username");
		
		setContentView(R.layout.activity_user_shares_list);
		imageLoader = new ImageLoader(this);
		pop=new PopupWindowUti(ActivityUserShareList.this);
		processdlg = new MyProcessDialog(ActivityUserShareList.this);
		initView();
		
		initListView(ActivityUserShareList.this);
		
		initdatalist();

		// The preview is built on rlRoot and closed at once, so the back-key handler can ask
		// whether it is showing.
		imagePreview=new ImagePreview(ActivityUserShareList.this, rlRoot);
		imagePreview.close();
		getCurrentLatLng();
	}
	
	/**
	 * Shows a loading dialog and fetches page pageindex on a new thread. pageindex is read when
	 * the thread runs, so callers change it before calling.
	 */
	private void initdatalist(){
		processdlg.show("正在载入......",true);
		
		new Thread(){
		public void run(){
			JY_11dwApplication app=((JY_11dwApplication)getApplication());
			String sharesUrl="http://api.example:6111/getmyaxshares/"+username+"/"+pageindex+"/"+pagesize;
			String result=new HttpClientUti(ActivityUserShareList.this).Get(sharesUrl,app);
			// A result with no value goes to GETSHAREFAIL. Anything else, including "fail:"
			// bodies, goes to GETSHARESUCC for the handler to inspect.
			if(!StringCheck.HasVal(result)){
				handler.sendMessage(Message.obtain(handler, GETSHAREFAIL, result));
			}else{
				handler.sendMessage(Message.obtain(handler, GETSHARESUCC, result));
			}
		}
		}.start();
	}
	
	private void initView(){
		rlRoot=(RelativeLayout)findViewById(R.id.rlRoot);
		
		tvAppname=(TextView)findViewById(R.id.tvAppname);
		tvAppname.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		tvHeadtitle=(TextView)findViewById(R.id.tvHeadtitle);
		tvHeadtitle.setText(username);
		ivWrite=(ImageView)findViewById(R.id.ivWrite);

		ivPhoto=(ImageView)findViewById(R.id.ivPhoto);
		// The photo button is hidden here, so its listener below runs only if the view is made
		// visible again.
		ivPhoto.setVisibility(View.GONE);
		ivPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent=new Intent();
				intent.setClass(ActivityUserShareList.this, ActivityShareimg.class);
				if(mylatlng!=null){
					intent.putExtra("lat",mylatlng.latitude );
					intent.putExtra("lng", mylatlng.longitude);
				}
				if(StringCheck.HasVal(myAddress)){
					intent.putExtra("myAddress",myAddress );
				}
				startActivityForResult(intent,SHAREIMGRESULT);
			}
		});
		
		
		lv=(RTPullListView)findViewById(R.id.lvShares);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				
			}
		});
		
		// The header is inflated here but attached to the list in initListView.
		headerview = LayoutInflater.from(ActivityUserShareList.this)
				.inflate(R.layout.view_sharelistheader, null);
		tv_username=(TextView)headerview.findViewById(R.id.tv_username);
		MemberAliasDBOperator membdb=MemberAliasDBOperator.getInstance(this);
		MemberAliasInit mainit=new MemberAliasInit(this,membdb);
		JY_11dwApplication app=((JY_11dwApplication)getApplication());
		// On the signed-in user's own page the stored nickname is shown. For other users,
		// MemberAliasInit fills both views with the alias it looks up.
		if(username.equals(app.getCurrentUsername())){
			tvHeadtitle.setText(ConfigSettings.getCurrNickName(this));
			tv_username.setText(ConfigSettings.getCurrNickName(this));
		}else{
			mainit.getAlias(tvHeadtitle, username);
			mainit.getAlias(tv_username, username);	
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		YLog.i(tag, "requestCode:"+requestCode+" resultCode:"+resultCode);

		// Only the image-share result is handled. The list reloads when that screen returns
		// shareresult "true".
		switch(requestCode){
		case SHAREIMGRESULT:
			if(data!=null){
				YLog.i(tag, "data!=null");
				if(data.getStringExtra("shareresult").equals("true")){
					YLog.i(tag, "refreshshare5001");
					initdatalist();
				}
			}
			break;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		YLog.i(tag, "refreshshare: onNewIntent5001");
		// When this activity is reused with "shareok" set to true, the list reloads.
		if(intent!=null&&intent.getBooleanExtra("shareok", false)){
			YLog.i(tag, "refreshshare: shareok");
			initdatalist();
		}
		super.onNewIntent(intent);
	}

	private class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null){
				return ;
			}
			
			
			// Each fix overwrites the last one, and an existing adapter gets the new position and
			// redraws.
			mylatlng=new LatLng(location.getLatitude(), location.getLongitude());
			getLatlngtime=new Date();
			if(shareadp!=null){
				shareadp.setMyLatlng(mylatlng, getLatlngtime);
				shareadp.notifyDataSetChanged();
			}
			YLog.i(tag, "location running");
		}
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	private void getCurrentLatLng(){
		YLog.i(tag, "getDistance3");
		mLocClient = new LocationClient(getApplicationContext());
		
		MyLocationListenner myListener = new MyLocationListenner();
		mLocClient.registerLocationListener(myListener); //注册监听函数

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);//打开gps
		option.setCoorType("bd09ll"); //设置坐标类型
		// 1000*60*5 = 300000 ms, so updates repeat every five minutes, in bd09ll coordinates.
		option.setScanSpan(1000*60*5);
		option.setNeedDeviceDirect(true);
		
		option.disableCache(true);
		
		mLocClient.setLocOption(option);
		mLocClient.start();

		// This asks for a fix right away instead of waiting for the first interval.
		mLocClient.requestLocation();

	}
	
	private void initListView(Context context) {

		iv_userportrait=(ImageView)headerview.findViewById(R.id.iv_userportrait);
		iv_userportrait.setImageResource(R.drawable.default_face);
		iv_userportrait.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("username", username);
				intent.setClass(ActivityUserShareList.this, ActivityMemberOption.class);
				startActivity(intent);
			}
		});
		
		JY_11dwApplication app=(JY_11dwApplication)getApplication();
		
		// Same value as username. The signed-in user sees their nickname if one is stored.
		String uname=getIntent().getStringExtra("username");
		if(uname.equals(app.getCurrentUsername())){
			if(StringCheck.HasVal(ConfigSettings.getCurrNickName(this))){
				uname=ConfigSettings.getCurrNickName(this);
			}
		}
		tv_username.setText(uname);

		// The portrait key is built from the username. The loader displays it at size 200.
		String url = username+":userappfiles/userfiles/"+username+"/portrait.jpg";
		imageLoader.DisplayImageSetSize(url, iv_userportrait,false,200);
		
		lv.addHeaderView(headerview);
	
		// footerView
		View view = LayoutInflater.from(ActivityUserShareList.this)
				.inflate(R.layout.list_footview, null);
		RelativeLayout footerView = (RelativeLayout) view
				.findViewById(R.id.list_footview);
		moreProgressBar = (ProgressBar) view
				.findViewById(R.id.footer_progress);
		lv.addFooterView(footerView);
		// A pull-to-refresh empties the list and reloads from page 0.
		lv.setonRefreshListener(new RTPullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				dataList.clear();
				pageindex=0;
				initdatalist();
			}
		});
		// The footer shows its spinner and requests the next page. The handler hides the spinner
		// when the response arrives.
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moreProgressBar.setVisibility(View.VISIBLE);
				pageindex++;
				initdatalist();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Stopping the client ends the location callbacks, which would otherwise still reach this
		// activity's adapter.
		if(mLocClient!=null){
			mLocClient.stop();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open image preview first and otherwise finishes. Returning true consumes
		// the key.
		YLog.i(tag, "keyCode:"+keyCode+"  "+imagePreview.isShow());
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN){
			if(imagePreview!=null&&imagePreview.isShow()){
				imagePreview.close();
			}else{
				finish();	
			}
			return true;
		}
			return super.onKeyDown(keyCode, event);
	}	
}
