/*
 * Shows the current user's members, fetched from a server, in a list, and links from there to
 * adding, reviewing and editing members. getMembers shows a progress dialog and runs the HTTP GET
 * on a background thread. It posts the response text to handler as message 100. The handler then
 * picks a popup for an empty, failed, unparsable or memberless reply, or copies the members into
 * s_Mm and binds a new MembersAdapter. Row clicks read s_Mm by position. A new intent carrying
 * reload=true repeats the fetch.
 */
package com.valrerex;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.valrerex.Model.MembersModel;
import com.valrerex.Model.myMembersModel;
import com.valrerex.PrivateView.BottomMenuView;
import com.valrerex.PrivateView.MyProcessDialog;
import com.valrerex.PrivateView.PopupWindowUti;
import com.valrerex.Utility.HttpClientUti;
import com.valrerex.Utility.JsonUtil;

import java.util.ArrayList;

public class ActivityMemberList extends BaseActivity {
	
	/**
	 * Shows the message popups, always anchored at rlRoot.
	 */
	PopupWindowUti pop;
	private MyProcessDialog progressDlg;
	
	RelativeLayout rlRoot;
	TextView tvAppname;
	TextView tvHeadtitle;
	TextView tvMessage;
	ImageView ivMoreOperate;
	ListView lvLocationMembers;
	Button btncancel;
	Button btnok;
	String url;
	JY_11dwApplication app;
	/**
	 * Backs the list adapter, so a clicked row's position indexes straight into this list.
	 */
	public ArrayList<MembersModel> s_Mm = new ArrayList<MembersModel>();
	MembersAdapter locMemberAdp;
	/**
	 * Set in onCreate to the instance most recently created.
	 */
	public static ActivityMemberList mActivityMemberList=null;
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		// Without the extra, or with false, the list already shown is kept and no request is made.
		boolean reload = intent.getBooleanExtra("reload", false);
		if(reload){
			getMembers();
		}
	}
	
	private PopupWindow popupwindow;
	/**
	 * Builds the drop-down menu once; showAsDropDown dereferences popupwindow, so this must run
	 * first, as onCreate does before any click is possible.
	 */
	public void initmPopupWindowView() {
		 
        // 获取自定义布局文件view_memberoperator.xml的视图
        View customView = getLayoutInflater().inflate(R.layout.view_memberoperator, null,
                false);
        // 创建PopupWindow实例,300,LayoutParams.WRAP_CONTENT分别是宽度和高度
        popupwindow = new PopupWindow(customView, 300, LayoutParams.WRAP_CONTENT);
 
        // 点击其他地方消失
        popupwindow.setBackgroundDrawable(new ColorDrawable(0));
        // Any touch on the menu view dismisses it; returning false leaves the event unconsumed, so
        // the buttons inside still get their clicks.
        customView.setOnTouchListener(new OnTouchListener() {
 
            public boolean onTouch(View v, MotionEvent event) {
 
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                }
 
                return false;
            }
        });
        Button btnadd=(Button)customView.findViewById(R.id.btnadd);
        btnadd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                }
				
				Intent intent=new Intent();
				intent.setClass(ActivityMemberList.this, ActivityAddMember.class);
				startActivity(intent);
			}
		});
        
        Button btncheck=(Button)customView.findViewById(R.id.btncheck);
        btncheck.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                }
				
				Intent intent=new Intent();
				intent.setClass(ActivityMemberList.this, ActivityMemberApplys.class);
				startActivity(intent);
			}
		});
        
    }
	
	public void showAsDropDown(View parent) {
		
		// Drops the menu 10 pixels right of the anchor's left edge, directly below it.
		popupwindow.showAsDropDown(parent, 10,0);
        
       // These flags are set after showing, so update() is needed to apply them to the window
       // already on screen.
       popupwindow.setFocusable(true);
       popupwindow.setOutsideTouchable(true);
       popupwindow.update(); 
    }
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_list);
		// Configures StatService reporting for the app; the onResume and onPause calls below
		// report this screen's visits to it.
		StatService.setAppKey("YOUR_APP_KEY");
		StatService.setAppChannel(this,"zwwlanxinc", true);
		StatService.setSessionTimeOut(30);
		StatService.setOn(this, 1); 
		StatService.setLogSenderDelayed(10);
		StatService.setSendLogStrategy(this,SendStrategyEnum.APP_START, 1, false);
		StatService.setDebugOn(true);
		
		app=(JY_11dwApplication)getApplication();
		mActivityMemberList = this;
		
		progressDlg = new MyProcessDialog(this);
		pop = new PopupWindowUti(this);
		
		rlRoot = (RelativeLayout) findViewById(R.id.rlRoot);
		tvAppname = (TextView) findViewById(R.id.tvAppname);
		tvAppname.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View view) {
				finish();
			}		
		});
		tvHeadtitle = (TextView) findViewById(R.id.tvHeadtitle);
		tvHeadtitle.setText("成员列表");
		ivMoreOperate = (ImageView) findViewById(R.id.ivMoreOperate);
		ivMoreOperate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAsDropDown(v);
			}
		});
		lvLocationMembers = (ListView) findViewById(R.id.lvLocationMembers);
		lvLocationMembers.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				 // arg2 is the row position; it reads the same s_Mm entry three times and is also
				 // passed on as s_MmIndex.
				 intent.putExtra("username", s_Mm.get(arg2).membername);
				intent.putExtra("alias", s_Mm.get(arg2).alias);
				intent.putExtra("grade", s_Mm.get(arg2).grade);
                intent.putExtra("s_MmIndex", arg2);
				intent.setClass(ActivityMemberList.this, ActivityMemberOption.class);
				startActivity(intent);
			}
			
		});
		
		BottomMenuView bottomMenuView=(BottomMenuView)findViewById(R.id.bottomMenu);
		bottomMenuView.setCurrentBtn("成员");
		
		
		
		initmPopupWindowView();
		getMembers();
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so messages are handled there
	 * and may touch views; the progress dialog is dismissed for any message, but only what 100 is
	 * processed.
	 */
	Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			progressDlg.dismiss();
			if(msg.what==100){
				String result = (String)msg.obj;
				// Null or empty text, for example when the request produced nothing, gets the
				// network hint.
				if(TextUtils.isEmpty(result)){
					pop.Show(null, "数据为空，请检查网络连接", rlRoot,  null, null, null, null);
					return ;
				}
				// The server reports failure inside the body text, so a reply containing "fail:"
				// or "error:" anywhere is treated as failed before any JSON parsing.
				if(result.contains("fail:")||result.contains("error:")){
					pop.Show(null, "获取数据失败...", rlRoot,  null, null, null, null);
					return;
				}
				myMembersModel mymember=JsonUtil.fromJson(result, myMembersModel.class);
				// A body that is not a members model, or has no member list, counts as a failure.
				if(mymember==null||mymember.myMembers==null){
					pop.Show(null, "获取数据失败...", rlRoot,  null, null, null, null);
					return;
				}
				Log.i("size", String.valueOf(mymember.myMembers.size()));
				// With zero members the current list and adapter stay as they were; tapping the
				// popup's action opens ActivityAddMember and finishes this screen.
				if(mymember.myMembers.size()==0){
					pop.Show(null, "没有找到你的成员，可能还未添加成员!现在添加成员？", rlRoot,  null, null, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							startActivity(new Intent(ActivityMemberList.this,ActivityAddMember.class));
							finish();
						}
					}, null);
				}else{
					// Clearing before refilling makes a repeat fetch replace the list instead of
					// appending; a fresh adapter is bound each time.
					s_Mm.clear();
					if(null!=mymember){
						for(MembersModel mm:mymember.myMembers){
							s_Mm.add(mm);
						}
						Log.i("smm size ",String.valueOf(s_Mm.size()));
						if(s_Mm.size()!=0){
							locMemberAdp=new MembersAdapter(ActivityMemberList.this,s_Mm);
							locMemberAdp.setListView(lvLocationMembers);
							Log.i("setListView ","ok");
							lvLocationMembers.setAdapter(locMemberAdp);
						}
					}
					else{
						Toast.makeText(ActivityMemberList.this, "members is null", Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	};
	
	/**
	 * The request runs off the main thread, and its result reaches the views only through handler.
	 */
	private void getMembers(){
		progressDlg.show("正在获取成员信息...", true);
		new Thread()
		{
			public void run()
			{
				url="http://members-service.example:6111/getmymembers/[username]";
				JY_11dwApplication app = (JY_11dwApplication) getApplication();
				url=url.replace("[username]", app.getCurrentUsername());
				// Two fixed segments follow the username, so user "alice" gives
				// .../getmymembers/alice/50/0.
				url=url+"/"+50+"/"+0;	
				HttpClientUti clientUti=new HttpClientUti(ActivityMemberList.this);
				String result = clientUti.Get(url,app);
				// result may be null; the handler treats that like an empty reply.
				handler.sendMessage(Message.obtain(handler,100,result));
			}
		}.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.target_list, menu);
		return true;
	}
	@Override
	public void onResume() {
		// StatService.onResume and onPause must be called as a pair for each visit to this screen.
		super.onResume();
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
