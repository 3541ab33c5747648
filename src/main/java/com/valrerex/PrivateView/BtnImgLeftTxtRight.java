/*
 * Wraps an image-left, text-right layout in a clickable RelativeLayout, with setters for the image
 * and text and initView to set all of them plus a click listener in one call.
 */
package com.valrerex.PrivateView;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrerex.R;

public class BtnImgLeftTxtRight extends RelativeLayout {
    private ImageView imgView;
    private TextView textView;

	/**
	 * This constructor does not inflate the layout, so imgView and textView stay null; the setters
	 * and initView need the AttributeSet constructor.
	 */
	public BtnImgLeftTxtRight(Context content) {
		super(content, null);
	}

	public BtnImgLeftTxtRight(Context context, AttributeSet attr) {
		super(context, attr);
		LayoutInflater.from(context).inflate(R.layout.img_text_bt, this,
				true);
		imgView = (ImageView) findViewById(R.id.imgview);
		textView = (TextView) findViewById(R.id.textview);
		setClickable(true);
		setFocusable(true);
		
	}
	public void setImgResource(int resourceID) {
		imgView.setImageResource(resourceID); 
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

	public void initView(int textcolor, int resourceId, String text,
			int textSize, boolean isTxtBold, View.OnClickListener click,
			int backgroundColor) {
		textView.setTextColor(textcolor);
		textView.setTextSize(textSize);

		textView.setText(text);
		// backgroundColor is passed as a drawable resource id, and 0 keeps the current background.
		// Likewise a resourceId of 0 keeps the current image.
		if (backgroundColor != 0) {
			setBackgroundResource(backgroundColor);
		}
		if (resourceId != 0) {
			imgView.setImageResource(resourceId);
		}
		setOnClickListener(click);

		// Fake bold is applied to the TextView's paint instead of changing the typeface.
		TextPaint tp = textView.getPaint();
		tp.setFakeBoldText(isTxtBold);
	}
}
