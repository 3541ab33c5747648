/*
 * Shows a grid of square thumbnails for the images queued for sharing. An entry equal to the
 * "addbutton" marker shows an add icon instead, and tapping it makes the hosting ActivityShareimg
 * open its drop-down and hides the keyboard. Every other entry is decoded to a 120x120 bitmap on
 * its own new thread and then handed back to the UI thread through the Activity passed in as the
 * context. Each image view is tagged with its position so that a result arriving for a recycled
 * view is dropped. The result for the last position dismisses the progress dialog.
 */
package com.valrerex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.valrerex.PrivateView.MyProcessDialog;
import com.valrerex.Utility.ImageUti;
import com.valrerex.Utility.YLog;

import java.util.List;

/**
 * 本类用于 发送共享图片时的gridview的数据加载
 */
public class ShareGridviwAdapter extends BaseAdapter {

	String tag = "ShareGridviwAdapter";

	private LayoutInflater inflater;

	private Context mContext;
	/** 用于存放 上传共享图片的 集合 */
	List<String> imageUrls;

	private double mDensity;

	/** 修正像素 */
	private int repairRule;

	/**
	 *  item 的宽度（减去修正像素前）
	 */
	private int itemWidth;

	/**
	 *  用于在 UI 线程中设置图片的 Activity
	 */
	private Activity av;

	/**
	 *  进度条 对话框
	 */
	private MyProcessDialog dlg;

	/**
	 * 增加图片按钮的标识
	 */
	final String IMAGEDEFAULTADD = "addbutton";

	/**
	 * 用于存放 用户名
	 */
	private String mUsername = "";

	/**
	 * @param imageUrls
	 *            数据集合
	 * @param username
	 *            用户名
	 * @param screenWidth
	 *            当前屏幕宽度
	 * @param mContext
	 *            上下文
	 * @param density
	 *            当前像素密度
	 * @param dlg
	 *            进度条
	 */
	public ShareGridviwAdapter(List<String> imageUrls, String username,
			int screenWidth, Context mContext, double density,
			MyProcessDialog dlg) {
		super();
		this.imageUrls = imageUrls;
		this.inflater = LayoutInflater.from(mContext);

		this.mUsername = username;
		this.mContext = mContext;
		this.itemWidth = screenWidth;
		this.mDensity = density;
		// The trim is 15 density units in pixels. For example, with screenWidth 300 and density
		// 2.0, repairRule is 30, so each cell is 270 by 270 pixels.
		this.repairRule = (int) (15d * mDensity);// 修正像素
		this.dlg = dlg;
		// The context must be an Activity or this cast throws; the background loads need it for
		// runOnUiThread.
		av = (Activity) mContext;

	}

	@Override
	public int getCount() {
		// The count includes the add-button marker entry when the list holds one.
		return imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 隐藏键盘
	 * 
	 * @param mContext
	 * @param v
	 */
	private static void CloseKeyboard(Context mContext, View v) {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		final int curposition = position;

		gvHolder holder;
		if (view == null) {
			view = inflater.inflate(
					R.layout.gridviewitem_sharesimgsforsend, parent,
					false);
			view.setLayoutParams(new AbsListView.LayoutParams(itemWidth
					- repairRule, itemWidth - repairRule));

			holder = new gvHolder();
			assert view != null;
			holder.ivItem = (ImageView) view.findViewById(R.id.ivItem);
			holder.progressBar = (ProgressBar) view
					.findViewById(R.id.progressBar);
			view.setTag(holder);
		} else {
			holder = (gvHolder) view.getTag();
		}

		/**
		 * 要显示的图片路径
		 */
		final String imgfilepath = imageUrls.get(position);
		// The tag is set before any load starts, so seImageRunnable can compare it with the
		// position its bitmap was decoded for.
		holder.ivItem.setTag(curposition);

		// 判断图片路径是否是增加分享的图片，如果是则设置图片为分享按钮
		if (imgfilepath == IMAGEDEFAULTADD) {
			view.setPadding(0, 0, 0, 0);
			// 默认图片
			holder.ivItem.setImageResource(R.drawable.imageadd);
			YLog.i(tag, "IMAGEDEFAULTADD");
			// 把弹出这件事情 交给 主页面来完成，并传递被点击的视图
			holder.ivItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityShareimg as = (ActivityShareimg) mContext;
					as.showAsDropDown(v);
					CloseKeyboard(mContext, v);
				}
			});

		} else {
			view.setPadding(2, 2, 2, 2);
			// Clears a click listener that a recycled view may still carry from when it showed the
			// add button.
			holder.ivItem.setOnClickListener(null);
            final gvHolder holder1=holder;
			new Thread(){
				@Override
				public void run() {
					Bitmap bmp = new ImageUti(mContext)
							.convertPathToBitmap(imgfilepath, 120, 120);
					seImageRunnable runab=new seImageRunnable(holder1.ivItem,bmp,curposition);
					// Decoding runs off the UI thread, and only setting the bitmap is posted back
					// to it.
					av.runOnUiThread(runab);
				}
			}.start();

		}

		return view;
	}

	/**
	 * item 视图缓存
	 */
	static class gvHolder {
		public ImageView ivItem;
		public ProgressBar progressBar;
	}

	class seImageRunnable implements Runnable {

		private ImageView ivItem;
		private Bitmap bmp;
		private int pos;

		public seImageRunnable(ImageView ivItem, Bitmap bmp,int pos) {
			this.ivItem = ivItem;
			this.bmp = bmp;
			this.pos = pos;
		}

		@Override
		public void run() {
			// The tag is the Integer stored in getView. If the view has since been rebound to
			// another position, the tags differ and the bitmap is not shown.
			if (Integer.valueOf(pos).equals(ivItem.getTag())) {
				ivItem.setImageBitmap(bmp);
			}
			YLog.i(tag,"shareimagesadapt:"+ imageUrls.size()+"  "+pos);
			// Dismissal is triggered only by the load for the final list position, whether or not
			// loads for earlier positions have finished.
			if (imageUrls.size() - 1 == pos) {
				if (dlg != null) {
					// 最后一张图片加载完成后关闭进度条
					dlg.dismiss();
				}
			}
		}

	}

}
