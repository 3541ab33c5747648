/*
 * Builds a full-screen image preview on top of a RelativeLayout supplied by the caller. The
 * constructor adds three layers once: a black shade, a draggable image view and a bottom caption.
 * getImageView shows all three, and close hides them along with any delete button. The image is
 * filled with Preview and the caption with setDes or setDesAttrib. The Context is cast to
 * Activity, so it must be one; setDelBtn also needs it to be an ActivityShareimg.
 */
package com.valrerex.PrivateView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrerex.ActivityShareimg;
import com.valrerex.R;

public class ImagePreview {
	private DragImageView dragImageView;
	private RelativeLayout rlRoot;
	private TextView tvDes;
	private TextView btnDel;
	private TextView tvShade;
	private Context context;
	private int filesIndex = 0;
	private String filename;
	private Activity activity;
	private ViewTreeObserver viewTreeObserver;
	private int state_height;
	private int window_width;
	private int window_height;
	/**
	 * The display size read here is the whole window. The usable height is worked out later, after
	 * layout, when the status-bar height can be measured.
	 */
	public ImagePreview(final Context context,RelativeLayout rlRoot){
		this.activity= (Activity) context;
		WindowManager manager = activity.getWindowManager();
		this.window_width = manager.getDefaultDisplay().getWidth();
		this. window_height = manager.getDefaultDisplay().getHeight();
		this.rlRoot = rlRoot;
		this.context = context;
		tvShade = new TextView(context);
		tvShade.setTextColor(Color.BLUE);
		tvShade.setTextSize(20);
		tvShade.setGravity(Gravity.CENTER);
		ViewGroup.LayoutParams tvshadelp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT
				);
		tvShade.setLayoutParams(tvshadelp);
		tvShade.setBackgroundColor(Color.parseColor("#ff000000"));
		tvShade.setVisibility(View.GONE);
		dragImageView = new DragImageView(context);
		dragImageView.setmActivity((Activity) context);
		
		
		viewTreeObserver = dragImageView.getViewTreeObserver();
		
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {				
			public void onGlobalLayout() {
				// This runs on each layout pass until it measures a status bar taller than zero,
				// and then it stops. For example, a 1280-pixel window with a 50-pixel bar gives
				// DragImageView a screen height of 1230.
				if(state_height == 0){
	                // 获取状况栏高度
	                Rect frame = new Rect();
	                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
	                state_height = frame.top;
	                dragImageView.setScreen_H(window_height - state_height);
	        		dragImageView.setScreen_W(window_width);
	            }

			}
		});
		dragImageView.setVisibility(View.GONE);
		ViewGroup.LayoutParams ivlp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT
			);
		
		
		dragImageView.setLayoutParams(ivlp);
		dragImageView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A release with fewer than five entries in touchRecord closes the preview.
				// Returning false still hands every event to the view's own touch handling.
				if(event.getAction() == MotionEvent.ACTION_UP && dragImageView.touchRecord.size() <5 ){
					close();
				}
				return false;
			}
		});
				
		tvDes = new TextView(context);
		tvDes.setTextColor(Color.BLUE);
		tvDes.setTextSize(20);
		tvDes.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams tvdeslp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT
			);		
		// Pins the full-width caption to the bottom of rlRoot, where it sits over the image.
		tvdeslp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	
		tvDes.setLayoutParams(tvdeslp);
		tvDes.setTextColor(Color.WHITE);
		tvDes.setTextSize(13);
		tvDes.setBackgroundColor(Color.parseColor("#e0000000"));
		tvDes.setVisibility(View.GONE);	
		
		// The order of adding sets the stacking: the shade at the back, the image above it and the
		// caption on top.
		rlRoot.addView(tvShade);
		rlRoot.addView(dragImageView);
		rlRoot.addView(tvDes);		
	}
	public void setTvdesEanble() { 
		tvDes.setClickable(true);
		tvDes.setFocusable(true);		
	}
	public void setTvOnClickLis(View.OnClickListener lis){
		tvDes.setOnClickListener(lis);
	}
	/**
	 * Each call creates and adds a new button, but btnDel keeps only the latest, so close hides
	 * only that one. imageindex is captured and passed to delItem, and the cast to
	 * ActivityShareimg happens on click.
	 */
	public void setDelBtn(final int imageindex,String imagePath){
		btnDel = new TextView(context);
		btnDel.setTextColor(Color.BLUE);
		btnDel.setTextSize(20);
		btnDel.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams tvdeslp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT
			);		
		tvdeslp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tvdeslp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tvdeslp.bottomMargin = 10;
		btnDel.setLayoutParams(tvdeslp);
		btnDel.setTextColor(Color.WHITE);
		btnDel.setTextSize(18);
		btnDel.setBackgroundColor(Color.parseColor("#e0000000"));
		btnDel.setVisibility(View.VISIBLE);	
		btnDel.setText("删除");
		// This background resource replaces the colour set a few lines above.
		btnDel.setBackgroundResource(R.drawable.btn_bule);	
		btnDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityShareimg act = (ActivityShareimg)context;
				act.delItem(imageindex);
				v.setVisibility(View.GONE);	
				close();
			}
		});
		rlRoot.addView(btnDel);
	}
	/**
	 * Shows the shade, image and caption, then returns the image so content can be set. The delete
	 * button is left alone here because setDelBtn makes it visible itself.
	 */
	public ImageView getImageView() {
		dragImageView.setVisibility(View.VISIBLE);		
		tvShade.setVisibility(View.VISIBLE);		
		tvDes.setVisibility(View.VISIBLE);		
		return dragImageView;
	}
	public void Preview(Bitmap bm) {	               
		dragImageView.setImageBitmap(bm);	
	}
	public void setDes(String des) {
		tvDes.setText(des);
	}
	/**
	 * This also switches the caption background to white, replacing the translucent black set in
	 * the constructor.
	 */
	public void setDesAttrib(int fontsize,String text,int textColor,View.OnClickListener lis,int padding){
		
		tvDes.setOnClickListener(lis);
		tvDes.setText(text);
		tvDes.setTextColor(textColor);
		tvDes.setTextSize(fontsize);
		tvDes.setPadding(padding, padding, padding, padding);
		tvDes.setBackgroundColor(Color.WHITE);
	}
	
	public void close() {
		dragImageView.setVisibility(View.GONE);
		tvShade.setVisibility(View.GONE);		
		tvDes.setVisibility(View.GONE);
		if(btnDel != null){
			btnDel.setVisibility(View.GONE);
		}
	}
	/**
	 * The image view's visibility stands for the whole preview, since getImageView and close
	 * always change the image, shade and caption together.
	 */
	public boolean isShow(){
		return dragImageView.getVisibility() == View.VISIBLE;
	}
}
