/*
 * Builds a screen whose list holds fixed destination entries followed by one entry for each member
 * returned by the server for the current user. Two background threads send HTTP GETs and post the
 * raw string replies to the main-thread handler: code 200 carries the member list and 1001 carries
 * the terminal location settings. The handler either rebuilds datalist, which backs both the list
 * adapter and the click listener, or saves the location settings and restarts the location
 * service. getMostCaringMemberUrl keeps a "[]" placeholder until a username replaces it, and no
 * member fetch happens while it remains; onNewIntent resets that URL and fetches again, or
 * finishes the activity when the intent carries a logout flag.
 */
package com.valrerex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.valrerex.Model.MemuNaviModel;
import com.valrerex.Model.MostCaringMemberModel;
import com.valrerex.Model.userTerminalLocationConfigModel;
import com.valrerex.PrivateView.BottomMenuView;
import com.valrerex.PrivateView.LoadingImageView;
import com.valrerex.PrivateView.LocationinfosView;
import com.valrerex.PrivateView.LoginView;
import com.valrerex.PrivateView.MyProcessDialog;
import com.valrerex.Utility.HttpClientUti;
import com.valrerex.Utility.JsonUtil;
import com.valrerex.Utility.Log4jFactory;
import com.valrerex.Utility.StringCheck;
import com.valrerex.Utility.VersionManagerUtil;
import com.valrerex.Utility.YLog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ActivityForFind extends BaseActivity {
	/**
	 * Set in onCreate, so it always refers to the most recently created instance.
	 */
	public static ActivityForFind ForFind;
	Log4jFactory mLoger = new Log4jFactory(true);
	ImageView btnMoreopt;
	Button btnLogin;
	TextView tvTitle;
	ImageView btn_addmember;
	ImageView btn_head_search;
	ImageView applog;
	LoadingImageView loadingView;
	EditText etUserName;
	EditText etPassword;
	Button btnReg;
	LoginView mLoginView;
	LocationinfosView mLocationinfoView;
	RelativeLayout rlRoot;
	MyProcessDialog progressdialog;
	JY_11dwApplication app;
	ArrayList<MemuNaviModel> datalist = new ArrayList<MemuNaviModel>();
	ListView lvmemunavi;
	Button btnMe;
	private BottomMenuView bottomMenu;
	NaviAdapter naviadapter;
	List<MostCaringMemberModel> LMostCaringMember = new ArrayList<MostCaringMemberModel>();
	/**
	 * The trailing "[]" is a placeholder; getMostCaringMembers fetches only after it has been
	 * replaced by a username.
	 */
	String getMostCaringMemberUrl = "http://api.example:6111/getMyGrageMembers/[]";
	String tag = "ActivityForFrind";
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views and the adapter posted to from the worker threads.
	 */
	Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	if (msg.what == 200) {
        		String val = (String)msg.obj;
        		// The server reply signals failure by containing "fail:", so such a reply is
        		// logged and the list is left as it was.
        		if(val.contains("fail:"))
        		{
        			YLog.e(tag,"获取关注成员失败");
        			return;
        		}
            	try {
            		LMostCaringMember = JsonUtil.fromJson(val, new TypeToken<List<MostCaringMemberModel>>(){}.getType());
            		// A null parse result would throw here and fall to the catch below, which only
            		// refreshes the list and shows a toast.
            		if (LMostCaringMember.size() > 0) {
            			// The list is rebuilt from scratch: five fixed entries first, then one
            			// entry per member in server order.
            			datalist.clear();
            			datalist.add(new MemuNaviModel("家人圈", R.drawable.fenxiang_gaodu72, new Intent(ActivityForFind.this,ActivityShareList.class),null));
            			datalist.add(new MemuNaviModel("我的位置", R.drawable.wodeweizhi,new Intent(ActivityForFind.this,MainActivity.class),null));
            			datalist.add(new MemuNaviModel("通知", R.drawable.wodexiaoxi,new Intent(ActivityForFind.this,ActivityMessageList.class),null));
            			datalist.add(new MemuNaviModel("常用位置", R.drawable.chengyong, new Intent(ActivityForFind.this,ActivityCommonPositionList.class),null));
            			datalist.add(new MemuNaviModel("安全资讯", R.drawable.naoling, new Intent(ActivityForFind.this,InformationActivity.class),null));
                    	//以下是关注成员....
                    	for (MostCaringMemberModel mmember : LMostCaringMember) {
                    		Intent intent = new Intent();
                            intent.putExtra("username", mmember.myMembers.membername);
                            intent.putExtra("alias", mmember.myMembers.alias);
                            intent.setClass(ActivityForFind.this, ActivityShowTargetCurrentMap.class);
	                  	    Bundle bundle = new Bundle();
	                  	    
	               	        // Besides the username and alias extras, the bundle maps the member
	               	        // name as key to the alias as value.
	               	        bundle.putString(mmember.myMembers.membername, mmember.myMembers.alias);
	               	        intent.putExtras(bundle);
                    		// Member entries carry the member name as their fourth argument, while
                    		// fixed entries pass null there.
                    		datalist.add(new MemuNaviModel(mmember.myMembers.alias, R.drawable.menulocationicon, intent,mmember.myMembers.membername));
                    	}
                    	
            		} else {
            			// With an empty member list, datalist is not cleared, so this prompt entry
            			// follows the five fixed entries that getMostCaringMembers already added.
            			Intent intent = new Intent();
            			intent.setClass(ActivityForFind.this, ActivityMemberList.class);
            			datalist.add(new MemuNaviModel("[马上添加最关注的成员]", R.drawable.menulocationicon, intent,null));
            			Log.i("ActivityForFind.handle", "LMostCaringMember is null");
            		}
            		lvmemunavi.requestLayout();
            		naviadapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
					naviadapter.notifyDataSetChanged();
					YLog.e(tag,"获取关注成员失败");
					Toast.makeText(getApplicationContext(), "获取关注成员失败", Toast.LENGTH_SHORT).show();
				}	
        	}
        	if(msg.what == 1001)
    		{
    			String ru = (String) msg.obj;
    			Log.i("ActivityForFind.getTerminalLocationConfig","getTerminalLocationConfig:" + ru);
    			
    			// The 1001 reply is posted even when empty or null, so it is checked here before
    			// use.
    			if(StringCheck.HasVal(ru))
    			{
    				if (ru.contains("fail:")) {
    					Log.e("ActivityForFind.getuserlocationset", "getuserlocationset:fail");
					} else {
						try {
							userTerminalLocationConfigModel tcfg = JsonUtil.fromJson(ru,userTerminalLocationConfigModel.class);
							if(tcfg!=null && tcfg.TerminalLocationConfig!=null)
							{
								//保存是否允许定位到本地
								ConfigSettings.setLOCATION_SERVICE_CANRUN(ActivityForFind.this, tcfg.TerminalLocationConfig.canlocation==0?false:true);
								//保存上传频率到本地
			                	ConfigSettings.setUploadInterval(getApplicationContext(), tcfg.TerminalLocationConfig.locationfrequency);
			                	//更新定位服务定位频率,
			        			Intent intent = new Intent();
			        			intent.putExtra("interval",tcfg.TerminalLocationConfig.locationfrequency);
			        			intent.putExtra("canlocation", tcfg.TerminalLocationConfig.canlocation);
			        			// Restarts the location service with the new interval and flag as
			        			// extras, unlike the empty intent passed in onCreate.
			        			app.startLocationService(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
    			}

    		}
        }
	};

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_activity_find);
        ForFind = this;
        
        app = (JY_11dwApplication) getApplication();
        String mUsername = app.getCurrentUsername();
        // Without a username the config fetch is skipped and the member URL keeps its placeholder,
        // so initView shows only its four default entries.
        if(StringCheck.HasVal(mUsername))
        {
        	//得到终端定位配置数据
        	getLocationConfig();
        	//获取当前用户的关注成员
        	getMostCaringMemberUrl = getMostCaringMemberUrl.replace("[]",mUsername);
        }
        
        // Must run before the version check below, which receives rlRoot, assigned only inside
        // initView.
        initView();
        //注册个推
        PushManager.getInstance().initialize(this.getApplicationContext());
        VersionManagerUtil ver = new VersionManagerUtil(this, rlRoot, false);
	    ver.versionCheck();
	    
	    YLog.i(tag, "onCreate startLocationService username: " + mUsername);
	    app.startLocationService(new Intent());
    }

	/**
	 * Fills the list with the five fixed entries at once, then fetches members on a worker thread;
	 * nothing happens while the URL still contains "[".
	 */
	private void getMostCaringMembers() {
		//当URL不包括[]时表示可以取，否则先不取，同时在登录或切换用户成功时，需要把[]换成用户名再去取
	    if (StringCheck.HasVal(app.getCurrentUsername())) {
	    	// For username "alice" the URL ends in "/alice"; once replaced, a later call finds no
	    	// placeholder and leaves the URL unchanged.
	    	getMostCaringMemberUrl = getMostCaringMemberUrl.replace("[]",app.getCurrentUsername());
	    }
	    if(!getMostCaringMemberUrl.contains("[")){
	    	Log.i("getMostCaringMembers", "getMostCaringMemberUrl:" + getMostCaringMemberUrl);
	    	datalist.clear();
			datalist.add(new MemuNaviModel("家人圈", R.drawable.fenxiang_gaodu72, new Intent(ActivityForFind.this,ActivityShareList.class),null));
			datalist.add(new MemuNaviModel("我的位置", R.drawable.wodeweizhi,new Intent(ActivityForFind.this,MainActivity.class),null));
			datalist.add(new MemuNaviModel("通知", R.drawable.wodexiaoxi,new Intent(ActivityForFind.this,ActivityMessageList.class),null));
			datalist.add(new MemuNaviModel("常用位置", R.drawable.chengyong, new Intent(ActivityForFind.this,ActivityCommonPositionList.class),null));
			datalist.add(new MemuNaviModel("安全资讯", R.drawable.naoling, new Intent(ActivityForFind.this,InformationActivity.class),null));
			
	        new Thread() {
	            @Override
	            public void run() {
	                try {
	                	String result = new HttpClientUti(ActivityForFind.this).Get(getMostCaringMemberUrl,app);
	                	Log.i("getMostCaringMembers", "getMostCaringMembers.result:" + result);
	                	Looper.prepare();
	    				
	    				if (StringCheck.HasVal(result)) {
		    				//同步UI操作，向Handler发送消息
		    				handler.sendMessage(Message.obtain(handler, 200,result));
		    			} else {
		    				Log.i("ActivityForFind.getMostCaringMembers", "result null");
		    			}
		    			
					} catch (Exception ex) {
						ex.printStackTrace();
					}
	            }
	        }.start();
	    }
	}

    private void initView() 
    {
    	rlRoot = (RelativeLayout)findViewById(R.id.rlRoot);
    	
    	btnMoreopt = (ImageView) findViewById(R.id.btnMoreopt);
    	
    	btnLogin = (Button)findViewById(R.id.btnLogin);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        btn_addmember = (ImageView)findViewById(R.id.btn_addmember);
        btn_head_search =  (ImageView)findViewById(R.id.btn_head_search);
        mLoginView = (LoginView)findViewById(R.id.mLoginView);
        mLocationinfoView = (LocationinfosView)findViewById(R.id.mLocationinfoView);
        applog = (ImageView)findViewById(R.id.applog);
        etUserName = (EditText)findViewById(R.id.etUserName);
        etPassword = (EditText)findViewById(R.id.etPassword);
        btnReg = (Button)findViewById(R.id.btnReg);
        
        // The header wiring lives in HeadMenuOption; the object is not kept, and it is handed the
        // views found above.
        new HeadMenuOption(this,applog,btn_head_search,btn_addmember,btnMoreopt,
    			(JY_11dwApplication) getApplication(),
    			tvTitle,
    			mLoginView,
    			btnLogin,
    			btnReg,
    			etUserName,
    			etPassword,
    			rlRoot);
        
        lvmemunavi = (ListView)findViewById(R.id.lvmemunavi);
		// Four default entries shown when no user is logged in; getMostCaringMembers replaces them
		// whenever the URL has a username.
		datalist.add(new MemuNaviModel("我的位置", R.drawable.wodeweizhi,new Intent(ActivityForFind.this,MainActivity.class),null));
		datalist.add(new MemuNaviModel("我的通知", R.drawable.wodexiaoxi,new Intent(ActivityForFind.this,ActivityMessageList.class),null));
		datalist.add(new MemuNaviModel("常用位置", R.drawable.chengyong, new Intent(ActivityForFind.this,ActivityCommonPositionList.class),null));
		datalist.add(new MemuNaviModel("安全资讯", R.drawable.naoling, new Intent(ActivityForFind.this,InformationActivity.class),null));
		// Runs before naviadapter exists, which works because the worker reply reaches the handler
		// only after onCreate returns on the main thread.
		getMostCaringMembers();
		
        Log.i("asdfas","ok");
		
		naviadapter = new NaviAdapter(this,datalist);
	    naviadapter.setListView(lvmemunavi);
	    lvmemunavi.setAdapter(naviadapter);
    	
	    lvmemunavi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				 // The clicked position indexes datalist directly, so the adapter rows must follow
				 // datalist order.
				 startActivity(datalist.get(arg2).intent);
			}
	    });
	    
	    bottomMenu = (BottomMenuView)findViewById(R.id.bottomMenu);
		bottomMenu.setCurrentBtn("发现");
    }
    
/**
 * Returns without a request when no user is logged in; otherwise the reply is posted with code
 * 1001 whatever its content, exceptions aside.
 */
private void getLocationConfig(){
	    String username = app.getCurrentUsername();
        if(StringCheck.EmptyVal(username)){
    		mLoger.info("用户名空");
    		return;
    	}else{
    		//获取终端定位配置
            new Thread() {
                @Override
                public void run() {
                    String url = "http://api.example:6111/getuserlocationset/" + username 
                    		+ "/" + UUID.randomUUID().toString();
                    try {
                        String result = new HttpClientUti(ActivityForFind.this).Get(url,app);
                        handler.sendMessage(Message.obtain(handler, 1001,result));
                    } catch (Exception ex) {
                    	ex.printStackTrace();
                    }
                }
            }.start();
    	}
    }

	@Override
	protected void onRestart() {
		Log.i("ActivityForFind", "ActivityForFind Override-----------------------------------------onRestart");
		super.onRestart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A logout intent shows the current username in a toast and finishes the activity,
		// skipping the member refresh.
		boolean logout = intent.getBooleanExtra("logout", false);
		if (logout) {
			
			YLog.i(tag, "username:" + app.getCurrentUsername());
			Toast.makeText(getApplicationContext(), app.getCurrentUsername(), 2000).show();
			ActivityForFind.this.finish();
			return;
		}
		app = (JY_11dwApplication) getApplication();
        String username = app.getCurrentUsername();
        
        Log.i("onNewIntent", "onNewIntent.username:" + username);
        //恢复默认值，当从登录返回时，执行以下逻辑
    	getMostCaringMemberUrl = "http://api.example:6111/getMyGrageMembers/[]";
        getMostCaringMemberUrl = getMostCaringMemberUrl.replace("[]",username);
    	getMostCaringMembers();
    	// Shows the five fixed entries set synchronously by getMostCaringMembers; member entries
    	// arrive later through the handler.
    	naviadapter.notifyDataSetChanged();
    	
		Log.i("ActivityForFind", "ActivityForFind Override-----------------------------------------onNewIntent");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_activity_from_find, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }
    
    private long exitTime = 0;
}
