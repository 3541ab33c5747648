/*
 * Provides a button with an image above a label that shows its pressed image and colour while a
 * finger is down and its normal pair otherwise. Image ids and colours come from either the
 * eight-argument constructor or setClickResult. setCurrentbtn copies the pressed pair into the
 * normal pair so the button stays highlighted, and after that, touches no longer change its look.
 */
package com.valrerex.PrivateView;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrerex.R;
import com.valrerex.Utility.YLog;

public class BtnImageUpTextDown extends RelativeLayout {
    private ImageView imgView;
    private TextView textView;
    private Context _context;
    private String tag = "BtnImageUpTextDown";
    private int _imgbackground_pressid; // 按下的时候背景图片ID
    private int _imgbackgroundid;
    private int _imgwidth;
    private int _imgheight;
    private String _text = ""; // 文字内容
    private int _textsize; // 字体大小
    private int _txtColor;
    private int _txtColorPress = 0xFF189CFB;
    private Intent _intent;
    private boolean isCurrentbtn = false;//是否为当前按钮

	public BtnImageUpTextDown(Context context, int imgwidth, int imgheight,
			int imgbackgroundid, int imgbackground_pressid, String text,
			int textsize, int textcolor) {
		super(context, null);
		LayoutInflater.from(context).inflate(R.layout.btn_imgup_txtdown, this,
				true);
		_context = context;
		_imgwidth = imgwidth;
		_imgheight = imgheight;
		_textsize = textsize;
		_txtColor = textcolor;
		_imgbackground_pressid = imgbackground_pressid;
		_imgbackgroundid = imgbackgroundid;
		_text = text;

		imgView = (ImageView) findViewById(R.id.imgview);
		textView = (TextView) findViewById(R.id.textview);

		setImgResource(_imgbackgroundid);
		textView.setText(_text);
		YLog.i(tag, "BtnImageUpTextDown 1");
		// The children are made non-clickable so touches fall through to this layout's
		// onTouchEvent, where the image and colour swap happens.
		imgView.setClickable(false);
		textView.setClickable(false);
		setClickable(true);
		setFocusable(true);
		YLog.i(tag, "BtnImageUpTextDown 2");
	}

	/**
	 * This constructor sets no image ids, so they stay 0 until setClickResult is called.
	 */
	public BtnImageUpTextDown(Context context, AttributeSet attr) {
		super(context, attr);
		LayoutInflater.from(context).inflate(R.layout.btn_imgup_txtdown, this,
				true);
		imgView = (ImageView) findViewById(R.id.imgview);
		textView = (TextView) findViewById(R.id.textview);
		setClickable(true);
		setFocusable(true);
	}
 
	/**
	 * 重写触摸事件，按下和抬起时切换图片与文字颜色
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		System.out.println("===============touch");
		// For example, after setClickResult(a, b, ..., false) a press shows b and a release shows
		// a; after setCurrentbtn both show b.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			YLog.i(tag, "ACTION_DOWN");
			setImgResource(_imgbackground_pressid);
			setTextColor(_txtColorPress);
			break;
		case MotionEvent.ACTION_UP:
			YLog.i(tag, "ACTION_UP");
			setImgResource(_imgbackgroundid);
			setTextColor(_txtColor);
			break;
		// On cancel the normal image and colour are restored.
		case MotionEvent.ACTION_CANCEL:
			YLog.i(tag, "ACTION_CANCEL");
			setImgResource(_imgbackgroundid);
			setTextColor(_txtColor);
			break;
		}
		// Calling the superclass keeps the normal click handling, so listeners set with
		// setOnClickListener still fire on release.
		return super.onTouchEvent(event);
	}

	public void setImgResource(int resourceID) {
		imgView.setImageResource(resourceID);
	}

	public void setClickResult(int resourceID, int pressResourceID, int txtColor, int txtColorPress,boolean isCurrentBtn) {
		_imgbackgroundid = resourceID;
		_imgbackground_pressid = pressResourceID;
		// The normal and pressed text colours are set to these two fixed values here. When
		// isCurrentBtn is true, the pressed image and colour then become the normal ones.
		_txtColor = 0xFF666666 ;
		_txtColorPress = 0xFF189CFB;
		isCurrentbtn = isCurrentBtn;
		if(isCurrentBtn){
			_txtColor = _txtColorPress; 
			_imgbackgroundid = _imgbackground_pressid;
		}
		setImgResource(_imgbackgroundid);
		setTextColor(_txtColor);
	}
	/**
	 * Makes the highlight permanent: nothing in this class restores the saved normal image once it
	 * is overwritten.
	 */
	public void setCurrentbtn(){
		isCurrentbtn = true;
		_txtColor = _txtColorPress; 
		_imgbackgroundid = _imgbackground_pressid;
		setImgResource(_imgbackgroundid);
		setTextColor(_txtColor);
	}

	public void setText(String text) {
		textView.setText(text);
	}

	public void setTextColor(int color) {
		textView.setTextColor(color);
	}

	public void setTextSize(float size) {
		textView.setTextSize(size);
	}

}
