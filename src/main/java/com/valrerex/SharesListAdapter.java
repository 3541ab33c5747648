/*
 * Fills a ListView with share posts from a list of ShareModel, one row per share, showing author,
 * body, type, age, distance, address, images, praise users and comments. getView binds each row
 * through a cached ViewHolder and wires its clicks: praising and commenting post JSON on a
 * background thread, then pass the reply to a Runnable run on the UI thread, which updates the
 * shared dataList and calls notifyDataSetChanged so rows are rebound from the model. One inline
 * comment box is shared by all rows and moved to the row whose comment button was tapped last.
 * Image grids are sized from screen metrics taken once in the constructor, and a nested
 * ImageAdapter loads each picture through the shared ImageLoader. Distances appear only after
 * setMyLatlng supplies a location and its fix time.
 */
package com.valrerex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.valrerex.Model.ShareModel;
import com.valrerex.PrivateView.ImagePreview;
import com.valrerex.Utility.BaseTools;
import com.valrerex.Utility.DatetimeUti;
import com.valrerex.Utility.HttpClientUti;
import com.valrerex.Utility.NumUtils;
import com.valrerex.Utility.StringCheck;
import com.valrerex.Utility.YLog;
import com.valrerex.cache.ImageLoader;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class SharesListAdapter extends BaseAdapter {
	private String tag = "SharesAdapter";
	/**
	 * Written by setFlagBusy; getView does not read it.
	 */
	private boolean mBusy = false;
	private ListView listView;
	/**
	 * Time the current location was obtained; getView compares it with now to decide whether
	 * mylatlng is fresh enough to show distances.
	 */
	private Date getLatlngtime;
	private LatLng mylatlng;
	private double scwidth = 0;
	private String mUsername = "";
	private double mDensity;
	private axfaceClass faceclass;
	private MemberAliasDBOperator madb;
	/**
	 * Resolves display aliases for other users' names; built in the constructor over the shared
	 * alias database operator.
	 */
	private MemberAliasInit mainit;
	/**
	 * grideView总宽度,每个Item高宽
	 */
	private int grideViewWidth = 0;
	/**
	 * Side of one square cell when a grid shows three columns; see the constructor for how it is
	 * derived.
	 */
	private int gride3ItemWidthHeight = 0;
	/**
	 * Side of one square cell when a grid shows two columns.
	 */
	private int gride2ItemWidthHeight = 0;
	/**
	 * The single inline comment box; it is re-inflated and re-parented each time a comment button
	 * is tapped, and etComment and btnSendcomment always point into the latest one.
	 */
	private View commentview;
	private EditText etComment;
	private Button btnSendcomment;
	private LayoutInflater inflater = null;
	private Context mContext;
	private List<ShareModel> dataList = null;
	private Activity curActivity;
	private RelativeLayout rlRoot;
	private ImagePreview imagepreview;
	JY_11dwApplication app;
	private ImageLoader mImageLoader;
	/**
	 * Self reference so inner Runnables can call notifyDataSetChanged on this adapter.
	 */
	private SharesListAdapter Instance;

	public SharesListAdapter(Context context, List<ShareModel> dataList, ImagePreview ip, RelativeLayout rlroot,
			ListView lv) {
		madb = MemberAliasDBOperator.getInstance(context);
		mainit = new MemberAliasInit(context, madb);
		// The context must be an Activity: it is cast here and later used for runOnUiThread and
		// window metrics, and its application must be a JY_11dwApplication.
		this.curActivity = (Activity) context;
		rlRoot = rlroot;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.dataList = dataList;
		mContext = context;
		mImageLoader = new ImageLoader(context);

		app = (JY_11dwApplication) context.getApplicationContext();
		mUsername = app.getCurrentUsername();

		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// 获取屏幕宽度
		scwidth = BaseTools.getWindowWidth(context);// 获取宽度
		mDensity = metrics.density;
		// Grid width is the screen width minus 90 dp of row chrome. Example: 1080 px wide at
		// density 3 gives 1080 - 270 = 810, so grideViewWidth is 810, a three-column cell is
		// ceil(270 - 15) = 255 and a two-column cell is ceil(405 - 15) = 390.
		double _grideViewWidth = (scwidth - (90 * metrics.density));
		grideViewWidth = (int) Math.ceil(_grideViewWidth);
		gride3ItemWidthHeight = (int) Math.ceil(_grideViewWidth / 3 - mDensity * 5);
		gride2ItemWidthHeight = (int) Math.ceil(_grideViewWidth / 2 - mDensity * 5);
		this.imagepreview = ip;
		faceclass = new axfaceClass();
		Instance = this;
	}

	public void setMyLatlng(LatLng ll, Date d) {
		this.mylatlng = ll;
		this.getLatlngtime = d;
	}

	public void setFlagBusy(boolean busy) {
		this.mBusy = busy;
	}

	/**
	 * Hides the comment box and its keyboard; safe to call before any comment box exists because
	 * of the null check.
	 */
	private void closeCommentEdittext() {
		if (commentview != null) {
			commentview.setVisibility(View.GONE);
			CloseKeyboard(mContext, etComment);
		}
	}

	/**
	 * Requires commentview and etComment to be set, so it is only called right after the comment
	 * button inflates them.
	 */
	private void showCommentEdittext() {
		commentview.setVisibility(View.VISIBLE);
		etComment.setFocusable(true);
		etComment.setFocusableInTouchMode(true);
		etComment.requestFocus();
		showInputMethod(mContext, etComment);
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	public void setListView(ListView view) {
		listView = view;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds "user:body" followed by CRLF, colouring only the "user:" part with txt_tls; getView
	 * joins one of these per comment into tvComments.
	 */
	private SpannableStringBuilder setComments(String commentusername, String commentbody) {
		SpannableStringBuilder style = new SpannableStringBuilder();
		style.append(commentusername + ":");
		int nStart = 0;
		int nEnd = style.length();
		style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.txt_tls)), nStart, nEnd,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.append(commentbody);
		style.append("\r\n");
		return style;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		final ShareModel share = dataList.get(position);
		final int lvposition = position;
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview_sharelist, null);

			holder.btnComment = (LinearLayout) convertView.findViewById(R.id.btnComment);
			holder.btnPraise = (LinearLayout) convertView.findViewById(R.id.btnPraise);
			holder.gridview_shareimages = (GridView) convertView.findViewById(R.id.gridview_shareimages);
			holder.tvBody = (TextView) convertView.findViewById(R.id.tvBody);
			holder.tvShareuserName = (TextView) convertView.findViewById(R.id.tv_shareusername);
			holder.ivUserPortrait = (ImageView) convertView.findViewById(R.id.ivUserPortrait);
			holder.tvPraise = (TextView) convertView.findViewById(R.id.tvPraise);
			holder.tvComments = (TextView) convertView.findViewById(R.id.tvComments);
			holder.tvSharetime = (TextView) convertView.findViewById(R.id.tvSharetime);
			holder.tvShareType = (TextView) convertView.findViewById(R.id.tvShareType);
			holder.tvShareaddress = (TextView) convertView.findViewById(R.id.tvShareaddress);
			holder.tvDistance = (TextView) convertView.findViewById(R.id.tvDistance);

			holder.rl_sharetxt = (RelativeLayout) convertView.findViewById(R.id.rl_sharetxt);
			holder.rl_shareoption = (RelativeLayout) convertView.findViewById(R.id.rl_shareoption);
			holder.rlLvitemRoot = (RelativeLayout) convertView.findViewById(R.id.rlLvitemRoot);
			holder.llLvitemmain = (LinearLayout) convertView.findViewById(R.id.llLvitemmain);
			holder.ll_dianzans = (LinearLayout) convertView.findViewById(R.id.ll_dianzans);
			holder.ivface = (ImageView) convertView.findViewById(R.id.ivface);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reset first, so a recycled row that showed images or a mood face does not keep them when
		// this share has neither.
		holder.gridview_shareimages.setVisibility(View.GONE);
		holder.ivface.setVisibility(View.GONE);

		int imageslen = share.image.files.size();
		int itemwidth = 400;// px
		// Correction margin of 10 dp in pixels, e.g. ceil(10 * 3) = 30 at density 3, subtracted or
		// added in the grid sizes below.
		int repairRule = (int) Math.ceil(10 * mDensity);// 适配的误差

		holder.rlLvitemRoot.setEnabled(true);
		holder.rlLvitemRoot.setFocusable(true);
		// Tapping anywhere on the row dismisses an open comment box.
		holder.rlLvitemRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeCommentEdittext();
			}
		});
		boolean areadypraise = false;
		// Builds the praise line: starts with two spaces, appends each user plus a comma, then
		// drops the last character. Users a and b give "  a,b"; no users gives " ", which trims to
		// empty and hides tvPraise below.
		String praiseusers = "  ";
		for (String puser : share.PraiseUsers) {
			if (puser.equals(mUsername)) {
				areadypraise = true;
			}
			praiseusers += puser + ",";
		}
		// Copied to a final local so the click listener sees whether the current user had already
		// praised when the row was bound.
		final boolean impraised = areadypraise;
		praiseusers = praiseusers.substring(0, praiseusers.length() - 1);

		holder.btnPraise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (impraised) {
					Toast.makeText(mContext, "你已经点过攒了", Toast.LENGTH_SHORT).show();
				} else {
					// The HTTP post runs off the UI thread; the reply is handed to
					// setPraiseRunnable on the UI thread because it touches views and dataList.
					new Thread() {
						String url = "http://service.example:6111/sharepraise";

						public void run() {
							try {
								JSONObject jsonobj = new JSONObject();
								jsonobj.put("praiseuser", mUsername);
								jsonobj.put("shareid", share._id);
								String json = jsonobj.toString();
								String result = new HttpClientUti(curActivity).Post(json, url, app);
								setPraiseRunnable prun = new setPraiseRunnable(result, lvposition, holder.tvPraise);
								curActivity.runOnUiThread(prun);
							} catch (Exception e) {
								e.printStackTrace();
							}
						};
					}.start();
				}

			}
		});

		holder.btnComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Detaches the box from the row that last held it, since a View may have only one
				// parent and addView below would otherwise throw.
				if (commentview != null && commentview.getParent() != null) {
					((ViewGroup) commentview.getParent()).removeView(commentview);
				}
				commentview = inflater.inflate(R.layout.view_sharecomment, null);
				RelativeLayout.LayoutParams commentviewlayoutparams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				int lllvitemmainid = holder.llLvitemmain.getId();
				// Places the comment box directly under the row's main content inside the row's
				// RelativeLayout root.
				commentviewlayoutparams.addRule(RelativeLayout.BELOW, lllvitemmainid);
				holder.rlLvitemRoot.addView(commentview, commentviewlayoutparams);
				etComment = (EditText) commentview.findViewById(R.id.etComment);
				btnSendcomment = (Button) commentview.findViewById(R.id.btnSendcomment);
				btnSendcomment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Read on the UI thread before starting the worker thread, which then only
						// uses this copy.
						final String commentbody = etComment.getText().toString();
						new Thread() {
							String commenturl = "http://service.example:6111/addsharecomment";

							public void run() {
								JSONObject jsonobj = new JSONObject();
								try {
									jsonobj.put("body", commentbody);
									// Uses lvposition, the row index captured when getView bound
									// this row, to look up the share id in dataList.
									jsonobj.put("_id", dataList.get(lvposition)._id);
									jsonobj.put("user", mUsername);
									String json = jsonobj.toString();
									String result = new HttpClientUti(curActivity).Post(json, commenturl, app);
									Runnable run = new setCommentsClass(lvposition, commentbody,
											result, holder.tvComments);
									curActivity.runOnUiThread(run);
								} catch (Exception e) {
									e.printStackTrace();
								}

							};
						}.start();
					}
				});
				showCommentEdittext();
			}
		});

		// 内容
		ViewGroup.LayoutParams tvsharename = holder.tvShareuserName.getLayoutParams();
		// Name label height plus 3 dp; computed but not applied in the rest of this method.
		int i = (int) (tvsharename.height + 3 * mDensity);

		holder.tvShareuserName.setText(share.username);
		holder.tvShareuserName.setTag(share.username);
		// The current user's own shares show the nickname from ConfigSettings; other names go to
		// the alias lookup with the TextView, after the raw username has been set as a fallback.
		if (share.username.equals(app.getCurrentUsername())) {
			holder.tvShareuserName.setText(ConfigSettings.getCurrNickName(mContext));
		} else {
			mainit.getAlias(holder.tvShareuserName, share.username);
		}

		holder.tvBody.setText(share.body);

		// Default face shown first so a recycled row does not flash the previous author's portrait
		// while the new one loads.
		holder.ivUserPortrait.setImageResource(R.drawable.default_face);
		holder.ivUserPortrait.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("username", share.username); // 要保持的数据
				intent.setClass(mContext, ActivityUserShareList.class);
				// This cast makes the click work only when the adapter's context is an
				// ActivityShareList.
				ActivityShareList list = (ActivityShareList) mContext;
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);

			}
		});
		// Storage key for the author's portrait:
		// "<user>:userappfiles/userfiles/<user>/portrait.jpg". The image grids below use the same
		// prefix with the file name from share.image.files.
		String url = share.username + ":userappfiles/userfiles/" + share.username + "/portrait.jpg";
		mImageLoader.DisplayImage(url, holder.ivUserPortrait, false);
		YLog.i(tag, "dianz:" + praiseusers);

		if (praiseusers.trim().length() == 0) {
			holder.tvPraise.setVisibility(View.GONE);
		} else {
			holder.tvPraise.setVisibility(View.VISIBLE);
			holder.tvPraise.setText(praiseusers);
		}
		SpannableStringBuilder sb = new SpannableStringBuilder();

		// One styled "user:body" line per comment; an empty comment list leaves sb empty and hides
		// tvComments.
		for (ShareModel.comments coment : share.comments) {
			sb.append(setComments(coment.user, coment.body));
		}
		if (sb.length() == 0) {
			holder.tvComments.setVisibility(View.GONE);
		} else {
			holder.tvComments.setVisibility(View.VISIBLE);
			holder.tvComments.setText(sb);
		}
		Date now = new Date();
		String sharetype = "普通分享";
		// 0 keeps the default label, 1 is a check-in share that shows the mood face instead of the
		// grid, 2 is a photo share; any other value keeps the default label.
		switch (share.sharetype) {
		case 0:
			break;
		case 1:
			sharetype = "签到分享";
			try {
				YLog.i(tag, "sharetype:签到case");
				holder.gridview_shareimages.setVisibility(View.GONE);
				holder.ivface.setVisibility(View.VISIBLE);
				// Wrapped in try because the mood value comes from the server and
				// getFaceDrawableId may fail on it; the failure is only logged.
				holder.ivface.setBackgroundResource(faceclass.getFaceDrawableId(share.moodimg));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case 2:
			sharetype = "上车拍照";
			break;
		}
		holder.tvShareType.setText(sharetype);
		if (share.createdAt != null) {
			// createdAt is turned from "dateTtime.fractionZ" form into "date time" by swapping T
			// for a space, dropping Z and cutting at the first dot. It is shifted by 8 hours and
			// shown as the elapsed time from now with the suffix 前.
			String sharetime = share.createdAt.replace("T", " ").replace("Z", "");
			Date _sharetime = DatetimeUti.dateAdd8Hour_Date(sharetime.substring(0, sharetime.indexOf(".")));
			sharetime = String.valueOf(DatetimeUti.dateSubtract(now, _sharetime)) + "前";
			holder.tvSharetime.setText(sharetime);
		} else {
			holder.tvSharetime.setText("不久前");
		}

		// 位置有效且获取时间不超过30000时才计算距离
		if (getLatlngtime != null && mylatlng != null && (getLatlngtime == null || mylatlng == null
				|| DatetimeUti.dateSubtractSecond(new Date(), getLatlngtime) <= 30000)) {
			try {
				LatLng shareLL = new LatLng(share.lat, share.lng);
				// DistanceUtil returns metres; dividing by 1000 gives kilometres, shown with two
				// decimals via NumUtils.getDecimal, e.g. 2500 m becomes 2.5 km.
				double distance = DistanceUtil.getDistance(mylatlng, shareLL);
				holder.tvDistance.setText(
						String.valueOf(NumUtils.getDecimal((distance / 1000), 2)) + "km");
			} catch (Exception exx) {
				holder.tvDistance.setText("");
			}
		} else {
			YLog.i(tag, "getDistance1");
			holder.tvDistance.setText("");
			// Repeats the distance computation without using its value; any exception is only
			// logged.
			try {
				LatLng shareLL = new LatLng(share.lat, share.lng);
				double distance = DistanceUtil.getDistance(mylatlng, shareLL);
			} catch (Exception ex) {
				YLog.e("shareadapt", "getDistance2:" + ex.getStackTrace().toString());
				ex.printStackTrace();
			}
		}
		holder.tvShareaddress.setText(share.address);
		// Address row is hidden for a null, empty or blank address.
		if (share.address == null || share.address.trim().equals("")) {
			holder.tvShareaddress.setVisibility(View.GONE);
		} else {
			holder.tvShareaddress.setVisibility(View.VISIBLE);
		}

		// 加载图片
		if (imageslen == 1) {
			holder.gridview_shareimages.setNumColumns(1);
			// 相对布局
			RelativeLayout.LayoutParams gvlp = new RelativeLayout.LayoutParams(grideViewWidth - (repairRule * 2),
					grideViewWidth - (repairRule * 2));
			holder.gridview_shareimages.setLayoutParams(gvlp);
			holder.gridview_shareimages.setLayoutParams(gvlp);
			itemwidth = grideViewWidth - (repairRule * 3);
		}
		if (imageslen == 2) {
			holder.gridview_shareimages.setNumColumns(2);
			RelativeLayout.LayoutParams gvlp = new RelativeLayout.LayoutParams(grideViewWidth - repairRule,
					gride2ItemWidthHeight);
			holder.gridview_shareimages.setLayoutParams(gvlp);
			holder.gridview_shareimages.setLayoutParams(gvlp);
			itemwidth = gride2ItemWidthHeight - (int) (5 * mDensity);
		}
		if (imageslen == 3) {
			holder.gridview_shareimages.setNumColumns(3);
			RelativeLayout.LayoutParams gvlp = new RelativeLayout.LayoutParams(grideViewWidth,
					gride3ItemWidthHeight + repairRule);
			holder.gridview_shareimages.setLayoutParams(gvlp);
			itemwidth = gride3ItemWidthHeight;
		}
		if (imageslen == 4) {
			holder.gridview_shareimages.setNumColumns(2);
			// Four images use a two-column square built from two three-column cells: 255 * 2 + 30
			// = 540 px per side in the example metrics.
			RelativeLayout.LayoutParams gvlp = new RelativeLayout.LayoutParams(
					(gride3ItemWidthHeight * 2) + repairRule, (gride3ItemWidthHeight * 2) + repairRule);
			holder.gridview_shareimages.setLayoutParams(gvlp);
			itemwidth = gride3ItemWidthHeight;
		}
		if (imageslen > 4 && imageslen < 7) {
			holder.gridview_shareimages.setNumColumns(3);
			RelativeLayout.LayoutParams gvlp = new RelativeLayout.LayoutParams(grideViewWidth,
					(gride3ItemWidthHeight * 2) + repairRule);
			holder.gridview_shareimages.setLayoutParams(gvlp);
			itemwidth = gride3ItemWidthHeight;
		}
		if (imageslen >= 7) {
			holder.gridview_shareimages.setNumColumns(3);
			RelativeLayout.LayoutParams gvlp = new RelativeLayout.LayoutParams(grideViewWidth, grideViewWidth);
			holder.gridview_shareimages.setLayoutParams(gvlp);
			itemwidth = gride3ItemWidthHeight;
		}

		if (share.image.files.size() > 0) {
			holder.gridview_shareimages.setVisibility(View.VISIBLE);

			// A new ImageAdapter per bind, so the grid always reflects this share's file list and
			// owner.
			ImageAdapter imgadt = new ImageAdapter(share.image.files, share.username, itemwidth, share.sharetype);
			holder.gridview_shareimages.setAdapter(imgadt);

			holder.gridview_shareimages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Full-size key for the tapped image, shown in the shared preview view at size
					// 1980 with the share body as its caption.
					String objectkey = share.username + ":userappfiles/userfiles/" + share.username
							+ "/" + share.image.files.get(position);
					ImageView iv = imagepreview.getImageView();
					iv.setImageResource(R.drawable.defaultimg532);
					mImageLoader.DisplayImageSetSize(objectkey, iv, false, 1980);// 特大图
					imagepreview.setDes(share.body);
				}
			});

		}
		// The praise and comment area hides only when the share has neither praise users nor
		// comments.
		if (share.comments.size() == 0 && share.PraiseUsers.size() == 0) {
			holder.ll_dianzans.setVisibility(View.GONE);
		} else {
			holder.ll_dianzans.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Hides the soft keyboard attached to the given view's window.
	 */
	private static void CloseKeyboard(Context mContext, View v) {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * 显示软键盘
	 *
	 * @param context
	 */
	public static void showInputMethod(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}

	/**
	 * Supplies square image cells for one share's grid, building each storage key from the share
	 * owner's name and the file name.
	 */
	public class ImageAdapter extends BaseAdapter {
		List<String> imageUrls;
		/**
		 * Shadows the outer mUsername: here it holds the share owner, not the logged-in user.
		 */
		private String mUsername = "";
		private int itemWidth;
		private int sharetype = 0;
		private LayoutInflater inflater;

		ImageAdapter(List<String> imageUrls, String username, int itemWidth, int sharetype) {
			this.imageUrls = imageUrls;
			inflater = LayoutInflater.from(mContext);
			mUsername = username;
			this.itemWidth = itemWidth;
			this.sharetype = sharetype;
		}

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null; the grid click handler reads the file list from the share, not from
			// this adapter.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			grideViewHolder holder;
			if (view == null) {
				view = inflater.inflate(R.layout.gridviewitem_sharesimg, parent, false);
				// Cell size is applied only when a view is first inflated, as an AbsListView
				// layout because the parent is a GridView.
				view.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
				holder = new grideViewHolder();
				assert view != null;
				holder.imageView = (ImageView) view.findViewById(R.id.image);
				view.setTag(holder);
			} else {
				holder = (grideViewHolder) view.getTag();
			}

			String objectkey = mUsername + ":userappfiles/userfiles/" + mUsername + "/"
					+ imageUrls.get(position);
			holder.imageView.setImageResource(R.drawable.defaultimg120);
			// Load size requested from ImageLoader: 300 for one or two images, 100 when three or
			// more share the grid.
			int qu = 300;
			if (imageUrls.size() >= 3) {
				qu = 100;
			}
			mImageLoader.DisplayImageSetSize(objectkey, holder.imageView, false, qu);

			return view;
		}
	}

	static class grideViewHolder {
		ImageView imageView;
	}

	static class ViewHolder {
		public LinearLayout llLvitemmain;
		public LinearLayout btnPraise;
		public LinearLayout btnComment;
		public LinearLayout ll_dianzans;// 点赞和评论的layout
		public RelativeLayout rlLvitemRoot;
		public GridView gridview_shareimages;
		public ImageView ivUserPortrait;
		public ImageView ivface;
		public TextView tvShareaddress;
		public TextView tvDistance;
		public TextView tvBody;
		public TextView tvShareuserName;
		public TextView tvPraise;
		public TextView tvComments;
		public TextView tvSharetime;
		public TextView tvShareType;
		public RelativeLayout rl_sharetxt;
		public RelativeLayout rl_shareoption;
	}

	/**
	 * Applies a comment reply on the UI thread: a reply containing "succ:" adds the comment to the
	 * model and rebinds rows; anything else, or an exception, shows a failure toast.
	 */
	class setCommentsClass implements Runnable {

		private String comments;
		private int shareIndex;
		private String result;
		TextView tvComments;

		public setCommentsClass(int sindex, String comments, String result, TextView tv) {
			this.comments = comments;
			this.shareIndex = sindex;
			this.result = result;
			tvComments = tv;
		}

		@Override
		public void run() {
			try {
				if (StringCheck.HasVal(result) && result.contains("succ:")) {
					tvComments.setVisibility(View.VISIBLE);
					// The model is updated so the rebind after notifyDataSetChanged rebuilds
					// tvComments from share.comments.
					dataList.get(shareIndex).comments.add(ShareModel.comments(comments, mUsername));
					Instance.notifyDataSetChanged();
					Toast.makeText(mContext, "评论成功", Toast.LENGTH_SHORT).show();
					// Runs only on success, so after a failed send the box stays open with the
					// typed text.
					closeCommentEdittext();
				} else {
					Toast.makeText(mContext, "评论不成功", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception ex) {
				Toast.makeText(mContext, "评论不成功", Toast.LENGTH_SHORT).show();
				ex.printStackTrace();
			}
		}

	}

	/**
	 * UI-thread Runnable that writes a prepared distance string into a TextView.
	 */
	class getDistanceRunnable implements Runnable {
		TextView tvDistance;
		String distanceval;

		public getDistanceRunnable(TextView t, String dval) {
			YLog.i("shareadapt", "getDisance3");
			tvDistance = t;
			distanceval = dval;
		}

		@Override
		public void run() {
			tvDistance.setText(distanceval);
		}

	}

	/**
	 * Applies a praise reply on the UI thread; success is a non-empty reply containing "succ:".
	 */
	class setPraiseRunnable implements Runnable {
		private int shareIndex;
		private String praiseResult;
		private TextView tvPraise;

		public setPraiseRunnable(String praiseres, int sindex, TextView tvP) {
			praiseResult = praiseres;
			tvPraise = tvP;
			shareIndex = sindex;
		}

		@Override
		public void run() {
			if (StringCheck.HasVal(praiseResult) && praiseResult.contains("succ:")) {
				// Appends the name to the text at once, and then adds it to PraiseUsers so the
				// rebind from notifyDataSetChanged rebuilds the praise line and the row's
				// impraised flag from the model.
				tvPraise.append(mUsername);
				YLog.i(tag, "dianz:" + dataList.get(shareIndex).PraiseUsers.size());

				tvPraise.setVisibility(View.VISIBLE);
				dataList.get(shareIndex).PraiseUsers.add(mUsername);
				YLog.i(tag, "dianz:" + dataList.get(shareIndex).PraiseUsers.size());
				Instance.notifyDataSetChanged();

				Toast.makeText(mContext, "成功点赞", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, "点赞失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

}
