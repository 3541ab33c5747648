/*
 * Shows the device's own position on a Baidu map and keeps it updated from a location client.
 * onCreate binds the views, starts the application's location service, wires a button that cycles
 * the display mode and a radio group that picks the marker icon, zooms the map, then starts a
 * LocationClient that reports about once a second. Each fix goes to the inner MyLocationListenner,
 * which fills the info panel texts while the panel is shown, publishes the latest LatLng to
 * RealtimeLacationService, moves the map marker, and centres the map on the first fix only. The
 * mode and marker fields are shared by both listeners, so every reconfiguration carries the other
 * listener's latest choice. onDestroy stops the client and nulls mMapView, which the listener
 * checks so it can drop late fixes.
 */
package com.valrerex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfigeration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.valrerex.Model.UserLactionModel;
import com.valrerex.PrivateView.BtnImgLeftTxtRight;
import com.valrerex.PrivateView.LocationinfosView;
import com.valrerex.PrivateView.MyProcessDialog;
import com.valrerex.PrivateView.PopupWindowUti;
import com.valrerex.Utility.NumUtils;
import com.valrerex.Utility.StringCheck;

import org.apache.log4j.Logger;

public class MainActivity extends BaseActivity {
	
	
	/**
	 * Starts as NORMAL in onCreate and is read by the radio listener as well, so changing the icon
	 * keeps the current mode.
	 */
	private MyLocationConfigeration.LocationMode mCurrentMode;
	
	/**
	 * Read by the mode button on every switch, so a custom icon chosen in the radio group survives
	 * mode changes.
	 */
	BitmapDescriptor mCurrentMarker;
	
	BaiduMap mBaiduMap; //百度地图

	MapView mMapView; //百度地图视图
	
	Button requestLocButton; //地图定位模式切换
	
	Button btnReg;//注册按钮
	
	Button btnLogin;//登录按钮
	
	BtnImgLeftTxtRight button_targetlocation;//目标位置
	
	BtnImgLeftTxtRight btnMember;//目标成员管理
	
	BtnImgLeftTxtRight btnFind;//报警
	
	Button button_targetHislocation;//目标历史位置
	
	RadioGroup.OnCheckedChangeListener radioButtonListener;
	
	LocationClient mLocClient;
	
	LocationinfosView mLocationinfoView;
	
	JY_11dwApplication app;
	
	Logger log4;
	TextView tvTitle;
	
	ImageView btn_addmember;
	EditText etUserName;
	EditText etPassword;
	
	RelativeLayout rlRoot;
	
	Button btnText;
	ImageView applog;
	
	TextView tvspeed,tvspeedunit,tvdatatime,tvlatlng,tvaccuracy;
	LinearLayout lllocinfo;
	ImageView btn_head_search;
	
	ImageView btnMoreopt;
	
	PopupWindowUti pop;
	
	MyProcessDialog progressdialog;
	
	View view_mask;
	
	/**
	 * Must run after setContentView, because findViewById searches the layout set there.
	 */
	private void mainViewInit()
	{
		rlRoot = (RelativeLayout)findViewById(R.id.rl_main);
		btnLogin=(Button)findViewById(R.id.btnLogin);
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		btnMember=(BtnImgLeftTxtRight)findViewById(R.id.btnMember); 
		btnFind=(BtnImgLeftTxtRight)findViewById(R.id.btnFind); 
		button_targetlocation=(BtnImgLeftTxtRight)findViewById(R.id.button_targetlocation); 
		mLocationinfoView = (LocationinfosView)findViewById(R.id.mLocationinfoView);
		
		tvspeed = (TextView) findViewById(R.id.tvspeed);
		tvspeedunit = (TextView) findViewById(R.id.tvspeedunit);
		tvaccuracy = (TextView) findViewById(R.id.tvaccuracy);
		tvlatlng = (TextView) findViewById(R.id.tvlatlng);
		tvdatatime = (TextView) findViewById(R.id.tvdatatime);
		
		lllocinfo = (LinearLayout) findViewById(R.id.lllocinfo);
				
		applog = (ImageView) findViewById(R.id.applog);
		btnReg=(Button)findViewById(R.id.btnReg); 
		btnText=(Button)findViewById(R.id.btnText); 
		etUserName = (EditText)findViewById(R.id.etUserName);
		etPassword =(EditText)findViewById(R.id.etPassword);
		TextView tvAppname=(TextView)findViewById(R.id.tvAppname);
		tvAppname.setText("安信");
		
		TextView tvHeadtitle=(TextView)findViewById(R.id.tvHeadtitle);
		tvHeadtitle.setText("我的位置");
		tvAppname.setText("安信");
		// Tapping the app name closes this activity.
		tvAppname.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();//关闭当前界面
			}
			
		});
		
		view_mask =(View) findViewById(R.id.view_mask);
		
		// Tapping the speed text hides the info panel; it is shown again only when the mode button
		// switches to FOLLOWING.
		tvspeed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mLocationinfoView.dismiss();
			}

		});
		
		// Opens the history map for the logged-in user, passing the username and a display alias.
		btnText.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				 
				Intent intent=new Intent();
				intent.setClass(MainActivity.this, ActivityTargetHistoryMap.class);
				intent.putExtra("username", app.getCurrentUsername());
				String nickname =ConfigSettings.getCurrNickName(MainActivity.this);
				// With an empty saved nickname the username doubles as the alias, so the history
				// screen always gets a non-empty alias whenever the username is set.
				if(StringCheck.EmptyVal(nickname))
				{
					nickname = app.getCurrentUsername();
				}
				intent.putExtra("alias", nickname);
				MainActivity.this.startActivity(intent);
			}
			
		});
	  
	}
	
	
	private void ViewInit(){
		mainViewInit(); 
	}
	
	private void checkLogined(){
		if(TextUtils.isEmpty(app.getCurrentUsername())){//未登录
		}
	}
	
	/** 定位SDK监听函数 */
	public MyLocationListenner myListener = new MyLocationListenner();
	
	UserLactionModel userlocation = new UserLactionModel();
 	
	/**
	 * Cleared on the first fix, so the map is centred once; later fixes move the marker but leave
	 * the view where the user panned it.
	 */
	boolean isFirstLoc = true;// 是否首次定位   
     
	String tag = "MainActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		log4 = Logger.getLogger(JY_11dwApplication.class );
		log4.info("My mainactivity Created");
		 
		app =(JY_11dwApplication)getApplication(); 
		app.startLocationService(new Intent());
		
		pop =  new PopupWindowUti(MainActivity.this);
		
 		ViewInit();
		 
		// 定位模式切换按钮
        requestLocButton = (Button) findViewById(R.id.btnMapLocationStyle);
        // The button text is cleared because the background drawable set on each click shows the
        // state.
        mCurrentMode = com.baidu.mapapi.map.MyLocationConfigeration.LocationMode.NORMAL;
        requestLocButton.setText("");
        View.OnClickListener btnClickListener = new View.OnClickListener() {
            public void onClick(View v) 
            {
                // Cycles NORMAL to FOLLOWING to COMPASS and back to NORMAL. Only the switch into
                // FOLLOWING shows the info panel; the other two hide it if it is showing. Each
                // step passes the same true flag and mCurrentMarker, so only the mode changes.
                switch (mCurrentMode) 
                {
                    case NORMAL:
                        requestLocButton.setBackgroundResource(R.drawable.locationtype_gs);
                        mCurrentMode = com.baidu.mapapi.map.MyLocationConfigeration.LocationMode.FOLLOWING;
                        mBaiduMap
                        .setMyLocationConfigeration(new MyLocationConfigeration(
                                                mCurrentMode, true, mCurrentMarker));
                        
                        mLocationinfoView.show();
                        
                        break;
                    case FOLLOWING:
                    	requestLocButton.setBackgroundResource(R.drawable.locationtype_lp);
                        mCurrentMode = com.baidu.mapapi.map.MyLocationConfigeration.LocationMode.COMPASS;
                        mBaiduMap
                                .setMyLocationConfigeration(new MyLocationConfigeration(
                                        mCurrentMode, true, mCurrentMarker));
                        if(mLocationinfoView.isShow()==true)
                        {
                        	mLocationinfoView.dismiss();
                        }
                        break;
                    case COMPASS:
                    	requestLocButton.setBackgroundResource(R.drawable.locationtype_pt);
                        mCurrentMode = com.baidu.mapapi.map.MyLocationConfigeration.LocationMode.NORMAL;
                        mBaiduMap
                                .setMyLocationConfigeration(new MyLocationConfigeration(
                                        mCurrentMode, true, mCurrentMarker));
                        if(mLocationinfoView.isShow()==true)
                        {
                        	mLocationinfoView.dismiss();
                        }
                        break;
                    default:
                        break;
                    }
                }
            };
        requestLocButton.setOnClickListener(btnClickListener); 
        
        RadioGroup group = (RadioGroup) this.findViewById(R.id.radioGroup);
        // defaulticon clears the marker and customicon loads icon_geo; any other id changes
        // nothing. Both branches reuse mCurrentMode, so the icon can change without resetting the
        // mode.
        radioButtonListener = new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) 
            {
                if (checkedId == R.id.defaulticon) 
                {
                    // 传入null则，恢复默认图标
                	mCurrentMarker = null;
                	mBaiduMap
                            .setMyLocationConfigeration(new MyLocationConfigeration(
                                    mCurrentMode, true, null));
                }
                if (checkedId == R.id.customicon) 
                {
                    // 修改为自定义marker
                	mCurrentMarker = BitmapDescriptorFactory
                            .fromResource(R.drawable.icon_geo);
                	mBaiduMap
                            .setMyLocationConfigeration(new MyLocationConfigeration(
                            		mCurrentMode, true, mCurrentMarker));
                }
            }
        };
        group.setOnCheckedChangeListener(radioButtonListener);
        
        // 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapView);
 		// The zoom is set before any fix arrives; the first-fix recentre at newLatLng keeps it, so
 		// the view opens at level 16 on the user.
 		float zoom =16.0f;//地图放大级别
		mBaiduMap = mMapView.getMap();
		
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(zoom);
		mBaiduMap.setMapStatus(msu);
		
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
 		 
		// 定位初始化   
		mLocClient = new LocationClient(getApplicationContext());
		// The listener is registered before start so that no early fix is missed.
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll is the lat/lng system the Baidu map uses, so fix coordinates go straight into
		// LatLng and MyLocationData without conversion.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A span of 1000 ms means onReceiveLocation is called about once a second while the client
		// runs.
		option.setScanSpan(1000);
		option.setNeedDeviceDirect(true);
		option.disableCache(true);//禁止启用缓存定位 
		
		mLocClient.setLocOption(option);
 		// Started last so the options set above apply from the first request.
 		mLocClient.start();
 	}

	/**
	 * Any message dismisses the progress dialog. For what 104, which the code treats as a failed
	 * login, the title turns to a retry prompt and a popup appears. An obj such as "user noexists"
	 * picks the wrong-credentials text, while a null or other obj gets the generic failure text;
	 * StringCheck.HasVal keeps contains off a null string.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			progressdialog.dismiss();
			
			if(msg.what == 104){//登录失败
				tvTitle.setText("请重新输入");
				tvTitle.setTextColor( 0xAAFF0000);
				String v = (String)msg.obj;
				if(StringCheck.HasVal(v) && v.contains("noexists"))
				{
					pop.Show("抱歉", "登录失败!用户名或密码不正确", rlRoot, null,null, null, null);
				}
				else{
					
					pop.Show("抱歉", "登录失败!", rlRoot, null,null, null, null);
				}
			}
			
		}
		
	};
	
	/**
	 * MapView has to get the activity's pause and resume calls to pause and restart its rendering.
	 */
	@Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
        
    }
    

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }


    /**
     * The client is stopped first so no further callbacks arrive. Nulling mMapView afterwards
     * makes any callback already in flight return early in onReceiveLocation.
     */
    @Override
    protected void onDestroy() {
    	// 退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
     	mBaiduMap.setMyLocationEnabled(false);
 		mMapView.onDestroy();
 		mMapView = null;
        super.onDestroy();
    }

    /**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 100){
					Toast.makeText(getApplicationContext(), (String)msg.obj, Toast.LENGTH_LONG).show();
				}
				
			}
			
		};

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return; 
			
			// The panel texts are written only while the panel is visible: speed to 1 decimal,
			// radius to 2, and latitude and longitude to 4, each through NumUtils.getDecimal.
			if(mLocationinfoView.isShow() == true)
			{
				 
				tvspeed.setText(String.valueOf(NumUtils.getDecimal(location.getSpeed(), 1)));
				tvaccuracy.setText(String.valueOf("精度:" + NumUtils.getDecimal(location.getRadius(), 2)) + "米,海拔:" + location.getAltitude() + "米");
				tvlatlng.setText(String.valueOf("经纬度:" + NumUtils.getDecimal(location.getLatitude(), 4)) +"," + String.valueOf( NumUtils.getDecimal(location.getLongitude(), 4)));
				tvdatatime.setText( "定位:" + location.getTime() );
			}
			
			

			// Stores the newest position in a static field of RealtimeLacationService, so it can
			// be read there without a reference to this activity.
			RealtimeLacationService.currentLatLng = new LatLng(
					location.getLatitude(), location.getLongitude());

			// The radius in metres becomes the accuracy value. The direction is the constant 100
			// rather than a value taken from the fix.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())// 设置定位数据的精度信息，单位：米
					.direction(100)// 方向信息，顺时针0-360
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			
			
			mBaiduMap.setMyLocationData(locData);// 设置定位数据

			if (isFirstLoc) {
				isFirstLoc = false;
				// 获取经纬度
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude() );
				// newLatLng moves only the centre, so the zoom set in onCreate stays.
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}

		/**
		 * Left empty; only onReceiveLocation does any work.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
		
	} 

}
