/*
 * Provides a list-item style button holding an image, a title and a description. When built from
 * XML, its inner RelativeLayout shrinks to 96 percent while pressed and grows back afterwards.
 * setOnclickDo and setItemBackground act on that inner layout. When built with the eight-argument
 * constructor, it instead swaps between a normal and a pressed image in onTouchEvent.
 * setSubViewLayout can rearrange the image and title side by side, scaled by screen density.
 */
package com.valrerex.PrivateView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrerex.R;
import com.valrerex.Utility.YLog;

public class BtnImgTextIn extends LinearLayout {
    private ImageView imgView;
    private TextView textView;
    private TextView textDes;
    private RelativeLayout _rlItem;
    private Context _context;
    private String tag = "BtnImageUpTextDown";
    private int _imgbackground_pressid; // 按下的时候背景图片ID
    private int _imgbackgroundid;
    private int _imgwidth;
    private int _imgheight;
    private String _text = ""; // 文字内容
    private int _textsize; // 字体大小
    private int _textcolor; 
    private Intent _intent;
    private DisplayMetrics metrics = new DisplayMetrics();
    /**
     * Style ids for setSubViewLayout; only LR changes the layout.
     */
    private static int UD = 0;//上下结构
    private static int LR = 1;//左右结构
	private Activity _activity;
    public BtnImgTextIn(Context content) {
		super(content, null);
	}
	/**
	 * This constructor does not look up rlItem, so setItemBackground and setOnclickDo need the
	 * AttributeSet constructor.
	 */
	public BtnImgTextIn(Context context, int imgwidth, int imgheight,
			int imgbackgroundid, int imgbackground_pressid, String text,
			int textsize, int textcolor) {
		super(context, null);
		LayoutInflater.from(context).inflate(R.layout.btn_imgtextin, this,true);
		_context = context;
		_imgwidth = imgwidth;
		_imgheight = imgheight;
		_textsize = textsize;
		_textcolor = textcolor;
		_imgbackground_pressid = imgbackground_pressid;
		_imgbackgroundid = imgbackgroundid;
		_text = text;
		imgView = (ImageView) findViewById(R.id.imgview);
		textView = (TextView) findViewById(R.id.textview);
		textDes = (TextView) findViewById(R.id.textdes);
		setImgResource(_imgbackgroundid);
		textView.setText(_text);
		YLog.i(tag, "BtnImageUpTextDown 1");
		// The image size is used in pixels exactly as passed, with no density scaling.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgwidth, imgheight);
		imgView.setLayoutParams(params); 
		imgView.setPadding(0, 0, 0, 0); 
		imgView.setClickable(false);
		textView.setClickable(false);
		setClickable(true);
		setFocusable(true);
		YLog.i(tag, "BtnImageUpTextDown 2");
 	}

	public BtnImgTextIn(Context context, AttributeSet attr) {
		super(context, attr);
		LayoutInflater.from(context).inflate(R.layout.btn_imgtextin, this,
				true);
		_rlItem = (RelativeLayout) findViewById(R.id.rlItem);
		// The action codes are MotionEvent constants. 0 is ACTION_DOWN and starts the shrink. 1
		// (ACTION_UP), 3 (ACTION_CANCEL), 4 (ACTION_OUTSIDE) and 10 (ACTION_HOVER_EXIT) start the
		// grow-back, so the item is not left shrunk however a press ends.
		_rlItem.setOnTouchListener(new View.OnTouchListener() {  
            @Override  
            public boolean onTouch(View v, MotionEvent event) { 
        		YLog.i("setOnTouchListener", "setOnTouchListener:"+event.getAction());
        		 if(event.getAction() == 0){
        			 _rlItem.startAnimation(animation(0)); 
                 }
        		 if(event.getAction() == 1){
        			 _rlItem.startAnimation(animation(1)); 
        		 }else if(event.getAction() == 10){
        			 _rlItem.startAnimation(animation(1));  
        		 }
        		 else if(event.getAction() == 4){
        			 _rlItem.startAnimation(animation(1));  
        		 }
        		 else if(event.getAction() == 3){ 
        			 _rlItem.startAnimation(animation(1));  
        		 } 
                // Returning false leaves the event unconsumed, so the inner layout's own click
                // listener set through setOnclickDo still receives it.
                return false;  
            }  
        }); 
		imgView = (ImageView) findViewById(R.id.imgview);
		imgView.setClickable(false);
		textView = (TextView) findViewById(R.id.textview);
		// Left padding of 20 raw pixels, not density-scaled.
		textView.setPadding(20, 0, 0, 0);
		textDes = (TextView) findViewById(R.id.textdes); 
		setClickable(true);
		setFocusable(true);
	}
 
	/**
	 * 重写触摸事件，按下和抬起时切换图片
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		System.out.println("===============touch");
		// The image is swapped only when the matching id is non-zero; the XML constructor never
		// sets these ids, so XML-built items show no swap.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			YLog.i(tag, "ACTION_DOWN");
			if (_imgbackground_pressid != 0) {
				setImgResource(_imgbackground_pressid);
			}
			break;
		case MotionEvent.ACTION_UP: 
			YLog.i(tag, "ACTION_UP");
			if (_imgbackgroundid != 0) {
				setImgResource(_imgbackgroundid);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			YLog.i(tag, "ACTION_CANCEL");
			break;
		}
		return super.onTouchEvent(event);
	}
	/**
	 * Both animations pivot on the item's centre and run for 300 ms. setFillAfter keeps the end
	 * scale, so a pressed item stays at 96 percent until the restore animation runs; a
	 * 200-pixel-wide item ends at 192 pixels. Any other state returns null.
	 */
	private ScaleAnimation animation(int state) { 
		ScaleAnimation s =null;
		if(state==0){
			//---缩小---
			s = new ScaleAnimation(1.00f, 0.96f, 1.00f, 0.96f,  
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); 
			s.setDuration(300);  
            s.setFillAfter(true);
		}else if(state==1){	
			//还原
			s = new ScaleAnimation(0.96f, 1.00f, 0.96f, 1.00f,  
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); 
			s.setDuration(300);  
            s.setFillAfter(true);
		} 
		return s;
    } 
	public void setSubViewLayout(int styleID,Activity activity){
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		YLog.i(tag, "setSubViewLayout:"+metrics.densityDpi+" "+metrics.density);
		// The image box is 40 by 32 density-independent units converted with metrics.density, so
		// at density 2.0 it is 80 by 64 pixels, while the margins stay raw pixels. Any other style
		// id, including UD, only reads the metrics.
		if(styleID==LR){
			//---左右---
			//left,top,rigt,bottom
			RelativeLayout.LayoutParams lp = new  RelativeLayout.LayoutParams((int)(metrics.density*40), (int)(metrics.density*32));
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
			lp.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
			lp.setMargins(40, 30, 0, 30);
			imgView.setLayoutParams(lp);
			// The fixed id 10 lets the title be placed RIGHT_OF the image by the rules below.
			imgView.setId(10);
			RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutparams.addRule(RelativeLayout.RIGHT_OF, 10);
			layoutparams.addRule(RelativeLayout.CENTER_VERTICAL,
					RelativeLayout.TRUE);
			textView.setLayoutParams(layoutparams);
		} 
	}

	public void setImgResource(int resourceID) {
		imgView.setImageResource(resourceID); 
	}

	public void setText(String text) {
		textView.setText(text);
	}
	public void setDes(String text) {
		textDes.setText(text);
	}
	public void setTextColor(int color) {
		textView.setTextColor(color);
	}

	public void setTextSize(float size) {
		textView.setTextSize(size);
	}
	public void setItemBackground(int resourceID){
		_rlItem.setBackgroundResource(resourceID);
	}
	/**
	 * Registers the listener on the inner layout, the same view whose touch listener runs the
	 * press animation.
	 */
	public void setOnclickDo(View.OnClickListener lis){
		_rlItem.setOnClickListener(lis); 
	}

}
