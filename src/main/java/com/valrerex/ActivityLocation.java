/*
 * Shows the current user's members in a list and opens a map screen for the member that is tapped.
 * onCreate builds the progress dialog and popup, wires the header, footer and login overlay in
 * mainViewInit, attaches the item click in initView, then calls getMemberList. getMemberList
 * fetches the members on a background thread and posts the response to handler as message 100. The
 * handler parses it on the UI thread and fills mymemberList and a new adapter. The item click
 * indexes mymemberList by position, so that list must hold the same items, in the same order, as
 * the adapter.
 */
package com.valrerex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import com.valrerex.Model.MembersModel;
import com.valrerex.Model.myMembersModel;
import com.valrerex.PrivateView.BtnImgLeftTxtRight;
import com.valrerex.PrivateView.LoginView;
import com.valrerex.PrivateView.MyProcessDialog;
import com.valrerex.PrivateView.PopupWindowUti;
import com.valrerex.Utility.HttpClientUti;
import com.valrerex.Utility.JsonUtil;

import java.util.ArrayList;

public class ActivityLocation extends Activity {
	String tag = "MainActivityLocation";
	ListView lvLocationMembers;
	LocationMembersAdapter locMemberAdp;
	/**
	 * Template whose placeholder getMemberList replaces with the logged-in username.
	 */
	String url = "http://api.locator.example:6111/getmymembers/[username]";
	/**
	 * Backing list shared by the adapter and the item-click handler; its contents are replaced
	 * only when a response holds at least one member.
	 */
	ArrayList<MembersModel> mymemberList = new ArrayList<MembersModel>();
	/**
	 * Created with no looper argument, so messages run on the thread that constructs the activity.
	 * The progress dialog is dismissed first, for every message.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressdialog.dismiss();
			if (msg.what==100) {
				String result=(String)msg.obj;
				try {
					// A null parse result shows a toast and stops. Parse or access exceptions fall
					// to the catch below and are only printed.
					myMembersModel mymember = JsonUtil.fromJson(result,myMembersModel.class);
					if (mymember==null) {
						Toast.makeText(ActivityLocation.this, "members is null", Toast.LENGTH_LONG).show();
						return;
					}
					Log.i("size", String.valueOf(mymember.myMembers.size()));
					if (mymember.myMembers.size()==0) {
						// An empty member list shows a popup and leaves the list and adapter as
						// they were.
						pop.Show(null, "没有找到您的成员，可能还未添加成员!", rlRoot, null, null, null, null);
					}else{
						// Clear-then-copy keeps list positions equal to adapter positions, which
						// the item click depends on.
						mymemberList.clear();
						if (mymember!=null) {
							for (MembersModel mm : mymember.myMembers) {
								mymemberList.add(mm);
							}
							if (mymemberList.size()!=0) {
								// A new adapter is built on every load, and it is given a fresh
								// Button that is not in the layout.
								locMemberAdp=new LocationMembersAdapter(ActivityLocation.this, mymemberList,new Button(ActivityLocation.this));
								locMemberAdp.setListView(lvLocationMembers);
								Log.i("setListView ", "ok");
								lvLocationMembers.setAdapter(locMemberAdp);
							}
						}else {
							Toast.makeText(ActivityLocation.this, "members is null", Toast.LENGTH_LONG).show();
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	};
	

	MyProcessDialog progressdialog;
	
    EditText etUserName,etPassword;
    Button btnLogin,btnReg;
    ImageView btnMoreopt,applog,btn_addmember,btn_head_search;
    TextView tvTitle;
    BtnImgLeftTxtRight btnMenber,btnFind,button_targetlocation;
    LoginView mLoginView;
	JY_11dwApplication app;
	RelativeLayout rlRoot;
    View view_mask;
    private PopupWindowUti pop;
    
	/**
	 * Must run after setContentView, since every findViewById here needs the inflated layout.
	 */
	private void mainViewInit()
	{
		app=(JY_11dwApplication)this.getApplication();
        rlRoot=(RelativeLayout)findViewById(R.id.rlRoot);
        etUserName=(EditText)findViewById(R.id.etUserName);
        etPassword=(EditText)findViewById(R.id.etPassword);
        btnMoreopt=(ImageView)findViewById(R.id.btnMoreopt);
        btnLogin=(Button)findViewById(R.id.btnLogin);
         
        tvTitle=(TextView)findViewById(R.id.tvTitle);
        

        btnMenber=(BtnImgLeftTxtRight)findViewById(R.id.btnMember);
        btnFind=(BtnImgLeftTxtRight)findViewById(R.id.btnFind);
        button_targetlocation=(BtnImgLeftTxtRight)findViewById(R.id.button_targetlocation);
        
        btn_addmember=(ImageView)findViewById(R.id.btn_addmember);
        btn_head_search=(ImageView)findViewById(R.id.btn_head_search);
        
        mLoginView=(LoginView)findViewById(R.id.mLoginView);
        view_mask=findViewById(R.id.view_mask);
        btnReg=(Button)findViewById(R.id.btnReg);
        applog=(ImageView)findViewById(R.id.applog);
        
        mLoginView.setEnabled(true);
        
        // The mask is shown only while the login view is open (see the status listener below), and
        // tapping it closes that view.
        view_mask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mLoginView.isShow()) {
					mLoginView.dismiss();
				}
			}
		});
        
        mLoginView.setOnStatusListener(new LoginView.onStatusListener() {
			@Override
			public void onShow() {
				view_mask.setVisibility(View.VISIBLE);
			}
			@Override
			public void onDismiss() {
				view_mask.setVisibility(View.GONE);
			}
		});
        
        
        // Constructed for its side effects on the passed views; the object itself is not kept.
        new HeadMenuOption(ActivityLocation.this,applog,btn_head_search, btn_addmember, btnMoreopt,(JY_11dwApplication)this.getApplication(),tvTitle,mLoginView,btnLogin,btnReg,etUserName,etPassword,rlRoot);

        // button_targetlocation is passed both as one of the three buttons and as a separate
        // argument, along with this screen's drawable.
        new BottomMenuOption(ActivityLocation.this,button_targetlocation, btnFind, btnMenber,button_targetlocation,R.drawable.weizhis);
		
	}
    
    private void initView() {
    	lvLocationMembers=(ListView) findViewById(R.id.lvLocationMembers);
    	// arg2 is the tapped position in mymemberList. For member "bob" with alias "Bob", the
    	// intent gets extras username=bob, alias=Bob, and also bob=Bob from the bundle.
    	lvLocationMembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				intent.putExtra("username", mymemberList.get(arg2).membername);
				intent.putExtra("alias", mymemberList.get(arg2).alias);
				intent.setClass(ActivityLocation.this, ActivityShowTargetCurrentMap.class);
				Bundle bundle=new Bundle();  
		        bundle.putString(mymemberList.get(arg2).membername, mymemberList.get(arg2).alias);  
		        intent.putExtras(bundle);	
				startActivity(intent);
			}
		});
	}
		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_activity_location);
		progressdialog=new MyProcessDialog(this);
		
		pop = new PopupWindowUti(this);
		
		mainViewInit();
	    
		initView();
		// Called after initView so that lvLocationMembers exists when the handler sets the
		// adapter.
		getMemberList();
	}
	@Override
	protected void onNewIntent(Intent intent) {
    }
	private void getMemberList() {
		// Reset from the template on each call; otherwise a second call would find no placeholder
		// left to replace.
		url = "http://api.locator.example:6111/getmymembers/[username]";
		url = url.replace("[username]", app.getCurrentUsername())+"/50/0";
		progressdialog.show("正在获取成员信息...", true);
		new Thread() {
			@Override
			public void run() {
				// If a bracket survives the replacement, the request is skipped, the dialog is
				// closed and the URL is logged. No message is posted.
				if (url.contains("[")) {
					progressdialog.dismiss();
					Log.i("Activitytargetlist", "url:"+url);
				} else {
					String result = new HttpClientUti(ActivityLocation.this).Get(url,app);
					handler.sendMessage(Message.obtain(handler, 100,result));
				}
			}
		}.start();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_activity_location, menu);
		return true;
	}

}
