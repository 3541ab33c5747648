/*
 * Wraps one lazily created ProgressDialog that is reused across show calls. Each show updates its
 * message and cancelability, and both show and dismiss log exceptions instead of throwing them.
 */
package com.valrerex.PrivateView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.valrerex.Utility.YLog;

public class MyProcessDialog {
	private Context context;
	private ProgressDialog dialog;

	public MyProcessDialog(Context context) {
		this.context = context;
	}

	public void show(String message, boolean cancelable) {
		// A dialog shown on a finishing Activity cannot attach its window, so such calls are
		// dropped.
		if (context instanceof Activity && ((Activity) context).isFinishing())
			return;
		try {
			if (dialog == null)
				dialog = new ProgressDialog(context);
			dialog.setMessage(message);
			dialog.setCancelable(cancelable);
			dialog.show();
		} catch (Exception e) {
			YLog.e("MyProcessDialog", "show:" + e.getMessage());
		}
	}

	// 未显示或界面已关闭时也可调用
	public void dismiss() {
		try {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		} catch (Exception e) {
			YLog.e("MyProcessDialog", "dismiss:" + e.getMessage());
		}
	}
}
