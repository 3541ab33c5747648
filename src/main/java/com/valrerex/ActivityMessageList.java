/*
 * Shows the current user's notification messages in a pull-to-refresh list and lets the user
 * select several of them and delete them together. Messages are loaded from a message API 20 at a
 * time. Each network call runs on its own background thread and posts its result to the shared
 * handler. The handler uses what code 100 for the first page, 101 for later pages and 444 for a
 * delete result, and it updates lMessages and the adapter on the main thread. pageindex is shared
 * by every path: refresh, a reload intent and a successful delete set it to 0, the footer
 * increments it, and a failed later page rolls it back. Selection mode shows delheader and
 * delbottom and switches the adapter into its selectable state.
 */
package com.valrerex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.valrerex.Model.DelMessageMulModel;
import com.valrerex.Model.MembersModel;
import com.valrerex.Model.MessageModel;
import com.valrerex.PrivateView.MyProcessDialog;
import com.valrerex.PrivateView.PopupWindowUti;
import com.valrerex.PrivateView.RTPullListView;
import com.valrerex.Utility.HttpClientUti;
import com.valrerex.Utility.JsonUtil;
import com.valrerex.Utility.YLog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ActivityMessageList extends Activity {
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this instance, so
	 * destroying an older instance never clears a newer one's reference.
	 */
	public static ActivityMessageList mActivityMessageList;
	
	MessagesAdapter messageAdp;
	List<MessageModel> lMessages = new ArrayList<MessageModel>();
	String url;
	private RTPullListView lvMessages;
	private ProgressBar moreProgressBar;
	private MyProcessDialog progressDlg;
	PopupWindowUti pop;
	private String tag = "ActivityMessageList";
	/**
	 * Zero-based page number, appended last to the request URL; getMessages posts code 101 instead
	 * of 100 whenever it is above 0.
	 */
	private int pageindex=0;
	private int pagesize=20;
	TextView tvAppname;
	TextView tvHeadtitle;
	TextView tvMessage;
	RelativeLayout rlRoot;
	private ImageView btndel;
	private RelativeLayout delbottom;
	private RelativeLayout delheader;
	TextView tvdelcancel;
	TextView tvdelselected;
	TextView tvselectall;
	TextView btndelselected;
	ImageView ivMoreOperate;
	private String TAG="ActivityMessageList";
	//下拉刷新,加载更多
    private static final int INTERNET_FAILURE = -1;
    private static final int LOAD_SUCCESS = 1;
    private static final int LOAD_MORE_SUCCESS = 3;//加载更多成功
    private static final int NO_MORE_INFO = 4;//没有最新信息
    private static final int LOAD_NEW_INFO = 5; //加载最新信息成功
    
	public ArrayList<MembersModel> s_Mm=new ArrayList<MembersModel>();
    
    
	Button btnok;
	Button btncancel;
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onDestroy() {
		if (mActivityMessageList == this) {
			mActivityMessageList = null;
		}
		super.onDestroy();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Resets to the first page and refetches; lMessages need not be cleared here because the
		// code 100 branch replaces it on success.
		if(intent.getBooleanExtra("reload", false)){
			pageindex=0;
			getMessages();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		mActivityMessageList = ActivityMessageList.this;
		progressDlg=new MyProcessDialog(this);
		pop = new PopupWindowUti(ActivityMessageList.this);
		rlRoot=(RelativeLayout)findViewById(R.id.rlRoot);
		btndel=(ImageView)findViewById(R.id.ivDelete);
		delheader=(RelativeLayout)findViewById(R.id.delheader);
		delbottom=(RelativeLayout)findViewById(R.id.delbottom);
		//标题
		tvAppname=(TextView)findViewById(R.id.tvAppname);
		tvAppname.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
			
		});
		tvHeadtitle=(TextView)findViewById(R.id.tvHeadtitle);
		tvHeadtitle.setText("通知列表");
		tvdelcancel=(TextView)findViewById(R.id.tvdelcancel);
		tvdelselected=(TextView)findViewById(R.id.tvdelselected);
		tvselectall=(TextView)findViewById(R.id.tvselectall);
		btndelselected=(TextView)findViewById(R.id.btndelselected);
		ivMoreOperate=(ImageView)findViewById(R.id.ivMoreOperate);
		ivMoreOperate.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The adapter is only created after the first successful load, so before that this
				// button does nothing.
				if(messageAdp==null) return;
				if(delheader.getVisibility()==View.VISIBLE){
					delheader.setVisibility(View.GONE);
					delbottom.setVisibility(View.GONE);
					messageAdp.setCanselect(false);
					messageAdp.notifyDataSetChanged();
				}
				else{
					delheader.setVisibility(View.VISIBLE);
					delbottom.setVisibility(View.VISIBLE);
					messageAdp.setCanselect(true);
					messageAdp.notifyDataSetChanged();
				}
			}
			
		});

		// Sends the adapter's selected ids as JSON. An empty or null response posts
		// INTERNET_FAILURE, and the handler then only dismisses the progress dialog; any other
		// response is posted raw under code 444.
		btndelselected.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				YLog.i(TAG, "selected size:"+messageAdp.getSelectedIDS().size());
				DelMessageMulModel delmsgmd=new DelMessageMulModel();
				try{
					delmsgmd.ids=messageAdp.getSelectedIDS();
					final String jsonstr=JsonUtil.toJsonStr(delmsgmd);
					progressDlg.show("正在删除...", true);
					new Thread() {
						@Override
						public void run() {
							JY_11dwApplication app = (JY_11dwApplication) getApplication();
							HttpClientUti hcu = new HttpClientUti(ActivityMessageList.this);
							String ru = hcu.Post(jsonstr, "http://msgapi.example:6111/deletemsg",app);
							if (ru == null || ru.equals("")) {
								handler.sendEmptyMessage(INTERNET_FAILURE);
								return;
							}
							handler.sendMessage(Message.obtain(handler, 444, ru));
						}
					}.start();
				}catch(Exception e){
					YLog.i(TAG, e.getStackTrace().toString());
				}
			}
		});
		tvdelcancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				delbottom.setVisibility(View.GONE);
				delheader.setVisibility(View.GONE);
				messageAdp.setCanselect(false);
				messageAdp.notifyDataSetChanged();
			}
		});
		tvselectall.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Clears the position preselected by a long-press before select-all or
				// deselect-all is applied.
				messageAdp.setCurPosition(-1);
				// The button's own label holds the toggle state, so it must switch between exactly
				// these two strings.
				if(tvselectall.getText().toString().equals("全选")){
					tvselectall.setText("取消全选");
					messageAdp.setSelectAll(true);
					messageAdp.notifyDataSetChanged();
				}
				else{
					messageAdp.setSelectAll(false);
					messageAdp.notifyDataSetChanged();
					tvselectall.setText("全选");
				}
			}
		});
		lvMessages=(RTPullListView)findViewById(R.id.lvMessages);
		lvMessages.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				try{
					// List positions are offset by one from lMessages, so position 1 maps to index
					// 0; an out-of-range position throws and is logged by the outer catch.
					MessageModel msg=lMessages.get(arg2-1);
					// Type 4 messages carry "lat|lng|text" in msg. For example, "31.2|121.5|help"
					// opens ActivityTempMessage with lat 31.2, lng 121.5 and sosmsg "help".
					// Malformed text throws inside the inner try, and nothing opens. Every other
					// type opens the detail page by _id.
					switch(msg.msgtype){
						case 4:
						{
							try {
								String senduser=msg.senduser;
								String msgstr=msg.msg;
								String[] sosmsgArray=msgstr.split("\\|");
								double soslat=Double.parseDouble(sosmsgArray[0]);
								double soslng=Double.parseDouble(sosmsgArray[1]);
								String sosmsg=sosmsgArray[2];
								Intent intentsosmsg=new Intent();
								intentsosmsg.putExtra("lat", soslat);
								intentsosmsg.putExtra("lng", soslng);
								intentsosmsg.putExtra("senduser", senduser);
								intentsosmsg.putExtra("sosmsg", sosmsg);
								intentsosmsg.setClass(ActivityMessageList.this, ActivityTempMessage.class);
								intentsosmsg.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intentsosmsg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;
						default:{
							Intent intent = new Intent();
							intent.putExtra("_id", msg._id);
							intent.setClass(ActivityMessageList.this,ActivityMessageInfo.class);
							startActivity(intent);
						}
						break;
					}
				} catch(Exception ex){
					YLog.e(tag, ex.getStackTrace().toString());
				}
			}
		});
		lvMessages.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.v(TAG, "onLongClick");
				delheader.setVisibility(View.VISIBLE);
				delbottom.setVisibility(View.VISIBLE);
				messageAdp.setCanselect(true);
				// Passes the raw list position, without the minus-one offset, to the adapter as
				// its current position.
				messageAdp.setCurPosition(position);
				messageAdp.notifyDataSetChanged();
				return false;
			}
			
		});
        //定义显示更多布局
        View view = LayoutInflater.from(this).inflate(R.layout.list_footview, null);
		RelativeLayout footerView = (RelativeLayout)view.findViewById(R.id.list_footview);//加载更多
		moreProgressBar = (ProgressBar)view.findViewById(R.id.footer_progress);

		lvMessages.addFooterView(footerView);
		//下拉刷新
		lvMessages.setonRefreshListener(new RTPullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Refresh empties the list before fetching page 0, so the list shows nothing until
				// the response arrives.
				lMessages.clear();
				pageindex=0;
				getMessages();
			}
		});
		footerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				moreProgressBar.setVisibility(View.VISIBLE);
				// Increments before fetching; the handler decrements again on an empty or error
				// response, so the next tap retries the same page.
				pageindex++;
				getMessages();
			}
		});
		getMessages();
	}
	private void getMessages(){
		// Every load hides the selection bars, so selection mode ends whenever data is refetched.
		progressDlg.show("正在获取消息...", true);
		delbottom.setVisibility(View.GONE);
		delheader.setVisibility(View.GONE);
		new Thread() {
			@Override
			public void run() {
				url = "http://msgapi.example:6111/getmymessage/";
				JY_11dwApplication app = (JY_11dwApplication) getApplication();
				UUID uuid=UUID.randomUUID();
				String token=uuid.toString();
				// Builds base/username/token/0/pagesize/pageindex. For example, user "bob" on page
				// 2 gives .../getmymessage/bob/<random uuid>/0/20/2. A new random token is
				// generated for each call.
				url += app.getCurrentUsername() + "/"+token+"/0/"+pagesize+"/"+pageindex;
				HttpClientUti hcu = new HttpClientUti(ActivityMessageList.this);
				String result = hcu.Get(url, app);
				// The code is chosen from pageindex as read on this thread, so page 0 always goes
				// to the replace branch and later pages go to the append branch.
				int messagetype=100;
				if(pageindex>0){
					messagetype=101;
				}
				handler.sendMessage(Message.obtain(handler, messagetype, result));
			}
		}.start();
	}
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed for every message code, including INTERNET_FAILURE, which has no branch of
			// its own.
			progressDlg.dismiss();
			if(msg.what==100){
				String result = (String) msg.obj;
				// An empty body or a literal "[]" means there are no messages: the list is emptied
				// and an existing adapter is told to redraw.
				if (TextUtils.isEmpty(result) || result.contentEquals("[]")) {
					lMessages.clear();
					if (messageAdp != null) messageAdp.notifyDataSetChanged();
					pop.Show(null, "暂时没有消息", rlRoot, null, null, null,
							null);
				} else if (result.contains("fail:") || result.contains("error:")) {
					pop.Show(null, "获取消息出现错误，请重试...", rlRoot, null, null, null,
							null);
				} else {
					// A successful first page replaces lMessages with a newly parsed list and
					// builds a new adapter, which discards any selection state held by the old
					// one.
					lMessages = JsonUtil.fromJson(result,
							new TypeToken<List<MessageModel>>() {
							}.getType());
					messageAdp = new MessagesAdapter(ActivityMessageList.this, lMessages,tvdelselected,tvselectall);
					messageAdp.setListView(lvMessages);
					lvMessages.setAdapter(messageAdp);
				}
				// Runs for all three outcomes, so the pull-to-refresh header is reset even on
				// error or an empty result.
				lvMessages.onRefreshComplete();
			}
			if(msg.what==101){
				String result = (String) msg.obj;
				// For later pages only an empty string counts as the end; a "[]" body is parsed
				// and appends zero items, and pageindex stays advanced.
				if (TextUtils.isEmpty(result)) {
					moreProgressBar.setVisibility(View.GONE);
					pageindex--;
					pop.Show(null, "没有消息了", rlRoot, null, null, null,
							null);
				} else if (result.contains("fail:") || result.contains("error:")) {
					moreProgressBar.setVisibility(View.GONE);
					pageindex--;
					pop.Show(null, "获取消息出现错误，请重试...", rlRoot, null, null, null,
							null);
				} else {
					YLog.i(tag, "lmessage size:"+lMessages.size());
					List<MessageModel>lMessages_add = JsonUtil.fromJson(result,
							new TypeToken<List<MessageModel>>() {
							}.getType());
					lMessages.addAll(lMessages_add);
					YLog.i(tag, "lmessage size:"+lMessages.size());
					moreProgressBar.setVisibility(View.GONE);
					messageAdp.notifyDataSetChanged();
					lvMessages.setSelectionfoot();
					
				}
			}
			if(msg.what==444){
				String val=msg.obj.toString();
				// The delete response is classified by substrings: "fail:" shows an error popup,
				// and "succ:" reloads from page 0, which also leaves selection mode through
				// getMessages.
				if (val.contains("fail:")) {
					PopupWindowUti pop = new PopupWindowUti(ActivityMessageList.this);
					pop.Show("抱歉", "删除失败", rlRoot, null, null, null, null);
				}
				if(val.contains("succ:")){
					Toast.makeText(ActivityMessageList.this, "删除成功", 2000).show();
					pageindex=0;
					getMessages();
				}
			}
		}
	};
   /**
    * 返回键：删除模式下先退出删除模式，否则关闭页面
    */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// While selection mode is showing, back leaves selection mode instead of finishing the
			// activity.
			if(delheader.getVisibility()==View.VISIBLE){
				delbottom.setVisibility(View.GONE);
				delheader.setVisibility(View.GONE);
				messageAdp.setCanselect(false);
				messageAdp.notifyDataSetChanged();
				return false;
			}
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
