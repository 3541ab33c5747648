/*
 * Shows the signed-in user's profile screen and lets the user open the screens that edit each
 * field. onCreate builds the portrait object keys from the current username, sets up the views,
 * then calls loadUserInfo. A worker thread fetches the profile JSON and posts it to the
 * main-thread handler, which fills the views and then starts loadOSSHeader and
 * getTerminaltypeInfo. Worker threads and the OSS callback report back only through handler
 * messages with codes 100, 501, 1008, 1009 or 404. Editing screens send their results back through
 * onNewIntent, which updates both the views and the cached user object.
 */
package com.valrerex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.mbaas.oss.OSSClient;
import com.aliyun.mbaas.oss.callback.GetBytesCallback;
import com.aliyun.mbaas.oss.model.AccessControlList;
import com.aliyun.mbaas.oss.model.OSSException;
import com.aliyun.mbaas.oss.model.TokenGenerator;
import com.aliyun.mbaas.oss.storage.OSSBucket;
import com.aliyun.mbaas.oss.storage.OSSData;
import com.aliyun.mbaas.oss.storage.TaskHandler;
import com.valrerex.Model.ProducttypeInfo;
import com.valrerex.Model.UserInfo;
import com.valrerex.PrivateView.BottomMenuView;
import com.valrerex.PrivateView.ImagePreview;
import com.valrerex.PrivateView.MyProcessDialog;
import com.valrerex.PrivateView.PopupWindowUti;
import com.valrerex.Utility.HttpClientUti;
import com.valrerex.Utility.ImageService;
import com.valrerex.Utility.JsonUtil;
import com.valrerex.Utility.StringCheck;
import com.valrerex.Utility.YLog;
import com.valrerex.cache.ImageLoader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActivityMyCenter extends BaseActivity {

	
	/**
	 * Assigned this in onCreate, so it points at the most recently created instance of the screen.
	 */
	public static ActivityMyCenter mycenter;
	/**
	 * Request code that setheadclick passes to startActivityForResult.
	 */
	private static int RU_SETHEADER = 100;
	JY_11dwApplication app;
	PopupWindowUti pop;
	MyProcessDialog dlg;
	LinearLayout ll_interval;
	TextView tvInterval,tvAppname,tvprofession;
	ImageView ivMoreOperate;
	TextView tvSign,tvbirthday,tvresidence,tvsosset,tvterminaltype,tvaffectiveState,tvnickname,tvNickname
	,tvHeadtitle;

	public OSSBucket sampleBucket;
	private String mUsername = "";
	private String tag = "ActivityMyCenter";
	private String mPortraitObjectKey = "";
	public String mPortraitObjectKeysm = "";
	UserInfo user = new UserInfo();
	/**
	 * Overwritten in loadUserInfo with the getuserinfo path ending in the encoded username, before
	 * the worker thread reads it.
	 */
	String url = "http://api.sample.example:6111/getuserinfo";
	RelativeLayout rlRoot;
	ImageView ivHeader;
	RelativeLayout rlMtel,rlEmail,rlUsername,rlNickname,rllmoreinfo,rlHeader;
	TextView tvmoreinfo,tvUsername,tvMtel,tvEmail;
	Button btnChPassword,btnChEMail,btnLogout;
	/**
	 * ProgressHandler looks up the progress bar for an object key in this map.
	 */
	Map<String, ProgressBar> mapBarAndObject = new HashMap<String, ProgressBar>();
	/**
	 * Both handlers are built when the activity is constructed, so they are bound to that thread's
	 * looper and run their messages there.
	 */
	public Handler progressHandler = new ProgressHandler();
	public Handler successHandler = new SucessHandler();
	String uploadfilename = "";
	private ImageLoader imageloader;
	static {
		OSSClient.setGlobalDefaultHostId("oss-cn-beijing.aliyuncs.com");
		OSSClient.setGlobalDefaultACL(AccessControlList.PRIVATE);
	}
	/**
	 * Packs the key and byte counts into a Bundle for ProgressHandler, which turns them into a
	 * percentage; for example 512 of 2048 bytes becomes 25.
	 */
	private static void updateBar(String objectKey, int current, int total,
			Handler handler) {
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("objectKey", objectKey);
		b.putInt("current", current);
		b.putInt("total", total);
		msg.setData(b);
		handler.sendMessage(msg);
	}
	
	/**
	 * Returns null when ImageService throws IOException, so a failed download reaches the handler
	 * as a null bitmap and is ignored there.
	 */
	public Bitmap returnBitMap(String url){
		Bitmap bitmap = null;
		try {
			bitmap = ImageService.BMP_getImage(url);
		}catch(IOException e){
			if(YLog.canlog)
			{
				e.printStackTrace();
			}
		}
		
		return bitmap;
	}
	/**
	 * Message codes for the two portrait sizes: 1008 scales the bitmap into ivHeader, 1009 opens
	 * it in an ImagePreview.
	 */
	final int GETHEADERCODE = 1008;
	final int GETHEADERCODE_SM = 1009;
	/**
	 * Downloads a portrait over HTTP on a worker thread and posts the bitmap to handler with
	 * msgcode as its what. Plain URLEncoder output is used here, so a name like "a b" becomes
	 * "a+b", while loadUserInfo turns it into "a%20b".
	 */
	private void initHeader(int msgcode)
	{
		vib = null;
		String userflag = app.getCurrentUsername();
		try {
			// If encoding fails, the raw username stays in userflag.
			userflag = URLEncoder.encode(userflag,"UTF-8");
			YLog.d("returnBitMap", "url" + url);
		} catch (UnsupportedEncodingException e1) {
			if(YLog.canlog)
			{
				e1.printStackTrace();
			}
		}
		// A final copy is needed because the anonymous Thread captures it.
		final String _userflag = userflag;
		// The handler dismisses this dialog when it receives any message.
		dlg.show("正在载入头像...", true);
		new Thread(){
			
			public void run()
			{
				
				String headerurl = "http://api.sample.example:6111/useruploadfiles/[USERNAME]/portrait.jpg";
				
				// The small variant already has the name concatenated in, so the replace below
				// only changes the full-size template.
				if(GETHEADERCODE_SM == msgcode)
				{
					headerurl = "http://api.sample.example:6111/useruploadfiles/"+_userflag+"/portrait_sm.jpg";
				}
				headerurl = headerurl.replace("[USERNAME]", _userflag);
				YLog.i("initHeader headerurl ", headerurl);
				Bitmap bitmap =  returnBitMap(headerurl);

				handler.sendMessage(Message.obtain(handler, msgcode, bitmap));
			}
		}.start();
		
	}
	public void terminalset(View v){
	}
	/**
	 * Needs setContentView to have run first, because every findViewById here returns null
	 * otherwise.
	 */
	private void initView() {
		tvAppname = (TextView)findViewById(R.id.tvAppname);
		tvSign = (TextView)findViewById(R.id.tvSign);
		// Sends whatever user currently holds, which is an empty UserInfo until the profile
		// response has been parsed.
		tvSign.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("singature", user.signature);
				intent.putExtra("membername", user.username);
				intent.putExtra("editname", "签名");
				intent.setClass(ActivityMyCenter.this, ActivityEditSignature.class);
				startActivity(intent);
			}
		});
		tvbirthday = (TextView)findViewById(R.id.tvbirthday);
		tvprofession = (TextView)findViewById(R.id.tvprofession);
		tvresidence = (TextView)findViewById(R.id.tvresidence);
		tvsosset = (TextView)findViewById(R.id.tvsosset);
		tvnickname = (TextView)findViewById(R.id.tvnickname);
		tvNickname = (TextView)findViewById(R.id.tvNickname);
		tvHeadtitle = (TextView)findViewById(R.id.tvHeadtitle);
		
		ivMoreOperate = (ImageView)findViewById(R.id.ivMoreOperate);
		ivMoreOperate.setImageResource(R.drawable.btn_setgray);
		ivMoreOperate.setPadding(20, 20, 20, 20);
		ivMoreOperate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityMyCenter.this,ActivityConfig.class));
				
			}
		});
		rlHeader = (RelativeLayout)findViewById(R.id.rlHeader);
		rlRoot = (RelativeLayout)findViewById(R.id.rlRoot);
		tvterminaltype = (TextView)findViewById(R.id.tvterminaltype);
		rlMtel = (RelativeLayout)findViewById(R.id.rlMtel);
		rlUsername = (RelativeLayout)findViewById(R.id.rlUsername);
		rlEmail = (RelativeLayout)findViewById(R.id.rlEmail);
		rlNickname = (RelativeLayout)findViewById(R.id.rlNickname);
		tvmoreinfo = (TextView)findViewById(R.id.tvmoreinfo);
		tvmoreinfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editinfo(v);
			}
		});
		ivHeader = (ImageView)findViewById(R.id.ivHeader);
		
		tvUsername = (TextView)findViewById(R.id.tvUsername);
		tvMtel = (TextView)findViewById(R.id.tvMtel);
		tvEmail = (TextView)findViewById(R.id.tvEmail);
		
		// With no known portrait, this opens ActivitySetHeader. Otherwise it reshows the preview
		// views when vib is set, or fetches the small portrait, whose 1009 message opens an
		// ImagePreview.
		ivHeader.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {


				if(!hasheader)
				{
					startActivity(new Intent(ActivityMyCenter.this, ActivitySetHeader.class));
				}
				else
				{
					if(vib != null)
					{
						vib.setVisibility(View.VISIBLE);
						tvShade.setVisibility(View.VISIBLE);
					}
					else
					{
						loadOSSHeader(mPortraitObjectKeysm);
					}
				}
				
			}
		});
		// The header row starts ActivitySetHeader for a result with RU_SETHEADER, unlike the plain
		// start used by the portrait image.
		rlHeader.setOnClickListener(setheadclick);
		
		tvAppname.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		tvHeadtitle.setText("用户中心");
		tvaffectiveState = (TextView)findViewById(R.id.tvaffectiveState);
		
		BottomMenuView bm = (BottomMenuView)findViewById(R.id.bottomMenu);
		bm.setCurrentBtn("我的");
	}

	/**
	 * Starts ActivitySOSSet with the application context rather than the activity.
	 */
	public void sosset(View v){
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ActivitySOSSet.class);
		startActivity(intent);
	}

	private View.OnClickListener setheadclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			startActivityForResult(new Intent(ActivityMyCenter.this,ActivitySetHeader.class), RU_SETHEADER);
			
		}
	};
	/**
	 * The nickname is sent under the "username" extra.
	 */
	public void editinfo(View v){
		Intent intent = new Intent(this , UserInfoActivityDqq.class);
		intent.putExtra("sex", user.sex);
		intent.putExtra("birthday", user.birthday);
		intent.putExtra("residence", user.residence);
		intent.putExtra("affectiveState", user.affectiveState);
		intent.putExtra("profession", user.profession);
		intent.putExtra("signature", user.signature);
		intent.putExtra("username", user.nickname);
		startActivity(intent);
	}

	/**
	 * Picks the field by comparing the clicked view's id with each row, and falls back to "mtel"
	 * when nothing matches. For example, tapping rlEmail sends type "email" with oldval
	 * user.email. The type strings correspond to the result codes 100 to 103 handled in
	 * onNewIntent.
	 */
	public void chunique(View v){
		String type = "mtel", editname= "";
		String oldval = "";
		if(v.getId() == rlMtel.getId())
		{
			type = "mtel";
			editname = "手机号";
			oldval = user.mtel;
		}
		if(v.getId() == rlEmail.getId())
		{
			type = "email";
			editname = "Email";
			oldval = user.email;
		}
		
		if(v.getId() == rlUsername.getId())
		{
			type = "username";
			editname = "用户名";
			oldval = user.username;
		}

		if(v.getId() == rlNickname.getId())
		{
			type = "nickname";
			editname = "昵称";
			oldval = user.nickname;
		}
		
		Intent intent = new Intent();
		intent.setClass(ActivityMyCenter.this, ActivityEditUniqueinfo.class);
		intent.putExtra("type", type);
		intent.putExtra("editname",editname);
		intent.putExtra("membername", user.nickname);
		intent.putExtra("oldval", oldval);
		startActivity(intent);
	}

	/**
	 * The order matters. The username must be read before the object keys are built. OSSClient
	 * needs its context before the bucket is created. initView must run before ImagePreview can
	 * use rlRoot. loadUserInfo goes last because its handler writes to the views. For a user "u1"
	 * the full key is "userappfiles/userfiles/u1/portrait.jpg".
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_center);
		pop = new PopupWindowUti(this);
		dlg = new MyProcessDialog(this);
		mycenter = this;
		app = (JY_11dwApplication)getApplication();
		mUsername = app.getCurrentUsername();
		mPortraitObjectKey = "userappfiles/userfiles/" + mUsername + "/portrait.jpg";
		mPortraitObjectKeysm = "userappfiles/userfiles/" + mUsername + "/portrait_sm.jpg";
		OSSClient.setApplicationContext(getApplicationContext());
		sampleBucket = new OSSBucket("zwwlanxin");
		initView();
		imagepreview = new ImagePreview(this,rlRoot);
		
		loadUserInfo();
	}
	/**
	 * Builds the message SucessHandler reads; it shows the operation, then the key, then the
	 * success text.
	 */
	private static void makeToast(String oper, String key, Handler handler) {
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("operation", oper);
		b.putString("objectKey", key);
		msg.setData(b);
		handler.sendMessage(msg);
	}
	/**
	 * An empty array yields null, and BitmapFactory also returns null for bytes it cannot decode,
	 * so either case reaches the handler as a null bitmap.
	 */
	private static Bitmap Bytes2Bimap(byte[] b) {
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}
	
	private ImagePreview imagepreview;
	private TaskHandler tHandler;
	/**
	 * Each call installs a fresh token generator on the shared bucket, then starts an asynchronous
	 * get for the key. The callback decides the message code, and the handler dismisses the
	 * dialog.
	 */
	private void loadOSSHeader(final String objectkey)
	{
		dlg.show("正在载入头像...", true);
		
		new Thread(){
			
			public void run()
			{		
					// OSS request signatures are issued by the server
					sampleBucket.setBucketTokenGen(new TokenGenerator() {
						
						@Override
						public String generateToken(String httpMethod, String md5, String type,
								String date, String ossHeaders, String resource) {
							
							// The string to sign puts the method, MD5, content type and date each
							// on their own line, then appends the OSS headers and resource
							// directly. The server's response is returned unchanged as the token,
							// and json stays empty if building the object fails.
							final String content = httpMethod + "\n" + md5 + "\n" + type + "\n"
				                + date + "\n" + ossHeaders + resource;
							String json ="";
							JY_11dwApplication app = (JY_11dwApplication)getApplication();
					         try {
					            final JSONObject obj = new JSONObject();
					            obj.put("username", app.getCurrentUsername());
					            obj.put("content", content);
					            obj.put("membername", app.getCurrentUsername());
					            json = obj.toString();
					         } catch (Exception e) {
					             
					         }
							String result = new HttpClientUti(ActivityMyCenter.this).Post(json, "http://api.sample.example:6111/osstoken",app);
							YLog.i(tag, "generateToken:" + result);
							return result;
						}
					});
					
					OSSData ossData = new OSSData(sampleBucket, objectkey);

					// Holds the handle of the latest download; each call replaces it.
					tHandler = ossData.getInBackground(new GetBytesCallback() {
			
						@Override
						public void onSuccess(String objectKey, byte[] data) {
							// Written from the OSS callback and read by the ivHeader click
							// listener to choose between preview and setup.
							hasheader = true;
							Log.d("onSuccess", "complete downloading, data.length: " + data.length);
							Bitmap bm = Bytes2Bimap(data);
							// Only the small key produces 1009 (preview); any other key produces
							// 1008 (header image).
							if(objectKey.equals(mPortraitObjectKeysm))
							{
								handler.sendMessage(Message.obtain(handler, GETHEADERCODE_SM, bm));
							}
							else
							{
								handler.sendMessage(Message.obtain(handler, GETHEADERCODE, bm));
							}
						}
			
						@Override
						public void onProgress(String objectKey, int byteCount, int totalSize) {
						}
			
						@Override
						public void onFailure(String objectKey,OSSException ossException){			
							hasheader = false;
							// Code 404 makes the handler show a toast saying the portrait could
							// not be loaded.
							handler.sendMessage(Message.obtain(handler, 404,"fail"));
							Log.d("onFailure", ossException.toString());				
						}
					});
				
			}
		}.start();
	}
	
	/**
	 * Shows a short toast built from the operation and key that makeToast stored in the bundle.
	 */
	class SucessHandler extends Handler {
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			String oper = b.getString("operation");
			String key = b.getString("objectKey");
			super.handleMessage(msg);
			Toast.makeText(getApplicationContext(), oper + key + "成功!",
					Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Converts the byte counts to a percentage; 300 of 1200 gives 25.
	 */
	class ProgressHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			int currentSize = b.getInt("current");
			int totalSize = b.getInt("total");
			String key = b.getString("objectKey");
			ProgressBar bar = mapBarAndObject.get(key);
			Log.i(tag, "key:" + key);
			bar.setProgress((int)(100 * ((double)currentSize / (double) totalSize)));
		}
	}

	/**
	 * Replaces "+" with "%20" so that spaces in the username survive in the URL path, for example
	 * "a b" becomes "a%20b". The worker thread reads the url field and posts the raw body as
	 * message 100.
	 */
	private void loadUserInfo(){
		String userflag = app.getCurrentUsername();
		try {
			userflag = URLEncoder.encode(userflag, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e1) {
			if(YLog.canlog)
			{
				e1.printStackTrace();
			}
		}
		url = "http://api.sample.example:6111/getuserinfo/" + userflag;
		dlg.show("正在获取用户信息...", true);
		new Thread(){
			public void run(){
				String val = new HttpClientUti(ActivityMyCenter.this).Get(url,app);
				handler.sendMessage(Message.obtain(handler, 100,val));
			}
		}.start();
	}

	/**
	 * Runs on the main thread and dismisses the dialog for every message before dispatching on
	 * what.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dlg.dismiss();
			if(msg.what == 100){
				// The portrait load starts before the body is checked, so it runs even when the
				// profile request fails.
				loadOSSHeader(mPortraitObjectKey);
				String val =(String)msg.obj;
				if(StringCheck.HasVal(val)){
					// A body containing "fail:" is treated as an error, and the views keep their
					// previous values.
					if(val.contains("fail:"))
					{
						return;
					}
					
					try {
						user = JsonUtil.fromJson(val, UserInfo.class);
						app.setSex(String.valueOf(user.sex));
					
					} catch (Exception e) {
						Log.i("ActivityMyCenter,用户信息", val);
						if(YLog.canlog)
						{
							e.printStackTrace();
						}
						return;
					}
					tvEmail.setText(user.email);
					tvMtel.setText(user.mtel);
					tvUsername.setText(user.username);
					// Keeps only the first ten characters of the birthday.
					if(user.birthday != null){
						user.birthday = user.birthday.substring(0, 10);
					}
					tvbirthday.setText(user.birthday);
					tvprofession.setText(user.profession);
					tvresidence.setText(user.residence);
					// A null or empty signature shows a prompt instead. Otherwise blank-line runs
					// are collapsed, then every "\r\n" is removed, so "a\r\n\r\nb" becomes
					// "a\r\nb" and then "ab".
					tvSign.setText(user.signature == null || user.signature.isEmpty() ? "添加签名?" : user.signature.replace("\r\r", "\r").replace("\r\n\r\n", "\r\n").replace("\n\n\n\n", "\n\n").replace("\r\n", ""));
					// The nickname falls back to the username, and that value is also shown in the
					// title.
					if(StringCheck.EmptyVal(user.nickname)){
						user.nickname = user.username;
					}
					tvnickname.setText(user.nickname);
					tvNickname.setText(user.nickname);
					tvHeadtitle.setText(user.nickname);
					// Bounds are set because setCompoundDrawables draws nothing without them. Only
					// 1 and 2 pick an icon; other nonzero values leave the view unchanged.
					if(user.sex != 0){
						Drawable drawablenan= getResources().getDrawable(R.drawable.sex_nansheng26);//男
						  drawablenan.setBounds(0, 0, drawablenan.getMinimumWidth(), drawablenan.getMinimumHeight());
						  Drawable drawablenv= getResources().getDrawable(R.drawable.sex_nvsheng26);//女
						  drawablenv.setBounds(0, 0, drawablenv.getMinimumWidth(), drawablenv.getMinimumHeight());
						  if(user.sex == 1){
							  tvnickname.setCompoundDrawables(null,null, drawablenan, null);
						  }
						  if(user.sex == 2){
							  tvnickname.setCompoundDrawables(null,null,drawablenv,null);
						  }
					}
					// Only the codes 0, 1, 2 and 8 have labels; any other value leaves the
					// previous text.
					switch (user.affectiveState) {
					case 0:
						tvaffectiveState.setText("单身");
						break;
					case 1:
						tvaffectiveState.setText("恋爱中");
						break;
					case 2:
						tvaffectiveState.setText("已婚");
						break;
					case 8:
						tvaffectiveState.setText("保密");
						break;
					default:
						break;
					}
					// Saves the terminal type to the settings, then looks up its display name,
					// which comes back as message 501.
					ConfigSettings.setTerminaltype(ActivityMyCenter.this, user.terminaltype);
					getTerminaltypeInfo(user.terminaltype);
				}
			}
			if(msg.what == GETHEADERCODE)
			{
				
				dlg.dismiss();
				YLog.i("1008", "1008");
				Bitmap d = (Bitmap)msg.obj;
				if(d == null)
				{
					Log.i("ActivityMyCenter", "没有用户图片");
					return;
				}
				
				// scale to a width of 120 keeping the aspect ratio
				int newdpi = 120;
				int nw = newdpi;
				// For example, a 480x640 bitmap gives a ratio of 0.25 and is scaled to 120x160.
				double ratio = nw / (double) d.getWidth();
				int nh = (int) (ratio * d.getHeight());
				Bitmap bm = Bitmap.createScaledBitmap(d, nw, nh, true);
				ivHeader.setImageBitmap(bm);
			}
			if(msg.what == GETHEADERCODE_SM)
			{
				dlg.dismiss();
				Bitmap d = (Bitmap)msg.obj;
				if(d == null)
				{
					Log.i("ActivityMyCenter", "没有用户图片");
					return;
				}
				// A new preview is built for each 1009 message. Its action opens ActivitySetHeader
				// and closes the preview.
				imagepreview = new ImagePreview(ActivityMyCenter.this,rlRoot);
				ImageView iv = imagepreview.getImageView();
				iv.setImageBitmap(d);
				imagepreview.setDesAttrib(Gravity.CENTER, "设置头像", 0xFF666666,new View.OnClickListener() {										
					@Override
					public void onClick(View v) {
						startActivity(new Intent(ActivityMyCenter.this, ActivitySetHeader.class));
						imagepreview.close();
					}
				},20);
			}
			// If the body does not parse as ProducttypeInfo, the exception is caught and the
			// terminal type text stays unchanged.
			if(msg.what == 501){
				try {
					String val = (String)msg.obj;
					ProducttypeInfo pti = JsonUtil.fromJson(val, ProducttypeInfo.class);
					tvterminaltype.setText(pti.typename);
				} catch (Exception e) {
					if(YLog.canlog)
					{
						e.printStackTrace();
					}
				}
			}
			if(msg.what == 404)
			{
				Toast.makeText(getApplicationContext(), "载入头像遇到问题，可能您还没有设置头像", Toast.LENGTH_SHORT).show();
			}
		}
	};
	ImageView vib = null;
	TextView tvShade = null;
	/**
	 * Posts 501 only when the response has a value, so an empty result leaves the terminal type
	 * label unchanged. The app field is reassigned on the worker thread.
	 */
	public void getTerminaltypeInfo(int terminaltype){
		final String getTerminalTypeInfourl = "http://api.sample.example:6111/getTerminalTypeInfo/" + terminaltype+"/123456";

		new Thread(){
			public void run(){
				app = (JY_11dwApplication)getApplication();
				String result = new HttpClientUti(ActivityMyCenter.this).Get(getTerminalTypeInfourl, app);
				if(StringCheck.HasVal(result)){
					Log.i("activitymemberoptions", result);
					handler.sendMessage(Message.obtain(handler, 501, result));
				}
			}
		}.start();
	}

	Button btn_setheader = null;
	/**
	 * Dispatches on the "type" extra. 1 reloads the profile, 2 sets the signature, 100 to 103
	 * update mtel, email, username and nickname, and 200 reloads the portrait. A missing extra
	 * reads as 0 and changes nothing.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if(intent != null){
			if(intent.getIntExtra("type", 0) == 1)
			{
				loadUserInfo();
			}
			if(intent.getIntExtra("type", 0) == 2){
				tvSign.setText(intent.getStringExtra("signature"));
				user.signature = tvSign.getText().toString();
			}
			if(intent.getIntExtra("type", 0) == 100){
				tvMtel.setText(intent.getStringExtra("newval"));
				user.mtel = tvMtel.getText().toString();
			}
			if(intent.getIntExtra("type", 0) == 101){
				tvEmail.setText(intent.getStringExtra("newval"));
				user.email = tvEmail.getText().toString();
			}
			if(intent.getIntExtra("type", 0) == 102){
				tvUsername.setText(intent.getStringExtra("newval"));
				user.username = intent.getStringExtra("newval");
			}
			if(intent.getIntExtra("type", 0) == 103){
				tvnickname.setText(intent.getStringExtra("newval"));
				tvNickname.setText(intent.getStringExtra("newval"));
				user.nickname = intent.getStringExtra("newval");
				tvHeadtitle.setText(user.nickname);
			}
			if(intent.getIntExtra("type", 0) == 200){//更改头像完毕
				JY_11dwApplication app = (JY_11dwApplication)getApplication();
				String curusername = app.getCurrentUsername();
				// The cache key is the username, a colon, then the object key. Deleting that entry
				// first makes ImageLoader load the new portrait instead of showing the cached one,
				// at size 120.
				String osskey = curusername + ":userappfiles/userfiles/" + curusername + "/portrait.jpg";
				imageloader = new ImageLoader(this);
				imageloader.deleteFile(osskey);
				imageloader.DisplayImageSetSize(osskey, ivHeader, false, 120);
				hasheader = true;
			}
		}
	}

	/**
	 * Back first hides a visible preview image and its shade; only otherwise does it finish. In
	 * both cases the event is consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		{
			if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN){
				if(vib != null && vib.getVisibility() == View.VISIBLE)
				{
					vib.setVisibility(View.GONE);
					tvShade.setVisibility(View.GONE);
				}
				else{
					this.finish();
				}
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	/**
	 * Stays false until an OSS download succeeds or onNewIntent receives type 200; a failed
	 * download resets it to false.
	 */
	private boolean hasheader = false;
}
