/*
 * Lets the user search for another user by key, then either submit a member application or, when
 * the match has a positive terminal type, add that user directly with a password. Each network
 * call runs on its own thread and posts its reply to the shared handler under a code: 100 or 104
 * for search, 200 for the application, 801 for the direct add and 300 for the push notice. The
 * handler updates the screen on the main thread. A successful search stores the match in
 * newMember, which the apply and add steps read, so a search must come first. A successful
 * application also sends a chat contact request and a push notice, then returns the screen to
 * search.
 */
package com.valrerex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.valrerex.Model.SearchNewMemberResultModel;
import com.valrerex.Model.applyMember;
import com.valrerex.PrivateView.MyProcessDialog;
import com.valrerex.PrivateView.PopupWindowUti;
import com.valrerex.Utility.HttpClientUti;
import com.valrerex.Utility.JsonUtil;
import com.valrerex.Utility.StringCheck;
import com.valrerex.Utility.YLog;

import java.util.Date;

import org.json.JSONObject;

public class ActivityAddMember extends Activity {
	Button btnSearch,btnApply,btnApplycancel,btnApplyterminal,btnApplyuserCancel;
	EditText etSearchkey,etApplyCause,etApplyPassword;
	TextView tvHeadtitle,tvAppname,tvSearchResult,tvApplycause;
	LinearLayout llSearch,llApply,llApplyTerminal;
	RelativeLayout rlRoot;
	JY_11dwApplication app;
	PopupWindowUti Pop;
	MyProcessDialog progressDlg;
	SearchNewMemberResultModel newMember;
	final int MSGTYPE=3;
	/**
	 * Holds the lower-cased text of the most recent search.
	 */
	String searchkey = "";
	private ProgressDialog progressDialog;
	String applyMemberUrl = "http://member-service.example:6111/applyMember";
	private String searchUrl = "http://member-service.example:6111/searchNewUser";
	
	/**
	 * Reused for every application: getApplyMember overwrites its fields, and the handler's
	 * success branch later reads beapplyuser and applycause from it.
	 */
	private applyMember mb = new applyMember();
	/**
	 * Returns true only when the reason field is not blank and newMember has a user name;
	 * otherwise it shows a popup and returns false. newMember is set by the search handler, and
	 * llApply is only shown after a search.
	 */
	private boolean getApplyMember(){

		// The blank check uses the trimmed text, but the stored cause keeps the input as typed.
		if (!TextUtils.isEmpty(etApplyCause.getText().toString().trim())) {
			mb.applycause = etApplyCause.getText().toString();
			if (!TextUtils.isEmpty(newMember.username)) {
				mb.beapplyuser = newMember.username;
				// applydate is Date.toString() in the device's default format; status starts at 0.
				mb.applydate = new Date().toString();
				mb.applyuser = app.getCurrentUsername();
				mb.beTerminaltype=newMember.terminaltype;
				mb.applyerTerminaltype=ConfigSettings.getTerminaltype(this);
				mb.status = 0;
				return true;
			}else{
				Pop.Show(null, "您还没有找到用户，无法进行成员添加申请",rlRoot, null, null, null, null);
			}
		}else{
			Pop.Show(null, "请填写申请理由",rlRoot,null,null, null,null);
		}
		return false;
	}

	/**
	 * Returns the screen to the empty search panel, the same as the two cancel buttons.
	 */
	public void ApplyuserCancel(View v){
		YLog.i("ActivityAddMember", "btnCancelbtnCancecelbtnCancelbtnCancel");
		applyedLL();
		
	}

	private void initView() {
		btnSearch = (Button)findViewById(R.id.btnSearch);
		etSearchkey = (EditText)findViewById(R.id.etSearchkey);
		tvHeadtitle = (TextView)findViewById(R.id.tvHeadtitle);
		tvHeadtitle.setText("添加成员");
		tvAppname = (TextView)findViewById(R.id.tvAppname);
		rlRoot = (RelativeLayout)findViewById(R.id.rl_addmember);
		llApply = (LinearLayout)findViewById(R.id.llApply);
		llSearch = (LinearLayout)findViewById(R.id.llSearch);
		tvApplycause = (TextView)findViewById(R.id.tvApplycause);
		etApplyCause = (EditText)findViewById(R.id.etApplyCause);
		btnApply = (Button)findViewById(R.id.btnApply);
		btnApplycancel = (Button)findViewById(R.id.btnApplycancel);
		tvSearchResult = (TextView)findViewById(R.id.tvSearchResult);
		llApplyTerminal = (LinearLayout)findViewById(R.id.llApplyTerminal);
		etApplyPassword = (EditText)findViewById(R.id.etApplyPassword);
		btnApplyterminal = (Button)findViewById(R.id.btnApplyterminal);
		btnApplyuserCancel = (Button)findViewById(R.id.btnApplyuserCancel);
		
		// Direct add: posts the found user's name, the typed password, the current user and the
		// terminal type. An empty reply or any exception is sent as "fail:" under code 801, so the
		// handler shows the failure popup.
		btnApplyterminal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Android does not allow network calls on the main thread, so the request runs
				// here and only the handler touches views.
				new Thread(){
					public void run() {
						String url = "http://member-service.example:6111/addterminal";
						JSONObject json = new JSONObject();
						try {
							String beusername = newMember.username;
							String password = etApplyPassword.getText().toString().trim();
							int terminaltype = newMember.terminaltype;
							
							json.put("beusername", beusername);
							json.put("password", password);
							json.put("username", app.getCurrentUsername());
							json.put("terminaltype", terminaltype);
                            String jsonstr = json.toString();
                            
                            String result = new HttpClientUti(ActivityAddMember.this).Post(jsonstr, url, app);
                            if (StringCheck.HasVal(result)) {
								handler.sendMessage(Message.obtain(handler, 801, result));
							}else {
								handler.sendMessage(Message.obtain(handler, 801, "fail:"));
							}
						} catch (Exception e) {
                              e.printStackTrace();
                              handler.sendMessage(Message.obtain(handler, 801, "fail:"));
						}
						
					};
				}.start();
			}
		});

		// 顶上栏返回按钮,点击后关闭当前activity
		tvAppname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ActivityAddMember.this.finish();
			}
		});
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An empty key does nothing, and no progress dialog is shown.
				if(!TextUtils.isEmpty(etSearchkey.getText())){
					resetV();
					// The key is lower-cased and then URI-encoded into the path, so "Bob Li"
					// requests ".../searchNewUser/bob%20li".
					searchkey = etSearchkey.getText().toString().toLowerCase();
					// The thread captures this local copy, so a later search that changes
					// searchkey cannot alter this request's URL.
					String skey = searchkey;
					progressDlg.show("正在查找......", true);
					new Thread(){
						public void run() {
							
							String url = searchUrl+"/" + android.net.Uri.encode(skey);
							String result = new HttpClientUti(ActivityAddMember.this).Get(url, (JY_11dwApplication)ActivityAddMember.this.getApplication());
							YLog.i("searchmember", result);
							// An empty or null reply becomes code 104, which only shows a toast.
							if (!TextUtils.isEmpty(result)) {
								handler.sendMessage(Message.obtain(handler, 100, result));
							}else {
								handler.sendMessage(Message.obtain(handler, 104));
							}
						};
					}.start();
										
				}
			}
		});
		btnApply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {	
				// mb is serialized on the main thread before the thread starts, so the JSON holds
				// the values at click time.
				if (getApplyMember()) {
					String str_applyMember = JsonUtil.toJsonStr(mb);
					if (mb != null) {
						progressDlg.show("正在提交...", true);
						new Thread(){
							public void run() {
								String result = new HttpClientUti(ActivityAddMember.this).Post(str_applyMember, applyMemberUrl, app);
								// The reply is posted under 200 even when it is empty. In that
								// case the handler only dismisses the progress dialog.
								handler.sendMessage(Message.obtain(handler, 200, result));							
							};
						}.start();
					}
				}
			}
		});
		btnApplycancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				applyedLL();
			}
		});
		btnApplyuserCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				applyedLL();
			}
		});
	}
	private void resetV(){
		tvSearchResult.setText("");
		llApply.setVisibility(View.GONE);
	}
	private void resetSearch(){
		etSearchkey.setText("");
		resetV();
		llSearch.setVisibility(View.VISIBLE);
	}
	private void searchedLL(){
		llSearch.setVisibility(View.GONE);
		llApply.setVisibility(View.VISIBLE);
	}
	private void searchedLLTerminal(){
		llSearch.setVisibility(View.GONE);
		llApplyTerminal.setVisibility(View.VISIBLE);
	}
	private void applyedLL(){
		resetSearch();
		llSearch.setVisibility(View.VISIBLE);
		llApply.setVisibility(View.GONE);
		llApplyTerminal.setVisibility(View.GONE);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_member);
		Pop = new PopupWindowUti(this);
		// Pop, app and progressDlg are created before initView, so the listeners it installs find
		// them set.
		app = (JY_11dwApplication) this.getApplication();
		progressDlg = new MyProcessDialog(this);
		initView();
	}

	/**
	 * Created on the main thread as a field, so handleMessage runs on the UI thread. It dismisses
	 * progressDlg for every message code first.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			progressDlg.dismiss();
			if (msg.what == 100) {
				PopupWindowUti pop = new PopupWindowUti(ActivityAddMember.this);
				try {
					String newMemberInfoResult = msg.obj.toString();
					Log.i("", newMemberInfoResult);
					// Any reply containing "fail" counts as not found. Otherwise the reply is
					// parsed into SearchNewMemberResultModel.
					if (newMemberInfoResult.contains("fail")) {
						pop.Show("提示", "未找到用户",rlRoot, null, null,null,null);
						tvSearchResult.setText("未找到用户!");
					}else{
						newMember = JsonUtil.fromJson(newMemberInfoResult, SearchNewMemberResultModel.class);
						if (newMember != null) {
							tvSearchResult.setText("恭喜你!找用户[" + newMember.username +"]");
							// A terminal type above 0 opens the password panel for a direct add
							// (code 801). Zero or below opens the application panel (code 200).
							if (newMember.terminaltype>0) {
								searchedLLTerminal();
							}else{
								searchedLL();
							}
						}else{
							tvSearchResult.setText("未找到用户");
						}
					}
				} catch (Exception e) {
					tvSearchResult.setText("查找用户出现错误");
					e.printStackTrace();
				}
			}
			if (msg.what == 104) {
				Toast.makeText(ActivityAddMember.this, "未找到用户", Toast.LENGTH_LONG).show();
			}
			// Reply from the push service: only a reply containing "succ" shows a toast, and any
			// other reply is ignored.
			if (msg.what == 300) {
				String val = (String)msg.obj;
				if (val.contains("succ")) {
					android.widget.Toast.makeText(ActivityAddMember.this, "成功发送了请求", android.widget.Toast.LENGTH_SHORT).show();
				}
			}
			if (msg.what == 801) {
				String val = (String)msg.obj;
				// "fail:" is checked before "succ:". A reply containing neither shows nothing.
				if (val.contains("fail:")) {
					Pop.Show("出错了", "添加成员不成功", rlRoot, null, null, null, null);
				}else if (val.contains("succ:")) {
					// The listener passed to the popup opens the member list and finishes this
					// screen.
					Pop.Show("成功", "添加成员成功", rlRoot, null, null,new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(ActivityAddMember.this, ActivityMemberList.class);
							startActivity(intent);
							ActivityAddMember.this.finish();
						}
					}, null);
				}
			}
			if (msg.what == 200) {
				String result = msg.obj.toString();
				if (TextUtils.isEmpty(result)) {
				}else if (result.contains("fail:")) {
					// "areadymember" in a failure reply separates an existing membership from
					// other failures.
					if (result.contains("areadymember")) {
						Pop.Show("提示", "已经是成员关系!不必再申请", rlRoot, null, null, null, null);
					}else {
						Pop.Show("提示", "提交申请失败!", rlRoot, null, null, null, null);
					}
				}else if (result.contains("succ:")) {
					Pop.Show("恭喜你！", "提交申请成功，请等待对方审核!", rlRoot, null, null, null, null);
					// A second dialog covers the chat contact request. Both outcomes dismiss it on
					// the UI thread through runOnUiThread.
					progressDialog = new ProgressDialog(ActivityAddMember.this);
					progressDialog.setMessage("正在发送请求...");
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
					
					// 调用sdk发送好友请求
					new Thread(new Runnable() {
						public void run() {
							try {
								// Called off the UI thread. If it throws, the exception message is
								// appended to the failure toast.
								EMContactManager.getInstance().addContact(mb.beapplyuser, mb.applycause);
								runOnUiThread(new Runnable() {
									public void run() {
										progressDialog.dismiss();
										Toast.makeText(getApplicationContext(), "发送添加聊天好友请求成功,等待对方验证", Toast.LENGTH_LONG).show();
									}
								});
							} catch (final Exception e) {
								runOnUiThread(new Runnable() {
									public void run() {
										progressDialog.dismiss();
										Toast.makeText(getApplicationContext(), "请求添加聊天好友失败:" + e.getMessage(), Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					}).start();
					
					// Builds the push payload for the found user's pushClientID.
					// TransmissionContent joins fields with carets, so user "amy" gives
					// "msgid^3^amy^" followed by the text.
					JSONObject json=new JSONObject();
					try {
						json.put("CLIENTID",newMember.pushClientID);
						json.put("title", "加好友");
						String text = app.getCurrentUsername()+"申请添加你为好友,请到安信成员审核中查看申请";
						json.put("text", text);
						String TransmissionContent = "msgid^3^"+app.getCurrentUsername()+"^"+text;
						json.put("TransmissionContent", TransmissionContent);
						final String postparm = json.toString();	
						new Thread(){
							public void run() {
								String notifyurl ="HTTP://push-service.example:5633/pushToSingleNotify.aspx";
								String result = new HttpClientUti(ActivityAddMember.this).Post(postparm, notifyurl, app);
								// A null reply posts no 300 message, so nothing is shown.
								if (result != null) {
									handler.sendMessage(Message.obtain(handler, 300, result));
								}
							};
						}.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The screen returns to search at once, while the contact request and push
					// threads keep running.
					applyedLL();
				}
			}
		}
	};

}
