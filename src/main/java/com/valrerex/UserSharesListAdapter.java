/*
 * Feeds a ListView with share posts. Each row shows the author, body, portrait, praise names,
 * comments, share type, time, address, distance, and an image grid sized by the number of images.
 * A user's own rows get a delete button: after a popup confirms, a background thread calls the
 * server and posts a delShareRunnable back to the UI thread, which removes the item and refreshes
 * the list. The comment button puts one shared editor under the tapped row; sending posts JSON off
 * the UI thread, and setCommentsClass applies the reply. State shared across rows is that single
 * editor (commentview, etComment, btnSendcomment) and the location set through setMyLatlng, which
 * controls the distance text.
 */
package com.valrerex;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.valrerex.Model.ShareModel;
import com.valrerex.PrivateView.ImagePreview;
import com.valrerex.PrivateView.PopupWindowUti;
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

public class UserSharesListAdapter extends BaseAdapter {
	/**
	 * Window width in pixels from BaseTools; it is the base for every grid size computed in the
	 * constructor.
	 */
	private double scwidth = 0;
	private String tag = "SharesAdapter";
	private boolean mBusy = false;
	private double mDensity;
	private String mUsername = "";
	/**
	 * Computed once in the constructor and reused for every row, so a change in screen width after
	 * construction is not picked up.
	 */
	private int grideViewWidth = 0, gride3ItemWidthHeight = 0,
			gride2ItemWidthHeight = 0;
	private List<ShareModel> dataList = null;
	private LayoutInflater inflater = null;
	private Context mContext;
	/**
	 * Maps a share's moodimg value to a drawable id for check-in shares.
	 */
	private axfaceClass faceclass = new axfaceClass();
	JY_11dwApplication app;
	private ImageLoader mImageLoader;
	/**
	 * The single comment editor for the whole list; at most one row holds it at a time, and
	 * etComment and btnSendcomment point into whichever copy is current.
	 */
	private View commentview;
	private Button btnSendcomment;
	private EditText etComment;
	private ImagePreview imagepreview;
	private RelativeLayout rlRoot;
	private PopupWindowUti pop;
	private Activity curActivity;
	private ListView listView;
	/**
	 * Caller's position and the time it was taken; the distance is shown only when both are set
	 * and the time is recent enough.
	 */
	private LatLng mylatlng;
	private Date getLatlngtime;

	/**
	 * The context is cast to Activity both here and for the window manager, so a non-Activity
	 * context throws ClassCastException.
	 */
	public UserSharesListAdapter(Context context, List<ShareModel> data,
			ImagePreview ip, RelativeLayout rlroot, ListView lv) {
		pop = new PopupWindowUti(context);
		curActivity = (Activity) context;
		rlRoot = rlroot;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dataList = data;
		this.mContext = context;
		mImageLoader = new ImageLoader(context);
		app = (JY_11dwApplication) mContext.getApplicationContext();
		mUsername = app.getCurrentUsername();
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		this.scwidth = BaseTools.getWindowWidth(context);
		this.mDensity = metrics.density;
		// Leaves 50dp of margin. For example, width 1080 px at density 3 gives tempwidth 930,
		// grideViewWidth 930, gride3ItemWidthHeight ceil(310 - 15) = 295 and gride2ItemWidthHeight
		// ceil(465 - 15) = 450.
		double tempwidth = scwidth - 50 * metrics.density;
		this.grideViewWidth = (int) Math.ceil(tempwidth);
		this.gride3ItemWidthHeight = (int) Math.ceil(tempwidth / 3 - mDensity
				* 5);
		this.gride2ItemWidthHeight = (int) Math.ceil(tempwidth / 2 - mDensity
				* 5);
		this.imagepreview = ip;
	}

	/**
	 * Both values are read on the next getView, so callers usually refresh the list afterwards for
	 * the distances to change.
	 */
	public void setMyLatlng(LatLng ll, Date date) {
		mylatlng = ll;
		getLatlngtime = date;
	}

	public void setFlagBusy(boolean flag) {

		mBusy = flag;
	}

	/**
	 * Only hides the editor and its keyboard; the view stays attached to its row until the comment
	 * button is tapped again. Nothing happens if no editor was ever opened.
	 */
	private void closeCommentEdittext() {
		if (commentview != null) {
			commentview.setVisibility(View.GONE);
			CloseKeyboard(mContext, etComment);
		}

	}

	/**
	 * Requires commentview and etComment to be set, which the comment button's click handler does
	 * before calling this.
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

	public void setListView(ListView lv) {
		listView = lv;
	}

	/**
	 * dataList must not be null; the adapter holds the caller's list directly, so outside changes
	 * show up only after notifyDataSetChanged.
	 */
	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The "name:" prefix is colored with txt_tls, and the body is appended after the span is set.
	 * With SPAN_EXCLUSIVE_EXCLUSIVE the body does not inherit the color; for user "amy" the span
	 * covers 0..4.
	 */
	private SpannableStringBuilder setComments(String commentusername,
			String commentbody) {
		
		SpannableStringBuilder style = new SpannableStringBuilder();
		style.append(commentusername + ":");
		int nStart = 0;
		int nEnd = style.length();
		style.setSpan(
				new ForegroundColorSpan(mContext.getResources().getColor(
						R.color.txt_tls)), nStart, nEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		style.append(commentbody);
		return style;
	}

	/**
	 * Rows are recycled through ViewHolder, so every value or visibility set in one branch must
	 * also be reset in the other branch, or a recycled row keeps the previous share's state.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		ShareModel share = dataList.get(position);
		// Captured as final for the click handlers; it is the position at bind time, not at click
		// time.
		final int lvposition = position;
		final ViewHolder holder1;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview_user_sharelist,
					null);
			holder.btnComment = (LinearLayout) convertView
					.findViewById(R.id.btnComment);
			holder.btnPraise = (LinearLayout) convertView
					.findViewById(R.id.btnPraise);
			holder.gridview_shareimages = (GridView) convertView
					.findViewById(R.id.gridview_shareimages);
			holder.tvBody = (TextView) convertView.findViewById(R.id.tvBody);

			holder.tvShareuserName = (TextView) convertView
					.findViewById(R.id.tv_shareusername);
			holder.ivUserPortrait = (ImageView) convertView
					.findViewById(R.id.ivUserPortrait);

			holder.tvPraise = (TextView) convertView
					.findViewById(R.id.tvPraise);
			holder.tvComments = (TextView) convertView
					.findViewById(R.id.tvComments);

			holder.tvSharetime = (TextView) convertView
					.findViewById(R.id.tvSharetime);
			holder.tvShareType = (TextView) convertView
					.findViewById(R.id.tvShareType);
			holder.tvShareaddress = (TextView) convertView
					.findViewById(R.id.tvShareaddress);
			holder.tvDistance = (TextView) convertView
					.findViewById(R.id.tvDistance);

			holder.rl_sharetxt = (RelativeLayout) convertView
					.findViewById(R.id.rl_sharetxt);
			holder.rl_shareoption = (RelativeLayout) convertView
					.findViewById(R.id.rl_shareoption);
			holder.rlLvitemRoot = (RelativeLayout) convertView
					.findViewById(R.id.rlLvitemRoot);
			holder.llLvitemmain = (LinearLayout) convertView
					.findViewById(R.id.llLvitemmain);
			holder.ll_dianzans = (LinearLayout) convertView
					.findViewById(R.id.ll_dianzans);

			holder.ivface = (ImageView) convertView.findViewById(R.id.ivface);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reset before binding, because only the check-in case shows ivface and only rows with
		// images show the grid.
		holder.gridview_shareimages.setVisibility(View.GONE);
		holder.ivface.setVisibility(View.GONE);

		int imageslen = share.image.files.size();
		int itemwidth = 400;
		// 10dp in pixels, for example 30 at density 3, used as padding in the grid size math
		// below.
		int repairRule = (int) Math.ceil(10 * mDensity);
		holder1 = holder;
		holder1.rlLvitemRoot.setEnabled(true);
		holder1.rlLvitemRoot.setFocusable(true);

		// Tapping anywhere on the row hides an open comment editor.
		holder1.rlLvitemRoot.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				closeCommentEdittext();
			}
		});

		// Starts with two spaces and appends each name with a comma; the substring below drops the
		// last comma, so ["a","b"] gives "  a,b". With no names, "  " becomes " ", which trims to
		// empty and hides tvPraise.
		String praiseusers = "  ";

		for (String puser : share.PraiseUsers) {
			if (puser.equals(mUsername)) {
			}
			praiseusers += puser + ",";
		}
		// drop the trailing separator
		praiseusers = praiseusers.substring(0, praiseusers.length() - 1);

		// btnPraise serves as the delete button here and is visible only on the current user's own
		// shares. The else branch hides it so recycled rows do not keep it.
		if (share.username.equals(app.getCurrentUsername())) {
			holder1.btnPraise.setVisibility(View.VISIBLE);
			holder1.btnPraise.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the confirm listener passed here starts the delete; the popup is
					// dismissed at once, before the request finishes.
					pop.Show("提示", "您真的要删除这条分享", rlRoot, null, null,
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									// The network call runs off the UI thread, and the result goes
									// back through runOnUiThread because delShareRunnable touches
									// views and dataList.
									new Thread() {
										@Override
										public void run() {
											String url = "http://shares-api.example:6111/delaxshares/"
													+ share._id;
											try {
												String result = new HttpClientUti(
														curActivity).Get(url,
														app);
												delShareRunnable prun = new delShareRunnable(
														result, lvposition);
												// Removal goes by object rather than by lvposition,
												// so earlier deletions that shifted indexes cannot
												// remove the wrong share.
												prun.shareItem = share;
												curActivity.runOnUiThread(prun);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}.start();
									pop.Dismiss();
								}
							}, null);
				}
			});
		} else {
			holder1.btnPraise.setVisibility(View.GONE);
		}

		holder1.btnComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Detaches the editor from the row that held it, so only one copy exists; a fresh
				// one is then inflated for this row.
				if (commentview != null && commentview.getParent() != null) {
					((ViewGroup) commentview.getParent()).removeView(commentview);
				}
				commentview = inflater.inflate(R.layout.view_sharecomment,
						null);
				// Placed BELOW llLvitemmain inside the row's RelativeLayout root, so it appears
				// under the post's main content.
				RelativeLayout.LayoutParams commentviewlayoutparams = new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				int lllvitemmainid = holder1.llLvitemmain.getId();
				commentviewlayoutparams.addRule(RelativeLayout.BELOW,
						lllvitemmainid);
				holder1.rlLvitemRoot.addView(commentview,
						commentviewlayoutparams);
				// These fields now point into the new editor, and closeCommentEdittext and the
				// send handler act on this copy.
				etComment = (EditText) commentview
						.findViewById(R.id.etComment);
				btnSendcomment = (Button) commentview
						.findViewById(R.id.btnSendcomment);
				btnSendcomment.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						new Thread() {
							@Override
							public void run() {

								String commenturl = "http://shares-api.example:6111/addsharecomment";
								// The request JSON carries body (the typed text), _id (the share's
								// id read from dataList at send time) and user (the current
								// username).
								JSONObject jsonobj = new JSONObject();
								try {
									jsonobj.put("body", etComment.getText()
											.toString());
									jsonobj.put("_id",
											dataList.get(lvposition)._id);
									jsonobj.put("user", mUsername);
									String json = jsonobj.toString();
									String result = new HttpClientUti(
											curActivity).Post(json,
											commenturl, app);
									// The comment text is read again here, and the row's
									// tvComments goes to the runnable, which runs on the UI
									// thread.
									Runnable run = new setCommentsClass(
											lvposition, etComment.getText()
													.toString(), result,
											holder1.tvComments);
									curActivity.runOnUiThread(run);
								} catch (Exception e) {
									e.printStackTrace();

								}

							}
						}.start();
					}
				});
				
				showCommentEdittext();
			}
		});

		android.view.ViewGroup.LayoutParams tvsharename = holder.tvShareuserName
				.getLayoutParams();
		int i = (int) (tvsharename.height + mDensity * 3);
		holder.tvShareuserName.setText(share.username);
		holder.tvBody.setText(share.body);
		holder.ivUserPortrait.setImageResource(R.drawable.default_face);
		// The image key format is "<user>:userappfiles/userfiles/<user>/portrait.jpg". The default
		// face is set first so a recycled row does not show the previous author's portrait while
		// the image loads.
		String url = share.username + ":userappfiles/userfiles/"
				+ share.username + "/portrait.jpg";

		mImageLoader.DisplayImage(url, holder.ivUserPortrait, false);

		YLog.i(tag, "dianz:" + praiseusers);
		if (praiseusers.trim().length() == 0) {
			holder.tvPraise.setVisibility(View.GONE);
		} else {
			holder.tvPraise.setVisibility(View.VISIBLE);
			holder.tvPraise.setText(praiseusers);
		}

		// Each comment becomes one colored "user:" line, and lines are joined by "\n". With no
		// comments the builder stays empty and tvComments is hidden.
		SpannableStringBuilder sb = new SpannableStringBuilder();
		for (ShareModel.comments coment : share.comments) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append(setComments(coment.user, coment.body));
		}

		if (sb.length() == 0) {
			holder.tvComments.setVisibility(View.GONE);
		} else {
			holder.tvComments.setVisibility(View.VISIBLE);
			holder.tvComments.setText(sb);
		}

		Date sharetime = new Date();
		String sharetype = "普通分享";
		// sharetype values 0, 1 and 2 pick a label; any other value keeps the default label set
		// just above. Case 1 also shows the mood face, and a failed lookup is caught so the row
		// still renders.
		switch (share.sharetype) {
		case 0:
			sharetype = "普通分享";
			break;
		case 1:
			sharetype = "签到分享";
			try {
				YLog.i(tag, "sharetype:签到case");
				YLog.i(tag, "sharetype:签到case");
				holder.gridview_shareimages.setVisibility(View.GONE);
				holder.ivface.setVisibility(View.VISIBLE);
				holder.ivface.setBackgroundResource(faceclass
						.getFaceDrawableId(share.moodimg));

			} catch (Exception ee) {
				ee.printStackTrace();
			}
			break;
		case 2:
			sharetype = "上车拍照";
			break;

		}
		holder.tvShareType.setText(sharetype);

		// "T" becomes a space and "Z" is removed, then the text is cut before the first "." to
		// drop fractional seconds, and DatetimeUti turns it into display text. A missing createdAt
		// shows a fixed fallback text.
		if (share.createdAt != null) {
			String timestr = share.createdAt.replace("T", " ").replace("Z", "");
			Date _sharetime = DatetimeUti.dateAdd8Hour_Date(timestr.substring(0,
					timestr.indexOf(".")));
			timestr = DatetimeUti.DateToChineseStr(_sharetime);
			holder.tvSharetime.setText(timestr);
		} else {
			holder.tvSharetime.setText("不久前");
		}

		// The distance is shown only when a location was set and dateSubtractSecond(now,
		// getLatlngtime) is at most 30000. The distance is divided by 1000 and passed to
		// NumUtils.getDecimal with 2, then "km" is added; any exception leaves the text unchanged.
		if (getLatlngtime != null && mylatlng != null
				&& DatetimeUti.dateSubtractSecond(new Date(), getLatlngtime) <= 30000L) {
			try {
				double dis = DistanceUtil.getDistance(
						mylatlng, new LatLng(share.lat,
								share.lng));
				holder.tvDistance.setText(""
						+ NumUtils.getDecimal(dis / 1000, 2) + "km");
			} catch (Exception ee) {
			}
		} else {
			YLog.i(tag, "getDistance1");
			// Cleared so a recycled row does not show another share's distance.
			holder.tvDistance.setText("");
			try {
				LatLng shareLL = new LatLng(share.lat, share.lng);
				double distance = DistanceUtil.getDistance(
						mylatlng, shareLL);
			} catch (Exception ee) {
				YLog.e("shareadapt", "getDistance2:"
						+ ee.getStackTrace().toString());
				ee.printStackTrace();
			}
		}

		holder.tvShareaddress.setText(share.address);
		// Hidden when the address is null or blank, shown otherwise; both branches are needed
		// because views are recycled.
		if (share.address == null || share.address.trim().equals("")) {
			holder.tvShareaddress.setVisibility(View.GONE);
		} else {
			holder.tvShareaddress.setVisibility(View.VISIBLE);
		}

		// Grid sizing by image count, with the 1080 px and density 3 numbers above (repairRule
		// 30): 1 image gives an 870x870 grid and 780 px items; 2 give 900x450 and 435 px items; 3
		// give 930x325; 4 give 2 columns at 620x620; 5 or 6 give 930x620; 7 or more give 930x930.
		// Each case from 3 up uses 295 px items.
		if (imageslen == 1) {
			holder.gridview_shareimages.setNumColumns(1);
			LayoutParams gvlp = new LayoutParams(grideViewWidth - repairRule
					* 2, grideViewWidth - repairRule * 2);
			holder.gridview_shareimages.setLayoutParams(gvlp);
			holder.gridview_shareimages.setLayoutParams(gvlp);
			itemwidth = grideViewWidth - repairRule * 5;
		}
		if (imageslen == 2) {
			holder.gridview_shareimages.setNumColumns(2);
			LayoutParams gvlp = new LayoutParams(grideViewWidth - repairRule,
					gride2ItemWidthHeight);
			holder.gridview_shareimages.setLayoutParams(gvlp);
			holder.gridview_shareimages.setLayoutParams(gvlp);
			itemwidth = gride2ItemWidthHeight - (int) (5 * mDensity);
		}

		if (imageslen == 3) {
			holder.gridview_shareimages.setNumColumns(3);
			LayoutParams gvlp = new LayoutParams(grideViewWidth,
					gride3ItemWidthHeight + repairRule);
			holder.gridview_shareimages.setLayoutParams(gvlp);
			itemwidth = gride3ItemWidthHeight;
		}

		if (imageslen == 4) {
			holder.gridview_shareimages.setNumColumns(2);
			LayoutParams gvlp = new LayoutParams(gride3ItemWidthHeight * 2
					+ repairRule, gride3ItemWidthHeight * 2 + repairRule);
			holder.gridview_shareimages.setLayoutParams(gvlp);
			itemwidth = gride3ItemWidthHeight;
		}
		if (imageslen > 4 && imageslen < 7) {
			holder.gridview_shareimages.setNumColumns(3);
			LayoutParams gvlp = new LayoutParams(grideViewWidth,
					gride3ItemWidthHeight * 2 + repairRule);
			holder.gridview_shareimages.setLayoutParams(gvlp);
			itemwidth = gride3ItemWidthHeight;
		}
		if (imageslen >= 7) {
			holder.gridview_shareimages.setNumColumns(3);
			LayoutParams gvlp = new LayoutParams(grideViewWidth, grideViewWidth);
			holder.gridview_shareimages.setLayoutParams(gvlp);
			itemwidth = gride3ItemWidthHeight;
		}

		// A grid adapter is attached only when there are images; otherwise the grid stays GONE
		// from the reset above.
		if (share.image.files.size() > 0) {
			holder.gridview_shareimages.setVisibility(View.VISIBLE);
			ImageAdapter imgadt = new ImageAdapter(share.image.files,
					share.username, itemwidth, share.sharetype);
			holder.gridview_shareimages.setAdapter(imgadt);
			holder.gridview_shareimages
					.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Tapping an image builds its key the same way as the thumbnails,
							// loads it into the preview at size 1980, and sets the share body as
							// the preview description.
							String objectkey = share.username + ":userappfiles/userfiles/"
									+ share.username
									+ "/"
									+ share.image.files.get(position);
							 mImageLoader.DisplayImageSetSize(objectkey, imagepreview.getImageView(),false, 1980);
							imagepreview.setDes(share.body);
							 ImageView iv = imagepreview.getImageView();
						}
					});
		}

		// The praise and comment area is hidden only when the share has neither comments nor
		// praise users.
		if (share.comments.size() == 0 && share.PraiseUsers.size() == 0) {
			holder.ll_dianzans.setVisibility(View.GONE);
		} else {
			holder.ll_dianzans.setVisibility(View.VISIBLE);

		}
		return convertView;
	}

	/**
	 * Caches one row's views, found once at inflation and reused on each bind of a recycled row.
	 */
	static class ViewHolder {
		public ImageView ivUserPortrait;
		public ImageView ivface;
		public TextView tvComments;
		public TextView tvPraise;
		public TextView tvBody;
		public TextView tvShareaddress;
		public TextView tvShareType;
		public GridView gridview_shareimages;
		public TextView tvSharetime;
		public TextView tvShareuserName;
		public TextView tvDistance;
		public RelativeLayout rl_sharetxt, rl_shareoption, rlLvitemRoot;
		public LinearLayout llLvitemmain, ll_dianzans, btnComment, btnPraise;
	}

	static class grideViewHolder {
		ImageView imageView;
	}

	/**
	 * Uses the view's window token, so v must not be null; closeCommentEdittext calls this only
	 * after an editor, and with it etComment, was created.
	 */
	private static void CloseKeyboard(Context mContext, View v) {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public static void showInputMethod(Context context, View v) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, 0);
	}

	/**
	 * Inner, non-static class so it can use the outer mContext and mImageLoader. Each row binding
	 * creates a new one with that share's files, owner, item size and type.
	 */
	public class ImageAdapter extends BaseAdapter {
		List<String> imageUrls;
		private LayoutInflater inflater;
		private int itemWidth;
		private String mUsername = "";
		private int sharetype = 0;

		ImageAdapter(List<String> imageUrls, String username,
				int _itemWidthHeight, int _sharetype) {
			this.imageUrls = imageUrls;
			inflater = LayoutInflater.from(mContext);
			mUsername = username;
			itemWidth = _itemWidthHeight;
			sharetype = _sharetype;
		}

		public int getCount() {
			return imageUrls.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			final grideViewHolder holder;
			if (convertView == null) {
				view = inflater.inflate(R.layout.gridviewitem_sharesimg,
						parent, false);
				// Each cell gets a square size of itemWidth, chosen by the outer getView from the
				// image count.
				view.setLayoutParams(new GridView.LayoutParams(itemWidth,
						itemWidth));
				holder = new grideViewHolder();
				assert view != null;
				holder.imageView = (ImageView) view.findViewById(R.id.image);
				view.setTag(holder);
			} else {
				holder = (grideViewHolder) view.getTag();
			}
			String objectkey = mUsername + ":userappfiles/userfiles/"
					+ mUsername + "/" + imageUrls.get(position);
			// The placeholder is set before loading so a recycled cell never shows another image.
			holder.imageView.setImageResource(R.drawable.defaultimg120);
			// smaller images when three or more share the grid
			int qu = 300;
			// The size passed to the loader is 300 for one or two images and 100 for three or
			// more.
			if (imageUrls.size() >= 3) {
				qu = 100;
			}
			mImageLoader.DisplayImageSetSize(objectkey, holder.imageView,false, qu);

			return view;
		}
	}

	/**
	 * Runs on the UI thread with the server reply. A reply containing "succ:" appends the comment
	 * under the current username to the share and refreshes the list, which rebuilds the comment
	 * lines. Any other reply, an empty reply or an exception only shows a failure toast.
	 */
	class setCommentsClass implements Runnable {
		private String comments;
		private int shareIndex;
		private String result;
		TextView tvComments;

		public setCommentsClass(int _shareIndex, String _comments,
				String _result, TextView tvcomments) {
			this.comments = _comments;
			this.shareIndex = _shareIndex;
			this.result = _result;
			this.tvComments = tvcomments;
		}

		@Override
		public void run() {
			try {
				if (StringCheck.HasVal(result)) {
					if (result.contains("succ:")) {
						tvComments.setVisibility(View.VISIBLE);
						dataList.get(shareIndex).comments.add(ShareModel.comments(comments,mUsername));
						Instance.notifyDataSetChanged();
						Toast.makeText(mContext, "评论成功", Toast.LENGTH_SHORT)
								.show();
						// The editor is hidden only on success, so the typed text stays for a
						// retry after a failure.
						closeCommentEdittext();
					} else {
						Toast.makeText(mContext, "评论不成功", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(mContext, "评论不成功", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception ee) {
				Toast.makeText(mContext, "评论不成功", Toast.LENGTH_SHORT).show();
				ee.printStackTrace();
			}
		}
	}

	/**
	 * Set by the instance initializer below, which runs before the constructor body, so the inner
	 * runnables can call notifyDataSetChanged on the outer adapter.
	 */
	private UserSharesListAdapter Instance;

	{
		Instance = this;
	};

	/**
	 * Sets a prepared distance string on a TextView when run; because it touches a view it has to
	 * run on the UI thread.
	 */
	class getDistanceRunnable implements Runnable {
		TextView tvDistance;
		String distanceval;

		public getDistanceRunnable(TextView tv, String _distanceval) {
			YLog.i("shareadapt", "getDisance3");
			this.tvDistance = tv;
			this.distanceval = _distanceval;
		}

		@Override
		public void run() {
			tvDistance.setText(distanceval);
		}
	}

	/**
	 * Applies the delete reply on the UI thread. On "succ:" it removes shareItem by object, using
	 * List.remove(Object) and so the model's equals, then refreshes; any other reply or an empty
	 * one shows a failure toast.
	 */
	class delShareRunnable implements Runnable {
		private String praiseResult;
		private ShareModel shareItem;
		private int shareIndex;

		public delShareRunnable(String _praiseResult, int _shareIndex) {
			this.praiseResult = _praiseResult;
			this.shareIndex = _shareIndex;
		}

		@Override
		public void run() {
			if (StringCheck.HasVal(praiseResult)) {
				if (praiseResult.contains("succ:")) {
					dataList.remove(shareItem);
					Instance.notifyDataSetChanged();
					Toast.makeText(mContext, "成功删除", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
