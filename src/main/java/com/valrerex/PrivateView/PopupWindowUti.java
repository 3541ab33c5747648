/*
 * Shows a confirm dialog in a PopupWindow over a translucent shade view added to the caller's
 * RelativeLayout. The popup and its views are inflated on the first Show and reused after that.
 * Each Show first dismisses any open dialog, then refills the texts and wires the buttons. Dismiss
 * removes the shade and closes the popup, so the shade exists only while a dialog is up.
 */
package com.valrerex.PrivateView;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrerex.R;
import com.valrerex.Utility.YLog;

public class PopupWindowUti {
	View view;
	Button btnok;
	Button btncancel;
	TextView tvMessage;
	TextView tvTitle;
	private PopupWindow mPop = null;
	private String tag = "PopupWindowUti";
	private TextView shadeTextView = null;
	private RelativeLayout rlRoot = null;
	private Context context;
	public PopupWindowUti(Context con){
		this.context = con;		
	}
	/**
	 * Nothing happens unless the popup is showing. Show creates the shade just before showing the
	 * popup, so the shade is set whenever this branch runs.
	 */
	public void Dismiss() {
		if(mPop!= null &&mPop.isShowing()){
			shadeTextView.setVisibility(View.GONE);
			rlRoot.removeView(shadeTextView);
			shadeTextView = null;
			mPop.dismiss();
		} 
	}
	
	public void Show(String title, String msg,RelativeLayout rlRoot,String okbtntext,String cancelbtntext,View.OnClickListener okclicklis,View.OnClickListener cancelclicklis) {
		this.rlRoot = rlRoot;
		
		// An empty title or message gets a default text. An empty button text leaves the button as
		// it is, which after an earlier call means that call's text.
		if(TextUtils.isEmpty(title))
			title = "提示";//标题非必选
		if(TextUtils.isEmpty(msg))
			msg = "[消息未设定]";//消息
		if(mPop == null  ){
			view = View.inflate(context, R.layout.popupwindow, null);		
			btnok = (Button)view.findViewById(R.id.btnok);
			btncancel = (Button)view.findViewById(R.id.btncancel);
			tvMessage = (TextView)view.findViewById(R.id.tvMessage);
			tvTitle = (TextView)view.findViewById(R.id.tvTitle);
			mPop = new PopupWindow(view,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		Dismiss();
		tvTitle.setText(title);		
		if(!TextUtils.isEmpty(okbtntext))
			btnok.setText(okbtntext);
		if(!TextUtils.isEmpty(cancelbtntext))
			btncancel.setText(cancelbtntext);
		tvMessage.setText(msg);
		
		
		
		// A null listener falls back to one that only calls Dismiss. A supplied listener replaces
		// that fallback, so it must call Dismiss itself if the dialog should close.
		View.OnClickListener __oknutonclicklis = null;
		View.OnClickListener __cancelnutonclicklis =null;
		if(okclicklis!=null)
			__oknutonclicklis = okclicklis;
		else {
			__oknutonclicklis = new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Dismiss();	
				}
			};
		} 
		
		btnok.setOnClickListener(__oknutonclicklis);
		
		if(cancelclicklis!=null)
			__cancelnutonclicklis = cancelclicklis;
		else {
			__cancelnutonclicklis = new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Dismiss();	
				}
			};
		}
		btncancel.setOnClickListener(__cancelnutonclicklis);
	
		// Failures while adding the shade or showing the popup are logged and swallowed, so Show
		// does not throw from here. The null checks only log, and the code carries on after them.
		try{
			if(mPop == null )
				YLog.e(tag, "mPop  is NULL");
			if(rlRoot == null)
				YLog.e(tag, "rlRoot is null");
			shadeTextView = new TextView(context);
			shadeTextView.setTextColor(Color.BLUE);
			shadeTextView.setTextSize(20);
			shadeTextView.setGravity(Gravity.CENTER);
			ViewGroup.LayoutParams tvshadelp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT
					);
			shadeTextView.setLayoutParams(tvshadelp);		
			shadeTextView.setBackgroundColor(Color.parseColor("#86222222"));
			YLog.i(tag, "popupwindows showed");
			// Making the shade clickable lets it take the touches, so views beneath it are not
			// reached while the dialog is up.
			shadeTextView.setClickable(true);
			rlRoot.addView(shadeTextView);
			mPop.showAtLocation(rlRoot, Gravity.CENTER, 0, 0);	
		}catch(Exception e){
			YLog.i("PopupWindow", "mPop error");
			e.printStackTrace();
		}
	}
}
