/*
 * Shows the latest reported positions of one or several members on a Baidu map. A background
 * thread fetches the positions over HTTP and hands the JSON to handlerGetUserLocation on the UI
 * thread, which parses it and calls initMap to draw markers labelled with how long ago each fix
 * was taken, then opens an info popup. A Baidu LocationClient keeps the device's own position in
 * mCurrentLatLng for distances and as the navigation start, and a GeoCoder fills the address line.
 * An optional Timer repeats the fetch every minute, and a TCP socket logs in and sends control
 * commands. Whichever marker popup was shown last sets username, userid and navendlatlng, and the
 * navigation, history, member and command buttons all read those fields.
 */
package com.valrerex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.valrerex.Model.UserLactionModel;
import com.valrerex.PrivateView.BtnImgLeftTxtRight;
import com.valrerex.PrivateView.LoadingImageView;
import com.valrerex.PrivateView.MyProcessDialog;
import com.valrerex.PrivateView.PopupWindowUti;
import com.valrerex.Utility.CreateBitmapByTextAndMap;
import com.valrerex.Utility.DatetimeUti;
import com.valrerex.Utility.HttpClientUti;
import com.valrerex.Utility.JsonUtil;
import com.valrerex.Utility.NumUtils;
import com.valrerex.Utility.StringCheck;
import com.valrerex.Utility.YLog;
import com.socketutil.TCPSocketCallback;
import com.socketutil.TCPSocketConnect;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the geocoder listener so that mSearch delivers both forward and reverse geocode
 * results to this activity's callbacks.
 */
public class ActivityShowTargetCurrentMap extends Activity implements OnGetGeoCoderResultListener{

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Created in onCreate and destroyed in onDestroy; SearchTextAddress is the only place that
	 * issues requests through it.
	 */
	GeoCoder mSearch = null; // 搜索模块，也可去掉地图模块独立使用
	LocationClient mLocClient;
	private PopupWindowUti pop;
	/**
	 * Registered with mLocClient in onCreate and unregistered in onDestroy.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Last device fix in bd09ll coordinates, matching the coordinate type set in onCreate. It
	 * stays null until the first fix, and until then startNavi refuses to run and showMarkPop
	 * shows a prompt instead of a distance.
	 */
	public LatLng mCurrentLatLng;
	private InfoWindow mInfoWindow;
	private InfoWindow scan_mInfoWindow;
	RelativeLayout rlRoot;
	LinearLayout llBottomMemu;
	BtnImgLeftTxtRight btnnav;
	BtnImgLeftTxtRight btnHis;
	BtnImgLeftTxtRight btnInfo;
	LoadingImageView liloading,reloading;
	Button btnNextpoint;
	ImageView ivMoreOperate;
	private PopupWindow popupwindow;
	TextView tvAppname;
	TextView tvHeadtitle;
	/**
	 * Holds the result of a multi-member fetch; keeplocation refuses to start auto refresh while
	 * it holds more than two entries.
	 */
	List<UserLactionModel> lNewUserLocation;

	String tag = "ActivityShowTargetCurrentMap";
	private Button btnAutoRefresh;

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// Each fix overwrites the previous one; with the one-second scan span set in onCreate,
			// this runs roughly once a second.
			mCurrentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	private boolean connected = false;

	/** The name of the server host to connect to */
	private String host = ConfigSettings.TCP_HOST;

	private int port = 5433;
	/**
	 * Marks both ends of every TCP command, e.g. the login message is this flag, the padded phone
	 * number, "CP05", then the flag again.
	 */
	private static String COMMAND_FLAG = "^";
	private String alias;
	private Bundle bundlealias;
	private TimerTask task;
	/* 百度GPS定位类型 */
	private static final int LOCTYPE_BAIDU_GPS = 61;
	/* 百度网络定位类型 */
	private static final int LOCTYPE_BAIDU_NET = 161;
	/**
	 * Records of this type, like LOCTYPE_TERMINAL_GPS records, are converted from GPS to Baidu
	 * coordinates and get the 16-hour date shift instead of the 8-hour one.
	 */
	private static final int LOCTYPE_JJDW = 1060;
	/* 终端GPS定位 */
	private static final int LOCTYPE_TERMINAL_GPS = 1061;
	private ArrayList<Marker> arrayMarker = new ArrayList<Marker>();
	/**
	 * True while the refresh timer is meant to run. onPause cancels the timer but leaves this flag
	 * set, so onResume can restart the refresh.
	 */
	private boolean refreshing = false;


	/**
	 * Overwritten with a new descriptor for every marker drawn, so it only ever holds the icon
	 * built most recently.
	 */
	BitmapDescriptor markimg = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_mark);
	/**
	 * Decoded once in onCreate. bmp is the base image for the markers drawn by initMap, and
	 * bluemap is the base image for the marker placed while scanning.
	 */
	Bitmap bmp;
	Bitmap bluemap;
	private MyProcessDialog progressDlg;

	/**
	 * A fresh TimerTask and Timer are built on every call because a cancelled java.util.Timer
	 * cannot schedule again, and both onPause and keeplocation cancel it. The first tick runs
	 * after 1 ms, then one every refreshInterval.
	 */
	private void initRefresh() {
		reloading.setVisibility(View.VISIBLE);
		reloading.animationDo(this);
		btnAutoRefresh.setBackgroundResource(R.drawable.zanting);
		refreshing = true;
		task = new TimerTask() {
			@Override
			public void run() {
				// The task runs on the timer's own thread, so it only posts a message;
				// handler_timer, created on the UI thread, does the fetch. The value of what is
				// not checked there.
				Message message = new Message();
				message.what = 1;
				handler_timer.sendMessage(message);
			}
		};
		timer = new Timer();
		timer.schedule(task, 1, refreshInterval);
	}
	/**
	 * 60 * 1000 = 60000 ms, so one refresh a minute.
	 */
	private int refreshInterval = 60*1000;
	/**
	 * Toggles auto refresh. With more than two members it only warns and changes nothing. When
	 * refresh is off it asks for confirmation and calls initRefresh when the user agrees; when
	 * refresh is on it stops the animation, clears the flag, restores the play icon and cancels
	 * the timer. The method shares its name with the boolean field keeplocation.
	 */
	private void keeplocation(){
		if (lNewUserLocation != null && lNewUserLocation.size() > 2) {
			pop.Show("提示", "可以实时查询的成员不能超过两个,请返回列表，重新选择成员", rlRoot, null, null, null, null);
			return;
		}
		if(!refreshing){
			pop.Show("提示", "定时刷新成员位置，这将产生一定的网络流量，是否继续？", rlRoot, null, null, new OnClickListener(){
				@Override
				public void onClick(View v) {
					initRefresh();
					pop.Dismiss();
				}}, null);
		}else{
			reloading.animationCancel();
			refreshing = false;
			btnAutoRefresh.setBackgroundResource(R.drawable.baofang);
			timer.cancel();
		}
	}
	
	/**
	 * Binds the views and wires every button; onCreate calls it after the intent has been read.
	 */
	private void InitView() {
		rlRoot = (RelativeLayout) findViewById(R.id.rlRoot);
		tvAppname = (TextView) findViewById(R.id.tvAppname);
		tvHeadtitle = (TextView) findViewById(R.id.tvHeadtitle);
		tvAppname.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				ActivityShowTargetCurrentMap.this.finish();
			}
		});
		reloading = (LoadingImageView)findViewById(R.id.reloading);
		btnAutoRefresh = (Button)findViewById(R.id.btnAutoRefresh);
		btnAutoRefresh.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
			keeplocation();
			}});
		llBottomMemu = (LinearLayout)findViewById(R.id.llLocationButtonMemu);
		ivMoreOperate = (ImageView)findViewById(R.id.ivMoreOperate);
		ivMoreOperate.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Each tap opens the dropdown menu and also toggles the bottom menu.
				showAsDropDown(arg0);
                if(llBottomMemu.getVisibility() == View.GONE ){
                    llBottomMemu.setVisibility(View.VISIBLE) ;
                }else{
                    llBottomMemu.setVisibility(View.GONE); 
                }
			}});
		btnNextpoint = (Button)findViewById(R.id.btnNextpoint);
		btnNextpoint.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				scanUserMarkers();
			}
		});
		btnzoomin = (Button)findViewById(R.id.btnzoomin);
		btnzoomout = (Button)findViewById(R.id.btnzoomout);

		btnzoomin.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Zoom changes in steps of 0.5 and stops once the level reaches 19. The check runs
				// before the step, so 18.8 still becomes 19.3.
				float zoomLevel = mBaiduMap.getMapStatus().zoom;
				if(zoomLevel >=19)
				return;

				MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(zoomLevel + 0.5f);
				mBaiduMap.setMapStatus(msu); 
			}
		});
		btnzoomout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {

				// Same rule in the other direction: at 3 or below nothing happens, while 3.2 still
				// becomes 2.7.
				float zoomLevel = mBaiduMap.getMapStatus().zoom;
				if(zoomLevel <=3)
				return;
				
				
				MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(zoomLevel - 0.5f);
				mBaiduMap.setMapStatus(msu); 
			}
		});
		btnopenec = (Button)findViewById(R.id.btnopenec);
		btnopenec.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				String mtel = ConfigSettings.getCurrUserMtel(ActivityShowTargetCurrentMap.this);
				// The phone number goes through StringCheck.SizeCheck with width 12 and fill "0",
				// the same as in every other command built here.
				mtel = StringCheck.SizeCheck(12, mtel, "0");
				// Command layout is flag, phone number, code with a 1 or 0 argument, target
				// userid, flag. The four buttons differ only in CV00 or CV01 and the 1 or 0.
				// userid comes from the last popup shown. When the socket is not connected the
				// command is only shown in the toast and never sent.
				String tcpcommand = COMMAND_FLAG + mtel + "CV00(1)" + userid+ COMMAND_FLAG ;
				Toast.makeText(ActivityShowTargetCurrentMap.this, tcpcommand, Toast.LENGTH_LONG).show();
				if(ConnectOBJ.isConnect){
					byte[] _tcpcommand = tcpcommand.getBytes(Charset.forName("UTF-8"));
					ConnectOBJ.write(_tcpcommand);
				}}});
		btncloseec = (Button)findViewById(R.id.btncloseec);
		btncloseec.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				String mtel = ConfigSettings.getCurrUserMtel(ActivityShowTargetCurrentMap.this);
				mtel = StringCheck.SizeCheck(12, mtel, "0");
				String tcpcommand = COMMAND_FLAG + mtel + "CV00(0)" + userid+ COMMAND_FLAG  ;
				Toast.makeText(ActivityShowTargetCurrentMap.this, tcpcommand, Toast.LENGTH_LONG).show();
				if(ConnectOBJ.isConnect){
					byte[] _tcpcommand = tcpcommand.getBytes(Charset.forName("UTF-8"));
					ConnectOBJ.write(_tcpcommand);
				}}});
		btnopenoil = (Button)findViewById(R.id.btnopenoil);
		btnopenoil.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				String mtel = ConfigSettings.getCurrUserMtel(ActivityShowTargetCurrentMap.this);
				mtel = StringCheck.SizeCheck(12, mtel, "0");
				String tcpcommand = COMMAND_FLAG + mtel + "CV01(1)" + userid+ COMMAND_FLAG  ;
				Toast.makeText(ActivityShowTargetCurrentMap.this, tcpcommand, Toast.LENGTH_LONG).show();
				if(ConnectOBJ.isConnect){
					byte[] _tcpcommand = tcpcommand.getBytes(Charset.forName("UTF-8"));
					ConnectOBJ.write(_tcpcommand);
				}}});
		btncloseoil = (Button)findViewById(R.id.btncloseoil);
		btncloseoil.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				String mtel = ConfigSettings.getCurrUserMtel(ActivityShowTargetCurrentMap.this);
				mtel = StringCheck.SizeCheck(12, mtel, "0");
				String tcpcommand = COMMAND_FLAG + mtel + "CV01(0)" + userid+ COMMAND_FLAG  ;
				Toast.makeText(ActivityShowTargetCurrentMap.this, tcpcommand, Toast.LENGTH_LONG).show();
				if(ConnectOBJ.isConnect){
					byte[] _tcpcommand = tcpcommand.getBytes(Charset.forName("UTF-8"));
					ConnectOBJ.write(_tcpcommand);
				}}});

		btnnav =  (BtnImgLeftTxtRight) findViewById(R.id.btnnav);
		btnHis = (BtnImgLeftTxtRight)findViewById(R.id.btnHis);
		btnInfo = (BtnImgLeftTxtRight)findViewById(R.id.btnMember);
		// Arguments go by position: the view found as R.id.btnMember fills the navigation role,
		// the view found as btnnav fills the member role, and btnHis fills both the history role
		// and the current-button role.
		new curBottomMenuOption(this,btnInfo,btnHis,btnnav,btnHis,R.drawable.faxians);
	}

	
	Button btnzoomin;
	Button btnzoomout;
	Button btncloseoil;
	Button btnopenoil;
	Button btncloseec;
	Button btnopenec;
	/**
	 * A touch on the menu sets popupwindow to null, so the menu is rebuilt here before it is shown
	 * again, 10 px to the right of the anchor.
	 */
	public void showAsDropDown(View parent) {  
		// 菜单被触摸关闭后会置空，需重新创建
		if (popupwindow == null) {
			initmPopupWindowView();
		}
		popupwindow.showAsDropDown(parent, 10, 0);  
		//使其聚集 ，要想监听菜单里控件的事件就必须要调用此方法  
		popupwindow.setFocusable(true);  
		//设置允许在外点击消失  
		popupwindow.setOutsideTouchable(true);  
		//刷新状态  
		popupwindow.update();     
	}  
	/**
	 * The window is 300 px wide and as tall as its content; a transparent ColorDrawable is set as
	 * its background.
	 */
	public void initmPopupWindowView() {       
		// 获取自定义布局文件的视图  
		View customView = getLayoutInflater().inflate(R.layout.view_memberlocation_option_menu, null,false);   
		// 创建PopupWindow实例,300,LayoutParams.WRAP_CONTENT分别是宽度和高度  
		popupwindow = new PopupWindow(customView, 300, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupwindow.setBackgroundDrawable(new ColorDrawable(0));
		// 自定义view添加触摸事件监听器  
		customView.setOnTouchListener(new View.OnTouchListener() {   
			@Override    
			public boolean onTouch(View v, MotionEvent event) {   
				// Any touch on the menu's own view dismisses it and drops the instance. Returning
				// false leaves the event unconsumed.
				if (popupwindow != null && popupwindow.isShowing()) {   
					popupwindow.dismiss();    
					popupwindow = null;   
				}
				return false;  
			}                         
		}); 

		Button btnShutDownOil = (Button) customView.findViewById(R.id.btnShutDownOil);   
		Button btnRecoverOil = (Button) customView.findViewById(R.id.btnRecoverOil);
		Button btnShutdownElectricity = (Button) customView.findViewById(R.id.btnShutdownElectricity);   
		Button btnReconverElectricity = (Button) customView.findViewById(R.id.btnReconverElectricity);

		// All four menu buttons only show a toast saying the object does not have this function;
		// they send nothing.
		btnShutDownOil.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Toast.makeText(ActivityShowTargetCurrentMap.this, "该对象无此功能", Toast.LENGTH_LONG).show();
			}});
		btnRecoverOil.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Toast.makeText(ActivityShowTargetCurrentMap.this, "该对象无此功能", Toast.LENGTH_LONG).show();
			}});
		btnReconverElectricity.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Toast.makeText(ActivityShowTargetCurrentMap.this, "该对象无此功能", Toast.LENGTH_LONG).show();
			}});
		btnShutdownElectricity.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Toast.makeText(ActivityShowTargetCurrentMap.this, "该对象无此功能", Toast.LENGTH_LONG).show();
			}});
	}
	
	/**
	 * Replaced by each tcpConnect call. Every command button checks its isConnect flag before
	 * writing.
	 */
	TCPSocketConnect ConnectOBJ = null;
	private String receivedContent = null;
	/**
	 * Disconnects any previous socket, then builds a new TCPSocketConnect around the shared
	 * callback and runs it on its own thread, since it is passed to Thread as a Runnable. Any
	 * exception is only printed.
	 */
	private void tcpConnect(){
		try {
			if(ConnectOBJ!=null)ConnectOBJ.disconnect();//首先断开旧连接

			ConnectOBJ = new TCPSocketConnect(tcpCallBack);
			ConnectOBJ.setAddress(host,port);
			new Thread(ConnectOBJ).start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The callbacks hand their work to tcpHandler, which is created together with this activity
	 * and so does its work on the UI thread. Codes used: 200 carries received text, 400 reports a
	 * disconnect, and 100 shows a connected toast.
	 */
	private TCPSocketCallback tcpCallBack = new TCPSocketCallback(){

		private Handler tcpHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 100) {
				Toast.makeText(ActivityShowTargetCurrentMap.this, "连接成功!", Toast.LENGTH_LONG).show();
				}
				if (msg.what == 200) {
					String msg_s = (String) msg.obj;
					// A reply containing "AP05" stores the padded phone number as ConnectName, and
					// tcp_connected then skips sending the login.
					if(msg_s.contains("AP05")){
						String mtel = ConfigSettings.getCurrUserMtel(ActivityShowTargetCurrentMap.this);
						mtel = StringCheck.SizeCheck(12, mtel, "0");
						ConnectOBJ.ConnectName = mtel;
					}
				}
				if(msg.what == 400){
				Toast.makeText(ActivityShowTargetCurrentMap.this, "连接断开", Toast.LENGTH_LONG).show();
				}
			}
		};

		@Override
		public void tcp_receive(byte[] buffer) {
			try {
				// The whole buffer is decoded as UTF-8 and forwarded as one message with code 200.
				receivedContent = new String(buffer,"UTF-8");
				Log.i("收到","tcp msg:"+receivedContent);
				tcpHandler.sendMessage(Message.obtain(tcpHandler, 200, receivedContent));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void tcp_disconnect() {
			// Clears the flag first, so command buttons stop writing before the toast appears.
			ConnectOBJ.isConnect = false;
			tcpHandler.sendMessage(Message.obtain(tcpHandler, 400));
		}

		@Override
		public void tcp_connected() {
			// Sends the login command, flag + phone number + "CP05" + flag, only while ConnectName
			// is still empty.
			if(StringCheck.EmptyVal(ConnectOBJ.ConnectName)){
				String mtel = ConfigSettings.getCurrUserMtel(ActivityShowTargetCurrentMap.this);
				mtel = StringCheck.SizeCheck(12, mtel, "0");

				String loginmsg = COMMAND_FLAG + mtel +"CP05"+ COMMAND_FLAG ;
				byte[] msg =loginmsg.getBytes(Charset.forName("UTF-8"));
				ConnectOBJ.write(msg);
			}else{
				Log.i(tag,"isConnect true");
			}
		}};

	/**
	 * Needs a chosen member (username) and a device fix. The destination is navendlatlng, set by
	 * initMap or by the last popup. If the Baidu Map app cannot navigate, a dialog offers to
	 * install the latest version.
	 */
	public void startNavi(View view) {
		if (StringCheck.EmptyVal(username)) {
			Toast.makeText(this, "请点击图标选择成员", Toast.LENGTH_LONG).show();
			return;
		}
		if (mCurrentLatLng == null) {
			Toast.makeText(this, "未能获取当前位置，请重试!", Toast.LENGTH_LONG).show();
			return;
		}
		LatLng pt1 = mCurrentLatLng;
		LatLng pt2 = navendlatlng;
		NaviPara para = new NaviPara();
		para.startPoint = pt1;
		para.startName = "我的位置";
		para.endPoint = pt2;
		para.endName = username;
		try {
			BaiduMapNavigation.openBaiduMapNavi(para, this);
		} catch (BaiduMapAppNotSupportNaviException e) {
			e.printStackTrace();
			// 未安装百度地图app或版本过低时提示安装
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					BaiduMapNavigation.getLatestBaiduMapApp(ActivityShowTargetCurrentMap.this);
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
	
		/**
		 * Index of the next entry in userLocationList to show while scanning. It counts down and
		 * is reset to the last index by initMap and by wrap-around.
		 */
		int scanI = -1;
		private List<UserLactionModel> userLocationList;
		/**
		 * Steps through the members from last to first, one per tap, and wraps below zero. With
		 * three entries the taps show index 2, 1, 0, then 2 again. The previous scan marker is
		 * removed before a new one is added.
		 */
		private void scanUserMarkers(){
			if(userLocationList == null || userLocationList.size() == 0)
			{
				Toast.makeText(this, "没有定位成员", Toast.LENGTH_LONG).show();
				return;
			}
			
			if(scanI <0)
			{
				scanI = userLocationList.size()-1;
				 scanmarker.remove();
			}
			if(scanmarker != null)
			{
				scanmarker.remove();
			}
			UserLactionModel ull = userLocationList.get(scanI);
			showMarkAndPop(ull);
			scanI -- ;

			}
		
		
		/**
		 * Builds a marker for one entry using the same date and coordinate rules as initMap, but
		 * draws it on bluemap at zIndex 10, above initMap's markers at 9. The marker is then
		 * hidden, the map zooms to 19 and centres on it, and only its info window is shown.
		 */
		private void showMarkAndPop(UserLactionModel ull){
			LatLng ll = new LatLng(ull.latitude, ull.longitude);
			
			
			
			// The "T" separator becomes a space and any fractional seconds are cut, so
			// "yyyy-MM-ddTHH:mm:ss.fff" becomes "yyyy-MM-dd HH:mm:ss", the form the date helpers
			// are given.
			String laloDate = ull.datatime.replace("T", " ");
			if (laloDate.contains("."))
				laloDate = laloDate.substring(0, laloDate.indexOf("."));

			// Only terminal GPS and JJDW records are converted from GPS to Baidu coordinates.
			// Every other type keeps its coordinates and gets dateAdd8Hour_String instead of
			// dateAdd16Hour_String.
			if (ull.loctype != LOCTYPE_TERMINAL_GPS && ull.loctype != LOCTYPE_JJDW){
				laloDate = DatetimeUti.dateAdd8Hour_String(laloDate);
			} else {
				laloDate = DatetimeUti.dateAdd16Hour_String(laloDate);

				// GPS坐标 需要纠偏(转换成百度坐标)
				CoordinateConverter convert = new CoordinateConverter();
				convert.from(CoordType.GPS);
				convert.coord(ll);
				LatLng ll_new = convert.convert();

				ll = ll_new;
			}

			// The label is the time between now and the shifted fix time, followed by "前", and
			// CreateBitmapByTextAndMap draws it onto the base image.
			String datatimeStr = DatetimeUti.dateSubtract(new Date(), DatetimeUti.strToDateLong(laloDate)) + "前";

			Bitmap bitmap = new CreateBitmapByTextAndMap(datatimeStr, bluemap).createBitmap();

			markimg = BitmapDescriptorFactory.fromBitmap(bitmap);

			OverlayOptions overlayopt = new MarkerOptions().position(ll).icon(markimg).zIndex(10);

			 scanmarker = (Marker) mBaiduMap.addOverlay(overlayopt);

			Bundle bundle = new Bundle();
			// bundlealias is the whole set of intent extras, and the member's username is the key
			// for the display name.
			String usernameshow = bundlealias.getString(ull.username);
			Log.i("scanHis() usernameshow:", usernameshow);
			bundle.putString("usernameshow", usernameshow);
			bundle.putString("datatime", laloDate);
			bundle.putDouble("lat", ll.latitude);
			bundle.putDouble("lng", ll.longitude);
			bundle.putDouble("speed", ull.speed);
			bundle.putDouble("accuracy", ull.accuracy);
			bundle.putString("userid", ull.username);
			bundle.putString("username", ull.username);
			scanmarker.setExtraInfo(bundle);

			scanmarker.setPosition(ll);
			
			scanmarker.setVisible(false);
			
			// Zoom and centre are applied as two separate status updates, zoom first.
			MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(19.0f);
			mBaiduMap.setMapStatus(msu);			
			
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.setMapStatus(u);

			showMarkPop(scanmarker);
		}
		
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * The Menu key only toggles the bottom menu; other keys go to the default handling. True is
	 * returned for every key whatever the default handling does.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		YLog.i(tag, "keyCode:" + keyCode);
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if(llBottomMemu.getVisibility() == View.GONE ){
				llBottomMemu.setVisibility(View.VISIBLE) ;
			}else{
				llBottomMemu.setVisibility(View.GONE); 
			}
		} else {
			super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Configures the statistics service before the layout is set.
		StatService.setAppKey("YOUR_APP_KEY");
		StatService.setAppChannel(this, "YOUR_APP_CHANNEL", true);
		// 设置session超时时间，单位为s
		StatService.setSessionTimeOut(30);
		StatService.setOn(this, 1);
		StatService.setLogSenderDelayed(10);
		StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 1, false);
		StatService.setDebugOn(true);

		setContentView(R.layout.activity_show_target_map);

		// Built up front so the first tap on the more-operations icon finds a menu ready.
		initmPopupWindowView();
		// 定位初始化
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps

		option.setCoorType("bd09ll"); // 设置坐标类型
		// A fix is requested every 1000 ms, with GPS on and cached fixes disabled.
		option.setScanSpan(1000);
		option.setNeedDeviceDirect(true);// 返回的定位结果包含手机机头的方向
		option.disableCache(true);// 禁止启用缓存定位

		mLocClient.setLocOption(option);
		mLocClient.start();
		// Asks for a fix right away instead of waiting for the first scan.
		if (mLocClient != null && mLocClient.isStarted())
			mLocClient.requestLocation();


		Resources res = getResources();
		bmp = BitmapFactory.decodeResource(res, R.drawable.icon_map_mark);
		bluemap = BitmapFactory.decodeResource(res, R.drawable.nav_turn_via_1_s);

		Intent intent = this.getIntent();
		if (intent != null) {
			// Two modes. A non-empty "usernames" extra selects multi-member mode, where the list
			// is POSTed. Otherwise one member is fetched with a GET whose URL ends in the
			// "username" extra, and the "alias" extra is used as the title.
			usernames = intent.getStringExtra("usernames");
			if (StringCheck.HasVal(usernames)) {
				singleuser = false;
				url = "http://api.example:6111/getuserslalos";
			} else {
				singleuser = true;
				username = intent.getStringExtra("username").toString();
				alias = intent.getStringExtra("alias").toString();
				url = "http://api.example:6111/getuserlalocurrent/" + username;
			}
			// Kept so markers can look up display names keyed by username.
			bundlealias = intent.getExtras();
			// When set, initMap starts auto refresh once after the first load.
			keeplocation = intent.getBooleanExtra("keeplocation", false);
		}
		InitView();

		liloading = (LoadingImageView) findViewById(R.id.liloading);
		
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

		progressDlg = new MyProcessDialog(this);
		pop = new PopupWindowUti(this);
		
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();

		// 设置缩放级别
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(msu);

		tvHeadtitle.setText(singleuser ? alias : intent.getStringExtra("title"));
		// Fetches only when there is a member or a member list. The progress dialog is dismissed
		// by handlerGetUserLocation.
		if (!TextUtils.isEmpty(username) || StringCheck.HasVal(usernames)) {
			progressDlg.show("正在获取数据...", true);
			getUserLocationInfoByThread();
		}


		mBaiduMap.setOnMapClickListener(new OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				if(llBottomMemu.getVisibility() == View.GONE ){
					llBottomMemu.setVisibility(View.VISIBLE) ;
				}else{
					llBottomMemu.setVisibility(View.GONE); 
				}
				return false;
			}

			@Override
			public void onMapClick(LatLng arg0) {
				if(llBottomMemu.getVisibility() == View.GONE ){
					llBottomMemu.setVisibility(View.VISIBLE) ;
				}else{
					llBottomMemu.setVisibility(View.GONE); 
				}
			}
		});

		// Builds the same popup text as showMarkPop, with two differences: the distance starts
		// from ConfigSettings.getCurrentLatLng, and the fallback text is "计算失败". It also records
		// the marker's member and position for the bottom buttons and starts the address lookup.
		// Returning true consumes the click.
		mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				Button button = new Button(getApplicationContext());
				button.setTextColor(0xaa000000);
				button.setHeight(400);
				button.setBackgroundResource(R.drawable.popup);

				Log.i("poplocation ", "1");

				View view = View.inflate(ActivityShowTargetCurrentMap.this, R.layout.location_pop, null);
				view.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));

				view.getId();

				TextView tvInfo = (TextView) view.findViewById(R.id.tvLocationPopInfo);

				LatLng ll = marker.getPosition();
				Point p = mBaiduMap.getProjection().toScreenLocation(ll);
				// The info window is anchored 47 screen pixels above the marker point, converted
				// back to a map coordinate, so it sits above the icon.
				p.y -= 47;
				LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);

				Bundle bundle = marker.getExtraInfo();
				StringBuffer sb = new StringBuffer();

				sb.append("用户:");
				sb.append(bundle.getString("usernameshow"));
				sb.append("\r\n");
				sb.append("定位:");
				sb.append(bundle.getString("datatime"));
				sb.append("\r\n");
				sb.append("精度:");
				sb.append(NumUtils.getDecimal(bundle.getDouble("accuracy"), 2) + "米");
				sb.append("\r\n");
				sb.append("速度:");
				sb.append(NumUtils.getDecimal(bundle.getDouble("speed"), 2) + "km/h");
				sb.append("\r\n");
				sb.append("离我:");

				LatLng latlng_s = ConfigSettings.getCurrentLatLng(getApplicationContext());
				LatLng latlng_e = new LatLng(bundle.getDouble("lat", 0), bundle.getDouble("lng", 0));
				SearchTextAddress(latlng_e, 0);
				username = bundle.getString("username");
				userid = bundle.getString("userid");
				navendlatlng = latlng_e;
				llBottomMemu.setVisibility(View.VISIBLE);

				if (latlng_s != null) {
					// DistanceUtil returns metres, so 2345 m becomes 2.345 km before
					// NumUtils.getDecimal cuts it to two places.
					double dis = DistanceUtil.getDistance(latlng_s, latlng_e);
					sb.append(NumUtils.getDecimal(dis / 1000, 2) + "km");
				} else {
					sb.append("计算失败");
				}

				tvInfo.setText(sb.toString());

				OnInfoWindowClickListener listener = new OnInfoWindowClickListener() {
					public void onInfoWindowClick() {
						mBaiduMap.hideInfoWindow();
					}
				};

				mInfoWindow = new InfoWindow(view, llInfo, listener);
				mBaiduMap.showInfoWindow(mInfoWindow);

				return true;
			}
		});

			// Resets the address and then opens the TCP connection as the last step of creation.
			host = ConfigSettings.TCP_HOST;
		port = 5433;
		tcpConnect();

	}

	// 反Geo搜索
	public void SearchTextAddress(LatLng ll, int searchtype) {
		if (searchtype == 0) {
			// Built only for the log line.
			String tkey = String.valueOf(ll.latitude) + String.valueOf(ll.longitude);
			YLog.i("curmap", "curmap tkey:" + tkey);

			((TextView) findViewById(R.id.tvAddrestext)).setText("正在获取地址信息...");
			liloading.setVisibility(View.VISIBLE);
			liloading.animationDo(ActivityShowTargetCurrentMap.this);
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));

		} else {
			// Geo搜索
			mSearch.geocode(new GeoCodeOption().city("北京市").address("右安门"));
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handlerGetUserLocation = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDlg.dismiss();
			String val;
			if (msg.what == 100) {
				val = (String) msg.obj;
				if (StringCheck.HasVal(val)) {
					try {
						UserLactionModel newUserLocation = JsonUtil.fromJson(val, UserLactionModel.class);

						if (newUserLocation == null) {
							pop.Show("很抱歉", "没有位置信息", rlRoot, null, null, null, null);
							return;
						}

						String laloDate = newUserLocation.datatime.replace("T", " ");

						// lull is cleared and reused, so after initMap, userLocationList refers to
						// this same one-element list.
						lull.clear();
						lull.add(newUserLocation);
						initMap(lull);

					} catch (Exception e) {
						Log.i("ActivityShowCurrentMap", "val:" + val);
						e.printStackTrace();
						pop.Show("很抱歉", "没有位置信息", rlRoot, null, null, null, null);
					}
				} else {
					pop.Show("很抱歉", "没有找到成员的位置数据", rlRoot, null, null, null, null);
				}
			}

			if (msg.what == 200) {
				val = (String) msg.obj;
				if (StringCheck.HasVal(val)) {
					try {
						lNewUserLocation = JsonUtil.fromJson(val, new TypeToken<List<UserLactionModel>>() {
						}.getType());

						if (lNewUserLocation == null || lNewUserLocation.size() == 0) {
							pop.Show("很抱歉", "没有位置信息", rlRoot, null, null, null, null);
							return;
						}
						initMap(lNewUserLocation);
					} catch (Exception e) {
						Log.i("ActivityShowCurrentMap", "val:" + val);
						e.printStackTrace();
					}
				} else {
					pop.Show("很抱歉", "没有找到成员的位置数据", rlRoot, null, null, null, null);
				}
			}
		};
	};
	Marker scanmarker;
	/**
	 * Each timer tick starts a new fetch; its result goes through handlerGetUserLocation into
	 * initMap, which clears the map and redraws every marker.
	 */
	Handler handler_timer = new Handler() {
		public void handleMessage(Message msg) {
			if (!TextUtils.isEmpty(username) || StringCheck.HasVal(usernames)) {
				getUserLocationInfoByThread();
				}

			super.handleMessage(msg);
		};
	};
	List<UserLactionModel> lull = new LinkedList<UserLactionModel>();

	/**
	 * username, userid and navendlatlng are overwritten by whichever popup or initMap call ran
	 * last, and the bottom menu and command buttons act on them.
	 */
	private String username;
	private String userid;
	private LatLng navendlatlng;
	String url;
	private String usernames;
	private boolean singleuser = true;
	private boolean keeplocation = false;
	/**
	 * Starts as a real Timer so the cancel calls in onPause and onDestroy have an object even if
	 * refresh never ran.
	 */
	private Timer timer = new Timer();

	/**
	 * Does the network call off the UI thread and posts the result with code 100 in single mode or
	 * 200 in multi mode. An empty result is reported by the handler as "no position data found".
	 */
	private void getUserLocationInfoByThread() {

		new Thread() {
			@Override
			public void run() {
				String result;
				if (singleuser) {
					result = new HttpClientUti(ActivityShowTargetCurrentMap.this).Get(url, (JY_11dwApplication) (getApplication()));
					handlerGetUserLocation.sendMessage(Message.obtain(handlerGetUserLocation, 100, result));
				} else {
					result = new HttpClientUti(ActivityShowTargetCurrentMap.this).Post(usernames, url, (JY_11dwApplication) (getApplication()));
					handlerGetUserLocation.sendMessage(Message.obtain(handlerGetUserLocation, 200, result));
				}
			}
		}.start();
	}

	/**
	 * Clears the map, stores the list for scanning and resets scanI to the last index. Then it
	 * draws one marker per entry. Each marker re-centres the map, so the map ends centred on the
	 * last entry. Finally it shows that entry's popup and address.
	 */
	private void initMap(List<UserLactionModel> listUserLocations) {
		mBaiduMap.clear();
		userLocationList = listUserLocations;
		scanI = userLocationList.size()-1;

		// Index size-1, so this holds the last entry, and its raw, unconverted coordinates become
		// the default navigation target.
		UserLactionModel firstUserlalo = listUserLocations.get(scanI);
		navendlatlng = new LatLng(firstUserlalo.latitude, firstUserlalo.longitude);
		
		
		UserLactionModel lastull = new UserLactionModel();
		Marker lastmarker = null;
		for (UserLactionModel ull : listUserLocations) {

			lastull = ull;
			LatLng ll = new LatLng(ull.latitude, ull.longitude);

			if (ull.loctype == LOCTYPE_TERMINAL_GPS || ull.loctype == LOCTYPE_JJDW) {
				// GPS坐标 需要纠偏(转换成百度坐标)
				CoordinateConverter convert = new CoordinateConverter();
				convert.from(CoordType.GPS);
				convert.coord(ll);
				LatLng ll_new = convert.convert();

				ll = ll_new;
			}

			String laloDate = ull.datatime.replace("T", " ");
			if (laloDate.contains("."))
				laloDate = laloDate.substring(0, laloDate.indexOf("."));

			if (ull.loctype != LOCTYPE_TERMINAL_GPS && ull.loctype != LOCTYPE_JJDW)
				laloDate = DatetimeUti.dateAdd8Hour_String(laloDate);
			else
				laloDate = DatetimeUti.dateAdd16Hour_String(laloDate);

			String datatimeStr = DatetimeUti.dateSubtract(new Date(), DatetimeUti.strToDateLong(laloDate)) + "前";

			Bitmap bitmap = new CreateBitmapByTextAndMap(datatimeStr, bmp).createBitmap();

			markimg = BitmapDescriptorFactory.fromBitmap(bitmap);

			// zIndex 9 keeps these markers under the scan marker at 10. The bundle also stores
			// loctype, and its datatime value carries a second "时间:" line with the elapsed-time
			// text.
			OverlayOptions overlayopt = new MarkerOptions().position(ll).icon(markimg).zIndex(9);
			Marker marker = (Marker) mBaiduMap.addOverlay(overlayopt);

			Bundle bundle = new Bundle();
			bundle.putString("usernameshow", bundlealias.getString(ull.username));
			bundle.putString("datatime", laloDate + "\r\n时间:" + datatimeStr);
			bundle.putDouble("lat", ll.latitude);
			bundle.putDouble("lng", ll.longitude);
			bundle.putDouble("speed", ull.speed);
			bundle.putDouble("accuracy", ull.accuracy);
			bundle.putInt("loctype", ull.loctype);
			bundle.putString("userid", ull.username);
			bundle.putString("username", ull.username);
			marker.setExtraInfo(bundle);

			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.setMapStatus(u);
			
			lastmarker = marker;
		}
		
		// The flag is cleared before the call because every timer refresh also ends in initMap;
		// calling keeplocation again would toggle the refresh off.
		if(keeplocation){
			keeplocation = false;
			keeplocation();
		}
		// The address lookup uses the last entry's raw coordinates, not the converted ones used
		// for its marker.
		SearchTextAddress(new LatLng(lastull.latitude, lastull.longitude), 0);
		if (lastmarker != null)
			showMarkPop(lastmarker);
		
		llBottomMemu.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.show_target_map, menu);
		return true;
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			return;
		}
		// A successful forward geocode clears all member markers and leaves one marker at the
		// result.
		mBaiduMap.clear();
		mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka)));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));

		String strInfo = String.format("纬度：%f 经度：%f", result.getLocation().latitude, result.getLocation().longitude);
		Toast.makeText(this, strInfo, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

		// The loading animation is stopped on both the failure and the success path.
		if (result == null || result.error != ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			liloading.animationCancel();
			return;
		}
		TextView tvAddrestext = (TextView) findViewById(R.id.tvAddrestext);
		tvAddrestext.setText(result.getAddress() + "附近");
		liloading.animationCancel();
	}
	@Override
	protected void onPause() {
		mMapView.onPause();
		// refreshing stays true here, so onResume builds a new timer.
		timer.cancel();
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		if(refreshing){
			initRefresh();
		}
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Releases the map view, geocoder, timer, location client and socket in turn.
		mMapView.onDestroy();
		mSearch.destroy();
		timer.cancel();
		mLocClient.unRegisterLocationListener(myListener);
		mLocClient.stop();
		if (ConnectOBJ != null)
			ConnectOBJ.disconnect();
		super.onDestroy();
	}
	/**
	 * Opens the info window for a marker using the bundle stored on it, measures the distance from
	 * mCurrentLatLng, records the member and position for the bottom buttons, and then requests
	 * the address.
	 */
	private void showMarkPop(Marker marker){
			Button button = new Button(getApplicationContext());
			button.setTextColor(0xaa000000);
			button.setHeight(400);
			button.setBackgroundResource(R.drawable.popup);
			
			Log.i("poplocation ", "1");

			View view = View.inflate(ActivityShowTargetCurrentMap.this, R.layout.location_pop, null);
			view.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));

			view.getId();

			Log.i("poplocation ", "2");
			TextView tvInfo = (TextView) view.findViewById(R.id.tvLocationPopInfo);

			Button button1 = (Button) view.findViewById(R.id.btnHistory);

			Log.i("poplocation ", "3");

			LatLng ll = marker.getPosition();
			Point p = mBaiduMap.getProjection().toScreenLocation(ll);
			p.y -= 47;
			LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);

			Bundle bundle = marker.getExtraInfo();
			StringBuffer sb = new StringBuffer();

			sb.append("用户:");
			sb.append(bundle.getString("usernameshow"));
			sb.append("\r\n");
			sb.append("定位:");
			sb.append(bundle.getString("datatime"));
			sb.append("\r\n");
			sb.append("精度:");
			sb.append(NumUtils.getDecimal(bundle.getDouble("accuracy"), 2) + "米");
			sb.append("\r\n");
			sb.append("速度:");
			sb.append(NumUtils.getDecimal(bundle.getDouble("speed"), 2) + "km/h");
			sb.append("\r\n");
			sb.append("离我:");

			LatLng latlng_s = mCurrentLatLng;
			LatLng latlng_e = new LatLng(bundle.getDouble("lat", 0), bundle.getDouble("lng", 0));
			username = bundle.getString("username");
			userid = bundle.getString("userid");
			navendlatlng = latlng_e;

			if (latlng_s != null) {
				double dis = DistanceUtil.getDistance(latlng_s, latlng_e);
				sb.append(NumUtils.getDecimal(dis / 1000, 2) + "km");
			} else {
				sb.append("【点击获取距离】");
			}

			tvInfo.setText(sb.toString());

			OnInfoWindowClickListener listener = new OnInfoWindowClickListener() {
				public void onInfoWindowClick() {
					mBaiduMap.hideInfoWindow();
				}
			};

			scan_mInfoWindow = new InfoWindow(view, llInfo, listener);
			mBaiduMap.showInfoWindow(scan_mInfoWindow);

			SearchTextAddress(latlng_e, 0);
	}
	
	/**
	 * Sets the icons, labels and click actions of the three bottom buttons by role; the superclass
	 * receives the same arguments first.
	 */
	private class curBottomMenuOption extends BottomMenuOption {

		private BtnImgLeftTxtRight btnnav;
		private BtnImgLeftTxtRight btnhis;
		private BtnImgLeftTxtRight btnMember;

		private final Activity sorceActivity;
		private BtnImgLeftTxtRight CurrentBtn;
		private int curbuttonimg;
		private Context context;
		public curBottomMenuOption(Activity sorceActivity, BtnImgLeftTxtRight btnnav, BtnImgLeftTxtRight btnhis, BtnImgLeftTxtRight btnMember,
				BtnImgLeftTxtRight CurrentBtn, int img_resourceID) {
			super(sorceActivity, btnnav, btnhis, btnMember, CurrentBtn, img_resourceID);
			this.btnnav = btnnav;
			this.btnhis = btnhis;
			this.btnMember = btnMember;

			this.sorceActivity = sorceActivity;

			this.btnnav.setImgResource(R.drawable.daohang);
			this.btnhis.setImgResource(R.drawable.guiji);
			this.btnMember.setImgResource(R.drawable.ziliao);

			this.CurrentBtn = CurrentBtn;
			
			this.btnhis.setText("轨迹");
			this.btnnav.setText("导航");
			this.btnMember.setText("资料");

			// The listener does nothing on any action and returns false, so clicks still reach the
			// click listeners.
			View.OnTouchListener touchLis = new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) { // 按下
					case MotionEvent.ACTION_DOWN:
					}

					return false;
				}
			};

			this.btnnav.setOnTouchListener(touchLis);
			this.btnhis.setOnTouchListener(touchLis);
			this.btnMember.setOnTouchListener(touchLis);

			this.btnhis.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Opens the history map only after a member has been chosen. When there is no
					// alias, the username is used as the alias.
					if(StringCheck.HasVal(username)){
					Intent intent = new Intent();
					intent.putExtra("username", username);
					if(StringCheck.EmptyVal(alias))
						alias = username;
					intent.putExtra("alias", alias);
					intent.setClass(ActivityShowTargetCurrentMap.this, ActivityTargetHistoryMap.class);
					startActivity(intent);
					}else{
						Toast.makeText(ActivityShowTargetCurrentMap.this, "请点击图标选择成员", Toast.LENGTH_LONG).show();
					}
				}
			});

			btnnav.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Shows the navigation hint first; startNavi runs only after the user
					// confirms.
					pop.Show("温馨提示", "将进入导航界面，如果看到\"导航\"正在初始化\"或长时间不能导航，请先退出导航界面回到本窗口，再点击导航重试",
							rlRoot, null, null, new OnClickListener(){
								@Override
								public void onClick(View v) {
									startNavi(v);
									pop.Dismiss();
								}}, null);
				}
			});
			btnMember.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Passes the current username and alias as they are, even when no member has
					// been chosen, with grade and s_MmIndex both 0.
					Intent intent = new Intent();
					intent.putExtra("username", username);
					intent.putExtra("alias", alias);
					intent.putExtra("grade", 0);
					intent.putExtra("s_MmIndex", 0);

					YLog.i(tag,"username:" + username + " alias:" + alias);

					intent.setClass(ActivityShowTargetCurrentMap.this, ActivityMemberOption.class);
					startActivity(intent);
				}
			});
		}
	}
}
