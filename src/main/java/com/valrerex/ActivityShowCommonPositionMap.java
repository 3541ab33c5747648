/*
 * Shows one saved place on a Baidu map and lets the user zoom, navigate to it or delete it on the
 * server. onCreate reads the title, description and coordinates from the launching intent, wires
 * the views and popups, and starts a location client that keeps mCurrentLatLng current. When both
 * coordinates are nonzero, initMap draws a labelled marker and centres on it; any marker tap then
 * shows an info window built from that marker's extra bundle. The drop-down's delete button posts
 * JSON on a worker thread, and handler reports the result on the main thread. Lifecycle callbacks
 * forward to the map view and release the location client and geocoder.
 */
package com.valrerex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.InfoWindow.OnInfoWindowClickListener;
import com.baidu.mapapi.map.MapPoi;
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
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.valrerex.Model.UserLactionModel;
import com.valrerex.PrivateView.MyProcessDialog;
import com.valrerex.PrivateView.PopupWindowUti;
import com.valrerex.Utility.CreateBitmapByTextAndMap;
import com.valrerex.Utility.HttpClientUti;
import com.valrerex.Utility.StringCheck;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The geocoder callbacks below only act once mSearch has produced a result: a forward result
 * replaces the overlays with one marker, and a reverse result toasts the address.
 */
public class ActivityShowCommonPositionMap extends Activity  implements OnGetGeoCoderResultListener{

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Set only by initMap; showPopWindow always reads this field rather than the marker that was
	 * actually tapped.
	 */
	Marker marker;
	JY_11dwApplication app;

	/**
	 * Filled from intent extras in onCreate; title is also the key sent in the delete request and
	 * the destination name for navigation.
	 */
	String title,des,pic;
	Button btnzoomin,btnzoomout,btnHis,btnRefresh,btnnav,btncloseoil,btnopenoil,btncloseec,btnopenec,btnNextpoint;
	TextView tvAppname,tvHeadtitle;
	LatLng latlng;
	RelativeLayout rlRoot;
	ImageView ivMoreOperate;
	LinearLayout llBottomMemu;
	String positiontitle;
	GeoCoder mSearch = null;
	LocationClient mLocClient;
	/**
	 * Overwritten by MyLocationListenner on every fix and null until the first fix arrives, which
	 * startNavi checks before navigating.
	 */
	public LatLng mCurrentLatLng;
	String url;
	/**
	 * Missing extras leave these at 0, and onCreate treats a zero in either one as "no position to
	 * show".
	 */
	double lat,lng;
	private InfoWindow mInfoWindow;

	public MyLocationListenner myListener = new MyLocationListenner();
    String tag="ActivityShowCommonPositionMap";
	List<UserLactionModel> lull=new LinkedList<UserLactionModel>();
	
	//标点的图片
	BitmapDescriptor markimg=BitmapDescriptorFactory.fromResource(R.drawable.icon_map_mark);
	/**
	 * Built lazily and set back to null when a touch on its content dismisses it, so the next
	 * showAsDropDown inflates a fresh one.
	 */
	private PopupWindow popupwindow;
	
	/**
	 * init controls
	 */
	private void InitView(){
		
		rlRoot=(RelativeLayout)findViewById(R.id.rlRoot);
		tvAppname=(TextView)findViewById(R.id.tvAppname);
		tvHeadtitle=(TextView)findViewById(R.id.tvHeadtitle);
		tvAppname.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				finish();				
			}			
		});
		
		btnHis=(Button)findViewById(R.id.btnHis);

		btnRefresh=(Button)findViewById(R.id.btnRefresh);
		llBottomMemu=(LinearLayout)findViewById(R.id.llLocationButtonMemu);
		ivMoreOperate=(ImageView)findViewById(R.id.ivMoreOperate);
		// Each tap opens the options drop-down and also flips the bottom menu between visible and
		// gone.
		ivMoreOperate.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				showAsDropDown(v);
				if(llBottomMemu.getVisibility()==View.GONE){
					llBottomMemu.setVisibility(View.VISIBLE);
				}else{
					llBottomMemu.setVisibility(View.GONE);
				}
			}
			
		});
		
		btnzoomin=(Button)findViewById(R.id.btnzoomin);
		btnzoomout=(Button)findViewById(R.id.btnzoomout);
		btnzoomin.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				float aa=mBaiduMap.getMapStatus().zoom;				
				// The cap is checked before stepping, so a zoom of 18.8 still goes to 19.3; only a
				// zoom of 19 or more is left unchanged.
				if(!(aa>=19)){
					MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(aa+0.5f);
					mBaiduMap.setMapStatus(msu);
				}
			}
			
		});
		
		btnzoomout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				float aa=mBaiduMap.getMapStatus().zoom;				
				// Mirrors zoom-in: 3.2 steps down to 2.7, while anything at or below 3 is left as
				// is.
				if(!(aa<=3)){
					MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(aa-0.5f);
					mBaiduMap.setMapStatus(msu);
				}
			}
			
		});
		
		btnnav=(Button)findViewById(R.id.btnnav);
	}
	
	/**
	 * Inflates the options layout into a popup with a fixed width of 300 px; the delete button
	 * inside it is the only action wired here.
	 */
	public void initmPopupWindowView() {  
        // 获取自定义布局文件的视图  
        View customView = getLayoutInflater().inflate(R.layout.view_commonpositionoption,  
                null, false);  

        // 创建PopupWindow实例,300,LayoutParams.WRAP_CONTENT分别是宽度和高度  
        popupwindow = new PopupWindow(customView, 300, LayoutParams.WRAP_CONTENT);  
        
        // A background drawable is set so that, together with setOutsideTouchable in
        // showAsDropDown, touches outside the popup can dismiss it.
        popupwindow.setBackgroundDrawable(new ColorDrawable(0));
        // Returning false lets the touch go on to child views, so pressing the delete button both
        // closes the popup and still fires its click.
        customView.setOnTouchListener(new OnTouchListener() {  
            public boolean onTouch(View v, MotionEvent event) {  
                if (popupwindow != null && popupwindow.isShowing()) {  
                    popupwindow.dismiss();  
                    popupwindow = null;  
                }  
                return false;  
            }  
        });  
        
        Button btndelete=(Button)customView.findViewById(R.id.btndelete);
        btndelete.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The confirm step goes through pop.Show, and only its positive button starts the
				// request; cancelling does nothing.
				pop.Show("警告", "您将要删除这个位置信息?", rlRoot, "确定", "取消", new OnClickListener(){

					public void onClick(View v) {
						// The HTTP post runs on a new thread because Android forbids network calls
						// on the main thread; results come back only through handler.
						new Thread(){
							public void run(){
								app=(JY_11dwApplication)getApplication();
								String deleteurl="http://location-api.example:6111/commonpositiondelete/";
								JSONObject jsonobj=new JSONObject();
								try{
									jsonobj.put("title",title);
									// A fresh random UUID is sent as the token on every request.
									jsonobj.put("token",UUID.randomUUID().toString());
									jsonobj.put("username",app.getCurrentUsername());
								String json=jsonobj.toString();
								String result=new HttpClientUti(ActivityShowCommonPositionMap.this).Post(json,deleteurl, app);
								// Any non-empty response is passed on as message 100; an empty
								// response or an exception sends "", so handler always gets a
								// string and shows the failure prompt.
								if(StringCheck.HasVal(result)){
									//请求返回后更新UI
									handler.sendMessage(Message.obtain(handler, 100, result));
								}else{
									handler.sendMessage(Message.obtain(handler, 100, ""));
								}
							}catch(Exception ex){
								ex.printStackTrace();
								handler.sendMessage(Message.obtain(handler, 100, ""));
							}
							}
						}.start();
						 
					}
					
         			
         		}, null);
				
			}
        	
        });
        
        
}  

	/**
	 * Created as a field on the main thread, so handleMessage runs there and may touch views; it
	 * reacts only to what == 100.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			 if(msg.what==100){
				String val=(String)msg.obj;
				final Intent intent=new Intent();
				intent.setClass(ActivityShowCommonPositionMap.this, ActivityCommonPositionList.class);
				intent.putExtra("ch", true);
				// Success is judged only by the response containing "succ:"; both buttons of the
				// success prompt close this screen and reopen the list with the "ch" extra set to
				// true.
				if(val.contains("succ:")){
					pop.Show("成功", "删除成功",rlRoot,null,null,new OnClickListener(){
						@Override
						public void onClick(View arg0) {
		                    finish();
		                    startActivity(intent);							
						}					
					},new OnClickListener(){
						@Override
						public void onClick(View arg0) {
		                    finish();
		                    startActivity(intent);							
						}						
					});
				}else{
					pop.Show("提示", "删除不成功!",rlRoot,null,null,null,null);
				}
			 }
		}
	};
	
	/**
	 * Shows the popup 10 px right of the anchor's lower-left corner, rebuilding it first if an
	 * earlier touch dismissed and cleared it.
	 */
	public void showAsDropDown(View parent) {  
		if (popupwindow == null) initmPopupWindowView();
        popupwindow.showAsDropDown(parent, 10, 0);  
        popupwindow.setFocusable(true);  
        popupwindow.setOutsideTouchable(true);  
        popupwindow.update();  
    }

	/**
	 * Checks run in order: an empty title stops first, then a missing device fix; only then does
	 * it navigate from the device position to latlng.
	 */
	public void startNavi(View view) {
        // 构建 导航参数
		if(StringCheck.EmptyVal(title)){
        	Toast.makeText(this, "请点击图标选择成员", Toast.LENGTH_LONG).show();
        }else if(mCurrentLatLng==null){
        	Toast.makeText(this, "未能获取当前位置，请重试!", Toast.LENGTH_LONG).show();
        }else{
        	LatLng pt1=mCurrentLatLng;
        	LatLng pt2=latlng;
        	NaviPara para = new NaviPara();
	        para.startPoint = pt1;
	        para.startName = "我的位置";
	        para.endPoint = pt2;
	        para.endName = title;
	        try {
	            BaiduMapNavigation.openBaiduMapNavi(para, this);
	        } catch (BaiduMapAppNotSupportNaviException e) {
	            e.printStackTrace();
	            AlertDialog.Builder builder = new AlertDialog.Builder(this);
	            builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
	            builder.setTitle("提示");
	            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                    BaiduMapNavigation.getLatestBaiduMapApp(ActivityShowCommonPositionMap.this);
	                }
	            });
	
	            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                }
	            });
	            builder.create().show();
	        }
        }
        
    }

	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_show_positions_map);
		app=(JY_11dwApplication)getApplication();
		InitView();
		initmPopupWindowView();

		// 定位初始化
		mLocClient = new LocationClient(this.getApplicationContext());
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll coordinates match the Baidu map, so fixes can be used as navigation start points
		// without conversion.
		option.setCoorType("bd09ll");
		// Requests a new fix every 30000 ms, i.e. every 30 seconds, for as long as the client
		// runs.
		option.setScanSpan(30000);
		option.setNeedDeviceDirect(true);
		option.disableCache(true);// 禁止启用缓存定位

		mLocClient.setLocOption(option);
		mLocClient.start();
		// A failed one-off request is ignored; the periodic scan still delivers fixes to
		// myListener.
		try {
			mLocClient.requestLocation(); // 获取当前位置信息
		}catch (Exception ee){
		}

		Resources res = getResources();		
		// bmp is the base image that initMap combines with the title to build the marker icon.
		bmp=BitmapFactory.decodeResource(res, R.drawable.icon_map_mark);
		bluemap=BitmapFactory.decodeResource(res, R.drawable.nav_turn_via_1_s);

	    Intent intent=getIntent();             
        if(intent!=null){
        	try{      	 
	    		title=intent.getStringExtra("title");
	    		des=intent.getStringExtra("des");
	    		// getDoubleExtra falls back to 0 when the key is absent.
	    		lat=intent.getDoubleExtra("lat", 0);
	    		lng=intent.getDoubleExtra("lng", 0);
	    		pic=intent.getStringExtra("pic");
        	}catch(Exception ex){
        		ex.printStackTrace();
        	}    	
        }
        mSearch =GeoCoder.newInstance(); 
        mSearch.setOnGetGeoCodeResultListener(this);	          
		progressDlg = new MyProcessDialog(this);
		pop=new PopupWindowUti(ActivityShowCommonPositionMap.this);
	    mMapView = (MapView) findViewById(R.id.bmapView);
	    mBaiduMap=mMapView.getMap();	    
		// Sets a starting zoom of 14 before any marker is centred.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(msu);
	    tvHeadtitle.setText(title);   
	    // Tapping either the map or a POI only hides the bottom menu; onMapPoiClick returns false.
	    mBaiduMap.setOnMapClickListener(new OnMapClickListener(){
			public boolean onMapPoiClick(MapPoi poi) {
				if(llBottomMemu.getVisibility()!=View.GONE){
					llBottomMemu.setVisibility(View.GONE);
				}
				return false;
			}

			public void onMapClick(LatLng point) {
				if(llBottomMemu.getVisibility()!=View.GONE){
					llBottomMemu.setVisibility(View.GONE);
				}	    		
			}
	    });
	    
	    // Returning true consumes the tap, and any marker opens the same info window.
	    mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener(){

			 public boolean onMarkerClick(Marker marker)
		        {
		           
		            showPopWindow();
		            return true;
		        }	    	
	    });
	    // Zero in either coordinate skips the marker, so a genuine point on the equator or the
	    // prime meridian is also not drawn.
	    if(lat==0||lng==0){

	    }else{
	    	   LatLng pp = new LatLng(lat,lng);
	    	   latlng=pp;
	    	   initMap();
	    }	     
	  }
	
	  /**
	   * Builds the info window for the marker field and anchors it just above the marker, then
	   * shows the bottom menu.
	   */
	  private void showPopWindow() {
		    View convertView=null;
			Button button = new Button(getApplicationContext());
	        button.setTextColor(0xaa000000);
	        button.setHeight(400);
	        button.setBackgroundResource(R.drawable.popup);
	        Log.i("poplocation ","showPopWindow-1");
	        TextView tvInfo=null;
	        
	        try{

    			convertView=View.inflate(this, R.layout.location_pop, null);   
    			Log.i("poplocation ","showPopWindow-21");
    			convertView.setLayoutParams(new LayoutParams(
    					LayoutParams.WRAP_CONTENT, 
    					LayoutParams.WRAP_CONTENT));
    			Log.i("poplocation ","showPopWindow-22");

    			int id=convertView.getId();
    			Log.i("poplocation ","showPopWindow-2");
    			tvInfo=(TextView)convertView.findViewById(R.id.tvLocationPopInfo);
        	}catch(Exception ex){
        		ex.printStackTrace();
    		}
	        LatLng ll = marker.getPosition(); 
	        Log.i("poplocation ","marker:"+marker.getTitle());
	        // The info window is lifted 47 px on screen: the marker's position is projected to
	        // pixels, y is reduced by 47, and the result is projected back to a map coordinate.
	        Point p = mBaiduMap.getProjection().toScreenLocation(ll);
	        p.y -= 47;
	        LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
	        // The text comes from the bundle that initMap attached, so the title and description
	        // shown are those read from the intent.
	        Bundle bundle=marker.getExtraInfo();
	        StringBuffer sb=new StringBuffer();
	        sb.append("名称:");
	        sb.append(bundle.getString("title"));
	        sb.append("\r\n");
	        sb.append("描述:");
	        sb.append(bundle.getString("des"));
	        sb.append("\r\n");
	        Log.i("poplocation ","showPopWindow-4");
	        llBottomMemu.setVisibility(View.VISIBLE);
	        tvInfo.setText(sb.toString());
	        OnInfoWindowClickListener listener = null;
	            // Tapping the info window simply hides it again.
	            listener = new OnInfoWindowClickListener() {
	                public void onInfoWindowClick() {
	                    mBaiduMap.hideInfoWindow();
	                }
	            };
	            
	        mInfoWindow = new InfoWindow(convertView, llInfo, listener);
	        mBaiduMap.showInfoWindow(mInfoWindow);
	  }
	  
	  
	  /**
	   * Draws the single saved place: clearing first removes every overlay, including any earlier
	   * marker or geocode result.
	   */
	  private void initMap() {//设置初始化地图

	    	mBaiduMap.clear();
	    	// The icon is rebuilt from the current title on each call, replacing the default
	    	// markimg.
	    	Bitmap bitmap=new CreateBitmapByTextAndMap(title,bmp).createBitmap();
	        markimg=BitmapDescriptorFactory.fromBitmap(bitmap);
	    	OverlayOptions overlayopt = new MarkerOptions().position(latlng).icon(markimg).zIndex(9);
	    	
	    	marker=(Marker)mBaiduMap.addOverlay(overlayopt);//添加新的标注
	    	// The bundle stores title and des on the marker so showPopWindow can read them back
	    	// from the marker alone.
	    	Bundle bundle=new Bundle();
	    	bundle.putString("title", title);
	    	bundle.putString("des", des);
	    	marker.setExtraInfo(bundle);
	        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latlng); 
            mBaiduMap.setMapStatus(u);          
	    }

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.show_target_map, menu);
		return true;
	}
	Bitmap bmp,bluemap;
	 /**
	  * Stores each non-null fix as mCurrentLatLng and ignores fixes once mMapView is null;
	  * onReceivePoi does nothing.
	  */
	 public class MyLocationListenner implements BDLocationListener {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// map payView 销毁后不在处理新接收的位置
				if (location == null || mMapView == null){
					return;
				}			
				mCurrentLatLng = new LatLng(location.getLatitude(),
						location.getLongitude());
			}

			public void onReceivePoi(BDLocation poiLocation) {
			}
		}

	private MyProcessDialog progressDlg ;
	private PopupWindowUti pop;
	/**
	 * Dismisses the progress dialog for any message, whatever its what value.
	 */
	Handler handlerGetUserLocation=new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			progressDlg.dismiss();	
			int what=msg.what;

		}
	};
	
	
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// A null result or any SDK error code only shows a toast and leaves the map as it is.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR){
			Toast.makeText(ActivityShowCommonPositionMap.this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			return;
		}			
		// Replaces every overlay with a single icon_marka marker, centres on it, and toasts the
		// coordinates, which %f prints with six decimals.
		mBaiduMap.clear();
		mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka)));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
		String strInfo = String.format("纬度：%f 经度：%f",
				result.getLocation().latitude, result.getLocation().longitude);
		Toast.makeText(ActivityShowCommonPositionMap.this, strInfo, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR){
			Toast.makeText(ActivityShowCommonPositionMap.this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			return;
		}			
		Toast.makeText(ActivityShowCommonPositionMap.this, result.getAddress(),
				Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected void onPause() {
	    // The map view is paused and resumed together with the activity, before the super calls.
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
		//在activity执行onDestroy时执行mMapView.onDestroy()，实现地圖生命周期管理
		mLocClient.unRegisterLocationListener(myListener);
		mLocClient.stop();
		mMapView.onDestroy();
		mSearch.destroy();
		super.onDestroy();
	}

}
