/*
 * Shows an image from a Uri full screen in a focusable PopupWindow. Each viewImage call inflates a
 * new layout and popup and loads the bitmap through ImageUti; clicking the image dismisses it.
 * dismiss acts only on the most recent popup.
 */
package com.valrerex.PrivateView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.valrerex.R;
import com.valrerex.Utility.ImageUti;

/**
 * 显示大图
 * */
public class ShowImageViewWindow {	
	private PopupWindow mPop;
	private Context context;
	private DragImageView imgv;
	View view;
	public ShowImageViewWindow(Context context){
		this.context = context;
	}

	public void viewImage(Uri imguri,View parent){
		view = View.inflate(context, R.layout.popwind_imageview, null);
		imgv = (DragImageView) view.findViewById(R.id.imgv);
		mPop = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT,true);			
		Bitmap bitmap = new ImageUti(context).getBitmapFromUri(imguri);
		imgv.setImageBitmap(bitmap);
		imgv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPop.dismiss();
			}
		});
		// Setting a background drawable lets the focusable popup be closed by the back key or by a
		// touch outside it.
		mPop.setBackgroundDrawable(new BitmapDrawable()); 
		mPop.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	public void dismiss(){
		if(mPop!=null &&mPop.isShowing())
			mPop.dismiss();			
	}
	
}
