/*
 * Lets the user compose a share post of text plus up to nine photos, taken with the camera or
 * picked on a gallery screen, tags it with the device location and a reverse-geocoded address,
 * uploads the photos one at a time to an OSS bucket and then posts the share as JSON. imageUrls is
 * the central shared state: it holds local photo paths and, while fewer than nine entries exist, a
 * trailing "addbutton" sentinel that the grid shows as an add cell. The complete button starts a
 * chain in which each upload's success message on handler starts the next upload, and the last one
 * calls submitShare. submitShare's reply message either opens the share list or shows a failure
 * toast. Camera and gallery results re-enter through onActivityResult and onNewIntent, which
 * rebuild the popup menu and the grid.
 */
package com.valrerex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.mbaas.oss.OSSClient;
import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.AccessControlList;
import com.aliyun.mbaas.oss.model.OSSException;
import com.aliyun.mbaas.oss.model.TokenGenerator;
import com.aliyun.mbaas.oss.storage.OSSBucket;
import com.aliyun.mbaas.oss.storage.OSSData;
import com.aliyun.mbaas.oss.storage.OSSFile;
import com.aliyun.mbaas.oss.storage.TaskHandler;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.valrerex.ImagesMultiSelect.ImgFileListActivity;
import com.valrerex.Model.ShareModel;
import com.valrerex.PrivateView.ImagePreview;
import com.valrerex.PrivateView.MyProcessDialog;
import com.valrerex.PrivateView.PopupWindowUti;
import com.valrerex.Utility.BaseTools;
import com.valrerex.Utility.DatetimeUti;
import com.valrerex.Utility.FileUtils;
import com.valrerex.Utility.HttpClientUti;
import com.valrerex.Utility.ImageUti;
import com.valrerex.Utility.JsonUtil;
import com.valrerex.Utility.StringCheck;
import com.valrerex.Utility.YLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class ActivityShareimg extends Activity implements OnGetGeoCoderResultListener{

	String tag = ActivityShareimg.class.getSimpleName();
	RelativeLayout rlRoot;
	GridView gridview_shareimages;
	LinearLayout llProgressbar;
	ShareGridviwAdapter gvadp;
	String curdate;
	JY_11dwApplication app;
	String mUsername;
	EditText etSharebody;
	TextView tvlocation,tvAppname,tvHeadtitle;
	Button btnComplete;
	public ActivityShareimg thisClass;
	MyProcessDialog dlg;
	/**
	 * Local file paths of the chosen photos in display order, plus at most one IMAGEDEFAULTADD
	 * sentinel kept at the end; the upload chain reads it by index, so its order must not change
	 * while uploading.
	 */
	List<String> imageUrls = new ArrayList<String>();
	/**
	 * Sentinel entry that marks the add cell in the grid; it is never uploaded and is excluded
	 * from the image counts used in validation.
	 */
	final String IMAGEDEFAULTADD = "addbutton";
	final int SHAREIMGRESULT = 5001;
	ShareModel mShare = new ShareModel();//提交对象
	ImagePreview imagepreview;//点击图片预览
	/**
	 * Replaced with a new bucket object at the start of every OSS_UploadFile call, so the token
	 * generator is installed on the bucket each upload really uses.
	 */
	public OSSBucket sampleBucket;
	private ProgressBar upprogressBar;
	/**
	 * True when initGridView appended the sentinel; the upload handler uses it to stop one entry
	 * early so the sentinel is not treated as an image.
	 */
	boolean addbtnexit = false;
	/**
	 * Starts as an empty string, not null, so submitShare sends an empty address rather than its
	 * placeholder until geocoding or the intent fills it.
	 */
	private String myAddress = "";
	private LatLng mylatlng = null;
	GeoCoder mSearch = null;
	/**
	 * Set to null whenever one of its buttons or an outside touch dismisses it, which is why
	 * initmPopupWindowView is called again after every camera or gallery return.
	 */
	public PopupWindow popupwindowPhoto;
	/**
	 * Request code passed to startActivityForResult for the camera and matched in
	 * onActivityResult.
	 */
	private static final int TAKECAMA = 2;
	private PopupWindowUti pop;
	 LocationClient mLocClient;
	 static {
			 // Runs once when the class loads, before any OSSClient use, setting the global
			 // default host and making new objects private by default.
			 OSSClient.setGlobalDefaultHostId("oss-cn-beijing.aliyuncs.com");  
			 OSSClient.setGlobalDefaultACL(AccessControlList.PRIVATE);//设置默认访问权限
		}
	
	private File ifile;
	/**
	 * Fixed camera output file created in onCreate; each capture overwrites it, and setPicToView
	 * copies the result to a new UUID-named file so earlier photos are kept.
	 */
	private String tempfilepath;
	/**
	 * Cell size in pixels and the screen metrics it is derived from; set by getItemWidth and also
	 * used to size the popup menu.
	 */
	int itemWidth;
	 double mDensity;
	 double scwidth;
	 private TextView tvUpstate;
	
	

	/**
	 * Runs on the main thread for messages from setPicToView's worker thread: 100 means a photo
	 * was added and the grid must be rebuilt, 104 means decoding returned no bitmap.
	 */
	Handler handlerPhotodowith = new Handler() {
		 public void handleMessage(android.os.Message msg) {
			 // The progress dialog is dismissed for every message so it cannot stay up after
			 // either outcome.
			 dlg.dismiss();
		 if(msg.what==100){
			 initGridView();
		 }
		 if(msg.what==104){
			 Toast.makeText(ActivityShareimg.this, "您没有获取图片", Toast.LENGTH_SHORT).show(); 
		 }
	 }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*百度托管统计代码*/
		  StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY");
	        // Configures the statistics library with a channel, a 30 second session timeout and
	        // log sending at app start; onResume and onPause report page visits to it.
	        StatService.setAppChannel(this, "demosharec", true);
	        StatService.setSessionTimeOut(30);
	        StatService.setOn(this, 1);
	        StatService.setLogSenderDelayed(10);//设置本地缓存检测发送延时 ，用于控制日志发送策略
	        StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 1, false);//应用启动时发送日志
	        StatService.setDebugOn(true);//true   调试状态打开，会在控制台输出统计错误信息，便于查找问题

       
		// Creates the camera output file up front so getCameraPhoto can pass its Uri even when the
		// share type opens the camera straight away.
		getTempFile();
		thisClass = this;
		// Day-based folder name that OSS_UploadFile puts in front of every uploaded object key.
		curdate = DatetimeUti.DayToFilePath(new Date());
		dlg = new MyProcessDialog(this);
		app = (JY_11dwApplication) getApplication();
		sampleBucket = new OSSBucket("zwwlanxin");
		OSSClient.setApplicationContext(getApplicationContext());
		pop = new PopupWindowUti(this);
		mUsername = app.getCurrentUsername();
		 setContentView(R.layout.activity_share_img);	
		 
		 // initView must run before initGridView and getShareParams because both use views it
		 // looks up; initmSearch must run before the intent check below calls reverseGeoCode.
		 initView(this);
		 initGridView();
		 initmSearch();
		  Intent getintent =  getIntent();
			if(getintent!=null){
				// Coordinates are only taken when both extras are nonzero, since 0 is also the
				// default returned when an extra is missing.
				if(getintent.getDoubleExtra("lat", 0)!=0 && getintent.getDoubleExtra("lng", 0)!=0){
					mylatlng	= new LatLng(getintent.getDoubleExtra("lat", 0), getintent.getDoubleExtra("lng", 0));
					 mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mylatlng));
					 YLog.i(tag, "mylatlng");
				}
				if(getintent.getStringExtra("myAddress")!=null){
					myAddress = getintent.getStringExtra("myAddress");
				}
			}
		 // myAddress is never null at this point, so in practice the location client starts
		 // whenever the intent supplied no usable coordinates.
		 if(myAddress==null || mylatlng==null){
			 getCurrentLatLng();
		 }else{
			 tvlocation.setText(myAddress);
		 }
		 initmPopupWindowView();
		 
		 getShareParams();
	}
	
	//分享参数
	private void getShareParams(){
		  Intent getintent =  getIntent();
			// A missing extra yields -1 and leaves mShare.sharetype at its model default; values 0
			// and 1 also leave it untouched, and any other unknown value sets it to 0.
			if(getintent.getIntExtra("sharetype", -1)!=-1){
				int sharetype = getintent.getIntExtra("sharetype", -1);
				switch(sharetype){
				case 0:
					break;
				case 1:
					
					break;
				// Camera share: retitles the screen, opens the camera immediately and records type
				// 2 so the server receives it.
				case 2://照相分享
					tvHeadtitle.setText("拍照乘车");
					//初始化相机
					getCameraPhoto();
					mShare.sharetype  = sharetype;
					break;
				default:
					mShare.sharetype  = 0;
					
				}
			};
		
	}
	
	//地理编码
	private void initmSearch(){
		// Results arrive in onGetReverseGeoCodeResult, which fills myAddress and the location
		// label.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	/**
	 * Removes the entry at the given grid position and rebuilds the grid; the rebuild appends the
	 * sentinel again if the removal left room for it.
	 */
	public void delItem(int position) {
		imageUrls.remove(position);
		initGridView();
	}

	private void initView(Context context) {
		rlRoot = (RelativeLayout) findViewById(R.id.rlRoot);
		tvUpstate =  (TextView) findViewById(R.id.tvUpstate);
		upprogressBar = (ProgressBar) findViewById(R.id.upprogressbar);
		imagepreview = new ImagePreview((Activity) context, rlRoot);
		gridview_shareimages = (GridView) findViewById(R.id.gridview_shareimages);
		// Tapping a cell decodes the file at that path (limits 600, 600) into the preview overlay
		// and passes the position so the preview can delete it.
		gridview_shareimages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String objectkey = imageUrls.get(position);
				ImageUti iu = new ImageUti(ActivityShareimg.this);
				Bitmap bmp = iu.convertPathToBitmap(objectkey, 600, 600);
				imagepreview.getImageView().setImageBitmap(bmp);
				imagepreview.setDelBtn(position, objectkey);
				Toast.makeText(ActivityShareimg.this, "轻触关闭", Toast.LENGTH_SHORT)
						.show();
			}

		});
		etSharebody = (EditText) findViewById(R.id.etSharebody);
		tvlocation = (TextView) findViewById(R.id.tvlocation);
		tvAppname = (TextView) findViewById(R.id.tvAppname);
		tvHeadtitle = (TextView) findViewById(R.id.tvHeadtitle);
		tvHeadtitle.setText("分享");
		llProgressbar = (LinearLayout) findViewById(R.id.llProgressbar);
		tvAppname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityShareimg.this.finish();
			}
		});
		btnComplete = (Button) findViewById(R.id.btnComplete);
		// Validates the post, then either submits text only or starts the sequential photo upload
		// whose progress continues in handler.
		btnComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Detects the sentinel so a list holding only the add cell counts as having no
				// photos.
				boolean exitdefault = false;
				for (String s : imageUrls) {
					if (s.equals(IMAGEDEFAULTADD)) {
						exitdefault = true;
						break;
					}
				}
				if (StringCheck.EmptyVal(etSharebody.getText().toString())
						&& imageUrls.size() == 0) {
					Toast.makeText(ActivityShareimg.this, "请添加分享内容或图片",
							Toast.LENGTH_LONG).show();
					return;
				}
				
				
				// Example: empty text with imageUrls = ["addbutton"] gives size 1 with the
				// sentinel, so the user is asked for content.
				if (StringCheck.EmptyVal(etSharebody.getText().toString())
						&& imageUrls.size() != 0 && imageUrls.size() == 1
						&& exitdefault) {
					Toast.makeText(ActivityShareimg.this, "请添加分享内容或图片",
							Toast.LENGTH_LONG).show();
					return;
				}
				
				// Text with no real photos skips uploading entirely and posts the share with
				// whatever lisObject holds.
				if (StringCheck.HasVal(etSharebody.getText().toString())
						&& (imageUrls.size() == 0
						|| ( imageUrls.size() == 1 && exitdefault ))
						) {
					submitShare();
					return;
				}
				
				// Resets the chain state: uploadCount is both the index of the next photo and the
				// number already uploaded, and lisObject collects the stored names.
				uploadCount = 0;
				lisObject = new ArrayList<String>();
				//提交上传等待
				v.setEnabled(false);
				// Index 0 is always a real photo here, because the sentinel is always the last
				// entry and the checks above returned when no photo exists.
				String uppath = imageUrls.get(uploadCount);
				YLog.i(tag, "uppath:"+uppath);
				OSS_UploadFile(uppath, upprogressBar);
				llProgressbar.setVisibility(View.VISIBLE);
				CloseKeyboard(ActivityShareimg.this, etSharebody);
				
			}
		});

	}
	
	/***
	 * 收起键盘
	 * 
	 * @param mContext
	 * @param v
	 */
	private static void CloseKeyboard(Context mContext, View v) {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard that belongs to the window of the given view.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Appends the sentinel when there is room and none exists, then builds a new adapter over the
	 * same list, so list changes made elsewhere appear only after this runs.
	 */
	private void initGridView() {

		boolean exitdefault = false;
		for (String s : imageUrls) {
			if (s.equals(IMAGEDEFAULTADD)) {
				exitdefault = true;
				break;
			}
		}
		// Example: 8 photos give size 8 < 9, so the sentinel makes 9 cells; with 9 photos no add
		// cell is shown.
		if (imageUrls.size() < 9 && !exitdefault) {
			imageUrls.add(IMAGEDEFAULTADD);
			addbtnexit = true;
		}
		
		
		 getItemWidth();
		gvadp = new ShareGridviwAdapter(imageUrls, mUsername,itemWidth, this,mDensity,dlg);
		gridview_shareimages.setAdapter(gvadp);
	}
	
	//根据实际图片数量计算gridiview高度 
	private void getItemWidth(){
    	// Sizes the grid for four columns and sets its height from the current entry count,
    	// sentinel included.
    	DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
   	    scwidth = BaseTools.getWindowWidth(this);
   	    mDensity = metrics.density;
        // Grid width is the screen width minus 20dp of margin; each cell is a quarter of that
        // minus 10dp of spacing, rounded up.
        double _grideViewWidth = scwidth - 20*metrics.density;
        // Example: scwidth 1080 and density 3 give a grid width of 1020 and a cell width of
        // ceil(255 - 30) = 225.
        itemWidth = (int)Math.ceil((_grideViewWidth / 4.0 - 10*mDensity));
        int grideViewWidth = (int) _grideViewWidth;
        int imageslen =  imageUrls.size();
        // Spacing in pixels added to the height so rows are not clipped; with density 3 it is 30.
        int repairRule = (int) Math.ceil(10*mDensity);//空隙10-----非常关键
        YLog.i(tag, "grideViewWidth start");
        // Continuing the example: 1 to 4 entries give a height of 225 + 60 = 285, 5 to 8 give 450
        // + 30 = 480, and 9 give 675 + 30 = 705.
        if(imageslen>=1&&imageslen<=4){
        	RelativeLayout.LayoutParams gvlp = new RelativeLayout.LayoutParams(grideViewWidth, itemWidth+repairRule*2);
        	gridview_shareimages.setLayoutParams(gvlp);
        }
		 if(imageslen>4&&imageslen<=8){
			 RelativeLayout.LayoutParams gvlp = new RelativeLayout.LayoutParams(grideViewWidth, (itemWidth*2+repairRule));
		     gridview_shareimages.setLayoutParams(gvlp);
        }
		 if(imageslen>8){
			 RelativeLayout.LayoutParams gvlp = new RelativeLayout.LayoutParams(grideViewWidth, itemWidth*3+repairRule);
		     gridview_shareimages.setLayoutParams(gvlp);
		 }
		 YLog.i(tag, "grideViewWidth end");
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Receives the gallery picker's selection, since the picker is started with startActivity
		// and its result returns as a new intent carrying a "files" list.
		YLog.i(tag, "onNewIntent");
		// Rebuilds the popup because its buttons set popupwindowPhoto to null after they dismiss
		// it.
		initmPopupWindowView();
		dlg.dismiss();
		try {
			Bundle bundle = intent.getExtras();
			if (bundle != null
					&& bundle.getStringArrayList("files") != null) {

				// The sentinel is removed first so the new paths go before it; initGridView
				// appends it again at the end.
				for (int i = imageUrls.size() - 1; i >= 0; i--) {
					if (imageUrls.get(i).equals(IMAGEDEFAULTADD)) {
						imageUrls.remove(i);
						addbtnexit = false;
						break;
					}
				}

				List<String> _imageUrls = bundle.getStringArrayList("files");
				// New paths are added until the list holds nine photos; the rest of the selection
				// is dropped.
				for (String url : _imageUrls) {
					if (imageUrls.size() < 9){
						imageUrls.add(url);
					}
						
				}
			}
		} catch (Exception e) {
		}
		
		initGridView();
		super.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The popup is rebuilt here for the same reason as in onNewIntent.
		initmPopupWindowView();
		switch (requestCode) {
		case TAKECAMA:

			// Runs for any result code, including a cancelled capture; setPicToView reports a
			// failed decode through message 104.
			setPicToView(tempfilepath);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	
	/**
	 * Receives location fixes from the location client started in getCurrentLatLng, about every
	 * ten minutes while it runs.
	 */
	private class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;

			// Each fix replaces the stored coordinates that submitShare will send and starts a new
			// reverse geocode for the address.
			mylatlng = new LatLng(location.getLatitude(), location.getLongitude());
			
			if(mSearch==null){
				initmSearch();
			}
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mylatlng));
			 // Shows the address known so far; the new address is shown later by
			 // onGetReverseGeoCodeResult.
			 tvlocation.setText(myAddress);
			 YLog.i(tag, "location running");
			 
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	
	/**
	 * Starts continuous GPS location in bd09ll coordinates with caching disabled; the client is
	 * stopped in onDestroy.
	 */
	private void  getCurrentLatLng(){
		YLog.i(tag, "getDistance3");
		//定位获取当前经纬度
		mLocClient = new LocationClient(getApplicationContext());
		MyLocationListenner myListener = new MyLocationListenner();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(600000); // 设置扫描间隔（单位：毫秒），此处为10分钟
		option.disableCache(true);// 禁止启用缓存定位
		option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
		option.setAddrType("all"); // 返回的定位结果包含地址信息
		mLocClient.setLocOption(option);
		mLocClient.start();
		mLocClient.requestLocation();// 请求位置
		
	}
	
	//处理拍照得到的图片
	private void setPicToView(final String tempfilepath) {
		// Decodes and scales the captured photo on a worker thread, saves it under a new name,
		// then adds it to the list and refreshes the grid on the main thread.
		dlg.show("正在处理图片...", true);
		new Thread(){
			public void run() {
				YLog.i(tag, "setPicToView:"+tempfilepath);
				// A null bitmap sends message 104, which dismisses the dialog and shows a toast.
				Bitmap photo = ImageUti
						.getimage(tempfilepath, 1100, 1100,500);
				
				if (photo == null) {
					YLog.i(tag, "setPicToView:photo == null");
					handlerPhotodowith.sendMessage(Message.obtain(handlerPhotodowith,	104));
					return;
				}
				// 保存图片
				String filepath = Environment.getExternalStorageDirectory()
						.getPath() + File.separator + "jylocation";
				filepath = filepath + File.separator + "sharephoto"
						+ File.separator + UUID.randomUUID().toString() + ".jpg";
				boolean savePic = FileUtils.saveBitmapFile(photo, filepath);
				if (savePic) {
					final String savedpath = filepath;
					// The list is changed only on the main thread; the runnable is posted before
					// message 100 to the same main looper, so it runs before initGridView reads
					// the list.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							for (int i = imageUrls.size() - 1; i >= 0; i--) {
								if (imageUrls.get(i).equals(IMAGEDEFAULTADD)) {
									imageUrls.remove(i);
									addbtnexit = false;
									break;
								}
							}
							
							if (imageUrls.size() < 9)
								imageUrls.add(savedpath);
						}
					});
					// The bitmap is recycled only after saveBitmapFile has returned, so the saved
					// file is complete.
					photo.recycle();
					handlerPhotodowith.sendMessage(Message.obtain(handlerPhotodowith,	100));

				} else {
					// Toast 需在主线程显示
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dlg.dismiss();
							Toast.makeText(getApplicationContext(), "保存图像失败",
									Toast.LENGTH_LONG).show();
						}
					});
				}
			};
		}.start();
	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Dismissing the dialog on pause keeps it from being left attached while the activity is
		// hidden.
		dlg.dismiss();
		StatService.onPause(this);
	}
	
	private TaskHandler tHandler;
	 /**
	  * Turns byte counts sent from upload threads into a percentage on the bar registered for that
	  * object key in mapBarAndObject.
	  */
	 class ProgressHandler extends Handler {
	        public ProgressHandler() {
	        }
	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            Bundle b = msg.getData();
	            int currentSize = b.getInt("current");
	            int totalSize = b.getInt("total");
	            String key = b.getString("objectKey");
	            ProgressBar bar = mapBarAndObject.get(key);
	            Log.i(tag, "key:" + key);
	            // Example: current 512 and total 2048 give 100 * 0.25 = 25 percent.
	            bar.setProgress((int)(100 * (1.0 * currentSize / totalSize)));
	        }
	    }
	 

	    /**
	     * Shows a toast built from the "operation" and "objectKey" values in the message bundle.
	     */
	    class SucessHandler extends Handler {

	        @Override
	        public void handleMessage(Message msg) {
	            Bundle b = msg.getData();
	            String oper = b.getString("operation");
	            String key = b.getString("objectKey");
	            super.handleMessage(msg);
	            Toast.makeText(getApplicationContext(), oper + key + "成功!", Toast.LENGTH_SHORT).show();
	        }
	    }
	    
	    /**
	     * Object key to progress bar, filled by the upload methods before each upload starts so
	     * progress messages can find their bar.
	     */
	    Map<String,ProgressBar> mapBarAndObject = new HashMap<String, ProgressBar>();
		public Handler progressHandler = new ProgressHandler();
		public Handler successHandler = new SucessHandler();

		/**
		 * Packs the upload progress into a bundle and sends it to the given handler, moving the
		 * update from the upload thread to the handler's thread.
		 */
		private static void updateBar(String objectKey, int current, int total, Handler handler) {
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("objectKey", objectKey);
		b.putInt("current", current);
		b.putInt("total", total);
		msg.setData(b);
		handler.sendMessage(msg);
		
	}
	
		/**
		 * Endpoint on the configured TCP host that signs OSS requests for the token generator.
		 */
		private static final String osstokenurl = "http://" + ConfigSettings.TCP_HOST + ":5110/demoosstoken";
		/**
		 * Upload chain state shared with the upload callbacks and handler: the next index or count
		 * done, the key of the latest upload, and the stored names collected for submitShare.
		 */
		int uploadCount = 0;
		String uploadfilename ="";
		List<String> lisObject = new ArrayList<String>();
		/**
		 * Uploads one photo, compressed into memory, under a per-user, per-day key; success or
		 * failure is reported to handler as message 500 or 400.
		 */
		private void OSS_UploadFile(String uppath,ProgressBar processbar) {
			try {
				// Reads and compresses the image (limits 1024, 1024, 500) on the calling thread;
				// any exception jumps to the catch block, which sends message 400.
				byte[] bdata = ImageUti.getimageOutbinary(uppath, 1024, 1024, 500);
				
				// A UUID name inside the day folder keeps keys unique even when the same file is
				// uploaded twice.
				String filename = curdate +"/"+ UUID.randomUUID().toString() + ".jpg";
				uploadfilename = "userappfiles/userfiles/" + app.getCurrentUsername() + "/" + filename;
				YLog.i(tag, "uploadfilename:" + uploadfilename);
				mapBarAndObject.put(uploadfilename,processbar);
				sampleBucket = new OSSBucket("zwwlanxin");
				final OSSData ossdata = new OSSData(sampleBucket, uploadfilename);
				ossdata.setData(bdata, "jpg");
				ossdata.enableUploadCheckMd5sum();				
				// The token setup and the upload request run on a new thread so the network calls
				// do not block the main thread.
				new Thread() {
					public void run() {
						// 设置bucket的私有token访问凭证,该步骤必写
						sampleBucket.setBucketTokenGen(new TokenGenerator() {
									@Override
									public String generateToken(
											String httpMethod, String md5,
											String type, String date,
											String ossHeaders, String resource) {
										// Fields are joined with newlines in the order method,
										// MD5, content type, date, then the OSS headers and
										// resource with no separator between them; the server must
										// sign exactly this string.
										String content = httpMethod + "\n"
												+ md5 + "\n" + type + "\n"
												+ date + "\n" + ossHeaders
												+ resource;
										
										//字符串为Post方式的参数，Content， MemberName，UserName分别表示本次请求需要签名的内容，用户所属memberName，用户名
										String json = "";
												try{
													// The JSON body carries the current username in both
													// the username and membername fields, together with
													// the content to sign.
													JSONObject obj = new JSONObject();
													obj.put("username", app.getCurrentUsername());
													obj.put("content", content);
													obj.put("membername", app.getCurrentUsername());
													json = obj.toString();
												}catch(Exception ex){}
												
												String result = new HttpClientUti(ActivityShareimg.this).Post(json, osstokenurl,app);
												YLog.i(tag, "generateToken");
												return result;
											}
										});

						ossdata.uploadInBackground(new SaveCallback() {

							@Override
							public void onSuccess(String objectKey) {
								// Strips the user prefix so lisObject holds "day/uuid.jpg" names;
								// uploadCount is incremented before the message so handler sees
								// the new count.
								String imgpath = objectKey.replace("userappfiles/userfiles/" + app.getCurrentUsername()+"/", "");
								lisObject.add(imgpath);
								uploadCount++;
								handler.sendMessage(Message.obtain(handler,
										500,	objectKey));
							}

							@Override
							public void onProgress(String objectKey,
									int byteCount, int totalSize) {
								 // Progress arrives on the upload thread and is forwarded to
								 // progressHandler for the UI.
								 updateBar(objectKey, byteCount, totalSize, progressHandler);
								
							}

							@Override
							public void onFailure(String objectKey,
									OSSException ossException) {
								// The exception object itself is sent, and the 400 branch shows
								// its text in a popup.
								YLog.i(tag, "ossException:" + ossException.toString());
								handler.sendMessage(Message.obtain(
										handler, 
										400,	ossException));
								
							}
						});

					};
				}.start();
			} catch (Exception ex) {
				// Errors raised before the thread starts, such as failing to read the image, take
				// the same 400 path and re-enable the button.
				if(YLog.canlog)ex.printStackTrace();
				handler.sendMessage(Message.obtain(handler, 400, ex));
			}
		}
		
		
		/**
		 * Same key scheme and callbacks as OSS_UploadFile, but creates the bucket objects inside
		 * the thread and uploads the file from its path, without compressing it first; exceptions
		 * are only logged.
		 */
		private void OSS_UploadFile_old(String uppath,ProgressBar processbar) {
			try {
				String filename = curdate +"/"+ UUID.randomUUID().toString() + ".jpg";
				uploadfilename = "userappfiles/userfiles/" + app.getCurrentUsername() + "/" + filename;
				YLog.i(tag, "uploadfilename:" + uploadfilename);
				mapBarAndObject.put(uploadfilename,processbar);
				new Thread() {
					public void run() {
						// 设置bucket的私有token访问凭证,该步骤必写
						sampleBucket.setBucketTokenGen(new TokenGenerator() {
									@Override
									public String generateToken(
											String httpMethod, String md5,
											String type, String date,
											String ossHeaders, String resource) {
										String content = httpMethod + "\n"
												+ md5 + "\n" + type + "\n"
												+ date + "\n" + ossHeaders
												+ resource;
										//字符串为Post方式的参数，Content， MemberName，UserName分别表示本次请求需要签名的内容，用户所属memberName，用户名
										String json = "";
												try{
													JSONObject obj = new JSONObject();
													obj.put("username", app.getCurrentUsername());
													obj.put("content", content);
													obj.put("membername", app.getCurrentUsername());
													json = obj.toString();
												}catch(Exception ex){}
												
												String result = new HttpClientUti(ActivityShareimg.this).Post(json, osstokenurl,app);
												YLog.i(tag, "generateToken");
												return result;
											}
										});

						final OSSFile ossFile = new OSSFile(sampleBucket,uploadfilename);

						ossFile.setUploadFilePath(uppath,".jpg");
						ossFile.enableUploadCheckMd5sum();

						ossFile.uploadInBackground(new SaveCallback() {

							@Override
							public void onSuccess(String objectKey) {
								String imgpath = objectKey.replace("userappfiles/userfiles/" + app.getCurrentUsername()+"/", "");
								lisObject.add(imgpath);
								uploadCount++;
								handler.sendMessage(Message.obtain(handler,
										500,	objectKey));
							}

							@Override
							public void onProgress(String objectKey,
									int byteCount, int totalSize) {
								updateBar(objectKey, byteCount, totalSize, progressHandler);
								
							}

							@Override
							public void onFailure(String objectKey,
									OSSException ossException) {
								YLog.i(tag, "ossException:" + ossException.toString());
								handler.sendMessage(Message.obtain(
										handler, 
										400,	ossException));
								
							}
						});

					};
				}.start();
			} catch (Exception ex) {
				if(YLog.canlog)ex.printStackTrace();
				
			}
		}

	/**
	 * Main-thread end of the upload and submit chain: 500 is one upload done, 400 is an upload
	 * failure, and 1001 carries the server reply to the share post.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 500:
				YLog.i(tag, "uploadCount:" + uploadCount+" "+imageUrls.size());
				// Shows uploads done over total entries; the total includes the sentinel when one
				// is present.
				tvUpstate.setText(uploadCount+ "/"+imageUrls.size());
				// Example: three photos plus the sentinel give size 4 with addbtnexit true; after
				// the third upload uploadCount is 3 = 4 - 1, so the else branch submits the share.
				if (uploadCount != imageUrls.size()
						&& !(addbtnexit && uploadCount == imageUrls.size() - 1)) {
					String uppath = imageUrls.get(uploadCount);
					// The sentinel is never uploaded, so no new upload starts for it.
					if(!uppath.equals(IMAGEDEFAULTADD)){
						OSS_UploadFile(uppath, upprogressBar);
					}					
				}else{
					//最后一个文件上传成功后---
					YLog.i(tag, "uploadCount:uploadCount == imageUrls.size()");
					submitShare();
				}

				break;
			// Resets the UI so the user can try again; lisObject and uploadCount are reset only
			// when the button is pressed again.
			case 400:
				btnComplete.setEnabled(true);
				llProgressbar.setVisibility(View.GONE);
				pop.Show("抱歉", "图片上传失败"+msg.obj.toString(), rlRoot, null, null, null, null);
				break;
			case 1001:
				// Any reply containing "succ:" counts as success: the share list opens with
				// shareok set and this screen closes; an empty or other reply shows a failure
				// toast.
				if(msg.obj.toString().contains("succ:")){
					Intent intend = new Intent();
					intend.putExtra("shareok", true);
					intend.setClass(ActivityShareimg.this, ActivityShareList.class);
					startActivity(intend);
					finish();
				}else{
					Toast.makeText(ActivityShareimg.this, "分享失败",Toast.LENGTH_LONG).show();
				}
				
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Copies the text, the uploaded names, the coordinates and the address into mShare, then posts
	 * it as JSON on a worker thread and sends the reply to handler as message 1001.
	 */
	private void submitShare(){
		mShare.body =  etSharebody.getText().toString();
		mShare.image.cdnUri = "oss|demo";
		// The model takes the list itself, so the names collected by the upload callbacks are the
		// names sent.
		mShare.image.files = lisObject;
		// Without a location fix, fixed fallback coordinates 39.0 and 116 are sent.
		if(mylatlng!=null){
			mShare.lat = mylatlng.latitude;
			mShare.lng = mylatlng.longitude;
		}
		else{
			mShare.lat = 39.0;
			mShare.lng = 116;
		}
		// The placeholder is kept only if myAddress is null; the initial empty string replaces it.
		mShare.address = "[未设地址]";
		if(myAddress!=null){
			mShare.address = myAddress;
		}
		mShare.username = app.getCurrentUsername();
		
		// Repeats the content check because this method is also reached from the upload chain.
		if (StringCheck.EmptyVal(etSharebody.getText().toString())
				&& lisObject.size() == 0) {
			Toast.makeText(ActivityShareimg.this, "请添加分享内容或图片",
					Toast.LENGTH_LONG).show();
		}else{
		
			//提交内容
			new Thread(){
				public void run() {
					String url = "http://shareapi.example:6111/addaxshare";
					try{
						String json = JsonUtil.toJsonStr(mShare);
						String result = new HttpClientUti(ActivityShareimg.this).Post(json, url,app);
						YLog.i(tag, "share result:" + result);
						handler.sendMessage(Message.obtain(
								handler, 
								1001,	result));
						
					}catch(Exception ex){
						YLog.i(tag, "uploadCount:uploadCount == imageUrls.size() err ex");
						if(YLog.canlog)ex.printStackTrace();
						// A failed post still sends 1001 with an empty reply, so the user always
						// sees the failure toast.
						handler.sendMessage(Message.obtain(handler, 1001, ""));
					}
				};
			}.start();
		}
		
	}
	
	
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
		
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A null result or any error code keeps the previous address and only shows a toast.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "未能获取地址", Toast.LENGTH_LONG).show();
			return;
		}
		
		myAddress = result.getAddress();
		tvlocation.setText(myAddress);
		
	}
	
	@Override
	protected void onDestroy() {
		// mSearch is always set in onCreate, so it can be destroyed without a null check; the
		// location client exists only when getCurrentLatLng ran.
		mSearch.destroy();
		if(mLocClient!=null) mLocClient.stop();
		super.onDestroy();
	}
	   /**
	    * Builds a UUID-named .jpg path under jylocation/sharephoto on external storage, creating
	    * the folders and an empty file so the camera can write to it.
	    */
	   private void getTempFile(){
		    String uuidpath = UUID.randomUUID().toString();
		    String oldfile = uuidpath + ".jpg";
			 tempfilepath = Environment.getExternalStorageDirectory()
						.getPath() + File.separator+"jylocation";
				tempfilepath = tempfilepath + File.separator+ "sharephoto";
				tempfilepath = tempfilepath + File.separator +oldfile;//名称------
	       YLog.i(tag, "filepath:"+tempfilepath);
			ifile = new File(tempfilepath);
			// An existing file is deleted first so the camera writes into a new, empty file.
			if(ifile.exists()){
				ifile.delete();
			}
			if (!ifile.getParentFile().exists()) {
				ifile.getParentFile().mkdirs();
			}
			if(!ifile.exists()){
				try {
					ifile.createNewFile();
				} catch (IOException e) {
					if(YLog.canlog)e.printStackTrace();
				}
			}
	}
	
	//相机取图
	private void getCameraPhoto() {
		// Asks the camera to write the full image to ifile; the result is handled in
		// onActivityResult under TAKECAMA using tempfilepath.
		Intent intent_camara = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if(ifile==null){
			getTempFile();
		}
		// ifile and tempfilepath point to the same file, which setPicToView reads after the
		// capture.
		intent_camara.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ifile));
		startActivityForResult(intent_camara, TAKECAMA);
	}
	
	TextView tvShade = null;
	/**
	 * Builds the camera or gallery menu, as wide as the grid, and wires its buttons;
	 * showAsDropDown shows it.
	 */
	public void initmPopupWindowView() {

		// 获取自定义布局文件的视图
		View customView = getLayoutInflater().inflate(R.layout.viewmenu_sharephoto,
				rlRoot, false);
		// 创建PopupWindow实例
		popupwindowPhoto = new PopupWindow(customView,(int) (scwidth - 20*mDensity),LinearLayout.LayoutParams.WRAP_CONTENT);

		// A background drawable is set so the popup can be dismissed by touches outside it.
		popupwindowPhoto.setBackgroundDrawable(new ColorDrawable(0));
		// A touch on the menu itself closes it and hides the dim overlay from showshadow.
		customView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (popupwindowPhoto != null && popupwindowPhoto.isShowing()) {
					popupwindowPhoto.dismiss();
					tvShade.setVisibility(View.GONE);
					popupwindowPhoto = null;
				}
				return false;
			}
		});
		
		
		// 拍照按钮
		Button btnadd = (Button) customView.findViewById(R.id.btnadd);
		// 设置按钮的点击事件
		btnadd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Starts the camera before closing the menu; the popup is rebuilt in
				// onActivityResult.
				getCameraPhoto();
				// 隐藏窗口，所以调用dismiss()方法
				if (popupwindowPhoto != null && popupwindowPhoto.isShowing()) {
					popupwindowPhoto.dismiss();
					tvShade.setVisibility(View.GONE);
					popupwindowPhoto = null;
				}
				tvShade.setVisibility(View.GONE);
			}
		});
		// 相册选图按钮
		Button btncheck = (Button) customView.findViewById(R.id.btncheck);
		
		// 设置按钮的点击事件
		btncheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
		
				Intent intent = new Intent();
				// Tells the picker how many photos are already chosen; for example three photos
				// plus the sentinel give 3.
				int areadySelected = imageUrls.size() - 1;
				intent.putExtra("selected", areadySelected);
				intent.setClass(ActivityShareimg.this, ImgFileListActivity.class);
				startActivity(intent);
				// 隐藏窗口，所以调用dismiss()方法
				if (popupwindowPhoto != null && popupwindowPhoto.isShowing()) {
					popupwindowPhoto.dismiss();
					tvShade.setVisibility(View.GONE);
					popupwindowPhoto = null;
				}
				tvShade.setVisibility(View.GONE);
			}
		});
		

	}
	
	/**
	 * Creates a full-size overlay over rlRoot on first use and shows it again later; tapping or
	 * touching it hides it.
	 */
	private void showshadow(){
		
		if(tvShade==null){
			tvShade = new TextView(this);
			tvShade.setTextColor(Color.BLUE);
			tvShade.setTextSize(20);
			tvShade.setGravity(Gravity.CENTER);
			ViewGroup.LayoutParams vleft = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			tvShade.setLayoutParams(vleft);
			tvShade.setBackgroundColor(Color.parseColor("#50000000"));
			rlRoot.addView(tvShade);
			tvShade.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					v.setVisibility(View.GONE);
				}
			});
			tvShade.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.setVisibility(View.GONE);
					return false;
				}
			});
		}else{
			tvShade.setVisibility(View.VISIBLE);
		}
	
	}
	/**
	 * Dims the screen and shows the menu below the text box, shifted by 10 pixels; the parent
	 * argument is not used, and the dismiss listener hides the overlay again.
	 */
	public void showAsDropDown(View parent) {
		this.showshadow();
		popupwindowPhoto.showAsDropDown(etSharebody, 10, 0); // 设置layout显示的位置
		popupwindowPhoto.setFocusable(true);
		popupwindowPhoto.setOutsideTouchable(true);
		popupwindowPhoto.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				tvShade.setVisibility(View.GONE);
			}
		});
		popupwindowPhoto.update();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		YLog.i(tag, "keyCode:" +keyCode+"  "+imagepreview.isShow());
		boolean b2 = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if(imagepreview!=null&&imagepreview.isShow()){
					imagepreview.close();
					
				}else{
					
					this.finish();
				}
				b2= true;
			}else{
				b2 = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			b2 = super.onKeyDown(keyCode, event);
			break;
		}
		return b2;
	}

	
}
