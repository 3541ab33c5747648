/*
 * Login panel that starts hidden and reports each show or dismiss to an optional listener after
 * the visibility change.
 */
package com.valrerex.PrivateView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

// 登录面板,内含etUserName/etPassword/btnLogin/btnReg
public class LoginView extends LinearLayout {
	private onStatusListener statusListener;

	public interface onStatusListener {
		void onShow();

		void onDismiss();
	}

	public LoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(GONE);//调用show()后才显示
	}

	public void setOnStatusListener(onStatusListener statusListener) {
		this.statusListener = statusListener;
	}

	public boolean isShow() {
		return getVisibility() == VISIBLE;
	}

	public void show() {
		setVisibility(VISIBLE);
		// Fires on every call, even if the panel was already visible; dismiss behaves the same
		// way.
		if (statusListener != null)
			statusListener.onShow();
	}

	public void dismiss() {
		setVisibility(GONE);
		if (statusListener != null)
			statusListener.onDismiss();
	}
}
