/*
 * Shows an SOS message from another user: the sender's name, message text and a marked map
 * position taken from the launching intent, plus a looked-up street address for that position.
 * onCreate builds the views, creates the GeoCoder, starts a periodic LocationClient, then reads
 * the intent extras and calls initMap, which places a labelled marker, centers the map and
 * requests the address. The location listener stores the device's own position in mCurrentLatLng
 * and enables the navigation button. startNavi refuses to navigate from that position to the
 * sender until at least one accepted fix has arrived. onDestroy releases the location client, map
 * view and geocoder.
 */
package com.valrerex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.valrerex.PrivateView.LoadingImageView;
import com.valrerex.Utility.CreateBitmapByTextAndMap;
import com.valrerex.Utility.StringCheck;

public class ActivityTempMessage extends Activity implements
		OnGetGeoCoderResultListener {

	private MapView mMapView;
	private BaiduMap mBaiduMap;

	/**
	 * Navigation destination; set from the intent's coordinates in onCreate and again in initMap.
	 */
	private LatLng navendlatlng;
	/**
	 * Device position from the location listener; stays null until the first accepted fix, which
	 * startNavi checks before navigating.
	 */
	private LatLng mCurrentLatLng;

	
	private Button btnNav;
	/**
	 * Starts as the plain mark icon; initMap replaces it with a bitmap that also carries the
	 * sender's name.
	 */
	BitmapDescriptor markimg = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_map_mark);

	private Button btnFllow;

	/**
	 * Created in onCreate before initMap runs, because initMap's address lookup calls
	 * reverseGeoCode on it; released in onDestroy.
	 */
	GeoCoder mSearch = null; // 搜索模块，也可去掉地图模块独立使用

	LoadingImageView liloading;

	// 定位相关
	LocationClient mLocClient;

	/**
	 * Built when the field is initialized, so it already exists when onCreate registers it and
	 * when onDestroy unregisters it.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();

	TextView tvToMember;
	TextView tvMessage;
	/**
	 * Filled from the "lat" and "lng" extras; a missing extra yields 0.
	 */
	double lat;
	double lng;
	String senduser;
	String sosmsg;
	
	TextView tvAppname;
	TextView tvHeadtitle;
	/**
	 * 初始化view
	 */
	private void initView() {
		tvToMember = (TextView) findViewById(R.id.tvToMember);
		tvMessage = (TextView) findViewById(R.id.tvMessage);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(msu);

		// 导航
		btnNav = (Button) findViewById(R.id.btnNav);
		// Stays disabled until the location listener accepts a fix.
		btnNav.setEnabled(false);
		btnFllow = (Button) findViewById(R.id.btnFllow);
		btnFllow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The sender's name goes in as both username and alias, and the bundle uses that
				// same name as its key and value.
				intent.putExtra("username",senduser);
				intent.putExtra("alias",senduser);		
				intent.setClass(ActivityTempMessage.this, ActivityShowTargetCurrentMap.class);
				Bundle bd = new Bundle();
				bd.putString(senduser, senduser);
				intent.putExtras(bd);
				intent.putExtra("keeplocation", true);
				startActivity(intent);
			}
		});
		liloading = (LoadingImageView) findViewById(R.id.liloading);
		
		//Head
		tvAppname=(TextView)findViewById(R.id.tvAppname);
		tvAppname.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				 // Tapping the app name in the header closes this screen, acting as a back button.
				 finish();
			}
		});
		tvHeadtitle=(TextView)findViewById(R.id.tvHeadtitle);
		tvHeadtitle.setText("SOS消息");
		
	}

	@Override
	protected void onDestroy() {
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(myListener);
			mLocClient.stop();
		}
		mMapView.onDestroy();
		mSearch.destroy();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temp_message);

		initView();

		// Must come before initMap below, since SearchTextAddress issues the lookup through
		// mSearch.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

		Intent intent = getIntent();

		// 定位
		try {
			mLocClient = new LocationClient(this.getApplicationContext()); // 声明LocationClient类
			mLocClient.registerLocationListener(myListener); // 注册监听函数
			LocationClientOption option = new LocationClientOption();
			option.setAddrType("all");// 返回的定位结果包含地址信息
			option.setOpenGps(true);// 打开gps
			option.setCoorType("bd09ll"); // 设置坐标类型
			// Requests a new fix every 150000 ms, i.e. every 150 seconds, so mCurrentLatLng is
			// refreshed at that interval.
			option.setScanSpan(150000);
			option.setNeedDeviceDirect(true);
			option.disableCache(true);
			option.setPoiNumber(3);
			option.setIsNeedAddress(true);
			option.setPoiExtraInfo(true);
			mLocClient.setLocOption(option);
			mLocClient.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Any exception here is only printed, which can leave the text views or map marker unset.
		try {
			// Without extras both values default to 0, so the marker and camera go to latitude 0,
			// longitude 0.
			lat = intent.getDoubleExtra("lat", 0);
			lng = intent.getDoubleExtra("lng", 0);
			navendlatlng = new LatLng(lat, lng);
			senduser = intent.getStringExtra("senduser");
			sosmsg = intent.getStringExtra("sosmsg");
			tvMessage.setText(sosmsg);
			tvToMember.setText(senduser);

			initMap(navendlatlng);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private void initMap(LatLng ll) {
		// Clearing first means a repeated call leaves only the newest marker on the map.
		mBaiduMap.clear();
		navendlatlng = ll;
		// 显示头像
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_map_mark);
		Bitmap bitmap = new CreateBitmapByTextAndMap(senduser, bmp)
				.createBitmap();
		markimg = BitmapDescriptorFactory.fromBitmap(bitmap);
		OverlayOptions overlayopt = new MarkerOptions().position(ll)
				.icon(markimg).zIndex(9);
		Marker marker = (Marker) mBaiduMap.addOverlay(overlayopt);

		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.setMapStatus(u);

		// Type 0 is the only value SearchTextAddress acts on.
		SearchTextAddress(ll, 0);

	}

	/**
	 * 搜索地址
	 * 
	 * @param ll
	 */
	public void SearchTextAddress(LatLng ll, int searchtype) {
		// Any other searchtype is a no-op: no placeholder text, no animation, no lookup.
		if (searchtype == 0) {
			((TextView) findViewById(R.id.tvAddrestext))
					.setText("正在获取地址信息...");
			liloading.setVisibility(View.VISIBLE);
			liloading.animationDo(this);
			// The lookup is asynchronous; its result arrives in onGetReverseGeoCodeResult, which
			// stops the loading animation started here.
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
		}
	}

	/**
	 * 导航计算
	 * 
	 * @param view
	 */
	public void startNavi(View view) {

		// Checks only that a sender name exists; the destination coordinates themselves are not
		// checked.
		if (StringCheck.EmptyVal(senduser)) {
			Toast.makeText(this, "没有目标信息", Toast.LENGTH_LONG).show();
			return;
		}

		if (mCurrentLatLng == null) {
			Toast.makeText(this, "未能获取当前位置，请重试!", Toast.LENGTH_LONG).show();
			return;
		}

		// 构建 导航参数
		LatLng pt1 = mCurrentLatLng;
		LatLng pt2 = navendlatlng;

		NaviPara para = new NaviPara();
		para.startPoint = pt1;
		para.startName = "我的位置";
		para.endPoint = pt2;
		para.endName = senduser;

		try {

			// Throws when the external map app is missing or too old, which opens the dialog below
			// offering to fetch it.
			BaiduMapNavigation.openBaiduMapNavi(para, this);

		} catch (BaiduMapAppNotSupportNaviException e) {
			e.printStackTrace();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							BaiduMapNavigation
									.getLatestBaiduMapApp(ActivityTempMessage.this);
						}
					});

			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});

			builder.create().show();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_temp_message, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed without doing anything.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only reverse lookups are issued by SearchTextAddress, so this forward-geocode callback has
	 * nothing to handle.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On failure the animation stops but the address view keeps its "getting address"
		// placeholder text.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			liloading.animationCancel();
			return;
		}
		TextView tvAddrestext = (TextView) findViewById(R.id.tvAddrestext);
		// Shows the address wrapped in a phrase meaning "(TA) is near …".
		tvAddrestext.setText("（TA）在" + result.getAddress() + "附近");
		liloading.animationCancel();
	}

	// 定位当前地址
	/**
	 * 监听函数，有新位置时记录当前位置并启用导航按钮
	 */
	private class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}

		@Override
		public void onReceiveLocation(BDLocation location) {

			if (location == null) {
				return;
			}
			int locType = location.getLocType();
			// Accepts GPS, network, offline and cached fixes; any other type code returns early
			// and leaves the previous position unchanged.
			if (locType != BDLocation.TypeGpsLocation
					&& locType != BDLocation.TypeNetWorkLocation
					&& locType != BDLocation.TypeOffLineLocation
					&& locType != BDLocation.TypeCacheLocation) {
				return;
			}

			// Each accepted fix overwrites the previous position, so navigation starts from the
			// latest one.
			mCurrentLatLng = new LatLng(location.getLatitude(),
					location.getLongitude());

			// Once enabled, nothing here disables the button again.
			btnNav.setEnabled(true);

		}
	}

}
