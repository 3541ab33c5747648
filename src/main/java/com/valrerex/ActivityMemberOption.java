/*
 * Shows one chat member's profile and the actions on it. onCreate reads the member, alias and
 * grade from the launching intent, shows the cached small portrait and starts a background request
 * for the member's details. Worker threads post raw server replies to the handler with a numeric
 * message code, and the handler updates the views on the UI thread. A member-info reply chains a
 * terminal-type lookup, which decides how the call button is shown. A drop-down menu offers
 * delete, relationship and alias editing; a confirmed delete removes the member on the server,
 * then from the chat SDK, the local DB and the app's contact list, and returns to the member list.
 */
package com.valrerex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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

import com.easemob.chat.EMContactManager;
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
import com.valrerex.easemob.chatuidemo.db.UserDao;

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
 * Fields are filled by onCreate and then overwritten piecemeal as handler messages arrive, so
 * their values depend on which replies have come back.
 */
public class ActivityMemberOption extends Activity {

	/**
	 * Member being viewed, from the "username" extra; it feeds every request URL, the portrait
	 * keys, the chat and map intents and the delete flow.
	 */
	String username;
	MyProcessDialog dlg;

	/**
	 * Assigned in onCreate and assigned again in several worker threads and click handlers before
	 * they send requests.
	 */
	JY_11dwApplication app;
	String tag = ActivityMemberOption.class.getSimpleName();

	String url;
	String userHeaderPicUri;
	private PopupWindowUti MypopupWindow;
	PopupWindowUti pop;
	/**
	 * Starts as an empty UserInfo so the call button can read mtel before any reply; replaced by
	 * the replies to messages 100 and 1000.
	 */
	UserInfo user = new UserInfo();
	/**
	 * Grade chosen with the precedence checkbox: 8 when ticked, 0 otherwise; written on the UI
	 * thread before the worker reads it, and copied into the member list when message 300 reports
	 * success.
	 */
	int gradeval = 0;

	/**
	 * Message code for a decoded portrait bitmap, which the handler scales to 120 px wide.
	 */
	final int GETHEADERCODE = 1008;
	/**
	 * Same value as the literal 1009 that getMemberalias posts and the handler tests.
	 */
	final int GETHEADERCODE_SM = 1009;

	TextView tvUsername;
	TextView tvAlias;
	TextView tvSign;
	TextView tvNickname;
	TextView tvMtel;
	TextView tvEmail;
	TextView tvaffectiveState;
	TextView tvresidence;
	TextView tvbirthday;
	TextView tvprofession;

	Button btnDelete;
	Button btnSendmsg;
	Button btnLocation;

	CheckBox cbPrecedence;
	Button btnCall;

	TextView tvHeadtitle;
	RelativeLayout rlRoot;
	RelativeLayout rlHeader;
	RelativeLayout rlMtel;
	RelativeLayout rlEmail;
	RelativeLayout rlNickname;
	ImageView ivMoreOperate;
	ImageView ivHeader;
	TextView tvAppname;
	TextView tvTerminaltypeinfo;

	/**
	 * Storage keys of the full and small portraits, built in onCreate; the small key feeds both
	 * the header image and the full-screen preview.
	 */
	private String mPortraitObjectKey;
	private String mPortraitObjectKeysm;

	ImageLoader mImageLoader;

	/**
	 * Loading animation started before the terminal-type, delete and user-info requests, and
	 * cancelled by handler codes 100, 101 and 501.
	 */
	LoadingImageView reloading;

	/**
	 * Display name: set from the intent, replaced by the member-info reply and by onNewIntent, and
	 * passed to the map screen.
	 */
	String alias;

	/**
	 * Drop-down menu; the touch listener sets it to null after dismissing, so showAsDropDown
	 * builds a fresh one on the next use.
	 */
	private PopupWindow popupwindow;

	private int terminalType;

	/**
	 * Inflates the menu layout into a popup 300 px wide with wrap-content height and wires its
	 * three buttons: delete, relationship editor and alias editor. Each button dismisses the popup
	 * after acting, but only the touch listener clears the field.
	 */
	public void initmPopupWindowView() {

		View customView = getLayoutInflater().inflate(
				R.layout.view_memberoption, null, false);
		// 创建PopupWindow实例,300 为宽度,高度自适应
		popupwindow = new PopupWindow(customView, 300,
				LayoutParams.WRAP_CONTENT);
		// PopupWindow dismisses on outside touches only when it has a background, so a fully
		// transparent ColorDrawable is set.
		popupwindow.setBackgroundDrawable(new ColorDrawable(0));
		// 点击其他地方消失
		customView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Any touch on the menu content dismisses it and drops the instance; returning
				// false lets the touch still reach the buttons.
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();// 关闭
					popupwindow = null;

				}
				return false;
			}
		});

		Button btndelete = (Button) customView.findViewById(R.id.btndelete);
		btndelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only opens the confirmation dialog; the deletion runs when the user confirms it.
				deleteFriend(v);
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();// 关闭
				}
			}
		});
		/** 成员关系 */
		Button btnsetrelative = (Button) customView
				.findViewById(R.id.btnsetrelative);
		btnsetrelative.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// "editname" is the title the editor shows, "field" is empty for the relationship,
				// and "membername" names the member; onNewIntent handles an intent of type 2
				// carrying "relativename".
				intent.putExtra("editname", "成员关系");
				intent.putExtra("field", "");
				intent.putExtra("membername", username);
				intent.setClass(ActivityMemberOption.this,
						ActivityEditRelativeForMe.class);
				startActivity(intent);
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();// 关闭
				}
			}
		});
		Button btnalias = (Button) customView.findViewById(R.id.btnsetalias);
		btnalias.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("editname", "备注");
				// "alias" names the field to edit; onNewIntent handles an intent of type 1
				// carrying "alias" and rebuilds the alias line.
				intent.putExtra("field", "alias");
				intent.putExtra("membername", username);
				intent.setClass(ActivityMemberOption.this,
						ActivityEditMemberInfo.class);
				startActivity(intent);

				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();// 关闭
				}
			}
		});
	}

	/**
	 * 显示popupWindow
	 * 
	 * @param parent
	 */
	public void showAsDropDown(View parent) {

		// Builds the popup again if it was cleared, shows it under the anchor shifted 10 px right,
		// then turns on focus and outside-touch dismissal; update() applies those flags to the
		// window that is already showing.
		if (popupwindow == null) {
			initmPopupWindowView();
		}
		popupwindow.showAsDropDown(parent, 10, 0);
		// 使其聚集
		popupwindow.setFocusable(true);
		// 设置允许在外点击消失
		popupwindow.setOutsideTouchable(true);
		// 刷新状态
		popupwindow.update();

	}

	/**
	 * Looks up every view and attaches the click handlers; it must run after setContentView and
	 * before onCreate writes to tvUsername and the checkbox.
	 */
	private void initView() {
		tvTerminaltypeinfo = (TextView) findViewById(R.id.tvTerminaltypeinfo);
		rlRoot = (RelativeLayout) findViewById(R.id.rlRoot);
		tvAppname = (TextView) findViewById(R.id.tvAppname);
		reloading = (LoadingImageView) findViewById(R.id.reloading);
		tvAppname.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ActivityMemberOption.this.finish();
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
		ivHeader.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the preview is already open it is left as is; otherwise a new ImagePreview is
				// laid over rlRoot and the small portrait is loaded into it with the size argument
				// shown.
				if (vib != null && vib.isShow()) {
					vib.getImageView();
				} else {

					vib = new ImagePreview(ActivityMemberOption.this, rlRoot);

					mImageLoader.DisplayImageSetSize(mPortraitObjectKeysm,
							vib.getImageView(),
							false, 1024);
				}
			}
		});

		tvMtel = (TextView) findViewById(R.id.tvMtel);
		tvNickname = (TextView) findViewById(R.id.tvNickname);
		tvAlias = (TextView) findViewById(R.id.tvAlias);
		tvSign = (TextView) findViewById(R.id.tvSign);
		tvEmail = (TextView) findViewById(R.id.tvEmail);
		tvresidence = (TextView) findViewById(R.id.tvresidence);
		tvprofession = (TextView) findViewById(R.id.tvprofession);
		tvbirthday = (TextView) findViewById(R.id.tvbirthday);
		tvaffectiveState = (TextView) findViewById(R.id.tvaffectiveState);

		btnDelete = (Button) findViewById(R.id.btnDelete);

		tvUsername = (TextView) findViewById(R.id.tvUsername);
		btnSendmsg = (Button) findViewById(R.id.btnSendmsg);

		btnLocation = (Button) findViewById(R.id.btnLocation);

		btnSendmsg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Chat screen keyed by the member's username under "userId".
				startActivity(new Intent(ActivityMemberOption.this,
						ChatActivity.class).putExtra("userId", username));

			}
		});
		btnLocation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("username", username);
				intent.putExtra("alias", alias);
				intent.setClass(ActivityMemberOption.this, ActivityShowTargetCurrentMap.class);
		        // The bundle adds one more extra, whose key is the username itself and whose value
		        // is the alias, next to the fixed "username" and "alias" extras.
		        Bundle bundle = new Bundle();  
		        bundle.putString(username, alias);  
		        intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		btnCall = (Button) findViewById(R.id.btnCall);
		btnCall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read at click time, so it holds the number from the latest user-info reply.
				final String number = user.mtel;
				app = (JY_11dwApplication) getApplication();
				PopupWindowUti _pop = new PopupWindowUti(app);

				// Confirmation popup; only its confirm listener places the call, and ACTION_CALL
				// dials at once rather than opening the dialer, which needs the call permission.
				_pop.Show("提示", "您将拨打" + number, rlRoot, null, null, new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intentcall = new Intent(  "android.intent.action.CALL"  ,  Uri.parse( "tel:" + number));
						
						startActivity(intentcall);
						

					}
				}, null);
			}
		});

		cbPrecedence = (CheckBox) findViewById(R.id.cbPrecedence);
		cbPrecedence.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				int grade = 0;
				// Ticking the box sends {"username": current user, "membername": member, "grade":
				// 8}; unticking sends grade 0.
				if (cb.isChecked()) {
					grade = 8;
				}
				gradeval = grade;
				// The request runs off the UI thread; only a non-empty reply is posted as message
				// 300, so an empty reply shows no toast.
				new Thread() {
					public void run() {
						String seturl = "http://api.example:6111/chmymembergrade";

						JSONObject jsonobj = new JSONObject();
						try {
							jsonobj.put("username", app.getCurrentUsername());
							jsonobj.put("membername", username);
							jsonobj.put("grade", gradeval);

							Log.i("changemembergrade", jsonobj.toString());

							HttpClientUti post = new HttpClientUti(
									ActivityMemberOption.this);
							String result = post.Post(jsonobj.toString(),
									seturl, app);
							if (StringCheck.HasVal(result)) {
								handler.sendMessage(Message.obtain(handler,
										300, result));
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
	 * 获取成员终端信息
	 * 
	 * @param terminaltype
	 */
	public void getTerminaltypeInfo(int terminaltype) {
		// The URL embeds the terminal type followed by a fixed trailing path segment; the reply
		// arrives as message 501, which stops the animation started here on the calling thread.
		final String getTerminalTypeInfourl = "http://api.example:6111/getTerminalTypeInfo/"
				+ terminaltype + "/123456";
		reloading.animationDo(getApplicationContext());
		new Thread() {
			public void run() {
				app = (JY_11dwApplication) getApplication();
				HttpClientUti post = new HttpClientUti(ActivityMemberOption.this);
				String result = post.Get(getTerminalTypeInfourl, app);
				if (StringCheck.HasVal(result)) {
					Log.i("activitymemberoptions", result);
					handler.sendMessage(Message.obtain(handler, 501, result));

				}
			}
		}.start();
	}

	/**
	 * Request code that onActivityResult compares against.
	 */
	int requestCodeSETALIAS = 101;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		YLog.i(tag, "requestCode:" + requestCode + " resultCode:" + resultCode);
		// Only this request code reads the "alias" extra into tvAlias; other codes are only
		// logged.
		if (requestCode == requestCodeSETALIAS) {
			String alias = data.getStringExtra("alias");
			tvAlias.setText(alias);
		}
	}

	/**
	 * Shows a confirmation dialog. On confirm it builds {username, myMembername, token}, with a
	 * fresh random UUID as the token, starts the animation and posts to the delete endpoint on a
	 * worker thread. A non-empty reply becomes message 101; a JSON failure is swallowed and
	 * nothing is sent.
	 */
	public void deleteFriend(View v) {
		MypopupWindow.Show("警告", "您真的要删除该成员吗？", rlRoot, null, null,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						MypopupWindow.Dismiss();

						final JSONObject json = new JSONObject();

						try {
							json.put("username", app.getCurrentUsername());
							json.put("myMembername", username);
							json.put("token", UUID.randomUUID().toString());
							reloading
									.animationDo(getApplicationContext());

							new Thread() {
								public void run() {
									app = (JY_11dwApplication) getApplication();
									HttpClientUti post = new HttpClientUti(
											ActivityMemberOption.this);
									String result = post
											.Post(json.toString(),
													"http://api.example:6111/deleteMyMembers",
													app);

									if (StringCheck.HasVal(result)) {

										handler.sendMessage(Message.obtain(
												handler, 101, result));
									}
								}
							}.start();

						} catch (Exception ex) {
						}

					}
				}, null);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the layout must exist before initView, and initView must run before the
		// intent values are written into its views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_option);
		dlg = new MyProcessDialog(this);
		pop = new PopupWindowUti(ActivityMemberOption.this);
		MypopupWindow = new PopupWindowUti(ActivityMemberOption.this);
		initView();
		app = (JY_11dwApplication) getApplication();
		Intent intent = this.getIntent();
		try {
			username = intent.getStringExtra("username");
			// For member "abc" the keys are "abc:userappfiles/userfiles/abc/portrait.jpg" and
			// ".../portrait_sm.jpg".
			mPortraitObjectKey = username + ":userappfiles/userfiles/"
					+ username + "/portrait.jpg";
			mPortraitObjectKeysm = username + ":userappfiles/userfiles/"
					+ username + "/portrait_sm.jpg";
			tvUsername.setText(username);
			getHeaderUrl();
			// Position of this member in the member list, used when message 300 updates the cached
			// grade.
			mModelIndex = intent.getIntExtra("s_MmIndex", 0);

			alias = intent.getStringExtra("alias");
			tvNickname.setText(alias);
			tvHeadtitle.setText(alias);
			// Ticks the box from the intent so it shows before the server reply, which sets it
			// again.
			int grade = intent.getIntExtra("grade", 0);
			if (grade == 8) {
				cbPrecedence.setChecked(true);
			} else {
				cbPrecedence.setChecked(false);
			}
			// URL read later by getMemberInfo, the message-100 request.
			url = "http://api.example:6111/getuserinfo/" + username;

			ivHeader.setImageResource(R.drawable.default_face);
			// The default face stays until the loader supplies the small portrait.
			mImageLoader = new ImageLoader(this);
			mImageLoader.DisplayImage(mPortraitObjectKeysm, ivHeader,
					false);

			// Starts the detail request; its reply arrives as message 1000.
			getMemberinfo();

		} catch (Exception ex) {
			// Any setup exception is printed only when YLog.canlog is set; the popup is still
			// built below.
			if(YLog.canlog){
			ex.printStackTrace();
			}
		}
		initmPopupWindowView();

	}

	/**
	 * GETs the details of the pair (current user, member) and posts the raw reply as message 1000
	 * without checking it.
	 */
	public void getMemberinfo() {
		final String url = "http://api.example:6111/getmemberinfo/"
				+ app.getCurrentUsername() + "/" + username;
		new Thread() {
			public void run() {
				HttpClientUti clentuti = new HttpClientUti(
						ActivityMemberOption.this);
				String ru = clentuti.Get(url, app);
				handler.sendMessage(Message.obtain(handler, 1000, ru));
			}

		}.start();
	}

	int mModelIndex = 0;
	ImagePreview vib = null;
	TextView tvShade = null;

	// 通过Bitmap来实现图片的显示
	public Bitmap returnBitMap(String url) {
		// Opens an HTTP connection, logs the size in KB and decodes the stream into a Bitmap; an
		// IOException or undecodable data yields null.
		URL myFileUrl = null;
		Bitmap bitmap = null;

		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();

			YLog.i("returnBitMap",
					"load image size："
							+ String.valueOf(conn.getContentLength() / 1024));
			InputStream is = conn.getInputStream();

			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			YLog.i("returnBitMap", "ioexception!");
			e.printStackTrace();
		}

		return bitmap;
	}

	String headerurl;

	/**
	 * Sets headerurl to the same value as the full portrait key and returns the url field, which
	 * is still null when onCreate calls this; onCreate ignores the return.
	 */
	private String getHeaderUrl() {

		headerurl = username + ":userappfiles/userfiles/"
				+ username + "/portrait.jpg";

		return url;

	}

	/**
	 * Fills the path template with the URL-encoded current user and member, adds the host, GETs it
	 * on a worker thread and posts the reply as message 1009.
	 */
	private void getMemberalias() {
		new Thread() {
			public void run() {
				String url = "/getmemberalias/[MYNAME]/[MEMBERNAME]";
				String myname = ((JY_11dwApplication) getApplication())
						.getCurrentUsername();
				String membername = username;
				try {
					// URLEncoder turns a space into '+', so "li si" becomes "li+si"; non-ASCII
					// names become %XX bytes of their UTF-8 form.
					myname = URLEncoder.encode(myname, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					membername = URLEncoder.encode(membername, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				url = url.replace("[MYNAME]", myname).replace("[MEMBERNAME]",
						membername);
				url = "http://api.example:6111" + url;
				try {
					HttpClientUti get = new HttpClientUti(
							ActivityMemberOption.this);
					String re = get.Get(url, app);
					handler.sendMessage(Message.obtain(handler, 1009, re));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Relationship label kept so onNewIntent can rebuild the alias line without a new request.
	 */
	private String relativeforme = "";

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs on the UI thread. It dispatches on msg.what with independent ifs: 100 user info, 1000
	 * member details, 1008 and 1009 portraits, 300 grade change, 101 delete, 501 terminal type.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			// Reply to getMemberInfo: stops the animation, ignores replies containing "fail:",
			// shows email and phone, then chains the terminal-type lookup.
			if (msg.what == 100) {
				reloading.animationCancel();
				String val = (String) msg.obj;
				if (StringCheck.HasVal(val)) {
					if (val.contains("fail:")) {
						return;
					}
					user = JsonUtil.fromJson(val, UserInfo.class);

					tvEmail.setText(user.email);
					tvMtel.setText(user.mtel);
					getTerminaltypeInfo(user.terminaltype);
				}

			}
			/** 获取好友详细信息 */
			if (msg.what == 1000) {
				// Reply to getMemberinfo; an empty reply or one containing "fail:" leaves the
				// screen as it is.
				String val = msg.obj.toString();
				if (!StringCheck.EmptyVal(val)) {
					if(val.contains("fail:")){
						return;
					}
				} else {
					return;
				}
				try {
					MemberInfoModel info = JsonUtil.fromJson(val,
							MemberInfoModel.class);

					if (info != null) {
						user = info.userinfo;
						// The name is the server alias unless it equals "成员", then the nickname,
						// then the username; for example alias "成员" with nickname "Li" gives "Li".
						alias = "";
						SpannableStringBuilder ssb = new SpannableStringBuilder();
						
						if (!info.memberrelative.alias.equals("成员")) {
							alias = info.memberrelative.alias;
									
						} else if (StringCheck.HasVal(info.userinfo.nickname)) {
							alias = info.userinfo.nickname;
							// This nickname line is written again just below.
							tvNickname.setText("昵称:" + info.userinfo.nickname);
						} else {
							alias = info.userinfo.username;
							
						}
						if (StringCheck.HasVal(info.userinfo.nickname)) {
							tvNickname.setText("昵称:" + info.userinfo.nickname);
						} else {
							tvNickname.setText("昵称:" + info.userinfo.username);
						}
						ssb.append(alias);
						// A relationship is added in brackets in the txt_tls colour, so "Li" with
						// relationship "X" shows as "Li [X]".
						if (StringCheck.HasVal(info.memberrelative.relativeforme)) {
							relativeforme = info.memberrelative.relativeforme;
							ssb.append(setComments(" ["
									+ info.memberrelative.relativeforme + "]",
									""));
						}
						tvAlias.setText(ssb);
						tvUsername.setText("安信号:" + info.userinfo.username);
						
						if (StringCheck.HasVal(info.userinfo.signature)) {
							tvSign.setText(info.userinfo.signature);
						} else {
							tvSign.setText("没有签名哦...");
						}

						// Grade 8 from the server ticks the box; any other value clears it.
						if (info.memberrelative.grade == 8) {
							cbPrecedence.setChecked(true);
						} else {
							cbPrecedence.setChecked(false);
						}
						// Sex 0 leaves the icon and the locate button's text unchanged; 1 and 2
						// each choose an icon drawn to the right and the wording of the locate
						// button.
						if (info.userinfo.sex != 0) { // 0:未知   1:男    2:女
							Drawable drawablenan = getResources()
									.getDrawable(R.drawable.sex_nansheng26);
							// 这一步必须要做,否则不会显示.
							drawablenan.setBounds(0, 0,
									drawablenan.getMinimumWidth(),
									drawablenan.getMinimumHeight());
							
							Drawable drawablenv = getResources().getDrawable(
									R.drawable.sex_nvsheng26);
							// 这一步必须要做,否则不会显示.
							drawablenv.setBounds(0, 0,
									drawablenv.getMinimumWidth(),
									drawablenv.getMinimumHeight());
							if (info.userinfo.sex == 1) {
								tvaffectiveState.setCompoundDrawables(null,
										null, drawablenan, null);// 画在右边
								
								btnLocation.setText("定位他");
								
							}
							if(info.userinfo.sex ==2)
							{
								tvaffectiveState.setCompoundDrawables(null,
										null, drawablenv, null);// 画在右边
								btnLocation.setText("定位她");
								
							}
						}
						
						tvMtel.setText(info.userinfo.mtel);
						tvEmail.setText(info.userinfo.email);
						tvresidence.setText(info.userinfo.residence);
						tvprofession.setText(info.userinfo.profession);
						// Keeps the first ten characters, e.g. "1990-05-01T00:00:00" becomes
						// "1990-05-01"; a shorter string throws, and the catch below then skips
						// the rest of this block.
						if (info.userinfo.birthday != null)
							tvbirthday.setText(info.userinfo.birthday.substring(0, 10));

						// Values other than 0, 1, 2 and 8 keep the default label.
						String affectiveState = "保密";
						switch (info.userinfo.affectiveState) {
						case 0:
							affectiveState = "单身";
							break;
						case 1:
							affectiveState = "恋爱";
							break;
						case 2:
							affectiveState = "已婚";
							break;
						case 8:
							affectiveState = "保密";
							break;
						}
						tvaffectiveState.setText("情感:" + affectiveState);
						// Chains the terminal-type request, which decides how the call button is
						// shown.
						getTerminaltypeInfo(info.userinfo.terminaltype);

					}

				} catch (Exception ex) {

				}
			}
			// Scales to 120 px wide and keeps the aspect ratio: a 400x300 bitmap gives nh = 300 *
			// (120/400) = 90, so 120x90.
			if (msg.what == GETHEADERCODE) {
				dlg.dismiss();

				YLog.i("1008", "1008");
				Bitmap d = (Bitmap) msg.obj;
				if (d == null) {
					Log.i("ActivityMyCenter", "没有用户图片");
					return;
				}
				int nh = (int) (d.getHeight() * (120.0 / d.getWidth()));
				Bitmap bm = Bitmap.createScaledBitmap(d, 120, nh, true);
				ivHeader.setImageBitmap(bm);

			}
			// Dismisses the dialog and returns early when the object is not a usable bitmap;
			// nothing is drawn here.
			if (msg.what == 1009) {
				dlg.dismiss();

				Bitmap d;
				try {
					d = (Bitmap) msg.obj;

				} catch (Exception ex) {
					YLog.i(tag, "get bitmap err:" + ex.getMessage());
					ex.printStackTrace();
					return;
				}
				if (d == null) {
					Log.i("ActivityMyCenter", "没有用户图片");
					return;
				}

			}
			// Success means the reply contains "succ"; the grade cached in the member list at
			// mModelIndex is then updated, and a failure to reach that list is ignored.
			if (msg.what == 300) {
				String val = (String) msg.obj;
				if (val.contains("succ")) {

					Toast.makeText(ActivityMemberOption.this,
							"修改最关注成员成功", Toast.LENGTH_LONG).show();
					try {
						ActivityMemberList.mActivityMemberList.s_Mm.get(
								mModelIndex).grade = gradeval;
					} catch (Exception ex) {

					}

				} else {
					Toast.makeText(ActivityMemberOption.this,
							"修改最关注成员失败", Toast.LENGTH_LONG).show();
				}
			}
			// Only a reply containing "succ:" starts the local deletion; otherwise only the
			// animation stops.
			if (msg.what == 101) {
				reloading.animationCancel();
				String result = (String) msg.obj;
				if (result.contains("succ:")) {

					Toast.makeText(ActivityMemberOption.this, "删除成员成功",
							Toast.LENGTH_LONG).show();
					deleteContact(username);
				}

			}
			// A reply without "fail:" is parsed as ProducttypeInfo and its typename shown;
			// typename "m0" shows the call button as "通电话" and returns early.
			if (msg.what == 501) {
				reloading.animationCancel();
				String val = (String) msg.obj;
				if (!val.contains("fail:")) {
					ProducttypeInfo pti = JsonUtil.fromJson(val,
							ProducttypeInfo.class);
					Log.i("activitymemberoption",
							"functions:" + (pti != null ? pti.functions : null));
					if (pti != null) {
						tvTerminaltypeinfo.setText(pti.typename);
						if (pti.typename.equals("m0")) {
							btnCall.setVisibility(View.VISIBLE);
							btnCall.setText("通电话");
							return;
						}
						if (pti.functions != null) {
							// Each listed function can show the call button, e.g. ["lis"] labels
							// it "监听"; a later match in the list overrides the label.
							for (String fun : pti.functions) {
								if (fun.equals("lis")) {
									btnCall.setVisibility(View.VISIBLE);
									btnCall.setText("监听");
								}
								if (fun.equals("")) {
									btnCall.setVisibility(View.VISIBLE);
									btnCall.setText("通话");
								}
							}
						}
						// Terminal type 0 shows the send-message button.
						if(pti.terminaltype ==0)
						{
							btnSendmsg.setVisibility(View.VISIBLE);
						}
					} else {
						tvTerminaltypeinfo.setText("m1");
					}

					// Fallback: with no parsed info or no functions the call button is shown as
					// "通话".
					if (pti == null || pti.functions == null
							|| pti.functions.size() == 0) {
						btnCall.setVisibility(View.VISIBLE);
						btnCall.setText("通话");
					}
				}
			}
		}
	};

	/**
	 * Colours the first string with txt_tls. SPAN_EXCLUSIVE_EXCLUSIVE stops the span from growing,
	 * so the appended body stays plain; " [X]" has length 4, so span 0–4 covers it all.
	 */
	private SpannableStringBuilder setComments(String commentusername,
			String commentbody) {
		SpannableStringBuilder style = new SpannableStringBuilder();
		style.append(commentusername);
		int nStart = 0;// 需要设置的字符串的起始位置
		int nEnd = style.length();// 需要设置的字符串的终止位置
		int nOMColor = getResources().getColor(R.color.txt_tls);// 设置的字符串的前景颜色
		style.setSpan(new ForegroundColorSpan(nOMColor), nStart, nEnd,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 对字符串进行特殊化的设置
		style.append(commentbody);
		return style;
	}

	/**
	 * Shows a modal progress dialog, then on a worker thread removes the contact from the chat
	 * SDK's contact manager, the local DB and the app's in-memory contact list. Success runs
	 * finishActivity on the UI thread, and failure shows a toast; finish() is called at the end of
	 * both paths.
	 */
	public void deleteContact(final String delusername) {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正在删除联系人...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					EMContactManager.getInstance()
							.deleteContact(delusername);
					// 删除db和内存中此好友的数据
					UserDao dao = new UserDao(ActivityMemberOption.this);
					dao.deleteContact(delusername);
					// Also removes the entry from the in-memory list so it is gone before the
					// member list reloads.
					JY_11dwApplication.getInstance().getContactList()
							.remove(delusername);
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							finishActivity();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							Toast.makeText(ActivityMemberOption.this,
									"删除联系人失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});

				}
				finish();
			}
		}).start();

	}

	/** 删除完成 */
	private void finishActivity() {
		// Closes this screen and opens the member list with "reload" set to true.
		finish();
			Intent intent = new Intent(getApplicationContext(),
					ActivityMemberList.class);
			intent.putExtra("reload", true);
			startActivity(intent);
	}

	/**
	 * Loads the user record from the url field set in onCreate and posts it as message 100; its
	 * name differs from getMemberinfo only by case.
	 */
	private void getMemberInfo() {

		reloading.animationDo(getApplicationContext());
		new Thread() {
			public void run() {
				app = (JY_11dwApplication) getApplication();
				HttpClientUti post = new HttpClientUti(ActivityMemberOption.this);
				String val = post.Get(url, app);
				handler.sendMessage(Message.obtain(handler, 100, val));
			}
		}.start();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	/**
	 * Type 1 sets a new alias and keeps the stored relationship; type 2 sets a new relationship
	 * and uses the username when the alias is empty. A missing type or type 0 is ignored.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			int type = intent.getIntExtra("type", 0);
			if (type != 0) {
				switch (type) {
				case 1:
					SpannableStringBuilder ssb = new SpannableStringBuilder();
					alias = intent.getStringExtra("alias");
					ssb.append(intent.getStringExtra("alias"));
					ssb.append(setComments(" [" + relativeforme + "]", ""));
					tvAlias.setText(ssb);
					break;
				case 2:
					relativeforme = intent.getStringExtra("relativename");
					SpannableStringBuilder ssbrl = new SpannableStringBuilder();
					if (StringCheck.EmptyVal(this.alias)) {
						this.alias = username;
					}
					ssbrl.append(this.alias);
					ssbrl.append(setComments(" [" + relativeforme + "]", ""));
					tvAlias.setText(ssbrl);
					break;
				}
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open portrait preview first; otherwise it finishes the activity. Both
		// paths consume the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (vib != null && vib.isShow()) {

				vib.close();

				return true;
			} else {
				this.finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);

	}

}
