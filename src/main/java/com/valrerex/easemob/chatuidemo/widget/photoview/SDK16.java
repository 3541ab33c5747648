/*
 * Wraps View.postOnAnimation, which runs the runnable on the next animation frame, for API 16 and
 * up.
 */
package com.valrerex.easemob.chatuidemo.widget.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
	@TargetApi(16)
    public static void postOnAnimation(View view, Runnable r) {

        view.postOnAnimation(r);
    }
}
