/*
 * Shows one received message: it fetches the message by the id passed in the Intent, then shows
 * the sender, the text, an optional attached image and the sender's portrait, and offers reply and
 * delete. Each network call runs on a plain background thread and posts its result to the single
 * `handler`, which updates views on the main thread by message code: 1 message JSON, 3 image
 * bitmap, 4 delete reply, 5 image failure, 6 push client id. Fields such as `username`,
 * `headerurl`, `pushclientId`, `uri` and `_id` are filled by those handler cases and read later by
 * the click listeners.
 */
package com.valrerex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrerex.Model.MessageModel;
import com.valrerex.PrivateView.LoadingImageView;
import com.valrerex.PrivateView.PopupWindowUti;
import com.valrerex.PrivateView.ShowImageViewWindow;
import com.valrerex.Utility.CommonUtil;
import com.valrerex.Utility.HttpClientUti;
import com.valrerex.Utility.ImageService;
import com.valrerex.Utility.JsonUtil;
import com.valrerex.Utility.StringCheck;
import com.valrerex.cache.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.UUID;

public class ActivityMessageInfo extends Activity {

	RelativeLayout rlRootMessageInfo;
	TextView tvHeadtitle;
	TextView tvAppname;
	TextView tvToMember;
	TextView tvMessage;

	ImageView ivToMember;

	Button btnReback;

	ImageView ivBroswer;
	TextView tvMessageimg;
	Uri uri;

	Button btnDelete;
	String headerurl;
	String username;
	String _id;
	/**
	 * Stays empty until the push-id lookup posts code 6, so a reply started before then passes an
	 * empty id.
	 */
	private String pushclientId = "";

	/**
	 * Runs before `pop` and `mImageLoader` are assigned in onCreate; that works because those
	 * fields are only read inside click and handler callbacks, which fire later.
	 */
	private void initView() {
		int width = CommonUtil.getScreenWidth(this);
		rlRootMessageInfo = (RelativeLayout) this
				.findViewById(R.id.rlRootMessageInfo);
		tvHeadtitle = (TextView) this.findViewById(R.id.tvHeadtitle);
		tvAppname = (TextView) this.findViewById(R.id.tvAppname);
		tvToMember = (TextView) this.findViewById(R.id.tvToMember);
		tvMessage = (TextView) this.findViewById(R.id.tvMessage);

		ivToMember = (ImageView) this.findViewById(R.id.ivToMember);

		btnReback = (Button) this.findViewById(R.id.btnReback);

		ivBroswer = (ImageView) this.findViewById(R.id.ivBroswer);
		btnDelete = (Button) this.findViewById(R.id.btnDelete);
		liloading = (LoadingImageView) this.findViewById(R.id.liloading);

		// 图片宽度设为屏幕宽度
		ViewGroup.LayoutParams p = ivBroswer.getLayoutParams();
		p.width = width;
		ivBroswer.setLayoutParams(p);

		tvHeadtitle.setText("查看消息");
		tvAppname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 返回到上一层
				ActivityMessageInfo.this.finish();
			}
		});
		tvMessageimg = (TextView) this.findViewById(R.id.tvMessageimg);
		tvMessageimg.setVisibility(View.GONE);

		// Deleting takes two taps: the popup's confirm listener dismisses it, then sends the
		// delete request off the main thread and posts a non-empty reply as code 4.
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.Show("提示", "您真的要删除消息？", rlRootMessageInfo,
						null, null, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								pop.Dismiss();
								new Thread() {
									@Override
									public void run() {
										String uuid = UUID.randomUUID()
												.toString();
										JY_11dwApplication _app = (JY_11dwApplication) getApplication();
										String url = "http://api.example:6111/"
												+ "deletemsg/" + _app.getCurrentUsername() + "/"
												+ uuid + "/" + _id;
										HttpClientUti HttpUtil = new HttpClientUti(
												ActivityMessageInfo.this);
										String result = "";
										result = HttpUtil.Get(url, _app);
										if (StringCheck.HasVal(result)) {
											handler.sendMessage(Message
													.obtain(handler, 4, result));
										}
									}
								}.start();
							}
						}, null);
			}
		});

		// The sender name is passed as both username and alias; `headerurl` and `pushclientId`
		// only hold useful values once the handler has processed codes 1 and 6.
		btnReback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityMessageInfo.this,
						ActivitySendMessage.class);
				intent.putExtra("username", username);
				intent.putExtra("useralias", username);
				intent.putExtra("userHeaderPicUri", headerurl);
				intent.putExtra("pushClientID", pushclientId);
				startActivity(intent);
			}
		});
		ivBroswer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("uri", "ivuri" + uri);
				// `uri` is non-null only after a downloaded image was written to the cache file in
				// handler case 3.
				if (uri != null) {
					ShowImageViewWindow imgshow = new ShowImageViewWindow(
							ActivityMessageInfo.this);
					imgshow.viewImage(uri, rlRootMessageInfo);
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_info);

		initView();
		mImageLoader = new ImageLoader(this);
		Intent intent = getIntent();
		pop = new PopupWindowUti(this);
		try {
			String uuid = UUID.randomUUID().toString();
			_id = intent.getStringExtra("_id");
			// The random UUID is appended as an extra path segment, so every request has a
			// different URL.
			final String url = "http://api.example:6111/"
					+ "getMessageinfo/"
					+ intent.getStringExtra("_id") + "/" + uuid;
			new Thread() {
				public void run() {
					JY_11dwApplication _app = (JY_11dwApplication) getApplication();
					String result = new HttpClientUti(ActivityMessageInfo.this)
							.Get(url, _app);
					// An empty or missing reply posts nothing, so the screen stays blank without
					// any error shown.
					if (StringCheck.HasVal(result)) {
						handler.sendMessage(Message.obtain(handler, 1, result));
					}
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Every background thread reports here, so all view changes happen on the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				String json = (String) msg.obj;
				MessageModel msgmodel = JsonUtil
						.fromJson(json, MessageModel.class);
				tvMessage.setText(msgmodel.msg);
				username = msgmodel.senduser;
				int msgtype = msgmodel.msgtype;
				getPushid(username);
				tvToMember.setText(username);
				String imagename = "";
				// If the attachment list is null or empty, the exception is swallowed and
				// `imagename` stays "", so getImage does nothing and no image is loaded.
				try {
					imagename = msgmodel.attachment.get(0);
				} catch (Exception ex) {

				}
				getImage(imagename, msgmodel.receiveuser);

				headerurl = "http://api.example:6111/useruploadfiles/[USERNAME]/portrait.jpg";
				try {
					// The value finally used is
					// "<sender>:userappfiles/userfiles/<sender>/portrait.jpg". It goes to the
					// image loader and is also the picture Uri passed on reply.
					headerurl = username
							+ ":userappfiles/userfiles/"
							+ username + "/portrait.jpg";
					initHeader(headerurl);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
				break;
			case 6:
				try {
					// The raw reply body is stored as the push id unchanged.
					pushclientId = (String) msg.obj;
				} catch (Exception ex) {

				}
				break;
			case 3: {
				liloading.setVisibility(View.GONE);
				liloading.animationCancel();
				tvMessageimg.setVisibility(View.GONE);
				Bitmap mp = (Bitmap) msg.obj;
				ivBroswer.setImageBitmap(mp);
				// `uri` is cleared before the write, so a failed save leaves tapping the image
				// inert instead of showing an earlier picture.
				uri = null;
				try {
					// The bitmap is saved as lossless PNG under a fixed name in the app cache; the
					// viewer gets a file Uri, and each new image overwrites the previous one.
					File imgFile = new File(getCacheDir(), "messageimg.png");
					FileOutputStream out = new FileOutputStream(imgFile);
					mp.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
					uri = Uri.fromFile(imgFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
				break;
			case 4:
				String result = (String) msg.obj;
				// Only a reply containing "succ:" gives feedback; any other reply is ignored
				// silently.
				if (result.contains("succ:")) {
					PopupWindowUti pop = new PopupWindowUti(
							ActivityMessageInfo.this);
					pop.Show("提示", "消息删除成功", rlRootMessageInfo, null, null,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// CLEAR_TOP brings back an existing message list and closes
									// the screens above it, and the "reload" extra asks the list
									// to refresh.
									startActivity(new Intent(ActivityMessageInfo.this, ActivityMessageList.class)
											.putExtra("reload", true).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
									ActivityMessageInfo.this.finish();
								}
							}, null);
				}
				break;
			// Hides the spinner and caption when the download threw an IOException. It then falls
			// into `default`, which only breaks.
			case 5: {
				liloading.setVisibility(View.GONE);
				tvMessageimg.setVisibility(View.GONE);
			}
			default:
				break;
			}
		}
	};

	/**
	 * The image URL is built from the receiver's URL-encoded name and the attachment name. For
	 * example, receiver "a b" and image "x" give ".../useruploadfiles/a+b/msgimgs/x.jpg". If
	 * encoding throws, the raw name is used.
	 */
	private void getImage(String imagename, String toUserName) {
		if (!StringCheck.EmptyVal(imagename)) {
			String imgurl = toUserName;
			try {
				imgurl = URLEncoder.encode(imgurl, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (StringCheck.HasVal(imagename)) {
				imgurl = "http://api.example:6111/"
						+ "useruploadfiles/" + imgurl
						+ "/msgimgs/" + imagename + ".jpg";
				Log.i("getImage", "userimgpath:" + imgurl);
				final String transimgurl = imgurl;
				// The spinner and caption show while the download runs; handler case 3 or 5 hides
				// them again.
				liloading.setVisibility(View.VISIBLE);
				liloading.animationDo(this);
				tvMessageimg.setVisibility(View.VISIBLE);
				new Thread() {
					@Override
					public void run() {
						try {
							Bitmap mp = ImageService
									.BMP_getImage(transimgurl);
							// A null bitmap posts nothing, so the spinner keeps running in that
							// case.
							if (mp != null) {
								handler.sendMessage(Message.obtain(handler, 3,
										mp));
							}
						} catch (IOException e) {
							handler.sendMessage(Message.obtain(handler, 5, null));
							e.printStackTrace();
						}
					}
				}.start();
			}
		}
	}

	PopupWindowUti pop;

	/**
	 * Looks up the sender's push client id for the reply screen; a non-empty reply arrives as code
	 * 6.
	 */
	private void getPushid(final String username) {
		new Thread() {
			public void run() {
				String pushclientidUrl = "http://api.example:6111/"
						+ "getmemberpushclientid/" + username;
				JY_11dwApplication _app = (JY_11dwApplication) getApplication();
				String result = "";
				result = new HttpClientUti(ActivityMessageInfo.this).Get(
						pushclientidUrl, _app);
				if (StringCheck.HasVal(result)) {
					handler.sendMessage(Message.obtain(handler, 6, result));
				}
			}
		}.start();
	}

	/**
	 * The load is started from a background thread, and any exception thrown by the loader is
	 * logged instead of propagated.
	 */
	private void initHeader(final String headerUrlParam) {
		new Thread() {
			@Override
			public void run() {
				try {
					mImageLoader.DisplayImage(headerUrlParam, ivToMember, false);
				} catch (Exception ex) {
					Log.i("initHeader", "printStackTrace");
					ex.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is reported as handled but does nothing.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	LoadingImageView liloading;

	private ImageLoader mImageLoader;
}
