/*
 * ImageView that shows a loading picture. animationDo decodes it, starts the load animation and
 * makes the view visible. animationCancel hides the view and clears the animation.
 */
package com.valrerex.PrivateView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.valrerex.R;

public class LoadingImageView extends ImageView {
	public LoadingImageView(Context context) {
		super(context);
	}

	public LoadingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * The bitmap is decoded again on every call. The Context passed in is used only to load the
	 * animation resource.
	 */
	public void animationDo(Context context){
		Bitmap bm = BitmapFactory.decodeResource(getResources(),R.drawable.loading72);  
		setImageBitmap(bm);
		Animation hyperspaceJumpAnimation =	AnimationUtils.loadAnimation(context, R.anim.load_animation);
		startAnimation(hyperspaceJumpAnimation);			
		setVisibility(View.VISIBLE);		
	}
	public  void animationCancel(){
		setVisibility(View.GONE);
		clearAnimation();		
	}

}
