/*
 * Shows the current user's members in a list and opens map screens for them. onCreate wires the
 * views and click handlers, then starts a background thread that fetches the member list over HTTP
 * and posts the response string to handler with what 100. The handler parses that response on the
 * main thread, refills mymemberList and attaches a new LocationMembersAdapter. Until the adapter
 * exists, the location and history buttons do nothing. The more-operations icon switches the
 * adapter into a selection mode, and the selected members feed either the multi-person map or the
 * single-member history map.
 */
package com.valrerex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerex.Model.MembersModel;
import com.valrerex.Model.MostCaringMemberModel;
import com.valrerex.Model.myMembersModel;
import com.valrerex.PrivateView.BtnImgLeftTxtRight;
import com.valrerex.PrivateView.MyProcessDialog;
import com.valrerex.PrivateView.PopupWindowUti;
import com.valrerex.Utility.HttpClientUti;
import com.valrerex.Utility.JsonUtil;
import com.valrerex.Utility.YLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityTargetList extends Activity {

    JY_11dwApplication app;
    ListView lvLocationMembers;
    LocationMembersAdapter locMemberAdp;
    RelativeLayout rlRoot;
    View llbottomMenu;
    View headerview;// 添加在列表的头部
    /**
     * Holds a "[username]" placeholder that onCreate replaces; if that replacement throws, the
     * bracket stays in the string and the fetch thread skips the request.
     */
    String url = "http://api.example:6111/getmymembers/" + "[username]";
    /**
     * Reused by the location button and cleared on each click, so names from an earlier selection
     * never carry over.
     */
    ArrayList<String> _usernames = new ArrayList<String>();

    List<MostCaringMemberModel> LMostCaringMember = new ArrayList<MostCaringMemberModel>();
    /**
     * Backs both the adapter and the row-click lookup; a list row at position n reads index n-1
     * here because of the header view.
     */
    ArrayList<MembersModel> mymemberList = new ArrayList<MembersModel>();

    //显示成员的历史轨迹
    Button btnHistory;
    Map<String, String> aliasmap;
    
	/**
	 * 以下是头部需要的控件
	 */
	ImageView ivMoreOperate; // 头部更多操作
	BtnImgLeftTxtRight btnMember; // 头部成员列表按钮
	BtnImgLeftTxtRight btnFind; // 头部寻找成员按钮
	BtnImgLeftTxtRight button_targetlocation; // 头部移动位置按钮
	ImageView btn_addmember;// 头部添加成员按钮
	ImageView btn_head_search;// 头部搜索
	/**
	 * 底部按钮，显示所选成员位置
	 */
	Button btnLocation;
	/**
	 * 底部按钮控件
	 */
	LinearLayout rlMenu;
	Button btnok;
	Button btncancel;

	// 软件主标题
	TextView tvAppname;
	TextView tvHeadtitle;
	TextView tvMessage; // 消息容器
	// 下拉菜单中需要的控件
	CheckBox cbSelect; // 全选复选框
	private MyProcessDialog progressDlg; // 处理对话框
	PopupWindowUti pop; // 自定义消息提示

	/**
	 * Created on the main thread, so it handles messages there. It only acts on what 100, but it
	 * dismisses the progress dialog for any message. It shows a popup when the body is empty,
	 * contains "fail:" or "error:", cannot be parsed, has no myMembers, or has an empty myMembers
	 * list.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			progressDlg.dismiss();
			if (msg.what == 100) {
				String result = (String) msg.obj;
               if(TextUtils.isEmpty(result)){
            	   pop.Show(null, "数据为空", rlRoot, null,null, null, null);
               }
				else if (result.contains("fail:") || result.contains("error:")) {
					pop.Show(null, "获取数据失败...", rlRoot, null, null, null,
							null);
				} else {

					myMembersModel mymember=JsonUtil.fromJson(result, myMembersModel.class);
					if (mymember == null || mymember.myMembers == null) {
						pop.Show(null, "获取数据失败...", rlRoot, null, null, null,
								null);
						return;
					}

					Log.i("size", String.valueOf(mymember.myMembers.size()));
					if (mymember.myMembers.size() == 0) {
						pop.Show(null, "没有找到你的成员，可能还未添加成员!", rlRoot,
								null, null, null, null);
					} else {
						// Cleared before copying so a second load replaces the rows instead of
						// appending duplicates.
						mymemberList.clear();

						if (mymember != null) {// 有结果
							
						for(MembersModel mm:mymember.myMembers){
							mymemberList.add(mm);
						}
							
						} else {
							Toast.makeText(ActivityTargetList.this,
									"members is null", Toast.LENGTH_LONG).show();

						}
						Log.i("smm size ", String.valueOf(mymemberList.size()));
						// A new adapter is built on each successful load and is given btnHistory
						// and the list view; locMemberAdp stays null until this point.
						if (mymemberList.size() != 0) {
							locMemberAdp = new LocationMembersAdapter(
									ActivityTargetList.this, mymemberList,
									btnHistory);
							locMemberAdp.setListView(lvLocationMembers);
							Log.i("setListView ", "ok");
							lvLocationMembers.setAdapter(locMemberAdp);
						}
					}

				}
			}
		}
	};

	// ******************************************活动生命周期由此开始*********************************************
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_target_list);
		getIntent();
		app = (JY_11dwApplication) getApplication();
		try {
			url = "http://api.example:6111/getmymembers/" + "[username]";
			// For a current username "alice" this yields ".../getmymembers/alice/50/0". If
			// getCurrentUsername throws, the catch leaves url with its placeholder.
			url = url.replace("[username]", app.getCurrentUsername())+"/50"+"/0";
		} catch (Exception ex) {
			ex.printStackTrace();

		}

		progressDlg = new MyProcessDialog(this);
		pop = new PopupWindowUti(this);

		rlRoot = (RelativeLayout) findViewById(R.id.targetlistroot);
		llbottomMenu = (View) findViewById(R.id.layout_bottom_menu_location);// 底部菜单布局
		Log.i("botttttttttttttttttttttttttttt",
				"botttttttttttttttttttttttttttt" + llbottomMenu.getId());
		tvAppname = (TextView) findViewById(R.id.tvAppname);
		tvAppname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		btnLocation = (Button) findViewById(R.id.btnLocation);// 地图
		btnLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null adapter means the member list has not loaded yet, so there is nothing to
				// select.
				if (locMemberAdp == null) {
					return;
				}
				// 获取多个地图内容
				_usernames.clear();
				Bundle bundle = new Bundle();
				// Each selected member's alias is stored in the Bundle under its membername key,
				// and the names also go into _usernames. Selecting "a" and "b" sends "usernames"
				// as {"usernames":} followed by JsonUtil's JSON for the list. If nothing is
				// selected, no activity is started.
				for (MembersModel m : locMemberAdp.getSelectUsernames()) {
					_usernames.add(m.membername);
					bundle.putString(m.membername, m.alias);// 为了区别多人中每个人的地图key
				}
				if (_usernames.size() > 0) {
					String jsonusersstr = "{\"usernames\":"
							+ JsonUtil.toJsonStr(_usernames) + "}";
					Intent intent = new Intent();
					intent.setClass(ActivityTargetList.this,
							ActivityShowTargetCurrentMap.class);
					intent.putExtra("usernames", jsonusersstr);
					intent.putExtra("title", "多人位置");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		btnHistory = (Button) findViewById(R.id.btnHistory);// 位置历史轨迹
		btnHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (locMemberAdp == null) {
					return;
				}
				// The history map is opened only when exactly one member is selected; zero or
				// several selections are silently ignored.
				if (locMemberAdp.getSelectUsernames().size() == 1) {
					MembersModel curuser = locMemberAdp.getSelectUsernames()
							.get(0);
					Intent intent = new Intent();
					intent.putExtra("username", curuser.membername);
					intent.putExtra("alias", curuser.alias);
					intent.setClass(ActivityTargetList.this,
							ActivityTargetHistoryMap.class);
					startActivity(intent);
				}
			}
		});

		btn_addmember = (ImageView) findViewById(R.id.btn_addmember);// 添加
		btn_head_search = (ImageView) findViewById(R.id.btn_head_search);// 查询
	
		btn_addmember.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ActivityTargetList.this,
						ActivityAddMember.class);
				startActivity(intent);
			}
		});

		btn_head_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ActivityTargetList.this,
						ActivitySearchMember.class);
				startActivity(intent);
			}
		});
		
		
		rlMenu = (LinearLayout) findViewById(R.id.rlMenu);
		ivMoreOperate = (ImageView) findViewById(R.id.ivMoreOperate);
		ivMoreOperate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Toggles between two modes: a visible rlMenu is hidden, selection is turned off
				// and the bottom menu is shown, and the reverse happens otherwise.
				// notifyDataSetChanged makes the rows redraw for the new mode.
				if (rlMenu.getVisibility() == View.VISIBLE) {
					rlMenu.setVisibility(View.GONE);
					if (locMemberAdp != null) {
						locMemberAdp.setCanselect(false);
						locMemberAdp.notifyDataSetChanged();
					}
					llbottomMenu.setVisibility(View.VISIBLE);
				} else {
					rlMenu.setVisibility(View.VISIBLE);
					if (locMemberAdp != null) {
						locMemberAdp.setCanselect(true);
						locMemberAdp.notifyDataSetChanged();
					}
					llbottomMenu.setVisibility(View.GONE);
				}
			}
		});

		lvLocationMembers = (ListView) findViewById(R.id.lvLocationMembers);
		headerview = (View) LayoutInflater.from(this).inflate(
				R.layout.view_locationlvheader, null);// lv头部添加
		// The header is added before any adapter is set. It occupies list position 0, which shifts
		// every member row down by one.
		lvLocationMembers.addHeaderView(headerview);
		lvLocationMembers
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> listView, View view,
							int position, long arg3) {
						YLog.i("targetlist", "setOnItemClickListener:position:"
								+ position);
						// Position 0 is the header. Tapping position 3, for example, opens the
						// member at index 2, passing the username and alias as extras plus an
						// alias Bundle keyed by membername, the same form the multi-person path
						// uses.
						if (position != 0) {
							// 第0项是列表头部
							MembersModel member=mymemberList.get(position-1);
							Intent intent = new Intent();
							intent.putExtra("username", member.membername);
							intent.putExtra("alias",member.alias);
							intent.setClass(ActivityTargetList.this,
									ActivityShowTargetCurrentMap.class);
							Bundle bundle = new Bundle();
							
							bundle.putString(member.membername, member.alias);//添加单人地图key
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				});

		// Shown before the fetch thread starts; dismissal happens either in the handler or in the
		// thread's placeholder branch.
		progressDlg.show("正在获取成员信息...", true);
		// 获取成员列表
		new Thread() {
			@Override
			public void run() {
				app = (JY_11dwApplication) getApplication();
				// A "[" still in the url means the username was never substituted, so no request
				// is made and only the url is logged.
				if (url.contains("[")) {
					progressDlg.dismiss();
					Log.i("Activitytargetlist", "url:" + url);
				} else {

					String result = new HttpClientUti(ActivityTargetList.this)
							.Get(url, app);
					// The raw response string, possibly empty, is handed to the main thread as
					// msg.obj with what 100.
					handler.sendMessage(Message.obtain(handler, 100, result));
				}

			}
		}.start();

		btnMember = (BtnImgLeftTxtRight) findViewById(R.id.btnMember);
		btnFind = (BtnImgLeftTxtRight) findViewById(R.id.btnFind);
		button_targetlocation = (BtnImgLeftTxtRight) findViewById(R.id.button_targetlocation);
		// Hands this activity, the three bottom buttons (button_targetlocation twice) and a
		// drawable to BottomMenuOption; the created object is not kept.
		new BottomMenuOption(this, button_targetlocation, btnFind, btnMember, button_targetlocation, R.drawable.weizhis);
	}
}
