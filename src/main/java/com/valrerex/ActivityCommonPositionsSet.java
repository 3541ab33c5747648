/*
 * Lets the user choose a map point and passes it to ActivitySaveCommonPosition. A one-shot
 * location fix, a tap on the map or on a map POI, or a city-and-keyword POI search each set
 * poiLatlng and poiname and redraw a single marker through showPositionMarker. Every path except
 * the search also starts a reverse geocode, whose result refills the city and keyword fields. The
 * save button sends poiLatlng, a title and the keyword text as extras. onCreate must run first
 * because it wires up the map, locator, listeners and geocoder that the callbacks use, and
 * onDestroy stops and releases them.
 */
package com.valrerex;

import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfigeration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.valrerex.Utility.StringCheck;

public class ActivityCommonPositionsSet extends Activity {

	MapView mMapView;
	BaiduMap mBaiduMap;
	Button btnSave;
	
	private MyLocationConfigeration.LocationMode mCurrentMode;
	BitmapDescriptor mCurrentMarker;
	
	private InfoWindow mInfoWindow;
	private InfoWindow scan_mInfoWindow;

	/**
	 * Stays null until the last step of onCreate, and every callback that reverse-geocodes goes
	 * through it.
	 */
	GeoCoder mSearch = null; // 搜索模块

	public MyLocationListenner myListener = new MyLocationListenner();
	
	LocationClient mLocClient;
	/**
	 * Created when the object is built, but its result listener is attached only in onCreate.
	 */
	PoiSearch mPoiSearch=PoiSearch.newInstance();
	
	/**
	 * Points at the live instance; onDestroy clears it only if it still points at this one, so an
	 * older instance cannot clear a newer one.
	 */
	public static ActivityCommonPositionsSet mActivityCommonPositions;

	TextView tvHeadtitle;
	TextView tvAppname;

	ImageView ivMoreOperate;

	JY_11dwApplication app;

	/**
	 * Null until some point is chosen, and the save button does nothing while it is null.
	 */
	LatLng poiLatlng;// 保存点击位置

	EditText etCity;
	EditText etKey;

	TextView tvts;
	
	LinearLayout llLocationButtonMemu;

	/**
	 * Reads both fields fresh from the views and searches only when both pass StringCheck.HasVal.
	 * It asks for result page 1, and the answer arrives later in poiListener. Any exception is
	 * printed and ignored.
	 */
	public void serachPosition(View v) {

		try {
			EditText etCity=(EditText) findViewById(R.id.etCity);
			String cityname=etCity.getText().toString();
			EditText etKey=(EditText) findViewById(R.id.etKey);
			String key=etKey.getText().toString();
			
			Log.i("serachPosition", "key:"+key+"city:"+cityname);
			if(StringCheck.HasVal(cityname)&&StringCheck.HasVal(key))
			{
				mPoiSearch.searchInCity((new PoiCitySearchOption())
						.city(cityname)
						.keyword(key)
						.pageNum(1));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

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


	@Override
	protected void onDestroy() {
		// The locator is stopped first so no new fix arrives while the map is torn down.
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
		// MyLocationListenner checks this null to drop fixes that arrive after destruction.
		mMapView = null;
		// 释放检索
		mPoiSearch.destroy();
		mSearch.destroy();
		if (mActivityCommonPositions == this) mActivityCommonPositions = null;
		super.onDestroy();
	}
	
	// 处理搜索结果,设置界面数据
	OnGetGeoCoderResultListener onGetSearchResultlistenter = new OnGetGeoCoderResultListener() {
		public void onGetGeoCodeResult(GeoCodeResult result) {

		}

		// Overwrites both fields, so the keyword box ends up holding the full address, which the
		// save button sends as "des".
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(ActivityCommonPositionsSet.this, "抱歉，未能找到结果",
						Toast.LENGTH_LONG).show();
				return;
			}
			etCity.setText(result.getAddressDetail().city);
			etKey.setText(result.getAddress());
		}
	};
	
	OnGetPoiSearchResultListener poiListener =new OnGetPoiSearchResultListener() {
		@Override
		public void onGetPoiResult(PoiResult result) {
			// Only the first POI is used. poiname is cleared so that saving uses the keyword text
			// as the title.
			if(result.error == SearchResult.ERRORNO.NO_ERROR){
				List<PoiInfo>allPoi=result.getAllPoi();
				PoiInfo poi= allPoi.get(0);
				LatLng ll=poi.location;
				poiLatlng=ll;
				poiname="";
				showPositionMarker(ll);
			}
		}
		@Override
		public void onGetPoiDetailResult(PoiDetailResult result) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_positions);
		mActivityCommonPositions = this;
		tvHeadtitle = (TextView) findViewById(R.id.tvHeadtitle);
		tvHeadtitle.setText("设置常用位置");
		tvAppname = (TextView) findViewById(R.id.tvAppname);

		etCity = (EditText) findViewById(R.id.etCity);
		etKey = (EditText) findViewById(R.id.etKey);
		
		tvts = (TextView) findViewById(R.id.tvts);
		llLocationButtonMemu=(LinearLayout) findViewById(R.id.llLocationButtonMemu);
		
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title is poiname when it has a value, otherwise the keyword text, while
				// "des" is always the keyword text. For example, tapping a POI named "A" gives
				// title "A" and des = the address once the reverse geocode returns; a plain map
				// tap gives a title equal to that same address.
				Intent intent = new Intent(ActivityCommonPositionsSet.this,
						ActivitySaveCommonPosition.class);
				if (poiLatlng != null) {
					intent.putExtra("lat", poiLatlng.latitude);
					intent.putExtra("lng", poiLatlng.longitude);
					EditText etKey = (EditText) findViewById(R.id.etKey);
					String key = etKey.getText().toString();
					intent.putExtra("title", StringCheck.HasVal(poiname) ? poiname
							: key);
					intent.putExtra("des", key);
					startActivity(intent);
				}
			}
		});
		ivMoreOperate = (ImageView) findViewById(R.id.ivMoreOperate);
		ivMoreOperate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the button menu; showPositionMarker also forces it visible.
				if(llLocationButtonMemu.getVisibility()==View.GONE)
				{
					llLocationButtonMemu.setVisibility(View.VISIBLE);
				}else{
					llLocationButtonMemu.setVisibility(View.GONE);
				}
			}
		});

		tvAppname.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		app = (JY_11dwApplication) getApplication();

		/*************** 百度地图 ***************/
		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();

		// 设置地图放大级别
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
		mBaiduMap.setMapStatus(msu);

		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);

		// 定位初始化
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(0);
		option.setNeedDeviceDirect(true);
		option.disableCache(true);
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();

		// Attached before any search can be started from the UI.
		mPoiSearch.setOnGetPoiSearchResultListener(poiListener);

		/************** 地图上poi事件监听 ****************/
		mBaiduMap.setOnMapClickListener(new OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				// 地图上poi点击事件
				Toast.makeText(ActivityCommonPositionsSet.this,
						"poiname:" + poi.getName(), Toast.LENGTH_SHORT).show();
				// The reverse geocode is asynchronous, so setting poiname after the request still
				// happens before its result refills the fields. Returning false leaves the event
				// unconsumed.
				poiLatlng = poi.getPosition();
				mSearch.reverseGeoCode((new ReverseGeoCodeOption())
						.location(poiLatlng));
				poiname = poi.getName();
				showPositionMarker(poiLatlng);
				return false;
			}

			@Override
			public void onMapClick(LatLng point) {
				// 地图点击事件
				Toast.makeText(ActivityCommonPositionsSet.this, "onMapClick",
						Toast.LENGTH_SHORT).show();
				showPositionMarker(point);
				poiLatlng = point;
				mSearch.reverseGeoCode((new ReverseGeoCodeOption())
						.location(point));
				// A plain tap has no name, so saving falls back to the keyword text.
				poiname = "";

			}

		});

		/*************** 百度marker事件 ***************/
		mBaiduMap
				.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
					// Returning false leaves marker taps unconsumed.
					public boolean onMarkerClick(final Marker marker) {
						return false;
					}
				});

		/*************** 地图查询 ***************/
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(onGetSearchResultlistenter);
	}
	

	/**
	 * Loaded once when the object is built and shared by every marker drawn.
	 */
	BitmapDescriptor markimg = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_map_mark);
	/**
	 * Name of the chosen point: a POI name, the address from a location fix, or empty.
	 */
	String poiname = "";

	// 标识
	private void showPositionMarker(LatLng ll) {
		// Clearing removes every overlay, so at most one marker is shown at a time.
		mBaiduMap.clear();// 清除原有marker 不清除会有新的覆盖上去

		OverlayOptions overlayopt = new MarkerOptions().position(ll)// 设置marker的位置
				.icon(markimg)// 设置marker的图标,BitmapDescriptor对象
				.zIndex(9);
		Marker marker = (Marker) mBaiduMap.addOverlay(overlayopt);

		// Once a point exists, the hint text is hidden and the button menu is shown.
		tvts.setVisibility(View.GONE);
		llLocationButtonMemu.setVisibility(View.VISIBLE);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.setMapStatus(u);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_common_positions, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 定位SDK监听，用于接受定位结果
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null) {
				return;
			}

			LatLng ll = new LatLng(location.getLatitude(),
					location.getLongitude());
			try {
				// The fields are filled only when the fix carries an address, which the
				// setIsNeedAddress option asks for.
				if (location != null && location.hasAddr()) {
					Log.i("onReceiveLocation", location.getCity());
					etCity.setText(location.getCity());
					etKey.setText(location.getAddrStr());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			try {
				// The fix becomes the chosen point, with its address string as poiname, so saving
				// right away uses that address as the title.
				poiLatlng = ll;
				mSearch.reverseGeoCode((new ReverseGeoCodeOption())
						.location(poiLatlng));
				poiname = location.getAddrStr();
				showPositionMarker(poiLatlng);
			} catch (Exception e) {
			}
			mBaiduMap.animateMapStatus(u);

		}

		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

}
