/*
 * Panel hidden at construction and toggled by show and dismiss. isShow is true only for VISIBLE,
 * so INVISIBLE counts as hidden.
 */
package com.valrerex.PrivateView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LocationinfosView extends LinearLayout {
	public LocationinfosView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(GONE);//调用show()后才显示
	}

	public boolean isShow() {
		return getVisibility() == VISIBLE;
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void dismiss() {
		setVisibility(GONE);
	}
}
