/*
 * Searches the current user's members by name through an HTTP GET on a background thread, lists
 * the matches, and opens map screens for one or several of them. The search button clears the old
 * results, shows a progress dialog, fills the placeholders in the request URL and posts the
 * response to the handler as message 100. The handler runs on the main thread, closes the dialog,
 * reports an empty, failed or matchless reply in a popup, or copies the members into mymemberList
 * and binds a new LocationMembersAdapter. The more-operate icon turns the selection mode on and
 * off, and the location and history buttons act on the members the adapter reports as selected.
 */
package com.valrerex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerex.Model.MembersModel;
import com.valrerex.Model.myMembersModel;
import com.valrerex.PrivateView.MyProcessDialog;
import com.valrerex.PrivateView.PopupWindowUti;
import com.valrerex.Utility.HttpClientUti;
import com.valrerex.Utility.JsonUtil;
import com.valrerex.Utility.StringCheck;

import java.util.ArrayList;
import java.util.Map;

//搜索成员
public class ActivitySearchMember extends Activity {

	TextView tvAppname,tvHeadtitle;
	EditText etSearchkey;
	Button btnSearch,btnLocation,btnHistory;
	CheckBox cbSelect;
	//列表
	ListView lvLocationMembers;
	//加载数据
	LocationMembersAdapter locMemberAdp;
	//更多操作
	ImageView ivMoreOperate;
	LinearLayout rlMenu;
	RelativeLayout rlRoot;
	
	/**
	 * Template still holding the [username] and [membername] placeholders; each search replaces
	 * them inside this same field.
	 */
	String url = "http://api.example:6111"+ConfigSettings.GET_SEARCHMYMEMBER;
	private MyProcessDialog progressDlg;
	PopupWindowUti pop ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_member);
		
		progressDlg = new MyProcessDialog(this);
		pop = new PopupWindowUti(this);
		rlRoot = (RelativeLayout)findViewById(R.id.rlRoot);
		etSearchkey = (EditText)findViewById(R.id.etSearchkey);
		btnSearch = (Button)findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The list is only filled in the handler, where the adapter is built in the same
				// step, so a non-empty list means locMemberAdp is already set.
				if(mymemberList.size() >0){
					mymemberList.clear();
					locMemberAdp.notifyDataSetChanged();
				}
				progressDlg.show("正在搜索...", true);
				new Thread(){
					@Override
					public void run() {					
						// Resetting to the template is needed because the previous search already
						// replaced the placeholders; without it a second search would resend the
						// first query.
						url = "http://api.example:6111"+ConfigSettings.GET_SEARCHMYMEMBER;
						JY_11dwApplication app=(JY_11dwApplication)getApplication();
						String myusername = app.getCurrentUsername();
						url = url.replace("[username]", myusername);
						// The key is lowercased and then URI-encoded, so "Tom Li" is sent as
						// "tom%20li".
						String membername = etSearchkey.getText().toString().toLowerCase();
						url = url.replace("[membername]", Uri.encode(membername));
						//只在所有占位符都已替换时请求
						if(url.contains("[")==false){
							HttpClientUti httpClientUtil = new HttpClientUti(ActivitySearchMember.this);
							String result = httpClientUtil.Get(url, app);
							// Code 100 is the only code the handler reacts to; the result string
							// is handed over as msg.obj.
							handler.sendMessage(Message.obtain(handler, 100,result));
						}
					}
				}.start();
			}
		});
		tvAppname = (TextView)findViewById(R.id.tvAppname);
		tvAppname.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		tvHeadtitle = (TextView)findViewById(R.id.tvHeadtitle);
		tvHeadtitle.setText("搜索成员");
		btnLocation = (Button)findViewById(R.id.btnLocation);
		btnLocation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Cleared first so that repeated taps do not pile up names from earlier
				// selections.
				_usernames.clear();
				Bundle bundle = new Bundle();
				for(MembersModel m : locMemberAdp.getSelectUsernames()){
					_usernames.add(m.membername);
					// Each selected member's alias is stored in the bundle under its membername,
					// so the map screen can look up an alias by username.
					bundle.putString(m.membername, m.alias);
				}
				if(_usernames.size() >0){
					// Wraps the serialized list of names in an object under the key usernames.
					String jsonusersstr = "{\"usernames\":"+JsonUtil.toJsonStr(_usernames)+"}";
					Intent intent = new Intent();
					intent.setClass(ActivitySearchMember.this, ActivityShowTargetCurrentMap.class);
					intent.putExtra("usernames", jsonusersstr);
					intent.putExtra("title", "多人位置");
					//成员alias
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		
		btnHistory = (Button)findViewById(R.id.btnHistory);
		btnHistory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The history map takes a single member, so the tap does nothing unless exactly
				// one member is selected.
				if(locMemberAdp.getSelectUsernames().size()==1){
					MembersModel curuser = locMemberAdp.getSelectUsernames().get(0);
					Intent intent = new Intent();
					intent.putExtra("username", curuser.membername);
					intent.putExtra("alias", curuser.alias);
					intent.setClass(ActivitySearchMember.this, ActivityTargetHistoryMap.class);
					startActivity(intent);
				}
			}
		});
		rlMenu = (LinearLayout)findViewById(R.id.rlMenu);
		ivMoreOperate = (ImageView)findViewById(R.id.ivMoreOperate);
		ivMoreOperate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The adapter only exists after a search that found members, so before that the
				// icon does nothing.
				if(locMemberAdp == null){
					return;
				}
				// Each tap flips the menu's visibility and the adapter's selection mode together,
				// so the selection controls show only while the menu is open.
				if(rlMenu.getVisibility() ==View.VISIBLE){
					rlMenu.setVisibility(View.GONE);
					locMemberAdp.setCanselect(false);
					locMemberAdp.notifyDataSetChanged();
				}else{
					rlMenu.setVisibility(View.VISIBLE);
					locMemberAdp.setCanselect(true);
					locMemberAdp.notifyDataSetChanged();
				}
			}
		});
		
		lvLocationMembers = (ListView)findViewById(R.id.lvLocationMembers);
		lvLocationMembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
					Intent intent = new Intent();
					// The clicked position indexes mymemberList, which is the list backing the
					// adapter.
					intent.putExtra("username", mymemberList.get(arg2).membername);
					intent.putExtra("alias", mymemberList.get(arg2).alias);
					intent.setClass(ActivitySearchMember.this, ActivityShowTargetCurrentMap.class);
					//成员alias
					Bundle bundle = new Bundle();
					bundle.putString(mymemberList.get(arg2).membername, mymemberList.get(arg2).alias);
					intent.putExtras(bundle);
					startActivity(intent);
			}		
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.target_list, menu);
		return true;
	}
	
	//多选
	ArrayList<String> _usernames = new ArrayList<String>();
	
	//成员列表
	ArrayList<MembersModel> mymemberList = new ArrayList<MembersModel>();
	Map<String,String> aliasmap;
	/**
	 * Built while the activity is being constructed, so it is bound to the main looper and
	 * handleMessage can touch views.
	 */
	Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before any branch so that every outcome closes the dialog.
			progressDlg.dismiss();
			if(msg.what==100){
				String result = (String)msg.obj;
				if(StringCheck.EmptyVal(result)){
					pop.Show(null, "数据为空", rlRoot, null, null, null, null);
				}else{
					// A reply containing "fail:" or "err:" is treated as an error text rather than
					// JSON.
					if (result.contains("fail:")||result.contains("err:")) {
						pop.Show(null, "获取数据失败...", rlRoot, null, null, null, null);
					}else{
					myMembersModel mymember = JsonUtil.fromJson(result,myMembersModel.class);
					// A body that is not a members model, or has no member list, counts as a failure.
					if (mymember == null || mymember.myMembers == null) {
						pop.Show(null, "获取数据失败...", rlRoot, null, null, null, null);
						return;
					}
					Log.i("size",String.valueOf(mymember.myMembers.size()));
					if(mymember.myMembers.size()==0){
						pop.Show(null, "没有找到成员!", rlRoot, null, null, null, null);
					}else{//找到成员
						// Clearing replaces the previous results instead of appending to them.
						mymemberList.clear();
						if(mymember!=null){
							for(MembersModel mm : mymember.myMembers){
										mymemberList.add(mm);
							}
							Log.i("smm size ",String.valueOf(mymemberList.size()));
							if(mymemberList.size()!=0){
								// A new adapter is built for every successful search, wired to
								// btnHistory and then to the list view.
								locMemberAdp = new LocationMembersAdapter(ActivitySearchMember.this,mymemberList,btnHistory);
								locMemberAdp.setListView(lvLocationMembers);
								Log.i("setListView ","ok");
								lvLocationMembers.setAdapter(locMemberAdp);
							}
						}else{
							Toast.makeText(ActivitySearchMember.this, "members is null", Toast.LENGTH_LONG).show();
						}
					}
					
				}
				}
			}
		}
	};
	
}
