/*
 * Shows one user's stored location history on a map and plays it back one point at a time.
 * onCreate starts a background lookup of the terminal type and a GET for the latest track. The
 * refresh and paging buttons build a JSON query and POST it from a worker thread. Both replies
 * reach handlerGetUserLocation on the main thread, which parses and filters the list into
 * hisLocationList and schedules a TimerTask. That task ticks every 500 ms through handler_timer
 * into initMapTwoMarkAndLine, which draws one marker and segment per tick and adds to the distance
 * and time fields that showAsDropDown turns into a trip summary.
 */
package com.valrerex;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.InfoWindow.OnInfoWindowClickListener;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.reflect.TypeToken;
import com.valrerex.Model.UserLactionModel;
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

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ActivityTargetHistoryMap extends Activity implements OnGetGeoCoderResultListener {

	
	/**
	 * These constants are compared with UserLactionModel.loctype. Points of type 1060 or 1061 get
	 * converted from GPS to map coordinates and shifted 16 hours instead of 8. The filter in
	 * handlerGetUserLocation compares against the literal values 61 and 1061 rather than these
	 * names.
	 */
	private static final int  LOCTYPE_BAIDU_GPS = 61;
	private static final int LOCTYPE_BAIDU_NET = 161;
	private static final int LOCTYPE_JJDW =1060;
	private static final int LOCTYPE_TERMINAL_GPS = 1061;
	
	RelativeLayout rlRoot;
	MyProcessDialog mypdg;
	PopupWindowUti Pop;
	/**
	 * Shows the no-data and load-failure messages from handlerGetUserLocation. It is created in
	 * onCreate, before initView runs.
	 */
	PopupWindowUti pop;
	
	TextView tvAppname;
	TextView tvHeadtitle;
	ImageView ivMoreOperate;
	LinearLayout llLocationButtonMemu;
	LinearLayout llLocationButtonMemu_address;
	LinearLayout llLocationButtonMemuset;
	Button btnNextpage;
	Button btnPrepage;
	Button btnNextpoint;
	Button btnzoomin;
	Button btnzoomout;
	CheckBox cbfiltration;
	
	TextView tvPlayInfo;
	ImageView ivClose;
	
	LoadingImageView liloading;
	
	String hisUrl;
	String getTerminalTypeUrl = "http://api.tracker.example:6111/getterminaltype/";
	private EditText et_showtimeS;
	private EditText et_showtimeE;


	private PopupWindow popupwindow;

	private String hisDateS;
	private String hisDateE;

	/**
	 * Trip length in metres, summed one segment per playback step. initSportCount sets it back to
	 * 0, and showAsDropDown divides it by 1000 for display.
	 */
	private double mDistance = 0;
	private String mTimelong="";
	private double mSpeed = 0;
	private double KCAL = 0;
	private double mWeight=50;
	/**
	 * Stays -1 until the background thread in onCreate parses a numeric reply. A value above 0
	 * makes getUserLocationHisByThread move both query bounds back 8 hours.
	 */
	private int mTerminaltype = -1;
		
	
	String username;
	String alias;
	Button btnRefresh;
	Spinner spinnerPagesize;
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	boolean markersShow = false;
	/**
	 * The single marker that scanHis moves. Each step removes the old one before adding the next,
	 * so only one is ever on the map.
	 */
	Marker scanmarker;
	/**
	 * Index of the next point scanHis shows. It counts down from the last index and wraps back to
	 * the last index once it drops below 0.
	 */
	int scanhisI=-1;
	int popupWidth = 0;
	int popupHeight = 0;
	String tag="TargetHistoryMap";
	GeoCoder mSearch = null; // 搜索模块
	/**
	 * Used by the what == 100 branch, which appends each received point and then redraws the whole
	 * list through initMap.
	 */
	List<UserLactionModel> lull = new LinkedList<UserLactionModel>();
	/**
	 * Index of the next point playback will draw. At 0 the start marker is drawn; when it equals
	 * the list size, playback stops on the next tick.
	 */
	int UserLactionModelListPoint = 0;
	List<UserLactionModel> hisLocationList;
	/**
	 * Holds the hidden intermediate markers, keyed by each point's raw datatime string, so
	 * showMarkers can toggle them together. A repeated datatime replaces the earlier entry, and
	 * that earlier marker is then no longer toggled.
	 */
	Hashtable<String, Marker> mMarkerMap = new Hashtable<String, Marker>();
	/**
	 * Playback shows the paging panel at the end only when the current list holds at least this
	 * many points.
	 */
	private int pagesize=100;
	private InfoWindow mInfoWindow;
	Bitmap bmp; //标注图标
	Bitmap bluemap;  //蓝色图标
	/**
	 * Reassigned on every drawn point. Only initMap uses the resource icon it starts with.
	 */
	BitmapDescriptor markimg = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_map_mark);
	int page = 0;
	
	
	/**
	 * One timer serves the whole activity. Each load schedules a fresh TimerTask on it and cancels
	 * the previous task first. The task runs on the timer thread, so it only posts a message and
	 * leaves all drawing to the main thread.
	 */
	private final Timer timer = new Timer();
	private InfoWindow scan_mInfoWindow;
	
	private TextView tvSportcount;
	/**
	 * Created on the main thread, so each tick runs initMapTwoMarkAndLine there. The counter text
	 * is updated after the step, so it shows how many points have been drawn so far.
	 */
	Handler handler_timer = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			initMapTwoMarkAndLine();
			tvPlayInfo.setText("正在播放"
					+ UserLactionModelListPoint + "/" + hisLocationList.size());
			super.handleMessage(msg);
		}
	};
	/**
	 * Dispatches on msg.what. 100 carries a single point, 200 carries a page of history from the
	 * POST, and 201 carries the latest track from the GET. Every branch dismisses the progress
	 * dialog first.
	 */
	Handler handlerGetUserLocation = new Handler() {
		@Override
		public void handleMessage(Message  msg) {
			super.handleMessage(msg);
			mypdg.dismiss();
			if (msg.what == 100) {
				String val = (String) msg.obj;
				UserLactionModel newUserLocation = JsonUtil.fromJson(val , UserLactionModel.class);
				String laloDate = newUserLocation.datatime.replace("T", " ");
				String datatimeStr = DatetimeUti.dateAdd8Hour_String(laloDate);
				newUserLocation.datatime = datatimeStr;
				lull.add(newUserLocation);
				initMap(lull);
			}
			if (msg.what == 200) {  //加载历史数据
				// Stops the previous playback before hisLocationList is replaced, so the old task
				// does not keep stepping through the new list.
				if (task != null) task.cancel();
				String val = (String) msg.obj;
				try {
				// Any exception here goes to the catch below, which shows a retry message. That
				// includes a parse failure, and a null result whose size() call throws.
				hisLocationList = JsonUtil.fromJson(val, new TypeToken<List<UserLactionModel>>() {}.getType());
				// With an empty reply no timer is scheduled; the bottom menu comes back so the
				// user can pick another range.
				if (hisLocationList.size()==0)
				{
					pop.Show("提示", "未找到历史数据，请更改查询时间段或取消勾选高精度数据",rlRoot, null, null, null, null);
					llLocationButtonMemu.setVisibility(View.VISIBLE);
					tvPlayInfo.setVisibility(View.GONE);
					return;
				}
				Log.i(tag, "hisLocationList len:"+hisLocationList.size());	
				} 
				catch(Exception ex)
				{
					pop.Show("抱歉", "获取数据失败！请重试",rlRoot, null, null, new OnClickListener(){
						@Override
						public void onClick(View v) {
							pop.Dismiss();
						}
				}, null);
					ex.printStackTrace();
				return;
				}
				// Resets the trip statistics and the marker map before playback of the new list
				// begins.
				initSportCount();
				// latlng_s is the last kept point. A latitude of 0 marks that none has been kept
				// yet, so the first surviving point becomes the anchor.
				LatLng latlng_s = new LatLng(0, 0);
				LatLng latlng_e = new LatLng(0, 0);
				// An explicit Iterator is used so iter.remove() can drop points while looping.
				Iterator<UserLactionModel> iter = hisLocationList.iterator();
				while(iter.hasNext()) {
					UserLactionModel loc = iter.next();

					// Built before the filters, so the distance test below always compares the
					// current point with the anchor.
					latlng_e = new LatLng(loc.latitude, loc.longitude);
					// With the high-precision box checked, only points of type 61 or 1061 are
					// kept.
					if (cbfiltration.isChecked() && (loc.loctype!=61 && loc.loctype!=1061))
					{
					   iter.remove();
						continue;
					}
					// A minus sign in the text form of the latitude means a negative latitude, and
					// such points are dropped.
					if (String.valueOf(loc.latitude).contains("-"))   //去掉错误的经纬度坐标点
					{
						iter.remove();
						continue;
					}
					// When the box is unchecked, points closer than 30 m to the anchor are
					// removed. For example, with anchor A, a point B 12 m from A is dropped and a
					// point C 45 m from A is kept and becomes the new anchor. When the box is
					// checked, the distance is only logged and the anchor stays on the first
					// point.
					if (latlng_s.latitude != 0) {
						double dis = DistanceUtil.getDistance(latlng_s, latlng_e);
						YLog.i(tag, "dis:"+dis);
						if (!cbfiltration.isChecked())
						{
							if (dis < 30) {
								iter.remove();
							} else {// 大于30 米
								latlng_s = new LatLng(loc.latitude, loc.longitude);
							}	
						}
					
					} else {
						latlng_s = new LatLng(loc.latitude, loc.longitude);
					}
				}
				Log.i(tag, "hisLocationList reallen:"+hisLocationList.size());		
				
				// Starts the manual step-through at the last index of the filtered list.
				scanhisI = hisLocationList.size() - 1;
				
				// The message content is not read; handler_timer only needs to be woken up.
				task = new TimerTask() {
					@Override
					public void run() {
						Message message = new Message();
						message.what = 1;
						handler_timer.sendMessage(message);
					}
				};
				UserLactionModelListPoint = 0;
				
				// Filtering can empty the list. The timer is still scheduled, but its first tick
				// hits the empty-list check in initMapTwoMarkAndLine, which hides the play info
				// and cancels the task.
				if (hisLocationList.size()==0) 
				{
					btnNextpage.setEnabled(false);
					btnPrepage.setEnabled(false);
				}
				else
				{
					btnNextpage.setEnabled(true);
					btnPrepage.setEnabled(true);					
				}
				// 10 ms initial delay, then one step every 500 ms, so a 100-point list takes about
				// 50 seconds to play.
				timer.schedule(task, 10, 500);
				Log.i(tag, "timer schedule ");
			}
			// Unlike 200, this branch applies no type, sign or distance filtering. It reverses the
			// list so playback runs in the opposite order from the server reply.
			if (msg.what == 201) {
				String val = (String) msg.obj;
				try {
				hisLocationList = JsonUtil.fromJson(val, new TypeToken<List<UserLactionModel>>() {}.getType());
				if (hisLocationList.size()==0)
				{
					pop.Show("提示", "未找到历史数据，请更改查询时间段或取消勾选高精度数据",rlRoot, null, null, null, null);
					llLocationButtonMemu.setVisibility(View.VISIBLE);
					tvPlayInfo.setVisibility(View.GONE);
					return;
				}
				Log.i(tag, "hisLocationList len:"+hisLocationList.size());	
				} 
				catch(Exception ex)
				{
					pop.Show("抱歉", "获取数据失败！请重试",rlRoot, null, null, new OnClickListener(){
						@Override
						public void onClick(View v) {
							pop.Dismiss();
						}
				}, null);
					ex.printStackTrace();
				return;
				}
				initSportCount();
				Log.i(tag, "hisLocationList reallen:"+hisLocationList.size());		
				Collections.reverse(hisLocationList); //转置
				scanhisI = hisLocationList.size() - 1;
				task = new TimerTask() {
					@Override
					public void run() {
						Message message = new Message();
						message.what = 1;
						handler_timer.sendMessage(message);
					}
				};
				UserLactionModelListPoint = 0;
				if (hisLocationList.size()==0) 
				{
					btnNextpage.setEnabled(false);
					btnPrepage.setEnabled(false);
				}
				else
				{
					btnNextpage.setEnabled(true);
					btnPrepage.setEnabled(true);					
				}
				timer.schedule(task, 10, 500);
				Log.i(tag, "timer schedule ");
			}
		}
	};
	
	/**
	 * Besides zeroing the statistics, this shows the play-info line and clears the hidden-marker
	 * map. It does not remove markers already drawn on the map.
	 */
	private void initSportCount() {
		mDistance   = 0;
		mTimelong   = "";
		hisDateS="";
		hisDateE="";
		mSpeed = 0;
		KCAL = 0;
		mWeight=50;
		tvPlayInfo.setVisibility(View.VISIBLE);
		mMarkerMap.clear();
		mBaiduMap = mMapView.getMap();
	}

	private TimerTask task;
	/**
	 * Logs free memory on every playback step. availMem >> 10 turns bytes into KB; for example,
	 * 2097152 >> 10 = 2048.
	 */
	private void displayBriefMemory() {   //查看性能
	    final ActivityManager activityManager   =   (ActivityManager)   this.getSystemService(Context.ACTIVITY_SERVICE);  
	    ActivityManager.MemoryInfo  info   =   new  ActivityManager.MemoryInfo();  
	    activityManager.getMemoryInfo(info);  
	    Log.i(tag , "系统剩余内存:"+(info.availMem   >>   10 )+"k");  
	    Log.i(tag , "系统是否处于低内存运行："+info.lowMemory);  
	    Log.i(tag , "当系统剩余内存低于"+info.threshold+"时就看成低内存运行");  
	}
	
	/**
	 * Must run after setContentView, because every lookup reads the inflated layout. The listeners
	 * read fields such as llLocationButtonMemu and mBaiduMap when clicked, not when they are
	 * attached, so those fields may be assigned afterwards.
	 */
	private void initView() {
		rlRoot = (RelativeLayout) findViewById(R.id.rlroot);
		mypdg = new MyProcessDialog(this);
		Pop = new PopupWindowUti(this);
		tvAppname = (TextView) findViewById(R.id.tvAppname);
		tvAppname.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		tvHeadtitle = (TextView) findViewById(R.id.tvHeadtitle);
		ivMoreOperate = (ImageView) findViewById(R.id.ivMoreOperate);
		ivClose = (ImageView) findViewById(R.id.ivClose);
		ivClose.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				llLocationButtonMemu.setVisibility(View.GONE);
			}
		});
		llLocationButtonMemu = (LinearLayout) findViewById(R.id.llLocationButtonMemu);

		ivMoreOperate.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
					swapShowBottomMenu();
			}
		});
		btnNextpage = (Button) findViewById(R.id.btnNextpage);
		btnNextpage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// task is null until the first load, so cancel() throws NullPointerException here,
				// and the empty catch absorbs it.
				try {
					task.cancel(); 
				} catch (Exception er) {
				}
				// page is sent in the request JSON, so the next query asks for the following page
				// of the same time range.
				page++;
				getUserLocationHisByThread();
				llLocationButtonMemuset.setVisibility(View.GONE);
			}
		});
		btnPrepage = (Button) findViewById(R.id.btnPrepage);
		btnPrepage.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// page never drops below 0; at 0 this button does nothing.
				if (page > 0) {
					try {
						task.cancel(); 
					} catch (Exception er) {
					}
					page--;
				
					getUserLocationHisByThread();
					llLocationButtonMemuset.setVisibility(View.GONE);
				}
			}
		});
		btnNextpoint = (Button) findViewById(R.id.btnNextpoint);
		btnNextpoint.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				scanHis();
			}
		});
		btnzoomin = (Button) findViewById(R.id.btnzoomin);
		btnzoomout = (Button) findViewById(R.id.btnzoomout);
		btnzoomin.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				float aa = mBaiduMap.getMapStatus().zoom;
				// The limit is checked before adding, so 18.8 still zooms to 19.3, while 19 or
				// more is left unchanged.
				if (aa >= 19) {
				} else {
					MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(aa+0.5f);
					mBaiduMap.setMapStatus(msu);

				}
			}
		});
		btnzoomout.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				float aa = mBaiduMap.getMapStatus().zoom;
				// Mirror of zoom-in with a floor of 3: 3.2 still zooms out to 2.7, while 3 or less
				// is left unchanged.
				if (aa <= 3) {
				} else {
					MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(aa-0.5f);
					mBaiduMap.setMapStatus(msu);
				}
			}
		});
		cbfiltration = (CheckBox) findViewById(R.id.cbfiltration);
		llLocationButtonMemuset = (LinearLayout) findViewById(R.id.llLocationButtonMemuset);
		llLocationButtonMemu_address = (LinearLayout) findViewById(R.id.llLocationButtonMemu_address);
		liloading = (LoadingImageView) findViewById(R.id.liloading);
		
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.spinnerPagesizeitem,
				android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	
		 // This local button hides the btnRefresh field. Refresh goes back to page 0, clears the
		 // statistics and re-queries the history URL.
		 Button btnRefresh = (Button) findViewById(R.id.btnRefresh);
		 btnRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {	
				page = 0;
				initSportCount();
				hisUrl = "http://api.tracker.example:6111/getuserlalohistorys";
				getUserLocationHisByThread();
				llLocationButtonMemu.setVisibility(View.GONE);		
					}
			});
		 Date stime = DatetimeUti.dateAdd(new Date(), -10800);  //now时间减掉3小时
		 String _stime = DatetimeUti.DateToStr(stime); 
		 String _etime = DatetimeUti.DateToStr(new Date());	
		 et_showtimeS = (EditText)findViewById(R.id.showtimeS);
		 // The time fields open a date/time dialog through VOnTouchLst instead of taking typed
		 // input.
		 et_showtimeS.setOnTouchListener(new VOnTouchLst(this));
		 et_showtimeS.setText(_stime);
		
		 et_showtimeE  = (EditText)findViewById(R.id.showtimeE);
		 et_showtimeE.setText(_etime);
		 et_showtimeE.setOnTouchListener(new VOnTouchLst(this));
		 tvPlayInfo  = (TextView)findViewById(R.id.tvPlayInfo);
		 tvPlayInfo.setVisibility(View.GONE);		
	}
	
	
	private void llLocationButtonMemusetSwapshow() {
		if (llLocationButtonMemuset.getVisibility()==View.GONE)
			llLocationButtonMemuset.setVisibility(View.VISIBLE);
		else
			llLocationButtonMemuset.setVisibility(View.GONE);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * Runs the GET on a worker thread. The reply reaches the main thread as message 201, and
	 * exceptions are swallowed, so in that case no message is sent.
	 */
	private void getLatelyHis() {  //获取最近历史  
		mypdg.show("正在为您获取最新轨迹......", true);
		new Thread() {
			public void run() {
				String url = "http://api.tracker.example:6111/getuserhislalos20/"+username;  //最近20次
				try {
					JY_11dwApplication app = (JY_11dwApplication) getApplicationContext();
					String val = new HttpClientUti(
							ActivityTargetHistoryMap.this).Get(url, app);
					handlerGetUserLocation.sendMessage(Message.obtain(
							handlerGetUserLocation, 201, val));
				} catch (Exception er) {
				}
			};
		}.start();
	}

	public void selecttime(View v) {
		llLocationButtonMemusetSwapshow();
	}

	/**
	 * Flips whether the hidden intermediate markers are shown. The start and end markers are not
	 * in mMarkerMap, so they are unaffected.
	 */
	public void click_showMarkers(View v) {
		if (!markersShow) {
			markersShow = true;
		} else {
			markersShow = false;
		}
		showMarkers(markersShow);
		
	}
	
	/**
	 * Builds the summary from hisDateS and hisDateE, which playback fills at its first and last
	 * point. If either cannot be turned into a Date, the exception path returns without showing
	 * the popup. Speed is km divided by hours: 6000 m over 5400000 ms gives dl = 1.5 and mSpeed =
	 * 4 km/h.
	 */
	public void showAsDropDown(View parent) {
		try
		{
			Date s = DatetimeUti.strToDateLong(hisDateS);
			Date e = DatetimeUti.strToDateLong(hisDateE);
			mTimelong = DatetimeUti.dateSubtract(e, s);
			long l = e.getTime() -s.getTime();   //毫秒数
			double dl = l/(1000.0*60*60);
			Log.i("llll","LLLLLLLLLLLL:"+String.valueOf(l));
			Log.i("llll","LLLLLLLLLLLdddL:"+String.valueOf(dl));
			mSpeed = mDistance/1000/dl;
			tvSportcount.setText("以下数据仅供参考：\r\n"
					+"记录开始：" + hisDateS+"\r\n"
					+"记录结束："+hisDateE+"\r\n"
					+"本段行程："+String.valueOf(NumUtils
		    		 .getDecimal(mDistance / 1000, 3))+"公里"+"\r\n"
					+"耗费时间："+mTimelong+"\r\n"
					+"平均速度："+String.valueOf(Math.abs(NumUtils.getDecimal(mSpeed,2)))+"公里/小时"
					);
			}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
	    
		int[] location = new int[2];  

        parent.getLocationOnScreen(location);  
         
		popupwindow.showAtLocation(parent, Gravity.CENTER_VERTICAL,  
				0, 0);
		popupwindow.setFocusable(true);
		popupwindow.setOutsideTouchable(true);
		popupwindow.update();		
	}
	/**
	 * Built once from onCreate. showAsDropDown reuses it and fills tvSportcount on each call.
	 * Touching the popup content dismisses it.
	 */
	public void initmPopupWindowView()
	{
		View customView = getLayoutInflater().inflate(R.layout.view_sportcount, null, false);
		// 创建once_only的popup(点击后就消失)
		popupwindow = new PopupWindow(customView,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
		// 测量view
		popupWidth=customView.getMeasuredWidth();
		popupHeight=customView.getMeasuredHeight();
		popupwindow.setBackgroundDrawable(new ColorDrawable(0x00000000));	
		customView.setOnTouchListener(new OnTouchListener() {   
			 
			 
	         public boolean onTouch(View v, MotionEvent event) {    
	             if (popupwindow != null&&popupwindow.isShowing()) {    
	            	 popupwindow.dismiss();    
	             }   
	             return false;   
	         }
	     });
		tvSportcount= (TextView)customView.findViewById(R.id.tvSportcount);
	}
	
	   /**
	    * Click handler named from the layout; it opens the trip summary.
	    */
	   public void showSportCounts(View v) {
	   {
		   showAsDropDown(v);
	   }
	}
	
	/**
	 * Needs the "username" and "alias" intent extras. The overlay click listener and the geocoder
	 * are set up before getLatelyHis starts the first load.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_target_history_map);
		pop = new PopupWindowUti(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//加载图片
		Resources res=getResources();
		bmp=BitmapFactory.decodeResource(res, R.drawable.icon_map_mark);  //标注图标
		bluemap =BitmapFactory.decodeResource(res, R.drawable.nav_turn_via_1_s);
		initView();
		initmPopupWindowView();
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 设置地图Zoom级别
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15);
		mBaiduMap.setMapStatus(msu);
		Intent intent = this.getIntent();
		// getStringExtra returns null for a missing extra, and toString() on that throws, so the
		// caller must pass both values.
		username = intent.getStringExtra("username").toString();
		alias = intent.getStringExtra("alias").toString();
		if (!TextUtils.isEmpty(username)) {
			
			hisUrl ="http://api.tracker.example:6111/getuserlalohistorys";		
		}
	
		tvHeadtitle.setText(alias+"的轨迹");
		
	 // A reply that is not numeric leaves mTerminaltype at -1 and only logs the error.
	 new Thread()
		{
			public void run() {
				JY_11dwApplication app = (JY_11dwApplication) getApplicationContext();
			    String ru = new HttpClientUti(
						ActivityTargetHistoryMap.this).Get(getTerminalTypeUrl+username, app);
		        if (StringCheck.HasVal(ru))
		        {
		        	try
		        	{
		        		mTerminaltype = Integer.parseInt(ru);
		        	}
		        	catch(Exception er)
		        	{
		        		YLog.i(tag, "get pi err");
		        		er.printStackTrace();
		        	}
		        }
			}
		}.start();
		
		// 地图标注点击事件处理  弹出信息窗口
		mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			// Returning true consumes the click after opening the info window for that marker.
			public boolean onMarkerClick(final Marker marker) {
					showmarkpop(marker);
			        return true;
			}
		});
		
		// Geocoding results arrive asynchronously in onGetGeoCodeResult and
		// onGetReverseGeoCodeResult on this activity.
		mSearch = GeoCoder.newInstance();  //逆地理编码
		mSearch.setOnGetGeoCodeResultListener(this);
		
		getLatelyHis();  //获取最新的轨迹
		
		swapShowBottomMenu();
		
	}
	
	

		/**
		 * Clears the map, checks the two time fields, and builds the query JSON on the main
		 * thread. Only the POST runs on a worker, and its reply returns as message 200.
		 */
		private void getUserLocationHisByThread() {
			mBaiduMap.clear();
			mypdg.show("正在获取轨迹...", true);
			
			final String json;
			JSONObject obj = new JSONObject();
			String sDate= et_showtimeS.getText().toString();
			String eDate= et_showtimeE.getText().toString();
		
			if (StringCheck.EmptyVal(sDate)||StringCheck.EmptyVal(eDate))
			{
				Toast.makeText(this, "请设置查询时间", Toast.LENGTH_LONG).show();
				mypdg.dismiss();
				return;
			}
			try
			{
			Date d_sdate = DatetimeUti.strToDateLong(sDate);
			Date d_edate = DatetimeUti.strToDateLong(eDate);
			
			// For example, with a terminal type above 0, a start of 10:00 is sent as 02:00 on the
			// same day.
			if (mTerminaltype>0)  //去掉8小时
			{
			   d_sdate = DatetimeUti.subtractDate8Hour_Date(sDate);
			   d_edate = DatetimeUti.subtractDate8Hour_Date(eDate);
			}
			// Equal start and end times pass, because before() is strict.
			if (d_edate.before(d_sdate))
			{	Toast.makeText(this, "结束时间不能早于开始时间", Toast.LENGTH_LONG).show();
				mypdg.dismiss();
				return;	
			}
		
			obj.put("page", page);
			obj.put("username", username);
			obj.put("sdate",  DatetimeUti.DateToStr(d_sdate));
			obj.put("edate",  DatetimeUti.DateToStr(d_edate));
			obj.put("maxUserLocationsPerPage", ConfigSettings.USER_LALOHISTORY_RECORDS_PER_PAGE);
		
			
			// The "loctype" key is present only when the box is checked; otherwise it is omitted
			// altogether.
			if (cbfiltration.isChecked())
			{
				obj.put("loctype", 1);
			}
			
			json = obj.toString();
			}
			catch (Exception er)
			{
				mypdg.dismiss();
				return;
			}
			
			new Thread() {
				public void run() {
					Log.i("getUserLocationHisByThread", "url"+hisUrl);
					// The reply is sent as message 200 even if it is null, and the handler's catch
					// deals with anything it cannot parse.
					handlerGetUserLocation.sendMessage(Message.obtain(
							handlerGetUserLocation, 200,
							new HttpClientUti(ActivityTargetHistoryMap.this).Post(json,
									hisUrl, (JY_11dwApplication) getApplication())));
				};
			}.start();
		}

		

		private void showMarkers(boolean isshow) {
			Set<String> keys = mMarkerMap.keySet();
			for (String key : keys) {
				mMarkerMap.get(key).setVisible(isshow);
			}
		}
				
		
	/**
	 * Draws one playback step each time it is called. Step 0 places the start marker and records
	 * hisDateS. Each later step adds a marker at point i, a two-point line from i-1 to i, and that
	 * segment's length to mDistance. The last point gets the end icon, stays visible and records
	 * hisDateE.
	 */
	private void initMapTwoMarkAndLine() {
				
		// Stop condition: nothing loaded, or every point has already been drawn.
		if (hisLocationList == null||hisLocationList.size() == 0||UserLactionModelListPoint == hisLocationList.size()) {
			tvPlayInfo.setVisibility(View.GONE);
			try {
				task.cancel(); 
			} catch (Exception er) {
			}		
			return;
		}
		
		try {
			boolean isend = false;
			List<LatLng> list_laglng = new LinkedList<LatLng>();
			if (UserLactionModelListPoint == 0){  //起始点
				UserLactionModel ull = hisLocationList.get(UserLactionModelListPoint);
				LatLng ll = new LatLng(ull.latitude, ull.longitude);
				//百度坐标转换
				if (ull.loctype==LOCTYPE_TERMINAL_GPS || ull.loctype==LOCTYPE_JJDW)
				{
					// 将GPS设备采集的原始GPS坐标转换成百度坐标
					CoordinateConverter convert = new CoordinateConverter();  
					convert.from(CoordType.GPS);  
					// sourceLatLng待转换坐标  
					convert.coord(ll);  
					LatLng ll_new = convert.convert();  
					ll = ll_new;
				}
				
				
               //获取定位时间
		        String laloDate = ull.datatime.replace("T", " ");
		        if(laloDate.contains("."))
		        { 
		        	laloDate=laloDate.substring(0,laloDate.indexOf("."));
		        }
		        
				if (ull.loctype==LOCTYPE_TERMINAL_GPS||ull.loctype==LOCTYPE_JJDW)
				{
					laloDate = DatetimeUti.dateAdd16Hour_String(laloDate);   //16个小时	
				}else
				{
					laloDate = DatetimeUti.dateAdd8Hour_String(laloDate);    //8个小时，东八区
				}


				// The shifted start time both labels the start marker and feeds the trip summary.
				hisDateS= laloDate;
				
				Bitmap bmpS=BitmapFactory.decodeResource(getResources(), R.drawable.icon_track_play_start);
			
				markimg = BitmapDescriptorFactory
						.fromBitmap(new CreateBitmapByTextAndMap(laloDate,bmpS)
								.createBitmap());
				OverlayOptions overlayopt = new MarkerOptions().position(ll)
						.icon(markimg).zIndex(10);
				Marker marker = (Marker) mBaiduMap.addOverlay(overlayopt);
				Bundle bundle = new Bundle();
				bundle.putString("username", ull.username);
				bundle.putString("datatime", laloDate);
				bundle.putDouble("lat", ll.latitude);
				bundle.putDouble("lng", ll.longitude);
				bundle.putDouble("speed", ull.speed);
				bundle.putDouble("accuracy", ull.accuracy);
				marker.setExtraInfo(bundle);
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.setMapStatus(u);
		}
			else
			{//如果不为索引不为0则需要划线处理
				UserLactionModel ull_s = hisLocationList.get(UserLactionModelListPoint- 1);
				UserLactionModel ull_e = hisLocationList.get(UserLactionModelListPoint);
				
				LatLng lls = new LatLng(ull_s.latitude, ull_s.longitude);
				LatLng lle = new LatLng(ull_e.latitude, ull_e.longitude);
				// Measured on the raw stored coordinates of both points, before the GPS conversion
				// below.
				double _distance =DistanceUtil.getDistance(lls, lle); //计算每次定位的2段  距离之和
				mDistance += _distance;  //这是全程距离
			
				//点A
				LatLng ll_s = new LatLng(ull_s.latitude, ull_s.longitude);
				
				String laloDate = ull_e.datatime.replace("T", " ");
				if(laloDate.contains("."))
				 {
				 	laloDate=laloDate.substring(0,laloDate.indexOf("."));
				 }
				if (ull_e.loctype==LOCTYPE_TERMINAL_GPS||ull_e.loctype==LOCTYPE_JJDW)
				{
					laloDate = DatetimeUti.dateAdd16Hour_String(laloDate);   //16个小时	
				}else
				{
					laloDate = DatetimeUti.dateAdd8Hour_String(laloDate);    //8个小时，东八区
				}
				
								
				   //如果起点是终端定位点 则需要转换 
				if (ull_s.loctype==LOCTYPE_TERMINAL_GPS||ull_s.loctype==LOCTYPE_JJDW)
				{
					CoordinateConverter convert = new CoordinateConverter();  
					convert.from(CoordType.GPS);  
					// sourceLatLng待转换坐标  
					convert.coord(ll_s);  
					LatLng ll_new = convert.convert();  
					ll_s = ll_new;
				}
				
				//点B
				LatLng ll_e = new LatLng(ull_e.latitude, ull_e.longitude);
				if (ull_e.loctype==LOCTYPE_TERMINAL_GPS||ull_e.loctype==LOCTYPE_JJDW)
				{
				 	
					CoordinateConverter convert = new CoordinateConverter();  
					convert.from(CoordType.GPS);  
					convert.coord(ll_e);  
					LatLng ll_new = convert.convert();  
					ll_e = ll_new;
				}
				
				Log.i("ull_e.loctype:",""+ull_e.loctype);
				// The final point gets the end icon and sets hisDateE, which showAsDropDown needs.
				if (UserLactionModelListPoint == (hisLocationList.size() - 1)) //是最后点了
				{				
				    Log.i("ActivityTargetHistoryMap","有到UserLactionModelListPoint =  (hisLocationList.size() - 1) ");
					Bitmap bmpE=BitmapFactory.decodeResource(getResources(), R.drawable.icon_track_play_end);
					isend = true;
					llLocationButtonMemuset.setVisibility(View.GONE);
					markimg = BitmapDescriptorFactory
							.fromBitmap(new CreateBitmapByTextAndMap(laloDate,bmpE)
									.createBitmap());
					hisDateE= laloDate;				
				}
				else
				{
					markimg = BitmapDescriptorFactory  //生成一个地图标注
							.fromBitmap(new CreateBitmapByTextAndMap(laloDate,bmp)
									.createBitmap());
				}
				OverlayOptions overlayopt = new MarkerOptions().position(ll_e)  //添加一个B地图的标注
						.icon(markimg).zIndex(9);
				Marker marker = (Marker) mBaiduMap.addOverlay(overlayopt);
				// Every point except the last is added hidden and kept in mMarkerMap, so the track
				// can be drawn without a crowd of labels.
				if (UserLactionModelListPoint < hisLocationList.size()-1)  // 0--（hisLocationList.size()-1）
				{
					marker.setVisible(false);   
					mMarkerMap.put(ull_e.datatime, marker);  //加入标注Hash数组
				}
				Bundle bundle = new Bundle();  //构造标注的的
				bundle.putString("username", ull_e.username);
				bundle.putString("datatime", laloDate);
				bundle.putDouble("lat", ull_e.latitude);
				bundle.putDouble("lng", ull_e.longitude);
				bundle.putDouble("speed", ull_e.speed);
				bundle.putDouble("accuracy", ull_e.accuracy);
				marker.setExtraInfo(bundle);
				// Each step adds its own two-point polyline, so the track grows one segment per
				// tick.
				list_laglng.add(ll_s);
				list_laglng.add(ll_e);

				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll_e);   
				mBaiduMap.setMapStatus(u);
						
				OverlayOptions polylineOptions = new PolylineOptions().points(
						list_laglng).width(10).color(0xAA189CFB);
				mBaiduMap.addOverlay(polylineOptions);

			}
			UserLactionModelListPoint++;
			displayBriefMemory();
			 
			// The paging panel appears at the end only for full pages. A 60-point list ends with
			// the panel hidden and the task still scheduled, and the next tick's stop check
			// cancels it.
			if (isend && hisLocationList.size()>=pagesize)
			{
				try {
					task.cancel(); //播放结束的标志
				} catch (Exception er) {
				}
				llLocationButtonMemuset.setVisibility(View.VISIBLE);
				tvPlayInfo.setVisibility(View.GONE);
			}
			else
			{
				llLocationButtonMemuset.setVisibility(View.GONE);
			}
		} catch (Exception er) {
			UserLactionModelListPoint++;
		        
		}
	}
		/**
		 * Fills an info window from the marker's Bundle and starts a reverse-geocode for the
		 * address line. It also overwrites the username field, which later history queries send.
		 */
		private void showmarkpop(Marker marker) {
			llLocationButtonMemu_address.setVisibility(View.VISIBLE);
			llLocationButtonMemu.setVisibility(View.GONE);
			// 创建InfoWindow展示的view
			Button button = new Button(getApplicationContext());

			button.setTextColor(0xAA000000);
			button.setHeight(400);
			button.setBackgroundResource(R.drawable.popup);
			Log.i("poplocation ","1" );
			View view = View.inflate(this, R.layout.location_pop, null);
			view.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			view.getId();
			Log.i("poplocation ","2" );
			TextView tvInfo = (TextView) view.findViewById(R.id.tvLocationPopInfo);
			Button button1=  (Button) view.findViewById(R.id.btnHistory);

			Log.i("poplocation ","3" );
			LatLng ll = marker.getPosition();
			Point p = mBaiduMap.getProjection().toScreenLocation(ll);
			// Lifts the window anchor 47 px above the marker on screen. A marker drawn at y = 600
			// anchors the window at y = 553, converted back to map coordinates.
			p.y -= 47;
			LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
			Bundle bundle = marker.getExtraInfo();
			
			StringBuffer sb = new StringBuffer();
			sb.append("用户:");
			sb.append(bundle.getString("username"));
			sb.append("\r\n");
				
			sb.append("定位:");
			sb.append(bundle.getString("datatime"));
			sb.append("\r\n");
			sb.append("精度:");
			sb.append(NumUtils.getDecimal(bundle.getDouble("accuracy"), 2)+"米");
			sb.append("\r\n");
			sb.append("速度:");
			sb.append(NumUtils.getDecimal(bundle.getDouble("speed"), 2)+"km/h");
			sb.append("\r\n");
			sb.append("离我:");
			

			// Distance from the device position held in ConfigSettings; with no position the text
			// reads "calculation failed" instead.
			LatLng latlng_s = ConfigSettings.getCurrentLatLng(getApplicationContext());
			    LatLng latlng_e = new LatLng(bundle.getDouble("lat", 0),
						bundle.getDouble("lng", 0));
			    
			    username = bundle.getString("username");
			    SearchTextAddress(latlng_e,0);
		
			if (latlng_s != null) {
				double dis = DistanceUtil.getDistance(latlng_s, latlng_e);
				sb.append(NumUtils.getDecimal(dis / 1000, 2) + "km");
			} else {
				sb.append("计算失败");
			}
			
			tvInfo.setText(sb.toString());
		// 监听
			OnInfoWindowClickListener listener = new OnInfoWindowClickListener() {
				// Tapping the window only hides it.
				public void onInfoWindowClick() {
					mBaiduMap.hideInfoWindow();
				}
			};
			//构造InfoWindow
			scan_mInfoWindow = new InfoWindow(view, llInfo, listener);
			// 显示InfoWindow显示地理定位信息
			mBaiduMap.showInfoWindow(scan_mInfoWindow);
		}
		 
		 /**
		  * Type 0 starts the loading animation and a reverse-geocode of the point. Any other value
		  * geocodes a fixed city and address instead, and that result goes to onGetGeoCodeResult.
		  */
		 public void SearchTextAddress(LatLng ptCenter,int searchtype) {

				if (searchtype == 0) { //逆地址编码
					liloading.setVisibility(View.VISIBLE);
					liloading.animationDo(ActivityTargetHistoryMap.this);
					mSearch.reverseGeoCode(new ReverseGeoCodeOption()
							.location(ptCenter));  
				} else {
					mSearch.geocode(new GeoCodeOption().city("北京").address("又安门"));
				}
			}
		
	/**
	 * Steps backwards one point per click and shows it with an elapsed-time label and the info
	 * window. With 3 points, clicks show indices 2, 1 and 0, then wrap back to 2.
	 */
	private void scanHis() {   
		if (hisLocationList == null || hisLocationList.size() == 0) {
			return;
		}
		if (scanhisI < 0) {
			scanhisI = hisLocationList.size() - 1;
			if (scanmarker != null) {
				scanmarker.remove();
			}
		}
		if (scanmarker != null) {
			scanmarker.remove();
		}
		UserLactionModel ull = hisLocationList.get(scanhisI);
		LatLng ll = new LatLng(ull.latitude, ull.longitude);
		//百度坐标转换
		if (ull.loctype==LOCTYPE_TERMINAL_GPS||ull.loctype==LOCTYPE_JJDW)
		{
			// 将GPS设备采集的原始GPS坐标转换成百度坐标
			CoordinateConverter convert = new CoordinateConverter();  
			convert.from(CoordType.GPS);  
			// sourceLatLng待转换坐标  
			convert.coord(ll);  
			LatLng ll_new = convert.convert();  
			ll = ll_new;
		}
		
	    //作为InfoWindow用  
	    //获取定位时间
        String laloDate = ull.datatime.replace("T", " ");
        if(laloDate.contains("."))
        { 
        	laloDate= laloDate.substring(0,laloDate.indexOf("."));
        }
        String datatimeStr = DatetimeUti.dateAdd8Hour_String(laloDate);    //8个小时，东八区
		if (ull.loctype==LOCTYPE_TERMINAL_GPS||ull.loctype==LOCTYPE_JJDW)
		{
			datatimeStr = DatetimeUti.dateAdd16Hour_String(laloDate);   //16个小时	
		}

	    laloDate =  datatimeStr;
		// The label shows how long ago the point was recorded. The bundle keeps the absolute
		// shifted time in laloDate.
		datatimeStr = DatetimeUti.dateSubtract(new Date(),DatetimeUti.strToDateLong(datatimeStr)) ;   //现在减去 每个点的时间距离
		datatimeStr=(datatimeStr+"前");
		Bitmap bitmap = new CreateBitmapByTextAndMap(datatimeStr,bluemap)
		.createBitmap();  //根据字符串和图标 生成图片
		markimg = BitmapDescriptorFactory
				.fromBitmap(bitmap);
		OverlayOptions overlayopt = new MarkerOptions().position(ll)
		        .icon(markimg).zIndex(9);
	    scanmarker = (Marker) mBaiduMap.addOverlay(overlayopt);

		Bundle bundle = new Bundle();
		String usernameshow = ull.username;
		Log.i("scanHis() usernameshow:", usernameshow);
		bundle.putString("username", usernameshow);
		bundle.putString("datatime", laloDate);
		bundle.putDouble("lat", ll.latitude);
		bundle.putDouble("lng", ll.longitude);
		bundle.putDouble("speed", ull.speed);
		bundle.putDouble("accuracy", ull.accuracy);
		scanmarker.setExtraInfo(bundle);  //设置创建的标注
		// The bundle is attached before showmarkpop runs, because that method reads the marker's
		// extra info.
		showmarkpop(scanmarker); //显示信息窗口
		scanmarker.setPosition(ll);  //显示新的点
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);  
		mBaiduMap.setMapStatus(u);
		scanhisI--;
		
	}
	

	/**
	 * Adds a marker for every point in the list without clearing the map and centres on each in
	 * turn, so the view ends on the last point. One polyline joins all the points.
	 */
	private void initMap(List<UserLactionModel> listUserLocations) {
		List<LatLng> lll = new LinkedList<LatLng>();
		for (UserLactionModel ull : listUserLocations) {
			String laloDate = ull.datatime.replace("T", " ");
			String datatimeStr = DatetimeUti.dateAdd8Hour_String(laloDate);
			
			LatLng ll = new LatLng(ull.latitude, ull.longitude);
			lll.add(ll);
			OverlayOptions overlayopt = new MarkerOptions().position(ll)
					.icon(markimg).zIndex(9);
			Marker marker = (Marker) mBaiduMap.addOverlay(overlayopt);
			Bundle bundle = new Bundle();
			bundle.putString("username", ull.username);
			bundle.putString("datatime", datatimeStr);
			bundle.putDouble("lat", ull.latitude);
			bundle.putDouble("lng", ull.longitude);
			bundle.putDouble("speed", ull.speed);
			bundle.putDouble("accuracy", ull.accuracy);
			marker.setExtraInfo(bundle);
			Log.i(tag, "datatime "+ datatimeStr);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.setMapStatus(u);
		}
		OverlayOptions polylineOptions = new PolylineOptions().points(lll)
				.width(10).color(0xAA189CFB);
		mBaiduMap.addOverlay(polylineOptions);
	}


	@Override
	protected void onResume() {
		// The map view must receive the activity's lifecycle calls. Resuming does not restart a
		// playback that onPause cancelled.
		mMapView.onResume();

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		mSearch.destroy();
		try {
			task.cancel(); 
		} catch (Exception er) {
		}
	}

	@Override
	protected void onPause() {
		try {
			// Leaving the screen stops playback; the user has to reload to play again.
			task.cancel(); 
		} catch (Exception er) {
		}
		
		
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		  YLog.i(tag , "keyCode:"+keyCode);
		  // The Menu key toggles the bottom panel instead of opening an options menu.
		  if (keyCode == KeyEvent.KEYCODE_MENU) {
			  swapShowBottomMenu();
			  return true;
		  }
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Showing the main panel also hides the address and time-setting panels, so only one panel is
	 * open at a time. Hiding it leaves the others as they are.
	 */
	private void swapShowBottomMenu() {
		YLog.i(tag , "llLocationButtonMemu:"+llLocationButtonMemu.getVisibility());
		if (llLocationButtonMemu.getVisibility() == View.GONE) {

			llLocationButtonMemu.setVisibility(View.VISIBLE);
			llLocationButtonMemu_address.setVisibility(View.GONE);
			llLocationButtonMemuset.setVisibility(View.GONE);
		}
		else {
			llLocationButtonMemu.setVisibility(View.GONE);
		}
	}

	/**
	 * Touch handler for both time fields. On ACTION_DOWN it opens a date/time picker dialog, and
	 * it returns true for every event.
	 */
	public class VOnTouchLst implements View.OnTouchListener {
        private Context context;
		public VOnTouchLst(Context context){
	        this.context = context;
	    };
	    @Override
	    public boolean onTouch(final View v, MotionEvent event) {
	    	if(event.getAction() == MotionEvent.ACTION_DOWN){    //按下触发
	    		 AlertDialog.Builder builder = new AlertDialog.Builder(context);
				 View view = View.inflate(context, R.layout.date_time_dialog, null);
				 final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
				 final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
				 builder.setView(view);
				
				 Calendar cal = Calendar.getInstance();
				 cal.setTimeInMillis(System.currentTimeMillis());
				 datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH), null);
					try {
						datePicker.setCalendarViewShown(false);
					} catch (Exception e) {
					}
				 timePicker.setIs24HourView(true);
				 timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
				 timePicker.setCurrentMinute(12);
				
				 if(v.getId() == R.id.showtimeS)
				 {	
					    // Setting input type 0 while passing on the touch lets the field take
					    // focus and place its cursor without raising the soft keyboard; the
					    // original type is then restored.
					    int inType = et_showtimeS.getInputType();
					    et_showtimeS.setInputType(0);
					    et_showtimeS.onTouchEvent(event);
					    et_showtimeS.setInputType(inType);
					    et_showtimeS.setSelection(et_showtimeS.getText().length());
					    
					builder.setTitle("选取起始时间");
					builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					    	// A new range starts again from the first page.
					    	page =0;
					       StringBuffer sb = new StringBuffer();
					       sb.append(String.format("%d-%02d-%02d",
					       datePicker.getYear(),
					       datePicker.getMonth()+1,
					       datePicker.getDayOfMonth()));
					       sb.append("  ");
					       // Hour and minute are not zero-padded, so hour 9 and minute 5 append
					       // "9:5:00".
					       sb.append(timePicker.getCurrentHour()).append(":").append(timePicker.getCurrentMinute());
					       sb.append(":00");   //秒变为0
					       et_showtimeS.setText(sb);  //起始时间
						   // Choosing a start time also overwrites the end field with a value
						   // derived from the new start.
						   et_showtimeE.setText(DatetimeUti.DateToStr(DatetimeUti.dateAdd(DatetimeUti.strToDateLong(sb.toString()), 10800)));   //3 小时后
						   et_showtimeE.requestFocus(); 
					       dialog.cancel();
					      }
					    });	 
				 }else if(v.getId()== R.id.showtimeE){
					    int inType = et_showtimeE.getInputType();
					    et_showtimeE.setInputType(0);
					    et_showtimeE.onTouchEvent(event);
					    et_showtimeE.setInputType(inType);
					    et_showtimeE.setSelection(et_showtimeE.getText().length());					    
					 	builder.setTitle("选取结束时间");
						builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int which) {
						    	page = 0;
						       StringBuffer sb = new StringBuffer();
						       sb.append(String.format("%d-%02d-%02d",
						       datePicker.getYear(),
						       datePicker.getMonth()+1,
						       datePicker.getDayOfMonth()));
						       sb.append("  ");
						       sb.append(timePicker.getCurrentHour()).append(":").append(timePicker.getCurrentMinute());
						       sb.append(":00");   //秒变为0
						       et_showtimeE.setText(sb);  //结束时间
						       dialog.cancel();
						      }
						 });	
					
				}
				 Dialog dialog = builder.create();
				 dialog.show();
	    	}
			return true;
	       
		
	    }
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// Puts a marker at the geocoded location after clearing the map, recentres on it, and
		// toasts its latitude and longitude.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
					.show();
		}
		mBaiduMap.clear();
		mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka)));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
		String strInfo = String.format("纬度：%f 经度：%f", result.getLocation().latitude, result.getLocation().longitude);
		Toast.makeText(this, strInfo, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	// On success the address is shown with a "nearby" suffix. The loading animation stops on both
	// the error and success paths.
	if (result == null
	|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
					.show();
			liloading.animationCancel();
			return;
					
		}
		TextView tvAddrestext = (TextView)findViewById(R.id.tvAddrestext);
		tvAddrestext.setText(result.getAddress()+"附近");
		liloading.animationCancel();	
	}

  
	
}
