/*
 * Shows a paged list of shares fetched over HTTP, with pull-down refresh, a header for the current
 * user and a footer that loads the next page. Each load runs on a background thread that posts the
 * raw response to the handler. The handler parses it, then either replaces or extends dataList and
 * builds a new adapter. A location client keeps the latest coordinates, which go to the adapter
 * and into the photo-share intent. pageindex is shared state: the footer raises it, pull-down
 * resets it, and a failed request steps it back.
 */
package com.valrerex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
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

public class ActivityShareList extends Activity{
	String tag="ActivityShareList";
	
	/**
	 * Replaced outright when page 0 loads, appended to for later pages.
	 */
	private List<ShareModel> dataList=new ArrayList<ShareModel>();
	SharesListAdapter shareadp;
	private static final int GETSHARESUCC = 1;
	private static final int GETSHAREFAIL = 4;	
	RTPullListView lv;//分享列表
    private ProgressBar moreProgressBar;//底部更多
    View headerview;//头部内容
    ImageLoader imageLoader;//加载图
	
	/**
	 * Zero-based page number sent in the request URL.
	 */
	int pageindex=0;
	int pagesize=20;
	
	/**
	 * Stays null until the first location fix arrives, so lat/lng extras and adapter distances are
	 * skipped until then.
	 */
	LatLng mylatlng=null;
	String myAddress=null;
	
	MyProcessDialog processdlg;
	PopupWindowUti pop;
	ImagePreview imagePreview;
	
	RelativeLayout rlRoot;
	TextView tvAppname,tvHeadtitle;
	ImageView ivWrite,ivPhoto;
	

	
	ImageView iv_userportrait;//头像
	TextView tv_username;//用户呢称
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        StatService.setAppKey("YOUR_APP_KEY");    
        StatService.setAppChannel(this, "zwwlanxinc", true);    
        // 设置自动 Session 歇时长    
        StatService.setSessionTimeOut(30);    
        StatService.setOn(this, 1);    
        StatService.setLogSenderDelayed(10);    
        StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 1, false);    
        StatService.setDebugOn(true);
        setContentView(R.layout.activity_shares_list);
        
        // The loader and dialog must exist before initListView and initdatalist, which use them
        // straight away.
        imageLoader=new ImageLoader(this);
        pop = new PopupWindowUti(this);
        processdlg=new MyProcessDialog(this);
        
        // initView assigns lv, which initListView needs for its header and footer; initListView
        // also creates moreProgressBar, which the handler hides.
        initView();//初始化显示内容
        
        initListView(this);
        
        initdatalist();//获取列表数据
        
        // The preview exists before any response is handled, because handler messages run on the
        // main looper only after onCreate returns.
        imagePreview=new ImagePreview(this, rlRoot);
        imagePreview.close();
        
        getCurrentLatLng();//refresh 定位信息
    }
    
    
    /**
     * 刷新列表
     */
    private void initdatalist(){
    	// Shown from the calling thread, so this method must be called on the main thread.
    	processdlg.show("正在载入......", true);

		new Thread(){
    		public void run(){
    			// pageindex is read when the thread runs; for example, pageindex 2 and pagesize 20
    			// end the URL with "/2/20".
    			JY_11dwApplication app=(JY_11dwApplication)getApplication();
        		String sharesUrl="http://api.sharehub.example:6111/getaxshares/"+app.getCurrentUsername()+"/"+pageindex+"/"+pagesize;
    			HttpClientUti httpu=new HttpClientUti(ActivityShareList.this);
    			String result=httpu.Get(sharesUrl, app);
    			
    			// Only a response with no value counts as failure here; a body carrying "fail:" is
    			// still sent as success and sorted out by the handler.
    			if(!StringCheck.HasVal(result)){
    				handler.sendMessage(Message.obtain(handler, GETSHAREFAIL, result));
    			}else{
    				handler.sendMessage(Message.obtain(handler, GETSHARESUCC, result));
    			}
    		}
    	}.start();
	}
    
    
    /**
     * 初始化显示内容
     * 包含顶部标题栏，写分享按钮、拍照按钮等
     */
    private void initView(){
    	
    	rlRoot=(RelativeLayout)findViewById(R.id.rlRoot);//内容区域
    	
    	tvAppname=(TextView)findViewById(R.id.tvAppname);
    	tvAppname.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			ActivityShareList.this.finish();
    		}
    	});
    	tvHeadtitle=(TextView)findViewById(R.id.tvHeadtitle);
    	ivWrite=(ImageView)findViewById(R.id.ivWrite);
    	ivPhoto=(ImageView)findViewById(R.id.ivPhoto);
    	ivPhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ActivityShareList.this, ActivityShareimg.class);
				// Coordinates are attached only after a fix, and the address only when it has a
				// value.
				if(mylatlng!=null){
				intent.putExtra("lat", mylatlng.latitude);
				intent.putExtra("lng", mylatlng.longitude);
				}
		    	if(StringCheck.HasVal(myAddress)){
		    		intent.putExtra("myAddress", myAddress);//分享的位置地址
		    	}
				// Started for a result so that onActivityResult can reload the list when sharing
				// succeeds.
				startActivityForResult(intent, SHAREIMGRESULT);
			}
		});

    	lv=(RTPullListView)findViewById(R.id.lvShares);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The position counts the header row added in initListView.
				Toast.makeText(ActivityShareList.this, "position"+position, Toast.LENGTH_LONG).show();
			}
		});
    }

    /**
     * 接收处理页面返回
     */
    final int SHAREIMGRESULT=5001;//分享照片返回标记
    /**
     * Result with this code is accepted but triggers no action.
     */
    final int SHARETXTRESULT=5002;//分享文字返回标记
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	YLog.i(tag,"requestCode:"+requestCode+" resultCode:"+resultCode);
		switch (requestCode) {
			case SHAREIMGRESULT://拍照分享返回
				if(data!=null){
					YLog.i(tag, "data!=null");
					String shareresult=data.getStringExtra("shareresult");
					// Only the exact string "true" reloads the list, using the current pageindex.
					if(shareresult.equals("true")){
						YLog.i(tag, "refreshshare5001");
						initdatalist();
					}
				}
				break;
			case SHARETXTRESULT://文字分享返回

				break;
			default:
				break;
		}
	}
    
	
    @Override
    protected void onNewIntent(Intent intent) {
    	YLog.i(tag, "refreshshare: onNewIntent5001");
    	if(intent!=null){
    		// A missing extra reads as false, so no reload happens.
    		boolean shareok=intent.getBooleanExtra("shareok", false);
    		if(shareok==true){
    			YLog.i(tag, "refreshshare: shareok");
    			initdatalist();
    		}
    	}
    	super.onNewIntent(intent);
    }
    
    
	public LocationClient mLocClient;
	/**
     * 获取当前位置的经纬度
     */
    private void getCurrentLatLng(){
    	YLog.i(tag, "getDistance3");
		// The application context keeps the client independent of this activity's views.
		mLocClient = new LocationClient(getApplicationContext());
		MyLocationListenner myListener = new MyLocationListenner();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// Periodic fixes every 300*1000 ms, which is five minutes, in the bd09ll coordinate type.
		option.setScanSpan(300*1000);
		option.setNeedDeviceDirect(true);
        option.disableCache(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
		// Asks for a fix now rather than waiting for the first periodic one.
		mLocClient.requestLocation();
    }
    
    /**
     * 定位SDK监听函数
     */
    private class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix is ignored, and the previous coordinates stay in place.
            if (location == null)
            	return ;
            
            mylatlng=new LatLng(location.getLatitude(), location.getLongitude());//获得当前位置的经纬度
            getLatlngtime=new Date();
            // Before the first list load there is no adapter, so the handler applies the stored
            // coordinates when it builds one.
            if(shareadp!=null){
            	shareadp.setMyLatlng(mylatlng, getLatlngtime);
            	shareadp.notifyDataSetChanged();
            }
            YLog.i(tag,"location running");
            
        }
        public void onReceivePoi(BDLocation poiLocation) {
        	
        }
    }
    
    /**
     * Starts as the creation time, so it is non-null before any fix.
     */
    Date getLatlngtime=new Date();
    
    @Override
    protected void onDestroy() {
    	if(mLocClient!=null){
    		// Stops the periodic location updates started in getCurrentLatLng.
    		mLocClient.stop();
    	}
    	super.onDestroy();
    }
    
    /**
     * 进入个人中心
     * @param v
     */
    public void shoumemberinfo(View v){
		Intent intent=new Intent();
		intent.setClass(this, ActivityUserShareList.class);
		JY_11dwApplication app=(JY_11dwApplication)getApplication();
		// Opens the share list filtered to the logged-in username.
		intent.putExtra("username", app.getCurrentUsername());
		startActivity(intent);
    }
    

    
    Handler handler=new Handler(){  
        @Override  
        public void handleMessage(Message msg) {
        	// Every response, success or failure, closes the loading dialog and hides the footer
        	// spinner.
        	processdlg.dismiss();
        	moreProgressBar.setVisibility(View.GONE);
        	
        	if(msg.what==GETSHARESUCC){//获取最新分享列表

				String sdata=msg.obj.toString();
				// The server reports errors inside the body with a "fail:" prefix.
				// "fail:userlogouted" sends the user to login and closes this screen, while other
				// failures are only logged.
				if(sdata.contains("fail:")){
					YLog.e(tag,"get shares fail");
					if(sdata.contains("fail:userlogouted")){
						Intent intent=new Intent();
						intent.setClass(ActivityShareList.this,ActivityUserLogin.class);
						startActivity(intent);
						ActivityShareList.this.finish();
					}
				}else{
					try{
						sharesModel ssm=(sharesModel)JsonUtil.fromJson(sdata, sharesModel.class);
						// A page after 0 is appended. Page 0 replaces the list with the parsed
						// one, so a later clear() in onRefresh acts on that list.
						if(pageindex>0) dataList.addAll(ssm.share); else dataList=ssm.share;
				        // A new adapter is built for each response, so the stored location must be
				        // reapplied to it.
				        shareadp=new SharesListAdapter(ActivityShareList.this, dataList,imagePreview,rlRoot,lv);
				        if(mylatlng!=null && getLatlngtime!=null){
				        	shareadp.setMyLatlng(mylatlng, getLatlngtime);
				        }
						shareadp.setListView(lv);
						lv.setAdapter(shareadp);
				        shareadp.notifyDataSetChanged();
						lv.onRefreshComplete();
						YLog.i(tag, "refreshshare");
					}catch (Exception ex){
						YLog.e(tag, "handler.1:"+Log.getStackTraceString(ex));
						ex.printStackTrace();
						lv.onRefreshComplete();
						Toast.makeText(ActivityShareList.this, "载入分享失败", Toast.LENGTH_LONG).show();
					}
				}

			}
    		
    		if(msg.what==GETSHAREFAIL){
    			Toast.makeText(ActivityShareList.this, "载入分享失败", Toast.LENGTH_LONG).show();
    			// Stepping back lets the next footer tap ask for the same page again; for example,
    			// a tap moves 0 to 1, and a failure returns it to 0.
    			if(pageindex>0) pageindex--;
    			lv.onRefreshComplete();
    		}
        }
    };
    
    
    /**
     * 头部信息
     * @param mcontext
     */
	private void initListView(Context mcontext){
		
        // Inflated without a parent because the list attaches it as a header.
        headerview= LayoutInflater.from(mcontext).inflate(R.layout.view_sharelistheader, null);
        iv_userportrait=(ImageView)headerview.findViewById(R.id.iv_userportrait);
        tv_username=(TextView)headerview.findViewById(R.id.tv_username);
        
        JY_11dwApplication app=(JY_11dwApplication)getApplication();
        String uname=app.getCurrentUsername();

		//输入昵称的情况
    	if(StringCheck.HasVal(ConfigSettings.getCurrNickName(this))){
    		uname=ConfigSettings.getCurrNickName(this);
    	}

        tv_username.setText(uname);
        
        // The default face shows until the portrait, at a path built from the username, finishes
        // loading.
        iv_userportrait.setImageResource(R.drawable.default_face);//载入显默认照片
       String imgfileurl = "userappfiles/userfiles/"+app.getCurrentUsername()+"/portrait.jpg";
        imageLoader.DisplayImage(imgfileurl, iv_userportrait, false);
        
        // Header and footer are added here, before the handler first calls setAdapter.
        lv.addHeaderView(headerview);
        
        /**
         * 底部信息
         */
        View view = LayoutInflater.from(this).inflate(R.layout.list_footview, null);        
        RelativeLayout footerView = (RelativeLayout)view.findViewById(R.id.list_footview);
        moreProgressBar=(ProgressBar)view.findViewById(R.id.footer_progress);
        lv.addFooterView(footerView);

        lv.setonRefreshListener(new RTPullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
					// 下拉刷新操作
					dataList.clear();
					pageindex=0;
					initdatalist();
			}
		});

        footerView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				// The spinner shows while the next page loads and is hidden by the handler on any
				// response.
				moreProgressBar.setVisibility(View.VISIBLE);
				pageindex++;
				initdatalist();
			}
		});
	        
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		YLog.i(tag,"keyCode:"+keyCode+"  "+imagePreview.isShow());
	    boolean handled;
	    // Back on key-down first closes an open image preview and only finishes the activity when
	    // none is showing; other keys get default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
	    	if(imagePreview!=null && imagePreview.isShow()){
	    		imagePreview.close();
	    	}else{
				finish();
	    	}
	        handled = true;
	    } else {
	        handled = super.onKeyDown(keyCode, event);
	    }
	    return handled;
	}
	
	
	
}
