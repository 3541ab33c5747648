/*
 * Shows one member's profile screen. onCreate reads the username, alias, grade and list index from
 * the launching intent, shows the cached small portrait through ImageLoader, and calls
 * getMemberinfo. Each network call runs on its own Thread and posts the raw response string to the
 * shared handler under a message code: 1000 for member info, 501 for terminal type, 300 for a
 * grade change and 101 for deletion. The handler then updates views on the main thread. The 1000
 * branch fills the fields and only then calls getTerminaltypeInfo, whose 501 result decides what
 * btnCall shows. A drop-down menu offers delete, relation and alias editing, and onNewIntent
 * rebuilds the alias line when a new alias or relation arrives.
 */
package com.valrerex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerex.Model.MemberInfoModel;
import com.valrerex.Model.ProducttypeInfo;
import com.valrerex.Model.UserInfo;
import com.valrerex.PrivateView.ImagePreview;
import com.valrerex.PrivateView.LoadingImageView;
import com.valrerex.PrivateView.MyProcessDialog;
import com.valrerex.PrivateView.PopupWindowUti;
import com.valrerex.Utility.HttpClientUti;
import com.valrerex.Utility.JsonUtil;
import com.valrerex.Utility.StringCheck;
import com.valrerex.Utility.YLog;
import com.valrerex.cache.ImageLoader;
import com.valrerex.easemob.chatuidemo.activity.ChatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONObject;

/**
 * View fields stay null until initView runs, so onCreate calls initView before it touches
 * tvUsername, tvNickname or cbPrecedence.
 */
public class ActivityMemberInfo extends Activity {
	 
	 String url;
	 String tag = "ActivityMemberOption";
	 JY_11dwApplication app;
	 ImageView ivHeader;
	 RelativeLayout rlHeader;
	 RelativeLayout rlMtel; 
	 RelativeLayout rlEmail; 
	 RelativeLayout rlNickname;
	 Button btnDelete;
	 TextView tvAppname;
	 TextView tvMtel;
	 TextView tvEmail;
	 TextView tvNickname;
	 TextView tvUsername;
	 TextView tvSign;
	 TextView tvHeadtitle;
	 TextView tvTerminaltypeinfo;
	 TextView tvAlias;
	 TextView tvbirthday;
	 TextView tvprofession;
	 TextView tvresidence;
	 Button btnSendmsg;
	 Button btnLocation;
	 Button btnCall;
	 CheckBox cbPrecedence;
	 RelativeLayout rlRoot;
	 MyProcessDialog dlg;
	 PopupWindowUti pop;
	 /**
	  * Backs the delete confirmation in deleteFriend. The separate popupwindow field holds the
	  * drop-down menu.
	  */
	 private PopupWindowUti MypopupWindow;
	 /**
	  * Set to null when a touch on its background dismisses it, so showAsDropDown must check for
	  * null and rebuild it.
	  */
	 private PopupWindow popupwindow;
	 LoadingImageView reloading;
	 String username;
	 String headerurl;
	 String userHeaderPicUri;
	 ImageView ivMoreOperate;
	 private int terminalType;
	 /**
	  * Replaced by the member's UserInfo when the 1000 response parses. Until then btnCall reads
	  * mtel from this empty instance.
	  */
	 UserInfo user = new UserInfo();
 
	 /**
	  * Grade last picked on cbPrecedence: 8 when checked, 0 when not. It is a field because the
	  * request thread reads it and the 300 branch copies it into the member list on success.
	  */
	 int gradeval = 0;
	 private String mPortraitObjectKey;
	 private String mPortraitObjectKeysm;
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_member_option);  
		 dlg = new MyProcessDialog(this);
		 pop = new PopupWindowUti(this); 
		 MypopupWindow = new PopupWindowUti(this); 
		 initView();
		 app = (JY_11dwApplication) getApplication();
		 Intent intent = getIntent();
		 try{
		  username = intent.getStringExtra("username");
		  // For username "alice" this gives "alice:userappfiles/userfiles/alice/portrait.jpg". The
		  // _sm key below is the one handed to ImageLoader for both the header and the preview.
		  mPortraitObjectKey = username+":userappfiles/userfiles/"+username+"/portrait.jpg";  
		  mPortraitObjectKeysm = username+":userappfiles/userfiles/"+username+"/portrait_sm.jpg";
		  tvUsername.setText(username);
		  getHeaderUrl();
		  // Position of this member in ActivityMemberList.mActivityMemberList.s_Mm, which the 300
		  // branch updates. It is 0 when the extra is absent.
		  mModelIndex = intent.getIntExtra("s_MmIndex", 0);
		  alias = intent.getStringExtra("alias");
		  tvNickname.setText(alias);
		  tvHeadtitle.setText(alias);
		  // Grade 8 marks the member as precedence. This first value comes from the intent and is
		  // overwritten by the server's grade in the 1000 branch.
		  if(intent.getIntExtra("grade", 0)==8){
			  cbPrecedence.setChecked(true);
		  }else{
			  cbPrecedence.setChecked(false); 
		  }
		  url = "http://api.service.example:6111/getuserinfo/" + username;
		  // The default face stays visible until ImageLoader delivers the portrait.
		  ivHeader.setImageResource(R.drawable.default_face);
		  mImageLoader = new ImageLoader(this);
		  mImageLoader.DisplayImage(mPortraitObjectKeysm, ivHeader, false);  
		  // getMemberinfo builds its URL from app.getCurrentUsername(), so app must already be
		  // assigned.
		  getMemberinfo();
		  
		  // Opens the same alias editor as the menu's alias button.
		  rlNickname.setOnClickListener(new OnClickListener() { 
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(); 
					intent.putExtra("editname", "备注");
					intent.putExtra("field", "alias");
					intent.putExtra("membername", username);
					intent.setClass(ActivityMemberInfo.this, ActivityEditMemberInfo.class);
					startActivity(intent); 
				}
			});
		 }catch(Exception ex){
		  ex.printStackTrace();
		 }
		 initmPopupWindowView();  
	 }
 
	 /**
	  * Inflates view_memberoption into a popup 300 px wide whose height wraps its content, and
	  * wires its three buttons.
	  */
	 public void initmPopupWindowView() {  
		  
			 // 获取自定义布局文件的视图  
			 View customView = getLayoutInflater().inflate(R.layout.view_memberoption,  
			 null, false);  
			 popupwindow = new PopupWindow(customView, 300,  
			 LayoutParams.WRAP_CONTENT);    
			    
			 // A background drawable is set so the window handles outside touches together with
			 // setOutsideTouchable in showAsDropDown.
			 popupwindow.setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));   
			 // Touches that reach the menu's background, not consumed by a button, dismiss it and
			 // drop the reference. Returning false leaves the event unconsumed.
			 customView.setOnTouchListener(new OnTouchListener() {  
			  
			 @Override  
			 public boolean onTouch(View v, MotionEvent event) {  
			 if (popupwindow != null && popupwindow.isShowing()) {  
			  popupwindow.dismiss();  
			  popupwindow = null;  
			 }  
			 return false;  
			 }  
			 });  
			    
			 Button btndelete = (Button) customView.findViewById(R.id.btndelete);  
			 
			 
			btndelete.setOnClickListener(new View.OnClickListener() {  		
					@Override  
					public void onClick(View v) {
						// deleteFriend only shows a confirmation; the delete request starts when
						// the user confirms it.
						deleteFriend(v);  
					if (popupwindow != null && popupwindow.isShowing()) {  
						popupwindow.dismiss();  
					}
					}  
			});  
			
			 Button btnsetrelative = (Button) customView.findViewById(R.id.btnsetrelative);
			 btnsetrelative.setOnClickListener(new View.OnClickListener() {  		
					@Override  
					public void onClick(View v) {  
						// Opens the relation editor for this member. onNewIntent type 2 is where a
						// new relation name is applied to the alias line.
						Intent intent = new Intent();
						intent.putExtra("editname", "成员关系");
						intent.putExtra("field", "");
						intent.putExtra("membername", username);
						intent.setClass(ActivityMemberInfo.this, ActivityEditRelativeForMe.class);
						startActivity(intent);
					if (popupwindow != null && popupwindow.isShowing()) {  
						popupwindow.dismiss();  
					}  
					}  
			});
			
			 Button btnalias = (Button) customView.findViewById(R.id.btnsetalias);
			 btnalias.setOnClickListener(new View.OnClickListener() {  		
					@Override  
					public void onClick(View v) {  
						Intent intent = new Intent(); 
						intent.putExtra("editname", "备注");
						intent.putExtra("field", "alias");
						intent.putExtra("membername", username);
						intent.setClass(ActivityMemberInfo.this, ActivityEditMemberInfo.class);
						startActivity(intent);  
					if (popupwindow != null && popupwindow.isShowing()) {  
						popupwindow.dismiss();  
					}  
					}  
			});
		}
		
	 /**
	  * Rebuilds the menu if a background touch discarded it, then shows it 10 px right of the
	  * anchor's bottom edge. Focus and outside-touch are set after showing, and update() applies
	  * them to the window already on screen.
	  */
	 public void showAsDropDown(View parent) { 
			if (popupwindow == null) {
				initmPopupWindowView();
			}
			popupwindow.showAsDropDown(parent, 10, 0);
			popupwindow.setFocusable(true); 
			popupwindow.setOutsideTouchable(true);  
			
			popupwindow.update(); 
		}
	 
	 private void initView(){
		 tvTerminaltypeinfo = (TextView) findViewById(R.id.tvTerminaltypeinfo);
		 rlRoot = (RelativeLayout) findViewById(R.id.rlRoot);
		 tvAppname = (TextView) findViewById(R.id.tvAppname);
		 reloading = (LoadingImageView) findViewById(R.id.reloading);
		 // The app-name label in the header acts as a back button.
		 tvAppname.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		 tvHeadtitle = (TextView) findViewById(R.id.tvHeadtitle);
		 ivMoreOperate = (ImageView) findViewById(R.id.ivMoreOperate);
		 ivMoreOperate.setOnClickListener(new OnClickListener() { 
				@Override
				public void onClick(View v) {
					showAsDropDown(v); 
				} 
			});
		 rlHeader = (RelativeLayout) findViewById(R.id.rlHeader);
		 rlHeader.setOnClickListener(new OnClickListener() {
			 @Override
			 public void onClick(View arg0) {
			 }
			});
		 rlMtel = (RelativeLayout) findViewById(R.id.rlMtel);
		 rlEmail = (RelativeLayout) findViewById(R.id.rlEmail);
		 rlNickname = (RelativeLayout) findViewById(R.id.rlNickname);
		 ivHeader = (ImageView) findViewById(R.id.ivHeader);
		 // The first tap creates an ImagePreview over rlRoot and loads the small portrait key into
		 // it with the extra 1024 argument. Later taps reuse the existing preview and do not
		 // reload the image.
		 ivHeader.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) { 
				//如果imagepreview不等于空，直接获得imagepreview当中的imageview
				if (imagePreview != null) {  
					imagePreview.getImageView();  
				} else {//如果imagepreview等于空，重新声明一个imagepreview  
					// 创建大图预览  
					imagePreview = new ImagePreview(ActivityMemberInfo.this, rlRoot);
					mImageLoader.DisplayImage(mPortraitObjectKeysm, imagePreview.getImageView(), false, 1024); 
				} 
			}
		}); 
		 tvMtel = (TextView) findViewById(R.id.tvMtel);
		 tvNickname = (TextView) findViewById(R.id.tvNickname);
		 tvAlias = (TextView) findViewById(R.id.tvAlias);
		 tvSign = (TextView) findViewById(R.id.tvSign);
		 tvbirthday  = (TextView) findViewById(R.id.tvbirthday); 
		 tvprofession = (TextView) findViewById(R.id.tvprofession);
		 tvresidence = (TextView) findViewById(R.id.tvresidence);
		 tvEmail = (TextView) findViewById(R.id.tvEmail);
		 rlNickname = (RelativeLayout) findViewById(R.id.rlNickname);
		 btnDelete = (Button) findViewById(R.id.btnDelete);
		 tvUsername = (TextView) findViewById(R.id.tvUsername);
		 btnSendmsg = (Button) findViewById(R.id.btnSendmsg);
		 btnLocation = (Button) findViewById(R.id.btnLocation);
		 btnSendmsg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 进入聊天页面
				startActivity(new Intent(ActivityMemberInfo.this, ChatActivity.class).putExtra("userId", username)); 
			} 
		});
		 btnLocation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes username and alias as extras, plus a bundle mapping the username to the
				// alias.
				Intent intent = new Intent();
				intent.putExtra("username", username);
				intent.putExtra("alias", alias);
				intent.setClass(ActivityMemberInfo.this, ActivityShowTargetCurrentMap.class); 
				Bundle  bundle = new Bundle();
				bundle.putString(username, alias); 
				intent.putExtras(bundle);
				startActivity(intent);  
		     
			} 
		});
		 btnCall = (Button) findViewById(R.id.btnCall);
		 btnCall.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) { 
					  // The number is read at click time, so it is whatever the latest parsed
					  // member info holds. ACTION_CALL needs the CALL_PHONE permission.
					  final String number = user.mtel;  
			          app = (JY_11dwApplication) getApplication();
			          PopupWindowUti callPop =  new PopupWindowUti(app);
			          // The call starts only from the popup's confirm listener.
			          callPop.Show("提示", "您将拨打"+number,rlRoot, null, null, new OnClickListener() {
							@Override
							public void onClick(View v) {
							Intent intentcall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+number));
				            startActivity(intentcall);
							}
						}, null);
			}
		});
		 cbPrecedence = (CheckBox) findViewById(R.id.cbPrecedence);
		 // The checkbox's new state is already applied when onClick runs. The grade is copied to
		 // the gradeval field because the anonymous Thread cannot capture the reassigned local. A
		 // message is posted only when the response is non-empty.
		 cbPrecedence.setOnClickListener(new OnClickListener() { 
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					int grade = 0;
					if(cb.isChecked()==true){
						grade = 8;
					} 
					gradeval = grade;
					new Thread() {  
			    		public void run() {
			    			String seturl = "http://api.service.example:6111/chmymembergrade"; 	    				 
			    			JSONObject jsonobj = new JSONObject();
							try { 
								jsonobj.put("username",app.getCurrentUsername());
								jsonobj.put("membername", username);
								jsonobj.put("grade", gradeval);
								Log.i("changemembergrade", jsonobj.toString());
								String result = new HttpClientUti(ActivityMemberInfo.this).Post(jsonobj.toString(), seturl, app);
									if(StringCheck.HasVal(result)){
										handler.sendMessage(Message.obtain(handler, 300,result));
									}
							} catch (Exception ex) { 
								Log.i("onCheckedChanged", ex.getMessage());
								ex.printStackTrace(); 
							}
			    		};
			    	}.start(); 
				}
			});
	}
	 
	 /**
	  * Asks the server for the terminal type's details, with the type number as a path segment. It
	  * starts the loading animation, which the 501 branch cancels.
	  */
	 public void getTerminaltypeInfo(int terminaltype) { 
			 final String getTerminalTypeInfourl =  "http://api.service.example:6111/getTerminalTypeInfo/"+terminaltype+"/123456";
			 reloading.animationDo(getApplicationContext());
				new Thread() { 
					@Override
					public void run() {
						// app is reassigned from the application on the worker thread before the
						// request.
						app = (JY_11dwApplication) getApplication();
						String result = new HttpClientUti(ActivityMemberInfo.this).Get(getTerminalTypeInfourl,app);							
						if (StringCheck.HasVal(result)) {
							Log.i("activitymemberoptions", result);
							handler.sendMessage(Message.obtain(handler, 501, result));
						}
					}
				}.start();
	    }
	 /**
	     * 照片初始化
	     * */
	    final int GETHEADERCODE = 1008;
	    final int GETHEADERCODE_SM = 1009;
	    ImageLoader mImageLoader;
	    /**
	     * Null until the header image is first tapped. onKeyDown checks it before closing the
	     * preview.
	     */
	    ImagePreview imagePreview = null; 
	    TextView tvShade = null;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);  	
		YLog.i(tag,"requestCode:"+requestCode+" resultCode:"+resultCode);
		
		if (requestCode == requestCodeSETALIAS ) {
			String alias = data.getStringExtra("alias");
			tvAlias.setText(alias);
		}
	}
	 /**
	     * 点击删除用户
	     * */
		public void deleteFriend(View v) { 
			MypopupWindow.Show("警告","您真的要删除该成员吗？", rlRoot, null, null, new OnClickListener() {
				@Override
				public void onClick(View v) {
					MypopupWindow.Dismiss();
					final JSONObject json = new JSONObject();
					try {
						json.put("username", app.getCurrentUsername());
						json.put("myMembername", username) ;
						// Each delete request carries a fresh random UUID as its token.
						json.put("token", UUID.randomUUID().toString());
						reloading.animationDo(getApplicationContext());
						new Thread(){
							@Override
							public void run(){
								app = (JY_11dwApplication) getApplication();
								String result = new HttpClientUti(ActivityMemberInfo.this).Post(json.toString(), "http://api.service.example:6111/deleteMyMembers",app);
								if(StringCheck.HasVal(result)){
									handler.sendMessage(Message.obtain(handler, 101,result));
								}
							}
						}.start();
					} catch (Exception e) {
					}	
				}
			}, null);
		}
	 
     @Override
	protected void onResume(){
		super.onResume();
	}
     @Override
     protected void onRestart(){
    	 super.onRestart();
    	 
     } 
     /**
      * Type 1 carries a new alias and keeps the current relativeforme; type 2 carries a new
      * relation and keeps the alias field. Both rebuild the alias line, for example alias "Mom"
      * and relation "mother" give "Mom [mother]" with the bracketed part coloured. setIntent is
      * not called, so getIntent still returns the original intent.
      */
     @Override
	protected void onNewIntent(Intent intent) {
		if (intent != null && intent.getIntExtra("type", 0) != 0) {
			int type = intent.getIntExtra("type", 0);
			switch (type) {
			case 1:
				  SpannableStringBuilder ssb=new SpannableStringBuilder();
					 
				  alias = intent.getStringExtra("alias");
			   	  ssb.append(intent.getStringExtra("alias"));
					ssb.append(setComments(" [" + relativeforme + "]", ""));
					 
					tvAlias.setText(ssb);
				break;
			case 2: 
				relativeforme = intent.getStringExtra("relativename");   
				 SpannableStringBuilder ssbrl=new SpannableStringBuilder();
				 
			   	  
					 ssbrl.append(alias);
					ssbrl.append(setComments(" [" + relativeforme + "]", ""));
					tvAlias.setText(ssbrl);
				 
				break;
			default:
				break;
			}
		}
	}
     /**
      * Downloads and decodes an image synchronously, so it cannot run on the main thread, where
      * Android rejects network calls. The size is logged in whole KB, for example 5000 bytes logs
      * 4. It returns null when decoding or the connection fails.
      */
     public Bitmap returnBitMap(String url) {   
    	 URL myFileUrl = null;    
         Bitmap bitmap = null; 	 
         try {   
           myFileUrl = new URL(url);   
         } catch (MalformedURLException e) {   
             e.printStackTrace();   
         } 
         try {   
             HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection();   
             conn.setDoInput(true);   
             conn.connect();   
             YLog.i("returnBitMap", "load image size："+String.valueOf(conn.getContentLength()/1024));
             InputStream is = conn.getInputStream();   
             bitmap = BitmapFactory.decodeStream(is);    
             is.close();   
           } catch (IOException e) {   
        	   YLog.i("returnBitMap", "ioexception!");
               e.printStackTrace();   
           }
          return bitmap;  
    }
     /**
      * Fetches the pair (current user, member) from getmemberinfo. The response is posted as 1000
      * even when empty; the handler filters empty and "fail:" replies.
      */
     public void getMemberinfo() {
			reloading.animationDo(getApplicationContext());
			final String url = "http://api.service.example:6111/getmemberinfo/"+app.getCurrentUsername()+"/"+username;
				new Thread() {
					public void run() {
						String ru = new HttpClientUti(ActivityMemberInfo.this).Get(url,app);
						handler.sendMessage(Message.obtain(handler, 1000, ru));  
				  }
			}.start(); 
		}
    /**
     * Sets headerurl to the same full-size portrait key as mPortraitObjectKey.
     */
    private String getHeaderUrl(){
       headerurl = username+":userappfiles/userfiles/"+username+"/portrait.jpg"; 
       return url;
    }
    private void getMemberalias() {
		new Thread() {
			public void run() {
				String url = "/getmemberalias/[MYNAME]/[MEMBERNAME]";
				String myname = ((JY_11dwApplication) getApplication()).getCurrentUsername();
				String membername = username;
				try {
					// Both names are URL-encoded as UTF-8 before substitution, so "a b" becomes
					// "a+b" in the path.
					myname = URLEncoder.encode(myname, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					membername = URLEncoder.encode(membername, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				url = url.replace("[MYNAME]", myname).replace("[MEMBERNAME]", membername);
				url = "http://api.service.example:6111" + url;
				try {
					String re = new HttpClientUti(ActivityMemberInfo.this).Get(url, app);
					handler.sendMessage(Message.obtain(handler, 1009, re));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
    }
    /**
     * Created as a field while the activity is constructed, so it runs on the main thread and can
     * touch views. The branches are independent ifs keyed by msg.what, and replies containing
     * "fail:" are ignored.
     */
    Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 100){
				reloading.animationCancel();
				String val = (String) msg.obj;
				 if(StringCheck.HasVal(val)){
					 if(val.contains("fail:")){
						 return;
					 }
			
					 // The 100 branch parses a bare UserInfo, shows email and phone, then requests
					 // terminal type info.
					 user = JsonUtil.fromJson(val, UserInfo.class);
					 tvEmail.setText(user.email);
					 tvMtel.setText(user.mtel);
					
					
					 getTerminaltypeInfo(user.terminaltype);
				 }
			}
			
			if(msg.what == 1000){
				reloading.animationCancel();
				String val = msg.obj.toString();
				if(StringCheck.EmptyVal(val)){
					return;
				}
				if(val.contains("fail:")){
					 return;
				 }
				try{
					// The shown name is the relation alias unless it is the default "成员", then the
					// nickname, then the username. For example, alias "成员" with nickname "Bo"
					// shows "Bo". A null memberrelative or alias throws, and the catch below
					// leaves the views partly filled.
					MemberInfoModel info = JsonUtil.fromJson(val, MemberInfoModel.class);
					if(info!=null){
						 user = info.userinfo;
						 SpannableStringBuilder ssb=new SpannableStringBuilder();
						 
						 String alias = "";
						 if(!info.memberrelative.alias.equals("成员")){
								alias = info.memberrelative.alias;
								
						 }else if(StringCheck.HasVal(info.userinfo.nickname)){
							 alias =  info.userinfo.nickname; 
							 tvNickname.setText("昵称:" + info.userinfo.nickname);
						 }else{
							 alias =  info.userinfo.username; 
						 }
						 // The nickname label falls back to the username when no nickname is set.
						 if(StringCheck.HasVal(info.userinfo.nickname)){
							 tvNickname.setText("昵称:" + info.userinfo.nickname);
						 }else{
							 tvNickname.setText("昵称:" + info.userinfo.username);
						 }
						 //需要显示成员关系
						 if(StringCheck.HasVal(info.memberrelative.relativeforme)){
								
								// Saved so that onNewIntent type 1 can rebuild the line with the
								// same relation.
								relativeforme = info.memberrelative.relativeforme;	
						     	ssb.append(alias);
								ssb.append(setComments(" [" + info.memberrelative.relativeforme + "]", ""));
						 }else{
								ssb.append(alias);
						 }
							 tvAlias.setText(ssb);
							
						 tvUsername.setText("安信号:"+info.userinfo.username);
						 if (StringCheck.HasVal(info.userinfo.signature))
								tvSign.setText(info.userinfo.signature);
						else
								tvSign.setText("没有签名哦...");
						 
						 // The server's grade replaces the value taken from the intent in
						 // onCreate.
						 if(info.memberrelative.grade==8){
							 cbPrecedence.setChecked(true);
						 }else{
							 cbPrecedence.setChecked(false); 
						 }
						 // Sex 1 and 2 choose the icon and 0 shows none. Bounds are set because
						 // setCompoundDrawables draws with the bounds as given.
						 if(info.userinfo.sex!=0){   
							    Drawable  drawablenan =getResources().getDrawable(R.drawable.sex_nansheng26); 
							    drawablenan.setBounds(0, 0, drawablenan.getMinimumWidth(),  
							    		drawablenan.getMinimumHeight()); 
							    Drawable  drawablenv = getResources().getDrawable(R.drawable.sex_nvsheng26);
							    drawablenv.setBounds(0, 0, drawablenv.getMinimumWidth(),     
							    		    drawablenv.getMinimumHeight());   
								if(info.userinfo.sex==1){  
								tvAlias.setCompoundDrawables(null, null, drawablenan, null);
							  }
								if(info.userinfo.sex==2){   
								tvAlias.setCompoundDrawables(null, null, drawablenv, null);
							  }
						  }
						 
						 tvMtel.setText(info.userinfo.mtel);
						 tvEmail.setText(info.userinfo.email);
						 tvresidence.setText(info.userinfo.residence);
						 tvprofession.setText(info.userinfo.profession);
						 tvbirthday.setText(info.userinfo.birthday); 
						 
						 // The terminal-type request starts only after member info has been
						 // parsed.
						 getTerminaltypeInfo(info.userinfo.terminaltype);
						 
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
			

			// 修改成员头像信息
			if (msg.what == GETHEADERCODE) {
				dlg.dismiss();
				YLog.i("1008","1008"); 
				Bitmap d = (Bitmap) msg.obj;
				if (d == null) {
					Log.i("ActivityMyCenter","没有用户图片");
					return;
				}
				// Scales to 120 px wide while keeping the aspect ratio, so a 240x360 bitmap
				// becomes 120x180.
				int nh = (int) (d.getHeight() * (120.0 / d.getWidth()));
				Bitmap bm = Bitmap.createScaledBitmap(d, 120, nh, true);
				ivHeader.setImageBitmap(bm);
			}

			if (msg.what == GETHEADERCODE_SM) {
				dlg.dismiss();
				Bitmap d = null;
				try {
					// A failed cast is logged and the branch returns.
					d = (Bitmap) msg.obj;
				} catch (Exception ex) {
					YLog.i(tag, "get bitmap err:" + ex.getMessage());
					ex.printStackTrace();
					return;
				}
				if (d == null) {
					Log.i("ActivityMyCenter","没有用户图片");
					return;
				}
			}
			
			if (msg.what == 300) {
				// Success is detected by the substring "succ". The cached list entry at
				// mModelIndex gets the new grade, and any failure there, such as a missing list or
				// an index out of range, is ignored.
				if(((String)msg.obj).contains("succ")){
					Toast.makeText(ActivityMemberInfo.this, "修改最关注成员成功", Toast.LENGTH_LONG).show();
					try {
					 ActivityMemberList.mActivityMemberList.s_Mm.get(mModelIndex).grade = gradeval;
					} catch (Exception e) {}
					
				}else{
					Toast.makeText(ActivityMemberInfo.this, "修改最关注成员失败", Toast.LENGTH_LONG).show();
				}
				
			}
			if (msg.what == 101) {
				reloading.animationCancel();
				// Only a reply containing "succ:" closes this screen and reopens the member list
				// with reload set to true. Any other reply just stops the animation.
				if(((String)msg.obj).contains("succ:")){
					Toast.makeText(ActivityMemberInfo.this, "删除成员成功", Toast.LENGTH_LONG).show();
					finish();
					Intent intent = new Intent(getApplicationContext(),ActivityMemberList.class);
					intent.putExtra("reload", true);
					startActivity(intent);
				}
			}
			
			// Message 501 is sent only for a non-empty reply, so val is never null here.
			if (msg.what == 501) {
				reloading.animationCancel();
				String val = (String) msg.obj;
				if(val.contains("fail:")){
					return;
				} 
				ProducttypeInfo pti = JsonUtil.fromJson(val, ProducttypeInfo.class);
				Log.i("activitymemberoption", "functions:"+(pti != null ? pti.functions : null)); 
				if (pti!= null) {
					tvTerminaltypeinfo.setText(pti.typename);
					
					// Type name "m0" shows the call button as a phone call and returns early. That
					// skips both the send-message check and the fallback below.
					if(pti.typename.equals("m0")){
						btnCall.setVisibility(View.VISIBLE); 
						btnCall.setText("通电话");
						
						return;
					}
					if (pti.functions != null) {
					// "lis" labels the button for listening, and an empty function name labels it
					// for calling. A later match in the list overwrites an earlier label.
					for(String fun :pti.functions)
					{
						 if(fun.equals("lis")){
							 btnCall.setVisibility(View.VISIBLE); 
							 btnCall.setText("监听");
						   }
						  
						 if(fun.equals("")){
							 btnCall.setVisibility(View.VISIBLE); 
							 btnCall.setText("通话");
							  
						   }
					}
					}
					// Terminal type 0 reveals the send-message button.
					if (pti.terminaltype==0) {
						btnSendmsg.setVisibility(View.VISIBLE);
					}
				}else{
					tvTerminaltypeinfo.setText("m1");
					
				}
				
				// With no type info or an empty function list, the call button is still shown with
				// the call label.
				if(pti==null||pti.functions==null||pti.functions.size()==0){ 
					 btnCall.setVisibility(View.VISIBLE);
					 btnCall.setText("通话"); 
				}
				
			}

		}
    };
  
    private String relativeforme = "";
    /**
     * Colours the whole first argument with R.color.txt_tls and appends the second uncoloured. For
     * " [mother]" the span covers 0 to 9. SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended after the
     * span, including commentbody, from taking the colour.
     */
    private SpannableStringBuilder setComments(String commentusername, String commentbody) {
		SpannableStringBuilder style = new SpannableStringBuilder();
		style.append(commentusername);
		int nStart = 0;
		int nEnd = style.length();
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_tls)), nStart, nEnd,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.append(commentbody);
		return style;
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean ret = false;
    	// Back first closes an open image preview and only finishes the screen when no preview is
    	// showing. Either way the event is consumed.
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
    		if (imagePreview == null || !imagePreview.isShow()) {
    			finish(); 
    		} else { 
    			imagePreview.close();  
    		}
    		ret = true;
    	} else {
    		ret = super.onKeyDown(keyCode, event);
    	}
    	return ret;
    } 
	/**
	 * The only request code onActivityResult acts on.
	 */
	int requestCodeSETALIAS = 101;
	/**
	 * Set from the intent in onCreate and from type 1 in onNewIntent, and read by btnLocation and
	 * the type 2 rebuild. The 1000 branch uses its own local alias and leaves this field
	 * unchanged.
	 */
	String alias;
	int mModelIndex = 0;
}
